/*
 * Stand-in for the maker's linked list (COM.ibm.storage.adsm.framework.ut), which no registry
 * serves: items kept in order, each in a node whose dataItem is the item.
 */
package COM.ibm.storage.adsm.framework.ut;

import java.util.ArrayList;
import java.util.List;

public class DFcgLinkedList {

	/** One list position. */
	public static class Node {

		public Object dataItem;
	}

	private final List<Node> nodes = new ArrayList<>();

	public DFcgLinkedList(boolean unused) {
	}

	public int GetNumItems() {
		return nodes.size();
	}

	public Node GetItemAt(int index) {
		return nodes.get(index);
	}

	public void AddItem(Object item) {
		Node node = new Node();
		node.dataItem = item;
		nodes.add(node);
	}
}
