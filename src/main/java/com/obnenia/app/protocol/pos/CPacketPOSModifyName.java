/*
 * Builds the request that changes a user's name. The two setters copy a user id and a name and
 * must run before collectPacket, which writes command, length, parameter count, both lengths and
 * both values big-endian into mByteData and returns what CollectPOSBase makes of it.
 */
package com.obnenia.app.protocol.pos;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CPacketPOSModifyName extends CPacketPOSBase
{
	/**
	 * Parameter count written right after the length byte; it is 2 because the packet carries
	 * exactly the user id and the name.
	 */
	private final byte mByteParamNO = 2;
	
	private byte mByteUseridLen;
	private byte[] mByteUserid;
	private byte mByteUserNameLen;
	private byte[] mByteUserName;
	
	public CPacketPOSModifyName()
	{
		super();
		mShortCmd = CPacketPOSCMD.CMD_MODIFYNAME;
	}
	
	public void setUserid(byte[] bytes)
	{
		this.mByteUseridLen = (byte) bytes.length;
		this.mByteUserid = new byte[mByteUseridLen];
		System.arraycopy(bytes, 0, this.mByteUserid, 0 , mByteUseridLen);
	}
	
	public void setUserName(byte[] bytes)
	{
		this.mByteUserNameLen = (byte) bytes.length;
		this.mByteUserName = new byte[mByteUserNameLen];
		System.arraycopy(bytes, 0, this.mByteUserName, 0, mByteUserNameLen);
	}
	
	@Override
	public byte[] collectPacket() 
	{
		// A 6-byte user id and a 9-byte name give 3 + 6 + 9 = 18, so the buffer holds 21 bytes.
		mByteLength = (byte) (3 + mByteUseridLen + mByteUserNameLen);
		//CMD_len_paramno_lenuserid_lenusername_userid_username
		ByteBuffer _Buf = ByteBuffer.allocate(2 + 1 + mByteLength);
		_Buf.order(ByteOrder.BIG_ENDIAN);
		
		_Buf.putShort(mShortCmd);
		_Buf.put(mByteLength);
		_Buf.put(mByteParamNO);
		_Buf.put(mByteUseridLen);
		_Buf.put(mByteUserNameLen);
		_Buf.put(mByteUserid);
		_Buf.put(mByteUserName);
		
		//前面的put方法改变了ByteBuffer的position，故需要重新设置一下position；
		_Buf.position(0);
		mByteData = new byte[2 + 1 + mByteLength];
		_Buf.get(mByteData);
		
		//重新清空_Buf
		_Buf.clear();
		
		return CollectPOSBase();
	}

}
