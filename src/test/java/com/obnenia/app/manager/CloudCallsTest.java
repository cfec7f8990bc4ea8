/*
 * Calls the httpRequest cloud methods for a newly registered, logged-in phone account and collects
 * the broadcasts they send on the main looper. One test runs the whole sequence in order. Reads
 * fail while no device is bound. Two devices are bound and the current one is chosen, and each
 * read returns true and broadcasts the value it stored in its field. The unbound list follows,
 * then password change, reset and logout. The bindings are removed in a finally block before the
 * password steps.
 */
package com.obnenia.app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.obnenia.app.StandIn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudCallsTest {
	private static final String A = "53ff6b06666757483541126b", B = "53ff6b06666757483541126c";
	/**
	 * Latest intent per action, keyed by the action without the com.obnenia.app. prefix.
	 */
	private final Map<String, Intent> got = new HashMap<String, Intent>();
	private Application app;
	private httpRequest http;
	private String phone;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		app = RuntimeEnvironment.getApplication();
		http = httpRequest.getInstance(app);
		phone = StandIn.newPhone();
		assertTrue(http.onRegister(phone, "secret1"));
		assertTrue(http.onLogin(phone, "secret1"));
		// Only these six actions are recorded; any other broadcast never reaches got.
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { "airquality", "devicepower", "filtertime", "devicestate", "windspeed", "getnobindlist" })
			filter.addAction("com.obnenia.app." + action);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.put(intent.getAction().substring("com.obnenia.app.".length()), intent);
			}
		}, filter);
	}

	private Intent received(String action) {
		// Broadcasts are queued on the main looper, so idling delivers them before the lookup.
		// Removing the entry means each check needs a fresh broadcast.
		shadowOf(Looper.getMainLooper()).idle();
		return got.remove(action);
	}

	/**
	 * A separate instance, so checking a password never replaces the login held by http.
	 */
	private boolean logsIn(String password) {
		return new httpRequest(app).onLogin(phone, password);
	}

	@Test
	public void deviceReadsBindRequestsPasswordsAndLogout() throws Exception {
		// The chain stops at the first true call. The assertion therefore also proves that every
		// call ran and returned false while no device was bound.
		assertFalse(http.onRefresh() || http.onGetAirQuality() || http.onGetBattery() || http.onGetFilter() || http.onGetSwtichState()
				|| http.onGetSpeed() || http.onGetLightStatu() || http.onGetDeviceAllMsg());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(got.isEmpty());

		assertTrue(http.onBindDeviceID(A));
		assertTrue(http.onBindDeviceID(B));
		try {
			// Mode 1 leaves the current device at B, the last one bound; mode 2 makes the given
			// device current.
			assertTrue(http.onUpLoadBindRequst(A, 1));
			assertEquals(B, http.mDeviceID);
			assertTrue(http.onUpLoadBindRequst(A, 2));
			assertEquals(A, http.mDeviceID);
			assertTrue(http.onUpLoadBindRequst(B, 2));
			// A new login on another instance also gets B, so the server keeps the choice.
			httpRequest other = new httpRequest(app);
			assertTrue(other.onLogin(phone, "secret1"));
			assertEquals(B, other.mDeviceID);
			assertFalse(http.onUpLoadBindRequst("53ff6b066667574835411267", 2)); // not bound by this user
			assertEquals(B, http.mDeviceID);

			assertTrue(http.onRefresh()); // not kept busy by the refresh made with no device
			assertTrue(http.onAlive()); // the device's status, to compare each variable with
			assertTrue(http.onGetAirQuality());
			assertEquals(http.mAirQuality, received("airquality").getIntExtra("AirQuality", -1));
			assertTrue(http.onGetBattery());
			assertEquals(http.mBatterPower, received("devicepower").getIntExtra("DevicePower", -1));
			assertTrue(http.onGetFilter());
			assertEquals(http.mFilterTime, received("filtertime").getIntExtra("FilterTime", -1));
			assertTrue(http.onGetDeviceAllMsg());
			assertEquals(http.mSwitchState == 1, received("devicestate").getBooleanExtra("DeviceOpen", false));
			assertTrue(http.onGetSwtichState());
			assertEquals(http.mSwitchState == 1, received("devicestate").getBooleanExtra("DeviceOpen", false));
			assertTrue(http.onGetSpeed());
			assertEquals(http.mWindSpeed, received("windspeed").getIntExtra("WindSpeed", -1));
			int light = http.mIsClock; // onAlive reads "d" into mIsClock
			// Cleared first, so the assertion shows that onGetLightStatu wrote the value itself.
			http.mLightStatu = -1;
			assertTrue(http.onGetLightStatu());
			assertEquals(light, http.mLightStatu);

			http.onGetNoBindList();
			@SuppressWarnings("unchecked")
			List<String> free = (List<String>) received("getnobindlist").getSerializableExtra("list");
			// The free list is non-empty and excludes both devices this account still has bound.
			assertFalse(free.isEmpty() || free.contains(A) || free.contains(B));
		} finally {
			assertTrue(http.onDeleteBind(A));
			assertTrue(http.onDeleteBind(B));
		}

		// A wrong current password is refused and changes nothing, so secret1 still works for the
		// next call.
		assertFalse(http.onModifyPassword("wrong99", "secret2"));
		assertTrue(http.onModifyPassword("secret1", "secret2"));
		assertTrue(logsIn("secret2"));
		assertFalse(logsIn("secret1"));
		// Reset needs only the phone number. An unregistered number fails it, just as logging out
		// an unregistered number fails.
		assertTrue(http.onForgetPassword(phone, "secret3"));
		assertTrue(logsIn("secret3"));
		assertFalse(http.onForgetPassword(StandIn.newPhone(), "secret4"));
		assertTrue(http.onLogout(phone));
		assertFalse(http.onLogout(StandIn.newPhone()));
	}
}
