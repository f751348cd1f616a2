/*
 * Holds the data a map needs to draw one marker, plus what the map remembers about that drawing:
 * the icon it last drew, the view a label was rendered from and, through MarkerType, the SDK
 * object. Screens set the data fields and call putMarker.
 */
package com.fw.map;

import android.view.View;

/**
 * A marker at one point. putMarker with an id already on the map updates that marker.
 */
public class Marker2 extends MarkerType {
	public interface OnMarkerClickListener {
		void onMarkerClick(Marker2 marker);
	}

	private int type;
	private GeoPoint position;
	private int iconRes;
	private int lastIconRes;
	private String title;
	private String popupText;
	/**
	 * Starts at -1, meaning no rotation.
	 */
	private float angle = -1;
	private View cachedView;
	/**
	 * Package-private, so code in com.fw.map can read it without a getter.
	 */
	OnMarkerClickListener clickListener;

	public int getType() {
		return type;
	}

	/** One of the MarkerType constants. */
	public void setType(int type) {
		this.type = type;
	}

	public GeoPoint getPosition() {
		return position;
	}

	public void setPosition(GeoPoint position) {
		this.position = position;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	/** The icon the map drew last, so an update redraws the icon only when it changed. */
	public int getLastIconRes() {
		return lastIconRes;
	}

	public void setLastIconRes(int lastIconRes) {
		this.lastIconRes = lastIconRes;
	}

	/** The text drawn beside the icon of a label marker. */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** The text of the popup shown for this marker. */
	public String getPopupText() {
		return popupText;
	}

	public void setPopupText(String popupText) {
		this.popupText = popupText;
	}

	/** Rotation in degrees; -1 means none. */
	public float getAngle() {
		return angle;
	}

	/** The view a label marker was drawn from, kept to redraw it. */
	public View getCachedView() {
		return cachedView;
	}

	public void setView(View view) {
		this.cachedView = view;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.clickListener = listener;
	}
}
