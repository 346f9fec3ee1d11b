/*
 * Bottom bar that invites login and pushes a sibling view up while it is shown. bindAccount must
 * run first: it stores the host activity and the view to push, and listens for the local
 * "account_login" broadcast. showWithDelay then slides the bar in and sets the pushed view's
 * bottom margin to the bar's height. A login broadcast hides the bar and sets that margin back to
 * zero, and clear drops the stored references and stops listening.
 */
package com.quasalio.divination.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quasalio.divination.App;
import com.quasalio.divination.R;
import com.quasalio.divination.mine.PolicyHelper;
import com.quasalio.util.DeviceInfo;
import com.quasalio.util.StringUtil;

/**
 * 底部唤起登录
 */
public class LoginLayout extends LinearLayout {

    private Activity activity;
    private View bottomView;

    private String source;

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "account_login" action is handled; the margin reset applies only when
            // bottomView sits in a RelativeLayout.
            if (intent != null && StringUtil.isEqual("account_login", intent.getAction())) {
                setVisibility(GONE);

                if (bottomView != null && bottomView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) bottomView.getLayoutParams()).bottomMargin = 0;
                }
            }
        }
    };

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Taps that DeviceInfo.isRapidRepeat flags are dropped before the policy is shown.
            if (DeviceInfo.isRapidRepeat()) {
                return;
            }

            PolicyHelper.showPolicy(activity);
        }
    };

    public LoginLayout(Context context) {
        super(context);
        initView(context);
    }

    public LoginLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoginLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bottom_login, this);

        Button loginButton = (Button) findViewById(R.id.btn_bottom_login);
        loginButton.setOnClickListener(clickListener);
    }

    public void showWithDelay(int ms) {
        // Does nothing until bindAccount has run, or after clear.
        if (bottomView == null || activity == null) {
            return;
        }

        final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.pickerview_slide_in_bottom);
        // Overrides the duration from the animation resource with 1000 ms.
        animation.setDuration(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // clear may have run during the slide, in which case there is no view left to
                // move.
                if (bottomView == null) {
                    return;
                }

                // Lifts bottomView by this bar's measured height; for example, a bar measured at
                // 150 px sets bottomMargin to 150 px.
                if (bottomView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) bottomView.getLayoutParams()).bottomMargin = getMeasuredHeight();
                    bottomView.requestLayout();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The bar becomes visible only when the delay ends, at the same moment the slide starts.
        bottomView.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
                startAnimation(animation);
            }
        }, ms);
    }

    public void bindAccount(Activity activity, String source, View bottomView) {
        this.activity = activity;
        this.source = source;
        this.bottomView = bottomView;

        try {
            IntentFilter filter = new IntentFilter("account_login");
            App.registerLocalReceiver(loginReceiver, filter);
        } catch (Throwable t) {

        }
    }

    public void clear() {
        activity = null;
        bottomView = null;

        try {
            App.unregisterLocalReceiver(loginReceiver);
        } catch (Throwable t) {

        }
    }
}
