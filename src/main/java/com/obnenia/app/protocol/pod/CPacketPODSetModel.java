/*
 * Request frame that sets a model byte and a status byte. setModel stores them, and collectPacket
 * emits command, length 2, model and status as the data block.
 */
package com.obnenia.app.protocol.pod;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CPacketPODSetModel extends CPacketPODBase {

	private byte mByteModel;
	private byte mByteStatus;
	
	
	public CPacketPODSetModel() {
		super();
		mShortCmd = CPacketPODCMD.CMD_SETMODEL;
	}
	/**
	 * Must be called before collectPacket; otherwise both bytes go out as zero.
	 */
	public void setModel(byte byteModel, byte byteStatus) {
		mByteModel = byteModel;
		mByteStatus = byteStatus;
	}
	
	public byte[]  collectPacket(){
		mByteLength = 2;
		ByteBuffer buffer = ByteBuffer.allocate(1+2+mByteLength);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.putShort(mShortCmd);			
		buffer.put(mByteLength);
		buffer.put(mByteModel);
		buffer.put(mByteStatus);
		buffer.position(0);
		mByteData = new byte[1+2+mByteLength];
		buffer.get(mByteData);
		buffer.clear();		
		
		return CollectPODBase();
	}
}
