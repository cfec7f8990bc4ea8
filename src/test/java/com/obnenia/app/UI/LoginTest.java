package com.obnenia.app.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.melvavel.app.R;
import com.obnenia.app.StandIn;
import com.obnenia.app.data.ObneniaSharePreferences;
import com.obnenia.app.manager.httpRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
		StandIn.waitFor(() -> activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Act_one.class.getName(), next.getComponent().getClassName());
		ObneniaSharePreferences saved = new ObneniaSharePreferences(activity);
		assertEquals(phone, saved.getUserName());
		assertEquals("secret1", saved.getPassWord());
	}

	@Test
	public void wrongPasswordStaysAndSaysSo() throws Exception {
		login("wrong12");
		String fail = activity.getString(R.string.login_fail);
		StandIn.waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(new ObneniaSharePreferences(activity).getUserName());
	}
}
