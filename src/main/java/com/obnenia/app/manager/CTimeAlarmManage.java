/*
 * Schedules a repeating wake-up alarm that broadcasts to AlarmReceiver every 30 seconds, and
 * cancels it on request. One shared instance holds the AlarmManager and a single PendingIntent.
 * onStartKeepAlive and stopAlive both use that same PendingIntent, which is what lets the cancel
 * match the alarm that was set.
 */
package com.obnenia.app.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * KeepAlive Timer Management
 * 
 */
public class CTimeAlarmManage {
	public static CTimeAlarmManage instance;
	private final String DEBUG_TAG = "CTimeAlarmManage";
	private AlarmReceiver mAlarmReceiver;
	public Context mContext;
	private int mIntTime = 30 * 1000;
	private AlarmManager mAlram;
	private PendingIntent mPendIntent;

	public CTimeAlarmManage(Context aContext) {
		mContext = aContext;
		Intent intent = new Intent("com.melvavel.keepalive.alarm");
		intent.setClass(mContext, AlarmReceiver.class);
		mPendIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
		mAlram = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * The first Context passed creates the instance; the arguments of later calls are ignored.
	 */
	public static CTimeAlarmManage getInstance(Context aContext) {
		if (instance == null) {
			synchronized (aContext) {
				if (instance == null) {
					instance = new CTimeAlarmManage(aContext);
				}
			}
		}
		return instance;
	}

	public void onClose() {
		stopAlive();
	}

	public void onStartKeepAlive() {
		Calendar c = Calendar.getInstance();
		// The alarm first fires 30000 ms from now and then every 30000 ms. Calling this again
		// replaces the schedule, because the PendingIntent is the same.
		mAlram.setRepeating(AlarmManager.RTC_WAKEUP,
				c.getTimeInMillis() + mIntTime, mIntTime, mPendIntent);
	}

	public void stopAlive() {
		mAlram.cancel(mPendIntent);
	}

}
