package com.ibm.flr.java.constants;

/**
 * The action a request performs; it is put into the log context of the request's thread.
 */
public enum APIAction {
	ARCHIVE, BA, BACKUP, BACKUP_VM, CMS, LOGIN, LOGOUT, RESTORE, RESTORE_VM, RETRIEVE, SEARCHLOCALFILESYSTEM, TASK
}
