/*
 * Holds an icon int, a title int and the click listener to run.
 */
package com.fw.gps.model;

import android.view.View;

public class ActionItem {
	public int icon;
	public int title;
	public View.OnClickListener clickListener;
}
