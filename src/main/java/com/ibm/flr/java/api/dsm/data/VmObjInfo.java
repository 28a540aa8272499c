package com.ibm.flr.java.api.dsm.data;

import java.nio.ByteBuffer;

/**
 * The object info bytes of a virtual machine backup, big-endian: byte 0 backup origin (1 server, 2
 * local), 1 compression (1 on), 2 deduplication (1 on), bytes 4-7 snapshot type bits, 8-11 backups
 * since the last full one, 12-15 number of disks, 16-17 zero (the object type bits of every object
 * info), 20-27 bytes of this backup.
 */
public class VmObjInfo {

	public int vmInfoBackupOrigin;
	public int vmCompression;
	public int vmDeduplication;
	public int vmInfoSnapshotType;
	public int vmInfoBackupsSinceFull;
	public int vmNumVMDKsForVM;
	public long vmTotalIncrementalSize;

	public VmObjInfo() {
	}

	public VmObjInfo(byte[] objInfo) {
		ByteBuffer b = ByteBuffer.wrap(objInfo);
		vmInfoBackupOrigin = b.get(0);
		vmCompression = b.get(1);
		vmDeduplication = b.get(2);
		vmInfoSnapshotType = b.getInt(4);
		vmInfoBackupsSinceFull = b.getInt(8);
		vmNumVMDKsForVM = b.getInt(12);
		vmTotalIncrementalSize = b.getLong(20);
	}

	/** The object info bytes of these values. */
	public byte[] getBytes() {
		ByteBuffer b = ByteBuffer.allocate(28);
		b.put(0, (byte) vmInfoBackupOrigin).put(1, (byte) vmCompression).put(2, (byte) vmDeduplication);
		b.putInt(4, vmInfoSnapshotType).putInt(8, vmInfoBackupsSinceFull).putInt(12, vmNumVMDKsForVM);
		b.putLong(20, vmTotalIncrementalSize);
		return b.array();
	}
}
