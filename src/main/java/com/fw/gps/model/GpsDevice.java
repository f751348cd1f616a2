package com.fw.gps.model;

/**
 * Plain public fields; one position of a device as the tracking and history replies give it.
 */
public class GpsDevice {
	public int id;
	public String stopMinutes;
	public String name;
	public String remark;
	public int deviceId;
	public double lng;
	public double speedKmh;
	public double lat;
	public int sleep;
	public String time;
	public int statusCode;
	public int positionSource;
	public String course;
	public int position;
	public int model;
	public boolean stopped;
	public int listIndex;
}
