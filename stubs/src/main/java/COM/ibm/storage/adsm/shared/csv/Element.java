/*
 * Stand-in for the element base of the maker's verb library (COM.ibm.storage.adsm.shared.csv),
 * which no registry serves. An element is one field of a verb; it writes itself to the verb's
 * bytes and reads itself back in the same order.
 */
package COM.ibm.storage.adsm.shared.csv;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Element {

	abstract void write(DataOutputStream out) throws IOException;

	abstract void read(DataInputStream in) throws IOException;
}
