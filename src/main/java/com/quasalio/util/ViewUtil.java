/*
 * Adds press feedback to plain views by dimming them while they are touched.
 */
package com.quasalio.util;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public class ViewUtil {

    /**
     * Gives a plain view button feedback: it dims while pressed. Clicks still reach its
     * OnClickListener.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void setupButton(View view) {
        if (view == null) {
            return;
        }
        view.setClickable(true);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.6f);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                }
                // Returning false leaves the event to the view's own touch handling, which is what
                // still delivers the click.
                return false;
            }
        });
    }
}
