package com.syrerio.tsm.ve.tsmsrv;

/**
 * Return code of a backup server call: 0 for success, otherwise the code of the admin API or of
 * this project (e.g. 213 no server properties, 223 certificate download failed).
 */
public class DsmApiRC {

	private int rc;

	public DsmApiRC(int rc) {
		this.rc = rc;
	}

	public int getRC() {
		return rc;
	}

	public void setRC(int rc) {
		this.rc = rc;
	}

	@Override
	public String toString() {
		return String.valueOf(rc);
	}
}
