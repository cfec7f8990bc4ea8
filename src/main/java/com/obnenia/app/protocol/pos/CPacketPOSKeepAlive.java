/*
 * Builds the keep-alive request: a command code plus a zero length byte with no parameters, which
 * CollectPOSBase frames into 14 bytes.
 */
package com.obnenia.app.protocol.pos;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CPacketPOSKeepAlive extends CPacketPOSBase {

	public CPacketPOSKeepAlive() {
		mShortCmd = CPacketPOSCMD.CMD_KEEPALIVE;
	}

	public byte[] collectPacket() {
		mByteLength = 0x01;

		int dataLen = 1 + 1 + mByteLength;

		ByteBuffer buffer = ByteBuffer.allocate(dataLen);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.putShort(mShortCmd);
		// A literal 0 goes out as the length byte, not mByteLength.
		buffer.put((byte) 0);
		buffer.position(0);
		mByteData = new byte[dataLen];
		buffer.get(mByteData);
		buffer.clear();

		return CollectPOSBase();
	}

}
