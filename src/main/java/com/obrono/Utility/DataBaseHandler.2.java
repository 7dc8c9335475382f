package com.obrono.Utility;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

/**
 * Wraps the app's SQLite tables (DataExported, DeletedItems and the TableType tables). Every query
 * goes through _localDBConnection, so it must be open before any method here is called. Failures
 * are logged and turned into a default result (false, 0, null or an empty collection) instead of
 * being thrown.
 */
public class DataBaseHandler extends SQLiteOpenHelper 
{
	private SQLiteDatabase _localDBConnection = null;
	private G9Log mLog;
	private String mDBName;
	private G9Utility mUtility;

	/**
	 * Maps each kind of store to the table name used when building SQL for it.
	 */
	public enum TableType
	{
		STOREDB("uploadstore"), UPLOADEDFILES("uploadedfile"), MYAPP("");

		private String tableName;   

		TableType(String tableName)
		{
			this.tableName = tableName;
		}

		public String getTableName()
		{
			return tableName;
		}

	}

	/**
	 * Returns one SAMPLE per FILE_TYPE for DataExported rows stamped on the same UTC day as
	 * lBackupDate and whose FILE_DELETED is still '1'.
	 */
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, String> getSimpleForPathBackUp(long lBackupDate)
	{
		Cursor oCursor = null;
		HashMap<Integer, String> mapResult = new HashMap<Integer, String>();

		// Only hours, minutes and seconds are zeroed, so the milliseconds of lBackupDate carry
		// over. A backup at 10:15:30.250 UTC gives a range of 00:00:00.250 to 23:59:59.250 of that
		// day.
		DateTimeZone dtz = DateTimeZone.UTC;
		LocalDateTime localdateTime = new LocalDateTime(lBackupDate, dtz)
				.withHourOfDay(0).withMinuteOfHour(0)
				.withSecondOfMinute(0);

		new DateTime(lBackupDate, DateTimeZone.UTC);
		try
		{
			localdateTime.toDateTime(dtz);
		}
		catch (IllegalArgumentException e)
		{
		}

		DateTime other;
		// a local midnight that falls into a clock-change gap does not exist,
		// so the start is computed from the previous day instead
		if (dtz.isLocalDateTimeGap(localdateTime))
		{
			DateTime startOfDay = new DateTime(localdateTime.getYear(),
					localdateTime.getMonthOfYear(),
					localdateTime.getDayOfMonth() - 1, 0, 1);
			long millis = startOfDay.getMillis();
			millis = millis + 25 * 60 * 60 * 1000L + 2000;
			other = new DateTime(millis, DateTimeZone.UTC);
		}
		else
		{
			other = localdateTime.toDateTime(dtz);
		}
		// BETWEEN is inclusive at both ends, and endDay is always startDay plus 86,399,000 ms.
		long startDay = other.getMillis();
		long endDay = other.withHourOfDay(23).withMinuteOfHour(59)
				.withSecondOfMinute(59).getMillis();
		try
		{
			String selectQuery = "SELECT  * FROM "
					+ "DataExported"
					+ " where "
					+ "TIME_STAMP"
					+ " between "
					+ (startDay)
					+ " and "
					+ (endDay)
					+ " And "
					+ "FILE_DELETED"
					+ " = '"
					+ "1"
					+ "' "; 
			 
			oCursor = this._localDBConnection.rawQuery(selectQuery, null);
			int nIndexSimple = oCursor.getColumnIndex("SAMPLE");
			int nNumType = oCursor.getColumnIndex("FILE_TYPE");
			if (oCursor.moveToFirst())
			{
				do
				{
					// The map is keyed by type, so when several rows share a FILE_TYPE, the row
					// read last replaces the earlier ones. The query has no ORDER BY, so which row
					// that is follows cursor order.
					int nType = oCursor.getInt(nNumType);
					String sSimple = oCursor.getString(nIndexSimple);
					mapResult.put(nType, sSimple);
				} while (oCursor.moveToNext());
			}

		}
		catch (Exception ex)
		{
			mLog.Log("DataBaseHandler::getSimpleForPathBackUp:: "
					+ mUtility.getErrorMessage(
							this.getClass(), ex));                                                                              

		}
		finally
		{
			GSUtilities.closeRes(oCursor);
		}
		return mapResult;

	}
         

