/*
 * Keeps the app's user, login, selected-device, map and alert settings in the private
 * SharedPreferences file "config", with a getter and/or setter for each key. One shared instance
 * is handed out by getInstance, which creates it on the first call while holding a lock; later
 * calls return that instance and ignore the Context passed in. Every setter commits immediately,
 * so the next getter on any instance backed by the same file sees the new value. Getters fall back
 * to a fixed default when a key was never written.
 */
package com.fw.gps.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AppConfig {
	private SharedPreferences prefs;
	public static String historyReply ;
	public static String appCode = "SKDZ";
	/**
	 * Opening the file by name means any instance, including one built directly instead of through
	 * getInstance, reads and writes the same stored values.
	 */
	public AppConfig(Context context) {
		prefs = context.getSharedPreferences("config",Context.MODE_PRIVATE);
	}

	/**
	 * Created lazily; instanceLock makes the null check and the creation one step, so concurrent
	 * first calls still produce a single instance.
	 */
	private static AppConfig instance;
	private static Lock instanceLock = new ReentrantLock();

	public static AppConfig getInstance(Context context) {
		instanceLock.lock();
		if (instance == null) {
			instance = new AppConfig(context);
		}
		instanceLock.unlock();
		return instance;
	}
	
	/**
	 * 地图类型
	 */
	public int getMapType(){
		return prefs.getInt("mapType", 0);
	}
	/** 地图类型 */
	public void setMapType(int mapType){
		// commit() writes synchronously before returning, unlike apply(); the boolean success
		// result is not used here or in the other setters.
		prefs.edit().putInt("mapType", mapType).commit();
	}

	/**
	 * id 
	 */
	public int getUserId(){
		// Returns 0 when no id has been saved, so callers cannot tell an unset id from a stored 0.
		return prefs.getInt("userId", 0);
	}
	/** id */
	public void setUserId(int id){
		prefs.edit().putInt("userId", id).commit();
	}
	
	/**
	 * userName
	 */
	public String getUserName(){
		return prefs.getString("userName", "");
	}
	public void setUserName(String userName){
		prefs.edit().putString("userName", userName).commit();
	}
	
	/**
	 * 时区
	 */
	public String getTimeZone(){
		return prefs.getString("timeZone", "");
	}
	public void setTimeZone(String Zone){
		prefs.edit().putString("timeZone", Zone).commit();
	}
	
	/**
	 * 选中设备的id
	 */
	public int getSelectedDevice(){
		return prefs.getInt("selectedDevice", 0);
	}
	public void setSelectedDevice(int deviceId){
		prefs.edit().putInt("selectedDevice", deviceId).commit();
	}
	/**
	 * 选中设备的名称
	 */
	public String getSelectedDeviceName(){
		return prefs.getString("selectedDeviceName", "");
	}
	public void setSelectedDeviceName(String deviceName){
		prefs.edit().putString("selectedDeviceName", deviceName).commit();
	}
	public int getSelectedDeviceModel(){
		// This key starts with a capital S, unlike "selectedDevice"; SharedPreferences keys are
		// case-sensitive, so the getter and setter must keep this exact spelling.
		return prefs.getInt("SelectedDeviceModel", 0);
	}
	public void setSelectedDeviceModel(int model){
		prefs.edit().putInt("SelectedDeviceModel", model).commit();
	}
	
	
	
	/**
	 * 密码
	 */
	public String getUserPass(){
		return prefs.getString("userPass", "");
	}
	public void setUserPass(String pass){
		prefs.edit().putString("userPass", pass).commit();
	}
	/**
	 * 命令
	 */
	public void setCommand(String command){
		prefs.edit().putString("command", command).commit();
	}
	/**
	 * 记录密码
	 */
	public boolean isLoginRemember(){
		return prefs.getBoolean("loginRemember",false);
	}
	public void setLoginRemember(boolean flag){
		prefs.edit().putBoolean("loginRemember", flag).commit();
	}
	
	public int getLoginType(){
		// Defaults to 1, not 0, when no login type has been stored.
		return prefs.getInt("loginType",1);
	}
	public void setLoginType(int type){
		prefs.edit().putInt("loginType", type).commit();
	}
	
	
	public void setAlarmSet(String alarmSet){
		prefs.edit().putString("alarmset", alarmSet).commit();
	}

	public String getDeviceListArray() {
		// Returns the literal "0000" when the key is absent, not an empty string as the other
		// string getters do.
		return prefs.getString("deviceListArray", "0000");
	}
	public void setDeviceListArray(String arrayStr){
		prefs.edit().putString("deviceListArray", arrayStr).commit();
	}

	
	/**
	 * Alarm Alert 
	 */
	public boolean isAlarmAlert(){
		return prefs.getBoolean("AlarmAlert",false);
	}
	public void setAlarmAlert(boolean AlarmAlert){
		prefs.edit().putBoolean("AlarmAlert", AlarmAlert).commit();
	}

	/**
	 * Alert Sound
	 */
	public boolean isAlertSound(){
		return prefs.getBoolean("AlertSound",false);
	}
	public void setAlertSound(boolean AlertSound){
		prefs.edit().putBoolean("AlertSound", AlertSound).commit();
	}

	/**
	 * Alert Vibration
	 */
	public boolean isAlertVibration(){
		return prefs.getBoolean("AlertVibration",false);
	}
	public void setAlertVibration(boolean AlertVibration){
		prefs.edit().putBoolean("AlertVibration", AlertVibration).commit();
	}

	
	/**
	 * Remember LBS 
	 */
	public void setRememberLBS(boolean rememberLBS){
		prefs.edit().putBoolean("RememberLBS",rememberLBS).commit();
	}

	
	/**
	 * Remember Line 
	 */
	public boolean isRememberLine(){
		return prefs.getBoolean("RememberLine",false);
	}
	public void setRememberLine(boolean RememberLine){
		prefs.edit().putBoolean("RememberLine",RememberLine).commit();
	}

	/**
	 * Voice Show Device
	 */
	public int getVoiceShowDevice(){
		return prefs.getInt("VoiceShowDevice",0);
	}
	public void setVoiceShowDevice(int VoiceShowDevice){
		prefs.edit().putInt("VoiceShowDevice",VoiceShowDevice).commit();
	}
	
	
	// Privacy
	public boolean isPrivacy(){
		return prefs.getBoolean("Privacy", false);
	}
	public void setPrivacy(boolean Privacy){
		prefs.edit().putBoolean("Privacy", Privacy).commit();
	}
	
	
}
