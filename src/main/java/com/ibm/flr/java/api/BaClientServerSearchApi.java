/*
 * Runs a file search over a node's backup or archive objects on the storage server and returns one
 * page of matches. searchBackup and searchArchive pass the request fields to search. search checks
 * the server connection and sets it up again when needed, then builds a count query and a paged
 * select query from the SQL pieces of SearchStrings and runs both over the session's connection.
 * Each selected row is resolved to full object details through the session's DSMAPI instance and
 * wrapped in SearchObjectResult. The results are gathered in a SearchResult, which the public
 * methods convert into the backup or archive response model. The session manager supplies the
 * credentials, the connection and the API instance, so every call needs a context id that the
 * session manager already holds.
 */
package com.ibm.flr.java.api;

import COM.ibm.storage.adsm.framework.nls.DFcgMessage;
import COM.ibm.storage.adsm.framework.nls.DFcgNLSMsgs;

import com.ibm.flr.api.contracts.IConfigJavaApi;
import com.ibm.flr.api.models.AbstractResponse;
import com.ibm.flr.api.models.BaClientArchiveObjectExtendedInfo;
import com.ibm.flr.api.models.BaClientArchiveObjectInfo;
import com.ibm.flr.api.models.BaClientBackupObjectInfo;
import com.ibm.flr.api.models.BaClientSearchArchiveInfo;
import com.ibm.flr.api.models.BaClientSearchArchiveRequest;
import com.ibm.flr.api.models.BaClientSearchInfo;
import com.ibm.flr.api.models.BaClientSearchRequest;
import com.ibm.flr.api.models.ConfigSPServerInfo;
import com.ibm.flr.api.models.FlrSessionContext;
import com.ibm.flr.java.api.config.ConfigUtils;
import com.ibm.flr.java.api.dsm.DSMAPI;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.java.util.FlrDirectories;
import com.ibm.flr.java.util.FlrNLS;
import com.ibm.flr.log.FLRTrace;
import com.syrerio.dsm.adminapi.api.DsmTableBean;
import com.syrerio.tsm.ve.cntl.TsmConnection;
import com.syrerio.tsm.ve.tsmsrv.DsmApiRC;
import com.syrerio.tsm.ve.tsmsrv.TsmBaseServerCmds;
import com.syrerio.tsm.ve.tsmsrv.TsmResultsUtils;
import com.syrerio.tsm.ve.util.TsmDateTime;
import com.syrerio.tsm.ve.util.TsmStringUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Map;

public class BaClientServerSearchApi
{
	/**
	 * Looked up by context id for credentials, the connection and the DSMAPI instance; it is also
	 * handed, together with taskMgr, to ConfigJavaApiDSM when the server has to be set up again.
	 */
	private FlrSessionManager sessionMgr;
	private FlrTaskManager taskMgr;

	public BaClientServerSearchApi(FlrSessionManager sessionMgr, FlrTaskManager taskMgr)
	{
		FLRTrace.entry(sessionMgr, taskMgr);
		this.sessionMgr = sessionMgr;
		this.taskMgr = taskMgr;
		FLRTrace.exit();
	}

	/**
	 * Holds one found object in a shape shared by backups and archives. Each constructor fills
	 * only the fields of its own kind, and init leaves the rest at empty strings, zero and false,
	 * so the converter for the other kind never reads a field this class left null.
	 */
	private class SearchObjectResult
	{
		private int fsId;
		private long size;
		private String path;
		private String name;
		private Boolean isLink;

		private String archiveDescription;
		private String objType;
		private long archiveId;
		private String archiveDate;

		private String backupDate;
		private long backupId;
		private String mcName;
		private Boolean isActiveBackup;
		private String fileSpace;
		private Boolean isDir;

		int reparseTag;
		boolean isReparsePoint;
		String reparseDesc;

		public SearchObjectResult()
		{
			this.init();
		}

		/**
		 * Called first by every constructor, so any field the source object does not carry keeps
		 * these defaults; for example, the archive constructor never sets isDir or backupDate,
		 * which stay false and "".
		 */
		private void init()
		{
			this.fsId = 0;
			this.size = 0L;
			this.path = "";
			this.name = "";

			this.archiveDescription = "";
			this.objType = "";
			this.archiveId = 0;
			this.archiveDate = "";

			this.backupDate = "";
			this.backupId = 0;
			this.mcName = "";
			this.isActiveBackup = false;
			this.fileSpace = "";
			this.isDir = false;
			this.isLink = false;

			this.reparseTag = 0;
			this.isReparsePoint = false;
			this.reparseDesc = "";
		}

		/**
		 * Copies every backup field; the archive fields keep the defaults from init.
		 */
		public SearchObjectResult(BaClientBackupObjectInfo input)
		{
			this.init();

			this.fsId = input.getFsId();
			this.size = input.getSize();
			this.path = input.getPath();
			this.name = input.getName();
			this.backupDate = input.getBackupDate();
			this.backupId = input.getBackupId();
			this.mcName = input.getMcName();
			this.isActiveBackup = input.getIsActiveBackup();
			this.fileSpace = input.getFileSpace();
			this.isDir = input.getIsDir();
			this.isLink = input.getIsLink();

			this.reparseTag = input.getReparseTag();
			this.isReparsePoint = input.getIsReparsePoint();
			this.reparseDesc = input.getReparseDescription();
		}

		/**
		 * Archive info is taken without a file space, so the caller passes the name it read from
		 * the FILESPACE_NAME column.
		 */
		public SearchObjectResult(BaClientArchiveObjectInfo input, String fileSpace)
		{
			this.init();

			this.archiveDescription = input.getArchiveDescription();
			this.fsId = input.getFsId();
			this.size = input.getSize();
			this.objType = input.getObjType();
			this.archiveId = input.getArchiveId();
			this.archiveDate = input.getArchiveDate();
			this.path = input.getPath();
			this.name = input.getName();
			this.fileSpace = fileSpace;
			this.isLink = input.getIsLink();

			this.reparseTag = input.getReparseTag();
			this.isReparsePoint = input.getIsReparsePoint();
			this.reparseDesc = input.getReparseDescription();
		}

		/**
		 * Builds a new backup model from the stored values; getBackupSearchResult calls it once
		 * per entry.
		 */
		public BaClientBackupObjectInfo getBaClientBackupObjectInfo()
		{
			BaClientBackupObjectInfo result = new BaClientBackupObjectInfo();

			result.setFsId(this.fsId);
			result.setSize(this.size);
			result.setPath(this.path);
			result.setName(this.name);
			result.setBackupDate(this.backupDate);
			result.setBackupId(this.backupId);
			result.setMcName(this.mcName);
			result.setIsActiveBackup(this.isActiveBackup);
			result.setFileSpace(this.fileSpace);
			result.setIsDir(this.isDir);
			result.setIsLink(this.isLink);

			result.setReparseTag(this.reparseTag);
			result.setIsReparsePoint(this.isReparsePoint);
			result.setReparseDescription(this.reparseDesc);

			return result;
		}

