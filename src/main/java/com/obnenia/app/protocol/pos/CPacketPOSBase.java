/*
 * Frames POS requests: each subclass fills mByteData with its command code, length byte and
 * parameters, then calls CollectPOSBase. CollectPOSBase puts the start code, type 0x5555 and the
 * 6-byte address set at construction in front, and appends an XOR checksum over everything before
 * it. A finished frame is mByteData.length + 11 bytes.
 */
package com.obnenia.app.protocol.pos;

import com.obnenia.app.UI.Applicationwinext;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CPacketPOSBase {
	private final String DEBUG_TAG = "CPacketPOSBase";
    
	protected short mShortSOF;
	protected short mShortType;
	protected byte[] mByteAddr = new byte[6];
	protected short mShortCmd;
	protected byte mByteLength;
	protected byte[] mByteData;
	protected byte mByteFCS;// 验证字节
	
	public ByteBuffer mBuffer ; 
	
	public CPacketPOSBase() {

		initCPacketPOSBase();
	}

	public void initCPacketPOSBase() {
		mShortSOF = CPacketPOSCMD.CMD_POSSOF;

		setType((short) 0x5555);

		// setAddr copies exactly 6 bytes, so the MAC from the application must hold at least 6.
		setAddr(Applicationwinext.getApplication().getByteMac());
	}

	public void setType(short shortType) {
		mShortType = shortType;
	}

	public void setAddr(byte[] byteAddr) {
		System.arraycopy(byteAddr, 0, mByteAddr, 0, 6);
	}

	public void SetCmd(short shortCmd) {
		mShortCmd = shortCmd;
	}

	/**
	 * 组合只有命令的帧 (长度 0), 带参数的子类覆盖
	 */
	public byte[] collectPacket() {
		mByteLength = 0;
		ByteBuffer buffer = ByteBuffer.allocate(2 + 1);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.putShort(mShortCmd);
		buffer.put(mByteLength);
		// The backing array is 3 bytes: command high, command low, 0.
		mByteData = buffer.array();

		return CollectPOSBase();
	}

	/**
	 * 组合帧
	 */
	public byte[] CollectPOSBase() {
		
		byte datalength = 1;
		
		if( mByteData != null )
			datalength = (byte) mByteData.length ;
		
		// The 10 bytes cover the SOF, the type and the address, and mByteData fills the rest.
		mBuffer = ByteBuffer.allocate(datalength+10);
		mBuffer.order(ByteOrder.BIG_ENDIAN);
		mBuffer.putShort(mShortSOF);
		mBuffer.putShort(mShortType);
		mBuffer.put(mByteAddr);

		mBuffer.put(mByteData);

		int nLen = mBuffer.position();
		mBuffer.position(0);
		byte[] datatmp = new byte[nLen];
		mBuffer.get(datatmp);
		mBuffer.clear();
		
		byte temp = getCheck(datatmp);
		byte[] data = new byte[datatmp.length+1];
		System.arraycopy(datatmp, 0, data, 0, datatmp.length);
		data[datatmp.length] = temp;
				
		return data;
	}

	/**
	 * 校验
	 */
	private byte getCheck(byte[] source) {
		// XOR of all bytes, e.g. {0x01, 0x02, 0x04} gives 0x07, so XOR over a whole frame
		// including this byte comes to 0.
		byte temp = source[0];
		for (int i = 1; i < source.length; i++) {
			temp ^= source[i];
		}
		return temp;
	}
}
