/*
 * Command codes for the POS frames. The start code and every command are negative shorts, so their
 * 16-bit big-endian forms have the top bit set.
 */
package com.obnenia.app.protocol.pos;

public class CPacketPOSCMD {
	/**
	 * Written big-endian, -0x0FF1 goes out as 0xF0 0x0F.
	 */
	public static final short CMD_POSSOF = -0x0FF1;

	public static final short CMD_REGISTER = -0x6000;
	/**
	 * -0x5FFF goes out as 0xA0 0x01. The values below are not in numeric order, so check every one
	 * before adding a code.
	 */
	public static final short CMD_LOGIN = -0x5FFF;
	public static final short CMD_FORGETPASS = -0x5FFE;
	public static final short CMD_SETNEWPASSWORD = -0x5FFD;
	public static final short CMD_BINGDEVICE = -0x5FFC;
	public static final short CMD_MODIFYNAME = -0x5FFB;
	public static final short CMD_MODIFYSEX = -0x5FFA;
	public static final short CMD_MODIFYAGE = -0x5FF8;
	public static final short CMD_MODIFYCOUNTRY = -0x5FF7;
	public static final short CMD_MODIFYEMAIL = -0x5FF9;
	public static final short CMD_MODIFYINTEREST = -0x5F5C;
	public static final short CMD_MODIFYPHONE = -0x5F5E;
	public static final short CMD_MODIFYEDUCATION = -0x5F5D;
	public static final short CMD_MODIFYCONSTELL = -0x5F5F;
	public static final short CMD_MODIFYWORK = -0x5F60;

	public static final short CMD_KEEPALIVE = -0x5F01;
	public static final short CMD_LOGOUT = -0x5F5B;
}
