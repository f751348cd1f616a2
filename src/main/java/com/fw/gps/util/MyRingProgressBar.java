/*
 * Progress ring view: setProgress stores a value out of max 100 and schedules a redraw, and onDraw
 * sweeps an arc of that fraction of 360 degrees from angle 0. startRotation and stopRotation run
 * or clear a rotate animation loaded from resources.
 */
package com.fw.gps.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fw.skdz.R;

public class MyRingProgressBar extends View {
    private Animation rotateAnimation;
    private Paint paint;
    private int progress;
    private int strokeWidth = 2;
    private int max = 100;
    private int center;
    private int radius;
    private RectF bounds;

    public MyRingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.cus_progress_rotate);

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(43, 68, 59));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        center = getWidth() / 2;
        // Inset by half the stroke so the arc stays inside the view; width 100 gives center 50 and
        // radius 49.
        radius = center - strokeWidth / 2;
        if (progress > 0) {
            // Bounds are computed once, at the first draw with progress, so later size changes
            // don't move them.
            if (bounds == null) {
                bounds = new RectF();
                bounds.left = center - radius;
                bounds.top = center - radius;
                bounds.right = center + radius;
                bounds.bottom = center + radius;
            }
            // Progress 25 gives a 90 degree sweep, while progress 0 or below skips drawing
            // entirely.
            canvas.drawArc(bounds, 0, progress / (float) max * 360, false, paint);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void startRotation() {
        startAnimation(rotateAnimation);
    }

    public void stopRotation() {
        clearAnimation();
    }

}
