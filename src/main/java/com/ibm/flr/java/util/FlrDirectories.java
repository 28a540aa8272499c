package com.ibm.flr.java.util;

import java.io.File;

/**
 * Folders of the FR_API host.
 */
public class FlrDirectories {

	/**
	 * The configuration folder (frConfig.props, tsmserver.props, trust stores): system property
	 * frapi.tsmvmgui.dir, default tsmVmGUI in the working directory.
	 */
	public static String getTsmVmGui() {
		return System.getProperty("frapi.tsmvmgui.dir", System.getProperty("user.dir") + File.separator + "tsmVmGUI");
	}
}
