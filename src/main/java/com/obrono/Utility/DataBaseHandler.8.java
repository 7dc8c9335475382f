package com.obrono.Utility;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obrono.Entity.FileInfo;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "Convert2Diamond"})
public class DataBaseHandler extends SQLiteOpenHelper {

    private final static Object oLockObject = new Object();
    public enum TableType {
        /**
         * MYAPP maps to an empty table name.
         */
        STOREDB("uploadstore"), UPLOADEDFILES("uploadedfile") , MYAPP("");

        private String tableName;
        private TableType(String sTable)
        {
            tableName = sTable;
        }

        public String getTableName() {
            return tableName;
        }

    }
    public interface ColumnsType {
        public String INT = "INTEGER";
        public String TEXT = "TEXT";

    }

    public interface Regex {
        /**
         * The patterns match virtual paths shaped as "/<digit>/<code>/...". SOURCE_* checks only
         * the leading digit, and the category patterns accept any digit there and check the second
         * segment.
         */
        public String SOURCE_INTERNAL = "^/1.+";
        public String SOURCE_EXTERNAL = "^/2.+";

        public String CONTANCT = "^/\\d/10/.+";
        public String CALLLOG = "^/\\d/20/.+";
        public String SMS = "^/\\d/30/.+";
        public String BOOKMARKS = "^/\\d/35/.+";
        public String SETINGS = "^/\\d/37/.+";
        public String CALENDER = "^/\\d/80/.+";
        public String DOCUMENT = "^/\\d/40/.+";
        public String PHOTO = "^/\\d/50/.+";
        public String MUSIC = "^/\\d/60/.+";
        public String VIDEO = "^/\\d/70/.+";


    }

    public interface TableName {
        /**** Tables name ****/
        public String UPLOAD_STORE = "uploadstore";
        public String UPLOADED_FILES = "uploadedfile";
        public String PENDING_ITEMS = "PendingItems";
        public String DATA_EXPORTED = "DataExported";
        public String ITEMS_DELETED = "DeletedItems";
        public String NOTIFICATION = "notification";
    }

    public interface ColumnsNOTIF {
        public String ID = "id";
        public String CREATION_DATE = "creation_date";
        public String TITLE = "title";
        public String CONTENT = "content";
        public String TYPE = "type";
        public String ACTIONS = "actions";
        public String READ_STATE = "read_status";
        public String HAS_IMAGE = "has_image";
        public String IMG_URL = "img_url";
        public String ACTION_DATA = "action_data";
    }

    public interface ColumnsUpload {


        public String FILE_NAME_BASE64 = "FileNameBase64";
        public String FILE_LENGTH = "FileLength";
        public String FILE_FLAGS = "FileFlags";
        public String FILE_CHUNK = "FileChunk";
        public String FILE_VERSION = "FileVersion";
        public String IS_PROCESSED = "IsProcessed";
        public String LAST_DATE_MODIFIED = "LastDateModified";
        public String IS_FOLDER = "IsFolder";
        public String APP_NAME = "AppName";
        public String PACKAGE_NAME = "PackageName";
        public String MESSAGES_DATES = "MessagesDates";
        public String FILE_TYPE = "FileType";
        public String ABSOLUTE_PATH = "FileAbsolutePath";
        public String FILE_BACKUP_DATE = "FileBackupDate";
        public String FILE_COUNT = "FileCount";
        public String FILE_VIRTUAL_PATH = "FileVirtualPath";
        public String FILE_MD5 = "FileMD5";
        public String UPLOAD_ID = "UploadID";
        public String CHUNK_UPLOADED = "ChunkUploaded";
        public String FILE_MEMORY_SOURCE = "FileMemorySource";

        public String DATE_CREATED = "DateCreated";
        public String DURATION = "Duration";
        public String IS_CAMERA = "IsCamera";
        public String LOCATION = "Location";
        public String IS_HIGHLITED = "IsHighlited";
        public String DEVICE_ID = "DeviceId";
    }

    public interface ColumnsDataExported {
        public String FILE_PATH = "PATH";
        public String FILE_TYPE = "FILE_TYPE";
        public String FILE_FLAG = "FILE_FLAG";
        public String FILE_TIMESTAMP = "TIME_STAMP";
        public String FILE_SAMPLE = "SAMPLE";
        public String FILE_COUNT = "COUNT";
        public String FILE_UPLOADED = "IS_UPLOADED";
        public String FILE_DELETED = "FILE_DELETED";
    }

    public interface ColumnsDeletedItems {
        public String FILE_PATH = "PATH";
        public String FILE_TYPE = "FILE_TYPE";
    }

