/*
 * Dialog offering two login routes. The wifiKey text calls AccountMgr.login when built with an
 * Activity context, then dismisses. The wx button dismisses first; if WxApiHelper reports the app
 * is available, it sends a SendAuth request for the "snsapi_userinfo" scope with the package name
 * as state, and otherwise it shows a toast. The close icon only dismisses.
 */
package com.quasalio.divination.mine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.quasalio.divination.App;
import com.quasalio.divination.R;
import com.quasalio.divination.dialog.BaseDialog;
import com.quasalio.divination.wxapi.WxApiHelper;
import com.quasalio.util.DensityUtil;
import com.quasalio.util.DeviceInfo;
import com.quasalio.util.ToastUtil;

public class LoginMethodDialog extends BaseDialog{
    /**
     * Kept because AccountMgr.login needs an Activity; with any other context the wifiKey option
     * just dismisses.
     */
    private Context context;
    private ImageView closeButton;
    private TextView wifiKeyText;
    private ImageView wxButton;

    public LoginMethodDialog(Context context) {
        super(context, R.style.commonDialog);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_login_method, null);
        setContentView(v);
        this.context = context;
        closeButton = (ImageView) v.findViewById(R.id.img_login_close);
        wifiKeyText = (TextView) v.findViewById(R.id.tv_login_dialog_wifiKey);
        wxButton = (ImageView) v.findViewById(R.id.img_login_wx);
        closeButton.setOnClickListener(clickListener);
        wxButton.setOnClickListener(clickListener);
        wifiKeyText.setOnClickListener(clickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Width is screen width minus 80dp, e.g. 1080px at density 3 gives 1080 - 240 = 840px;
            // any error leaves the default width.
            getWindow().getAttributes().width = DensityUtil.getScreenWidth() - DensityUtil.dp2px(80.0F);
        } catch (Throwable e) {

        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (DeviceInfo.isRapidRepeat()) {
                return;
            }
            // Close and wifiKey break to the shared dismiss() below; the wx case dismisses on its
            // own and returns, and unknown ids return without dismissing.
            switch (v.getId()) {
                case R.id.img_login_close:
                    break;
                case R.id.tv_login_dialog_wifiKey:
                    if (context instanceof Activity) {
                        AccountMgr.login((Activity) context, "");
                    }
                    break;
                case R.id.img_login_wx:
                    //微信登录
                    dismiss();
                    if (WxApiHelper.isWxAvailable()) {
                        final SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = App.instance.getPackageName();
                        WxApiHelper.getApi().sendReq(req);
                    } else {
                        ToastUtil.showToast("您未安装微信或微信版本过低");
                    }
                    return;
                default:
                    return;
            }
            dismiss();
        }
    };

}
