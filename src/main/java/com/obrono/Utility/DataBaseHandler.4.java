package com.obrono.Utility;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps the upload tables in SQLite. Every method goes through _localDBConnection, and failures
 * are logged and turned into a default return value rather than thrown, except in
 * oGetListOfFileInfoBasedOnDateFromDB, which rethrows.
 */
public class DataBaseHandler extends SQLiteOpenHelper{

    private G9Log mLog;
    private G9Utility mUtility;
    private G9SharedPreferences mSharedPreferences;
    private SQLiteDatabase _localDBConnection = null;
    /**
     * Shared by all instances. It lets the "IsSuccessInsert" preference be written only on the
     * first successful insert in the process, not on every insert.
     */
    public static Boolean bSuccessInsert = false;
    public enum TableType {
        STOREDB("uploadstore"),
        UPLOADEDFILES("uploadedfile"),
        MYAPP("");
        private String tableName;
        private TableType(String tableName)
        {
            this.tableName = tableName;
        }
        public String getTableName()
        {
            return this.tableName;
        }
    }

    // to delete all uploaded files in the table

    public void vDeleteAllFiles(TableType enumType)
    {
        try
        {
            // A null where clause removes every row of the table.
            _localDBConnection.delete(enumType.getTableName(), null, null);

        }catch(Exception ex)
        {
            mLog.Log("DataBaseHandler::vDeleteAllFiles:: Ex:"+ ex.getMessage());
        }
    }

