package com.obrono.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import com.obrono.Entity.NotificationCenterItems;
import com.obrono.timeline.BackupItem;
import com.obrono.timeline.RestoreCacheFiles;
import com.obrono.timeline.SampleParser;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens the application database and holds the schema for the upload, pending, DataExported,
 * DeletedItems and notification tables, along with reads and writes for DataExported and
 * notification rows. Every query in the methods below goes through _localDBConnection.
 */
public class DataBaseHandler extends SQLiteOpenHelper {

    public static final String TAQ = "DataBaseHandler";
    public static boolean isSecondaryDBModified = false;
    public static Boolean bSuccessInsert = false;

    public static long lMinimumDateForTimeLine = 1262353830000l;
    public static long lMaxDateForTimeLine = 4073796509000l;

    private static final Object oLockObject = new Object();

    public boolean isMigratedDevice = true;
    private static SQLiteDatabase _localPrimaryDBConnection = null;
    private static SQLiteDatabase _localSecondaryDBConnection = null;
    private SQLiteDatabase _localDBConnection = null;
    private String mDBName;
    private G9Log mLog;
    private Context mContext;
    private G9SharedPreferences mSharedPreferences;
    private G9Utility mUtility;
    private FileCacheUtility mCacheUtility;
    private RestoreCacheFiles mRestoreCacheFiles;

    // region 'DataBaseHandler' Ctor Overloads
    public DataBaseHandler(Context context) {
        this(context, "GCloudDB");
    }

    public DataBaseHandler(Context context, String databaseName) {
        // The version passed here is the schema version that SQLiteOpenHelper compares with the
        // one stored in the database file. The VER_RELEASE constants below record which version
        // each release used.
        super(context, databaseName, null, CUR_DATABASE_VERSION);

        mDBName = databaseName;
        mContext = context;
        mLog = new G9Log();
        mLog.prepareLogSession(getClass());
        mSharedPreferences = G9SharedPreferences.getInstance(mContext);
        mUtility = new G9Utility(mContext);
        mCacheUtility = FileCacheUtility.getInstance(mContext);
        mRestoreCacheFiles = new RestoreCacheFiles(mContext);
    }
    //endregion

    private static final int CUR_DATABASE_VERSION = 8;
    private static final int VER_RELEASE_GCLOUD_4 = 1;
    private static final int VER_RELEASE_GCLOUD_5 = 5;
    private static final int VER_RELEASE_GCLOUD_5_1 = 7;
    private static final int VER_RELEASE_GCLOUD_6 = 8;

    @Override
    public void onCreate(SQLiteDatabase db) {

        mLog.Log(TAQ + "::onCreate :: ");

        if (!bCheckDataBaseExistance(mDBName)) {
            createTables(db);
        }
    }

