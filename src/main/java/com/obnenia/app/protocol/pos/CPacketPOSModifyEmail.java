/*
 * Builds the request that changes a user's email. Call both setters first: they copy a user id and
 * an email, then collectPacket writes the command, length, parameter count, both lengths and both
 * values big-endian into mByteData, and CollectPOSBase turns that into the returned bytes.
 */
package com.obnenia.app.protocol.pos;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CPacketPOSModifyEmail extends CPacketPOSBase
{
	private final byte mByteParamNO = 2;
	
	private byte mByteUseridLen;
	private byte[] mByteUserid;
	private byte mByteEmailLen;
	private byte[] mByteEmail;
	
	public CPacketPOSModifyEmail()
	{
		super();
		mShortCmd = CPacketPOSCMD.CMD_MODIFYEMAIL;
	}
	
	public void setUserid(byte[] bytes)
	{
		this.mByteUseridLen = (byte) bytes.length;
		this.mByteUserid = new byte[mByteUseridLen];
		System.arraycopy(bytes, 0, this.mByteUserid, 0 , mByteUseridLen);
	}
	
	public void setEmail(byte[] bytes)
	{
		this.mByteEmailLen = (byte) bytes.length;
		this.mByteEmail = new byte[mByteEmailLen];
		System.arraycopy(bytes, 0, this.mByteEmail, 0, mByteEmailLen);
	}
	
	@Override
	public byte[] collectPacket() 
	{
		// Counts the parameter byte, the two length bytes and both values, but not the command or
		// this byte itself; an 8-byte user id and a 12-byte email give 23, so the buffer is 26
		// bytes.
		mByteLength = (byte) (3 + mByteUseridLen + mByteEmailLen);
		//CMD_len_paramno_lenuserid_lenemail_userid_email
		ByteBuffer _Buf = ByteBuffer.allocate(2 + 1 + mByteLength);
		_Buf.order(ByteOrder.BIG_ENDIAN);
		
		_Buf.putShort(mShortCmd);
		_Buf.put(mByteLength);
		_Buf.put(mByteParamNO);
		_Buf.put(mByteUseridLen);
		_Buf.put(mByteEmailLen);
		_Buf.put(mByteUserid);
		_Buf.put(mByteEmail);
		
		//前面的put方法改变了ByteBuffer的position，故需要重新设置一下position；
		_Buf.position(0);
		mByteData = new byte[2 + 1 + mByteLength];
		_Buf.get(mByteData);
		
		//重新清空_Buf
		_Buf.clear();
		
		return CollectPOSBase();
	}

}
