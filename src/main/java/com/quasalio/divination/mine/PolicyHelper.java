/*
 * Picks the login dialog to show: a LoginNoticeDialog until markPolicyShown has set
 * "hasShowPolicy", and a LoginMethodDialog after that.
 */
package com.quasalio.divination.mine;

import android.content.Context;

import com.quasalio.divination.CommonPrefs;

public class PolicyHelper {

    /**
     * 判断是否显示过政策
     */
    public static void showPolicy(Context context) {
        boolean hasShowPolicy = CommonPrefs.getBoolean("hasShowPolicy", false);
        if (hasShowPolicy) {
            //显示过，显示登录方式选择
            AccountMgr.setCallBackType(null);
            LoginMethodDialog methodDialog = new LoginMethodDialog(context);
            methodDialog.show();
        } else {
            //第一次，显示政策选择
            LoginNoticeDialog noticeDialog = new LoginNoticeDialog(context);
            noticeDialog.show();
        }
    }

    /**
     * Until this runs, showPolicy keeps choosing the notice dialog over the method dialog.
     */
    public static void markPolicyShown() {
        CommonPrefs.putBoolean("hasShowPolicy", true);
    }
}
