/* Stand-in for the Baidu map SDK's BitmapDescriptor: only the members this app calls. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/** An icon as given: a bitmap, a drawable resource id or an asset file name. */
public class BitmapDescriptor {
	Bitmap bitmap;
	final int resourceId;
	final String assetName;

	BitmapDescriptor(Bitmap bitmap, int resourceId, String assetName) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
		this.assetName = assetName;
	}

	public void recycle() {
		if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
		bitmap = null;
	}
}
