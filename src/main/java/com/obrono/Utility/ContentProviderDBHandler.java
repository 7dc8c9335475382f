/*
 * Builds SQLite queries over the uploaded-files table and returns the results as Android Cursors
 * for a content provider. The gallery file, location and date queries share one set of filters,
 * each added as an " and ..." clause after the base condition "FileFlags in (0,5)": a UTC day
 * window, file type, folder, highlight flag and a location list read from the cache directory.
 * Folder listings are grouped by the directory part of FileAbsolutePath and reordered in memory so
 * camera folders come first. The constructor opens the database connection once, and every query
 * and the insert, update and delete wrappers go through that shared mDBHandler.
 */
package com.obrono.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.util.Log;

import com.obrono.Entity.DeviceInfo;
import com.obrono.gcloudbackup.R;
import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

public class ContentProviderDBHandler {
    private static String TAG = ContentProviderDBHandler.class.getSimpleName();
    /**
     * TAQ goes to android.util.Log debug output while TAG goes to mLog; both hold the simple class
     * name.
     */
    private static final String TAQ = ContentProviderDBHandler.class.getSimpleName();
    /**
     * Opened in the constructor and never closed in this class, so every method below can use it
     * right away.
     */
    public DataBaseHandler mDBHandler;
    private G9Log mLog;
    private DataStorage mDataStorage;
    private G9Utility mUtility;
    private Context mContext;
    /**
     * Written only by getLocationSelectionString, which looks the cache directory up again on
     * every call that has the location filter on.
     */
    private File mFilesCacheDir;

    /**
     * The connection is opened here, before any provider call, and the log session is prepared
     * before mLog is first used.
     */
    public ContentProviderDBHandler(Context context) {
        this.mContext = context;
        mDBHandler = new DataBaseHandler(context);
        mDBHandler.openDBConnection();
        mLog = new G9Log();
        mLog.prepareLogSession(this.getClass());
        mDataStorage = new DataStorage(context);
        mUtility = new G9Utility(context);
    }

    /**
     * Holds one folder row while Provider_getGalleryFolders reorders folders in memory;
     * FinalFolderName is the last path segment and drives both camera detection and sorting.
     */
    static public class FolderInfo {
        public int TableType;
        public String sFolderPath;
        public String FinalFolderName;
        public String sSampleFileVirtualPath;
        public String FileNameBase64;
        public long LastDateModified;
        public long FileLength;
        public int FileType;
        public int rowID;
        public int FileCount;
        public String deviceId, sSampleFileAbsolutePath;
    }

    /**
     * The camera-only filter is always off here and only the uploaded-files table is read; a
     * millis of zero or less drops the day window. Returns null if the query throws.
     */
    public Cursor Provider_getGalleryFiles(long millis, int nFileType, String folderPath, boolean isHightlight, boolean isContainsLocations) {
        boolean bshowOnlyCamera = false;

        Cursor uploadedCursor = getFilesCursor(DataBaseHandler.TableType.UPLOADEDFILES, bshowOnlyCamera, nFileType, millis, folderPath, isHightlight, isContainsLocations);
        return uploadedCursor;
    }

    /**
     * Only the exact, case-sensitive string "First" selects the minimum date; every other value,
     * "Last" included, selects the maximum.
     */
    public Cursor Provider_getGalleryDate(String sType, int nFileType, String folderPath, boolean isHightlight, boolean isContainsLocations) {
        boolean bshowOnlyCamera = false;
        MatrixCursor cursor = null;
        if (sType.equals("First")) {
            cursor = Provider_getGalleryFirstDate(nFileType, folderPath, bshowOnlyCamera, isHightlight, isContainsLocations);
        } else {
            cursor = Provider_getGalleryLastDate(nFileType, folderPath, bshowOnlyCamera, isHightlight, isContainsLocations);
        }
        return cursor;
    }

