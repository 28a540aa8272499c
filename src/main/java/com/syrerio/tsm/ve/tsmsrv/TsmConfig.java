package com.syrerio.tsm.ve.tsmsrv;

import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.syrerio.tsm.ve.json.ErrorBase;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.logging.log4j.Level;

/**
 * <p>
 * This class holds the Spectrum Protect configuration information
 * (vmcliprofile data, data centers, datamovers and policy domains).
 */
public class TsmConfig {
	/**
	 * The vcli error class for passing error information
	 */
	private ErrorBase _error;
	
	/**
	 * The vcli virtual center name
	 */
	private String _vCenterName;
	
	/**
	 * The vcli virtual center node
	 */
	private String _vCenterNode;
	
	/**
	 * The vcli Spectrum Protect server name
	 */
	private String _tsmServerName;
	
	/**
	 * The vcli Spectrum Protect server port number
	 */
	private String _tsmServerPort;
	
	/**
	 * The vcli Spectrum Protect cli node name
	 */
	private String _tsmcliNodeName;
	
	/**
	 * Managed policy domains
	 */
	private Vector<String> _managedDomains;
	
	/**
	 * Spectrum Protect node and group phase information 
	 */
	private HashMap<String, TreeMap<String, String>> _tsmPhase;
	
	/**
	 * Map data center names to Spectrum Protect nodes (dataCenter -> dataCenterNode)
	 */
	private HashMap<String, String> _dcToNode;	
	
	/**
	 * Map a Spectrum Protect data center node to its vmcli specified proxies
	 */
	private HashMap<String, Vector<String>> _dcNodeToProxies;

	/**
	 * Map proxy machine names to their configured high level address (HLA)
	 */
	private HashMap<String, String> _proxyToHLA;

	/**
	 * Map proxy machine names to their configured low level address (LLA)
	 */
	private HashMap<String, String> _proxyToLLA;

	/**
	 * Map proxy machine names to their type (dmNode or mpNode)
	 */
	private HashMap<String, String> _proxyToType;

	/**
	 * Map each DM node to its MP node (or each MP node to its DM node)
	 */
	private HashMap<String, String> _proxyToPartner;
	
	/**
	 * Holds mapping of node to Spectrum Protect policy domain names
	 */
	private HashMap<String, String> _nodeToDomain;
	
	/**
	 * Map proxy machine names to whether their HLA is local
	 */
	private HashMap<String, Boolean> _proxyIsAddressLocal;
	
	/**
	 * Recovery Type: 
	 * <br> NOTEBOOK/WIZARD 
	 */
	private String _recoverType;
	
	/**
	 * Constructor that creates an instance for reporting an error state.
	 * 
	 * @param error
	 */
	public TsmConfig(ErrorBase error) {
		// In the error state only _managedDomains and _dcToNode are empty collections. The proxy
		// and domain maps stay null, and server fields are null rather than "".
		this._error = error;
		this._vCenterName = null; 
		this._vCenterNode = null; 
		this._tsmServerName = null; 
		this._tsmServerPort = null; 
		this._tsmcliNodeName = null;
		this._managedDomains = new Vector<String>();
		this._dcToNode = new HashMap<String, String>();
		this._dcNodeToProxies = null;
		this._proxyToHLA = null;
		this._proxyToLLA = null;
		this._proxyToType = null;
		this._proxyToPartner = null;
		this._nodeToDomain = null;
		this._proxyIsAddressLocal = null;
		this._recoverType = "";
	}
	
