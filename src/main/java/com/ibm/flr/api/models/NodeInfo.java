package com.ibm.flr.api.models;

import javax.xml.bind.annotation.XmlElement;

/**
 * A client node of the backup server and its role (DMNODE data mover, MPNODE mount proxy,
 * VMCLINODE, ...).
 */
public class NodeInfo {

	@XmlElement(required = true)
	private String nodeName;

	@XmlElement(required = true)
	private String nodeType;

	public NodeInfo() {
	}

	public NodeInfo(String nodeName, String nodeType) {
		this.nodeName = nodeName;
		this.nodeType = nodeType;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}
}
