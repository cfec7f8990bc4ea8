/*
 * Builds outgoing frames for the device. The constructor fills a fixed 22-byte header: start
 * marker, type 0x5555, and the 6-byte MAC and 12-byte device id taken from the application. A
 * subclass then puts its command, length byte and payload into mByteData before calling
 * CollectPODBase. That method writes the header and then mByteData, and appends one XOR checksum
 * byte over everything before it.
 */
package com.obnenia.app.protocol.pod;

import com.obnenia.app.UI.Applicationwinext;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Pod Packet Protocol Base
 * 
 *
 */
public class CPacketPODBase {

	protected short mShortSOF; /*
								 * start of message 1, high order 1, low for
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

	public CPacketPODBase() {
		initCPacketPODBase();
	}

	public void initCPacketPODBase() {
		mShortSOF = CPacketPODCMD.CMD_PODSOF;
		setType((short) 21845); // 0x5555
		// Both sources must hold at least 6 and 12 bytes, or arraycopy throws; only that many
		// bytes are kept.
		setPAddr(Applicationwinext.getApplication().getByteMac());
		setDAddr(Applicationwinext.getApplication().getDeviceID());
	}

	private void setType(short shortType) {
		mShortType = shortType;
	}

	private void setPAddr(byte[] byteAddr) {
		System.arraycopy(byteAddr, 0, mBytePAddr, 0, 6);
	}

	private void setDAddr(byte[] byteAddr) {
		System.arraycopy(byteAddr, 0, mByteDAddr, 0, 12);
	}

	protected void SetCmd(short shortCmd) {
		mShortCmd = shortCmd;
	}

	public byte[] CollectPODBase() {
		int datalength = 1;
		if (mByteData != null) {

			datalength = (byte) mByteData.length;
		}

		// The 22 covers SOF, type, PAddr and DAddr. For example, a 4-byte mByteData (command,
		// length, one payload byte) gives a 26-byte buffer and a 27-byte returned frame.
		mBuffer = ByteBuffer.allocate(datalength + 22);
		mBuffer.order(ByteOrder.BIG_ENDIAN);
		mBuffer.putShort(mShortSOF);
		mBuffer.putShort(mShortType);
		mBuffer.put(mBytePAddr);
		mBuffer.put(mByteDAddr);
		mBuffer.put(mByteData);
		int nLen = mBuffer.position();
		mBuffer.position(0);
		byte[] datatmp = new byte[nLen];
		mBuffer.get(datatmp);
		mBuffer.clear();

		// append XOR checksum of all preceding bytes
		byte temp = getCheck(datatmp);
		byte[] data = new byte[datatmp.length + 1];
		System.arraycopy(datatmp, 0, data, 0, datatmp.length);
		data[datatmp.length] = temp;
		return data;
	}

	/**
	 * XORs every byte together, e.g. 0x01, 0x02 and 0x04 give 0x07. It needs at least one byte,
	 * and CollectPODBase always passes at least 22.
	 */
	private byte getCheck(byte[] str) {
		byte temp = str[0];
		for (int i = 1; i < str.length; i++)
			temp = (byte) (str[i] ^ temp);
		return temp;
	}
}
