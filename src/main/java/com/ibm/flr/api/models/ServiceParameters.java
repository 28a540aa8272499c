package com.ibm.flr.api.models;

/**
 * A Windows service of the backup-archive client (CAD, agent or scheduler): its name (for a CAD
 * service read by getCADServices, its display name), client node, options file, partner service
 * and HTTP port. The fields of an empty instance are null.
 */
public class ServiceParameters {

	private String serviceName;
	private String nodeName;
	private String optionsFile;
	private String partnerName;
	private String httpPort;

	public ServiceParameters() {
	}

	public ServiceParameters(String serviceName, String nodeName, String optionsFile, String partnerName) {
		this.serviceName = serviceName;
		this.nodeName = nodeName;
		this.optionsFile = optionsFile;
		this.partnerName = partnerName;
	}

	public ServiceParameters(String displayName, String nodeName, String optionsFile, String partnerName, String httpPort) {
		this(displayName, nodeName, optionsFile, partnerName);
		this.httpPort = httpPort;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getNodeName() {
		return nodeName;
	}

	public String getOptionsFile() {
		return optionsFile;
	}

	public String getPartnerName() {
		return partnerName;
	}

	public String getHttpPort() {
		return httpPort;
	}
}