		public BaClientArchiveObjectExtendedInfo getBaClientArchiveInfo()
		{
			BaClientArchiveObjectExtendedInfo result = new BaClientArchiveObjectExtendedInfo();

			result.setArchiveDescription(this.archiveDescription);
			result.setFsId(this.fsId);
			result.setSize(this.size);
			result.setObjType(this.objType);
			result.setArchiveId(this.archiveId);
			result.setArchiveDate(this.archiveDate);
			result.setPath(this.path);
			result.setName(this.name);
			result.setFileSpace(this.fileSpace);
			result.setIsLink(this.isLink);

			result.setReparseTag(this.reparseTag);
			result.setIsReparsePoint(this.isReparsePoint);
			result.setReparseDescription(this.reparseDesc);

			return result;
		}
	}

	/**
	 * Carries the paging data and the object list of one search; the status code and message come
	 * from AbstractResponse and are set by search through setStatusRC.
	 */
	private class SearchResult extends AbstractResponse
	{
		/**
		 * Both overrides return null, so this response supplies no default error message and no
		 * message parameters of its own.
		 */
		@Override
		protected DFcgMessage getDefaultErrorMessage()
		{
			return null;
		}

		@Override
		protected String[] getMessageParameters(DFcgMessage dfcgMessage)
		{
			return null;
		}

		public int page;
		public int maxPages;
		public int pageSize;
		public int listSize;
		public List<SearchObjectResult> objectList;

		public void setPage(int page)
		{
			this.page = page;
		}

		public void setListSize(int listSize)
		{
			this.listSize = listSize;
		}

		public void setMaxPages(int maxPages)
		{
			this.maxPages = maxPages;
		}

		public void setObjectList(List<SearchObjectResult> objectList)
		{
			this.objectList = objectList;
		}

		public void setPageSize(int pageSize)
		{
			this.pageSize = pageSize;
		}

		/**
		 * Copies the status and paging fields into the backup response model and converts each
		 * entry; when search returned early the list is null, and the response gets an empty list
		 * instead.
		 */
		public BaClientSearchInfo getBackupSearchResult()
		{
			BaClientSearchInfo response = new BaClientSearchInfo();
			response.setStatusRC(this.getStatusRC());
			response.setStatusMessage(this.getStatusMessage());
			response.setPage(this.page);
			response.setPageSize(this.pageSize);
			response.setMaxPages(this.maxPages);
			response.setListSize(this.listSize);
			List<BaClientBackupObjectInfo> objectList = new ArrayList<BaClientBackupObjectInfo>();
			if (this.objectList != null)
			{
				for (SearchObjectResult walk : this.objectList)
				{
					objectList.add(walk.getBaClientBackupObjectInfo());
				}
			}
			response.setObjectList(objectList);
			return response;
		}

		/**
		 * Works like getBackupSearchResult but fills the archive model, so an entry built from a
		 * backup would appear here with empty archive fields.
		 */
		public BaClientSearchArchiveInfo getArchiveSearchResult()
		{
			BaClientSearchArchiveInfo response = new BaClientSearchArchiveInfo();
			response.setStatusRC(this.getStatusRC());
			response.setStatusMessage(this.getStatusMessage());
			response.setPage(this.page);
			response.setPageSize(this.pageSize);
			response.setMaxPages(this.maxPages);
			response.setListSize(this.listSize);
			List<BaClientArchiveObjectExtendedInfo> objectList = new ArrayList<BaClientArchiveObjectExtendedInfo>();
			if (this.objectList != null)
			{
				for (SearchObjectResult walk : this.objectList)
				{
					objectList.add(walk.getBaClientArchiveInfo());
				}
			}
			response.setObjectList(objectList);
			return response;
		}
	}
	
	/**
	 * Builds pieces of SQL text for either the BACKUPS or the ARCHIVES table. The three getters
	 * choose the table, its date column and the fourth selected column, STATE or DESCRIPTION, and
	 * every other builder is written in terms of them.
	 */
	public class SearchStrings
	{
		private boolean backup;
		
		public SearchStrings(boolean backup)
		{
			this.backup = backup;
		}

		//Doubles single quotes so the value can be used inside an SQL string literal
		private String escapeQuotes(String value)
		{
			// Example: it's becomes it''s, which the server reads back as a single quote.
			return value.replace("'", "''");
		}
		
		public String getTableName()
		{
			return backup ? "BACKUPS" : "ARCHIVES";
		}
		
		public String getDateName()
		{
			return backup ? "BACKUP_DATE" : "ARCHIVE_DATE";
		}
		
		public String getSpecial()
		{
			return backup ? "STATE" : "DESCRIPTION";
		}
		
		/**
		 * Numbers every matching row in name and date order so that crSQL_SELECT_SEARCH_WHERE_ROW
		 * can cut one page out. The text ends right after WHERE, so the first condition appended
		 * must have no leading AND, which is why crSQL_SELECT_TYPE is always appended first.
		 */
		public String crSQL_SELECT_SEARCH_NORMAL()
		{
			return "SELECT * FROM (" + 
					"SELECT ROW_NUMBER() OVER(ORDER BY HL_NAME,LL_NAME," + getDateName() + ") AS rownumber," +
					"FILESPACE_NAME,FILESPACE_ID,HL_NAME,LL_NAME,TYPE,OBJECT_ID," + getSpecial() + "," + getDateName() + " " +
					"FROM " + getTableName() + " " +
					"WHERE ";
		}
		
		/**
		 * rn1 numbers the versions of each path within a file space, newest date first, so keeping
		 * rn1=1 keeps only the latest version. rn2 then numbers the kept rows for paging. Three
		 * parentheses are left open here and are closed by
		 * crSQL_SELECT_SEARCH_NODUPLICATES_WHERE_ROW.
		 */
		public String crSQL_SELECT_SEARCH_NODUPLICATES()
		{
			return "SELECT * FROM (" +
					"SELECT ROW_NUMBER() OVER() AS rn2,FILESPACE_NAME,FILESPACE_ID,HL_NAME,LL_NAME,TYPE,OBJECT_ID," + getSpecial() + "," + getDateName() + " " +
					"FROM (" +
						"SELECT * FROM ("+
							"SELECT ROW_NUMBER() OVER(PARTITION BY HL_NAME,LL_NAME,FILESPACE_NAME " +
							"ORDER BY HL_NAME,LL_NAME," + getDateName() + " DESC) AS rn1," +
							"FILESPACE_NAME,FILESPACE_ID,HL_NAME,LL_NAME,TYPE,OBJECT_ID," + getSpecial() + "," + getDateName() + " " +
							"FROM " + getTableName() + " " +
							"WHERE ";
		}
		
