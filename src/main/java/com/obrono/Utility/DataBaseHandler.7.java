package com.obrono.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

public class DataBaseHandler extends SQLiteOpenHelper {
    private SQLiteDatabase _localDBConnection = null;
    private FileCacheUtility mCacheUtility;
    private G9Log mLog;
    private Context mContext;

    public enum TableType {

        STOREDB("uploadstore"), UPLOADEDFILES("uploadedfile"), MYAPP("");
        private String tableName;

        private TableType(String tableName) {
            this.tableName = tableName;
        }

        public String getTableName() {
            return tableName;
        }
    }

    /**
     * Counts rows in uploadedfile only, with no date or flag filter. count() skips rows whose
     * FileAbsolutePath is NULL. If the query fails, an empty or partial map is returned.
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
     * Returns the text after the last '/', or the whole string when there is no '/'.
     */
    private String ParseDBName(String fullPath) {
        return fullPath.substring(fullPath.lastIndexOf('/') + 1);
    }
    public void vUpdateHighlitedFile(FileInfo mCurrentFileInfo, int nValue) {
        try {
            String filePath = GSUtilities.sDecodeBase64(mCurrentFileInfo.getFilePathBase64());
            // Keeps the decoded path up to its second-to-last '*' and adds a leading '/'. For
            // example, "a/b.jpg*x*y" becomes "/a/b.jpg". A path with fewer than two '*' makes
            // substring throw, and the catch below only logs it, so no row is updated.
            filePath = "/" + filePath.substring(0, filePath.lastIndexOf("*", filePath.lastIndexOf("*") - 1));
            boolean IsPending = mCurrentFileInfo.getFileFlags() == Enumeration.FileFlags.NotUploaded.ordinal();
            ContentValues values = new ContentValues();
            values.put("IsHighlited", nValue);
            // The table follows the file's flags: NotUploaded updates uploadstore and any other
            // flag updates uploadedfile. When no row matches, nothing changes and no error is
            // raised.
            _localDBConnection.update(IsPending ? "uploadstore" : "uploadedfile", values, "FileNameBase64=?", new String[]{GSUtilities.sEncBase64(filePath)});
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::nUpdateDeletedFile:: Ex:" + ex.getMessage());
        }
    }

