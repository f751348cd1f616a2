/* Stand-in for the Baidu map SDK's MapStatus: only the members this app calls. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/** A map's rotation, centre, zoom and visible bounds; a built one may leave target or zoom unset. */
public class MapStatus {
	public final float rotate;
	public final LatLng target;
	public final float zoom;
	public final LatLngBounds bound;

	MapStatus(float rotate, LatLng target, float zoom, LatLngBounds bound) {
		this.rotate = rotate;
		this.target = target;
		this.zoom = zoom;
		this.bound = bound;
	}

	/** Unset parts are left to the map: a null target and a NaN zoom. */
	public static final class Builder {
		private LatLng target;
		private float zoom = Float.NaN;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(0f, target, zoom, null);
		}
	}
}