    // to delete a uploaded file in the table
    public int vDeleteFile(G9File oFile, TableType enumType)
    {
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

    /**
     * Same match as the G9File overload, but the key comes from getFilePathBase64 and the count is
     * not returned.
     */
    public void vDeleteFile(FileInfo oFile, TableType enumType)
    {
        try
        {
            int nDeleteResult = 0;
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
        mLog.Log("DataBaseHandler::vAddFile:: try Adding File to DB");
        try
        {
            ContentValues values = getContentValuesUploadTable(oFile);
            // -99 means "no override": the IsHighlited value already taken from oFile is kept.
            if(nHiglitedFlag != -99)
                values.put("IsHighlited", nHiglitedFlag);
            long nResult = _localDBConnection.insert(enumType.getTableName(),null, values);

            // insert returns -1 on failure, so only a positive row id counts as success.
            if(nResult > 0)
            {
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
        int nResult = -1;
        try
        {
            ContentValues values = getContentValuesUploadTable(oNewFile);
            // Rows are matched by the old file's key while the values come from the new file, so
            // this can also change the stored FileNameBase64.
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
        // IsProcessed and IsFolder are stored as the text of a boolean. getFilesPendingDeleted
        // reads IsFolder back with Boolean.parseBoolean, so this format must stay.
        values.put("IsProcessed", String.valueOf(oFile.getIsProcessed()));
        values.put("IsFolder", String.valueOf(oFile.getIsFolder()));
        values.put("FileAbsolutePath", oFile.getAbsolutePath());
        values.put("FileBackupDate", String.valueOf(oFile.getFileBackupDate()));
        // FileType and FileMemorySource are derived from the encoded name, not taken from fields
        // of oFile.
        values.put("FileType", nGetFileType(oFile.getFileNameBase64()));
        values.put("FileFlags",oFile.getFileFlags());
        values.put("FileMemorySource", nGetFileStorageSource(oFile.getFileNameBase64()));
        values.put("DateCreated", oFile.getDateCreated());
        values.put("Duration", oFile.getDuration());
        // IsCamera and IsHighlited are stored as 1/0 integers, unlike the two text booleans above.
        values.put("IsCamera", oFile.isCamera() ? 1 : 0);
        values.put("Location", oFile.getLocation());
        values.put("DeviceId", oFile.getDeviceId());
        values.put("IsHighlited", oFile.getIsHighlited() ? 1 : 0);

        return values;
    }

    // Updating a file marked as deleted
    public int nUpdateDeletedFile(String SDeviceID,FileInfo oOldFile, Enumeration.FileFlags enumflags, TableType enumType, boolean bIgnoreMDate)
    {
        int nResult = -1;
        try
        {

            ContentValues values = new ContentValues();
            // Flags are stored as the enum ordinal. Reordering Enumeration.FileFlags changes the
            // meaning of rows already stored.
            values.put("FileFlags", enumflags.ordinal());
            // Without bIgnoreMDate only the row for this exact version on this device is flagged.
            // With it, every row with this absolute path is flagged, whatever its date or device.
            if(!bIgnoreMDate){
                // The key is built with the leading slash, the form in which FileNameBase64 is
                // stored. Readers strip that slash again after decoding.
                nResult = _localDBConnection.update(enumType.getTableName(), values, "FileNameBase64=? and LastDateModified=? and DeviceId=?", new String[] { oOldFile.getFilePathBase64WithFirstSlash(), String.valueOf(oOldFile.getLastDateModified()), SDeviceID });
            }else{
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
    public int nUpdateDeletedItemForExportedFiles(String SDeviceId, FileInfo oOldFile, Enumeration.FileFlags enumflags, TableType enumType)
    {
        int nResult = -1;
        try
        {

            ContentValues values = new ContentValues();
            values.put("FileFlags", enumflags.ordinal());
            // For exported files the FileNameBase64 column is compared with getFilePath() as
            // given, not with a freshly encoded path.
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
            String sQuery = "Update uploadedfile Set IsProcessed = 0";
            _localDBConnection.execSQL(sQuery);
        }catch(Exception ex){
            mLog.Log("DataBaseHandler::vResetAllProcessedToFalse:: Ex:"+ ex.getMessage());
        }


    }

    /**
     * Counts FileFlags = 0 rows (other queries treat non-zero flags as deleted) with FileType 4
     * for storage source 0 and source 1. Counts are never negative, so the four branches cover
     * every outcome. DBError is returned only when a query throws.
     */
    public Enumeration.PhotosSources enumGetPhotosSources()
    {
        Enumeration.PhotosSources nResult = Enumeration.PhotosSources.NoPhotos;
        try
        {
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

    public G9File oGetFileInfoFromDB(String sBase64Path, TableType enumType)
    {
        G9File oFile = null;
        Cursor cursor = null;
        try
        {
            mLog.Log("DataBaseHandler::oGetFileInfoFromDB:: BEGIN");
            // Several rows can share one FileNameBase64, one per LastDateModified. Only the newest
            // is returned. Returns null when no row matches or on any error.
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
            return null;
        } finally {
            mLog.Log("DataBaseHandler::oGetFileInfoFromDB:: END");
            GSUtilities.closeRes(cursor);
        }
        return oFile;
    }

    public G9File oGetFileInfoFromDBLastVersion(String sBase64Path, TableType enumType)
    {
        G9File oFile = null;
        Cursor cursor = null;
        try
        {
            mLog.Log("DataBaseHandler::oGetFileInfoFromDBLastVersion:: BEGIN");
            // Same newest-first order as oGetFileInfoFromDB, without LIMIT. Only the first row is
            // read.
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

    public ArrayList<G9File> lstGetNewlyBackedUpFiles(long lCurrentBackupDate)
    {
        ArrayList<G9File> lstFiles = new ArrayList<G9File>();
        Cursor cursor = null;
        try
        {
            mLog.Log("DataBaseHandler::lstGetNewlyBackedUpFiles:: BEGIN");
            // The date is concatenated as a long literal, so it can only ever add digits to the
            // SQL. The comparison is strictly greater. Only rows with FileFlags 0 are returned.
            String selectQuery = "SELECT  * FROM uploadedfile where FileBackupDate >"+lCurrentBackupDate+" AND FileFlags == 0";
            cursor = _localDBConnection.rawQuery(selectQuery, null);

            G9File oFile;
            // If a row throws, the loop stops and the rows gathered so far are still returned.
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
        ArrayList<FileInfo> lstFiles = new ArrayList<FileInfo>();
        Cursor cursor = null;
        try
        {
            mLog.Log("DataBaseHandler::getFilesPendingDeleted:: BEGIN");


            // Columns are read by position (0, 6, 9, 10, 11, 13, 19), so this depends on the
            // table's column order. Only DeviceId is looked up by name.
            cursor = _localDBConnection.query(TableType.UPLOADEDFILES.getTableName(), null, "FileFlags=?", new String[] {String.valueOf(Enumeration.FileFlags.PendingDeleted.ordinal())}, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    String sFilePath = "";
                    // Each row has its own try, so one bad row is logged and skipped instead of
                    // ending the scan.
                    try {
                        sFilePath = cursor.getString(0);
                        sFilePath = GSUtilities.sDecodeBase64(sFilePath);
                        // Skip the leading character of the decoded path
                        sFilePath = sFilePath.substring(1);

                        FileInfo oFile = new FileInfo();
                        oFile.setFilePath(sFilePath);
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
     * Returns every row with non-zero FileFlags as "DeviceId|FileNameBase64@LastDateModified". For
     * example, device 12, key "abc" and date 1000 give "12|abc@1000". Column 0 is taken as
     * FileNameBase64.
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
                        // Column 2 is read only so the log can name the row if the rest fails.
                        sFilePath = cursor.getString(2);
                        long date = cursor.getLong(cursor.getColumnIndex("LastDateModified"));
                        // DeviceId is read as a number here, so the entry carries its numeric
                        // form.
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



    public long lGetNewlyBackedUpFilesCount(long lCurrentBackupDate)
    {
        long nResult = 0;
        mLog.Log("DataBaseHandler::nGetNewlyBackedUpFilesCount:: BEGIN");
        try {
            // Unlike lstGetNewlyBackedUpFiles this does not filter on FileFlags, so the count can
            // exceed that list's size. Both this and lGetUploadStoreFilesCount return 0 on error,
            // the same as for an empty table.
            String sQuery = "SELECT COUNT(*) FROM uploadedfile WHERE " + "FileBackupDate > "+lCurrentBackupDate;
            nResult = DatabaseUtils.longForQuery(_localDBConnection, sQuery, null);
        }catch(Exception ex){
            mLog.Log("DataBaseHandler::nGetNewlyBackedUpFilesCount:: Ex:"+ ex.getMessage());
        }finally {
            mLog.Log("DataBaseHandler::nGetNewlyBackedUpFilesCount:: END");
        }
        return nResult;
    }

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
     * Returns live (FileFlags 0) files. Exported entries are included whatever their date. Other
     * entries are included only when LastDateModified is at or after lPreferedTime. Errors are
     * logged and rethrown.
     */
    public ArrayList<FileInfo> oGetListOfFileInfoBasedOnDateFromDB(long lPreferedTime) throws Exception {
        ArrayList<FileInfo> alFileInfo = new ArrayList<FileInfo>();
        ArrayList<FileInfo> alExported = new ArrayList<FileInfo>();
        Cursor cursor = null;
        try {
            mLog.Log("DataBaseHandler::oGetListOfFileInfoFromDB:: BEGIN");
            // Newest first. This is what makes the exported-file de-duplication below keep the
            // newest row of each file.
            String selectQuery = "SELECT  * FROM uploadedfile WHERE FileFlags = 0 " +" ORDER BY LastDateModified DESC";
            cursor = _localDBConnection.rawQuery(selectQuery, null);
            cursor.getCount();

            while (cursor.moveToNext()) {
                String sFilePath;
                FileInfo oFile = new FileInfo();
                long lasModified = Long.valueOf(cursor.getString(cursor.getColumnIndex("LastDateModified")));

                String sFileVirtualPath = cursor.getString(cursor.getColumnIndex("FileVirtualPath"));
                // A non-null result marks the row as an exported file that sFillImportedFileInfo
                // has already filled in. Null means a regular backed-up file.
                sFilePath = sFillImportedFileInfo(oFile, sFileVirtualPath, lasModified);
                if (sFilePath != null) {
                    // Exported file: keep only the first entry for each file
                    if (isFileExist(alExported, oFile)) {
                        continue;
                    }
                    oFile.setFileSize(Long.parseLong(cursor.getString(cursor.getColumnIndex("FileLength"))));

                    alExported.add(oFile);
                } else {

                    // Equal times are kept. Only strictly older regular files are dropped.
                    if(lasModified < lPreferedTime) continue;


                    sFilePath = GSUtilities.sDecodeBase64(cursor.getString(cursor.getColumnIndex("FileNameBase64")));
                    // Drops the leading slash the stored key carries.
                    sFilePath = sFilePath.substring(1);
                    File mFile = new File(sFilePath);
                    oFile.setFileName(mFile.getName());
                    oFile.setFilePath(mFile.getPath());
                    oFile.setLastDateModified(lasModified);


                    oFile.setFileSize(Long.parseLong(cursor.getString(cursor.getColumnIndex("FileLength"))));
                    // Regular entries from this query are always reported as files, never as
                    // folders.
                    oFile.setIsFolder(false);
                    oFile.setAppName(cursor.getString(cursor.getColumnIndex("AppName")));
                    oFile.setPackageName(cursor.getString(cursor.getColumnIndex("PackageName")));
                    oFile.setDeviceId((cursor.getString(cursor.getColumnIndex("DeviceId"))));
                }
                alFileInfo.add(oFile);
            }

        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::oGetListOfFileInfoFromDB:: Ex:" + ex.toString());
            throw ex;
        } finally {
            mLog.Log("DataBaseHandler::oGetListOfFileInfoFromDB:: END");
            GSUtilities.closeRes(cursor);
        }
        return alFileInfo;
    }
}
