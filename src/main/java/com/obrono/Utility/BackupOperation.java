/*
 * Collects the tallies, file lists and preview samples for one backup identified by millis. The
 * constructor starts every list empty and opens the storage on the device's current database. That
 * lets vPopulateExportedDataSamples read the stored exports at once and hand them to SampleParser
 * for call counts, contact names and SMS previews. getCount sums the item tallies.
 */
package com.obrono.Utility;

import android.content.Context;

import com.obrono.Entity.UserMessage;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import com.obrono.timeline.SampleParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BackupOperation {

	public long millis;
	public int messagesCount = 0;
	public int callLogsCount = 0;
	public int contactsCount = 0;
	public int videosCount = 0;
	public int otherFilesCount = 0;
	public int photosCount = 0;
	public int musicCount = 0;
	public int nMissedcallsCount = 0;
	public int nOutgoingCallsCount = 0;
	public int nInCommingCallsCount = 0;
	public List<String> messagesFilePath;
	public List<String> callLogsFilePath;
	public String contactsFilePath;
	public List<G9File> otherFiles;
	public List<FileInfo> photos;
	public List<FileInfo> music;
	public List<FileInfo> videos;
	public ArrayList<String> lstContactsnamesSample;
	public ArrayList<UserMessage> lstSMSSample;
	Context mContext;
	private G9SharedPreferences oSharedPreferences;
	DataStorage oDataStorage;

	public BackupOperation(long millis, Context mContext) {
		this.millis = millis;
		this.photos = new ArrayList<FileInfo>();
		this.music = new ArrayList<FileInfo>();
		this.videos = new ArrayList<FileInfo>();
		this.messagesFilePath = new ArrayList<String>();
		this.callLogsFilePath = new ArrayList<String>();
		this.otherFiles = new ArrayList<G9File>();
		this.mContext = mContext;
		this.lstContactsnamesSample = new ArrayList<String>();
		this.lstSMSSample = new ArrayList<UserMessage>();
		this.oDataStorage = new DataStorage(mContext);
		this.oSharedPreferences = G9SharedPreferences.getInstance(mContext);
		this.oDataStorage.openDBConnection(DeviceDatabaseUtil.getCurrentDb(mContext));
	}

	/**
	 * Adds six counters; musicCount and the three call-type counts are left out. For example, 2
	 * messages, 3 photos and 1 video give 6.
	 */
	public int getCount() {
		return messagesCount + callLogsCount + contactsCount + otherFilesCount + photosCount
				+ videosCount;
	}

	/**
	 * Fills the call log counts, contact name samples and SMS samples from the
	 * data exported by the backup of the given date. Keys: 4 call logs, 3
	 * contacts, 2 SMS.
	 */
	public void vPopulateExportedDataSamples(long lBackupDate) {
		// A null or empty map leaves every sample field at its current value, and each absent key
		// skips only its own section.
		HashMap<Integer, String> mapResult = this.oDataStorage.vGetSimpleForPathBackUp(lBackupDate);
		if (mapResult != null && mapResult.size() > 0) {
			SampleParser oSampleParser = new SampleParser();
			if (mapResult.containsKey(4)) {
				HashMap<SampleParser.CallLogType, Integer> hmCallsCount = oSampleParser
						.getCountCallLogs(mapResult.get(4));
				// The returned map must hold all three call types, since each value is unboxed
				// into an int field and a missing one throws NullPointerException.
				this.nInCommingCallsCount = hmCallsCount.get(SampleParser.CallLogType.Incoming);
				this.nMissedcallsCount = hmCallsCount.get(SampleParser.CallLogType.Missed);
				this.nOutgoingCallsCount = hmCallsCount.get(SampleParser.CallLogType.Outgoing);
			}

			if (mapResult.containsKey(3)) {
				// Replaces the list created in the constructor instead of adding to it; the SMS
				// list below is replaced the same way.
				this.lstContactsnamesSample = oSampleParser.getNamesContact(mapResult
						.get(3));
			}

			if (mapResult.containsKey(2)) {
				this.lstSMSSample = oSampleParser.vGetSimpleSMS(mapResult
						.get(2));
			}
		}
	}

}
