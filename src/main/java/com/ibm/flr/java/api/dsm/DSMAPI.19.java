package com.ibm.flr.java.api.dsm;

import COM.ibm.storage.adsm.cadmin.comgui.clientOptions;
import COM.ibm.storage.adsm.cadmin.comgui.imBeginBackupRet;
import COM.ibm.storage.adsm.cadmin.comgui.imObjInfoIn;
import COM.ibm.storage.adsm.cadmin.comgui.imObjInfoQryRet;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiBeginBackup;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiBeginBackupResp;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiBeginRestore;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiBeginRestoreResp;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiObjInfoQry;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiObjInfoQryResp;
import COM.ibm.storage.adsm.shared.comgui.AttribDep;
import COM.ibm.storage.adsm.shared.csv.IMAbstract;
import COM.ibm.storage.adsm.shared.csv.VerbDiBeginTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiConfirm;
import COM.ibm.storage.adsm.shared.csv.VerbDiEndTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiResponse;
import COM.ibm.storage.adsm.shared.csv.VerbHeader;
import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.models.BaClientSearchLocalFileSystemResult;
import com.ibm.flr.api.models.BaClientSearchLocalFileSystemsRequest;
import com.ibm.flr.api.models.BaClientSearchObjectInfo;
import com.ibm.flr.java.api.dsm.csv.VerbDiGetLogInfo;
import com.ibm.flr.java.api.dsm.csv.VerbDiGetLogInfoResp;
import com.ibm.flr.java.api.dsm.csv.VerbDiReadOption;
import com.ibm.flr.java.api.dsm.csv.VerbDiReadOptionResp;
import com.ibm.flr.java.api.dsm.csv.data.imReadOptionRespRet;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.java.util.ZipFileHelper;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.List;

import org.apache.logging.log4j.Level;

/**
 * Each exchange here checks the session, sends one or more verbs through sessObj, then reads reply
 * headers and dispatches on their verb code. Results come back as short return codes, with 0
 * meaning success.
 */
public class DSMAPI extends IMAbstract implements IDSMAPI{
	private boolean bUserCancelRestore=false;
	private boolean bUserCancelBaClientBackup = false;

	/**
	 * The agent is contacted only when the CAD status is OK; otherwise that status is returned
	 * unchanged in the RCObject. option is filled in place from the reply.
	 */
	@Override
	public RCObject readOption(imReadOptionRespRet option) {

		FLRTrace.entry();
		FLRTrace.trace("Starting read option from agent.");
		RCObject qryRcObject = new RCObject(getCADStatus());
		if (qryRcObject.isOK()){
			FLRTrace.trace("Connection OK, query filespace initiated.");
			qryRcObject.setRCAndMapMsg(imReadOption(option));
			if(!qryRcObject.isOK()) {
				FLRTrace.trace("Read option failure: DSM Message: "+qryRcObject.toString());
				FLRLog.log(Level.ERROR,qryRcObject.getRC());
			}
			else {

				FLRTrace.trace("Read Option success.");
			}
		}else{
			FLRTrace.trace("Connection failed, query abort."+qryRcObject.getMsg());
		}
		FLRTrace.exit(qryRcObject);
		return qryRcObject;
	}

	/**
	 * Returns 0 on success, 181 for an unexpected verb code, -60 on an I/O failure, or the code of
	 * whichever step failed.
	 */
	private short imReadOption(imReadOptionRespRet option) {
		FLRTrace.entry();
		short rc = 0;
		boolean done = false;
		// perform connection check
		if ((rc = imCheckSess()) != 0) {
			FLRTrace.trace(
							"Issue with the session, rc = " + rc + ". Check TSM CAD again.");
			// When the session check fails, the CAD status decides. If it is OK, the exchange goes
			// on with rc reset to 0; otherwise its code is returned before any verb is sent.
			RCObject rcObj = new RCObject(getCADStatus());
			if (rcObj.isOK())
				rc = 0;
			else
				return rcObj.getRC();
		}

		VerbDiReadOption verbDiReadOption = new VerbDiReadOption(option.getOptionName());
		VerbHeader verbHeader = new VerbHeader(true, 103168);

		try {

			byte[] verbStream = verbDiReadOption.getVerb(imGetSessID());
			flushFlag=true;
			if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
				return rc;

			BufferedInputStream inputStream = sessObj.sessRecvVerb();

			do {
				// -51 and -60 mark the session as broken through sessCommError before returning.
				// Any other nonzero code is returned without marking it.
				if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
					// if problem parsing header deal with it
					if ((rc == -51) || (rc == -60)) {
						// Either bad verb or invalid session
						sessObj.sessCommError = true;

						return rc;
					}
					return rc;
				}

				// Now examine the header to figure out what we are doing

				switch (verbHeader.getVerbCode()) {
					// A confirm from the agent must be answered with a response verb before the
					// next header is read. The loop keeps going until the option reply arrives.
					case 68864:

						VerbDiConfirm verbDiConfirm = new VerbDiConfirm();
						if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID()))
								!= 0) {
							// if problem parsing header deal with it
							if ((rc == -51) || (rc == -60)) {
								// Either bad verb or invalid session
								sessObj.sessCommError = true;

								return rc;
							}
							return rc;
						}

