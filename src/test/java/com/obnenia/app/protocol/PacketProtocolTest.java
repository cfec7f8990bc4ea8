/*
 * Checks the byte layout of the binary packets. It covers frames built by collectPacket, the
 * parsing of POD and POS return frames, and the big-endian values CPacketParseManage broadcasts.
 * Every frame has a start word, 0x5555, an address, a two-byte command, a one-byte data length,
 * the data and an XOR check byte. setUp gives Applicationwinext the MAC and device ID that the
 * frames copy into their address.
 */
package com.obnenia.app.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obnenia.app.UI.Applicationwinext;
import com.obnenia.app.manager.CPacketParseManage;
import com.obnenia.app.protocol.pod.CPacketPODReturn;
import com.obnenia.app.protocol.pod.CPacketPODSwitch;
import com.obnenia.app.protocol.pos.CPacketPOSBase;
import com.obnenia.app.protocol.pos.CPacketPOSCMD;
import com.obnenia.app.protocol.pos.CPacketPOSLogin;
import com.obnenia.app.protocol.pos.CPacketPOSRegister;
import com.obnenia.app.protocol.pos.CPacketPOSReturn;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PacketProtocolTest {
	private static final byte[] MAC = { 1, 2, 3, 4, 5, 6 };
	/**
	 * Twelve bytes, the device ID that POD frames place after the MAC.
	 */
	private static final byte[] DEVICE = "0123456789AB".getBytes();

	@Before
	public void setUp() {
		Applicationwinext app = Applicationwinext.getApplication();
		app.setMac(MAC);
		app.setDeviceID(DEVICE);
	}

	private static byte xor(byte[] frame, int end) {
		// XOR of frame[0..end), which every frame stores as its last byte.
		byte check = 0;
		for (int i = 0; i < end; i++)
			check ^= frame[i];
		return check;
	}

	private static void assertHeader(byte[] frame, int sof, int cmdAt, short cmd, int length) {
		// ByteBuffer reads big-endian by default, so the start word and command are checked high
		// byte first.
		ByteBuffer buf = ByteBuffer.wrap(frame);
		assertEquals((short) sof, buf.getShort(0));
		assertEquals((short) 0x5555, buf.getShort(2));
		assertArrayEquals(MAC, Arrays.copyOfRange(frame, 4, 10));
		assertEquals(cmd, buf.getShort(cmdAt));
		// The length byte counts only the data after it, not the header, command or check byte.
		assertEquals(length, frame[cmdAt + 2]);
		assertEquals(xor(frame, frame.length - 1), frame[frame.length - 1]);
	}

	@Test
	public void posAndPodFramesCarryHeaderLengthsAndCheckByte() {
		CPacketPOSLogin login = new CPacketPOSLogin();
		login.setUserid("user1".getBytes());
		login.setPassword("secret".getBytes());
		byte[] frame = login.collectPacket();
		// header 10, command 2, length 1, ParamNO + two lengths + 11 value bytes, check byte
		assertEquals(10 + 3 + 14 + 1, frame.length);
		assertHeader(frame, 0xF00F, 10, CPacketPOSCMD.CMD_LOGIN, 14);
		// The data starts with the parameter count 2 and the two value lengths, 5 for user1 and 6
		// for secret, followed by the values back to back.
		assertArrayEquals(new byte[] { 2, 5, 6 }, Arrays.copyOfRange(frame, 13, 16));
		assertEquals("user1secret", new String(frame, 16, 11));

		CPacketPOSRegister register = new CPacketPOSRegister();
		register.setPhoneNum("13800138000".getBytes());
		register.setMacAddr(MAC);
		frame = register.collectPacket();
		assertEquals(10 + 3 + 20 + 1, frame.length);
		assertHeader(frame, 0xF00F, 10, (short) 0xA000, 20);
		// The MAC comes first although the phone number was set first, so the value order is fixed
		// by the packet class. The layout is count 2, lengths 6 and 11, the six MAC bytes, then
		// the eleven digits: 1 + 2 + 6 + 11 = 20.
		assertArrayEquals(new byte[] { 2, 6, 11, 1, 2, 3, 4, 5, 6 }, Arrays.copyOfRange(frame, 13, 22));
		assertEquals("13800138000", new String(frame, 22, 11));

		CPacketPOSBase logout = new CPacketPOSBase();
		logout.SetCmd(CPacketPOSCMD.CMD_LOGOUT);
		frame = logout.collectPacket();
		// A bare command has length 0: the 13 header and command bytes plus the check byte.
		assertEquals(10 + 3 + 1, frame.length);
		assertHeader(frame, 0xF00F, 10, CPacketPOSCMD.CMD_LOGOUT, 0);

		CPacketPODSwitch power = new CPacketPODSwitch();
		power.setSwitch((byte) 1);
		frame = power.collectPacket();
		// POD frames add the 12-byte device ID after the MAC, so the command sits at 22, the
		// length at 24 and the switch value at 25.
		assertEquals(22 + 3 + 1 + 1, frame.length);
		assertHeader(frame, 0xF11F, 22, (short) 0xB000, 1);
		assertArrayEquals(DEVICE, Arrays.copyOfRange(frame, 10, 22));
		assertEquals(1, frame[25]);
	}

	private static byte[] frame(int sof, int addrLen, int cmd, byte[] data) {
		// Builds a return frame with a zeroed address of addrLen bytes: 18 for POD returns (MAC
		// plus device ID) and 6 for POS returns.
		ByteBuffer buf = ByteBuffer.allocate(2 + 2 + addrLen + 3 + data.length + 1);
		buf.putShort((short) sof).putShort((short) 0x5555).put(new byte[addrLen]);
		buf.putShort((short) cmd).put((byte) data.length).put(data);
		byte[] bytes = buf.array();
		bytes[bytes.length - 1] = xor(bytes, bytes.length - 1);
		return bytes;
	}

	@Test
	public void returnFramesParseAndRefuseShortOrWrongStart() {
		byte[] data = { 0, 0, 1, 44 };
		// ParaseReturnData returns 1 on success. It returns -1 when the frame is one byte short or
		// opens with the other kind's start word.
		byte[] pod = frame(0x1FF1, 18, 0x900B, data);
		CPacketPODReturn podRet = new CPacketPODReturn(pod);
		assertEquals(1, podRet.ParaseReturnData());
		assertEquals((short) 0x900B, podRet.getReturnCMD());
		assertArrayEquals(data, podRet.getData());
		assertEquals(-1, new CPacketPODReturn(Arrays.copyOf(pod, pod.length - 1)).ParaseReturnData());
		assertEquals(-1, new CPacketPODReturn(frame(0x0FF0, 18, 0x900B, data)).ParaseReturnData());

		byte[] pos = frame(0x0FF0, 6, 0x100A, new byte[] { 1 });
		CPacketPOSReturn posRet = new CPacketPOSReturn(pos);
		assertEquals(1, posRet.ParaseReturnData());
		assertEquals((short) 0x100A, posRet.getReturnCMD());
		assertArrayEquals(new byte[] { 1 }, posRet.getData());
		assertEquals(-1, new CPacketPOSReturn(Arrays.copyOf(pos, pos.length - 1)).ParaseReturnData());
		assertEquals(-1, new CPacketPOSReturn(frame(0x1FF1, 6, 0x100A, new byte[] { 1 })).ParaseReturnData());
	}

	@Test
	public void parsedValuesAreBroadcastBigEndian() {
		Application app = RuntimeEnvironment.getApplication();
		CPacketParseManage parser = new CPacketParseManage(app);
		// Read big-endian, 0,0,1,44 is 1 × 256 + 44 = 300, and 0,1,0,0 is 65536.
		parser.onParseAirQuality(new byte[] { 0, 0, 1, 44 });
		parser.onParseFilterTime(new byte[] { 0, 1, 0, 0 });
		// Broadcasts are recorded in send order, so index 0 is air quality and index 1 is filter
		// time.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("com.obnenia.app.airquality", sent.get(0).getAction());
		assertEquals(300, sent.get(0).getIntExtra("AirQuality", -1));
		assertEquals("com.obnenia.app.filtertime", sent.get(1).getAction());
		assertEquals(65536, sent.get(1).getIntExtra("FilterTime", -1));
	}
}