	/**
	 * Constructor that initializes a valid instance with the virtual center 
	 * name and node. (To provide a base to build upon.)
	 * @param vCenterName	virtual center name
	 * @param vCenterNode	node name for the vcli virtual center object
	 */
	public TsmConfig(String vCenterName, String vCenterNode) {
		// A valid instance starts with every map empty and the server fields set to "". _tsmPhase
		// and _recoverType stay null until set.
		this._vCenterName = vCenterName;
		this._vCenterNode = vCenterNode;
		this._tsmServerName = "";
		this._tsmServerPort = "";
		this._tsmcliNodeName = "";
		this._managedDomains = new Vector<String>();
		this._dcToNode = new HashMap<String, String>();
		this._dcNodeToProxies = new HashMap<String, Vector<String>>();
		this._proxyToHLA = new HashMap<String, String>();
		this._proxyToLLA = new HashMap<String, String>();
		this._proxyToType = new HashMap<String, String>();
		this._proxyToPartner = new HashMap<String, String>();
		this._nodeToDomain = new HashMap<String, String>();
		this._proxyIsAddressLocal = new HashMap<String, Boolean>();
		this._error = null;
	}
	
	/**
	 * As a side effect, a match sets the recover type to WIZARD. On a valid instance this always
	 * returns false and leaves the recover type unset.
	 */
	public boolean isInitialLaunch() {
		boolean bInitial = false;
		if (this._error != null) {
			ArrayList<String> msgs = _error.getMsgList();
			for(String msg : msgs) {
				if (msg.indexOf("FMM16134E") > -1) {
					bInitial = true;
					this._recoverType = "WIZARD";
					break;
				}
			}
		}
		return bInitial;
	}
	public boolean isRecoverable() {
		boolean bRecoverable = false;
		if (this._error != null) {
			ArrayList<String> msgs = _error.getMsgList();
			for(String msg : msgs) {
				// The first message that matches decides the result, so the order of messages in
				// the list matters. Within one message, the WIZARD codes are checked before the
				// NOTEBOOK codes.
				if (msg.indexOf("FMM16107E") > -1 ||
					msg.indexOf("FMM16108E") > -1 ||
					msg.indexOf("FMM16109E") > -1 ||
					msg.indexOf("ANS1033E") > -1 ||
					msg.indexOf("ANS1017E") > -1 ||
					msg.indexOf("ANS1532E") > -1 ||
					msg.indexOf("ANS1353E") > -1) {
					bRecoverable = true;
					this._recoverType = "WIZARD";
					break;
				}
				else if (msg.indexOf("ANS0282E") > -1 ||
						 msg.indexOf("ANS1361E") > -1) {
					bRecoverable = true;
					this._recoverType = "NOTEBOOK";
					break;
				}
			}
		}
		return bRecoverable;
	}
	
	/**
	 * Returns "" for an error instance before any match. Returns null for an instance built by the
	 * two-argument constructor.
	 */
	public String getRecoverType() {
		return this._recoverType;
	}
	
	/**
	 * Add policy domain to list of managed domains
	 */
	public void addManagedDomain(String dom) 
	{
		// Null and blank domains are ignored. The value is stored untrimmed, and duplicates are
		// kept.
		if (dom != null && dom.trim().length() > 0) {
			this._managedDomains.add(dom);
		}
	}
	
	/**
	 * Returns the internal vector, so callers' changes alter this configuration.
	 */
	public Vector<String> getManagedDomainsList() {
		return this._managedDomains;
	}
	
	/**
	 * Determines whether this configuration is valid or not.
	 * @return
	 */
	public boolean isValid() {
		// Validity depends only on whether an error was supplied.
		return (_error == null)?true:false;
	}
	
	/**
	 * Get the vcli error embedded in this class.
	 * @return
	 */
	public ErrorBase getVmcliError() {
		return this._error;
	}

	/**
	 * Get the virtual center name (vCenter) as displayed to the end-user.
	 * @return
	 */
	public String getvCenterName() {
		return _vCenterName;
	}

	/**
	 * Get the vcli name for the virtual center node.
	 * @return
	 */
	public String getvCenterNode() {
		return _vCenterNode;
	}
	
	/**
	 * Set the virtual center node manually
	 * @param name	
	 */
	public void setvCenterNode(String name) {
		this._vCenterNode = name;
	}

