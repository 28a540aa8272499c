/*
 * Stand-in for the maker's file space info (COM.ibm.storage.adsm.shared.comgui), which no registry
 * serves: a date and a flag byte kept for a file space.
 */
package COM.ibm.storage.adsm.shared.comgui;

import java.util.Date;

public class FSInfo {

	public Date date;
	public byte flags;

	public FSInfo(Date date, byte flags) {
		this.date = date;
		this.flags = flags;
	}
}
