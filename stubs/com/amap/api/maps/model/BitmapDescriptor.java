/* Stand-in for the AMap SDK's BitmapDescriptor: only the members this app calls. */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/** An icon as given: a bitmap (from a Bitmap or a drawn View) or a drawable resource id. */
public class BitmapDescriptor {
	Bitmap bitmap;
	final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}

	public void recycle() {
		if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
		bitmap = null;
	}
}
