package com.ibm.flr.java.util;

import javax.annotation.Resource;
import javax.ejb.LocalBean;
import javax.ejb.Singleton;
import javax.enterprise.concurrent.ManagedExecutorService;

/**
 * Runs work on the container's managed executor, the resource concurrent/managedExecutor (which
 * FlrTaskManager looks up too).
 */
@Singleton
@LocalBean
public class FrApiManagedExecutorService {

	@Resource(name = "concurrent/managedExecutor")
	private ManagedExecutorService executor;

	public void execute(Runnable work) {
		executor.execute(work);
	}
}
