/*
 * Shows a bottom sheet with friend, timeline and cancel buttons, and passes the stored ShareInfo
 * to WxApiHelper with the matching SendMessageToWX scene. A share or cancel tap closes the sheet.
 * Cancelling by the back key or an outside touch recycles the info's thumbnail bitmap.
 */
package com.quasalio.divination.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.quasalio.divination.R;
import com.quasalio.divination.analytics.EventReporter;
import com.quasalio.divination.image.BitmapUtil;
import com.quasalio.divination.wxapi.WxApiHelper;
import com.quasalio.util.DeviceInfo;

public class ShareDialog extends Dialog implements View.OnClickListener {

    private View cancelButton;
    private View timelineButton;
    private View friendButton;
    private ShareInfo shareInfo;

    public ShareDialog(Context context) {
        this(context, R.style.share_dialog_bottom);
    }

    public ShareDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.share_dialog, null);
        setContentView(view);
        cancelButton = view.findViewById(R.id.layout_share_cancel);
        friendButton = view.findViewById(R.id.layout_share_friend);
        timelineButton = view.findViewById(R.id.layout_share_timeline);
        cancelButton.setOnClickListener(this);
        timelineButton.setOnClickListener(this);
        friendButton.setOnClickListener(this);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Only cancel paths run this listener; taps that end in dismiss() leave the bitmap alone.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Skips bitmaps that have already been recycled elsewhere.
                if (shareInfo != null && shareInfo.getThumbnail() != null && !shareInfo.getThumbnail().isRecycled()) {
                    BitmapUtil.recycle(shareInfo.getThumbnail());
                }
            }
        });
    }

    public void setShareInfo(ShareInfo info) {
        this.shareInfo = info;
        // The prepare event is reported only for info marked ready, but the info is stored either
        // way.
        if (shareInfo != null && shareInfo.isReady()) {
            EventReporter.reportEvent("SHARE_PREPARE");
        }
    }

    @Override
    public void onClick(View v) {
        // Taps flagged by DeviceInfo.isRapidRepeat are ignored, so a double tap does not share
        // twice.
        if (DeviceInfo.isRapidRepeat()) {
            return;
        }
        switch (v.getId()) {
            case R.id.layout_share_cancel:
                break;
            case R.id.layout_share_friend:
                // Without info, the sheet stays open and nothing is sent.
                if (shareInfo == null) {
                    return;
                }
                // 0：分享给好友
                WxApiHelper.shareTo(shareInfo, SendMessageToWX.Req.WXSceneSession);
                break;
            case R.id.layout_share_timeline:
                if (shareInfo == null) {
                    return;
                }
                // 1：分享到朋友圈
                WxApiHelper.shareTo(shareInfo, SendMessageToWX.Req.WXSceneTimeline);
                break;
            // Unknown ids return before dismiss, so the sheet stays open.
            default:
                return;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pins the window to the bottom and stretches it to the display width in pixels.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getAttributes().width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
    }
}
