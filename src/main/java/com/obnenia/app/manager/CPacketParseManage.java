/*
 * Turns payloads decoded from device replies into app-wide broadcasts. Each handler reads a value
 * from the start of the byte array, logs it through LogWriter, and sends an Intent whose action
 * and extra key name the reading. The handlers keep no state beyond the Context given at
 * construction, so they can be called in any order. Receivers must register for the matching
 * action string and read the extra with the matching type.
 */
package com.obnenia.app.manager;

import android.content.Context;
import android.content.Intent;

import com.obnenia.app.UI.LogWriter;
import com.obnenia.app.UI.Util;

public class CPacketParseManage {
	private final String DEBUG_TAG = "CPacketParseManage";
	public Context mContext;

	public CPacketParseManage(Context aContext) {
		mContext = aContext;
	}

	public void onParseFilterTime(byte[] tmpData) {
		int nIntTime = Util.byteArrayToInt(tmpData, 0);
		LogWriter.getInstance().log(DEBUG_TAG,
				"FilterTime:" + String.valueOf(nIntTime));

		Intent intent = new Intent();
		intent.setAction("com.obnenia.app.filtertime");
		// Util.byteArrayToInt gives an int, so this extra is an int and receivers read FilterTime
		// with getIntExtra; the same holds for BindDevice, DeviceOpen and AirQuality.
		intent.putExtra("FilterTime", nIntTime);
		mContext.sendBroadcast(intent);
	}

	public void onParseDevicePower(byte[] tmpData) {
		// Only the first byte is used, and it travels as a byte extra, so receivers must read
		// DevicePower with getByteExtra; an empty array throws ArrayIndexOutOfBoundsException
		// here.
		byte bytePower = tmpData[0];
		LogWriter.getInstance().log(DEBUG_TAG,
				"Devicepower:" + String.valueOf(bytePower));

		Intent intent = new Intent();
		intent.setAction("com.obnenia.app.devicepower");
		intent.putExtra("DevicePower", bytePower);
		mContext.sendBroadcast(intent);
	}

	public void onBindDevice(byte[] tmpData) {
		int nIntRet = Util.byteArrayToInt(tmpData, 0);
		LogWriter.getInstance().log(DEBUG_TAG,
				"BindDevice:" + String.valueOf(nIntRet));

		Intent intent = new Intent();
		intent.setAction("com.obnenia.app.devicebind");
		intent.putExtra("BindDevice", nIntRet);
		mContext.sendBroadcast(intent);
	}

	public void onParseOpen(byte[] tmpData) {
		int nIntOpen = Util.byteArrayToInt(tmpData, 0);
		LogWriter.getInstance().log(DEBUG_TAG,
				"DeviceSwitch:" + String.valueOf(nIntOpen));
		Intent intent = new Intent();
		intent.setAction("com.obnenia.app.deviceopen");
		intent.putExtra("DeviceOpen", nIntOpen);
		mContext.sendBroadcast(intent);
	}

	public void onParseAirQuality(byte[] tmpData) {
		int nIntAir = Util.byteArrayToInt(tmpData, 0);
		LogWriter.getInstance().log(DEBUG_TAG,
				"AirQuality:" + String.valueOf(nIntAir));
		Intent intent = new Intent();
		intent.setAction("com.obnenia.app.airquality");
		intent.putExtra("AirQuality", nIntAir);
		mContext.sendBroadcast(intent);
	}

	public void onParseSetRet(byte[] tmpData) {
		// The value is only logged and no broadcast is sent, so no other part of the app learns of
		// this result.
		byte byteRet = tmpData[0];
		LogWriter.getInstance().log(DEBUG_TAG, "SetRet:" + String.valueOf(byteRet));
	}

	public void onLoginRet(byte[] tmpData) {
		byte byteloginRet = tmpData[0];
		LogWriter.getInstance().log(DEBUG_TAG,
				"loginret:" + String.valueOf(byteloginRet));
		Intent intent = new Intent();
		intent.setAction("com.obnenia.app.login");
		// This is a byte extra, unlike the int extras of the int-based handlers.
		intent.putExtra("loginRet", byteloginRet);
		mContext.sendBroadcast(intent);
	}

	public void onForgetPassRet(byte[] tmpData) {

	}

	public void onDisConnect() {
		// No extras are attached; the action alone signals the event.
		Intent intent = new Intent();
		intent.setAction("com.obnenia.app.disconnect");
		mContext.sendBroadcast(intent);
	}
}
