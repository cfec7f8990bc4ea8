/*
 * Builds the POD switch-time command: setTiming stores the day and disabled bytes, and
 * collectPacket packs the command code, a length of 2 and those bytes big-endian into mByteData
 * before CollectPODBase runs.
 */
package com.obnenia.app.protocol.pod;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CPacketPODSwitchTime extends CPacketPODBase {
	private byte mByteDay;
	private byte mByteDisabled;

	public CPacketPODSwitchTime() {
		mShortCmd = CPacketPODCMD.CMD_SWITCHTIME;
	}

	public void setTiming(byte byteDay, byte byteDisabled) {
		mByteDay = byteDay;
		mByteDisabled = byteDisabled;
	}

	public byte[] collectPacket() {
		mByteLength = 0x02;
		// Two command bytes, one length byte and two payload bytes make 5, so setTiming(3, 1) ends
		// mByteData with 0x02, 0x03, 0x01.
		int nlen = 1 + 2 + mByteLength;
		ByteBuffer buffer = ByteBuffer.allocate(nlen);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.putShort(mShortCmd);
		buffer.put(mByteLength);
		buffer.put(mByteDay);
		buffer.put(mByteDisabled);
		buffer.position(0);
		mByteData = new byte[nlen];
		buffer.get(mByteData);
		buffer.clear();

		// CollectPODBase reads mByteData, so mByteData has to be filled first.
		return CollectPODBase();
	}

}
