/*
 * Keeps one row per component, keyed by its name, holding three version numbers. The class has
 * setters only, and toString is its single way to read the values back.
 */
package com.ibm.flr.db;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The persistent class for the FRAPI.VERSION table: the schema version of each component.
 */
@Entity
@Table(name = "FRAPI.VERSION")
public class Version implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String COMPONENT_PARAMETER = "component";

	/**
	 * Built from COMPONENT_PARAMETER, so binding by that constant always matches the query's
	 * parameter name.
	 */
	public static final String SELECT_ALL_BY_COMPONENT = "SELECT v FROM Version v WHERE v.COMPONENT = :" + COMPONENT_PARAMETER;

	/**
	 * Assigned, not generated: COMPONENT must be set before the entity is saved.
	 */
	@Id
	private String COMPONENT;

	private int MAJOR;

	private int MINOR;

	private int FIXPACK;

	public void setCOMPONENT(String component) {
		this.COMPONENT = component;
	}

	public void setMAJOR(int major) {
		this.MAJOR = major;
	}

	public void setMINOR(int minor) {
		this.MINOR = minor;
	}

	public void setFIXPACK(int fixpack) {
		this.FIXPACK = fixpack;
	}

	@Override
	public String toString() {
		// A component "api" with 1, 2 and 0 prints "api 1.2.0".
		return COMPONENT + " " + MAJOR + "." + MINOR + "." + FIXPACK;
	}
}
