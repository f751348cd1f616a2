/* Stand-in for the Baidu panorama SDK's PanoramaViewListener: only the members this app calls. */
package com.baidu.lbsapi.panoramaview;

public interface PanoramaViewListener {
	void onLoadPanoramaBegin();

	void onLoadPanoramaEnd(String json);

	void onLoadPanoramaError(String error);

	void onMessage(String message, int type);

	void onCustomMarkerClick(String key);

	void onDescriptionLoadEnd(String description);

	void onMoveEnd();

	void onMoveStart();
}
