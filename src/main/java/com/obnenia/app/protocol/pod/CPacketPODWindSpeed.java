/*
 * Builds the POD wind-speed command: collectPacket writes the command code, a length of 1 and the
 * byte from setWindSpeed into mByteData, and CollectPODBase then finishes the frame.
 */
package com.obnenia.app.protocol.pod;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CPacketPODWindSpeed extends CPacketPODBase {
	private byte mByteWindSpeed;

	public CPacketPODWindSpeed() {
		mShortCmd = CPacketPODCMD.CMD_WINDSPEED;
	}

	public void setWindSpeed(byte byteWindSpeed) {
		mByteWindSpeed = byteWindSpeed;
	}

	public byte[] collectPacket() {
		mByteLength = 0x01;
		// This gives 4 bytes, and a speed that was never set goes out as 0.
		int nlen = 1 + 2 + mByteLength;
		ByteBuffer buffer = ByteBuffer.allocate(nlen);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.putShort(mShortCmd);
		buffer.put(mByteLength);
		buffer.put(mByteWindSpeed);
		buffer.position(0);
		mByteData = new byte[nlen];
		buffer.get(mByteData);
		buffer.clear();

		return CollectPODBase();
	}

}
