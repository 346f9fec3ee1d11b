/*
 * Debug screen with two toggles stored in CommonPrefs and a URL tester, where each toggle asks for
 * confirmation in a dialog first. The "debug_config" toggle flips only after
 * ConfigManager.fetchConfig succeeds with the new value. The "debug_order" toggle flips at once
 * and also switches AppConfig to or from the test server. The URL tester opens WebActivity for a
 * trimmed HTTP URL and keeps it in a static field so the box is refilled when the screen reopens
 * in the same process.
 */
package com.quasalio.divination.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quasalio.base.BaseActivity;
import com.quasalio.b.AppConfig;
import com.quasalio.divination.CommonPrefs;
import com.quasalio.divination.R;
import com.quasalio.divination.data2.ConfigManager;
import com.quasalio.divination.job.JobListener;
import com.quasalio.divination.view.TitleBar;
import com.quasalio.divination.web.WebActivity;
import com.quasalio.util.DeviceInfo;
import com.quasalio.util.StringUtil;
import com.quasalio.util.ToastUtil;

public class DebugActivity extends BaseActivity {
	/**
	 * Static so it outlives this activity instance; it is lost only when the process ends.
	 */
	private static String savedUrl;
	private EditText urlInput;
	private TextView goButton;
	private CheckBox configCheckBox;
	private TextView configText;
	private CheckBox orderCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debug_activity);
		urlInput = (EditText) findViewById(R.id.edt_debug_url_input);
		goButton = (TextView) findViewById(R.id.tv_debug_url_go);
		configCheckBox  = (CheckBox) findViewById(R.id.checkbox);
		configText  = (TextView) findViewById(R.id.tv_config);
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.setBackClickListener(backClickListener);
		urlInput.setText(savedUrl);

		// Only seeds the checkbox; the dialog handler rereads the pref when confirmed, so it sees
		// any change made since onCreate.
		final boolean enable = CommonPrefs.getBoolean("debug_config", false);

		configCheckBox.setChecked(enable);

		orderCheckBox = (CheckBox) findViewById(R.id.checkbox_order);

		orderCheckBox.setChecked(CommonPrefs.getBoolean("debug_order", false));

		findViewById(R.id.layout_checkbox).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new AlertDialog.Builder(DebugActivity.this)
						.setTitle("是否确认切换").setPositiveButton("都焦了，切了吧", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Read again at confirm time: e.g. pref false means fetchConfig(true), and
						// on success both pref and checkbox become true. On failure nothing
						// changes, so the checkbox and pref stay in step.
						final boolean enable = CommonPrefs.getBoolean("debug_config", false);
						ConfigManager.fetchConfig(!enable, new JobListener() {
							@Override
							public void onStart() {

							}

							@Override
							public void onSuccess(Object obj) {
								CommonPrefs.putBoolean("debug_config", !enable);
								configCheckBox.setChecked(!enable);
							}

							@Override
							public void onFailure() {

							}
						});

					}
				}).setCancelable(true).setNegativeButton("不切，留着吧", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
			}
		});

		findViewById(R.id.layout_order).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new AlertDialog.Builder(DebugActivity.this)
						.setTitle("是否确认切换").setPositiveButton("都焦了，切了吧", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						final boolean enable = CommonPrefs.getBoolean("debug_order", false);
						// Unlike the config toggle there is no server round trip, so the pref, the
						// checkbox and AppConfig change together in one step.
						CommonPrefs.putBoolean("debug_order", !enable);
						orderCheckBox.setChecked(!enable);
						AppConfig.setUseTestServer(!enable);

					}
				}).setCancelable(true).setNegativeButton("不切，留着吧", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
			}
		});

		goButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DeviceInfo.isRapidRepeat()) {
					return;
				}
				// Trimmed so surrounding spaces do not fail the URL check; blank input is ignored
				// silently, while non-HTTP input shows a toast and is not saved.
				String input = urlInput.getText().toString().trim();
				if (StringUtil.isEmpty(input)) {
					return;
				}
				if (StringUtil.isHttpUrl(input)) {
					// Only input that passes isHttpUrl is remembered, so savedUrl never holds
					// rejected text.
					savedUrl = input;
				} else {
					ToastUtil.showToast("非法URL");
					return;
				}
				Intent intent = new Intent(v.getContext(), WebActivity.class);
				intent.putExtra("url", input);
				intent.putExtra("title", "链接测试");
				startActivity(intent);
			}
		});
	}

}
