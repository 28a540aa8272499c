/*
 * Groups a list of restore job infos with a timeout delay. The list holds the interface type
 * IDefenderRestoreVMJobInfo, and the delay has only a setter.
 */
package com.ibm.flr.api.contracts;

import java.util.List;

public interface IDefenderRestoreTasksInfo {

	List<IDefenderRestoreVMJobInfo> getDefenderRestoreVMJobListList();

	void setDefenderRestoreVMJobList(List<IDefenderRestoreVMJobInfo> defenderRestoreVMJobList);

	void setTimeoutDelay(Long timeoutDelay);

}
