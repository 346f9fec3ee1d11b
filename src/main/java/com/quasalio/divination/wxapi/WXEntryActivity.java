/*
 * Receives WeChat's callbacks. onCreate hands the launching intent to the shared API, which calls
 * back onReq or onResp, and every path ends by closing the activity. Only a granted sign-in goes
 * further: it starts a login request, and the request's result decides whether the account is
 * saved and announced before the screen closes.
 */
package com.quasalio.divination.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.quasalio.divination.App;
import com.quasalio.divination.job.JobListener;
import com.quasalio.divination.mine.AccountMgr;
import com.quasalio.divination.mine.LoginRequest;
import com.quasalio.divination.pb.Baiyuan;
import com.quasalio.util.ThreadUtil;
import com.quasalio.util.ToastUtil;

/**
 * WeChat answers here. A granted sign-in's code logs in through USER_LOGIN, as the WiFi
 * sign-in does in LoginActivity.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the intent is not one the API can handle, neither callback will come, so the screen
        // closes here instead of staying open and empty.
        if (!WxApiHelper.getApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other responses, such as a share's result, and refused or cancelled sign-ins end here
        // with nothing done.
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
            return;
        }
        final String code = ((SendAuth.Resp) resp).code;
        LoginRequest request = new LoginRequest(code, Baiyuan.LoginType.WECHAT);
        request.addListener(new JobListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object obj) {
                // The code is stored with its login type only after the request has succeeded.
                AccountMgr.saveAuthInfo(code, "wechat");
                App.sendLocalBroadcast(new Intent("account_login"));
                finish();
            }

            @Override
            public void onFailure() {
                ToastUtil.showToast("登录失败");
                finish();
            }
        });
        ThreadUtil.executeRequest(request);
    }
}
