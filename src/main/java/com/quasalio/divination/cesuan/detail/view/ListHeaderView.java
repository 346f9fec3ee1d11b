/*
 * A header showing an icon, a name and a birthday that is revealed by toggling an eye icon.
 * setModel fills only the name and icon. The birthday text is written only by the click listener
 * shared by the eye and the birthday text. That listener flips the eye's selected state and shows
 * either the model's birthday or a placeholder string. Rapid repeat taps are dropped before the
 * toggle.
 */
package com.quasalio.divination.cesuan.detail.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasalio.divination.R;
import com.quasalio.divination.model.ValueHolder;
import com.quasalio.util.DeviceInfo;

public class ListHeaderView extends RelativeLayout {
    private ImageView eyeView;
    private ImageView iconView;
    private TextView nameView;
    private TextView birthdayView;
    private HeaderModel model;

    public static class HeaderModel extends ValueHolder {
        public int iconRes;
        public String birthday;
        public String title;

        public HeaderModel(int type) {
            super(type);
        }
    }

    public ListHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public ListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ListHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.list_header_view, this);
        eyeView = (ImageView) findViewById(R.id.img_header_eye);
        iconView = (ImageView) findViewById(R.id.img_header_icon);
        nameView = (TextView) findViewById(R.id.tv_header_name);
        birthdayView = (TextView) findViewById(R.id.tv_header_birthday);

        // The eye starts unselected, so the first accepted tap selects it and shows the birthday.
        eyeView.setSelected(false);

        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DeviceInfo.isRapidRepeat())
                    return;
                eyeView.setSelected(!eyeView.isSelected());
                // The birthday is shown only when the eye is selected and a model with a non-empty
                // birthday exists; otherwise the placeholder appears, even in the selected state.
                if (eyeView.isSelected() && model != null && !TextUtils.isEmpty(model.birthday)) {
                    birthdayView.setText(model.birthday);
                } else {
                    birthdayView.setText(R.string.title_bar_birthday_holder);
                }
            }
        };

        birthdayView.setOnClickListener(onClickListener);
        eyeView.setOnClickListener(onClickListener);
    }

    /**
     * A null model is stored but leaves the last name and icon on screen. The birthday text is not
     * refreshed here, so a birthday already shown stays until the next tap.
     */
    public void setModel(HeaderModel model) {
        this.model = model;
        if (this.model != null) {
            nameView.setText(this.model.title);

            iconView.setImageResource(this.model.iconRes);
        }
    }
}