    /**
     * Returns the number of rows changed; an exception is logged and also yields 0, the same value
     * as a selection that matched nothing.
     */
    public int Provider_UpdateFile(String TableName, ContentValues InfoCnv, String selection, String[] selArgs) {
        int nResult = 0;

        try {
            nResult = mDBHandler.runUpdateQuery(TableName, InfoCnv, selection, selArgs);
            if (nResult <= 0) {
                mLog.Log(TAG, " Provider_UpdateFile Failed to Update Row ... nResult :  " + nResult);
            } else {
                mLog.Log(TAG, " Provider_UpdateFile:: Update Row Succedde ... nResult : " + nResult);
            }

        } catch (Exception ex) {
            mLog.Log(TAG, " Provider_UpdateFile ", ex);
            nResult = 0;
        }
        return nResult;
    }

    /**
     * nResult keeps its initial 0 when runDeleteQuery throws, because the assignment never
     * happens.
     */
    public int Provider_DeleteFile(String TableName, String selection, String[] selArgs) {
        int nResult = 0;

        try {
            nResult = mDBHandler.runDeleteQuery(TableName, selection, selArgs);
            if (nResult <= 0) {
                mLog.Log(TAG, " Provider_DeleteFile:: Failed to Update Row ... nResult :  " + nResult);
            } else {
                mLog.Log(TAG, " Provider_DeleteFile:: Update Row Succedde ... nResult : " + nResult);
            }

        } catch (Exception ex) {
            mLog.Log(TAG, " Provider_DeleteFile ", ex);
        }
        return nResult;
    }

    /**
     * Any result of zero or less, which includes 0 after an exception, is logged as a failed
     * insert.
     */
    public long Provider_InsertFile(String TableName, ContentValues InfoCnv) {
        long nResult = 0;
        try {
            nResult = mDBHandler.runInsertQuery(TableName, InfoCnv);
            if (nResult <= 0) {
                mLog.Log(TAG, " Provider_InsertFile:: Failed to Insert Row ... nResult :  " + nResult);
            } else {
                mLog.Log(TAG, " Provider_InsertFile:: Insert Row Succedde ... nResult : " + nResult);
            }

        } catch (Exception ex) {
            mLog.Log(TAG, " Provider_InsertFile ", ex);
        }
        return nResult;
    }

