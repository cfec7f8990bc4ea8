/*
 * Builds the modify-country request: setUserid and setCountry copy the two values, and
 * collectPacket writes the command, the length, a parameter count of 2, both lengths and then the
 * id and country before CollectPOSBase frames it with the checksum. Both setters must be called
 * first.
 */
package com.obnenia.app.protocol.pos;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CPacketPOSModifyCountry extends CPacketPOSBase {
	private final byte mByteParamNO = 0x02;
	private byte mByteUseridLen;
	private byte[] mByteUserid;
	private byte mByteCountryLen;
	private byte[] mByteCountry;

	public CPacketPOSModifyCountry() {
		mShortCmd = CPacketPOSCMD.CMD_MODIFYCOUNTRY;
	}

	public void setUserid(byte[] byteUserid) {
		mByteUseridLen = (byte) byteUserid.length;
		mByteUserid = new byte[mByteUseridLen];
		System.arraycopy(byteUserid, 0, mByteUserid, 0, mByteUseridLen);
	}

	public void setCountry(byte[] byteCountry) {
		// A country value over 127 bytes casts negative here and the allocation throws.
		mByteCountryLen = (byte) byteCountry.length;
		mByteCountry = new byte[mByteCountryLen];
		System.arraycopy(byteCountry, 0, mByteCountry, 0, mByteCountryLen);
	}

	public byte[] collectPacket() {
		// E.g. a 4-byte id and a 2-byte country give 1+1+1+4+2 = 9, so nlen is 12 and the frame is
		// 23 bytes.
		mByteLength = (byte) (0x01 + 1 + 1 + mByteUseridLen + mByteCountryLen);

		int nlen = 1 + 2 + mByteLength;
		ByteBuffer buffer = ByteBuffer.allocate(nlen);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.putShort(mShortCmd);
		buffer.put(mByteLength);
		buffer.put(mByteParamNO);// ParamNO 2
		buffer.put(mByteUseridLen);
		buffer.put(mByteCountryLen);
		buffer.put(mByteUserid);
		buffer.put(mByteCountry);
		buffer.position(0);
		mByteData = new byte[nlen];
		buffer.get(mByteData);
		buffer.clear();

		return CollectPOSBase();
	}
}
