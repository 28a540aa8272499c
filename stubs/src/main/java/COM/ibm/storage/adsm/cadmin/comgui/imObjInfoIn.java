/*
 * Stand-in for the maker's data structure (COM.ibm.storage.adsm.cadmin.comgui), which no registry
 * serves: the input of an object attribute query: the object info bytes.
 */
package COM.ibm.storage.adsm.cadmin.comgui;

public class imObjInfoIn {

	public byte[] objInfo;
}
