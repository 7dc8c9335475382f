/*
 * Keeps exported backup data in a SQLite table, with one database file per device: the main device
 * uses the base name and other devices prefix it with their device id. The constructor picks the
 * file name and fills static state (context, utility, current name) that every instance shares, so
 * the most recent construction decides which file vOpenDBConnection binds. vOpenDBConnection must
 * run before insert, update, getData or insertUpdateItems, since they all use the shared static
 * connection. Rows are written one at a time, matched by timestamp and file type, or in a bulk
 * transaction, and getData reads back one row within a day window.
 */
package com.obrono.timeline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9Utility;

import java.util.List;

public class DBHandlerExportedData extends SQLiteOpenHelper {

    public static final String sDataBaseName = "GCloudDB_ExportedData";
    private static final int nDBVersion = 1;
    private static final String sDataExportedTableName = "DataExported";
    /**
     * Static connection used by every data method; it points at either the cached primary or the
     * cached secondary connection.
     */
    private static SQLiteDatabase _localDBConnection = null;
    private static SQLiteDatabase _localPrimaryDBConnection = null;
    private static SQLiteDatabase _localSecondaryDBConnection = null;

    private static Context mContext;
    private static G9Utility mUtility;

    private final String ID = "id";
    private final String FILE_TYPE = "file_type";
    private final String TIMESTAMP = "timestamp";
    private final String DATA = "data";

    private G9Log oG9Log;
    private static String mDBName;

    public DBHandlerExportedData(Context oContext) {
        // getDbName runs as a static call before super so its result can serve as the database
        // name; it also sets the static fields as a side effect.
        super(oContext, getDbName(oContext), null, nDBVersion);
        oG9Log = new G9Log();
        oG9Log.prepareLogSession(DataBaseHandler.class);
    }

    private static String getDbName(Context oContext) {
        mContext = oContext;
        mUtility = new G9Utility(mContext);
        String sBaseDBName = sDataBaseName;
        String sDeviceID = DeviceInfoUtil.getCurrentDeviceId(oContext);
        boolean bIsPrimaryDevice = DeviceInfoUtil.isMainDevice(mContext);
        if (!bIsPrimaryDevice) {
            // A device id d gives "d_GCloudDB_ExportedData", so each non-main device gets its own
            // file.
            sBaseDBName = sDeviceID + '_' + sBaseDBName;
        }

        mDBName = sBaseDBName;
        return sBaseDBName;
    }

    public void vOpenDBConnection() {
        try {
            // The primary connection is opened once and reused. The secondary one is reopened
            // whenever its file name no longer matches mDBName, such as after an instance is built
            // for another device. Failures are only logged, leaving the previous connection in
            // place.
            if (mDBName.equals(sDataBaseName)) {
                if (_localPrimaryDBConnection == null) {
                    _localPrimaryDBConnection = getWritableDatabase();
                }
                _localDBConnection = _localPrimaryDBConnection;
            } else {
                if (_localSecondaryDBConnection == null || !ParseDBName(_localSecondaryDBConnection.getPath()).equals(mDBName)) {
                    _localSecondaryDBConnection = getWritableDatabase();
                }
                _localDBConnection = _localSecondaryDBConnection;
            }
        } catch (Exception ex) {
            oG9Log.Log("DBHandlerExportedData::openDBConnection:: Ex:" + ex.getMessage());
        }
    }

    private String ParseDBName(String sPath) {
        // Takes the text after the last slash, so a full database path becomes the bare file name
        // that is compared with mDBName.
        return sPath.substring(sPath.lastIndexOf('/') + 1);
    }

