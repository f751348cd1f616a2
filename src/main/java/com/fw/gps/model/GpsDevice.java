package com.fw.gps.model;

/**
 * Plain public fields; lat2 is stored beside lat, never derived here.
 */
public class GpsDevice {
	public int id;
	public String imei;
	public String name;
	public String remark;
	public int status;
	public double lng;
	public double lat2;
	public double lat;
	public int battery;
	public String time;
	public int speed;
	public int direction;
	public String address;
	public int position;
	public int model;
	public boolean online;
	public int signal;
}