	/**
	 * Get the Spectrum Protect server name for this vcli virtual center node.
	 * @return
	 */
	public String getTsmServerName() {
		return _tsmServerName;
	}

	/**
	 * Set the Spectrum Protect server name for this vcli virtual center node.
	 * @param name 
	 */
	public void setTsmServerName(String name) {
		this._tsmServerName = name;
	}
	
	/**
	 * Get the Spectrum Protect server port for this vcli virtual center node.
	 * @return
	 */
	public String getTsmServerPort() {
		return _tsmServerPort;
	}
	
	/**
	 * Set the Spectrum Protect server port for this vcli virtual center node.
	 * @param port
	 */
	public void setTsmServerPort(String port) {
		this._tsmServerPort = port;
	}

	/**
	 * Get the Spectrum Protect name for this cli instance.
	 * @return
	 */
	public String getTsmcliNodeName() {
		return _tsmcliNodeName;
	}
	
	/**
	 * Set the Spectrum Protect name for this cli instance.
	 * @param TsmcliNodeName
	 */
	public void setTsmcliNodeName(String TsmcliNodeName) {
		this._tsmcliNodeName = TsmcliNodeName;
	}
	
	/**
	 * Stored by reference. Later changes to the caller's map show through here.
	 */
	public void setTsmPhaseInfo(HashMap<String,TreeMap<String,String>> tsmPhase) {
		this._tsmPhase = tsmPhase;
	}
	
	public void setTsmPolicyDomain(HashMap<String,String> nodeToDomain) {
		this._nodeToDomain = nodeToDomain;
	}
	
	public HashMap<String,TreeMap<String,String>> getTsmPhaseInfo() {
		return _tsmPhase;
	}

	public void mapDataCenterToNode(String dcName, String dcNode) {
		_dcToNode.put(dcName, dcNode);
	}

	public boolean containsDataCenter(String dcName) {
		boolean contains = this._dcToNode.containsKey(dcName);
		StringBuffer sb = new StringBuffer();
		sb.append("\n* Existing datacenter -> datacenter node in vmcliprofile:");
		// Dumps the whole data center map to standard output on every call.
		for (String dc : this._dcToNode.keySet()) {
			sb.append("\n* datacenter: ");
			sb.append(dc);
			sb.append("\t->\tdatacenter node: ");
			sb.append(this._dcToNode.get(dc));
		}
		System.out.println(sb.toString());
		// The exact name is tried first, then its upper-case form. getDataCenterNode uses the same
		// order.
		if (!contains) {
			// Try uppercase 
			contains = this._dcToNode.containsKey(dcName.toUpperCase());
		}
		if (!contains) {
			// Not found
			sb = new StringBuffer();
			sb.append("\n* Can not find datacenter node for datacenter " + dcName + " in vmcliprofile.");
			System.out.println(sb.toString());
		}
		return contains;
	}

	public String getDataCenterNode(String dcName) {
		String dcNode = _dcToNode.get(dcName);
		if (dcNode == null) {
			dcNode = _dcToNode.get(dcName.toUpperCase());
		}
		return dcNode;
	}

	public Set<String> getDataCenterNames() {
		// Returns the live key view, so removing a name from it removes the mapping.
		Set<String> names = this._dcToNode.keySet();
		return names;
	}

	public String getDataCenterName(String dcNode) {
		String dcName = null;
		Iterator<Map.Entry<String, String>> iter = this._dcToNode.entrySet().iterator();
		while (iter.hasNext() && dcName == null) {
			Map.Entry<String, String> entry = iter.next();
			// The node is compared ignoring case. If several names map to the same node, whichever
			// the HashMap iterates first is returned.
			if (entry.getValue().equalsIgnoreCase(dcNode)) {
				dcName = entry.getKey();
			}
		}
		return dcName;
	}

	public String[] getDataCenterNodes() {
		String[] results = _dcToNode.values().toArray(new String[_dcToNode.size()]);
		return results;
	}

