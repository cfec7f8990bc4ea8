/*
 * Checks the input rules of three small forms, each with a fresh activity. ActivityDevice refuses
 * to finish until a name and then an id are given. ActivityOpen flips its private on flag with
 * each press. Act_device_about enables its next button only for one check text.
 */
package com.obnenia.app.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.melvavel.app.R;
import com.obnenia.app.UI.set.Act_device_about;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FormScreensTest {
	@Test
	public void deviceFormNeedsNameAndId() {
		ActivityDevice screen = Robolectric.setupActivity(ActivityDevice.class);
		// An empty form reports the missing name first, and the id is checked only once a name is
		// set.
		screen.findViewById(R.id.TextView_done).performClick();
		assertEquals(screen.getString(R.string.device_null_name), ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.edit_device_name)).setText("客厅");
		screen.findViewById(R.id.TextView_done).performClick();
		assertEquals(screen.getString(R.string.device_null_id), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		((EditText) screen.findViewById(R.id.edit_device_id)).setText("53ff6b066667574835411267");
		screen.findViewById(R.id.TextView_done).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void powerButtonFlips() throws Exception {
		ActivityOpen screen = Robolectric.setupActivity(ActivityOpen.class);
		// mIsOpen is private, so it is read by reflection; the first press sets it true, so it
		// starts false.
		Field open = ActivityOpen.class.getDeclaredField("mIsOpen");
		open.setAccessible(true);
		screen.findViewById(R.id.btnOpen).performClick();
		assertTrue(open.getBoolean(screen));
		screen.findViewById(R.id.btnOpen).performClick();
		assertFalse(open.getBoolean(screen));
	}

	@Test
	public void nextIsEnabledOnlyForTheRightCheckText() {
		Act_device_about screen = Robolectric.setupActivity(Act_device_about.class);
		EditText check = screen.findViewById(R.id.edit_check);
		assertFalse(screen.findViewById(R.id.but_done).isEnabled());
		check.setText("12");
		screen.findViewById(R.id.but_check).performClick();
		assertTrue(screen.findViewById(R.id.but_done).isEnabled());
		// A later wrong text disables the button again, so the button follows the most recent
		// check, not the first right one.
		check.setText("123");
		screen.findViewById(R.id.but_check).performClick();
		assertFalse(screen.findViewById(R.id.but_done).isEnabled());
	}
}
