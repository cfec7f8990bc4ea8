/*
 * Tests Act_Set_BindDevice, which binds a typed device id to the account that Session logs in, and
 * the QR scan that fills the id field. The bind test works through the refusals in turn: an empty
 * id, six devices already listed, an id bound beforehand, and a bind cancelled with back. A padded
 * upper-case id then succeeds. The scan test feeds CaptureActivity NV21 frames built by frame and
 * passes its result back to the screen. tearDown renames FREE through Session.admin if it ended up
 * bound, then logs out.
 */
package com.obnenia.app.UI.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melvavel.app.R;
import com.obnenia.app.Session;
import com.obnenia.app.manager.httpRequest;
import com.obnenia.zxing.CaptureActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindDeviceTest {
	/**
	 * FREE gets bound by the test, while TAKEN is bound through Session.admin first.
	 */
	private static final String FREE = "53ff6b06666757483541126c", TAKEN = "53ff6b06666757483541126d";
	private httpRequest http;
	private Act_Set_BindDevice screen;
	private EditText id, name;

	@Before
	public void setUp() throws Exception {
		http = Session.login();
		screen = Robolectric.setupActivity(Act_Set_BindDevice.class);
		id = screen.findViewById(R.id.edit_id);
		name = screen.findViewById(R.id.edit_name);
	}

	@After
	public void tearDown() throws Exception {
		// Runs only when FREE was bound, and resets the name the test gave it.
		if (Session.bound().contains(FREE))
			Session.admin.onUpLoadDeviceName(FREE, "办公室净化器");
		Session.logout();
	}

	private void bind(String text) throws Exception {
		id.setText(text);
		screen.findViewById(R.id.but_done).performClick();
	}

	private void waitForToast(int text) throws Exception {
		Session.waitFor(() -> screen.getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void bindsAndNamesTheDeviceOrSaysWhyNot() throws Exception {
		// An empty id is ignored without a toast, and Done stays enabled.
		bind("");
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(screen.findViewById(R.id.but_done).isEnabled());

		// With six entries already in mList_id, binding FREE must be refused with device_bind_out.
		// The list is cleared afterwards so later binds are not blocked.
		for (int i = 0; i < 6; i++)
			http.mList_id.add(new user("id" + i, "name" + i));
		bind(FREE);
		waitForToast(R.string.device_bind_out);
		http.mList_id.clear();

		// TAKEN is bound by Session.admin beforehand, so binding it here gives device_binded and
		// the screen stays open.
		Session.admin.onBindDeviceID(TAKEN);
		bind(TAKEN);
		waitForToast(R.string.device_binded);
		assertFalse(screen.isFinishing());
		bind("53ff6b066667574835411299"); // back on the spinner stops the bind, and Done can be tapped again
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.findViewById(R.id.but_done).isEnabled());

		name.setText("阳台");
		// Spaces and upper case are accepted. FREE gets bound, the screen finishes with result 1,
		// the bound list reads TAKEN then FREE, and the server's name is the one typed.
		bind(" " + FREE.toUpperCase() + " ");
		Session.waitFor(() -> screen.isFinishing());
		assertEquals(1, shadowOf(screen).getResultCode());
		assertEquals(Arrays.asList(TAKEN, FREE), Session.bound());
		assertEquals("阳台", Session.get("/v1/devices/" + FREE).getString("name"));
	}

	@Test
	public void scannedCodeFillsTheIdField() throws Exception {
		screen.findViewById(R.id.but_scan).performClick();
		Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		// The camera preview size is set to the 240x240 of the frames that frame builds.
		Camera camera = Camera.open();
		Camera.Parameters size = camera.getParameters();
		size.setPreviewSize(240, 240);
		camera.setParameters(size);

		// A blank frame decodes to nothing, so capture keeps running.
		capture.onPreviewFrame(frame(null), camera);
		assertFalse(capture.isFinishing());
		capture.onPreviewFrame(frame(" " + FREE + " "), camera);
		assertTrue(capture.isFinishing());
		assertEquals(1, shadowOf(capture).getResultCode());
		Intent result = shadowOf(capture).getResultIntent();
		// The decoded text comes back with its spaces, and the id field shows it trimmed once the
		// screen receives the result.
		assertEquals(" " + FREE + " ", result.getStringExtra("resultString"));

		shadowOf(screen).receiveResult(scan, 1, result);
		assertEquals(FREE, id.getText().toString());
	}

	/** An NV21 preview frame of 240x240, blank or holding a QR code of text. */
	private static byte[] frame(String text) throws Exception {
		// NV21 holds a full-size luma plane followed by a half-size chroma plane: 240*240 +
		// 240*240/2 = 86400 bytes. Filling with 128 leaves the chroma neutral.
		byte[] nv21 = new byte[240 * 240 * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		// A fresh BitMatrix of 240 has no bits set, which gives a white frame with nothing to
		// decode.
		BitMatrix code = text == null ? new BitMatrix(240) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		for (int y = 0; y < 240; y++)
			for (int x = 0; x < 240; x++)
				nv21[y * 240 + x] = (byte) (code.get(x, y) ? 0 : 255);
		return nv21;
	}
}