    /**
     * Clauses are appended in a fixed order, so the single "?" from the folder filter is the only
     * placeholder. The TableType column is a constant: the NotUploaded ordinal for STOREDB,
     * otherwise the Uploaded ordinal. If nFileType equals the NotSet ordinal, the query falls back
     * to FileType in(4,7).
     */
    private Cursor getFilesCursor(DataBaseHandler.TableType enumType, boolean bshowOnlyCamera, int nFileType, long millis, String folderPath, boolean isHightlight, boolean isContainsLocations) {
        Cursor uploadCursor = null;
        String selFoldersUploaded = "";

        String sInMaxMinDate = "";

        if (millis > 0) {
            long lArray[] = GetMinMaxFromMillis(millis);
            // Both bounds come from GetMinMaxFromMillis, and BETWEEN includes both ends of the
            // day.
            sInMaxMinDate = String.format(" and DateCreated between %1$s and %2$s ", lArray[0], lArray[1]);
        }

        /* Get files only or folders and files according to calling */
        String fileType = (nFileType != Enumeration.FolderType.NotSet.ordinal()) ?
                " and FileType = " + nFileType
                : " and FileType in(4,7) ";

        String cameraCondition = "";

        if (bshowOnlyCamera) {
            cameraCondition = " and IsCamera = 1  ";
        }
        // filter by folder
        String filterFolder = "";

        if (!GSUtilities.isNullOrEmpty(folderPath)) {
            // folderPath is bound as given, with no '%' added. Unless the caller supplies
            // wildcards, SQLite's LIKE acts as a case-insensitive match on the whole computed
            // FolderPath for ASCII text.
            filterFolder = " and FolderPath like ? ";
        }

        // Filter By Highlight
        String filterhighlight = "";
        if (isHightlight) {
            filterhighlight = " and IsHighlited = 1 ";
        }

        Log.d(TAQ, "Is contains Location:" + isContainsLocations);
        String quertPartOfLocation = getLocationSelectionString(isContainsLocations);

        String profection = "FileType,FileNameBase64,LastDateModified,FileAbsolutePath,FileLength,IsHighlited,DeviceId,FileVirtualPath";
        // The rtrim/replace pair yields the directory with its trailing slash. For
        // "/sdcard/DCIM/a.jpg", replace gives "sdcardDCIMa.jpg", and rtrim strips trailing
        // characters from that set until it reaches '/', which leaves "/sdcard/DCIM/".
        selFoldersUploaded = " select " + profection + " , rowid as _id , "
                + ((enumType.ordinal() == DataBaseHandler.TableType.STOREDB.ordinal()) ? Enumeration.FileFlags.NotUploaded.ordinal() : Enumeration.FileFlags.Uploaded.ordinal())
                + " as TableType"
                + " , rtrim(FileAbsolutePath, replace(FileAbsolutePath, '/', '' ) ) as FolderPath "
                + " from " + enumType.getTableName() + " where FileFlags in (0,5)  "
                + (GSUtilities.isNullOrEmpty(sInMaxMinDate) ? " " : sInMaxMinDate) + cameraCondition + fileType + filterFolder + filterhighlight + quertPartOfLocation + " ORDER BY LastDateModified  DESC , FileVirtualPath ";

        Log.d(TAQ, selFoldersUploaded);

        try {
            // The parameter array is passed only when the folder clause, and with it the "?", is
            // present, so the number of arguments matches the number of placeholders.
            if (!GSUtilities.isNullOrEmpty(folderPath)) {
                String sArrSelection[] = {folderPath};
                uploadCursor = mDBHandler.runSelectQueryWithParams(selFoldersUploaded, sArrSelection);
            } else {
                uploadCursor = mDBHandler.runSelectQuery(selFoldersUploaded);
            }
        } catch (Exception ex) {
            mLog.Log(TAG, "getGalleryFiles", ex);
        }
        return uploadCursor;

    }

    /**
     * Returns "" when the flag is off, no cache directory exists or the stored list is empty.
     * Otherwise, ["Paris", "O'Hare"] becomes " and Location IN ('Paris' , 'O''Hare' )".
     */
    private String getLocationSelectionString(boolean isContainsLocations) {
        if (!isContainsLocations)
            return "";

        StringBuilder quertPartOfLocation = new StringBuilder();

        mFilesCacheDir = CacheUtil.getCacheDirectory(mContext, CacheUtil.CacheFolders.FILES);
        if (mFilesCacheDir == null) {
            return "";
        }
        List<String> LocationList = (List<String>) mDataStorage.readListFromDesk(new File(mFilesCacheDir, "location_list"));
        Log.d(TAQ, "LocationList Size: " + LocationList.size());
        if (LocationList.isEmpty()) {
            return "";
        }

        quertPartOfLocation.append(" and Location IN (");
        // Every element except the last is followed by a comma, and the last one closes the
        // parenthesis. A null element is concatenated as the literal 'null'.
        for (int j = 0; j < LocationList.size(); j++) {
            String folder = LocationList.get(j);
            // escape quotes so the value stays a single SQL literal
            if (folder != null) {
                folder = folder.replace("'", "''");
            }
            if (j != LocationList.size() - 1) {
                quertPartOfLocation.append("'" + folder + "' , ");
            } else {
                quertPartOfLocation.append("'" + folder + "' )");
            }
        }


        return quertPartOfLocation.toString();
    }

