/*
 * Exercises Act_DeviceList through its whole life in one test, starting with two bound devices:
 * one online and one offline. setUp drives the activity controller step by step, so a network
 * change can be delivered between create and start. tearDown pauses only a screen the test has not
 * already destroyed. pull() fakes a downward drag on the refresh area. The test checks row
 * contents, taps, refresh, delete with confirmation, the add button, network loss and return, and
 * finally that destroying the screen cancels its refresh timer.
 */
package com.obnenia.app.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvavel.app.R;
import com.obnenia.app.Session;
import com.obnenia.app.UI.set.Act_Set_BindDevice;
import com.obnenia.app.manager.httpRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
	/**
	 * The rows checked below show ON as open and OFF as offline. The four MORE ids are bound only
	 * during the test, making the list long enough to need scrolling.
	 */
	private static final String ON = "53ff6b06666757483541126a", OFF = "53ff6b066667574835411269";
	private static final String[] MORE = { "53ff6b06666757483541126b", "53ff6b066667574835411267",
			"53ff6b066667574835411268", "53ff6b06666757483541126c" };
	private httpRequest http;
	private ActivityController<Act_DeviceList> controller;
	private Act_DeviceList screen;
	private ListView rows;

	@Before
	public void setUp() throws Exception {
		http = Session.login(ON, OFF);
		controller = Robolectric.buildActivity(Act_DeviceList.class).create();
		Session.netChanged(); // as Android delivers it on registering, before the first fetch
		screen = controller.start().resume().visible().get();
		rows = screen.findViewById(R.id.list_user);
	}

	@After
	public void tearDown() throws Exception {
		// The test ends by destroying the screen itself, so a pause is needed only when it stopped
		// earlier, for example on a failed assertion.
		if (!screen.isDestroyed())
			controller.pause();
		Session.logout();
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void pull() {
		View view = screen.findViewById(R.id.linear_refresh);
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 20, i == 0 ? 5 : 300, 0));
	}

	@Test
	public void listsBoundDevicesAndActsOnThem() throws Exception {
		// The first fetch completes asynchronously, so this waits until both rows are laid out.
		Session.waitFor(() -> rows.getChildCount() == 2);
		View on = rows.getChildAt(0), off = rows.getChildAt(1);
		assertEquals(screen.getString(R.string.device_open), text(on, R.id.textview_open));
		assertEquals(screen.getString(R.string.speed_high), text(on, R.id.textview_speed));
		assertEquals(screen.getString(R.string.device_offline), text(off, R.id.textview_online));
		assertEquals(screen.getColor(R.color.device_off), ((TextView) off.findViewById(R.id.textview_username)).getCurrentTextColor());
		assertEquals(View.GONE, off.findViewById(R.id.textview_speed).getVisibility());

		off.findViewById(R.id.image_offpro).performClick();
		assertEquals(Act_offPro.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Clicking the offline row starts nothing. Clicking the online row opens MainActivity and
		// makes ON the current device.
		rows.performItemClick(off, 1, 1);
		assertNull(shadowOf(screen).getNextStartedActivity());
		rows.performItemClick(on, 0, 0);
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals(ON, http.mDeviceID);

		// a pull fetches again: devices bound meanwhile show
		for (String id : MORE)
			Session.admin.onBindDeviceID(id);
		pull();
		Session.waitFor(() -> rows.getAdapter().getCount() == 6);

		// delete asks, unbinds on the stand-in and drops the row: the last, scrolled to (a recycled row)
		Session.waitFor(() -> {
			rows.scrollListBy(50);
			return rows.getLastVisiblePosition() == 5;
		});
		View last = rows.getChildAt(rows.getChildCount() - 1);
		// The id text of the row names its device, so the checks below can show that exactly this
		// device was unbound.
		String id = text(last, R.id.textview_usernum);
		last.findViewById(R.id.but_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Session.waitFor(() -> rows.getAdapter().getCount() == 5);
		assertEquals(5, Session.bound().size());
		assertFalse(Session.bound().contains(id));
		rows.setSelection(0); // back at the top, where a pull refreshes

		screen.findViewById(R.id.but_addevice).performClick();
		assertEquals(Act_Set_BindDevice.class.getName(),
				shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// without a network a pull only says so
		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the mobile entry is marked disconnected. After the network change, a pull must show
		// the no-network toast instead of fetching.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		Session.netChanged();
		pull();
		Session.waitFor(() -> screen.getString(R.string.net_noline).equals(ShadowToast.getTextOfLatestToast()));

		// a device without a mobile radio, on wifi: the banner says the network is back
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Session.netChanged();
		TextView banner = screen.findViewById(R.id.textview_pro);
		assertEquals(screen.getString(R.string.net_normal), banner.getText().toString());
		assertEquals(View.VISIBLE, banner.getVisibility());

		// closing the screen ends its refresh timer
		controller.pause().stop().destroy();
		Session.assertCancelled(screen, "mTimer_device");
	}
}
