/* Stand-in for the AMap SDK's Projection: only the members this app calls. */
package com.amap.api.maps;

import com.amap.api.maps.model.VisibleRegion;

public class Projection {
	private final VisibleRegion visibleRegion;

	Projection(VisibleRegion visibleRegion) {
		this.visibleRegion = visibleRegion;
	}

	public VisibleRegion getVisibleRegion() {
		return visibleRegion;
	}
}