    public boolean vIsFileHighlited(FileInfo mCurrentFileInfo) {
        boolean b_IsFileHighlited = false;
        try {
            // if is folder do nothing
            if (mCurrentFileInfo.isFolder())
                return b_IsFileHighlited;

            String filePath = GSUtilities.sDecodeBase64(mCurrentFileInfo.getFilePathBase64());
            // Same path derivation as in vUpdateHighlitedFile, for example "a/b.jpg*x*y" gives
            // "/a/b.jpg". The rows are matched on the Base64 of this rebuilt path, so both methods
            // must derive it the same way.
            filePath = "/" + filePath.substring(0, filePath.lastIndexOf("*", filePath.lastIndexOf("*") - 1));

            // select query
            String where = "FileNameBase64=?";
            String[] whereArgs = new String[]{GSUtilities.sEncBase64(filePath)};

            // The pending table is checked first. If a path has a row in both tables, the pending
            // row's flag decides the result.
            Cursor pendingCursor = _localDBConnection.query("uploadstore", new String[]{"IsHighlited"}, where, whereArgs, null, null, null);
            boolean b = pendingCursor != null && pendingCursor.moveToFirst();
            //file into pending files
            if (b) {
                b_IsFileHighlited = pendingCursor.getInt(pendingCursor.getColumnIndex("IsHighlited")) == 1;
                pendingCursor.close();
            } else {
                Cursor uploadedCursor = _localDBConnection.query("uploadedfile", new String[]{"IsHighlited"}, where, whereArgs, null, null, null);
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
        }
        return b_IsFileHighlited;
    }

    public BackupOperation getOperationItemsForTimeLine(long filderID, long iMinDate, long iMaxDate, int nFileType, boolean bIsCameraOnly, int nPhotMaxLimit, int nMusicMaxLimit, int nVideoMaxLimit, String sDeviceID) {

        BackupOperation backupOperation = new BackupOperation(filderID, mContext);

        // Uploaded rows are added before pending rows. Music and other files keep that order,
        // because only photos and videos are sorted afterwards.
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

        // The counts are taken from the merged lists, so they already reflect the per-table limits
        // and the skipped missing pending files.
        backupOperation.photosCount = backupOperation.photos.size();
        backupOperation.videosCount = backupOperation.videos.size();
        backupOperation.musicCount = backupOperation.music.size();
        backupOperation.otherFilesCount = backupOperation.otherFiles.size();

        Collections.sort(backupOperation.photos, FileInfo.DATE_ORDER);
        Collections.sort(backupOperation.videos, FileInfo.DATE_ORDER);
        // The exported items are added only for a positive folder id and the all-files type (-99).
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
                // Type 3 keeps only the last row's path. Types 2 and 4 collect every row's path,
                // but their count is overwritten by each row, so the last row's COUNT wins.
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


    public HashMap<Integer, Integer> getFilesTypesCountsForTimeLine(long iMinDate, long iMaxDate, int nFileType, boolean bIsCameraOnly) {
        Cursor cursor = null;
        HashMap<Integer, Integer> mapResult = new HashMap<Integer, Integer>();
        try {

            String selectQuery = "";
            // The date bounds and nFileType are numbers, so they are placed directly into the SQL
            // without quoting. The second block below repeats this filter for uploadstore.
            if (nFileType == -99)  // All file
            {
                // In camera-only mode, files of type 4 or 7 must have IsCamera = 1, while every
                // other type passes unfiltered. Only FileFlags 0 and 5 are counted.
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

        // The second pass adds pending counts to the uploaded counts by type. It runs even if the
        // first pass failed, so the map can then hold pending counts alone.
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
                    // Sums the counts for a type found in both tables, for example 3 uploaded plus
                    // 2 pending gives 5. Removing before putting has the same effect as a single
                    // put.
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

    private BackupOperation oGetDataFromTableForTimeLine(long filderID, long iMinDate, long iMaxDate, TableType enumTableName, int nFileType, boolean bIsCameraOnly, int nPhotMaxLimit, int nMusicMaxLimit, int nVideoMaxLimit, String sDeviceID) {

        BackupOperation backupOperation = new BackupOperation(filderID, mContext);
        Cursor cursor = null;
        String where = getTableTimeLineSelectionStatment(nFileType, bIsCameraOnly, sDeviceID);
        // The argument count must match the placeholders in the selection: two dates without a
        // device id, and dates plus the id when one is given.
        String[] whereArgs = GSUtilities.isNullOrEmpty(sDeviceID)
                ? new String[]{"" + iMinDate, "" + iMaxDate}
                : new String[]{"" + iMinDate, "" + iMaxDate, sDeviceID};

        try {
            cursor = _localDBConnection.query(enumTableName.getTableName(), null, where, whereArgs, null, null, null);

            cursor.moveToFirst();
            int count = cursor.getCount();

            // The moveToNext sits in the loop header so that every continue below still advances
            // the cursor; moving it into the body would make a skipped row repeat until the
            // counter runs out.
            for (int i = 0; i < count; i++, cursor.moveToNext()) {

                long lFileType = cursor.getLong(cursor.getColumnIndex("FileType"));
                String base64 = cursor.getString(cursor.getColumnIndex("FileNameBase64"));
                long modificationDate = cursor.getLong(cursor.getColumnIndex("LastDateModified"));
                String path = cursor.getString(cursor.getColumnIndex("FileAbsolutePath"));
                File file = new File(path);
                String fileName = file.getName();
                long size = cursor.getLong(cursor.getColumnIndex("FileLength"));
                String uploadId = cursor.getString(cursor.getColumnIndex("UploadID"));
                // Pending rows whose local file no longer exists are dropped. Uploaded rows are
                // kept even when the local file is gone.
                if (enumTableName.equals(TableType.STOREDB) && !file.exists()) {
                    continue;
                }
                if (lFileType == 4L) {
                    // Each limit counts per table only. The caller merges two tables, so the
                    // combined list can hold up to twice the limit, for example up to 100 photos
                    // for a limit of 50.
                    if (backupOperation.photos.size() >= nPhotMaxLimit) {
                        continue;
                    }

                    // The thumbnail URLs are built from the same Base64 name, date and size, and
                    // differ only in the size code "s" or "l".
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
                    // This reads Duration a second time, as a string. A null or non-numeric value
                    // throws here, which ends the whole loop. The catch then returns only the
                    // files collected so far.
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
                    G9File oFile = getG9FileFromTable(cursor);
                    if (enumTableName.equals(TableType.STOREDB))
                        oFile.setFileFlags(Enumeration.FileFlags.NotUploaded.ordinal());
                    else
                        oFile.setFileFlags(Enumeration.FileFlags.Uploaded.ordinal());

                    backupOperation.otherFiles.add(oFile);
                }

            }
        } catch (Exception e) {
            // On any failure the partial result is returned, not an empty one.
            return backupOperation;
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return backupOperation;
    }


    private String getTableTimeLineSelectionStatment(int nFileType, boolean bIsCameraOnly, String sDeviceID) {
        if (GSUtilities.isNullOrEmpty(sDeviceID))
            return getTableTimeLineSelectionStatmentCurrentDevice(nFileType, bIsCameraOnly);
        else
            return getTableTimeLineSelectionStatmentWithDeviceID(nFileType, bIsCameraOnly, sDeviceID);
    }

    private String getTableTimeLineSelectionStatmentWithDeviceID(int nFileType, boolean bIsCameraOnly, String sDeviceID) {
        String where;
        if (nFileType == -99)  // All file
        {
            // The ORDER BY clause is part of the selection text. This works only while query()
            // gets a null groupBy, having and orderBy, so nothing is placed after it.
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
            // The placeholders are DateCreated min, DateCreated max and DeviceId, in that order.
            // The caller's three-element whereArgs must keep that order. DeviceId is matched with
            // LIKE, so any '%' or '_' in it acts as a wildcard.
            if (bIsCameraOnly)
                where = "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and FileType = " + nFileType + " and DeviceId like ? and (IsCamera = 1 or FileType not in (4,7)) ORDER BY DateCreated  DESC ";
            else
                where = "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and FileType = " + nFileType + " and DeviceId like ? ORDER BY DateCreated  DESC ";
        }
        return where;
    }

}
