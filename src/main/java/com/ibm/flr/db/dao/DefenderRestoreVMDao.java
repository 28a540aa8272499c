package com.ibm.flr.db.dao;

import com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo;
import com.ibm.flr.api.exceptions.FlrapiException;
import com.ibm.flr.api.models.DefenderRestoreVMJobInfo;
import com.ibm.flr.db.DBInteractions;
import com.ibm.flr.db.DefenderRestoreVMJob;
import com.ibm.flr.db.mapper.DefenderRestoreVMMapper;
import com.ibm.flr.java.api.FlrSessionManager;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.ejb.EJB;
import javax.naming.InitialContext;

import org.apache.logging.log4j.Level;

/**
 * DAO class for storing and retrieving Defender Restore VM jobs
 *
 */
public class DefenderRestoreVMDao {
	/**
	 * DBInteractions stateless session bean.
	 */
	@EJB
	DBInteractions db;

	/**
	 * FlrSessionManager stateless session bean.
	 */
	@EJB
	FlrSessionManager sessionMgr;

	/**
	 * JavaEE Context
	 */
	InitialContext context;

	/**
	 * Constructor
	 */
	public DefenderRestoreVMDao() {
		FLRTrace.entry(Level.ALL, new Object[] { this });

		// Load JavaEE stateless session bean
		try {
			this.context = new InitialContext();
			// The lookup fills db because the constructor runs before the container could inject
			// anything. A failed lookup is only logged and db stays unset. Later calls, except
			// delete, would then throw a NullPointerException that their FlrapiException handlers
			// do not catch.
			this.db = (DBInteractions) this.context
					.lookup("java:global/FR_API/DBInteractions!com.ibm.flr.db.DBInteractions");
		} catch (Exception fle) {
			FLRLog.log(Level.ERROR, fle);
		}

	}

	/**
	 * Interface to save job information for a Defender Restore VM Job to the
	 * database
	 *
	 * @param job
	 * @return saved job or null
	 */
	public IDefenderRestoreVMJobInfo saveDefenderRestoreVMJobInfo(IDefenderRestoreVMJobInfo job) {

		// start trace
		FLRTrace.entry(Level.ALL, new Object[] { job });

		// initialize variables
		IDefenderRestoreVMJobInfo returnJob = null;

		boolean success = false;

		// Convert model to db definitions
		try {
			DefenderRestoreVMJob saveJob = DefenderRestoreVMMapper.getDefenderRestoreVMJob(job);
			// An update happens only when an ID is present and its row is found. A null ID or an
			// unknown ID both lead to an insert.
			Long ID = job.getJobId();
			// create or update the job
			FLRTrace.trace(Level.ALL, "saveDefenderRestoreVMJobInfo: " + ID);
			if (ID != null) {
				DefenderRestoreVMJob dbJob = (DefenderRestoreVMJob) db.findEntityById(ID, saveJob);
				if (dbJob != null) {
					success = db.updateEntity(saveJob);
					FLRTrace.trace(Level.ALL, "saveDefenderRestoreVMJobInfo update: " + success);
				} else {
					success = db.insertEntity(saveJob);
					FLRTrace.trace(Level.ALL, "saveDefenderRestoreVMJobInfo insert: " + success);
				}
			} else {
				success = db.insertEntity(saveJob);
				FLRTrace.trace(Level.ALL, "saveDefenderRestoreVMJobInfo insert: " + success);
			}

			// Send back a new model
			if (success) {
				// The model is built from the entity that was written, not read back. A false
				// result from the write, or a FlrapiException, leaves null to return.
				returnJob = new DefenderRestoreVMJobInfo(saveJob);
			}
		} catch (FlrapiException fle) {
			FLRLog.log(Level.ERROR, fle);
		}

		// Exit Trace
		FLRTrace.exit(Level.ALL, returnJob);

		// return job model
		return returnJob;
	}

	/**
	 * Interface to retrieve all Defender Restore VM Jobs from the database
	 *
	 * @return returnRows
	 */
	public List<IDefenderRestoreVMJobInfo> getAllDefenderRestoreVMJobs() {

		// start trace
		FLRTrace.entry(Level.ALL, new Object[0]);

		// Initialize variables
		List<IDefenderRestoreVMJobInfo> returnRows = new ArrayList<>();
		List<DefenderRestoreVMJob> taskRows = new ArrayList<>();

		// Bring in db value
		try {
			// The raw List cast bypasses generic checking, so a row of an unexpected type fails
			// only in the loop below. If the select throws FlrapiException, the empty list is kept
			// and returned, never null.
			taskRows = (List<DefenderRestoreVMJob>) (List) db.selectAllEntities(new DefenderRestoreVMJob());
		} catch (FlrapiException fle) {
			FLRLog.log(Level.ERROR, fle);
		}

		// Set up rows
		for (DefenderRestoreVMJob currJob : taskRows) {
			returnRows.add(new DefenderRestoreVMJobInfo(currJob));
		}

		// Exit Trace
		FLRTrace.exit(Level.ALL, returnRows);
		return returnRows;
	}

