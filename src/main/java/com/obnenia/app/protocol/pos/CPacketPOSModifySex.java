/*
 * Builds the request that changes a user's sex, sent as a single byte after the user id. Both
 * setters must run before collectPacket, which writes the fields big-endian into mByteData for
 * CollectPOSBase.
 */
package com.obnenia.app.protocol.pos;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CPacketPOSModifySex extends CPacketPOSBase
{
    private final byte mByteParamNO = 2;
	
	private byte mByteUseridLen;
	private byte[] mByteUserid;
	
	private byte mByteSex;
	
	public CPacketPOSModifySex()
	{
		super();
		mShortCmd = CPacketPOSCMD.CMD_MODIFYSEX;
	}
	
	public void setUserid(byte[] bytes)
	{
		this.mByteUseridLen = (byte) bytes.length;
		this.mByteUserid = new byte[mByteUseridLen];
		System.arraycopy(bytes, 0, this.mByteUserid, 0 , mByteUseridLen);
	}
	
   public void setSex(byte[] bytes)
   {
	   // Only the first byte of the array is kept; an empty array throws
	   // ArrayIndexOutOfBoundsException.
	   this.mByteSex = bytes[0];
   }
   
	@Override
	public byte[] collectPacket() 
	{
		mByteLength = (byte) (3 + mByteUseridLen + 1);
		//CMD_len_paramno_lenuserid_lensex_userid_sex
		ByteBuffer _Buf = ByteBuffer.allocate(2 + 1 + mByteLength);
		_Buf.order(ByteOrder.BIG_ENDIAN);
		
		_Buf.putShort(mShortCmd);
		_Buf.put(mByteLength);
		_Buf.put(mByteParamNO);
		_Buf.put(mByteUseridLen);
		// Fixed length byte for the one sex byte, matching the trailing 1 in mByteLength; an
		// 8-byte user id gives a length of 12 and a 15-byte buffer.
		_Buf.put((byte) 1);
		_Buf.put(mByteUserid);
		_Buf.put(mByteSex);
		
		//前面的put方法改变了ByteBuffer的position，故需要重新设置一下position；
		_Buf.position(0);
		mByteData = new byte[2 + 1 + mByteLength];
		_Buf.get(mByteData);
		
		//重新清空_Buf
		_Buf.clear();
		
		return CollectPOSBase();
	}

}
