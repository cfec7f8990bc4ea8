/*
 * Exercises the phone and email registration tabs of Act_RegisterOrLogin end to end. Each
 * validation toast is hit in the order the screen checks them, a server refusal occurs for a taken
 * email, and a success logs in, opens Act_One and saves the credentials. The agreement page is
 * covered too. Each test builds a fresh activity through a controller kept in a field, so tearDown
 * can pause, stop and destroy it and one test can recreate it mid-request. reachesHome holds the
 * success checks shared by both paths.
 */
package com.obnenia.app.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.melvavel.app.R;
import com.obnenia.app.StandIn;
import com.obnenia.app.data.ObneniaSharePreferences;
import com.obnenia.app.manager.httpRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Registration by phone and by email, and the agreement they open. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	/**
	 * Kept so that tearDown and recreate work on the same activity lifecycle.
	 */
	private ActivityController<Act_RegisterOrLogin> controller;
	private Act_RegisterOrLogin activity;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		controller = Robolectric.buildActivity(Act_RegisterOrLogin.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	private void tab(int id) throws Exception {
		activity.findViewById(id).performClick();
		StandIn.waitFor(() -> true);
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks and returns the toast it gives, or null when it gives none. */
	private String click(int id) {
		// Reset first so that a click raising no toast yields null rather than an older toast.
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private void toasts(int id, int toast) {
		assertEquals(activity.getString(toast), click(id));
	}

	/**
	 * Used for toasts that follow a server reply, which can land after the click returns.
	 */
	private void awaitToast(int toast) throws Exception {
		String text = activity.getString(toast);
		StandIn.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void reachesHome(String name, String password) throws Exception {
		StandIn.waitFor(() -> activity.isFinishing());
		// When the screen finishes, the success toast must be the newest one, and the saved user
		// name and password must equal what was typed.
		assertEquals(activity.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Act_one.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		ObneniaSharePreferences saved = new ObneniaSharePreferences(activity);
		assertEquals(name, saved.getUserName());
		assertEquals(password, saved.getPassWord());
	}

	@Test
	public void phoneRegistrationChecksThenLogsIn() throws Exception {
		tab(R.id.text_register);
		String phone = StandIn.newPhone();
		// The screen rejects this number with the phone toast before asking for a code.
		type(R.id.edit_num, "12345678901");
		toasts(R.id.but_check, R.string.register_phone);
		type(R.id.edit_num, phone);
		click(R.id.but_check);
		awaitToast(R.string.send_sccess);
		// The code is read from mStrSmsCheck on the shared httpRequest instance, so the test can
		// type both it and a wrong variant.
		String code = httpRequest.getInstance(activity).mStrSmsCheck;

		((CheckBox) activity.findViewById(R.id.checkBox1)).setChecked(false);
		// With the agreement box unticked, the register button does nothing, not even a toast.
		assertNull(click(R.id.but_register));
		((CheckBox) activity.findViewById(R.id.checkBox1)).setChecked(true);
		type(R.id.edit_num, "");
		// From here, each click fails on exactly one rule, in this order: phone, password present,
		// passwords equal, code present, code correct.
		toasts(R.id.but_register, R.string.register_phone);
		type(R.id.edit_num, phone);
		toasts(R.id.but_register, R.string.login_password);
		type(R.id.edit_password1, "secret1");
		type(R.id.edit_password2, "secret2");
		toasts(R.id.but_register, R.string.register_passwordnosame);
		type(R.id.edit_password2, "secret1");
		toasts(R.id.but_register, R.string.check_null);
		// Appending a digit gives a code that can never equal the real one.
		type(R.id.edit_check, code + "9");
		toasts(R.id.but_register, R.string.check_error);
		type(R.id.edit_check, code);
		click(R.id.but_register);
		reachesHome(phone, "secret1");
	}

	@Test
	public void emailRegistrationChecksSendsQuestionThenLogsIn() throws Exception {
		String taken = StandIn.newPhone() + "@mail.test", email = StandIn.newPhone() + "@mail.test";
		// This email is registered beforehand through httpRequest directly, so the screen's later
		// attempt with it must end in register_fail1.
		assertTrue(new httpRequest(activity).onRegisterEmail(taken, "secret1", "1", "a"));
		tab(R.id.text_register_email);
		Spinner questions = (Spinner) activity.findViewById(R.id.spinner_que);
		// The question list fills in after the tab opens. Item 1, picked here, is checked at the
		// end as question "2" in onCheckQue.
		StandIn.waitFor(() -> questions.getCount() == 3);
		assertEquals("您母亲的名字是?", questions.getAdapter().getItem(1));
		questions.setSelection(1);
		StandIn.waitFor(() -> true);

		toasts(R.id.but_register, R.string.login_email);
		type(R.id.edit_email, taken);
		toasts(R.id.but_register, R.string.login_password);
		type(R.id.edit_password1, "short");
		// "short" fails the screen's password-length rule, while "secret1" passes it.
		toasts(R.id.but_register, R.string.login_passlow);
		type(R.id.edit_password1, "secret1");
		type(R.id.edit_password2, "secret2");
		toasts(R.id.but_register, R.string.register_passwordnosame);
		type(R.id.edit_password2, "secret1");
		toasts(R.id.but_register, R.string.register_que);
		type(R.id.edit_answer, "玛丽");
		// Every field is valid but the email is taken, so the failure toast comes only from the
		// server's reply.
		click(R.id.but_register);
		awaitToast(R.string.register_fail1);

		type(R.id.edit_email, email);
		click(R.id.but_register);
		reachesHome(email, "secret1");
		// Confirms that the server stored the chosen question and answer with the new account.
		assertTrue(new httpRequest(activity).onCheckQue(email, "2", "玛丽"));
	}

	@Test
	public void leavingTheScreenWhileRegisteringEndsQuietly() throws Exception {
		String email = StandIn.newPhone() + "@mail.test";
		tab(R.id.text_register_email);
		type(R.id.edit_email, email);
		type(R.id.edit_password1, "secret1");
		type(R.id.edit_password2, "secret1");
		type(R.id.edit_answer, "a");
		click(R.id.but_register);
		// turning the phone makes the screen anew; the old fragment is gone when the reply lands
		activity = controller.recreate().get();
		httpRequest check = new httpRequest(activity);
		// A working login with these credentials shows the request reached the server although its
		// screen is gone. The sleep gives the late reply time to land before the checks.
		StandIn.waitFor(() -> check.onLoginEmail(email, "secret1"));
		Thread.sleep(200);
		StandIn.waitFor(() -> true);
		// Nothing is saved and no screen is started: the reply meant for the old screen must come
		// to nothing.
		assertNull(new ObneniaSharePreferences(activity).getUserName());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void agreementOpensFromBothRegisterScreensAndGoesBack() throws Exception {
		// The agreement link must work from both tabs, each of which starts Act_register_treaty.
		for (int tab : new int[] { R.id.text_register, R.id.text_register_email }) {
			tab(tab);
			activity.findViewById(R.id.text_treaty).performClick();
			Intent treaty = shadowOf(activity).getNextStartedActivity();
			assertEquals(Act_register_treaty.class.getName(), treaty.getComponent().getClassName());
		}
		Act_register_treaty treaty = Robolectric.setupActivity(Act_register_treaty.class);
		WebView page = (WebView) treaty.findViewById(R.id.webView1);
		// The agreement page loads a URL ending in /v1/doc/agreement, and the back view finishes
		// it.
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/v1/doc/agreement"));
		treaty.findViewById(R.id.open_back).performClick();
		assertTrue(treaty.isFinishing());
	}
}