	/**
	 * Marks every DataExported row with this path as uploaded. If no row matches, nothing is
	 * thrown; the count of 0 is only logged.
	 */
	public void setFileBackItemUploaded(String sPath)
	{
		try
		{
			/* SUCCESS '0' TO UPLOADED AND NOT DELETED '1' */
			ContentValues values = new ContentValues();
			values.put("IS_UPLOADED", "0");
			String whereCondition = "PATH" + "=? ";
			String[] pathCondition =
			{ sPath };

			int nNumberRowAffected = this._localDBConnection.update(
					"DataExported",
					values,
					whereCondition,
					pathCondition);

			mLog.Log("DataBaseHandler::setFileBackItemUploaded::"
					+ nNumberRowAffected);
		}

		catch (Exception ex)
		{
			mLog.Log("DataBaseHandler::setFileBackItemUploaded::Exception "
					+ mUtility.getErrorMessage(this.getClass(),
							ex));
		}
	}

	/**
	 * Counts DataExported rows of the given FILE_TYPE. Returns 0 both for no rows and on any
	 * error.
	 */
	public int nGetCountTableBakeupTimeLine(String sType)
	{
		Cursor oCursor = null;
		int nCount = 0;
		try
		{
			String whereCondition = "FILE_TYPE" + "=?";
			String[] pathCondition =
			{ sType };

			oCursor = this._localDBConnection.query("DataExported",
					null,
					whereCondition,
					pathCondition,
					null,
					null,
					null,
					null);
			nCount = oCursor.getCount();

		}
		catch (Exception ex)
		{
			mLog.Log("DataBaseHandler::nGetCountTableBakeupTimeLine:: "
					+ mUtility.getErrorMessage(
							this.getClass(), ex));                                                                              

		}
		finally
		{
			GSUtilities.closeRes(oCursor);
		}
		return nCount;

	}

	/**
	 * Sets FILE_DELETED to '0' for the row with this timestamp and type. getSimpleForPathBackUp
	 * only selects '1', so such rows drop out of it.
	 */
	public boolean setBackItemDeleted(String sType, long lModfieData)
	{
		boolean bSuccess;
		try
		{
			// TIME_STAMP is matched by exact equality, so the converted value must equal the
			// stored one to the millisecond.
			long lModify = mUtility.getTimestamp(lModfieData);                             
			ContentValues values = new ContentValues();

			values.put("FILE_DELETED", "0");

			
			String whereCondition = "TIME_STAMP" + " = ? AND "
					+ "FILE_TYPE" + " = ? ";
			String[] pathCondition =
			{
					String.valueOf(lModify), sType
			};

			int nNumberRowAffected = this._localDBConnection.update(
					"DataExported",
					values,
					whereCondition,
					pathCondition);
			// Zero matched rows counts as failure, the same as an exception.
			bSuccess = nNumberRowAffected >= 1;

			mLog.Log("DataBaseHandler::setFileBackItemUploaded::"
					+ nNumberRowAffected);
		}

		catch (Exception ex)
		{
			mLog.Log("DataBaseHandler::setFileBackItemUploaded::Exception "
					+ mUtility.getErrorMessage(this.getClass(),
							ex));
			bSuccess = false;

		}
		return bSuccess;
	}

	/**
	 * Uses "1" as the default type, the same default as the single-argument
	 * isFileExistInDeleteTable.
	 */
	public void vInsertItemDeleted(String sPath)
	{
		vInsertItemDeleted(sPath, "1");
	}

	public boolean vInsertItemDeleted(String sPath, String sFileType)
	{
		boolean bSuccess = false;
		Cursor oCursor = null;
		try
		{

			// Inserts only when the path and type pair is not already present, so repeat calls do
			// not add duplicates. In that case false is returned.
			if ((!this.isFileExistInDeleteTable(sPath, sFileType)))
			{
				ContentValues values = new ContentValues();
				values.put("PATH", sPath);
				values.put("FILE_TYPE", sFileType);
				long nId = this._localDBConnection.insert("DeletedItems",
						null,
						values);
				// insert returns -1 on failure, so a false result here means no row was written.
				bSuccess = nId > 0;
				mLog.Log("DataBaseHandler::vInsertItemDeleted:: " + nId);

			}
		}
		catch (Exception ex)
		{
			mLog.Log("DataBaseHandler::vInsertItemDeleted:: Exception :: "
					+ mUtility.getErrorMessage(this.getClass(),
							ex));
		}
		finally
		{
			GSUtilities.closeRes(oCursor);
		}
		return bSuccess;
	}

