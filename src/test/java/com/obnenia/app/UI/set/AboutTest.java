/*
 * Tests Act_Set_About for a freshly registered and logged-in user: the name and version texts, the
 * update flow, the help and agreement pages, the name row, and the offline prompt. setUp waits for
 * textview_desver to become visible before any test acts. The update cases are steered by writing
 * mIsupdate and mDesVersionName on the CheckUpdate held in the private mCheckupdate field, then
 * tapping the check-version row again.
 */
package com.obnenia.app.UI.set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.melvavel.app.R;
import com.obnenia.app.StandIn;
import com.obnenia.app.UI.Act_register_treaty;
import com.obnenia.app.manager.httpRequest;
import com.obnenia.app.update.CheckUpdate;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	private Act_Set_About activity;
	private String phone;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // an SD card, as phones have
		httpRequest http = httpRequest.getInstance(RuntimeEnvironment.getApplication());
		phone = StandIn.newPhone();
		assertTrue(http.onRegister(phone, "secret1"));
		assertTrue(http.onLogin(phone, "secret1"));
		activity = Robolectric.setupActivity(Act_Set_About.class);
		TextView newer = activity.findViewById(R.id.textview_desver);
		// Setup continues only once textview_desver is visible, and the version checks below
		// depend on its text.
		StandIn.waitFor(() -> newer.getVisibility() == View.VISIBLE);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the newest alert dialog. Because ShadowAlertDialog keeps the last one across taps,
	 * it is reset before the case that expects none.
	 */
	private AlertDialog checkVersion() {
		activity.findViewById(R.id.linear_checkversion).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private Intent click(int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Checks that the intent targets the given page, builds the page from it, and returns the URL
	 * its webView1 last loaded.
	 */
	private String loadedUrl(Class<? extends Activity> page, Intent started) {
		assertEquals(page.getName(), started.getComponent().getClassName());
		Activity shown = Robolectric.buildActivity(page, started).setup().get();
		return shadowOf((WebView) shown.findViewById(R.id.webView1)).getLastLoadedUrl();
	}

	@Test
	public void showsVersionsOffersUpdateAndOpensPages() throws Exception {
		assertEquals(phone, text(R.id.textview_name));
		assertEquals("1.1.8", text(R.id.textView_version));
		// The server's V1_2_0 is newer than the installed 1.1.8, so the check-version tap offers
		// an update.
		assertEquals("V1_2_0", text(R.id.textview_desver));

		// Accepting downloads the package. The install intent must be an ACTION_VIEW of the saved
		// file with the package-archive type, and the file must hold the same bytes as
		// stubs/update.apk.
		checkVersion().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		File apk = new File(Environment.getExternalStorageDirectory(), "obnenia.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/update.apk")), Files.readAllBytes(apk.toPath()));

		Field field = Act_Set_About.class.getDeclaredField("mCheckupdate");
		field.setAccessible(true);
		CheckUpdate check = (CheckUpdate) field.get(activity);
		check.mIsupdate = 1; // the server's is_effect
		AlertDialog must = checkVersion();
		// With mIsupdate set to 1, the dialog's negative button reads as the cancel string.
		assertEquals(activity.getString(R.string.button_cancel), must.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		must.dismiss();
		// Reset so that a check raising no dialog returns null instead of the one just dismissed.
		ShadowAlertDialog.reset();
		check.mDesVersionName = "V1_1_9"; // the server's version is not newer
		// A server version that is not newer raises no dialog, only the version_new toast.
		assertNull(checkVersion());
		assertEquals(activity.getString(R.string.version_new), ShadowToast.getTextOfLatestToast());
		check.mDesVersionName = "V1_10_0"; // a two-digit minor part, newer than 1.1.8
		check.mIsupdate = 0;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED); // nowhere to save it
		checkVersion().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting shows a ProgressDialog, and with storage unmounted the download has nowhere to
		// go.
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner instanceof ProgressDialog);
		StandIn.waitFor(() -> !spinner.isShowing()); // the failed download still ends
		// Discards any queued activity start, so the page checks below each read their own intent.
		shadowOf(activity).getNextStartedActivity();

		assertTrue(loadedUrl(act_set_help.class, click(R.id.TextView_help)).endsWith("/v1/doc/help"));
		assertTrue(loadedUrl(Act_register_treaty.class, click(R.id.TextView_register_treaty)).endsWith("/v1/doc/agreement"));
		Intent name = click(R.id.linear_name);
		// The name row opens ActivityForgetPass with a type extra of 1. Because getIntExtra
		// defaults to 0, a missing extra would fail.
		assertEquals(ActivityForgetPass.class.getName(), name.getComponent().getClassName());
		assertEquals(1, name.getIntExtra("type", 0));

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// While offline, each of these rows starts nothing and shows net_promptopen. The toast is
		// reset for each row so every check sees its own.
		for (int id : new int[] { R.id.TextView_help, R.id.TextView_register_treaty, R.id.linear_checkversion }) {
			ShadowToast.reset();
			assertNull(click(id));
			assertEquals(activity.getString(R.string.net_promptopen), ShadowToast.getTextOfLatestToast());
		}
	}
}