					// flushFlag is still true from the request send, so this response goes out
					// flushed too.
					VerbDiResponse verbDiResponse = new VerbDiResponse((short)1);
					// send back a response
					verbStream = verbDiResponse.getVerb(imGetSessID());
					if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
						return rc;

						break;

					case 103168:

						// get the data and then return

						VerbDiReadOptionResp verbDiReadOptionResp = new VerbDiReadOptionResp(option);
						if ((rc = verbDiReadOptionResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID()))
								!= 0) {
							// if problem parsing header deal with it
							if ((rc == -51) || (rc == -60)) {
								// Either bad verb or invalid session
								sessObj.sessCommError = true;

								return rc;
							}
							return rc;
						}

						verbDiReadOptionResp.getElements(option);
						done = true;
						break;

					// Any other verb code ends the exchange with 181, and the stream is not read
					// further.
					default:
						// unsupported message
						return 181;
				}

			} while (!(done == true));
		} catch (IOException e) {
			FLRTrace.trace("Got exception=" + e.getMessage());
			FLRLog.log(Level.ERROR, (short) -60, e);
			// An I/O failure sets session flag 31 and is reported as -60, the code that also marks
			// a broken session when a header fails to parse.
			sessObj.sessSetBool((short) 31, true);
			return -60;
		}
		if (rc == 121) {
			rc = 0;
		}
		FLRTrace.exit(rc);
		return rc;
	}


	/**
	 * Writes the log of type logType into zip under fileInZip. zip itself is not closed here, only
	 * the entry this call opened.
	 */
	@Override
	public short imGetLogInfo(int logType, String fileInZip, ZipFileHelper zip) {
		FLRTrace.entry();
		short rc = 0;
		boolean done = false;
		// perform connection check
		if ((rc = imCheckSess()) != 0) {
			FLRTrace.trace(
							"Issue with the session, rc = " + rc + ". Check TSM CAD again.");
			// Same CAD fallback as in imReadOption; nothing is written to zip when it fails.
			RCObject rcObj = new RCObject(getCADStatus());
			if (rcObj.isOK())
				rc = 0;
			else
				return rcObj.getRC();
		}

		VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
		byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
		// Only the second send is flushed. The begin-transaction verb goes with flushFlag false
		// and the log request with true, and the reply is read only after the flushed send.
		flushFlag=false;

		if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
			return rc;

		VerbDiGetLogInfo verbDiGetLogInfo = new VerbDiGetLogInfo(logType);
		VerbHeader verbHeader = new VerbHeader(true, 103680);

		boolean entryCreated = false;
		try {

			verbStream = verbDiGetLogInfo.getVerb(imGetSessID());
			flushFlag=true;
			if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
				return rc;

			BufferedInputStream inputStream = sessObj.sessRecvVerb();

			do {

				if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
					// if problem parsing header deal with it
					if ((rc == -51) || (rc == -60)) {
						// Either bad verb or invalid session
						sessObj.sessCommError = true;

						return rc;
					} else
						return rc;
				}

				// Now examine the header to figure out what we are doing

				switch (verbHeader.getVerbCode()) {

					case 68608:

						// end txn, close the zip entry if one was written

						VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
						if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID()))
								!= 0) {

							FLRTrace.trace(verbDiEndTxn.toString());

							// if problem parsing header deal with it
							if ((rc == -51) || (rc == -60)) {
								// Either bad verb or invalid session
								sessObj.sessCommError = true;
							}

							FLRTrace.exit(rc);
							return rc;
						}

						// The end-transaction result becomes the return value; 121 is turned into
						// 0 after the loop.
						rc = verbDiEndTxn.getElements();
						// The close is tied to entryCreated, so a call that received no data
						// closes nothing.
						if (entryCreated)
							zip.CloseEntry();

						done = true;

						break;

					case 103680: {

						VerbDiGetLogInfoResp verbDiGetLogInfoResp = new VerbDiGetLogInfoResp();
						if ((rc = verbDiGetLogInfoResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID()))
								!= 0) {

							// if problem parsing header deal with it
							if ((rc == -51) || (rc == -60)) {
								// Either bad verb or invalid session
								sessObj.sessCommError = true;

								return rc;
							}
							return rc;
						}
						//write the entire entry here.
						int length = verbDiGetLogInfoResp.getLength();
						// Only a reply that carries data opens a zip entry, and only once. Later
						// data replies append to that same entry, so a log with no data leaves no
						// entry for fileInZip at all.
						if (length > 0) {
							if (entryCreated == false) {
								zip.CreateNewZipEntry(fileInZip);
								entryCreated = true;
							}
							byte[] buffer = verbDiGetLogInfoResp.getData(length);
							zip.WriteData(buffer,length);
						}
						else
							FLRTrace.trace("No data received. Skip entry: "+fileInZip);
					}
					break;

					default:
						// unsupported message
						return 181;
				}

			} while (!(done == true));
		} catch (IOException e) {

			FLRTrace.trace("Got exception=" + e.getMessage());
			FLRLog.log(Level.ERROR, (short) -60, e);

			sessObj.sessSetBool((short) 31, true);

			return -60;
		}

		// if there was some error or issue but operation still successful then let OK get returned
		if (rc == 121) {
			rc = 0;
		}
		FLRTrace.exit(rc);
		return rc;
	}

	private short imQueryObjectAttribs(imObjInfoIn inData, AttribDep attribDep) {
		short rc = 0;
		boolean done = false;
		FLRTrace.entry();

		// Unlike imReadOption and imGetLogInfo, a failed session check returns at once with no CAD
		// re-check.
		if ((rc = imCheckSess()) != 0) {
			return rc;
		}

		VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
		VerbDiObjInfoQry verbDiObjInfoQry = new VerbDiObjInfoQry(inData,(short) 5);
		VerbDiObjInfoQryResp verbDiObjInfoQryResp = new VerbDiObjInfoQryResp();
		VerbHeader verbHeader = new VerbHeader(true, 80128);

		try {
			byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
			// Same pairing as in imGetLogInfo: begin-transaction unflushed, query flushed, then
			// read.
			flushFlag=false;
			if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
				return rc;

			verbStream = verbDiObjInfoQry.getVerb(imGetSessID());
			flushFlag=true;
			if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
				return rc;

			BufferedInputStream inputStream = sessObj.sessRecvVerb();

			do {

				if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
					// if problem parsing header deal with it
					if ((rc == -51) || (rc == -60)) {
						// Either bad verb or invalid session
						sessObj.sessCommError = true;

						return rc;
					}
					return rc;
				}

				// Now examine the header to figure out what we are doing

				switch (verbHeader.getVerbCode()) {
					case 68608:

						VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
						if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID()))
								!= 0) {
							// if problem parsing header deal with it
							if ((rc == -51) || (rc == -60)) {
								// Either bad verb or invalid session
								sessObj.sessCommError = true;

								return rc;
							}
							return rc;
						}

						// The end-transaction result is returned as is. Unlike imGetLogInfo, 121
						// is not mapped to 0 here.
						rc = verbDiEndTxn.getElements();
						done = true;

						break;

					case 68864:

						VerbDiConfirm verbDiConfirm = new VerbDiConfirm();
						if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
							// if problem parsing header deal with it
							if ((rc == -51) || (rc == -60)) {
								// Either bad verb or invalid session
								sessObj.sessCommError = true;

								return rc;
							}
							return rc;
						}

						VerbDiResponse verbDiResponse = new VerbDiResponse((short)1);
						verbStream = verbDiResponse.getVerb(imGetSessID());

						if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
							return rc;

						break;

					case 80128:

						// get the data

						if ((rc = verbDiObjInfoQryResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID()))
								!= 0) {
							// if problem parsing header deal with it
							if ((rc == -51) || (rc == -60)) {
								// Either bad verb or invalid session
								sessObj.sessCommError = true;

								return rc;
							}
							return rc;
						}

						imObjInfoQryRet outputData = new imObjInfoQryRet();
						verbDiObjInfoQryResp.getElements(outputData);

						// Fields are copied into the caller's attribDep rather than replacing it,
						// so the caller's reference stays valid. A second 80128 reply in the same
						// transaction would overwrite them.
						attribDep.attributes = outputData.attributes;
						attribDep.eaSize = outputData.eaSize;
						attribDep.aclSize = outputData.aclSize;
						attribDep.allocSize = outputData.allocSize;
						attribDep.userName = outputData.userName;
						attribDep.groupName = outputData.groupName;
						attribDep.changeDate = outputData.changeDate;
						attribDep.shortName = outputData.shortName;
						attribDep.nameSpace = outputData.nameSpace;
						attribDep.bVolMountPoint = outputData.bVolMountPoint;
						attribDep.reparseTag = outputData.reparseTag;
						attribDep.creatorCode = outputData.creatorCode;
						attribDep.typeCode = outputData.typeCode;
						attribDep.bFileLock = outputData.bFileLock;
						attribDep.bCompressed = outputData.bCompressed;
						attribDep.dsEncryptionType = outputData.dsEncryptionType;
						attribDep.bDeduped = outputData.bDeduped;
						attribDep.dsCompressionType = outputData.dsCompressionType;
						break;

					default:
						// unsupported message
						return 181;
				}

			} while (!(done == true));
		} catch (IOException e) {

			// This path writes to standard output, not FLRLog, so the failure reaches neither the
			// trace nor the error log.
			String stampedString = "SessID=" + Long.toString(imGetSessID()) + ", ";
			java.util.Date trDate = new java.util.Date();
			stampedString = stampedString.concat(trDate.toString());
			System.out.println(stampedString + ": Got exception=" + e);

			sessObj.sessSetBool((short) 31, true);

			return -60;
		}
		FLRTrace.exit(rc);
		return rc;
	}

	/**
	 * Exactly one reply is read, with no loop, so a confirm verb here ends the call with 181.
	 */
	private short getBackupOptionsFromAgent(imBeginBackupRet outputObj) {
		short rc = 0;
		FLRTrace.entry();
		if ((rc = imCheckSess()) != 0) {
			return rc;
		}

		VerbDiBeginBackup verbDiBeginBackup = new VerbDiBeginBackup();
		VerbDiBeginBackupResp verbDiBeginBackupResp = new VerbDiBeginBackupResp();
		VerbHeader verbHeader = new VerbHeader(true, 74752);

		try {

			byte[] verbStream = verbDiBeginBackup.getVerb(imGetSessID());
			flushFlag=true;
			if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
				return rc;

			BufferedInputStream inputStream = sessObj.sessRecvVerb();

			if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
				// if problem parsing header deal with it
				if ((rc == -51) || (rc == -60)) {
					// Either bad verb or invalid session
					sessObj.sessCommError = true;

					return rc;
				}

				return rc;
			}

			// Now examine the header to figure out what we are doing
			switch (verbHeader.getVerbCode()) {
				case 74752:

					if ((rc = verbDiBeginBackupResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID()))
							!= 0) {
						// if problem parsing header deal with it
						if ((rc == -51) || (rc == -60)) {
							// Either bad verb or invalid session
							sessObj.sessCommError = true;

							return rc;
						}
						return rc;
					}

					rc = verbDiBeginBackupResp.getElements(outputObj);
					break;



				default:
					// unsupported message
					return 181;
			}

		} catch (IOException e) {

			String stampedString = "SessID=" + Long.toString(imGetSessID()) + ", ";
			java.util.Date trDate = new java.util.Date();
			stampedString = stampedString.concat(trDate.toString());
			System.out.println(stampedString + ": Got exception=" + e);

			sessObj.sessSetBool((short) 31, true);

			return -60;
		}
		FLRTrace.exit(rc);
		return rc;
	}

	/**
	 * Exactly one reply is read. Both 71680 and 101120 are accepted, and anything else returns
	 * 181.
	 */
	private short getRestoreOptionsFromAgent(clientOptions outputObj) {
		short rc = 0;
		FLRTrace.entry();
		rc=imCheckSess();
		// A failed session check is ignored when the login uses a local backup set. The
		// begin-restore verb is still sent, and rc is then overwritten by the send result.
		if ((!loginData.isLocalBackupSet()) && (rc != 0))
		{
			return rc;
		}

		VerbDiBeginRestore verbDiBeginRestore = new VerbDiBeginRestore();
		VerbHeader verbHeader = new VerbHeader(true, 71680);

		try {

			byte[] verbStream = verbDiBeginRestore.getVerb(imGetSessID());
			flushFlag=true;
			if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
				return rc;

			BufferedInputStream inputStream = sessObj.sessRecvVerb();

			if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
				// if problem parsing header deal with it
				if ((rc == -51) || (rc == -60)) {
					// Either bad verb or invalid session
					sessObj.sessCommError = true;

					return rc;
				}

				return rc;
			}

			// Now examine the header to figure out what we are doing
			switch (verbHeader.getVerbCode()) {

				case 71680:

					VerbDiBeginRestoreResp verbDiBeginRestoreResp = new VerbDiBeginRestoreResp(verbHeader);
					if ((rc = verbDiBeginRestoreResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID()))
							!= 0) {
						// if problem parsing header deal with it
						if ((rc == -51) || (rc == -60)) {
							// Either bad verb or invalid session
							sessObj.sessCommError = true;

							return rc;
						}
						return rc;
					}

					rc = verbDiBeginRestoreResp.getElements(outputObj);
					break;


				// This reply is accepted without reading a body. rc stays 0 from the header parse,
				// and outputObj is left unchanged.
				case 101120:
					break;

				default:
					// unsupported message
					return 181;
			}

		} catch (IOException e) {

			String stampedString = "SessID=" + Long.toString(imGetSessID()) + ", ";
			java.util.Date trDate = new java.util.Date();
			stampedString = stampedString.concat(trDate.toString());
			System.out.println(stampedString + ": Got exception=" + e);

			sessObj.sessSetBool((short) 31, true);

			return -60;
		}
		FLRTrace.exit(rc);
		return rc;
	}



	@Override
	public void cancelBaClientBackup() {
		// Only sets the flag; this call sends nothing to the agent.
		bUserCancelBaClientBackup= true;
	}

	@Override
	public void cancelBaClientRestore() {
		bUserCancelRestore= true;
	}

	@Override
	public RCObject searchLocalFileSystem(String fileSystem, List<BaClientSearchObjectInfo> searchObjList, BaClientSearchLocalFileSystemsRequest request, BaClientSearchLocalFileSystemResult searchStatus) {
		// Trace entry log
		String node = loginData.getLoginID();
		// request is dereferenced here for tracing, so it must not be null even when the CAD check
		// later fails.
		FLRTrace.trace("Begin Local file system search for node: " + node + ", filesystem: " +
						fileSystem + ", startPath: " + request.getStartPath() + ", searchString: " + request.getSearchString()
				+ ", type: " + request.getType() + ", filterOnDate: " + request.getFilterOnDate() + ", beginDate: " + request.getBeginDate()
				+ ", endDate: " + request.getEndDate() + ", subDir: " + (request.getSubDir() ? "true" : "false"));

		// When the CAD status is not OK, the agent is never contacted, and the code is returned
		// without an error log entry.
		RCObject rcObj = new RCObject(getCADStatus().getRC());
		if (rcObj.isOK()){
			FLRTrace.trace("Connection OK, searching local file system initiated.");
			rcObj.setRCAndMapMsg(imSearchLocalFileSystem(fileSystem, searchObjList, request, searchStatus));
			if(!rcObj.isOK()) {
				FLRTrace.trace("Searching local file system failure: DSM Message: "+rcObj.toString());
				FLRLog.log(Level.ERROR,rcObj.getRC());
			}
			else {
				FLRTrace.trace("Searching local file system success.");
			}
		}

		FLRTrace.exit(rcObj);
		return rcObj;
	}

}
