/*
 * Base for bottom pickers. A subclass builds its view, passes it to setContentView once, adds
 * NumberPicker wheels with addWheel and fills them with fill. show attaches a dimmed full-screen
 * layer to the activity's content view and slides the content in, and dismiss slides it out and
 * detaches the layer after the animation. The showing flag makes repeated show or dismiss calls do
 * nothing.
 */
package com.quasalio.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.quasalio.divination.R;

/**
 * Shows its content at the bottom of the activity's window, over a dimmed background that
 * dismisses the picker when touched. The wheels are the platform's NumberPicker.
 */
public class BasePickerView {

    protected final Context context;
    private final FrameLayout rootView;
    private View contentView;
    private boolean showing;

    /**
     * Detaches the layer once the exit animation is over; show cancels it, so a picker reopened
     * during that animation stays attached.
     */
    private final Runnable removeTask = new Runnable() {
        @Override
        public void run() {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    };

    protected BasePickerView(Context context) {
        this.context = context;
        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(0x60000000);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    protected void setContentView(View view) {
        contentView = view;
        // touches on the picker itself must not reach the background
        view.setClickable(true);
        rootView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    protected NumberPicker addWheel(ViewGroup parent) {
        NumberPicker wheel = new NumberPicker(context);
        // Keeps the wheel's inner text field from taking focus, so turning the wheel does not open
        // the keyboard.
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Zero width with weight 1 shares the row equally among the wheels that are not GONE.
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    /**
     * Shows the labels and selects index, kept inside the list.
     */
    protected static void fill(NumberPicker wheel, String[] labels, int index) {
        // Clearing the labels first keeps the old labels from being applied to the new range while
        // the bounds change. labels must not be empty, or the maximum would become -1.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        // For example, index 7 with 5 labels selects 4, and -2 selects 0.
        wheel.setValue(Math.max(0, Math.min(index, labels.length - 1)));
    }

    public void show() {
        if (showing) {
            return;
        }
        showing = true;
        rootView.removeCallbacks(removeTask);
        if (rootView.getParent() == null) {
            Context base = context;
            // Unwraps context wrappers until it reaches the Activity; the context must lead to
            // one, or the cast below fails.
            while (!(base instanceof Activity) && base instanceof ContextWrapper) {
                base = ((ContextWrapper) base).getBaseContext();
            }
            ViewGroup decor = ((Activity) base).findViewById(android.R.id.content);
            decor.addView(rootView);
        }
        contentView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pickerview_slide_in_bottom));
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        Animation out = AnimationUtils.loadAnimation(context, R.anim.pickerview_slide_out_bottom);
        contentView.startAnimation(out);
        rootView.postDelayed(removeTask, out.getDuration());
    }
}
