/*
 * Builds a tab bar with one or two buttons and swaps the chosen tab's activity window into a
 * single frame. addTab gives each button the index it will have. showTab starts or reuses that
 * tab's activity under a fixed id and highlights the matching button. The broadcast receiver
 * routes into showTab as well, and it stays registered from onCreate to onDestroy.
 */
package com.fw.skdz.activity;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fw.gps.util.AppConfig;
import com.fw.skdz.R;

/**
 * Screen after a login: tabs with Home (the selected device) and, after a user login, the
 * DeviceList. Home is the first tab so it is created at once and starts the Alert service. A
 * device picked in DeviceList ("com.fw.gps.device") switches to Home. After a device login there
 * is no device list, so only Home is shown. The tabs are run by the LocalActivityManager: the
 * shown one is resumed, the hidden one paused.
 */
public class Main extends ActivityGroup {
	private FrameLayout tabContent;
	private LinearLayout tabBar;

	/**
	 * Any "com.fw.gps.device" broadcast brings Home forward; the intent's contents are not read.
	 */
	private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showTab(0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_tabs);
		tabContent = findViewById(R.id.main_tab_content);
		tabBar = findViewById(R.id.main_tab_bar);
		// Home is added first so its index is 0, the index that showTab and the receiver use for
		// it.
		addTab(R.drawable.login_tab_car, R.string.main_tab_home);
		// 0、用户登录，1、设备ID登录
		if (AppConfig.getInstance(this).getLoginType() == 0) {
			addTab(R.drawable.device, R.string.main_tab_list);
		} else {
			// With the bar hidden, Home is the only tab that can be reached.
			tabBar.setVisibility(View.GONE);
		}
		showTab(0);
		registerReceiver(deviceReceiver, new IntentFilter("com.fw.gps.device"));
	}

	private void addTab(int iconRes, int textRes) {
		View view = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null);
		((ImageView) view.findViewById(R.id.tab_item_view_imageview)).setImageResource(iconRes);
		((TextView) view.findViewById(R.id.tab_item_view_textview)).setText(textRes);
		// Read before addView, so it is the new tab's own position: 0 for the first tab, 1 for the
		// second.
		final int index = tabBar.getChildCount();
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(index);
			}
		});
		// Width 0 with weight 1 splits the bar evenly among the tabs.
		tabBar.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}

	/**
	 * Tab 0 is Home, tab 1 the DeviceList. A tab's screen is created the first time it is shown
	 * and kept afterwards.
	 */
	private void showTab(int index) {
		Intent intent = new Intent(this, index == 0 ? Home.class : DeviceList.class);
		// The fixed ids "home" and "list" make later calls return the running activity's window
		// instead of creating a new one.
		View screen = getLocalActivityManager().startActivity(index == 0 ? "home" : "list", intent).getDecorView();
		// A view can have only one parent, so the frame is emptied before the chosen window is
		// added.
		tabContent.removeAllViews();
		tabContent.addView(screen, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		screen.requestFocus();
		// Selected state and background are set for every tab, so the previous tab loses its
		// highlight.
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			tabBar.getChildAt(i).setSelected(i == index);
			tabBar.getChildAt(i).setBackgroundColor(i == index ? Color.rgb(204, 224, 247) : Color.TRANSPARENT);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, matching the registration in onCreate.
		unregisterReceiver(deviceReceiver);
		super.onDestroy();
	}

	/**
	 * Back sends the task to the home screen, as in Home and DeviceList, so the tabs stay alive.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press acts. Key repeats from holding Back fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
