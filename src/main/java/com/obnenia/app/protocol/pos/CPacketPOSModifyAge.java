/*
 * Builds the modify-age request with the same two-parameter layout as the other profile edits. The
 * second value is the single age byte, so its length field is the constant 1. setUserid must run
 * before collectPacket.
 */
package com.obnenia.app.protocol.pos;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CPacketPOSModifyAge extends CPacketPOSBase {
	private final byte mByteParamNO = 0x02;
	private byte mByteUseridLen;
	private byte[] mByteUserid;
	private byte mByteAge;
	private final byte mByteAgeLen = 0x01;

	public CPacketPOSModifyAge() {
		mShortCmd = CPacketPOSCMD.CMD_MODIFYAGE;

	}

	public void setUserid(byte[] byteUserid) {
		mByteUseridLen = (byte) byteUserid.length;
		mByteUserid = new byte[mByteUseridLen];
		System.arraycopy(byteUserid, 0, mByteUserid, 0, mByteUseridLen);
	}

	public void setAge(byte byteAge) {
		mByteAge = byteAge;
	}

	public byte[] collectPacket() {
		// The trailing 1 is the age byte, so a 4-byte id gives 1+1+1+4+1 = 8 and nlen 11.
		mByteLength = (byte) (0x01 + 1 + 1 + mByteUseridLen + 1);

		int nlen = 1 + 2 + mByteLength;
		ByteBuffer buffer = ByteBuffer.allocate(nlen);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.putShort(mShortCmd);
		buffer.put(mByteLength);
		buffer.put(mByteParamNO);// ParamNO 2
		buffer.put(mByteUseridLen);
		buffer.put(mByteAgeLen);
		buffer.put(mByteUserid);
		buffer.put(mByteAge);

		buffer.position(0);
		mByteData = new byte[nlen];
		buffer.get(mByteData);
		buffer.clear();

		return CollectPOSBase();
	}

}
