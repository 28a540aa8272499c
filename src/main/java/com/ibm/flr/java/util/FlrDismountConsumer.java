package com.ibm.flr.java.util;

import com.ibm.flr.java.api.FlrMountObj;
import com.ibm.flr.java.api.FlrSessionManager;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;

import java.util.HashMap;
import java.util.concurrent.PriorityBlockingQueue;

import org.apache.logging.log4j.Level;

/**
 * Takes the mounts queued for dismount, in queue order, and dismounts each once its dismount time
 * has come; the result is put in the RC map under the mount id. Runs until interrupted.
 */
public class FlrDismountConsumer implements Runnable {

	private final PriorityBlockingQueue<FlrMountObj> queue;
	private final HashMap<String, RCObject> rcMap;

	public FlrDismountConsumer(PriorityBlockingQueue<FlrMountObj> queue, HashMap<String, RCObject> rcMap) {
		this.queue = queue;
		this.rcMap = rcMap;
	}

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			try {
				FlrMountObj obj = queue.take();
				long wait = obj.getDismountTime() - System.currentTimeMillis();
				if (wait > 0) {
					queue.add(obj);
					Thread.sleep(Math.min(wait, 1000L));
					continue;
				}
				FlrSessionManager.MOUNT_DISMOUNT_LOCK.lock();
				try {
					if (obj.isInDismountQueue()) {
						RCObject rc = new RCObject((short) -1);
						try {
							rc = obj.dismount();
						} finally {
							synchronized (rcMap) {
								rcMap.put(obj.getMountInfo().getMountId(), rc);
							}
							obj.removeFromQueue();
						}
					}
				} finally {
					FlrSessionManager.MOUNT_DISMOUNT_LOCK.unlock();
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (RuntimeException e) {
				FLRTrace.trace("Dismount failed: " + e);
				FLRLog.log(Level.ERROR, e);
			}
		}
	}
}
