/*
 * Holds one user's credentials and device identity as mutable strings, which the image downloader
 * reads to fill its request headers.
 */
package com.lantemex;

public class UserInfo {
	private String email;
	private String Password;
	private String guid;
	private String DeviceID;
	private String TimeStamp;

	public UserInfo() {

	}

	/**
	 * The userId argument is stored as the guid. Email stays null until it is set, and the
	 * downloader then leaves out the Email header.
	 */
	public UserInfo(String userId, String password, String deviceId, String timeStamp) {
		this.guid = userId;
		Password = password;
		this.DeviceID = deviceId;
		this.TimeStamp = timeStamp;

	}

	public String getTimeStamp() {
		return TimeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.TimeStamp = timeStamp;
	}

	public String getDeviceID() {
		return DeviceID;
	}

	public void setDeviceID(String deviceID) {
		DeviceID = deviceID;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String name) {
		email = name;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
}
