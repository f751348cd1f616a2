/* Stand-in for the Baidu map SDK's MapViewLayoutParams: only the members this app calls. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import android.widget.FrameLayout;

/** Layout of a view placed on a MapView; in mapMode it is pinned to a place on the map. */
public class MapViewLayoutParams extends FrameLayout.LayoutParams {
	public enum ELayoutMode {
		mapMode
	}

	LatLng position;
	int alignX, alignY;
	int yOffset;
	ELayoutMode mode;

	MapViewLayoutParams(LatLng position, int alignX, int alignY, ELayoutMode mode, int yOffset) {
		super(WRAP_CONTENT, WRAP_CONTENT);
		this.position = position;
		this.alignX = alignX;
		this.alignY = alignY;
		this.mode = mode;
		this.yOffset = yOffset;
	}

	public static final class Builder {
		private LatLng position;
		private int alignX, alignY;
		private ELayoutMode mode = ELayoutMode.mapMode;

		public Builder position(LatLng position) {
			this.position = position;
			return this;
		}

		/**
		 * Ignored by MapView's layout, which always puts the bottom centre on the place; in the
		 * SDK this picks that point.
		 */
		public Builder align(int alignX, int alignY) {
			this.alignX = alignX;
			this.alignY = alignY;
			return this;
		}

		public Builder layoutMode(ELayoutMode mode) {
			this.mode = mode;
			return this;
		}

		public MapViewLayoutParams build() {
			return new MapViewLayoutParams(position, alignX, alignY, mode, 0);
		}
	}
}
