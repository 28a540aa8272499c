/*
 * Holds one object of a retrieve request, placed by file space name and short id, path and name,
 * with its archive description, archive id, code page string, directory and whole-file-space flags
 * and an alternate location. Its copy method writes every field into a given restore object,
 * together with a code page value the caller passes in, so the retrieve is then described by that
 * restore object.
 */
package com.ibm.flr.api.models;

/**
 * An archived object to retrieve, as the request names it.
 */
public class BaClientRetrieveObject {

	private String fileSpace;
	private short fsId;
	private String archiveDescription;
	private long archiveId;
	private String codePage;
	private String path;
	private String name;
	private boolean isDir;
	private boolean isEntireFilespace;
	/**
	 * Starts as the empty string rather than null, so unless a setter changes it, the copy below
	 * hands the restore object a non-null alternate location.
	 */
	private String alternateLocation = "";

	public String getFileSpace() {
		return fileSpace;
	}

	public void setFileSpace(String fileSpace) {
		this.fileSpace = fileSpace;
	}

	public short getFsId() {
		return fsId;
	}

	public void setFsId(short fsId) {
		this.fsId = fsId;
	}

	public String getArchiveDescription() {
		return archiveDescription;
	}

	public void setArchiveDescription(String archiveDescription) {
		this.archiveDescription = archiveDescription;
	}

	public long getArchiveId() {
		return archiveId;
	}

	public void setArchiveId(long archiveId) {
		this.archiveId = archiveId;
	}

	public String getCodePage() {
		return codePage;
	}

	public void setCodePage(String codePage) {
		this.codePage = codePage;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getIsDir() {
		return isDir;
	}

	public void setIsDir(boolean isDir) {
		this.isDir = isDir;
	}

	public boolean getIsEntireFilespace() {
		return isEntireFilespace;
	}

	public void setIsEntireFilespace(boolean isEntireFilespace) {
		this.isEntireFilespace = isEntireFilespace;
	}

	public String getAlternateLocation() {
		return alternateLocation;
	}

	public void setAlternateLocation(String alternateLocation) {
		this.alternateLocation = alternateLocation;
	}

	/**
	 * Fills the restore object that retrieves this object; the archive id takes the place of the
	 * backup id.
	 */
	public void BaClientRetrieveObjectCopyToRestoreObject(BaClientRestoreObject restoreObject, short codePageInternal) {
		restoreObject.setFileSpace(fileSpace);
		restoreObject.setFsId(fsId);
		restoreObject.setArchiveDescription(archiveDescription);
		restoreObject.setBackupId(archiveId);
		restoreObject.setCodePage(codePage);
		// codePageInternal comes from the caller, not from this object, and is written straight to
		// the restore object's field without a setter; the codePage string is copied separately on
		// the line above.
		restoreObject.codePageInternal = codePageInternal;
		restoreObject.setPath(path);
		restoreObject.setName(name);
		restoreObject.setIsDir(isDir);
		restoreObject.setIsEntireFilespace(isEntireFilespace);
		restoreObject.setAlternateLocation(alternateLocation);
	}
}
