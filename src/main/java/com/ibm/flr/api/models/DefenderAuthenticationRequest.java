package com.ibm.flr.api.models;

import com.ibm.flr.api.contracts.IDefenderAuthenticationRequest;

import javax.xml.bind.annotation.XmlElement;

public class DefenderAuthenticationRequest implements IDefenderAuthenticationRequest {
	
	@XmlElement(required = true)
	private String nodeId;

	@XmlElement(required = true)
	private String nodeAdminId;

	@XmlElement(required = true)
	private String password;

	/**
	 * The field has no initializer. The default address exists only in the XML binding, so an
	 * instance built in code reads null until setTcpaddress is called.
	 */
	@XmlElement(required = false, defaultValue = "127.0.0.1")
	private String tcpaddress;

	/**
	 * The port is kept as text. No numeric or range check is made here.
	 */
	@XmlElement(required = true)
	private String httpPort;

	@XmlElement(required = false)
	private String hypervisorType;

        /**
         * This field is optional and stays null when it is not supplied.
         */
        @XmlElement(required = false)
        private String datacenterNodeName;

	/**
	 * @return the nodeId
	 */
	@Override
	public String getNodeId() {
		return nodeId;
	}

	/**
	 * @param nodeId
	 *            the nodeId to set
	 */
	@Override
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	/**
	 * @return the nodeAdminId
	 */
	@Override
	public String getNodeAdminId() {
		return nodeAdminId;
	}

	/**
	 * @param nodeAdminId
	 *            the nodeAdminId to set
	 */
	@Override
	public void setNodeAdminId(String nodeAdminId) {
		this.nodeAdminId = nodeAdminId;
	}

	/**
	 * @return the password
	 */
	@Override
	public String getPassword() {
		return password;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	@Override
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the tcp address
	 */
	@Override
	public String getTcpaddress() {
		return tcpaddress;
	}

	/**
	 * @param tcpaddress
	 *            the tcp address of the node
	 */
	@Override
	public void setTcpaddress(String tcpaddress) {
		this.tcpaddress = tcpaddress;
	}

	/**
	 * @return the httpPort
	 */
	@Override
	public String getHttpPort() {
		return httpPort;
	}

	/**
	 * @param httpPort
	 *            the httpPort to set
	 */
	@Override
	public void setHttpPort(String httpPort) {
		this.httpPort = httpPort;
	}

	/**
	 * @return the hypervisorType
	 */
	@Override
	public String getHypervisorType() {
		return hypervisorType;
	}

	/**
	 * @param hypervisorType
	 *            the hypervisorType to set
	 */
	@Override
	public void setHypervisorType(String hypervisorType) {
		this.hypervisorType = hypervisorType;
	}

        /**
         * @return datacenterNodeName
         */
        @Override
        public String getDatacenterNodeName() {
                return datacenterNodeName;
        }

        /**
         * @param datacenterNodeName
         *            datacenterNodeName
         */
        @Override
        public void setDatacenterNodeName(String datacenterNodeName) {
                this.datacenterNodeName = datacenterNodeName;
        }
}
