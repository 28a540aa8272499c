package com.syrerio.tsm.ve.tsmsrv;

import com.ibm.flr.log.FLRTrace;
import com.syrerio.dsm.adminapi.api.DsmColumnBean;
import com.syrerio.dsm.adminapi.api.DsmMessageBean;
import com.syrerio.dsm.adminapi.api.DsmRC;
import com.syrerio.dsm.adminapi.api.DsmResultBean;
import com.syrerio.dsm.adminapi.api.DsmTableBean;
import com.syrerio.tsm.ve.cntl.TsmConnection;
import com.syrerio.tsm.ve.util.TsmConstants;

import java.util.HashMap;
import java.util.Locale;

/********************************************************************
 * Specializes TsmBaseServerCmds for use with TSM commands
 */
public class TsmCommand extends TsmBaseServerCmds implements TsmConstants, DsmRC {

	/**
	 * Key under which the text of all top-level message beans is stored, joined with no separator.
	 */
	public static final String RESULT_MESSAGES = "RESULTMESSAGE";

	/************************************************************
	 * Key prefix for the message number of a result column:
	 * MSGNUM + resultColumn
	 */
	public static final String MSGNUM = "MSGNUM";

	/************************************************************
	 * Key prefix for the formatted value of a result column:
	 * FORMATTED + resultColumn
	 */
	public static final String FORMATTED = "FORMATTED";

	/************************************************************
	 * Key prefix for the aggregate column bean of a result column:
	 * AGGREGATE + resultColumn
	 */
	public static final String AGGREGATE = "AGGREGATE";


	/***********************************************************
	 * Contains a string version of the result of a DSM command.  This string is not
	 * a pretty format version.  The valid fields in this container can be obtained
	 * via getResultColumn()
	 */
	private HashMap<String,Object> _resultsMap			= null;


	/***********************************************************
	 * Container for bindings between the Column ID (Key) and the Header String (value)
	 */
	private HashMap<String, String> _colHeaderMap			= null;


	/**
	 * Set on each execute or executeCmds call, even for several commands, when no per-column map
	 * is built.
	 */
	private DsmResultBean _resultBean			= null;


	public TsmCommand() {
		super();
	}

	/**
	 * The locale is passed to TsmResultsUtils when it builds the FORMATTED column values.
	 */
	public TsmCommand(Locale locale) {
		super();
		this._locale = locale;
	}

	/***********************************************************
	 * Execute the S.S.A command.  The valid fields in the
	 * ResultsMap can be obtained via getResultColumn()
	 *
	 * @param	cmd	String = the TSM/SSA command to perform
	 * @param	conn
	 * 				TsmConnection = the connection to use
	 * @return	boolean = false if unexpected error occurs else true
	 */
	@Override
	public boolean executeCmd(String cmd, TsmConnection conn) {
		return this.executeCmds(new String[]{cmd}, conn);
	}
	/***********************************************************
	 * Execute the S.S.A commands.  The valid fields in the
	 * ResultsMap can be obtained via getResultColumn()
	 *
	 * @param	cmds	String[] = the TSM/SSA commands to perform
	 * @param	conn
	 * 				TsmConnection = the connection to use
	 * @return	boolean = false if unexpected error occurs else true
	 */
	@Override
	public boolean executeCmds(final String[] cmds, TsmConnection conn) {
		DsmResultBean 	dsmResults 	= null;			// Result from TSM
		boolean 											workResult 	= false;		// Status of this method


		FLRTrace.entry(new Object[] {cmds});

		// Check if cmd is valid
		if (cmds == null) {
			FLRTrace.trace("No command to execute");
		} else {
			// The number of commands is echoed to standard output; the command text is not.
			System.out.println("\nTSM commands: " + cmds.length + "\n");
			/* only a single command is processed for response
			 */
			String cmd = cmds[0];
			// Issue the command
			dsmResults = super.executeCmdsResultBean(cmds, conn);

			// Process the results.
			_resultBean = dsmResults;

			if (dsmResults == null) {
				FLRTrace.trace("No results for cmd: " + cmd);
				// A missing result bean is recorded as code 4, so this method returns false.
				_lastError = 4;
			} else {
				// With several commands the column maps are not rebuilt, so the getters still
				// return the previous single command's values.
				if(cmds.length > 1) {
					FLRTrace.trace("Can't save results for multiple commands");
				} else {
					dsmResults = SaveResults(dsmResults, cmd);
				}
				// Success depends only on _lastError; if SaveResults rejects a table and returns
				// null, that alone does not make this false.
				workResult = _lastError == DSM_RC_OK;
			}
		}


		FLRTrace.exit("worked: " + workResult);

		return workResult;
	}
	public DsmResultBean execute(String command, TsmConnection connVector)
	{
		String [] cmds = {command};
		return execute(cmds, connVector);
	}

