/*
 * Stand-in for the maker's data structure (COM.ibm.storage.adsm.shared.comgui), which no registry
 * serves: the progress counters of a running operation, with the objects it works on in
 * miniStatList (DccMiniStat items).
 */
package COM.ibm.storage.adsm.shared.comgui;

import COM.ibm.storage.adsm.framework.ut.DFcgLinkedList;

public class DccStatusBlock {

	public DFcgLinkedList miniStatList;
	public int objectsCompleted;
	public int objectsSkipped;
	public int objectsFailed;
	public int objectsExamined;
	public int objectsEncrypted;
	public int objectsExpired;
	public int objectsRebound;
	public int objectsUpdated;
	public long totalBytes;
	public long totalBytesInspected;
	public double transferRate;
	public double aggrTransferRate;
	public String lastErrMsg = "";

	@Override
	public String toString() {
		return "examined " + objectsExamined + ", completed " + objectsCompleted + ", skipped " + objectsSkipped
				+ ", failed " + objectsFailed + ", bytes " + totalBytes + " of " + totalBytesInspected;
	}
}
