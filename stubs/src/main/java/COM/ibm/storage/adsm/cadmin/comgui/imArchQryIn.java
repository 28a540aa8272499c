/*
 * Stand-in for the maker's data structure (COM.ibm.storage.adsm.cadmin.comgui), which no registry
 * serves: the input of an archive query: description, path patterns and date bounds.
 */
package COM.ibm.storage.adsm.cadmin.comgui;

import java.util.Date;

public class imArchQryIn {

	public String descr = "";
	public String hl = "";
	public String ll = "";
	public String owner = "";
	public short fsID;
	public short codePage;
	public int objType;
	public int copyGroup;
	public int mgmtClass;
	public int ordering;
	public int defunct;
	public Date insDateLowerBound;
	public Date insDateUpperBound;
	public Date expDateLowerBound;
	public Date expDateUpperBound;
	public boolean bIsFSCaseSensitive;
	public boolean bIsMacHfsFS;
}
