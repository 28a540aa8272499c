/*
 * Stand-in for the return codes of the maker's admin client (com.syrerio.dsm.adminapi), which no
 * registry serves. Only the code the callers read is defined.
 */
package com.syrerio.dsm.adminapi.api;

public interface DsmRC {

	/** The command or call succeeded. */
	int DSM_RC_OK = 0;
}
