package com.quasalio.divination.dialog;

import android.app.Dialog;
import android.content.Context;

import com.quasalio.divination.R;

/**
 * Dialog with the app's common dialog theme unless another theme is given.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        this(context, R.style.commonDialog);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
