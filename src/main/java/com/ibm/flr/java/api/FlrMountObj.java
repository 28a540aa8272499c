package com.ibm.flr.java.api;

import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.models.FlrSessionContext;
import com.ibm.flr.api.models.MountInfo;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.log.FLRTrace;

/**
 * A file-restore mount as the session manager tracks it: its mount info, the session using it, its
 * state and its place in the dismount queue. In the queue, HIGH priority mounts come first and are
 * dismounted at once; others wait the mount session timeout, so that their user can reconnect.
 */
public class FlrMountObj implements Comparable<FlrMountObj> {

	public static enum States {PREPARING_TO_MOUNT, MOUNTING, MOUNTED, IN_USE, DISCONNECTED, PREPARING_TO_DISMOUNT, DISMOUNTING};

	public static enum Priority {HIGH, NORMAL};

	private MountInfo mountInfo;
	private FlrSessionContext session;
	private final FlrSessionManager sessionMgr;
	private States state = States.MOUNTED;
	private Priority priority = Priority.NORMAL;
	private boolean hasLock;
	private boolean inDismountQueue;
	private long queuedAt;

	public FlrMountObj(MountInfo mountInfo, FlrSessionContext session, FlrSessionManager sessionMgr) {
		this.mountInfo = mountInfo;
		this.session = session;
		this.sessionMgr = sessionMgr;
	}

	public MountInfo getMountInfo() {
		return mountInfo;
	}

	public void setMountInfo(MountInfo mountInfo) {
		this.mountInfo = mountInfo;
	}

	public FlrSessionContext getSession() {
		return session;
	}

	public void setSession(FlrSessionContext session) {
		this.session = session;
	}

	public States getState() {
		return state;
	}

	public void setState(States state) {
		this.state = state;
	}

	public String getStateString() {
		return state.toString();
	}

	public Priority getPriority() {
		return priority;
	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	/**
	 * @param hasLock whether addToQueue waits until the mount is dismounted
	 */
	public void setHasLock(boolean hasLock) {
		this.hasLock = hasLock;
	}

	public synchronized boolean isInDismountQueue() {
		return inDismountQueue;
	}

	/**
	 * Queues the mount for dismount. With the lock flag set the call waits for the dismount and
	 * returns its result, else it returns 0 at once.
	 */
	public RCObject addToQueue() {
		synchronized (this) {
			inDismountQueue = true;
			queuedAt = System.currentTimeMillis();
		}
		sessionMgr.getDismontQueue().remove(this);
		sessionMgr.getDismontQueue().add(this);
		if (!hasLock) {
			return new RCObject((short) 0);
		}
		synchronized (this) {
			while (inDismountQueue) {
				try {
					wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return new RCObject((short) -1);
				}
			}
		}
		return sessionMgr.getRCMap().remove(mountInfo.getMountId());
	}

	public void removeFromQueue() {
		sessionMgr.getDismontQueue().remove(this);
		synchronized (this) {
			inDismountQueue = false;
			notifyAll();
		}
	}

	/**
	 * Queues the dismount of a mount whose session ends; a mount in use keeps its state.
	 */
	public void queueDismount() {
		if (state != States.IN_USE) {
			state = States.DISCONNECTED;
		}
		addToQueue();
	}

	/**
	 * Detaches the mount from its session; a mount in use keeps its state.
	 */
	public void disconnectSession() {
		session = null;
		if (state != States.IN_USE) {
			state = States.DISCONNECTED;
		}
	}

	/**
	 * @return the time from which the dismount consumer may dismount the queued mount
	 */
	public synchronized long getDismountTime() {
		return priority == Priority.HIGH ? queuedAt : queuedAt + sessionMgr.getMountSessionTimeout() * 60000L;
	}

	/**
	 * Dismounts the queued mount through the agent session of its session context. A mount in use
	 * is left mounted and disconnected.
	 */
	public RCObject dismount() {
		FLRTrace.entry(mountInfo.getMountId());
		RCObject rc;
		if (state == States.IN_USE || session == null || session.getDsmAPIInstance() == null) {
			rc = new RCObject((short) 6420);
		} else {
			state = States.DISMOUNTING;
			IDSMAPI dsmApi = session.getDsmAPIInstance();
			rc = dsmApi.doDismount(session, mountInfo.getMountId(), mountInfo.getBackupId());
			dsmApi.closeSession();
			if (rc.isOK()) {
				sessionMgr.removeMount(mountInfo.getMountId());
			} else {
				state = States.DISCONNECTED;
			}
		}
		FLRTrace.exit(rc);
		return rc;
	}

	/**
	 * HIGH priority first, then the earlier dismount time, then the mount id.
	 */
	@Override
	public int compareTo(FlrMountObj other) {
		int order = priority.compareTo(other.priority);
		if (order == 0) {
			order = Long.compare(getDismountTime(), other.getDismountTime());
		}
		return order != 0 ? order : String.valueOf(mountInfo.getMountId()).compareTo(String.valueOf(other.mountInfo.getMountId()));
	}
}
