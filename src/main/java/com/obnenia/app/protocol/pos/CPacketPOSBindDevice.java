/*
 * Builds the bind-device request: setUserid and setDeviceid copy the two ids, and collectPacket
 * writes the command, the length, a parameter count of 2, both id lengths and then both ids before
 * CollectPOSBase frames it. Both setters must be called first.
 */
package com.obnenia.app.protocol.pos;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CPacketPOSBindDevice extends CPacketPOSBase {
	private final byte mByteParamNO = 0x02;
	private byte mByteUseridLen;
	private byte[] mByteUserid;
	private byte mByteDeviceidLen;
	private byte[] mByteDeviceid;

	public CPacketPOSBindDevice() {
		mShortCmd = CPacketPOSCMD.CMD_BINGDEVICE;
	}

	public void setUserid(byte[] byteUserid) {
		// Lengths are kept in a signed byte, so an id over 127 bytes turns negative here and the
		// array allocation throws.
		mByteUseridLen = (byte) byteUserid.length;
		mByteUserid = new byte[mByteUseridLen];
		System.arraycopy(byteUserid, 0, mByteUserid, 0, mByteUseridLen);
	}

	public void setDeviceid(byte[] bytedeviceid) {
		mByteDeviceidLen = (byte) bytedeviceid.length;
		mByteDeviceid = new byte[mByteDeviceidLen];
		System.arraycopy(bytedeviceid, 0, mByteDeviceid, 0, mByteDeviceidLen);
	}

	public byte[] collectPacket() {
		// E.g. a 4-byte user id and a 6-byte device id give 1+1+1+4+6 = 13, so buflen is 16 and
		// the frame is 27 bytes.
		mByteLength = (byte) (0x01 + 1 + 1 + mByteUseridLen + mByteDeviceidLen);

		int buflen = 1 + 2 + mByteLength;

		ByteBuffer buffer = ByteBuffer.allocate(buflen);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.putShort(mShortCmd);
		buffer.put(mByteLength);
		buffer.put(mByteParamNO);// ParamNO 2
		buffer.put(mByteUseridLen);
		buffer.put(mByteDeviceidLen);
		buffer.put(mByteUserid);
		buffer.put(mByteDeviceid);
		buffer.position(0);
		mByteData = new byte[buflen];
		buffer.get(mByteData);
		buffer.clear();

		return CollectPOSBase();
	}
}
