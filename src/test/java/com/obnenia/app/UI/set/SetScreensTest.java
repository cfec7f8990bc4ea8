/*
 * Exercises three settings screens for an account logged in with one device: renaming the current
 * device, editing and uploading its on/off schedule, and opening and leaving the push settings.
 * The schedule screen writes into the CModeTime held by the httpRequest that Session.login
 * returns. Its state can therefore be read directly before the upload is checked on the server.
 */
package com.obnenia.app.UI.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melvavel.app.R;
import com.obnenia.app.Session;
import com.obnenia.app.UI.CModeTime;
import com.obnenia.app.manager.httpRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetScreensTest {
	private static final String DEVICE = "53ff6b06666757483541126c";
	private httpRequest http;

	@Before
	public void setUp() throws Exception {
		// Kept for its mModeTime, which the timer screen edits in place.
		http = Session.login(DEVICE);
	}

	@After
	public void tearDown() throws Exception {
		Session.logout();
	}

	@Test
	public void renamesTheCurrentDevice() throws Exception {
		// Remembered so the finally block can restore the server's name afterwards.
		String name = Session.get("/v1/devices/" + DEVICE).getString("name");
		Act_Modify_Name screen = Robolectric.setupActivity(Act_Modify_Name.class);
		assertEquals(DEVICE, ((TextView) screen.findViewById(R.id.textview_id)).getText().toString());
		screen.findViewById(R.id.TextView_done).performClick();
		// An empty name is refused with a toast, and the screen stays open.
		assertEquals(screen.getString(R.string.device_null_name), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		try {
			((EditText) screen.findViewById(R.id.edit_name)).setText("书房");
			screen.findViewById(R.id.TextView_done).performClick();
			Session.waitFor(() -> screen.isFinishing());
			assertEquals("书房", Session.get("/v1/devices/" + DEVICE).getString("name"));
		} finally {
			// Restores the name through the admin client even when an assertion above fails.
			Session.admin.onUpLoadDeviceName(DEVICE, name);
		}
	}

	private void click(Act_Set_time screen, int... ids) {
		for (int id : ids)
			screen.findViewById(id).performClick();
	}

	/** Taps a picker's increment button (its first child) n times. */
	private void up(Act_Set_time screen, int picker, int n) {
		for (int i = 0; i < n; i++)
			((ViewGroup) screen.findViewById(picker)).getChildAt(0).performClick();
	}

	@Test
	public void timerUploadsTheScheduleOrSaysItFailed() throws Exception {
		Act_Set_time screen = Robolectric.setupActivity(Act_Set_time.class);
		CModeTime shared = http.mModeTime;
		// time2 is tapped twice, so it toggles on and back off, leaving days 1, 3 and 7.
		click(screen, R.id.textview_time1, R.id.textview_time3, R.id.textview_time7, R.id.textview_time2, R.id.textview_time2);
		assertTrue(shared.mIs1 && shared.mIs3 && shared.mIs7 && !shared.mIs2);
		boolean on = shared.mIsOpen;
		// The switch toggles, so the check compares against the value read before the tap.
		click(screen, R.id.image_open);
		assertEquals(!on, shared.mIsOpen);
		// Seven and five taps on the start pickers give 07:05; nine taps and one tap on the end
		// pickers give 09:01.
		up(screen, R.id.timePicker_start_hour, 7);
		up(screen, R.id.timePicker_start_min, 5);
		up(screen, R.id.timePicker_end_hour, 9);
		up(screen, R.id.timePicker_end_min, 1);
		assertEquals("07:05", shared.mStr_Start_Time);
		assertEquals("09:01", shared.mStr_End_Time);

		click(screen, R.id.TextView_OK);
		Session.waitFor(() -> screen.isFinishing());
		assertEquals(screen.getString(R.string.operate_success), ShadowToast.getTextOfLatestToast());
		// The upload stores the start time, the chosen days as a comma list, and a state of 1 when
		// the switch ended open or 2 when it ended closed.
		JSONObject timer = Session.get("/v1/timing/" + DEVICE).getJSONObject("info");
		assertEquals("07:05", timer.getString("time"));
		assertEquals("1,3,7", timer.getString("week"));
		assertEquals(on ? 2 : 1, timer.getInt("state"));

		Act_Set_time again = Robolectric.setupActivity(Act_Set_time.class);
		// With the device unbound on the server, the upload fails: the screen toasts operate_fail
		// and stays open.
		Session.admin.onDeleteBind(DEVICE);
		click(again, R.id.TextView_OK);
		Session.waitFor(() -> again.getString(R.string.operate_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void pushSettingsOpenAndGoBack() {
		Act_Set_Push screen = Robolectric.setupActivity(Act_Set_Push.class);
		screen.findViewById(R.id.open_back).performClick();
		assertTrue(screen.isFinishing());
	}
}
