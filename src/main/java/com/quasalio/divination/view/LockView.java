/*
 * Inflates a lock screen layout whose single text view acts as the unlock trigger; callers attach
 * their unlock action through setUnlockListener.
 */
package com.quasalio.divination.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasalio.divination.R;
import com.quasalio.util.ViewUtil;

/**
 * 锁屏页
 */

public class LockView extends LinearLayout {

    private TextView lockTrigger;

    public LockView(Context context) {
        super(context);
        initView();
    }

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.lock_view, this);

        lockTrigger = (TextView) findViewById(R.id.tv_lock_trigger);
        ViewUtil.setupButton(lockTrigger);
    }

    /**
     * Replaces whatever click listener the trigger already had; every constructor builds the
     * trigger first, so it is never null here.
     */
    public void setUnlockListener(OnClickListener listener) {
        lockTrigger.setOnClickListener(listener);
    }
}
