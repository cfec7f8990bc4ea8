/*
 * Tests Act_Set as it is opened from MainActivity. setUp logs in with Session for DEVICE, clicks
 * the settings entry, and builds Act_Set from the intent started for a result. The tests check the
 * light toggle against the server, the screens each row opens, unbinding with and without a
 * network, and logout. Each test ends by feeding Act_Set's result code back to MainActivity, which
 * must then finish. tearDown pauses MainActivity and logs the Session out.
 */
package com.obnenia.app.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageView;

import com.melvavel.app.R;
import com.obnenia.app.Session;
import com.obnenia.app.UI.set.Act_Modify_Name;
import com.obnenia.app.UI.set.Act_Set_Push;
import com.obnenia.app.UI.set.Act_Set_time;
import com.obnenia.app.data.ObneniaSharePreferences;
import com.obnenia.app.manager.httpRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The device id the session logs in with and the tests read back from /v1/devices/.
	 */
	private static final String DEVICE = "53ff6b06666757483541126b";
	private httpRequest http;
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private Intent toSet;
	private Act_Set set;

	@Before
	public void setUp() throws Exception {
		http = Session.login(DEVICE);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.textview_set).performClick();
		// The intent is kept so that receiveResult can later hand MainActivity the result under
		// the same request.
		toSet = shadowOf(main).getNextStartedActivityForResult().intent;
		set = Robolectric.buildActivity(Act_Set.class, toSet).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		controller.pause();
		Session.logout();
	}

	private String opens(int id) {
		set.findViewById(id).performClick();
		return shadowOf(set).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void lightUnbindAndTheScreensItOpens() throws Exception {
		// The server's light state is read first, and the test waits until httpRequest's
		// mLightStatu agrees, so the toggle starts from a known value.
		int light = Session.get("/v1/devices/" + DEVICE).getInt("d");
		Session.waitFor(() -> http.mLightStatu == light); // the control screen's refresh
		set.findViewById(R.id.ImageView_light).performClick();
		// The icon flips at once: light 1 shows settime_off and light 0 shows settime_on. The
		// server then holds 1 - light, so 1 becomes 0 and 0 becomes 1.
		assertEquals(light == 1 ? R.drawable.settime_off : R.drawable.settime_on,
				shadowOf(((ImageView) set.findViewById(R.id.ImageView_light)).getDrawable()).getCreatedFromResId());
		Session.waitFor(() -> Session.get("/v1/devices/" + DEVICE).getInt("d") == 1 - light);

		assertEquals(ActivityFilter.class.getName(), opens(R.id.TextView_filter));
		assertEquals(Act_Set_time.class.getName(), opens(R.id.TextView_time));
		assertEquals(Act_Set_Push.class.getName(), opens(R.id.TextView_PushMsg));
		assertEquals(Act_Modify_Name.class.getName(), opens(R.id.linear_name));

		ConnectivityManager cm = (ConnectivityManager) set.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// Without a network, the unbind row only shows the network prompt. The network is restored
		// before the real unbind.
		shadowOf(cm).setActiveNetworkInfo(null);
		set.findViewById(R.id.TextView_EqMange).performClick();
		assertEquals(set.getString(R.string.net_promptopen), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(net);

		set.findViewById(R.id.TextView_EqMange).performClick();
		Session.waitFor(() -> set.isFinishing());
		// Unbinding finishes Act_Set with result 3 and leaves Session.bound() empty. When passed
		// back to MainActivity, result 3 finishes it too.
		assertEquals(3, shadowOf(set).getResultCode());
		assertTrue(Session.bound().isEmpty());
		shadowOf(main).receiveResult(toSet, 3, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void logoutClearsThePasswordAndClosesTheSession() throws Exception {
		ObneniaSharePreferences saved = new ObneniaSharePreferences(set);
		// A user and password are saved first so that the logout can be seen to clear the
		// password.
		saved.onSaveUser(http.mUserName);
		saved.onSavePassWord("secret1");
		set.findViewById(R.id.open_logout).performClick();
		// Logout asks for confirmation. Its positive button goes ahead, and the looper is idled so
		// the follow-up work runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(saved.getPassWord());
		// Result 2 marks logout. Act_Set finishes and opens Act_RegisterOrLogin, MainActivity
		// finishes on that result, and httpRequest.instance is null afterwards.
		assertEquals(2, shadowOf(set).getResultCode());
		assertTrue(set.isFinishing());
		assertEquals(Act_RegisterOrLogin.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).receiveResult(toSet, 2, null);
		assertTrue(main.isFinishing());
		assertNull(httpRequest.instance);
	}
}