    public interface ColumnsPending {
        public String AbsolutePath = "FileAbsolutePath";
        public String FILE_MODIFICATION = "MODIFICATION";
        public String FILE_PATH_DEST = "PATH_DEST";
        public String FILE_PATH_THUMB = "PATH_THUMB";
        public String FILE_PENDINDG_TYPE = "PENDINDG_TYPE";
        public String FileLength = "FileLength";
    }

    private static SQLiteDatabase _localPrimaryDBConnection= null;
    private static SQLiteDatabase _localSecondaryDBConnection = null;
    // Setting this to true forces the next openDBConnection for a non-GCloudDB name to reopen the
    // secondary connection.
    public static boolean isSecondaryDBModified = false;
    private SQLiteDatabase _localDBConnection= null;

    private G9Utility mUtility;
    private G9SharedPreferences mSharedPreferences;
    private G9Log mLog;
    public boolean isMigratedDevice = true;
    private String mDBName;

    // nFileType -99 selects all types, -100 selects highlighted items only
    private String getTableTimeLineSelectionStatmentCurrentDevice(int nFileType, boolean IsCamera) {
        // The result holds both the WHERE condition and the ORDER BY, so it must be the whole
        // trailing clause. It needs two bind arguments, the start and end of the DateCreated
        // range. With IsCamera set, rows of FileType 4 or 7 are kept only when IsCamera = 1.
        String strDBSelectionStatment = "";
        if (nFileType == -99) {
            if(IsCamera)
            strDBSelectionStatment = "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and (IsCamera = 1 or FileType not in (4,7)) ORDER BY DateCreated  DESC ";
            else
                strDBSelectionStatment = ColumnsUpload.DATE_CREATED + " BETWEEN ? AND ? and FileFlags in (0,5) ORDER BY DateCreated  DESC ";

        } else if (nFileType == -100)
        {
            if(IsCamera)
                strDBSelectionStatment = "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and  (IsCamera = 1 or FileType not in (4,7)) and IsHighlited = 1 ORDER BY DateCreated  DESC ";

            else
            strDBSelectionStatment = ColumnsUpload.DATE_CREATED + " BETWEEN ? AND ? and FileFlags in (0,5) and IsHighlited = 1 ORDER BY DateCreated  DESC ";

        }
        else
        {
            // nFileType is inlined into the SQL text rather than bound.
            if(IsCamera)
                     strDBSelectionStatment = "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and FileType = " + nFileType + " and (IsCamera = 1 or FileType not in (4,7)) ORDER BY DateCreated  DESC ";

            else
            strDBSelectionStatment = ColumnsUpload.DATE_CREATED + " BETWEEN ? AND ? and FileFlags in (0,5) and FileType = " + nFileType + " ORDER BY DateCreated  DESC ";

        }

        return strDBSelectionStatment;
    }

    public int nUpdateVideoDuration(FileInfo fileInfo, String duration) {
        int nResult = -1;
        try {
            ContentValues newValues = new ContentValues();
            newValues.put(ColumnsUpload.DURATION, duration);
            String selection = ColumnsUpload.FILE_NAME_BASE64 + "=? ";
            // Rows are matched on FileNameBase64 using the remote path, and only in the
            // uploadedfile table. The return value is the number of rows updated, or -1 when an
            // exception was caught.
            nResult = _localDBConnection.update(TableType.UPLOADEDFILES.getTableName(), newValues, selection, new String[]{fileInfo.getRemotePath()});
            if (nResult < 0) {
                mLog.Log("DataBaseHandler::nUpdateVideoDuration:: Failed to Update Row ... nResult :  " + nResult);
            } else {
                mLog.Log("DataBaseHandler::nUpdateVideoDuration:: Update Row Succedde ... nResult : " + nResult);
            }
        } catch (Exception ex) {

            mLog.Log("DataBaseHandler::nUpdateVideoDuration:: Ex:" + ex.getMessage());
            nResult = -1;
        }
        return nResult;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables are created before the columns are altered, because ALTER TABLE on a missing
        // table would fail and be logged as "Existed".
        createTables(db);

        onUpgradeAlterTable(db);


        // For a version 1 database not named GCloudDB, this only marks the device as not migrated
        // and returns early, so the Finish log is skipped.
        if (oldVersion==1)
        {
            boolean isOtherDevice=true;
            //old who don't migrated yet
            if (mDBName.equals("GCloudDB"))
                isOtherDevice = false;

            if (isOtherDevice)
            {
                isMigratedDevice = false;
                return;
            }
            else {

                // For GCloudDB, migration is flagged as not done and the GCloudBackup folder on
                // internal storage is removed. A failed delete is logged and the upgrade still
                // completes.
                mSharedPreferences.setPreferences("IsAllMigrated", false);

                File internalSD = new File(StorageUtil.getInternalSdcardPath());
                File GCloudFolder = new File(internalSD, "GCloudBackup");
                try {
                    FileUtils.deleteDirectory(GCloudFolder);
                }
                catch(Exception ex)
                {
                    mLog.Log("DataBaseHandler::onUpgrade::Exception:: " + mUtility.getErrorMessage(getClass(), ex));
                }
            }
        }

        mLog.Log("DataBaseHandler::onUpgrade::Finish");

    }

