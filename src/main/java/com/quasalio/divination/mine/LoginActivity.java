/*
 * Completes a login handed back by an external auth SDK. onCreate decodes the SDK response from
 * the launching Intent and keeps its data only for a "login" response longer than 10 characters.
 * It sends that data to the server as a WIFI LoginRequest. On success the auth info is saved and
 * handleUserInfo either closes the screen or sends a user without a birthday to
 * AccountEditActivity; any failure shows a toast and finishes.
 */
package com.quasalio.divination.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lantern.auth.stub.WkSDKResp;
import com.zennora.data.open.WKDataExt;
import com.quasalio.base.BaseActivity;
import com.quasalio.divination.App;
import com.quasalio.divination.analytics.EventReporter;
import com.quasalio.divination.contacts.Contacts;
import com.quasalio.divination.home.fortune.FortuneCache;
import com.quasalio.divination.job.JobListener;
import com.quasalio.divination.pb.Baiyuan;
import com.quasalio.util.AppLogger;
import com.quasalio.util.ThreadUtil;
import com.quasalio.util.ToastUtil;

public class LoginActivity extends BaseActivity {

	private String loginData;

	private void handleUserInfo(Contacts userInfo) {
		AppLogger.debug(pageName, "onGetUser: " + userInfo);
		EventReporter.reportEvent("LOGIN_GET_USER_INFO");
		FortuneCache.refreshFortune();
		// A null user also takes the else branch and is passed to the edit screen as a null extra.
		if (userInfo != null && userInfo.hasBirthday()) {
			finish();
		} else {
			Intent intent = new Intent(this, AccountEditActivity.class);
			intent.putExtra("user", userInfo);
			intent.putExtra("title", "完善个人信息");
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WkSDKResp response = WkSDKResp.decode(getIntent());
		// A null response, another mWhat, or data of 10 characters or fewer leaves loginData null,
		// which the check below treats as a failed login.
		if (response != null && "login".equals(response.mWhat) && response.mData != null && response.mData.length() > 10) {
			loginData = response.mData;
		}
		// the login data is a credential, so only its presence is logged
		AppLogger.debug(pageName, "loginData empty: " + TextUtils.isEmpty(loginData));
		if (TextUtils.isEmpty(loginData)) {
			// finish() only schedules the close, so the toast and the failure event still run
			// before return.
			finish();
			ToastUtil.showToast("登录失败");
			EventReporter.reportEvent("LOGIN_SDK_FAILED");
			return;
		}
		EventReporter.reportEvent("LOGIN_SDK_FINISH");
		WKDataExt.onProfileSignIn("wifi", loginData);
		LoginRequest loginRequest = new LoginRequest(loginData, Baiyuan.LoginType.WIFI);
		loginRequest.addListener(new JobListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(Object obj) {
				// Saved before the type check, so the auth info is stored even when the reply is
				// not a Contacts and onFailure then closes the screen; "account_login" is
				// broadcast in both branches.
				AccountMgr.saveAuthInfo(loginData, "wifi");
				if (obj instanceof Contacts) {
					handleUserInfo((Contacts) obj);
				} else {
					onFailure();
				}
				App.sendLocalBroadcast(new Intent("account_login"));
			}

			@Override
			public void onFailure() {
				ToastUtil.showToast("登录失败");
				EventReporter.reportEvent("LOGIN_GET_USER_INFO_FAILED");
				finish();
			}
		});
		ThreadUtil.executeRequest(loginRequest);
	}
}
