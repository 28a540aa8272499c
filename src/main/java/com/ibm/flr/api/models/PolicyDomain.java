package com.ibm.flr.api.models;

/**
 * A policy domain of the backup server: name, default management class, description, and the
 * days its backups and archives are kept.
 */
public class PolicyDomain {

	private final String domainName;
	private final String defMgmtClass;
	private final String description;
	private final Short backRetention;
	private final Short archRetention;

	public PolicyDomain(String domainName, String defMgmtClass, String description, Short backRetention, Short archRetention) {
		this.domainName = domainName;
		this.defMgmtClass = defMgmtClass;
		this.description = description;
		this.backRetention = backRetention;
		this.archRetention = archRetention;
	}

	public String getDomainName() {
		return domainName;
	}

	public String getDefMgmtClass() {
		return defMgmtClass;
	}

	public String getDescription() {
		return description;
	}

	public Short getBackRetention() {
		return backRetention;
	}

	public Short getArchRetention() {
		return archRetention;
	}
}