    public boolean bCheckDataBaseExistance(String sDBFilePath) {
        SQLiteDatabase checkDB = null;

        try {
            // Opening read-only does not create the file. A SQLiteException means the file is
            // missing or unreadable, and the method then returns false; an opened handle is closed
            // at once because only its existence matters.
            checkDB = SQLiteDatabase.openDatabase(sDBFilePath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            e.printStackTrace();
            oG9Log.Log("DataBaseHandler::bCheckDataBaseExistance:: DB NOT EXISTS");
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sCreateTableDataExported());
        oG9Log.Log("DBHandlerExportedData::onCreate :: Success creating DataExported Table");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private String sCreateTableDataExported() {
        // The id column is an autoincrement key. The timestamp column is declared TEXT and
        // receives the string timestamps from BackupItem.
        return String.format("CREATE TABLE IF NOT EXISTS %1$s (" +
                        "%2$s Integer PRIMARY KEY AUTOINCREMENT , " +
                        "%3$s TEXT ," +
                        "%4$s TEXT , " +
                        "%5$s TEXT " +
                        " )"
                , sDataExportedTableName
                , ID
                , FILE_TYPE
                , TIMESTAMP
                , DATA
        );
    }

    /**
     * Exceptions, including a null connection when vOpenDBConnection has not run, are logged and
     * swallowed, so callers cannot tell whether the row was written.
     */
    public void insert(BackupItem item) {

        try {
            ContentValues contentValues = new ContentValues();

            contentValues.put(FILE_TYPE, item.getFileType());
            contentValues.put(TIMESTAMP, item.getTimestamp());
            contentValues.put(DATA, item.getListJson());

            _localDBConnection.insert(sDataExportedTableName, null, contentValues);
        } catch (Exception e) {
            oG9Log.Log("DBHandlerExportedData::insert:: " + e.getMessage());
        }
    }

    public void update(BackupItem item) {

        try {
            ContentValues contentValues = new ContentValues();

            contentValues.put(FILE_TYPE, item.getFileType());
            contentValues.put(TIMESTAMP, item.getTimestamp());
            contentValues.put(DATA, item.getListJson());

            // Every row with the same timestamp and file type is overwritten, not just one,
            // because the id is not part of the match.
            _localDBConnection.update(sDataExportedTableName, contentValues, TIMESTAMP + "=? AND " + FILE_TYPE + " =? ", new String[]{item.getTimestamp(), item.getFileType()});
        } catch (Exception e) {
            oG9Log.Log("DBHandlerExportedData::update:: " + e.getMessage());
        }
    }

    /**
     * Unlike insert and update, this does not catch exceptions, so a query on an unopened
     * connection reaches the caller.
     */
    public BackupItem getData(String fileType, long millis) {
        long fromTimeStamp = mUtility.getTimestamp(millis);
        long from = 23 * 60 * 60 * 1000;
        long milliSeconds = 59 * 60 * 1000;

        long sec = 59 * 1000;
        long Msec = 999;
        // The offsets add to 82,800,000 + 3,540,000 + 59,000 + 999 = 86,399,999 ms, so the
        // inclusive window spans 86,400,000 ms starting at fromTimeStamp.
        long toTimeStamp = fromTimeStamp + from + milliSeconds + sec + Msec;// last millisecond of the same day

        // When no row matches, the method returns this empty item, with id 0 and null fields, not
        // null.
        BackupItem oItem = new BackupItem();

        Cursor oDataCur = _localDBConnection.query(sDataExportedTableName, null, TIMESTAMP + " >= ? AND " + TIMESTAMP + " <= ? AND " + FILE_TYPE + " =? ", new String[]{"" + fromTimeStamp, "" + toTimeStamp, fileType}, null, null, null);
        int nIdCol = oDataCur.getColumnIndex(ID);
        int nFileTypeCol = oDataCur.getColumnIndex(FILE_TYPE);
        int nTimeStampCol = oDataCur.getColumnIndex(TIMESTAMP);
        int nDataCol = oDataCur.getColumnIndex(DATA);

        // Only the first matching row is read, even if several fall in the window.
        if (oDataCur.moveToFirst()) {
            oItem.setId(oDataCur.getInt(nIdCol));
            oItem.setFileType(oDataCur.getString(nFileTypeCol));
            oItem.setTimestamp(oDataCur.getString(nTimeStampCol));
            oItem.setListJson(oDataCur.getString(nDataCol));
        }
        oDataCur.close();
        return oItem;
    }

    public boolean bAddBulkBackUpItems(List<BackupItem> _items) {
        SQLiteStatement oStatement;
        oG9Log.Log("DataBaseHandler::bAddBulkBackUpItems:: BEGIN ");
        try {

            String sSql = DataBaseHandler.createInsert(sDataExportedTableName, new String[]{FILE_TYPE, TIMESTAMP, DATA});
            // If the database file is missing, getWritableDatabase recreates it through onCreate,
            // and the shared connection is switched to it before the transaction begins.
            if (!bCheckDataBaseExistance(mContext.getDatabasePath(mDBName).getPath())) {
                _localDBConnection = getWritableDatabase();
            }
            _localDBConnection.beginTransaction();
            oStatement = _localDBConnection.compileStatement(sSql);

            // A failing item, such as one whose list JSON is null (bindString rejects null), is
            // logged and skipped, and the rest still commit.
            for (BackupItem oItem : _items) {
                try {
                    oStatement.clearBindings();
                    oStatement.bindString(1, oItem.getFileType());  // bind indexes are 1-based
                    oStatement.bindString(2, oItem.getTimestamp());
                    oStatement.bindString(3, oItem.getListJson());
                    oStatement.executeInsert();
                } catch (Exception ex) {
                    oG9Log.Log("DBHandlerExportedData::bAddBulkBackUpItems:: Exception when excuting the file :::  " + oItem.getFilePath() + "Ex.Message ::: " + ex.getMessage());
                }

            }
            // setTransactionSuccessful must come before endTransaction or the whole batch rolls
            // back. The outer catch ends the transaction without it, so an error outside the item
            // loop discards every insert and returns false.
            _localDBConnection.setTransactionSuccessful();
            _localDBConnection.endTransaction();
            oG9Log.Log("DBHandlerExportedData::bAddBulkBackUpItems:: END ");
            return true;
        } catch (Exception ex) {
            oG9Log.Log("DBHandlerExportedData::bAddBulkBackUpItems:: Excpetion :::  " + ex.getMessage());
            try {
                _localDBConnection.endTransaction();
            } catch (Exception exception) {
                oG9Log.Log("DBHandlerExportedData::bAddBulkBackUpItems:: Exception when excuting :   Ex.Message ::: " + exception.getMessage());
            }
            return false;
        }
    }

    public void insertUpdateItems(List<BackupItem> listFirstBackup) {
        for (BackupItem item : listFirstBackup) {
            // Each item costs one count query plus one write: a match on timestamp and file type
            // makes the write an update, otherwise a new row is inserted.
            Cursor oDataCur = _localDBConnection.query(sDataExportedTableName, null, TIMESTAMP + "=? AND " + FILE_TYPE + " =? ", new String[] {item.getTimestamp(), item.getFileType() }, null, null, null);
            int nCount = oDataCur.getCount();
            oDataCur.close();
            if (nCount > 0) {
                update(item);
            } else {
                insert(item);
            }



        }
    }
}
