/*
 * Holds the 16-bit codes found in response frames: CMD_POSSOF_RET is the start-of-frame marker
 * CPacketPOSReturn checks first, and the others are compared with the value its getReturnCMD
 * returns.
 */
package com.obnenia.app.protocol.pos;

public class CPacketPOSReturnCMD 
{
	/**
	 * The (short) cast lets codes above 0x7FFF compile, so 0xFF0A is stored as -246, the same
	 * signed value getShort reads from a big-endian frame.
	 */
	public static final short	CMD_KEEPALIVE_RET		= (short) 0xFF0A;
	public static final short	CMD_POSSOF_RET		 	= (short) 0x0FF0;
	/**
	 * Every code here except the start-of-frame marker has 0x0A as its low byte; this one is
	 * 0x000A.
	 */
	public static final short	CMD_REGISTER_RET		= (short) 0x0A;
	public static final short	CMD_LOGIN_RET			= (short) 0x100A;
	public static final short	CMD_FORGETPASS_RET	 	= (short) 0x200A;
	public static final short	CMD_LOGOUT_RET	   	    = (short) 0x5A0A;
	public static final short	CMD_BINGDEVICE_RET	    = (short) 0x400A;
	public static final short	CMD_MODIFYNAME_RET	 	= (short) 0x500A;
	public static final short	CMD_MODIFYSEX_RET	  	= (short) 0x600A;
	public static final short	CMD_MODIFYEMAIL_RET	    = (short) 0x700A;
	public static final short	CMD_MODIFYAGE_RET		= (short) 0x800A;
	public static final short	CMD_SETNEWPASSWORD_RET	= (short) 0x300A;
	
	public static final short	CMD_MODIFYPHONE_RET	 	= (short) 0x2A0A;
	public static final short	CMD_MODIFYWORK_RET	 	= (short) 0x0A0A;
	public static final short	CMD_MODIFYEDUCATION_RET	= (short) 0x3A0A;
	public static final short	CMD_MODIFYINTEREST_RET	= (short) 0x4A0A;
	public static final short	CMD_MODIFYCOUNTRY_RET   = (short) 0x900A;
	public static final short	CMD_MODIFYCONSTELL_RET  = (short) 0x1A0A;
	public static final short	CMD_GETAIRQU_RET        = (short) 0x8A0A;
	public static final short	CMD_GETDIVCEPOWER_RET	= (short) 0x9A0A;
	public static final short	CMD_GETDEVICEOPEN_RET	= (short) 0x7A0A;
}
