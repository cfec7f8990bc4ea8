/*
 * Request frame for air quality with command 0xb009 and a single zero payload byte. collectPacket
 * builds a 4-byte data block, which CollectPODBase frames into 27 bytes.
 */
package com.obnenia.app.protocol.pod;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CPacketPODGetAirQu extends CPacketPODBase {

	public CPacketPODGetAirQu() {
		super();
		mShortCmd = -20471; // 0xb009
	}

	public byte[] collectPacket() {
		mByteLength = 1;
		ByteBuffer buffer = ByteBuffer.allocate(1 + 2 + mByteLength);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.putShort(mShortCmd);
		buffer.put(mByteLength);
		buffer.put((byte) 0x00);
		buffer.position(0);
		mByteData = new byte[1 + 2 + mByteLength];
		buffer.get(mByteData);
		buffer.clear();

		return CollectPODBase();
	}
}
