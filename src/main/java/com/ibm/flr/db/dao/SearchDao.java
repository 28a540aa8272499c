package com.ibm.flr.db.dao;

import com.ibm.flr.api.contracts.ISearchFileInfo;
import com.ibm.flr.api.models.SearchJobInfo;
import com.ibm.flr.db.SearchFile;
import com.ibm.flr.db.SearchJob;
import com.ibm.flr.db.mapper.SearchMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO class for storing and retrieving the file searches of file restore sessions and the files
 * they found. The key of a found file grows with each file found, so a client reads a search's
 * results in pages by the last key it has seen.
 */
public class SearchDao extends AbstractDao {

	/**
	 * @return the saved job, which holds its key, or null
	 */
	public SearchJobInfo saveSearchJobInfo(SearchJobInfo job) {
		SearchJob dbJob = SearchMapper.getSearchJob(job);
		return save(dbJob, job.getJobId()) ? SearchMapper.getSearchJobInfo(dbJob) : null;
	}

	/**
	 * @return the saved file, which holds its key, or null
	 */
	public ISearchFileInfo saveSearchFileInfo(ISearchFileInfo file, SearchJobInfo job) {
		SearchFile row = SearchMapper.getSearchFile(file);
		row.setJobID(job.getJobId());
		return save(row, file.getSearchId()) ? SearchMapper.getSearchFileInfo(row) : null;
	}

	/**
	 * @return the latest search of the task, or null
	 */
	public SearchJobInfo getSearchJobInfoByTaskID(String taskId) {
		List<SearchJob> rows = select(SearchJob.SELECT_BY_TASKID, "taskID", taskId);
		return rows.isEmpty() ? null : SearchMapper.getSearchJobInfo(rows.get(rows.size() - 1));
	}

	/**
	 * @return the files the search found after the file with the given key, in the order found
	 */
	public List<ISearchFileInfo> getSearchFilesFromJobSinceFileId(SearchJobInfo job, Long lastFileId) {
		List<ISearchFileInfo> files = new ArrayList<ISearchFileInfo>();
		List<SearchFile> rows = select(SearchFile.SELECT_BY_JOB_SINCE, "jobID", job.getJobId(), "lastFileId", lastFileId);
		for (SearchFile row : rows) {
			files.add(SearchMapper.getSearchFileInfo(row));
		}
		return files;
	}

	/**
	 * Deletes the searches of the session and the files they found.
	 */
	public void deleteSearchJobInfoByContextID(String contextId) {
		List<SearchJob> jobs = select(SearchJob.SELECT_BY_CONTEXTID, "contextID", contextId);
		for (SearchJob job : jobs) {
			List<SearchFile> files = select(SearchFile.SELECT_BY_JOB_SINCE, "jobID", job.getID(), "lastFileId", 0L);
			for (SearchFile file : files) {
				delete(file);
			}
			delete(job);
		}
	}

	/**
	 * Records a finished search of the task "test", as test data, unless there is one.
	 */
	public void populateMockData() {
		if (getSearchJobInfoByTaskID("test") == null) {
			SearchJobInfo job = new SearchJobInfo();
			job.setTaskId("test");
			job.setStatus("Success");
			saveSearchJobInfo(job);
		}
	}
}
