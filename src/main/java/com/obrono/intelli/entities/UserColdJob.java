/*
 * Read-only record of one job: id, file name, user and device ids, device path, numeric status and
 * type, file count, and creation time in epoch milliseconds.
 */
package com.obrono.intelli.entities;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserColdJob {
	
	private long id ;
	private String FileName;
	private int userId;
	private int deviceId ;
	private String devicePath;
	private int jobStatus;
	private int jobType;
	private int FilesCount;
	private Long createDate;
	
	public UserColdJob(long id, String FileName , int userId , int deviceId , String devicePath , int jobstatus , int jobtype , int FilesCount , Long createDate) {
		this.id = id;
		this.FileName = FileName;
		this.userId = userId;
		this.deviceId = deviceId;
		this.devicePath = devicePath;
		this.jobStatus = jobstatus;
		this.jobType = jobtype;
		this.FilesCount = FilesCount;
		this.createDate = createDate;
	}

	public long getId() {
		return id;
	} 

	public int getUserId() {
		return userId;
	} 

	public int getDeviceId() {
		return deviceId;
	} 

	public String getDevicePath() {
		return devicePath;
	} 

	public int getJobStatus() {
		return jobStatus;
	} 

	public int getJobType() {
		return jobType;
	} 

	/**
	 * Formats createDate with the dd/MM/yyyy pattern in the device's default time zone; a null
	 * createDate throws when it is unboxed.
	 */
	public String getCreateDate() {

		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		String purchaseTime  = dateFormat.format(new Date(createDate));

		return purchaseTime;
	} 

	public String getFileName() {
		return FileName;
	} 

	public int getFilesCount() {
		return FilesCount;
	}
	

}
