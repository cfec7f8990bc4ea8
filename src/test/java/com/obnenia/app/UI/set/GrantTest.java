/*
 * Checks the user grant screen against the server's grant list. Numbers granted beforehand are
 * listed, and the add button rejects an empty number, needs a network change to have been heard,
 * clears the field on success and refuses a fourth grant. A row click or a delete button revokes a
 * grant. A second test feeds the contact picker from an in-process ContactsContract provider and
 * expects the picked contact's phone number in the number field.
 */
package com.obnenia.app.UI.set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.ListView;

import com.melvavel.app.R;
import com.obnenia.app.Session;
import com.obnenia.app.UI.Act_DeviceList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GrantTest {
	private Act_Set_UserGrent screen;
	private ListView rows;
	private EditText number;

	@Before
	public void setUp() throws Exception {
		Session.login();
	}

	/**
	 * Opening is left to each test so that grants or the contacts provider can be set up before
	 * the screen first loads.
	 */
	private void open() {
		screen = Robolectric.setupActivity(Act_Set_UserGrent.class);
		rows = screen.findViewById(R.id.list_user);
		number = screen.findViewById(R.id.edit_num);
	}

	@After
	public void tearDown() throws Exception {
		Session.logout();
	}

	/**
	 * Reads the grants from the server in list order; each entry holds the granted number under
	 * the email key.
	 */
	private List<String> granted() throws Exception {
		List<String> list = new ArrayList<String>();
		JSONArray info = Session.get("/v1/auth").getJSONArray("info");
		for (int i = 0; i < info.length(); i++)
			list.add(info.getJSONObject(i).getString("email"));
		return list;
	}

	/**
	 * Waits for the given toast rather than asserting at once, because the grant request completes
	 * asynchronously.
	 */
	private void add(String text, int toast) throws Exception {
		number.setText(text);
		screen.findViewById(R.id.but_adduserGrant).performClick();
		Session.waitFor(() -> screen.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void listsGrantsAddsAndRevokes() throws Exception {
		// Two grants are made directly on the server, so the screen must list them as soon as it
		// opens.
		Session.admin.onUserGrant("13900000001", 1);
		Session.admin.onUserGrant("13900000002", 1);
		open();
		Session.waitFor(() -> rows.getChildCount() == 2);

		add("", R.string.grant_nonum);
		// Until a network change has been heard, adding is refused with net_noline.
		add("13900000003", R.string.net_noline);
		// the device list tab hears of the network, as under Act_one
		Robolectric.buildActivity(Act_DeviceList.class).create();
		Session.netChanged();
		// After the change, the same number is accepted.
		add("13900000003", R.string.grant_success);
		Session.waitFor(() -> rows.getChildCount() == 3);
		// A successful grant empties the number field.
		assertEquals("", number.getText().toString());
		// With three grants a fourth is refused, and the server list stays at the three numbers in
		// grant order.
		add("13900000004", R.string.grant_out);
		assertEquals(Arrays.asList("13900000001", "13900000002", "13900000003"), granted());

		// Clicking row 0 revokes 13900000001. The delete button then revokes the new row 0, which
		// is 13900000002.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Session.waitFor(() -> rows.getChildCount() == 2);
		rows.getChildAt(0).findViewById(R.id.but_del).performClick();
		Session.waitFor(() -> rows.getChildCount() == 1);
		assertEquals(Arrays.asList("13900000003"), granted());
	}

	@Test
	public void pickedContactFillsTheNumber() {
		// Registering the provider under the real contacts authority routes the screen's
		// ContactsContract queries to Contacts below.
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(Contacts.class).create(info);
		open();
		screen.findViewById(R.id.but_add).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returns a contact URI whose last segment, 7, is the id the provider answers for.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("13812345678", number.getText().toString());
	}

	/** One contact, id 7, with one phone number. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// Phone lookups get a number only when the first selection argument is 7, so the
			// screen must pass the contact id there.
			if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
				MatrixCursor phones = new MatrixCursor(new String[] { Phone.NUMBER });
				if (args != null && "7".equals(args[0]))
					phones.addRow(new Object[] { "13812345678" });
				return phones;
			}
			// Any other URI, such as the picked contact, yields one row whose id is the URI's last
			// segment.
			MatrixCursor contact = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
			contact.addRow(new Object[] { uri.getLastPathSegment(), "张三" });
			return contact;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}
}