		/**
		 * Like crSQL_SELECT_SEARCH_NODUPLICATES, but DESCRIPTION is part of the partition, so two
		 * archives of the same path with different descriptions are both kept.
		 */
		public String crSQL_SELECT_SEARCH_NODUPLICATES_ARCHIVE()
		{
			return "SELECT * FROM (" +
					"SELECT ROW_NUMBER() OVER() AS rn2,FILESPACE_NAME,FILESPACE_ID,HL_NAME,LL_NAME,TYPE,OBJECT_ID," + getSpecial() + "," + getDateName() + " " +
					"FROM (" +
						"SELECT * FROM ("+
							"SELECT ROW_NUMBER() OVER(PARTITION BY DESCRIPTION,HL_NAME,LL_NAME,FILESPACE_NAME " +
							"ORDER BY DESCRIPTION,HL_NAME,LL_NAME," + getDateName() + " DESC) AS rn1," +
							"FILESPACE_NAME,FILESPACE_ID,HL_NAME,LL_NAME,TYPE,OBJECT_ID," + getSpecial() + "," + getDateName() + " " +
							"FROM " + getTableName() + " " +
							"WHERE ";
		}

		/**
		 * This is the only condition without a leading AND. "all" in any letter case gives a
		 * pattern that matches every type, and any other value gives an exact match; for example,
		 * "file" gives TYPE='file'.
		 */
		public String crSQL_SELECT_TYPE(String type)
		{
			if (type.toUpperCase().equals("ALL"))
			{
				return "TYPE LIKE '%'";
			}
			else
			{
				return "TYPE='" + escapeQuotes(type) + "' ";
			}
		}

		public String crSQL_SELECT_SEARCH_NODENAME(String nodename)
		{
			return "AND NODE_NAME='" + escapeQuotes(nodename) + "' ";
		}

		/**
		 * search passes ACTIVE_VERSION or INACTIVE_VERSION here, depending on the requested
		 * status.
		 */
		public String crSQL_SELECT_SEARCH_STATE(String state)
		{
			return "AND STATE='" + state + "' ";
		}
		/**
		 * When wildcarded is set, the value is compared with LIKE using '[' as the escape
		 * character; otherwise plain equality is used. Example: "weekly" with wildcarded false
		 * gives AND DESCRIPTION='weekly'.
		 */
		public String crSQL_SELECT_SEARCH_ARCHIVEDESCRIPTION(String archiveDescription, boolean wildcarded)
		{
			String res = "AND DESCRIPTION";
			if (wildcarded)
			{
				res += " LIKE ";
			} 
			else
			{
				res += "=";
			}
			
			res += "'" + escapeQuotes(archiveDescription) + "' ";
			
			if (wildcarded)
			{
				res += "ESCAPE '[' ";
			}
			
			return res;
		}
		
		/**
		 * Same comparison, but the value is a hex string that the server turns back into text
		 * through HEXSTRING2VARCHAR in the given schema. The call is wrapped in VALUES so that it
		 * yields a single value to compare against.
		 */
		public String crSQL_SELECT_SEARCH_ARCHIVEDESCRIPTION_UNICODE(String schema, String archiveDescription, boolean wildcarded)
		{
			String res = "AND DESCRIPTION";
			if (wildcarded)
			{
				res += " LIKE ";
			}
			else
			{
				res += "=";
			}

			res += " (VALUES " + schema + ".HEXSTRING2VARCHAR('" + archiveDescription + "')) ";

			if (wildcarded)
			{
				res += " ESCAPE '[' ";
			}

			return res; 
		}

		public String crSQL_SELECT_SEARCH_FILESPACE(String fileSpace)
		{
			return "AND FILESPACE_NAME='" + escapeQuotes(fileSpace) + "' ";
		}

		/**
		 * LL_NAME and HL_NAME are always compared with LIKE using '[' as the escape character, so
		 * the argument must already be in SQL pattern form.
		 */
		public String crSQL_SELECT_SEARCH_LL(String ll) 
		{
			return "AND LL_NAME LIKE '" + escapeQuotes(ll) + "' ESCAPE '[' ";
		}
		
		public String crSQL_SELECT_SEARCH_LL_UNICODE(String schema, String ll) 
		{
			return "AND LL_NAME LIKE (VALUES " + schema + ".HEXSTRING2VARCHAR('" + ll + "')) ESCAPE '[' ";
		}

		public String crSQL_SELECT_SEARCH_HL(String hl) 
		{
			return "AND HL_NAME LIKE '" + escapeQuotes(hl) + "' ESCAPE '[' ";
		}
		
		public String crSQL_SELECT_SEARCH_HL_UNICODE(String schema, String hl) 
		{
			return "AND HL_NAME LIKE (VALUES " + schema + ".HEXSTRING2VARCHAR('" + hl + "')) ESCAPE '[' ";
		}

		/**
		 * BETWEEN includes both ends, so objects dated exactly at begin or at end are found.
		 */
		public String crSQL_SELECT_TIMESTAMP(String begin, String end) 
		{
			return "AND " + getDateName() + " BETWEEN TIMESTAMP('" + begin + "') AND TIMESTAMP('" + end + "') ";
		}
		
		/**
		 * Closes the outer SELECT of crSQL_SELECT_SEARCH_NORMAL. Both bounds are included, so 11
		 * and 20 return ten rows.
		 */
		public String crSQL_SELECT_SEARCH_WHERE_ROW(int begin, int end)
		{
			return ") AS result WHERE result.rownumber BETWEEN " + begin + " AND " + end;
		}
		
		/**
		 * Closes the r1 subquery, keeping only rn1=1, then closes the unnamed derived table, and
		 * finally filters the outer r2 by rn2, both bounds included.
		 */
		public String crSQL_SELECT_SEARCH_NODUPLICATES_WHERE_ROW(int begin, int end)
		{
			return ") AS r1 WHERE r1.rn1=1)) AS r2 WHERE r2.rn2 BETWEEN " + begin + " AND " + end;
		}

		/**
		 * The count builders take the same WHERE pieces as the select but no row window, so they
		 * give the total used to compute the page count.
		 */
		public String crSQL_COUNT_SEARCH_NORMAL()
		{
			return "SELECT COUNT(*) FROM " + getTableName() + " WHERE ";
		}
		
		/**
		 * Counts only the rows with rn1=1, one per path and file space, once
		 * crSQL_COUNT_SEARCH_NODUPLICATES_END closes the subquery.
		 */
		public String crSQL_COUNT_SEARCH_NODUPLICATES()
		{
			return "SELECT COUNT(*) FROM ("+
					"SELECT ROW_NUMBER() OVER(PARTITION BY HL_NAME,LL_NAME,FILESPACE_NAME ORDER BY HL_NAME,LL_NAME," + getDateName() + " DESC) AS rn1," +
					"FILESPACE_NAME,FILESPACE_ID,HL_NAME,LL_NAME,TYPE," + getSpecial() + ",OBJECT_ID," + getDateName() + " " +
					"FROM " + getTableName() + " " +
					"WHERE ";
		}
		
