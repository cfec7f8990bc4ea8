/*
 * Request frame for a timed on/off entry. setTiming stores the day, the group number, and the open
 * and close hour and minute. collectPacket writes them in that order after the command and length
 * 6.
 */
package com.obnenia.app.protocol.pod;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CPacketPODSetTiming extends CPacketPODBase{
	
	private byte mByteDay;
	private byte mByteGroupNo;
	private byte mByteOpenHour;
	private byte mByteOpenMin;
	private byte mByteCloseHour;
	private byte mByteCloseMin;
	
	

	public CPacketPODSetTiming() {
		super();
		mShortCmd = CPacketPODCMD.CMD_SETTIMING;
	}
	public void setTiming(byte byteDay,byte byteGroupNo,byte byteOpenHour,byte byteOpenMin,
			byte byteCloseHour,byte byteCloseMin) {
		mByteDay = byteDay;
		mByteGroupNo = byteGroupNo;
		mByteOpenHour = byteOpenHour;
		mByteOpenMin = byteOpenMin;
		mByteCloseHour = byteCloseHour;
		mByteCloseMin = byteCloseMin;
	}
	
	public byte[]  collectPacket(){
		mByteLength = 6;
		// 1 + 2 + 6 = 9 bytes: the command short, the length byte and the six timing bytes. Once
		// framed, this becomes 32 bytes.
		ByteBuffer buffer = ByteBuffer.allocate(1+2+mByteLength);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.putShort(mShortCmd);			
		buffer.put(mByteLength);
		buffer.put(mByteDay);
		buffer.put(mByteGroupNo);
		buffer.put(mByteOpenHour);
		buffer.put(mByteOpenMin);
		buffer.put(mByteCloseHour);
		buffer.put(mByteCloseMin);
		
		buffer.position(0);
		mByteData = new byte[1+2+mByteLength];
		buffer.get(mByteData);
		buffer.clear();		
		
		return CollectPODBase();
	}
}
