/*
 * Builds the request that changes a user's interest field. setUserid and setInterest copy their
 * arrays into this object and must both run first; collectPacket then lays out command, length,
 * parameter count, both lengths and both values big-endian in mByteData before CollectPOSBase
 * produces the bytes returned.
 */
package com.obnenia.app.protocol.pos;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CPacketPOSModifyInterest extends CPacketPOSBase 
{
	private final byte mByteParamNO = 2;
	
	private byte mByteUseridLen;
	private byte[] mByteUserid;
	private byte mByteInterestLen;
	private byte[]  mByteInterest;
	
	public CPacketPOSModifyInterest()
	{
		super();
		mShortCmd = CPacketPOSCMD.CMD_MODIFYINTEREST;
	}
	
	public void setUserid(byte[] bytes)
	{
		// A value longer than 127 bytes does not fit the signed length byte this cast produces, so
		// callers must keep each value within that size.
		this.mByteUseridLen = (byte) bytes.length;
		this.mByteUserid = new byte[mByteUseridLen];
		System.arraycopy(bytes, 0, this.mByteUserid, 0 , mByteUseridLen);
	}
	
    public void setInterest(byte[] bytes)
    {
		this.mByteInterestLen = (byte) bytes.length;
		this.mByteInterest = new byte[mByteInterestLen];
		System.arraycopy(bytes, 0, this.mByteInterest, 0, mByteInterestLen);
    }
	
	@Override
	public byte[] collectPacket() 
	{
		// A 10-byte user id and a 5-byte interest give 3 + 10 + 5 = 18, and the buffer adds 3 more
		// for command and length: 21 bytes.
		mByteLength = (byte) (3 + mByteUseridLen + mByteInterestLen);
		//CMD_len_paramno_lenuserid_leninterest_userid_interest
		ByteBuffer _Buf = ByteBuffer.allocate(2 + 1 + mByteLength);
		_Buf.order(ByteOrder.BIG_ENDIAN);
		
		_Buf.putShort(mShortCmd);
		_Buf.put(mByteLength);
		_Buf.put(mByteParamNO);
		_Buf.put(mByteUseridLen);
		_Buf.put(mByteInterestLen);
		_Buf.put(mByteUserid);
		_Buf.put(mByteInterest);
		
		//前面的put方法改变了ByteBuffer的position，故需要重新设置一下position；
		_Buf.position(0);
		mByteData = new byte[2 + 1 + mByteLength];
		_Buf.get(mByteData);
		
		//重新清空_Buf
		_Buf.clear();
		
		return CollectPOSBase();
	}

}
