package com.obrono.Utility;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.SparseArray;
import com.obrono.Entity.G9File;
import com.obrono.timeline.ResponseItem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataBaseHandler extends SQLiteOpenHelper {


    // region Private Members

    private String mDBName;
    /**
     * This is null until a connection is opened. Queries run before that fail into their catch
     * blocks and return empty or zero results.
     */
    private SQLiteDatabase _localDBConnection = null;
    private G9Log mLog;
    private G9Utility mUtility;

    // endregion

    private G9File getG9FileFromTable(Cursor oCursorSettings) {
        G9File oFile = null;
        try {
            oFile = new G9File(oCursorSettings.getString(oCursorSettings.getColumnIndex("FileAbsolutePath")));
            oFile.setChunkUploaded(Integer.parseInt(oCursorSettings.getString(oCursorSettings.getColumnIndex("ChunkUploaded"))));
            oFile.setFileNameBase64(oCursorSettings.getString(oCursorSettings.getColumnIndex("FileNameBase64")));
            oFile.setFileVirtualPath(oCursorSettings.getString(oCursorSettings.getColumnIndex("FileVirtualPath")));
            oFile.setFileChunk(Integer.parseInt(oCursorSettings.getString(oCursorSettings.getColumnIndex("FileChunk"))));
            oFile.setFileCount(Integer.parseInt(oCursorSettings.getString(oCursorSettings.getColumnIndex("FileCount"))));
            oFile.setUploadID(oCursorSettings.getString(oCursorSettings.getColumnIndex("UploadID")));
            oFile.setLastDateModified(oCursorSettings.getString(oCursorSettings.getColumnIndex("LastDateModified")));
            oFile.setFileMD5(oCursorSettings.getString(oCursorSettings.getColumnIndex("FileMD5")));
            oFile.setFileLength(Long.parseLong(oCursorSettings.getString(oCursorSettings.getColumnIndex("FileLength"))));
            oFile.setAppName(oCursorSettings.getString(oCursorSettings.getColumnIndex("AppName")));
            oFile.setPackageName(oCursorSettings.getString(oCursorSettings.getColumnIndex("PackageName")));
            // These flags are stored as text and parsed with Boolean.parseBoolean, so anything
            // other than "true" in any case, including null, reads as false.
            oFile.setIsProcessed(Boolean.parseBoolean(oCursorSettings.getString(oCursorSettings.getColumnIndex("IsProcessed"))));
            oFile.setIsFolder(Boolean.parseBoolean(oCursorSettings.getString(oCursorSettings.getColumnIndex("IsFolder"))));
            oFile.setBackupDate(Long.valueOf(oCursorSettings.getString(oCursorSettings.getColumnIndex("FileBackupDate"))));

            oFile.setFileType(Integer.parseInt(oCursorSettings.getString(oCursorSettings.getColumnIndex("FileType"))));
            oFile.setFileFlags(Integer.parseInt(oCursorSettings.getString(oCursorSettings.getColumnIndex("FileFlags"))));
            oFile.setDateCreated(Long.valueOf(oCursorSettings.getString(oCursorSettings.getColumnIndex("DateCreated"))));
            oFile.setDuration(Long.valueOf(oCursorSettings.getString(oCursorSettings.getColumnIndex("Duration"))));
            // IsCamera and IsHighlited are stored as integers, and only 1 counts as true.
            oFile.setIsCamera(oCursorSettings.getInt(oCursorSettings.getColumnIndex("IsCamera")) == 1);
            oFile.setLocation(oCursorSettings.getString(oCursorSettings.getColumnIndex("Location")));
            oFile.setIsHighlited(oCursorSettings.getInt(oCursorSettings.getColumnIndex("IsHighlited")) == 1);
            oFile.setDeviceId(oCursorSettings.getString(oCursorSettings.getColumnIndex("DeviceId")));
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::lstGetAllFiles:: Exception :" + mUtility.getErrorMessage(this.getClass(), ex));
        }
        return oFile;
    }

    // region Public Methods

    public int iGetAllFilesCount(TableType enumType) {
        // Zero is returned both for an empty table and on any failure, so callers cannot tell the
        // two apart.
        int FilesCount = 0;
        Cursor oCursorSettings = null;
        try {
            mLog.Log("DataBaseHandler::iGetAllFilesCount:: BEGIN");

            // The whole table is loaded only to read its row count.
            String selectQuery = "SELECT  * FROM " + enumType.getTableName();
            oCursorSettings = _localDBConnection.rawQuery(selectQuery, null);

            // The count is taken from the cursor without moving through it.
            if (oCursorSettings != null) {
                FilesCount = oCursorSettings.getCount();
            }
        } catch (SQLiteDatabaseCorruptException e) {
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::iGetAllFilesCount:: Ex:" + ex.getMessage());
        } finally {
            mLog.Log("DataBaseHandler::iGetAllFilesCount:: END");
            GSUtilities.closeRes(oCursorSettings);
        }
        return FilesCount;
    }

    public HashMap<String, Long> lstGetUploadedFilesNamesBase64(TableType enumType) {
        HashMap<String, Long> lstFiles = new HashMap<>();
        Cursor oCursorSettings = null;
        try {
            mLog.Log("DataBaseHandler::lstGetUploadedFilesNamesBase64:: BEGIN");
            String selectQuery = "SELECT  * FROM " + enumType.getTableName();
            oCursorSettings = _localDBConnection.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (oCursorSettings.moveToFirst()) {
                do {
                    String sFilePath = "";
                    try {
                        sFilePath = oCursorSettings.getString(2);
                        // Columns are read by position here (0, 2, 6 and 9), so this depends on
                        // the table's column order rather than its column names.
                        String sFileBase64 = oCursorSettings.getString(0);
                        long FileLength = Long.parseLong(oCursorSettings.getString(9));
                        // Names listed in arlNonMediaType get the last-modified value appended, so
                        // rows sharing that name keep separate keys. For example, "X" with date
                        // 123 becomes "X@123". Other duplicate names overwrite each other, and the
                        // last row read wins.
                        if (G9Constant.arlNonMediaType.contains(sFileBase64)) {
                            String sLastDate = oCursorSettings.getString(6);
                            sFileBase64 = sFileBase64 + "@" + sLastDate;
                        }
                        lstFiles.put(sFileBase64, FileLength);
                    } catch (Exception ex) {
                        mLog.Log("DataBaseHandler::lstGetUploadedFilesNamesBase64:: Ex:" + ex.getMessage());
                        mLog.Log("DataBaseHandler::lstGetUploadedFilesNamesBase64:: FileName::" + sFilePath);
                    }
                } while (oCursorSettings.moveToNext());
            }
        } catch (SQLiteDatabaseCorruptException e) {
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::lstGetUploadedFilesNamesBase64:: Ex:" + ex.getMessage());
        } finally {
            mLog.Log("DataBaseHandler::lstGetUploadedFilesNamesBase64:: END");
            GSUtilities.closeRes(oCursorSettings);
        }
        return lstFiles;
    }

    /**
     * The caller owns the returned cursor and must close it. Null is returned if the query fails.
     */
    public Cursor GetUploadedFilesCursor(TableType enumType) {
        Cursor oCursorSettings = null;
        try {
            mLog.Log("DataBaseHandler::GetUploadedFilesCursor:: BEGIN");
            String selectQuery = "SELECT  * FROM " + enumType.getTableName();
            oCursorSettings = _localDBConnection.rawQuery(selectQuery, null);
        } catch (SQLiteDatabaseCorruptException e) {
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::lstGetUploadedFilesNamesBase64:: Ex:" + ex.getMessage());
        }
        return oCursorSettings;
    }

    public android.util.SparseArray<ResponseItem> getFilesDetials(List<Integer> mFilesType, TableType tableType) {

        android.util.SparseArray<ResponseItem> hmFiles = new android.util.SparseArray<>();

        Cursor oCursorSettings = null;
        // Only integers are appended, so the IN list is built from numbers alone. An empty list
        // leaves the clause unclosed, and the query then throws into the catch, giving an empty
        // result.
        String whereArg = " WHERE FileType in (";
        int value = 0;
        for (int i = 0; i < mFilesType.size(); i++) {
            value = mFilesType.get(i);
            whereArg += value;
            if (i != mFilesType.size() - 1) whereArg += ",";
            else whereArg += ") ";
        }
        try {
            String selectQuery = "SELECT  * FROM " + tableType.getTableName() + whereArg;
            oCursorSettings = _localDBConnection.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (oCursorSettings.moveToFirst()) {
                do {
                    ResponseItem item = new ResponseItem();
                    item.absolutePath = oCursorSettings.getString(oCursorSettings.getColumnIndex("FileAbsolutePath"));
                    item.fileNameBase64 = oCursorSettings.getString(oCursorSettings.getColumnIndex("FileNameBase64"));
                    item.modifiedDate = oCursorSettings.getString(oCursorSettings.getColumnIndex("LastDateModified"));
                    item.fileLength = oCursorSettings.getString(oCursorSettings.getColumnIndex("FileLength"));
                    // SparseArray.put replaces an existing entry, so rows that produce the same
                    // hash key keep only the last one read.
                    hmFiles.put(GSUtilities.getHashCode(item), item);

                } while (oCursorSettings.moveToNext());
            }
        } catch (Exception ex) {
            mLog.Log("getFilesDetials :: ExceptionMessage:" + mUtility.getErrorMessage(this.getClass(), ex));
        } finally {
            mLog.Log("getFilesDetials :: ExceptionMessage:: END");
            GSUtilities.closeRes(oCursorSettings);
        }
        return hmFiles;
    }

    public List<String> getItemNotSetDeviceId(List<Integer> mFilesType) {

        List<String> list = new ArrayList<>();
        Cursor oCursorSettings = null;
        try {
            // This matches only an empty string. Rows whose DeviceId is NULL are not returned,
            // because NULL never equals '' in SQL.
            String whereArg = " WHERE  DeviceId = '' ";
            whereArg += " AND FileType in (";
            int value = 0;
            for (int i = 0; i < mFilesType.size(); i++) {
                value = mFilesType.get(i);
                whereArg += value;
                if (i != mFilesType.size() - 1) whereArg += ",";
                else whereArg += ") ";
            }
            String selectQuery = "SELECT  * FROM " + TableType.UPLOADEDFILES.getTableName() + whereArg;
            oCursorSettings = _localDBConnection.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (oCursorSettings.moveToFirst()) {
                do {
                    String fileNameBast64 = oCursorSettings.getString(oCursorSettings.getColumnIndex("FileNameBase64"));
                    list.add(fileNameBast64);

                } while (oCursorSettings.moveToNext());
            }
        } catch (Exception ex) {
            mLog.Log("getItemNotSetDeviceId :: ExceptionMessage:" + ex.getMessage());
        } finally {
            mLog.Log("getItemNotSetDeviceId :: ExceptionMessage:: END");
            GSUtilities.closeRes(oCursorSettings);
        }
        return list;
    }

    public boolean updateFilesNotSetDeviceId(List<String> names) {
        mLog.Log("DataBaseHandler::bOnMigration:: BEGIN ");
        try {
            String sql = " UPDATE uploadedfile SET FileFlags = ?"
                    + "   WHERE FileNameBase64 = ? AND  DeviceId = ? ";
            // The connection is opened first when bCheckDataBaseExistance reports false for
            // mDBName.
            if (!bCheckDataBaseExistance(mDBName))
                openDBConnection();
            _localDBConnection.beginTransaction();
            SQLiteStatement oStatement = _localDBConnection.compileStatement(sql);

            // The enum ordinal is what gets stored, so reordering Enumeration.FileFlags would
            // change the meaning of existing rows.
            int Deleted = Enumeration.FileFlags.Deleted.ordinal();
            for (String name : names) {
                try {

                    oStatement.clearBindings();
                    oStatement.bindLong(1, Deleted);
                    oStatement.bindString(2, name);
                    oStatement.bindString(3, "");
                    oStatement.execute();
                } catch (Exception ex) {
                    mLog.Log("DataBaseHandler::updateFilesNotSetDeviceId:: Exception when excuting the file :::  " + name + "Ex.Message ::: " + ex.getMessage());
                }
            }
            // The transaction must be marked successful before endTransaction, or the batch is
            // rolled back.
            _localDBConnection.setTransactionSuccessful();
            _localDBConnection.endTransaction();
            mLog.Log("DataBaseHandler::updateFilesNotSetDeviceId:: END ");
            return true;
        } catch (Exception ex) {

            mLog.Log("DataBaseHandler::updateFilesNotSetDeviceId:: Excpetion :::  " + ex.getMessage());
            try {
                // Without setTransactionSuccessful, this ends the transaction by rolling it back.
                // If the failure happened before beginTransaction, this call throws and is caught
                // below.
                _localDBConnection.endTransaction();
            } catch (Exception ex1) {
                mLog.Log("DataBaseHandler::updateFilesNotSetDeviceId:: Exception when excuting :   Ex.Message ::: " + ex1.getMessage());
            }
            return false;
        }
    }

    public List<G9File> getFiles(long startDate, long endDate) {
        List<G9File> lstFiles = new ArrayList<>();
        Cursor oCursorSettings = null;
        int Video = Enumeration.FolderType.Video.ordinal();
        int Picture = Enumeration.FolderType.Photos.ordinal();
        try {
            String selectQuery ;

            // A startDate of 0 means no date filter. Otherwise the range is half-open: startDate
            // is included and endDate is excluded.
            if(startDate == 0){
                // Results are grouped by FileType ascending, and within each type the newest
                // backup comes first. The ordinals of FolderType are compared against stored
                // values, so their order matters.
                selectQuery = "SELECT  * FROM " + TableType.UPLOADEDFILES.getTableName() + " WHERE FileType in (" + Picture + "," + Video + ") order by FileType , FileBackupDate DESC ";
            }else
                selectQuery = "SELECT  * FROM " + TableType.UPLOADEDFILES.getTableName() + " WHERE FileType in (" + Picture + "," + Video + ") And FileBackupDate >=  " + startDate + " AND FileBackupDate < " + endDate + " order by FileType , FileBackupDate DESC ";

            oCursorSettings = _localDBConnection.rawQuery(selectQuery, null);

            while (oCursorSettings.moveToNext()) {

                G9File oFile = getG9FileFromTable(oCursorSettings);
                if (oFile != null) {
                    lstFiles.add(oFile);
                }
            }
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::lstGetAllFiles:: Ex:" + ex.getMessage());
        } finally {
            mLog.Log("DataBaseHandler::lstGetAllFiles:: END");
            GSUtilities.closeRes(oCursorSettings);
        }
        return lstFiles;
    }

    public List<G9File> getFilesinVirtualPath(String VirtualPath) {
        List<G9File> lstFiles = new ArrayList<>();
        Cursor oCursorSettings = null;
        try {

            // The path is normalised to start with "/", so "Photos" and "/Photos" give the same
            // query.
            if (!VirtualPath.startsWith("/")) VirtualPath = "/" + VirtualPath;

            // the path is bound as an argument so quotes in folder names cannot break the query
            String selectQuery = "SELECT  * FROM " + TableType.UPLOADEDFILES.getTableName() + " WHERE FileVirtualPath LIKE ?";
            // This is a prefix match. "/Photos%" also matches "/Photos2/a.jpg". A "%" or "_"
            // inside the folder name acts as a wildcard, and SQLite's LIKE ignores ASCII case by
            // default.
            oCursorSettings = _localDBConnection.rawQuery(selectQuery, new String[]{VirtualPath + "%"});

            while (oCursorSettings.moveToNext()) {

                G9File oFile = getG9FileFromTable(oCursorSettings);
                if (oFile != null) {
                    lstFiles.add(oFile);
                }
            }
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::lstGetAllFiles:: Ex:" + ex.getMessage());
        } finally {
            mLog.Log("DataBaseHandler::lstGetAllFiles:: END");
            GSUtilities.closeRes(oCursorSettings);
        }
        return lstFiles;
    }

    /**
     * Rows are matched by absolute path. A path with no row changes nothing and still counts as
     * success.
     */
    public boolean bOnMigration(List<G9File> listMediaFiles) {
        mLog.Log("DataBaseHandler::bOnMigration:: BEGIN ");
        try {
            String sql = " UPDATE uploadedfile SET DateCreated = ? , Duration = ? , IsCamera = ? , Location = ? "
                    + " WHERE FileAbsolutePath = ? ";
            if (!bCheckDataBaseExistance(mDBName))
                openDBConnection();
            _localDBConnection.beginTransaction();
            SQLiteStatement oStatement = _localDBConnection.compileStatement(sql);
            for (G9File oFile : listMediaFiles) {
                String FileAbsolutePath = oFile.getPath();
                long DateCreated = oFile.getDateCreated();
                long Duration = oFile.getDuration();
                boolean IsCamera = oFile.isCamera();
                String Location = oFile.getLocation();
                try {

                    oStatement.clearBindings();
                    oStatement.bindLong(1, DateCreated);
                    oStatement.bindLong(2, Duration);
                    oStatement.bindLong(3, ((IsCamera) ? 1 : 0));
                    // Binding a null string throws IllegalArgumentException on Android, so a file
                    // with no location is logged and skipped, not cleared.
                    oStatement.bindString(4, Location);
                    oStatement.bindString(5, FileAbsolutePath);
                    oStatement.execute();
                } catch (Exception ex) {
                    mLog.Log("DataBaseHandler::bOnMigration:: Exception when excuting the file :::  " + FileAbsolutePath + "Ex.Message ::: " + ex.getMessage());
                }
            }
            _localDBConnection.setTransactionSuccessful();
            _localDBConnection.endTransaction();
            mLog.Log("DataBaseHandler::bOnMigration:: END ");
            return true;
        } catch (Exception ex) {

            mLog.Log("DataBaseHandler::bOnMigration:: Excpetion :::  " + ex.getMessage());
            try {
                _localDBConnection.endTransaction();
            } catch (Exception ex1) {
                mLog.Log("DataBaseHandler::bOnMigration:: Exception when excuting :   Ex.Message ::: " + ex1.getMessage());
            }
            return false;
        }
    }

    @SuppressLint("NewApi")
    public boolean doMigrationUpdateFiles(SparseArray<ResponseItem> files) {
        mLog.Log("DataBaseHandler::bOnMigration:: BEGIN ");
        try {
            String sql = " UPDATE uploadedfile SET DateCreated = ? , IsCamera = ?  , Duration = ?  , DeviceId = ?"
                    + "   WHERE FileNameBase64 = ?  AND LastDateModified= ?  AND FileLength= ? ";
            if (!bCheckDataBaseExistance(mDBName))
                openDBConnection();
            _localDBConnection.beginTransaction();
            SQLiteStatement oStatement = _localDBConnection.compileStatement(sql);
            for (int i = 0; i < files.size(); i++) {
                // This is equivalent to files.valueAt(i). It looks up each key present in the
                // array.
                ResponseItem item = files.get(files.keyAt(i));
                String FileAbsolutePath = GSUtilities.sDecodeBase64(item.fileNameBase64);
                boolean IsCamera = StorageUtil.isCameraFile(FileAbsolutePath);
                try {

                    oStatement.clearBindings();
                    // DateCreated takes the modified value. Long.valueOf throws on non-numeric
                    // text, which skips this item through the catch below.
                    oStatement.bindLong(1, Long.valueOf(item.modifiedDate));
                    oStatement.bindLong(2, ((IsCamera) ? 1 : 0));
                    // A missing or non-numeric duration also throws here, so the whole item is
                    // skipped, not only its duration.
                    oStatement.bindLong(3, Long.valueOf(item.duration));
                    oStatement.bindString(4, item.deviceId);
                    oStatement.bindString(5, item.fileNameBase64);
                    oStatement.bindString(6, item.modifiedDate);
                    oStatement.bindLong(7, Long.valueOf(item.fileLength));
                    oStatement.execute();

                } catch (Exception ex) {
                    mLog.Log("DataBaseHandler::doMigrationUpdateFiles:: Exception when excuting the file :::  " + FileAbsolutePath + "Ex.Message ::: " + ex.getMessage());
                }
            }
            _localDBConnection.setTransactionSuccessful();
            _localDBConnection.endTransaction();
            mLog.Log("DataBaseHandler::bOnMigration:: END ");
            return true;
        } catch (Exception ex) {

            mLog.Log("DataBaseHandler::doMigrationUpdateFiles:: Excpetion :::  " + ex.getMessage());
            try {
                _localDBConnection.endTransaction();
            } catch (Exception ex1) {
                mLog.Log("DataBaseHandler::doMigrationUpdateFiles:: Exception when excuting :   Ex.Message ::: " + ex1.getMessage());
            }
            return false;
        }
    }

    public boolean doMigrationAddedFiles(SparseArray<ResponseItem> files) {
        mLog.Log("DataBaseHandler::bOnMigration:: BEGIN ");
        try {
            // This matches by name only, so every row with that FileNameBase64 gets the same
            // DateCreated and IsCamera.
            String sql = " UPDATE uploadedfile SET DateCreated = ? , IsCamera = ? "
                    + " WHERE FileNameBase64 = ? ";
            if (!bCheckDataBaseExistance(mDBName))
                openDBConnection();
            _localDBConnection.beginTransaction();
            SQLiteStatement oStatement = _localDBConnection.compileStatement(sql);
            for (int i = 0; i < files.size(); i++) {

                ResponseItem item = files.valueAt(i);
                String FileAbsolutePath = GSUtilities.sDecodeBase64(item.fileNameBase64);
                boolean IsCamera = StorageUtil.isCameraFile(FileAbsolutePath);
                try {

                    oStatement.clearBindings();
                    oStatement.bindLong(1, Long.valueOf(item.modifiedDate));
                    oStatement.bindLong(2, ((IsCamera) ? 1 : 0));
                    oStatement.bindString(3, item.fileNameBase64);
                    oStatement.execute();

                } catch (Exception ex) {
                    mLog.Log("DataBaseHandler::doMigrationUpdateFiles:: Exception when excuting the file :::  " + FileAbsolutePath + "Ex.Message ::: " + ex.getMessage());
                }
            }
            _localDBConnection.setTransactionSuccessful();
            _localDBConnection.endTransaction();
            mLog.Log("DataBaseHandler::bOnMigration:: END ");
            return true;
        } catch (Exception ex) {

            mLog.Log("DataBaseHandler::doMigrationUpdateFiles:: Excpetion :::  " + ex.getMessage());
            try {
                _localDBConnection.endTransaction();
            } catch (Exception ex1) {
                mLog.Log("DataBaseHandler::doMigrationUpdateFiles:: Exception when excuting :   Ex.Message ::: " + ex1.getMessage());
            }
            return false;
        }
    }


    public boolean setLocationForFiles(HashMap<String, String> locDetials) {
        mLog.Log("DataBaseHandler::setLocationForFiles:: BEGIN ");
        try {
            // Unlike the other bulk updates, this writes the uploadstore table and does not check
            // the connection first.
            String sql = " UPDATE uploadstore SET Location = ? "
                    + " WHERE FileAbsolutePath = ? ";
            _localDBConnection.beginTransaction();
            SQLiteStatement oStatement = _localDBConnection.compileStatement(sql);

            // Entries are keyed by absolute path, so each path receives at most one location per
            // call.
            for (Map.Entry<String, String> entry : locDetials.entrySet()) {
                String FileAbsolutePath = entry.getKey();
                String Location = entry.getValue();
                try {
                    oStatement.clearBindings();
                    oStatement.bindString(1, Location);
                    oStatement.bindString(2, FileAbsolutePath);
                    oStatement.execute();
                } catch (Exception ex) {
                    mLog.Log("DataBaseHandler::setLocationForFiles:: Exception when excuting the file :::  " + FileAbsolutePath + "Ex.Message ::: " + ex.getMessage());
                }
            }
            _localDBConnection.setTransactionSuccessful();
            _localDBConnection.endTransaction();
            mLog.Log("DataBaseHandler::bAddBulkFiles:: END ");
            return true;
        } catch (Exception ex2) {
            mLog.Log("DataBaseHandler::setLocationForFiles:: Excpetion :::  " + ex2.getMessage());
            try {
                _localDBConnection.endTransaction();
            } catch (Exception ex1) {
                mLog.Log("DataBaseHandler::setLocationForFiles:: Exception when excuting :   Ex.Message ::: " + ex1.getMessage());
            }
            return false;
        }
    }

    /**
     * This maps each logical table to the SQL table name spliced into queries.
     */
    public enum TableType {
        STOREDB("uploadstore"),
        UPLOADEDFILES("uploadedfile"),
        MYAPP("");
        private String tableName;

        TableType(String tableName) {
            this.tableName = tableName;
        }

        public String getTableName() {
            return tableName;
        }

    }
}
