/*
 * Describes one archived object with the fields a listing shows, plus public transient fields for
 * the agent's own object data.
 */
package com.ibm.flr.api.models;

/**
 * An archived file or directory. The transient fields are the agent's object data a retrieve of it
 * sends back.
 */
public class BaClientArchiveObjectInfo {

	private String archiveDescription;
	/**
	 * An int, as in BaClientArchiveInfo, that must be narrowed to a short for queryArchiveObjects.
	 */
	private int fsId;
	private long size;
	private String objType;
	/**
	 * A long, kept apart from the int fsId.
	 */
	private long archiveId;
	private String archiveDate;
	private String path;
	private String name;
	/**
	 * Boxed, so it may be null, whereas the primitive isReparsePoint cannot be.
	 */
	private Boolean isLink;
	private int reparseTag;
	private boolean isReparsePoint;
	private String reparseDescription;

	/**
	 * transient keeps these public fields out of Java serialization. They have no getters or
	 * setters, so code sets and reads them directly.
	 */
	public transient byte[] objInfo;
	public transient int inexstat;
	public transient int restoreOrder1;
	public transient int restoreOrder2;
	public transient int restoreOrder3;
	public transient int restoreOrder4;
	public transient int restoreOrder5;

	public String getArchiveDescription() {
		return archiveDescription;
	}

	public void setArchiveDescription(String archiveDescription) {
		this.archiveDescription = archiveDescription;
	}

	public int getFsId() {
		return fsId;
	}

	public void setFsId(int fsId) {
		this.fsId = fsId;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getObjType() {
		return objType;
	}

	public void setObjType(String objType) {
		this.objType = objType;
	}

	public long getArchiveId() {
		return archiveId;
	}

	public void setArchiveId(long archiveId) {
		this.archiveId = archiveId;
	}

	public String getArchiveDate() {
		return archiveDate;
	}

	public void setArchiveDate(String archiveDate) {
		this.archiveDate = archiveDate;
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

	public Boolean getIsLink() {
		return isLink;
	}

	public void setIsLink(Boolean isLink) {
		this.isLink = isLink;
	}

	public int getReparseTag() {
		return reparseTag;
	}

	public void setReparseTag(int reparseTag) {
		this.reparseTag = reparseTag;
	}

	public boolean getIsReparsePoint() {
		return isReparsePoint;
	}

	public void setIsReparsePoint(boolean isReparsePoint) {
		this.isReparsePoint = isReparsePoint;
	}

	public String getReparseDescription() {
		return reparseDescription;
	}

	public void setReparseDescription(String reparseDescription) {
		this.reparseDescription = reparseDescription;
	}
}
