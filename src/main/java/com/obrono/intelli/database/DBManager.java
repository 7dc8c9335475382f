/*
 * Keeps the app's local SQLite records behind one shared object. These cover files uploaded or
 * waiting to upload, the restore and download queues, restored files, the user's data selections,
 * per-file extras, favorites, and a cache of discover results. Every method works on the single
 * connection opened in the constructor. Batch writers compile one INSERT statement, bind it once
 * per item inside a transaction, and catch failures per item so the rest of the batch still
 * commits. Readers either return a Cursor that the caller must close or turn rows into entity
 * objects by reading columns by name, and the nested classes hold the table and column names the
 * queries use.
 */
package com.obrono.intelli.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;
import android.util.Log;

import com.obrono.intelli.entities.DiscoverObjects.FileFlags;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverHeaderObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.entities.SelectionObjects.G9SelectionObject;
import com.obrono.intelli.entities.SelectionObjects.Photos;
import com.obrono.intelli.entities.SelectionObjects.Videos;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.FileUtils.FileUtility;
import com.obrono.Utility.G9Log;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.functions.Action;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is private, so the only way in is getInstance. All callers share this object,
 * its open database handle and its logger until closeDBConnection resets the singleton.
 */
public class DBManager {

    /**
     * Set lazily by getInstance and cleared by closeDBConnection. Once it is cleared, the next
     * getInstance call builds a new manager and opens a new connection.
     */
    private static DBManager instance;
    /**
     * Separator appended after each column name and placeholder by the three INSERT builders,
     * which then trim the last one off.
     */
    private String COMMA_SEP = ",";
    private DataBaseHelper DBhelper;
    private Context mContext;
    /**
     * Connection taken from the helper in the constructor. Every query, insert, update and delete
     * in this class runs on it, and each method that begins a transaction on it also ends it.
     */
    private SQLiteDatabase db;
    private G9Log oLog;
    /**
     * Supplies the device id written to the deviceGUID column of uploaded rows, and used to pick
     * this device's rows in getUploadedFilesForDelete.
     */
    private MachineInfoUtil machineInfoUtil;

    /**
     * The connection is opened here, eagerly, so the first getInstance call already touches the
     * database file. The logger is tagged with this class.
     */
    private DBManager(Context pContext) {
        mContext = pContext;
        DBhelper = new DataBaseHelper(pContext);
        db = DBhelper.openDBConnection();
        oLog = G9Log.getInstance(mContext, this.getClass());
        machineInfoUtil = new MachineInfoUtil(mContext);
    }

    /**
     * Synchronized so two threads racing on the first call cannot build two managers. Only the
     * context passed on the first call is kept; contexts passed later are ignored until
     * closeDBConnection clears the instance.
     */
    public static synchronized DBManager getInstance(Context pContext) {
        if (instance == null)
            instance = new DBManager(pContext);
        return instance;
    }


    /**
     * Copies every row of the uploadedfile table from the old database file into the current
     * uploaded table, then marks the copy as done and deletes that file. When the file is absent
     * it returns at once. When the file exists but has no such table, it only logs and closes,
     * leaving the file in place.
     */
    public void openOldDB(Context context) {
        G9Log oLog = G9Log.getInstance(mContext, this.getClass());
        // The file is resolved in the app's database directory. The existence check below matters
        // because openOrCreateDatabase would otherwise create an empty file at this path.
        File dbFile = context.getDatabasePath("GCloudDB.db");
        if (!dbFile.exists())
            return;
        //then  open db
        SQLiteDatabase oldDB = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        Cursor result = null;

        try {
            // Looking the table up in sqlite_master first means an old file without it goes to the
            // else branch, instead of making the query below throw.
            result = oldDB.rawQuery("select DISTINCT tbl_name from sqlite_master where " +
                    "tbl_name = 'uploadedfile'", null);
            if (result != null) {
                if (result.getCount() > 0) {
                    Cursor dbCursor;
                    oLog.Log("GCloud10 : uploadedfile :: is exists");
                    // All columns and all rows are read, with no selection or ordering, so rows
                    // are copied in whatever order the old table returns them.
                    dbCursor = oldDB.query("uploadedfile", null, null, null, null, null, null, null);
                    // Each row goes through addFileToUploadedTable on the shared manager, which
                    // opens and commits its own transaction. Rows copied before a failure
                    // therefore stay stored.
                    DBManager dbMan = DBManager.getInstance(mContext);
                    if (dbCursor != null) {
                        try {
                            if (dbCursor.moveToFirst()) {
                                do {
                                    FileInfo fileInfo = new FileInfo();
                                    String serverPath;
                                    // The same encoded column feeds both the file name and the
                                    // server path. Example: a decoded value of /DCIM/Cam/IMG_1.jpg
                                    // gives the name IMG_1.jpg below and the server path
                                    // dcim/cam/img_1.jpg.
                                    String fileName = AppUtil.sDecodeBase64(dbCursor.getString(dbCursor.getColumnIndex("FileNameBase64")));
                                    int fileNameIndex = fileName.lastIndexOf("/");
                                    serverPath = AppUtil.sDecodeBase64(dbCursor.getString(dbCursor.getColumnIndex("FileNameBase64")));

                                    // Only the first leading slash is dropped. The pattern "/" has
                                    // no regex meaning, so replaceFirst removes exactly that
                                    // character.
                                    if (serverPath.startsWith("/"))
                                        serverPath = serverPath.replaceFirst("/", "");

                                    //File values
                                    fileInfo.setFileName(fileName.substring(fileNameIndex + 1));
                                    fileInfo.setFilePath(dbCursor.getString(dbCursor.getColumnIndex("FileAbsolutePath")));
                                    // The stored integer is used as an index into
                                    // FileType.values(), so the old rows must follow the same enum
                                    // order. An index out of range throws, which ends the loop
                                    // through the catch below.
                                    fileInfo.setFileType(Enumeration.FileType.values()[dbCursor.getInt(dbCursor.getColumnIndex("FileType"))]);
                                    // The server path is lower-cased both in plain form and before
                                    // encoding. checkIfFileExistsInUploadedFilesTable later
                                    // compares against these lower-case values.
                                    fileInfo.setServerPath(serverPath.toLowerCase());
                                    fileInfo.setServerPathBase64(AppUtil.sEncBase64(serverPath.toLowerCase()));
                                    String filePath = dbCursor.getString(dbCursor.getColumnIndex("FileAbsolutePath"));
                                    // The parent directory is everything before the last slash;
                                    // for example, /sdcard/DCIM/a.jpg gives /sdcard/DCIM. A path
                                    // with no slash makes substring throw and stops the copy.
                                    fileInfo.setFileParentDirectory(filePath.substring(0, filePath.lastIndexOf("/")));

                                    fileInfo.setFileSize(dbCursor.getLong(dbCursor.getColumnIndex("FileLength")));
                                    fileInfo.setLastDateModified(dbCursor.getLong(dbCursor.getColumnIndex("LastDateModified")));
                                    // The old MD5 column is stored as the file GUID, which
                                    // addFileToUploadedTable writes into the fileMD5 column.
                                    fileInfo.setFileGUID(dbCursor.getString(dbCursor.getColumnIndex("FileMD5")));

                                    // Copied rows start with no duplicate mark and no flags,
                                    // whatever the old row held.
                                    fileInfo.setDuplicateOnServer(false);
                                    fileInfo.setFileFlags(0);
                                    dbMan.addFileToUploadedTable(fileInfo);
                                } while (dbCursor.moveToNext());
                            }
                        } catch (Exception ex) {
                            // Any failing row stops the loop here; the finally block below still
                            // runs.
                            ex.printStackTrace();
                        } finally {
                            AppUtil.closeRes(result);
                            AppUtil.closeRes(dbCursor);
                            // This finally runs whether or not every row was copied. The copy is
                            // flagged done, the old connection closed and the file deleted, so a
                            // partial copy is not retried on the next call.
                            AppUtil.updateMigratedDB(mContext, true);
                            //delete the old db
                            oldDB.close();
                            dbFile.delete();
                        }
                    }
                } else
                    oLog.Log("GCloud10 : uploadedfile :: not exists");
            }
        } finally {
            // The outer finally covers the path where the table was missing. It closes the
            // sqlite_master cursor and the old connection, which the inner finally handles only
            // when the table exists.
            if (result != null) {
                result.close();
            }
            if (oldDB.isOpen())
                oldDB.close();
        }

    }

    public Completable flushWalInDB() {
        return Completable.fromAction(new Action() {
            @Override
            public void run() {
            }
        });

    }

    /**
     * The singleton is cleared before the helper closes, so a later getInstance builds a fresh
     * manager. This object's helper becomes null, so calling getDataBaseFileName or
     * getDataBaseFilePath on it afterwards throws NullPointerException.
     */
    public void closeDBConnection() {
        instance = null;
        this.DBhelper.closeDBConnection();
        DBhelper = null;
    }

    /**
     * Resolves the helper's database name against the app's database directory and returns the
     * absolute path as a string.
     */
    public String getDataBaseFilePath() {
        return mContext.getDatabasePath(getDataBaseFileName()).getPath();
    }

    public String getDataBaseFileName() {
        return DBhelper.getDatabaseName();
    }

    /**
     * Stores one row per selection with INSERT OR REPLACE, so a row that hits a uniqueness
     * constraint replaces the stored one instead of failing. Photos and Video selections also
     * store their DCIM counters in the specialFields text.
     */
    public void saveDataSelections(List<G9SelectionObject> dataSelections) {
        try {
            oLog.Log("saveDataSelections :: Start");
            String SQL_INSERT = createInsertOrReplace(DataSelections.TableName,
                    new String[]{
                            DataSelections.Columns.folder_type,
                            DataSelections.Columns.objectCount,
                            DataSelections.Columns.objectSize,
                            DataSelections.Columns.isSelected,
                            DataSelections.Columns.specialFields
                    });

            // One transaction covers the whole list. Rows that fail are caught inside the loop and
            // skipped, and the rest commit together at setTransactionSuccessful below.
            db.beginTransaction();
            SQLiteStatement stmt = db.compileStatement(SQL_INSERT);
            for (G9SelectionObject dataSelection : dataSelections) {
                try {
                    // The statement is compiled once and reused, so the bindings from the previous
                    // item are cleared before the next one is bound.
                    stmt.clearBindings();

                    // Folder type is stored as its enum ordinal. Readers must map it back through
                    // FileType.values() using the same enum order.
                    stmt.bindLong(1, dataSelection.getFolderType().ordinal());
                    stmt.bindLong(2, dataSelection.getObjectCount());
                    stmt.bindLong(3, dataSelection.getObjectSize());
                    // The boolean selection status is stored as 1 or 0.
                    stmt.bindLong(4, dataSelection.getSelectionStatus() ? 1 : 0);
                    // Every type other than Photos and Video stores an empty specialFields string.
                    // parseSpecialFields cannot read that value; see its comment.
                    String specialFields = "";
                    // The cast assumes a Photos folder type always comes with a Photos object. Any
                    // other object makes the cast throw, and the catch below skips only this row.
                    if (dataSelection.getFolderType() == Enumeration.FileType.Photos) {
                        Photos photosSelection = (Photos) dataSelection;
                        HashMap<String, String> fields = new HashMap<>();
                        fields.put("dcimOnly", String.valueOf(photosSelection.getDCIMOnly()));
                        fields.put("dcimCount", String.valueOf(photosSelection.getDCIMCount()));
                        fields.put("dcimSize", String.valueOf(photosSelection.getDCIMsize()));
                        // Example: dcimOnly true, dcimCount 12 and dcimSize 3400 give text like
                        // dcimOnly = true, dcimCount = 12, dcimSize = 3400, with key order set by
                        // the HashMap. parseSpecialFields reads it back by key.
                        specialFields = generateSpecialFields(fields);
                    }
                    if (dataSelection.getFolderType() == Enumeration.FileType.Video) {
                        Videos videosSelection = (Videos) dataSelection;
                        HashMap<String, String> fields = new HashMap<>();
                        fields.put("dcimOnly", String.valueOf(videosSelection.getDCIMOnly()));
                        fields.put("dcimCount", String.valueOf(videosSelection.getDCIMCount()));
                        fields.put("dcimSize", String.valueOf(videosSelection.getDCIMsize()));
                        specialFields = generateSpecialFields(fields);
                    }
                    stmt.bindString(5, specialFields);

                    stmt.executeInsert();

                } catch (Exception ex) {
                    // A failed row is only logged with its folder type. The batch goes on and the
                    // row is left out of the commit.
                    oLog.Log("saveDataSelections :: Exception inserting User Selection = " + dataSelection.getFolderType());
                }
            }

            // The batch is marked as committed only after the loop, so every row inserted so far
            // becomes visible together when endTransaction runs.
            db.setTransactionSuccessful();
            db.endTransaction();
            oLog.Log("saveDataSelections :: User selections inserted Successfully");

        } catch (Exception e) {
            // Reaching here means setTransactionSuccessful did not run, so endTransaction below
            // rolls back every row of the batch.
            oLog.Log("saveDataSelections :: Exception = " + e.getMessage());
            // endTransaction is wrapped because it throws when the failure happened before
            // beginTransaction took effect and no transaction is open.
            try {
                db.endTransaction();
            } catch (Exception inEx) {
                oLog.Log("saveDataSelections :: Exception ending transaction = " + inEx.getMessage());
            }

        }
    }

    /**
     * Deletes all Calendars selections first, so the returned cursor never holds them. The cursor
     * covers every remaining row with the five listed columns, and the caller must close it.
     */
    public Cursor getDataSelections()  {

        deleteCalendar();

        String[] columns = new String[]{
                DataSelections.Columns.folder_type,
                DataSelections.Columns.objectCount,
                DataSelections.Columns.objectSize,
                DataSelections.Columns.isSelected,
                DataSelections.Columns.specialFields
        };

        return db.query(DataSelections.TableName, columns, null, null, null, null, null, null);

    }

