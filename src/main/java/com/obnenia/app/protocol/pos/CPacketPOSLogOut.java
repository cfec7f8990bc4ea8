/*
 * Builds the logout request: collectPacket writes the command, the length, a parameter count of 1,
 * the user-id length and the id from setUserid, which must run first, and CollectPOSBase then
 * frames it.
 */
package com.obnenia.app.protocol.pos;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CPacketPOSLogOut extends CPacketPOSBase {
	private final byte mByteParamNO = 0x01;
	private byte mByteUseridLen;
	private byte[] mByteUserid;

	public CPacketPOSLogOut() {
		mShortCmd = CPacketPOSCMD.CMD_LOGOUT;
	}

	public void setUserid(byte[] byteUserid) {
		mByteUseridLen = (byte) byteUserid.length;
		mByteUserid = new byte[mByteUseridLen];
		System.arraycopy(byteUserid, 0, mByteUserid, 0, mByteUseridLen);
	}

	public byte[] collectPacket() {
		// E.g. a 6-byte id gives 1+1+6 = 8, so buflen is 11 and the frame is 22 bytes.
		mByteLength = (byte) (0x01 + 1 + mByteUseridLen);

		int buflen = 1 + 2 + mByteLength;

		ByteBuffer buffer = ByteBuffer.allocate(buflen);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.putShort(mShortCmd);
		buffer.put(mByteLength);
		buffer.put(mByteParamNO);// ParamNO 1
		buffer.put(mByteUseridLen);
		buffer.put(mByteUserid);

		buffer.position(0);
		mByteData = new byte[buflen];
		buffer.get(mByteData);
		buffer.clear();

		return CollectPOSBase();
	}
}
