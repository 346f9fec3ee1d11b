/*
 * Builds one profile row with a title, an optional icon and divider, and a value shown in one of
 * three ways. The profileItemType attribute picks the way: a portrait image for 3, an editable
 * input for 2 and plain text otherwise. The XML attributes are read once in initView, and
 * afterwards callers fill and read the row through its setters and getters.
 */
package com.quasalio.divination.contacts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasalio.divination.R;
import com.quasalio.util.DensityUtil;

public class ProfileItemLayout extends RelativeLayout {

    private TextView titleText, valueText;
    private EditText inputEdit;
    private SimpleDraweeView portraitImage;
    private ImageView iconView;

    public ProfileItemLayout(Context context) {
        super(context);
        // Without attributes nothing is read, so type stays 1 and the row shows the plain text
        // value.
        initView(null);
    }

    public ProfileItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public ProfileItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void initView(AttributeSet attributeSet) {

        setPadding(DensityUtil.dp2px(15f), 0, DensityUtil.dp2px(15f), 0);
        LayoutInflater.from(getContext()).inflate(R.layout.profile_item, this);
        titleText = findViewById(R.id.tv_profile_item_title);
        iconView = findViewById(R.id.img_profile_item_icon);
        valueText = findViewById(R.id.tv_profile_item_value);
        inputEdit = findViewById(R.id.edt_profile_item_value);
        portraitImage = findViewById(R.id.img_profile_item_value);

        int type = 1;

        if (attributeSet != null) {
            TypedArray array = getContext().getResources()
                    .obtainAttributes(attributeSet, R.styleable.ProfileItemLayout);
            type = array.getInt(R.styleable.ProfileItemLayout_profileItemType, 1);
            Drawable icon = array.getDrawable(R.styleable.ProfileItemLayout_profileIcon);
            if (icon != null) {
                iconView.setImageDrawable(icon);
                iconView.setVisibility(VISIBLE);
            }

            // The divider is hidden only when profileHideDivider is true; otherwise it keeps its
            // layout visibility.
            if (array.getBoolean(R.styleable.ProfileItemLayout_profileHideDivider, false)) {
                findViewById(R.id.view_profile_divider).setVisibility(GONE);
            }
            CharSequence title = array.getText(R.styleable.ProfileItemLayout_profileTitle);
            titleText.setText(title);

            // profileValueDrawable defaults to true; setting it false strips every compound
            // drawable from the value text.
            if (!array.getBoolean(R.styleable.ProfileItemLayout_profileValueDrawable, true)) {
                valueText.setCompoundDrawables(null, null, null, null);
            }
            // The TypedArray is recycled after its last read, which is why every attribute is
            // taken before this point.
            array.recycle();
        }

        // Exactly one value view stays visible. For example, type 2 shows the input and hides the
        // text and image, and an unknown value such as 5 falls to the text branch.
        if (type == 3) {
            valueText.setVisibility(GONE);
            inputEdit.setVisibility(GONE);
            portraitImage.setVisibility(VISIBLE);
        } else if (type == 2) {
            inputEdit.setVisibility(VISIBLE);
            portraitImage.setVisibility(GONE);
            valueText.setVisibility(GONE);
        } else {
            portraitImage.setVisibility(GONE);
            inputEdit.setVisibility(GONE);
            valueText.setVisibility(VISIBLE);
        }

    }

    public SimpleDraweeView getImagePortrait() {
        return portraitImage;
    }

    /**
     * Returns the input trimmed, while getValueText returns the text exactly as shown.
     */
    public String getInputText() {
        return inputEdit.getText().toString().trim();
    }

    public String getValueText() {
        return valueText.getText().toString();
    }

    public void setInputText(String text) {
        inputEdit.setText(text);
        // Puts the cursor after the new text so that typing continues at the end.
        inputEdit.setSelection(inputEdit.getText().length());
    }

    public void setTitle(String text) {
        titleText.setText(text);
    }

    public void setValueText(String text) {
        valueText.setText(text);
    }

    public void setValueTextSelectable(boolean selectable) {
        valueText.setTextIsSelectable(selectable);
    }
}
