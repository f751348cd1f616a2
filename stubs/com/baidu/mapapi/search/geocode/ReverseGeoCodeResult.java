/* Stand-in for the Baidu map SDK's ReverseGeoCodeResult: only the members this app calls. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/** The address of a point and the places near it; both null when nothing was found. */
public class ReverseGeoCodeResult extends SearchResult {
	String address;
	List<PoiInfo> poiList;

	public String getAddress() {
		return address;
	}

	public List<PoiInfo> getPoiList() {
		return poiList;
	}
}
