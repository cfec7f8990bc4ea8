/*
 * Builds the modify-work request: setUserid and setWork copy the two values, and collectPacket
 * writes the command, the length, a parameter count of 2, both lengths and then both values before
 * CollectPOSBase frames it. Both setters must run before collectPacket.
 */
package com.obnenia.app.protocol.pos;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CPacketPOSModdifyWork extends CPacketPOSBase {
	private final byte mByteParamNO = 0x02;
	private byte mByteUseridLen;
	private byte[] mByteUserid;
	private byte mByteWorkLen;
	private byte[] mByteWork;

	public CPacketPOSModdifyWork() {
		mShortCmd = CPacketPOSCMD.CMD_MODIFYWORK;

	}

	public void setUserid(byte[] byteUserid) {
		mByteUseridLen = (byte) byteUserid.length;
		mByteUserid = new byte[mByteUseridLen];
		System.arraycopy(byteUserid, 0, mByteUserid, 0, mByteUseridLen);
	}

	public void setWork(byte[] byteWork) {
		// Over 127 bytes, the cast length turns negative and the allocation throws.
		mByteWorkLen = (byte) byteWork.length;
		mByteWork = new byte[mByteWorkLen];
		System.arraycopy(byteWork, 0, mByteWork, 0, mByteWorkLen);
	}

	public byte[] collectPacket() {
		// E.g. a 4-byte id and a 10-byte work value give 1+1+1+4+10 = 17, so nlen is 20 and the
		// frame is 31 bytes.
		mByteLength = (byte) (0x01 + 1 + 1 + mByteUseridLen + mByteWorkLen);

		int nlen = 1 + 2 + mByteLength;
		ByteBuffer buffer = ByteBuffer.allocate(nlen);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.putShort(mShortCmd);
		buffer.put(mByteLength);
		buffer.put(mByteParamNO);// ParamNO 2
		buffer.put(mByteUseridLen);
		buffer.put(mByteWorkLen);
		buffer.put(mByteUserid);
		buffer.put(mByteWork);
		buffer.position(0);
		mByteData = new byte[nlen];
		buffer.get(mByteData);
		buffer.clear();

		return CollectPOSBase();
	}
}