    /**
     * Reads the smallest DateCreated from the table named literally "uploadedfile" and wraps it in
     * a Calendar in the default time zone. The Gson JSON of that Calendar becomes the Value of a
     * single FirstOperationDate row. Returns null if anything throws.
     */
    private MatrixCursor Provider_getGalleryFirstDate(int nFileType, String folderPath, boolean bshowOnlyCamera, boolean isHightlight, boolean isContainsLocations) {
        MatrixCursor mc = null;
        try {
            long lDate = getMillisDateCreated("min", "uploadedfile", nFileType, folderPath, bshowOnlyCamera, isHightlight, isContainsLocations);

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(lDate);
            Gson gson = new Gson();
            String sDate = gson.toJson(cal);
            mc = new MatrixCursor(new String[]{"Key", "Value"});
            mc.addRow(new Object[]{"FirstOperationDate", sDate});
        } catch (Exception ex) {
            mLog.Log(TAG, "Provider_getGalleryFirstDate", ex);
        }
        return mc;
    }

    /**
     * Mirrors Provider_getGalleryFirstDate with "max" and the key LastOperationDate.
     */
    private MatrixCursor Provider_getGalleryLastDate(int nFileType, String folderPath, boolean bshowOnlyCamera, boolean isHightlight, boolean isContainsLocations) {
        MatrixCursor mc = null;
        try {

            long lDate = getMillisDateCreated("max", "uploadedfile", nFileType, folderPath, bshowOnlyCamera, isHightlight, isContainsLocations);

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(lDate);
            Gson gson = new Gson();
            String sDate = gson.toJson(cal);

            mc = new MatrixCursor(new String[]{"Key", "Value"});
            mc.addRow(new Object[]{"LastOperationDate", sDate});
        } catch (Exception ex) {
            mLog.Log(TAG, "Provider_getGalleryLastDate", ex);
        }
        return mc;
    }

    /**
     * sFunctionType is pasted in as the SQL function name, so the callers pass "min" or "max".
     * Rows must have DateCreated above 0 and below DataBaseHandler.lMaxDateForTimeLine. A negative
     * result is clamped to 0, and 0 is also returned on any exception.
     */
    private long getMillisDateCreated(String sFunctionType, String tableName, int nFileType, String folderPath, boolean bshowOnlyCamera, boolean isHightlight, boolean isContainsLocations) {
        String query = "";
        Cursor rawCursor = null;
        long lDateCreated = 0;
        String fileType = (nFileType != Enumeration.FolderType.NotSet.ordinal()) ?
                " and FileType = " + nFileType
                : " and FileType in(4,7) ";

        String filterFolder = "";
        if (!GSUtilities.isNullOrEmpty(folderPath)) {
            // This folder filter is a prefix match on FileAbsolutePath with '%' appended and
            // single quotes doubled inline. getFilesCursor instead binds the raw folderPath
            // against the computed FolderPath.
            filterFolder = " and FileAbsolutePath LIKE '" + folderPath.replace("'", "''") + "%'";
        }

        String cameraCondition = "";

        if (bshowOnlyCamera) {
            cameraCondition = " and IsCamera = 1  ";
        }
        // Filter By Highlight
        String filterhighlight = "";
        if (isHightlight) {
            filterhighlight = " and IsHighlited = 1 ";
        }

        Log.d(TAQ, "Is contains Location:" + isContainsLocations);
        String quertPartOfLocation = getLocationSelectionString(isContainsLocations);

        try {
            query = "SELECT " + sFunctionType + " (DateCreated) FROM " + tableName + " where DateCreated > 0 and FileFlags in (0,5) " + fileType + filterFolder + cameraCondition + filterhighlight + quertPartOfLocation + " and DateCreated <" + DataBaseHandler.lMaxDateForTimeLine;
            rawCursor = mDBHandler.runSelectQuery(query);

            // An aggregate without GROUP BY always returns exactly one row, so the cursor can be
            // read without checking the row count.
            rawCursor.moveToFirst();
            lDateCreated = rawCursor.getLong(0);

            if (lDateCreated < 0) {
                lDateCreated = 0;
            }
            Log.d(TAQ, "getMillisDateCreated: " + query);
        } catch (Exception ex) {
            mLog.Log(TAG, "getMillisDateCreated", ex);
        } finally {
            // Runs on success and on failure, so the cursor is released either way.
            GSUtilities.closeRes(rawCursor);
        }
        return lDateCreated;
    }

