/* Stand-in for the Baidu panorama SDK's PanoramaView: only the members this app calls. */
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that shows nothing. The street imagery comes from Baidu's server, which can't be had
 * here, so every panorama asked for begins loading and then fails.
 */
public class PanoramaView extends View {
	public enum ImageDefinition {
		ImageDefinitionMiddle
	}

	private boolean showTopoLink;
	private ImageDefinition imageLevel;
	private PanoramaViewListener listener;
	private double longitude, latitude;
	private float heading;
	private boolean paused;

	public PanoramaView(Context context) {
		super(context);
	}

	public PanoramaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShowTopoLink(boolean show) {
		showTopoLink = show;
	}

	public void setPanoramaImageLevel(ImageDefinition level) {
		imageLevel = level;
	}

	public void setPanoramaViewListener(PanoramaViewListener listener) {
		this.listener = listener;
	}

	public void setPanorama(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
		PanoramaViewListener l = listener;
		if (l == null) return;
		// Both callbacks run at once on the caller's thread, before setPanorama returns; the SDK
		// loads over the network and reports later.
		l.onLoadPanoramaBegin();
		l.onLoadPanoramaError("No panorama data for " + latitude + "," + longitude);
	}

	public void setPanoramaHeading(float heading) {
		this.heading = heading;
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
	}

	public void destroy() {
		listener = null;
	}
}
