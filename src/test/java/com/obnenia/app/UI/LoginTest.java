/*
 * Tests Act_RegisterOrLogin against an account that setUp registers, asserting that the
 * registration succeeded. login() fills both fields and taps login. refused() does the same but
 * expects a toast at once and no dialog, which shows the input was turned down before anything was
 * sent.
 */
package com.obnenia.app.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.melvavel.app.R;
import com.obnenia.app.StandIn;
import com.obnenia.app.UI.set.ActivityForgetPass;
import com.obnenia.app.data.ObneniaSharePreferences;
import com.obnenia.app.manager.httpRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private Act_RegisterOrLogin activity;
	private String phone;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		activity = Robolectric.setupActivity(Act_RegisterOrLogin.class);
		phone = StandIn.newPhone();
		// Each test gets a freshly registered number with password secret1, so no two tests share
		// an account.
		assertTrue(new httpRequest(activity).onRegister(phone, "secret1"));
	}

	private void login(String password) {
		((EditText) activity.findViewById(R.id.edit_user)).setText(phone);
		((EditText) activity.findViewById(R.id.edit_password)).setText(password);
		activity.findViewById(R.id.but_login).performClick();
	}

	@Test
	public void registeredUserReachesHomeAndIsSaved() throws Exception {
		login("secret1");
		// Login answers asynchronously, so the next activity and the saved name and password are
		// read only once the screen is finishing.
		StandIn.waitFor(() -> activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Act_one.class.getName(), next.getComponent().getClassName());
		ObneniaSharePreferences saved = new ObneniaSharePreferences(activity);
		assertEquals(phone, saved.getUserName());
		assertEquals("secret1", saved.getPassWord());
	}

	@Test
	public void wrongPasswordStaysAndSaysSo() throws Exception {
		OldScreensTest.outsideLogin(activity);
		login("wrong12");
		String fail = activity.getString(R.string.login_fail);
		StandIn.waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A failed login saves nothing, not even the user name.
		assertNull(new ObneniaSharePreferences(activity).getUserName());
	}

	private void refused(String name, String password, int toast) {
		((EditText) activity.findViewById(R.id.edit_user)).setText(name);
		((EditText) activity.findViewById(R.id.edit_password)).setText(password);
		activity.findViewById(R.id.but_login).performClick();
		assertEquals(activity.getString(toast), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void badInputSendsNothingAndForgotOpensReset() throws Exception {
		// The cases run in order: empty name, empty password, then a five-letter password, which
		// is refused as too short while the seven-letter ones pass.
		refused("", "secret1", R.string.login_name);
		refused(phone, "", R.string.login_password);
		refused(phone, "short", R.string.login_passlow);
		activity.findViewById(R.id.textView_forgetpass).performClick();
		Intent forgot = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityForgetPass.class.getName(), forgot.getComponent().getClassName());
		// The reset screen gets type 2 and the phone number still typed in the name field.
		assertEquals(2, forgot.getIntExtra("type", 0));
		assertEquals(phone, forgot.getStringExtra("name"));

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, even valid input only gets the open-the-network toast and starts
		// nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		refused(phone, "secret1", R.string.net_promptopen);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
