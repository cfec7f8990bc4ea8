/*
 * Parses one reply frame from the device. The constructor wraps the received bytes, and
 * ParaseReturnData walks the start marker, type, MAC, device id, command, length and payload. It
 * returns 1 when all of them fit, or -1 as soon as one is missing. The getters are meaningful only
 * after a return of 1.
 */
package com.obnenia.app.protocol.pod;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CPacketPODReturn {
	protected short mShortSOF; /*
								 * start of message 2, high order 1, low for
								 * version
								 */
	protected short mShortType; /* types of message */
	protected byte[] mBytePAddr = new byte[6]; /* IEEE mac address */
	protected byte[] mByteDAddr = new byte[12]; /* Device id */
	protected short mShortCmd; /* command */
	protected byte[] mByteData;
	protected byte mByteLength; /* data length */
	protected byte mByteFCS; /* length validate code */
	public ByteBuffer mBuffer;

	public CPacketPODReturn(byte[] aData) {
		// wrap shares aData, so changes made to that array before parsing are seen by the parse.
		mBuffer = ByteBuffer.wrap(aData);
		mBuffer.order(ByteOrder.BIG_ENDIAN);
		initCPacketPODReturn();
	}

	public void initCPacketPODReturn() {
		mShortSOF = CPacketPODReturnCMD.CMD_PODSOF_RET;
	}

	public short getType() {
		return mShortType;
	}

	public byte[] getPAddr() {
		return mBytePAddr;
	}

	public byte[] getDAddr() {
		return mByteDAddr;
	}

	public byte[] getData() {
		return mByteData;
	}

	public short getReturnCMD() {
		return mShortCmd;
	}

	// 解析返回的数据
	public int ParaseReturnData() {

		mBuffer.position(0);
		if (mBuffer.remaining() < 2) {
			return -1;
		}
		short byteSof = mBuffer.getShort();
		if (byteSof != mShortSOF) {
			// 没用找到起始位
			return -1;
		}

		// After the marker, 23 bytes must follow: type 2, MAC 6, device id 12, command 2 and
		// length 1.
		if (mBuffer.remaining() < 2 + mBytePAddr.length + mByteDAddr.length + 2 + 1) {
			return -1;
		}
		mShortType = mBuffer.getShort();
		mBuffer.get(mBytePAddr);
		mBuffer.get(mByteDAddr);
		mShortCmd = mBuffer.getShort();

		mByteLength = mBuffer.get();
		// The length byte is signed, so values above 127 read as negative and are rejected. A
		// length of 5 needs 6 more bytes: the payload plus the trailing check byte.
		if (mByteLength < 0 || mBuffer.remaining() < mByteLength + 1) {
			return -1;
		}

		mByteData = new byte[mByteLength];
		mBuffer.get(mByteData);

		mByteFCS = mBuffer.get();
		return 1;
	}
}
