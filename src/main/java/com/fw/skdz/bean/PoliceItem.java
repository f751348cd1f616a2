/*
 * A plain value holder: setChecked sets the flag that isOpen reads, and setIconRes sets the value
 * that getIconResource returns.
 */
package com.fw.skdz.bean;

/**
 * One alarm switch row of PoliceAct: icon, title and whether the alarm is on.
 */
public class PoliceItem {
	private int iconRes;
	private String title;
	private boolean open;

	public int getIconResource() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isOpen() {
		return open;
	}

	public void setChecked(boolean open) {
		this.open = open;
	}
}
