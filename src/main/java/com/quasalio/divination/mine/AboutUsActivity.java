package com.quasalio.divination.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quasalio.base.BaseActivity;
import com.quasalio.divination.R;
import com.quasalio.divination.analytics.EventReporter;
import com.quasalio.divination.view.TitleBar;
import com.quasalio.divination.web.WebActivity;
import com.quasalio.util.AppLogger;
import com.quasalio.util.DeviceInfo;

public class AboutUsActivity extends BaseActivity {
    private View copyrightView;
    private TextView versionText;
    private TitleBar titleBar;
    /**
     * logoClickCount and firstClickTime together describe the current tap burst, and a count of 0
     * means no burst is in progress.
     */
    private int logoClickCount;
    private long firstClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us_actvity);
        copyrightView = findViewById(R.id.layout_about_us_copyright);
        versionText = (TextView) findViewById(R.id.tv_about_us_version);
        titleBar = (TitleBar) findViewById(R.id.title_about_us);
        versionText.setText(getString(R.string.about_us_version, DeviceInfo.getVersionName()));
        copyrightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isRapidRepeat is checked first so that a quick double tap does not open the web
                // page twice.
                if (DeviceInfo.isRapidRepeat()) {
                    return;
                }
                Intent intent = new Intent(AboutUsActivity.this, WebActivity.class);
                intent.putExtra("url", "http://img.company.example/policy/policy.html");
                intent.putExtra("title", "用户服务协议");
                startActivity(intent);
                EventReporter.reportEvent("SETTING_USER_AGREEMENT_CLICK");
            }
        });
        titleBar.setBackClickListener(backClickListener);

        // five quick taps on the logo open the debug page
        findViewById(R.id.img_about_us_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap of a burst only starts the clock.
                if (logoClickCount == 0) {
                    firstClickTime = System.currentTimeMillis();
                }
                logoClickCount++;
                // Elapsed time is measured from the second tap on, always against the burst's
                // first tap.
                if (logoClickCount > 1) {
                    long time = System.currentTimeMillis() - firstClickTime;
                    // On the fifth tap the count resets whether or not the time limit was met. A
                    // fifth tap at 900 ms opens DebugActivity, while one at 1200 ms opens nothing
                    // and the next tap starts a new burst.
                    if (logoClickCount >= 5) {
                        logoClickCount = 0;
                        if (time < 1000) {
                            Intent intent = new Intent(view.getContext(), DebugActivity.class);
                            view.getContext().startActivity(intent);
                        }
                    } else {
                        // When taps two to four come more than a second after the first, this tap
                        // becomes the first of a new burst. A slow start therefore does not block
                        // a quick five-tap run that follows it.
                        if (time > 1000) {
                            firstClickTime = System.currentTimeMillis();
                            logoClickCount = 1;
                        }
                    }
                }
                AppLogger.debug(pageName, "goToDebug:" + (System.currentTimeMillis() - firstClickTime) + " " + logoClickCount);
            }
        });

    }

}