		public String crSQL_COUNT_SEARCH_NODUPLICATES_ARCHIVE()
		{
			return "SELECT COUNT(*) FROM ("+
					"SELECT ROW_NUMBER() OVER(PARTITION BY DESCRIPTION, HL_NAME,LL_NAME,FILESPACE_NAME ORDER BY HL_NAME,LL_NAME," + getDateName() + " DESC) AS rn1," +
					"FILESPACE_NAME,FILESPACE_ID,HL_NAME,LL_NAME,TYPE," + getSpecial() + ",OBJECT_ID," + getDateName() + " " +
					"FROM " + getTableName() + " " +
					"WHERE ";
		}

		/**
		 * Must follow the WHERE pieces of either no-duplicates count builder, because it closes
		 * their single open parenthesis.
		 */
		public String crSQL_COUNT_SEARCH_NODUPLICATES_END()
		{
			return ") AS r1 WHERE r1.rn1=1";
		}
		
		/**
		 * The *_FIELD constants index into this order of names, so any column added or moved here
		 * must be matched there.
		 */
		public String[] crSelectColIDs()
		{
			ArrayList<String> colIDs = new ArrayList<String>();
			colIDs.add("FILESPACE_NAME");
			colIDs.add("FILESPACE_ID");
			colIDs.add("HL_NAME");
			colIDs.add("LL_NAME");
			colIDs.add(getSpecial());
			colIDs.add("OBJECT_ID");
			colIDs.add(getDateName());
			
			return colIDs.toArray(new String[0]); 
		}
	}
	
	//Column positions in the search result

	//Valid only for table BACKUPS
	final static int FILESPACE_NAME_FIELD = 0;
	/**
	 * Positions in the array returned by crSelectColIDs; search reads the real result column
	 * through desc[...] at these positions. Position 4 is STATE for backups and DESCRIPTION for
	 * archives, which is why two constants share it.
	 */
	final static int FILESPACE_ID_FIELD = 1;
	final static int HL_NAME_FIELD = 2;
	final static int LL_NAME_FIELD = 3;
	final static int STATE_FIELD = 4;
	//Valid only for table ARCHIVE
	final static int ARCHIVE_DESCRIPTION_FIELD = 4;
	//Common fields
	final static int OBJECT_ID_FIELD = 5;
	final static int DATE_FIELD = 6;
	
	/**
	 * Searches backups: no archive description is passed, and the status filter comes from the
	 * request.
	 */
	public BaClientSearchInfo searchBackup(String contextId, BaClientSearchRequest request,
			String serverType)
	{
		FLRTrace.entry(contextId);
		System.out.println("[AUDIT   ] ANSxxxxxxI: " + "Requested search of type '" + 
				request.getType() + "' with search string '" + request.getSearchString() + 
				"', context id '" + contextId + "'");
		
		SearchResult result = search(contextId, true, request.getFileSpace(), request.getFsId(), 
				request.getStartPath(), request.getSearchString(), request.getType(), 
				request.getStatus(), "", request.getStartDateTime(), request.getEndDateTime(), 
				request.getPage(), request.getPageSize(), request.getRemoveDuplicate(), 
				serverType);
		
		return result.getBackupSearchResult();
	}

	/**
	 * Searches archives: the status filter is passed empty, and the archive description from the
	 * request is used instead.
	 */
	public BaClientSearchArchiveInfo searchArchive(String contextId, BaClientSearchArchiveRequest request,
			String serverType)
	{
		FLRTrace.entry(contextId);
		System.out.println("[AUDIT   ] ANSxxxxxxI: " + "Requested search of type '" + 
				request.getType() + "' with search string '" + request.getSearchString() + 
				"', context id '" + contextId + "'");
		
		SearchResult result = search(contextId, false, request.getFileSpace(), request.getFsId(), 
				request.getStartPath(), request.getSearchString(), request.getType(), 
				"", request.getArchiveDescription(), request.getStartDateTime(), 
				request.getEndDateTime(), request.getPage(), request.getPageSize(), 
				request.getRemoveDuplicate(), serverType);
		
		return result.getArchiveSearchResult();
	}

