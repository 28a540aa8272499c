/*
 * Stand-in for the element list of the maker's verbs (COM.ibm.storage.adsm.shared.csv): the
 * elements of one verb in wire order.
 */
package COM.ibm.storage.adsm.shared.csv;

import java.util.ArrayList;

public class ElementList extends ArrayList<Element> {

	public void addElement(Object element) {
		add((Element) element);
	}

	public Element getElement(int index) {
		return get(index);
	}
}
