/*
 * On each broadcast, calls onAlive on the shared httpRequest from a new thread, keeping that
 * request off the main thread.
 */
package com.obnenia.app.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 保活定时器到时, 后台查询设备状态
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		new Thread() {
			public void run() {
				httpRequest.getInstance(context).onAlive();
			}
		}.start();
	}
}
