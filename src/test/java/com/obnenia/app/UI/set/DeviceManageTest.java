package com.obnenia.app.UI.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
	private static final String MAIN = "53ff6b066667574835411267", OTHER = "53ff6b06666757483541126a",
			ADDED = "53ff6b06666757483541126b";
	private Act_Device_manage screen;
	private ListView rows;

	@Before
	public void setUp() throws Exception {
		Session.login(MAIN, OTHER);
		screen = Robolectric.setupActivity(Act_Device_manage.class);
		rows = screen.findViewById(R.id.list_user);
	}

	@After
	public void tearDown() throws Exception {
		Session.logout();
	}

	private void delete(int row) {
		rows.getChildAt(row).findViewById(R.id.but_del).performClick();
	}

	@Test
	public void listsAddsAndUnbindsButNotTheMainDevice() throws Exception {
		Session.waitFor(() -> rows.getChildCount() == 2);
		assertTrue(((TextView) screen.findViewById(R.id.textview_id)).getText().toString().endsWith(" " + MAIN));

		screen.findViewById(R.id.but_addevice).performClick();
		Intent add = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Act_Set_BindDevice.class.getName(), add.getComponent().getClassName());
		Session.admin.onBindDeviceID(ADDED);
		shadowOf(screen).receiveResult(add, 1, null);
		Session.waitFor(() -> rows.getChildCount() == 3);

		delete(0);
		assertEquals("主设备不能解除绑定", ShadowToast.getTextOfLatestToast());
		delete(1);
		Session.waitFor(() -> rows.getChildCount() == 2);
		assertEquals("解除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(MAIN, ADDED), Session.bound());
	}
}
