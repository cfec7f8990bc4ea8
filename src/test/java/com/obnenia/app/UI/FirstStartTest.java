/*
 * Walks the intro screen through four paths: a swipe, the try-out path, the login button, and the
 * shortcut taken when a user is already saved. touch() sends single events at chosen times.
 * dotsEnabled() reads the page indicator, in which the disabled dot marks the current page.
 */
package com.obnenia.app.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melvavel.app.R;
import com.obnenia.app.StandIn;
import com.obnenia.app.data.ObneniaSharePreferences;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The intro (launcher) screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	private static void touch(View v, int action, float x, long time) {
		// Down time is 0 and y is fixed at 100, so the swipe below varies only x and the event
		// time.
		MotionEvent e = MotionEvent.obtain(0, time, action, x, 100, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static boolean[] dotsEnabled(Act_first_start intro) {
		ViewGroup dots = (ViewGroup) intro.findViewById(R.id.llayout);
		boolean[] on = new boolean[dots.getChildCount()];
		for (int i = 0; i < on.length; i++)
			on[i] = dots.getChildAt(i).isEnabled();
		return on;
	}

	@Test
	public void swipeMovesDotTryReturnsLoginOpensAndSavedUserGoesOn() throws Exception {
		Act_first_start intro = Robolectric.setupActivity(Act_first_start.class);
		assertFalse(intro.isFinishing());
		// Page one is current, so its dot is the disabled one.
		assertTrue(Arrays.equals(new boolean[] { false, true, true }, dotsEnabled(intro)));

		// a slow drag of most of a page to the left moves to page two
		View pages = intro.findViewById(R.id.ScrollLayout);
		int w = pages.getWidth();
		long t = SystemClock.uptimeMillis();
		// With w = 320 the finger goes from 310 to 54 in four 64-pixel steps, 500 ms apart. That
		// is a 256-pixel drag over two seconds.
		touch(pages, MotionEvent.ACTION_DOWN, w - 10, t);
		for (int i = 1; i <= 4; i++)
			touch(pages, MotionEvent.ACTION_MOVE, w - 10 - i * w / 5, t + i * 500);
		touch(pages, MotionEvent.ACTION_UP, w - 10 - 4 * w / 5, t + 2500);
		assertTrue(Arrays.equals(new boolean[] { true, false, true }, dotsEnabled(intro)));

		// try: MainActivity in try-out mode; its back gives result 1, which closes the intro
		intro.findViewById(R.id.button_try).performClick();
		Intent tryOut = shadowOf(intro).getNextStartedActivityForResult().intent;
		assertEquals(MainActivity.class.getName(), tryOut.getComponent().getClassName());
		assertTrue(tryOut.getBooleanExtra("tryout", false));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tryOut).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.textview_back).performClick();
		assertTrue(main.isFinishing());
		// Result code 1 is what the intro waits for before closing itself, so until it is
		// delivered the intro stays open.
		assertEquals(1, shadowOf(main).getResultCode());
		controller.pause(); // stops its keep-alive timer
		assertFalse(intro.isFinishing());
		// receiveResult hands the result to the intro as if MainActivity had returned it for this
		// very request.
		shadowOf(intro).receiveResult(tryOut, 1, null);
		assertTrue(intro.isFinishing());

		// login opens the login/register screen
		Act_first_start again = Robolectric.setupActivity(Act_first_start.class);
		again.findViewById(R.id.button_login).performClick();
		assertEquals(Act_RegisterOrLogin.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());

		// with a saved user and password it goes on to the auto-login screen
		ObneniaSharePreferences saved = new ObneniaSharePreferences(RuntimeEnvironment.getApplication());
		saved.onSaveUser(StandIn.newPhone());
		saved.onSavePassWord("secret1");
		Act_first_start known = Robolectric.setupActivity(Act_first_start.class);
		// With both a name and a password saved, the intro finishes during setup and goes straight
		// on.
		assertTrue(known.isFinishing());
		assertEquals(ActivityStart.class.getName(),
				shadowOf(known).getNextStartedActivity().getComponent().getClassName());
	}
}
