/*
 * Title bar with a back button, a title shown on the left or in the center, a right-side text and
 * a share button, all above a spacer sized to the status bar. Its look comes from XML attributes
 * read once in initView; setColorTheme and setTitle change it later. The side chosen in XML also
 * decides which title view setTitle fills, since titleOnLeft has no setter.
 */
package com.quasalio.divination.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasalio.base.WindowUtils;
import com.quasalio.divination.R;
import com.quasalio.util.DeviceInfo;

/**
 * TitleBar
 */
public class TitleBar extends RelativeLayout {

    /**
     * Text color from titleBarTextColor; it is applied after the theme color, so it wins for the
     * visible title.
     */
    private int titleColor;
    /**
     * Stays true when no attributes are given, as with the one-argument constructor.
     */
    private boolean titleOnLeft = true;
    private boolean whiteTheme = true;

    private ImageView backButton;
    private TextView doneButton;
    private TextView centerTitle;
    private TextView leftTitle;
    private ImageView shareButton;

    private View statusPlaceHolder;

    public TitleBar(Context context) {
        super(context);
        initView(null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {

        LayoutInflater.from(getContext()).inflate(R.layout.title_bar, this);

        backButton = (ImageView) findViewById(R.id.img_title_back);
        shareButton = (ImageView) findViewById(R.id.img_title_right);
        centerTitle = (TextView) findViewById(R.id.tv_title_center);
        doneButton = (TextView) findViewById(R.id.tv_title_done);
        leftTitle = (TextView) findViewById(R.id.tv_title_left);
        statusPlaceHolder = findViewById(R.id.view_title_status_place_holder);

        ViewGroup.LayoutParams layoutParams = statusPlaceHolder.getLayoutParams();
        // Makes the spacer as tall as the status bar; the params are edited in place during
        // construction, before any layout pass.
        layoutParams.height = WindowUtils.getStatusBarHeight(getContext());

        // Built without attributes, the bar keeps the layout's own visibilities and icons and gets
        // no title color. Its back button also has no listener until setBackClickListener is
        // called.
        if (attrs == null) {
            return;
        }

        // Without the attribute, titleColor falls back to opaque black and whiteTheme to false.
        TypedArray typeArray = getResources().obtainAttributes(attrs, R.styleable.TitleBar);
        titleColor = typeArray.getColor(R.styleable.TitleBar_titleBarTextColor, Color.BLACK);
        titleOnLeft = typeArray.getBoolean(R.styleable.TitleBar_titleOnLeft, true);
        whiteTheme = typeArray.getBoolean(R.styleable.TitleBar_titleWhiteTheme, false);

        if (titleOnLeft) {
            leftTitle.setVisibility(VISIBLE);
            centerTitle.setVisibility(GONE);
        } else {
            leftTitle.setVisibility(GONE);
            centerTitle.setVisibility(VISIBLE);
        }

        // Sets the theme's icons and title colors first; the title color and back icon below then
        // override parts of it.
        setColorTheme(whiteTheme);

        Drawable leftDrawable = typeArray.getDrawable(R.styleable.TitleBar_titleBackIcon);
        // Without titleBackIcon the back button is hidden, even though setColorTheme just gave it
        // an icon.
        if (leftDrawable == null) {
            backButton.setVisibility(GONE);
        } else {
            backButton.setVisibility(VISIBLE);
            backButton.setImageDrawable(leftDrawable);
        }

        // Only the visible title gets titleColor; the hidden one keeps the theme color.
        if (titleOnLeft) {
            leftTitle.setText(typeArray.getText(R.styleable.TitleBar_titleText));
            leftTitle.setTextColor(titleColor);
        } else {
            centerTitle.setText(typeArray.getText(R.styleable.TitleBar_titleText));
            centerTitle.setTextColor(titleColor);
        }

        CharSequence rightText = typeArray.getText(R.styleable.TitleBar_titleRightText);
        if (rightText == null || TextUtils.isEmpty(rightText)) {
            doneButton.setVisibility(GONE);
        } else {
            doneButton.setVisibility(VISIBLE);
            doneButton.setText(rightText);
        }

        // Recycled after the last read; the TypedArray must not be used past this point.
        typeArray.recycle();

        // Back finishes the Activity only when the context is itself an Activity;
        // setBackClickListener replaces this default.
        if (getContext() instanceof Activity) {
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (DeviceInfo.isRapidRepeat()) {
                        return;
                    }

                    ((Activity) (TitleBar.this.getContext())).finish();
                }
            });
        }
    }

    public void setBackClickListener(OnClickListener onClickListener){
        backButton.setOnClickListener(onClickListener);
    }

    /**
     * Called after construction, this overwrites the XML titleColor on both titles with white or
     * the dark text color.
     */
    public void setColorTheme(boolean white) {
        whiteTheme = white;
        if (white) {
            leftTitle.setTextColor(getResources().getColor(R.color.white));
            centerTitle.setTextColor(getResources().getColor(R.color.white));
            backButton.setImageResource(R.drawable.back_white_selector);
            shareButton.setImageResource(R.drawable.share_white_selector);
        } else {
            backButton.setImageResource(R.drawable.back_black_selector);
            shareButton.setImageResource(R.drawable.share_black_selector);
            leftTitle.setTextColor(getResources().getColor(R.color.text_black_333));
            centerTitle.setTextColor(getResources().getColor(R.color.text_black_333));
        }
    }

    public void setShareClickListener(OnClickListener onClickListener){
        shareButton.setOnClickListener(onClickListener);
    }

    public void setShareVisibility(int visibility){
        shareButton.setVisibility(visibility);
    }

    /**
     * Also forces the chosen title visible and the other gone, whatever XML or earlier calls set.
     */
    public void setTitle(String title) {
        if (titleOnLeft) {
            leftTitle.setText(title);
            leftTitle.setVisibility(VISIBLE);
            centerTitle.setVisibility(GONE);
        } else {
            centerTitle.setText(title);
            leftTitle.setVisibility(GONE);
            centerTitle.setVisibility(VISIBLE);
        }
    }
}
