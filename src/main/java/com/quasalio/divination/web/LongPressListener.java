/*
 * Long-press handler for a WebView in WebActivity. When the press hits an image, it keeps the
 * image URL and offers a one-item "save" dialog. Choosing it either asks for
 * WRITE_EXTERNAL_STORAGE with request code 1 or saves at once. saveImage downloads the kept URL on
 * a heavy background task into the public Pictures folder under a time-stamped name, asks the
 * media scanner to index it, and shows a toast with the outcome. After release, long presses and
 * dialog choices do nothing.
 */
package com.quasalio.divination.web;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebView;

import com.quasalio.c.NetworkClient;
import com.quasalio.util.StreamSaver;
import com.quasalio.util.ThreadUtil;
import com.quasalio.util.ToastUtil;

import java.io.File;

/**
 * Long press on an image of the page offers to save it to the pictures folder. Without the
 * storage permission it is asked for with request code 1, and WebActivity calls saveImage() when
 * it is granted.
 */
public class LongPressListener implements View.OnLongClickListener {

    private WebActivity activity;
    /**
     * Kept between the long press and a later permission grant, so saveImage needs no argument;
     * each new image long press overwrites it.
     */
    private String imageUrl;

    public LongPressListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        if (activity == null || !(v instanceof WebView)) {
            // Returning false leaves the press to the view's default handling.
            return false;
        }
        WebView.HitTestResult result = ((WebView) v).getHitTestResult();
        // Both plain images and images inside links are accepted.
        if (result == null || (result.getType() != WebView.HitTestResult.IMAGE_TYPE
                && result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
            return false;
        }
        imageUrl = result.getExtra();
        new AlertDialog.Builder(activity).setItems(new String[]{"保存图片"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog can outlive release(), which clears activity.
                if (activity == null) {
                    return;
                }
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    saveImage();
                }
            }
        }).show();
        return true;
    }

    public void saveImage() {
        // Copied to a final local so the task downloads the URL as it was at this call, even if
        // another long press changes the field.
        final String url = imageUrl;
        if (url == null) {
            return;
        }
        ThreadUtil.executeHeavy(new ThreadUtil.NamedTask("SaveImage") {
            @Override
            public void run() {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                // Named by the current time, e.g. qiyun_ followed by the millis and .jpg.
                File file = new File(dir, "qiyun_" + System.currentTimeMillis() + ".jpg");
                // Short-circuits: the download is opened only when the directory exists or can be
                // created.
                boolean saved = dir != null && (dir.exists() || dir.mkdirs())
                        && StreamSaver.saveStream(NetworkClient.openStream(url), file.getAbsolutePath());
                if (saved && activity != null) {
                    // Asks the media scanner to index the new file.
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                }
                ToastUtil.showToast(saved ? "图片已保存" : "保存失败");
            }
        });
    }

    public void release() {
        activity = null;
    }
}
