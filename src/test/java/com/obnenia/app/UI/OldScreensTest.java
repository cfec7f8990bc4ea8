/*
 * Drives the older register and login screens under Robolectric. It checks each validation toast
 * in turn, then the hand-off from register to a pre-filled login, and from login to MainActivity.
 * Small helpers type into a field, read a field back, and click a button expecting a given toast.
 * outsideLogin checks that a login-result broadcast sent from another package changes nothing on
 * the screen. Every test begins by calling StandIn.reset().
 */
package com.obnenia.app.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melvavel.app.R;
import com.obnenia.app.StandIn;
import com.obnenia.app.data.ObneniaSharePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The older register and login screens, reached only by intent. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Compares the newest toast with the string resource after the click. ShadowToast is not reset
	 * here, so a click that raises no toast would be judged against whatever toast came before it.
	 */
	private static void toasts(Activity a, int button, int toast) {
		a.findViewById(button).performClick();
		assertEquals(a.getString(toast), ShadowToast.getTextOfLatestToast());
	}

	/** Sends the login action with a success flag as another installed app could; nothing follows. */
	static void outsideLogin(Activity screen) throws Exception {
		// Cleared first so that the null check at the end only sees a toast caused by this
		// broadcast.
		ShadowToast.reset();
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		// The package is registered with the shadow package manager so that createPackageContext
		// below can resolve it.
		shadowOf(screen.getPackageManager()).installPackage(other);
		// The MainActivity.LOGIN_RET action with a loginRet byte of 1 is sent through the other
		// package's context, not the screen's own.
		screen.createPackageContext(other.packageName, 0).sendBroadcast(new Intent(MainActivity.LOGIN_RET).putExtra("loginRet", (byte) 1));
		// Runs queued main-looper work so that any receiver has had its chance to act before the
		// three checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerOpensFilledLoginWhichOpensMain() throws Exception {
		String phone = StandIn.newPhone();
		ActivityRegister register = Robolectric.setupActivity(ActivityRegister.class);
		((CheckBox) register.findViewById(R.id.checkBox1)).setChecked(true);
		type(register, R.id.edit_num, phone);
		type(register, R.id.edit_password1, "secret1");
		type(register, R.id.edit_password2, "secret2");
		// Mismatched passwords are caught straight away, so this toast comes with the click.
		toasts(register, R.id.but_register, R.string.register_passwordnosame);
		type(register, R.id.edit_password2, "secret1");
		register.findViewById(R.id.but_register).performClick();
		// The register result does not arrive within the click. The test therefore waits for a
		// queued activity start; peek leaves it in place for getNextStartedActivity to take.
		StandIn.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
		Intent next = shadowOf(register).getNextStartedActivity();
		assertEquals(Activitylogin.class.getName(), next.getComponent().getClassName());

		// The login screen is built from the very intent that register started, which is how the
		// phone and password reach its fields.
		Activitylogin login = Robolectric.buildActivity(Activitylogin.class, next).setup().get();
		assertEquals(phone, text(login, R.id.edit_user));
		assertEquals("secret1", text(login, R.id.edit_password));
		// An empty name is checked before an empty password. Each field is emptied alone while the
		// other is restored, so each toast is tied to one rule.
		type(login, R.id.edit_user, "");
		toasts(login, R.id.but_login, R.string.login_name);
		type(login, R.id.edit_user, phone);
		type(login, R.id.edit_password, "");
		toasts(login, R.id.but_login, R.string.login_password);
		type(login, R.id.edit_password, "secret1");
		// The current NetworkInfo is kept so it can be put back once the offline click has shown
		// the network prompt.
		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		toasts(login, R.id.but_login, R.string.net_promptopen);
		shadowOf(cm).setActiveNetworkInfo(net);
		// another app's login broadcast is not a login
		outsideLogin(login);

		// A real login finishes the screen, starts MainActivity and leaves the phone saved as the
		// user name.
		login.findViewById(R.id.but_login).performClick();
		StandIn.waitFor(() -> login.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(phone, new ObneniaSharePreferences(login).getUserName());
	}
}
