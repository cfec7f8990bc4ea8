/*
 * Drives the device management screen for an account logged in with six bound devices. It checks
 * that the header shows the main device, that the main row refuses to unbind while another row
 * unbinds, and that the add button opens the bind screen whose result brings the list back to six.
 * Session supplies the login, the polling and the server's bound list. setUp logs in before each
 * test and tearDown logs out after it.
 */
package com.obnenia.app.UI.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvavel.app.R;
import com.obnenia.app.Session;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceManageTest {
	/**
	 * MAIN is the first device passed to login, and it is the one the header and row 0 treat as
	 * the main device.
	 */
	private static final String MAIN = "53ff6b066667574835411267", OTHER = "53ff6b06666757483541126a",
			ADDED = "53ff6b06666757483541126b", MORE1 = "53ff6b066667574835411268", MORE2 = "53ff6b066667574835411269",
			MORE3 = "53ff6b06666757483541126c", MORE4 = "53ff6b06666757483541126d";
	private Act_Device_manage screen;
	private ListView rows;

	@Before
	public void setUp() throws Exception {
		Session.login(MAIN, OTHER, MORE1, MORE2, MORE3, MORE4);
		screen = Robolectric.setupActivity(Act_Device_manage.class);
		rows = screen.findViewById(R.id.list_user);
	}

	@After
	public void tearDown() throws Exception {
		Session.logout();
	}

	/**
	 * Clicks the delete button inside the row view at that position. getChildAt only covers rows
	 * already laid out, so callers first wait for enough child views.
	 */
	private void delete(int row) {
		rows.getChildAt(row).findViewById(R.id.but_del).performClick();
	}

	@Test
	public void listsAddsAndUnbindsButNotTheMainDevice() throws Exception {
		// The list loads asynchronously. Waiting for both the adapter count and more than one
		// child view makes rows 0 and 1 clickable.
		Session.waitFor(() -> rows.getAdapter().getCount() == 6 && rows.getChildCount() > 1);
		assertTrue(((TextView) screen.findViewById(R.id.textview_id)).getText().toString().endsWith(" " + MAIN));

		delete(0);
		assertEquals("主设备不能解除绑定", ShadowToast.getTextOfLatestToast());
		// Row 1 holds OTHER: the bound list asserted at the end is the six login devices without
		// it, plus ADDED.
		delete(1);
		Session.waitFor(() -> rows.getAdapter().getCount() == 5);
		assertEquals("解除成功", ShadowToast.getTextOfLatestToast());

		// six were bound, one is unbound: the bind screen opened by add binds another
		screen.findViewById(R.id.but_addevice).performClick();
		// Taking the started intent consumes it. The same intent object is handed back to
		// receiveResult below to route the result.
		Intent add = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Act_Set_BindDevice.class.getName(), add.getComponent().getClassName());
		Act_Set_BindDevice bind = Robolectric.buildActivity(Act_Set_BindDevice.class, add).setup().get();
		((EditText) bind.findViewById(R.id.edit_id)).setText(ADDED);
		((EditText) bind.findViewById(R.id.edit_name)).setText("餐厅净化器");
		bind.findViewById(R.id.but_done).performClick();
		// Done sends the bind request asynchronously and finishes the screen only after that.
		Session.waitFor(bind::isFinishing);
		// Only the bind screen's result code goes back, with no data intent. The count returning
		// to six shows the manage screen reloaded on that result.
		shadowOf(screen).receiveResult(add, shadowOf(bind).getResultCode(), null);
		Session.waitFor(() -> rows.getAdapter().getCount() == 6);
		assertEquals(Arrays.asList(MAIN, MORE1, MORE2, MORE3, MORE4, ADDED), Session.bound());
	}
}
