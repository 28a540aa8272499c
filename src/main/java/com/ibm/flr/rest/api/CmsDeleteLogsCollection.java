package com.ibm.flr.rest.api;

import com.ibm.flr.log.FLRTrace;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Deletes the problem-determination files (log collections) of a session that signed off.
 */
public class CmsDeleteLogsCollection implements Runnable {

	private final List<String> files;

	public CmsDeleteLogsCollection(ArrayList<String> files) {
		this.files = new ArrayList<String>(files);
	}

	@Override
	public void run() {
		for (String fileName : files) {
			File file = new File(fileName);
			FLRTrace.trace("Deleting log collection " + fileName + ": " + (file.exists() && file.delete()));
		}
	}
}
