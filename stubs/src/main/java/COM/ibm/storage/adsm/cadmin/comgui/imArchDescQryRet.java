/*
 * Stand-in for the maker's data structure (COM.ibm.storage.adsm.cadmin.comgui), which no registry
 * serves: one archive description (with a file space when a description was asked for).
 */
package COM.ibm.storage.adsm.cadmin.comgui;

import java.util.Date;

public class imArchDescQryRet {

	public String descr = "";
	public String fsName = "";
	public short codePage;
	public short fsID;
	public Date insDate;
}
