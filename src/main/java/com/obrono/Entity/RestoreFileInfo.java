/*
 * Holds the progress of a restore, such as counts, sizes, the current file and errors, in fields
 * set and read through plain accessors. It is Serializable, so it can be passed whole between
 * components. Count and size fields start at 0 and strings at null.
 */
package com.obrono.Entity;

import java.io.Serializable;

public class RestoreFileInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Total and restored counts. Besides their getters, only sGetRestoredContacts reads them.
	 */
	private int iTotalCount;
	private int iCountRestored;

	private int nTotalFilesCountToRestore = 0;
	private int nFileOrder = 0;
	private long lTotalFilesToSizeRestore = 0;
	private String sFileName;
	private long lTotalDownloaded;
	private int nTotalNotificationbarProgress;
	private String sErrorHeader;
	private String sErrorMessage;
	/**
	 * A boxed Boolean that stays null until setConnectionProblem is called, so callers must handle
	 * null before unboxing it.
	 */
	private Boolean bConnectionProblem;
	private String sPackageName;
	private int nCurrentDownloadIndex;
	/**
	 * Paired with nSkipNotificationbarProgress. Like the other fields, these are only stored here
	 * and nothing in this class updates them.
	 */
	private long lSkipDownloaded;
	private int nSkipNotificationbarProgress;
	private int mNotificationId;

	/**
	 * Writes the field that getiTotalCount returns. The setter name leaves out the "i" prefix.
	 */
	public void setTotalCount(int nTotalCount) {
		this.iTotalCount = nTotalCount;
	}

	public int getiTotalCount() {
		return iTotalCount;
	}

	public int getiCountRestored() {
		return iCountRestored;
	}

	public void setCountRestored(int nCount) {
		this.iCountRestored = nCount;
	}

	public void setTotalFilesCountToRestore(int nTotalFilesCountToRestore) {
		this.nTotalFilesCountToRestore = nTotalFilesCountToRestore;
	}

	public int getTotalFilesCountToRestore() {
		return nTotalFilesCountToRestore;
	}

	public void setTotalFilesToSizeRestore(long lTotalFilesToSizeRestore) {
		this.lTotalFilesToSizeRestore = lTotalFilesToSizeRestore;
	}

	public long getTotalFilesToSizeRestore() {
		return lTotalFilesToSizeRestore;
	}

	public void setFileOrder(int nFileOrder) {
		this.nFileOrder = nFileOrder;
	}

	public int getFileOrder() {
		return nFileOrder;
	}

	public void setFileName(String sFileName) {
		this.sFileName = sFileName;
	}

	public String getFileName() {
		return sFileName;
	}

	public void setTotalDownloaded(long lTotalDownloaded) {
		this.lTotalDownloaded = lTotalDownloaded;
	}

	public long getTotalDownloaded() {
		return lTotalDownloaded;
	}

	public void setTotalNotificationbarProgress(int dTotalNotificationbarProgress) {
		this.nTotalNotificationbarProgress = dTotalNotificationbarProgress;
	}

	public int getTotalNotificationbarProgress() {
		return nTotalNotificationbarProgress;
	}

	public void setErrorHeader(String sErrorHeader) {
		this.sErrorHeader = sErrorHeader;
	}

	public String getErrorHeader() {
		return sErrorHeader;
	}

	public void setErrorMessage(String sErrorMessage) {
		this.sErrorMessage = sErrorMessage;
	}

	public String getErrorMessage() {
		return sErrorMessage;
	}

	/**
	 * Formats the counts as "(restored/total)", for example 3 of 10 gives "(3/10)". At zero it
	 * gives "(0/0)".
	 */
	public String sGetRestoredContacts() {

		StringBuilder sbZip = new StringBuilder();
		sbZip.append("(").append(String.valueOf(iCountRestored).toString())
				.append("/").append(String.valueOf(iTotalCount).toString())
				.append(")");

		return sbZip.toString();
	}

	public void setConnectionProblem(Boolean bConnectionProblem) {
		this.bConnectionProblem = bConnectionProblem;
	}

	public Boolean getConnectionProblem() {
		return bConnectionProblem;
	}

	public String getPackageName() {
		return sPackageName;
	}

	public void setPackageName(String sPackageName) {
		this.sPackageName = sPackageName;
	}

	public int getCurrentDownloadIndex() {
		return nCurrentDownloadIndex;
	}

	public void setCurrentDownloadIndex(int nCurrentDownloadIndex) {
		this.nCurrentDownloadIndex = nCurrentDownloadIndex;
	}

	public long getSkipDownloaded() {
		return lSkipDownloaded;
	}

	public void setSkipDownloaded(long lSkipDownloaded) {
		this.lSkipDownloaded = lSkipDownloaded;
	}

	public int getSkipNotificationbarProgress() {
		return nSkipNotificationbarProgress;
	}

	public void setSkipNotificationbarProgress(int nSkipNotificationbarProgress) {
		this.nSkipNotificationbarProgress = nSkipNotificationbarProgress;
	}

	public int getmNotificationId() {
		return mNotificationId;
	}

	public void setmNotificationId(int mNotificationId) {
		this.mNotificationId = mNotificationId;
	}

}
