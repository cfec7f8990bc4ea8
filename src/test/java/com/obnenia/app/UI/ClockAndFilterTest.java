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
		Session.waitFor(() -> "06:30".equals(http.mModeTime.mStr_Start_Time));
		assertEquals(true, http.mModeTime.mIs2 && http.mModeTime.mIs4 && http.mModeTime.mIsOpen);

		screen.findViewById(R.id.TextView_add).performClick();
		Intent add = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Act_Set_time.class.getName(), add.getComponent().getClassName());
		assertEquals(ActivityClock.ACT_ADD, add.getIntExtra("type", 0));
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
		shadowOf(Looper.getMainLooper()).idle();
		shows(screen, "0", R.drawable.img_rosebox_2, R.string.filter_prompt_no, R.color.text_filter_abnormal);
	}
}
