/*
 * Declares client management calls that return log, option-file and message data. Most take the
 * contextId first, but getDMLog takes only a node and an info type. Each DM log call adds a node
 * argument to its plain log counterpart. The section, search and date-time variants choose log
 * lines by count and start line, by a search string, or by a time window.
 */
package com.ibm.flr.api.contracts;

import com.ibm.flr.api.models.CmsDMInfo;
import com.ibm.flr.api.models.CmsGetMessageInfo;
import com.ibm.flr.api.models.CmsGetMessageRequest;
import com.ibm.flr.api.models.CmsMapRCtoMessageIDInfo;
import com.ibm.flr.api.models.CmsProblemDeterminationInfo;
import com.ibm.flr.api.models.CmsRCInfo;

import java.util.Date;

/**
 * Client management calls: log and option file contents, return code and message texts, problem
 * determination.
 */
public interface ICmsJavaApi {

	CmsDMInfo getDMInfo(String contextId, String node, String infoType);

	CmsRCInfo getRCInfo(String contextId, int rc);

	/**
	 * This name starts with a capital G, unlike its siblings, so callers must use this exact
	 * spelling.
	 */
	CmsDMInfo GetDMLogSection(String contextId, String node, String infoType, int lines, int startLine);

	CmsDMInfo getDMLog(String node, String infoType);

	CmsDMInfo getDMLogSearch(String contextId, String node, String infoType, int lines, int startLine,
			String searchString);

	/**
	 * Takes Date bounds, so the string times of BAClientCmsLogRequestByDateTime must be parsed
	 * first; maxSize and bReverseData have no field in that request.
	 */
	CmsDMInfo getDMLogSectionByDateTime(String contextId, String node, String infoType, int maxSize,
			boolean bReverseData, int lines, Date startTime, Date endTime);

	CmsDMInfo getLogSearch(String contextId, String infoType, int lines, int startLine, String searchString);

	CmsDMInfo getLogSection(String contextId, String infoType, int lines, int startLine);

	CmsDMInfo getLogSectionByDateTime(String contextId, String infoType, int maxSize, boolean bReverseData,
			int lines, Date startTime, Date endTime);

	CmsDMInfo getInfo(String contextId, String infoType);

	CmsMapRCtoMessageIDInfo mapRCtoMessageID(String contextId, int rc, String type);

	CmsGetMessageInfo getMessage(String contextId, CmsGetMessageRequest request);

	CmsProblemDeterminationInfo startProblemDeterminationInfo(String contextId, String clientType,
			String userName, String detailLevel);

}
