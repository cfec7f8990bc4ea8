/*
 * Reads four bytes at offset as a big-endian int: 01 02 03 04 gives 16909060.
 */
package com.obnenia.app.UI;

public class Util {
	/**
	 * 四个字节转int, 高位在前
	 */
	public static int byteArrayToInt(byte[] b, int offset) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			value = (value << 8) | (b[offset + i] & 0xFF);
		}
		return value;
	}
}
