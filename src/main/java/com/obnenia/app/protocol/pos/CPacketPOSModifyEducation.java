/*
 * Builds the modify-education request: setUserid and setEducation copy the two values, and
 * collectPacket writes the command, the length, a parameter count of 2, both lengths and then the
 * id and education before CollectPOSBase frames it with the checksum. Both setters must be called
 * first.
 */
package com.obnenia.app.protocol.pos;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CPacketPOSModifyEducation extends CPacketPOSBase {
	private final byte mByteParamNO = 0x02;
	private byte mByteUseridLen;
	private byte[] mByteUserid;
	private byte mByteEducationLen;
	private byte[] mByteEducation;

	public CPacketPOSModifyEducation() {
		mShortCmd = CPacketPOSCMD.CMD_MODIFYEDUCATION;
	}

	public void setUserid(byte[] byteUserid) {
		mByteUseridLen = (byte) byteUserid.length;
		mByteUserid = new byte[mByteUseridLen];
		System.arraycopy(byteUserid, 0, mByteUserid, 0, mByteUseridLen);
	}

	public void setEducation(byte[] byteEducation) {
		// An education value over 127 bytes casts negative here and the allocation throws.
		mByteEducationLen = (byte) byteEducation.length;
		mByteEducation = new byte[mByteEducationLen];
		System.arraycopy(byteEducation, 0, mByteEducation, 0,
				mByteEducationLen);
	}

	public byte[] collectPacket() {
		// E.g. a 4-byte id and an 8-byte value give 1+1+1+4+8 = 15, so nlen is 18 and the frame is
		// 29 bytes.
		mByteLength = (byte) (0x01 + 1 + 1 + mByteUseridLen + mByteEducationLen);

		int nlen = 1 + 2 + mByteLength;
		ByteBuffer buffer = ByteBuffer.allocate(nlen);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.putShort(mShortCmd);
		buffer.put(mByteLength);
		buffer.put(mByteParamNO);// ParamNO 2
		buffer.put(mByteUseridLen);
		buffer.put(mByteEducationLen);
		buffer.put(mByteUserid);
		buffer.put(mByteEducation);
		buffer.position(0);
		mByteData = new byte[nlen];
		buffer.get(mByteData);
		buffer.clear();

		return CollectPOSBase();
	}
}
