/* Stand-in for the Baidu map SDK's MapView: only the members this app calls. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A light grey box in place of the rendered map. Children added with map-mode
 * MapViewLayoutParams (views pinned to a place, info windows) are laid out with their bottom
 * centre on that place, as projected by the map's current status.
 */
public class MapView extends FrameLayout {
	private final BaiduMap map;
	private boolean scaleControlShown = true;
	private boolean zoomControlsShown = true;
	private boolean paused;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE0E0E0);
		map = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Only stored: no scale bar or zoom buttons are drawn here, while the SDK shows or hides them.
	 */
	public void showScaleControl(boolean show) {
		scaleControlShown = show;
	}

	public void showZoomControls(boolean show) {
		zoomControlsShown = show;
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
	}

	/** Takes every overlay and pinned view off the map. */
	public void onDestroy() {
		map.clear();
		removeAllViews();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (!(child.getLayoutParams() instanceof MapViewLayoutParams)) continue;
			MapViewLayoutParams lp = (MapViewLayoutParams) child.getLayoutParams();
			if (lp.mode != MapViewLayoutParams.ELayoutMode.mapMode || lp.position == null) continue;
			Point p = map.toScreen(lp.position);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int x = p.x - w / 2, y = p.y + lp.yOffset - h;
			child.layout(x, y, x + w, y + h);
		}
	}
}
