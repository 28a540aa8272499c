/*
 * Stand-in for the maker's data structure (COM.ibm.storage.adsm.cadmin.comgui), which no registry
 * serves: the agent's restore options: replace (1 never, 2 prompt, 3 no, 4 all).
 */
package COM.ibm.storage.adsm.cadmin.comgui;

public class clientOptions {

	public int replace;
	public boolean disableNQR;
}
