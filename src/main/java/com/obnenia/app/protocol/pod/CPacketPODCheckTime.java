/*
 * Request frame carrying a 7-byte time value. setTime copies it in, and collectPacket puts the
 * command, length 7 and those bytes into mByteData before framing.
 */
package com.obnenia.app.protocol.pod;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CPacketPODCheckTime extends CPacketPODBase {

	private byte[] mByteTime = new byte[7];

	public CPacketPODCheckTime() {
		super();
		mShortCmd = CPacketPODCMD.CMD_CHECKTIME;
	}

	public void setTime(byte[] byteTime) {
		// Exactly 7 bytes are copied, so the source must hold at least 7; if setTime is never
		// called, seven zero bytes are sent.
		System.arraycopy(byteTime, 0, mByteTime, 0, 7);
	}

	public byte[] collectPacket() {
		mByteLength = 7;
		ByteBuffer buffer = ByteBuffer.allocate(1 + 2 + mByteLength);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.putShort(mShortCmd);
		buffer.put(mByteLength);
		buffer.put(mByteTime);
		buffer.position(0);
		mByteData = new byte[1 + 2 + mByteLength];
		buffer.get(mByteData);
		buffer.clear();

		return CollectPODBase();
	}

}
