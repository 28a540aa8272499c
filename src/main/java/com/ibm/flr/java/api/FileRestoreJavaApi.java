package com.ibm.flr.java.api;

import com.ibm.flr.api.contracts.IFileRestoreJavaApi;

/**
 * The file restore API of the application: FileRestoreJavaApiMock when the enable_mock setting is
 * on, else FileRestoreJavaApiDSM.
 */
public class FileRestoreJavaApi {

	public static IFileRestoreJavaApi create(FlrSessionManager sessionMgr, FlrTaskManager taskMgr) {
		return Boolean.TRUE.equals(sessionMgr.getUseMockApi()) ? new FileRestoreJavaApiMock(sessionMgr, taskMgr)
				: new FileRestoreJavaApiDSM(sessionMgr, taskMgr);
	}
}
