/*
 * Handles an incoming launch intent. It reports an analytics event chosen by the deep link's host
 * and its "from" query parameter. It then opens MainActivity when this activity is the only one
 * alive or no activity is resumed, and finishes itself in every case.
 */
package com.quasalio.divination.jump;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quasalio.base.BaseActivity;
import com.quasalio.divination.App;
import com.quasalio.divination.MainActivity;
import com.quasalio.divination.R;
import com.quasalio.divination.analytics.EventReporter;

import java.util.HashMap;

public class JumpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jump_activity);

        Intent intent = getIntent();

        if (intent != null) {
            // getData() can be null, and handleDeepLink returns at once in that case.
            handleDeepLink(intent.getData());
        }

        // A count of at most one means only this activity is alive, so finishing without starting
        // MainActivity would leave no screen.
        if (App.instance.getAliveActivityCount() <= 1) {
            Intent homeIntent = new Intent(this, MainActivity.class);
            startActivity(homeIntent);
        } else if (App.instance.getResumedActivityCount() < 1) {
            Intent homeIntent = new Intent(this, MainActivity.class);
            startActivity(homeIntent);
        }
        finish();
    }

    private void handleDeepLink(Uri uri) {
        if (uri == null) {
            return;
        }
        String host = uri.getHost();

        // Hosts other than the three listed here report nothing.
        if ("qiyun_wifi".equals(host)) {
            EventReporter.reportEvent("APP_START_WIFI");
        } else if ("qiyun_others".equals(host)) {
            String from = uri.getQueryParameter("from");
            if ("wx".equalsIgnoreCase(from)) {
                EventReporter.reportEvent("APP_START_WX");
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("from", from);
                EventReporter.reportEventWithParams("APP_START_OTHER", params);
            }
        } else if ("qiyun_push".equals(host)) {
            EventReporter.reportEvent("APP_START_PUSH");
        }
    }

}
