package com.fw.gps.model;

/**
 * Plain holder of one warning; createDate and deviceDate stay unparsed strings.
 */
public class DeviceConfig {
	public int id;
	public boolean enabled;
	public String createDate;
	public String warnText;
	public String deviceDate;
	public String deviceName;
}
