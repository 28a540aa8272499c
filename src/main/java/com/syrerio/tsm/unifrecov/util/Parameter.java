package com.syrerio.tsm.unifrecov.util;

/**
 * Keys of the JSON replies.
 */
public class Parameter {

	/** The node a schedule backs up as (its -asnodename option). */
	public static final String ASNODE_NAME = "asNodeName";
}
