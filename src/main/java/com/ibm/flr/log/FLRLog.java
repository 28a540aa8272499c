package com.ibm.flr.log;

import COM.ibm.storage.adsm.framework.nls.DFcgMessage;
import COM.ibm.storage.adsm.framework.nls.DFcgNLS;
import COM.ibm.storage.adsm.shared.comgui.DcgRCMap;

import com.ibm.flr.api.models.FlrSessionContext;
import com.ibm.flr.java.constants.APIAction;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;

/**
 * The FR_API message log, written through log4j (logger "FLRLog"). Messages are catalogue messages
 * or return codes, which are written as the message they map to.
 */
public class FLRLog {

	private static final Logger LOG = LogManager.getLogger("FLRLog");

	public static void log(Level level, Throwable t) {
		LOG.log(level, String.valueOf(t), t);
	}

	public static void log(Level level, DFcgMessage message) {
		LOG.log(level, DFcgNLS.nlmessage(message));
	}

	public static void log(Level level, DFcgMessage message, Object[] arguments) {
		LOG.log(level, DFcgNLS.nlmessage(message, arguments));
	}

	public static void log(Level level, DFcgMessage message, Object[] arguments, Short rc) {
		LOG.log(level, "rc=" + rc + " " + DFcgNLS.nlmessage(message, arguments));
	}

	public static void log(Level level, Short rc) {
		LOG.log(level, "rc=" + rc + " " + DFcgNLS.nlmessage(DcgRCMap.cgMap(rc)));
	}

	public static void log(Level level, Short rc, Throwable t) {
		LOG.log(level, "rc=" + rc + " " + DFcgNLS.nlmessage(DcgRCMap.cgMap(rc)), t);
	}

	/**
	 * Puts the request's session and action into the log context of its thread; the messages of
	 * the thread then read in the session's locale.
	 */
	public static void setLogContext(FlrSessionContext ctx, APIAction action) {
		ThreadContext.put("contextId", ctx.getContextId());
		ThreadContext.put("user", ctx.getUserName());
		ThreadContext.put("locale", ctx.getLocale());
		ThreadContext.put("action", action.name());
	}

	/**
	 * Clears the log context that a request set on its thread.
	 */
	public static void removeLogContext() {
		ThreadContext.clearMap();
	}
}
