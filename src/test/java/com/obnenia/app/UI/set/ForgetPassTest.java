/*
 * Walks the password change flow in both modes. Type 1 (modify, for a logged-in user) and type 2
 * (forgot, with the account email as name) both show a question spinner, take the answer, and then
 * open ActivityForgetPass2 to enter the new password twice. Each test registers a new email
 * account with password secret1 and answer 北京, so right and wrong answers and old and new
 * passwords can be checked by logging in again through httpRequest. Dialogs and toasts are polled
 * with StandIn.waitFor because the requests complete asynchronously.
 */
package com.obnenia.app.UI.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvavel.app.R;
import com.obnenia.app.StandIn;
import com.obnenia.app.manager.httpRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Modify or reset the password by the security question, in two steps. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPassTest {
	/**
	 * Account created in setUp and used by every step of the test.
	 */
	private String email;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		email = StandIn.newPhone() + "@mail.test";
		// The last argument is the answer the test later submits as the right one; 上海 is then
		// refused.
		assertTrue(new httpRequest(RuntimeEnvironment.getApplication()).onRegisterEmail(email, "secret1", "1", "北京"));
	}

	/**
	 * Builds the launch intent each screen reads. type selects modify (1) or forgot (2), and name
	 * carries the account email, or null for modify.
	 */
	private static Intent step(Class<? extends Activity> screen, int type, String name) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("type", type).putExtra("name", name);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Fills both fields before clicking, because the screens validate the two values together when
	 * the button is pressed.
	 */
	private static void submit(Activity a, int button, String first, String second, int field1, int field2) {
		((EditText) a.findViewById(field1)).setText(first);
		((EditText) a.findViewById(field2)).setText(second);
		a.findViewById(button).performClick();
	}

	private static void awaitToast(String text) throws Exception {
		StandIn.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The next dialog shown after before that is not a progress dialog. */
	private static AlertDialog awaitDialog(AlertDialog before) throws Exception {
		// ProgressDialog extends AlertDialog, so without the instanceof check the wait could end
		// on the request's progress dialog. Passing null accepts any dialog; passing the previous
		// one demands a new one.
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void rightAnswerSetsNewPasswordAndAsksToLogInAgain() throws Exception {
		// getInstance gives the instance the screens share. The modify screen below has no name
		// extra, yet it shows this logged-in email.
		httpRequest http = httpRequest.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(http.onLoginEmail(email, "secret1"));
		ActivityForgetPass modify = Robolectric.buildActivity(ActivityForgetPass.class, step(ActivityForgetPass.class, 1, null)).setup().get();
		assertEquals(modify.getString(R.string.modifypassword), text(modify, R.id.TextView1));
		assertEquals(email, text(modify, R.id.edit_check));

		ActivityForgetPass forgot = Robolectric.buildActivity(ActivityForgetPass.class, step(ActivityForgetPass.class, 2, email)).setup().get();
		assertEquals(forgot.getString(R.string.forgetpassword), text(forgot, R.id.TextView1));
		Spinner questions = (Spinner) forgot.findViewById(R.id.spinner_que);
		// The questions load asynchronously, so the test waits for all three before submitting.
		StandIn.waitFor(() -> questions.getCount() == 3);
		// 上海 is not the registered answer, so the screen toasts forgetpass_text1 and starts
		// nothing.
		submit(forgot, R.id.but_next, email, "上海", R.id.edit_check, R.id.edit_check2);
		awaitToast(forgot.getString(R.string.forgetpass_text1));
		submit(forgot, R.id.but_next, email, "北京", R.id.edit_check, R.id.edit_check2);
		// peek leaves the intent in place so that getNextStartedActivity can take it next.
		StandIn.waitFor(() -> shadowOf(forgot).peekNextStartedActivity() != null);
		Intent next = shadowOf(forgot).getNextStartedActivity();
		assertEquals(ActivityForgetPass2.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("type", 0));
		assertEquals(email, next.getStringExtra("name"));

		ActivityForgetPass2 reset = Robolectric.buildActivity(ActivityForgetPass2.class, next).setup().get();
		assertEquals(reset.getString(R.string.forgetpassword), text(reset, R.id.TextView1));
		// Each invalid pair is asserted with no wait, so these checks run synchronously and in
		// this order: empty, then under six characters (short has five), then mismatch.
		submit(reset, R.id.but_done, "", "", R.id.edit_pass1, R.id.edit_pass2);
		assertEquals(reset.getString(R.string.login_password), ShadowToast.getTextOfLatestToast());
		submit(reset, R.id.but_done, "short", "short", R.id.edit_pass1, R.id.edit_pass2);
		assertEquals("请输入至少6位密码", ShadowToast.getTextOfLatestToast());
		submit(reset, R.id.but_done, "secret2", "secret3", R.id.edit_pass1, R.id.edit_pass2);
		assertEquals(reset.getString(R.string.register_passwordnosame), ShadowToast.getTextOfLatestToast());
		submit(reset, R.id.but_done, "secret2", "secret2", R.id.edit_pass1, R.id.edit_pass2);
		// A valid pair sends the request. Passing null accepts the first non-progress dialog that
		// appears.
		AlertDialog relogin = awaitDialog(null);
		assertTrue(relogin.isShowing());
		assertEquals(reset.getString(R.string.title_forgetpass), shadowOf(relogin).getMessage());
		// its OK ends in Applicationwinext.exit(), which no test may run

		assertTrue(http.onLoginEmail(email, "secret2"));
		assertFalse(http.onLoginEmail(email, "secret1"));

		// a modify takes the same steps and ends in the modify message
		StandIn.waitFor(() -> ((Spinner) modify.findViewById(R.id.spinner_que)).getCount() == 3);
		submit(modify, R.id.but_next, email, "北京", R.id.edit_check, R.id.edit_check2);
		StandIn.waitFor(() -> shadowOf(modify).peekNextStartedActivity() != null);
		ActivityForgetPass2 change = Robolectric.buildActivity(ActivityForgetPass2.class, shadowOf(modify).getNextStartedActivity()).setup().get();
		assertEquals(change.getString(R.string.modifypassword), text(change, R.id.TextView1));
		submit(change, R.id.but_done, "secret3", "secret3", R.id.edit_pass1, R.id.edit_pass2);
		// Passing relogin makes the wait skip the dialog from the forgot step. The modify flow
		// ends with title_modifypass instead of title_forgetpass.
		assertEquals(change.getString(R.string.title_modifypass), shadowOf(awaitDialog(relogin)).getMessage());
		assertTrue(http.onLoginEmail(email, "secret3"));
	}
}
