/*
 * Record of one file in a job: id, name, parent path, numeric status, size, modification time and
 * URL, all set by the constructor and then only read through getters.
 */
package com.obrono.intelli.entities;

public class UserJobFile {

	
	private long fileID;
	private String fileName;
	private String fileParentPath;
	private int  fileStatus;
	private long size;
	private long modificationDate;
	private String url;
	
	/**
	 * Values are stored exactly as given with no checks, so a null name, path or URL passes
	 * through unchanged.
	 */
	public UserJobFile(long id, String fileName, String fileParentPath, int fileStatus, long size, long modificationDate , String url){
		this.fileID = id;
		this.fileName = fileName;
		this.fileParentPath = fileParentPath;
		this.fileStatus =fileStatus;
		this.size =size;
		this.modificationDate =modificationDate;
		this.url = url;
	}
	
	public long getFileID() {
		return fileID;
	}
	public String getFileName() {
		return fileName;
	}
	
	public String getFileParentPath() {
		return fileParentPath;
	}
	
	public int getFileStatus() {
		return fileStatus;
	}
	
	public long getSize() {
		return size;
	}

	public long getModificationDate() {
		return modificationDate;
	}

	public String getUrl() {
		return url;
	}




}
