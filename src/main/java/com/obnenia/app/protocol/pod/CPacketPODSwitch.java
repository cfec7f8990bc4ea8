/*
 * Request frame for the switch command, with one payload byte set through setSwitch. collectPacket
 * builds a 4-byte data block, which CollectPODBase frames into 27 bytes.
 */
package com.obnenia.app.protocol.pod;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CPacketPODSwitch extends CPacketPODBase{
	private byte mByteSwitch;
	public CPacketPODSwitch(){
		super();
		mShortCmd = CPacketPODCMD.CMD_SWITCH;
	}
	
	/**
	 * If this is never called, the switch byte is sent as zero.
	 */
	public void setSwitch(byte byteswitch) {
		mByteSwitch = byteswitch;
	}
	public byte[] collectPacket(){
		mByteLength = 1;
		ByteBuffer buffer = ByteBuffer.allocate(1+2+mByteLength);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.putShort(mShortCmd);			
		buffer.put(mByteLength);
		buffer.put(mByteSwitch);
		buffer.position(0);
		mByteData = new byte[1+2+mByteLength];
		buffer.get(mByteData);
		buffer.clear();		
		
		return CollectPODBase();
	}
}
