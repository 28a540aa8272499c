/*
 * Stand-in for the maker's NLS message id class (COM.ibm.storage.adsm.framework.nls), which no
 * registry serves. A message is known by its id, the key of its text in a message bundle.
 */
package COM.ibm.storage.adsm.framework.nls;

public class DFcgMessage {

	private final String id;

	public DFcgMessage(String id) {
		this.id = id;
	}

	public String getString() {
		return id;
	}

	@Override
	public String toString() {
		return id;
	}
}