	/**
	 * Unlike executeCmds, this leaves _lastError unchanged when no bean comes back. It returns
	 * null in that case and also when SaveResults rejects a table.
	 */
	public DsmResultBean execute(final String[] cmds, TsmConnection conn)
	{
		// Method vars
		DsmResultBean dsmResults 	= null;			// Result from TSM

		FLRTrace.entry(new Object[] {cmds});

		if (cmds == null)
		{
			FLRTrace.trace("No command to execute");
		} else {
			/* only a single command is processed for response
			 */
			String cmd = cmds[0];
			// Issue the command
			dsmResults = super.executeCmdsResultBean(cmds, conn);

			// Process the results.
			_resultBean = dsmResults;

			if (dsmResults == null)
			{
				FLRTrace.trace("No results for cmd: " + cmd);
			} else {
				if(cmds.length > 1) {
					FLRTrace.trace("Can't save results for multiple commands");
				} else {
					dsmResults = SaveResults(dsmResults, cmd);
				}
			}
		}

		FLRTrace.exit("Results: " + (((dsmResults == null) ?
													"not valid" : "valid")));

		return dsmResults;
	}


	/*******************************************
	 * @param cmd				String 	=  The query to execute
	 * @param conn	TsmConnection	= The connection to use
	 *
	 * @return 	DsmTableBean =  		   The results of the query
	 */
	public DsmTableBean executeQuery(String cmd, TsmConnection conn )
	{
		// Method vars
		DsmResultBean 	dsmResults 	= null;	// The results the call to TSM
		DsmTableBean 		dsmTable 	= null;	// The table that is returned


		FLRTrace.entry(new Object[] {cmd});

		// Execute the command
		dsmResults	= (DsmResultBean)super.executeCmdsResultBean(new String[] {cmd},conn);

		// A table is extracted only when the call succeeded; otherwise null is returned and
		// _lastError keeps the call's code.
		if (dsmResults != null && _lastError == DSM_RC_OK)
		{
			dsmTable = TsmResultsUtils.getTableBean(dsmResults);

			if (dsmTable == null) {
				FLRTrace.trace("dsmTable == null");
				// Code 4 marks a successful call that produced no table.
				_lastError = 4;
			}
		}

		FLRTrace.exit("_lastError: " + _lastError );

		return dsmTable;
	}


	/*******************************************
	 * This method supports the same features as in executeQuery() in this class.
	 *
	 * @param cmd				String 	=  The command to execute
	 * @param conn	TsmConnection	= The connection to use
	 *
	 * @return 	DsmTableBean =  		   The results of the command
	 */
	public DsmTableBean executeAction(String cmd, TsmConnection conn )
	{
		// Method vars
		DsmResultBean dsmResults = null;		// The results the call to TSM
		DsmTableBean dsmTable = null;			// The table that is returned


		FLRTrace.entry(new Object[] {cmd});

		// Execute the command
		dsmResults	= (DsmResultBean)super.executeCmdsResultBean(new String[] {cmd},conn);

		if (dsmResults != null && _lastError == DSM_RC_OK)
		{
			dsmTable = TsmResultsUtils.getTableBean(dsmResults);

			if (dsmTable == null) {
				FLRTrace.trace("dsmTable == null");
				_lastError = 4;
			}
		}

		FLRTrace.exit("_lastError: " + _lastError );

		return dsmTable;
	}


	/*******************************************
	 * @return DsmResultBean the dsm return beans.
	 */
	public DsmResultBean getResultBean() {
		return this._resultBean;
	}

	public String getResultColumn(String resultColumn)
	{
		String value = null;
		if (_resultsMap != null) {
			value = (String) _resultsMap.get(resultColumn);
		}
		return(value);
	}

	/**
	 * Returns 0 when no result exists or the column held no message bean.
	 */
	public int getResultMsgNum(String resultColumn) {
		int value = 0;

		if (_resultsMap != null)
		{
			Integer msgNum = (Integer) _resultsMap.get(MSGNUM + resultColumn);

			if (msgNum != null) {
				value = msgNum.intValue();
			}
		}
		return value;
	}

	public String getFormattedColumn(String resultColumn)
	{
		String value = null;
		if (_resultsMap != null)
		{
			value = (String) _resultsMap.get(FORMATTED + resultColumn);
		}
		return(value);
	}

	/**
	 * Non-null only for columns saved as aggregates (type 9).
	 */
	public Object[] getAggregateColumn(String resultColumn)
	{
		Object[] value = null;
		if (_resultsMap != null)
		{
			DsmColumnBean column = (DsmColumnBean) _resultsMap.get(AGGREGATE + resultColumn);

			if (column != null) {
				value = column.getAggregate();
			}
		}
		return(value);
	}

