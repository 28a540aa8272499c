package com.ibm.flr.java.util;

import com.ibm.flr.api.models.FlrSessionContext;
import com.ibm.flr.java.api.BaClientApi;
import com.ibm.flr.java.api.DefenderApi;
import com.ibm.flr.java.api.FileRestoreJavaApi;
import com.ibm.flr.java.api.FlrSessionManager;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Level;

/**
 * Session timeout timers. A session that is not used for its timeout is logged off the way its
 * kind of session signs off: a backup-archive session through BaClientApi, a Defender session
 * through DefenderApi, a file-restore session through FileRestoreJavaApi.
 */
public class FlrContextCleanupScheduler {

	private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(work -> {
		Thread thread = new Thread(work, "FlrContextCleanupScheduler");
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * Starts the timer of the session with the session manager's mount session timeout. A null
	 * session has no timer.
	 */
	public void startTimeoutTimer(FlrSessionContext ctx) {
		startTimeoutTimer(ctx, 0);
	}

	/**
	 * Starts the timer of the session; 0 minutes stands for the session manager's mount session
	 * timeout. A null session, or a timeout of 0, has no timer.
	 */
	public void startTimeoutTimer(FlrSessionContext ctx, long minutes) {
		if (ctx == null) {
			return;
		}
		FlrSessionManager sessionMgr = ctx.getSessionManager();
		long delay = minutes > 0 ? minutes : sessionMgr.getMountSessionTimeout();
		if (delay <= 0) {
			return;
		}
		FLRTrace.trace("Session " + ctx.getContextId() + " times out in " + delay + " minutes");
		ctx.setCleanupTask(scheduler.schedule(() -> cleanup(ctx), delay, TimeUnit.MINUTES));
	}

	private void cleanup(FlrSessionContext ctx) {
		FLRTrace.trace("Session timed out: " + ctx.getContextId());
		ctx.setCleanupTask(null);
		try {
			FlrSessionManager sessionMgr = ctx.getSessionManager();
			if (FlrSessionContext.HYPERVISOR_TYPE_BACLIENT.equals(ctx.getHypervisorType())) {
				new BaClientApi(sessionMgr, ctx.getTaskManager()).signOff(ctx.getContextId());
			} else if (ctx.getIsDefender()) {
				new DefenderApi(sessionMgr, ctx.getTaskManager()).logout(ctx.getContextId());
			} else {
				FileRestoreJavaApi.create(sessionMgr, ctx.getTaskManager()).logout(ctx, false);
			}
		} catch (RuntimeException e) {
			FLRLog.log(Level.ERROR, e);
		}
	}

	public void shutdown() {
		scheduler.shutdownNow();
	}
}
