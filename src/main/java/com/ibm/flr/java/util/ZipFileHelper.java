package com.ibm.flr.java.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes entries of a zip file, one after the other.
 */
public class ZipFileHelper {

	private final ZipOutputStream zip;

	public ZipFileHelper(String zipFileName) throws IOException {
		zip = new ZipOutputStream(new FileOutputStream(zipFileName));
	}

	public void CreateNewZipEntry(String name) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
	}

	public void WriteData(byte[] buffer, int length) throws IOException {
		zip.write(buffer, 0, length);
	}

	public void CloseEntry() throws IOException {
		zip.closeEntry();
	}

	/** Finishes the zip file, writing its central directory, and closes it. */
	public void Close() throws IOException {
		zip.close();
	}
}
