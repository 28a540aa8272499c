package com.ibm.flr.api.exceptions;

/**
 * Checked exception of the FR_API layers (database, configuration files, number parsing).
 */
public class FlrapiException extends Exception {

	private static final long serialVersionUID = 1L;

	public FlrapiException(String message) {
		super(message);
	}

	public FlrapiException(String message, Throwable cause) {
		super(message, cause);
	}
}
