package com.syrerio.tsm.ve.tsmsrv;

import com.ibm.flr.log.FLRTrace;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.syrerio.dsm.adminapi.api.DsmColumnBean;
import com.syrerio.dsm.adminapi.api.DsmItemBean;
import com.syrerio.dsm.adminapi.api.DsmMessageBean;
import com.syrerio.dsm.adminapi.api.DsmResultBean;
import com.syrerio.dsm.adminapi.api.DsmTableBean;
import com.syrerio.tsm.ve.json.BeanUtils;
import com.syrerio.tsm.ve.util.TsmDateTime;
import com.syrerio.tsm.ve.util.TsmNumber;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TsmResultsUtils {
	/**
	 * A header cell whose message number equals this value names its column by the cell's default
	 * text rather than by its message number.
	 */
	private static final int SQL_MSG_NUM = 0;
	public static final int DEFAULT_SERVER_PORT = 1500;
	public static final String OBJECT_NAME_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_-.+&";

	private static final String commaSep   = ", ";

	/**
	 *	Get a DsmTableBean object from the given DsmResultBean.
	 */
	public static DsmTableBean getTableBean(DsmResultBean dsmResults )
	{
		return getTableBean( dsmResults, 1);
	}

	/**
	 *	Get a DsmTableBean object from the given DsmResultBean.
	 */
	public static DsmTableBean getTableBean(DsmResultBean dsmResults, int whichTable)
	{
		DsmTableBean table = null;
		Object item;
		int count = 0;

		FLRTrace.entry( new Object[] { dsmResults, Integer.valueOf(whichTable) } );
		Object[] results = dsmResults.getResult();
		if ( ( results != null ) && ( results.length >= 1) ) {
			for (int lIdx = 0; lIdx < results.length && table == null; lIdx++) {
				item = results[lIdx];
				if ( item instanceof DsmTableBean ) {
					if ( ++count == whichTable ) {
						table = (DsmTableBean) item;
						} // Found it
					} // table
				} // for loop
			} // results are there
		else
			FLRTrace.trace( "NO results in bean" );

		FLRTrace.exit();
		return table;
	}

	public static int getTableBeanCount(DsmResultBean dsmResults )
	{
		DsmTableBean table = null;
		Object item;
		int count = 0;

		FLRTrace.entry( new Object[] { dsmResults } );
		Object[] results = dsmResults.getResult();
		if ( ( results != null ) && ( results.length >= 1) ) {
			for (int lIdx = 0; lIdx < results.length && table == null; lIdx++) {
				item = results[lIdx];
				if ( item instanceof DsmTableBean ) {
					count++;
					} // Found it
				} // for loop
			} // results are there
		else
			FLRTrace.trace( "NO results in bean" );

		FLRTrace.exit( Integer.valueOf(count) );
		return count;
	}


	/**
	 * Returns null rather than an empty list when there are no messages. Null entries are skipped.
	 */
	public static ArrayList<Object> getMessageBeansArrList(DsmResultBean resultBean)
	{
		ArrayList<Object> messages	= null;
		Object[]	results		= null;

		if ( resultBean != null ) {
			results	= resultBean.getResult();
			if ( results != null ) {
				messages = new ArrayList<Object> ();
				for (Object result : results) {
					if ( result != null ) {
						if ( result instanceof DsmMessageBean ) {
							messages.add ( result );
						}
					}
				}
				if ( messages.isEmpty() ) messages = null;
			}
		}
		return messages;
	}

	/**
	 *	Get a DsmMessageBean object from the given DsmResultBean.
	 */
	public static DsmMessageBean getMessageBean(DsmResultBean dsmResults )
	{
		return getMessageBean( dsmResults, 1);
	}
	/**
	 *	Get a DsmMessageBean object from the given DsmResultBean.
	 */
	public static DsmMessageBean getMessageBean(DsmResultBean dsmResults, int whichMsg)
	{
		DsmMessageBean msg = null;
		Object item;
		int count = 0;

		FLRTrace.entry( new Object[] { dsmResults, Integer.valueOf(whichMsg) } );
		Object[] results = dsmResults.getResult();
		if ( ( results != null ) && ( results.length >= 1) ) {
			for (int lIdx = 0; lIdx < results.length && msg == null; lIdx++) {
				item = results[lIdx];
				if ( item instanceof DsmMessageBean ) {
					if ( ++count == whichMsg ) {
						msg = (DsmMessageBean) item;
						} // Found it
					} // msg
				} // for loop
			} // results are there
		else
			FLRTrace.trace( "NO results in bean" );

		FLRTrace.exit( msg );
		return msg;
	}

	/**
	 *	Get an error DsmMessageBean object from the given DsmResultBean.
	 */
	public static DsmMessageBean getErrorMessageBean(DsmResultBean dsmResults)
	{
		DsmMessageBean msg = null;

		FLRTrace.entry( new Object[] { dsmResults } );
		Object[] results = dsmResults.getResult();
		if ( ( results != null ) && ( results.length >= 1) ) {
			for (Object item : results) {
				if ( item instanceof DsmMessageBean ) {
					DsmMessageBean tmp = (DsmMessageBean) item;
					if ( tmp.getSeverity() == 4 ) {	// error severity
						msg = (DsmMessageBean) item;
						break;
					}
				} // msg
			} // for loop
		} // results are there
		else
			FLRTrace.trace( "NO results in bean" );

		FLRTrace.exit( msg );
		return msg;
	}

	/**
	 *	Get the last DsmMessageBean object from the given DsmResultBean.
	 */
	public static DsmMessageBean getLastMessageBean(DsmResultBean dsmResults )
	{
		DsmMessageBean msg = null;

		FLRTrace.entry( new Object[] { dsmResults } );
		Object[] results = dsmResults.getResult();
		if ( ( results != null ) && ( results.length >= 1) ) {
			if ( results[results.length - 1] instanceof DsmMessageBean ) msg = (DsmMessageBean) results[results.length - 1];
			} // results are there
		else
			FLRTrace.trace( "NO results in bean" );

		FLRTrace.exit( msg );
		return msg;
	}

	/**
	 *	Get a delimited list of values from the given colID.
	 */
	public static String getColumnDelimited(int colID, DsmTableBean dsmTable, String delim) {
		String colList = null;
		int[] colIDs = new int[] {colID};
		int[] desc = null;
		String columnValue;

		Object[][] table = dsmTable.getTable();
		int nRows = dsmTable.getNumRows();

		FLRTrace.entry( new Object[] { Integer.valueOf(nRows) } );

		desc = getColumnDesc(colIDs, dsmTable);

		if ( desc != null ) {
			// Data starts at row 1, because row 0 holds the headers. Null values are skipped, so
			// values "A", null, "B" with delim "," give "A,B". The result is null when no value is
			// found.
			for (int i=1;i<nRows;i++) {
				columnValue = getColumnValue(table, i, desc[0]);
				if ( columnValue != null ) {
					if (colList == null) colList = columnValue;
					else {
						colList += delim + columnValue;
					}
				} // Found value
			} // loop on rows
		} // found the desired column
		FLRTrace.exit();
		return colList;
	}

	/**
	 *	Get an array of values from the given colID.
	 */
	public static String[] getColumnArray(int colID, DsmTableBean dsmTable) {
		String[] columnArray = null;
		String columnValue;
		int arrIdx = 0;
		int[] colIDs = new int[] {colID};
		int[] desc = null;

		Object[][] table = dsmTable.getTable();
		int nRows = dsmTable.getNumRows();

		FLRTrace.entry( new Object[] { Integer.valueOf(nRows) } );

		desc = getColumnDesc(colIDs, dsmTable);

		// getColumnDesc always returns a one-element array here, so an unknown colID gives nRows-1
		// empty strings. The "!BAD COLUMN ID!" sentinel appears only when the table has no rows at
		// all.
		if ( desc != null && nRows > 0 ) {
			// Row 0 holds the headers, so only nRows-1 data values are returned.
			columnArray = new String[nRows-1];
			arrIdx=0;
			for (int i=1;i<nRows;i++) {
				columnValue = getColumnValue(table, i, desc[0]);
				if ( columnValue == null ) columnValue = "";
				columnArray[arrIdx++] = columnValue;
			} // loop on rows
		} // found the desired column
		else {  // Undesirable column
			columnArray = new String[1];
			columnArray[0] = "!BAD COLUMN ID!";
		}
		FLRTrace.exit();
		return columnArray;
	}

	/**
	 *	Get a table of column descriptions (int's)  necessary for retrieving column values.
	 */
	public static int[] getColumnDesc(int[] cols, DsmTableBean dsmTable) {
		int[] desc = null;

		Object[][] table = dsmTable.getTable();
		int nCols = dsmTable.getNumCols();
		int i, j;
		boolean found = false;

		FLRTrace.entry( new Object[] { Integer.valueOf(nCols) } );

		// Scanning stops at the first negative requested id. Later slots keep the array default 0,
		// which points at the first column.
		if ( cols != null && cols.length > 0 ) {
			desc = new int[cols.length];
				for (i=0;(i<cols.length) && cols[i] > -1;i++) {
					found = false;
					for (j=0;j<nCols && !found;j++) {
						if ( table[0][j] instanceof DsmMessageBean ) {
							if ( ((DsmMessageBean) table[0][j]).getMessage() == cols[i] ) {
								desc[i] = j;
								found = true;
								FLRTrace.trace("desc["+i+"] = "+j);
								} // Found it
							} // Is a Message Bean
						} // loop on columns
						if ( !found ) {
							FLRTrace.trace("Unable to find column id: " + cols[i]);
							desc[i] = -1;
						} // never found that column
					} // loop on desired columns
				} // there are parms
		FLRTrace.exit();
		return desc;
	}

	/**
	 *	Get a table of column descriptions (int's)  necessary for retrieving column values.
	 */
	public static int[] getColumnDesc(String[] cols, DsmTableBean dsmTable) {
		int[] desc = null;

		Object[][] table = dsmTable.getTable();
		int nCols = dsmTable.getNumCols();
		int i, j;
		boolean found = false;

		FLRTrace.entry( new Object[] { Integer.valueOf(nCols) } );

		// String ids are matched in two ways. A header with message number SQL_MSG_NUM is compared
		// by its default text, ignoring case; any other header is compared with the requested
		// string parsed as an integer. A non-numeric request therefore matches only text-named
		// columns.
		if ( cols != null && cols.length > 0 ) {
			desc = new int[cols.length];
			for (i=0;i<cols.length;i++) {
				found = false;
					for (j=0;j<nCols && !found;j++) {
						if ( table[0][j] instanceof DsmMessageBean ) {
							int msgNum = ((DsmMessageBean) table[0][j]).getMessage();
							if ( msgNum == SQL_MSG_NUM ) {
								String colId = ((DsmMessageBean) table[0][j]).getDefault();
								if ( colId.equalsIgnoreCase(cols[i]) ) {
									desc[i] = j;
									found = true;
									FLRTrace.trace("desc["+i+"] = "+j);
									} // Found it
								} // no error
							else {
								try {
									int colHeader = Integer.parseInt(cols[i]);
									if ( msgNum == colHeader ) {
										desc[i] = j;
										found = true;
										FLRTrace.trace("desc["+i+"] = "+j);
									} // Found it
								} catch ( NumberFormatException nfe ) {
									FLRTrace.trace("Unable to convert column header "+cols[i]+" to an integer");
								}
							}
						} // Is a Message Bean
					} // loop on columns
				// A column that is not found is marked -1, which every getColumnValue variant
				// treats as "no column" and answers with null or 0.
				if ( !found ) {
					FLRTrace.trace("Unable to find column id: " + cols[i]);
					desc[i] = -1;
					} // never found that column
				} // loop on desired columns
			} // there are parms
		FLRTrace.exit();
		return desc;
	}

	/**
	 *	Get the headers from the given DsmTableBean.
	 */
	public static String[] getColumnHeaders(DsmTableBean dsmTable) {
		String[] headers = null;

		Object[][] table = dsmTable.getTable();
		int nCols = dsmTable.getNumCols();
		int i;

		FLRTrace.entry( new Object[] { Integer.valueOf(nCols) } );
		headers = new String[nCols];
		for (i=0;i<nCols;i++) {
			if ( table[0][i] instanceof DsmMessageBean ) {
				String colId = ((DsmMessageBean) table[0][i]).getDefault();
				if ( colId == null )    headers[i] = "!NO_HEADER!";
				else						headers[i] = colId;
			} // Is a Message Bean
			else	headers[i] = "!NO_HEADER!";
		} // loop on columns
		FLRTrace.exit();
		return headers;
	}

	/**
	 * A header with message number 0 is named by text and has no numeric id, so it maps to -1, as
	 * do non-message headers.
	 */
	public static int[] getIntColumnHeaders(DsmTableBean dsmTable) {
		int[] headers = null;

		Object[][] table = dsmTable.getTable();
		int nCols = dsmTable.getNumCols();
		int i;

		FLRTrace.entry( new Object[] { Integer.valueOf(nCols) } );
		headers = new int[nCols];
		for (i=0;i<nCols;i++) {
			if ( table[0][i] instanceof DsmMessageBean ) {
				int colId = ((DsmMessageBean) table[0][i]).getMessage();
				if ( colId == 0 )    headers[i] = -1;
				else							 headers[i] = colId;
			} // Is a Message Bean
			else	headers[i] = -1;
		} // loop on columns
		FLRTrace.exit();
		return headers;
	}


	/**
	 *	Get value from the given table.
	 */
	public static String getColumnValue(Object[][] table,int row, int col) {
		Object	columnValue = null;
		String	stringValue = null;

		if ( col > -1 ) {
			columnValue = ((DsmColumnBean) table[row][col]).getValue();
			if ( columnValue != null ) {
				if ( columnValue instanceof String ) {
					stringValue = (String) columnValue;
				} else if ( columnValue instanceof DsmMessageBean ) {
					stringValue = ((DsmMessageBean) columnValue).getDefault();
				} // not a string
			} // Found value
		} // found the desired column
		return stringValue;
	}

	/**
	 *	Get string value from the given values array.
	 */
	public static String getColumnValue(Object[]row, int col) {
		Object	columnValue = null;
		String	stringValue = null;

		if ( col > -1 ) {
			columnValue = ((DsmColumnBean) row[col]).getValue();
			if ( columnValue != null ) {
				if ( columnValue instanceof String ) {
					stringValue = (String) columnValue;
				} else if ( columnValue instanceof DsmMessageBean ) {
					stringValue = ((DsmMessageBean) columnValue).getDefault();
				} // not a string
			} // Found value
		} // found the desired column
		return stringValue;
	}

	/**
	 *	Get the message number from the given table.
	 */
	public static int getColumnMsgValue(Object[][] table, int row, int col) {
		Object	columnValue = null;
		int	msgNum = 0;

		if ( col > -1 ) {
			columnValue = ((DsmColumnBean) table[row][col]).getValue();
			if ( columnValue != null && columnValue instanceof DsmMessageBean ) {
				msgNum = ((DsmMessageBean) columnValue).getMessage();
			} // Found value
		} // found the desired column
		return msgNum;
	}

	/**
	 *	Get message number from the given values array.
	 */
	public static int getColumnMsgNumber(Object[]row, int col) {
		Object	columnValue = null;
		int	msgNum = 0;

		if ( col > -1 ) {
			columnValue = ((DsmColumnBean) row[col]).getValue();
			if ( columnValue != null && columnValue instanceof DsmMessageBean ) {
				msgNum = ((DsmMessageBean) columnValue).getMessage();
			} // Found value
		} // found the desired column
		return msgNum;
	}

	/**
	 *	Get the value of the given column in the given locale.
	 */
	public static String getColumnValue(Object[][] table,int row, int col, Locale locale) {
		DsmColumnBean bean  = null;
		DsmMessageBean msg  = null;
		String result       = null;

		FLRTrace.entry();
		if ( col > -1 ) {
			bean = (DsmColumnBean) table[row][col];
			if (bean != null) {
				int type = bean.getType();
				FLRTrace.trace("type: " + type);
				switch (type) {
				case 1:
					result = (String)bean.getValue();
					break;
				case 2:
					String temp = (String)bean.getValue();
					if (locale != null) {
						result = TsmNumber.formatFloat(temp, locale);
					}
					else {
						result = temp;
					}
					break;
				case 3:
					temp = (String)bean.getValue();
					if (locale != null) {
						result = TsmNumber.formatLong(temp, locale);
					}
					else {
						result = temp;
					}
					break;
				case 4:
					temp = (String)bean.getValue();
					if (locale != null) {
						result = TsmNumber.formatInteger(temp, locale);
					}
					else {
						result = temp;
					}
					break;
				case 5:
					temp = (String)bean.getValue();
					if (locale != null) {
						result = TsmDateTime.formatSvrDate(temp, 1, locale);
					}
					else {
						result = TsmDateTime.formatSvrDate(temp);
					}
					break;
				case 7:
					temp = (String)bean.getValue();
					if (locale != null) {
						result = TsmDateTime.formatSvrDateTime(temp, 3, 1, locale);
					}
					else {
						// Without a locale, a type 7 value is still passed through formatSvrDate.
						// getItemValue instead returns the raw string in this case.
						result = TsmDateTime.formatSvrDate(temp);
					}
					break;
				case 8:	// message
					msg = (DsmMessageBean)bean.getValue();
					result = msg.getDefault();
					break;
				case 9:	// aggregate
					Object[] aggregate = bean.getAggregate();
					if (aggregate == null) {
						result = "";
						break;
					}

					FLRTrace.trace("aggregate: " + aggregate.length);

					// Every aggregate item is preceded by a space, so items "a" and "b" give " a
					// b". Null items contribute an empty string after their space.
					result = "";
					for (int j=0; j<aggregate.length; j++) {
						if (locale != null) {
							temp = getItemValue((DsmItemBean)aggregate[j], locale);
						}
						else {
							temp = getItemValue((DsmItemBean)aggregate[j]);
						}
						if (temp == null)
							temp = "";
						result = result + " " + temp;
					}
					break;
				// Types not listed here fall back to the plain lookup, which handles String and
				// message values only.
				default:
					result = getColumnValue(table, row, col);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Get the value of the given aggregate column in the given locale.
	 */
	public static String getColumnAggrValue(
			Object[][] table,int row, int col, int aggrElem, Locale locale) {
		DsmColumnBean bean  = null;
		String result       = null;

		FLRTrace.entry();
		if ( col > -1 ) {
			bean = (DsmColumnBean) table[row][col];
			// The sentinel is returned for a null cell, a non-aggregate type, a null aggregate, or
			// an element index out of range. Null is returned only when col is negative.
			result = "!BAD AGGREGATE!";
			if (bean != null) {
				int type = bean.getType();
				FLRTrace.trace("type: " + type);
				if (type != 9) {
					FLRTrace.trace(
						"Expecting TYPE_AGGREGATE.  Found " + type);
					result = "!BAD AGGREGATE!";
					return result;
				}
				Object[] aggregate = bean.getAggregate();
				if (aggregate == null) {
					result = "!BAD AGGREGATE!";
					return result;
				}
				// The array bounds check doubles as the range check for aggrElem, so negative
				// indexes also produce the sentinel.
				try {
					result = getItemValue((DsmItemBean)aggregate[aggrElem],
										  locale);
				} catch (ArrayIndexOutOfBoundsException e) {
					FLRTrace.trace(
					 "Expecting aggrElem between 0 and " + aggregate.length +
					 ". Found aggrElem = " + aggrElem);
					result = "!BAD AGGREGATE!";
				}
			}
		}
		return result;
	}

	/**
	 * This function returns the values associated with the Aggregate column 
   * specified from the given row.
	 *
	 * @param row < Object []  representing a row in the table 
   * @param col < column to return (must be type Aggregate)
	 *
	 * @return < Object array of the aggregate values, or null
	 */
	public static Object[] getRowColumnAggrValue(Object [] row, int col)
	{
		DsmColumnBean column = null;
		Object[] aggrValue = null;

		FLRTrace.entry();
		column = (DsmColumnBean) row[col];
		if (column != null) {
			aggrValue = column.getAggregate();
	    }
		return aggrValue;
	}

	/**
	 * This function returns the value associated with the Aggregate column 
   * specified from the given row.
	 *
	 * Basically this creates a String of values associated
   * with the Aggregate column specified.  The values returned are separated
   * by ", ".
	 *
	 * @param row < Object []  representing a row in the table 
   * @param col < column to return (must be type Aggregate)
	 *
	 * @return < String containing values associated with column
	 *           separated by ", "
	 */
	public static String getRowColumnAggrString(Object [] row, int col)
	{
		FLRTrace.entry();
		return getRowColumnAggrString(row, col, ", ");
	}

	/**
	 * This function returns the value associated with the Aggregate column 
   * specified from the given row.
	 *
	 * Basically this creates a String of values associated
   * with the Aggregate column specified.  The values returned are separated
   * by the seperator string sent in.
	 *
	 * @param row < Object []  representing a row in the table 
   * @param col < column to return (must be type Aggregate)
	 * @param seperator < how individual column values are separated
	 *
	 * @return < String containing values associated with column
	 *           separated by the seperator
	 */
	public static String getRowColumnAggrString(Object [] row, int col, String seperator)
	{
		DsmColumnBean column = null;
		Object[] aggrValue = null;
		int numItems = 0;
		String list = null;

		FLRTrace.entry();
		column = (DsmColumnBean) row[col];
		if (column != null) {
			aggrValue = column.getAggregate();
	    }
		// The separator goes only between items, so "x" and "y" with ", " give "x, y". The result
		// is null when the cell or its aggregate is null, or when the aggregate is empty.
		if (aggrValue != null) {
			numItems = aggrValue.length;
			for (int k=0; k < numItems;k++) {

				if (k > 0) {
					list += seperator;
					list += getItemValue((DsmItemBean)aggrValue[k]);
				}
				else {
					list = getItemValue((DsmItemBean)aggrValue[k]);
				}
			}
		}
		return list;
	}

	/**
	 *	Reads column value (message type) from table and returns true if the
	 *	message ID is 23401 or 26552, otherwise false.
	 */
	public static boolean getValueYesNoColumn(Object[][] table, int row, int col) {
		Object	columnValue = null;
		boolean	result = false;
		int		value  = 0;

		if ( col > -1 ) {
			columnValue = ((DsmColumnBean) table[row][col]).getValue();
			if ( columnValue != null && columnValue instanceof DsmMessageBean ) {
				value = ((DsmMessageBean) columnValue).getMessage();
				if ( value == 23401 || value == 26552 ) result = true;
			} // Found value
		} // found the desired column
		return result;
	}

	/**
	 *	Reads column value (message type) from the row and returns true if the
	 *	message ID is 23401 or 26552, otherwise false.
	 */
	public static boolean getValueYesNoColumn(Object[]row, int col)
	{
		Object	columnValue = null;
		boolean	result = false;
		int		value  = 0;

		if ( col > -1 ) {
			columnValue = ((DsmColumnBean) row[col]).getValue();
			if ( columnValue != null && columnValue instanceof DsmMessageBean ) {
				value = ((DsmMessageBean) columnValue).getMessage();
				if ( value == 23401 || value == 26552 ) result = true;
			} // Found value
		} // found the desired column
		return result;
	}

	/**
	 *	Reads column value (string type)  from the row and returns whether the value
	 *	is "YES". Returns YES as true and anything else as false.
	 */
	public static boolean getSELYesNoColumn(Object[]row, int col)
	{
		boolean	result = false;
		String	value = null;

		if ( col > -1 ) {
			// Comparison ignores case, so "yes" counts as true. A null value gives false.
			value = (String) ((DsmColumnBean) row[col]).getValue();
			if ( value != null && "YES".equalsIgnoreCase(value) ) result = true;
			else result = false;
		} // found the desired column
		return result;
	}

	/**
	 * Returns 0 when the cell is not a DsmColumnBean, including when it is null.
	 */
	public static int getColumnType(Object[][] table, int row, int col) {
		DsmColumnBean dsmCol = null;
		int type = 0 ;

		if ( table[row][col] instanceof DsmColumnBean ) {
			dsmCol = (DsmColumnBean) table[row][col];
			type = dsmCol.getType();
			}
		return type;
	}

	/**
	 * Type 8 values are messages and yield their default text. Every other type is expected to
	 * hold a String.
	 */
	public static String getItemValue(DsmItemBean bean){
		String result = null;
		if (bean != null) {
			if (bean.getType() == 8){	// message
				DsmMessageBean msg = (DsmMessageBean)bean.getValue();
				result = msg.getDefault();
			}
			else {
				result = (String)bean.getValue();
			}
		}
		return result;
	}

	@SuppressWarnings("static-access")
	public static String getItemValue(DsmItemBean bean, Locale locale){
		DsmMessageBean msg = null;
		String result = null;

		FLRTrace.entry();
		if (bean != null) {
			int type = bean.getType();
			FLRTrace.trace("type: " + type);
			switch (type) {
			case 1:
				result = (String)bean.getValue();
				break;
			case 2:
				String temp = (String)bean.getValue();
				if (locale != null) {
					result = TsmNumber.formatFloat(temp, locale);
				}
				else {
					result = temp;
				}
				break;
			case 3:
				temp = (String)bean.getValue();
				if (locale != null) {
					result = TsmNumber.formatLong(temp, locale);
				}
				else {
					result = temp;
				}
				break;
			case 4:
				temp = (String)bean.getValue();
				if (locale != null) {
					result = TsmNumber.formatInteger(temp, locale);
				}
				else {
					result = temp;
				}
				break;
			case 5:
				temp = (String)bean.getValue();
				if (locale != null) {
					result = TsmDateTime.formatSvrDate(temp, 1, locale);
				}
				else {
					result = temp;
				}
				break;
			case 7:
				temp = (String)bean.getValue();
				if (locale != null) {
					result = TsmDateTime.formatSvrDateTime(temp, 3, 1, locale);
				}
				else {
					result = temp;
				}
				break;
			case 8:	// message
				msg = (DsmMessageBean)bean.getValue();
				result = msg.getDefault();
				break;
			// Unlisted types fall back to the non-locale version, which returns the value as a
			// String.
			default:
				result = getItemValue(bean);		
				break;
			}
		}
		FLRTrace.exit();
		return result;
	}

	/**
	 *	Process the results passed in into a readable string.
	 */
	public static String ProcessResults(DsmResultBean results) {
		Object[] resultBeanList;
		String result = null;

		resultBeanList = results.getResult();
		// Messages and tables are appended in result order, each followed by a newline. Other item
		// types are ignored. The method never returns null: when there are no results it returns a
		// fixed text instead.
		if ( (resultBeanList != null) && (resultBeanList.length >= 1) ) {
			StringBuffer sb = new StringBuffer();
			for (Object item : resultBeanList) {
				if ( item instanceof DsmMessageBean ) {
					DsmMessageBean dsmMsg = (DsmMessageBean)item;
					sb.append(dsmMsg.getDefault() + "\n");
					} // is a message bean
				else if (item instanceof DsmTableBean ) {
					DsmTableBean dsmTable = (DsmTableBean)item;
					sb.append(FormatResults(dsmTable) + "\n");
					} // is a table bean
				} // loop on results of command
			result = sb.toString();
			} // results are there
		else result = "Results contains NO messages or tables";
		return result;
	}

	/**
	 *	Format the results passed in.
	 */
	public static JSONArray formatResultsAsJson(DsmTableBean dsmTable, Map<String, ColumnFormatter> formatters) {
		String[] headers = null;
		String colValue = null;
		JSONArray results = new JSONArray();

		FLRTrace.entry();

		int rows = dsmTable.getNumRows();
		int cols = dsmTable.getNumCols();
		Object[][] table = dsmTable.getTable();
		FLRTrace.trace("rows: " + rows + " cols: " + cols);
		headers = getColumnHeaders(dsmTable);

		// For each row... rows start at 1, 0 is headers
		for ( int i = 1; i < rows; i++) {
			JSONObject row = new JSONObject();
			// For each column
			for ( int j = 0; j < cols; j++) {
				// A null cell leaves its key out of the row object entirely, while a cell with a
				// null value is stored as "". Columns with the same header text share one key, so
				// the later column overwrites the earlier one. This includes columns headed
				// "!NO_HEADER!".
				if ( table[i][j] != null ) {
					colValue = getColumnValue(table, i, j);
					// If the value is null we'll just set it to an empty string.
					if (colValue == null) {
						colValue = "";
					}
					// Formatters are looked up by exact header text and run after the null-to-""
					// step, so a formatter never receives null.
					if (formatters != null) {
						ColumnFormatter f = formatters.get(headers[j]);
						if (f != null) {
							colValue = f.format(colValue).toString();
						}
					}
					row.put(headers[j], colValue);
				}
			}
			results.add(row);
		}
    FLRTrace.exit();
		return results;
	}

	/**
	 * Format results as a list of generified instance of the given class 
	 * populated with values from the given table.
	 */
	public static <T> List<T> formatResultAsList(
			Class<T> clazz, DsmTableBean dsmTable, Map<String, ColumnFormatter> formatters) {
		String method = "formatResultAsList";
		String colValue = null;
		String columnName = null;
		int rows = dsmTable.getNumRows();
		int cols = dsmTable.getNumCols();
		Object[][] table = dsmTable.getTable();
		String[] headers = getColumnHeaders(dsmTable);
		List<T> results = new ArrayList<T>();
		// The try wraps the whole row loop, so any failure stops processing and returns only the
		// objects built before it. The object for the failing row is not added.
		try {
			// For each row... rows start at 1, 0 is headers
			for ( int i = 1; i < rows; i++) {
				// Each row needs a new instance, so clazz must have a no-argument constructor.
				T obj = clazz.getDeclaredConstructor().newInstance();
				HashMap<String,Method> setMap = BeanUtils.getPropertyToSetMethods(obj.getClass());
				if (setMap != null) {
					// For each column
					for ( int j = 0; j < cols; j++) {
						if ( table[i][j] != null ) {
							columnName = headers[j];
							// Setters are found by exact header text and are invoked with a single
							// String argument, whatever the column's type.
							Method setter = setMap.get(columnName);
							if (setter != null) {
								// If the method is not accessible, 
								// we set it to be accessible
								if (! (setter.canAccess(obj))) {
									setter.setAccessible(true);
								}
								colValue = getColumnValue(table, i, j);
			          // If the value is null we'll just set it to an empty string.
								if (colValue == null) {
									colValue = "";
								}
								if (formatters != null) {
									ColumnFormatter f = formatters.get(headers[j]);
									if (f != null) {
										colValue = f.format(colValue).toString();
									}
								}
								setter.invoke(obj, colValue);
							}
						} //if ( table[i][j] != null )
					} //for each column
				// A row is added only when the class has a setter map; otherwise the row is
				// dropped.
				results.add(obj);
				} // if setMap != null
			} // for each row
		} catch (Exception e) {
			System.out.println ("Exception caught in "+method+" , message:" + e.getMessage());

			System.out.println ("Possible Column being processed:" + columnName + " Column value:" + colValue);
			e.printStackTrace();
		}
		return results;
	}
	
	private static String FormatResults(DsmTableBean dsmTable) {
		String[] headers = null;
		String results = "";
		String colValue = null;

		FLRTrace.entry();

		int rows = dsmTable.getNumRows();
		int cols = dsmTable.getNumCols();
		Object[][] table = dsmTable.getTable();
		FLRTrace.trace("rows: " + rows + " cols: " + cols);
		headers = PrepareHeaders(dsmTable);

		// Row 0 holds the headers and is skipped. Each non-null cell prints as a padded header
		// followed by its value, or the header alone when the value is null. A blank line follows
		// each row.
		for ( int i = 1; i < rows; i++) {
			for ( int j = 0; j < cols; j++) {
				if ( table[i][j] != null ) {
					colValue = getColumnValue(table, i, j);
					if ( colValue != null ) {
						int type = getColumnType(table, i, j);
						// Timestamp values are reformatted; all other types print as returned by
						// getColumnValue.
						if ( type == 7 ) {	// timestamp
							colValue = TsmDateTime.formatSvrDateTime(colValue);
						}

						results += headers[j] + colValue + "\n";
					}
					else results += headers[j] + "\n";
				} // Found value
			} // For each column
			results += "\n";
		} // for each row
		FLRTrace.exit();
		return results;
	}

	/**
	 *	Get the headers from the given DsmTableBean and "pretty them" up
	 *	for easier display.
	 */
	private static String[] PrepareHeaders(DsmTableBean dsmTable) {
		String[] headers = null;
		int maxLen = 0;

		// Each header gets " : " appended. Length is measured before the suffix, and shorter
		// headers are then left-padded with spaces.
		headers = getColumnHeaders(dsmTable);
		int i;
		for (i=0;i<headers.length;i++) {
			if (headers[i].length() > maxLen) maxLen = headers[i].length();
			headers[i] += " : ";
		} // find the longest
		for (i=0;i<headers.length;i++) {
			if ( headers[i].length() < maxLen + 3 ) {
				int pad = maxLen + 3 - headers[i].length();
				for (int j=0;j<pad;j++) { headers[i] = " " + headers[i]; }
			} // need to pad this one
		} // pre-pad the strings
		return headers;
	}


	/**
	 * Functional Interface for Column Formatters.
	 */
	public static interface ColumnFormatter {
		public Object format(Object d) ;
	}

}
