/*
 * Settings screen whose logout and account rows appear only when AccountMgr reports a login.
 * Logout goes through a lazily built dialog. It clears token, user id, auth info and current
 * contacts, finishes, broadcasts "account_logout", then informs the server with a LogoutRequest.
 * The update row asks WKUpgrade to check and the two policy rows open pages through
 * DivinationRouter. The account row starts AccountSafetyActivity with request code 1, and an OK
 * result for that code finishes this screen with RESULT_OK as well.
 */
package com.quasalio.divination.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lantern.sdk.upgrade.openapi.WKUpgrade;
import com.quasalio.base.BaseActivity;
import com.quasalio.divination.App;
import com.quasalio.divination.R;
import com.quasalio.divination.analytics.EventReporter;
import com.quasalio.divination.dialog.BaseDialog;
import com.quasalio.divination.cesuan.detail.DivinationRouter;
import com.quasalio.divination.contacts.ContactsStore;
import com.quasalio.divination.contacts.ProfileItemLayout;
import com.quasalio.divination.view.TitleBar;
import com.quasalio.util.DensityUtil;
import com.quasalio.util.DeviceInfo;
import com.quasalio.util.ThreadUtil;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private TextView logoutText;
	private ProfileItemLayout updateItem;
	private ProfileItemLayout serviceItem;
	private ProfileItemLayout accountItem;
	private BaseDialog logoutDialog;

	private void showLogoutDialog() {
		// Built once and reused, so its listeners are attached once and later calls only show it
		// again.
		if (logoutDialog == null) {
			logoutDialog = new BaseDialog(this);
			View contentView = LayoutInflater.from(this).inflate(R.layout.log_out_dialog, null);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			// Three quarters of the screen width, e.g. 1080px gives 810px.
			params.width = DensityUtil.getScreenWidth() * 3 / 4;
			logoutDialog.setContentView(contentView, params);
			contentView.findViewById(R.id.tv_logout_confirm).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Local state is cleared first and nothing waits on the LogoutRequest, so the
					// app is logged out locally whatever the server replies.
					AccountMgr.saveToken("");
					AccountMgr.saveUserId("");
					AccountMgr.saveAuthInfo("", "");
					ContactsStore.setCurrentContacts(null);
					logoutDialog.dismiss();
					finish();
					App.sendLocalBroadcast(new Intent("account_logout"));
					ThreadUtil.executeRequest(new LogoutRequest());
					EventReporter.reportEvent("SETTING_LOGOUT_CLICK");
				}
			});
			contentView.findViewById(R.id.tv_logout_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					logoutDialog.dismiss();
				}
			});
		}
		logoutDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results matter; a cancelled account screen leaves this one open.
		if (resultCode== RESULT_OK) {
			switch (requestCode) {
				case 1:
					// Passes the OK result on to whatever started this screen.
					setResult(RESULT_OK);
					finish();
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (DeviceInfo.isRapidRepeat()) {
			return;
		}
		// Only the two policy rows set url, so the openLink call below runs for those alone.
		String url = null;
		String title = null;
		switch (v.getId()) {
			case R.id.tv_setting_logout:
				showLogoutDialog();
				break;
			case R.id.profile_setting_update:
				// Errors from the upgrade SDK are swallowed, and the event is reported either way.
				try {
					WKUpgrade.checkUpgrade(true);
				} catch (Throwable e) {
				}
				EventReporter.reportEvent("UPDATE_CHECK");
				break;
			case R.id.profile_setting_customer_protocol:
				url = "https://img.example/policy/policy.html";
				title = "用户服务协议";
				break;
			case R.id.profile_setting_customer_privacy:
				url = "https://img.example/policy/privacy.html";
				title = "隐私政策";
				break;
			case R.id.profile_setting_account:
				Intent intent = new Intent(this, AccountSafetyActivity.class);
				startActivityForResult(intent, 1);
				break;
		}
		if (url != null) {
			DivinationRouter.openLink(this, url, title);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
		logoutText = (TextView) findViewById(R.id.tv_setting_logout);
		updateItem = (ProfileItemLayout) findViewById(R.id.profile_setting_update);
		serviceItem = (ProfileItemLayout) findViewById(R.id.profile_setting_customer_service);
		accountItem = (ProfileItemLayout) findViewById(R.id.profile_setting_account);
		// The logout listener is attached only in this branch; accountItem always gets its
		// listener further down but is hidden when logged out.
		if (AccountMgr.isLoggedIn()) {
			logoutText.setVisibility(View.VISIBLE);
			accountItem.setVisibility(View.VISIBLE);
			logoutText.setOnClickListener(this);
		} else {
			accountItem.setVisibility(View.GONE);
			logoutText.setVisibility(View.GONE);
		}
		// serviceItem gets no click listener; its value text is made selectable so it can be
		// copied.
		serviceItem.setValueText("service@mail.example");
		serviceItem.setValueTextSelectable(true);
		titleBar.setBackClickListener(backClickListener);
		findViewById(R.id.profile_setting_customer_protocol).setOnClickListener(this);
		findViewById(R.id.profile_setting_customer_privacy).setOnClickListener(this);
		updateItem.setOnClickListener(this);
		accountItem.setOnClickListener(this);
	}

}