	/**
	 * Interface to retrieve the model of a DefenderRestoreVMJob by ID from the
	 * database
	 *
	 * @param id
	 * @return DefenderRestoreVMJobInfo or null
	 */
	public IDefenderRestoreVMJobInfo getDefenderRestoreVMJobInfoByID(long id) {

		// Entry Trace
		FLRTrace.entry(Level.ALL, new Object[] { id });

		// Initialize variables
		IDefenderRestoreVMJobInfo returnJob = null;

		// Bring in db value and convert to model
		try {
			// Both a missing row and a FlrapiException yield null.
			DefenderRestoreVMJob dbJob = (DefenderRestoreVMJob) db.findEntityById(id, new DefenderRestoreVMJob());
			if (dbJob != null)
				returnJob = new DefenderRestoreVMJobInfo(dbJob);

			FLRTrace.trace(Level.ALL, "getDefenderRestoreVMJobInfoByID: " + returnJob);
		} catch (FlrapiException fle) {
			FLRLog.log(Level.ERROR, fle);
		}

		// Exit Trace
		FLRTrace.exit(Level.ALL, returnJob);

		// Return model
		return returnJob;

	}

	/**
	 * Interface to delete a Defender Restore VM Job from the database
	 *
	 * @param deleteJob
	 * @return whether or not the delete was successful
	 */
	public boolean deleteDefenderRestoreVMJobInfo(IDefenderRestoreVMJobInfo deleteJob) {
		// start trace
		FLRTrace.entry(Level.ALL, new Object[] { "deleteDefenderRestoreVMJobInfo", deleteJob });

		// Initialize variables
		boolean success = false;

		// Any Exception is caught here, so mapping or delete failures are returned as false rather
		// than thrown. removeExpiredJobs reads that result for each row.
		try {
			// Convert model to database object
			DefenderRestoreVMJob deleteObject = DefenderRestoreVMMapper.getDefenderRestoreVMJob(deleteJob);

			// return whether the delete was successful
			success = db.deleteEntity(deleteObject);
			FLRTrace.trace(Level.ALL, "deleteDefenderRestoreVMJobInfo: " + success);
		} catch (Exception fle) {
			FLRLog.log(Level.ERROR, fle);
			success = false;
		}

		FLRTrace.exit(Level.ALL, success);
		return success;
	}

	/**
	 * Interface to retrieve all Defender Restore VM Jobs between specified times
	 * from the database. Empty times mean an open range.
	 *
	 * @param startTime
	 * @param endTime
	 * @return list of jobs
	 */
	public List<IDefenderRestoreVMJobInfo> getDefenderRestoreVMJobInfoByTimeBetween(String startTime, String endTime) {

		// start trace
		FLRTrace.entry(Level.ALL, new Object[] { startTime, endTime });

		// Initialize variables
		List<IDefenderRestoreVMJobInfo> returnRows = new ArrayList<>();
		List<DefenderRestoreVMJob> jobRows = new ArrayList<>();

		HashMap<String, Object> paramMap = new HashMap<>();
		try {

			// Neither time may be null. isEmpty would raise a NullPointerException, which escapes
			// the FlrapiException handler.
			if (startTime.isEmpty()) {

				// An empty start becomes this fixed instant so the query always has a lower bound.
				Date date = new Date(-885754800000L);

				startTime = FlrDateUtils.timeToISOFormat(date);

			} else {

				// A supplied time is parsed and formatted again so both bounds reach the query in
				// the same ISO form as the defaults.
				Date date = FlrDateUtils.timeFromISOFormat(startTime);

				startTime = FlrDateUtils.timeToISOFormat(date);
			}

			paramMap.put(DefenderRestoreVMJob.START_PARAMETER, startTime);

			if (endTime.isEmpty()) {

				// Long.MAX_VALUE is the largest instant a Date holds, leaving the upper bound open
				// when the end is empty.
				Date date = new Date(Long.MAX_VALUE);

				endTime = FlrDateUtils.timeToISOFormat(date);

			} else {

				Date date = FlrDateUtils.timeFromISOFormat(endTime);

				endTime = FlrDateUtils.timeToISOFormat(date);

			}

			// The end bound uses UPDATE_PARAMETER, the key removeExpiredJobs also uses for its
			// cutoff.
			paramMap.put(DefenderRestoreVMJob.UPDATE_PARAMETER, endTime);

			// Bring in db value
			jobRows = (List<DefenderRestoreVMJob>) (List) db
					.selectEntitiesWithParameters(DefenderRestoreVMJob.SELECT_ALL_BY_TIMESTAMP, paramMap);

			FLRTrace.trace(Level.ALL, "getDefenderRestoreVMJobInfoByTimeBetween: " + jobRows);
		} catch (FlrapiException fle) {
			FLRLog.log(Level.ERROR, fle);
		}

		for (DefenderRestoreVMJob currJob : jobRows) {
			IDefenderRestoreVMJobInfo addJob = DefenderRestoreVMMapper.getDefenderRestoreVMJobInfo(currJob);
			returnRows.add(addJob);
		}

		// Exit trace
		FLRTrace.exit(Level.ALL, returnRows);

		return returnRows;
	}

