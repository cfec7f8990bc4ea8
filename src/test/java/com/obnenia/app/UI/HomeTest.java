/*
 * Runs the home screen Act_one through the update prompt, its three tabs and logout. TABS, TITLES
 * and BACKGROUNDS are indexed alike. For selected tab t, BACKGROUNDS[t][i] is the drawable that
 * tab button i must show, with the focused one only at i == t. The saved user is written after the
 * screen is created, and logout must then keep the name and clear only the password.
 */
package com.obnenia.app.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.melvavel.app.R;
import com.obnenia.app.StandIn;
import com.obnenia.app.data.ObneniaSharePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home tabs, the update check and logout. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private static final int[] TABS = { R.id.imageView_device, R.id.imageView_grant, R.id.imageView_about };
	private static final int[] TITLES = { R.string.tab_device, R.string.tab_grant, R.string.tab_about };
	private static final int[][] BACKGROUNDS = {
			{ R.drawable.tab_device_focu, R.drawable.tab_grant_nor, R.drawable.tab_about_nor },
			{ R.drawable.tab_device_nor, R.drawable.tab_grant_focu, R.drawable.tab_about_nor },
			{ R.drawable.tab_device_nor, R.drawable.tab_grant_nor, R.drawable.tab_about_focu } };

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	@Test
	public void tabsSwitchUpdateShowsAndLogoutClearsPassword() throws Exception {
		String phone = StandIn.newPhone();
		Act_one home = Robolectric.setupActivity(Act_one.class);
		ObneniaSharePreferences saved = new ObneniaSharePreferences(home);
		saved.onSaveUser(phone);
		saved.onSavePassWord("secret1");

		// the stand-in has V1_2_0, newer than the app's 1.1.8
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.title_update), shadowOf(update).getTitle());
		update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// Visiting 1, then 2, then 0 checks the first tab after it has been left, not only in its
		// starting state.
		for (int tab : new int[] { 1, 2, 0 }) {
			home.findViewById(TABS[tab]).performClick();
			assertEquals(tab, home.getTabHost().getCurrentTab());
			assertEquals(home.getString(TITLES[tab]), ((TextView) home.findViewById(R.id.TextView_name)).getText());
			for (int i = 0; i < 3; i++)
				assertEquals(BACKGROUNDS[tab][i], shadowOf(home.findViewById(TABS[i]).getBackground()).getCreatedFromResId());
		}

		home.findViewById(R.id.open_logout).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.title_logout), shadowOf(ask).getTitle());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Logout completes asynchronously, so the prefs and the next screen are read only once
		// home is finishing.
		StandIn.waitFor(() -> home.isFinishing());
		assertNull(saved.getPassWord());
		assertEquals(phone, saved.getUserName());
		assertEquals(Act_RegisterOrLogin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
