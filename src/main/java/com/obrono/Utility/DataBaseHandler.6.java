package com.obrono.Utility;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Reads timeline data from the local tables uploadedfile (rows treated as uploaded) and
 * uploadstore (rows treated as not uploaded), and deleted-file records from DataExported.
 */
public class DataBaseHandler extends SQLiteOpenHelper {

    /**
     * Bounds in the same millisecond units as DateCreated; rows outside them are left off the
     * timeline. They are public and mutable, so changing them alters every later query.
     */
    public static long lMinimumDateForTimeLine = 1262353830000L;
    public static long lMaxDateForTimeLine = 4073796509000L;

    public static enum TableType {

        STOREDB("uploadstore"),
        UPLOADEDFILES("uploadedfile"),
        MYAPP("");

        private TableType(final String text) {
            this.tableName = text;
        }

        public String getTableName() {
            return this.tableName;
        }

        private String tableName;
    }

    private SQLiteDatabase _localDBConnection = null;
    private Context mContext;
    private G9Log mLog;
    private G9Utility mUtility;
    private FileCacheUtility mCacheUtility;


    //==============================================================================================
    private BackupOperation oGetDataFromTable(long millis, long left, long right, TableType enumType, final int nFileType, final boolean bIsCameraOnly, final String sDeviceID) {

         BackupOperation result = new BackupOperation(millis, mContext);
        G9File oFile = null;
        String sDateBegin = "";
        String sDateEnd = "";
        String query = "";

        // -99 selects every type and -100 selects only highlighted rows; any other value must
        // equal FileType. With camera only, photo and video rows (4, 7) need IsCamera = 1, while
        // other types pass unchanged.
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
            // LIKE treats % and _ in sDeviceID as wildcards, so a device id containing them can
            // also match other devices.
            query = query + " and DeviceId like ?";
        }


