/*
 * Sets up the device-screen tests against the CloudStandIn server. login registers a new user,
 * binds devices through that user's own httpRequest held in admin, and logs the app's shared
 * httpRequest in as the same user. get and bound read state back through admin's token, and logout
 * unbinds whatever remains. waitFor and netChanged drive the Robolectric main looper so that work
 * posted there runs.
 */
package com.obnenia.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.obnenia.app.manager.httpRequest;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * For the device screens' tests: a fresh user with devices bound, the app's shared httpRequest
 * logged in as that user, and the user's own httpRequest ({@link #admin}, a token of its own) to
 * read the stand-in back and to unbind at the end.
 */
public final class Session {
	public static httpRequest admin;

	private Session() {
	}

	/** Registers a fresh user, binds these devices (the first becomes current), logs the app in. */
	public static httpRequest login(String... devices) throws Exception {
		// Clears httpRequest.instance, so getInstance below builds a fresh shared instance.
		StandIn.reset();
		Application app = RuntimeEnvironment.getApplication();
		String phone = StandIn.newPhone();
		admin = new httpRequest(app);
		// Registration and login must both succeed, which gives admin a token of its own.
		assertTrue(admin.onRegister(phone, "secret1") && admin.onLogin(phone, "secret1"));
		for (String id : devices)
			assertTrue(id, admin.onBindDeviceID(id));
		httpRequest http = httpRequest.getInstance(app);
		assertTrue(http.onLogin(phone, "secret1"));
		return http;
	}

	/** Unbinds what the user still has bound, so the devices are free for other tests. */
	public static void logout() throws Exception {
		if (admin != null)
			for (String id : bound())
				admin.onDeleteBind(id);
		admin = null;
	}

	/** The stand-in's reply to a GET of path, with the user's token. */
	public static JSONObject get(String path) throws JSONException {
		// Joins the token with & when path already has a query; otherwise /v1/bind becomes
		// /v1/bind?access_token=T.
		return new JSONObject(admin.onGetData(path + (path.contains("?") ? "&" : "?") + "access_token=" + admin.mStrToken));
	}

	/** Ids the stand-in has bound to the user. */
	public static List<String> bound() throws JSONException {
		List<String> ids = new ArrayList<String>();
		JSONArray info = get("/v1/bind").getJSONArray("info");
		for (int i = 0; i < info.length(); i++)
			ids.add(info.getJSONObject(i).getString("coreid"));
		return ids;
	}

	/** The connectivity broadcast Android sends each new receiver, delivered. */
	public static void netChanged() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper runs the receivers that the broadcast queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fails unless each named Timer field of owner is cancelled (its thread ended): it takes no task. */
	public static void assertCancelled(Object owner, String... timers) throws Exception {
		for (String name : timers) {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			try {
				((Timer) field.get(owner)).schedule(new TimerTask() {
					public void run() {
					}
				}, 60000);
				throw new AssertionError(name + " still runs");
			} catch (IllegalStateException cancelled) {
			}
		}
	}

	/** Runs the main looper, its clock too (for delayed messages), until cond holds, or fails. */
	public static void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 400; i++) {
			// Each round advances the looper clock by 50 ms and sleeps 20 ms of real time, so
			// failure comes after 20 s of looper time and about 8 s of sleep.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (cond.call())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
