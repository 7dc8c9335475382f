package com.obrono.intelli.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database and creates its tables, with the columns that DBManager's table classes
 * name. The keys that DBManager's INSERT OR REPLACE / OR IGNORE statements rely on are UNIQUE:
 * an uploaded or pending upload file by its server path, a restore by its server path, a
 * favorite by its hash id, a data selection by its type.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "GCloudIntelli.db";
    private static final int DATABASE_VERSION = 1;

    private static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS " + DBManager.FavoritesTable.TableName + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", " + DBManager.FavoritesTable.Columns.fileIndex + " INTEGER"
                    + ", " + DBManager.FavoritesTable.Columns.fileType + " INTEGER"
                    + ", " + DBManager.FavoritesTable.Columns.fileFlag + " INTEGER"
                    + ", " + DBManager.FavoritesTable.Columns.gUID + " TEXT"
                    + ", " + DBManager.FavoritesTable.Columns.fileName + " TEXT"
                    + ", " + DBManager.FavoritesTable.Columns.extension + " TEXT"
                    + ", " + DBManager.FavoritesTable.Columns.userID + " TEXT"
                    + ", " + DBManager.FavoritesTable.Columns.fileSize + " INTEGER"
                    + ", " + DBManager.FavoritesTable.Columns.modificationDate + " INTEGER"
                    + ", " + DBManager.FavoritesTable.Columns.framesCount + " INTEGER"
                    + ", " + DBManager.FavoritesTable.Columns.fileHashPath + " TEXT"
                    + ", " + DBManager.FavoritesTable.Columns.originalFileHashPath + " TEXT"
                    + ", " + DBManager.FavoritesTable.Columns.fileID + " TEXT"
                    + ", " + DBManager.FavoritesTable.Columns.MachineGUID + " TEXT"
                    + ", " + DBManager.FavoritesTable.Columns.isMacMachine + " INTEGER"
                    + ", " + DBManager.FavoritesTable.Columns.filePath + " TEXT"
                    + ", " + DBManager.FavoritesTable.Columns.transcodedFlag + " INTEGER"
                    + ", " + DBManager.FavoritesTable.Columns.versionNumber + " INTEGER"
                    + ", " + DBManager.FavoritesTable.Columns.versionID + " TEXT"
                    + ", " + DBManager.FavoritesTable.Columns.transcodedSdSize + " INTEGER"
                    + ", " + DBManager.FavoritesTable.Columns.transcodedHdSize + " INTEGER"
                    + ", " + DBManager.FavoritesTable.Columns.isLatest + " INTEGER"
                    + ", " + DBManager.FavoritesTable.Columns.hashID + " INTEGER UNIQUE"
                    + ", " + DBManager.FavoritesTable.Columns.coldOffsetStart + " INTEGER"
                    + ", " + DBManager.FavoritesTable.Columns.coldOffsetEnd + " INTEGER"
                    + ", " + DBManager.FavoritesTable.Columns.widthResolution + " INTEGER"
                    + ", " + DBManager.FavoritesTable.Columns.hieghtResolution + " INTEGER"
                    + ", " + DBManager.FavoritesTable.Columns.parentPath + " TEXT"
                    + ", " + DBManager.FavoritesTable.Columns.isFileProcessed + " INTEGER"
                    + ", " + DBManager.FavoritesTable.Columns.machineType + " INTEGER"
                    + ", " + DBManager.FavoritesTable.Columns.documentLanguage + " TEXT"
                    + ", " + DBManager.FavoritesTable.Columns.fileCost + " INTEGER"
                    + ", " + DBManager.FavoritesTable.Columns.fileCompressSize + " INTEGER"
                    + ", " + DBManager.FavoritesTable.Columns.pageCount + " INTEGER"
                    + ", " + DBManager.FavoritesTable.Columns.SmallThumbURL + " TEXT"
                    + ", " + DBManager.FavoritesTable.Columns.MeduimThumbURL + " TEXT"
                    + ", " + DBManager.FavoritesTable.Columns.CroppedThumbURL + " TEXT"
                    + ", " + DBManager.FavoritesTable.Columns.LargeThumbURL + " TEXT"
                    + ", " + DBManager.FavoritesTable.Columns.TranscodedAudioURL + " TEXT"
                    + ", " + DBManager.FavoritesTable.Columns.TranscodedVideoSdURL + " TEXT"
                    + ", " + DBManager.FavoritesTable.Columns.BackupDate + " INTEGER"
                    + ", " + DBManager.FavoritesTable.Columns.DeviceName + " TEXT"
                    + ", " + DBManager.FavoritesTable.Columns.displayName + " TEXT"
                    + ", " + DBManager.FavoritesTable.Columns.fileTypeEnum + " INTEGER"
                    + ", " + DBManager.FavoritesTable.Columns.downloadStatus + " INTEGER"
                    + ", " + DBManager.FavoritesTable.Columns.fileContentDiskUrl + " TEXT"
                    + ", " + DBManager.FavoritesTable.Columns.lastTimeOpened + " INTEGER"
                    + ", " + DBManager.FavoritesTable.Columns.mediumThumbDiskUrl + " TEXT"
                    + ", " + DBManager.FavoritesTable.Columns.downloadUrl + " TEXT"
                    + ", " + DBManager.FavoritesTable.Columns.transcodedSize + " INTEGER"
                    + ", " + DBManager.FavoritesTable.Columns.mediumThumbSize + " INTEGER"
                    + ")",
            "CREATE TABLE IF NOT EXISTS " + DBManager.DiscoverCacheTable.TableName + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", " + DBManager.DiscoverCacheTable.Columns.fileIndex + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.fileType + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.fileFlag + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.gUID + " TEXT"
                    + ", " + DBManager.DiscoverCacheTable.Columns.fileName + " TEXT"
                    + ", " + DBManager.DiscoverCacheTable.Columns.extension + " TEXT"
                    + ", " + DBManager.DiscoverCacheTable.Columns.userID + " TEXT"
                    + ", " + DBManager.DiscoverCacheTable.Columns.fileSize + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.modificationDate + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.framesCount + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.fileHashPath + " TEXT"
                    + ", " + DBManager.DiscoverCacheTable.Columns.originalFileHashPath + " TEXT"
                    + ", " + DBManager.DiscoverCacheTable.Columns.fileID + " TEXT"
                    + ", " + DBManager.DiscoverCacheTable.Columns.MachineGUID + " TEXT"
                    + ", " + DBManager.DiscoverCacheTable.Columns.isMacMachine + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.filePath + " TEXT"
                    + ", " + DBManager.DiscoverCacheTable.Columns.transcodedFlag + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.versionNumber + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.versionID + " TEXT"
                    + ", " + DBManager.DiscoverCacheTable.Columns.transcodedSdSize + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.transcodedHdSize + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.isLatest + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.hashID + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.coldOffsetStart + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.coldOffsetEnd + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.widthResolution + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.hieghtResolution + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.parentPath + " TEXT"
                    + ", " + DBManager.DiscoverCacheTable.Columns.isFileProcessed + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.machineType + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.documentLanguage + " TEXT"
                    + ", " + DBManager.DiscoverCacheTable.Columns.fileCost + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.fileCompressSize + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.pageCount + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.isFavoriteFile + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.SmallThumbURL + " TEXT"
                    + ", " + DBManager.DiscoverCacheTable.Columns.MeduimThumbURL + " TEXT"
                    + ", " + DBManager.DiscoverCacheTable.Columns.CroppedThumbURL + " TEXT"
                    + ", " + DBManager.DiscoverCacheTable.Columns.LargeThumbURL + " TEXT"
                    + ", " + DBManager.DiscoverCacheTable.Columns.TranscodedAudioURL + " TEXT"
                    + ", " + DBManager.DiscoverCacheTable.Columns.TranscodedVideoSdURL + " TEXT"
                    + ", " + DBManager.DiscoverCacheTable.Columns.BackupDate + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.DeviceName + " TEXT"
                    + ", " + DBManager.DiscoverCacheTable.Columns.shade + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.displayName + " TEXT"
                    + ", " + DBManager.DiscoverCacheTable.Columns.drawableResId + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.fileLocalPath + " TEXT"
                    + ", " + DBManager.DiscoverCacheTable.Columns.lastTimeOpenedInFavorites + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.AIDescription + " TEXT"
                    + ", " + DBManager.DiscoverCacheTable.Columns.transcodedeSize + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.mediumThumbSize + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.fileTypeEnum + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.isSelected + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.isBeingDeleted + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.rotation + " INTEGER"
                    + ", " + DBManager.DiscoverCacheTable.Columns.downloadURL + " TEXT"
                    + ", " + DBManager.DiscoverCacheTable.Columns.headerText + " TEXT"
                    + ", " + DBManager.DiscoverCacheTable.Columns.isHeader + " INTEGER"
                    + ")",
            "CREATE TABLE IF NOT EXISTS " + DBManager.DiscoverSortedCacheTable.TableName + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", " + DBManager.DiscoverSortedCacheTable.Columns.sortType + " INTEGER"
                    + ", " + DBManager.DiscoverSortedCacheTable.Columns.fileHashPath + " TEXT"
                    + ")",
            "CREATE TABLE IF NOT EXISTS " + DBManager.UploadedFiles.TableName + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", " + DBManager.UploadedFiles.Columns.BackupJobDate + " INTEGER"
                    + ", " + DBManager.UploadedFiles.Columns.fileName + " TEXT"
                    + ", " + DBManager.UploadedFiles.Columns.filePath + " TEXT"
                    + ", " + DBManager.UploadedFiles.Columns.fileType + " INTEGER"
                    + ", " + DBManager.UploadedFiles.Columns.serverPath + " TEXT"
                    + ", " + DBManager.UploadedFiles.Columns.serverPathBase64 + " TEXT UNIQUE"
                    + ", " + DBManager.UploadedFiles.Columns.fileParentDirectory + " TEXT"
                    + ", " + DBManager.UploadedFiles.Columns.FileSize + " INTEGER"
                    + ", " + DBManager.UploadedFiles.Columns.LastDateModified + " INTEGER"
                    + ", " + DBManager.UploadedFiles.Columns.fileMD5 + " TEXT"
                    + ", " + DBManager.UploadedFiles.Columns.isDuplicatEOnServer + " INTEGER"
                    + ", " + DBManager.UploadedFiles.Columns.fileIDOnServer + " TEXT"
                    + ", " + DBManager.UploadedFiles.Columns.downloadURL + " TEXT"
                    + ", " + DBManager.UploadedFiles.Columns.largeThumbURL + " TEXT"
                    + ", " + DBManager.UploadedFiles.Columns.mediumThumbURL + " TEXT"
                    + ", " + DBManager.UploadedFiles.Columns.FileFlags + " INTEGER"
                    + ", " + DBManager.UploadedFiles.Columns.FileAndroidFlags + " INTEGER"
                    + ", " + DBManager.UploadedFiles.Columns.deviceGUID + " TEXT"
                    + ", " + DBManager.UploadedFiles.Columns.backupDate + " INTEGER"
                    + ", " + DBManager.UploadedFiles.Columns.isDeleted + " INTEGER"
                    + ")",
            "CREATE TABLE IF NOT EXISTS " + DBManager.UploadPending.TableName + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", " + DBManager.UploadPending.Columns.fileName + " TEXT"
                    + ", " + DBManager.UploadPending.Columns.filePath + " TEXT"
                    + ", " + DBManager.UploadPending.Columns.fileType + " INTEGER"
                    + ", " + DBManager.UploadPending.Columns.serverPath + " TEXT"
                    + ", " + DBManager.UploadPending.Columns.serverPathBase64 + " TEXT UNIQUE"
                    + ", " + DBManager.UploadPending.Columns.fileParentDirectory + " TEXT"
                    + ", " + DBManager.UploadPending.Columns.FileSize + " INTEGER"
                    + ", " + DBManager.UploadPending.Columns.LastDateModified + " INTEGER"
                    + ", " + DBManager.UploadPending.Columns.fileMD5 + " TEXT"
                    + ", " + DBManager.UploadPending.Columns.isDuplicatEOnServer + " INTEGER"
                    + ", " + DBManager.UploadPending.Columns.fileIDOnServer + " TEXT"
                    + ", " + DBManager.UploadPending.Columns.downloadURL + " TEXT"
                    + ", " + DBManager.UploadPending.Columns.largeThumbURL + " TEXT"
                    + ", " + DBManager.UploadPending.Columns.mediumThumbURL + " TEXT"
                    + ", " + DBManager.UploadPending.Columns.FileFlags + " INTEGER"
                    + ", " + DBManager.UploadPending.Columns.FileAndroidFlags + " INTEGER"
                    + ", " + DBManager.UploadPending.Columns.currentChunkOffset + " INTEGER"
                    + ")",
            "CREATE TABLE IF NOT EXISTS " + DBManager.RestorePending.TableName + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", " + DBManager.RestorePending.Columns.fileName + " TEXT"
                    + ", " + DBManager.RestorePending.Columns.filePath + " TEXT"
                    + ", " + DBManager.RestorePending.Columns.fileType + " INTEGER"
                    + ", " + DBManager.RestorePending.Columns.serverPath + " TEXT UNIQUE"
                    + ", " + DBManager.RestorePending.Columns.displayName + " TEXT"
                    + ", " + DBManager.RestorePending.Columns.FileSize + " INTEGER"
                    + ", " + DBManager.RestorePending.Columns.LastDateModified + " INTEGER"
                    + ", " + DBManager.RestorePending.Columns.fileIDOnServer + " TEXT"
                    + ", " + DBManager.RestorePending.Columns.downloadURL + " TEXT"
                    + ", " + DBManager.RestorePending.Columns.largeThumbURL + " TEXT"
                    + ", " + DBManager.RestorePending.Columns.mediumThumbURL + " TEXT"
                    + ", " + DBManager.RestorePending.Columns.isSystemFile + " TEXT"
                    + ", " + DBManager.RestorePending.Columns.versionNo + " TEXT"
                    + ", " + DBManager.RestorePending.Columns.fileFlags + " TEXT"
                    + ", " + DBManager.RestorePending.Columns.isFavorites + " TEXT"
                    + ", " + DBManager.RestorePending.Columns.extraData + " TEXT"
                    + ")",
            "CREATE TABLE IF NOT EXISTS " + DBManager.DownloadPending.TableName + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", " + DBManager.DownloadPending.Columns.fileName + " TEXT"
                    + ", " + DBManager.DownloadPending.Columns.filePath + " TEXT"
                    + ", " + DBManager.DownloadPending.Columns.fileType + " INTEGER"
                    + ", " + DBManager.DownloadPending.Columns.serverPath + " TEXT"
                    + ", " + DBManager.DownloadPending.Columns.displayName + " TEXT"
                    + ", " + DBManager.DownloadPending.Columns.FileSize + " INTEGER"
                    + ", " + DBManager.DownloadPending.Columns.LastDateModified + " INTEGER"
                    + ", " + DBManager.DownloadPending.Columns.fileIDOnServer + " TEXT"
                    + ", " + DBManager.DownloadPending.Columns.downloadURL + " TEXT"
                    + ", " + DBManager.DownloadPending.Columns.largeThumbURL + " TEXT"
                    + ", " + DBManager.DownloadPending.Columns.mediumThumbURL + " TEXT"
                    + ", " + DBManager.DownloadPending.Columns.isSystemFile + " TEXT"
                    + ", " + DBManager.DownloadPending.Columns.versionNo + " TEXT"
                    + ", " + DBManager.DownloadPending.Columns.fileFlags + " TEXT"
                    + ", " + DBManager.DownloadPending.Columns.DownloadJobDate + " INTEGER"
                    + ", " + DBManager.DownloadPending.Columns.isFavorites + " TEXT"
                    + ", " + DBManager.DownloadPending.Columns.extraData + " TEXT"
                    + ")",
            "CREATE TABLE IF NOT EXISTS " + DBManager.RestoredFiles.TableName + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", " + DBManager.RestoredFiles.Columns.fileName + " TEXT"
                    + ", " + DBManager.RestoredFiles.Columns.filePath + " TEXT"
                    + ", " + DBManager.RestoredFiles.Columns.fileType + " INTEGER"
                    + ", " + DBManager.RestoredFiles.Columns.serverPath + " TEXT"
                    + ", " + DBManager.RestoredFiles.Columns.serverPathBase64 + " TEXT UNIQUE"
                    + ", " + DBManager.RestoredFiles.Columns.FileSize + " INTEGER"
                    + ", " + DBManager.RestoredFiles.Columns.LastDateModified + " INTEGER"
                    + ", " + DBManager.RestoredFiles.Columns.fileIDOnServer + " TEXT"
                    + ", " + DBManager.RestoredFiles.Columns.downloadURL + " TEXT"
                    + ", " + DBManager.RestoredFiles.Columns.largeThumbURL + " TEXT"
                    + ", " + DBManager.RestoredFiles.Columns.mediumThumbURL + " TEXT"
                    + ", " + DBManager.RestoredFiles.Columns.deviceGUID + " TEXT"
                    + ", " + DBManager.RestoredFiles.Columns.restoreDate + " INTEGER"
                    + ", " + DBManager.RestoredFiles.Columns.restoreJobDate + " INTEGER"
                    + ", " + DBManager.RestoredFiles.Columns.restoreStatus + " INTEGER"
                    + ")",
            "CREATE TABLE IF NOT EXISTS " + DBManager.DataSelections.TableName + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", " + DBManager.DataSelections.Columns.folder_type + " INTEGER UNIQUE"
                    + ", " + DBManager.DataSelections.Columns.isSelected + " INTEGER"
                    + ", " + DBManager.DataSelections.Columns.objectCount + " INTEGER"
                    + ", " + DBManager.DataSelections.Columns.objectSize + " INTEGER"
                    + ", " + DBManager.DataSelections.Columns.specialFields + " TEXT"
                    + ")",
            "CREATE TABLE IF NOT EXISTS " + DBManager.ExtrasTable.TableName + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", " + DBManager.ExtrasTable.Columns.fileMachineGUID + " TEXT"
                    + ", " + DBManager.ExtrasTable.Columns.fileHashPath + " TEXT"
                    + ", " + DBManager.ExtrasTable.Columns.extraType + " INTEGER"
                    + ", " + DBManager.ExtrasTable.Columns.extraValue + " TEXT"
                    + ")"
    };

    private SQLiteDatabase mDatabase;

    public DataBaseHelper(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : CREATE_TABLES) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // A database restored from the server may lack tables added since it was written.
        if (!db.isReadOnly()) {
            onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    public synchronized SQLiteDatabase openDBConnection() {
        if (mDatabase == null || !mDatabase.isOpen()) {
            mDatabase = getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDBConnection() {
        close();
        mDatabase = null;
    }
}
