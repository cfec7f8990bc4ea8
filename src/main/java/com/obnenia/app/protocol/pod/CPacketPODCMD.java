/*
 * Command codes placed at the front of each request's data block, plus the start-of-frame marker.
 * They are written as negative decimals so that the 16-bit patterns in the comments fit a signed
 * short.
 */
package com.obnenia.app.protocol.pod;

/**
 *Air Cleaner Protocol Base
 * 
 *
 */
public class CPacketPODCMD {

	static final short CMD_SWITCH = -20480;// 0xb000;
	static final short CMD_WINDSPEED = -20479;// 0xb001;
	static final short CMD_CHECKTIME = -20478;// 0xb002;
	static final short CMD_SETTIMING = -20477;// 0xb003;
	static final short CMD_SWITCHTIME = -20476;// 0xb004;
	static final short CMD_SETMODEL = -20475;// 0xb005;
	static final short CMD_GETDEVICETIME = -20474;// 0xb006;
	static final short CMD_GETFILTERTIME = -20473;// 0xb007;
	static final short CMD_PODSOF = -3809; // 0xf11f;

}
