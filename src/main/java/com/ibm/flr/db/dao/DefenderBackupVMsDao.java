package com.ibm.flr.db.dao;

import com.ibm.flr.api.contracts.IDefenderBackupVMsJobInfo;
import com.ibm.flr.api.exceptions.FlrapiException;
import com.ibm.flr.api.models.DefenderBackupVMsJobInfo;
import com.ibm.flr.db.DBInteractions;
import com.ibm.flr.db.DefenderBackupVMsJob;
import com.ibm.flr.db.mapper.DefenderBackupVMsMapper;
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
 * DAO class for storing and retrieving Defender Backup VMs jobs
 *
 */
public class DefenderBackupVMsDao {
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
	public DefenderBackupVMsDao() {
		FLRTrace.entry(Level.ALL, new Object[] { this });

		// Load JavaEE stateless session bean
		try {
			this.context = new InitialContext();
			// The JNDI lookup sets db here because a constructor runs before the container could
			// inject anything. If the lookup fails, the error is only logged and db stays unset.
			// Every method except delete would then throw a NullPointerException past its
			// FlrapiException handler.
			this.db = (DBInteractions) this.context
					.lookup("java:global/FR_API/DBInteractions!com.ibm.flr.db.DBInteractions");
		} catch (Exception fle) {
			FLRLog.log(Level.ERROR, fle);
		}

	}

