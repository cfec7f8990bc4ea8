/*
 * Builds the modify-constell request: setUserid and setConstell copy the two values, and
 * collectPacket writes the command, the length, a parameter count of 2, both lengths and then both
 * values before CollectPOSBase frames it with the checksum. Both setters must be called first.
 */
package com.obnenia.app.protocol.pos;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CPacketPOSModifyConstell extends CPacketPOSBase {
	private final byte mByteParamNO = 0x02;
	private byte mByteUseridLen;
	private byte[] mByteUserid;
	private byte mByteConstellLen;
	private byte[] mByteConstell;

	public CPacketPOSModifyConstell() {
		mShortCmd = CPacketPOSCMD.CMD_MODIFYCONSTELL;
	}

	public void setUserid(byte[] byteUserid) {
		mByteUseridLen = (byte) byteUserid.length;
		mByteUserid = new byte[mByteUseridLen];
		System.arraycopy(byteUserid, 0, mByteUserid, 0, mByteUseridLen);
	}

	public void setConstell(byte[] byteConstell) {
		// Lengths over 127 cast to a negative number and the allocation throws.
		mByteConstellLen = (byte) byteConstell.length;
		mByteConstell = new byte[mByteConstellLen];
		System.arraycopy(byteConstell, 0, mByteConstell, 0, mByteConstellLen);
	}

	public byte[] collectPacket() {
		// E.g. a 4-byte id and a 3-byte value give 1+1+1+4+3 = 10, so nlen is 13 and the frame is
		// 24 bytes.
		mByteLength = (byte) (0x01 + 1 + 1 + mByteUseridLen
				+ mByteConstellLen);

		int nlen = 1 + 2 + mByteLength;
		ByteBuffer buffer = ByteBuffer.allocate(nlen);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.putShort(mShortCmd);
		buffer.put(mByteLength);
		buffer.put(mByteParamNO);// ParamNO 2
		buffer.put(mByteUseridLen);
		buffer.put(mByteConstellLen);
		buffer.put(mByteUserid);
		buffer.put(mByteConstell);
		buffer.position(0);
		mByteData = new byte[nlen];
		buffer.get(mByteData);
		buffer.clear();

		return CollectPOSBase();
	}
}
