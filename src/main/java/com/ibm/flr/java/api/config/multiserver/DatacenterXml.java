/*
 * Holds one datacenter's name, hypervisor object id and node. JAXB binds it to XML through the
 * annotated setters, and buildJSON renders it as JSON, which toString also uses.
 */
package com.ibm.flr.java.api.config.multiserver;

import com.ibm.json.java.JSONObject;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A datacenter of a backup server entry: its name, its object id in the hypervisor and the node
 * that represents it on the backup server.
 */
@XmlRootElement(name = "Datacenter")
public class DatacenterXml {

	private String datacenterName;
	private String datacenterObjId;
	private String datacenterNode;

	public String getDatacenterName() {
		return datacenterName;
	}

	/**
	 * JAXB binds this property through the annotated setter, and the element name is the same as
	 * the JSON key in buildJSON.
	 */
	@XmlElement(name = "datacenterName")
	public void setDatacenterName(String datacenterName) {
		this.datacenterName = datacenterName;
	}

	public String getDatacenterObjId() {
		return datacenterObjId;
	}

	@XmlElement(name = "datacenterObjId")
	public void setDatacenterObjId(String datacenterObjId) {
		this.datacenterObjId = datacenterObjId;
	}

	public String getDatacenterNode() {
		return datacenterNode;
	}

	@XmlElement(name = "datacenterNode")
	public void setDatacenterNode(String datacenterNode) {
		this.datacenterNode = datacenterNode;
	}

	/**
	 * Builds a new object on each call, using the same three keys as the XML element names.
	 */
	public JSONObject buildJSON() {
		JSONObject json = new JSONObject();
		json.put("datacenterName", datacenterName);
		json.put("datacenterObjId", datacenterObjId);
		json.put("datacenterNode", datacenterNode);
		return json;
	}

	@Override
	public String toString() {
		return buildJSON().toString();
	}
}
