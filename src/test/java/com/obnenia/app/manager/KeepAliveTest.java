/*
 * Checks the keep-alive loop. onStartKeepAlive schedules a repeating 30-second alarm aimed at
 * AlarmReceiver. Firing that alarm reads the bound device, stores air quality, battery and filter
 * time on the shared httpRequest and broadcasts com.obnenia.app.updatemsg. onStopAlive then
 * cancels the alarm, and the device is unbound in finally.
 */
package com.obnenia.app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obnenia.app.StandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {
	private static final String DEVICE = "53ff6b06666757483541126d"; // air 40, battery 2, filter 200 days

	@Test
	public void alarmEvery30SecondsReadsTheDeviceAndBroadcasts() throws Exception {
		StandIn.reset();
		Application app = RuntimeEnvironment.getApplication();
		httpRequest http = httpRequest.getInstance(app);
		String phone = StandIn.newPhone();
		assertTrue(http.onRegister(phone, "secret1"));
		assertTrue(http.onLogin(phone, "secret1"));
		assertTrue(http.onBindDeviceID(DEVICE));
		try {
			// Filled on the main thread by the receiver and polled by waitFor until the first
			// update arrives.
			List<Intent> updates = new ArrayList<Intent>();
			app.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					updates.add(intent);
				}
			}, new IntentFilter("com.obnenia.app.updatemsg"));

			http.onStartKeepAlive();
			ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
			ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
			assertEquals(30 * 1000, alarm.getIntervalMs());
			assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
			// Firing sends the alarm's PendingIntent, which starts AlarmReceiver and its device
			// reads.
			alarms.fireAlarm(alarm);
			StandIn.waitFor(() -> !updates.isEmpty());
			// The fields are read from the getInstance object, so the values the alarm path read
			// land on that same shared instance.
			assertEquals(40, http.mAirQuality);
			assertEquals(2, http.mBatterPower);
			assertEquals(200, http.mFilterTime);

			http.onStopAlive();
			assertNull(alarms.peekNextScheduledAlarm());
		} finally {
			assertTrue(http.onDeleteBind(DEVICE));
		}
	}
}