	/**
	 * Always returns a SearchResult: early exits set only a status code, and any exception sets
	 * -1.
	 */
	private SearchResult search(String contextId, boolean isBackup, String fileSpace, short fsId, String startPath,
			String searchString, String type, String status, String archiveDescription, String startDateTime, 
			String endDateTime, int page, int pageSize, boolean removeDuplicate, String serverType)
	{
		String method = "search() ";
		FLRTrace.entry(contextId);
		
		SearchStrings st = new SearchStrings(isBackup);
		
		// taskCtx and sessionCtx are both looked up with the same contextId; the user name and
		// password come from the first, the address and port from the second.
		FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
		SearchResult response = new SearchResult();

		//Retrieve the server information
		FlrSessionContext sessionCtx = sessionMgr.getSession(contextId);		
		String SPServerAddr = sessionCtx.getAuthenticationInfo().getTcpServerAddress();
		String SPAdminPwd = taskCtx.getUserPassword();
		String SPServerSSLPort = Integer.toString(sessionCtx.getAuthenticationInfo().getTcpPort());				
		String SPAdmin = taskCtx.getUserName();
		TsmConnection conn = null;
		
		// serverType is matched against "WINDOWS" without regard to case. The server charset
		// drives the decoding of names read back, while the client charset drives the conversion
		// test on the search strings.
		boolean isWindowsServer = serverType.toUpperCase().contains("WINDOWS");
		// Each lookup gives an empty string when no installed charset name matches its pattern.
		String windowsCharSet = findCharSet("WIN.*1252");
		String utf8CharSet = findCharSet("UTF.*8");
		String isoCharSet = findCharSet("ISO.*8859.*");
		String serverCharSet = isWindowsServer ? windowsCharSet : isoCharSet;
		String clientServerCharSet = ConfigUtils.isWindows() ? windowsCharSet : isoCharSet; //client

		// Any * or ? turns the description comparison into a LIKE instead of an equality.
		// archiveDescription must not be null, which is why searchBackup passes "".
		boolean archiveDescriptionWildcarded = archiveDescription.contains("*") | archiveDescription.contains("?");

		// Passed unchanged to every queryBackups and queryArchiveObjects call; it stays 0 unless
		// the client runs on Windows.
		short codePage = 0;
		if (ConfigUtils.isWindows())
		{
			codePage = 28672;
		}

		// Clamps the page size to the range 10 to 1000; for example, 5 becomes 10 and 5000 becomes
		// 1000. The clamped value is the one the response reports.
		if (pageSize < 10)
		{
			pageSize = 10;
		}
		else if (pageSize > 1000)
		{
			pageSize = 1000;
		}

		try
		{
			DsmApiRC rc = new DsmApiRC(0);

			//Verify the SP Server properties
			boolean ServerPropsVerified = com.syrerio.tsm.ve.cntl.TsmServerManager.VerifyTSMserverProperties(FlrDirectories.getTsmVmGui(), SPAdmin, SPServerAddr, SPServerSSLPort);

			//If the server properties are verified, we can check the connection.
			if (ServerPropsVerified)
			{
				// rc starts at 0, so when verification fails this check is skipped, and the
				// condition below still triggers the setup through its !ServerPropsVerified part.
				rc = com.syrerio.tsm.ve.cntl.TsmConnectionManager.CheckTsmConnection(sessionCtx);
			}

			//If the server properties are not verified or if an error occured, it means that the connection is probably not working.
			//Run the configure before continuing.
			if (0 != rc.getRC() || !ServerPropsVerified)
			{
				// The setup runs again with the session's address, port, admin name and password;
				// any non-zero status stops the search with code 6426 and no results.
				final IConfigJavaApi api = new ConfigJavaApiDSM(sessionMgr, taskMgr);

				//Only a certificate that is trusted, or that the user accepted in the server configuration, is used
				ConfigSPServerInfo retInfo = api.setSpServer(contextId, SPServerAddr, SPServerSSLPort, SPAdmin, SPAdminPwd, false);

				if (retInfo.getStatusRC() != 0)
				{
					String msg = "Cannot perform search because the SSL certificate is not accepted!";
					FLRTrace.trace(method + msg);
					System.out.println("[ERROR   ] ANSxxxxxxE: " + msg);
					response.setStatusRC((short) 6426);
					return response;
				}
			}

			// Fetched only after the check and any setup above have run.
			conn = sessionCtx.getTsmConnection();

			// Rows are numbered from 1. Example: page 3 with pageSize 20 gives startRow 41 and the
			// window 41 to 60; a page of 0 or less is treated as page 1.
			int startRow = 1;
			if (page > 1)
			{
				startRow = (page - 1) * pageSize + 1;
			}
			else
			{
				page = 1;
			}

			//Special characters encoding
			String serverDatabaseSchema = "";
			// The LL pattern comes from the search string, and the HL pattern from startPath plus
			// "*", so matches lie anywhere under the start path. Each pattern is converted between
			// charsets only as a test: if the converted text differs from the original, the
			// pattern is hex-encoded below.
			String serverSQLSearchStringLL = TsmStringUtils.filterToSQLWhere(searchString, ConfigUtils.isWindows());
			String serverSearchStringLL = TsmStringUtils.convertFromTo(serverSQLSearchStringLL, utf8CharSet, clientServerCharSet);
			String serverSQLSearchStringHL = TsmStringUtils.filterToSQLWhere(startPath + "*", ConfigUtils.isWindows());
			String serverSearchStringHL = TsmStringUtils.convertFromTo(serverSQLSearchStringHL, utf8CharSet, clientServerCharSet);
			String serverSQLSearchStringArchiveDescription = TsmStringUtils.filterToSQLWhere(archiveDescription, false);
			// The description is converted in the other direction, from the ISO set to UTF-8, and
			// is filtered with the Windows flag set to false.
			String serverSearchStringArchiveDescription = TsmStringUtils.convertFromTo(serverSQLSearchStringArchiveDescription, isoCharSet, utf8CharSet);
			
			boolean bSpecialSearchLL = false;
			boolean bSpecialSearchHL = false;
			boolean bSpecialSearchArchiveDescription = false;

			// The server is queried only when at least one string needs hex encoding; otherwise
			// the schema stays empty and is not used.
			if (!serverSearchStringLL.equals(serverSQLSearchStringLL) || !serverSearchStringHL.equals(serverSQLSearchStringHL)
					|| !serverSearchStringArchiveDescription.equals(serverSQLSearchStringArchiveDescription))
			{
				TsmBaseServerCmds cmd = new TsmBaseServerCmds();

				//Get Database schema
				DsmTableBean dsmTable = cmd.executeCmdTableBean("QUERY DB", conn);
				// The schema is read from the first data row, column 0, of the QUERY DB result. On
				// a NumberFormatException it stays empty and the search goes on; other errors fall
				// through to the outer catch.
				if (dsmTable != null)
				{
					Object[][] table = dsmTable.getTable();
					try
					{
						serverDatabaseSchema = TsmResultsUtils.getColumnValue(table[1], 0);
						FLRTrace.trace(method + "Database Schema is " + serverDatabaseSchema);
					}
					catch (NumberFormatException e)
					{
						String msg = "Failed to get database schema! " + TsmStringUtils.getStackTraceAsString(e);
						FLRTrace.trace(method + msg);
						System.out.println("[ERROR   ] ANSxxxxxxE: " + msg);
					}
				}

				//Encoding of the search strings
				if (!serverSearchStringLL.equals(serverSQLSearchStringLL))
				{
					// The hex form is built from the unconverted SQL pattern: a UTF-8 hex form on
					// a Windows client and the server hex form elsewhere. The archive description
					// always uses the UTF-8 hex form.
					bSpecialSearchLL = true;
					if (ConfigUtils.isWindows())
					{
						serverSearchStringLL = TsmStringUtils.unicodeToUTF8HexString(serverSQLSearchStringLL);
					} 
					else
					{
						serverSearchStringLL = TsmStringUtils.toServerHexString(serverSQLSearchStringLL);
					}
				}
				if (!serverSearchStringHL.equals(serverSQLSearchStringHL))
				{
					bSpecialSearchHL = true;
					if (ConfigUtils.isWindows())
					{
						serverSearchStringHL = TsmStringUtils.unicodeToUTF8HexString(serverSQLSearchStringHL);
					}
					else
					{
						serverSearchStringHL = TsmStringUtils.toServerHexString(serverSQLSearchStringHL);
					}
				}
				if (!serverSearchStringArchiveDescription.equals(serverSQLSearchStringArchiveDescription))
				{
					bSpecialSearchArchiveDescription = true;
					serverSearchStringArchiveDescription = TsmStringUtils.unicodeToUTF8HexString(serverSQLSearchStringArchiveDescription);
				}
				
				//Check that the HEXSTRING2VARCHAR function is available on the server
				dsmTable = cmd.executeCmdTableBean("SELECT * FROM SYSCAT.TABLES t WHERE t.TABNAME = (VALUES " + serverDatabaseSchema +".HEXSTRING2VARCHAR('32'))", conn);
				// Calls HEXSTRING2VARCHAR on a small test value. The search goes on only when a
				// table comes back or the last server message is 2034; otherwise it stops with
				// code 6440.
				if (dsmTable == null && cmd.getLastSvrMsg() != 2034)
				{
					String msg = "SQL User Defined function HEXSTRING2VARCHAR not found!";
					FLRTrace.trace(method + msg);
					System.out.println("[ERROR   ] ANSxxxxxxE: " + msg);
					response.setStatusRC((short) 6440);
					return response;
				}	
			}

			String specialSelect = "";
			// objState is 255 unless a status filter applies. For backups it is set again for each
			// row from its STATE column before queryBackups is called.
			short objState = 255;
			if (isBackup)
			{
				// Status is compared with case: "" or "ALL" adds no filter, "ACTIVE" selects
				// active versions, and any other value selects inactive versions.
				if (!status.isEmpty() && !status.equals("ALL"))
				{
					if (status.equals("ACTIVE"))
					{
						specialSelect = st.crSQL_SELECT_SEARCH_STATE("ACTIVE_VERSION");
						objState = 1;
					} else
					{
						specialSelect = st.crSQL_SELECT_SEARCH_STATE("INACTIVE_VERSION");
						objState = 2;
					}
				}
			}
			else
			{
				// Archives always get a description condition, in hex form when the description
				// needed encoding.
				if (bSpecialSearchArchiveDescription)
				{
					specialSelect += st.crSQL_SELECT_SEARCH_ARCHIVEDESCRIPTION_UNICODE(serverDatabaseSchema, serverSearchStringArchiveDescription, archiveDescriptionWildcarded);
				}
				else
				{
					specialSelect += st.crSQL_SELECT_SEARCH_ARCHIVEDESCRIPTION(serverSQLSearchStringArchiveDescription, archiveDescriptionWildcarded);
				}
			}

			// Only prints the UTF-8 hex of the condition to standard output; specialSelect itself
			// is not changed.
			convertStringToHex(specialSelect, "UTF-8");
			
			String searchSelect = ""; 
			// The HL condition comes before the LL condition, and each takes its plain or hex form
			// from its own flag.
			if (!bSpecialSearchHL)
			{
				searchSelect += st.crSQL_SELECT_SEARCH_HL(serverSQLSearchStringHL);
			} 
			else
			{
				searchSelect += st.crSQL_SELECT_SEARCH_HL_UNICODE(serverDatabaseSchema, serverSearchStringHL);
			}

			if (!bSpecialSearchLL) 
			{
				searchSelect += st.crSQL_SELECT_SEARCH_LL(serverSQLSearchStringLL);
			} 
			else 
			{
				searchSelect += st.crSQL_SELECT_SEARCH_LL_UNICODE(serverDatabaseSchema, serverSearchStringLL);
			}

			//Filtering by date
			String timeSpanSelect = "";
			// A date range applies only when both ends are given, so a single end is ignored. A
			// value that does not parse stops the search with code 6910 and the invalid-date
			// message.
			if (!startDateTime.isEmpty() && !endDateTime.isEmpty())
			{
				Date startDateTimeDate = TsmDateTime.parseJSONDateTime(startDateTime);
				Date endDateTimeDate = TsmDateTime.parseJSONDateTime(endDateTime);
				if (startDateTimeDate == null || endDateTimeDate == null)
				{
					response.setStatusRC((short) 6910, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_DATETIME));
					return response;
				}

				timeSpanSelect = st.crSQL_SELECT_TIMESTAMP(TsmDateTime.formatDateTimeForSql(startDateTimeDate), TsmDateTime.formatDateTimeForSql(endDateTimeDate));
			}

			// The select is assembled as head, type, node, status or description, optional file
			// space, HL, LL, date range and finally the row window. The count below uses the same
			// conditions in the same order, so both queries see the same set of rows.
			String commandSelect;
			if (removeDuplicate)
			{
				if (isBackup)
				{
					commandSelect = st.crSQL_SELECT_SEARCH_NODUPLICATES();
				}
				else
				{
					commandSelect = st.crSQL_SELECT_SEARCH_NODUPLICATES_ARCHIVE();
				}
			} 
			else
			{
				commandSelect = st.crSQL_SELECT_SEARCH_NORMAL();
			}

			// The node condition uses the authenticated user name in upper case.
			commandSelect += st.crSQL_SELECT_TYPE(type) +
							st.crSQL_SELECT_SEARCH_NODENAME(taskCtx.getAuthenticationInfo().getUserName().toUpperCase()) +
							specialSelect;

			// A file space of "*" means all file spaces, so no file space condition is added.
			if (!fileSpace.equals("*"))
			{
				commandSelect += st.crSQL_SELECT_SEARCH_FILESPACE(fileSpace);
			}

			commandSelect += searchSelect + timeSpanSelect;

			if (removeDuplicate)
			{
				commandSelect += st.crSQL_SELECT_SEARCH_NODUPLICATES_WHERE_ROW(startRow, startRow + pageSize - 1);
			} 
			else 
			{
				commandSelect += st.crSQL_SELECT_SEARCH_WHERE_ROW(startRow, startRow + pageSize - 1);
			}

			System.out.println("[AUDIT   ] ANSxxxxxxI: " + "Executing command: \"" + commandSelect + "\"");

			String commandCount;
			if (removeDuplicate)
			{
				if (isBackup)
				{
					commandCount = st.crSQL_COUNT_SEARCH_NODUPLICATES();
				}
				else
				{
					commandCount = st.crSQL_COUNT_SEARCH_NODUPLICATES_ARCHIVE();
				}
			} 
			else
			{
				commandCount = st.crSQL_COUNT_SEARCH_NORMAL();
			}

			commandCount += st.crSQL_SELECT_TYPE(type) +
							st.crSQL_SELECT_SEARCH_NODENAME(taskCtx.getAuthenticationInfo().getUserName().toUpperCase()) +
							specialSelect;

			if (!fileSpace.equals("*"))
			{
				commandCount += st.crSQL_SELECT_SEARCH_FILESPACE(fileSpace);
			}

			commandCount += searchSelect + timeSpanSelect;

			if (removeDuplicate)
			{
				commandCount += st.crSQL_COUNT_SEARCH_NODUPLICATES_END();
			}

			System.out.println("[AUDIT   ] ANSxxxxxxI: " + "Executing command: \"" + commandCount + "\"");

			TsmBaseServerCmds cmd = new TsmBaseServerCmds();
			// The total is read from the first data row of the count result.
			DsmTableBean dsmTable = cmd.executeCmdTableBean(commandCount, conn);

			// Stays -1 when no table comes back or the value does not parse, which ends the search
			// with status -1.
			int numberOfRows = -1;
			if (dsmTable != null)
			{
				Object[][] table = dsmTable.getTable();
				try
				{
					numberOfRows = Integer.parseInt(TsmResultsUtils.getColumnValue(table[1], 0));
					FLRTrace.trace(method + "Found " + numberOfRows + " element(s)!");
				} 
				catch (NumberFormatException e)
				{
					String msg = "ERROR failed to get the number of rows in the answer!" + TsmStringUtils.getStackTraceAsString(e);
					FLRTrace.trace(method + msg);
					System.out.println("[ERROR   ] ANSxxxxxxE: " + msg);
				}
			}

			if (numberOfRows < 0)
			{
				response.setStatusRC((short) -1);
				return response;
			}

			// With no matching rows, page and maxPages are 0, the list size is 0, and the select
			// query is never run.
			if (numberOfRows == 0)
			{
				//Nothing to show
				response.setPage(0);
				response.setMaxPages(0);
				response.setPageSize(pageSize);
				response.setListSize(0);
				return response;
			}

			//Computes the number of pages
			int maxPages = 1;
			// Rounds the page count up: 25 rows with pageSize 10 give 25/10+1 = 3 pages; 20 rows
			// also give 3 at first, then 20%10 = 0 lowers it to 2.
			if(pageSize>0)
			{
				maxPages = (numberOfRows / pageSize) + 1;
				if((numberOfRows % pageSize) == 0)
				{
					--maxPages;
				}
			}

			DSMAPI dsmAPI = (DSMAPI)taskCtx.getDsmAPIInstance();
			List<SearchObjectResult> fileList = new ArrayList<SearchObjectResult>();

			// The directory delimiter is a single character read from the DSMAPI session; it is
			// used to strip the end of HL names and to prefix LL names.
			String dirDelimiter = Character.valueOf(dsmAPI.imGetSess().sessGetChar((short) 58)).toString();
			String fsName;
			String hlName;
			String llName;
			long objectId;
			long skipItem = 0;
			
			// As with the count read, row 0 of this table is not read as data; the loop below
			// starts at row 1.
			dsmTable = cmd.executeCmdTableBean(commandSelect, conn);
			
			if (dsmTable != null)
			{
				Object[][] table = dsmTable.getTable();
				
				// Maps each name from crSelectColIDs to its column in this table, so values are
				// read through desc and not by raw position.
				int[] desc = TsmResultsUtils.getColumnDesc(st.crSelectColIDs(), dsmTable);
				
				for (int resultIndex = 1; resultIndex < table.length; resultIndex++)
				{
					fsName = TsmResultsUtils.getColumnValue(table[resultIndex], desc[FILESPACE_NAME_FIELD]);
					fsId = Short.parseShort(TsmResultsUtils.getColumnValue(table[resultIndex], desc[FILESPACE_ID_FIELD]));
					//llName can be either null or the name of the object
					
					hlName = TsmResultsUtils.getColumnValue(table[resultIndex], desc[HL_NAME_FIELD]);
					// Names are decoded twice when both the server and the client run on Windows,
					// and otherwise from ascii into the ISO set; the same rule applies to LL names
					// and archive descriptions.
					if(isWindowsServer && ConfigUtils.isWindows())
					{
						hlName = TsmStringUtils.convertFromTo(hlName,serverCharSet,utf8CharSet);
						hlName = TsmStringUtils.convertFromTo(hlName,windowsCharSet,isoCharSet);
					}
					else
					{
						hlName = TsmStringUtils.convertFromTo(hlName,"ascii",isoCharSet);
					}

					// Example with delimiter "/": HL "/home/user/" becomes "/home/user" and LL
					// "notes.txt" becomes "/notes.txt", so path and name join with exactly one
					// delimiter.
					if (hlName.endsWith(dirDelimiter))
					{
						hlName = hlName.substring(0, hlName.length() - 1);
					}
										
					llName = TsmResultsUtils.getColumnValue(table[resultIndex], desc[LL_NAME_FIELD]);
					if(isWindowsServer && ConfigUtils.isWindows())
					{
						llName = TsmStringUtils.convertFromTo(llName,serverCharSet,utf8CharSet);
						llName = TsmStringUtils.convertFromTo(llName,windowsCharSet,isoCharSet);
					} else
					{
						llName = TsmStringUtils.convertFromTo(llName,"ascii",isoCharSet);
					}

					// An LL name that is null after conversion, with an empty HL name, is the file
					// space itself; it is skipped and counted in skipItem. With a non-empty HL
					// name, the LL name becomes the delimiter alone.
					if (llName != null)
					{
						//llName doesn't always start with "/"
						//so we add it if not present
						if (!llName.startsWith(dirDelimiter))
						{
							llName = dirDelimiter + llName;
						}
					}
					else
					{
						if (hlName.isEmpty())
						{
							//No need to show the fileSpace itself
							FLRTrace.trace("Skipping the filespace itself! [fsName: '" + fsName + "' hlName: '" + hlName + "' llName: '" + llName + "']");
							skipItem ++;
							continue;
						}

						llName = dirDelimiter;
					}

					// Reset on each row so that a backup row never carries a description.
					archiveDescription = "";
					if (isBackup)
					{
						String state = TsmResultsUtils.getColumnValue(table[resultIndex], desc[STATE_FIELD]);
						if (state.equals("ACTIVE_VERSION"))
						{
							objState = 1;
						}
						else {
							objState = 2;
						}
					} 
					else
					{
						archiveDescription = TsmResultsUtils.getColumnValue(table[resultIndex], desc[ARCHIVE_DESCRIPTION_FIELD]);
						if(isWindowsServer && ConfigUtils.isWindows())
						{
							archiveDescription = TsmStringUtils.convertFromTo(archiveDescription,serverCharSet,utf8CharSet);
							archiveDescription = TsmStringUtils.convertFromTo(archiveDescription,windowsCharSet,isoCharSet);
						} else
						{
							archiveDescription = TsmStringUtils.convertFromTo(archiveDescription,"ascii",isoCharSet);
						} 
					}

					//Query objectId
					objectId = Long.parseLong(TsmResultsUtils.getColumnValue(table[resultIndex], desc[OBJECT_ID_FIELD]));

					// Asks the API for the full details of this path and state. With
					// removeDuplicate, only the result whose backup id equals OBJECT_ID is kept.
					if (isBackup)
					{
						List<BaClientBackupObjectInfo> queryBackupResults = new ArrayList<BaClientBackupObjectInfo>();
						FLRTrace.trace("Doing query backup with fsName: '" + fsName + "' fsId: '" + fsId + "' codePage: '" + codePage + "' hlName: '" + hlName + "' llName: '" + llName	+ "' objState: '" + objState + "'");
						RCObject rcQuery = dsmAPI.queryBackups(taskCtx.getAuthenticationInfo().getUserName(), fsName, fsId,
																codePage, hlName, llName, objState, queryBackupResults);							
						
						if (rcQuery.isOK())
						{
							if (removeDuplicate)
							{
								//We need to search the only element with that backupId
								for (BaClientBackupObjectInfo walk : queryBackupResults)
								{
									if (walk.getBackupId() == objectId)
									{
										//Add this file
										fileList.add(new SearchObjectResult(walk));
										break;
									}
								}
							}
							else
							{
								// All returned versions are added, and resultIndex then moves
								// size-1 rows further so those rows are not queried again.
								// Example: 3 results on row 4 move the index to 6, and the loop
								// continues at row 7; an empty or single result moves nothing.
								for (BaClientBackupObjectInfo walk : queryBackupResults)
								{
									fileList.add(new SearchObjectResult(walk));
								}

								//Move the pointer at the end of the found elements
								resultIndex += Math.max(0, queryBackupResults.size() - 1);
							}
						}
						else
						{
							// A failed query only logs a warning; the row adds nothing and is not
							// counted in skipItem.
							System.out.println("[WARNING ] ANSxxxxxxW: " + "Skipping the item [fsName: '" + fsName + "' fsId: '" + fsId + "' codePage: '" +
								codePage + "' hlName: '" + hlName + "' llName: '" + llName + "' objState: '" + objState + "'] because query backup is not ok! rc=" + rcQuery.getRC());
						}
					}
					else
					{
						// Archive rows are resolved the same way, matched on archive id. The query
						// takes the description read from the row, and fsName from the row is
						// handed to SearchObjectResult.
						List<BaClientArchiveObjectInfo> queryArchiveResults = new ArrayList<BaClientArchiveObjectInfo>();
						FLRTrace.trace("Doing query archive with fsName: '" + fsName + "' fsId: '" + fsId + "' codePage: '" + codePage + "' hlName: '" + hlName + "' llName: '" + llName + "' archiveDescription: '" + archiveDescription + "'");
						RCObject rcQuery = dsmAPI.queryArchiveObjects(taskCtx.getAuthenticationInfo().getUserName(),
																			archiveDescription,
																			fsId,
																			codePage,
																			hlName,
																			llName,
																			queryArchiveResults);							
						
						if (rcQuery.isOK())
						{
							if (removeDuplicate)
							{
								//We need to search the only element with that archiveId
								for (BaClientArchiveObjectInfo walk : queryArchiveResults)
								{
									if (walk.getArchiveId() == objectId)
									{
										//Add this file
										fileList.add(new SearchObjectResult(walk, fsName));
										break;
									}
								}
							}
							else
							{
								for (BaClientArchiveObjectInfo walk : queryArchiveResults)
								{
									fileList.add(new SearchObjectResult(walk, fsName));
								}

								//Move the pointer at the end of the found elements
								resultIndex += Math.max(0, queryArchiveResults.size() - 1);
							}
						}
						else
						{
							System.out.println("[WARNING ] ANSxxxxxxW: " + "Skipping the item [fsName: '" + fsName + "' fsId: '" + fsId + "' codePage: '" +
								codePage + "' hlName: '" + hlName + "' llName: '" + llName + "' archiveDescription: '" + 
								archiveDescription + "'] because query archive is not ok! rc=" + rcQuery.getRC());
						}
					}
				}

				// The paging fields are set only when the select returned a table. listSize is the
				// number of objects collected, which can differ from the number of rows in the
				// page.
				response.setPage(page);
				response.setMaxPages(maxPages);
				response.setPageSize(pageSize);
				response.setListSize(fileList.size());
				response.setObjectList(fileList);

				//Some items have been skipped, they were not added to the output
				//So for how many items we are showing we need to remove from the totalItems the skipped ones
				int totalItems = numberOfRows - (int)skipItem;
				// Used only for the audit line, and skipped rows are subtracted only on the last
				// page. Example: 25 rows with one skipped give a total of 24, and a last page with
				// 5 data rows shows 4.
				int itemsInPage = table.length - 1;
				if (page == maxPages)
				{
					itemsInPage = itemsInPage - (int)skipItem;
				}
				System.out.println("[AUDIT   ] ANSxxxxxxI: " + "Showing " + page + " of " + maxPages + " page(s) with " +
						itemsInPage + " item(s) of the total " + totalItems + " item(s) found.");
			}
		} catch (Exception e)
		{
			// Any exception, including a number parse error on a row, discards the partial list
			// and returns status -1.
			response.setStatusRC((short) -1);
			String msg = "Exception caught during search!" + TsmStringUtils.getStackTraceAsString(e);
			FLRTrace.trace(method + msg);
			System.out.println("[ERROR   ] ANSxxxxxxE: " + msg);
		}