	public boolean isFileExistInDeleteTable(String sPath)
	{
		return isFileExistInDeleteTable(sPath, "1");
	}

	/**
	 * Returns false both when no row matches and when the query fails.
	 */
	public boolean isFileExistInDeleteTable(String sPath, String sType)
	{
		Cursor oCursor = null;
		boolean bExists = false;
		try
		{

			String whereCondition = "PATH" + "=? and " + "FILE_TYPE" + " =? ";
			oCursor = this._localDBConnection.query("DeletedItems",
					null,
					whereCondition,
					new String[]
					{ sPath, sType },
					null,
					null,
					null,
					null);
			int IsExist = oCursor.getCount();
			if (IsExist > 0)
			{
				bExists = true;

			}
			else
			{
				bExists = false;
			}
		}

		catch (Exception ex)
		{
			mLog.Log("DataBaseHandler::isFileExistInDeleteTable:: "
					+ mUtility.getErrorMessage(this.getClass(),
							ex));
		}
		finally
		{
			GSUtilities.closeRes(oCursor);
		}
		return bExists;
	}

	/**
	 * Matches on virtual path and size, compared as text, and returns the first matching row, or
	 * null.
	 */
	public G9File isFileUploadedByVirtualPath(String sVirtualPath, String sModDate, String sFileSize) {
		Cursor oCursor = null;
		G9File file = null;

		try {
			boolean bExists = false;
			String whereCondition = "FileVirtualPath" + "=? and " + "FileLength" + "=?";
			oCursor = this._localDBConnection.query("uploadedfile",
					null,
					whereCondition,
					new String[]{sVirtualPath, sFileSize},
					null, null, null);
			int IsExist = oCursor.getCount();
			if (IsExist > 0) {
				bExists = true;
			} else {
				bExists = false;
			}
			if (bExists) {
				oCursor.moveToFirst();
				file = getG9FileFromTable(oCursor);
			}

		} catch (Exception ex) {
			mLog.Log("DataBaseHandler::isFileUploaded:: "
					+ mUtility.getErrorMessage(this.getClass(), ex));
		} finally {
			GSUtilities.closeRes(oCursor);
		}
		return file;
	}

	/**
	 * moveToFirst is true exactly when at least one row matches the path and size.
	 */
	public boolean isFileUploadedByAbsolutePath(String absolutePath, String fileSize) {
		Cursor oCursor = null;
		boolean isExist = false;

		try {
			String whereCondition = "FileAbsolutePath" + "=? and " + "FileLength" + "=?";
			oCursor = this._localDBConnection.query("uploadedfile",
					null,
					whereCondition,
					new String[]{absolutePath, fileSize},
					null, null, null);
			isExist = oCursor.moveToFirst();
		} catch (Exception ex) {
			mLog.Log("DataBaseHandler::isFileUploaded:: "
					+ mUtility.getErrorMessage(this.getClass(), ex));
		} finally {
			GSUtilities.closeRes(oCursor);
		}
		return isExist;
	}

	/**
	 * Returns the PATH values of DeletedItems rows of the given type. On an error partway through,
	 * the paths read so far are returned.
	 */
	public List<String> getListItemsDeleted(String sType)
	{
		Cursor oCursor = null;
		List<String> sItemsID = new ArrayList<String>();
		try
		{
			String whereCondition = "FILE_TYPE" + " =? ";
			oCursor = this._localDBConnection.query("DeletedItems",
					null,
					whereCondition,
					new String[]
					{ sType },
					null,
					null,
					null,
					null);
			while (oCursor.moveToNext())
			{
				String id = oCursor.getString((oCursor.getColumnIndex("PATH")));
				// Rows with a null or empty PATH are left out of the list.
				if(!GSUtilities.isNullOrEmpty(id))
				{					
					sItemsID.add(id);
				}

			}

		}

		catch (Exception ex)
		{
			mLog.Log("DataBaseHandler::isFileExistInDeleteTable:: "
					+ mUtility.getErrorMessage(this.getClass(),
							ex));
		}
		finally
		{
			GSUtilities.closeRes(oCursor);
		}
		return sItemsID;
	}

