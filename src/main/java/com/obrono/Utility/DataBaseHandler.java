/*
 * Stores and queries the app's local SQLite records in one helper: files waiting to upload and
 * files already uploaded, exported contact, message and call-log counts, deleted items,
 * notifications and pending thumbnails. From these records it also builds the timeline, gallery
 * and calendar views. The helper creates six tables on first open; on a version change it creates
 * any missing tables and adds any missing columns. Connections are shared across the process:
 * openDBConnection points the instance field _localDBConnection at a static primary connection for
 * the name "GCloudDB", or at a static secondary connection for any other name, under one lock. The
 * query and update methods outside onCreate and onUpgrade read that field, so openDBConnection
 * must run first. Timeline and gallery reads merge uploadedfile rows, reported as uploaded, with
 * uploadstore rows, reported as not uploaded, filtered by FileFlags 0 or 5, by the type codes -99
 * and -100, and by camera-only and device filters.
 */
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
import com.obrono.timeline.PendingItem;
import com.obrono.timeline.SampleParser;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import android.annotation.SuppressLint;
import android.util.Log;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import java.util.HashMap;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.util.SparseArray;
import com.obrono.timeline.ResponseItem;
import android.database.DatabaseUtils;
import java.io.File;
import android.database.MatrixCursor;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Locale;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import android.database.sqlite.SQLiteException;
import org.apache.commons.io.FileUtils;

public class DataBaseHandler extends SQLiteOpenHelper {

    /**
     * Prefix for this class's log lines; other messages use a literal "DataBaseHandler::" prefix
     * instead.
     */
    public static final String TAQ = "DataBaseHandler";
    /**
     * Process-wide flag: when true, the next openDBConnection for any name other than "GCloudDB"
     * reopens the secondary connection and clears the flag. forceCloseDBConnections also clears
     * it.
     */
    public static boolean isSecondaryDBModified = false;
    /**
     * Process-wide flag set by the first successful vAddFile insert, so the "IsSuccessInsert"
     * preference is written only once per process.
     */
    public static Boolean bSuccessInsert = false;

    /**
     * Lower bound in milliseconds checked against DateCreated. getDateOperations and
     * getFirstOperationDate keep only values strictly above it, and getLastOperationDate drops
     * maxima that are not above it. It is public, static and mutable, so a change affects every
     * handler.
     */
    public static long lMinimumDateForTimeLine = 1262353830000l;
    /**
     * Upper bound in milliseconds: timeline and calendar queries keep only DateCreated values
     * strictly below it, and getDateOperations applies it to uploadedfile rows.
     */
    public static long lMaxDateForTimeLine = 4073796509000l;

    /**
     * Guards the two static connections in openDBConnection and forceCloseDBConnections, so
     * concurrent handlers never open or replace a connection at the same time.
     */
    private static final Object oLockObject = new Object();

    /**
     * Cleared only by onUpgrade, when upgrading from version 1 a database whose name is not
     * "GCloudDB"; it stays true otherwise.
     */
    public boolean isMigratedDevice = true;
    /**
     * Shared by every handler built for the name "GCloudDB"; it is created once and reused until
     * forceCloseDBConnections sets it back to null.
     */
    private static SQLiteDatabase _localPrimaryDBConnection = null;
    /**
     * Holds one connection for whichever non-primary database was opened last; openDBConnection
     * replaces it when another name is requested.
     */
    private static SQLiteDatabase _localSecondaryDBConnection = null;
    /**
     * Per-instance alias of the primary or secondary connection. It stays null until
     * openDBConnection succeeds, and queries made before that fail, most of them inside a catch
     * that logs the error.
     */
    private SQLiteDatabase _localDBConnection = null;
    /**
     * Used three ways: as the helper's database name, as the value compared with "GCloudDB" to
     * choose the connection, and as the path handed to bCheckDataBaseExistance.
     */
    private String mDBName;
    private G9Log mLog;
    private Context mContext;
    private G9SharedPreferences mSharedPreferences;
    private G9Utility mUtility;
    private FileCacheUtility mCacheUtility;
    private RestoreCacheFiles mRestoreCacheFiles;

    // region 'DataBaseHandler' Ctor Overloads
    public DataBaseHandler(Context context) {
        // Opens the default database name, which openDBConnection maps to the shared primary
        // connection.
        this(context, "GCloudDB");
    }

    public DataBaseHandler(Context context, String databaseName) {
        // Passing CUR_DATABASE_VERSION lets SQLiteOpenHelper call onCreate for a new file and
        // onUpgrade when the stored version is lower, so raising the constant triggers the upgrade
        // path.
        super(context, databaseName, null, CUR_DATABASE_VERSION);

        mDBName = databaseName;
        mContext = context;
        mLog = new G9Log();
        mLog.prepareLogSession(getClass());
        // Shared preferences hold the notification badge count, the "IsSuccessInsert" flag and the
        // "IsAllMigrated" flag that this class writes.
        mSharedPreferences = G9SharedPreferences.getInstance(mContext);
        mUtility = new G9Utility(mContext);
        // The cache utility supplies video transcode paths and frames when the timeline builders
        // create video entries.
        mCacheUtility = FileCacheUtility.getInstance(mContext);
        mRestoreCacheFiles = new RestoreCacheFiles(mContext);
    }
    //endregion

    private static final int CUR_DATABASE_VERSION = 8;
    private static final int VER_RELEASE_GCLOUD_4 = 1;
    private static final int VER_RELEASE_GCLOUD_5 = 5;
    private static final int VER_RELEASE_GCLOUD_5_1 = 7;
    private static final int VER_RELEASE_GCLOUD_6 = 8;