	/**
	 * Interface to retrieve all Defender Restore VM Jobs from the database with the
	 * specified Task ID
	 *
	 * @param taskId
	 * @return list of jobs
	 */
	public List<IDefenderRestoreVMJobInfo> getDefenderRestoreVMJobInfoByTaskId(String taskId) {

		// start trace
		FLRTrace.entry(Level.ALL, new Object[] { taskId });

		// Initialize variables
		List<IDefenderRestoreVMJobInfo> returnRows = new ArrayList<>();
		List<DefenderRestoreVMJob> jobRows = new ArrayList<>();

		HashMap<String, Object> paramMap = new HashMap<>();
		try {
			// taskId is used as given; null or empty values are not checked.
			paramMap.put(DefenderRestoreVMJob.TASKID_PARAMETER, taskId);

			// Bring in db value
			jobRows = (List<DefenderRestoreVMJob>) (List) db
					.selectEntitiesWithParameters(DefenderRestoreVMJob.SELECT_ALL_BY_TASKID, paramMap);

			FLRTrace.trace(Level.ALL, "getDefenderRestoreVMJobInfoByTimeBetween: " + jobRows);

		} catch (FlrapiException fle) {
			FLRLog.log(Level.ERROR, fle);
		}
		for (DefenderRestoreVMJob currJob : jobRows) {
			IDefenderRestoreVMJobInfo addJob = DefenderRestoreVMMapper.getDefenderRestoreVMJobInfo(currJob);
			returnRows.add(addJob);
		}

		// Exit trace
		FLRTrace.exit(Level.ALL, returnRows);
		return returnRows;
	}

	// Remove defender restore vm jobs older than the given number of hours from the database
	public void removeExpiredJobs(int hours) {

		// Entry trace
		FLRTrace.entry(Level.ALL, new Object[] { hours });

		// Set up expired date
		long msHour = 3600000;
		// Because msHour is a long, hours is widened first and the product cannot overflow int.
		// For example, 48 hours puts the cutoff 172,800,000 ms before now. A negative count moves
		// the cutoff into the future.
		Date expDate = new Date(System.currentTimeMillis() - (hours * msHour));
		String expiredTime = FlrDateUtils.timeToISOFormat(expDate);

		List<DefenderRestoreVMJob> jobRows = new ArrayList<>();

		HashMap<String, Object> paramMap = new HashMap<>();

		paramMap.put(DefenderRestoreVMJob.UPDATE_PARAMETER, expiredTime);

		// Bring in db value
		try {
			jobRows = (List<DefenderRestoreVMJob>) (List) db
					.selectEntitiesWithParameters(DefenderRestoreVMJob.SELECT_ALL_EXPIRED, paramMap);

			FLRTrace.trace(Level.ALL, "removeExpiredJobs: " + jobRows);

			if (!jobRows.isEmpty()) {
				for (DefenderRestoreVMJob currJob : jobRows) {
					// Each row is turned into a model and handed to the delete method, which maps
					// it back to an entity. A failed delete is only traced, and the remaining rows
					// are still processed.
					IDefenderRestoreVMJobInfo deleteJob = DefenderRestoreVMMapper.getDefenderRestoreVMJobInfo(currJob);

					boolean success = this.deleteDefenderRestoreVMJobInfo(deleteJob);

					if (!success) {

						FLRTrace.trace(Level.ALL, "Unable to delete: " + deleteJob);
					}
				}
			}

		} catch (FlrapiException fle) {
			// If the select fails, the error is logged, nothing is removed, and the caller is not
			// told.
			FLRLog.log(Level.ERROR, fle);
		}
	}

}
