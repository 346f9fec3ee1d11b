package com.quasalio.divination.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.quasalio.divination.R;

import java.io.ByteArrayOutputStream;

/**
 * Screenshots of views for sharing, and bitmap housekeeping.
 */
public class BitmapUtil {

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Draws the view as it is laid out now over the given background colour (0 keeps it
     * transparent). Returns null for a view with no size yet.
     */
    public static Bitmap viewToBitmap(View view, int color) {
        if (view == null) {
            return null;
        }
        return draw(view, color);
    }

    /**
     * The whole scrolling content, not only the part on screen: the scroll view's child, drawn
     * from its top whatever the scroll position.
     */
    public static Bitmap captureScrollView(ViewGroup scrollView, int color) {
        if (scrollView == null || scrollView.getChildCount() == 0) {
            return null;
        }
        return draw(scrollView.getChildAt(0), color);
    }

    /**
     * After the delay (time for a scroll to settle) takes a screenshot of the view, keeps it as
     * the view's tag R.id.data (null if it failed) and then runs the callback, all on the main
     * thread.
     */
    public static void captureDelayed(long delay, final View view, final Runnable callback) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setTag(R.id.data, viewToBitmap(view, 0));
                if (callback != null) {
                    callback.run();
                }
            }
        }, delay);
    }

    public static String toBase64(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static Bitmap draw(View view, int color) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (color != 0) {
            canvas.drawColor(color);
        }
        view.draw(canvas);
        return bitmap;
    }
}