    private void onUpgradeAlterTable(SQLiteDatabase db)
    {
        vAlterAddColumnToTable(db, TableName.UPLOAD_STORE, ColumnsUpload.DATE_CREATED, " " + ColumnsType.INT + " ", " DEFAULT 0");
        vAlterAddColumnToTable(db, TableName.UPLOAD_STORE, ColumnsUpload.DURATION, " " + ColumnsType.INT + " ", " DEFAULT 0");
        vAlterAddColumnToTable(db, TableName.UPLOAD_STORE, ColumnsUpload.IS_CAMERA, " " + ColumnsType.INT + " ", " DEFAULT 0");
        vAlterAddColumnToTable(db, TableName.UPLOAD_STORE, ColumnsUpload.LOCATION, " " + ColumnsType.TEXT + " ", " DEFAULT '' ");
        vAlterAddColumnToTable(db, TableName.UPLOAD_STORE, ColumnsUpload.IS_HIGHLITED, " " + ColumnsType.INT + " ", " DEFAULT 0");
        vAlterAddColumnToTable(db, TableName.UPLOAD_STORE, ColumnsUpload.DEVICE_ID, " " + ColumnsType.TEXT + " ", " DEFAULT '' ");


        vAlterAddColumnToTable(db, TableName.UPLOADED_FILES, ColumnsUpload.DATE_CREATED, " " + ColumnsType.INT + " ", " DEFAULT 0");
        vAlterAddColumnToTable(db, TableName.UPLOADED_FILES, ColumnsUpload.DURATION, " " + ColumnsType.INT + " ", " DEFAULT 0");
        vAlterAddColumnToTable(db, TableName.UPLOADED_FILES, ColumnsUpload.IS_CAMERA, " " + ColumnsType.INT + " ", " DEFAULT 0");
        vAlterAddColumnToTable(db, TableName.UPLOADED_FILES, ColumnsUpload.LOCATION, " " + ColumnsType.TEXT + " ", " DEFAULT '' ");
        vAlterAddColumnToTable(db, TableName.UPLOADED_FILES, ColumnsUpload.IS_HIGHLITED, " " + ColumnsType.INT + " ", " DEFAULT 0");
        vAlterAddColumnToTable(db, TableName.UPLOADED_FILES, ColumnsUpload.DEVICE_ID, " " + ColumnsType.TEXT + " ", " DEFAULT '' ");

        // Rows that existed before this column was added read FILE_DELETED as the text '1', not as
        // a number.
        vAlterAddColumnToTable(db,TableName.DATA_EXPORTED,ColumnsDataExported.FILE_DELETED," " + ColumnsType.TEXT + " "," DEFAULT '1' ");

        vAlterAddColumnToTable(db,TableName.ITEMS_DELETED,ColumnsDeletedItems.FILE_TYPE," " + ColumnsType.TEXT + " "," DEFAULT '1' ");

    }

    // SQLite has no "add column if not exists", so any exception is taken to mean the column is
    // already there. That lets every upgrade re-run all alters. Example: "alter table uploadstore
    // add column DateCreated  INTEGER  DEFAULT 0".
    private void vAlterAddColumnToTable(SQLiteDatabase db, String TableName, String Column, String ColumnType, String DefualtValue) {
        try {
            String sAlter = "alter table " + TableName + " add column " + Column + " " + ColumnType + DefualtValue;
            db.execSQL(sAlter);
            mLog.Log("DataBaseHandler ::Alter:: TableName: " + TableName + " Add Column: " + Column);

        } catch (Exception ex) {
            System.out.print("");
            mLog.Log("DataBaseHandler ::Alter:: TableName: " + TableName + " Column: " + Column + " Existed");
        }
    }

