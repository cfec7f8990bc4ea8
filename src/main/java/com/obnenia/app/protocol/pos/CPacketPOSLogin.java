/*
 * Builds the login request: setUserid and setPassword copy the two values, and collectPacket
 * writes the command, the length, a parameter count of 2, both lengths and then the user id and
 * password. CollectPOSBase frames the result with the checksum. Both setters must be called first.
 */
package com.obnenia.app.protocol.pos;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CPacketPOSLogin extends CPacketPOSBase {
	private final byte mByteParamNO = 0x02;

	private byte mByteUseridLen;
	private byte[] mByteUserid;
	private byte mBytePasswordLen;
	private byte[] mBytePassword;

	public CPacketPOSLogin() {
		mShortCmd = CPacketPOSCMD.CMD_LOGIN;
	}

	public void setUserid(byte[] byteUserid) {
		mByteUseridLen = (byte) byteUserid.length;
		mByteUserid = new byte[mByteUseridLen];
		System.arraycopy(byteUserid, 0, mByteUserid, 0, mByteUseridLen);
	}

	public void setPassword(byte[] bytePassword) {
		mBytePasswordLen = (byte) bytePassword.length;
		mBytePassword = new byte[mBytePasswordLen];
		System.arraycopy(bytePassword, 0, mBytePassword, 0, mBytePasswordLen);
	}

	public byte[] collectPacket() {
		// E.g. a 5-byte id and a 6-byte password give 1+1+1+5+6 = 14, so the buffer is 17 and the
		// frame is 28 bytes. The sum must stay below 128 to fit the byte.
		mByteLength = (byte) (0x01 + 1 + 1 + mByteUseridLen
				+ mBytePasswordLen);

		ByteBuffer buffer = ByteBuffer.allocate(mByteLength + 2 + 1);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.putShort(mShortCmd);
		buffer.put(mByteLength);
		buffer.put(mByteParamNO);// ParamNO 2
		buffer.put(mByteUseridLen);
		buffer.put(mBytePasswordLen);
		buffer.put(mByteUserid);
		buffer.put(mBytePassword);

		buffer.position(0);
		mByteData = new byte[mByteLength + 2 + 1];
		buffer.get(mByteData);
		buffer.clear();

		return CollectPOSBase();
	}
}
