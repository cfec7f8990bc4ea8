/*
 * Checks two logging paths. A connectivity broadcast makes a receiver log one line per change
 * under the tag ConnectionChangeReceiver. LogWriter appends timestamped lines to log.txt in its
 * folder on external storage. network() builds a NetworkInfo for one type that is either fully
 * connected or fully disconnected.
 */
package com.obnenia.app.UI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

	private static NetworkInfo network(int type, boolean connected) {
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	@Test
	public void connectivityChangeIsLoggedAsNoneMobileOrWifi() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		String[] expected = { "Network is not available", "mobile Network is  available", "wifi Network is  available" };
		// Each pair is {mobile connected, wifi connected} and is matched by index with expected:
		// neither, mobile only, wifi only.
		boolean[][] states = { { false, false }, { true, false }, { false, true } };
		for (int i = 0; i < states.length; i++) {
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, states[i][0]));
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, states[i][1]));
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			// The broadcast is delivered on the main looper, so idling it runs the receiver. Log
			// lines pile up, so after step i there are i + 1 lines and the newest sits at index i.
			shadowOf(Looper.getMainLooper()).idle();
			List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("ConnectionChangeReceiver");
			assertEquals(i + 1, logged.size());
			assertEquals(expected[i] + "\r\n", logged.get(i).msg);
		}
		// a device without a mobile radio (no mobile network info), on wifi
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// With the mobile info removed, the receiver must still report wifi, as the fourth line.
		assertEquals(expected[2] + "\r\n", ShadowLog.getLogsForTag("ConnectionChangeReceiver").get(3).msg);
	}

	/**
	 * LogWriter's folder is the fixed /sdcard/winextapp/: it can be made where /sdcard can be (as
	 * root this test makes /sdcard and removes all it made); elsewhere no line may reach a file.
	 */
	@Test
	public void loggedLinesAreAppendedToTheFileWhenTheFolderCanBeMade() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sdcard = new File("/sdcard"), folder = new File(sdcard, "winextapp"), log = new File(folder, "log.txt");
		// Each flag records whether this run is about to create that path. The finally block then
		// removes only what the run made and leaves an existing /sdcard, folder or log alone.
		boolean madeSdcard = sdcard.mkdir(), madeFolder = !folder.exists(), madeLog = !log.exists();
		boolean canMake = sdcard.isDirectory() && sdcard.canWrite();
		try {
			// Only the bytes added after this length are checked, so older content in an existing
			// log does not disturb the match.
			long before = log.length();
			LogWriter first = new LogWriter();
			first.log("LoggingTest", "first line");
			first.closeStream();
			LogWriter second = new LogWriter();
			second.log(LogWriter.INFO, "LoggingTest", "second line");
			second.closeStream();
			String written = !log.exists() ? "" : new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).substring((int) before);
			// The call without a level writes no level or tag prefix, while the INFO call writes
			// INFO/LoggingTest: before its text. When the folder cannot be made, the text must not
			// match.
			assertEquals(canMake, written.matches("\\d\\d-\\d\\d [\\d:]{8}: first line\r\n\\d\\d-\\d\\d [\\d:]{8}: INFO/LoggingTest: second line\r\n"));
		} finally {
			if (madeLog)
				log.delete();
			if (madeFolder)
				folder.delete();
			if (madeSdcard)
				sdcard.delete();
		}
	}
}
