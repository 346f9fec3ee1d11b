/*
 * Collects a picker's title, button colours and title size. build then creates an
 * OptionsPickerView from them and the select listener, and the element type is chosen at the build
 * call.
 */
package com.quasalio.pickerview.builder;

import android.content.Context;

import com.quasalio.pickerview.listener.OnOptionsSelectListener;
import com.quasalio.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {

    private final Context context;
    private final OnOptionsSelectListener listener;
    private String title;
    private int submitColor, cancelColor, titleSize;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionsPickerBuilder setTitleText(String title) {
        this.title = title;
        return this;
    }

    public OptionsPickerBuilder setSubmitColor(int color) {
        this.submitColor = color;
        return this;
    }

    public OptionsPickerBuilder setCancelColor(int color) {
        this.cancelColor = color;
        return this;
    }

    /**
     * In sp.
     */
    public OptionsPickerBuilder setTitleSize(int size) {
        // Zero, the default, leaves the layout's own title size, because the view applies only
        // sizes above zero.
        this.titleSize = size;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(context, listener, title, submitColor, cancelColor, titleSize);
    }
}