	public Collection<String> getDataCenterNodeList() {
		// Returns the live value view of the map, not a copy.
		return _dcToNode.values();
	}

	public String[] getProxyNodes() {
		Vector<String> work = new Vector<String>(); 
		if (_dcNodeToProxies != null) {
			Iterator<Vector<String>> iter = _dcNodeToProxies.values().iterator();
			while (iter.hasNext()) {
				Vector<String> proxies = iter.next();
				work.addAll(proxies);
			}
		}
		// Data center order follows HashMap iteration and is unspecified. A proxy listed under two
		// nodes appears twice.
		String[] results = work.toArray(new String[0]);
		return results;
	}
	
	public void mapDcNodeToProxy(String dcNode, String proxy) {
		// The same proxy added twice is listed twice.
		Vector<String> proxies = _dcNodeToProxies.get(dcNode);
		if (proxies == null) {
			proxies = new Vector<String>();
			proxies.add(proxy);
			this._dcNodeToProxies.put(dcNode, proxies);
		}
		else {
			proxies.add(proxy);
		}
	}
	
	public Vector<String> getProxiesByDcNode(String dcNode) {
		Vector<String> proxies = (_dcNodeToProxies != null) ? _dcNodeToProxies.get(dcNode) : null;
		Vector<String> results;
		if (proxies == null) {
			results = new Vector<String>(); 
		}
		else {
			// A copy is returned, so callers can modify it without changing the stored mapping.
			results = new Vector<String>(proxies);
		}
		StringBuilder sb = new StringBuilder();
		if (results.size() > 0) {
			sb.append("\n* Existing datamovers for datacenter node: " + dcNode);
			for (String datamover : results) {
				sb.append("\n\t" + datamover);
			}
		} else {
			sb.append("\n* No datamover defined for datacenter node: " + dcNode);
		}
		System.out.println(sb);

		return results;
	}
	
	public Map<String, ArrayList<String>> getProxyNodes(String datacenterNode) {
		ArrayList<String> mountProxies = new ArrayList<String>();
		ArrayList<String> datamovers = new ArrayList<String>();
		Vector<String> proxyNodes = getProxiesByDcNode(datacenterNode);
		for (String proxyNode : proxyNodes) {
			// Classification is by name suffix only. Null entries fall into the datamovers list.
			if (proxyNode != null && (proxyNode.endsWith("_MP_LNX") || proxyNode.endsWith("_MP_WIN"))) {
				mountProxies.add(proxyNode);
			}
			else {
				datamovers.add(proxyNode);
			}
		}
		HashMap<String, ArrayList<String>> result = new HashMap<String, ArrayList<String>>();
		result.put("mountProxies", mountProxies);
		result.put("datamovers", datamovers);
		return result;
	}
	
	public Vector<String> getDmProxiesByDcName(String dcName) {
		// Uses the same exact-then-upper-case lookup as getDataCenterNode. An unknown name yields
		// an empty vector.
		String dcNode = getDataCenterNode(dcName);
		if (dcNode != null) {
			return getDmProxiesByDcNode(dcNode);
		}
		FLRTrace.trace("No datacenter node found for name: " + dcName);
		return new Vector<String>();
	}
	
	public Vector<String> getDmProxiesByDcNode(String dcNode) {
		Vector<String> dms = getProxiesByDcNode(dcNode);
		Vector<String> result = new Vector<String>();
		HashMap<String, String> map = new HashMap<String, String>();
		// Use the partner info to determine which nodes are really MP's
		if (_proxyToPartner != null) {
			// Builds a lookup keyed by partner name, not by proxy name. A proxy is treated as an
			// MP only when some node names it as a partner and that name ends with _MP_LNX or
			// _MP_WIN.
			Iterator<Map.Entry<String, String>> iter2 = this._proxyToPartner.entrySet().iterator();
			while (iter2.hasNext()) {
				String type = "DMNODE";
				Map.Entry<String, String> entry = iter2.next();
				String pName = entry.getValue();
				if (pName != null && !pName.isEmpty()) {
					if (pName.endsWith("_MP_LNX") || pName.endsWith("_MP_WIN")) {
						type = "MPNODE";
					}
				}
				map.put(pName, type);
			}
		} else {
			System.err.println("'_proxyToPartner' map is null");
		}
		// Proxies never named as a partner are kept. Their order follows getProxiesByDcNode.
		for (String dm : dms) {
			String type = map.get(dm);
			if (type != null && type.equals("MPNODE")) {
				System.out.println("DM '" + dm + "' has type to be: MPNODE");
				continue;
			}
			result.add(dm);
		}
		return result;
	}
	