	public String getResultMessages()
	{
		String value = null;
		if (_resultsMap != null) {
			value = (String) _resultsMap.get(RESULT_MESSAGES);
		}
		return(value);
	}

	public String getResultHeader(String resultColumn)
	{
		String value = null;
		if (_colHeaderMap != null) {
			value = (String) _colHeaderMap.get(resultColumn);
		}
		return(value);
	}


	public HashMap<String, Object> getResultMap()
	{
		return(_resultsMap);
	}

	/**
	 * Rebuilds both maps from scratch, then reads row 0 as headers and row 1 as values. Rows after
	 * 1 are ignored, and a later table overwrites entries for the same column IDs.
	 */
	private DsmResultBean SaveResults(final DsmResultBean dsmResults, final String cmd) {
		// Various counters and buffers.
		int 			numResults	= 0;			// Number of results
		int 			msgNum 			= 0;			// Msg number if one is available
		StringBuffer 	msgText		= new StringBuffer(1024);


		FLRTrace.entry(new Object[] {cmd});

		// Get the results
		Object[] results = dsmResults.getResult();

		// Reset the results list
		_resultsMap = new HashMap<String, Object>();
		_colHeaderMap = new HashMap<String, String>();

		// Get the number of results
		if (results != null) {
			numResults = results.length;
		}

		// Process the results
		for (int lIdx = 0; lIdx < numResults; ++lIdx) {
			Object item = results[lIdx];

			// Check results type
			if (item instanceof DsmTableBean) {
				// Variables we need to process the table
				DsmTableBean dsmTable = (DsmTableBean)item;
				int 								cols 					= dsmTable.getNumCols();
				Object[][] 						table 				= dsmTable.getTable();
				int 								columnType		=	0;

				// The table should have at least two rows.  If not, do not process
				if (table.length >= 2) {

					for (int i = 0; i < cols; ++i) {
						// Check validity of the table
						if (table[1][i] == null || !(table[1][i] instanceof DsmColumnBean)) {
							FLRTrace.trace("DsmColumnBean is null or not a valid column " +
										   "for column " + i + "of command " + cmd);
							return null;
						}

						// Get the data from the results
						Object columnValue			= ((DsmColumnBean)table[1][i]).getValue();
						String columnId 			= ((DsmColumnBean)table[1][i]).getColId();
						columnType = ((DsmColumnBean)table[1][i]).getType();

						String stringHeader = "";
						String stringValue	= "";

						//Message number (example: 1087 A storage pool named COMPRESS_POOL already exists. [STORAGEPOOL_ERROR] )
						msgNum = 0;

						// 9 = aggregate column type
						if(columnType == 9){
							_resultsMap.put(FORMATTED + columnId,TsmResultsUtils.getColumnValue(table, 1,i, _locale));	// If this is an aggregrate column, return the value, not the generic msg
							_resultsMap.put(AGGREGATE + columnId, table[1][i]);	// if this is an aggregrate column, set the getAggregate value to the list
						}
						else if (columnValue instanceof String)
						{
							stringValue = (String)columnValue;
							_resultsMap.put(columnId, stringValue);
							// String columns get both the raw value and the formatted value, for
							// example a byte count rendered in readable units.
							_resultsMap.put(FORMATTED + columnId, TsmResultsUtils.getColumnValue(table, 1,i, _locale));		// A string representation of the value. For example, handles byte format
						}
						else if (columnValue instanceof DsmMessageBean)
						{
							// Message columns store the default text plus the message number, but
							// no FORMATTED entry. Values of any other type store only their
							// header.
							msgNum		= ((DsmMessageBean)columnValue).getMessage();
							stringValue	= ((DsmMessageBean)columnValue).getDefault();
							_resultsMap.put(columnId, stringValue);
							_resultsMap.put(MSGNUM+columnId, msgNum);
						}

						// Get the header
						if (table[0][i] != null && table[0][i] instanceof DsmMessageBean) {
							stringHeader = ((DsmMessageBean) table[0][i]).getDefault();
							_colHeaderMap.put(columnId, stringHeader);
						}

						FLRTrace.trace("Column " + columnId + ", Header " + stringHeader +
									   ", returned " + stringValue);
					}
				} 
			} else if (item instanceof DsmMessageBean) {
				// Add the message to the buffer
				DsmMessageBean msg = (DsmMessageBean)item;

				msgText.append(msg.getDefault());
			}
		}


		// Saves the message buffer, represents a more detailed explanation
		// for rc values.
		// If no messages are found, remove the messages key from the container.
		if (msgText.length() > 0) {
			_resultsMap.put(RESULT_MESSAGES, msgText.toString());
		} else {
			_resultsMap.remove(RESULT_MESSAGES);
		}

		FLRTrace.exit(dsmResults);

		return dsmResults;
	}	// SaveResults()

}
