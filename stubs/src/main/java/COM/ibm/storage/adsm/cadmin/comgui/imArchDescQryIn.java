/*
 * Stand-in for the maker's data structure (COM.ibm.storage.adsm.cadmin.comgui), which no registry
 * serves: the input of an archive description query ("*" lists every description).
 */
package COM.ibm.storage.adsm.cadmin.comgui;

import java.util.Date;

public class imArchDescQryIn {

	public String descr = "";
	public String owner = "";
	public short codePage;
	public Date insDateLowerBound;
	public Date insDateUpperBound;
}
