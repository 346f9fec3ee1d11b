/*
 * Asks the user to confirm closing their account. The cancel button simply finishes the screen.
 * The delete button sends a CloseAccountRequest only when the agreement box is checked. On
 * success, deleteCallback wipes the stored token, user id, auth info and current contacts,
 * broadcasts "account_logout" and finishes with RESULT_OK.
 */
package com.quasalio.divination.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.quasalio.base.BaseActivity;
import com.quasalio.divination.App;
import com.quasalio.divination.R;
import com.quasalio.divination.contacts.ContactsStore;
import com.quasalio.divination.job.JobListener;
import com.quasalio.divination.view.TitleBar;
import com.quasalio.util.DeviceInfo;
import com.quasalio.util.ThreadUtil;
import com.quasalio.util.ToastUtil;

public class CloseAccountActivity extends BaseActivity implements View.OnClickListener {
	private CheckBox agreeCheckBox;
	private Button deleteButton;

	@Override
	public void onClick(View v) {
		// Taps that DeviceInfo.isRapidRepeat flags as repeats are dropped, so a double tap cannot
		// queue two close requests.
		if (DeviceInfo.isRapidRepeat()) {
			return;
		}
		switch (v.getId()) {
			case R.id.btn_close_account_cancel:
				finish();
				break;
			case R.id.btn_close_account_delete:
				if (!agreeCheckBox.isChecked()) {
					ToastUtil.showToast("请先阅读并同意上述内容");
					return;
				}
				CloseAccountRequest closeAccountRequest = new CloseAccountRequest();
				closeAccountRequest.addListener(deleteCallback);
				ThreadUtil.executeRequest(closeAccountRequest);
				// Disabled once the request is queued so it cannot be sent twice while in flight;
				// only onFailure makes it clickable again.
				deleteButton.setClickable(false);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.close_account_activity);
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.setBackClickListener(backClickListener);
		agreeCheckBox = (CheckBox) findViewById(R.id.checkbox_close_account);
		findViewById(R.id.btn_close_account_cancel).setOnClickListener(this);
		deleteButton = (Button) findViewById(R.id.btn_close_account_delete);
		deleteButton.setOnClickListener(this);
	}


	/**
	 * The field initializer runs before onCreate, but deleteButton is read only in onFailure,
	 * which fires after onClick has sent the request, so it is set by then.
	 */
	private JobListener deleteCallback = new JobListener() {
		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(Object obj) {
			ToastUtil.showToast("已为您删除账号相关信息");
			AccountMgr.saveToken("");
			AccountMgr.saveUserId("");
			AccountMgr.saveAuthInfo("", "");
			ContactsStore.setCurrentContacts(null);
			App.sendLocalBroadcast(new Intent("account_logout"));
			// RESULT_OK tells the screen that started this one that the account is gone.
			CloseAccountActivity.this.setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onFailure() {
			deleteButton.setClickable(true);
			ToastUtil.showToast("删除账户失败，请重试！");
		}
	};
}
