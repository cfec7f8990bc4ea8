/*
 * Checks how UpdateApp finds and judges local archives, and how DownLoadThread fetches an update
 * and reports its progress. The test builds real archives with aapt and lists a temporary folder
 * with getFileDir. It then points archiveFilePath at each archive and calls LocalUpdatetheApp,
 * which fills isLocalUpdateApp, ownVersionName and versionCode. Last, it downloads the file whose
 * address the version call returns, and compares the bytes and the handler messages with what was
 * served.
 */
package com.obnenia.app.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obnenia.app.StandIn;
import com.obnenia.app.UI.DownLoadThread;
import com.obnenia.app.manager.httpRequest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** An archive holding only a manifest, built by aapt (which the build uses for R). */
	private String archive(String name, String pkg, int code) throws Exception {
		// Each manifest gets its own subfolder, so the two archives' manifests don't overwrite
		// each other, while the archives themselves land directly in the root that getFileDir
		// lists.
		File manifest = new File(dir.newFolder(), "AndroidManifest.xml");
		Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
				+ "\" android:versionCode=\"" + code + "\" android:versionName=\"1.2.0\"><application android:label=\"净化器\"/></manifest>").getBytes("UTF-8"));
		File apk = new File(dir.getRoot(), name);
		// The -I framework package lets aapt resolve the android: attributes, and inheritIO sends
		// aapt's errors to the test output.
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
		assertEquals(0, aapt.waitFor());
		return apk.getPath();
	}

	private boolean counts(UpdateApp update, String archive) {
		// isLocalUpdateApp is never cleared here, so the test resets it by hand before checking
		// the archives that must not count.
		update.archiveFilePath = archive;
		return update.LocalUpdatetheApp();
	}

	@Test
	public void newerArchiveCountsAndDownloadReportsItsProgress() throws Exception {
		String newer = archive("newer.apk", "com.melvavel.app", 2);
		String other = archive("other.apk", "com.example.other", 9);
		dir.newFile("notes.txt");
		UpdateApp update = new UpdateApp(RuntimeEnvironment.getApplication());
		List<String> apks = update.getFileDir(dir.getRoot().getPath());
		// Directory listing order isn't fixed, so the list is sorted; "newer.apk" sorts before
		// "other.apk" under the same root.
		apks.sort(null);
		assertEquals(Arrays.asList(newer, other), apks);
		// A folder that doesn't exist gives null, not an empty list.
		assertNull(update.getFileDir(new File(dir.getRoot(), "missing").getPath()));

		assertTrue(counts(update, newer));
		assertTrue(update.isLocalUpdateApp);
		assertEquals("1.1.8", update.ownVersionName);
		assertEquals(2, update.versionCode);
		update.isLocalUpdateApp = false;
		assertFalse(counts(update, other));
		assertFalse(counts(update, new File("target/resources.ap_").getAbsolutePath())); // this very version
		assertFalse(counts(update, new File("stubs/update.apk").getAbsolutePath())); // not an archive
		assertFalse(update.isLocalUpdateApp);

		StandIn.reset();
		httpRequest http = httpRequest.getInstance(RuntimeEnvironment.getApplication());
		String url = new JSONObject(http.onGetData("/v1/version?t=android")).getJSONObject("info").getString("url");
		byte[] served = Files.readAllBytes(Paths.get("stubs/update.apk"));
		File file = new File(dir.getRoot(), "update.apk");
		List<Message> got = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The handler copies each message, because the looper recycles the original once
				// handleMessage returns.
				got.add(Message.obtain(msg));
			}
		};
		new DownLoadThread(handler, url, file.getPath()).start();
		StandIn.waitFor(() -> !got.isEmpty() && got.get(got.size() - 1).what == DownLoadThread.LOAD_END);
		assertArrayEquals(served, Files.readAllBytes(file.toPath()));
		// The last message is the end, so the one before it carries the final progress count.
		Bundle start = got.get(0).getData(), progress = got.get(got.size() - 2).getData();
		assertEquals(DownLoadThread.LOAD_START, got.get(0).what);
		assertEquals(served.length, start.getInt("LOAD_COUNT"));
		assertEquals(DownLoadThread.LOAD_CURRENT, got.get(got.size() - 2).what);
		assertEquals(served.length, progress.getInt("LOAD_CURRENT"));
		assertTrue(got.get(got.size() - 1).getData().getBoolean("LOAD_END"));

		got.clear(); // no server: only the end, unsuccessful
		// The test expects nothing to listen on loopback port 1, so the connection fails at once.
		new DownLoadThread(handler, "http://127.0.0.1:1/download/update.apk", file.getPath()).start();
		StandIn.waitFor(() -> !got.isEmpty());
		// Exactly one message shows that no start or progress was sent before the failure.
		assertEquals(1, got.size());
		assertEquals(DownLoadThread.LOAD_END, got.get(0).what);
		assertFalse(got.get(0).getData().getBoolean("LOAD_END"));
	}
}