	public Vector<String> getProxiesByDcName(String dcName) {
		String dcNode = getDataCenterNode(dcName);
		Vector<String> results;
		if (dcNode == null) {
			results = new Vector<String>(); 
		}
		else {
			results = getProxiesByDcNode(dcNode);
		}
		return results;
	}

	
	/***********************************************************
	* Specific proxy attributes, low-level and high-level API's
	============================================================*/
	
	public String getProxyHLAdress(String proxy) {
		return _proxyToHLA.get(proxy);
	}
 
	public void mapProxyToHLAddress(String proxy, String hla) {
		_proxyToHLA.put(proxy, hla);
		// Compare dm node hla with local machine name
		boolean isSame = false;
		// With an empty HLA no lookup is made and the proxy counts as not local.
		if (!hla.isEmpty()) {
			try {
				String localHostName = InetAddress.getLocalHost().getHostName().toUpperCase();
				// The HLA is resolved and then reverse-resolved to a host name, so an address and
				// a name for the same machine can compare equal.
				String shortHostName = InetAddress.getByName(hla).getHostName().toUpperCase();
				// Names match when they are equal ignoring case, when the resolved name is
				// LOCALHOST, or when either name is a prefix of the other. This lets a short name
				// such as DM1 match a qualified DM1.LAB.
				isSame = (localHostName.equalsIgnoreCase(shortHostName) ||
						  shortHostName.equalsIgnoreCase("LOCALHOST") ||
						  localHostName.startsWith(shortHostName) ||
						  shortHostName.startsWith(localHostName));
			} catch (UnknownHostException e) {
				FLRLog.log(Level.ERROR, e);
			}
		}
		// Every mapped proxy gets a local flag. It is false when the HLA is empty or the lookup
		// throws. getDmListByLocal and getDmListByRemote rely on this flag.
		_proxyIsAddressLocal.put(proxy, isSame);
	}

	public String getProxyLLAdress(String proxy) {
		return _proxyToLLA.get(proxy);
	}

	public void mapProxyToLLAddress(String proxy, String lla) {
		_proxyToLLA.put(proxy, lla);
	}

	public String getProxyType(String proxy) {
		return _proxyToType.get(proxy);
	}

	public void mapProxyType(String proxy, String type) {
		_proxyToType.put(proxy, type);
	}

	public String getProxyPartner(String proxy) {
		return _proxyToPartner.get(proxy);
	}

	public void mapProxyToPartner(String proxy, String partner) {
		_proxyToPartner.put(proxy, partner);
	}
	
	public String getTsmPolicyDomain(String node) {
		// "STANDARD" is returned when no domain map is set, the node is null, or the node has no
		// mapping.
		String d = "STANDARD";
		if (this._nodeToDomain != null && node != null) {
			d = this._nodeToDomain.get(node);
			if (d == null) {
				d = "STANDARD";
			}
		}
		return d;
	}

	public boolean haveTsmPolicyDomains() {
		return (this._nodeToDomain != null && this._nodeToDomain.size() > 0)?true:false;
	}

	public void clearTsmPolicyDomains() {
		if (this._nodeToDomain != null) {
			this._nodeToDomain.clear();
		}
	}
	