    /**
     * Returns the start and end of the UTC day containing millis, with hours, minutes and seconds
     * set and the millisecond part kept. For millis 1,000,000,000,000 the start is 999,993,600,000
     * and the end is 1,000,079,999,000.
     */
    private long[] GetMinMaxFromMillis(long millis) {
        long[] lArray = {0, 0};

        DateTimeZone dateTimeZone = DateTimeZone.UTC;

        LocalDateTime local = new LocalDateTime(millis, dateTimeZone).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0);
        DateTime dateTime = new DateTime(millis, DateTimeZone.UTC);
        DateTime dt = null;

        try {
            dt = local.toDateTime(dateTimeZone);
        } catch (IllegalArgumentException e) {
        }

        if (dateTimeZone.isLocalDateTimeGap(local)) {
            int DayOfMonth = local.getDayOfMonth();

            DayOfMonth = DayOfMonth - 1;

            DateTime dt2 = new DateTime(local.getYear(), local.getMonthOfYear(), DayOfMonth, 0, 1);

            long ms1 = dt2.getMillis();

            long Value = 25 * 60 * 60 * 1000;
            Value = Value + 2000;
            ms1 = ms1 + Value;

            DateTime dt3 = new DateTime(ms1, DateTimeZone.UTC);

            dt = dt3;
        } else {
            dt = local.toDateTime(dateTimeZone);
        }
        DateTimeFormat.forPattern("dd-MMM-yyyy hh:mm:ss");