    public boolean bCheckDataBaseExistance(String sDBFilePath) {
        SQLiteDatabase checkDB = null;
        try {
            // Opening read-only is only a probe. NO_LOCALIZED_COLLATORS lets a file without
            // Android locale metadata still open. Any SQLiteException, including an unreadable
            // file, counts as "does not exist".
            checkDB = SQLiteDatabase.openDatabase(sDBFilePath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLiteException e) {
            // database doesn't exist yet.
            mLog.Log("DataBaseHandler::bCheckDataBaseExistance:: DB NOT EXISTS");
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    /**
     * description >> open writable DB connection
     */


    public DataBaseHandler openDBConnection() {

        // All instances share two static connections guarded by this lock: the database named
        // GCloudDB always uses the primary one, and any other name uses the secondary one.
        // Exceptions are only logged and this is still returned, so _localDBConnection may stay
        // null or keep pointing at the previous connection.
        synchronized (oLockObject) {
            try {
                Log.d("DataBaseHadler","openDBConnection ... START_SCANNER");

                if(mDBName.equals("GCloudDB"))
                {
                    if(_localPrimaryDBConnection == null){

                        Log.d("DataBaseHadler", "openDBConnection ... _localPrimaryDBConnection == NULL");

                        _localPrimaryDBConnection = this.getWritableDatabase();
                        Log.d("DataBaseHadler", "openDBConnection ... sucess Get DB object ... ");
                    }

                    _localDBConnection = _localPrimaryDBConnection;
                    Log.d("DataBaseHadler", "openDBConnection ... sucess Get DB object ... " + _localPrimaryDBConnection.getPath());
                }

                else {

                    // The secondary connection is reopened when none exists, when the name parsed
                    // from its path differs from mDBName, or when isSecondaryDBModified was set.
                    // The flag is cleared once a new connection is obtained.
                    if (_localSecondaryDBConnection == null ||
                            !ParseDBName(_localSecondaryDBConnection.getPath()).equals(mDBName)||
                            isSecondaryDBModified ){

                        _localSecondaryDBConnection = this.getWritableDatabase();;
                        isSecondaryDBModified = false;

                    }

                    _localDBConnection = _localSecondaryDBConnection;
                }
                Log.d("DataBaseHadler","openDBConnection ... EXIT TWO CONDITIONS ");

            } catch (Exception ex) {

                Log.d("DataBaseHadler","openDBConnection ... Exception : "+ex.getMessage());
                mLog.Log("DataBaseHandler::openDBConnection:: Ex:" + ex.getMessage());

            }

            Log.d("DataBaseHadler","openDBConnection ... END");
            return this;
        }
    }


    public void vCloseDBConnection() {

    }

    // Closes both shared connections and nulls them, so the next openDBConnection opens fresh
    // ones. Clearing the flag keeps a pending reopen request from outliving the close.
    public static void forceCloseDBConnections()
    {
        isSecondaryDBModified = false;
        GSUtilities.closeRes(_localPrimaryDBConnection);
        GSUtilities.closeRes(_localSecondaryDBConnection);
        _localPrimaryDBConnection = null;
        _localSecondaryDBConnection = null;
    }


    // Each loop leaves a trailing " ," that is cut by deleting the last two characters. For
    // {"A","B"} on table T this builds "INSERT INTO T (A ,B) VALUES(  ? , ?)". Fields must hold at
    // least one entry; otherwise the cut eats " (" from the prefix.
    public static String createInsert(String TableName, String[] Fields) {
        StringBuilder sb = new StringBuilder();

        sb.append("INSERT INTO ").append(TableName).append(" (");

        for (String elem : Fields) {
            sb.append(elem).append(" ,");
        }
        int DeletePos = sb.length();
        sb.delete(DeletePos - 2, DeletePos);


        sb.append(") VALUES( ");

        for (int i = 0; i < Fields.length; i++) {
            sb.append(" ? ,");
        }
        DeletePos = sb.length();
        sb.delete(DeletePos - 2, DeletePos);

        sb.append(")");
        return sb.toString();
    }

    public List<String> sGetTableList() {
        List<String> lstTableNames = new ArrayList<String>();

        Cursor cursor = null;
        try {
            // sqlite_master lists every table, including internal ones such as android_metadata
            // when present. On error the list returned holds whatever was read so far.
            cursor = _localDBConnection.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
            while (cursor.moveToNext()) {
                lstTableNames.add(cursor.getString(0));
            }

        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::sGetTableList:: "  + mUtility.getErrorMessage(getClass(), ex));
        }
        finally {
            GSUtilities.closeRes(cursor);
        }

        return lstTableNames;
    }

    // These helpers use the connection chosen by the last openDBConnection call. The caller owns
    // any returned Cursor and must close it.
    public Cursor runSelectQuery(String sSelectionQuery) {
        return _localDBConnection.rawQuery(sSelectionQuery, null);
    }

    public Cursor runSelectQueryWithParams(String sSelectionQuery, String[] sArrSelectionParams) {
        return _localDBConnection.rawQuery(sSelectionQuery, sArrSelectionParams);
    }

    public int runUpdateQuery(String TableName, ContentValues mContentValues, String sWhereStatment, String[] sArgsStatment) {

        return _localDBConnection.update(TableName, mContentValues, sWhereStatment, sArgsStatment);

    }

    public int runDeleteQuery(String TableName, String sWhereStatment, String[] sArgsStatment) {
        return _localDBConnection.delete(TableName, sWhereStatment, sArgsStatment);
    }


    public long runInsertQuery(String TableName, ContentValues mContentValues)

    {
        return _localDBConnection.insert(TableName, null, mContentValues);

    }


}
