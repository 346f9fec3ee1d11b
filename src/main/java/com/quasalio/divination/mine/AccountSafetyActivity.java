/*
 * Shows one account-safety row that opens CloseAccountActivity for a result. When that returns
 * RESULT_OK, this activity also returns RESULT_OK to its own caller and finishes, passing the
 * outcome one level up.
 */
package com.quasalio.divination.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quasalio.base.BaseActivity;
import com.quasalio.divination.R;
import com.quasalio.divination.view.TitleBar;
import com.quasalio.util.DeviceInfo;

public class AccountSafetyActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_safety_activity);
        ((TitleBar) findViewById(R.id.titleBar)).setBackClickListener(backClickListener);

        findViewById(R.id.profile_account_safety).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (DeviceInfo.isRapidRepeat()) {
            return;
        }
        // The account-safety row is the only id handled, and clicks on any other view do nothing.
        switch (v.getId()) {
            case R.id.profile_account_safety:
                Intent intent = new Intent(this, CloseAccountActivity.class);
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as backing out of CloseAccountActivity, leaves this screen open.
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
