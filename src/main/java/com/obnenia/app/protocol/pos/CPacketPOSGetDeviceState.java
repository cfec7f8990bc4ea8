/*
 * Builds a request that carries only the device id, under whatever command code the caller passes.
 * The constructor loads the id from the application, and setDeviceid can replace it. collectPacket
 * writes the command, the length, a parameter count of 1, the id length and the id before
 * CollectPOSBase frames it.
 */
package com.obnenia.app.protocol.pos;

import com.obnenia.app.UI.Applicationwinext;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CPacketPOSGetDeviceState extends CPacketPOSBase {
	private final byte mByteParamNO = 0x01;
	private byte mByteDeviceidLen;
	private byte[] mByteDeviceid;

	public CPacketPOSGetDeviceState(short shortCmd) {
		mShortCmd = shortCmd;
		
		setDeviceid(Applicationwinext.getApplication().getDeviceID());
	}

	public void setDeviceid(byte[] bytedeviceid) {
		mByteDeviceidLen = (byte) bytedeviceid.length;
		mByteDeviceid = new byte[mByteDeviceidLen];
		System.arraycopy(bytedeviceid, 0, mByteDeviceid, 0, mByteDeviceidLen);
	}

	public byte[] collectPacket() {
		// E.g. a 6-byte id gives 1+1+6 = 8, so buflen is 11.
		mByteLength = (byte) (0x01 + 1 + mByteDeviceidLen);

		int buflen = 1 + 2 + mByteLength;

		ByteBuffer buffer = ByteBuffer.allocate(buflen);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.putShort(mShortCmd);
		buffer.put(mByteLength);
		buffer.put(mByteParamNO);// ParamNO 1
		buffer.put(mByteDeviceidLen);
		buffer.put(mByteDeviceid);
		buffer.position(0);
		mByteData = new byte[buflen];
		buffer.get(mByteData);
		buffer.clear();

		return CollectPOSBase();
	}
}
