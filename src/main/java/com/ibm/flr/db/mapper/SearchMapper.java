package com.ibm.flr.db.mapper;

import com.ibm.flr.api.contracts.ISearchFileInfo;
import com.ibm.flr.api.models.FileInfo;
import com.ibm.flr.api.models.SearchFileInfo;
import com.ibm.flr.api.models.SearchJobInfo;
import com.ibm.flr.db.SearchFile;
import com.ibm.flr.db.SearchJob;

/**
 * Converts a search job and the files it found between their models and their database entities;
 * the DAO sets the job key of a found file.
 */
public class SearchMapper {

	/**
	 * The job id is copied, so that saving a known job updates its row.
	 */
	public static SearchJob getSearchJob(SearchJobInfo job) {
		SearchJob dbJob = new SearchJob();
		dbJob.setID(job.getJobId());
		dbJob.setTaskID(job.getTaskId());
		dbJob.setContextID(job.getContextId());
		dbJob.setStatus(job.getStatus());
		dbJob.setReturnCode(job.getStatusRC());
		return dbJob;
	}

	public static SearchJobInfo getSearchJobInfo(SearchJob dbJob) {
		SearchJobInfo job = new SearchJobInfo();
		job.setJobId(dbJob.getID());
		job.setTaskId(dbJob.getTaskID());
		job.setContextId(dbJob.getContextID());
		job.setStatus(dbJob.getStatus());
		job.setStatusRC(dbJob.getReturnCode());
		return job;
	}

	public static SearchFile getSearchFile(ISearchFileInfo file) {
		FileInfo item = file.getFileFound();
		SearchFile row = new SearchFile();
		row.setID(file.getSearchId());
		row.setTaskID(file.getTaskId());
		row.setPath(item.getPath());
		row.setName(item.getName());
		row.setIsDir(item.getIsDir());
		row.setFileDate(item.getDate());
		row.setFileSize(item.getSize());
		row.setOwner(item.getOwner());
		row.setGroupName(item.getGroup());
		row.setDisplayPath(item.getDisplayPath());
		return row;
	}

	public static ISearchFileInfo getSearchFileInfo(SearchFile row) {
		FileInfo item = new FileInfo(row.getPath(), row.getName(), row.getIsDir(), row.getFileDate(), row.getFileSize(),
				row.getOwner(), row.getGroupName());
		item.setDisplayPath(row.getDisplayPath());
		SearchFileInfo file = new SearchFileInfo();
		file.setSearchId(row.getID());
		file.setTaskId(row.getTaskID());
		file.setFileFound(item);
		return file;
	}
}