	/**
	 * Interface to save job information for a Defender Backup VMs Job to the
	 * database
	 *
	 * @param job
	 * @return saved job or null
	 */
	public IDefenderBackupVMsJobInfo saveDefenderBackupVMsJobInfo(IDefenderBackupVMsJobInfo job) {

		// start trace
		FLRTrace.entry(Level.ALL, new Object[] { job });

		// initialize variables
		IDefenderBackupVMsJobInfo returnJob = null;
		boolean success = false;

		// Convert model to db definitions
		try {
			DefenderBackupVMsJob saveJob = DefenderBackupVMsMapper.getDefenderBackupVMsJob(job);
			// A null job ID leads to an insert, and so does an ID with no matching row. Only a row
			// that already exists is updated.
			Long ID = job.getJobId();
			// create or update the job
			FLRTrace.trace(Level.ALL, "saveDefenderBackupVMsJobInfo: " + ID);
			if (ID != null) {
				DefenderBackupVMsJob dbJob = (DefenderBackupVMsJob) db.findEntityById(ID, saveJob);
				if (dbJob != null) {
					success = db.updateEntity(saveJob);
					FLRTrace.trace(Level.ALL, "saveDefenderBackupVMsJobInfo update: " + success);
				} else {
					success = db.insertEntity(saveJob);
					FLRTrace.trace(Level.ALL, "saveDefenderBackupVMsJobInfo insert: " + success);
				}
			} else {
				success = db.insertEntity(saveJob);
				FLRTrace.trace(Level.ALL, "saveDefenderBackupVMsJobInfo insert: " + success);
			}

			// Send back a new model
			if (success) {
				// The returned model is built from the entity just written, not re-read from the
				// database. Null comes back when the write reports false or throws
				// FlrapiException.
				returnJob = new DefenderBackupVMsJobInfo(saveJob);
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
	 * Interface to retrieve all Defender Backup VMs Jobs from the database
	 *
	 * @return returnRows
	 */
	public List<IDefenderBackupVMsJobInfo> getAllDefenderBackupVMsJobs() {

		// start trace
		FLRTrace.entry(Level.ALL, new Object[0]);

		// Initialize variables
		List<IDefenderBackupVMsJobInfo> returnRows = new ArrayList<>();
		List<DefenderBackupVMsJob> taskRows = new ArrayList<>();

		// Bring in db value
		try {
			// The raw List cast skips generic checks, so a row of another type would only fail
			// with ClassCastException in the loop below. On FlrapiException the list stays empty,
			// so callers get an empty list, never null.
			taskRows = (List<DefenderBackupVMsJob>) (List) db.selectAllEntities(new DefenderBackupVMsJob());
		} catch (FlrapiException fle) {
			FLRLog.log(Level.ERROR, fle);
		}

		// Set up rows
		for (DefenderBackupVMsJob currJob : taskRows) {
			returnRows.add(new DefenderBackupVMsJobInfo(currJob));
		}

		// Exit Trace
		FLRTrace.exit(Level.ALL, returnRows);
		return returnRows;
	}

	/**
	 * Interface to retrieve the model of a DefenderBackupVMsJob by ID from the
	 * database
	 *
	 * @param id
	 * @return IDefenderBackupVMsJobInfo or null
	 */
	public IDefenderBackupVMsJobInfo getDefenderBackupVMsJobInfoByID(long id) {

		// Entry Trace
		FLRTrace.entry(Level.ALL, new Object[] { id });

		// Initialize variables
		IDefenderBackupVMsJobInfo returnJob = null;

		// Bring in db value and convert to model
		try {
			// A missing row gives null, and so does a FlrapiException.
			DefenderBackupVMsJob dbJob = (DefenderBackupVMsJob) db.findEntityById(id, new DefenderBackupVMsJob());
			if (dbJob != null)
				returnJob = new DefenderBackupVMsJobInfo(dbJob);

			FLRTrace.trace(Level.ALL, "getDefenderBackupVMsJobInfoByID: " + returnJob);
		} catch (FlrapiException fle) {
			FLRLog.log(Level.ERROR, fle);
		}

		// Exit Trace
		FLRTrace.exit(Level.ALL, returnJob);

		// Return model
		return returnJob;

	}

	/**
	 * Interface to delete a Defender Backup VMs Job from the database
	 *
	 * @param deleteJob
	 * @return whether or not the delete was successful
	 */
	public boolean deleteDefenderBackupVMsJobInfo(IDefenderBackupVMsJobInfo deleteJob) {
		// start trace
		FLRTrace.entry(Level.ALL, new Object[] { "deleteDefenderBackupVMsJobInfo", deleteJob });

		// Initialize variables
		boolean success = false;

		// This catches every Exception, not only FlrapiException, so any failure in mapping or
		// deleting comes back as false instead of being thrown. removeExpiredJobs checks that
		// result for each row.
		try {
			// Convert model to database object
			DefenderBackupVMsJob deleteObject = DefenderBackupVMsMapper.getDefenderBackupVMsJob(deleteJob);

			// return whether the delete was successful
			success = db.deleteEntity(deleteObject);
			FLRTrace.trace(Level.ALL, "deleteDefenderBackupVMsJobInfo: " + success);
		} catch (Exception fle) {
			FLRLog.log(Level.ERROR, fle);
			success = false;
		}

		FLRTrace.exit(Level.ALL, success);
		return success;
	}

	/**
	 * Interface to retrieve all Defender Backup VMs Jobs between specified times
	 * from the database. Empty times mean an open range.
	 *
	 * @param startTime
	 * @param endTime
	 * @return list of jobs
	 */
	public List<IDefenderBackupVMsJobInfo> getDefenderBackupVMsJobInfoByTimeBetween(String startTime, String endTime) {

		// start trace
		FLRTrace.entry(Level.ALL, new Object[] { startTime, endTime });

		// Initialize variables
		List<IDefenderBackupVMsJobInfo> returnRows = new ArrayList<>();
		List<DefenderBackupVMsJob> jobRows = new ArrayList<>();

		HashMap<String, Object> paramMap = new HashMap<>();
		try {

			// startTime and endTime must not be null. isEmpty would throw a NullPointerException,
			// which the FlrapiException handler does not catch.
			if (startTime.isEmpty()) {

				// An empty start is replaced by this fixed instant so the query always gets a
				// concrete lower bound.
				Date date = new Date(-885754800000L);

				startTime = FlrDateUtils.timeToISOFormat(date);

			} else {

				// A given time is parsed and formatted again so the query receives the same ISO
				// form as the defaults.
				Date date = FlrDateUtils.timeFromISOFormat(startTime);

				startTime = FlrDateUtils.timeToISOFormat(date);
			}

			paramMap.put(DefenderBackupVMsJob.START_PARAMETER, startTime);

			if (endTime.isEmpty()) {

				// Long.MAX_VALUE is the latest instant a Date can hold, so an empty end leaves the
				// upper bound open.
				Date date = new Date(Long.MAX_VALUE);

				endTime = FlrDateUtils.timeToISOFormat(date);

			} else {

				Date date = FlrDateUtils.timeFromISOFormat(endTime);

				endTime = FlrDateUtils.timeToISOFormat(date);

			}

			// The end bound goes under UPDATE_PARAMETER, the same key removeExpiredJobs uses for
			// its cutoff.
			paramMap.put(DefenderBackupVMsJob.UPDATE_PARAMETER, endTime);

			// Bring in db value
			jobRows = (List<DefenderBackupVMsJob>) (List) db
					.selectEntitiesWithParameters(DefenderBackupVMsJob.SELECT_ALL_BY_TIMESTAMP, paramMap);

			FLRTrace.trace(Level.ALL, "getDefenderBackupVMsJobInfoByTimeBetween: " + jobRows);
		} catch (FlrapiException fle) {
			FLRLog.log(Level.ERROR, fle);
		}

		for (DefenderBackupVMsJob currJob : jobRows) {
			IDefenderBackupVMsJobInfo addJob = DefenderBackupVMsMapper.getDefenderBackupVMsJobInfo(currJob);
			returnRows.add(addJob);
		}

		// Exit trace
		FLRTrace.exit(Level.ALL, returnRows);

		return returnRows;
	}

	/**
	 * Interface to retrieve all Defender Backup VMs Jobs from the database with the
	 * specified Task ID
	 *
	 * @param taskId
	 * @return list of jobs
	 */
	public List<IDefenderBackupVMsJobInfo> getDefenderBackupVMsJobInfoByTaskID(String taskId) {

		// start trace
		FLRTrace.entry(Level.ALL, new Object[] { taskId });

		// Initialize variables
		List<IDefenderBackupVMsJobInfo> returnRows = new ArrayList<>();
		List<DefenderBackupVMsJob> jobRows = new ArrayList<>();

		HashMap<String, Object> paramMap = new HashMap<>();
		try {
			// taskId is passed as given; null or empty values are not checked here.
			paramMap.put(DefenderBackupVMsJob.TASKID_PARAMETER, taskId);

			// Bring in db value
			jobRows = (List<DefenderBackupVMsJob>) (List) db
					.selectEntitiesWithParameters(DefenderBackupVMsJob.SELECT_ALL_BY_TASKID, paramMap);

			FLRTrace.trace(Level.ALL, "getDefenderBackupVMsJobInfoByTaskID: " + jobRows);

		} catch (FlrapiException fle) {
			FLRLog.log(Level.ERROR, fle);
		}
		for (DefenderBackupVMsJob currJob : jobRows) {
			IDefenderBackupVMsJobInfo addJob = DefenderBackupVMsMapper.getDefenderBackupVMsJobInfo(currJob);
			returnRows.add(addJob);
		}

		// Exit trace
		FLRTrace.exit(Level.ALL, returnRows);
		return returnRows;
	}

	// Remove defender backup vm jobs older than the given number of hours from the database
	public void removeExpiredJobs(int hours) {

		// Entry trace
		FLRTrace.entry(Level.ALL, new Object[] { hours });

		long msHour = 3600000;

		// msHour is a long, so hours is widened before multiplying and large counts do not
		// overflow int. For example, 24 hours puts the cutoff 86,400,000 ms before now. A negative
		// count puts the cutoff in the future.
		Date expDate = new Date(System.currentTimeMillis() - (hours * msHour));

		String expiredTime = FlrDateUtils.timeToISOFormat(expDate);

		List<DefenderBackupVMsJob> jobRows = new ArrayList<>();

		HashMap<String, Object> paramMap = new HashMap<>();

		paramMap.put(DefenderBackupVMsJob.UPDATE_PARAMETER, expiredTime);

		// Bring in db value
		try {
			jobRows = (List<DefenderBackupVMsJob>) (List) db
					.selectEntitiesWithParameters(DefenderBackupVMsJob.SELECT_ALL_EXPIRED, paramMap);

			FLRTrace.trace(Level.ALL, "removeExpiredJobs: " + jobRows);

			if (!jobRows.isEmpty()) {
				for (DefenderBackupVMsJob currJob : jobRows) {
					// Each expired row goes back through the model to the delete method, which
					// maps it to an entity again. A failed delete is only traced, and the loop
					// goes on with the next row.
					IDefenderBackupVMsJobInfo deleteJob = DefenderBackupVMsMapper.getDefenderBackupVMsJobInfo(currJob);

					boolean success = this.deleteDefenderBackupVMsJobInfo(deleteJob);

					if (!success) {

						FLRTrace.trace(Level.ALL, "Unable to delete: " + deleteJob);
					}
				}
			}

		} catch (FlrapiException fle) {
			// A failed select is logged and nothing is deleted. The caller is not told, since the
			// method returns nothing.
			FLRLog.log(Level.ERROR, fle);
		}
	}

}
