/*
 * A compound view that inflates an icon and a label into itself; setItem fills both, and setState
 * forwards a progress state to the icon.
 */
package com.quasalio.divination.scan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasalio.divination.R;

public class ScanAnimLayout extends RelativeLayout {

    private ScanIconView iconView;
    private TextView labelView;

    public ScanAnimLayout(Context context) {
        super(context);
        init(context);
    }

    public ScanAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScanAnimLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ScanAnimLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    private void init(Context context){

        // attachToRoot true adds the inflated children straight to this layout, so findViewById
        // below finds them.
        LayoutInflater.from(context).inflate(R.layout.scanning_layout, this, true);

        iconView = (ScanIconView) findViewById(R.id.scanItemView);

        labelView = (TextView) findViewById(R.id.tv_scanning_item_label);

    }

    public void setItem(String label, int iconId, int color){

        // The label doubles as the icon's tag, which its debug logs print to tell items apart.
        iconView.setTag(label);

        iconView.setRingColor(color);

        iconView.setIconResId(iconId);

        labelView.setText(label);

    }

    /**
     * Same values as ScanIconView: 1 animates, 0 is idle, anything else is done.
     */
    public void setState(int state){

        iconView.setProgressState(state);

    }

}
