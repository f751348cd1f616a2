/* Stand-in for the Baidu map SDK's GeoCoder: only the members this app calls. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * The SDK asks Baidu's server for addresses; there is no server here, so every reverse geocode
 * answers at once, on the calling thread, that no address was found.
 */
public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Returns false when there is no point to look up or no listener to answer. */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (option == null || option.location == null || listener == null) return false;
		ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		listener.onGetReverseGeoCodeResult(result);
		return true;
	}
}
