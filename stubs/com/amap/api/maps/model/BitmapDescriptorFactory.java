/* Stand-in for the AMap SDK's BitmapDescriptorFactory: only the members this app calls. */
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap, 0);
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		// The resource is never decoded, so the bitmap stays null; the SDK loads the drawable into
		// one.
		return new BitmapDescriptor(null, resourceId);
	}

	/**
	 * Measures and lays the view out at its own size, then draws it into a bitmap (none if the
	 * view has no size).
	 */
	public static BitmapDescriptor fromView(View view) {
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = null;
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
		}
		return new BitmapDescriptor(bitmap, 0);
	}
}
