package com.ibm.flr.db.dao;

import com.ibm.flr.api.exceptions.FlrapiException;
import com.ibm.flr.db.DBInteractions;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.naming.InitialContext;

import org.apache.logging.log4j.Level;

/**
 * Base of the job DAOs: reaches the DBInteractions bean through its global JNDI name, which works
 * from the application's worker threads as well as from its beans, and runs the writes and queries
 * of the DAOs. A failed write or query is logged; it gives false, null or an empty list.
 */
public abstract class AbstractDao {

	/**
	 * Stays null when the lookup fails; every call then throws a NullPointerException.
	 */
	protected DBInteractions db;

	protected AbstractDao() {
		try {
			db = (DBInteractions) new InitialContext().lookup("java:global/FR_API/DBInteractions!com.ibm.flr.db.DBInteractions");
		} catch (Exception e) {
			FLRLog.log(Level.ERROR, e);
		}
	}

	/**
	 * Updates the row of the entity when id names one, else inserts the entity, which then holds
	 * the key of its new row.
	 *
	 * @return whether the row was written
	 */
	protected boolean save(Object entity, Long id) {
		FLRTrace.entry(Level.ALL, entity, id);
		boolean success = false;
		try {
			if (id != null && db.findEntityById(id, entity) != null) {
				success = db.updateEntity(entity);
			} else {
				success = db.insertEntity(entity);
			}
		} catch (FlrapiException fle) {
			FLRLog.log(Level.ERROR, fle);
		}
		FLRTrace.exit(Level.ALL, success);
		return success;
	}

	/**
	 * @return the row of the entity's class with that key, or null
	 */
	@SuppressWarnings("unchecked")
	protected <T> T find(Long id, T entity) {
		try {
			return (T) db.findEntityById(id, entity);
		} catch (FlrapiException fle) {
			FLRLog.log(Level.ERROR, fle);
			return null;
		}
	}

	/**
	 * @param nameValuePairs
	 *            the query's parameters: each name followed by its value
	 * @return the rows the JPQL query selects
	 */
	@SuppressWarnings("unchecked")
	protected <T> List<T> select(String query, Object... nameValuePairs) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < nameValuePairs.length; i += 2) {
			params.put((String) nameValuePairs[i], nameValuePairs[i + 1]);
		}
		try {
			return (List<T>) (List<?>) db.selectEntitiesWithParameters(query, params);
		} catch (FlrapiException fle) {
			FLRLog.log(Level.ERROR, fle);
			return new ArrayList<T>();
		}
	}

	/**
	 * Deletes the row of the entity's key.
	 */
	protected void delete(Object entity) {
		try {
			db.deleteEntity(entity);
		} catch (FlrapiException fle) {
			FLRLog.log(Level.ERROR, fle);
		}
	}

	/**
	 * @return a bound of a time window as the job tables store times; an empty bound is open: the
	 *         start of 1970 for a start, the end of 9999 for an end
	 */
	protected static String bound(String time, boolean start) {
		return FlrDateUtils.timeToISOFormat(
				time.isEmpty() ? new Date(start ? 0L : 253402300799999L) : FlrDateUtils.timeFromISOFormat(time));
	}
}
