/*
 * Builds the request that changes a user's phone number. setUserid and setPhone copy their arrays
 * and must both run first; collectPacket then writes command, length, parameter count, both
 * lengths and both values big-endian into mByteData, and CollectPOSBase produces the returned
 * bytes.
 */
package com.obnenia.app.protocol.pos;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CPacketPOSModifyPhone extends CPacketPOSBase
{
	private final byte mByteParamNO = 2;
	
	private byte mByteUseridLen;
	private byte[] mByteUserid;
	private byte mBytePhoneLen;
	private byte[] mBytePhone;
	
	public CPacketPOSModifyPhone()
	{
		super();
		mShortCmd = CPacketPOSCMD.CMD_MODIFYPHONE;
	}
	
	public void setUserid(byte[] bytes)
	{
		this.mByteUseridLen = (byte) bytes.length;
		this.mByteUserid = new byte[mByteUseridLen];
		System.arraycopy(bytes, 0, this.mByteUserid, 0 , mByteUseridLen);
	}
	
    public void setPhone(byte[] bytes)
    {
		this.mBytePhoneLen = (byte) bytes.length;
		this.mBytePhone = new byte[mBytePhoneLen];
		System.arraycopy(bytes, 0, this.mBytePhone, 0, mBytePhoneLen);
    }
	
	@Override
	public byte[] collectPacket() 
	{
		// An 8-byte user id and an 11-byte phone give 3 + 8 + 11 = 22 and a 25-byte buffer.
		mByteLength = (byte) (3 + mByteUseridLen + mBytePhoneLen);
		//CMD_len_paramno_lenuserid_lenphone_userid_phone
		ByteBuffer _Buf = ByteBuffer.allocate(2 + 1 + mByteLength);
		_Buf.order(ByteOrder.BIG_ENDIAN);
		
		_Buf.putShort(mShortCmd);
		_Buf.put(mByteLength);
		_Buf.put(mByteParamNO);
		_Buf.put(mByteUseridLen);
		_Buf.put(mBytePhoneLen);
		_Buf.put(mByteUserid);
		_Buf.put(mBytePhone);
		
		//前面的put方法改变了ByteBuffer的position，故需要重新设置一下position；
		_Buf.position(0);
		// mByteData holds the whole frame, command and length byte included, copied from the
		// rewound buffer.
		mByteData = new byte[2 + 1 + mByteLength];
		_Buf.get(mByteData);
		
		//重新清空_Buf
		_Buf.clear();
		
		return CollectPOSBase();
	}

}
