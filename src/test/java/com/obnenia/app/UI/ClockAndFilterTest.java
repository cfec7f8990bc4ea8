/*
 * Drives the timer list screen and the filter screen for one logged-in device. The schedule test
 * puts a timer in place through Session.admin and lets ActivityClock fetch it into the httpRequest
 * returned by Session.login. It then adds and edits rows by running Act_Set_time by hand with
 * save(), feeding each result back, and reads the rows with days(). The filter test takes the
 * expected day count from the device record, then pushes a value through httpRequest and checks
 * that the screen changes state.
 */
package com.obnenia.app.UI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvavel.app.R;
import com.obnenia.app.Session;
import com.obnenia.app.UI.set.Act_Set_time;
import com.obnenia.app.manager.httpRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClockAndFilterTest {
	private static final String DEVICE = "53ff6b06666757483541126d";
	private httpRequest http;

	@Before
	public void setUp() throws Exception {
		http = Session.login(DEVICE);
	}

	@After
	public void tearDown() throws Exception {
		Session.logout();
	}

	@Test
	public void scheduleListFetchesTheTimerAndAddsThroughTheTimerScreen() throws Exception {
		CModeTime timer = new CModeTime();
		timer.SetStartTime(6, 30);
		timer.mIs2 = timer.mIs4 = true;
		Session.admin.onUpLoadTimeList(timer);
		ActivityClock screen = Robolectric.setupActivity(ActivityClock.class);
		ListView list = screen.findViewById(R.id.listView_mode);
		assertEquals(http.mList_Time.size(), list.getAdapter().getCount());
		// The list count is checked at once, but the timer itself arrives later, so this waits for
		// its start time before checking the days and the open flag.
		Session.waitFor(() -> "06:30".equals(http.mModeTime.mStr_Start_Time));
		assertEquals(true, http.mModeTime.mIs2 && http.mModeTime.mIs4 && http.mModeTime.mIsOpen);

		// two adds through the timer screen show two rows, each with its own days
		save(screen, R.id.TextView_add, R.id.textview_time1);
		save(screen, R.id.TextView_add, R.id.textview_time7);
		assertEquals("124,1247", days(list));
		// an edit replaces its row, its on/off state too
		list.performItemClick(null, 0, 0);
		// Button 0 skips the tap because the item click already started the timer screen for
		// result. Tapping day 3 and the switch turns the first row into days 1,2,3,4,7 and off,
		// and the second row stays as it was.
		save(screen, 0, R.id.textview_time3, R.id.image_open);
		assertEquals("12347 off,1247", days(list));

		// the rows are kept: a new list, with the shared one empty, loads them again, and only then
		httpRequest.instance = null;
		// Opening the screen twice must show the same two rows both times, so a second load does
		// not add the rows again.
		for (int i = 0; i < 2; i++)
			assertEquals("12347 off,1247", days(Robolectric.setupActivity(ActivityClock.class).findViewById(R.id.listView_mode)));

		timer.mIs4 = false; // a day dropped on the server is dropped here too
		Session.admin.onUpLoadTimeList(timer);
		http.onGetTimeList();
		assertEquals(false, http.mModeTime.mIs4);
	}

	/** Opens the timer screen (by tapping button, or as already started), taps (a day...), OK, and returns its result. */
	private void save(ActivityClock screen, int button, int... taps) throws Exception {
		if (button != 0)
			screen.findViewById(button).performClick();
		// The same request Intent is passed back to receiveResult below, so the result reaches the
		// screen as the answer to this very request.
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Act_Set_time.class.getName(), request.getComponent().getClassName());
		Act_Set_time timer = Robolectric.buildActivity(Act_Set_time.class, request).setup().get();
		for (int tap : taps)
			timer.findViewById(tap).performClick();
		timer.findViewById(R.id.TextView_OK).performClick();
		Session.waitFor(timer::isFinishing);
		shadowOf(screen).receiveResult(request, shadowOf(timer).getResultCode(), shadowOf(timer).getResultIntent());
	}

	/** The days of each row the list shows, and " off" for a row switched off, e.g. "124 off,1247". */
	private static String days(ListView list) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			CModeTime row = (CModeTime) list.getAdapter().getItem(i);
			// Index d holds day d+1. A switched-on row with only mIs3 and mIs7 set gives "37", and
			// rows are joined by commas with none at the end.
			boolean[] on = { row.mIs1, row.mIs2, row.mIs3, row.mIs4, row.mIs5, row.mIs6, row.mIs7 };
			rows.append(i == 0 ? "" : ",");
			for (int d = 0; d < 7; d++)
				rows.append(on[d] ? String.valueOf(d + 1) : "");
			rows.append(row.mIsOpen ? "" : " off");
		}
		return rows.toString();
	}

	private void shows(ActivityFilter screen, String days, int icon, int prompt, int colour) {
		TextView text = screen.findViewById(R.id.textView_prompt);
		assertEquals(days, ((TextView) screen.findViewById(R.id.textview_time)).getText().toString());
		assertEquals(icon, shadowOf(((ImageView) screen.findViewById(R.id.image_filter_icon)).getDrawable()).getCreatedFromResId());
		assertEquals(screen.getString(prompt), text.getText().toString());
		assertEquals(screen.getColor(colour), text.getCurrentTextColor());
	}

	@Test
	public void filterLifeShowsTheDaysAndFollowsTheBroadcast() throws Exception {
		ActivityFilter screen = Robolectric.setupActivity(ActivityFilter.class);
		String days = String.valueOf(Session.get("/v1/devices/" + DEVICE).getInt("lw_day"));
		shows(screen, days, R.drawable.img_rosebox_1, R.string.filter_prompt, R.color.text_filter_normal);
		http.onSendFilter(-3);
		// The filter value arrives as a broadcast, so the main looper is idled to deliver it. A
		// value of -3 is then shown as 0, with the second icon and the warning prompt and colour.
		shadowOf(Looper.getMainLooper()).idle();
		shows(screen, "0", R.drawable.img_rosebox_2, R.string.filter_prompt_no, R.color.text_filter_abnormal);
	}
}
