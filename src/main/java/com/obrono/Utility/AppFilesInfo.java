/*
 * Wraps one file from an app's private data folder as a File. At construction it records the
 * file's size and modification time and derives a virtual path and its Base64 form; each setter
 * then changes only its own value.
 */
package com.obrono.Utility;

import org.apache.commons.codec.binary.Base64;

import java.io.File;
import java.io.Serializable;

public class AppFilesInfo extends File implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Fixed marker placed between the app name and the package name in every virtual path.
	 */
	final String UNIQUEID = new String("@g3ni3@");
	private String AppName;
	private String PackageName;
	private String FilePath;
	private File Directory;
	private Long ModificationDate;
	private Long Length;
	private String FileVirtualPath;
	private String FilePathBase64;

	public AppFilesInfo(String AppName, String PackageName, String path) {
		super(path);
		this.AppName = AppName;
		this.PackageName = PackageName;
		this.FilePath = path;
		Directory = new File(FilePath);
		// These are read once here; java.io.File reports 0 for both when the path does not exist.
		ModificationDate = Directory.lastModified();
		Length = Directory.length();
		// Example: package p, app App and path /data/data/p/a.db give /3/App, then the marker,
		// then p/a.db; a path outside /data/data/p is kept unchanged.
		FileVirtualPath = path.replace("/data/data/" + PackageName, "/3/" + AppName + UNIQUEID
				+ PackageName);
		FilePathBase64 = new String(Base64.encodeBase64(FileVirtualPath.getBytes()));
	}

	public File getFile() {
		return Directory;
	}

	public void setFile(File Dir) {
		Directory = Dir;
	}

	public String getFilePath() {
		return FilePath;
	}

	public void setFilePath(String path) {
		FilePath = path;
	}

	public String getFilePathBase64() {
		return FilePathBase64;
	}

	public void setFilePathBase64(String FileVirtualPath) {
		// Encodes the argument as given, without the path replacement, using the platform default
		// charset.
		FilePathBase64 = new String(Base64.encodeBase64(FileVirtualPath.getBytes()));

	}

	public Long getLength() {
		return Length;
	}

	public void setLength(Long length) {
		Length = length;
	}

	public Long getModificationDate() {
		return ModificationDate;
	}

	public void setModificationDate(Long modification) {
		ModificationDate = modification;
	}

	public String getFileVirtualPath() {
		return FileVirtualPath;
	}

	public void setFileVirtualPath(String path) {
		// Only the virtual path changes; FilePathBase64 keeps its earlier value.
		FileVirtualPath = path.replace("/data/data/" + PackageName, "/3/" + AppName + UNIQUEID
				+ PackageName);
	}
}
