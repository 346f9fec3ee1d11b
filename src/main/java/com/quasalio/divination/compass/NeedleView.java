/*
 * Fills an orange triangle spanning the whole view, with its apex at the top centre and its base
 * along the bottom edge.
 */
package com.quasalio.divination.compass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.quasalio.divination.R;

public class NeedleView extends View {
    private Paint paint = new Paint();
    private Path path;

    public NeedleView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.text_orange));
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The path is rebuilt from the current size on every draw; resetting first keeps earlier
        // outlines from piling up in the reused Path.
        path.reset();
        path.moveTo(getWidth() / 2, 0);
        path.lineTo(getWidth(), getHeight());
        path.lineTo(0, getHeight());
        path.lineTo(getWidth() / 2, 0);
        path.close();
        canvas.drawPath(path, paint);

        canvas.restore();
        super.onDraw(canvas);
    }
}
