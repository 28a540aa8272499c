package com.ibm.flr.java.api.dsm;

import com.ibm.flr.java.api.FlrSessionManager;

/**
 * The search task of the mock file restore API; its results come from the mock API itself.
 */
public class SearchTaskWorkerMock extends MockTaskWorker {

	public SearchTaskWorkerMock(FlrSessionManager sessionMgr, String contextId, String path, String query) {
		super(contextId);
	}
}