        Cursor cursor = null;
        try {

            // Argument order follows the ? placeholders: lower date, upper date, then the device
            // pattern. The device pattern is added only when the device clause was appended.
            String[] selectionArgs = bFilterByDevice
                    ? new String[]{sDateBegin + left, sDateEnd + right, sDeviceID}
                    : new String[]{sDateBegin + left, sDateEnd + right};
            cursor = _localDBConnection.query(enumType.getTableName(),
                    null,
                    query,
                    selectionArgs, null, null, null);

            // Rows are read by index up to getCount. Any exception in a row ends the scan, and the
            // caller gets only the items collected before it.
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

                // A null path throws here, which ends the scan for all remaining rows.
                File f = new File(sPhysicalPath);
                String sFileName = f.getName();

                long lFileLength = cursor.getLong(cursor
                        .getColumnIndex("FileLength"));
                String sUploadID = cursor.getString(cursor
                        .getColumnIndex("UploadID"));
                // Only pending rows are checked on disk. Uploaded rows are kept even when the
                // local file no longer exists.
                if (enumType.equals(TableType.STOREDB)) {
                    //Skip non existing files for processing.
                    if (!f.exists()) {
                        // The loop counts rows instead of testing moveToNext, so every path must
                        // advance the cursor itself. A continue without this call would read the
                        // same row again and never reach later ones.
                        cursor.moveToNext();
                        continue;
                    }
                }

                // Photos get a small ("s") and a large ("l") thumbnail URL, both built from the
                // same name, modification date and length.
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
                    // The upload flag comes from the source table, not from the row's FileFlags
                    // column: uploadstore gives NotUploaded and any other table gives Uploaded.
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
                    // Video rows also carry a transcode location and frames taken from the file
                    // cache.
                    oUpdatedFileInfo.setVideoTranscodePath(mCacheUtility.getUriVideoTranscode(sPhysicalPath).getPath());
                    oUpdatedFileInfo.setVideoFrames(mCacheUtility.getFramesVideos(oUpdatedFileInfo));
                    result.videos.add(oUpdatedFileInfo);

                } else if (lFileType == 5) {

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

    public java.util.Calendar getFirstOperationDateCloudGallery(int selectedFilesType) {

        long minDateUploadedFiles = getMillisDateCreated("min", "uploadedfile", selectedFilesType);
        long minDateUploadStore = getMillisDateCreated("min", "uploadstore", selectedFilesType);

        java.util.Calendar minDateCalendar = java.util.Calendar.getInstance();

        // 0 means that table gave no date, so the other table's value is used alone. When both are
        // 0, the calendar is set to 0 ms.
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

    public java.util.Calendar getLastOperationDateCloudGallery(int selectedFilesType) {

        long maxDateUploadedFiles = getMillisDateCreated("max", "uploadedfile", selectedFilesType);
        long maxDateUploadStore = getMillisDateCreated("max", "uploadstore", selectedFilesType);

        java.util.Calendar maxDateCalendar = java.util.Calendar.getInstance();
        // Same rule as for the first date, but the later of the two values wins.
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
     * Uses the -99 code, which here covers photos and videos only.
     */
    public long getMillisDateCreated(String strMinOrMax, String tableName) {
        return getMillisDateCreated(strMinOrMax, tableName, -99);
    }

    /**
     * The type codes here differ from oGetDataFromTable. -99 means photos and videos only, -100
     * means highlighted rows of any type, -101 means camera photos and videos, and any other value
     * means one FileType. Dates at or above lMaxDateForTimeLine are ignored, and there is no lower
     * bound besides DateCreated > 0.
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

            // strMinOrMax and tableName are pasted into the SQL, so they must be an aggregate name
            // such as min or max and an existing table name.
            strQuery = "SELECT " + strMinOrMax + " (DateCreated) FROM " + tableName + " where DateCreated > 0 and " + strTmpQuery + " and DateCreated <" + lMaxDateForTimeLine;

            cursor = _localDBConnection.rawQuery(strQuery, null);
            cursor.moveToFirst();
            millis = (long) cursor.getLong(0);
            // A negative result and any failure both come back as 0, which callers read as no
            // date.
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

        Calendar oMinDate = null;
        Cursor cursor = null;
        Cursor Pendincursor = null;
        Cursor cursor2 = null;
        try {

            long millis = 0;
            String strQuery = "";
            ArrayList<Long> lstMinDates = new ArrayList<Long>();


            // The earliest date is taken across uploaded rows, pending rows and, for all types
            // (-99), deleted-file records. Values of 0 or below are left out of the comparison.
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
                // The CAST makes min compare numbers. TIME_STAMP is filtered only by > 0, not by
                // the timeline bounds.
                strQuery = "SELECT min(  CAST(TIME_STAMP AS INTEGER)  ) FROM DataExported where  TIME_STAMP  > 0  And FILE_DELETED = '1' ";
                cursor2 = _localDBConnection.rawQuery(strQuery, null);
                cursor2.moveToFirst();
                long millis2 = (long) cursor2.getLong(0);

                if (millis2 > 0) {
                    lstMinDates.add(millis2);
                }
            }

            long lFirstOperationDate = 0;

            if (lstMinDates.size() > 0) {
                // Sorted ascending, so the first entry is the earliest date.
                Collections.sort(lstMinDates);
                lFirstOperationDate = lstMinDates.get(0);

            }


            // With no dates found, the calendar is set to 0 ms. On an exception, null is returned
            // instead.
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

            // The lower bound is checked on the result rather than in the query. If a table's
            // latest date is at or below it, that table adds no date.
            if (millis > 0 && millis > lMinimumDateForTimeLine) {
                lstDates.add(millis);
            }

            if (nFileType == -99) {
                strQuery = "SELECT max(DateCreated) FROM uploadstore where DateCreated > 0 and DateCreated <" + lMaxDateForTimeLine;
            } else if (nFileType == -100) {
                strQuery = "SELECT max(DateCreated) FROM uploadstore where DateCreated > 0 and IsHighlited = 1 and DateCreated <" + lMaxDateForTimeLine;
            } else {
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
                // Deleted-file timestamps take part only for all types (-99) and are not checked
                // against either timeline bound.
                strQuery = "SELECT max(  CAST(TIME_STAMP AS INTEGER)  ) FROM DataExported where  TIME_STAMP  > 0 And FILE_DELETED = '1' ";
                cursor2 = _localDBConnection.rawQuery(strQuery, null);
                cursor2.moveToFirst();
                long millis2 = (long) cursor2.getLong(0);

                if (millis2 > 0) {
                    lstDates.add(millis2);
                }
            }

            // Sorted largest first, so the first entry is the latest date. With none, the calendar
            // is set to 0 ms; on an exception, null is returned.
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
     * Returns pending paths of one file type, smallest FileLength first. The cast makes sizes
     * compare as numbers. A row that fails to read is logged and skipped, and the rest are still
     * returned.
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
     * Lists the FileType values that have at least one uploaded row with a non-null
     * FileAbsolutePath, since count over a column skips NULLs. On failure, the list holds whatever
     * was added before it.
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
     * Maps each pending FileType to its number of rows with a non-null FileAbsolutePath. Types
     * with no rows are absent rather than mapped to 0, and a failure yields an empty or partial
     * map.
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


}
