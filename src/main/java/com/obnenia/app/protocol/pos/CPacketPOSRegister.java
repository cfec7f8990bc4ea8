package com.obnenia.app.protocol.pos;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CPacketPOSRegister extends CPacketPOSBase 
{
	private byte mByteParamNO = 0x02;
	
	private byte mByteMacAddrLen;
	private byte[] mByteMacAddr;
	private byte mBytePhoneNumLen;
	private byte[] mBytePhoneNum;
	
	public CPacketPOSRegister()
	{
		super();
		mShortCmd = CPacketPOSCMD.CMD_REGISTER;
	}
	

	
	/**
	 * This and setMacAddr must be called before collectPacket; each value must fit in 127 bytes
	 * for its signed length byte.
	 */
	public void setPhoneNum(byte[] bytes)
	{
		this.mBytePhoneNumLen = (byte) bytes.length;
		this.mBytePhoneNum = new byte[mBytePhoneNumLen];
		System.arraycopy(bytes, 0, this.mBytePhoneNum, 0, mBytePhoneNumLen);
	}
	
	public void setMacAddr(byte[] bytes)
	{
		this.mByteMacAddrLen = (byte) bytes.length;
		this.mByteMacAddr = new byte[mByteMacAddrLen];
		System.arraycopy(bytes, 0, this.mByteMacAddr, 0, mByteMacAddrLen);
	}

	@Override
	public byte[] collectPacket() 
	{
		// ParamNO and two length bytes, then the MAC and the phone; a 6-byte MAC and an 11-byte
		// phone give 20, and a 23-byte buffer.
		mByteLength = (byte) (1 + 1 + 1 + mByteMacAddrLen + mBytePhoneNumLen);
		ByteBuffer _Buf = ByteBuffer.allocate(2 + 1 + mByteLength);
		_Buf.order(ByteOrder.BIG_ENDIAN);
		
		
		_Buf.putShort(mShortCmd);
		_Buf.put(mByteLength);
		_Buf.put(mByteParamNO);
		_Buf.put(mByteMacAddrLen);
		_Buf.put(mBytePhoneNumLen);
		_Buf.put(mByteMacAddr);
		_Buf.put(mBytePhoneNum);

		//前面的put方法改变了ByteBuffer的position，故需要重新设置一下position；
		_Buf.position(0);
		mByteData = new byte[2 + 1 + mByteLength];
		_Buf.get(mByteData);
		
		//重新清空_Buf
		_Buf.clear();
		
		return CollectPOSBase();
	}
	
	

}
