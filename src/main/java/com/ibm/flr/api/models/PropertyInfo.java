package com.ibm.flr.api.models;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Response of /Properties: the requested properties by name, as JSON or XML.
 */
@XmlRootElement
public class PropertyInfo extends AbstractResponse {

	public Map<String, String> properties = new HashMap<String, String>();

}
