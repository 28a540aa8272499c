/*
 * Stand-in for the byte helpers of the maker's admin client (com.syrerio.dsm.adminapi.session).
 */
package com.syrerio.dsm.adminapi.session;

public class DCommUtils {

	/**
	 * @return the four bytes at offset as an int, most significant byte first
	 */
	public static int GetFour(byte[] buf, int offset) {
		return ((buf[offset] & 0xFF) << 24) | ((buf[offset + 1] & 0xFF) << 16) | ((buf[offset + 2] & 0xFF) << 8) | (buf[offset + 3] & 0xFF);
	}
}
