/*
 * Reply start marker and reply command codes. Each reply is named after the request it answers,
 * and its first hex digit matches that request's last digit, e.g. 0xb002 is answered by 0x200b.
 * The last two need a (short) cast because they exceed the positive short range.
 */
package com.obnenia.app.protocol.pod;

public class CPacketPODReturnCMD {
	public static final short CMD_PODSOF_RET = 0x1ff1;
	public static final short CMD_SWITCH_RET = 0x000b;
	public static final short CMD_WINDSPEED_RET = 0x100b;
	public static final short CMD_CHECKTIME_RET = 0x200b;
	public static final short CMD_SETTIMING_RET = 0x300b;
	public static final short CMD_SWITCHTIME_RET = 0x400b;
	public static final short CMD_SETMODEL_RET = 0x500b;
	public static final short CMD_GETDEVICETIME_RET = 0x600b;
	public static final short CMD_GETFILTERTIME_RET = 0x700b;
	public static final short CMD_GETDEVICEPOWER_RET = (short) 0x800b;
	public static final short CMD_GETAIRQU_RET = (short) 0x900b;
}