		return response;
	}
	
		/**
		 * Prints the hex form of str to standard output and returns nothing.
		 */
		private static void convertStringToHex(String str, String codepage){

			System.out.println("Converted Hex from String: " + hexadecimal(str, codepage));
			

		}

		/**
		 * Throws NullPointerException on null input; an unknown codepage name prints the stack
		 * trace and yields an empty string.
		 */
		public static String hexadecimal(String input, String codepage) {

			if (input == null) {
				throw new NullPointerException();
			}
			try {
				return asHex(input.getBytes(codepage));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return "";
		}

		/**
		 * Each byte becomes two lowercase hex digits and a space, so the result is three times the
		 * byte count long. The masks keep negative bytes correct; for example, (byte)-1 gives "ff
		 * ".
		 */
		public static String asHex(byte[] buf) {

			char[] HEX_CHARS = "0123456789abcdef".toCharArray();

			char[] chars = new char[3 * buf.length];
			for (int i = 0; i < buf.length; i++) {
				chars[3 * i] = HEX_CHARS[(buf[i] & 0xF0) >>> 4];
				chars[3 * i + 1] = HEX_CHARS[buf[i] & 0x0F];
				chars[3 * i + 2] = ' ';
			}
			return new String(chars);
		}
		
	    private static String escapeNonAscii(String str)  {

	        StringBuilder retStr = new StringBuilder();
	        for(int i=0; i<str.length(); i++) 
	        {
	            int cp = Character.codePointAt(str, i);
	            int charCount = Character.charCount(cp);
	            if (charCount > 1) {
	                i += charCount - 1;
	                if (i >= str.length()) {
	                    throw new IllegalArgumentException("truncated unexpectedly");
	                }
	            }

	            if (cp < 128) {
	                retStr.appendCodePoint(cp);
	            } else {
	                retStr.append(String.format("\\u%x", cp));
	                byte [] encoded = TsmStringUtils.utf8encode(cp);
	                Formatter formatter = new Formatter();
	                for (byte b : encoded) {
	                    formatter.format("%02X ", b);
	                }
	                String encodedHex = formatter.toString();
	                formatter.close();
	                System.out.println(String.format("\\u%x", cp) + " -> " + encodedHex);
	            }

	        }
	        return retStr.toString();
	    }

	    /*
	     * Returns a character set matching the given regex pattern or an empty string if no match occurs.
	     */
	    private static String findCharSet(String pattern)
	    {
	    	// availableCharsets returns a map sorted by name, and matches must cover the whole
	    	// upper-cased name, so the first fitting name in that order is returned. Example:
	    	// "UTF.*8" fits "UTF-8" but not "UTF-16".
	    	Map<String, Charset> charsets = Charset.availableCharsets();
	    	for (String name : charsets.keySet())
	    	{
				if (name.toUpperCase().matches(pattern))
				{
					return name;
				}
	    	}

	    	return "";
	    }
}