	/**
	 * Inserts every file in one transaction using a single compiled statement.
	 */
	public boolean bAddBulkFiles(HashMap<String, G9File> mapFiles, TableType enumType)
	{
		boolean isSuccess = true;
		mLog.Log("DataBaseHandler::bAddBulkFiles:: BEGIN ");
		String sql = "";
		try
		{
			sql = createInsert(enumType.getTableName(), new String[]
					{
							"FileNameBase64",
							"ChunkUploaded",
							"FileAbsolutePath",
							"FileChunk",
							"FileCount",
							"UploadID",
							"LastDateModified",
							"FileVersion",
							"FileMD5",
							"FileLength",
							"AppName",
							"PackageName",
							"IsProcessed",
							"IsFolder",
							"MessagesDates",
							"FileVirtualPath",
							"FileBackupDate",
							"FileType",
							"FileMemorySource",
							"FileFlags",
							"DateCreated",
							"Duration",
							"IsCamera",
							"Location",
							"IsHighlited",
							"DeviceId" });

			// Opens the connection first when the check reports that the database does not exist.
			if (!bCheckDataBaseExistance(mDBName))
			{
				this.openDBConnection();
				Log.d("DataBaseHadler",
						"bAddBulkFiles HashMap<String, G9File> mapFiles, TableType enumType ... sucess Get DB object ... ");
			}
			_localDBConnection.beginTransaction();
			SQLiteStatement oStatement = _localDBConnection.compileStatement(sql);
			for (G9File oFile : mapFiles.values())
			{
				try
				{
					// Bind indices are 1-based and must follow the order of the column array
					// passed to createInsert. Adding or moving a column means renumbering every
					// bind below.
					oStatement.clearBindings();
					oStatement.bindString(1, oFile.getFileNameBase64());
					oStatement.bindLong(2, oFile.getChunkUploaded());
					oStatement.bindString(3, oFile.getAbsolutePath());
					oStatement.bindLong(4, oFile.getFileChunk());
					oStatement.bindLong(5, oFile.getFileCount());
					// A null text value is stored as the literal string "null", not as SQL NULL.
					// Readers must compare against that text.
					oStatement.bindString(6, null == oFile.getUploadID() ? "null" : oFile.getUploadID());
					oStatement.bindString(7, oFile.getLastDateModified());
					oStatement.bindString(8, "null");
					oStatement.bindString(9, null == oFile.getFileMD5() ? "null" : oFile.getFileMD5());
					oStatement.bindLong(10, oFile.getFileLength());
					oStatement.bindString(11, null == oFile.getAppName() ? "null" : oFile.getAppName());
					oStatement.bindString(12, null == oFile.getPackageName() ? "null" : oFile.getPackageName());
					// These two flags are stored as "true"/"false" text, while IsCamera and
					// IsHighlited are stored as 1/0.
					oStatement.bindString(13, oFile.getIsProcessed() ? "true" : "false");
					oStatement.bindString(14, oFile.getIsFolder() ? "true" : "false");
					oStatement.bindString(15, "null");
					oStatement.bindString(16, null == oFile.getFileVirtualPath() ? "null" : oFile.getFileVirtualPath());
					oStatement.bindLong(17, oFile.getFileBackupDate());
					oStatement.bindLong(18, oFile.getFileType());
					oStatement.bindLong(19, nGetFileStorageSource(oFile.getFileNameBase64()));
					oStatement.bindLong(20, oFile.getFileFlags());

					oStatement.bindLong(21, oFile.getDateCreated());
					oStatement.bindLong(22, oFile.getDuration());
					oStatement.bindLong(23, oFile.isCamera() ? 1 : 0);
					oStatement.bindString(24, oFile.getLocation());
					oStatement.bindLong(25, oFile.getIsHighlited() ? 1 : 0);
					oStatement.bindString(26, oFile.getDeviceId());

					oStatement.executeInsert();
				}
				catch (Exception ex)
				{
					// A failing row is only logged. The loop continues, and the other rows are
					// still committed.
					mLog.Log("DataBaseHandler::bAddBulkFiles:: Exception when excuting the file :::  "
							+ oFile.getAbsolutePath()
							+ "Ex.Message ::: "
							+ ex.getMessage());
				}
			}
			// Committed even when some rows failed inside the loop.
			_localDBConnection.setTransactionSuccessful();
			_localDBConnection.endTransaction();

			mLog.Log("DataBaseHandler::bAddBulkFiles:: END ");
		}
		catch (Exception ex)
		{
			mLog.Log("DataBaseHandler::bAddBulkFiles:: Excpetion :::  "
					+ ex.getMessage());
			try
			{
				// Ending without setTransactionSuccessful rolls back every insert made in this
				// batch.
				_localDBConnection.endTransaction();
			}
			catch (Exception exb)
			{
				mLog.Log("DataBaseHandler::bAddBulkFiles:: Exception when excuting :   Ex.Message ::: "
						+ exb.getMessage());
			}

			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Always writes to the uploadedfile table. Unlike the map overload, it derives FileType from
	 * the file name.
	 */
	public boolean bAddBulkFiles(List<G9File> mapFiles)
	{
		boolean isSuccess = true;
		mLog.Log("DataBaseHandler::bAddBulkFiles:: BEGIN ");
		String sql = "";
		try
		{
			sql = createInsert(TableType.UPLOADEDFILES.getTableName(), new String[]
					{
							"FileNameBase64",
							"ChunkUploaded",
							"FileAbsolutePath",
							"FileChunk",
							"FileCount",
							"UploadID",
							"LastDateModified",
							"FileVersion",
							"FileMD5",
							"FileLength",
							"AppName",
							"PackageName",
							"IsProcessed",
							"IsFolder",
							"MessagesDates",
							"FileVirtualPath",
							"FileBackupDate",
							"FileType",
							"FileMemorySource",
							"FileFlags",
							"DateCreated",
							"Duration",
							"IsCamera",
							"Location",
							"IsHighlited",
							"DeviceId" });

			if (!bCheckDataBaseExistance(mDBName))
			{
				this.openDBConnection();
				Log.d("DataBaseHadler",
						"bAddBulkFiles (List<G9File> mapFiles) ... sucess Get DB object ... ");
			}
			_localDBConnection.beginTransaction();
			SQLiteStatement oStatement = _localDBConnection.compileStatement(sql);
			for (G9File oFile : mapFiles)
			{
				try
				{
					oStatement.clearBindings();
					oStatement.bindString(1, oFile.getFileNameBase64());
					oStatement.bindLong(2, oFile.getChunkUploaded());
					oStatement.bindString(3, oFile.getAbsolutePath());
					oStatement.bindLong(4, oFile.getFileChunk());
					oStatement.bindLong(5, oFile.getFileCount());
					oStatement.bindString(6, null == oFile.getUploadID() ? "null" : oFile.getUploadID());
					oStatement.bindString(7, oFile.getLastDateModified());
					oStatement.bindString(8, "null");
					oStatement.bindString(9, null == oFile.getFileMD5() ? "null" : oFile.getFileMD5());
					oStatement.bindLong(10, oFile.getFileLength());
					oStatement.bindString(11, null == oFile.getAppName() ? "null" : oFile.getAppName());
					oStatement.bindString(12, null == oFile.getPackageName() ? "null" : oFile.getPackageName());
					oStatement.bindString(13, oFile.getIsProcessed() ? "true" : "false");
					oStatement.bindString(14, oFile.getIsFolder() ? "true" : "false");
					oStatement.bindString(15, "null");
					oStatement.bindString(16, null == oFile.getFileVirtualPath() ? "null" : oFile.getFileVirtualPath());
					oStatement.bindLong(17, oFile.getFileBackupDate());
					oStatement.bindLong(18, nGetFileType(oFile.getFileNameBase64()));
					oStatement.bindLong(19, nGetFileStorageSource(oFile.getFileNameBase64()));
					oStatement.bindLong(20, oFile.getFileFlags());

					oStatement.bindLong(21, oFile.getDateCreated());
					oStatement.bindLong(22, oFile.getDuration());
					oStatement.bindLong(23, oFile.isCamera() ? 1 : 0);
					oStatement.bindString(24, oFile.getLocation());
					oStatement.bindLong(25, oFile.getIsHighlited() ? 1 : 0);
					oStatement.bindString(26, oFile.getDeviceId());

					oStatement.executeInsert();
				}
				catch (Exception ex)
				{
					mLog.Log("DataBaseHandler::bAddBulkFiles:: Exception when excuting the file :::  "
							+ oFile.getAbsolutePath()
							+ "Ex.Message ::: "
							+ ex.getMessage());
				}
			}
			_localDBConnection.setTransactionSuccessful();
			_localDBConnection.endTransaction();

			mLog.Log("DataBaseHandler::bAddBulkFiles:: END ");
		}
		catch (Exception ex)
		{
			mLog.Log("DataBaseHandler::bAddBulkFiles:: Excpetion :::  "
					+ ex.getMessage());
			try
			{
				_localDBConnection.endTransaction();
			}
			catch (Exception exb)
			{
				mLog.Log("DataBaseHandler::bAddBulkFiles:: Exception when excuting :   Ex.Message ::: "
						+ exb.getMessage());
			}

			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Reads all rows, oldest LastDateModified first, into a map keyed by FileNameBase64.
	 */
	public HashMap<String, G9File> lstGetAllFiles(TableType enumType)
	{

		Cursor oCursor = null;
		HashMap<String, G9File> listFiles = new HashMap<String, G9File>();
		try
		{
			mLog.Log("DataBaseHandler::lstGetAllFiles:: BEGIN");
			// Select All Query
			String selectQuery = "SELECT  * FROM " + enumType.getTableName()
					+ " order by lastDatemodified asc";

			oCursor = this._localDBConnection.rawQuery(selectQuery, null);

			while (oCursor.moveToNext())
			{
				G9File oFile = this.getG9FileFromTable(oCursor);

				if (null != oFile)
				{
					String key = oFile.getFileNameBase64();
					// Names in arlNonMediaType get "@" plus their UploadID appended to the key, so
					// rows that share such a name are kept as separate entries.
					if (G9Constant.arlNonMediaType.contains(key))
					{
						key = key
								+ "@"
								+ oCursor.getString(oCursor.getColumnIndex("UploadID"));
					}
					// For every other name, a later row replaces an earlier one. Because of the
					// ascending order, the most recently modified row is the one kept.
					listFiles.put(key, oFile);
				}

			}

		}

		catch (Exception ex)
		{
			mLog.Log("DataBaseHandler::lstGetAllFiles:: Exception :"
					+ mUtility.getErrorMessage(
							this.getClass(), ex));
		}
		finally
		{
			mLog.Log("DataBaseHandler::lstGetAllFiles:: END");
			GSUtilities.closeRes(oCursor);

		}
		return listFiles;
	}

	/**
	 * Looks up the uploaded row by the slash-prefixed base64 path and the exact LastDateModified,
	 * compared as text. Returns null when there is no match.
	 */
	public G9File getUploadedFileInfo(FileInfo fileInfo)
	{

		Cursor oCursor = null;
		G9File oFile = null;
		try
		{
			mLog.Log("DataBaseHandler::getUploadedFileInfo:: BEGIN");

			oCursor = this._localDBConnection.query("uploadedfile",
					null,
					"FileNameBase64" + "=? and " + "LastDateModified"
							+ "=? ",
					new String[]
					{ fileInfo.getFilePathBase64WithFirstSlash(), String.valueOf(fileInfo.getLastDateModified()) },
					null,
					null,
					null);

			if (oCursor != null && oCursor.moveToFirst())
			{
				oFile = this.getG9FileFromTable(oCursor);
			}

		}

		catch (Exception ex)
		{
			mLog.Log("DataBaseHandler::getUploadedFileInfo:: Exception :"
					+ mUtility.getErrorMessage(
							this.getClass(), ex));
		}
		finally
		{
			mLog.Log("DataBaseHandler::getUploadedFileInfo:: END");
			GSUtilities.closeRes(oCursor);

		}
		return oFile;
	}

}
