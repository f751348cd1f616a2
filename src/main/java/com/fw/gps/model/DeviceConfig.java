package com.fw.gps.model;

/**
 * Plain holder; startTime and endTime stay unparsed strings.
 */
public class DeviceConfig {
	public int id;
	public boolean enabled;
	public String startTime;
	public String endTime;
	public String sn;
	public String deviceName;
}