    private void createTables(SQLiteDatabase db) {
        // A single try covers every table, so an exception stops the remaining tables from being
        // created. IF NOT EXISTS lets this run again over tables that already exist.
        try {
            LinkedHashMap<String, String> mapUploadStoreTable = getMapUploadTable();
            createTable(db, "uploadstore", mapUploadStoreTable);
            mLog.Log(TAQ + "::onCreate :: Success creating Upload Store Table");

            LinkedHashMap<String, String> mapUploadFilesTable = getMapUploadTable();
            createTable(db, "uploadedfile", mapUploadFilesTable);
            mLog.Log(TAQ + "::onCreate :: Success creating Uploaded Files Table");

            LinkedHashMap<String, String> mapPendingThumbTable = getMapPendingTable();
            createTable(db, "PendingItems", mapPendingThumbTable);
            mLog.Log(TAQ + "::onCreate :: Success creating Pending Thumb Table");

            LinkedHashMap<String, String> mapBackUpTimeLineTable = getMapExportedTable();
            createTable(db, "DataExported", mapBackUpTimeLineTable);
            mLog.Log(TAQ + "::onCreate :: Success creating BackUp Timeline Table");

            LinkedHashMap<String, String> mapItemsDeleted = getMapItemsDeletedTable();
            createTable(db, "DeletedItems", mapItemsDeleted);
            mLog.Log(TAQ + "::onCreate :: Success creating DeletedItems Table");

            LinkedHashMap<String, String> mapNotificationTable = getMapNotificationTable();
            createTable(db, "notification", mapNotificationTable);
            mLog.Log(TAQ + "::onCreate :: Success creating Notification Table");

        } catch (Exception e) {
            mLog.Log(TAQ + "::onCreate :: Exception :: " + mUtility.getErrorMessage(getClass(), e));
        }
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Columns of the upload tables (uploadstore and uploadedfile)
     */
    private LinkedHashMap<String, String> getMapUploadTable() {

        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("FileNameBase64", "TEXT");
        map.put("ChunkUploaded", "TEXT");
        map.put("FileAbsolutePath", "TEXT");
        map.put("FileChunk", "TEXT");
        map.put("FileCount", "TEXT");
        map.put("UploadID", "TEXT");
        map.put("LastDateModified", "TEXT");
        map.put("FileVersion", "TEXT");
        map.put("FileMD5", "TEXT");
        map.put("FileLength", "TEXT");
        map.put("AppName", "TEXT");
        map.put("PackageName", "TEXT");
        map.put("IsProcessed", "TEXT");
        map.put("IsFolder", "TEXT");
        map.put("MessagesDates", "TEXT");
        map.put("FileVirtualPath", "TEXT");
        map.put("FileBackupDate", "INTEGER");
        map.put("FileType", "INTEGER");
        map.put("FileMemorySource", "INTEGER");
        map.put("FileFlags", "INTEGER");
        map.put("DateCreated", "INTEGER");
        map.put("Duration", "INTEGER");
        map.put("IsCamera", "INTEGER");
        map.put("Location", "TEXT");
        map.put("IsHighlited", "INTEGER");
        map.put("DeviceId", "TEXT");
        return map;
    }

    private LinkedHashMap<String, String> getMapPendingTable() {

        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("FileAbsolutePath", "TEXT");
        map.put("PATH_THUMB", "TEXT");
        map.put("PATH_DEST", "TEXT");
        map.put("MODIFICATION", "TEXT");
        map.put("FileLength", "TEXT");
        map.put("PENDINDG_TYPE", "TEXT");
        return map;
    }

    private LinkedHashMap<String, String> getMapNotificationTable() {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

        map.put("id", "TEXT");
        map.put("type", "TEXT");
        map.put("title", "TEXT");
        map.put("content", "TEXT");
        map.put("actions", "TEXT");
        map.put("read_status", "TEXT");
        map.put("has_image", "TEXT");
        map.put("img_url", "TEXT");
        map.put("action_data", "TEXT");
        map.put("creation_date", "TEXT");
        return map;
    }


    private LinkedHashMap<String, String> getMapExportedTable() {

        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("FILE_TYPE", "TEXT");
        map.put("COUNT", "TEXT");
        map.put("TIME_STAMP", "TEXT");
        map.put("PATH", "TEXT");
        map.put("IS_UPLOADED", "TEXT");
        map.put("SAMPLE", "TEXT");
        map.put("FILE_DELETED", "TEXT");
        return map;
    }

    private LinkedHashMap<String, String> getMapItemsDeletedTable() {

        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("PATH", "TEXT");
        map.put("FILE_TYPE", "TEXT");
        return map;
    }

    /**
     * Example: {PATH: TEXT, FILE_TYPE: TEXT} gives "CREATE TABLE IF NOT EXISTS DeletedItems (
     * PATH  TEXT  ,  FILE_TYPE  TEXT  ) ". The LinkedHashMap keeps the put order, so that is the
     * column order. An empty map leaves the statement without its closing parenthesis. Names are
     * concatenated rather than bound, so only fixed names belong here.
     */
    private void createTable(SQLiteDatabase db, String tableName, LinkedHashMap<String, String> map) {

        String commandSql = "CREATE TABLE IF NOT EXISTS " + tableName + " ( ";
        int count = 0;
        for (Map.Entry<String, String> item : map.entrySet()) {

            String colmunName = " " + item.getKey() + " ";
            String colmunType = " " + item.getValue() + " ";
            commandSql += colmunName + colmunType;
            count++;
            if (map.size() == count)
                commandSql += " ) ";
            else
                commandSql += " , ";
        }

        db.execSQL(commandSql);
    }

    /**
     * Replace a row in table DataExported (delete then insert); this table contain the count of files exported <br>
     * <br>
     * File(s) types are :: <br>
     * 2 => sms; 3=> contacts; 4 => callog
     */
    public void vInsertBackItem(BackupItem item) {
        // The row is deleted before the insert so that each (TIME_STAMP, FILE_TYPE) pair has at
        // most one row, because the table has no unique constraint. The two steps run outside a
        // transaction and have separate catches, so the insert is still tried when the delete
        // fails.
        try {
            String whereClause = "TIME_STAMP=? AND FILE_TYPE =? ";
            String[] whereArgs = new String[]{item.getTimestamp(), item.getFileType()};
            _localDBConnection.delete("DataExported", whereClause, whereArgs);
        } catch (Exception ex) {
            mLog.Log(TAQ + "::insertBackItem :: Exception " + mUtility.getErrorMessage(getClass(), ex));
        }

        try {
            ContentValues values = getValuesDataExported(item);
            _localDBConnection.insert("DataExported", null, values);
        } catch (Exception ex) {

            mLog.Log(TAQ + "::insertBackItem:: " + ex.getMessage());
        }
    }

    /**
     * helper method to fill the ContentValues for DataExported table
     *
     * @param item BackupItem
     * @return ContentValues
     */
    private ContentValues getValuesDataExported(BackupItem item) {
        ContentValues cv = new ContentValues();
        cv.put("FILE_TYPE", item.getFileType());
        cv.put("COUNT", item.getCount());
        cv.put("TIME_STAMP", item.getTimestamp());
        cv.put("PATH", item.getFilePath());
        // IS_UPLOADED is written as "0" when isUpload() is true and as "1" when it is false.
        // FILE_DELETED follows the same rule. getDifferentFiles and vUpdateBackItemPath read and
        // write "1" under this same rule, so all of them must change together.
        cv.put("IS_UPLOADED", item.isUpload() ? "0" : "1");
        cv.put("SAMPLE", item.getSample());
        cv.put("FILE_DELETED", item.isDeleted() ? "0" : "1");
        return cv;
    }

    private ContentValues getValuesNotification(NotificationCenterItems item) {
        ContentValues cv = new ContentValues();
        cv.put("id", item.getId());
        cv.put("type", item.getType());
        cv.put("title", item.getTitle());
        cv.put("content", item.getContent());
        cv.put("actions", item.getAction());
        cv.put("read_status", item.getReadState());
        cv.put("has_image", item.getHasImage());
        cv.put("img_url", item.getImgUrl());
        cv.put("action_data", item.getActionData());

        return cv;
    }

    //region insert, update, select for Notification
    public void insertNotification(List<NotificationCenterItems> notiList) {
        for (NotificationCenterItems item : notiList) {
            ContentValues cv = getValuesNotification(item);
            _localDBConnection.insert("notification", null, cv);
        }
    }

    /**
     * insert one item
     *
     * @param notiItem item to be inserted
     * @return the row id of the inserted item, or -1 on error
     */
    public long insertNotification(NotificationCenterItems notiItem) {

        ContentValues cv = getValuesNotification(notiItem);

        return _localDBConnection.insert("notification", null, cv);
    }


    public List<NotificationCenterItems> selectNotification() {
        Cursor cursor = null;
        List<NotificationCenterItems> mNotiList = new ArrayList<>();
        try {
            String orderBy = "creation_date ASC ";
            // Rows are ordered by the text value of creation_date. getValuesNotification does not
            // write creation_date, so rows stored through it keep a null creation_date.
            cursor = _localDBConnection.query("notification", null, null,
                    null, null, null, orderBy);

            int idIndex;
            int typeIndex;
            int contentIndex;
            int actionsIndex;
            int statusIndex;
            int hasImageIndex;
            int imgUrlIndex;
            int actionDataIndex;
            int tilteIndex;

            if (cursor.moveToFirst()) {
                do {
                    NotificationCenterItems nItems = new NotificationCenterItems();
                    idIndex = cursor.getColumnIndex("id");
                    typeIndex = cursor.getColumnIndex("type");
                    tilteIndex = cursor.getColumnIndex("title");
                    contentIndex = cursor.getColumnIndex("content");
                    actionsIndex = cursor.getColumnIndex("actions");
                    statusIndex = cursor.getColumnIndex("read_status");
                    hasImageIndex = cursor.getColumnIndex("has_image");
                    imgUrlIndex = cursor.getColumnIndex("img_url");
                    actionDataIndex = cursor.getColumnIndex("action_data");

                    nItems.setId(cursor.getString(idIndex));
                    nItems.setType(cursor.getString(typeIndex));
                    nItems.setTitle(cursor.getString(tilteIndex));
                    nItems.setContent(cursor.getString(contentIndex));
                    nItems.setAction(cursor.getString(actionsIndex));
                    nItems.setReadState(cursor.getString(statusIndex));
                    nItems.setHasImage(cursor.getString(hasImageIndex));
                    nItems.setImgUrl(cursor.getString(imgUrlIndex));
                    nItems.setActionData(cursor.getString(actionDataIndex));
                    mNotiList.add(nItems);
                } while (cursor.moveToNext());
            }//end if
        } catch (Exception e) {

            mLog.Log(TAQ + "::getNotificationItems:: " + mUtility.getErrorMessage(getClass(), e));
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(cursor);
        }

        return mNotiList;
    }

    /**
     * Every field from getValuesNotification is overwritten, including read_status. The caller's
     * item must therefore carry the read state it wants stored. All rows with this id are updated.
     */
    public void updateNotification(NotificationCenterItems oNotiItem) {
        ContentValues cv = getValuesNotification(oNotiItem);
        String whereClause = "id =?";
        String[] whereArgs = new String[]{oNotiItem.getId()};
        _localDBConnection.update("notification", cv, whereClause, whereArgs);
    }

    /**
     * The count is the number of rows whose read_status is exactly "0".
     */
    public int selectUnreadNotificationCount() {

        int count = 0;
        String whereClause = "read_status=? ";
        String[] whereArgs = new String[]{"0"};
        Cursor cursor = _localDBConnection.query("notification", null, whereClause, whereArgs, null, null, null);
        count = cursor.getCount();
        GSUtilities.closeRes(cursor);
        return count;
    }

    /**
     * insert every notification whose id is not stored yet, marked as unread, and increase the badges count
     * for each inserted one
     */
    public void checkIfNeedUpdateOrInsert(List<NotificationCenterItems> nList) {

        String whereClause;
        int currBadgeCount = mSharedPreferences.getPreferences("NotificationCount", 0);

        for (NotificationCenterItems item : nList) {
            Cursor cursor = null;
            try {

                whereClause = "id=? ";
                String[] whereArgs2 = new String[]{item.getId()};
                cursor = _localDBConnection.query("notification", null, whereClause, whereArgs2, null, null, null);

                // An id that is already stored is never overwritten here. Only new ids are
                // inserted.
                if (cursor.getCount() > 0) {
                    continue;
                }
                // "0" is the unread value that selectUnreadNotificationCount counts.
                item.setReadState("0");
                long state = insertNotification(item);
                // insert returns the new row id, or -1 on failure, so only rows that were stored
                // raise the badge count.
                if (state > 0) {
                    currBadgeCount++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // This runs in finally, so the badge count is saved after every item, including
                // items skipped by the continue above and items whose insert threw.
                mSharedPreferences.setPreferences("NotificationCount", currBadgeCount);
                GSUtilities.closeRes(cursor);
            }
        }
    }

    //endregion


    /**
     * this method insert file that is added or update count for file
     *
     * @param bulkList array of backupItems
     */
    public void insertUpdateItems(List<BackupItem> bulkList) {
        for (BackupItem b : bulkList) {

            Cursor cursor = null;
            try {
                String whereClause = "TIME_STAMP=? AND FILE_TYPE =? ";
                String[] whereArgs = new String[]{b.getTimestamp(), b.getFileType()};
                cursor = _localDBConnection.query("DataExported", null, whereClause, whereArgs, null, null, null);
                if (cursor.getCount() <= 0) {
                    vInsertBackItem(b);
                    continue;
                }
                // The stored and incoming counts are added together. For example, a stored "5" and
                // an incoming "3" write "8". A count that is not numeric throws
                // NumberFormatException, which is caught below, so this item is skipped. The
                // caller's BackupItem is changed through setCount and setSample.
                cursor.moveToFirst();
                String count = cursor.getString(cursor.getColumnIndex("COUNT"));
                int lCount = Integer.valueOf(count);
                lCount += Integer.valueOf(b.getCount());
                b.setCount(String.valueOf(lCount));
                // For file type "4" the SAMPLE text is merged by SampleParser instead of being
                // replaced.
                if (b.getFileType().equals("4")) {
                    String sample = cursor.getString(cursor.getColumnIndex("SAMPLE"));
                    SampleParser parser = new SampleParser();
                    sample = parser.getCountCallLogs(sample, b.getSample());
                    b.setSample(sample);
                }
                vUpdateBackItem(b);

            } catch (Exception e) {
                mLog.Log(TAQ + "::insertUpdateItems:: " + mUtility.getErrorMessage(getClass(), e));
            }
            //just for handling the closing point, even if there is an error in the above try/catch
            finally {
                GSUtilities.closeRes(cursor);
            }
        }
    }

    /**
     * update file path of an item and mark it with IS_UPLOADED = "1"
     *
     * @param date long timeStamp of backItem
     * @param oFileType file type of the item; SMS, CONTACT..
     * @param sFilePath the new file path
     */
    public void vUpdateBackItemPath(long date, String oFileType, String sFilePath) {
        ContentValues cv = new ContentValues();
        cv.put("PATH", sFilePath);
        cv.put("IS_UPLOADED", "1");
        String whereClause = "TIME_STAMP=? AND FILE_TYPE =? ";
        // TIME_STAMP is a TEXT column, so the decimal form of date must match the stored text
        // exactly. For example, 1500000000000 matches only "1500000000000".
        String[] whereArgs = new String[]{String.valueOf(date), oFileType};
        _localDBConnection.update("DataExported", cv, whereClause, whereArgs);
    }

    /**
     * method used to update the row of a backupItem for that date and that type
     *
     * @param item item to be updated
     */
    public void vUpdateBackItem(BackupItem item) {

        ContentValues cv = getValuesDataExported(item);
        // This only rewrites a row that already exists. When no row matches, nothing is inserted.
        String whereClause = "TIME_STAMP =? AND FILE_TYPE =? ";
        String[] whereArgs = new String[]{item.getTimestamp(), item.getFileType()};
        _localDBConnection.update("DataExported", cv, whereClause, whereArgs);
    }

    /**
     * method use for deleting the DataExported rows of the selected file types
     *
     * @return int :  the number of deleted rows, 0 on failure
     */
    public int vDeleteBackItem(boolean bContact, boolean bSMS, boolean bCallog) {
        int nDeleteResult = 0;
        ArrayList<String> oFileTypes = new ArrayList<String>();

        if (bContact)
            oFileTypes.add("3");

        if (bSMS)
            oFileTypes.add("2");

        if (bCallog)
            oFileTypes.add("4");
        try {

            // one placeholder per selected file type
            StringBuilder sPlaceHolders = new StringBuilder();
            for (int i = 0; i < oFileTypes.size(); i++) {
                sPlaceHolders.append(i == 0 ? "?" : ",?");
            }
            String sWhereClause = "FILE_TYPE IN (" + sPlaceHolders + ") ";
            // The arguments are the type codes in the order the flags are checked: contacts, then
            // SMS, then call log.
            String[] oWhereAtt = oFileTypes.toArray(new String[oFileTypes.size()]);
            nDeleteResult = _localDBConnection.delete("DataExported", sWhereClause, oWhereAtt);

            if (nDeleteResult < 0) {
                mLog.Log(TAQ + "::nUpdateFile:: Failed to Update Row ... nResult :  " + nDeleteResult);
            } else {
                mLog.Log(TAQ + "::nUpdateFile:: Update Row Succedde ... nResult : " + nDeleteResult);
            }// else
        } catch (Exception ex) {
            mLog.Log(TAQ + "::vDeleteFile:: Ex:" + ex.getMessage());
        }// catch
        return nDeleteResult;
    }

    /**
     * insert Bulk of files in the Data base using Compiled insert statement through transaction
     *
     * @param oValues the list which must be inserted
     * @return true if insert succeeded else otherwise
     */
    public boolean bAddBulkBackUpItems(List<BackupItem> oValues) {
        boolean bResult = false;
        mLog.Log(TAQ + "::bAddBulkBackUpItems:: BEGIN ");
        try {
            bResult = true;

            String[] colNames = new String[]{"FILE_TYPE", "COUNT", "TIME_STAMP", "PATH",
                    "IS_UPLOADED", "SAMPLE", "FILE_DELETED"};
            String sSql = createInsert("DataExported", colNames);
            if (!bCheckDataBaseExistance(mDBName)) {
                openDBConnection();
            }
            _localDBConnection.beginTransaction();

            // precompiledStatement
            SQLiteStatement oStatement = _localDBConnection.compileStatement(sSql);
            List<String> oColumnsName = Arrays.asList(colNames);
            for (BackupItem item : oValues) {
                // A failing row is logged and skipped without ending the loop, so the transaction
                // is still committed with every other row. bindString throws on a null value, so
                // an item with a null field is dropped here.
                try {
                    // The statement is reused for every item, so earlier bindings are cleared
                    // before the next row is bound.
                    oStatement.clearBindings();

                    // Bind positions are 1-based in SQLite, so each value goes to its column's
                    // index in colNames plus one; for example TIME_STAMP is at index 2 and binds
                    // to parameter 3. The order of colNames must stay the same as the one passed
                    // to createInsert.
                    oStatement.bindString(oColumnsName.indexOf("FILE_TYPE") + 1, item.getFileType());
                    oStatement.bindString(oColumnsName.indexOf("COUNT") + 1, item.getCount());
                    oStatement.bindString(oColumnsName.indexOf("TIME_STAMP") + 1, item.getTimestamp());
                    oStatement.bindString(oColumnsName.indexOf("PATH") + 1, item.getFilePath());
                    oStatement.bindString(oColumnsName.indexOf("IS_UPLOADED") + 1, item.isUpload() ? "0" : "1");
                    oStatement.bindString(oColumnsName.indexOf("SAMPLE") + 1, item.getSample());
                    oStatement.bindString(oColumnsName.indexOf("FILE_DELETED") + 1, item.isDeleted() ? "0" : "1");

                    oStatement.executeInsert();
                } catch (Exception ex) {
                    mLog.Log(TAQ + "::bAddBulkBackUpItems:: Exception when excuting the file :::  " +
                            item.getFilePath() + "Ex.Message ::: " + ex.getMessage());
                }
            }// for_each

            // The transaction is marked successful even when some rows were skipped above. It
            // rolls back only when an exception reaches the outer catch.
            _localDBConnection.setTransactionSuccessful();
            _localDBConnection.endTransaction();
            mLog.Log(TAQ + "::bAddBulkBackUpItems:: END ");
        } catch (Exception ex) {
            bResult = false;
            mLog.Log(TAQ + "::bAddBulkBackUpItems:: Excpetion :::  " + ex.getMessage());
            try {
                // This ends the transaction when the failure came after beginTransaction. Any
                // exception thrown by endTransaction itself is logged and otherwise ignored.
                _localDBConnection.endTransaction();
            } catch (Exception e) {
                mLog.Log(TAQ + "::bAddBulkBackUpItems:: Exception when excuting :   Ex.Message ::: " + e.getMessage());
            }
        }
        return bResult;
    }

    public boolean updateCountBackItem(BackupItem item, String callType) {
        Cursor cursor = null;
        boolean isUpdated = false;
        try {
            String whereClause = "TIME_STAMP=? AND FILE_TYPE =? ";
            String[] whereArgs = new String[]{item.getTimestamp(), item.getFileType()};
            cursor = _localDBConnection.query("DataExported", null, whereClause, whereArgs, null, null, null);

            // When no row matches, moveToFirst returns false and the getString call throws. The
            // exception is caught, and the method returns false.
            cursor.moveToFirst();

            // get the count of that row

            String count = cursor.getString(cursor.getColumnIndex("COUNT"));
            int lCount = Integer.valueOf(count);
            // When the count drops from "1" to 0, the row goes through setBackItemDeleted instead
            // of being updated.
            lCount--;
            if (lCount == 0) {
                isUpdated = setBackItemDeleted(item.getFileType(), Long.valueOf(item.getTimestamp()));
            } else {
                ContentValues cv = new ContentValues();
                cv.put("COUNT", String.valueOf(lCount));

                if (item.getFileType().equals("4")) {
                    String sample = cursor.getString(cursor.getColumnIndex("SAMPLE"));
                    SampleParser parser = new SampleParser();
                    sample = parser.decreamentCountCallLogs(sample, callType);
                    cv.put("SAMPLE", sample);
                }

                int updated = _localDBConnection.update("DataExported", cv, whereClause, whereArgs);
                if (updated > 0) {
                    isUpdated = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return isUpdated;
    }

    /**
     * get the paths of all rows marked with IS_UPLOADED = "1"
     *
     * @return array list of file paths
     */
    public List<String> getDifferentFiles() {
        List<String> paths = new ArrayList<String>();
        Cursor cursor = null;

        try {
            String whereClause = "IS_UPLOADED = ? ";
            String[] whereArgs = new String[]{"1"};

            cursor = _localDBConnection.query("DataExported", null, whereClause, whereArgs,
                    null, null, null, null);

            // The query starts before the first row, so moveToNext reaches every row. Null or
            // empty paths are left out of the result.
            while (cursor.moveToNext()) {

                String path = cursor.getString(cursor.getColumnIndex("PATH"));
                if (!GSUtilities.isNullOrEmpty(path)) {
                    paths.add(path);
                }
            }
        } catch (Exception ex) {
            mLog.Log(TAQ + "::getDifferentFiles:: " + mUtility.getErrorMessage(getClass(), ex));
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return paths;
    }

    /**
     * get the count for a file in the current day
     *
     * @return BackupItem
     */
    public BackupItem sGetCountsBackupItemForCurrentDay(long date, String sFileType) {
        Cursor cursor = null;
        String sDate = String.valueOf(date);
        BackupItem item = null;
        try {
            String whereClause = "TIME_STAMP = ? AND FILE_TYPE = ? ";
            String[] whereArgs = new String[]{sDate, sFileType};
            cursor = _localDBConnection.query("DataExported", null, whereClause, whereArgs, null, null, null, null);

            // When no row matches, the getString calls throw and the exception is caught, so the
            // method returns null. The returned item carries an empty file type and sample and
            // isUpload false, not the stored values.
            cursor.moveToFirst();

            int countIndex = cursor.getColumnIndex("COUNT");
            int pathIndex = cursor.getColumnIndex("PATH");
            item = new BackupItem("", cursor.getString(countIndex), sDate, cursor.getString(pathIndex), false, "");

        } catch (Exception e) {
            mLog.Log(TAQ + "::sGetCountsBackupItemForCurrentDay:: " + mUtility.getErrorMessage(getClass(), e));
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return item;
    }


}
