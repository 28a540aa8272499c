package com.ibm.flr.java.util;

import com.ibm.flr.log.FLRTrace;
import com.ibm.json.java.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the hypervisor configuration file (hvConfig.props in the tsmVmGUI folder): the prefix and
 * suffix of the node names. A missing file or key gives an empty value.
 */
public class HvConfigUtils {

	public static final String HV_CONFIG_PROPS_FILE = "hvConfig.props";

	/**
	 * @return the configuration as JSON text with the keys node_prefix and node_suffix
	 */
	public static String getHVConfig() {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(FlrDirectories.getTsmVmGui() + java.io.File.separator + HV_CONFIG_PROPS_FILE)) {
			props.load(in);
		} catch (IOException e) {
			FLRTrace.trace("getHVConfig: " + e);
		}
		JSONObject json = new JSONObject();
		json.put("node_prefix", props.getProperty("node_prefix", "").trim());
		json.put("node_suffix", props.getProperty("node_suffix", "").trim());
		return json.toString();
	}
}