        // The end is 23:59:59 of the same day, so both bounds share the same millisecond fraction.
        lArray[0] = dt.getMillis();
        lArray[1] = dt.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59).getMillis();

        return lArray;
    }

    /**
     * Copies the grouped folder rows into FolderInfo objects, moves the camera folders into a
     * separate list, sorts both lists and writes them into a MatrixCursor with camera folders
     * first. An exception from getFoldersCursor propagates to the caller.
     */
    public Cursor Provider_getGalleryFolders() {
        Cursor uploadedCursor = null;

        String[] arrColumns = {"FolderPath", "FileVirtualPath", "FileNameBase64", "LastDateModified", "FileLength", "FileType", "FilesCount", "TableType", "_id", "DeviceId", "FileAbsolutePath"};

        uploadedCursor = getFoldersCursor(DataBaseHandler.TableType.UPLOADEDFILES);

        MatrixCursor mc = new MatrixCursor(arrColumns);

        // Column indexes are looked up once before the loop; getColumnIndex returns -1 for a
        // column that is missing.
        int nFolderPathCol = uploadedCursor.getColumnIndex("FolderPath");
        int nFileTypeCol = uploadedCursor.getColumnIndex("FileType");
        int nFileCountCol = uploadedCursor.getColumnIndex("FilesCount");

        int nTableTypeCol = uploadedCursor.getColumnIndex("TableType");
        int nRowIDCol = uploadedCursor.getColumnIndex("_id");
        List<FolderInfo> lstResultFolders = new ArrayList<FolderInfo>();

        uploadedCursor.moveToFirst();
        for (int i = 0; i < uploadedCursor.getCount(); i++) {

            FolderInfo oInfo = new FolderInfo();
            oInfo.sFolderPath = uploadedCursor.getString(nFolderPathCol);
            oInfo.FileCount = uploadedCursor.getInt(nFileCountCol);
            oInfo.TableType = uploadedCursor.getInt(nTableTypeCol);
            oInfo.rowID = uploadedCursor.getInt(nRowIDCol);
            String fLastPath = oInfo.sFolderPath;
            // FolderPath ends with '/', and split drops trailing empty pieces, so
            // "/sdcard/DCIM/Camera/" ends in "Camera". A path with fewer than two pieces, such as
            // "/", becomes "SD-Card".
            String[] Arrs = fLastPath.split("/");
            fLastPath = "SD-Card";
            if (Arrs.length > 1) {
                fLastPath = Arrs[Arrs.length - 1];
            }
            oInfo.FinalFolderName = fLastPath;

            oInfo.sSampleFileVirtualPath = uploadedCursor.getString(uploadedCursor.getColumnIndex("FileVirtualPath"));
            oInfo.FileNameBase64 = uploadedCursor.getString(uploadedCursor.getColumnIndex("FileNameBase64"));
            oInfo.LastDateModified = uploadedCursor.getLong(uploadedCursor.getColumnIndex("LastDateModified"));
            oInfo.FileLength = uploadedCursor.getLong(uploadedCursor.getColumnIndex("FileLength"));
            oInfo.FileType = uploadedCursor.getInt(uploadedCursor.getColumnIndex("FileType"));
            oInfo.deviceId = uploadedCursor.getString(uploadedCursor.getColumnIndex("DeviceId"));
            oInfo.sSampleFileAbsolutePath = uploadedCursor.getString(uploadedCursor.getColumnIndex("FileAbsolutePath"));
            lstResultFolders.add(oInfo);

            uploadedCursor.moveToNext();
        }
        uploadedCursor.close();

        ArrayList<String> alCameraFolders = new ArrayList<String>(Arrays.asList(G9Constant.CameraFoldersNames));
        String CameraString = mContext.getString(R.string.app_Camera);
        //Remove camera related folders and sort separately
        List<FolderInfo> mAlbumsListCamera = new ArrayList<FolderInfo>();
        // Walking backwards lets remove(i) shift only entries that were already visited. It also
        // puts the camera list in reverse cursor order.
        for (int i = lstResultFolders.size() - 1; i >= 0; i--) {
            FolderInfo album = lstResultFolders.get(i);

            // The constant list is matched case-sensitively, while the localized app_Camera name
            // is matched ignoring case.
            if (alCameraFolders.contains(album.FinalFolderName) || album.FinalFolderName.equalsIgnoreCase(CameraString)) {
                lstResultFolders.remove(i);
                mAlbumsListCamera.add(album);
            }
        }

        //Sort camera related folders by device id, descending
        Collections.sort(mAlbumsListCamera, new Comparator<FolderInfo>() {
            // Null device IDs are replaced with "" on the FolderInfo itself, so those rows carry
            // "" in the DeviceId column. Collections.sort is stable, so folders with equal IDs
            // keep their reversed order.
            public int compare(FolderInfo v1, FolderInfo v2) {
                if (v2.deviceId == null)
                    v2.deviceId = "";
                if (v1.deviceId == null)
                    v1.deviceId = "";
                return v2.deviceId.compareToIgnoreCase(v1.deviceId);
            }
        });

        //Sort folders and add camera folders in front
        Collections.sort(lstResultFolders, new Comparator<FolderInfo>() {
            public int compare(FolderInfo v1, FolderInfo v2) {
                return v1.FinalFolderName.compareToIgnoreCase(v2.FinalFolderName);
            }
        });
        // Inserting at index 0 puts the whole sorted camera list ahead of the alphabetically
        // sorted folders.
        lstResultFolders.addAll(0, mAlbumsListCamera);

        Iterator<FolderInfo> folderIterator = lstResultFolders.iterator();
        while (folderIterator.hasNext()) {
            FolderInfo tmpRow = folderIterator.next();

            // The order of values must match arrColumns exactly, because MatrixCursor assigns them
            // by position.
            mc.addRow(new Object[]{tmpRow.sFolderPath, tmpRow.sSampleFileVirtualPath, tmpRow.FileNameBase64, tmpRow.LastDateModified, tmpRow.FileLength, tmpRow.FileType, tmpRow.FileCount, tmpRow.TableType, tmpRow.rowID, tmpRow.deviceId, tmpRow.sSampleFileAbsolutePath});
        }
        return mc;
    }

    /**
     * The inner query picks the candidate file rows. The outer query groups them by directory and
     * counts each group, and SQLite fills the other selected columns from one row of each group.
     * Unlike getFilesCursor, this method rethrows after logging.
     */
    private Cursor getFoldersCursor(DataBaseHandler.TableType enumType) {
        String selFoldersUploaded = "select *  , ( rtrim(FileAbsolutePath, replace(FileAbsolutePath, '/', '' ) ) ) as FolderPath , Count(*) as FilesCount"
                + " FROM( Select rowid as _id ,"
                + " 1 as TableType,FileVirtualPath , FileNameBase64,LastDateModified,FileLength ,FileType,FileAbsolutePath,DeviceId from uploadedfile"
                + " where filetype in (4,7) and  FileFlags in (0,5)" + " ORDER BY DateCreated , FileVirtualPath )"
                + " group by FolderPath ";

        Log.d(TAQ, selFoldersUploaded);

        try {
            return mDBHandler.runSelectQuery(selFoldersUploaded);
        } catch (Exception ex) {
            mLog.Log(TAG, "Provider_getFoldersCursor", ex);
            throw ex;
        }

    }


    /**
     * Reads a Java-serialized ArrayList of DeviceInfo from the app's private file sourceFileName
     * and writes it as Gson JSON to the path destFileName. Reports the outcome as a single Result
     * row set to "true" or "false".
     */
    public Cursor Provider_CopyDevicesList(String sourceFileName, String destFileName) {
        MatrixCursor mc = new MatrixCursor(new String[]{"Operation", "Result"});

        Gson gson = new Gson();
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Writer output = null;
        try {
            fis = mContext.openFileInput(sourceFileName);
            ois = new ObjectInputStream(fis);
            ArrayList<DeviceInfo> deviceInfos = (ArrayList<DeviceInfo>) ois.readObject();
            String s = gson.toJson(deviceInfos);
            Log.d(TAQ, s);
            File file = new File(destFileName);
            output = new BufferedWriter(new FileWriter(file));
            output.write(s);
            // This row is added only after write returns; the text reaches the file when the
            // writer is closed in the finally block.
            mc.addRow(new Object[]{"Result", "true"});
        } catch (Exception e) {
            // Any failure while opening, deserializing or writing ends here, so the caller sees
            // "false" instead of an exception.
            mc.addRow(new Object[]{"Result", "false"});
            Log.d(TAQ, String.valueOf(e.getMessage()));
        } finally {
            GSUtilities.closeRes(fis);
            GSUtilities.closeRes(ois);
            GSUtilities.closeRes(output);
        }


        return mc;
    }

    /**
     * Selects every column of the rows whose FileFlags is 1; an exception is logged and rethrown.
     */
    public Cursor Provider_GetDeletedFilesList() {
        Cursor staticCursor = null;

        String selFolderStatic = " select * from " + DataBaseHandler.TableType.UPLOADEDFILES.getTableName() + " where FileFlags = 1";
        Log.d(TAQ, selFolderStatic);

        try {
            staticCursor = mDBHandler.runSelectQuery(selFolderStatic);
        } catch (Exception ex) {
            mLog.Log(TAG, "Provider_GetDeletedFilesList", ex);
            throw ex;
        }
        return staticCursor;
    }

    /**
     * Finds the single row with the newest DateCreated whose FileVirtualPath starts with
     * folderPath. '%' is appended to the bound value, so '%' or '_' inside folderPath still act as
     * wildcards. The cursor comes back on its first row, or null on error.
     */
    private Cursor getFolderSampleFile(String folderPath) {
        String selFoldersUploaded = null;
        Cursor uploadCursor = null;

        selFoldersUploaded = " select "
                + "  FileVirtualPath , FileNameBase64,LastDateModified,FileLength ,FileType , FileAbsolutePath, DeviceId from " + DataBaseHandler.TableType.UPLOADEDFILES.getTableName()
                + " where filetype in (4,7) and  FileFlags in (0,5)"
                + " and FileVirtualPath like ? "
                + " Order by DateCreated Desc limit 1 ";

        Log.d(TAQ, selFoldersUploaded);
        String sArrSelection[] = {folderPath + "%"};
        try {
            uploadCursor = mDBHandler.runSelectQueryWithParams(selFoldersUploaded, sArrSelection);
        } catch (Exception ex) {
            mLog.Log(TAG, "Provider_getFoldersCursor", ex);
        }
        if (uploadCursor != null) {
            uploadCursor.moveToFirst();
        }
        return uploadCursor;
    }

    /**
     * Uses the same filters as Provider_getGalleryFiles except the location filter, with the
     * camera-only filter fixed off.
     */
    public Cursor Provider_getLocationsList(long millis, int nFileType, String folderPath, boolean isHightlight) {
        Cursor uploadedCursor = null;
        boolean bshowOnlyCamera = false;

        uploadedCursor = getLocationCursor(DataBaseHandler.TableType.UPLOADEDFILES, bshowOnlyCamera, nFileType, millis, folderPath, isHightlight);
        return uploadedCursor;
    }

    /**
     * The folder filter here is a prefix match on FileVirtualPath written inline with quotes
     * doubled, so no parameters are bound. The projection adds Location and has no computed
     * FolderPath, and rows are ordered only by LastDateModified, newest first. Returns null if the
     * query throws.
     */
    private Cursor getLocationCursor(DataBaseHandler.TableType enumType, boolean bshowOnlyCamera, int nFileType, long millis, String folderPath, boolean isHightlight) {
        Cursor uploadCursor = null;
        String selFoldersUploaded = "";

        String sInMaxMinDate = "";

        if (millis > 0) {
            long lArray[] = GetMinMaxFromMillis(millis);
            sInMaxMinDate = String.format(" and DateCreated between %1$s and %2$s ", lArray[0], lArray[1]);
        }

        /* Get files only or folders and files according to calling */
        String fileType = (nFileType != Enumeration.FolderType.NotSet.ordinal()) ?
                " and FileType = " + nFileType
                : " and FileType in(4,7) ";

        String cameraCondition = "";

        if (bshowOnlyCamera) {
            cameraCondition = " and IsCamera = 1  ";
        }
        // filter by folder
        String filterFolder = "";

        if (!GSUtilities.isNullOrEmpty(folderPath)) {

            filterFolder = " and FileVirtualPath LIKE '" + folderPath.replace("'", "''") + "%'";
        }

        // Filter By Highlight
        String filterhighlight = "";
        if (isHightlight) {
            filterhighlight = " and IsHighlited = 1 ";
        }

        String profection = "Location,FileType,FileNameBase64,LastDateModified,FileAbsolutePath,FileLength,IsHighlited,DeviceId";
        selFoldersUploaded = " select " + profection + " , rowid as _id , "
                + ((enumType.ordinal() == DataBaseHandler.TableType.STOREDB.ordinal()) ? Enumeration.FileFlags.NotUploaded.ordinal() : Enumeration.FileFlags.Uploaded.ordinal())
                + " as TableType"
                + " from " + enumType.getTableName() + " where FileFlags in (0,5)  "
                + (GSUtilities.isNullOrEmpty(sInMaxMinDate) ? " " : sInMaxMinDate) + cameraCondition + fileType + filterFolder + filterhighlight + " ORDER BY LastDateModified  DESC ";

        Log.d(TAQ, selFoldersUploaded);

        try {
            uploadCursor = mDBHandler.runSelectQuery(selFoldersUploaded);
        } catch (Exception ex) {
            mLog.Log(TAG, "getGalleryFiles", ex);
        }
        return uploadCursor;

    }

}
