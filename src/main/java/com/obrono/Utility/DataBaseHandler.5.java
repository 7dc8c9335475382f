package com.obrono.Utility;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DataBaseHandler extends SQLiteOpenHelper {
	public static long lMinimumDateForTimeLine = 1262353830000l; //Jan 01, 2010
	public static long lMaxDateForTimeLine = 4073796509000l;

	private SQLiteDatabase _localDBConnection = null;
	private Context mContext;

	private G9Log mLog;

	/**
	 * getTableName gives the SQLite table for each kind, and MYAPP maps to an empty name.
	 */
	public enum TableType {
		STOREDB("uploadstore"), UPLOADEDFILES("uploadedfile"), MYAPP("");

		private String tableName;

		TableType(String tableName) {
			this.tableName = tableName;
		}

		public String getTableName() {
			return tableName;
		}
	}

	private int nGetFileType(String sPath64) {
		String sFileDest;
		int nFileType;
		// Values in the non-media list are plain names compared case-insensitively. Everything
		// else is taken as Base64 and decoded before matching. Unknown names and codes give
		// NotSet.
		if (!bIsMediaFile(sPath64)) {
			if (sPath64.equalsIgnoreCase("contacts")) {
				nFileType = Enumeration.FolderType.Contacts.ordinal();
			} else if (sPath64.equalsIgnoreCase("jsoncalllog")) {
				nFileType = Enumeration.FolderType.CallLog.ordinal();
			} else if (sPath64.equalsIgnoreCase("calendars")) {
				nFileType = Enumeration.FolderType.Calendars.ordinal();
			} else if (sPath64.equalsIgnoreCase("settings")) {
				nFileType = Enumeration.FolderType.Settings.ordinal();
			} else if (sPath64.equalsIgnoreCase("bookmarks")) {
				nFileType = Enumeration.FolderType.BookMark.ordinal();
			} else if (sPath64.equalsIgnoreCase("jsonmessages")) {
				nFileType = Enumeration.FolderType.SMS.ordinal();
			} else {
				nFileType = Enumeration.FolderType.NotSet.ordinal();
			}
		} else {
			sFileDest = GSUtilities.sDecodeBase64(sPath64);
			// Media paths look like "/<digit>/<code>/<rest>", so "/1/50/DCIM/a.jpg" gives Photos.
			// The digit is ignored, and at least one character must follow the code's slash.
			if (sFileDest.matches("^/\\d/50/.+")) {
				nFileType = Enumeration.FolderType.Photos.ordinal();
			} else if (sFileDest.matches("^/\\d/60/.+")) {
				nFileType = Enumeration.FolderType.Music.ordinal();
			} else if (sFileDest.matches("^/\\d/70/.+")) {
				nFileType = Enumeration.FolderType.Video.ordinal();
			} else if (sFileDest.matches("^/\\d/40/.+")) {
				nFileType = Enumeration.FolderType.Documents.ordinal();
			} else if (sFileDest.matches("^/\\d/10/.+")) {
				nFileType = Enumeration.FolderType.Contacts.ordinal();
			} else if (sFileDest.matches("^/\\d/20/.+")) {
				nFileType = Enumeration.FolderType.CallLog.ordinal();
			} else if (sFileDest.matches("^/\\d/30/.+")) {
				nFileType = Enumeration.FolderType.SMS.ordinal();
			} else if (sFileDest.matches("^/\\d/80/.+")) {
				nFileType = Enumeration.FolderType.Calendars.ordinal();
			} else if (sFileDest.matches("^/\\d/35/.+")) {
				nFileType = Enumeration.FolderType.BookMark.ordinal();
			} else if (sFileDest.matches("^/\\d/37/.+")) {
				nFileType = Enumeration.FolderType.Settings.ordinal();
			} else {
				nFileType = Enumeration.FolderType.NotSet.ordinal();
			}
		}

		return nFileType;
	}

	private boolean bIsMediaFile(String sExtension) {
		return !G9Constant.arlNonMediaType.contains(sExtension);
	}

	private int nGetFileStorageSource(String sPath64) {
		String sFileDest = GSUtilities.sDecodeBase64(sPath64);
		// Gives 1 only when the decoded path starts with "/2" and has at least one more character.
		// "/1", any other prefix, or a bare "/2" gives 0.
		return !sFileDest.matches("^/1.+") && sFileDest.matches("^/2.+") ? 1 : 0;
	}

	public List<G9File> getOtherFiles(long nCriteriaDate) {
		List<G9File> lstFiles = new ArrayList<>();
		Cursor c = null;
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(nCriteriaDate);
			// The day is cut in the device's default time zone, unlike the UTC days used elsewhere
			// in this class.
			Calendar startDate = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

			startDate.set(Calendar.HOUR_OF_DAY, 0);
			startDate.set(Calendar.MINUTE, 0);
			startDate.set(Calendar.SECOND, 0);
			startDate.set(Calendar.MILLISECOND, 0);
			long nStartTimeMillis = startDate.getTimeInMillis();
			// Adding a calendar day rather than 24 hours keeps the window on local midnight across
			// daylight-saving changes.
			startDate.add(Calendar.DAY_OF_YEAR, 1);

			//IMPORTANT: it will pass only upload files with backup date b/w start and end dates
			long nEndDate = startDate.getTimeInMillis();

			// BETWEEN is inclusive at both ends, so a file stamped exactly at the next midnight
			// also falls in the following day's query.
			String selectQuery = "FileBackupDate BETWEEN ? AND ? AND FileType = 5 ";
			String[] whereArgs = new String[]{"" + nStartTimeMillis, "" + nEndDate};
			c = _localDBConnection.query("uploadedfile", null, selectQuery, whereArgs, null, null, null);
			while (c.moveToNext()) {
				G9File oFile = getG9FileFromTable(c);
				if (oFile != null) lstFiles.add(oFile);
			}
		} catch (Exception ex) {
			// On any failure the method returns the files collected so far, possibly none.
			mLog.Log("DataBaseHandler::lstGetAllFiles:: Ex:" + ex.getMessage());
		} finally {
			mLog.Log("DataBaseHandler::lstGetAllFiles:: END");
			GSUtilities.closeRes(c);
		}
		return lstFiles;
	}

	public Cursor getDateOperations(int nFileType, boolean bIsCameraOnly, String sDeviceID) {
		String selectQuery = sConstructSelectStatment("uploadedfile", nFileType, bIsCameraOnly, sDeviceID);
		// The device variant has exactly one LIKE placeholder and the other variant none, so args
		// must be null when the ID is empty. A % or _ in an ID acts as a wildcard.
		String[] deviceArgs = GSUtilities.isNullOrEmpty(sDeviceID) ? null : new String[]{sDeviceID};
		Cursor mCursor = _localDBConnection.rawQuery(selectQuery, deviceArgs);
		mCursor.moveToFirst();
		int nRowCount = mCursor.getCount();

		String viewQueryCol[] = new String[]{"_id", "DateCreated"};
		MatrixCursor mxCursor = new MatrixCursor(viewQueryCol);

		int i;
		ArrayList<Long> lstDates = new ArrayList<>();
		ArrayList<String> lstDays = new ArrayList<>();
		for (i = 0; i < nRowCount; i++) {
			// Both bounds are exclusive, so a DateCreated equal to either limit drops that day
			// unless another source supplies it.
			if (mCursor.getLong(mCursor.getColumnIndex("DateCreated")) > lMinimumDateForTimeLine && mCursor.getLong(mCursor.getColumnIndex("DateCreated")) < lMaxDateForTimeLine) {
				lstDates.add(mCursor.getLong(mCursor.getColumnIndex("DateCreated")));
				lstDays.add(mCursor.getString(mCursor.getColumnIndex("Day")));
			}
			mCursor.moveToNext();
		}
		GSUtilities.closeRes(mCursor);

		String selectQueryStoredb = sConstructSelectStatment("uploadstore", nFileType, bIsCameraOnly, sDeviceID);
		Cursor mCursorStoredb = _localDBConnection.rawQuery(selectQueryStoredb, deviceArgs);
		mCursorStoredb.moveToFirst();
		int nRowCountStoredb = mCursorStoredb.getCount();
		for (i = 0; i < nRowCountStoredb; i++) {
			// Store rows are kept only for days not yet listed, and they skip the timeline range
			// check applied to uploaded rows. The contains() dedup needs every query's Day in the
			// same "YYYY-MM-DD" form.
			if (!lstDays.contains(mCursorStoredb.getString(mCursorStoredb.getColumnIndex("Day")))) {
				lstDates.add(mCursorStoredb.getLong(mCursorStoredb.getColumnIndex("DateCreated")));
				lstDays.add(mCursorStoredb.getString(mCursorStoredb.getColumnIndex("Day")));
			}
			mCursorStoredb.moveToNext();
		}
		GSUtilities.closeRes(mCursorStoredb);

		// Only when all types are requested do exported entries add days, and only with a positive
		// TIME_STAMP.
		if (nFileType == -99) { // all types
			String selectQueryCallLog = " SELECT * , date((CAST(TIME_STAMP AS INTEGER) /1000), 'unixepoch') as Day  from DataExported Where FILE_DELETED = '1'  group by date((CAST(TIME_STAMP AS INTEGER) /1000), 'unixepoch') order by date((CAST(TIME_STAMP AS INTEGER) /1000), 'unixepoch') DESC";
			Cursor mCursorCallLog = _localDBConnection.rawQuery(selectQueryCallLog, null);
			mCursorCallLog.moveToFirst();
			int nRowCountCallLog = mCursorCallLog.getCount();
			for (i = 0; i < nRowCountCallLog; i++) {
				String currentDay = mCursorCallLog.getString(mCursorCallLog.getColumnIndex("Day"));
				if (!lstDays.contains(currentDay)) {
					long timeStamp = mCursorCallLog.getLong(mCursorCallLog.getColumnIndex("TIME_STAMP"));
					if (timeStamp > 0) {
						lstDates.add(timeStamp);
						lstDays.add(currentDay);
					}
				}
				mCursorCallLog.moveToNext();
			}
			GSUtilities.closeRes(mCursorCallLog);
		}

		// Newest first. _id is the 0-based position after sorting, and both values are stored as
		// strings that MatrixCursor parses on getLong.
		Collections.sort(lstDates, Collections.reverseOrder());
		for (i = 0; i < lstDates.size(); i++) {
			mxCursor.addRow(new String[]{"" + i, "" + lstDates.get(i)});
			mxCursor.moveToNext();
		}
		mxCursor.moveToFirst();
		for (i = 0; i < mxCursor.getCount(); i++) {
			long tmp1 = mxCursor.getLong(mxCursor.getColumnIndex("DateCreated"));
			DateTime datetime1 = new DateTime(tmp1, DateTimeZone.UTC);
			DateTimeFormatter dtfOut = DateTimeFormat.forPattern("dd-MMM-yyyy hh:mm:ss");
			mxCursor.moveToNext();
		}
		// The loop above leaves this cursor past its last row, so callers must move it before
		// reading. The caller owns it and must close it.
		return mxCursor;
	}


	//*****************************************************************************
	//NUMBER OF DAYS DETECTION
	//*****************************************************************************


	private String sConstructSelectStatmentWithDeviceID(String sTableName, int nFileType, boolean bIsCameraOnly, String sDeviceID) {
		// GROUP BY day with SELECT * gives one row per UTC day, taken from an arbitrary file of
		// that day, so only DateCreated and Day carry meaning. FileTypes 0, 1, 2 and 10 are never
		// listed, and FileFlags must be 0 or 5. With camera-only, types 4 and 7 need IsCamera = 1
		// and other types pass regardless.
		String sSelectStatment = "";
		if (nFileType == -99) { // all types
			if (bIsCameraOnly) {
				sSelectStatment = " SELECT Distinct *, date((DateCreated/1000), 'unixepoch', 'utc') as Day from " + sTableName
						+ " where FileType not in (2,10,1,0) and FileFlags in (0,5)  and (IsCamera = 1 or FileType not in (4,7))  and DeviceId like ? "
						+ " group by date((DateCreated/1000), 'unixepoch', 'utc') order by date((DateCreated/1000), 'unixepoch', 'utc') DESC";
			} else {
				sSelectStatment = " SELECT Distinct *, date((DateCreated/1000), 'unixepoch', 'utc') as Day from " + sTableName
						+ " where FileType not in (2,10,1,0) and FileFlags in (0,5)   and DeviceId like ? "
						+ " group by date((DateCreated/1000), 'unixepoch', 'utc') order by date((DateCreated/1000), 'unixepoch', 'utc') DESC";
			}
		} else if (nFileType == -100) { // all highlighted
			if (bIsCameraOnly) {
				sSelectStatment = " SELECT Distinct *, date((DateCreated/1000), 'unixepoch', 'utc') as Day from " + sTableName
						+ " where FileType not in (2,10,1,0) and FileFlags in (0,5)  and (IsCamera = 1 or FileType not in (4,7)) and IsHighlited = 1   and DeviceId like ? "
						+ " group by date((DateCreated/1000), 'unixepoch', 'utc') order by date((DateCreated/1000), 'unixepoch', 'utc') DESC";
			} else {
				sSelectStatment = " SELECT Distinct *, date((DateCreated/1000), 'unixepoch', 'utc') as Day from " + sTableName
						+ " where FileType not in (2,10,1,0) and FileFlags in (0,5)  and IsHighlited = 1  and DeviceId like ? "
						+ " group by date((DateCreated/1000), 'unixepoch', 'utc') order by date((DateCreated/1000), 'unixepoch', 'utc') DESC";
			}
		} else {
			// Any other nFileType is spliced into the SQL as an int, so only digits and a minus
			// sign can enter the text.
			if (bIsCameraOnly)
				sSelectStatment = " SELECT Distinct *, date((DateCreated/1000), 'unixepoch', 'utc') as Day from " + sTableName
						+ " where FileType not in (2,10,1,0) and FileFlags in (0,5) and FileType = " + nFileType
						+ " and (IsCamera = 1 or FileType not in (4,7))  and DeviceId like ? "
						+ " group by date((DateCreated/1000), 'unixepoch', 'utc') order by date((DateCreated/1000), 'unixepoch', 'utc') DESC";
			else
				sSelectStatment = " SELECT Distinct *, date((DateCreated/1000), 'unixepoch', 'utc') as Day from " + sTableName
						+ " where FileType not in (2,10,1,0) and FileFlags in (0,5) and FileType = " + nFileType + " and DeviceId like ? "
						+ " group by date((DateCreated/1000), 'unixepoch', 'utc') order by date((DateCreated/1000), 'unixepoch', 'utc') DESC";

		}
		return sSelectStatment;
	}

	/**
	 * Same filters as the device variant but with no DeviceId condition, so rows from every device
	 * match.
	 */
	private String sConstructSelectStatmentCurrentDevice(String sTableName, int nFileType, boolean bIsCameraOnly) {
		String sSelectStatment = "";
		if (nFileType == -99) { // all types
			if (bIsCameraOnly) {
				sSelectStatment = " SELECT Distinct *, date((DateCreated/1000), 'unixepoch', 'utc') as Day from " + sTableName
						+ " where FileType not in (2,10,1,0) and FileFlags in (0,5)  and (IsCamera = 1 or FileType not in (4,7)) "
						+ " group by date((DateCreated/1000), 'unixepoch', 'utc') order by date((DateCreated/1000), 'unixepoch', 'utc') DESC";
			} else {
				sSelectStatment = " SELECT Distinct *, date((DateCreated/1000), 'unixepoch', 'utc') as Day from " + sTableName
						+ " where FileType not in (2,10,1,0) and FileFlags in (0,5)  "
						+ " group by date((DateCreated/1000), 'unixepoch', 'utc') order by date((DateCreated/1000), 'unixepoch', 'utc') DESC";
			}
		} else if (nFileType == -100) { // all highlighted
			if (bIsCameraOnly) {
				sSelectStatment = " SELECT Distinct *, date((DateCreated/1000), 'unixepoch', 'utc') as Day from " + sTableName
						+ " where FileType not in (2,10,1,0) and FileFlags in (0,5)  and (IsCamera = 1 or FileType not in (4,7)) and IsHighlited = 1  "
						+ " group by date((DateCreated/1000), 'unixepoch', 'utc') order by date((DateCreated/1000), 'unixepoch', 'utc') DESC";
			} else {
				sSelectStatment = " SELECT Distinct *, date((DateCreated/1000), 'unixepoch', 'utc') as Day from " + sTableName
						+ " where FileType not in (2,10,1,0) and FileFlags in (0,5)  and IsHighlited = 1 "
						+ " group by date((DateCreated/1000), 'unixepoch', 'utc') order by date((DateCreated/1000), 'unixepoch', 'utc') DESC";
			}
		} else {
			if (bIsCameraOnly)
				sSelectStatment = " SELECT Distinct *, date((DateCreated/1000), 'unixepoch', 'utc') as Day from " + sTableName
						+ " where FileType not in (2,10,1,0) and FileFlags in (0,5) and FileType = " + nFileType
						+ " and (IsCamera = 1 or FileType not in (4,7)) "
						+ " group by date((DateCreated/1000), 'unixepoch', 'utc') order by date((DateCreated/1000), 'unixepoch', 'utc') DESC";
			else
				sSelectStatment = " SELECT Distinct *, date((DateCreated/1000), 'unixepoch', 'utc') as Day from " + sTableName
						+ " where FileType not in (2,10,1,0) and FileFlags in (0,5) and FileType = " + nFileType
						+ " group by date((DateCreated/1000), 'unixepoch', 'utc') order by date((DateCreated/1000), 'unixepoch', 'utc') DESC";
		}
		return sSelectStatment;
	}

	/**
	 * A null or empty device ID selects the query without a DeviceId filter.
	 */
	private String sConstructSelectStatment(String sTableName, int nFileType, boolean bIsCameraOnly, String sDeviceID) {
		String sSelectStatment = "";
		if (GSUtilities.isNullOrEmpty(sDeviceID)) {
			sSelectStatment = sConstructSelectStatmentCurrentDevice(sTableName, nFileType, bIsCameraOnly);
		} else {
			sSelectStatment = sConstructSelectStatmentWithDeviceID(sTableName, nFileType, bIsCameraOnly, sDeviceID);
		}
		return sSelectStatment;
	}

	///////Imported files Block
	private String sFillImportedFileInfo(FileInfo oFileInfo, String sFilePath, long lasModified) {
		// Returns null and leaves oFileInfo untouched when the extension is unknown. Otherwise it
		// sets a fixed name per kind, size 0 and both path forms. The name is lowercased with
		// Locale.US, so extension checks ignore case.
		File mFile = new File(sFilePath);
		String sFileName = mFile.getName().toLowerCase(Locale.US);
		String sFileInfoPath;
		String sFileExtention = GSUtilities.sGetFileExtension(sFileName);
		// Example: "/sdcard/a.contacts" becomes "1/10/sdcard/a.contacts". The codes are the ones
		// read back in nGetFileType.
		String sFormat = "1/%1$s%2$s";
		if (sFileExtention.equals("contacts")) {
			sFileInfoPath = String.format(sFormat, "10", sFilePath);
			oFileInfo.setFileName("contacts");
		} else if (sFileExtention.equals("messages") || sFileExtention.equals("jsonmessages")) {
			sFileInfoPath = String.format(sFormat, "30", sFilePath);
			oFileInfo.setFileName("jsonmessages");
		} else if (sFileExtention.equals("calendars")) {
			sFileInfoPath = String.format(sFormat, "80", sFilePath);
			oFileInfo.setFileName("calendars");
		} else if (sFileExtention.equals("calllog") || sFileExtention.equals("jsoncalllog")) {
			sFileInfoPath = String.format(sFormat, "20", sFilePath);
			oFileInfo.setFileName("jsoncalllog");
		} else if (sFileExtention.equals("bookmarks")) {
			sFileInfoPath = String.format(sFormat, "35", sFilePath);
			oFileInfo.setFileName("bookmarks");
		} else if (sFileExtention.equals("settings") || sFileExtention.equals("wallpaper")) {
			sFileInfoPath = String.format(sFormat, "37", sFilePath);
			oFileInfo.setFileName("settings");
		} else {
			return null;
		}

		oFileInfo.setFileSize(0L);
		oFileInfo.setLastDateModified(lasModified);
		oFileInfo.setFilePath(sFileInfoPath);
		oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(sFileInfoPath));
		return sFileInfoPath;

	}

	private boolean isFileExist(ArrayList<FileInfo> alExported, FileInfo oFile) {
		// Matches on file name alone. Imported files get one fixed name per kind, so a second file
		// of the same kind counts as existing.
		boolean result = false;
		for (FileInfo oFileInfo : alExported) {
			if (oFileInfo.getFileName().equals(oFile.getFileName())) {
				result = true;
				break;
			}
		}
		return result;
	}

	//###############################################################################
	public BackupOperation getOperationItems(long nDateSelected, int nFileType, boolean bIsCameraOnly, String sDeviceID) {

		BackupOperation operation = new BackupOperation(nDateSelected, mContext);

		// nDateSelected is read as UTC, so the window is the UTC day holding it, ending at
		// 23:59:59.
		LocalDateTime localDateTime = new LocalDateTime(nDateSelected, DateTimeZone.UTC);

		localDateTime = localDateTime.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0);
		DateTime oDateTime;
		DateTime abc = new DateTime(nDateSelected, DateTimeZone.UTC);
		try {
			abc = localDateTime.toDateTime(DateTimeZone.UTC);
		} catch (IllegalArgumentException ex) {
		}


		if (DateTimeZone.UTC.isLocalDateTimeGap(localDateTime)) {
			int nDay = localDateTime.getDayOfMonth() - 1;
			long nMili = 90002000L;
			nMili += (new DateTime(localDateTime.getYear(), localDateTime.getMonthOfYear(), nDay, 0, 1).getMillis());
			oDateTime = new DateTime(nMili, DateTimeZone.UTC);
		} else {
			oDateTime = localDateTime.toDateTime(DateTimeZone.UTC);
		}

		DateTimeFormatter dtfOut = DateTimeFormat.forPattern("dd-MMM-yyyy hh:mm:ss");

		long nStartDate = oDateTime.getMillis();
		long nEndDate = oDateTime.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59).getMillis();

		// Uploaded files go in before pending ones, and the counts below cover both tables. Music
		// and other files keep that order, while photos and videos are then sorted by
		// FileInfo.DATE_ORDER.
		BackupOperation oUploadedFiles = oGetDataFromTable(nDateSelected, nStartDate, nEndDate, TableType.UPLOADEDFILES, nFileType, bIsCameraOnly, sDeviceID);
		operation.photos.addAll(oUploadedFiles.photos);
		operation.videos.addAll(oUploadedFiles.videos);
		operation.music.addAll(oUploadedFiles.music);
		operation.otherFiles.addAll(oUploadedFiles.otherFiles);

		BackupOperation oPendingFilesFiles = oGetDataFromTable(nDateSelected, nStartDate, nEndDate, TableType.STOREDB, nFileType, bIsCameraOnly, sDeviceID);
		operation.photos.addAll(oPendingFilesFiles.photos);
		operation.videos.addAll(oPendingFilesFiles.videos);
		operation.music.addAll(oPendingFilesFiles.music);
		operation.otherFiles.addAll(oPendingFilesFiles.otherFiles);

		operation.photosCount = operation.photos.size();
		operation.videosCount = operation.videos.size();
		operation.musicCount = operation.music.size();
		operation.otherFilesCount = operation.otherFiles.size();

		Collections.sort(operation.photos, FileInfo.DATE_ORDER);
		Collections.sort(operation.videos, FileInfo.DATE_ORDER);

		// Exported entries are added only for all types and a positive date. FILE_TYPE 3, 2 and 4
		// map to contacts, messages and call logs, and other values are ignored.
		if (nDateSelected > 0 && nFileType == -99) {
			Cursor mCursor;
			String selectQuery = "TIME_STAMP BETWEEN ? AND ? And FILE_DELETED = '1' ";
			String[] selectionArgs = {nStartDate + "", nEndDate + ""};

			mCursor = _localDBConnection.query("DataExported", null, selectQuery, selectionArgs, null, null, null);
			mCursor.moveToFirst();
			int nRowCount = mCursor.getCount();
			for (int i = 0; i < nRowCount; i++) {

				int nCurrentFileType = mCursor.getInt(mCursor.getColumnIndex("FILE_TYPE"));
				int nCountPhoto = mCursor.getInt(mCursor.getColumnIndex("COUNT"));
				String sFilePath = mCursor.getString(mCursor.getColumnIndex("PATH"));
				// With several rows, each count keeps the last row's value. Messages and call logs
				// collect every path, while contacts keeps only the last one.
				if (nCurrentFileType == 3) {
					operation.contactsCount = nCountPhoto;
					operation.contactsFilePath = sFilePath;
				} else if (nCurrentFileType == 2) {
					operation.messagesCount = nCountPhoto;
					operation.messagesFilePath.add(sFilePath);
				} else if (nCurrentFileType == 4) {
					operation.callLogsCount = nCountPhoto;
					operation.callLogsFilePath.add(sFilePath);
				}

				mCursor.moveToNext();
			}
			GSUtilities.closeRes(mCursor);
		}
		return operation;

	}


}
