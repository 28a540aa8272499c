package com.ibm.flr.api.contracts;

/**
 * A response that carries a status return code; 0 is success.
 */
public interface ICommonResponse {

	short getStatusRC();

	void setStatusRC(short rc);

	void setStatusRC(short rc, String message);

}
