package com.syrerio.tsm.ve.util;

import com.ibm.flr.log.FLRTrace;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Reads parameters from XML configuration files.
 */
public class XMLTool {

	/**
	 * @return for each key that names an element of the file, the text of its first such element;
	 *         null when the file cannot be read
	 */
	public static HashMap<String, String> getParameterFromXml(String path, List<String> keys) {
		HashMap<String, String> values = new HashMap<String, String>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = factory.newDocumentBuilder().parse(new File(path));
			for (String key : keys) {
				NodeList nodes = doc.getElementsByTagName(key);
				if (nodes.getLength() > 0) {
					values.put(key, nodes.item(0).getTextContent().trim());
				}
			}
		} catch (Exception e) {
			FLRTrace.trace("getParameterFromXml() " + path + ": " + e);
			return null;
		}
		return values;
	}
}
