/*
 * Parses a response frame from received bytes. The byte-array constructor wraps them in a
 * big-endian buffer and sets the expected start-of-frame value; ParaseReturnData then reads the
 * fields, after which getReturnCMD and getData expose the command and payload. The no-arg
 * constructor sets no buffer, so parsing needs the other one.
 */
package com.obnenia.app.protocol.pos;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CPacketPOSReturn 
{
	protected short mShortSOF;
	protected short mShortType;
	protected byte[] mByteAddr = new byte[6];
	protected short mShortCmd;
	protected byte mByteLength;
	protected byte mByteStatus;
	protected byte[] mByteData;//Payload
	protected byte mByteFCS;
	
	public ByteBuffer mBuffer;
	public CPacketPOSReturn()
	{
		super();
	}
	
	public CPacketPOSReturn(byte[] RecData)
	{
		super();
		mBuffer = ByteBuffer.wrap(RecData);
		mBuffer.order(ByteOrder.BIG_ENDIAN);
		initCPacketPOSReturn();
	}
	
	public void initCPacketPOSReturn()
	{
		mShortSOF = CPacketPOSReturnCMD.CMD_POSSOF_RET;
	}
	
	public byte[] getData() {return mByteData;}

	public short getReturnCMD() {return mShortCmd;}

	/*
	 * -1: SOF is error or packet is incomplete.
	 *  1:ParaseReceiveData is Success.
	 * */
    public int ParaseReturnData()
    {
    	int result = 1;
    	//从头开始分析
    	mBuffer.position(0);
    	if (mBuffer.remaining() >= 2 && mBuffer.getShort() == mShortSOF)
    	{
    		// Type, 6-byte address, command and length need 11 more bytes after the SOF; with a
    		// 4-byte payload the full frame is 13 + 4 + 1 FCS byte = 18 bytes.
    		if (mBuffer.remaining() < 2 + mByteAddr.length + 2 + 1)
    			return -1;
    		mShortType = mBuffer.getShort();
    		mBuffer.get(mByteAddr);
    		mShortCmd = mBuffer.getShort();
    		mByteLength = mBuffer.get();
    		// A length of zero reads no payload and leaves mByteData as it was, null on a fresh
    		// object.
    		if (mByteLength >= 1)
    		{
    			if (mBuffer.remaining() < mByteLength)
    				return -1;
    			mByteData = new byte[mByteLength];
    			mBuffer.get(mByteData);
    		}
    		if (!mBuffer.hasRemaining())
    			return -1;
    		mByteFCS = mBuffer.get();
    	}
    	else
    		result = -1;
    	return result;
    }
}
