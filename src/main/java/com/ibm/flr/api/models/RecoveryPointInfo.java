/*
 * Wraps a list of RecoveryPoint on top of AbstractResponse; the list is null until set and is kept
 * as given.
 */
package com.ibm.flr.api.models;

import java.util.List;

/**
 * The recovery points of the session's VM.
 */
public class RecoveryPointInfo extends AbstractResponse {

	private List<RecoveryPoint> recoveryPoints;

	public List<RecoveryPoint> getRecoveryPoints() {
		return recoveryPoints;
	}

	public void setRecoveryPoints(List<RecoveryPoint> recoveryPoints) {
		this.recoveryPoints = recoveryPoints;
	}
}