	public HashSet<String> getDmListByLocal() {
		HashSet<String> returnSet = new HashSet<String>();
		HashSet<String> dmSet = new HashSet<String>();
		if (this._proxyToType != null) {
			Iterator<Map.Entry<String, String>> iter1 = this._proxyToType.entrySet().iterator();
			while (iter1.hasNext()) {
				Map.Entry<String, String> entry = iter1.next();
				// The type is compared ignoring case.
				if (entry.getValue().equalsIgnoreCase("DMNODE")) {
					dmSet.add(entry.getKey());
				}
			}
			// DM list must also be on this machine
			Iterator<Map.Entry<String, Boolean>> iter2 = this._proxyIsAddressLocal.entrySet().iterator();
			while (iter2.hasNext()) {
				Map.Entry<String, Boolean> entry = iter2.next();
				if (entry.getValue().booleanValue()) {
					String dm = entry.getKey();
					if (dmSet.contains(dm)) {
						returnSet.add(dm);
					}
				}
			}
		}
		return returnSet;
	}

	public HashSet<String> getDmListByRemote() {
		HashSet<String> dmSet = new HashSet<String>();
		if (this._proxyToType != null) {
			Iterator<Map.Entry<String, String>> iter1 = this._proxyToType.entrySet().iterator();
			while (iter1.hasNext()) {
				Map.Entry<String, String> entry = iter1.next();
				if (entry.getValue().equalsIgnoreCase("DMNODE")) {
					dmSet.add(entry.getKey());
				}
			}
			// Remove DMs that are on this machine
			Iterator<Map.Entry<String, Boolean>> iter2 = this._proxyIsAddressLocal.entrySet().iterator();
			while (iter2.hasNext()) {
				Map.Entry<String, Boolean> entry = iter2.next();
				if (entry.getValue().booleanValue()) {
					String dm = entry.getKey();
					if (dmSet.contains(dm)) {
						dmSet.remove(dm);
					}
				}
			}
		}
		return dmSet;
	}

