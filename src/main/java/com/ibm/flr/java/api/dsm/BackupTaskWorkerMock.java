package com.ibm.flr.java.api.dsm;

import com.ibm.flr.java.api.FlrSessionManager;

import java.util.ArrayList;

/**
 * The VM backup task of the mock file restore API.
 */
public class BackupTaskWorkerMock extends MockTaskWorker {

	public BackupTaskWorkerMock(FlrSessionManager sessionMgr, String contextId, ArrayList<String> vmNameList, String backupType) {
		super(contextId);
	}
}
