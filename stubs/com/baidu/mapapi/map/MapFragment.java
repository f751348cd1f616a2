/* Stand-in for the Baidu map SDK's MapFragment: only the members this app calls. */
package com.baidu.mapapi.map;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds a MapView made when the fragment builds its view; until then getMapView() and
 * getBaiduMap() return null.
 */
public class MapFragment extends Fragment {
	private volatile MapView mapView;

	public MapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mapView = new MapView(getActivity());
		return mapView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mapView != null) mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mapView != null) mapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mapView != null) mapView.onDestroy();
	}

	public MapView getMapView() {
		return mapView;
	}

	public BaiduMap getBaiduMap() {
		MapView view = mapView;
		return view == null ? null : view.getMap();
	}
}
