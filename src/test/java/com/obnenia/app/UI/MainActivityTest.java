/*
 * Drives MainActivity for three devices. MAIN is switched, sped up and timed, MAINS must show
 * mains power, and OFFLINE, once made current, closes the screen. open() builds the activity with
 * the tryout extra, and tearDown destroys it and logs out. Most checks tap a control, then use
 * clickAndWaitFor or switchTo to wait until the device record from device() holds the new value
 * and the screen has caught up. These waits are needed because commands and replies travel
 * asynchronously.
 */
package com.obnenia.app.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvavel.app.R;
import com.obnenia.app.Session;
import com.obnenia.app.manager.httpRequest;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String MAIN = "53ff6b066667574835411267", OFFLINE = "53ff6b066667574835411269",
			MAINS = "53ff6b066667574835411268";
	private httpRequest http;
	private ActivityController<MainActivity> controller;
	private MainActivity screen;

	@After
	public void tearDown() throws Exception {
		// Destroying the screen cancels its animation and keep-alive timers, as the last test
		// asserts, so none of them runs on into the next test.
		controller.pause().stop().destroy();
		Session.logout();
	}

	private void open(boolean tryout) {
		controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tryout", tryout)).setup();
		screen = controller.get();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private int image(int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private JSONObject device() throws Exception {
		return Session.get("/v1/devices/" + MAIN);
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
	}

	private void clickAndWaitFor(int id, String field, int value) throws Exception {
		click(id);
		// field is a key of the device record: a for the switch and b for the speed, as used
		// below.
		Session.waitFor(() -> device().getInt(field) == value);
	}

	/** Taps the switch, waits for the device to be set and for the reply to reach the screen. */
	private void switchTo(int state, int icon) throws Exception {
		clickAndWaitFor(R.id.image_open, "a", state);
		// The progress bar is hidden once the reply has reached the screen, so the icon is checked
		// only after that.
		Session.waitFor(() -> screen.findViewById(R.id.progressBar_update).getVisibility() == View.INVISIBLE);
		assertEquals(icon, image(R.id.image_open));
	}

	private void speedShows(int text) throws Exception {
		Session.waitFor(() -> screen.getString(text).equals(text(R.id.TextView_speed)));
	}

	@Test
	public void showsAndControlsTheDevice() throws Exception {
		http = Session.login(MAIN);
		// The switch is set on and the speed to 2 before the screen opens. The timer info is read
		// now so the test knows what the screen must show.
		Session.admin.onUpLoadOpenDevice("1");
		Session.admin.onUpLoadSpeedControl("2");
		JSONObject timer = Session.get("/v1/timing/" + MAIN).getJSONObject("info");
		open(false);
		// the refresh, the timer fetch and the first keep-alive land before any tap
		Session.waitFor(() -> Arrays.asList(".refreshmsg", ".gettimelist", ".updatemsg").stream().allMatch(action ->
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> i.getAction().endsWith(action))));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(timer.getString("time"), text(R.id.textView_time));
		assertEquals(timer.getInt("state") == 1 ? R.drawable.time_on : R.drawable.time_off, image(R.id.image_time));
		assertEquals(screen.getString(R.string.air_well), text(R.id.TextView_AirShow));
		assertEquals(screen.getString(R.string.pro_speed_low), text(R.id.TextView_speed));
		assertEquals("80%", text(R.id.TextView_battery));
		assertEquals("2小时15分钟", text(R.id.TextView_statu));
		assertEquals(R.drawable.switch_on, image(R.id.image_open));
		// the phone clock went up on create as yyMMddwHHmmss
		Field clock = MainActivity.class.getDeclaredField("mStrTime");
		clock.setAccessible(true);
		Calendar now = Calendar.getInstance();
		// The weekday digit counts Monday as 1 through Sunday as 7. Calendar's Sunday is 1, giving
		// (1 + 5) % 7 + 1 = 7, and Monday is 2, giving 1. Six digits of HHmmss follow.
		String day = new SimpleDateFormat("yyMMdd").format(now.getTime()) + ((now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
		assertTrue(((String) clock.get(screen)).matches(day + "\\d{6}"));

		// Each triple is {value, label, colour}, taken at both sides of each boundary: up to 35
		// reads well, 36 to 75 good, 76 to 150 general, and 151 bad.
		int[][] airs = { { 35, R.string.air_well, R.color.air_good }, { 36, R.string.air_good, R.color.air_good },
				{ 75, R.string.air_good, R.color.air_good }, { 76, R.string.air_general, R.color.air_ordinary },
				{ 150, R.string.air_general, R.color.air_ordinary }, { 151, R.string.air_bad, R.color.air_bad } };
		for (int[] air : airs) {
			http.onSendAirQuality(air[0]);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(screen.getString(air[1]), text(R.id.TextView_AirShow));
			assertEquals(screen.getColor(air[2]), ((TextView) screen.findViewById(R.id.TextView_AirShow)).getCurrentTextColor());
		}

		// speed cycles low, high, auto, low and goes to the stand-in
		clickAndWaitFor(R.id.image_speed, "b", 1);
		assertEquals(screen.getString(R.string.pro_speed_high), text(R.id.TextView_speed));
		clickAndWaitFor(R.id.image_speed, "b", 3);
		clickAndWaitFor(R.id.image_speed, "b", 2);
		assertEquals(screen.getString(R.string.pro_speed_low), text(R.id.TextView_speed));

		// the timer icon uploads the timer
		int state = timer.getInt("state");
		click(R.id.image_time);
		// The timer state toggles between 1 and 2, so 3 - state is the other value, and the icon
		// turns over with it.
		Session.waitFor(() -> Session.get("/v1/timing/" + MAIN).optJSONObject("info").optInt("state") == 3 - state);
		assertEquals(state == 1 ? R.drawable.time_off : R.drawable.time_on, image(R.id.image_time));

		// a pull of the panel refreshes
		Session.admin.onUpLoadSpeedControl("3");
		View panel = screen.findViewById(R.id.layout_pro);
		long t = SystemClock.uptimeMillis();
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 110, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 110, 0));
		speedShows(R.string.pro_speed_auto);
		// the keep-alive, started again on resume, fetches the status too
		Session.admin.onUpLoadSpeedControl("2");
		controller.pause().resume();
		speedShows(R.string.pro_speed_low);

		// a refresh landing before the command goes out keeps the tap, both ways: the next tap switches back
		for (int a = 0; a < 2; a++) {
			click(R.id.image_open);
			// The first pass expects a to become 0 and the second 1, so neither tap is undone by
			// the refresh delivered right after it.
			http.onSendRefresh(true);
			shadowOf(Looper.getMainLooper()).idle();
			int set = a;
			Session.waitFor(() -> device().getInt("a") == set
					&& screen.findViewById(R.id.progressBar_update).getVisibility() == View.INVISIBLE);
		}
		// a refresh or timer list landing after a switch keeps it: the next tap switches back
		switchTo(0, R.drawable.switch_off);
		http.onSendRefresh(true);
		shadowOf(Looper.getMainLooper()).idle();
		switchTo(1, R.drawable.switch_on);
		http.onSendGetTimeList();
		shadowOf(Looper.getMainLooper()).idle();

		// refusals put the switch and the speed back
		Session.admin.onDeleteBind(MAIN);
		click(R.id.image_open);
		assertEquals(R.drawable.switch_off, image(R.id.image_open));
		Session.waitFor(() -> screen.getString(R.string.device_close_fail).equals(text(R.id.textview_prompt)));
		assertEquals(R.drawable.switch_on, image(R.id.image_open));
		click(R.id.image_speed);
		assertEquals(screen.getString(R.string.pro_speed_high), text(R.id.TextView_speed));
		speedShows(R.string.pro_speed_low);
	}

	@Test
	public void tryOutSendsNothingAndAsksToLogIn() throws Exception {
		Session.login(MAIN);
		Session.admin.onUpLoadOpenDevice("1");
		open(true);
		click(R.id.image_open);
		assertEquals(R.drawable.switch_off, image(R.id.image_open));
		// Three seconds of looper time plus a short real sleep give any request time to arrive,
		// and the device's a must still be 1 afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Thread.sleep(300);
		assertEquals(1, device().getInt("a"));

		click(R.id.textview_set);
		assertNull(shadowOf(screen).getNextStartedActivity());
		// In try-out mode the settings button opens nothing and shows a dialog asking the user to
		// log in.
		assertEquals(screen.getString(R.string.title_logpro), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void mainsPoweredDeviceSaysSoAndAnOfflineOneClosesTheScreen() throws Exception {
		http = Session.login(MAINS, OFFLINE);
		open(false);
		Session.waitFor(() -> screen.getString(R.string.pro_battery_dc).equals(text(R.id.TextView_battery)));
		controller.pause().stop().destroy();
		// closing the screen ends its animation and keep-alive timers
		Session.assertCancelled(screen, "mTimer_ani", "mTimer_msg");
		// Making OFFLINE the current device means the next screen opened finishes at once.
		http.onUpLoadShiftDevice(OFFLINE);
		open(false);
		assertTrue(screen.isFinishing());
	}
}
