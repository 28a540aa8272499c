/*
 * Each method turns its arguments into one INFO line on the shared logger; the methods keep no
 * other state, need no setup and may be called in any order.
 */
package com.ibm.flr.log;

import com.ibm.flr.api.models.FlrSessionContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The activity log of user operations (dismounts, restore statistics), written through log4j
 * (logger "FLRActivityLog").
 */
public class FLRActivityLog {

	private static final Logger ACTIVITY = LogManager.getLogger("FLRActivityLog");

	public static void dismountStart(FlrSessionContext ctx, String backupId, String mountId) {
		// A null context is written as user=null vm=null instead of failing, and the ids are
		// printed as given, null included.
		ACTIVITY.info("Dismount started: user=" + (ctx == null ? null : ctx.getUserName()) + " vm="
				+ (ctx == null ? null : ctx.getVmName()) + " backupId=" + backupId + " mountId=" + mountId);
	}

	public static void dismountFinish(FlrSessionContext ctx, String backupId, String mountId, int rc) {
		ACTIVITY.info("Dismount finished: user=" + (ctx == null ? null : ctx.getUserName()) + " vm="
				+ (ctx == null ? null : ctx.getVmName()) + " backupId=" + backupId + " mountId=" + mountId + " rc=" + rc);
	}

	/**
	 * Counts go out unchanged, e.g. rc=0 with 12 inspected and 1 failed gives "Restore finished:
	 * rc=0 objects inspected=12 ... failed=1".
	 */
	public static void restoreStatistics(int rc, long objectsInspected, long bytes, long objectsCompleted, long objectsFailed) {
		ACTIVITY.info("Restore finished: rc=" + rc + " objects inspected=" + objectsInspected + " bytes=" + bytes
				+ " restored=" + objectsCompleted + " failed=" + objectsFailed);
	}
}
