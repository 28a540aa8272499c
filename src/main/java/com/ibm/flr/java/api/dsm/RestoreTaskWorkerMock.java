package com.ibm.flr.java.api.dsm;

import com.ibm.flr.api.models.FileInfo;
import com.ibm.flr.java.api.FlrSessionManager;

import java.util.List;

/**
 * The restore task of the mock file restore API; its history comes from the mock API itself.
 */
public class RestoreTaskWorkerMock extends MockTaskWorker {

	public RestoreTaskWorkerMock(FlrSessionManager sessionMgr, String contextId, int mountId, List<FileInfo> files,
			String destination, Boolean isReplace, Boolean fromSearch) {
		super(contextId);
	}
}
