package com.syrerio.tsm.ve.tsmsrv;

import com.ibm.flr.log.FLRTrace;
import com.syrerio.dsm.adminapi.api.DsmColumnBean;
import com.syrerio.dsm.adminapi.api.DsmRC;
import com.syrerio.dsm.adminapi.api.DsmResultBean;
import com.syrerio.dsm.adminapi.api.DsmTableBean;
import com.syrerio.tsm.ve.cntl.TsmConnection;
import com.syrerio.tsm.ve.util.TsmConstants;

import java.util.HashSet;
import java.util.Locale;
import java.util.Vector;

/**
 * Builds SELECT statements against one table from the fields below and runs them through the
 * inherited executeCmdsResultBean. Each public call writes the fields its statement reads and then
 * builds the statement from them. Fields it does not touch keep values from earlier calls, so one
 * call must finish before another starts on the same instance.
 */
public class TsmSelect extends TsmBaseServerCmds
    implements TsmSelectConstants, TsmConstants, DsmRC
{
    //~ Instance fields **********************************************************
    /**
     *  Table the select acts upon
     */
    private String _tsmTable;

    /**
     *  Select response columns from non joined tables
     */
    private String _tsmColumn;

    /**
     *  Filter column
     */
    private String _filterColumn;

    /**
     *  Value for for filter
     */
    private String _columnValue;

    /**
     *  The column to count distinct within the table 
     *  Order of columns in select is
     *  _tsmTable, _distinctColumn, _filterColumn, _columnValue
     */
    private String _distinctColumn;

    /**
     *  Filter column for count
     */
    private String _countColumn;

    /**
     *  Value for for filter
     */
    private int _countValue;
    /**
     * This is read only by SINGLE_COL_FILTERED_INT, which appends it unquoted.
     */
    private int _intColumnValue;

    /**
     *  Operation on range (postfix)
     */
    private String _countAction;

    /**
     *  Operation on range (infix)
     */
    private String _filterAction;

    /**
     *  not the char quote, a single quote to deliniate SQL strings
     */
    private String _quote;
    /**
     * A clause appended verbatim after WHERE. It is cleared once the count statement that reads it
     * is built.
     */
    private String _freeformWhere;

    //~ Static fields/initializers ***********************************************
    // types of queries
    private static final int SINGLE_COLUMN = 0;
    /**
     * These values only select a case in ConstructSelect. Each one needs a matching case there, or
     * the statement is just "SELECT ".
     */
    private static final int SINGLE_COLUMN_FILTERED = 1;
    private static final int SINGLE_COL_FILTERED_INT = 2;
    private static final int ROW_COUNT = 3;
    private static final int ROW_COUNT_WHERE = 4;
    private static final int ROW_COUNT_WHERE_FILTER = 5;

    //  select column_value from table_name where column_value = 'value'
    // Select_check_object_exists
    private static final int CHECK_OBJECT = 6;

    //  select column_value from table_name where column_value like '%value'
    // Select_wildcard_with_value
    private static final int SINGLE_COLUMN_WILDCARD = 7;

    //  Select column value from table where value
    private static final int SINGLE_COLUMN_FREEFORM = 8;

    //  select column value from table where column_value . value
    private static final int SINGLE_COLUMN_WHERE_COUNT = 9; 

    // select count(*) from table_name where <freeform clause>
    private static final int ROW_COUNT_WHERE_FREEFORM = 10; 

    /**
     * select COUNT(distinct column) from table_name where filter_column action value
     */
    private static final int ROW_COUNT_DISTINCT_WHERE = 11;

    //  select COUNT(distinct column_name ) FROM table_name where <freeform clause>
    private static final int ROW_COUNT_DISTINCT_WHERE_FREEFORM = 12;

    private static final String COMMA = ",";
    private static final String SINGLE_QUOTE = "'";
    private static final String OPEN_PAREN = "(";
    private static final String CLOSE_PAREN = ")";

    /**
     *  Use the static final values below to avoid false conditions
     */
    public final static boolean FILTER_IS_STRING = true;
    /**
     * Pass these as the isString or filterIsString argument. true quotes and escapes the filter
     * value; false appends it bare.
     */
    public final static boolean FILTER_NOT_STRING = false;

    //~ Constructors *************************************************************

    /**
     *  Constructor
     *
     * @param  tsmTable  Table the select will act upon
     * @param  locale    Current active locale
     */
    public TsmSelect(String tsmTable,
                     Locale locale)
    {
        // The table is set first through the other constructor, and then the locale inherited from
        // the base class.
        this(tsmTable);
        _locale = locale;
    }

    /**
     *  Constructor
     *
     * @param  tsmTable  Table the select will act upon
     */
    public TsmSelect(String tsmTable)
    {

        _tsmTable = tsmTable;
        _tsmColumn = null;
        _filterColumn = null;
        _columnValue = null;
        _freeformWhere = null;
        _distinctColumn = null;
        _countColumn = null;
        _countAction = null;
        // The count value starts at -1 until a count filter is supplied.
        _countValue = -1;
    }

    //~ Methods ******************************************************************

    /**
     *  Prepare the object list into its select ready form
     *
     * @param   objects  Objects to prepare
     *
     * @return  The prepared object ready for SQL processing
     */
    public final static String prepareTsmObjects(String[] objects)
    {

        // For example, {"ab","c'd"} gives ('AB','C''D'), and an empty array gives (). The array
        // must not be null.
        StringBuffer sb = new StringBuffer(OPEN_PAREN);
        int lastOne = objects.length - 1;

        for (int i = 0; i < objects.length; i++)
        {
            sb.append(prepareTsmObject(objects[i]));
            if (i < lastOne)
            {
                sb.append(COMMA);
            }
        }
        sb.append(CLOSE_PAREN);

        return sb.toString();
    }

    /**
     *  Prepare the single object into its select ready form
     *
     * @param   object To prepare
     *
     * @return  The prepared object ready for SQL processing
     */
    public final static String prepareTsmObject(String object)
    {
        // The value is upper-cased with the English locale so the result does not depend on the
        // default locale. For example, "c'd" gives 'C''D'.
        return SINGLE_QUOTE + escapeQuotes(object.toUpperCase(Locale.ENGLISH)) + SINGLE_QUOTE;
    }

    /**
     *  Doubles any single quote so the value stays inside an SQL string
     *
     * @param   value The value to place between single quotes
     *
     * @return  The value with embedded single quotes doubled
     */
    private static String escapeQuotes(String value)
    {
        // For example, O'Neil becomes O''Neil. A null value stays null.
        return value == null ? null : value.replace(SINGLE_QUOTE, SINGLE_QUOTE + SINGLE_QUOTE);
    }

    /**
     *  Builds the filter value, quoted and escaped when it is a string
     *
     * @return  The filter value as it appears in the select
     */
    private String filterValueLiteral()
    {
        // Numeric values are appended unquoted and unescaped. For example, 'ab' is used for a
        // string and 42 for a number. _quote must be set before this runs.
        String value = SINGLE_QUOTE.equals(_quote) ? escapeQuotes(_columnValue) : _columnValue;
        return _quote + value + _quote;
    }

    /**
     *  Check to see if an object exists in the server.
     *
     * @param   tsmColumn   Column to match the value against
     * @param   columnValue The value to find
     * @param   conn        Server connection
     *
     * @return  0 if the object exists, otherwise the last error
     */
    public int checkForObject(String tsmColumn,
                              String columnValue,
                              TsmConnection conn)
    {
        DsmTableBean dsmTable = null;
        // returned when there is no connection
        int result = 28;

        FLRTrace.entry();

        if (conn     != null)
        {
            _tsmColumn = tsmColumn;
            _columnValue = columnValue;
            String select = ConstructSelect(CHECK_OBJECT);
            dsmTable = GetTableBean(select, conn);

            // If one row -- the heading -- returned object was not found
            if (dsmTable != null && dsmTable.getNumRows() == 2)
            {
                result = 0;
            }
            else
            {
                // A heading alone comes with no error, so the object is reported missing with 4,
                // the code of a reply without a table
                result = (dsmTable != null && dsmTable.getNumRows() < 2) ? 4 : _lastError;
            }
        }
        FLRTrace.exit("result: " + result);
        return result;
    }

    /**
     *  Returns the number of entries in a tables
     *
     * @param   conn Server connection
     *
     * @return  The count
     *
     * @see     #getRowCount(String, String, boolean, String, TsmConnection)
     */
    public int getRowCount(TsmConnection conn)
    {
        int count = -1;

        FLRTrace.entry();

        if (conn != null)
        {
            String select = ConstructSelect(ROW_COUNT);

            count = ExtractCount(GetTableBean(select, conn));
        }
        FLRTrace.exit("count: " + count);
        return count;
    }

    /**
     * Counts rows matching a freeform clause. The clause is cleared once the statement is built.
     */
    public int getRowCount(String filter, TsmConnection conn)
    {
        int count = -1;
        FLRTrace.entry();

        if (conn != null)
        {
            _freeformWhere = filter;
            String select = ConstructSelect(ROW_COUNT_WHERE_FREEFORM);
            _freeformWhere = null;
            count = ExtractCount(GetTableBean(select, conn));
        }

        FLRTrace.exit("count: " + count);
        return count;
    }

    /**
     *  Returns the number entries in a table that meet the criteria
     *
     * @param   filterColumn Column to apply a filter to
     * @param   filterAction What operation to apply to filter
     * @param   isString     If the filter is a String(true) or number(false)
     * @param   filtervalue  The value to filter for
     * @param   conn         Server connection
     *
     * @return  The count
     *
     * @see     #getRowCount(TsmConnection)
     */
    public int getRowCount(String filterColumn,
                           String filterAction,
                           boolean isString,
                           String filtervalue,
                           TsmConnection conn)
    {
        int count = -1;

        FLRTrace.entry();

        if (conn != null)
        {
            _filterColumn = filterColumn;
            _columnValue = filtervalue;
            _filterAction = filterAction;
            // An empty quote leaves the value bare, so a numeric filter compares as a number.
            _quote = isString ? SINGLE_QUOTE : "";

            String select = ConstructSelect(ROW_COUNT_WHERE);

            count = ExtractCount(GetTableBean(select, conn));
        }
        FLRTrace.exit("count: " + count);
        return count;
    }

    /**
     *  Returns the number entries in a table that meet the criteria from
     *  the filter column and the count column.
     *
     * @param  filterColumn
     * @param  filterAction
     * @param  filterValue
     * @param  filterIsString if the filter is a String(true) or number(false)
     * @param  countColumn    column of the second condition
     * @param  countAction
     * @param  countValue
     * @param  conn
     *
     * @return The count
     *
     * @see    #getRowCount(TsmConnection)
     */
    public int getRowCount(String filterColumn,
                           String filterAction,
                           String filterValue,
                           boolean filterIsString,
                           String countColumn,
                           String countAction,
                           int countValue,
                           TsmConnection conn)
    {
        int count = -1;

        FLRTrace.entry();

        if (conn != null)
        {
            _filterColumn = filterColumn;
            _columnValue = filterValue;
            _filterAction = filterAction;
            _countColumn = countColumn;
            _countValue = countValue;
            _countAction = countAction;
            // Only the first condition can be quoted. The count condition is always appended as an
            // int.
            _quote = filterIsString ? SINGLE_QUOTE : "";

            String select = ConstructSelect(ROW_COUNT_WHERE_FILTER);
            count = ExtractCount(GetTableBean(select, conn));
        }
        FLRTrace.exit("count: " + count);
        return count;
    }

    /**
     *  Returns the number distinct entries in a table that meet the criteria
     * 
     * @param  countedColumn distict column 
     * @param  filterColumn
     * @param  filterAction
     * @param  isString      if the filter is a String(true) or number(false)
     * @param  filtervalue
     * @param  conn
     *
     * @return The count
     *
     * @see    #getRowCount(TsmConnection)
     */
    public int getDistinctRowCount(String countedColumn,
                                   String filterColumn,
                                   String filterAction,
                                   boolean isString,
                                   String filtervalue,
                                   TsmConnection conn)
    {
        int count = -1;

        FLRTrace.entry();

        if (conn != null)
        {
            _distinctColumn = countedColumn;
            _filterColumn = filterColumn;
            _columnValue = filtervalue;
            _filterAction = filterAction;
            _quote = isString ? SINGLE_QUOTE : "";

            String select = ConstructSelect(ROW_COUNT_DISTINCT_WHERE);
            count = ExtractCount(GetTableBean(select, conn));
        }
        FLRTrace.exit("count: " + count);
        return count;
    }

    /**
     *  @param countColumn
     *  @param filter
     *  @param conn
     * 
     *  @return The count of distinct values, -1 if unavailable
     */
    public int getDistinctRowCount(String countColumn,
                                   String filter,
                                   TsmConnection conn)
    {
        int count = -1;

        FLRTrace.entry();

        if (conn != null)
        {
            _distinctColumn = countColumn;
            _freeformWhere = filter;

            String select = ConstructSelect(ROW_COUNT_DISTINCT_WHERE_FREEFORM);
            _freeformWhere = null;
            count = ExtractCount(GetTableBean(select, conn));
        }
        FLRTrace.exit("count: " + count);
        return count;
    }

    /**
     *  Performs the select and returns a vector of results
     *
     * @param   tsmColumn The column to return results for
     * @param   conn      Server connection
     *
     * @return  The vector of results, null if error
     *
     * @see     #getColumnVector(String, String, String, TsmConnection)
     * @see     #getColumnVector(String, String, int, TsmConnection)
     * @see     #getCustomColumnVector(String, TsmConnection)
     * @see     #getColumnVector(DsmTableBean)
     */
    public Vector<String> getColumnVector(String tsmColumn,
                                 TsmConnection conn)
    {
        Vector<String> colVector = null;

        if (conn != null)
        {
            _tsmColumn = tsmColumn;
            _filterColumn = null;
            _columnValue = null;

            colVector = SingleColumnLoad(conn);
        }
        return colVector;
    }

    /**
     *  Performs the select and returns a vector of results
     *
     * @param   tsmColumn
     * @param   filterColumn Column to apply a filter to
     * @param   filtervalue  The String value to filter for
     * @param   conn         Server connection
     *
     * @return  The vector of results, null if error
     *
     * @see     #getColumnVector(String, TsmConnection)
     * @see     #getColumnVector(String, String, int, TsmConnection)
     * @see     #getCustomColumnVector(String, TsmConnection)
     * @see     #getColumnVector(DsmTableBean)
     */
    public Vector<String> getColumnVector(String tsmColumn,
                                 String filterColumn,
                                 String filtervalue,
                                 TsmConnection conn)
    {
        Vector<String> colVector = null;

        if (conn != null)
        {
            _tsmColumn = tsmColumn;
            _filterColumn = filterColumn;
            _columnValue = filtervalue;

            colVector = SingleColumnLoad(conn);
        }
        return colVector;
    }

    /**
     *  Performs the select and returns a vector of results
     *
     * @param   tsmColumn
     * @param   filterColumn Column to apply a filter to
     * @param   filtervalue  The integer value to filter for
     * @param   conn         Server connection
     *
     * @return  The vector of results, null if error
     *
     * @see     #getColumnVector(String, TsmConnection)
     * @see     #getColumnVector(String, String, String, TsmConnection)
     * @see     #getCustomColumnVector(String, TsmConnection)
     * @see     #getColumnVector(DsmTableBean)
     */
    public Vector<String> getColumnVector(String tsmColumn,
                                 String filterColumn,
                                 int filtervalue,
                                 TsmConnection conn)
    {
        Vector<String> colVector = null;

        if (conn != null)
        {
            _tsmColumn = tsmColumn;
            _filterColumn = filterColumn;
            _intColumnValue = filtervalue;

            // The type is passed directly, because the type chooser only handles string filters.
            colVector = SingleColumnLoad(SINGLE_COL_FILTERED_INT, conn);
        }
        return colVector;
    }

    /**
     *  Performs the custom select and returns a vector of results
     *
     * @param   select Custom select string
     * @param   conn   Server connection
     *
     * @return  The vector of results, null if error
     *
     * @see    #getColumnVector(String, TsmConnection)
     * @see    #getColumnVector(String, String, String, TsmConnection)
     * @see    #getColumnVector(DsmTableBean)
     */
    public Vector<String> getCustomColumnVector(String select,
                                       TsmConnection conn)
    {
        DsmTableBean dsmTable = null;
        Vector<String> result = null;

        FLRTrace.entry();

        if (conn != null)
        {
            // The select is sent exactly as given, with no quoting or upper-casing applied.
            dsmTable = GetTableBean(select, conn);
            if (dsmTable != null)
            {
                result = getColumnVector(dsmTable);
            }
        }
        FLRTrace.exit();
        return result;
    }

    /**
     *  Extract a vector of results from a query column beans
     *
     * @param   dsmTable
     *
     * @return  The string values of the first column, null if no data rows
     */
    public static Vector<String> getColumnVector(DsmTableBean dsmTable)
    {
        Vector<String> colVector = null;
        DsmColumnBean bean = null;
        // dsmTable must not be null, because its row count is read directly.
        int nRows = dsmTable.getNumRows();

        FLRTrace.entry(new Object[]{"nRows: " + nRows});

        // If only the one header row, nothing returned
        if (nRows > 1)
        {
            // array[0] is heading
            Object[][] table = dsmTable.getTable();
            // The capacity is sized for every data row, even though some rows may be skipped.
            colVector = new Vector<String>(nRows - 1);

            // Row 0 is the heading, so data starts at row 1, and only the first column is read.
            // Null cells and non-string cells are skipped. The result can therefore be shorter
            // than nRows - 1, or empty but non-null.
            for (int i = 1; i < nRows; i++)
            {
                bean = (DsmColumnBean) table[i][0];
                // type 1 is a string column
                if (bean.getType() == 1)
                {
                    String columnValue = (String)bean.getValue();
                    if (columnValue != null)
                    {
                        colVector.add(columnValue);
                    }
                    else
                    {
                        FLRTrace.trace("null value found");
                    }
                }
                else
                {
                    FLRTrace.trace("bean type: " + bean.getType());
                }
            }
        }
        FLRTrace.exit("Vector: " + colVector);
        return colVector;
    }

    /**
     *  Returns a single value from the supplied tsmColumn (e.g. "name" from
     *  the OBJECTTYPE table)
     *
     * @param   tsmColumn
     * @param   conn
     *
     * @return  The string in the column
     *
     * @see    #getColumnVector(String, String, String, TsmConnection)
     */
    public String getSingleColumn(String tsmColumn,
                                  TsmConnection conn)
    {
        String result = null;

        FLRTrace.entry();

        // The first data row is returned, or null if there are none or the load fails.
        _tsmColumn = tsmColumn;
        _filterColumn = null;
        _columnValue = null;

        Vector<String> values = SingleColumnLoad(conn);
        if (values != null && values.size() > 0)
        {
            result = values.elementAt(0);
        }
        FLRTrace.exit();
        return result;
    }

    /**
     *  Returns a single value from a custom query
     *
     * @param  select
     * @param  conn
     *
     * @return The first value, null if none
     */
    public String getCustomSingleColumn(String select,
                                      TsmConnection conn)
    {
        String result = null;

        FLRTrace.entry();
        if (conn != null)
        {
            DsmTableBean dsmTable = GetTableBean(select, conn);
            if (dsmTable != null)
            {
                Vector<String> value = getColumnVector(dsmTable);
                if(value != null && value.size()>0)
                {
                    result = value.elementAt(0);
                }
            }
        }
       FLRTrace.exit();
       return result;
    }

    /**
     *  Returns a set of Strings generated from a single column
     *
     * @param  tsmColumn
     * @param  conn
     *
     * @return The set of values, null if error
     *
     * @see    #getColumnHashSet(String, String, String, TsmConnection)
     */
    public HashSet<String> getColumnHashSet(String tsmColumn,
                                   TsmConnection conn)
    {
        HashSet<String> colSet = null;

        FLRTrace.entry();
        if (conn != null)
        {
            _tsmColumn = tsmColumn;
            _filterColumn = null;
            _columnValue = null;

            Vector<String> colVector = SingleColumnLoad(conn);
            if (colVector != null)
            {
                // Duplicates collapse and row order is lost.
                colSet = new HashSet<String>(colVector);
            }
        }
        FLRTrace.exit();
        return colSet;
    }

    /**
     *  Returns a set of Strings generated from a single column
     *
     * @param tsmColumn colm to select
     * @param filterColumn  column to filter on
     * @param filtervalue   value for filter
     * @param conn
     *
     * @return The set of values, null if error
     *
     * @see    #getColumnHashSet(String, TsmConnection)
     */
    public HashSet<String> getColumnHashSet(String tsmColumn,
                                   String filterColumn,
                                   String filtervalue,
                                   TsmConnection conn)
    {
        HashSet<String> colSet = null;

        FLRTrace.entry();
        if (conn != null)
        {
            _tsmColumn = tsmColumn;
            _filterColumn = filterColumn;
            _columnValue = filtervalue;

            Vector<String> colVector = SingleColumnLoad(conn);
            if (colVector != null)
            {
                colSet = new HashSet<String>(colVector);
            }
        }
        FLRTrace.exit();
        return colSet;
    }

    /**
     *  Returns a Results table bean with the results of the execute
     *
     * @param  select Use DSM "prepared" select statement, otherwise unknown
     *                results
     * @param  conn   Server connection
     *
     * @return        A DSMResults table bean with the contents from the execute
     *
     * @see    #getColumnVector(String, String, String, TsmConnection)
     * @see    #getColumnVector(String, String, int, TsmConnection)
     * @see    #getCustomColumnVector(String, TsmConnection)
     */
    public DsmTableBean execute(String select,
                               TsmConnection conn)
    {
        FLRTrace.entry();

        // Unlike the other queries, conn is not checked here. _lastError is left for the caller to
        // inspect after a null return.
        DsmTableBean dsmTable = GetTableBean(select, conn);

        FLRTrace.exit("_lastError: " + _lastError);
        return dsmTable;
    }

    // Picks the select type from the current filter settings
    private Vector<String> SingleColumnLoad(TsmConnection conn)
    {
        int type = SINGLE_COLUMN;

        FLRTrace.entry();

        // The checks run in priority order: freeform, then no filter, then wildcard, then
        // equality. The count calls clear their freeform clause, so it does not override the
        // column filter set by the caller.
        if (_freeformWhere != null && _freeformWhere.length() > 0 )
        {
            type = SINGLE_COLUMN_FREEFORM;
        }
        else if (_filterColumn == null)
        {
            type = SINGLE_COLUMN;
        }
        else if (_columnValue.indexOf('%') >= 0)
        {
            type = SINGLE_COLUMN_WILDCARD;
        }
        else
        {
            type = SINGLE_COLUMN_FILTERED;
        }

        FLRTrace.exit();
        return SingleColumnLoad(type, conn);
    }

    /**
     *  Retrieves the column results from the DSMResults bean
     *
     * @param  type
     *
     * @return The column values, null if error
     */
    private Vector<String> SingleColumnLoad(int type,
                               TsmConnection conn)
    {
        DsmTableBean dsmTable = null;
        Vector<String> colVector = null;

        FLRTrace.entry(new Object[]{"type: " + type});

        dsmTable = GetTableBean(ConstructSelect(type), conn);
        if (dsmTable != null)
        {
            colVector = getColumnVector(dsmTable);
        }
        FLRTrace.exit();
        return colVector;
    }

    /**
     *  Performs the query and returns the resulting table bean
     *
     * @param   select
     * @param   conn
     *
     * @return  The table bean, null if error
     */
    private DsmTableBean GetTableBean(String select,
                               TsmConnection conn)
    {
        DsmResultBean dsmResults = null;
        DsmTableBean  dsmTable = null;

        FLRTrace.entry();

        // The inherited command runner takes an array, so the single statement is wrapped in one.
        String[] cmd = {select};

        dsmResults = executeCmdsResultBean(cmd, conn);
        // A table bean is only sought when the command succeeded. Otherwise null is returned and
        // _lastError keeps the value the command left.
        if (dsmResults != null && _lastError == 0)
        {
            dsmTable = TsmResultsUtils.getTableBean(dsmResults);
            if (dsmTable == null)
            {
                FLRTrace.trace("ERROR: dsmTable == null");
                // The command succeeded but carried no table, so a nonzero error is recorded. This
                // keeps callers that test _lastError from treating the result as success.
                _lastError = 4;
            }
        }
        FLRTrace.exit("_lastError: " + _lastError);
        return dsmTable;
    }

    /**
     *  Extract an integer value from a possible bean result
     *
     * @param  dsmTable
     *
     * @return The count, -1 if unavailable
     */
    private int ExtractCount(DsmTableBean dsmTable)
    {
        int count = -1;

        FLRTrace.entry();

        // Only a heading plus exactly one value row is accepted. Any other shape returns -1.
        if (dsmTable != null && dsmTable.getNumRows() == 2)
        {
            Object[][] table = dsmTable.getTable();
            DsmColumnBean bean = (DsmColumnBean) table[1][0];
            // type 1 is a string column
            if (bean.getType() == 1)
            {
                String columnValue = (String) bean.getValue();
                if (columnValue != null)
                {
                    try
                    {
                        count = Integer.parseInt(columnValue);
                    }
                    catch (NumberFormatException nfe)
                    {
                        // catch the error here and give back a valid result
                        FLRTrace.trace("ERROR: parseInt: " + columnValue);
                        count = -1;
                    }
                }
            }
        }
        FLRTrace.exit("count: " + count);
        return count;
    }

    /**
     *  Construct the proper select to operate on
     *
     * @param   type
     *
     * @return  The select statement
     */
    private String ConstructSelect(int type)
    {

        StringBuffer cmd = new StringBuffer("SELECT ");

        // Only string values placed between single quotes pass through escapeQuotes. Table, column
        // and action strings are concatenated as given. An unknown type falls through and yields
        // just "SELECT ".
        switch (type)
        {
            case SINGLE_COLUMN :
                cmd.append(_tsmColumn + " FROM " + _tsmTable);
                break;
            case SINGLE_COLUMN_FILTERED :
                cmd.append(_tsmColumn
                           + " FROM "
                           + _tsmTable);
                cmd.append(" WHERE "
                           + _filterColumn
                           + "="
                           + SINGLE_QUOTE
                           + escapeQuotes(_columnValue)
                           + SINGLE_QUOTE);
                break;
            // The int value is appended unquoted. _columnValue is ignored here even if an earlier
            // call set it.
            case SINGLE_COL_FILTERED_INT :
                cmd.append(_tsmColumn
                           + " FROM "
                           + _tsmTable);
                cmd.append(" WHERE "
                           + _filterColumn
                           + "="
                           + _intColumnValue);
                break;
            case ROW_COUNT :
                cmd.append(" COUNT(*)  FROM "
                           + _tsmTable);
                break;
            case ROW_COUNT_WHERE :
                cmd.append(" COUNT(*)  FROM "
                           + _tsmTable);
                cmd.append(" WHERE "
                           + _filterColumn
                           + _filterAction
                           + filterValueLiteral());
                break;
            // Actions are joined with no surrounding spaces. For example, TYPE, "=", "Backup"
            // (string), SIZE, ">", 10 gives "... WHERE TYPE='Backup' AND SIZE>10". A word operator
            // such as like must therefore carry its own spaces.
            case ROW_COUNT_WHERE_FILTER :
                cmd.append(" COUNT(*)  FROM "
                           + _tsmTable);
                cmd.append(" WHERE " + _filterColumn
                           + _filterAction
                           + filterValueLiteral());
                cmd.append(" AND "
                           + _countColumn
                           + _countAction
                           + _countValue);
                break;
            // This filters on the same column it returns, so a match returns the looked-up value
            // itself.
            case CHECK_OBJECT :
                cmd.append(_tsmColumn
                           + " FROM "
                           + _tsmTable);
                cmd.append(" WHERE "
                           + _tsmColumn
                           + "="
                           + SINGLE_QUOTE
                           + escapeQuotes(_columnValue)
                           + SINGLE_QUOTE);
                break;
            case SINGLE_COLUMN_WILDCARD :
                cmd.append(_tsmColumn
                           + " FROM "
                           + _tsmTable);
                cmd.append(" WHERE "
                           + _filterColumn
                           + " like "
                           + SINGLE_QUOTE
                           + escapeQuotes(_columnValue)
                           + SINGLE_QUOTE);
                break;
            case SINGLE_COLUMN_FREEFORM :
                cmd.append(_tsmColumn
                           + " FROM "
                           + _tsmTable);
                cmd.append(" WHERE "
                           + _freeformWhere);
                break;
            case SINGLE_COLUMN_WHERE_COUNT :
                cmd.append(_tsmColumn
                           + " FROM "
                           + _tsmTable);
                cmd.append(" WHERE "
                           + _countColumn
                           + _countAction
                           + _countValue);
                break;
            case ROW_COUNT_WHERE_FREEFORM :
                cmd.append(" COUNT(*) " + " FROM "
                           + _tsmTable);
                cmd.append(" WHERE " + _freeformWhere);
                break;
            case ROW_COUNT_DISTINCT_WHERE :
                cmd.append(" COUNT(distinct  "+_distinctColumn+" ) "+ " FROM "
                           + _tsmTable);
                cmd.append(" WHERE " + _filterColumn
                           + _filterAction
                           + filterValueLiteral());
                break;
            // The freeform clause is appended after WHERE exactly as given. It is not quoted or
            // escaped, so the caller must supply valid syntax.
            case ROW_COUNT_DISTINCT_WHERE_FREEFORM :
                cmd.append(" COUNT(distinct  "+_distinctColumn+" ) "+ " FROM "
                           + _tsmTable);
                cmd.append(" WHERE " + _freeformWhere);
                break;
        }
        return cmd.toString();
    }
}
