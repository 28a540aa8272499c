package com.syrerio.tsm.unifrecov.exception;

/**
 * No administrator is logged on for the backup server connection.
 */
public class NoTSMAdminIdException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoTSMAdminIdException(String message) {
		super(message);
	}
}
