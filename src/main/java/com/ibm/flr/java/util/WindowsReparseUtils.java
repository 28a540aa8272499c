package com.ibm.flr.java.util;

/**
 * Names of the reparse point tags of Windows files.
 */
public class WindowsReparseUtils {

	/**
	 * @return the name of the tag, e.g. "MOUNT_POINT" for 0xA0000003, or its hex value when unknown
	 */
	public static String getReparseTagDescription(int tag) {
		switch (tag) {
		case 0xA0000003:
			return "MOUNT_POINT";
		case 0xA000000C:
			return "SYMLINK";
		case 0x80000013:
			return "DEDUP";
		case 0x80000017:
			return "WOF";
		case 0x8000001B:
			return "APPEXECLINK";
		case 0x9000001A:
			return "CLOUD";
		default:
			return String.format("0x%08X", tag);
		}
	}
}
