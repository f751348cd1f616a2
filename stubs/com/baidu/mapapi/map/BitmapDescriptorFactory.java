/* Stand-in for the Baidu map SDK's BitmapDescriptorFactory: only the members this app calls. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(null, resourceId, null);
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap, 0, null);
	}

	public static BitmapDescriptor fromAsset(String assetName) {
		return new BitmapDescriptor(null, 0, assetName);
	}
}