    /**
     * SQLiteOpenHelper calls this only when the database file has no schema version yet, which is
     * the first getWritableDatabase on a new file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        mLog.Log(TAQ + "::onCreate :: ");

        // The tables are created only when the name cannot be opened read-only as an existing
        // database file. Because every statement is CREATE TABLE IF NOT EXISTS, running
        // createTables again would still be harmless.
        if (!bCheckDataBaseExistance(mDBName)) {
            createTables(db);
        }
    }

    /**
     * Creates all six tables inside one try block, so a failure stops the remaining tables and is
     * only logged; onUpgrade calls this again, which adds any table that is still missing.
     */
    private void createTables(SQLiteDatabase db) {
        try {
            // Both upload tables use the same column map, so a row can be read by
            // getG9FileFromTable from either table and rows from both can be merged in the
            // timeline.
            LinkedHashMap<String, String> mapUploadStoreTable = getMapUploadTable();
            createTable(db, "uploadstore", mapUploadStoreTable);
            mLog.Log(TAQ + "::onCreate :: Success creating Upload Store Table");

            // A fresh map per table keeps the two definitions independent, although their contents
            // are identical.
            LinkedHashMap<String, String> mapUploadFilesTable = getMapUploadTable();
            createTable(db, "uploadedfile", mapUploadFilesTable);
            mLog.Log(TAQ + "::onCreate :: Success creating Uploaded Files Table");

            // PendingItems rows are read and written through getPendingItems, insertPendingItem,
            // deletePendingItem and isFilePending.
            LinkedHashMap<String, String> mapPendingThumbTable = getMapPendingTable();
            createTable(db, "PendingItems", mapPendingThumbTable);
            mLog.Log(TAQ + "::onCreate :: Success creating Pending Thumb Table");

            // DataExported holds one count row per TIME_STAMP and FILE_TYPE pair, which
            // vInsertBackItem and insertUpdateItems maintain.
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

        // LinkedHashMap keeps insertion order, so the table's columns are created in exactly this
        // order. getFilesPendingDeleted and lstGetUploadedFilesNamesBase64 read columns by
        // position (0 FileNameBase64, 2 FileAbsolutePath, 6 LastDateModified, 9 FileLength, 19
        // FileFlags), so reordering these lines would break them.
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
        // The INTEGER columns get numeric affinity, so the numeric strings that
        // getContentValuesUploadTable puts here are stored as integers and compared numerically in
        // the range queries.
        map.put("FileBackupDate", "INTEGER");
        map.put("FileType", "INTEGER");
        map.put("FileMemorySource", "INTEGER");
        map.put("FileFlags", "INTEGER");
        // DateCreated is the timeline's date column: every day, calendar and gallery query filters
        // and groups on it.
        map.put("DateCreated", "INTEGER");
        map.put("Duration", "INTEGER");
        // IsCamera and IsHighlited are stored as 1 or 0, and every reader tests them for equality
        // with 1.
        map.put("IsCamera", "INTEGER");
        map.put("Location", "TEXT");
        map.put("IsHighlited", "INTEGER");
        // DeviceId is filtered with "DeviceId like ?" in device-specific timeline queries; an
        // empty DeviceId marks the rows that getItemNotSetDeviceId returns.
        map.put("DeviceId", "TEXT");
        return map;
    }

    /**
     * Columns of the PendingItems table; the enum name of PendingItem.PendingType is stored in
     * PENDINDG_TYPE.
     */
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

    /**
     * All notification columns are TEXT, so read_status is compared with the string "0" and
     * creation_date holds the insert time in milliseconds as text.
     */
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


    /**
     * The flag columns IS_UPLOADED and FILE_DELETED hold the strings "0" or "1", as written by
     * getValuesDataExported and bAddBulkBackUpItems.
     */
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

    /**
     * DeletedItems pairs a PATH with a FILE_TYPE string. vInsertItemDeleted and
     * isFileExistInDeleteTable default the type to "1", and onUpgradeAlterTable adds the column
     * with the same default.
     */
    private LinkedHashMap<String, String> getMapItemsDeletedTable() {

        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("PATH", "TEXT");
        map.put("FILE_TYPE", "TEXT");
        return map;
    }

    /**
     * Builds one CREATE TABLE IF NOT EXISTS statement from the map in iteration order. For
     * example, a map of PATH TEXT and FILE_TYPE TEXT gives "CREATE TABLE IF NOT EXISTS
     * DeletedItems (  PATH  TEXT  ,  FILE_TYPE  TEXT  ) ". The map must not be empty, because the
     * closing parenthesis is added after the last entry.
     */
    private void createTable(SQLiteDatabase db, String tableName, LinkedHashMap<String, String> map) {

        String commandSql = "CREATE TABLE IF NOT EXISTS " + tableName + " ( ";
        int count = 0;
        for (Map.Entry<String, String> item : map.entrySet()) {

            String colmunName = " " + item.getKey() + " ";
            String colmunType = " " + item.getValue() + " ";
            commandSql += colmunName + colmunType;
            count++;
            // When count reaches the map size, the current entry is the last one, so the statement
            // is closed instead of getting another comma.
            if (map.size() == count)
                commandSql += " ) ";
            else
                commandSql += " , ";
        }

        // execSQL throws on an SQL error; the exception reaches createTables, which logs it and
        // skips the remaining tables.
        db.execSQL(commandSql);
    }

    /**
     * Replace a row in table DataExported (delete then insert); this table contain the count of files exported <br>
     * <br>
     * File(s) types are :: <br>
     * 2 => sms; 3=> contacts; 4 => callog
     */
    public void vInsertBackItem(BackupItem item) {
        try {
            String whereClause = "TIME_STAMP=? AND FILE_TYPE =? ";
            String[] whereArgs = new String[]{item.getTimestamp(), item.getFileType()};
            // Deleting first means this path leaves at most one row for the item's timestamp and
            // file type. The delete has its own try block, so the insert is still attempted when
            // the delete fails.
            _localDBConnection.delete("DataExported", whereClause, whereArgs);
        } catch (Exception ex) {
            mLog.Log(TAQ + "::insertBackItem :: Exception " + mUtility.getErrorMessage(getClass(), ex));
        }

        try {
            ContentValues values = getValuesDataExported(item);
            // insert returns -1 instead of throwing on a constraint error, so such a failure is
            // not logged here.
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
        // The same mapping is used for the delete-and-insert in vInsertBackItem and for the
        // full-row update in vUpdateBackItem, so both write identical column values.
        ContentValues cv = new ContentValues();
        cv.put("FILE_TYPE", item.getFileType());
        cv.put("COUNT", item.getCount());
        cv.put("TIME_STAMP", item.getTimestamp());
        cv.put("PATH", item.getFilePath());
        // IS_UPLOADED is "0" when isUpload() is true and "1" otherwise. setFileBackItemUploaded
        // writes "0", and getDifferentFiles selects the rows holding "1".
        cv.put("IS_UPLOADED", item.isUpload() ? "0" : "1");
        cv.put("SAMPLE", item.getSample());
        // FILE_DELETED is "0" when isDeleted() is true and "1" otherwise. The timeline and
        // calendar queries select FILE_DELETED = '1'.
        cv.put("FILE_DELETED", item.isDeleted() ? "0" : "1");
        return cv;
    }

    /**
     * creation_date is left out, so updateNotification keeps a row's original creation time; both
     * insert paths add it separately.
     */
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
        // Each item is inserted without checking its id, so calling this twice stores duplicates.
        // checkIfNeedUpdateOrInsert is the path that skips ids already stored.
        for (NotificationCenterItems item : notiList) {
            ContentValues cv = getValuesNotification(item);
            // Every row in one call gets its own currentTimeMillis, so rows inserted later sort
            // after earlier ones in selectNotification.
            cv.put("creation_date", String.valueOf(System.currentTimeMillis()));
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
        cv.put("creation_date", String.valueOf(System.currentTimeMillis()));

        // SQLiteDatabase.insert returns the new row id, or -1 when the row could not be inserted;
        // checkIfNeedUpdateOrInsert relies on that value.
        return _localDBConnection.insert("notification", null, cv);
    }


    public List<NotificationCenterItems> selectNotification() {
        Cursor cursor = null;
        // The list is returned even when the query fails, holding whatever rows were read before
        // the exception.
        List<NotificationCenterItems> mNotiList = new ArrayList<>();
        try {
            String orderBy = "creation_date ASC ";
            // Rows are ordered by the text value of creation_date, which the insert methods set to
            // the insert time in milliseconds.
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

            // moveToFirst returns false for an empty table, so the loop is skipped and an empty
            // list is returned.
            if (cursor.moveToFirst()) {
                do {
                    NotificationCenterItems nItems = new NotificationCenterItems();
                    // Column indexes are looked up again on every row; the values are the same
                    // each time, because all rows share the cursor's column set.
                    idIndex = cursor.getColumnIndex("id");
                    typeIndex = cursor.getColumnIndex("type");
                    tilteIndex = cursor.getColumnIndex("title");
                    contentIndex = cursor.getColumnIndex("content");
                    actionsIndex = cursor.getColumnIndex("actions");
                    statusIndex = cursor.getColumnIndex("read_status");
                    hasImageIndex = cursor.getColumnIndex("has_image");
                    imgUrlIndex = cursor.getColumnIndex("img_url");
                    actionDataIndex = cursor.getColumnIndex("action_data");

                    // creation_date is not copied into the item, so callers see only the order of
                    // the list, not the stored time.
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
            // The cursor is closed in finally, so it is released even when a getter throws partway
            // through a row.
            GSUtilities.closeRes(cursor);
        }

        return mNotiList;
    }

    /**
     * Rewrites every notification column except creation_date on all rows whose id matches the
     * item's id; nothing happens when no row matches.
     */
    public void updateNotification(NotificationCenterItems oNotiItem) {
        ContentValues cv = getValuesNotification(oNotiItem);
        String whereClause = "id =?";
        String[] whereArgs = new String[]{oNotiItem.getId()};
        _localDBConnection.update("notification", cv, whereClause, whereArgs);
    }

    /**
     * Counts rows whose read_status is the string "0", which is how checkIfNeedUpdateOrInsert
     * marks new items. There is no catch here, so a query failure reaches the caller.
     */
    public int selectUnreadNotificationCount() {

        int count = 0;
        String whereClause = "read_status=? ";
        String[] whereArgs = new String[]{"0"};
        Cursor cursor = _localDBConnection.query("notification", null, whereClause, whereArgs, null, null, null);
        // getCount runs the whole query, and the cursor is closed right after. If getCount throws,
        // the cursor is not closed, because there is no finally block.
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
        // The badge count starts from the stored preference, defaulting to 0, and grows only by
        // the items this call actually inserts.
        int currBadgeCount = mSharedPreferences.getPreferences("NotificationCount", 0);

        for (NotificationCenterItems item : nList) {
            Cursor cursor = null;
            try {

                whereClause = "id=? ";
                String[] whereArgs2 = new String[]{item.getId()};
                cursor = _localDBConnection.query("notification", null, whereClause, whereArgs2, null, null, null);

                // An id that is already stored is skipped. The continue still runs the finally
                // block, so the cursor is closed and the badge count is saved for that item as
                // well.
                if (cursor.getCount() > 0) {
                    continue;
                }
                // The caller's item is changed to unread before it is inserted, so the object
                // passed in keeps read state "0" afterwards.
                item.setReadState("0");
                long state = insertNotification(item);
                // Only a positive row id counts as an insert: a failed insert returns -1 and
                // leaves the badge count unchanged.
                if (state > 0) {
                    currBadgeCount++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The preference is written on every iteration, so the count survives a later
                // item's failure; an empty list writes nothing.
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
        // For each item, either inserts a new DataExported row or adds the item's count to the
        // stored row with the same timestamp and file type. A failure on one item is logged and
        // the loop moves on to the next item.
        for (BackupItem b : bulkList) {

            Cursor cursor = null;
            try {
                String whereClause = "TIME_STAMP=? AND FILE_TYPE =? ";
                String[] whereArgs = new String[]{b.getTimestamp(), b.getFileType()};
                cursor = _localDBConnection.query("DataExported", null, whereClause, whereArgs, null, null, null);
                // When no row matches the timestamp and file type, vInsertBackItem stores the item
                // as it is, and the loop continues with the next item.
                if (cursor.getCount() <= 0) {
                    vInsertBackItem(b);
                    continue;
                }
                cursor.moveToFirst();
                String count = cursor.getString(cursor.getColumnIndex("COUNT"));
                // Counts are decimal strings: a stored "5" plus an item count of "3" becomes 8 and
                // is written back as "8". Non-numeric text throws NumberFormatException, which the
                // catch logs.
                int lCount = Integer.valueOf(count);
                lCount += Integer.valueOf(b.getCount());
                // The caller's BackupItem is changed: its count, and for call logs its sample,
                // become the merged values before the row is rewritten.
                b.setCount(String.valueOf(lCount));
                // File type "4" also merges the stored SAMPLE text with the item's sample through
                // SampleParser before the update.
                if (b.getFileType().equals("4")) {
                    String sample = cursor.getString(cursor.getColumnIndex("SAMPLE"));
                    SampleParser parser = new SampleParser();
                    sample = parser.getCountCallLogs(sample, b.getSample());
                    b.setSample(sample);
                }
                // vUpdateBackItem rewrites the whole row from the item, so the item's path and
                // flags replace the stored ones as well as the count.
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
        // Replaces PATH and sets IS_UPLOADED to "1" on the rows with this timestamp and file type;
        // getDifferentFiles later returns these paths.
        ContentValues cv = new ContentValues();
        cv.put("PATH", sFilePath);
        cv.put("IS_UPLOADED", "1");
        String whereClause = "TIME_STAMP=? AND FILE_TYPE =? ";
        // The timestamp is matched as text, so String.valueOf(date) must equal the stored
        // TIME_STAMP string exactly.
        String[] whereArgs = new String[]{String.valueOf(date), oFileType};
        _localDBConnection.update("DataExported", cv, whereClause, whereArgs);
    }

    /**
     * method used to update the row of a backupItem for that date and that type
     *
     * @param item item to be updated
     */
    public void vUpdateBackItem(BackupItem item) {

        // Every DataExported column is rewritten from the item on the rows that share its
        // timestamp and file type; no row is inserted when none matches.
        ContentValues cv = getValuesDataExported(item);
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
        // Removes every DataExported row, of any timestamp, whose FILE_TYPE is one of the selected
        // types: "3" for contacts, "2" for SMS, "4" for call logs.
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
            // One placeholder is added per selected type: with bContact and bCallog set, the
            // clause is "FILE_TYPE IN (?,?) " with arguments {"3", "4"}.
            for (int i = 0; i < oFileTypes.size(); i++) {
                sPlaceHolders.append(i == 0 ? "?" : ",?");
            }
            // With no type selected, the clause becomes "FILE_TYPE IN () ". SQLite accepts an
            // empty list, so no row matches and 0 is returned.
            String sWhereClause = "FILE_TYPE IN (" + sPlaceHolders + ") ";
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
        // Inserts each item as a new DataExported row in one transaction. Unlike vInsertBackItem,
        // it does not delete an existing row with the same timestamp and type first.
        boolean bResult = false;
        mLog.Log(TAQ + "::bAddBulkBackUpItems:: BEGIN ");
        try {
            // The result is set to true before any work, so it turns false only when the outer try
            // fails. Rows skipped by the inner catch still leave it true.
            bResult = true;

            String[] colNames = new String[]{"FILE_TYPE", "COUNT", "TIME_STAMP", "PATH",
                    "IS_UPLOADED", "SAMPLE", "FILE_DELETED"};
            String sSql = createInsert("DataExported", colNames);
            // A connection is opened only when the read-only existence check fails; otherwise
            // _localDBConnection must already be open.
            if (!bCheckDataBaseExistance(mDBName)) {
                openDBConnection();
            }
            // One transaction for the whole batch writes all inserts to disk together instead of
            // committing each row separately.
            _localDBConnection.beginTransaction();

            // precompiledStatement
            SQLiteStatement oStatement = _localDBConnection.compileStatement(sSql);
            List<String> oColumnsName = Arrays.asList(colNames);
            for (BackupItem item : oValues) {
                try {
                    // Clearing the bindings keeps a value from the previous item from carrying
                    // over to this one.
                    oStatement.clearBindings();

                    // Each placeholder position is the column's index in colNames plus one,
                    // matching the order createInsert wrote. For example, FILE_TYPE binds to 1 and
                    // TIME_STAMP to 3.
                    oStatement.bindString(oColumnsName.indexOf("FILE_TYPE") + 1, item.getFileType());
                    oStatement.bindString(oColumnsName.indexOf("COUNT") + 1, item.getCount());
                    oStatement.bindString(oColumnsName.indexOf("TIME_STAMP") + 1, item.getTimestamp());
                    oStatement.bindString(oColumnsName.indexOf("PATH") + 1, item.getFilePath());
                    oStatement.bindString(oColumnsName.indexOf("IS_UPLOADED") + 1, item.isUpload() ? "0" : "1");
                    // bindString rejects null with IllegalArgumentException, so an item with a
                    // null sample, path, count or type is logged and skipped, while the rest of
                    // the batch still commits.
                    oStatement.bindString(oColumnsName.indexOf("SAMPLE") + 1, item.getSample());
                    oStatement.bindString(oColumnsName.indexOf("FILE_DELETED") + 1, item.isDeleted() ? "0" : "1");

                    oStatement.executeInsert();
                } catch (Exception ex) {
                    mLog.Log(TAQ + "::bAddBulkBackUpItems:: Exception when excuting the file :::  " +
                            item.getFilePath() + "Ex.Message ::: " + ex.getMessage());
                }
            }// for_each
            oStatement.close();

            // Marking the transaction successful before endTransaction is what commits the
            // inserts; endTransaction alone rolls back.
            _localDBConnection.setTransactionSuccessful();
            _localDBConnection.endTransaction();
            mLog.Log(TAQ + "::bAddBulkBackUpItems:: END ");
        } catch (Exception ex) {
            bResult = false;
            mLog.Log(TAQ + "::bAddBulkBackUpItems:: Excpetion :::  " + ex.getMessage());
            try {
                // When the outer try fails, the transaction is ended without being marked
                // successful, so every insert from this call is rolled back.
                _localDBConnection.endTransaction();
            } catch (Exception e) {
                mLog.Log(TAQ + "::bAddBulkBackUpItems:: Exception when excuting :   Ex.Message ::: " + e.getMessage());
            }
        }
        return bResult;
    }

    /**
     * Lowers the stored count for the item's timestamp and file type by one. It returns whether a
     * row was changed, and false when no row exists or an error occurs.
     */
    public boolean updateCountBackItem(BackupItem item, String callType) {
        Cursor cursor = null;
        boolean isUpdated = false;
        try {
            String whereClause = "TIME_STAMP=? AND FILE_TYPE =? ";
            String[] whereArgs = new String[]{item.getTimestamp(), item.getFileType()};
            cursor = _localDBConnection.query("DataExported", null, whereClause, whereArgs, null, null, null);

            // When no row matches, moveToFirst returns false and the getString below throws; the
            // catch then leaves the result false.
            cursor.moveToFirst();

            // get the count of that row

            String count = cursor.getString(cursor.getColumnIndex("COUNT"));
            // The count is stored as text, so "3" becomes 2 and is written back as "2".
            int lCount = Integer.valueOf(count);
            lCount--;
            // When the count reaches 0, the row is not updated to "0". Instead, setBackItemDeleted
            // marks it FILE_DELETED "0", and that method's result is returned.
            if (lCount == 0) {
                isUpdated = setBackItemDeleted(item.getFileType(), Long.valueOf(item.getTimestamp()));
            } else {
                ContentValues cv = new ContentValues();
                cv.put("COUNT", String.valueOf(lCount));

                // For call logs (type "4"), the SAMPLE text is also reduced for the given call
                // type through SampleParser in the same update.
                if (item.getFileType().equals("4")) {
                    String sample = cursor.getString(cursor.getColumnIndex("SAMPLE"));
                    SampleParser parser = new SampleParser();
                    sample = parser.decreamentCountCallLogs(sample, callType);
                    cv.put("SAMPLE", sample);
                }

                // The update reuses the lookup's where clause and arguments, so it affects the
                // same row or rows that were read.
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
        // Collects PATH from every DataExported row whose IS_UPLOADED is "1", skipping null or
        // empty paths; the list stays partial on failure.
        List<String> paths = new ArrayList<String>();
        Cursor cursor = null;

        try {
            String whereClause = "IS_UPLOADED = ? ";
            String[] whereArgs = new String[]{"1"};

            cursor = _localDBConnection.query("DataExported", null, whereClause, whereArgs,
                    null, null, null, null);

            // moveToNext starts before the first row, so an empty result simply skips the loop.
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
        // Looks up the DataExported row whose TIME_STAMP text equals the given date exactly. It
        // returns null when no row matches, because reading the empty cursor throws and is caught.
        Cursor cursor = null;
        String sDate = String.valueOf(date);
        BackupItem item = null;
        try {
            String whereClause = "TIME_STAMP = ? AND FILE_TYPE = ? ";
            String[] whereArgs = new String[]{sDate, sFileType};
            cursor = _localDBConnection.query("DataExported", null, whereClause, whereArgs, null, null, null, null);

            cursor.moveToFirst();

            int countIndex = cursor.getColumnIndex("COUNT");
            int pathIndex = cursor.getColumnIndex("PATH");
            // Only COUNT and PATH come from the row; the timestamp is the given date and the other
            // constructor arguments are fixed values.
            item = new BackupItem("", cursor.getString(countIndex), sDate, cursor.getString(pathIndex), false, "");

        } catch (Exception e) {
            mLog.Log(TAQ + "::sGetCountsBackupItemForCurrentDay:: " + mUtility.getErrorMessage(getClass(), e));
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return item;
    }

	/**
	 * Maps each upload table to the name that the file queries in this class concatenate into
	 * their SQL or pass to query.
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
	 * Maps each FILE_TYPE to its SAMPLE text for the DataExported rows that fall on the given
	 * date's UTC day and have FILE_DELETED '1'.
	 */
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, String> getSimpleForPathBackUp(long lBackupDate)
	{
		Cursor oCursor = null;
		HashMap<Integer, String> mapResult = new HashMap<Integer, String>();

		DateTimeZone dtz = DateTimeZone.UTC;
		// The date is cut to UTC midnight by zeroing hours, minutes and seconds; its
		// milliseconds-of-second are kept, so the window starts and ends that many milliseconds
		// past the whole second.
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
			// 25 * 60 * 60 * 1000 + 2000 is 90,002,000 ms, which is 25 hours and 2 seconds added
			// to the computed start.
			millis = millis + 25 * 60 * 60 * 1000L + 2000;
			other = new DateTime(millis, DateTimeZone.UTC);
		}
		else
		{
			other = localdateTime.toDateTime(dtz);
		}
		// The window runs from the day's start to 23:59:59 of the same day; BETWEEN includes both
		// ends.
		long startDay = other.getMillis();
		long endDay = other.withHourOfDay(23).withMinuteOfHour(59)
				.withSecondOfMinute(59).getMillis();
		try
		{
			// The bounds are written into the SQL as numbers; the text TIME_STAMP values compare
			// against them numerically when they hold integers. FILE_DELETED '1' keeps rows not
			// marked deleted.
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
					// FILE_TYPE is stored as text, and getInt converts text such as "4" to the
					// integer 4 used as the map key.
					int nType = oCursor.getInt(nNumType);
					String sSimple = oCursor.getString(nIndexSimple);
					// A later row with the same file type overwrites the earlier row's sample in
					// the map.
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
         

	public void setFileBackItemUploaded(String sPath)
	{
		try
		{
			/* SUCCESS '0' TO UPLOADED AND NOT DELETED '1' */
			ContentValues values = new ContentValues();
			// "0" is the uploaded value of IS_UPLOADED, so the affected rows drop out of
			// getDifferentFiles.
			values.put("IS_UPLOADED", "0");
			String whereCondition = "PATH" + "=? ";
			String[] pathCondition =
			{ sPath };

			// Every DataExported row with this exact PATH is changed; the logged count shows how
			// many rows that was.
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
	 * Returns how many DataExported rows have this FILE_TYPE string, across all timestamps; 0 on
	 * failure.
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
	 * Marks DataExported rows for this type and timestamp as deleted, and returns true when at
	 * least one row changed.
	 */
	public boolean setBackItemDeleted(String sType, long lModfieData)
	{
		boolean bSuccess;
		try
		{
			// The given date is passed through mUtility.getTimestamp before matching, so the
			// TIME_STAMP compared is that method's result, not the raw value.
			long lModify = mUtility.getTimestamp(lModfieData);                             
			ContentValues values = new ContentValues();

			// "0" is the deleted value of FILE_DELETED; the timeline, calendar and
			// getSimpleForPathBackUp queries select only rows with '1', so the row disappears from
			// them.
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
	 * Records a deleted path under the default type "1", the same default
	 * isFileExistInDeleteTable(String) checks.
	 */
	public void vInsertItemDeleted(String sPath)
	{
		vInsertItemDeleted(sPath, "1");
	}

	/**
	 * Adds a DeletedItems row only when the same path and type are not already stored, and returns
	 * true only when a row was inserted.
	 */
	public boolean vInsertItemDeleted(String sPath, String sFileType)
	{
		boolean bSuccess = false;
		Cursor oCursor = null;
		try
		{

			// The check happens before the insert, so a duplicate pair is reported as false
			// without an insert. A failed check also returns false from isFileExistInDeleteTable,
			// which lets the insert go ahead.
			if ((!this.isFileExistInDeleteTable(sPath, sFileType)))
			{
				ContentValues values = new ContentValues();
				values.put("PATH", sPath);
				values.put("FILE_TYPE", sFileType);
				long nId = this._localDBConnection.insert("DeletedItems",
						null,
						values);
				// insert returns a positive row id on success and -1 on failure.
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

	/**
	 * Uses the same default type "1" as vInsertItemDeleted(String).
	 */
	public boolean isFileExistInDeleteTable(String sPath)
	{
		return isFileExistInDeleteTable(sPath, "1");
	}

	/**
	 * Returns true when any DeletedItems row has exactly this path and type; false when none
	 * matches or the query fails.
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
	 * Returns the first uploadedfile row with this virtual path and length, converted by
	 * getG9FileFromTable, or null. FileLength is TEXT, so sFileSize must match the stored decimal
	 * string exactly.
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
				// Only the first matching row is converted, even when several rows share the path
				// and length.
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
	 * Checks uploadedfile for a row with this absolute path and length text; false when none
	 * matches or the query fails.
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
			// moveToFirst returns true exactly when the query produced at least one row.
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
	 * Collects PATH from every DeletedItems row with this type, skipping null or empty values; the
	 * list stays partial on failure.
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
	 * Inserts every value of the map into the chosen upload table in one transaction. The map keys
	 * are not used, and a row that fails to bind or insert is logged and skipped while the rest
	 * still commit.
	 */
	public boolean bAddBulkFiles(HashMap<String, G9File> mapFiles, TableType enumType)
	{
		boolean isSuccess = true;
		mLog.Log("DataBaseHandler::bAddBulkFiles:: BEGIN ");
		String sql = "";
		try
		{
			// The column list gives the placeholder order, so the bind positions 1 to 26 below
			// must follow this same order.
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

			// The connection is opened only when the read-only existence check on mDBName fails;
			// otherwise the one already set on this instance is used.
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
					oStatement.clearBindings();
					// A null base64 name, absolute path, modification date, location or device id
					// makes bindString throw, so that file is skipped with a log line.
					oStatement.bindString(1, oFile.getFileNameBase64());
					oStatement.bindLong(2, oFile.getChunkUploaded());
					oStatement.bindString(3, oFile.getAbsolutePath());
					oStatement.bindLong(4, oFile.getFileChunk());
					oStatement.bindLong(5, oFile.getFileCount());
					// bindString rejects null, so a missing upload id, MD5, app name, package name
					// or virtual path is stored as the text "null" instead.
					oStatement.bindString(6, null == oFile.getUploadID() ? "null" : oFile.getUploadID());
					oStatement.bindString(7, oFile.getLastDateModified());
					// FileVersion (position 8) and MessagesDates (position 15) are always written
					// as the text "null".
					oStatement.bindString(8, "null");
					oStatement.bindString(9, null == oFile.getFileMD5() ? "null" : oFile.getFileMD5());
					oStatement.bindLong(10, oFile.getFileLength());
					oStatement.bindString(11, null == oFile.getAppName() ? "null" : oFile.getAppName());
					oStatement.bindString(12, null == oFile.getPackageName() ? "null" : oFile.getPackageName());
					// The flags are stored as "true" or "false", which getG9FileFromTable reads
					// back with Boolean.parseBoolean.
					oStatement.bindString(13, oFile.getIsProcessed() ? "true" : "false");
					oStatement.bindString(14, oFile.getIsFolder() ? "true" : "false");
					oStatement.bindString(15, "null");
					oStatement.bindString(16, null == oFile.getFileVirtualPath() ? "null" : oFile.getFileVirtualPath());
					oStatement.bindLong(17, oFile.getFileBackupDate());
					// This overload stores the G9File's own file type, while the List overload and
					// getContentValuesUploadTable derive it from the name with nGetFileType.
					oStatement.bindLong(18, oFile.getFileType());
					// The storage source is derived from the decoded name: 1 for a name starting
					// with "/2", 0 otherwise.
					oStatement.bindLong(19, nGetFileStorageSource(oFile.getFileNameBase64()));
					oStatement.bindLong(20, oFile.getFileFlags());

					oStatement.bindLong(21, oFile.getDateCreated());
					oStatement.bindLong(22, oFile.getDuration());
					// Booleans for the INTEGER columns are stored as 1 or 0, matching the "== 1"
					// tests used when they are read.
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
			oStatement.close();
			// Marking the transaction successful and then ending it commits all rows inserted
			// above, including when some were skipped.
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
				// Ending without marking success rolls back every insert of this call; the nested
				// catch only logs a failure to end the transaction.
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
	 * Same as the map overload, but it always writes to uploadedfile and computes FileType from
	 * the base64 name.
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
					// nGetFileType derives the type from the name (fixed names for non-media
					// entries, path prefixes for media), so the G9File's own type is ignored here.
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
			oStatement.close();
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
	 * Loads every row of the table into a map keyed by its base64 name. Rows that cannot be
	 * converted are left out, and the map stays partial on failure.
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
					// Names in the non-media list get "@" and the upload id appended, so several
					// exports with the same name keep separate entries instead of overwriting each
					// other.
					if (G9Constant.arlNonMediaType.contains(key))
					{
						key = key
								+ "@"
								+ oCursor.getString(oCursor.getColumnIndex("UploadID"));
					}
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
	 * Finds the uploadedfile row whose name matches the file's base64 path with a leading slash
	 * and whose LastDateModified text equals the file's value; null when there is none.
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

    // endregion

    private G9File getG9FileFromTable(Cursor oCursorSettings) {
        // Copies one cursor row into a G9File. The object is created first, so a failure in a
        // later setter returns a partly filled G9File rather than null; only a failure in the
        // constructor gives null.
        G9File oFile = null;
        try {
            oFile = new G9File(oCursorSettings.getString(oCursorSettings.getColumnIndex("FileAbsolutePath")));
            // The numeric columns are read as strings and parsed, so a null or non-numeric value
            // throws and stops the copy at that column.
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
            // Boolean.parseBoolean returns true only for "true" ignoring case, so the 0 written by
            // vResetAllProcessedToFalse reads back as false.
            oFile.setIsProcessed(Boolean.parseBoolean(oCursorSettings.getString(oCursorSettings.getColumnIndex("IsProcessed"))));
            oFile.setIsFolder(Boolean.parseBoolean(oCursorSettings.getString(oCursorSettings.getColumnIndex("IsFolder"))));
            oFile.setBackupDate(Long.valueOf(oCursorSettings.getString(oCursorSettings.getColumnIndex("FileBackupDate"))));

            oFile.setFileType(Integer.parseInt(oCursorSettings.getString(oCursorSettings.getColumnIndex("FileType"))));
            oFile.setFileFlags(Integer.parseInt(oCursorSettings.getString(oCursorSettings.getColumnIndex("FileFlags"))));
            oFile.setDateCreated(Long.valueOf(oCursorSettings.getString(oCursorSettings.getColumnIndex("DateCreated"))));
            oFile.setDuration(Long.valueOf(oCursorSettings.getString(oCursorSettings.getColumnIndex("Duration"))));
            // IsCamera and IsHighlited are read with getInt and count as set only when equal to 1.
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
        // Counts all rows of the table by loading a SELECT * cursor; 0 when the query fails, and 0
        // with no log for a corrupt database.
        int FilesCount = 0;
        Cursor oCursorSettings = null;
        try {
            mLog.Log("DataBaseHandler::iGetAllFilesCount:: BEGIN");

            String selectQuery = "SELECT  * FROM " + enumType.getTableName();
            oCursorSettings = _localDBConnection.rawQuery(selectQuery, null);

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

    /**
     * Maps each row's base64 name to its FileLength. Rows that fail are logged and skipped, and a
     * corrupt database returns an empty map without logging.
     */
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
                        // Columns are read by position: 0 FileNameBase64, 2 FileAbsolutePath, 6
                        // LastDateModified, 9 FileLength, which relies on the column order of
                        // getMapUploadTable.
                        sFilePath = oCursorSettings.getString(2);
                        String sFileBase64 = oCursorSettings.getString(0);
                        long FileLength = Long.parseLong(oCursorSettings.getString(9));
                        // Non-media names get "@" and the LastDateModified value appended, so each
                        // version keeps its own key.
                        if (G9Constant.arlNonMediaType.contains(sFileBase64)) {
                            String sLastDate = oCursorSettings.getString(6);
                            sFileBase64 = sFileBase64 + "@" + sLastDate;
                        }
                        // For media names, a later row with the same name overwrites the length of
                        // an earlier one.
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
     * Returns an open cursor over every row of the table, or null when the query fails; the caller
     * owns the cursor and must close it.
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

    /**
     * Builds a SparseArray of the rows whose FileType is in the given list, keyed by
     * GSUtilities.getHashCode of each item; items with equal hash codes overwrite each other.
     */
    public android.util.SparseArray<ResponseItem> getFilesDetials(List<Integer> mFilesType, TableType tableType) {

        android.util.SparseArray<ResponseItem> hmFiles = new android.util.SparseArray<>();

        Cursor oCursorSettings = null;
        String whereArg = " WHERE FileType in (";
        int value = 0;
        // The types are written into the SQL: [4, 7] gives " WHERE FileType in (4,7) ". The list
        // must not be empty, because the closing parenthesis is added only after the last element.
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

    /**
     * Returns the base64 names of uploadedfile rows of the given types whose DeviceId is the empty
     * string, the default onUpgradeAlterTable gives that column.
     */
    public List<String> getItemNotSetDeviceId(List<Integer> mFilesType) {

        List<String> list = new ArrayList<>();
        Cursor oCursorSettings = null;
        try {
            String whereArg = " WHERE  DeviceId = '' ";
            whereArg += " AND FileType in (";
            int value = 0;
            // As in getFilesDetials, the type list must not be empty for the IN list to be closed.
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

    /**
     * Sets FileFlags to the Deleted ordinal for each named uploadedfile row that still has an
     * empty DeviceId, in one transaction; it returns false only when the outer try fails.
     */
    public boolean updateFilesNotSetDeviceId(List<String> names) {
        mLog.Log("DataBaseHandler::bOnMigration:: BEGIN ");
        try {
            String sql = " UPDATE uploadedfile SET FileFlags = ?"
                    + "   WHERE FileNameBase64 = ? AND  DeviceId = ? ";
            if (!bCheckDataBaseExistance(mDBName))
                openDBConnection();
            _localDBConnection.beginTransaction();
            SQLiteStatement oStatement = _localDBConnection.compileStatement(sql);

            // The enum ordinal is the stored flag value, so reordering Enumeration.FileFlags would
            // change what this writes.
            int Deleted = Enumeration.FileFlags.Deleted.ordinal();
            for (String name : names) {
                try {

                    oStatement.clearBindings();
                    oStatement.bindLong(1, Deleted);
                    oStatement.bindString(2, name);
                    // Binding the empty string as the third argument keeps rows that already have
                    // a device id out of the update.
                    oStatement.bindString(3, "");
                    oStatement.execute();
                } catch (Exception ex) {
                    mLog.Log("DataBaseHandler::updateFilesNotSetDeviceId:: Exception when excuting the file :::  " + name + "Ex.Message ::: " + ex.getMessage());
                }
            }
            oStatement.close();
            _localDBConnection.setTransactionSuccessful();
            _localDBConnection.endTransaction();
            mLog.Log("DataBaseHandler::updateFilesNotSetDeviceId:: END ");
            return true;
        } catch (Exception ex) {

            mLog.Log("DataBaseHandler::updateFilesNotSetDeviceId:: Excpetion :::  " + ex.getMessage());
            try {
                _localDBConnection.endTransaction();
            } catch (Exception ex1) {
                mLog.Log("DataBaseHandler::updateFilesNotSetDeviceId:: Exception when excuting :   Ex.Message ::: " + ex1.getMessage());
            }
            return false;
        }
    }

    /**
     * Returns uploadedfile rows of the Photos and Video types, ordered by type and then newest
     * FileBackupDate first.
     */
    public List<G9File> getFiles(long startDate, long endDate) {
        List<G9File> lstFiles = new ArrayList<>();
        Cursor oCursorSettings = null;
        int Video = Enumeration.FolderType.Video.ordinal();
        int Picture = Enumeration.FolderType.Photos.ordinal();
        try {
            String selectQuery ;

            // A start date of 0 drops the date filter; otherwise the range includes startDate and
            // excludes endDate.
            if(startDate == 0){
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

            // The stored virtual paths are matched with a leading slash, so "Camera" is searched
            // as "/Camera", and the bound pattern "/Camera%" matches every path that begins with
            // it.
            if (!VirtualPath.startsWith("/")) VirtualPath = "/" + VirtualPath;

            // the path is bound as an argument so quotes in folder names cannot break the query
            String selectQuery = "SELECT  * FROM " + TableType.UPLOADEDFILES.getTableName() + " WHERE FileVirtualPath LIKE ?";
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
     * For each file, rewrites DateCreated, Duration, IsCamera and Location on the uploadedfile
     * rows whose FileAbsolutePath equals the file's getPath(), in one transaction.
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
                    // A null location makes bindString throw, so that file is logged and skipped
                    // while the others are still updated.
                    oStatement.bindString(4, Location);
                    oStatement.bindString(5, FileAbsolutePath);
                    oStatement.execute();
                } catch (Exception ex) {
                    mLog.Log("DataBaseHandler::bOnMigration:: Exception when excuting the file :::  " + FileAbsolutePath + "Ex.Message ::: " + ex.getMessage());
                }
            }
            oStatement.close();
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

    /**
     * Fills DateCreated, IsCamera, Duration and DeviceId for uploadedfile rows that match a
     * response item's name, modification date and length, in one transaction.
     */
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
                // files.get(files.keyAt(i)) visits every entry of the SparseArray exactly once, in
                // key order.
                ResponseItem item = files.get(files.keyAt(i));
                String FileAbsolutePath = GSUtilities.sDecodeBase64(item.fileNameBase64);
                // IsCamera is recomputed on this device from the decoded name instead of being
                // taken from the response.
                boolean IsCamera = StorageUtil.isCameraFile(FileAbsolutePath);
                try {

                    oStatement.clearBindings();
                    // DateCreated is set to the item's modification date. A value that does not
                    // parse as a long throws NumberFormatException, which skips only that item.
                    oStatement.bindLong(1, Long.valueOf(item.modifiedDate));
                    oStatement.bindLong(2, ((IsCamera) ? 1 : 0));
                    oStatement.bindLong(3, Long.valueOf(item.duration));
                    oStatement.bindString(4, item.deviceId);
                    oStatement.bindString(5, item.fileNameBase64);
                    // LastDateModified is matched as the text modifiedDate, while FileLength is
                    // matched as a parsed long.
                    oStatement.bindString(6, item.modifiedDate);
                    oStatement.bindLong(7, Long.valueOf(item.fileLength));
                    oStatement.execute();

                } catch (Exception ex) {
                    mLog.Log("DataBaseHandler::doMigrationUpdateFiles:: Exception when excuting the file :::  " + FileAbsolutePath + "Ex.Message ::: " + ex.getMessage());
                }
            }
            oStatement.close();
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

    /**
     * Like doMigrationUpdateFiles, but it sets only DateCreated and IsCamera, and matches on the
     * base64 name alone, so every version of that name is changed.
     */
    public boolean doMigrationAddedFiles(SparseArray<ResponseItem> files) {
        mLog.Log("DataBaseHandler::bOnMigration:: BEGIN ");
        try {
            String sql = " UPDATE uploadedfile SET DateCreated = ? , IsCamera = ? "
                    + " WHERE FileNameBase64 = ? ";
            if (!bCheckDataBaseExistance(mDBName))
                openDBConnection();
            _localDBConnection.beginTransaction();
            SQLiteStatement oStatement = _localDBConnection.compileStatement(sql);
            for (int i = 0; i < files.size(); i++) {

                // valueAt(i) reads entries by index, which visits every entry of the SparseArray
                // exactly once.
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
            oStatement.close();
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


    /**
     * Writes each entry's location into the uploadstore rows with that absolute path, in one
     * transaction; uploadedfile is not touched.
     */
    public boolean setLocationForFiles(HashMap<String, String> locDetials) {
        mLog.Log("DataBaseHandler::setLocationForFiles:: BEGIN ");
        try {
            String sql = " UPDATE uploadstore SET Location = ? "
                    + " WHERE FileAbsolutePath = ? ";
            // Unlike the other batch methods, no existence check or connection opening happens
            // here, so openDBConnection must already have been called.
            _localDBConnection.beginTransaction();
            SQLiteStatement oStatement = _localDBConnection.compileStatement(sql);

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
            oStatement.close();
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

    // to delete all uploaded files in the table

    public void vDeleteAllFiles(TableType enumType)
    {
        try
        {
            // A null where clause deletes every row of the table.
            _localDBConnection.delete(enumType.getTableName(), null, null);

        }catch(Exception ex)
        {
            mLog.Log("DataBaseHandler::vDeleteAllFiles:: Ex:"+ ex.getMessage());
        }
    }

    // to delete a uploaded file in the table
    public int vDeleteFile(G9File oFile, TableType enumType)
    {
        // Deletes every row with this base64 name in the table, whatever its modification date,
        // and returns how many were removed, or 0 on failure.
        int nDeleteResult = 0;
        try
        {
            nDeleteResult = _localDBConnection.delete(enumType.getTableName(), "FileNameBase64 = ?",
                    new String[] { oFile.getFileNameBase64() });

            if(nDeleteResult<0)
            {
                mLog.Log("DataBaseHandler::nUpdateFile:: Failed to Update Row ... nResult :  " + nDeleteResult);
            }
            else
            {
                mLog.Log("DataBaseHandler::nUpdateFile:: Update Row Succedde ... nResult : " + nDeleteResult);
            }
        }catch(Exception ex)
        {
            mLog.Log("DataBaseHandler::vDeleteFile:: Ex:"+ ex.getMessage());
        }
        return nDeleteResult;
    }

    public void vDeleteFile(FileInfo oFile, TableType enumType)
    {
        try
        {
            int nDeleteResult = 0;
            // The FileInfo overload matches getFilePathBase64(), whereas getUploadedFileInfo
            // matches getFilePathBase64WithFirstSlash(); the caller must pass the form that was
            // stored.
            nDeleteResult = _localDBConnection.delete(enumType.getTableName(), "FileNameBase64 = ?",
                    new String[] { oFile.getFilePathBase64() });

            if(nDeleteResult<0)
            {
                mLog.Log("DataBaseHandler::nUpdateFile:: Failed to Update Row ... nResult :  " + nDeleteResult);
            }
            else
            {
                mLog.Log("DataBaseHandler::nUpdateFile:: Update Row Succedde ... nResult : " + nDeleteResult);
            }

        }catch(Exception ex)
        {
            mLog.Log("DataBaseHandler::vDeleteFile:: Ex:"+ ex.getMessage());
        }
    }

    // to add a new uploaded file in the table
    public void vAddFile(G9File oFile, TableType enumType, int nHiglitedFlag)
    {
        // Inserts one row built by getContentValuesUploadTable, optionally overriding IsHighlited,
        // and logs whether a positive row id came back.
        mLog.Log("DataBaseHandler::vAddFile:: try Adding File to DB");
        try
        {
            ContentValues values = getContentValuesUploadTable(oFile);
            // -99 leaves IsHighlited as taken from the file; any other value is stored as given.
            if(nHiglitedFlag != -99)
                values.put("IsHighlited", nHiglitedFlag);
            long nResult = _localDBConnection.insert(enumType.getTableName(),null, values);

            if(nResult > 0)
            {
                // The static flag makes only the first successful insert in a process write the
                // "IsSuccessInsert" preference.
                if(!bSuccessInsert)
                {
                    mSharedPreferences.setPreferences("IsSuccessInsert", true);
                }
                bSuccessInsert= true;
                mLog.Log("DataBaseHandler::vAddFile:: Success Adding File to DB");
            }
            else
            {
                mLog.Log("DataBaseHandler::vAddFile:: Error Adding File to DB");
            }
        }
        catch(Exception ex)
        {
            mLog.Log("DataBaseHandler::vAddFile:: Ex:"+ ex.getMessage());
        }
    }

    /*
    * Function to update file in the uploaded files table
    * @return Number of affected rows, -1 if error
    **/
    public int nUpdateFile(G9File oOldFile, G9File oNewFile, TableType enumType)
    {
        // Overwrites every mapped column of the rows named like the old file with the new file's
        // values, and returns the number of rows changed, or -1 on failure.
        int nResult = -1;
        try
        {
            ContentValues values = getContentValuesUploadTable(oNewFile);
            nResult = _localDBConnection.update(enumType.getTableName(), values, "FileNameBase64 = ?", new String[] { oOldFile.getFileNameBase64() });

            if(nResult<0)
            {
                mLog.Log("DataBaseHandler::nUpdateFile:: Failed to Update Row ... nResult :  " + nResult);
            }
            else
            {
                mLog.Log("DataBaseHandler::nUpdateFile:: Update Row Success ... nResult : " + nResult);
            }
        }
        catch(Exception ex)
        {
            mLog.Log("DataBaseHandler::nUpdateFile:: Ex:"+ ex.getMessage());
            nResult = -1;
        }
        return nResult;
    }

    /*
    * ContentValues for using with in the insert and update operation
    * @param oFile  G9File
    * @return ContentValues
    **/
    private ContentValues getContentValuesUploadTable(G9File oFile)
    {
        // FileVersion and MessagesDates are not put here, so an insert leaves them null and an
        // update leaves them unchanged.
        ContentValues values = new ContentValues();

        values.put("ChunkUploaded", oFile.getChunkUploaded());
        values.put("FileNameBase64", oFile.getFileNameBase64());
        values.put("FileVirtualPath", oFile.getFileVirtualPath());
        values.put("FileChunk", oFile.getFileChunk());
        values.put("FileCount", oFile.getFileCount());
        values.put("UploadID", oFile.getUploadID());
        values.put("LastDateModified", oFile.getLastDateModified());
        values.put("FileMD5", oFile.getFileMD5());
        values.put("FileLength", oFile.getFileLength());
        values.put("AppName", oFile.getAppName());
        values.put("PackageName", oFile.getPackageName());
        values.put("IsProcessed", String.valueOf(oFile.getIsProcessed()));
        values.put("IsFolder", String.valueOf(oFile.getIsFolder()));
        values.put("FileAbsolutePath", oFile.getAbsolutePath());
        // The backup date is put as a string; the INTEGER column's affinity stores it as a number,
        // so later range comparisons stay numeric.
        values.put("FileBackupDate", String.valueOf(oFile.getFileBackupDate()));
        // FileType and FileMemorySource are derived from the base64 name, not copied from the
        // G9File.
        values.put("FileType", nGetFileType(oFile.getFileNameBase64()));
        values.put("FileFlags",oFile.getFileFlags());
        values.put("FileMemorySource", nGetFileStorageSource(oFile.getFileNameBase64()));
        values.put("DateCreated", oFile.getDateCreated());
        values.put("Duration", oFile.getDuration());
        values.put("IsCamera", oFile.isCamera() ? 1 : 0);
        values.put("Location", oFile.getLocation());
        values.put("DeviceId", oFile.getDeviceId());
        values.put("IsHighlited", oFile.getIsHighlited() ? 1 : 0);

        return values;
    }

    // Updating a file marked as deleted
    public int nUpdateDeletedFile(String SDeviceID,FileInfo oOldFile, Enumeration.FileFlags enumflags, TableType enumType, boolean bIgnoreMDate)
    {
        // Sets FileFlags to the given flag and returns the number of rows changed, or -1 on
        // failure. The match depends on bIgnoreMDate: name, modification date and device, or
        // absolute path only.
        int nResult = -1;
        try
        {

            ContentValues values = new ContentValues();
            values.put("FileFlags", enumflags.ordinal());
            if(!bIgnoreMDate){
                // Matches the name with a leading slash, the exact modification date text, and the
                // given device id, so only that device's version is flagged.
                nResult = _localDBConnection.update(enumType.getTableName(), values, "FileNameBase64=? and LastDateModified=? and DeviceId=?", new String[] { oOldFile.getFilePathBase64WithFirstSlash(), String.valueOf(oOldFile.getLastDateModified()), SDeviceID });
            }else{
                // With the date ignored, every row with this absolute path is flagged, whatever
                // its device id or version.
                nResult = _localDBConnection.update(enumType.getTableName(), values, "FileAbsolutePath=?", new String[] { oOldFile.getFilePath() });
            }

            if(nResult<0)
            {
                mLog.Log("DataBaseHandler::nUpdateDeletedFile:: Failed to Update Row ... nResult :  " + nResult);
            }
            else
            {
                mLog.Log("DataBaseHandler::nUpdateDeletedFile:: Update Row Succedde ... nResult : " + nResult);
            }
        }
        catch(Exception ex)
        {
            mLog.Log("DataBaseHandler::nUpdateDeletedFile:: Ex:"+ ex.getMessage());
            nResult = -1;
        }
        return nResult;

    }
    /**
     * Flags rows whose FileNameBase64 equals the file's getFilePath() value, together with the
     * modification date and device id; it returns rows changed or -1.
     */
    public int nUpdateDeletedItemForExportedFiles(String SDeviceId, FileInfo oOldFile, Enumeration.FileFlags enumflags, TableType enumType)
    {
        int nResult = -1;
        try
        {

            ContentValues values = new ContentValues();
            values.put("FileFlags", enumflags.ordinal());
            nResult = _localDBConnection.update(enumType.getTableName(), values, "FileNameBase64=? and LastDateModified=? and DeviceId=?", new String[] { oOldFile.getFilePath(), String.valueOf(oOldFile.getLastDateModified()) ,SDeviceId});
            if(nResult<0)
            {
                mLog.Log("DataBaseHandler::nUpdateDeletedItemForExportedFiles:: Failed to Update Row ... nResult :  " + nResult);
            }
            else
            {
                mLog.Log("DataBaseHandler::nUpdateDeletedItemForExportedFiles:: Update Row Succedde ... nResult : " + nResult);
            }
        }
        catch(Exception ex)
        {
            mLog.Log("DataBaseHandler::nUpdateDeletedItemForExportedFiles:: Ex:"+ ex.getMessage());
            nResult = -1;
        }
        return nResult;

    }
    // Marks every uploaded file as not processed

    public void vResetAllProcessedToFalse()
    {
        try
        {
            // Writes 0 into IsProcessed on every row; getG9FileFromTable reads this as false
            // because parseBoolean accepts only "true".
            String sQuery = "Update uploadedfile Set IsProcessed = 0";
            _localDBConnection.execSQL(sQuery);
        }catch(Exception ex){
            mLog.Log("DataBaseHandler::vResetAllProcessedToFalse:: Ex:"+ ex.getMessage());
        }


    }

    /**
     * Classifies the stored photos by storage source, using only rows with FileType 4 and
     * FileFlags 0.
     */
    public Enumeration.PhotosSources enumGetPhotosSources()
    {
        Enumeration.PhotosSources nResult = Enumeration.PhotosSources.NoPhotos;
        try
        {
            // FileMemorySource 0 and 1 are the values nGetFileStorageSource writes for names that
            // do not and do start with "/2".
            String sInternalPhotoCountQuery = "SELECT COUNT(FileMemorySource) FROM uploadedfile"
                    + " WHERE FileMemorySource = 0"
                    + " AND FileType = 4  AND FileFlags = 0";

            long lInternalPhotoCount = DatabaseUtils.longForQuery(_localDBConnection, sInternalPhotoCountQuery, null);

            String sExternalPhotoCountQuery = "SELECT COUNT(FileMemorySource) FROM uploadedfile"
                    +" WHERE FileMemorySource = 1"
                    +" AND FileType = 4  AND FileFlags = 0";
            long lExternalPhotoCount = DatabaseUtils.longForQuery(_localDBConnection, sExternalPhotoCountQuery, null);

            mLog.Log("DataBaseHandler::enumGetPhotosSources:: InternalPhotoCount: " + lInternalPhotoCount);
            mLog.Log("DataBaseHandler::enumGetPhotosSources:: ExternalPhotoCount: " + lExternalPhotoCount);

            // The four branches cover every pair of counts. For example, 3 rows with source 0 and
            // none with source 1 give Internal. A query error gives DBError.
            if(lInternalPhotoCount == 0 && lExternalPhotoCount == 0)
                nResult = Enumeration.PhotosSources.NoPhotos;
            else if(lInternalPhotoCount > 0 && lExternalPhotoCount > 0)
                nResult = Enumeration.PhotosSources.Internal_External;
            else if(lInternalPhotoCount == 0 && lExternalPhotoCount > 0)
                nResult = Enumeration.PhotosSources.External;
            else if(lInternalPhotoCount > 0 && lExternalPhotoCount == 0)
                nResult = Enumeration.PhotosSources.Internal;

        }catch(Exception ex){
            mLog.Log("DataBaseHandler::enumGetPhotosSources:: Ex:"+ ex.getMessage());
            nResult = Enumeration.PhotosSources.DBError;
        }
        return nResult;
    }

    /**
     * Returns the row with this base64 name that has the highest LastDateModified, or null when
     * none exists or the query fails.
     */
    public G9File oGetFileInfoFromDB(String sBase64Path, TableType enumType)
    {
        G9File oFile = null;
        Cursor cursor = null;
        try
        {
            mLog.Log("DataBaseHandler::oGetFileInfoFromDB:: BEGIN");
            String selectQuery = "SELECT * FROM "+enumType.getTableName() +" where FileNameBase64 = ? order by lastDatemodified desc limit 1";
            mLog.Log("DataBaseHandler::oGetFileInfoFromDB:: query:" + selectQuery);
            cursor = _localDBConnection.rawQuery(selectQuery, new String[] { sBase64Path });
            mLog.Log("DataBaseHandler::oGetFileInfoFromDB:: Got to the cursor:success");

            if (cursor.moveToFirst()) {
                mLog.Log("DataBaseHandler::oGetFileInfoFromDB:: moveToFirst:success");
                oFile = getG9FileFromTable(cursor);
            }
            else
            {
                mLog.Log("DataBaseHandler::oGetFileInfoFromDB:: moveToFirst:failed");
            }

        }catch(Exception ex)
        {
            mLog.Log("DataBaseHandler::oGetFileInfoFromDB:: Ex:" + mUtility.getErrorMessage(getClass(), ex));
            // Returning here still runs the finally block, so the cursor is closed and the END
            // line is logged.
            return null;
        } finally {
            mLog.Log("DataBaseHandler::oGetFileInfoFromDB:: END");
            GSUtilities.closeRes(cursor);
        }
        return oFile;
    }

    /**
     * Picks the same row as oGetFileInfoFromDB without a LIMIT; only the first row of the ordered
     * cursor is converted.
     */
    public G9File oGetFileInfoFromDBLastVersion(String sBase64Path, TableType enumType)
    {
        G9File oFile = null;
        Cursor cursor = null;
        try
        {
            mLog.Log("DataBaseHandler::oGetFileInfoFromDBLastVersion:: BEGIN");
            String selectQuery = "SELECT  * FROM "+enumType.getTableName()+" where FileNameBase64 = ? ORDER BY LastDateModified DESC";
            cursor = _localDBConnection.rawQuery(selectQuery, new String[] { sBase64Path });

            if (cursor != null && cursor.moveToFirst()) {
                oFile = getG9FileFromTable(cursor);
            }
        }catch(Exception ex)
        {
            mLog.Log("DataBaseHandler::oGetFileInfoFromDBLastVersion:: Ex:" + ex.getMessage());
        } finally {
            mLog.Log("DataBaseHandler::oGetFileInfoFromDBLastVersion:: END");
            GSUtilities.closeRes(cursor);
        }
        return oFile;
    }

    /**
     * Returns uploadedfile rows with a backup date strictly later than the given one and FileFlags
     * 0; rows that cannot be converted are left out.
     */
    public ArrayList<G9File> lstGetNewlyBackedUpFiles(long lCurrentBackupDate)
    {
        ArrayList<G9File> lstFiles = new ArrayList<G9File>();
        Cursor cursor = null;
        try
        {
            mLog.Log("DataBaseHandler::lstGetNewlyBackedUpFiles:: BEGIN");
            String selectQuery = "SELECT  * FROM uploadedfile where FileBackupDate >"+lCurrentBackupDate+" AND FileFlags == 0";
            cursor = _localDBConnection.rawQuery(selectQuery, null);

            G9File oFile;
            while(cursor.moveToNext())
            {
                oFile = getG9FileFromTable(cursor);
                if(oFile!=null)
                {
                    lstFiles.add(oFile);
                }
            }
        }catch(Exception ex){
            mLog.Log("DataBaseHandler::lstGetNewlyBackedUpFiles:: Ex:"+ ex.getMessage());
        }finally {
            mLog.Log("DataBaseHandler::lstGetNewlyBackedUpFiles:: END");
            GSUtilities.closeRes(cursor);
        }
        return lstFiles;
    }


    // Get deleted files having flag in table
    public ArrayList<FileInfo> getFilesPendingDeleted( ) {
        // Builds a FileInfo for every uploadedfile row flagged PendingDeleted. Each row is read in
        // its own try, so a bad row is logged and skipped.
        ArrayList<FileInfo> lstFiles = new ArrayList<FileInfo>();
        Cursor cursor = null;
        try
        {
            mLog.Log("DataBaseHandler::getFilesPendingDeleted:: BEGIN");


            // The flag is compared as the text of the enum ordinal, which matches the integer
            // stored in FileFlags through the column's affinity.
            cursor = _localDBConnection.query(TableType.UPLOADEDFILES.getTableName(), null, "FileFlags=?", new String[] {String.valueOf(Enumeration.FileFlags.PendingDeleted.ordinal())}, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    String sFilePath = "";
                    try {
                        // Column 0 is FileNameBase64 in the column order of getMapUploadTable; it
                        // is decoded to get the path.
                        sFilePath = cursor.getString(0);
                        sFilePath = GSUtilities.sDecodeBase64(sFilePath);
                        // Skip the leading character of the decoded path
                        sFilePath = sFilePath.substring(1);

                        FileInfo oFile = new FileInfo();
                        oFile.setFilePath(sFilePath);
                        // Positions 6, 9, 11, 13, 19 and 10 are LastDateModified, FileLength,
                        // PackageName, IsFolder, FileFlags and AppName in that same column order.
                        oFile.setLastDateModified(Long.valueOf(cursor.getString(6)));
                        oFile.setFileSize(Long.parseLong(cursor.getString(9)));
                        oFile.setPackageName(cursor.getString(11));
                        oFile.setIsFolder(Boolean.parseBoolean(cursor.getString(13)));
                        oFile.setFileFlags(Integer.parseInt(cursor.getString(19)));
                        oFile.setAppName(cursor.getString(10));
                        oFile.setDeviceId( cursor.getString(cursor.getColumnIndex("DeviceId")));
                        lstFiles.add(oFile);
                    } catch (Exception ex) {
                        mLog.Log("DataBaseHandler::getFilesPendingDeleted:: Ex:" + ex.getMessage());
                        mLog.Log("DataBaseHandler::FileName::" + sFilePath);
                    }

                } while (cursor.moveToNext());
            }
        }catch(Exception ex){
            mLog.Log("DataBaseHandler::getFilesPendingDeleted:: Ex:"+ ex.getMessage());
        }finally {
            mLog.Log("DataBaseHandler::getFilesPendingDeleted:: END");
            GSUtilities.closeRes(cursor);
        }
        return lstFiles;
    }

    /**
     * Lists every uploadedfile row with a non-zero FileFlags value as
     * "deviceId|base64Name@lastModified".
     */
    public ArrayList<String> lstGetDeletedFiles() {
        ArrayList<String> lstFiles = new ArrayList<String>();
        Cursor cursor = null;
        try
        {
            mLog.Log("DataBaseHandler::lstGetDeletedFiles:: BEGIN");
            String selectQuery = "SELECT  * FROM uploadedfile where FileFlags != 0";
            cursor = _localDBConnection.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    String sFilePath = "";
                    try {
                        sFilePath = cursor.getString(2);
                        long date = cursor.getLong(cursor.getColumnIndex("LastDateModified"));
                        // DeviceId is TEXT but read with getLong, so a non-numeric or empty id
                        // gives 0: an empty id and modification 1700 give "0|<name>@1700".
                        long deviceID = cursor.getLong(cursor.getColumnIndex("DeviceId"));
                        lstFiles.add( deviceID +"|" +cursor.getString(0) + "@" +date );
                    } catch (Exception ex) {
                        mLog.Log("DataBaseHandler::lstGetDeletedFiles:: Ex:" + ex.getMessage());
                        mLog.Log("DataBaseHandler::FileName::" + sFilePath);
                    }
                } while (cursor.moveToNext());
            }
        }catch(StackOverflowError ex){
            mLog.Log("DataBaseHandler::lstGetDeletedFiles:: Ex:"+ ex.getMessage());

        }catch(Exception ex){
            mLog.Log("DataBaseHandler::lstGetDeletedFiles:: Ex:"+ ex.getMessage());

        }finally {
            mLog.Log("DataBaseHandler::lstGetDeletedFiles:: END");
            GSUtilities.closeRes(cursor);
        }
        return lstFiles;
    }



    /**
     * Counts uploadedfile rows with a backup date strictly after the given one. Unlike
     * lstGetNewlyBackedUpFiles, it does not filter on FileFlags.
     */
    public long lGetNewlyBackedUpFilesCount(long lCurrentBackupDate)
    {
        long nResult = 0;
        mLog.Log("DataBaseHandler::nGetNewlyBackedUpFilesCount:: BEGIN");
        try {
            String sQuery = "SELECT COUNT(*) FROM uploadedfile WHERE " + "FileBackupDate > "+lCurrentBackupDate;
            nResult = DatabaseUtils.longForQuery(_localDBConnection, sQuery, null);
        }catch(Exception ex){
            mLog.Log("DataBaseHandler::nGetNewlyBackedUpFilesCount:: Ex:"+ ex.getMessage());
        }finally {
            mLog.Log("DataBaseHandler::nGetNewlyBackedUpFilesCount:: END");
        }
        return nResult;
    }

    /**
     * Counts every uploadstore row; 0 when the query fails.
     */
    public long lGetUploadStoreFilesCount() {
        long nResult = 0;
        mLog.Log("DataBaseHandler::nGetNewlyBackedUpFilesCount:: BEGIN");
        try {
            String sQuery = "SELECT COUNT(*) FROM uploadstore";
            nResult = DatabaseUtils.longForQuery(_localDBConnection, sQuery, null);
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::nGetNewlyBackedUpFilesCount:: Ex:" + ex.getMessage());
        } finally {
            mLog.Log("DataBaseHandler::nGetNewlyBackedUpFilesCount:: END");
        }
        return nResult;
    }


    /**
     * Builds the list of active (FileFlags 0) uploaded files, newest first. Exported data files
     * are collapsed to one entry per kind, and other files older than lPreferedTime are dropped.
     * Unlike most methods here, failures are rethrown after logging.
     */
    public ArrayList<FileInfo> oGetListOfFileInfoBasedOnDateFromDB(long lPreferedTime) throws Exception {
        ArrayList<FileInfo> alFileInfo = new ArrayList<FileInfo>();
        ArrayList<FileInfo> alExported = new ArrayList<FileInfo>();
        Cursor cursor = null;
        try {
            mLog.Log("DataBaseHandler::oGetListOfFileInfoFromDB:: BEGIN");
            String selectQuery = "SELECT  * FROM uploadedfile WHERE FileFlags = 0 " +" ORDER BY LastDateModified DESC";
            cursor = _localDBConnection.rawQuery(selectQuery, null);
            cursor.getCount();

            while (cursor.moveToNext()) {
                String sFilePath;
                FileInfo oFile = new FileInfo();
                long lasModified = Long.valueOf(cursor.getString(cursor.getColumnIndex("LastDateModified")));

                String sFileVirtualPath = cursor.getString(cursor.getColumnIndex("FileVirtualPath"));
                // sFillImportedFileInfo returns a path only for exported contact, message,
                // calendar, call-log, bookmark or settings files, and fills oFile for them; it
                // returns null for every other file.
                sFilePath = sFillImportedFileInfo(oFile, sFileVirtualPath, lasModified);
                if (sFilePath != null) {
                    // Exported file: keep only the first entry for each file
                    if (isFileExist(alExported, oFile)) {
                        continue;
                    }
                    // The stored length replaces the 0 that sFillImportedFileInfo set.
                    oFile.setFileSize(Long.parseLong(cursor.getString(cursor.getColumnIndex("FileLength"))));

                    alExported.add(oFile);
                } else {

                    // The time limit applies only to ordinary files; exported entries are kept
                    // whatever their date.
                    if(lasModified < lPreferedTime) continue;


                    // The decoded name loses its first character before it is used as a file path.
                    sFilePath = GSUtilities.sDecodeBase64(cursor.getString(cursor.getColumnIndex("FileNameBase64")));
                    sFilePath = sFilePath.substring(1);
                    File mFile = new File(sFilePath);
                    oFile.setFileName(mFile.getName());
                    oFile.setFilePath(mFile.getPath());
                    oFile.setLastDateModified(lasModified);


                    oFile.setFileSize(Long.parseLong(cursor.getString(cursor.getColumnIndex("FileLength"))));
                    oFile.setIsFolder(false);
                    oFile.setAppName(cursor.getString(cursor.getColumnIndex("AppName")));
                    oFile.setPackageName(cursor.getString(cursor.getColumnIndex("PackageName")));
                    oFile.setDeviceId((cursor.getString(cursor.getColumnIndex("DeviceId"))));
                }
                // Exported and ordinary files end up in the same list, in the cursor's
                // newest-first order.
                alFileInfo.add(oFile);
            }

        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::oGetListOfFileInfoFromDB:: Ex:" + ex.toString());
            // The exception is logged and rethrown, and the finally block still closes the cursor
            // before it reaches the caller.
            throw ex;
        } finally {
            mLog.Log("DataBaseHandler::oGetListOfFileInfoFromDB:: END");
            GSUtilities.closeRes(cursor);
        }
        return alFileInfo;
    }

	/**
	 * Maps a stored name to a FolderType ordinal. Names in the non-media list are compared as
	 * plain words; other names are base64-decoded and classified by their second path segment.
	 */
	private int nGetFileType(String sPath64) {
		String sFileDest;
		int nFileType;
		if (!bIsMediaFile(sPath64)) {
			// Non-media names are compared ignoring case, so "Contacts" and "contacts" both give
			// the Contacts type; an unknown word gives NotSet.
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
			// The decoded path must match the whole pattern: "/1/50/DCIM/a.jpg" gives Photos,
			// while "/1/50/" with nothing after it gives NotSet.
			sFileDest = GSUtilities.sDecodeBase64(sPath64);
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

	/**
	 * A name counts as media when it is not in G9Constant.arlNonMediaType.
	 */
	private boolean bIsMediaFile(String sExtension) {
		return !G9Constant.arlNonMediaType.contains(sExtension);
	}

	/**
	 * Returns 1 when the decoded name starts with "/2" and has more after it, and 0 otherwise. For
	 * example, "/2/50/a.jpg" gives 1 and "/1/50/a.jpg" gives 0.
	 */
	private int nGetFileStorageSource(String sPath64) {
		String sFileDest = GSUtilities.sDecodeBase64(sPath64);
		return !sFileDest.matches("^/1.+") && sFileDest.matches("^/2.+") ? 1 : 0;
	}

	/**
	 * Returns uploadedfile rows of FileType 5 backed up on the same local calendar day as
	 * nCriteriaDate.
	 */
	public List<G9File> getOtherFiles(long nCriteriaDate) {
		List<G9File> lstFiles = new ArrayList<>();
		Cursor c = null;
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(nCriteriaDate);
			// The day start is built in the device's default time zone, and the millisecond field
			// is then cleared explicitly.
			Calendar startDate = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

			startDate.set(Calendar.HOUR_OF_DAY, 0);
			startDate.set(Calendar.MINUTE, 0);
			startDate.set(Calendar.SECOND, 0);
			startDate.set(Calendar.MILLISECOND, 0);
			long nStartTimeMillis = startDate.getTimeInMillis();
			// Adding one day gives the next local midnight. For a date on a 24-hour day this is
			// start plus 86,400,000 ms.
			startDate.add(Calendar.DAY_OF_YEAR, 1);

			//IMPORTANT: it will pass only upload files with backup date b/w start and end dates
			long nEndDate = startDate.getTimeInMillis();

			// BETWEEN includes both ends, so a backup date exactly at the next midnight is also
			// returned.
			String selectQuery = "FileBackupDate BETWEEN ? AND ? AND FileType = 5 ";
			String[] whereArgs = new String[]{"" + nStartTimeMillis, "" + nEndDate};
			c = _localDBConnection.query("uploadedfile", null, selectQuery, whereArgs, null, null, null);
			while (c.moveToNext()) {
				G9File oFile = getG9FileFromTable(c);
				if (oFile != null) lstFiles.add(oFile);
			}
		} catch (Exception ex) {
			mLog.Log("DataBaseHandler::lstGetAllFiles:: Ex:" + ex.getMessage());
		} finally {
			mLog.Log("DataBaseHandler::lstGetAllFiles:: END");
			GSUtilities.closeRes(c);
		}
		return lstFiles;
	}

	/**
	 * Builds a MatrixCursor with columns _id and DateCreated that holds one date per distinct day
	 * with activity, newest first, for the timeline's day list. The two query cursors are closed
	 * here; the returned cursor belongs to the caller.
	 */
	public Cursor getDateOperations(int nFileType, boolean bIsCameraOnly, String sDeviceID) {
		String selectQuery = sConstructSelectStatment("uploadedfile", nFileType, bIsCameraOnly, sDeviceID);
		// The current-device statements have no placeholder, so the argument array is null when no
		// device id is given; otherwise the one argument fills "DeviceId like ?".
		String[] deviceArgs = GSUtilities.isNullOrEmpty(sDeviceID) ? null : new String[]{sDeviceID};
		Cursor mCursor = _localDBConnection.rawQuery(selectQuery, deviceArgs);
		// The loop below reads by position and advances with moveToNext, so the cursor is first
		// placed on its first row.
		mCursor.moveToFirst();
		int nRowCount = mCursor.getCount();

		String viewQueryCol[] = new String[]{"_id", "DateCreated"};
		MatrixCursor mxCursor = new MatrixCursor(viewQueryCol);

		int i;
		ArrayList<Long> lstDates = new ArrayList<>();
		ArrayList<String> lstDays = new ArrayList<>();
		for (i = 0; i < nRowCount; i++) {
			// Only uploadedfile dates strictly between the two timeline bounds are kept, together
			// with their SQLite Day string.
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
			// An uploadstore day is added only when no uploadedfile row gave the same Day string;
			// these dates are not checked against the timeline bounds.
			if (!lstDays.contains(mCursorStoredb.getString(mCursorStoredb.getColumnIndex("Day")))) {
				lstDates.add(mCursorStoredb.getLong(mCursorStoredb.getColumnIndex("DateCreated")));
				lstDays.add(mCursorStoredb.getString(mCursorStoredb.getColumnIndex("Day")));
			}
			mCursorStoredb.moveToNext();
		}
		GSUtilities.closeRes(mCursorStoredb);

		// Exported contacts, messages and call logs add their days only when all types (-99) are
		// requested.
		if (nFileType == -99) { // all types
			// One row per day of non-deleted exports. The day comes from TIME_STAMP divided by
			// 1000 without the 'utc' modifier that the upload-table statements use.
			String selectQueryCallLog = " SELECT * , date((CAST(TIME_STAMP AS INTEGER) /1000), 'unixepoch') as Day  from DataExported Where FILE_DELETED = '1'  group by date((CAST(TIME_STAMP AS INTEGER) /1000), 'unixepoch') order by date((CAST(TIME_STAMP AS INTEGER) /1000), 'unixepoch') DESC";
			Cursor mCursorCallLog = _localDBConnection.rawQuery(selectQueryCallLog, null);
			mCursorCallLog.moveToFirst();
			int nRowCountCallLog = mCursorCallLog.getCount();
			for (i = 0; i < nRowCountCallLog; i++) {
				String currentDay = mCursorCallLog.getString(mCursorCallLog.getColumnIndex("Day"));
				if (!lstDays.contains(currentDay)) {
					long timeStamp = mCursorCallLog.getLong(mCursorCallLog.getColumnIndex("TIME_STAMP"));
					// Only positive timestamps are added, so a row with a zero or non-numeric
					// TIME_STAMP does not create a day.
					if (timeStamp > 0) {
						lstDates.add(timeStamp);
						lstDays.add(currentDay);
					}
				}
				mCursorCallLog.moveToNext();
			}
			GSUtilities.closeRes(mCursorCallLog);
		}

		// Sorting in reverse puts the newest date first regardless of which table supplied it.
		Collections.sort(lstDates, Collections.reverseOrder());
		for (i = 0; i < lstDates.size(); i++) {
			// _id is just the row's position in the sorted list, starting at 0.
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
		return mxCursor;
	}


	//*****************************************************************************
	//NUMBER OF DAYS DETECTION
	//*****************************************************************************


	private String sConstructSelectStatmentWithDeviceID(String sTableName, int nFileType, boolean bIsCameraOnly, String sDeviceID) {
		// Builds the day-grouping SELECT used for one device: rows are filtered by type, by
		// FileFlags 0 or 5, and by "DeviceId like ?", and grouped into one row per day with a
		// computed Day column.
		String sSelectStatment = "";
		// -99 selects every type except 0, 1, 2 and 10.
		if (nFileType == -99) { // all types
			if (bIsCameraOnly) {
				// Camera-only keeps rows with IsCamera = 1 and every row whose type is not 4 or 7,
				// so only photos and videos are filtered by camera.
				sSelectStatment = " SELECT Distinct *, date((DateCreated/1000), 'unixepoch', 'utc') as Day from " + sTableName
						+ " where FileType not in (2,10,1,0) and FileFlags in (0,5)  and (IsCamera = 1 or FileType not in (4,7))  and DeviceId like ? "
						+ " group by date((DateCreated/1000), 'unixepoch', 'utc') order by date((DateCreated/1000), 'unixepoch', 'utc') DESC";
			} else {
				sSelectStatment = " SELECT Distinct *, date((DateCreated/1000), 'unixepoch', 'utc') as Day from " + sTableName
						+ " where FileType not in (2,10,1,0) and FileFlags in (0,5)   and DeviceId like ? "
						+ " group by date((DateCreated/1000), 'unixepoch', 'utc') order by date((DateCreated/1000), 'unixepoch', 'utc') DESC";
			}
		} else if (nFileType == -100) { // all highlighted
			// -100 adds IsHighlited = 1 on top of the same type and flag filters.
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
			// Any other value is written into the SQL as a single FileType.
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
	 * Same statements as sConstructSelectStatmentWithDeviceID without the DeviceId condition, so
	 * they take no arguments.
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
	 * Chooses between the statement with a DeviceId placeholder and the one without, so
	 * getDateOperations must pass one argument exactly when the id is non-empty.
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
		// Recognises exported data files by the lower-cased extension of the file name. It fills
		// the FileInfo with a synthetic path and a fixed name, and returns that path, or null for
		// any other file.
		File mFile = new File(sFilePath);
		String sFileName = mFile.getName().toLowerCase(Locale.US);
		String sFileInfoPath;
		String sFileExtention = GSUtilities.sGetFileExtension(sFileName);
		// The format joins "1/", the kind's code and the given path: a ".contacts" file at
		// "/backup/x.contacts" gives "1/10/backup/x.contacts".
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
			// Returning null leaves oFileInfo untouched, which tells the caller to treat the row
			// as an ordinary file.
			return null;
		}

		// The size starts at 0; oGetListOfFileInfoBasedOnDateFromDB then replaces it with the
		// stored length.
		oFileInfo.setFileSize(0L);
		oFileInfo.setLastDateModified(lasModified);
		oFileInfo.setFilePath(sFileInfoPath);
		oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(sFileInfoPath));
		return sFileInfoPath;

	}

	/**
	 * Returns true when any entry already in the list has the same file name; the comparison is
	 * case-sensitive.
	 */
	private boolean isFileExist(ArrayList<FileInfo> alExported, FileInfo oFile) {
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

		// Collects the photos, videos, music and other files created during the UTC day of
		// nDateSelected from both upload tables. For all types it also adds the export counts and
		// paths for that day.
		BackupOperation operation = new BackupOperation(nDateSelected, mContext);

		LocalDateTime localDateTime = new LocalDateTime(nDateSelected, DateTimeZone.UTC);

		// The selected instant is cut to UTC midnight; its milliseconds-of-second are kept, so the
		// window starts that many milliseconds after 00:00:00.
		localDateTime = localDateTime.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0);
		DateTime oDateTime;
		DateTime abc = new DateTime(nDateSelected, DateTimeZone.UTC);
		try {
			abc = localDateTime.toDateTime(DateTimeZone.UTC);
		} catch (IllegalArgumentException ex) {
		}


		if (DateTimeZone.UTC.isLocalDateTimeGap(localDateTime)) {
			int nDay = localDateTime.getDayOfMonth() - 1;
			// 90,002,000 ms is 25 hours and 2 seconds, the same offset getSimpleForPathBackUp
			// adds.
			long nMili = 90002000L;
			nMili += (new DateTime(localDateTime.getYear(), localDateTime.getMonthOfYear(), nDay, 0, 1).getMillis());
			oDateTime = new DateTime(nMili, DateTimeZone.UTC);
		} else {
			oDateTime = localDateTime.toDateTime(DateTimeZone.UTC);
		}

		DateTimeFormatter dtfOut = DateTimeFormat.forPattern("dd-MMM-yyyy hh:mm:ss");

		long nStartDate = oDateTime.getMillis();
		// The end is 23:59:59 of the same day, and both ends are included by the BETWEEN in
		// oGetDataFromTable.
		long nEndDate = oDateTime.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59).getMillis();

		// Uploaded rows are added before store rows, so before sorting, uploaded entries come
		// first in each list.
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

		// The counts are taken after both tables are merged, so they include pending files whose
		// local copy still exists.
		operation.photosCount = operation.photos.size();
		operation.videosCount = operation.videos.size();
		operation.musicCount = operation.music.size();
		operation.otherFilesCount = operation.otherFiles.size();

		// Photos and videos are sorted with FileInfo.DATE_ORDER; music and other files keep their
		// query order.
		Collections.sort(operation.photos, FileInfo.DATE_ORDER);
		Collections.sort(operation.videos, FileInfo.DATE_ORDER);

		// Exports are only added for a positive date with all types (-99); a filtered view never
		// shows export counts.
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
				// Type 3 fills contacts, 2 messages and 4 call logs. For counts, a later row of
				// the same type replaces the earlier one, while message and call-log paths
				// accumulate.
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


    //==============================================================================================
    private BackupOperation oGetDataFromTable(long millis, long left, long right, TableType enumType, final int nFileType, final boolean bIsCameraOnly, final String sDeviceID) {

         // Reads one upload table's rows created inside [left, right] and sorts them by FileType
         // into photos (4), videos (7), music (5) and other files. Types 0, 1, 2 and 10 are left
         // out.
         BackupOperation result = new BackupOperation(millis, mContext);
        G9File oFile = null;
        String sDateBegin = "";
        String sDateEnd = "";
        String query = "";

        // The type codes match the day statements: -99 for all types, -100 for highlighted only,
        // anything else for one FileType; camera-only restricts only types 4 and 7.
        if (nFileType == -99) {
            if (bIsCameraOnly) {
                query = "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and (IsCamera = 1 or FileType not in (4,7))";
            } else {
                query = "DateCreated BETWEEN ? AND ? and FileFlags in (0,5)";
            }

        } else if (nFileType == -100) {
            if (bIsCameraOnly) {
                query = "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and (IsCamera = 1 or FileType not in (4,7)) and IsHighlited = 1";
            } else {
                query = "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and IsHighlited = 1";
            }

        } else {
            if (bIsCameraOnly) {
                query = "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and FileType = " + nFileType + " and (IsCamera = 1 or FileType not in (4,7))";
            } else {
                query = "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and FileType = " + nFileType;
            }

        }

        boolean bFilterByDevice = !GSUtilities.isNullOrEmpty(sDeviceID);
        if (bFilterByDevice) {
            // "like" with the bound id and no wildcard behaves as a case-insensitive equality test
            // for ASCII letters.
            query = query + " and DeviceId like ?";
        }


        Cursor cursor = null;
        try {

            String[] selectionArgs = bFilterByDevice
                    ? new String[]{sDateBegin + left, sDateEnd + right, sDeviceID}
                    : new String[]{sDateBegin + left, sDateEnd + right};
            cursor = _localDBConnection.query(enumType.getTableName(),
                    null,
                    query,
                    selectionArgs, null, null, null);

            // The loop reads a fixed number of rows by position, so every path through it must
            // call moveToNext, including the skip below.
            cursor.moveToFirst();
            int nCount = cursor.getCount();

            for (int i = 0; i < nCount; i++) {

                long lFileType = cursor.getLong(cursor
                        .getColumnIndex("FileType"));

                String sFNLargeThumb = cursor
                        .getString(cursor
                                .getColumnIndex("FileNameBase64"));
                long lGMTLastModificationDate = cursor
                        .getLong(cursor
                                .getColumnIndex("LastDateModified"));
                String sPhysicalPath = cursor.getString(cursor
                        .getColumnIndex("FileAbsolutePath"));

                File f = new File(sPhysicalPath);
                String sFileName = f.getName();

                long lFileLength = cursor.getLong(cursor
                        .getColumnIndex("FileLength"));
                String sUploadID = cursor.getString(cursor
                        .getColumnIndex("UploadID"));
                // Store rows whose file no longer exists on disk are skipped, so the timeline
                // never shows a pending file that has been removed.
                if (enumType.equals(TableType.STOREDB)) {
                    //Skip non existing files for processing.
                    if (!f.exists()) {
                        cursor.moveToNext();
                        continue;
                    }
                }

                // Photos get small ("s") and large ("l") thumbnail URLs built from the name,
                // modification date and length.
                if (lFileType == 4) {

                    String sRemoteURL = GSUtilities.sGenerateThumbUrl(mContext, sFNLargeThumb,
                            lGMTLastModificationDate + "", lFileLength, "s");
                    FileInfo oUpdatedFileInfo = new FileInfo(sFileName, sPhysicalPath,
                            sRemoteURL, lFileLength, lGMTLastModificationDate, sUploadID);
                    oUpdatedFileInfo.setThumbLargeURL(GSUtilities.sGenerateThumbUrl(mContext,
                            sFNLargeThumb, lGMTLastModificationDate + "", lFileLength, "l"));
                    oUpdatedFileInfo.SetRemotePath(cursor
                            .getString(cursor
                                    .getColumnIndex("FileNameBase64")));
                    // Rows from uploadstore are flagged NotUploaded and rows from uploadedfile
                    // Uploaded; this is how callers tell them apart.
                    if (enumType.equals(TableType.STOREDB)) {
                        oUpdatedFileInfo.setFileFlags(Enumeration.FileFlags.NotUploaded
                                .ordinal());
                    } else {
                        oUpdatedFileInfo.setFileFlags(Enumeration.FileFlags.Uploaded.ordinal());
                    }
                    oUpdatedFileInfo.setIsHighlited(cursor.getInt(cursor
                            .getColumnIndex("IsHighlited")) == 1);
                    oUpdatedFileInfo.setDeviceId(cursor.getString(cursor
                            .getColumnIndex("DeviceId")));
                    result.photos.add(oUpdatedFileInfo);

                } else if (lFileType == 7) {

                    // Videos have no thumbnail URL; the cache utility supplies the transcode path
                    // and frames for each one.
                    FileInfo oUpdatedFileInfo = new FileInfo(sFileName, sPhysicalPath,
                            null, lFileLength,
                            lGMTLastModificationDate, sUploadID);
                    oUpdatedFileInfo.SetRemotePath(cursor
                            .getString(cursor
                                    .getColumnIndex("FileNameBase64")));
                    oUpdatedFileInfo.SetMediaDuration(cursor.getLong(cursor
                            .getColumnIndex("Duration")));
                    if (enumType.equals(TableType.STOREDB)) {
                        oUpdatedFileInfo.setFileFlags(Enumeration.FileFlags.NotUploaded
                                .ordinal());
                    } else {
                        oUpdatedFileInfo.setFileFlags(Enumeration.FileFlags.Uploaded.ordinal());
                    }
                    oUpdatedFileInfo.setIsHighlited(cursor.getInt(cursor
                            .getColumnIndex("IsHighlited")) == 1);
                    oUpdatedFileInfo.setDeviceId(cursor.getString(cursor
                            .getColumnIndex("DeviceId")));
                    oUpdatedFileInfo.setVideoTranscodePath(mCacheUtility.getUriVideoTranscode(sPhysicalPath).getPath());
                    oUpdatedFileInfo.setVideoFrames(mCacheUtility.getFramesVideos(oUpdatedFileInfo));
                    result.videos.add(oUpdatedFileInfo);

                } else if (lFileType == 5) {

                    // Music entries also record the physical path and duration.
                    FileInfo oUpdatedFileInfo = new FileInfo(sFileName, sPhysicalPath,
                            null, lFileLength,
                            lGMTLastModificationDate, sUploadID);
                    oUpdatedFileInfo.setPhysicalFilePath(cursor
                            .getString(cursor
                                    .getColumnIndex("FileAbsolutePath")));
                    oUpdatedFileInfo.SetMediaDuration(cursor.getLong(cursor
                            .getColumnIndex("Duration")));
                    oUpdatedFileInfo.SetRemotePath(cursor
                            .getString(cursor
                                    .getColumnIndex("FileNameBase64")));
                    if (enumType.equals(TableType.STOREDB)) {
                        oUpdatedFileInfo.setFileFlags(Enumeration.FileFlags.NotUploaded
                                .ordinal());
                    } else {
                        oUpdatedFileInfo.setFileFlags(Enumeration.FileFlags.Uploaded.ordinal());
                    }

                    oUpdatedFileInfo.setIsHighlited(cursor.getInt(cursor
                            .getColumnIndex("IsHighlited")) == 1);
                    oUpdatedFileInfo.setDeviceId(cursor.getString(cursor
                            .getColumnIndex("DeviceId")));
                    result.music.add(oUpdatedFileInfo);

                } else if (lFileType != 0 && lFileType != 1 && lFileType != 2 && lFileType != 10) {

                    // Other files are converted whole through getG9FileFromTable.
                    oFile = getG9FileFromTable(cursor);
                    if (enumType.equals(TableType.STOREDB)) {
                        oFile.setFileFlags(Enumeration.FileFlags.NotUploaded.ordinal());
                    } else {
                        oFile.setFileFlags(Enumeration.FileFlags.Uploaded.ordinal());
                    }
                    result.otherFiles.add(oFile);

                }
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            // Whatever was collected before the failure is returned.
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return result;
    }

    /**
     * Returns the earlier of the two tables' earliest DateCreated for the selected type code. A
     * table with no rows reports 0 and is ignored; when both report 0, the calendar is set to
     * instant 0.
     */
    public java.util.Calendar getFirstOperationDateCloudGallery(int selectedFilesType) {

        long minDateUploadedFiles = getMillisDateCreated("min", "uploadedfile", selectedFilesType);
        long minDateUploadStore = getMillisDateCreated("min", "uploadstore", selectedFilesType);

        java.util.Calendar minDateCalendar = java.util.Calendar.getInstance();

        // With uploadedfile at 0 and uploadstore at 1500, the result is 1500; with 1200 and 1500,
        // it is 1200.
        if (minDateUploadedFiles == 0) {
            minDateCalendar.setTimeInMillis(minDateUploadStore);
        } else if (minDateUploadStore == 0) {
            minDateCalendar.setTimeInMillis(minDateUploadedFiles);
        } else {
            if (minDateUploadedFiles <= minDateUploadStore) {
                minDateCalendar.setTimeInMillis(minDateUploadedFiles);
            } else {
                minDateCalendar.setTimeInMillis(minDateUploadStore);
            }
        }
        return minDateCalendar;
    }

    /**
     * Mirror of getFirstOperationDateCloudGallery using maximums: the later non-zero value wins,
     * and instant 0 is returned when both tables are empty.
     */
    public java.util.Calendar getLastOperationDateCloudGallery(int selectedFilesType) {

        long maxDateUploadedFiles = getMillisDateCreated("max", "uploadedfile", selectedFilesType);
        long maxDateUploadStore = getMillisDateCreated("max", "uploadstore", selectedFilesType);

        java.util.Calendar maxDateCalendar = java.util.Calendar.getInstance();
        if (maxDateUploadedFiles == 0) {
            maxDateCalendar.setTimeInMillis(maxDateUploadStore);
        } else if (maxDateUploadStore == 0) {
            maxDateCalendar.setTimeInMillis(maxDateUploadedFiles);
        } else {
            if (maxDateUploadedFiles >= maxDateUploadStore) {
                maxDateCalendar.setTimeInMillis(maxDateUploadedFiles);
            } else {
                maxDateCalendar.setTimeInMillis(maxDateUploadStore);
            }
        }


        return maxDateCalendar;
    }

    /**
     * The files of the cloud gallery, newest first: uploaded files, then those still waiting in
     * the upload store. selectedFilesType takes the codes of getMillisDateCreated (-99 photos and
     * videos, -100 highlighted, -101 camera photos and videos, else one FileType); a device id,
     * when given, keeps that device's files only.
     */
    public ArrayList<FileInfo> getGalleryFiles(int selectedFilesType, String sDeviceID) {
        return getGalleryFiles(0, selectedFilesType, sDeviceID);
    }

    /**
     * As getGalleryFiles(selectedFilesType, sDeviceID), with at most nLimit files of each table
     * (all of them when nLimit is 0 or less).
     */
    public ArrayList<FileInfo> getGalleryFiles(int nLimit, int selectedFilesType, String sDeviceID) {
        ArrayList<FileInfo> files = new ArrayList<FileInfo>();
        ArrayList<String> args = new ArrayList<String>();
        String where;
        // The codes match getMillisDateCreated. In every case the filter keeps only FileFlags 0 or
        // 5, so other flags never reach the gallery.
        if (selectedFilesType == -99) {
            where = "FileFlags in (0,5) and FileType in (4,7)";
        } else if (selectedFilesType == -100) {
            where = "FileFlags in (0,5) and IsHighlited = 1";
        } else if (selectedFilesType == -101) {
            where = "FileFlags in (0,5) and IsCamera = 1 and FileType in (4,7)";
        } else {
            where = "FileFlags in (0,5) and FileType = ?";
            // The single type is bound as an argument instead of being written into the SQL.
            args.add(String.valueOf(selectedFilesType));
        }
        if (!GSUtilities.isNullOrEmpty(sDeviceID)) {
            where += " and DeviceId = ?";
            args.add(sDeviceID);
        }
        for (TableType table : new TableType[]{TableType.UPLOADEDFILES, TableType.STOREDB}) {
            Cursor cursor = null;
            try {
                // The limit applies to each table separately, so up to twice nLimit files can be
                // returned, uploaded ones first.
                cursor = _localDBConnection.query(table.getTableName(), null, where, args.toArray(new String[0]),
                        null, null, "LastDateModified DESC", nLimit > 0 ? String.valueOf(nLimit) : null);
                while (cursor.moveToNext()) {
                    String sPath = cursor.getString(cursor.getColumnIndex("FileAbsolutePath"));
                    String sBase64 = cursor.getString(cursor.getColumnIndex("FileNameBase64"));
                    long lModified = cursor.getLong(cursor.getColumnIndex("LastDateModified"));
                    long lLength = cursor.getLong(cursor.getColumnIndex("FileLength"));
                    int nType = cursor.getInt(cursor.getColumnIndex("FileType"));
                    // Only photos (type 4) get a thumbnail URL; other types get null.
                    FileInfo oFile = new FileInfo(new File(sPath).getName(), sPath,
                            nType == 4 ? GSUtilities.sGenerateThumbUrl(mContext, sBase64, lModified + "", lLength, "s") : null,
                            lLength, lModified, cursor.getString(cursor.getColumnIndex("UploadID")));
                    oFile.setFileType(nType);
                    oFile.SetRemotePath(sBase64);
                    // The table decides the flag: uploadstore rows are NotUploaded and
                    // uploadedfile rows Uploaded.
                    oFile.setFileFlags(table == TableType.STOREDB ? Enumeration.FileFlags.NotUploaded.ordinal()
                            : Enumeration.FileFlags.Uploaded.ordinal());
                    oFile.setIsHighlited(cursor.getInt(cursor.getColumnIndex("IsHighlited")) == 1);
                    oFile.setDeviceId(cursor.getString(cursor.getColumnIndex("DeviceId")));
                    files.add(oFile);
                }
            } catch (Exception ex) {
                mLog.Log("DataBaseHandler::getGalleryFiles:: " + table.getTableName() + " :: " + ex);
            } finally {
                GSUtilities.closeRes(cursor);
            }
        }
        return files;
    }



    /**
     * Uses the -99 code, photos and videos only.
     */
    public long getMillisDateCreated(String strMinOrMax, String tableName) {
        return getMillisDateCreated(strMinOrMax, tableName, -99);
    }

    /**
     * Returns the minimum or maximum DateCreated of the table's active rows for the type code. It
     * gives 0 when no row qualifies, when the value is negative, or when the query fails.
     */
    public long getMillisDateCreated(String strMinOrMax, String tableName, int selectedFilesType) {

        Cursor cursor = null;
        String strQuery = "";
        long millis = 0;

        try {

            String strTmpQuery = "";
            if (selectedFilesType == -99) {
                strTmpQuery = " FileFlags in (0,5) and FileType in(4,7) ";
            } else if (selectedFilesType == -100) {
                strTmpQuery = " FileFlags in (0,5) and IsHighlited = 1 ";
            } else if (selectedFilesType == -101) {
                strTmpQuery = " FileFlags in (0,5) and IsCamera = 1 and FileType in(4,7) ";
            } else {
                strTmpQuery = " FileFlags in (0,5) and FileType = " + selectedFilesType + " ";
            }

            // For "min", "uploadedfile" and -99, this gives SELECT min (DateCreated) FROM
            // uploadedfile where DateCreated > 0 and FileFlags in (0,5) and FileType in(4,7) and
            // DateCreated below lMaxDateForTimeLine. strMinOrMax is written into the SQL as given.
            strQuery = "SELECT " + strMinOrMax + " (DateCreated) FROM " + tableName + " where DateCreated > 0 and " + strTmpQuery + " and DateCreated <" + lMaxDateForTimeLine;

            cursor = _localDBConnection.rawQuery(strQuery, null);
            cursor.moveToFirst();
            // With no qualifying rows, min or max returns NULL, and getLong reads NULL as 0.
            millis = (long) cursor.getLong(0);
            if (millis < 0) {
                millis = 0;
            }

        } catch (Exception e) {
            // The value read so far (0 by default) is returned.
        } finally {
            GSUtilities.closeRes(cursor);
        }

        return millis;

    }


    //=============================================== CALENDAR METHODS=================================================

    public java.util.Calendar getFirstOperationDate(final int nFileType) {

        // Returns the earliest date strictly between the timeline bounds across uploadedfile,
        // uploadstore and, for all types, non-deleted exports. It gives instant 0 when none exists
        // and null when a query throws.
        Calendar oMinDate = null;
        Cursor cursor = null;
        Cursor Pendincursor = null;
        Cursor cursor2 = null;
        try {

            long millis = 0;
            String strQuery = "";
            ArrayList<Long> lstMinDates = new ArrayList<Long>();


            // For uploadedfile, the -99 code adds no type filter here, unlike
            // getMillisDateCreated's photos-and-videos meaning.
            if (nFileType == -99) {
                strQuery = "SELECT min(DateCreated) FROM uploadedfile where DateCreated > 0 and FileFlags in (0,5) and DateCreated >" + lMinimumDateForTimeLine + " and DateCreated <" + lMaxDateForTimeLine;
            } else if (nFileType == -100) {
                strQuery = "SELECT min(DateCreated) FROM uploadedfile where DateCreated > 0 and FileFlags in (0,5) and IsHighlited = 1  and DateCreated >" + lMinimumDateForTimeLine + " and DateCreated <" + lMaxDateForTimeLine;
            } else {
                strQuery = "SELECT min(DateCreated) FROM uploadedfile where DateCreated > 0 and FileFlags in (0,5) and  FileType = " + nFileType + " and DateCreated >" + lMinimumDateForTimeLine + " and DateCreated <" + lMaxDateForTimeLine;
            }

            cursor = _localDBConnection.rawQuery(strQuery, null);
            cursor.moveToFirst();
            millis = (long) cursor.getLong(0);

            if (millis > 0) {
                lstMinDates.add(millis);
            }


            if (nFileType == -99) {
                // The uploadstore statements do not filter on FileFlags.
                strQuery = "SELECT min(DateCreated) FROM uploadstore where DateCreated > 0 and DateCreated >" + lMinimumDateForTimeLine + " and DateCreated <" + lMaxDateForTimeLine;
            } else if (nFileType == -100) {
                strQuery = "SELECT min(DateCreated) FROM uploadstore where DateCreated > 0 and IsHighlited = 1 and DateCreated >" + lMinimumDateForTimeLine + " and DateCreated <" + lMaxDateForTimeLine;
            } else {
                strQuery = "SELECT min(DateCreated) FROM uploadstore where DateCreated > 0 and FileType = " + nFileType + " and DateCreated >" + lMinimumDateForTimeLine + " and DateCreated <" + lMaxDateForTimeLine;
            }

            Pendincursor = _localDBConnection.rawQuery(strQuery, null);
            Pendincursor.moveToFirst();
            long Pendingmillis = (long) Pendincursor.getLong(0);

            if (Pendingmillis > 0) {
                lstMinDates.add(Pendingmillis);
            }


            //Get delete file related INFO
            if (nFileType == -99) {
                // TIME_STAMP is TEXT, so it is cast to INTEGER to get a numeric minimum rather
                // than a textual one.
                strQuery = "SELECT min(  CAST(TIME_STAMP AS INTEGER)  ) FROM DataExported where  TIME_STAMP  > 0  And FILE_DELETED = '1' ";
                cursor2 = _localDBConnection.rawQuery(strQuery, null);
                cursor2.moveToFirst();
                long millis2 = (long) cursor2.getLong(0);

                if (millis2 > 0) {
                    lstMinDates.add(millis2);
                }
            }

            long lFirstOperationDate = 0;

            // Each source adds only a positive value, so the first element after sorting is the
            // smallest real date.
            if (lstMinDates.size() > 0) {
                Collections.sort(lstMinDates);
                lFirstOperationDate = lstMinDates.get(0);

            }


            // With no candidates, lFirstOperationDate stays 0 and the calendar is set to instant
            // 0.
            oMinDate = Calendar.getInstance();
            oMinDate.setTimeInMillis(lFirstOperationDate);

        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::isFileExistInDeleteTable:: " + mUtility.getErrorMessage(getClass(), ex));
        } finally {
            GSUtilities.closeRes(cursor);
            GSUtilities.closeRes(cursor2);
            GSUtilities.closeRes(Pendincursor);
        }

        return oMinDate;
    }

    public java.util.Calendar getLastOperationDate(final int nFileType) {

        // Mirror of getFirstOperationDate using maximums: the latest date below
        // lMaxDateForTimeLine and above lMinimumDateForTimeLine, instant 0 when none, null when a
        // query throws.
        Calendar oMinDate = null;
        Cursor cursor = null;
        Cursor cursor2 = null;
        Cursor Pendingcursor = null;

        try {

            long millis = 0;
            String strQuery = "";
            ArrayList<Long> lstDates = new ArrayList<Long>();
            long lLastOperationDate = 0;

            if (nFileType == -99) {
                strQuery = "SELECT max(DateCreated) FROM uploadedfile where DateCreated > 0 and FileFlags in (0,5) and DateCreated <" + lMaxDateForTimeLine;
            } else if (nFileType == -100) {
                strQuery = "SELECT max(DateCreated) FROM uploadedfile where DateCreated > 0 and FileFlags in (0,5) and IsHighlited = 1 and DateCreated <" + lMaxDateForTimeLine;
            } else {
                strQuery = "SELECT max(DateCreated) FROM uploadedfile where DateCreated > 0 and FileFlags in (0,5) and FileType = " + nFileType + " and DateCreated <" + lMaxDateForTimeLine;
            }
            cursor = _localDBConnection.rawQuery(strQuery, null);
            cursor.moveToFirst();
            millis = (long) cursor.getLong(0);

            // The maximum is kept only when it exceeds the lower timeline bound, since the query
            // itself checks only the upper bound.
            if (millis > 0 && millis > lMinimumDateForTimeLine) {
                lstDates.add(millis);
            }

            if (nFileType == -99) {
                strQuery = "SELECT max(DateCreated) FROM uploadstore where DateCreated > 0 and DateCreated <" + lMaxDateForTimeLine;
            } else if (nFileType == -100) {
                strQuery = "SELECT max(DateCreated) FROM uploadstore where DateCreated > 0 and IsHighlited = 1 and DateCreated <" + lMaxDateForTimeLine;
            } else {
                // Only the single-type uploadstore statement filters on FileFlags; the -99 and
                // -100 ones do not.
                strQuery = "SELECT max(DateCreated) FROM uploadstore where DateCreated > 0 and FileFlags in (0,5) and FileType = " + nFileType + " and DateCreated <" + lMaxDateForTimeLine;
            }
            Pendingcursor = _localDBConnection.rawQuery(strQuery, null);
            Pendingcursor.moveToFirst();
            long Pendingmillis = (long) Pendingcursor.getLong(0);

            if (Pendingmillis > 0 && Pendingmillis > lMinimumDateForTimeLine) {
                lstDates.add(Pendingmillis);
            }


            //=======================ADD DELETED DATE AS LAST DATE============
            //Get delete file related INFO
            if (nFileType == -99) {
                strQuery = "SELECT max(  CAST(TIME_STAMP AS INTEGER)  ) FROM DataExported where  TIME_STAMP  > 0 And FILE_DELETED = '1' ";
                cursor2 = _localDBConnection.rawQuery(strQuery, null);
                cursor2.moveToFirst();
                long millis2 = (long) cursor2.getLong(0);

                // The export maximum is checked only for being positive, not against the timeline
                // bounds.
                if (millis2 > 0) {
                    lstDates.add(millis2);
                }
            }

            // Reverse order puts the largest candidate first.
            Collections.sort(lstDates, Collections.reverseOrder());

            if (lstDates.size() > 0) {
                lLastOperationDate = lstDates.get(0);
            }

            oMinDate = Calendar.getInstance();
            oMinDate.setTimeInMillis(lLastOperationDate);

        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::isFileExistInDeleteTable:: " + mUtility.getErrorMessage(getClass(), ex));
        } finally {
            GSUtilities.closeRes(cursor);
            GSUtilities.closeRes(cursor2);
            GSUtilities.closeRes(Pendingcursor);
        }

        return oMinDate;
    }


    /**
     * Returns the absolute paths of uploadstore files of one type, smallest first, limited to
     * nCount paths unless nCount is -99.
     */
    public List<String> getPendingFilesPathForStatus(final int nfileType, int nCount) {

        List<String> list = new ArrayList<String>();
        Cursor cursor = null;

        try {

            String selectQuery;

            // -99 means no limit on the number of returned paths
            if (nCount != -99)
                selectQuery = "SELECT  FileAbsolutePath FROM uploadstore"
                        + " WHERE FileType  =  " + nfileType
                        + " order by cast (FileLength as integer )  asc  limit(" + nCount + ")";
            else
                selectQuery = "SELECT  FileAbsolutePath FROM uploadstore"
                        + " WHERE FileType  =  " + nfileType
                        + " order by cast (FileLength as integer )  asc ";

            // FileLength is TEXT, so the cast makes the order numeric: without it "900" would sort
            // after "1000".
            cursor = _localDBConnection.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    String sFileName = "";
                    try {
                        int nIndex = cursor.getColumnIndex("FileAbsolutePath");
                        sFileName = cursor.getString(nIndex);

                        list.add(sFileName);
                    } catch (Exception ex) {
                        mLog.Log("DataBaseHandler::getPendingFilesPathForStatus:: Ex:" + ex.getMessage());
                        mLog.Log("DataBaseHandler::FileName::" + sFileName);
                    }
                } while (cursor.moveToNext());
            }

        } catch (SQLiteDatabaseCorruptException exception) {
            // A corrupt database yields the paths read so far.
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::getPendingFilesPathForStatus:: Ex:" + ex.getMessage());
        } finally {
            mLog.Log("DataBaseHandler::getPendingFilesPathForStatus:: END");
            GSUtilities.closeRes(cursor);
        }
        return list;
    }

    /**
     * Lists each FileType that has at least one uploadedfile row with a non-null absolute path.
     */
    public List<Integer> getFileTypesinDB() {

        List<Integer> list = new ArrayList<Integer>();
        Cursor cursor = null;
        try {


            String selectQuery = "select count(FileAbsolutePath) as Counter , Filetype from uploadedfile  group by FileType";


            cursor = _localDBConnection.rawQuery(selectQuery, null);

            int nIndexCounter = cursor.getColumnIndex("Counter");
            int nIndexFIletype = cursor.getColumnIndex("FileType");

            if (cursor.moveToFirst()) {
                do {
                    int nType = cursor.getInt(nIndexFIletype);
                    int nCount = cursor.getInt(nIndexCounter);


                    // count(FileAbsolutePath) skips NULL paths, so a type whose rows all lack a
                    // path gets 0 and is left out.
                    if (nCount > 0) {
                        list.add(nType);
                    }

                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::getFileTypesinDB:: " + ex.getMessage());
        } finally {
            mLog.Log("DataBaseHandler::getFileTypesinDB:: END");
            GSUtilities.closeRes(cursor);
        }
        return list;
    }


    /**
     * Maps each FileType in uploadstore to its number of rows with a non-null absolute path; the
     * map stays partial on failure.
     */
    public HashMap<Integer, Integer> getPendingFilesCount() {
        HashMap<Integer, Integer> mapResult = new HashMap<Integer, Integer>();
        Cursor cursor = null;
        try {
            String selectQuery = "select count(FileAbsolutePath) as Counter , Filetype from uploadstore  group by FileType";

            cursor = _localDBConnection.rawQuery(selectQuery, null);

            int nIndexCounter = cursor.getColumnIndex("Counter");
            int nIndexFIletype = cursor.getColumnIndex("FileType");

            if (cursor.moveToFirst()) {
                do {
                    int nType = cursor.getInt(nIndexFIletype);
                    int nCount = cursor.getInt(nIndexCounter);

                    mapResult.put(nType, nCount);

                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::getgetPendingFilesCount:: " + ex.getMessage());
        } finally {
            mLog.Log("DataBaseHandler::getPendingFilesPathForStatus:: END");
            GSUtilities.closeRes(cursor);
        }
        return mapResult;
    }

    /**
     * Same per-type counts as getPendingFilesCount, but for uploadedfile.
     */
    public HashMap<Integer, Integer> getUploadedFilesCount() {
        Cursor cursor = null;
        HashMap<Integer, Integer> mapResult = new HashMap<Integer, Integer>();

        try {

            String selectQuery = "";
            selectQuery = "select count(FileAbsolutePath) as Counter , Filetype from uploadedfile  group by FileType";
            cursor = _localDBConnection.rawQuery(selectQuery, null);
            int indexCounter = cursor.getColumnIndex("Counter");
            int indexType = cursor.getColumnIndex("FileType");
            int nType, nCount;
            if (cursor.moveToFirst()) {

                do {
                    nType = cursor.getInt(indexType);
                    nCount = cursor.getInt(indexCounter);
                    mapResult.put(nType, nCount);


                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            mLog.Log("DataBaseHandler::getUploadedFilesCount:: " + e.getMessage());
        } finally {
            mLog.Log("DataBaseHandler::getUploadedFilesCount:: END");

            GSUtilities.closeRes(cursor);
        }
        return mapResult;
    }


    /**
     * Returns the part after the last '/', so "/a/b/name.db" gives "name.db"; openDBConnection
     * compares it with mDBName.
     */
    private String ParseDBName(String fullPath) {
        return fullPath.substring(fullPath.lastIndexOf('/') + 1);
    }
    /**
     * Sets IsHighlited in the table that holds the file, with the row found by re-encoding the
     * file's path without its last two '*'-separated parts.
     */
    public void vUpdateHighlitedFile(FileInfo mCurrentFileInfo, int nValue) {
        try {
            String filePath = GSUtilities.sDecodeBase64(mCurrentFileInfo.getFilePathBase64());
            // The path is cut at the second-to-last '*': a decoded "a/b.jpg*12*34" becomes
            // "/a/b.jpg" before it is re-encoded to match FileNameBase64.
            filePath = "/" + filePath.substring(0, filePath.lastIndexOf("*", filePath.lastIndexOf("*") - 1));
            // A NotUploaded flag means the file is still in uploadstore; any other flag targets
            // uploadedfile.
            boolean IsPending = mCurrentFileInfo.getFileFlags() == Enumeration.FileFlags.NotUploaded.ordinal();
            ContentValues values = new ContentValues();
            values.put("IsHighlited", nValue);
            _localDBConnection.update(IsPending ? "uploadstore" : "uploadedfile", values, "FileNameBase64=?", new String[]{GSUtilities.sEncBase64(filePath)});
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::nUpdateDeletedFile:: Ex:" + ex.getMessage());
        }
    }

    /**
     * Returns whether the file's row is highlighted, checking uploadstore first and uploadedfile
     * only when the file is not pending; false for folders, missing rows and errors.
     */
    public boolean vIsFileHighlited(FileInfo mCurrentFileInfo) {
        boolean b_IsFileHighlited = false;
        Cursor pendingCursor = null;
        Cursor uploadedCursor = null;
        try {
            // if is folder do nothing
            if (mCurrentFileInfo.isFolder())
                return b_IsFileHighlited;

            String filePath = GSUtilities.sDecodeBase64(mCurrentFileInfo.getFilePathBase64());
            filePath = "/" + filePath.substring(0, filePath.lastIndexOf("*", filePath.lastIndexOf("*") - 1));

            // select query
            String where = "FileNameBase64=?";
            String[] whereArgs = new String[]{GSUtilities.sEncBase64(filePath)};

            // Only IsHighlited is selected, and the name is derived from the path the same way
            // vUpdateHighlitedFile derives it.
            pendingCursor = _localDBConnection.query("uploadstore", new String[]{"IsHighlited"}, where, whereArgs, null, null, null);
            boolean b = pendingCursor != null && pendingCursor.moveToFirst();
            //file into pending files
            if (b) {
                b_IsFileHighlited = pendingCursor.getInt(pendingCursor.getColumnIndex("IsHighlited")) == 1;
                // Closing here and again in finally is harmless, because closing a closed cursor
                // has no effect.
                pendingCursor.close();
            } else {
                uploadedCursor = _localDBConnection.query("uploadedfile", new String[]{"IsHighlited"}, where, whereArgs, null, null, null);
                b = uploadedCursor != null && uploadedCursor.moveToFirst();
                // file into uploaded files
                if (b) {
                    b_IsFileHighlited = uploadedCursor.getInt(uploadedCursor.getColumnIndex("IsHighlited")) == 1;
                    uploadedCursor.close();
                }
            }
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::nUpdateDeletedFile:: vIsFileHighlited Ex:" + ex.getMessage());
            return false;
        } finally {
            GSUtilities.closeRes(pendingCursor);
            GSUtilities.closeRes(uploadedCursor);
        }
        return b_IsFileHighlited;
    }

    /**
     * Builds the timeline entry for one range [iMinDate, iMaxDate] from both upload tables with
     * per-category limits. For a positive id and all types, it adds the export counts for the same
     * range.
     */
    public BackupOperation getOperationItemsForTimeLine(long filderID, long iMinDate, long iMaxDate, int nFileType, boolean bIsCameraOnly, int nPhotMaxLimit, int nMusicMaxLimit, int nVideoMaxLimit, String sDeviceID) {

        BackupOperation backupOperation = new BackupOperation(filderID, mContext);

        // The limits apply inside each table's read, so each category can hold up to twice its
        // limit after merging.
        BackupOperation oUploadedFiles = oGetDataFromTableForTimeLine(filderID, iMinDate, iMaxDate, TableType.UPLOADEDFILES, nFileType, bIsCameraOnly, nPhotMaxLimit, nMusicMaxLimit, nVideoMaxLimit, sDeviceID);
        backupOperation.photos.addAll(oUploadedFiles.photos);
        backupOperation.videos.addAll(oUploadedFiles.videos);
        backupOperation.music.addAll(oUploadedFiles.music);
        backupOperation.otherFiles.addAll(oUploadedFiles.otherFiles);

        BackupOperation oPendingFilesFiles = oGetDataFromTableForTimeLine(filderID, iMinDate, iMaxDate, TableType.STOREDB, nFileType, bIsCameraOnly, nPhotMaxLimit, nMusicMaxLimit, nVideoMaxLimit, sDeviceID);
        backupOperation.photos.addAll(oPendingFilesFiles.photos);
        backupOperation.videos.addAll(oPendingFilesFiles.videos);
        backupOperation.music.addAll(oPendingFilesFiles.music);
        backupOperation.otherFiles.addAll(oPendingFilesFiles.otherFiles);

        backupOperation.photosCount = backupOperation.photos.size();
        backupOperation.videosCount = backupOperation.videos.size();
        backupOperation.musicCount = backupOperation.music.size();
        backupOperation.otherFilesCount = backupOperation.otherFiles.size();

        Collections.sort(backupOperation.photos, FileInfo.DATE_ORDER);
        Collections.sort(backupOperation.videos, FileInfo.DATE_ORDER);
        // Only non-deleted exports ('1') whose TIME_STAMP lies in the range are read.
        if (filderID > 0 && nFileType == -99) {
            // Add Contacts,Calllogs and Messages items
            String where = "TIME_STAMP BETWEEN ? AND ? And FILE_DELETED=?";
            String[] whereArgs = {"" + iMinDate, "" + iMaxDate, "1"};

            Cursor cursor = _localDBConnection.query("DataExported", null, where, whereArgs, null, null, null);
            cursor.moveToFirst();
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                int type = cursor.getInt(cursor.getColumnIndex("FILE_TYPE"));
                int typeCount = cursor.getInt(cursor.getColumnIndex("COUNT"));
                String filePath = cursor.getString(cursor.getColumnIndex("PATH"));
                // Export types are 3 contacts, 2 messages and 4 call logs; a later row's count
                // replaces an earlier one, while message and call-log paths accumulate.
                if (type == 3) {
                    backupOperation.contactsCount = typeCount;
                    backupOperation.contactsFilePath = filePath;
                } else if (type == 2) {
                    backupOperation.messagesCount = typeCount;
                    backupOperation.messagesFilePath.add(filePath);
                } else if (type == 4) {
                    backupOperation.callLogsCount = typeCount;
                    backupOperation.callLogsFilePath.add(filePath);

                }
                cursor.moveToNext();
            }
            GSUtilities.closeRes(cursor);
        }


        return backupOperation;
    }


    /**
     * Counts files per FileType created within [iMinDate, iMaxDate], adding uploadstore counts to
     * uploadedfile counts for the same type.
     */
    public HashMap<Integer, Integer> getFilesTypesCountsForTimeLine(long iMinDate, long iMaxDate, int nFileType, boolean bIsCameraOnly) {
        Cursor cursor = null;
        HashMap<Integer, Integer> mapResult = new HashMap<Integer, Integer>();
        try {

            String selectQuery = "";
            // The codes match the other timeline queries: -99 all, -100 highlighted, otherwise one
            // type. Camera-only restricts only types 4 and 7.
            if (nFileType == -99)  // All file
            {
                if (bIsCameraOnly)
                    selectQuery = "select count(FileAbsolutePath) as Counter , Filetype from uploadedfile where Datecreated between " + iMinDate + " and " + iMaxDate + " and FileFlags in (0,5) and (IsCamera = 1 or FileType not in (4,7)) group by FileType";
                else
                    selectQuery = "select count(FileAbsolutePath) as Counter , Filetype from uploadedfile where Datecreated between " + iMinDate + " and " + iMaxDate + " and FileFlags in (0,5) group by FileType";
            } else if (nFileType == -100)  // Highlited (fevorites) file
            {
                if (bIsCameraOnly)
                    selectQuery = "select count(FileAbsolutePath) as Counter , Filetype from uploadedfile where Datecreated between " + iMinDate + " and " + iMaxDate + " and FileFlags in (0,5) and (IsCamera = 1 or FileType not in (4,7)) and IsHighlited = 1 group by FileType";
                else
                    selectQuery = "select count(FileAbsolutePath) as Counter , Filetype from uploadedfile where Datecreated between " + iMinDate + " and " + iMaxDate + " and FileFlags in (0,5) and IsHighlited = 1 group by FileType";
            } else // Special file type
            {
                if (bIsCameraOnly)
                    selectQuery = "select count(FileAbsolutePath) as Counter , Filetype from uploadedfile where Datecreated between " + iMinDate + " and " + iMaxDate + " and FileFlags in (0,5) and FileType = " + nFileType + " and (IsCamera = 1 or FileType not in (4,7)) group by FileType";
                else
                    selectQuery = "select count(FileAbsolutePath) as Counter , Filetype from uploadedfile where Datecreated between " + iMinDate + " and " + iMaxDate + " and FileFlags in (0,5) and FileType = " + nFileType + " group by FileType";
            }
            cursor = _localDBConnection.rawQuery(selectQuery, null);
            int indexCounter = cursor.getColumnIndex("Counter");
            int indexType = cursor.getColumnIndex("FileType");
            int nType, nCount;
            if (cursor.moveToFirst()) {

                do {
                    nType = cursor.getInt(indexType);
                    nCount = cursor.getInt(indexCounter);
                    mapResult.put(nType, nCount);


                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            mLog.Log("DataBaseHandler::getgetPendingFilesCount:: " + e.getMessage());
        } finally {
            mLog.Log("DataBaseHandler::getPendingFilesPathForStatus:: END");
            GSUtilities.closeRes(cursor);
        }

        // The second pass runs even when the first fails, so the map can hold only pending counts.
        cursor = null;
        try {

            String selectQuery = "";
            if (nFileType == -99)  // All file
            {
                if (bIsCameraOnly)
                    selectQuery = "select count(FileAbsolutePath) as Counter , Filetype from uploadstore where Datecreated between " + iMinDate + " and " + iMaxDate + " and FileFlags in (0,5)  and (IsCamera = 1 or FileType not in (4,7)) group by FileType";
                else
                    selectQuery = "select count(FileAbsolutePath) as Counter , Filetype from uploadstore where Datecreated between " + iMinDate + " and " + iMaxDate + " and FileFlags in (0,5) group by FileType";
            } else if (nFileType == -100)  // Highlited (fevorites) file
            {
                if (bIsCameraOnly)
                    selectQuery = "select count(FileAbsolutePath) as Counter , Filetype from uploadstore where Datecreated between " + iMinDate + " and " + iMaxDate + " and FileFlags in (0,5) and (IsCamera = 1 or FileType not in (4,7)) and IsHighlited = 1 group by FileType";
                else
                    selectQuery = "select count(FileAbsolutePath) as Counter , Filetype from uploadstore where Datecreated between " + iMinDate + " and " + iMaxDate + " and FileFlags in (0,5) and IsHighlited = 1 group by FileType";
            } else // Special file type
            {
                if (bIsCameraOnly)
                    selectQuery = "select count(FileAbsolutePath) as Counter , Filetype from uploadstore where Datecreated between " + iMinDate + " and " + iMaxDate + " and FileFlags in (0,5) and FileType = " + nFileType + " and (IsCamera = 1 or FileType not in (4,7)) group by FileType";
                else
                    selectQuery = "select count(FileAbsolutePath) as Counter , Filetype from uploadstore where Datecreated between " + iMinDate + " and " + iMaxDate + " and FileFlags in (0,5) and FileType = " + nFileType + " group by FileType";
            }
            cursor = _localDBConnection.rawQuery(selectQuery, null);
            int indexCounter = cursor.getColumnIndex("Counter");
            int indexType = cursor.getColumnIndex("FileType");
            int nType, nCount, nNewCount;
            if (cursor.moveToFirst()) {

                do {
                    nType = cursor.getInt(indexType);
                    nCount = cursor.getInt(indexCounter);
                    // A type found in both tables is summed: 5 uploaded and 2 pending photos give
                    // 7.
                    if (mapResult.containsKey(nType)) {
                        nNewCount = mapResult.get(nType) + nCount;
                        mapResult.remove(nType);
                        mapResult.put(nType, nNewCount);
                    } else
                        mapResult.put(nType, nCount);


                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            mLog.Log("DataBaseHandler::getgetPendingFilesCount:: " + e.getMessage());
        } finally {
            mLog.Log("DataBaseHandler::getPendingFilesPathForStatus:: END");
            GSUtilities.closeRes(cursor);
        }

        return mapResult;
    }

    /**
     * Reads one table's rows in [iMinDate, iMaxDate], newest first, into photo, video, music and
     * other lists, each stopping at its limit; store rows whose file is missing are skipped.
     */
    private BackupOperation oGetDataFromTableForTimeLine(long filderID, long iMinDate, long iMaxDate, TableType enumTableName, int nFileType, boolean bIsCameraOnly, int nPhotMaxLimit, int nMusicMaxLimit, int nVideoMaxLimit, String sDeviceID) {

        BackupOperation backupOperation = new BackupOperation(filderID, mContext);
        Cursor cursor = null;
        // The returned selection ends with ORDER BY DateCreated DESC, and query places it after
        // WHERE, so rows arrive newest first and the limits keep the newest files.
        String where = getTableTimeLineSelectionStatment(nFileType, bIsCameraOnly, sDeviceID);
        String[] whereArgs = GSUtilities.isNullOrEmpty(sDeviceID)
                ? new String[]{"" + iMinDate, "" + iMaxDate}
                : new String[]{"" + iMinDate, "" + iMaxDate, sDeviceID};

        try {
            cursor = _localDBConnection.query(enumTableName.getTableName(), null, where, whereArgs, null, null, null);

            cursor.moveToFirst();
            int count = cursor.getCount();

            // moveToNext runs in the loop update, so the continue statements below still advance
            // the cursor.
            for (int i = 0; i < count; i++, cursor.moveToNext()) {

                long lFileType = cursor.getLong(cursor.getColumnIndex("FileType"));
                String base64 = cursor.getString(cursor.getColumnIndex("FileNameBase64"));
                long modificationDate = cursor.getLong(cursor.getColumnIndex("LastDateModified"));
                String path = cursor.getString(cursor.getColumnIndex("FileAbsolutePath"));
                File file = new File(path);
                String fileName = file.getName();
                long size = cursor.getLong(cursor.getColumnIndex("FileLength"));
                String uploadId = cursor.getString(cursor.getColumnIndex("UploadID"));
                if (enumTableName.equals(TableType.STOREDB) && !file.exists()) {
                    continue;
                }
                if (lFileType == 4L) {
                    // Once a category reaches its limit, later rows of that type are skipped, but
                    // the loop keeps reading for the other categories.
                    if (backupOperation.photos.size() >= nPhotMaxLimit) {
                        continue;
                    }

                    String thumb = GSUtilities.sGenerateThumbUrl(mContext, base64, modificationDate + "", size, "s");
                    FileInfo fileInfo = new FileInfo(fileName, path, thumb, size, modificationDate, uploadId);
                    fileInfo.setThumbLargeURL(GSUtilities.sGenerateThumbUrl(mContext, base64, modificationDate + "", size, "l"));
                    fileInfo.SetRemotePath(cursor.getString(cursor.getColumnIndex("FileNameBase64")));
                    if (enumTableName.equals(TableType.STOREDB))
                        fileInfo.setFileFlags(Enumeration.FileFlags.NotUploaded.ordinal());
                    else
                        fileInfo.setFileFlags(Enumeration.FileFlags.Uploaded.ordinal());

                    fileInfo.setIsHighlited(cursor.getInt(cursor.getColumnIndex("IsHighlited")) == 1);
                    fileInfo.setDeviceId(cursor.getString(cursor.getColumnIndex("DeviceId")));
                    backupOperation.photos.add(fileInfo);

                } else if (lFileType == 7L) {
                    if (backupOperation.videos.size() >= nVideoMaxLimit)
                        continue;
                    FileInfo fileInfo = new FileInfo(fileName, path, null, size, modificationDate, uploadId);
                    fileInfo.SetRemotePath(cursor.getString(cursor.getColumnIndex("FileNameBase64")));
                    fileInfo.SetMediaDuration(cursor.getLong(cursor.getColumnIndex("Duration")));
                    if (enumTableName.equals(TableType.STOREDB))
                        fileInfo.setFileFlags(Enumeration.FileFlags.NotUploaded.ordinal());
                    else
                        fileInfo.setFileFlags(Enumeration.FileFlags.Uploaded.ordinal());
                    fileInfo.setIsHighlited(cursor.getInt(cursor.getColumnIndex("IsHighlited")) == 1);
                    fileInfo.setDeviceId(cursor.getString(cursor.getColumnIndex("DeviceId")));
                    // The duration is read a second time as text and parsed; a non-numeric value
                    // throws, and the catch returns the lists built so far.
                    fileInfo.SetMediaDuration(Long.valueOf(cursor.getString(cursor.getColumnIndex("Duration"))));
                    fileInfo.setVideoTranscodePath(mCacheUtility.getUriVideoTranscode(path).getPath());
                    fileInfo.setVideoFrames(mCacheUtility.getFramesVideos(fileInfo));

                    backupOperation.videos.add(fileInfo);
                } else if (lFileType == 5L) {
                    if (backupOperation.music.size() >= nMusicMaxLimit) {
                        continue;
                    }

                    FileInfo fileInfo = new FileInfo(fileName, path, null, size, modificationDate, uploadId);
                    fileInfo.setPhysicalFilePath(cursor.getString(cursor.getColumnIndex("FileAbsolutePath")));
                    fileInfo.SetMediaDuration(cursor.getLong(cursor.getColumnIndex("Duration")));
                    fileInfo.SetRemotePath(cursor.getString(cursor.getColumnIndex("FileNameBase64")));
                    if (enumTableName.equals(TableType.STOREDB))
                        fileInfo.setFileFlags(Enumeration.FileFlags.NotUploaded.ordinal());
                    else
                        fileInfo.setFileFlags(Enumeration.FileFlags.Uploaded.ordinal());
                    fileInfo.setIsHighlited(cursor.getInt(cursor.getColumnIndex("IsHighlited")) == 1);
                    fileInfo.setDeviceId(cursor.getString(cursor.getColumnIndex("DeviceId")));
                    backupOperation.music.add(fileInfo);
                } else if ((lFileType != 0L) && (lFileType != 1L) && (lFileType != 2L) && (lFileType != 10L)) {
                    // Other files exclude types 0, 1, 2 and 10, as in oGetDataFromTable.
                    G9File oFile = getG9FileFromTable(cursor);
                    if (enumTableName.equals(TableType.STOREDB))
                        oFile.setFileFlags(Enumeration.FileFlags.NotUploaded.ordinal());
                    else
                        oFile.setFileFlags(Enumeration.FileFlags.Uploaded.ordinal());

                    backupOperation.otherFiles.add(oFile);
                }

            }
        } catch (Exception e) {
            // A failure returns the partial result; the finally block still closes the cursor
            // first.
            return backupOperation;
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return backupOperation;
    }


    /**
     * The device version adds a "DeviceId like ?" placeholder, so the argument array built by the
     * caller must contain the id exactly when it is non-empty.
     */
    private String getTableTimeLineSelectionStatment(int nFileType, boolean bIsCameraOnly, String sDeviceID) {
        if (GSUtilities.isNullOrEmpty(sDeviceID))
            return getTableTimeLineSelectionStatmentCurrentDevice(nFileType, bIsCameraOnly);
        else
            return getTableTimeLineSelectionStatmentWithDeviceID(nFileType, bIsCameraOnly, sDeviceID);
    }

    /**
     * Range filters with two date placeholders and a device placeholder; the ORDER BY rides at the
     * end of the where text.
     */
    private String getTableTimeLineSelectionStatmentWithDeviceID(int nFileType, boolean bIsCameraOnly, String sDeviceID) {
        String where;
        if (nFileType == -99)  // All file
        {
            if (bIsCameraOnly)
                where = "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and (IsCamera = 1 or FileType not in (4,7)) and DeviceId like ? ORDER BY DateCreated  DESC ";
            else
                where = "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and DeviceId like ? ORDER BY DateCreated  DESC ";
        } else if (nFileType == -100)  // Highlited (fevorites) file
        {
            if (bIsCameraOnly)
                where = "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and  " +
                        "(IsCamera = 1 or FileType not in (4,7)) and IsHighlited = 1 and DeviceId like ? ORDER BY DateCreated  DESC ";
            else
                where = "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and IsHighlited = 1 and DeviceId like ? ORDER BY DateCreated  DESC ";
        } else // Special file type
        {
            if (bIsCameraOnly)
                where = "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and FileType = " + nFileType + " and DeviceId like ? and (IsCamera = 1 or FileType not in (4,7)) ORDER BY DateCreated  DESC ";
            else
                where = "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and FileType = " + nFileType + " and DeviceId like ? ORDER BY DateCreated  DESC ";
        }
        return where;
    }
    /**
     * SQL type names used when onUpgradeAlterTable adds columns.
     */
    public interface ColumnsType {
        public String INT = "INTEGER";
        public String TEXT = "TEXT";

    }

    /**
     * The same patterns appear as literals in nGetFileType and nGetFileStorageSource; a change to
     * one must be made in both places.
     */
    public interface Regex {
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

    /**
     * Names of the six tables created by createTables.
     */
    public interface TableName {
        /**** Tables name ****/
        public String UPLOAD_STORE = "uploadstore";
        public String UPLOADED_FILES = "uploadedfile";
        public String PENDING_ITEMS = "PendingItems";
        public String DATA_EXPORTED = "DataExported";
        public String ITEMS_DELETED = "DeletedItems";
        public String NOTIFICATION = "notification";
    }

    /**
     * Column names of the notification table, in the order getMapNotificationTable defines them.
     */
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

    /**
     * Column names shared by uploadstore and uploadedfile; onUpgradeAlterTable and
     * nUpdateVideoDuration use these constants.
     */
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

    /**
     * Column names of DataExported used when altering the table.
     */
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

    /**
     * Column names of DeletedItems.
     */
    public interface ColumnsDeletedItems {
        public String FILE_PATH = "PATH";
        public String FILE_TYPE = "FILE_TYPE";
    }

    /**
     * Column names of PendingItems, including the PENDINDG_TYPE spelling the table uses.
     */
    public interface ColumnsPending {
        public String AbsolutePath = "FileAbsolutePath";
        public String FILE_MODIFICATION = "MODIFICATION";
        public String FILE_PATH_DEST = "PATH_DEST";
        public String FILE_PATH_THUMB = "PATH_THUMB";
        public String FILE_PENDINDG_TYPE = "PENDINDG_TYPE";
        public String FileLength = "FileLength";
    }

    // nFileType -99 selects all types, -100 selects highlighted items only
    private String getTableTimeLineSelectionStatmentCurrentDevice(int nFileType, boolean IsCamera) {
        // Where clause for the current device: two date placeholders and no device placeholder,
        // with the same type codes and camera rule as the device version.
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
            if(IsCamera)
                     strDBSelectionStatment = "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and FileType = " + nFileType + " and (IsCamera = 1 or FileType not in (4,7)) ORDER BY DateCreated  DESC ";

            else
            strDBSelectionStatment = ColumnsUpload.DATE_CREATED + " BETWEEN ? AND ? and FileFlags in (0,5) and FileType = " + nFileType + " ORDER BY DateCreated  DESC ";

        }

        return strDBSelectionStatment;
    }

    /**
     * Stores the duration as text in the uploadedfile rows whose FileNameBase64 equals the file's
     * remote path, which the timeline builders set from that column.
     */
    public int nUpdateVideoDuration(FileInfo fileInfo, String duration) {
        int nResult = -1;
        try {
            ContentValues newValues = new ContentValues();
            newValues.put(ColumnsUpload.DURATION, duration);
            String selection = ColumnsUpload.FILE_NAME_BASE64 + "=? ";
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

    /**
     * Runs for any stored version below CUR_DATABASE_VERSION. It creates missing tables, adds
     * missing columns, then handles upgrades from version 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every CREATE uses IF NOT EXISTS, so only tables missing from the old schema are added.
        createTables(db);

        // Each ALTER is attempted; one that fails because the column already exists is logged and
        // the rest continue.
        onUpgradeAlterTable(db);


        // Only an upgrade from version 1 takes this branch; any other old version just logs and
        // finishes.
        if (oldVersion==1)
        {
            boolean isOtherDevice=true;
            //old who don't migrated yet
            if (mDBName.equals("GCloudDB"))
                isOtherDevice = false;

            if (isOtherDevice)
            {
                // A version-1 database with any other name is flagged as not migrated, and the
                // method returns without the finish log.
                isMigratedDevice = false;
                return;
            }
            else {

                // For the default database, the migration flag is reset in preferences and the
                // GCloudBackup folder on internal storage is deleted.
                mSharedPreferences.setPreferences("IsAllMigrated", false);

                File internalSD = new File(StorageUtil.getInternalSdcardPath());
                File GCloudFolder = new File(internalSD, "GCloudBackup");
                try {
                    // A failure to delete the folder is logged, and the upgrade still completes.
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

    /**
     * Adds the six later upload-table columns to both upload tables, FILE_DELETED to DataExported
     * and FILE_TYPE to DeletedItems, each with a default so old rows get a value.
     */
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

        // Existing export rows get FILE_DELETED '1', so they count as not deleted in the timeline
        // queries.
        vAlterAddColumnToTable(db,TableName.DATA_EXPORTED,ColumnsDataExported.FILE_DELETED," " + ColumnsType.TEXT + " "," DEFAULT '1' ");

        vAlterAddColumnToTable(db,TableName.ITEMS_DELETED,ColumnsDeletedItems.FILE_TYPE," " + ColumnsType.TEXT + " "," DEFAULT '1' ");

    }

    /**
     * Builds and runs one ALTER statement. For DeletedItems this gives "alter table DeletedItems
     * add column FILE_TYPE  TEXT  DEFAULT '1' ". Any error, such as the column already existing,
     * is logged instead of thrown.
     */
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

    /**
     * Returns true when the given path opens as a SQLite database read-only; the test connection
     * is closed right away. Only SQLiteException is caught.
     */
    public boolean bCheckDataBaseExistance(String sDBFilePath) {
        SQLiteDatabase checkDB = null;
        try {
            // NO_LOCALIZED_COLLATORS avoids the locale setup that a read-only probe does not need.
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

        // The static lock makes handlers on different threads share one connection per database
        // instead of opening duplicates.
        synchronized (oLockObject) {
            try {
                Log.d("DataBaseHadler","openDBConnection ... START_SCANNER");

                // The default name always uses the primary connection, opened once through this
                // helper's getWritableDatabase.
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

                    // The secondary connection is reopened when none exists, when its file name
                    // differs from this handler's name, or when isSecondaryDBModified is set.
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
            // This is returned even after a failure, so a call chained after openDBConnection can
            // still find _localDBConnection null.
            return this;
        }
    }


    public void vCloseDBConnection() {

    }

    /**
     * Closes both shared connections and clears them; handlers that already hold a connection keep
     * the closed object until they call openDBConnection again.
     */
    public static void forceCloseDBConnections()
    {
        synchronized (oLockObject) {
            isSecondaryDBModified = false;
            GSUtilities.closeRes(_localPrimaryDBConnection);
            GSUtilities.closeRes(_localSecondaryDBConnection);
            _localPrimaryDBConnection = null;
            _localSecondaryDBConnection = null;
        }
    }


    /**
     * Builds an INSERT with one placeholder per field in the given order, so placeholder n binds
     * Fields[n-1]. ("T", {"A","B"}) gives "INSERT INTO T (A ,B) VALUES(  ? , ?)".
     */
    public static String createInsert(String TableName, String[] Fields) {
        StringBuilder sb = new StringBuilder();

        sb.append("INSERT INTO ").append(TableName).append(" (");

        for (String elem : Fields) {
            sb.append(elem).append(" ,");
        }
        // Deleting the last two characters removes the trailing " ," after the last field; Fields
        // must not be empty or the "(" would be removed instead.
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

    /**
     * Returns the names of all tables in sqlite_master, including SQLite's and Android's own
     * tables such as android_metadata.
     */
    public List<String> sGetTableList() {
        List<String> lstTableNames = new ArrayList<String>();

        Cursor cursor = null;
        try {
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

    /**
     * Runs caller-supplied SQL directly and returns the cursor, which the caller must close;
     * errors are not caught here.
     */
    public Cursor runSelectQuery(String sSelectionQuery) {
        return _localDBConnection.rawQuery(sSelectionQuery, null);
    }

    /**
     * Same as runSelectQuery, with the arguments bound to the query's placeholders.
     */
    public Cursor runSelectQueryWithParams(String sSelectionQuery, String[] sArrSelectionParams) {
        return _localDBConnection.rawQuery(sSelectionQuery, sArrSelectionParams);
    }

    /**
     * Thin pass-throughs to the shared connection: update and delete return the number of affected
     * rows, and insert returns the new row id or -1.
     */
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

    // ---- the older callers' name, and the PendingItems table ----

    public void vOpenDBConnection() {
        // Older entry point; it only forwards to openDBConnection.
        openDBConnection();
    }

    /**
     * Uses the current device's id for the device-matched branch of nUpdateDeletedFile.
     */
    public int nUpdateDeletedFile(FileInfo oOldFile, Enumeration.FileFlags enumflags, TableType enumType, boolean bIgnoreMDate) {
        return nUpdateDeletedFile(DeviceInfoUtil.getCurrentDeviceId(mContext), oOldFile, enumflags, enumType, bIgnoreMDate);
    }

    /**
     * Same table name as TableName.PENDING_ITEMS.
     */
    private static final String PENDING_TABLE = "PendingItems";

    /**
     * Reads every PendingItems row. An unknown PENDINDG_TYPE makes valueOf throw, and the items
     * read before that row are returned.
     */
    public List<PendingItem> getPendingItems() {
        List<PendingItem> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = _localDBConnection.query(PENDING_TABLE, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                PendingItem item = new PendingItem();
                item.setAbsolutePath(cursor.getString(cursor.getColumnIndex("FileAbsolutePath")));
                item.setFileUri(cursor.getString(cursor.getColumnIndex("PATH_THUMB")));
                item.setFileUrl(cursor.getString(cursor.getColumnIndex("PATH_DEST")));
                item.setModificationDate(cursor.getString(cursor.getColumnIndex("MODIFICATION")));
                item.setFileSize(cursor.getString(cursor.getColumnIndex("FileLength")));
                // PendingType.valueOf expects the exact enum name that insertPendingItem stores.
                item.setPendingType(PendingItem.PendingType.valueOf(cursor.getString(cursor.getColumnIndex("PENDINDG_TYPE"))));
                items.add(item);
            }
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::getPendingItems:: Ex:" + ex.getMessage());
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return items;
    }

    public long insertPendingItem(PendingItem item) {
        ContentValues values = new ContentValues();
        values.put("FileAbsolutePath", item.getAbsolutePath());
        values.put("PATH_THUMB", item.getFileUri());
        values.put("PATH_DEST", item.getFileUrl());
        values.put("MODIFICATION", item.getModificationDate());
        values.put("FileLength", item.getFileSize());
        // name() stores the enum constant's name, which getPendingItems turns back with valueOf.
        values.put("PENDINDG_TYPE", item.getPendingType().name());
        return _localDBConnection.insert(PENDING_TABLE, null, values);
    }

    /**
     * Removes the rows matching both the path and the pending type, so one path can keep rows of
     * other types.
     */
    public int deletePendingItem(PendingItem item) {
        return _localDBConnection.delete(PENDING_TABLE, "FileAbsolutePath=? AND PENDINDG_TYPE=?",
                new String[]{item.getAbsolutePath(), item.getPendingType().name()});
    }

    /**
     * Whether an upload is still pending for this thumbnail path.
     */
    public boolean isFilePending(String thumbPath) {
        // Returns whether any PendingItems row has this thumbnail path. Query errors reach the
        // caller, though the cursor is still closed in finally.
        Cursor cursor = null;
        try {
            cursor = _localDBConnection.query(PENDING_TABLE, null, "PATH_THUMB=?", new String[]{thumbPath}, null, null, null);
            return cursor.getCount() > 0;
        } finally {
            GSUtilities.closeRes(cursor);
        }
    }
}
