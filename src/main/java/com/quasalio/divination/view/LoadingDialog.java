/*
 * Progress dialog that cannot be cancelled, with its own layout and message view. Text passed to
 * updateMessage before onCreate is held in pendingMessage and applied when initViews builds the
 * content; later calls write straight to the view.
 */
package com.quasalio.divination.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.quasalio.divination.R;

public class LoadingDialog extends ProgressDialog {
    private String pendingMessage;
    private TextView messageView;

    public LoadingDialog(Context context) {
        this(context, R.style.DefaultProgressDialog);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    private void initViews(Context context) {
        // Neither back nor an outside tap dismisses it, so whoever shows it must dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.progress_dialog);
        messageView = (TextView) findViewById(R.id.tv_load_dialog);
        if (!TextUtils.isEmpty(pendingMessage)) {
            messageView.setText(pendingMessage);
        }

        //代码中重设置layout width 使其能弹性高
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        // Both dimensions wrap the content, so the window grows to fit a longer message instead of
        // keeping the window's default size.
        p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        getWindow().setAttributes(p);
    }

    public void updateMessage(String message) {
        if (messageView != null) {
            messageView.setText(message);
        } else {
            pendingMessage = message;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(getContext());
    }
}
