/*
 * Stand-in for the maker's data structure (COM.ibm.storage.adsm.shared.csv), which no registry
 * serves: the input of a local file system search: start directory, name pattern, kinds,
 * modification date range (searchMask 1) and the most results wanted.
 */
package COM.ibm.storage.adsm.shared.csv;

import java.util.Date;

public class imSearchLocalFS {

	public String fs = "";
	public String startdir = "";
	public String pattern = "";
	public boolean filesOnly;
	public boolean dirsOnly;
	public boolean traverseSubdirs;
	public int searchMask;
	public int confirms;
	public short maxSearchResults;
	public Date searchDate1;
	public Date searchDate2;
}
