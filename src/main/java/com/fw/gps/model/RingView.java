/*
 * Draws two concentric circles centred at half the view width, used for both x and y, sized from
 * the public radius field that callers set before the view redraws.
 */
package com.fw.gps.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RingView extends View {
	public double radius;
	private final Context context;


	private final Paint ringPaint;

	public RingView(Context context) {
		this(context, null);
	}

	public RingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int center = getWidth() / 2;

		// With radius 20, an 18-wide translucent stroke on a circle of radius 10 covers 1 to 19,
		// then a 2-wide opaque outline at radius 19 spans 18 to 20.
		int innerCircleRadius = (int) radius - 2;
		ringPaint.setARGB(64,66,97,180);
		ringPaint.setStrokeWidth((int)radius -2);

		canvas.drawCircle(center, center, (int) radius/2, ringPaint);

		ringPaint.setARGB(255,66,97,180);
		ringPaint.setStrokeWidth(2);
		canvas.drawCircle(center, center, innerCircleRadius+1, ringPaint);
		super.onDraw(canvas);
	}
}
