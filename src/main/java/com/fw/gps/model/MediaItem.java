/*
 * Bean holding one media entry's string id, path, date and time plus an int source; the setters
 * store values as given, with no validation or conversion.
 */
package com.fw.gps.model;

public class MediaItem {
	private String id;
	private String path;
	private String date;
	private String time;
	private int source;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return this.path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDate() {
		return this.date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return this.time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}
}
