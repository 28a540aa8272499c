/*
 * Stand-in for the maker's crypto provider loader (COM.ibm.storage.adsm.shared.comgui), which no
 * registry serves. The stand-in verb library encrypts nothing (see Authenticate), so there is no
 * provider to load.
 */
package COM.ibm.storage.adsm.shared.comgui;

public class AESCrypt {

	public static void loadProvider() {
	}
}
