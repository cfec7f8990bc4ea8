/*
 * Builds the request that sets a new password for a user. setUserid and setPassword copy their
 * arrays and must both be called first; collectPacket then writes command, length, parameter
 * count, both lengths and both values big-endian into mByteData and returns what CollectPOSBase
 * makes of it.
 */
package com.obnenia.app.protocol.pos;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CPacketPOSSetNewPassword extends CPacketPOSBase
{
	private byte mByteParamNO = 2;
	
	private byte mByteUseridLen;
	private byte[] mByteUserid;
	private byte mBytePasswordLen;
	private byte[] mBytePassword;
	
	public CPacketPOSSetNewPassword()
	{
		super();
		mShortCmd = CPacketPOSCMD.CMD_SETNEWPASSWORD;
	}
	
	public void setUserid(byte[] bytes)
	{
		this.mByteUseridLen = (byte) bytes.length;
		this.mByteUserid = new byte[mByteUseridLen];
		System.arraycopy(bytes, 0, this.mByteUserid, 0 , mByteUseridLen);
	}
	
	public void setPassword(byte[] bytes)
	{
		// The password must fit in 127 bytes for its signed length byte.
		this.mBytePasswordLen = (byte) bytes.length;
		this.mBytePassword = new byte[mBytePasswordLen];
		System.arraycopy(bytes, 0, this.mBytePassword, 0, mBytePasswordLen);
	}
	
	@Override
	public byte[] collectPacket() 
	{
		// An 8-byte user id and a 6-byte password give 3 + 8 + 6 = 17 and a 20-byte buffer.
		mByteLength = (byte) (3 + mByteUseridLen + mBytePasswordLen);
		//CMD_len_paramno_lenuserid_lenpswd_userid_password
		ByteBuffer _Buf = ByteBuffer.allocate(2 + 1 + mByteLength);
		_Buf.order(ByteOrder.BIG_ENDIAN);
		
		_Buf.putShort(mShortCmd);
		_Buf.put(mByteLength);
		_Buf.put(mByteParamNO);
		_Buf.put(mByteUseridLen);
		_Buf.put(mBytePasswordLen);
		_Buf.put(mByteUserid);
		_Buf.put(mBytePassword);
		
		//前面的put方法改变了ByteBuffer的position，故需要重新设置一下position；
		_Buf.position(0);
		mByteData = new byte[2 + 1 + mByteLength];
		_Buf.get(mByteData);
		
		//重新清空_Buf
		_Buf.clear();
		
		return CollectPOSBase();
	}

}
