/*
 * Starts CloudStandIn once per JVM and records its host in the obnenia.host system property, which
 * later calls read instead of starting another server.
 */
package com.obnenia.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obnenia.app.manager.httpRequest;

import java.io.File;
import java.util.function.BooleanSupplier;

import cloud.CloudStandIn;

/**
 * Shared by the tests: one cloud stand-in per test JVM, its host set before the app's first
 * request, and a fresh httpRequest for each test.
 */
public final class StandIn {
	private StandIn() {
	}

	/** Starts the stand-in once (data file: -Dcloud.data, default stubs/cloud.json). */
	public static synchronized String host() throws Exception {
		// If the property is already set, that host is used and nothing is started.
		String host = System.getProperty("obnenia.host");
		if (host == null) {
			CloudStandIn cloud = CloudStandIn.start(0, new File(System.getProperty("cloud.data", "stubs/cloud.json")));
			host = cloud.host();
			System.setProperty("obnenia.host", host);
		}
		return host;
	}

	/** Call first in each test: the stand-in is up and httpRequest starts afresh. */
	public static void reset() throws Exception {
		host();
		httpRequest.instance = null;
	}

	/** A user name nobody has registered yet, in the app's mobile number form. */
	public static String newPhone() {
		// Builds 138 followed by the microsecond clock modulo 10^8, zero-padded to eight digits:
		// 123456789012 µs gives 13856789012.
		return String.format("138%08d", (System.nanoTime() / 1000) % 100000000L);
	}

	/** Runs the main looper until cond holds (work on real threads lands there), or fails. */
	public static void waitFor(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			// idle runs due tasks without advancing the clock, and 500 rounds of 20 ms fail after
			// about 10 s.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
