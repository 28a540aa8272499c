package com.syrerio.tsm.unifrecov.exception;

/**
 * A command or select failed on the backup server.
 */
public class TsmCommandException extends Exception {

	private static final long serialVersionUID = 1L;

	public TsmCommandException(String message) {
		super(message);
	}
}