	/**
	 * The configuration converted to a Json.
	 * 
	 * @return	JSONObject containing all the configuration elements
	 */
	@SuppressWarnings("unchecked")
	public JSONObject toJSON() {
		JSONObject config = new JSONObject();
		JSONObject map = new JSONObject();
		config.put("vCenterName", _vCenterName);
		config.put("vCenterNode", _vCenterNode);
		config.put("tsmServerName", _tsmServerName);
		config.put("tsmServerPort", _tsmServerPort);
		config.put("tsmcliNodeName", _tsmcliNodeName);
		// dcNodeTodmNodes is added only when the proxy map exists.
		if (this._dcNodeToProxies != null) {
			Iterator<Map.Entry<String, Vector<String>>> iter = this._dcNodeToProxies.entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry<String,Vector<String>> entry = iter.next();
				JSONArray dmList = new JSONArray();
				Iterator<String> itr = entry.getValue().iterator();
				while(itr.hasNext()) {
					dmList.add(itr.next());
				}
				map.put(entry.getKey(), dmList);
			}
			config.put("dcNodeTodmNodes", map);
		}
		map = new JSONObject();
		JSONArray dcList = new JSONArray();
		if (this._dcToNode != null) {
			Iterator<Map.Entry<String, String>> iter2 = this._dcToNode.entrySet().iterator();
			while (iter2.hasNext()) {
				Map.Entry<String, String> entry = iter2.next();
				map.put(entry.getKey(), entry.getValue());
				dcList.add(entry.getValue());
			}
			config.put("dcNameToTsmNode", map);
			config.put("dcNodesList",dcList);
			
			map = new JSONObject();
			Iterator<Map.Entry<String, Boolean>> iter3 = (this._proxyIsAddressLocal != null) ? this._proxyIsAddressLocal.entrySet().iterator() : new HashMap<String, Boolean>().entrySet().iterator();
			while (iter3.hasNext()) {
				Map.Entry<String, Boolean> entry = iter3.next();
				map.put(entry.getKey(), entry.getValue());
			}
			config.put("dmNodeIsLocal", map);

			map = new JSONObject();
			iter2 = (this._proxyToHLA != null) ? this._proxyToHLA.entrySet().iterator() : new HashMap<String, String>().entrySet().iterator();
			while (iter2.hasNext()) {
				Map.Entry<String, String> entry = iter2.next();
				map.put(entry.getKey(), entry.getValue());
			}
			config.put("dmNodeHLA", map);

			map = new JSONObject();
			iter2 = (this._proxyToLLA != null) ? this._proxyToLLA.entrySet().iterator() : new HashMap<String, String>().entrySet().iterator();
			while (iter2.hasNext()) {
				Map.Entry<String, String> entry = iter2.next();
				map.put(entry.getKey(), entry.getValue());
			}
			config.put("dmNodeLLA", map);

			JSONObject typeList = new JSONObject();
			map = new JSONObject();
			// Each key gets MPNODE when its partner's name ends with _MP_LNX or _MP_WIN, otherwise
			// DMNODE. _proxyToType is not consulted.
			iter2 = (this._proxyToPartner != null) ? this._proxyToPartner.entrySet().iterator() : new HashMap<String, String>().entrySet().iterator();
			while (iter2.hasNext()) {
				String type = "DMNODE";
				Map.Entry<String, String> entry = iter2.next();
				String key = entry.getKey();
				String pName = entry.getValue();
				if (pName != null && !pName.isEmpty()) {
					if (pName.endsWith("_MP_LNX") || pName.endsWith("_MP_WIN")) {
						type = "MPNODE";
					}
				}
				typeList.put(key, type);
				map.put(key, pName);
			}
			config.put("dmNodeType", typeList);
			config.put("dmNodePartner", map);
			
			JSONArray domainsList = new JSONArray();
			Iterator<String> itr = _managedDomains.iterator();
			while (itr.hasNext()) {
				domainsList.add(itr.next());
			}
			config.put("managedDomainsList", domainsList);
		}
		return config;
	}
	
	public ArrayList<String>getMsgs() {
		if (this._error != null) {
			return this._error.getMsgList();
		}
		return new ArrayList<String>();
	}
	
	/**
	 * Method to output / dump this class to a String output.
	 * 
	 * @return
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(512);
		// Starts with the default Object text, which is the class name and identity hash.
		sb.append(super.toString());
		sb.append("\nTsmConfig");
		sb.append("\n ----------------");
		sb.append("\n vCenterName: " + _vCenterName );
		sb.append("\n vCenterNode: " + _vCenterNode );
		sb.append("\n tsmServerName: " + _tsmServerName );
		sb.append("\n tsmServerPort: " + _tsmServerPort );
		sb.append("\n tsmcliNodeName: " + _tsmcliNodeName );
		sb.append("\n dcToNode: " + _dcToNode );
		sb.append("\n dcNodeToProxies: " + _dcNodeToProxies );
		sb.append("\n proxyToHLA: " + _proxyToHLA );
		sb.append("\n proxyToLLA: " + _proxyToLLA );
		sb.append("\n nodeToDomain: " + _nodeToDomain );
		if (_tsmPhase != null) {
			sb.append("\ntsmPhase: ");
			Set<String> keys = _tsmPhase.keySet();
			for(String key : keys) {
				TreeMap<String,String> map = _tsmPhase.get(key);
				sb.append("\n\t" + key);
				Set<String> keysList = map.keySet();
				for(String param : keysList) {
					sb.append("\n\t\t" + param);
					// Keys that already contain " => " are printed unchanged, without their value.
					if (param.indexOf(" => ") == -1) {
						sb.append(" => " + map.get(param));
					}
				}
			}
		}
		if (_error != null) {
			ArrayList<String> msgs = _error.getMsgList();
			if (msgs != null) { 
				for(String msg : msgs) {
					sb.append("\n* " + msg);
				}
			}
		}
		
		sb.append("\n");
		
		return sb.toString();
	}
}
