/*
 * Sets itself as a static singleton in onCreate and keeps a list of registered activities so exit
 * can close them all. It also holds connection values (IP, port, MAC in text and byte form, device
 * id) that other code sets and reads.
 */
package com.obnenia.app.UI;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

public class Applicationwinext extends Application{
	private List<Activity> activityList = new LinkedList<Activity>();
	private static Applicationwinext mApp;

	private byte[] mByteMac;
	private byte[] mByteDeviceID;

	private int mIntport;
	private String mStrIp;
	private String mStrMac;

	public String mDeviceName; // 设备名称
	public String mVersion;// 版本号

	public void onCreate() {
		super.onCreate();
		// Until this runs, getApplication returns null.
		mApp = this;
	}

	public synchronized static Applicationwinext getApplication() {
		return mApp;
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	// 遍历所有Activity并finish
	public void exit() {
		// Finishes only the activities registered through addActivity, then ends the whole process
		// with System.exit(0).
		for (Activity activity : activityList) {
			activity.finish();
		}
		System.exit(0);
	}

	public void setIP(String strip) {
		mStrIp = strip;
	}

	public void setPort(int port) {
		mIntport = port;
	}

	public void setMac(String strMac) {
		mStrMac = strMac;
	}

	/**
	 * The byte form is stored apart from the text form, and setting one never updates the other.
	 */
	public void setMac(byte[] byteMac) {
		mByteMac = byteMac;
	}

	public void setDeviceID(byte[] byteDeviceID) {
		mByteDeviceID = byteDeviceID;
	}

	public int getPort() {
		return mIntport;
	}

	public String getIP() {
		return mStrIp;
	}

	public String getMac() {
		return mStrMac;
	}

	public byte[] getByteMac() {
		return mByteMac;
	}

	public byte[] getDeviceID() {
		return mByteDeviceID;
	}
}
