package com.syrerio.tsm.ve.util;

import com.ibm.flr.java.util.FlrDirectories;

import java.io.File;

/**
 * Files and folders of the FR_API host. Each has a default and a system property that sets it.
 */
public class PathConstructor {

	/**
	 * The backup server configuration (multi-server mode is on while it exists): system property
	 * frapi.backupserver.config, default BackupServerConfig.xml in the tsmVmGUI folder.
	 */
	public static String getBackupServerConfigPath() {
		return System.getProperty("frapi.backupserver.config", FlrDirectories.getTsmVmGui() + File.separator + "BackupServerConfig.xml");
	}

	public static String getBackupServerConfigFileName() {
		return getBackupServerConfigPath();
	}

	public static File getBackupServerConfigFile() {
		return new File(getBackupServerConfigPath());
	}

	/**
	 * The web server's log folder: system property frapi.log.dir (the folder of the FR_API log),
	 * default "logs".
	 */
	public static File getLibertyLogsDir() {
		return new File(System.getProperty("frapi.log.dir", "logs"));
	}
}