    /**
     * Synchronized on this manager, so two deleteCalendar calls never run at once. The Calendars
     * ordinal is written into the SQL text as a quoted literal, and the delete commits in its own
     * transaction.
     */
    private synchronized void deleteCalendar(){
        db.beginTransaction();
        db.execSQL("delete from " + DataSelections.TableName+ " where " + DataSelections.Columns.folder_type + "='" + Enumeration.FileType.Calendars.ordinal() + "'");
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns all rows, with no filter, order or limit; the caller closes the cursor.
     */
    public Cursor getUploadedFiles() {
        return getUploadedFiles(null, null, null, false, 0);
    }

    /**
     * Counts by opening the full unfiltered cursor and reading its row count, so the cost grows
     * with the table. The cursor is closed before returning, and 0 is returned when the query
     * gives null.
     */
    public int getUploadedFilesCount() {
        Cursor cursor = getUploadedFiles();
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * A backupRunDate of 0 or less means no job filter. Any positive value restricts rows to that
     * BackupJobDate.
     */
    public Cursor getUploadedFiles(long backupRunDate) {
        return getUploadedFiles(null, null, null, false, backupRunDate);
    }

    /**
     * Filters by file type and, when backupRunDate is positive, by backup job, with no flag filter
     * and no limit.
     */
    public Cursor getUploadedFiles(Enumeration.FileType filterType, long backupRunDate) {
        return getUploadedFiles(filterType, null, null, false, backupRunDate);
    }

    /**
     * A null isAndroidStatus leaves the FileAndroidFlags bit unfiltered. True or false selects
     * rows whose lowest bit is 1 or 0.
     */
    public Cursor getUploadedFiles(Enumeration.FileType filterType, Boolean isAndroidStatus, long backupRunDate) {
        return getUploadedFiles(filterType, isAndroidStatus, null, false, backupRunDate);
    }

    /**
     * A null maxSize means no LIMIT clause.
     */
    public Cursor getUploadedFiles(Enumeration.FileType filterType, Boolean isAndroidStatus, Integer maxSize, long backupRunDate) {
        return getUploadedFiles(filterType, isAndroidStatus, maxSize, false, backupRunDate);
    }

    /**
     * Builds the WHERE clause from whichever filters are given, joining them with AND and binding
     * each value as a parameter; the caller must close the returned cursor. Example: backupRunDate
     * 5000, Photos and isAndroidStatus true give BackupJobDate=? AND fileType=? AND
     * ((FileAndroidFlags & 1) == CAST(? AS INTEGER)), with arguments 5000, the Photos ordinal and
     * 1.
     */
    public Cursor getUploadedFiles(Enumeration.FileType filterType, Boolean isAndroidStatus, Integer maxSize, boolean random, long backupRunDate) {
        String orderBy = null;
        String[] columns = new String[]{
                UploadedFiles.Columns.fileName,
                UploadedFiles.Columns.filePath,
                UploadedFiles.Columns.fileType,
                UploadedFiles.Columns.serverPath,
                UploadedFiles.Columns.serverPathBase64,
                UploadedFiles.Columns.fileParentDirectory,
                UploadedFiles.Columns.FileSize,
                UploadedFiles.Columns.LastDateModified,
                UploadedFiles.Columns.fileMD5,
                UploadedFiles.Columns.isDuplicatEOnServer,
                UploadedFiles.Columns.fileIDOnServer,
                UploadedFiles.Columns.downloadURL,
                UploadedFiles.Columns.largeThumbURL,
                UploadedFiles.Columns.mediumThumbURL,
                UploadedFiles.Columns.FileFlags,
                UploadedFiles.Columns.FileAndroidFlags,
                UploadedFiles.Columns.deviceGUID,
                UploadedFiles.Columns.backupDate,
                UploadedFiles.Columns.BackupJobDate,
                UploadedFiles.Columns.isDeleted,
        };

        // The selection starts null and each filter appends to it. A filter added when nothing
        // precedes it starts a fresh string, so no leading AND appears.
        String selection = null;
        List<String> params = new ArrayList<>();
        if (backupRunDate > 0) {
            selection = UploadedFiles.Columns.BackupJobDate + "=?";
            params.add(String.valueOf(backupRunDate));
        }
        if (filterType != null) {
            String fType = UploadedFiles.Columns.fileType;
            selection = !AppUtil.isNullOrEmpty(selection) ? selection + " AND " : "";
            selection += fType + "=?";
            // The type is matched by enum ordinal, the same value addFileToUploadedTable stores.
            params.add(String.valueOf(filterType.ordinal()));
        }
        if (isAndroidStatus != null) {
            String fType = UploadedFiles.Columns.FileAndroidFlags;
            selection = !AppUtil.isNullOrEmpty(selection) ? selection + " AND " : "";
            // Tests only bit 0 of FileAndroidFlags. Bound arguments reach SQLite as text, and
            // SQLite does not treat an integer as equal to a text value in this comparison, so the
            // CAST turns "1" or "0" into an integer first.
            selection += "((" + fType + " & " + 1 + ") == CAST(? AS INTEGER))";
            params.add(isAndroidStatus ? "1" : "0");
        }
        // With no filters, both selection and arguments stay null, which query accepts as having
        // no WHERE clause.
        String[] selectionArgs = null;
        if (params.size() > 0) {
            selectionArgs = new String[params.size()];
            params.toArray(selectionArgs);
        }

        // With random true and a maxSize, the cursor holds a random sample of up to maxSize rows,
        // different on each call.
        if (random)
            orderBy = "RANDOM()";

        // The limit is passed as text, and null means every matching row.
        return db.query(DBManager.UploadedFiles.TableName, columns, selection, selectionArgs, null, null, orderBy, (maxSize != null ? String.valueOf(maxSize) : null));
    }

    /**
     * Returns path, size, type and encoded server path for this device's uploaded photos and
     * videos not yet marked deleted. The caller closes the cursor.
     */
    public Cursor getUploadedFilesForDelete() {
        String[] columns = new String[]{
                UploadedFiles.Columns.filePath,
                UploadedFiles.Columns.FileSize,
                UploadedFiles.Columns.fileType,
                UploadedFiles.Columns.serverPathBase64,
        };

        List<String> params = new ArrayList<>();
        String selection = null;

        // The three steps yield deviceGUID = ? AND isDeleted=? AND (fileType=? OR fileType=? ).
        // They bind this device's id, 0, the Photos ordinal and the Video ordinal, in that order.
        String fType = UploadedFiles.Columns.deviceGUID;
        selection = !AppUtil.isNullOrEmpty(selection) ? selection + " AND " : "";
        selection += fType + " = ?";
        params.add(machineInfoUtil.getMchGUID());

        fType = UploadedFiles.Columns.isDeleted;
        selection = !AppUtil.isNullOrEmpty(selection) ? selection + " AND " : "";
        selection += fType + "=?";
        params.add(String.valueOf(0));

        fType = UploadedFiles.Columns.fileType;
        // The brackets keep the two type tests together. Without them the OR would match any Video
        // row, whatever its device or deleted state.
        selection = !AppUtil.isNullOrEmpty(selection) ? selection + " AND (" : "(";
        selection += fType + "=? OR "+ fType + "=? )" ;
        params.add(String.valueOf(Enumeration.FileType.Photos.ordinal()));
        params.add(String.valueOf(Enumeration.FileType.Video.ordinal()));

        String[] selectionArgs = null;
        if (params.size() > 0) {
            selectionArgs = new String[params.size()];
            params.toArray(selectionArgs);
        }

        return db.query(DBManager.UploadedFiles.TableName, columns, selection, selectionArgs, null, null, null, null);
    }

    /**
     * Counts Photos, Video, Music and Documents rows of the uploaded table across all devices and
     * deletion states. Any error leaves the count at 0.
     */
    public int getUploadedMediaCount() {
        int numRows = 0;
        Cursor cursor = null;
        try {
            String queryFromWhere = " from " + UploadedFiles.TableName;
            String queryAllRows = " where  ( "
                    + UploadedFiles.Columns.fileType + "='" + Enumeration.FileType.Photos.ordinal() + "' or "
                    + UploadedFiles.Columns.fileType + "='" + Enumeration.FileType.Video.ordinal() + "' or "
                    + UploadedFiles.Columns.fileType + "='" + Enumeration.FileType.Music.ordinal() + "' or "
                    + UploadedFiles.Columns.fileType + "='" + Enumeration.FileType.Documents.ordinal() + "' " + ")";

            // The final query reads select count(*) from the uploaded table where any of the four
            // fileType tests holds, each ordinal in quotes. The first cursor column holds the
            // count.
            String countQuery = "select count(*)" + queryFromWhere + queryAllRows;
            cursor = db.rawQuery(countQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                numRows = cursor.getInt(0);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return numRows;
    }

    /**
     * Sorts by BackupJobDate descending with LIMIT 1, so the single row read holds the latest job
     * date. An empty table or any error returns 0.
     */
    public long getLastBackupDate() {
        long timeStamp = 0;
        Cursor cursor = null;
        try {
            final String[] columns = new String[]{
                    UploadedFiles.Columns.BackupJobDate
            };
            cursor = db.query(
                    UploadedFiles.TableName, columns, null, null, null, null,
                    UploadedFiles.Columns.BackupJobDate + " DESC", "1");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int timeStampColumnIndex = cursor.getColumnIndex(UploadedFiles.Columns.BackupJobDate);
                timeStamp = cursor.getLong(timeStampColumnIndex);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return timeStamp;
    }

    /**
     * Writes one uploaded row for a file with INSERT OR REPLACE. It adds this device's id, the
     * current time as backupDate, the current backup job time and isDeleted 0. openOldDB calls it
     * once per copied row.
     */
    public void addFileToUploadedTable(FileInfo fileInfo) {
        try {
            oLog.Log("addFileToUploadedTable :: Inserting file into Uploaded table: " + fileInfo.getFilePath());
            String SQL_INSERT = createInsertOrReplace(UploadedFiles.TableName,
                    new String[]{
                            UploadedFiles.Columns.fileName,
                            UploadedFiles.Columns.filePath,
                            UploadedFiles.Columns.fileType,
                            UploadedFiles.Columns.serverPath,
                            UploadedFiles.Columns.serverPathBase64,
                            UploadedFiles.Columns.fileParentDirectory,
                            UploadedFiles.Columns.FileSize,
                            UploadedFiles.Columns.LastDateModified,
                            UploadedFiles.Columns.fileMD5,
                            UploadedFiles.Columns.isDuplicatEOnServer,
                            UploadedFiles.Columns.fileIDOnServer,
                            UploadedFiles.Columns.downloadURL,
                            UploadedFiles.Columns.largeThumbURL,
                            UploadedFiles.Columns.mediumThumbURL,
                            UploadedFiles.Columns.FileFlags,
                            UploadedFiles.Columns.FileAndroidFlags,
                            UploadedFiles.Columns.deviceGUID,
                            UploadedFiles.Columns.backupDate,
                            UploadedFiles.Columns.BackupJobDate,
                            UploadedFiles.Columns.isDeleted,
                    });

            // Each call opens its own transaction, so a series of calls commits row by row.
            db.beginTransaction();
            SQLiteStatement stmt = db.compileStatement(SQL_INSERT);

            try {
                stmt.clearBindings();

                // SQLiteStatement.bindString rejects null with IllegalArgumentException, so every
                // string getter bound here must return non-null. Otherwise the inner catch skips
                // the row and leaves only a log line.
                stmt.bindString(1, fileInfo.getFileName());
                stmt.bindString(2, fileInfo.getFilePath());
                stmt.bindLong(3, fileInfo.getFileType().ordinal());
                stmt.bindString(4, fileInfo.getServerPath());
                stmt.bindString(5, fileInfo.getServerPathBase64());
                stmt.bindString(6, fileInfo.getFileParentDirectory());
                stmt.bindLong(7, fileInfo.getFileSize());
                stmt.bindLong(8, fileInfo.getLastDateModified());
                stmt.bindString(9, fileInfo.getFileGUID());
                stmt.bindLong(10, fileInfo.isDuplicateOnServer() ? 1 : 0);
                stmt.bindString(11, fileInfo.getFileIDOnServer());
                stmt.bindString(12, fileInfo.getDownloadURL());
                stmt.bindString(13, fileInfo.getLargeThumbURL());
                stmt.bindString(14, fileInfo.getMediumThumbURL());
                stmt.bindLong(15, fileInfo.getFileFlags());
                stmt.bindLong(16, fileInfo.getFileAndroidFlags());
                stmt.bindString(17, machineInfoUtil.getMchGUID());
                // backupDate records when this row was written, not the file's own time.
                stmt.bindLong(18, System.currentTimeMillis());
                // The job time comes from the stored backup run timestamp, and when that is 0 the
                // current time is used. Example: stored 0 at time 9000 gives 9000; stored 7000
                // gives 7000. getUploadedFiles(backupRunDate) and getLastBackupDate read this
                // column.
                stmt.bindLong(19, SharedPrefUtil.getBackupRunTimestamp(mContext) == 0? System.currentTimeMillis() : SharedPrefUtil.getBackupRunTimestamp(mContext));
                // New rows start as not deleted; updateFileUploadDeletedStatus later sets the flag
                // to 1.
                stmt.bindLong(20, 0);

                stmt.executeInsert();

            } catch (Exception ex) {

                oLog.Log("addFileToUploadedTable :: Exception inserting pendingFile = " + fileInfo.getFileName());

            }

            // The transaction is committed even when the insert failed, in which case it commits
            // nothing.
            db.setTransactionSuccessful();
            db.endTransaction();
            oLog.Log("addFileToUploadedTable :: File inserted Successfully");
            flushWalInDB();

        } catch (Exception e) {
            oLog.Log("addFileToUploadedTable :: Exception = " + e.getMessage());
            try {
                db.endTransaction();
            } catch (Exception inEx) {
                oLog.Log("addFileToUploadedTable :: Exception ending transaction = " + inEx.getMessage());
            }

        }
    }

    /**
     * Returns true when at least one uploaded row, from any device, has exactly this encoded
     * server path. An empty or null encoded path returns false without a query, and errors also
     * give false.
     */
    public boolean checkIfFileExistsInUploadedFilesTable(FileInfo fileInfo) {
        oLog.Log("checkIfFileExistsInUploadedFilesTable :: Checking if the file exixsts in the Uploaded table: " + fileInfo.getFilePath());
        boolean result = false;
        Cursor cursor = null;
        try {
            if (AppUtil.isNullOrEmpty(fileInfo.getServerPathBase64())) {
                oLog.Log("checkIfFileExistsInUploadedFilesTable :: Error Checking File Existence: getServerPathBase64() returned an empty String :: " + fileInfo.getFilePath());
                return false;
            }
            // selectAllRecordsQuery places the value into the SQL text and doubles any single
            // quote, so the literal stays closed.
            String SQL_QUERY = selectAllRecordsQuery(UploadedFiles.TableName, UploadedFiles.Columns.serverPathBase64, fileInfo.getServerPathBase64());
            cursor = db.rawQuery(SQL_QUERY, null);

            if (cursor != null && cursor.getCount() > 0) {
                oLog.Log("checkIfFileExistsInUploadedFilesTable :: File Already Uploaded :: " + fileInfo.getServerPathBase64());
                result = true;
            }
        } catch (Exception e) {

            oLog.Log("checkIfFileExistsInUploadedFilesTable :: Exception :: ", "", e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Decides how a local file should be uploaded by comparing it with the last uploaded row for
     * the same local path. It returns the object unchanged for a file never uploaded or a changed
     * non-media file. A changed photo or video gets a copy with new server paths, and an unchanged
     * file or any error gives null.
     */
    public FileInfo checkFileInfoAndModifyIfRequired(FileInfo fileInfo) {
        oLog.Log("checkFileInfoAndModifyIfRequired :: Checking if should increment, version or keep the file as is without uploading it :: " + fileInfo.getFilePath());
        Cursor cursor = null;
        FileInfo result = fileInfo;
        try {
            String whereClause = UploadedFiles.Columns.filePath + " = ? ";
            String[] whereArgs = new String[]{fileInfo.getFilePath()};
            // Selects all columns for the exact local path. With no ORDER BY, moveToLast below
            // reads whichever row the database returns last.
            cursor = db.query(UploadedFiles.TableName, null, whereClause, whereArgs, null, null, null);
            // No row for this path means a new file, and the argument is returned as given.
            if (cursor.getCount() > 0) {

                cursor.moveToLast();

                long lastDateModifiedFromDB = cursor.getLong(cursor.getColumnIndex(UploadedFiles.Columns.LastDateModified));
                long fileSizeFromDB = cursor.getLong(cursor.getColumnIndex(UploadedFiles.Columns.FileSize));
                String serverPathFromDB = cursor.getString(cursor.getColumnIndex(UploadedFiles.Columns.serverPath));
                // A change is recognised when the modification date or the size differs from the
                // stored row. If both match, the file is treated as already uploaded and null is
                // returned.
                if (fileInfo.getLastDateModified() != lastDateModifiedFromDB || fileInfo.getFileSize() != fileSizeFromDB) {
                    if (fileInfo.getFileType() == Enumeration.FileType.Photos || fileInfo.getFileType() == Enumeration.FileType.Video) {
                        String currFilePath = fileInfo.getFilePath();
                        // Example for /sdcard/DCIM/a.jpg: the extension is .jpg, the path without
                        // extension is /sdcard/DCIM/a, and the name is a, taken between the last
                        // slash and the last .jpg.
                        String fileExtension = "." + AppUtil.sGetFileExtension(currFilePath);
                        String currFilePathWithoutExtension = currFilePath.substring(0, currFilePath.lastIndexOf(fileExtension));
                        String currFileName = currFilePath.substring(currFilePath.lastIndexOf("/") + 1, currFilePath.lastIndexOf("." + AppUtil.sGetFileExtension(fileInfo.getFilePath())));
                        // The stored server name is cut the same way, between its last slash and
                        // its own extension. If that extension is not found, substring throws and
                        // the method returns null through the catch.
                        String serverFileName = serverPathFromDB.substring(serverPathFromDB.lastIndexOf("/") + 1, serverPathFromDB.lastIndexOf("." + AppUtil.sGetFileExtension(serverPathFromDB)));

                        // Looks for a "(n)" counter right after the local base name inside the
                        // stored server name. Example: local /sdcard/DCIM/a.jpg with stored server
                        // name a(2).jpg gives /sdcard/DCIM/a(3).jpg. With stored name a.jpg there
                        // is no counter, and the result is /sdcard/DCIM/a(1).jpg. Pattern.quote
                        // stops characters such as '(' or '.' in the name from acting as regex
                        // syntax. Case is ignored, as the stored server path is in lower case.
                        String pattern = Pattern.quote(currFileName) + "\\((\\d+)\\)";
                        // Create a Pattern object
                        Pattern r = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

                        // Now create matcher object.
                        Matcher m = r.matcher(serverFileName);
                        String newFilePath;
                        // find searches anywhere in the stored name and uses the first match.
                        if (m.find()) {
                            // The counter is parsed as a long and increased by one. A digit run
                            // too long for a long throws NumberFormatException, and the method
                            // returns null.
                            newFilePath = currFilePathWithoutExtension + "(" + (Long.parseLong(m.group(1)) + 1) + ")" + fileExtension;
                        } else {
                            // When the stored name has no counter, the local name starts at (1).
                            newFilePath = currFilePathWithoutExtension + "(1)" + fileExtension;
                        }

                        // The returned object comes from FileUtility.updateFileInfoServerPaths for
                        // the new path. Only this value changes; the database is not written here.
                        result = FileUtility.updateFileInfoServerPaths(mContext, fileInfo, newFilePath);
                        oLog.Log("checkFileInfoAndModifyIfRequired :: File is of type:" + result.getFileType().name() + " And has been renamed from " + currFilePath + " TO " + newFilePath);
                    } else {
                        // For other types the argument is returned unchanged, so the upload keeps
                        // the same server path.
                        oLog.Log("checkFileInfoAndModifyIfRequired :: File is of type:" + fileInfo.getFileType().name() + " it should be uploaded as a new version ");
                    }
                } else {

                    oLog.Log("checkFileInfoAndModifyIfRequired :: File being checked has been uploaded before, Matching modificationDate and size were found");
                    // null here means the stored row matches both date and size.
                    result = null;
                }
            } else {
                oLog.Log("checkFileInfoAndModifyIfRequired :: The file being checked has been is a new file, it will be uploaded");
            }

        } catch (Exception e) {

            oLog.Log("checkFileInfoAndModifyIfRequired :: Exception :: ", "", e);
            // Errors also return null, the same value as an unchanged file, so a failed check
            // looks like a file that needs no upload.
            result = null;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Adds many files to the pending-upload table in one transaction with INSERT OR IGNORE, so a
     * row that hits a uniqueness constraint is dropped silently. An empty list returns before any
     * transaction starts. A null list throws inside the outer try and is only logged.
     */
    public void insertPendingUploadFile(ArrayList<FileInfo> pFilesData) {
        try {
            oLog.Log("insertPendingUploadFile :: filesCount = " + pFilesData.size());
            if (pFilesData.size() == 0)
                return;

            String SQL_INSERT = createInsert(UploadPending.TableName,
                    new String[]{
                            UploadPending.Columns.fileName,
                            UploadPending.Columns.filePath,
                            UploadPending.Columns.fileType,
                            UploadPending.Columns.serverPath,
                            UploadPending.Columns.serverPathBase64,
                            UploadPending.Columns.fileParentDirectory,
                            UploadPending.Columns.FileSize,
                            UploadPending.Columns.LastDateModified,
                            UploadPending.Columns.fileMD5,
                            UploadPending.Columns.isDuplicatEOnServer,
                            UploadPending.Columns.fileIDOnServer,
                            UploadPending.Columns.downloadURL,
                            UploadPending.Columns.largeThumbURL,
                            UploadPending.Columns.mediumThumbURL,
                            UploadPending.Columns.FileFlags,
                            UploadPending.Columns.FileAndroidFlags,
                            UploadPending.Columns.currentChunkOffset
                    });

            db.beginTransaction();

            SQLiteStatement stmt = db.compileStatement(SQL_INSERT);


            // Each file is bound and inserted on its own, so a failure such as a null string field
            // skips only that file.
            Iterator<FileInfo> iterator = pFilesData.iterator();
            while (iterator.hasNext()) {
                FileInfo fileInfo = iterator.next();
                try {
                    stmt.clearBindings();

                    stmt.bindString(1, fileInfo.getFileName());
                    stmt.bindString(2, fileInfo.getFilePath());
                    stmt.bindLong(3, fileInfo.getFileType().ordinal());
                    stmt.bindString(4, fileInfo.getServerPath());
                    stmt.bindString(5, fileInfo.getServerPathBase64());
                    stmt.bindString(6, fileInfo.getFileParentDirectory());
                    stmt.bindLong(7, fileInfo.getFileSize());
                    stmt.bindLong(8, fileInfo.getLastDateModified());
                    stmt.bindString(9, fileInfo.getFileGUID());
                    stmt.bindLong(10, fileInfo.isDuplicateOnServer() ? 1 : 0);
                    stmt.bindString(11, fileInfo.getFileIDOnServer());
                    stmt.bindString(12, fileInfo.getDownloadURL());
                    stmt.bindString(13, fileInfo.getLargeThumbURL());
                    stmt.bindString(14, fileInfo.getMediumThumbURL());
                    stmt.bindLong(15, fileInfo.getFileFlags());
                    stmt.bindLong(16, fileInfo.getFileAndroidFlags());
                    // The starting chunk offset comes from the FileInfo. updatePendingFileStatus
                    // later overwrites it, matching by encoded server path.
                    stmt.bindLong(17, fileInfo.getCurrentChunkOffset());
                    stmt.executeInsert();

                } catch (Exception ex) {

                    oLog.Log("insertPendingUploadFile :: Exception inserting pendingFile = " + fileInfo.getFileName() + "Result =" + ex.getMessage());

                }
            }

            // Every file that inserted without error commits together here.
            db.setTransactionSuccessful();
            db.endTransaction();
            oLog.Log("insertPendingUploadFile :: Files inserted successfully");

        } catch (Exception e) {
            oLog.Log("insertPendingUploadFile :: Exception = " + e.getMessage());
            try {
                db.endTransaction();
            } catch (Exception inEx) {
                oLog.Log("insertPendingUploadFile :: Exception ending transaction = " + inEx.getMessage());
            }

        }
    }

    /**
     * Saves the chunk offset of a pending upload, matched by encoded server path. Every matching
     * row is changed, and no match changes nothing.
     */
    public void updatePendingFileStatus(FileInfo pendingFile) {
        try {
            ContentValues values = new ContentValues();
            values.put(UploadPending.Columns.currentChunkOffset, pendingFile.getCurrentChunkOffset());
            // Which row to update, based on the server path
            String selection = UploadPending.Columns.serverPathBase64 + "=?";
            String[] selectionArgs = {pendingFile.getServerPathBase64()};
            db.update(UploadPending.TableName, values, selection, selectionArgs);

            oLog.Log("updatePendingFileStatus :: Fileinfo Updated Successfuly");
        } catch (Exception e) {
            oLog.Log("updatePendingFileStatus :: Exception = " + e.getMessage());
            try {
                db.endTransaction();
            } catch (Exception inEx) {
                oLog.Log("updatePendingFileStatus :: Exception ending transaction = " + inEx.getMessage());
            }

        }
    }

    /**
     * Sets isDeleted to 1 on every uploaded row with this encoded server path, on any device.
     * getUploadedFilesForDelete then leaves those rows out.
     */
    public void updateFileUploadDeletedStatus(FileInfo pendingFile){

        try {
            ContentValues values = new ContentValues();
            values.put(UploadedFiles.Columns.isDeleted, 1);

            // Which row to update, based on the server path
            String selection = UploadedFiles.Columns.serverPathBase64 + "=?";
            String[] selectionArgs = {pendingFile.getServerPathBase64()};
            db.update(UploadedFiles.TableName, values, selection, selectionArgs);

            oLog.Log("updateFileUploadDeletedStatus :: Fileinfo Updated Successfuly");
        } catch (Exception e) {
            oLog.Log("updateFileUploadDeletedStatus :: Exception = " + e.getMessage());
        }
    }

    /**
     * Returns every pending upload with the same 17 columns that insertPendingUploadFile writes,
     * in table order. The caller closes the cursor.
     */
    public Cursor getUploadPendingFiles() {

        String[] columns = new String[]{
                UploadPending.Columns.fileName,
                UploadPending.Columns.filePath,
                UploadPending.Columns.fileType,
                UploadPending.Columns.serverPath,
                UploadPending.Columns.serverPathBase64,
                UploadPending.Columns.fileParentDirectory,
                UploadPending.Columns.FileSize,
                UploadPending.Columns.LastDateModified,
                UploadPending.Columns.fileMD5,
                UploadPending.Columns.isDuplicatEOnServer,
                UploadPending.Columns.fileIDOnServer,
                UploadPending.Columns.downloadURL,
                UploadPending.Columns.largeThumbURL,
                UploadPending.Columns.mediumThumbURL,
                UploadPending.Columns.FileFlags,
                UploadPending.Columns.FileAndroidFlags,
                UploadPending.Columns.currentChunkOffset
        };

        return db.query(UploadPending.TableName, columns, null, null, null, null, null, null);

    }

    /**
     * Removes pending uploads whose encoded server path equals the argument and returns how many
     * rows went. 0 means none matched or an exception was caught and logged.
     */
    public int deletePendingItem(String itemToDelete) {
        int nResult = 0;
        try {
            String selectParams = "serverPathBase64 = ?";

            String[] resultInfo = new String[1];
            resultInfo[0] = itemToDelete;

            nResult = db.delete(UploadPending.TableName, selectParams, resultInfo);

            if (nResult <0) {
                oLog.Log("DBManager::deletePendingItem:: Failed to delete item ... nResult :  " + nResult);
            } else {
                //Deleted
                oLog.Log("DBManager::deletePendingItem:: Item successfully deleted ... nResult : " + nResult);

            }
        } catch (Exception e){
            oLog.Log("DBManager::deletePendingItem:: Ex:" + e.getMessage());
        }
        return nResult;
    }

    /**
     * Deletes every pending upload; errors are logged, not thrown.
     */
    public void clearUploadPendingFiles() {
        try {
            db.delete(UploadPending.TableName, null, null);
        } catch (Exception ex) {
            oLog.Log("clearUploadPendingFiles:: Ex:" + ex.getMessage());
        }
    }

    /**
     * Empties the pending upload, pending restore, uploaded and restored tables. The first two
     * clears catch their own errors, while the two direct deletes let exceptions reach the caller.
     * Favorites, selections, extras, the download queue and the discover cache tables are kept.
     */
    public void clearAllDBTables() {
        clearUploadPendingFiles();
        clearRestorePendingFiles();
        db.delete(UploadedFiles.TableName, null, null);
        db.delete(RestoredFiles.TableName, null, null);
    }


    /**
     * Queues every object, selected or not, each still subject to the permission check.
     */
    public void insertPendingRestoreFiles(ArrayList<G9RestoreObject> objects) {
        insertPendingRestoreFiles(objects, false);
    }

    /**
     * Queues restore items with INSERT OR IGNORE in one transaction. An item is skipped when
     * selectedOnly is true and it is unselected, or when any of its permissions is not granted.
     * Flags, version and favorite state are stored as their String.valueOf text, e.g. true or -1.
     */
    public void insertPendingRestoreFiles(ArrayList<G9RestoreObject> pFilesData, boolean selectedOnly) {
        PermissionUtil permissionUtil = new PermissionUtil(mContext);
        try {
            oLog.Log("insertPendingRestoreFiles :: filesCount = " + pFilesData.size());

            if (pFilesData.size() == 0)
                return;

            String SQL_INSERT = createInsert(RestorePending.TableName,
                    new String[]{
                            RestorePending.Columns.fileName,
                            RestorePending.Columns.filePath,
                            RestorePending.Columns.fileType,
                            RestorePending.Columns.serverPath,
                            RestorePending.Columns.displayName,
                            RestorePending.Columns.FileSize,
                            RestorePending.Columns.LastDateModified,
                            RestorePending.Columns.fileIDOnServer,
                            RestorePending.Columns.downloadURL,
                            RestorePending.Columns.largeThumbURL,
                            RestorePending.Columns.mediumThumbURL,
                            RestorePending.Columns.isSystemFile,
                            RestorePending.Columns.versionNo,
                            RestorePending.Columns.fileFlags,
                            RestorePending.Columns.isFavorites,
                            RestorePending.Columns.extraData
                    });

            db.beginTransaction();

            SQLiteStatement stmt = db.compileStatement(SQL_INSERT);


            Iterator<G9RestoreObject> iterator = pFilesData.iterator();
            while (iterator.hasNext()) {
                G9RestoreObject categoryFile = iterator.next();

                if (selectedOnly && !categoryFile.getIsSelected())
                    continue;

                // Checked per item, so a list can be queued in part when only some items need
                // missing permissions.
                if (!permissionUtil.checkIfAllPermissionsGranted(categoryFile.getObjectPermissions()))
                    continue;

                try {
                    stmt.clearBindings();

                    stmt.bindString(1, categoryFile.getObjectName());
                    stmt.bindString(2, categoryFile.getLocalPath());
                    stmt.bindLong(3, categoryFile.getFileType().ordinal());
                    stmt.bindString(4, categoryFile.getServerPath());
                    stmt.bindString(5, categoryFile.getDisplayName());
                    stmt.bindLong(6, categoryFile.getObjectSize());
                    stmt.bindLong(7, categoryFile.getModificationDate());
                    stmt.bindString(8, categoryFile.getFileIDOnServer());
                    stmt.bindString(9, categoryFile.getDownloadLink());
                    stmt.bindString(10, categoryFile.getLargeThumbURL());
                    stmt.bindString(11, categoryFile.getMediumThumbURL());
                    // Stored as the text true or false, not 1 or 0.
                    stmt.bindString(12, String.valueOf(categoryFile.isSystemFile()));
                    // Stored as text; getRestorePendingFileWithVersions compares it against the
                    // text -1.
                    stmt.bindString(13, String.valueOf(categoryFile.getVersionNo()));
                    stmt.bindString(14, String.valueOf(categoryFile.getFileFlags()));
                    stmt.bindString(15, String.valueOf(categoryFile.isFavorite()));
                    stmt.bindString(16, String.valueOf(categoryFile.getExtraData()));
                    stmt.executeInsert();
                } catch (Exception ex) {
                    oLog.Log("insertPendingUploadFile :: Exception inserting pendingRestoreFile = " + categoryFile.getLocalPath());
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();
            oLog.Log("insertPendingRestoreFiles :: Files inserted successfully");

        } catch (Exception e) {
            oLog.Log("insertPendingRestoreFiles :: Exception = " + e.getMessage());
            try {
                db.endTransaction();
            } catch (Exception inEx) {
                oLog.Log("insertPendingRestoreFiles :: Exception ending transaction = " + inEx.getMessage());
            }

        }
    }

    /**
     * Returns only the server id column of the pending restores picked by the clause below. The
     * caller closes the cursor.
     */
    public Cursor getRestorePendingFileIDsOnServer() {

        return db.query(RestorePending.TableName, new String[]{
                RestorePending.Columns.fileIDOnServer
        }, "downloadURL IS NULL OR downloadURL= \"\" AND versionNo = -1", null, null, null, null, null);

    }

    /**
     * Uses the same filter as getRestorePendingFileIDsOnServer, adding size and modification date
     * to the server id.
     */
    public Cursor getRestorePendingFileInfoOnServer() {

        return db.query(RestorePending.TableName, new String[]{
                RestorePending.Columns.fileIDOnServer,
                RestorePending.Columns.FileSize,
                RestorePending.Columns.LastDateModified
        }, "downloadURL IS NULL OR downloadURL= \"\" AND versionNo = -1", null, null, null, null, null);

    }

    /**
     * Selects rows whose versionNo differs from the text -1, returning their server id and
     * version.
     */
    public Cursor getRestorePendingFileWithVersions() {

        return db.query(RestorePending.TableName, new String[]{
                RestorePending.Columns.fileIDOnServer,
                RestorePending.Columns.versionNo
        }, RestorePending.Columns.versionNo + " != ?", new String[]{"-1"}, null, null, null, null);

    }

    /**
     * Returns full rows of pending restores whose download URL is neither null nor empty. The
     * caller closes the cursor.
     */
    public Cursor getRestorePendingFilesWithDownloadURL() {

        return db.query(RestorePending.TableName, new String[]{
                RestorePending.Columns.fileName,
                RestorePending.Columns.filePath,
                RestorePending.Columns.fileType,
                RestorePending.Columns.serverPath,
                RestorePending.Columns.displayName,
                RestorePending.Columns.FileSize,
                RestorePending.Columns.LastDateModified,
                RestorePending.Columns.fileIDOnServer,
                RestorePending.Columns.downloadURL,
                RestorePending.Columns.largeThumbURL,
                RestorePending.Columns.mediumThumbURL,
                RestorePending.Columns.isSystemFile,
                RestorePending.Columns.versionNo,
                RestorePending.Columns.fileFlags,
                RestorePending.Columns.isFavorites,
                RestorePending.Columns.extraData
        }, RestorePending.Columns.downloadURL + " IS NOT NULL AND " + RestorePending.Columns.downloadURL + "!= \"\"", null, null, null, null, null);

    }

    /**
     * Removes pending restores by plain serverPath, not the encoded form used for uploads. It
     * returns the count removed, or 0 on a logged error.
     */
    public int deleteRestorePendingItem(String itemToDelete) {
        int nResult = 0;
        try {
            String selectParams = "serverPath = ?";

            String[] resultInfo = new String[1];
            resultInfo[0] = itemToDelete;

            nResult = db.delete(RestorePending.TableName, selectParams, resultInfo);

            if (nResult < 0) {
                oLog.Log("DBManager::deleteRestorePendingItem:: Failed to delete item ... nResult :  " + nResult);
            } else {
                //Deleted
                oLog.Log("DBManager::deleteRestorePendingItem:: Item successfully deleted ... nResult : " + nResult);

            }
        } catch (Exception e){
            oLog.Log("DBManager::deleteRestorePendingItem:: Ex:" + e.getMessage());
        }
        return nResult;
    }

    /**
     * Deletes every pending restore; errors are logged, not thrown.
     */
    public void clearRestorePendingFiles() {
        try {
            db.delete(RestorePending.TableName, null, null);
        } catch (Exception ex) {
            oLog.Log("clearRestorePendingFiles:: Ex:" + ex.getMessage());
        }
    }

    /**
     * Queues all objects for download and discards the job time returned by the worker.
     */
    public void insertPendingDownloadFiles(ArrayList<G9RestoreObject> objects) {
        insertPendingDownloadeFiles(objects, false);
    }

    /**
     * Queues download items like insertPendingRestoreFiles, but with a plain INSERT, so a row
     * breaking a uniqueness constraint throws and the inner catch skips it. Returns the job time
     * written into every row of this batch. It returns 0 when the list is empty or when the batch
     * failed and was rolled back.
     */
    public long insertPendingDownloadeFiles(ArrayList<G9RestoreObject> pFilesData, boolean selectedOnly) {
        PermissionUtil permissionUtil = new PermissionUtil(mContext);
        // Taken once before the loop so all rows of a batch share one DownloadJobDate, which
        // getDownloadPendingFiles and clearDownloadPendingFilesForJobID select by. Two batches
        // started in the same millisecond share it.
        long downloadJobDate = System.currentTimeMillis();
        try {
            oLog.Log("insertPendingDownloadFiles :: filesCount = " + pFilesData.size());

            if (pFilesData.size() == 0)
                return 0l;

            String SQL_INSERT = createInsertWithoutIgnore(DownloadPending.TableName,
                    new String[]{
                            DownloadPending.Columns.fileName,
                            DownloadPending.Columns.filePath,
                            DownloadPending.Columns.fileType,
                            DownloadPending.Columns.serverPath,
                            DownloadPending.Columns.displayName,
                            DownloadPending.Columns.FileSize,
                            DownloadPending.Columns.LastDateModified,
                            DownloadPending.Columns.fileIDOnServer,
                            DownloadPending.Columns.downloadURL,
                            DownloadPending.Columns.largeThumbURL,
                            DownloadPending.Columns.mediumThumbURL,
                            DownloadPending.Columns.isSystemFile,
                            DownloadPending.Columns.versionNo,
                            DownloadPending.Columns.fileFlags,
                            DownloadPending.Columns.DownloadJobDate,
                            DownloadPending.Columns.isFavorites,
                            DownloadPending.Columns.extraData
                    });

            db.beginTransaction();

            SQLiteStatement stmt = db.compileStatement(SQL_INSERT);


            Iterator<G9RestoreObject> iterator = pFilesData.iterator();
            while (iterator.hasNext()) {
                G9RestoreObject categoryFile = iterator.next();

                if (selectedOnly && !categoryFile.getIsSelected())
                    continue;

                if (!permissionUtil.checkIfAllPermissionsGranted(categoryFile.getObjectPermissions()))
                    continue;

                try {
                    stmt.clearBindings();

                    stmt.bindString(1, categoryFile.getObjectName());
                    stmt.bindString(2, categoryFile.getLocalPath());
                    stmt.bindLong(3, categoryFile.getFileType().ordinal());
                    stmt.bindString(4, categoryFile.getServerPath());
                    stmt.bindString(5, categoryFile.getDisplayName());
                    stmt.bindLong(6, categoryFile.getObjectSize());
                    stmt.bindLong(7, categoryFile.getModificationDate());
                    stmt.bindString(8, categoryFile.getFileIDOnServer());
                    stmt.bindString(9, categoryFile.getDownloadLink());
                    stmt.bindString(10, categoryFile.getLargeThumbURL());
                    stmt.bindString(11, categoryFile.getMediumThumbURL());
                    stmt.bindString(12, String.valueOf(categoryFile.isSystemFile()));
                    stmt.bindString(13, String.valueOf(categoryFile.getVersionNo()));
                    stmt.bindString(14, String.valueOf(categoryFile.getFileFlags()));
                    // Stored as decimal text, the same form the queries bind with String.valueOf.
                    stmt.bindString(15, String.valueOf(downloadJobDate));
                    stmt.bindString(16, String.valueOf(categoryFile.isFavorite()));
                    stmt.bindString(17, String.valueOf(categoryFile.getExtraData()));
                    stmt.executeInsert();
                } catch (Exception ex) {
                    oLog.Log("insertPendingDownloadFile :: Exception inserting pendingDownloadFile = " + categoryFile.getLocalPath());
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();
            oLog.Log("insertPendingDownloadFiles :: Files inserted successfully");

        } catch (Exception e) {
            oLog.Log("insertPendingRDownloadFiles :: Exception = " + e.getMessage());
            try {
                db.endTransaction();
            } catch (Exception inEx) {
                oLog.Log("insertPendingDownloadFiles :: Exception ending transaction = " + inEx.getMessage());
            }

            // 0 tells the caller that no batch was stored.
            return 0l;
        }

        return downloadJobDate;
    }

    /**
     * Returns one batch, matched by the job time that insertPendingDownloadeFiles returned. The
     * caller closes the cursor.
     */
    public Cursor getDownloadPendingFiles(long downloadJobDate) {

        return db.query(DownloadPending.TableName, new String[]{
                DownloadPending.Columns.fileName,
                DownloadPending.Columns.filePath,
                DownloadPending.Columns.fileType,
                DownloadPending.Columns.serverPath,
                DownloadPending.Columns.displayName,
                DownloadPending.Columns.FileSize,
                DownloadPending.Columns.LastDateModified,
                DownloadPending.Columns.fileIDOnServer,
                DownloadPending.Columns.downloadURL,
                DownloadPending.Columns.largeThumbURL,
                DownloadPending.Columns.mediumThumbURL,
                DownloadPending.Columns.isSystemFile,
                DownloadPending.Columns.versionNo,
                DownloadPending.Columns.fileFlags,
                DownloadPending.Columns.DownloadJobDate,
                DownloadPending.Columns.isFavorites,
                DownloadPending.Columns.extraData
        }, DownloadPending.Columns.DownloadJobDate + " = ? ", new String[]{String.valueOf(downloadJobDate)}, null, null, null, null);

    }

    /**
     * Removes downloads by serverPath across all batches and returns the count removed, or 0 on a
     * logged error.
     */
    public int deleteDownloadPendingItem(String itemToDelete) {
        int nResult = 0;
        try {
            String selectParams = "serverPath = ?";

            String[] resultInfo = new String[1];
            resultInfo[0] = itemToDelete;

            nResult = db.delete(DownloadPending.TableName, selectParams, resultInfo);

            if (nResult < 0) {
                oLog.Log("DBManager::deleteDownloadPendingItem:: Failed to delete item ... nResult :  " + nResult);
            } else {
                //Deleted
                oLog.Log("DBManager::deleteDownloadPendingItem:: Item successfully deleted ... nResult : " + nResult);

            }
        } catch (Exception e){
            oLog.Log("DBManager::deleteDownloadPendingItem:: Ex:" + e.getMessage());
        }
        return nResult;
    }

    /**
     * Removes only the batch with this job time, leaving other batches queued.
     */
    public void clearDownloadPendingFilesForJobID(long downloadJobID) {
        try {
            db.delete(DownloadPending.TableName, DownloadPending.Columns.DownloadJobDate + " = ? ", new String[]{String.valueOf(downloadJobID)});
        } catch (Exception ex) {
            oLog.Log("DownloadPending:: Ex:" + ex.getMessage());
        }
    }

    /**
     * Deletes every queued download across all batches; errors are logged, not thrown.
     */
    public void clearDownloadPendingFiles() {
        try {
            db.delete(DownloadPending.TableName, null, null);
        } catch (Exception ex) {
            oLog.Log("DownloadPending:: Ex:" + ex.getMessage());
        }
    }

    /**
     * Wraps one restored file in a list so it goes through the same batch path.
     */
    public void insertRestoredFiles(G9RestoreObject restoredFile) {
        ArrayList<G9RestoreObject> restoredFiles = new ArrayList<>();
        restoredFiles.add(restoredFile);
        insertRestoredFiles(restoredFiles);
    }

    /**
     * Records restored files with INSERT OR IGNORE in one transaction. It adds the encoded server
     * path, the current time as restoreDate, the item's job date and its result ordinal. An empty
     * list returns before any transaction starts.
     */
    public void insertRestoredFiles(ArrayList<G9RestoreObject> pFilesData) {
        try {
            oLog.Log("insertRestoredFiles :: filesCount = " + pFilesData.size());

            if (pFilesData.size() == 0)
                return;

            String SQL_INSERT = createInsert(RestoredFiles.TableName,
                    new String[]{
                            RestoredFiles.Columns.fileName,
                            RestoredFiles.Columns.filePath,
                            RestoredFiles.Columns.fileType,
                            RestoredFiles.Columns.serverPath,
                            RestoredFiles.Columns.serverPathBase64,
                            RestoredFiles.Columns.FileSize,
                            RestoredFiles.Columns.LastDateModified,
                            RestoredFiles.Columns.fileIDOnServer,
                            RestoredFiles.Columns.downloadURL,
                            RestoredFiles.Columns.largeThumbURL,
                            RestoredFiles.Columns.mediumThumbURL,
                            RestoredFiles.Columns.restoreDate,
                            RestoredFiles.Columns.restoreJobDate,
                            RestoredFiles.Columns.restoreStatus
                    });

            db.beginTransaction();

            SQLiteStatement stmt = db.compileStatement(SQL_INSERT);

            Iterator<G9RestoreObject> iterator = pFilesData.iterator();
            while (iterator.hasNext()) {
                G9RestoreObject categoryFile = iterator.next();
                try {
                    stmt.clearBindings();

                    stmt.bindString(1, categoryFile.getObjectName());
                    stmt.bindString(2, categoryFile.getLocalPath());
                    stmt.bindLong(3, categoryFile.getFileType().ordinal());
                    stmt.bindString(4, categoryFile.getServerPath());
                    // The encoded path is computed here from the server path, so callers supply
                    // only the plain form.
                    stmt.bindString(5, AppUtil.sEncBase64(categoryFile.getServerPath()));
                    stmt.bindLong(6, categoryFile.getObjectSize());
                    stmt.bindLong(7, categoryFile.getModificationDate());
                    stmt.bindString(8, categoryFile.getFileIDOnServer());
                    stmt.bindString(9, categoryFile.getDownloadLink());
                    stmt.bindString(10, categoryFile.getLargeThumbURL());
                    stmt.bindString(11, categoryFile.getMediumThumbURL());
                    stmt.bindLong(12, System.currentTimeMillis());
                    stmt.bindLong(13, categoryFile.getRestoreJobDate());
                    // The restore result is stored as its enum ordinal.
                    stmt.bindLong(14, categoryFile.getRestoreResult().ordinal());

                    stmt.executeInsert();
                } catch (Exception ex) {
                    oLog.Log("insertRestoredFiles :: Exception inserting RestoredFile = " + categoryFile.getLocalPath());
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();
            oLog.Log("insertRestoredFiles :: Files inserted successfully");

        } catch (Exception e) {
            oLog.Log("insertRestoredFiles :: Exception = " + e.getMessage());
            try {
                db.endTransaction();
            } catch (Exception inEx) {
                oLog.Log("insertRestoredFiles :: Exception ending transaction = " + inEx.getMessage());
            }

        }
    }

    /**
     * Stores one extra value for a file, keyed by owner machine, hash path and extra type, and
     * leaves each null key out of the filter. A value of "0" means no extra: an existing row is
     * deleted and no row is added. Example: Rotation 90 for a new key inserts a row, a later 180
     * updates it, and 0 deletes it.
     */
    public void updateFileExtras(String ownerMachineGUID, String fileHashPath, Enumeration.ExtrasTypes extraType, String extraValue) {
        Cursor cursor;
        String selection = null;
        String[] selectionArgs = null;
        List<String> params = new ArrayList<>();
        String[] columns = new String[]{
                ExtrasTable.Columns.extraType
        };
        // Filters are chained as in getUploadedFiles. With all three keys null the selection stays
        // null, so the update or delete below covers every row of the table.
        if (ownerMachineGUID != null) {
            String colmn = ExtrasTable.Columns.fileMachineGUID;
            selection = !AppUtil.isNullOrEmpty(selection) ? selection + " AND " : "";
            selection += colmn + "=?";
            params.add(ownerMachineGUID);
        }
        if (fileHashPath != null) {
            String colmn = ExtrasTable.Columns.fileHashPath;
            selection = !AppUtil.isNullOrEmpty(selection) ? selection + " AND " : "";
            selection += colmn + "=?";
            params.add(fileHashPath);
        }
        if (extraType != null) {
            String colmn = ExtrasTable.Columns.extraType;
            selection = !AppUtil.isNullOrEmpty(selection) ? selection + " AND " : "";
            selection += colmn + "=?";
            params.add(String.valueOf(extraType.ordinal()));
        }

        if (params.size() > 0) {
            selectionArgs = new String[params.size()];
            params.toArray(selectionArgs);
        }
        cursor = db.query(
                ExtrasTable.TableName, columns, selection, selectionArgs, null, null, null, null);
        // Only existence is needed, so the cursor is closed right after counting.
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        if (exists) {
            // extraValue must not be null, since equals is called on it.
            if (!extraValue.equals("0")) {
                ContentValues values = new ContentValues();
                values.put(ExtrasTable.Columns.extraValue, extraValue);

                db.update(ExtrasTable.TableName, values, selection, selectionArgs);
            } else
                db.delete(ExtrasTable.TableName, selection, selectionArgs);
        } else {
            // A missing row with value 0 needs no action, because no row already means no extra.
            if (!extraValue.equals("0"))
                insertExtraValue(ownerMachineGUID, fileHashPath, extraType, extraValue);
        }
    }

    /**
     * Inserts one extra row with INSERT OR IGNORE in its own transaction. bindString rejects null,
     * so the machine id and hash path must be non-null, or the insert is skipped and logged.
     */
    private void insertExtraValue(String ownerMachineGUID, String fileHashPath, Enumeration.ExtrasTypes extraType, String extraValue) {
        try {
            String SQL_INSERT = createInsert(ExtrasTable.TableName,
                    new String[]{
                            ExtrasTable.Columns.fileMachineGUID,
                            ExtrasTable.Columns.fileHashPath,
                            ExtrasTable.Columns.extraType,
                            ExtrasTable.Columns.extraValue
                    });

            db.beginTransaction();
            SQLiteStatement stmt = db.compileStatement(SQL_INSERT);
            try {
                stmt.clearBindings();
                stmt.bindString(1, ownerMachineGUID);

                stmt.bindString(2, fileHashPath);

                stmt.bindLong(3, extraType.ordinal());

                stmt.bindString(4, extraValue);
                stmt.executeInsert();

            } catch (Exception ex) {
                oLog.Log("insertExtra :: Exception inserting Extra of type " + extraType.name() + " with value " + extraValue);
            }

            db.setTransactionSuccessful();
            db.endTransaction();
            oLog.Log("insertExtra :: Extra Inserted Successfully");

        } catch (Exception e) {
            oLog.Log("insertExtra :: Exception = " + e.getMessage());
            try {
                db.endTransaction();
            } catch (Exception inEx) {
                oLog.Log("insertExtra :: Exception ending transaction = " + inEx.getMessage());
            }

        }
    }

    /**
     * Loads the extras stored for the object's machine id and hash path and copies them onto the
     * same object, which is returned. Only Rotation is applied; other extra types are read and
     * ignored. Both row parsers call this, so each parsed row costs one more query.
     */
    public G9DiscoverObject applyFileExtras(G9DiscoverObject discoverObject) {
        Cursor cursor = null;
        String selection = null;
        String[] selectionArgs = null;
        List<String> params = new ArrayList<>();
        String[] columns = new String[]{
                ExtrasTable.Columns.fileMachineGUID,
                ExtrasTable.Columns.fileHashPath,
                ExtrasTable.Columns.extraType,
                ExtrasTable.Columns.extraValue
        };
        String ownerMachineGUID = discoverObject.getMachineGUID();
        String fileHashPath = discoverObject.getFileHashPath();
        // A null machine id or hash path widens the match. With both null, every extra row in the
        // table is read.
        if (ownerMachineGUID != null) {
            String colmn = ExtrasTable.Columns.fileMachineGUID;
            selection = !AppUtil.isNullOrEmpty(selection) ? selection + " AND " : "";
            selection += colmn + "=?";
            params.add(ownerMachineGUID);
        }
        if (fileHashPath != null) {
            String colmn = ExtrasTable.Columns.fileHashPath;
            selection = !AppUtil.isNullOrEmpty(selection) ? selection + " AND " : "";
            selection += colmn + "=?";
            params.add(fileHashPath);
        }

        if (params.size() > 0) {
            selectionArgs = new String[params.size()];
            params.toArray(selectionArgs);
        }
        cursor = db.query(
                ExtrasTable.TableName, columns, selection, selectionArgs, null, null, null, null);
        if (cursor != null) {
            try {

                if (cursor.moveToFirst())
                    do {
                        // The stored integer is an index into ExtrasTypes.values(), so the enum
                        // order must match what updateFileExtras stored.
                        Enumeration.ExtrasTypes currExtraType = Enumeration.ExtrasTypes.values()[cursor.getInt(cursor.getColumnIndex(ExtrasTable.Columns.extraType))];
                        String currExtraValue = cursor.getString(cursor.getColumnIndex(ExtrasTable.Columns.extraValue));

                        switch (currExtraType) {
                            case Rotation:
                                // Integer.valueOf throws on non-numeric text. The catch below then
                                // stops reading the remaining rows, keeping the values already
                                // applied.
                                discoverObject.setRotation(Integer.valueOf(currExtraValue));
                                break;
                        }
                    } while (cursor.moveToNext());
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                AppUtil.closeRes(cursor);
            }
        }
        return discoverObject;
    }


    /**
     * Requires a non-empty encoded server path, but then matches the local file path with LIKE
     * '%path%', so any restored row whose path contains this one counts. Example: /a/b.jpg matches
     * a stored /x/a/b.jpg.bak. In LIKE, % and _ inside the path act as wildcards, and ASCII case
     * is ignored.
     */
    public boolean checkIfFileExistsInRestoredFilesTable(FileInfo fileInfo) {
        oLog.Log("checkIfFileExistsInRestoredFilesTable :: Checking if the file exixsts in the Restored table: " + fileInfo.getFilePath());
        boolean result = false;
        Cursor cursor = null;
        try {
            if (AppUtil.isNullOrEmpty(fileInfo.getServerPathBase64())) {
                oLog.Log("checkIfFileExistsInRestoredFilesTable :: Error Checking File Existence: getServerPathBase64() returned an empty String :: " + fileInfo.getFilePath());
                return false;
            }
            String SQL_QUERY = selectAllRecordsQueryUsingLike(RestoredFiles.TableName, RestoredFiles.Columns.filePath, fileInfo.getFilePath());
            cursor = db.rawQuery(SQL_QUERY, null);

            if (cursor != null && cursor.getCount() > 0) {
                oLog.Log("checkIfFileExistsInRestoredFilesTable :: File Already Restored :: " + fileInfo.getServerPathBase64());
                result = true;
            }
        } catch (Exception e) {

            oLog.Log("checkIfFileExistsInRestoredFilesTable :: Exception :: ", "", e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Exact, case-sensitive match on the restored file name; errors give false.
     */
    public boolean checkIfFileExistsInRestoredFilesTableByFileName(String fileName) {
        boolean result = false;

        String SQL_QUERY;
        Cursor cursor = null;
        try {

            SQL_QUERY = selectAllRecordsQuery(RestoredFiles.TableName, RestoredFiles.Columns.fileName, fileName);
            cursor = db.rawQuery(SQL_QUERY, null);

            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {

            oLog.Log("checkIfFileExistsInRestoredFilesTable :: Exception :: ", "", e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Reads DataStorage's uploaded list instead of this database and compares names after
     * lower-casing both, so IMG.JPG matches img.jpg. A null argument throws once the list is
     * non-empty.
     */
    public boolean checkIfFileExistsInUploadedFilesTableByFileName(String fileName) {
        ArrayList <FileInfo> tmpList = DataStorage.getUploadedFiles(mContext);
        boolean result = false;

        for (int i = 0; i <tmpList.size(); i++) {
            if(tmpList.get(i).getFileName().toLowerCase().equals(fileName.toLowerCase())){
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Returns the filePath of the last row with this exact name, since the loop keeps overwriting
     * the result. It returns "" when no row matches or on a logged error.
     */
    public String getFilePathInRestoredFilesTableByFileName(String fileName) {
        String result = "";
        String SQL_QUERY;

        Cursor cursor = null;
        try {

            SQL_QUERY = selectAllRecordsQuery(RestoredFiles.TableName, RestoredFiles.Columns.fileName, fileName);
            cursor = db.rawQuery(SQL_QUERY, null);

            if (cursor != null){
                if (cursor.getCount() < 1) return result;
                while (cursor.moveToNext()) {
                    result = cursor.getString(cursor.getColumnIndex(RestoredFiles.Columns.filePath));
                }
            }
        } catch (Exception e) {

            oLog.Log("checkIfFileExistsInRestoredFilesTable :: Exception :: ", "", e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Performs the same case-insensitive lookup as
     * checkIfFileExistsInUploadedFilesTableByFileName, returning the first match's path or "".
     */
    public String getFilePathInUploadedFilesTableByFileName(String fileName) {
        ArrayList <FileInfo> tmpList = DataStorage.getUploadedFiles(mContext);
        String result = "";

        for (int i = 0; i <tmpList.size(); i++) {
            if(tmpList.get(i).getFileName().toLowerCase().equals(fileName.toLowerCase())){
                result = tmpList.get(i).getFilePath();
                break;
            }
        }

        return result;
    }

    /**
     * Builds an INSERT OR IGNORE statement with one ? per column. For columns a and b it gives
     * INSERT OR IGNORE INTO t (a, b) VALUES(  ? , ?). With no columns at all, the trailing deletes
     * cut into the fixed text and the SQL is invalid, so callers must pass at least one column.
     */
    private String createInsert(String tableName, String[] columnNames) {

        StringBuilder sbInsert = new StringBuilder();
        sbInsert.append("INSERT OR IGNORE INTO ").append(tableName).append(" (");
        for (String columnName : columnNames) {
            sbInsert.append(columnName);
            sbInsert.append(COMMA_SEP + " ");
        }

        // Removes the last comma and space after the column list.
        sbInsert.delete(sbInsert.length() - 2, sbInsert.length()).append(") VALUES( ");
        for (int i = 0; i < columnNames.length; i++)
            sbInsert.append(" ? ").append(COMMA_SEP);

        // Removes the final space and comma after the last placeholder.
        sbInsert.delete(sbInsert.length() - 2, sbInsert.length()).append(")");
        return sbInsert.toString();

    }

    /**
     * Produces the same text as createInsert without OR IGNORE, so a constraint conflict raises an
     * exception for that row.
     */
    private String createInsertWithoutIgnore(String tableName, String[] columnNames) {

        StringBuilder sbInsert = new StringBuilder();
        sbInsert.append("INSERT INTO ").append(tableName).append(" (");
        for (String columnName : columnNames) {
            sbInsert.append(columnName);
            sbInsert.append(COMMA_SEP + " ");
        }

        sbInsert.delete(sbInsert.length() - 2, sbInsert.length()).append(") VALUES( ");
        for (int i = 0; i < columnNames.length; i++)
            sbInsert.append(" ? ").append(COMMA_SEP);

        sbInsert.delete(sbInsert.length() - 2, sbInsert.length()).append(")");
        return sbInsert.toString();

    }

    /**
     * Builds an equality query with the value as a quoted literal, doubling single quotes, so
     * O'Neil becomes O''Neil. A null value is concatenated as the text null, so the query compares
     * with the string 'null'.
     */
    private String selectAllRecordsQuery(String tableName, String columnToCheck, String existingValue) {
        if (existingValue != null)
            existingValue = existingValue.replace("'", "''");
        return "SELECT * FROM " + tableName + " WHERE " + columnToCheck + " = '" + existingValue + "'";
    }

    /**
     * Substring match using LIKE with % on both sides. Quotes are doubled, but % and _ in the
     * value still act as wildcards, and a null value throws.
     */
    private String selectAllRecordsQueryUsingLike(String tableName, String columnToCheck, String existingValue) {
        existingValue = existingValue.replace("'", "''");
        return "SELECT * FROM " + tableName + " WHERE " + columnToCheck + " like '%" + existingValue + "%'";
    }

    private String selectAllRecordsQueryUsingOR(String tableName, String columnToCheckFirst, String existingFirstValue, String columnToCheckSecond, String existingSecondValue) {
        return "SELECT * FROM " + tableName + " WHERE " + columnToCheckFirst + " = '" + existingFirstValue + "' OR " + columnToCheckSecond + " = '" +existingSecondValue +"'";
    }

    private String selectRecordsStartingWithQuery(String tableName, String columnToCheck, String existingValue) {
        return "SELECT * FROM " + tableName + " WHERE " + columnToCheck + " like '" + existingValue + "%'";
    }


    /**
     * Produces the same text as createInsert but with OR REPLACE, so a conflicting row is deleted
     * and replaced by the new one.
     */
    private String createInsertOrReplace(String tableName, String[] columnNames) {
        StringBuilder sbInsert = new StringBuilder();
        sbInsert.append("INSERT OR REPLACE INTO ").append(tableName).append(" (");
        for (String columnName : columnNames) {
            sbInsert.append(columnName);
            sbInsert.append(COMMA_SEP + " ");
        }

        sbInsert.delete(sbInsert.length() - 2, sbInsert.length()).append(") VALUES( ");
        for (int i = 0; i < columnNames.length; i++)
            sbInsert.append(" ? ").append(COMMA_SEP);

        sbInsert.delete(sbInsert.length() - 2, sbInsert.length()).append(")");
        return sbInsert.toString();
    }

    /**
     * The long hash id is turned into decimal text for the lookup. It returns true when any
     * favorite row has it, and false when none does or on an error.
     */
    public boolean checkIfExistInFav(G9DiscoverObject objectToCheck) {
        Cursor cursor = null;
        String query = selectAllRecordsQuery(FavoritesTable.TableName, FavoritesTable.Columns.hashID, objectToCheck.getHashID() + "");
        try{
            cursor = db.rawQuery(query, null);
            if(cursor.getCount()>0){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            AppUtil.closeRes(cursor);
        }

        return false;
    }

    /**
     * Returns the hash id of the first favorite stored with this disk URL, or "" when none matches
     * or an error occurs.
     */
    public String getHashIdByPath(String path) {
        Cursor cursor = null;
        String query = "select " + FavoritesTable.Columns.hashID + " from " + FavoritesTable.TableName + " where " + FavoritesTable.Columns.fileContentDiskUrl + "=?";
        try{
            cursor = db.rawQuery(query, new String[]{path});
            if(cursor.moveToFirst()){
                return cursor.getString(0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            AppUtil.closeRes(cursor);
        }

        return "";
    }

    /**
     * Lists downloaded favorites in ascending lastTimeOpened order, so the least recently opened
     * come first. Each row goes through parseG9DiscoverObject, which may write a new download
     * status and runs an extras query.
     */
    public ArrayList<G9DiscoverObject> getFavoritesByLastTimeOpened() {
        ArrayList<G9DiscoverObject> items = new ArrayList<>();
        String query = "select * from " + FavoritesTable.TableName
                + " where " + FavoritesTable.Columns.downloadStatus + "='" + Enumeration.DownloadStatus.Downloaded.ordinal() + "'"
                + " order by " + FavoritesTable.Columns.lastTimeOpened;
        Cursor cursor = db.rawQuery(query, null);
        if(cursor!=null){
            try {
                if(cursor.moveToFirst()){
                    do {
                        items.add(parseG9DiscoverObject(cursor));
                    }while (cursor.moveToNext());
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                AppUtil.closeRes(cursor);
            }
        }

        return items;

    }

    /**
     * Sums transcodedSize over downloaded favorites. With no such row, SQL sum gives NULL, which
     * getLong reads as 0.
     */
    public Long getDownloadedFavoritesSize() {
        Cursor cursor = null;
        long sum = 0;
        String query = "select sum(" + FavoritesTable.Columns.transcodedSize + ")"
                + " from " + FavoritesTable.TableName
                + " where " + FavoritesTable.Columns.downloadStatus + "='" + Enumeration.DownloadStatus.Downloaded.ordinal() + "'";

        try{
            cursor = db.rawQuery(query, null);

            if(cursor.moveToFirst()){
                sum = cursor.getLong(0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            AppUtil.closeRes(cursor);
        }

        return sum;
    }

    /**
     * Sums mediumThumbSize over every favorite, downloaded or not.
     */
    public Long getFavoritesThumbsSize() {
        Cursor cursor = null;
        long sum = 0;
        String query = "select sum(" + FavoritesTable.Columns.mediumThumbSize + ")"
                + " from " + FavoritesTable.TableName;
        try{
            cursor = db.rawQuery(query, null);
            if(cursor.moveToFirst()){
                sum = cursor.getLong(0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            AppUtil.closeRes(cursor);
        }

        return sum;
    }

    /**
     * The url argument goes into the SELECT list as given, so it must be a FavoritesTable column
     * name. Returns that column of the first matching row, or "".
     */
    public String getFavFileUrl(G9DiscoverObject g9DiscoverObject, String url) {
        Cursor cursor = null;
        String query = "select " + url + " from " + FavoritesTable.TableName + " where " + FavoritesTable.Columns.hashID + "='" + g9DiscoverObject.getHashID() + "'";
        try{
            cursor = db.rawQuery(query, null);
            if(cursor.moveToFirst()){
                return cursor.getString(0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            AppUtil.closeRes(cursor);
        }
        return "";
    }

    /**
     * Returns -1 when the hash id is already a favorite, which is also the value db.insert returns
     * on failure. Otherwise it returns the new row id.
     */
    public long addToFavoritesTable(G9DiscoverObject g9DiscoverObject, String pathToMediumThumb, String pathToFileContent) {
        if(checkIfExistInFav(g9DiscoverObject))
            return -1;
        ContentValues contentValues = fillFavoriteContentVavlues(g9DiscoverObject, pathToMediumThumb, pathToFileContent);
        return db.insert(FavoritesTable.TableName, null, contentValues);
    }

    /**
     * Inserts many favorites in one transaction. Any exception skips setTransactionSuccessful, so
     * the finally rolls back the whole batch. Unlike addToFavoritesTable, no duplicate check runs,
     * and when alreadyExistInPhone is true, status and sizes are filled from files already on
     * disk.
     */
    public void bulkInsertToFavorites(ArrayList<G9DiscoverObject> discoverObjects, boolean alreadyExistInPhone){
        try{
            db.beginTransaction();
            for (G9DiscoverObject g9DiscoverObject : discoverObjects) {
                // The path helpers receive the negation of alreadyExistInPhone, so that flag also
                // decides how the stored paths are generated.
                String pathToMediumThumb = DataStorage.generateFavoriteThumbFileDBPath(mContext, g9DiscoverObject, !alreadyExistInPhone);
                String pathToFileContent = DataStorage.generateFavoriteFileDBPath(mContext, g9DiscoverObject, !alreadyExistInPhone);
                ContentValues contentValues = fillFavoriteContentVavlues(g9DiscoverObject, pathToMediumThumb, pathToFileContent);
                if(alreadyExistInPhone){
                    // Stored paths are turned into full paths for the file checks. True is passed
                    // for the thumbnail and false for the content, matching the calls in
                    // parseG9DiscoverObject.
                    String mediumThumbFullPath = AppUtil.replaceFavoriteDBPrefix(mContext, pathToMediumThumb, true);
                    String fileContentFullPath = AppUtil.replaceFavoriteDBPrefix(mContext, pathToFileContent,false);

                    File f = new File(fileContentFullPath);
                    // A content file already present marks the row Downloaded with its real size.
                    // This overrides the NotDownloadedYet status and 0 size set by
                    // fillFavoriteContentVavlues.
                    if (f.exists()) {
                        contentValues.put(FavoritesTable.Columns.downloadStatus, Enumeration.DownloadStatus.Downloaded.ordinal());
                        contentValues.put(FavoritesTable.Columns.transcodedSize, f.length());
                    }
                    File f2 = new File(mediumThumbFullPath);
                    if(f2.exists()){
                        contentValues.put(FavoritesTable.Columns.mediumThumbSize, f2.length());
                    }
                }
                db.insert(FavoritesTable.TableName, null, contentValues);
            }
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
    }

    /**
     * Updates a favorite's metadata by hash id in its own transaction. The one-argument values
     * hold no download status, disk URLs, sizes or lastTimeOpened, so those stored columns keep
     * their values.
     */
    public void replaceFavorites(G9DiscoverObject g9DiscoverObject){
        try{
            db.beginTransaction();
            ContentValues contentValues = fillFavoriteContentVavlues(g9DiscoverObject);
            if(contentValues.containsKey(FavoritesTable.Columns.fileContentDiskUrl))
                contentValues.remove(FavoritesTable.Columns.fileContentDiskUrl);
            if(contentValues.containsKey(FavoritesTable.Columns.mediumThumbDiskUrl))
                contentValues.remove(FavoritesTable.Columns.mediumThumbDiskUrl);

            db.update(FavoritesTable.TableName, contentValues, FavoritesTable.Columns.hashID + "=?", new String[]{String.valueOf(g9DiscoverObject.getHashID())});
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
    }



    /**
     * Maps the object's metadata to favorite columns: booleans become 1 or 0, the flags object its
     * getFlags value, and the type enum its ordinal. parseG9DiscoverObject reverses each mapping.
     */
    private ContentValues fillFavoriteContentVavlues(G9DiscoverObject g9DiscoverObject) {
        ContentValues cv = new ContentValues();
        cv.put(FavoritesTable.Columns.fileIndex, g9DiscoverObject.getFileIndex());
        cv.put(FavoritesTable.Columns.fileType, g9DiscoverObject.getFileType());
        cv.put(FavoritesTable.Columns.fileFlag, g9DiscoverObject.getFileFlag().getFlags());
        cv.put(FavoritesTable.Columns.gUID, g9DiscoverObject.getGUID());
        cv.put(FavoritesTable.Columns.fileName, g9DiscoverObject.getFileName());
        cv.put(FavoritesTable.Columns.extension, g9DiscoverObject.getExtension());
        cv.put(FavoritesTable.Columns.userID, g9DiscoverObject.getUserID());
        cv.put(FavoritesTable.Columns.fileSize, g9DiscoverObject.getFileSize());
        cv.put(FavoritesTable.Columns.modificationDate, g9DiscoverObject.getModificationDate());
        cv.put(FavoritesTable.Columns.framesCount, g9DiscoverObject.getFramesCount());
        cv.put(FavoritesTable.Columns.fileHashPath, g9DiscoverObject.getFileHashPath());
        cv.put(FavoritesTable.Columns.originalFileHashPath, g9DiscoverObject.getOriginalFileHashPath());
        cv.put(FavoritesTable.Columns.fileID, g9DiscoverObject.getFileID());
        cv.put(FavoritesTable.Columns.MachineGUID, g9DiscoverObject.getMachineGUID());
        cv.put(FavoritesTable.Columns.isMacMachine, (g9DiscoverObject.getIsMacMachine() ? 1 : 0));
        cv.put(FavoritesTable.Columns.filePath, g9DiscoverObject.getFilePath());
        cv.put(FavoritesTable.Columns.transcodedFlag, g9DiscoverObject.getTranscodedFlag());
        cv.put(FavoritesTable.Columns.versionNumber, g9DiscoverObject.getVersionNumber());
        cv.put(FavoritesTable.Columns.versionID, g9DiscoverObject.getVersionID());
        cv.put(FavoritesTable.Columns.transcodedSdSize, g9DiscoverObject.getTranscodedSdSize());
        cv.put(FavoritesTable.Columns.transcodedHdSize, g9DiscoverObject.getTranscodedHdSize());
        cv.put(FavoritesTable.Columns.isLatest, (g9DiscoverObject.getIsLatest() ? 1 : 0));
        cv.put(FavoritesTable.Columns.hashID, g9DiscoverObject.getHashID());
        cv.put(FavoritesTable.Columns.coldOffsetStart, g9DiscoverObject.getColdOffsetStart());
        cv.put(FavoritesTable.Columns.coldOffsetEnd, g9DiscoverObject.getColdOffsetEnd());
        cv.put(FavoritesTable.Columns.widthResolution, g9DiscoverObject.getWidthResolution());
        cv.put(FavoritesTable.Columns.hieghtResolution, g9DiscoverObject.getHieghtResolution());
        cv.put(FavoritesTable.Columns.parentPath, g9DiscoverObject.getParentPath());
        cv.put(FavoritesTable.Columns.isFileProcessed, (g9DiscoverObject.getIsFileProcessed() ? 1 : 0));
        cv.put(FavoritesTable.Columns.machineType, g9DiscoverObject.getMachineType());
        cv.put(FavoritesTable.Columns.documentLanguage, g9DiscoverObject.getDocumentLanguage());
        cv.put(FavoritesTable.Columns.fileCost, g9DiscoverObject.getFileCost());
        cv.put(FavoritesTable.Columns.fileCompressSize, g9DiscoverObject.getFileCompressSize());
        cv.put(FavoritesTable.Columns.pageCount, g9DiscoverObject.getPageCount());
        cv.put(FavoritesTable.Columns.SmallThumbURL, g9DiscoverObject.getSmallThumbURL());
        cv.put(FavoritesTable.Columns.MeduimThumbURL, g9DiscoverObject.getMeduimThumbURL());
        cv.put(FavoritesTable.Columns.CroppedThumbURL, g9DiscoverObject.getCroppedThumbURL());
        cv.put(FavoritesTable.Columns.LargeThumbURL, g9DiscoverObject.getLargeThumbURL());
        cv.put(FavoritesTable.Columns.TranscodedAudioURL, g9DiscoverObject.getTranscodedAudioURL());
        cv.put(FavoritesTable.Columns.BackupDate, g9DiscoverObject.getBackupDate());
        cv.put(FavoritesTable.Columns.DeviceName, g9DiscoverObject.getDeviceName());
        cv.put(FavoritesTable.Columns.TranscodedVideoSdURL, g9DiscoverObject.getTranscodedVideoSdURL());
        cv.put(FavoritesTable.Columns.displayName, g9DiscoverObject.getDisplayName());
        cv.put(FavoritesTable.Columns.fileTypeEnum, g9DiscoverObject.getFileTypeEnum().ordinal());
        cv.put(FavoritesTable.Columns.downloadUrl, g9DiscoverObject.getDownloadURL());
        return cv;
    }

    private ContentValues fillFavoriteContentVavlues(G9DiscoverObject g9DiscoverObject, String pathToMediumThumb, String pathToFileContent) {
        ContentValues cv = fillFavoriteContentVavlues(g9DiscoverObject);
        //empty values
        cv.put(FavoritesTable.Columns.downloadStatus, Enumeration.DownloadStatus.NotDownloadedYet.ordinal());
        cv.put(FavoritesTable.Columns.fileContentDiskUrl, "file://" + pathToFileContent);
        cv.put(FavoritesTable.Columns.mediumThumbDiskUrl, "file://" + pathToMediumThumb);
        cv.put(FavoritesTable.Columns.transcodedSize, 0);
        cv.put(FavoritesTable.Columns.mediumThumbSize, 0);

        cv.put(FavoritesTable.Columns.lastTimeOpened, Long.valueOf(System.currentTimeMillis()));

        return cv;

    }

    /**
     * Applies no name filter and returns every favorite, newest modificationDate first.
     */
    public ArrayList<G9DiscoverObject> getAllFromFavoritesTable(Enumeration.FileTypeFlags fileTypes){
        return getAllFromFavoritesTable(fileTypes, null);
    }

    /**
     * Lists favorites newest modificationDate first, optionally filtered by a substring of the
     * name. The search text has its quotes doubled, but % and _ in it still act as LIKE wildcards.
     */
    public ArrayList<G9DiscoverObject> getAllFromFavoritesTable(Enumeration.FileTypeFlags fileTypes, String searchedName) {
        ArrayList<G9DiscoverObject> items = new ArrayList<>();
        String query = "select * from " + FavoritesTable.TableName + ((!AppUtil.isNullOrEmpty(searchedName)) ? " where fileName like '%" + searchedName.replace("'", "''") + "%'" : "") + " order by " + FavoritesTable.Columns.modificationDate + " desc ";
        Cursor cursor = db.rawQuery(query, null);
        if(cursor!=null){
            try {
                if(cursor.moveToFirst()){
                    do {
                        items.add(parseG9DiscoverObject(cursor));
                    }while (cursor.moveToNext());
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                AppUtil.closeRes(cursor);
            }
        }

        return items;
    }



    /**
     * Rebuilds a favorite from a row, then replaces server URLs with local file paths wherever a
     * non-empty downloaded file exists. It also writes back to the database: a missing content
     * file resets the stored status to NotDownloadedYet unless the row is Downloading. It then
     * applies stored extras.
     */
    private G9DiscoverObject parseG9DiscoverObject(Cursor cursor) {
        G9DiscoverObject g9DiscoverObject = new G9DiscoverObject();

        int fileIndex = cursor.getColumnIndex(FavoritesTable.Columns.fileIndex);
        int fileType = cursor.getColumnIndex(FavoritesTable.Columns.fileType);
        int fileFlag = cursor.getColumnIndex(FavoritesTable.Columns.fileFlag);
        int gUID = cursor.getColumnIndex(FavoritesTable.Columns.gUID);
        int fileName = cursor.getColumnIndex(FavoritesTable.Columns.fileName);
        int extension = cursor.getColumnIndex(FavoritesTable.Columns.extension);
        int userID = cursor.getColumnIndex(FavoritesTable.Columns.userID);
        int fileSize = cursor.getColumnIndex(FavoritesTable.Columns.fileSize);
        int modificationDate = cursor.getColumnIndex(FavoritesTable.Columns.modificationDate);
        int framesCount = cursor.getColumnIndex(FavoritesTable.Columns.framesCount);
        int fileHashPath = cursor.getColumnIndex(FavoritesTable.Columns.fileHashPath);
        int originalFileHashPath = cursor.getColumnIndex(FavoritesTable.Columns.originalFileHashPath);
        int fileID = cursor.getColumnIndex(FavoritesTable.Columns.fileID);
        int machineGUID = cursor.getColumnIndex(FavoritesTable.Columns.MachineGUID);
        int isMacMachine = cursor.getColumnIndex(FavoritesTable.Columns.isMacMachine);
        int filePath = cursor.getColumnIndex(FavoritesTable.Columns.filePath);
        int tranascodedFlag = cursor.getColumnIndex(FavoritesTable.Columns.transcodedFlag);
        int versionNumber = cursor.getColumnIndex(FavoritesTable.Columns.versionNumber);
        int versionID = cursor.getColumnIndex(FavoritesTable.Columns.versionID);
        int transcodedSdSize = cursor.getColumnIndex(FavoritesTable.Columns.transcodedSdSize);
        int transcodedHdSize = cursor.getColumnIndex(FavoritesTable.Columns.transcodedHdSize);
        int isLatest = cursor.getColumnIndex(FavoritesTable.Columns.isLatest);
        int hashID = cursor.getColumnIndex(FavoritesTable.Columns.hashID);
        int coldOffsetStart = cursor.getColumnIndex(FavoritesTable.Columns.coldOffsetStart);
        int coldOffsetEnd = cursor.getColumnIndex(FavoritesTable.Columns.coldOffsetEnd);
        int widthResolution = cursor.getColumnIndex(FavoritesTable.Columns.widthResolution);
        int height = cursor.getColumnIndex(FavoritesTable.Columns.hieghtResolution);
        int parentPath = cursor.getColumnIndex(FavoritesTable.Columns.parentPath);
        int isFileProcessed = cursor.getColumnIndex(FavoritesTable.Columns.isFileProcessed);
        int machineType = cursor.getColumnIndex(FavoritesTable.Columns.machineType);
        int documentLanguage = cursor.getColumnIndex(FavoritesTable.Columns.documentLanguage);
        int fileCost = cursor.getColumnIndex(FavoritesTable.Columns.fileCost);
        int fileCompressSize = cursor.getColumnIndex(FavoritesTable.Columns.fileCompressSize);
        int pageCount = cursor.getColumnIndex(FavoritesTable.Columns.pageCount);
        int smallThumbURL = cursor.getColumnIndex(FavoritesTable.Columns.SmallThumbURL);
        int mediumThumbURL = cursor.getColumnIndex(FavoritesTable.Columns.MeduimThumbURL);
        int croppedTumbURL = cursor.getColumnIndex(FavoritesTable.Columns.CroppedThumbURL);
        int largeThumbURL = cursor.getColumnIndex(FavoritesTable.Columns.LargeThumbURL);
        int transcodedAudioURL = cursor.getColumnIndex(FavoritesTable.Columns.TranscodedAudioURL);
        int backupDate = cursor.getColumnIndex(FavoritesTable.Columns.BackupDate);
        int deviceName = cursor.getColumnIndex(FavoritesTable.Columns.DeviceName);
        int transcodedVideoSdURL = cursor.getColumnIndex(FavoritesTable.Columns.TranscodedVideoSdURL);
        int displayName = cursor.getColumnIndex(FavoritesTable.Columns.displayName);
        int fileTypeEnum = cursor.getColumnIndex(FavoritesTable.Columns.fileTypeEnum);
        int downloadStatus = cursor.getColumnIndex(FavoritesTable.Columns.downloadStatus);
        int fileContentDiskUrl = cursor.getColumnIndex(FavoritesTable.Columns.fileContentDiskUrl);
        int lastTimeOpened = cursor.getColumnIndex(FavoritesTable.Columns.lastTimeOpened);
        int mediumThumbDiskUrl = cursor.getColumnIndex(FavoritesTable.Columns.mediumThumbDiskUrl);
        int downloadUrl = cursor.getColumnIndex(FavoritesTable.Columns.downloadUrl);
        int transcodedSize = cursor.getColumnIndex(FavoritesTable.Columns.transcodedSize);
        int mediumThumbSize = cursor.getColumnIndex(FavoritesTable.Columns.mediumThumbSize);

        // Columns are read by the indexes found above. A column missing from the cursor has index
        // -1 and makes the getter throw, so the query must select all columns.
        g9DiscoverObject.setFileIndex(cursor.getString(fileIndex));
        g9DiscoverObject.setFileType(cursor.getInt(fileType));
        g9DiscoverObject.setFileFlag(new FileFlags(cursor.getLong(fileFlag)));
        g9DiscoverObject.setGUID(cursor.getString(gUID));
        g9DiscoverObject.setFileName(cursor.getString(fileName));
        g9DiscoverObject.setExtension(cursor.getString(extension));
        g9DiscoverObject.setUserID(cursor.getLong(userID));
        g9DiscoverObject.setFileSize(cursor.getLong(fileSize));
        g9DiscoverObject.setModificationDate(cursor.getLong(modificationDate));
        g9DiscoverObject.setFramesCount(cursor.getInt(framesCount));
        g9DiscoverObject.setFileHashPath(cursor.getString(fileHashPath));
        g9DiscoverObject.setOriginalFileHashPath(cursor.getString(originalFileHashPath));
        g9DiscoverObject.setFileID(cursor.getLong(fileID));
        g9DiscoverObject.setMachineGUID(cursor.getString(machineGUID));
        g9DiscoverObject.setIsMacMachine(cursor.getInt(isMacMachine) == 1);
        g9DiscoverObject.setFilePath(cursor.getString(filePath));
        g9DiscoverObject.setTranscodedFlag(cursor.getInt(tranascodedFlag));
        g9DiscoverObject.setVersionNumber(cursor.getLong(versionNumber));
        g9DiscoverObject.setVersionID(cursor.getLong(versionID));
        g9DiscoverObject.setTranscodedSdSize(cursor.getLong(transcodedSdSize));
        g9DiscoverObject.setTranscodedHdSize(cursor.getLong(transcodedHdSize));
        g9DiscoverObject.setIsLatest(cursor.getInt(isLatest) == 1);
        g9DiscoverObject.setHashID(cursor.getLong(hashID));
        g9DiscoverObject.setColdOffsetStart(cursor.getLong(coldOffsetStart));
        g9DiscoverObject.setColdOffsetEnd(cursor.getLong(coldOffsetEnd));
        g9DiscoverObject.setWidthResolution(cursor.getLong(widthResolution));
        g9DiscoverObject.setHieghtResolution(cursor.getLong(height));
        g9DiscoverObject.setParentPath(cursor.getString(parentPath));
        g9DiscoverObject.setIsFileProcessed(cursor.getInt(isFileProcessed) == 1);
        g9DiscoverObject.setMachineType(cursor.getInt(machineType));
        g9DiscoverObject.setDocumentLanguage(cursor.getInt(documentLanguage));
        g9DiscoverObject.setFileCost(cursor.getLong(fileCost));
        g9DiscoverObject.setFileCompressSize(cursor.getLong(fileCompressSize));
        g9DiscoverObject.setPageCount(cursor.getInt(pageCount));
        g9DiscoverObject.setSmallThumbURL(cursor.getString(smallThumbURL));
        g9DiscoverObject.setCroppedThumbURL(cursor.getString(croppedTumbURL));
        g9DiscoverObject.setBackupDate(cursor.getLong(backupDate));
        g9DiscoverObject.setDeviceName(cursor.getString(deviceName));
        g9DiscoverObject.setDisplayName(cursor.getString(displayName));
        // The stored ordinal indexes FileType.values() and must stay in range for the enum.
        g9DiscoverObject.setFileTypeEnum(Enumeration.FileType.values()[cursor.getInt(fileTypeEnum)]);
        // Every row from this table is a favorite, so the flag is set without reading a column.
        g9DiscoverObject.setIsFavoriteFile(true);

        g9DiscoverObject.setMeduimThumbURL(cursor.getString(mediumThumbURL));
        g9DiscoverObject.setLargeThumbURL(cursor.getString(largeThumbURL));
        g9DiscoverObject.setTranscodedAudioURL(cursor.getString(transcodedAudioURL));
        g9DiscoverObject.setTranscodedVideoSdURL(cursor.getString(transcodedVideoSdURL));
        g9DiscoverObject.setLastTimeOpenedInFavorites(cursor.getLong(lastTimeOpened));
        g9DiscoverObject.setDownloadURL(cursor.getString(downloadUrl));
        g9DiscoverObject.setTranscodedeSize(cursor.getLong(transcodedSize));
        g9DiscoverObject.setMediumThumbSize(cursor.getLong(mediumThumbSize));

        String mediumThumbPath = AppUtil.replaceFavoriteDBPrefix(mContext, cursor.getString(mediumThumbDiskUrl), true);
        File f = new File(AppUtil.removeFilePrefix(mediumThumbPath));
        if(f.exists() && f.length() > 0)
            g9DiscoverObject.setMeduimThumbURL(mediumThumbPath + "&Type=l");

        String fileContentPath = AppUtil.replaceFavoriteDBPrefix(mContext, cursor.getString(fileContentDiskUrl), false);
        File f2 = new File(AppUtil.removeFilePrefix(fileContentPath));
        // Photos use the local content as the large thumbnail, Video as the SD video, Music as the
        // audio, and Documents and OCR as the download URL. Other types keep their server URLs.
        switch (g9DiscoverObject.getFileTypeEnum()) {
            case Photos:
                if(f2.exists() && f2.length() > 0)
                    g9DiscoverObject.setLargeThumbURL(fileContentPath + "&Type=l");
                break;
            case Video:
                if(f2.exists() && f2.length() > 0)
                    g9DiscoverObject.setTranscodedVideoSdURL(fileContentPath);
                break;
            case Music:
                if(f2.exists() && f2.length() > 0)
                    g9DiscoverObject.setTranscodedAudioURL(fileContentPath);
                break;
            case Documents:
            case OCR:
                if(f2.exists() && f2.length() > 0)
                    g9DiscoverObject.setDownloadURL(fileContentPath);
                break;
        }
        // Checks only existence, so an empty file counts as present here even though the code
        // above ignored it.
        if (!f2.exists()) {
            // Rows in Downloading keep that status. The change is written to the table only, not
            // to the returned object.
            if(Enumeration.DownloadStatus.values()[cursor.getInt(downloadStatus)] != Enumeration.DownloadStatus.Downloading)
                updateFavItemDownloadStatus(String.valueOf(g9DiscoverObject.getHashID()), Enumeration.DownloadStatus.NotDownloadedYet);
        }

        applyFileExtras(g9DiscoverObject);

        return g9DiscoverObject;
    }

    public String getFavDestinationPath(String hashID) {
        Cursor cursor = null;
        String destinationPath = "";
        try{
            cursor = db.rawQuery("select " + FavoritesTable.Columns.fileContentDiskUrl + " from " + FavoritesTable.TableName + " where " + FavoritesTable.Columns.hashID + " ='" + hashID + "'", null);
            if(cursor.moveToFirst()){
                destinationPath = cursor.getString(0);
                if(destinationPath.startsWith("file://"))
                    destinationPath = AppUtil.removeFilePrefix(destinationPath);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            AppUtil.closeRes(cursor);
        }
        return destinationPath;
    }

    /**
     * Reads the stored status ordinal; a missing row or an error gives NotDownloadedYet.
     */
    public Enumeration.DownloadStatus getFavoriteFileDownloadStatus(String hashID) {
        String tableName = FavoritesTable.TableName;
        String[] columns = {FavoritesTable.Columns.downloadStatus};
        String selection = FavoritesTable.Columns.hashID + "=?";
        String[] selectionArgs = {hashID};
        String group_by = null;
        Cursor cursor = null;
        try{
            cursor = db.query(tableName, columns, selection, selectionArgs, group_by, null, null);
            if(cursor.moveToFirst()){
                return Enumeration.DownloadStatus.values()[cursor.getInt(0)];
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            AppUtil.closeRes(cursor);
        }

        return Enumeration.DownloadStatus.NotDownloadedYet;
    }

    /**
     * Returns how many rows changed; 0 means the hash id is not a favorite.
     */
    public int updateFavItemDownloadStatus(String hashId, Enumeration.DownloadStatus downloadStatus) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(FavoritesTable.Columns.downloadStatus, downloadStatus.ordinal());

        return db.update(FavoritesTable.TableName,
                contentValues,
                FavoritesTable.Columns.hashID + "=?",
                new String[]{hashId});
    }

    /**
     * Sets the stored content size used by getDownloadedFavoritesSize and returns the number of
     * rows changed.
     */
    public int updateFavItemTranscodedSize(String hashId, long transcodedSize) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(FavoritesTable.Columns.transcodedSize, transcodedSize);

        return db.update(FavoritesTable.TableName,
                contentValues,
                FavoritesTable.Columns.hashID + "=?",
                new String[]{hashId});
    }

    /**
     * Sets the thumbnail size summed by getFavoritesThumbsSize and returns the number of rows
     * changed.
     */
    public int updateFavItemMediumThumbSize(String hashId, long thumbSize) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(FavoritesTable.Columns.mediumThumbSize, thumbSize);

        return db.update(FavoritesTable.TableName,
                contentValues,
                FavoritesTable.Columns.hashID + "=?",
                new String[]{hashId});
    }

    /**
     * Builds a partial object holding the type and local paths of one favorite, or null when the
     * hash id is absent or an error occurs. For Video and Music, the local path fills the
     * transcoded field and the stored server URL goes into downloadURL. Photos fill the large
     * thumbnail, and Documents and OCR the download URL.
     */
    public G9DiscoverObject getFavDiskUrlAndDownloadUrl(Long hashID) {
        Cursor cursor = null;
        String tableName = FavoritesTable.TableName;
        String[] columns = {FavoritesTable.Columns.fileContentDiskUrl,
                            FavoritesTable.Columns.TranscodedAudioURL,
                            FavoritesTable.Columns.TranscodedVideoSdURL,
                            FavoritesTable.Columns.fileTypeEnum,
                            FavoritesTable.Columns.mediumThumbDiskUrl};
        String selection = FavoritesTable.Columns.hashID + "=?";
        String[] selectionArgs = {String.valueOf(hashID)};
        String group_by = null;
        G9DiscoverObject result = null;
        try{
            cursor = db.query(tableName, columns, selection, selectionArgs, group_by, null, null);

            if(cursor.moveToFirst()){
                int fileContentDiskUrlColum = cursor.getColumnIndex(FavoritesTable.Columns.fileContentDiskUrl);
                int transcodedAudioURLColum = cursor.getColumnIndex(FavoritesTable.Columns.TranscodedAudioURL);
                int transcodedVideoSdURLColum = cursor.getColumnIndex(FavoritesTable.Columns.TranscodedVideoSdURL);
                int fileTypeEnumColum = cursor.getColumnIndex(FavoritesTable.Columns.fileTypeEnum);
                int mediumThumbDiskUrlColum = cursor.getColumnIndex(FavoritesTable.Columns.mediumThumbDiskUrl);
                result = new G9DiscoverObject();
                result.setFileTypeEnum(Enumeration.FileType.values()[cursor.getInt(fileTypeEnumColum)]);

                String mediumThumbPath = cursor.getString(mediumThumbDiskUrlColum);
                String filePath = cursor.getString(fileContentDiskUrlColum);
                mediumThumbPath = AppUtil.replaceFavoriteDBPrefix(mContext, mediumThumbPath, true);
                filePath = AppUtil.replaceFavoriteDBPrefix(mContext, filePath, false);

                result.setMeduimThumbURL(mediumThumbPath);

                switch (result.getFileTypeEnum()){
                    case Photos:
                        result.setLargeThumbURL(filePath);
                        break;
                    case Video:
                        result.setTranscodedVideoSdURL(filePath);
                        result.setDownloadURL(cursor.getString(transcodedVideoSdURLColum));
                        break;
                    case Music:
                        result.setTranscodedAudioURL(filePath);
                        result.setDownloadURL(cursor.getString(transcodedAudioURLColum));
                        break;
                    case Documents:
                    case OCR:
                        result.setDownloadURL(filePath);
                        break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            AppUtil.closeRes(cursor);
        }

        return result;
    }

    /**
     * Stamps the current time, which moves this favorite to the end of
     * getFavoritesByLastTimeOpened. Returns the number of rows changed.
     */
    public int updateLastTimeFavItemOpened(String hashId) {
        ContentValues args = new ContentValues();
        args.put(FavoritesTable.Columns.lastTimeOpened, System.currentTimeMillis());
        String where = FavoritesTable.Columns.hashID + "=?";
        String[] selectionArgs = {hashId};
        return db.update(FavoritesTable.TableName, args, where, selectionArgs);
    }

    /**
     * Returns the number of favorite rows removed.
     */
    public int deleteFromFavoritesTable(String hashID) {
        String whereClause = FavoritesTable.Columns.hashID + "=?";
        return db.delete(FavoritesTable.TableName, whereClause, new String[]{hashID});
    }

    /**
     * Deletes every favorite row; errors are logged, not thrown. Files on disk are not touched
     * here.
     */
    public void clearFavoritesFiles() {
        try {
            db.delete(FavoritesTable.TableName, null, null);
        } catch (Exception ex) {
            oLog.Log("clearFavoritesFiles:: Ex:" + ex.getMessage());
        }
    }

    /**
     * Removes cache rows by hash id in one transaction, so any exception rolls back every
     * deletion. Rows of the sorted table are left in place.
     */
    public void bulkDeleteFromDiscoverCache(ArrayList<G9DiscoverObject> discoverObjects){
        try{
            db.beginTransaction();
            for (G9DiscoverObject g9DiscoverObject : discoverObjects) {
                String whereClause = DiscoverCacheTable.Columns.hashID + "=?";
                db.delete(DiscoverCacheTable.TableName, whereClause, new String[]{String.valueOf(g9DiscoverObject.getHashID())});
            }
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
    }

    /**
     * Looks the object up by fileID, while the updates elsewhere match on hashID, so the two must
     * identify the same row.
     */
    public boolean checkIfExistInDiscoverCache(G9DiscoverObject g9DiscoverObject) {
        Cursor cursor = null;
        String query = selectAllRecordsQuery(DiscoverCacheTable.TableName, DiscoverCacheTable.Columns.fileID, String.valueOf(g9DiscoverObject.getFileID()));
        try{
            cursor = db.rawQuery(query, null);
            if(cursor.getCount()>0){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            AppUtil.closeRes(cursor);
        }

        return false;
    }

    /**
     * With a sort type, only that type's sorted entries are removed and the cached objects stay.
     * With null, both cache tables are emptied.
     */
    public void clearDiscoverCache(Enumeration.DatabaseCachingSortType cachType) {
        if (cachType != null) {
            String selection = DiscoverSortedCacheTable.Columns.sortType + "=?";
            String[] selectionArgs = {String.valueOf(cachType.ordinal())};
            db.delete(DiscoverSortedCacheTable.TableName, selection, selectionArgs);
        } else {
            Log.d("BulkInsert", "Delete");
            db.delete(DiscoverCacheTable.TableName, null, null);
            db.delete(DiscoverSortedCacheTable.TableName, null, null);
        }
    }

    /**
     * Stores a list in the cache in one transaction. Each non-header object updates its row if its
     * fileID is found, inserts one otherwise, and always adds a sorted entry for the given sort
     * type. Existing sorted entries are not checked, so storing a list again for a type without
     * first calling clearDiscoverCache for it adds repeated entries. Any exception rolls back the
     * whole batch.
     */
    public void bulkInsertOrUpdateDiscoverCache(Enumeration.DatabaseCachingSortType cacheSortType, ArrayList<G9DiscoverObject> discoverObjects) {
        try{
            Log.d("BulkInsert", "Start");
            db.beginTransaction();
            // Iterates over a copy, so changes to the caller's list after the copy is made do not
            // disturb this loop.
            for (G9DiscoverObject g9DiscoverObject : new ArrayList<>(discoverObjects)) {
                // Header objects are skipped entirely and get no sorted entry.
                if(g9DiscoverObject instanceof G9DiscoverHeaderObject)
                    continue;
                ContentValues contentValues = fillDiscoverCacheContentValues(g9DiscoverObject);
                // The existence query runs on the same connection inside the open transaction, so
                // it sees rows inserted earlier in this loop.
                if(checkIfExistInDiscoverCache(g9DiscoverObject)){
                    db.update(DiscoverCacheTable.TableName, contentValues, DiscoverCacheTable.Columns.hashID + "=?", new String[]{String.valueOf(g9DiscoverObject.getHashID())});
                    Log.d("BulkInsert", "Update/g9DiscoverObject: " + g9DiscoverObject.getFileName());
                }
                else{
                    db.insert(DiscoverCacheTable.TableName, null, contentValues);
                    Log.d("BulkInsert", "Insert/g9DiscoverObject: " + g9DiscoverObject.getFileName());
                }
                ContentValues fillSortedContentValues = new ContentValues();
                fillSortedContentValues.put(DiscoverSortedCacheTable.Columns.sortType, cacheSortType.ordinal());
                fillSortedContentValues.put(DiscoverSortedCacheTable.Columns.fileHashPath, g9DiscoverObject.getFileHashPath());
                // The sorted table stores only the sort type and the hash path, linking each
                // cached object to a list order.
                db.insert(DiscoverSortedCacheTable.TableName, null, fillSortedContentValues);
                Log.d("BulkInsert", "InsertSorted/g9DiscoverObject: " + g9DiscoverObject.getFileName());
            }
            db.setTransactionSuccessful();
            Log.d("BulkInsert", "setTransactionSuccessful");
        }catch (Exception e){
            e.printStackTrace();
            Log.d("BulkInsert", "Exception", e);
        }finally {
            db.endTransaction();
            Log.d("BulkInsert", "endTransaction");
        }
    }

    /**
     * Refreshes a cached object only when its fileID is already present. Nothing is inserted, and
     * errors are printed, not thrown.
     */
    public void updateDiscoverCacheIfExists(G9DiscoverObject g9DiscoverObject){
        try{
            if(checkIfExistInDiscoverCache(g9DiscoverObject)){
                ContentValues contentValues = fillDiscoverCacheContentValues(g9DiscoverObject);
                db.update(DiscoverCacheTable.TableName, contentValues, DiscoverCacheTable.Columns.hashID + "=?", new String[]{String.valueOf(g9DiscoverObject.getHashID())});
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps every cached field to a column. Shade and AIDescription are written as JSON with Gson
     * and read back with org.json by parseCachedDiscoverObject. The local path is computed through
     * the context at save time.
     */
    private ContentValues fillDiscoverCacheContentValues(G9DiscoverObject g9DiscoverObject) {
        Gson gson = new Gson();
        ContentValues cv = new ContentValues();
        cv.put(DiscoverCacheTable.Columns.fileIndex, g9DiscoverObject.getFileIndex());
        cv.put(DiscoverCacheTable.Columns.fileType, g9DiscoverObject.getFileType());
        cv.put(DiscoverCacheTable.Columns.fileFlag, g9DiscoverObject.getFileFlag().getFlags());
        cv.put(DiscoverCacheTable.Columns.gUID, g9DiscoverObject.getGUID());
        cv.put(DiscoverCacheTable.Columns.fileName, g9DiscoverObject.getFileName());
        cv.put(DiscoverCacheTable.Columns.extension, g9DiscoverObject.getExtension());
        cv.put(DiscoverCacheTable.Columns.userID, g9DiscoverObject.getUserID());
        cv.put(DiscoverCacheTable.Columns.fileSize, g9DiscoverObject.getFileSize());
        cv.put(DiscoverCacheTable.Columns.modificationDate, g9DiscoverObject.getModificationDate());
        cv.put(DiscoverCacheTable.Columns.framesCount, g9DiscoverObject.getFramesCount());
        cv.put(DiscoverCacheTable.Columns.fileHashPath, g9DiscoverObject.getFileHashPath());
        cv.put(DiscoverCacheTable.Columns.originalFileHashPath, g9DiscoverObject.getOriginalFileHashPath());
        cv.put(DiscoverCacheTable.Columns.fileID, g9DiscoverObject.getFileID());
        cv.put(DiscoverCacheTable.Columns.MachineGUID, g9DiscoverObject.getMachineGUID());
        cv.put(DiscoverCacheTable.Columns.isMacMachine, (g9DiscoverObject.getIsMacMachine() ? 1 : 0));
        cv.put(DiscoverCacheTable.Columns.filePath, g9DiscoverObject.getFilePath());
        cv.put(DiscoverCacheTable.Columns.transcodedFlag, g9DiscoverObject.getTranscodedFlag());
        cv.put(DiscoverCacheTable.Columns.versionNumber, g9DiscoverObject.getVersionNumber());
        cv.put(DiscoverCacheTable.Columns.versionID, g9DiscoverObject.getVersionID());
        cv.put(DiscoverCacheTable.Columns.transcodedSdSize, g9DiscoverObject.getTranscodedSdSize());
        cv.put(DiscoverCacheTable.Columns.transcodedHdSize, g9DiscoverObject.getTranscodedHdSize());
        cv.put(DiscoverCacheTable.Columns.isLatest, (g9DiscoverObject.getIsLatest() ? 1 : 0));
        cv.put(DiscoverCacheTable.Columns.hashID, g9DiscoverObject.getHashID());
        cv.put(DiscoverCacheTable.Columns.coldOffsetStart, g9DiscoverObject.getColdOffsetStart());
        cv.put(DiscoverCacheTable.Columns.coldOffsetEnd, g9DiscoverObject.getColdOffsetEnd());
        cv.put(DiscoverCacheTable.Columns.widthResolution, g9DiscoverObject.getWidthResolution());
        cv.put(DiscoverCacheTable.Columns.hieghtResolution, g9DiscoverObject.getHieghtResolution());
        cv.put(DiscoverCacheTable.Columns.parentPath, g9DiscoverObject.getParentPath());
        cv.put(DiscoverCacheTable.Columns.isFileProcessed, (g9DiscoverObject.getIsFileProcessed() ? 1 : 0));
        cv.put(DiscoverCacheTable.Columns.machineType, g9DiscoverObject.getMachineType());
        cv.put(DiscoverCacheTable.Columns.documentLanguage, g9DiscoverObject.getDocumentLanguage());
        cv.put(DiscoverCacheTable.Columns.fileCost, g9DiscoverObject.getFileCost());
        cv.put(DiscoverCacheTable.Columns.fileCompressSize, g9DiscoverObject.getFileCompressSize());
        cv.put(DiscoverCacheTable.Columns.pageCount, g9DiscoverObject.getPageCount());
        cv.put(DiscoverCacheTable.Columns.isFavoriteFile, g9DiscoverObject.getIsFavoriteFile());
        cv.put(DiscoverCacheTable.Columns.SmallThumbURL, g9DiscoverObject.getSmallThumbURL());
        cv.put(DiscoverCacheTable.Columns.MeduimThumbURL, g9DiscoverObject.getMeduimThumbURL());
        cv.put(DiscoverCacheTable.Columns.CroppedThumbURL, g9DiscoverObject.getCroppedThumbURL());
        cv.put(DiscoverCacheTable.Columns.LargeThumbURL, g9DiscoverObject.getLargeThumbURL());
        cv.put(DiscoverCacheTable.Columns.TranscodedAudioURL, g9DiscoverObject.getTranscodedAudioURL());
        cv.put(DiscoverCacheTable.Columns.BackupDate, g9DiscoverObject.getBackupDate());
        cv.put(DiscoverCacheTable.Columns.DeviceName, g9DiscoverObject.getDeviceName());
        cv.put(DiscoverCacheTable.Columns.TranscodedVideoSdURL, g9DiscoverObject.getTranscodedVideoSdURL());
        // Gson turns a null shade into the text null. Parsing that as a JSONObject throws
        // JSONException, so the reader leaves shade unset.
        cv.put(DiscoverCacheTable.Columns.shade, gson.toJson(g9DiscoverObject.getShade()));
        cv.put(DiscoverCacheTable.Columns.displayName, g9DiscoverObject.getDisplayName());
        cv.put(DiscoverCacheTable.Columns.drawableResId, g9DiscoverObject.getDrawableResId());
        cv.put(DiscoverCacheTable.Columns.fileLocalPath, g9DiscoverObject.getFileLocalPath(mContext));

        cv.put(DiscoverCacheTable.Columns.lastTimeOpenedInFavorites, g9DiscoverObject.getLastTimeOpenedInFavorites());
        cv.put(DiscoverCacheTable.Columns.AIDescription, gson.toJson(g9DiscoverObject.getAIDescription()));
        cv.put(DiscoverCacheTable.Columns.transcodedeSize, g9DiscoverObject.getTranscodedeSize());
        cv.put(DiscoverCacheTable.Columns.mediumThumbSize, g9DiscoverObject.getMediumThumbSize());
        cv.put(DiscoverCacheTable.Columns.fileTypeEnum, g9DiscoverObject.getFileTypeEnum().ordinal());
        cv.put(DiscoverCacheTable.Columns.isSelected, g9DiscoverObject.isSelected() ? 1 : 0);
        cv.put(DiscoverCacheTable.Columns.isBeingDeleted, g9DiscoverObject.isBeingDeleted() ? 1 : 0);
        cv.put(DiscoverCacheTable.Columns.rotation, g9DiscoverObject.getRotation());
        cv.put(DiscoverCacheTable.Columns.downloadURL, g9DiscoverObject.getDownloadURL());
        cv.put(DiscoverCacheTable.Columns.headerText, g9DiscoverObject.getHeaderText());

        return cv;
    }

    /**
     * Rebuilds a cached object from a row, reading columns by name. After the fields are set, it
     * applies stored extras, which costs one more query. It then passes the object through
     * AppUtil.applyLocalFileChecksIfNeeded, whose result is what gets returned.
     */
    public G9DiscoverObject parseCachedDiscoverObject(Cursor cursor) {
        int fileIndex = cursor.getColumnIndex(DiscoverCacheTable.Columns.fileIndex);
        int fileType = cursor.getColumnIndex(DiscoverCacheTable.Columns.fileType);
        int fileFlag = cursor.getColumnIndex(DiscoverCacheTable.Columns.fileFlag);
        int gUID = cursor.getColumnIndex(DiscoverCacheTable.Columns.gUID);
        int fileName = cursor.getColumnIndex(DiscoverCacheTable.Columns.fileName);
        int extension = cursor.getColumnIndex(DiscoverCacheTable.Columns.extension);
        int userID = cursor.getColumnIndex(DiscoverCacheTable.Columns.userID);
        int fileSize = cursor.getColumnIndex(DiscoverCacheTable.Columns.fileSize);
        int modificationDate = cursor.getColumnIndex(DiscoverCacheTable.Columns.modificationDate);
        int framesCount = cursor.getColumnIndex(DiscoverCacheTable.Columns.framesCount);
        int fileHashPath = cursor.getColumnIndex(DiscoverCacheTable.Columns.fileHashPath);
        int originalFileHashPath = cursor.getColumnIndex(DiscoverCacheTable.Columns.originalFileHashPath);
        int fileID = cursor.getColumnIndex(DiscoverCacheTable.Columns.fileID);
        int machineGUID = cursor.getColumnIndex(DiscoverCacheTable.Columns.MachineGUID);
        int isMacMachine = cursor.getColumnIndex(DiscoverCacheTable.Columns.isMacMachine);
        int filePath = cursor.getColumnIndex(DiscoverCacheTable.Columns.filePath);
        int tranascodedFlag = cursor.getColumnIndex(DiscoverCacheTable.Columns.transcodedFlag);
        int versionNumber = cursor.getColumnIndex(DiscoverCacheTable.Columns.versionNumber);
        int versionID = cursor.getColumnIndex(DiscoverCacheTable.Columns.versionID);
        int transcodedSdSize = cursor.getColumnIndex(DiscoverCacheTable.Columns.transcodedSdSize);
        int transcodedHdSize = cursor.getColumnIndex(DiscoverCacheTable.Columns.transcodedHdSize);
        int isLatest = cursor.getColumnIndex(DiscoverCacheTable.Columns.isLatest);
        int hashID = cursor.getColumnIndex(DiscoverCacheTable.Columns.hashID);
        int coldOffsetStart = cursor.getColumnIndex(DiscoverCacheTable.Columns.coldOffsetStart);
        int coldOffsetEnd = cursor.getColumnIndex(DiscoverCacheTable.Columns.coldOffsetEnd);
        int widthResolution = cursor.getColumnIndex(DiscoverCacheTable.Columns.widthResolution);
        int height = cursor.getColumnIndex(DiscoverCacheTable.Columns.hieghtResolution);
        int parentPath = cursor.getColumnIndex(DiscoverCacheTable.Columns.parentPath);
        int isFileProcessed = cursor.getColumnIndex(DiscoverCacheTable.Columns.isFileProcessed);
        int machineType = cursor.getColumnIndex(DiscoverCacheTable.Columns.machineType);
        int documentLanguage = cursor.getColumnIndex(DiscoverCacheTable.Columns.documentLanguage);
        int fileCost = cursor.getColumnIndex(DiscoverCacheTable.Columns.fileCost);
        int fileCompressSize = cursor.getColumnIndex(DiscoverCacheTable.Columns.fileCompressSize);
        int pageCount = cursor.getColumnIndex(DiscoverCacheTable.Columns.pageCount);
        int isFavoriteFile = cursor.getColumnIndex(DiscoverCacheTable.Columns.isFavoriteFile);
        int smallThumbURL = cursor.getColumnIndex(DiscoverCacheTable.Columns.SmallThumbURL);
        int mediumThumbURL = cursor.getColumnIndex(DiscoverCacheTable.Columns.MeduimThumbURL);
        int croppedTumbURL = cursor.getColumnIndex(DiscoverCacheTable.Columns.CroppedThumbURL);
        int largeThumbURL = cursor.getColumnIndex(DiscoverCacheTable.Columns.LargeThumbURL);
        int transcodedAudioURL = cursor.getColumnIndex(DiscoverCacheTable.Columns.TranscodedAudioURL);
        int backupDate = cursor.getColumnIndex(DiscoverCacheTable.Columns.BackupDate);
        int deviceName = cursor.getColumnIndex(DiscoverCacheTable.Columns.DeviceName);
        int transcodedVideoSdURL = cursor.getColumnIndex(DiscoverCacheTable.Columns.TranscodedVideoSdURL);
        int shade = cursor.getColumnIndex(DiscoverCacheTable.Columns.shade);
        int displayName = cursor.getColumnIndex(DiscoverCacheTable.Columns.displayName);
        int drawableResId = cursor.getColumnIndex(DiscoverCacheTable.Columns.drawableResId);
        int fileLocalPath = cursor.getColumnIndex(DiscoverCacheTable.Columns.fileLocalPath);
        int headerText = cursor.getColumnIndex(DiscoverCacheTable.Columns.headerText);

        int lastTimeOpenedInFavorites = cursor.getColumnIndex(DiscoverCacheTable.Columns.lastTimeOpenedInFavorites);
        int AIDescription = cursor.getColumnIndex(DiscoverCacheTable.Columns.AIDescription);
        int transcodeeSize = cursor.getColumnIndex(DiscoverCacheTable.Columns.transcodedeSize);
        int mediumThumbSize = cursor.getColumnIndex(DiscoverCacheTable.Columns.mediumThumbSize);
        int fileTypeEnum = cursor.getColumnIndex(DiscoverCacheTable.Columns.fileTypeEnum);
        int isSelected = cursor.getColumnIndex(DiscoverCacheTable.Columns.isSelected);
        int isBeingDeleted = cursor.getColumnIndex(DiscoverCacheTable.Columns.isBeingDeleted);
        int rotation = cursor.getColumnIndex(DiscoverCacheTable.Columns.rotation);
        int downloadURl = cursor.getColumnIndex(DiscoverCacheTable.Columns.downloadURL);


        G9DiscoverObject g9DiscoverObject = new G9DiscoverObject();

        g9DiscoverObject.setFileIndex(cursor.getString(fileIndex));
        g9DiscoverObject.setFileType(cursor.getInt(fileType));
        g9DiscoverObject.setFileFlag(new FileFlags(cursor.getLong(fileFlag)));
        g9DiscoverObject.setGUID(cursor.getString(gUID));
        g9DiscoverObject.setFileName(cursor.getString(fileName));
        g9DiscoverObject.setExtension(cursor.getString(extension));
        g9DiscoverObject.setUserID(cursor.getLong(userID));
        g9DiscoverObject.setFileSize(cursor.getLong(fileSize));
        g9DiscoverObject.setModificationDate(cursor.getLong(modificationDate));
        g9DiscoverObject.setFramesCount(cursor.getInt(framesCount));
        g9DiscoverObject.setFileHashPath(cursor.getString(fileHashPath));
        g9DiscoverObject.setOriginalFileHashPath(cursor.getString(originalFileHashPath));
        g9DiscoverObject.setFileID(cursor.getLong(fileID));
        g9DiscoverObject.setMachineGUID(cursor.getString(machineGUID));
        g9DiscoverObject.setIsMacMachine(cursor.getInt(isMacMachine) == 1);
        g9DiscoverObject.setFilePath(cursor.getString(filePath));
        g9DiscoverObject.setTranscodedFlag(cursor.getInt(tranascodedFlag));
        g9DiscoverObject.setVersionNumber(cursor.getLong(versionNumber));
        g9DiscoverObject.setVersionID(cursor.getLong(versionID));
        g9DiscoverObject.setTranscodedSdSize(cursor.getLong(transcodedSdSize));
        g9DiscoverObject.setTranscodedHdSize(cursor.getLong(transcodedHdSize));
        g9DiscoverObject.setIsLatest(cursor.getInt(isLatest) == 1);
        g9DiscoverObject.setHashID(cursor.getLong(hashID));
        g9DiscoverObject.setColdOffsetStart(cursor.getLong(coldOffsetStart));
        g9DiscoverObject.setColdOffsetEnd(cursor.getLong(coldOffsetEnd));
        g9DiscoverObject.setWidthResolution(cursor.getLong(widthResolution));
        g9DiscoverObject.setHieghtResolution(cursor.getLong(height));
        g9DiscoverObject.setParentPath(cursor.getString(parentPath));
        g9DiscoverObject.setIsFileProcessed(cursor.getInt(isFileProcessed) == 1);
        g9DiscoverObject.setMachineType(cursor.getInt(machineType));
        g9DiscoverObject.setDocumentLanguage(cursor.getInt(documentLanguage));
        g9DiscoverObject.setFileCost(cursor.getLong(fileCost));
        g9DiscoverObject.setFileCompressSize(cursor.getLong(fileCompressSize));
        g9DiscoverObject.setPageCount(cursor.getInt(pageCount));
        g9DiscoverObject.setIsFavoriteFile(cursor.getInt(isFavoriteFile) == 1);
        g9DiscoverObject.setSmallThumbURL(cursor.getString(smallThumbURL));
        g9DiscoverObject.setCroppedThumbURL(cursor.getString(croppedTumbURL));
        g9DiscoverObject.setBackupDate(cursor.getLong(backupDate));
        g9DiscoverObject.setDeviceName(cursor.getString(deviceName));
        g9DiscoverObject.setMediumThumbSize(cursor.getLong(mediumThumbSize));
        g9DiscoverObject.setFileTypeEnum(Enumeration.FileType.values()[cursor.getInt(fileTypeEnum)]);
        g9DiscoverObject.setMeduimThumbURL(cursor.getString(mediumThumbURL));
        g9DiscoverObject.setLargeThumbURL(cursor.getString(largeThumbURL));
        g9DiscoverObject.setTranscodedAudioURL(cursor.getString(transcodedAudioURL));
        g9DiscoverObject.setTranscodedVideoSdURL(cursor.getString(transcodedVideoSdURL));

        try {
            // Expects an object with integer keys blue, green and red. Any missing key or invalid
            // text drops the whole shade.
            JSONObject json = new JSONObject(cursor.getString(shade));
            G9DiscoverObject.Shade s = g9DiscoverObject.new Shade();
            s.setBlue(json.getInt("blue"));
            s.setGreen(json.getInt("green"));
            s.setRed(json.getInt("red"));
            g9DiscoverObject.setShade(s);
        } catch (JSONException e) {
        }
        g9DiscoverObject.setDisplayName(cursor.getString(displayName));
        g9DiscoverObject.setDrawableResId(cursor.getInt(drawableResId));
        g9DiscoverObject.setFileLocalPath(cursor.getString(fileLocalPath));
        g9DiscoverObject.setLastTimeOpenedInFavorites(cursor.getLong(lastTimeOpenedInFavorites));
        try {
            // Expects a JSON array of strings; any parse failure leaves the AI description unset.
            JSONArray aiDescription = new JSONArray(cursor.getString(AIDescription));
            ArrayList<String> aiList = new ArrayList<>();
            for (int i = 0; i < aiDescription.length(); i++) {
                aiList.add(aiDescription.getString(i));
            }
            g9DiscoverObject.setAIDescription(aiList);
        } catch (JSONException e) {
        }
        g9DiscoverObject.setTranscodedeSize(cursor.getLong(transcodeeSize));
        g9DiscoverObject.setSelected(cursor.getInt(isSelected) == 1);
        g9DiscoverObject.setBeingDeleted(cursor.getInt(isBeingDeleted) == 1);
        g9DiscoverObject.setRotation(cursor.getInt(rotation));
        g9DiscoverObject.setDownloadURL(cursor.getString(downloadURl));
        g9DiscoverObject.setHeaderText(cursor.getString(headerText));
        applyFileExtras(g9DiscoverObject);
        // The object returned is the one this call hands back, which may differ from the one built
        // above.
        g9DiscoverObject = AppUtil.applyLocalFileChecksIfNeeded(mContext, g9DiscoverObject);
        return g9DiscoverObject;
    }

    /**
     * Collects the fileHashPath value of every cached row whose isFileProcessed is 0, in table
     * order. If an error occurs, the values collected so far are kept.
     */
    public ArrayList<String> getCachedDiscoverObjectsProccessingHashIDs(){
        ArrayList<String> result = new ArrayList<>();
        String whereClause = DiscoverCacheTable.Columns.isFileProcessed + " =?";
        String[] whereArgs = {"0"};
        Cursor cursor = db.query(DiscoverCacheTable.TableName, new String[]{DiscoverCacheTable.Columns.fileHashPath}, whereClause, whereArgs, null, null, null);
        if(cursor!=null){
            try {
                if(cursor.moveToFirst()){
                    do {
                        result.add(cursor.getString(cursor.getColumnIndex(DiscoverCacheTable.Columns.fileHashPath)));
                    }while (cursor.moveToNext());
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                AppUtil.closeRes(cursor);
            }
        }

        return result;
    }

    /**
     * Returns a cursor over every row of the discover cache in table order, or null when the query
     * throws. The caller closes it.
     */
    public Cursor getCachedDiscoverCursor(Enumeration.SortType sortType, int limit, int offset) {
        Cursor result = null;

        AppUtil.getCachingSortType(sortType);
        try {
            String queryAll = "SELECT * FROM " + DiscoverCacheTable.TableName;
            result = db.rawQuery(queryAll, new String[]{});
        }catch (Exception e){

        }

        return result;
    }

    /**
     * Checks sqlite_master for a table of this name. The name goes into the SQL text unescaped, so
     * it must not contain a single quote.
     */
    public boolean isTableExists(String tableName) {
        String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'";
        boolean result = false;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    result = true;
                }
            } finally {
                if(cursor != null){
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Joins entries as key = value, separated by a comma and space, in HashMap order, e.g. a = 1,
     * b = 2. An empty map gives "".
     */
    private String generateSpecialFields(HashMap<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        Set<String> set = fields.keySet();
        for (String key : set) {
            if(!first){
                sb.append(", ");
            }
            sb.append(key).append(" = ").append(fields.get(key));
            first = false;
        }
        return sb.toString();
    }

    /**
     * Splits on ", " and then " = ", so keys and values must not contain those sequences. An empty
     * string fails: "".split(", ") yields one empty element whose split has no second part, so
     * split[1] throws ArrayIndexOutOfBoundsException. The empty text saved for types other than
     * Photos and Video must therefore be skipped before calling this.
     */
    public HashMap<String, String> parseSpecialFields(String specialFields) {
        HashMap<String, String> result = new HashMap<>();

        String[] pairs = specialFields.split(", ");
        for (String keyWithValue : pairs) {
            String[] split = keyWithValue.split(" = ");
            result.put(split[0], split[1]);
        }

        return result;
    }

    /**
     * Table and column names for favorites. Columns implements BaseColumns, so _ID and _COUNT are
     * also available through it.
     */
    public class FavoritesTable {
        public static final String TableName = "FavoritesTable";

        public class Columns implements BaseColumns {
            public static final String fileIndex = "fileIndex";
            public static final String fileType = "fileType";
            public static final String fileFlag = "fileFlag";
            public static final String gUID = "gUID";
            public static final String fileName = "fileName";
            public static final String extension = "extension";
            public static final String userID = "userID";
            public static final String fileSize = "fileSize";
            public static final String modificationDate = "modificationDate";
            public static final String framesCount = "framesCount";
            public static final String fileHashPath = "fileHashPath";
            public static final String originalFileHashPath = "originalFileHashPath";
            public static final String fileID = "fileID";
            public static final String MachineGUID = "MachineGUID";
            public static final String isMacMachine = "isMacMachine";
            public static final String filePath = "filePath";
            public static final String transcodedFlag = "transcodedFlag";
            public static final String versionNumber = "versionNumber";
            public static final String versionID = "versionID";
            public static final String transcodedSdSize = "transcodedSdSize";
            public static final String transcodedHdSize = "transcodedHdSize";
            public static final String isLatest = "isLatest";
            public static final String hashID = "hashID";
            public static final String coldOffsetStart = "coldOffsetStart";
            public static final String coldOffsetEnd = "coldOffsetEnd";
            public static final String widthResolution = "widthResolution";
            public static final String hieghtResolution = "hieghtResolution";
            public static final String parentPath = "parentPath";
            public static final String isFileProcessed = "isFileProcessed";
            public static final String machineType = "machineType";
            public static final String documentLanguage = "documentLanguage";
            public static final String fileCost = "fileCost";
            public static final String fileCompressSize = "fileCompressSize";
            public static final String pageCount = "pageCount";
            public static final String SmallThumbURL = "SmallThumbURL";
            public static final String MeduimThumbURL = "MeduimThumbURL";
            public static final String CroppedThumbURL = "CroppedThumbURL";
            public static final String LargeThumbURL = "LargeThumbURL";
            public static final String TranscodedAudioURL = "TranscodedAudioURL";
            public static final String TranscodedVideoSdURL = "TranscodedVideoSdURL";
            public static final String BackupDate = "BackupDate";
            public static final String DeviceName = "DeviceName";
            public static final String displayName = "displayName";
            public static final String fileTypeEnum = "fileTypeEnum";
            public static final String downloadStatus = "downloadStatus";
            public static final String fileContentDiskUrl = "fileContentDiskUrl";
            public static final String lastTimeOpened = "lastTimeOpened";
            public static final String mediumThumbDiskUrl = "mediumThumbDiskUrl";
            public static final String downloadUrl = "downloadUrl";
            public static final String transcodedSize = "transcodedSize";
            public static final String mediumThumbSize = "mediumThumbSize";
        }

    }
    /**
     * Names for the discover cache. It mirrors the favorite columns and adds list-state fields
     * such as selection, deletion, rotation, shade and header text.
     */
    public class DiscoverCacheTable{
        public static final String TableName = "DiscoverCacheTable";

        public class Columns implements BaseColumns{
            public static final String fileIndex = "fileIndex";
            public static final String fileType = "fileType";
            public static final String fileFlag = "fileFlag";
            public static final String gUID = "gUID";
            public static final String fileName = "fileName";
            public static final String extension = "extension";
            public static final String userID = "userID";
            public static final String fileSize = "fileSize";
            public static final String modificationDate = "modificationDate";
            public static final String framesCount = "framesCount";
            public static final String fileHashPath = "fileHashPath";
            public static final String originalFileHashPath = "originalFileHashPath";
            public static final String fileID = "fileID";
            public static final String MachineGUID = "MachineGUID";
            public static final String isMacMachine = "isMacMachine";
            public static final String filePath = "filePath";
            public static final String transcodedFlag = "transcodedFlag";
            public static final String versionNumber = "versionNumber";
            public static final String versionID = "versionID";
            public static final String transcodedSdSize = "transcodedSdSize";
            public static final String transcodedHdSize = "transcodedHdSize";
            public static final String isLatest = "isLatest";
            public static final String hashID = "hashID";
            public static final String coldOffsetStart = "coldOffsetStart";
            public static final String coldOffsetEnd = "coldOffsetEnd";
            public static final String widthResolution = "widthResolution";
            public static final String hieghtResolution = "hieghtResolution";
            public static final String parentPath = "parentPath";
            public static final String isFileProcessed = "isFileProcessed";
            public static final String machineType = "machineType";
            public static final String documentLanguage = "documentLanguage";
            public static final String fileCost = "fileCost";
            public static final String fileCompressSize = "fileCompressSize";
            public static final String pageCount = "pageCount";
            public static final String isFavoriteFile = "isFavoriteFile";
            public static final String SmallThumbURL = "SmallThumbURL";
            public static final String MeduimThumbURL = "MeduimThumbURL";
            public static final String CroppedThumbURL = "CroppedThumbURL";
            public static final String LargeThumbURL = "LargeThumbURL";
            public static final String TranscodedAudioURL = "TranscodedAudioURL";
            public static final String TranscodedVideoSdURL = "TranscodedVideoSdURL";
            public static final String BackupDate = "BackupDate";
            public static final String DeviceName = "DeviceName";
            public static final String shade = "shade";
            public static final String displayName = "displayName";
            public static final String drawableResId = "drawableResId";
            public static final String fileLocalPath = "fileLocalPath";

            public static final String lastTimeOpenedInFavorites = "lastTimeOpenedInFavorites";
            public static final String AIDescription = "AIDescription";
            public static final String transcodedeSize = "transcodedeSize";
            public static final String mediumThumbSize = "mediumThumbSize";
            public static final String fileTypeEnum = "fileTypeEnum";
            public static final String isSelected = "isSelected";
            public static final String isBeingDeleted = "isBeingDeleted";
            public static final String rotation = "rotation";
            public static final String downloadURL = "downloadURL";
            public static final String headerText = "headerText";
            public static final String isHeader = "isHeader";

        }

    }

    /**
     * Names for the table that links a sort type ordinal to cached objects by fileHashPath.
     */
    public class DiscoverSortedCacheTable {
        public static final String TableName = "DiscoverSortedCacheTable";

        public class Columns implements BaseColumns {
            public static final String sortType = "sortType";
            public static final String fileHashPath = "fileHashPath";

        }

    }

    /**
     * Names for the table of uploaded files written by addFileToUploadedTable.
     */
    public class UploadedFiles {

        public static final String TableName = "uploadedFiles";

        public class Columns implements BaseColumns {

            public static final String BackupJobDate = "BackupJobDate";
            public static final String fileName = "fileName";
            public static final String filePath = "filePath";
            public static final String fileType = "fileType";
            public static final String serverPath = "serverPath";
            public static final String serverPathBase64 = "serverPathBase64";
            public static final String fileParentDirectory = "fileParentDirectory";
            public static final String FileSize = "FileSize";
            public static final String LastDateModified = "LastDateModified";
            public static final String fileMD5 = "fileMD5";
            public static final String isDuplicatEOnServer = "isDuplicatEOnServer";
            public static final String fileIDOnServer = "fileIDOnServer";
            public static final String downloadURL = "downloadURL";
            public static final String largeThumbURL = "largeThumbURL";
            public static final String mediumThumbURL = "mediumThumbURL";
            public static final String FileFlags = "FileFlags";
            public static final String FileAndroidFlags = "FileAndroidFlags";
            public static final String deviceGUID = "deviceGUID";
            public static final String backupDate = "backupDate";
            public static final String isDeleted = "isDeleted";

        }

        /**
         * These values match the literal column names that openOldDB reads from the old
         * uploadedfile table, such as FileNameBase64 and FileAbsolutePath.
         */
        public class ColumnsODBUpload {

            public static final String UPLOAD_ID = "UploadID";
            public static final String FILE_BACKUP_DATE = "FileBackupDate";
            public static final String DEVICE_ID = "DeviceId";
            public static final String FILE_CHUNK = "FileChunk";
            public static final String FILE_NAME_BASE64 = "FileNameBase64";
            public static final String FILE_MD5 = "FileMD5";
            public static final String APP_NAME = "AppName";
            public static final String PACKAGE_NAME = "PackageName";
            public static final String FILE_TYPE = "FileType";
            public static final String FILE_FLAGS = "FileFlags";
            public static final String FILE_LENGTH = "FileLength";
            public static final String LAST_DATE_MODIFIED = "LastDateModified";
            public static final String ABSOLUTE_PATH = "FileAbsolutePath";
            public static final String FILE_VIRTUAL_PATH = "FileVirtualPath";
            public static final String DATE_CREATED = "DateCreated";
            public static final String MESSAGES_DATES = "MessagesDates";
            public static final String DURATION = "Duration";
            public static final String LOCATION = "Location";
            public static final String IS_CAMERA = "IsCamera";
            public static final String FILE_COUNT = "FileCount";
            public static final String IS_PROCESSED = "IsProcessed";
            public static final String IS_HIGHLITED = "IsHighlited";
            public static final String IS_FOLDER = "IsFolder";
            public static final String FILE_VERSION = "FileVersion";
            public static final String FILE_MEMORY_SOURCE = "FileMemorySource";
            public static final String CHUNK_UPLOADED = "ChunkUploaded";

        }

    }

    /**
     * Names for the queue of uploads not yet finished, including the chunk offset reached so far.
     */
    public class UploadPending {

        public static final String TableName = "uploadPending";

        public class Columns implements BaseColumns {

            public static final String fileName = "fileName";
            public static final String filePath = "filePath";
            public static final String fileType = "fileType";
            public static final String serverPath = "serverPath";
            public static final String serverPathBase64 = "serverPathBase64";
            public static final String fileParentDirectory = "fileParentDirectory";
            public static final String FileSize = "FileSize";
            public static final String LastDateModified = "LastDateModified";
            public static final String fileMD5 = "fileMD5";
            public static final String isDuplicatEOnServer = "isDuplicatEOnServer";
            public static final String fileIDOnServer = "fileIDOnServer";
            public static final String downloadURL = "downloadURL";
            public static final String largeThumbURL = "largeThumbURL";
            public static final String mediumThumbURL = "mediumThumbURL";
            public static final String FileFlags = "FileFlags";
            public static final String FileAndroidFlags = "FileAndroidFlags";
            public static final String currentChunkOffset = "CurrentChunkOffset";

        }

    }

    /**
     * Names for the restore queue. Its rows store flags and version as text, as bound in
     * insertPendingRestoreFiles.
     */
    public class RestorePending{

        public static final String TableName = "restorePending";

        public class Columns implements BaseColumns {

            public static final String fileName = "fileName";
            public static final String filePath = "filePath";
            public static final String fileType = "fileType";
            public static final String serverPath = "serverPath";
            public static final String displayName = "displayName";
            public static final String FileSize = "FileSize";
            public static final String LastDateModified = "LastDateModified";
            public static final String fileIDOnServer = "fileIDOnServer";
            public static final String downloadURL = "downloadURL";
            public static final String largeThumbURL = "largeThumbURL";
            public static final String mediumThumbURL = "mediumThumbURL";
            public static final String isSystemFile = "IsSystemFile";
            public static final String versionNo = "versionNo";
            public static final String fileFlags = "fileFlags";
            public static final String isFavorites = "isFavorites";
            public static final String extraData = "extraData";

        }
    }

    /**
     * Names for the download queue; DownloadJobDate groups the rows of one batch.
     */
    public class DownloadPending{

        public static final String TableName = "downloadPending";

        public class Columns implements BaseColumns {

            public static final String fileName = "fileName";
            public static final String filePath = "filePath";
            public static final String fileType = "fileType";
            public static final String serverPath = "serverPath";
            public static final String displayName = "displayName";
            public static final String FileSize = "FileSize";
            public static final String LastDateModified = "LastDateModified";
            public static final String fileIDOnServer = "fileIDOnServer";
            public static final String downloadURL = "downloadURL";
            public static final String largeThumbURL = "largeThumbURL";
            public static final String mediumThumbURL = "mediumThumbURL";
            public static final String isSystemFile = "IsSystemFile";
            public static final String versionNo = "versionNo";
            public static final String fileFlags = "fileFlags";
            public static final String DownloadJobDate = "DownloadJobDate";
            public static final String isFavorites = "isFavorites";
            public static final String extraData = "extraData";

        }
    }

    /**
     * Names for the record of restored files, including restore time, job date and result ordinal.
     */
    public class RestoredFiles{
        public static final String TableName = "restoredFiles";

        public class Columns implements BaseColumns {

            public static final String fileName = "fileName";
            public static final String filePath = "filePath";
            public static final String fileType = "fileType";
            public static final String serverPath = "serverPath";
            public static final String serverPathBase64 = "serverPathBase64";
            public static final String FileSize = "FileSize";
            public static final String LastDateModified = "LastDateModified";
            public static final String fileIDOnServer = "fileIDOnServer";
            public static final String downloadURL = "downloadURL";
            public static final String largeThumbURL = "largeThumbURL";
            public static final String mediumThumbURL = "mediumThumbURL";
            public static final String deviceGUID = "deviceGUID";
            public static final String restoreDate = "restoreDate";
            public static final String restoreJobDate = "restoreJobDate";
            public static final String restoreStatus = "restoreStatus";
        }
    }

    /**
     * Names for the saved data selections; the field folder_type maps to the column folderType.
     */
    public class DataSelections {

        public static final String TableName = "userSelections";

        @SuppressWarnings("unused")
        public class Columns implements BaseColumns {
            public static final String folder_type = "folderType";
            public static final String isSelected = "isSelected";
            public static final String objectCount = "objectCount";
            public static final String objectSize = "objectSize";
            public static final String specialFields = "specialFields";
        }
    }

    /**
     * Names for per-file extras, keyed by machine id, hash path and extra type.
     */
    public class ExtrasTable {

        public static final String TableName = "extrasTable";

        public class Columns implements BaseColumns {

            public static final String fileMachineGUID = "fileMachineGUID";
            public static final String fileHashPath = "fileHashPath";
            public static final String extraType = "extraType";
            public static final String extraValue = "extraValue";

        }

    }

}
