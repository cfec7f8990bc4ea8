/*
 * Checks that ActivityStart logs in with the user name and password kept in
 * ObneniaSharePreferences, then opens either the home screen or the login screen and shows a toast
 * for each outcome. setUp registers a fresh phone with password secret1 through httpRequest.
 * start() writes the saved pair, runs the screen until it finishes, checks the toast and returns
 * the name of the next screen. Each call overwrites the pair, so the three cases in the test do
 * not affect each other.
 */
package com.obnenia.app.UI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.melvavel.app.R;
import com.obnenia.app.StandIn;
import com.obnenia.app.data.ObneniaSharePreferences;
import com.obnenia.app.manager.httpRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** ActivityStart logs the saved user in. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {
	private String phone;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		phone = StandIn.newPhone();
		new httpRequest(RuntimeEnvironment.getApplication()).onRegister(phone, "secret1");
	}

	/** Starts with the saved user and returns the screen it went on to, checking the toast. */
	private String start(String name, String password, int toast) throws Exception {
		ObneniaSharePreferences saved = new ObneniaSharePreferences(RuntimeEnvironment.getApplication());
		saved.onSaveUser(name);
		saved.onSavePassWord(password);
		ActivityStart start = Robolectric.setupActivity(ActivityStart.class);
		// The login answers asynchronously, so the toast and the next activity are read only after
		// the screen has started finishing.
		StandIn.waitFor(() -> start.isFinishing());
		assertEquals(start.getString(toast), ShadowToast.getTextOfLatestToast());
		return shadowOf(start).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void savedUserReachesHomeOrLoginScreen() throws Exception {
		assertEquals(Act_one.class.getName(), start(phone, "secret1", R.string.login_success));
		assertEquals(Act_RegisterOrLogin.class.getName(), start(StandIn.newPhone(), "secret1", R.string.login_fail2));
		assertEquals(Act_RegisterOrLogin.class.getName(), start(phone, "wrong12", R.string.login_fail));
	}
}
