/*
 * Scans the device's MediaStore for files to back up, and computes counts and sizes for each
 * category. scan runs one MediaStore query for each selected category (Photos, Video, Music,
 * Documents), turns each row into a G9File and hands it to a PendingFilesManager. Those calls sit
 * between that manager's start and finish. The map of already uploaded files must be set with
 * setMapUploadedFile before scan, because it is forwarded to the pending manager, which looks up
 * every candidate in it. calculateMediaInfo runs count and sum queries through the same query
 * builder and fills the four arrays the getters return.
 */
package com.obrono.Managers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;

import com.obrono.Entity.BackupStatus;
import com.obrono.Entity.G9File;
import com.obrono.GService.BackupService;
import com.obrono.Utility.CursorUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.Enumeration.FolderType;
import com.obrono.Utility.MimiTypeUtil;
import com.obrono.Utility.SQLUtil;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.UserExtensionsUtil;
import com.obrono.interfaces.UploadDataChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaScannerNormalManager {

    private Context mContext;
    private PendingFilesManager mPendingFilesManager;
    private UploadDataChangedListener mListener;
    /**
     * Totals for each category; calculateMediaInfo writes slots 3 (photos), 4 (video), 6 (music)
     * and 7 (documents), and the other slots stay 0.
     */
    private Integer arFileCount[] = new Integer[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private Long arFileSize[] = new Long[]{(long) 0, (long) 0, (long) 0, (long) 0, (long) 0, (long) 0, (long) 0, (long) 0, (long) 0, (long) 0, (long) 0};
    /**
     * The second index 0 holds the figure over all matching files and index 1 the figure for paths
     * containing DCIM; only rows 3 and 4 are ever written.
     */
    private Integer arSubFileCount[][] = new Integer[][]{{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
    private Long arSubFileSize[][] = new Long[][]{{(long) 0, (long) 0}, {(long) 0, (long) 0}, {(long) 0, (long) 0}, {(long) 0, (long) 0}, {(long) 0, (long) 0}, {(long) 0, (long) 0}, {(long) 0, (long) 0}, {(long) 0, (long) 0}, {(long) 0, (long) 0}, {(long) 0, (long) 0}, {(long) 0, (long) 0}};
    private HashMap<String, G9File> mMapUploadedFile;

    public MediaScannerNormalManager(Context context, @Nullable UploadDataChangedListener listener) {
        mContext = context;
        mListener = listener;
        // The pending manager reports to the same listener, so scan counts for each file and the
        // status of each category arrive through one callback.
        mPendingFilesManager = new PendingFilesManager(mContext, mListener);
    }

    /**
     * Categories are scanned in a fixed order: Photos, Video, Music, Documents. For Photos and
     * Video a preference decides whether the query is narrowed to DCIM paths. finish must follow
     * the last category so that remaining pending files are written and categories that gained
     * nothing are reported.
     */
    public void scan() {
        mPendingFilesManager.start();
        // Set after start and before any addMediaFile call, because each candidate is checked
        // against this map.
        mPendingFilesManager.setMapUploadedFile(mMapUploadedFile);
        List<FolderType> folderTypeSelected = BackUpManager.getFolderTypeSelected(mContext);
        if (folderTypeSelected.contains(FolderType.Photos)) {
            scanCategory(FolderType.Photos, SharedPrefUtil.isBackupPhotoCamera(mContext));
        }
        if (folderTypeSelected.contains(FolderType.Video)) {
            scanCategory(FolderType.Video, SharedPrefUtil.isBackupVideoCamera(mContext));
        }

        if (folderTypeSelected.contains(FolderType.Music)) {
            scanCategory(FolderType.Music);
        }

        if (folderTypeSelected.contains(FolderType.Documents)) {
            scanCategory(FolderType.Documents);
        }
        mPendingFilesManager.finish();
    }

    private void scanCategory(FolderType folderType) {
        scanCategory(folderType, false);
    }

    private void scanCategory(FolderType folderType, boolean isDcim) {
        if (mListener != null) {
            mListener.OnDataTypeStatusChanged(folderType, BackupStatus.SCANNING);
        }
        Log.d("Time h category ", " = " + folderType.name());
        // The whole category is skipped when the backup service is not running. The loop below
        // rechecks before each row, so a stop during the scan ends it early; rows already handed
        // over wait for finish.
        if (BackupService.isServiceRunning()) {
            Cursor cursor = query(folderType, isDcim);
            // An empty result still reports SCANNER_FINISHED. The do-while reads the current row
            // before moving, so the cursor must already sit on the first row here.
            if (CursorUtil.isEmpty(cursor)) {
                if (cursor != null) cursor.close();
                if (mListener != null) {
                    mListener.OnDataTypeStatusChanged(folderType, BackupStatus.SCANNER_FINISHED);
                }
                return;
            }
            // The column index of the file path is looked up once and reused for every row.
            int path_column = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            do {
                if (!BackupService.isServiceRunning()) break;
                G9File oG9File = G9File.getMediaG9File(mContext, cursor, path_column);
                mPendingFilesManager.addMediaFile(oG9File);
            } while (cursor.moveToNext());
            cursor.close();
            if (mListener != null) {
                mListener.OnDataTypeStatusChanged(folderType, BackupStatus.SCANNER_FINISHED);
            }
        }
    }

    /**
     * Order does not matter here: each step writes only its own slots, using twelve separate count
     * and sum queries in all.
     */
    public void calculateMediaInfo() {
        calculatePhotosCounts();
        calculatePhotosSize();
        calculateVideoCounts();
        calculateVideoSize();
        arFileCount[6] = getCount(FolderType.Music);
        arFileSize[6] = getSize(FolderType.Music);
        arFileCount[7] = getCount(FolderType.Documents);
        arFileSize[7] = getSize(FolderType.Documents);
    }

    private void calculatePhotosCounts() {
        arSubFileCount[3][0] = getCount(Enumeration.FolderType.Photos);
        arSubFileCount[3][1] = getCount(FolderType.Photos, true);
        // The headline photo count uses the figure for all paths, not the DCIM-only one.
        arFileCount[3] = arSubFileCount[3][0];
    }

    private void calculatePhotosSize() {
        arSubFileSize[3][0] = getSize(Enumeration.FolderType.Photos);
        arSubFileSize[3][1] = getSize(FolderType.Photos, true);
        arFileSize[3] = arSubFileSize[3][0];
    }

    private void calculateVideoCounts() {
        arSubFileCount[4][0] = getCount(Enumeration.FolderType.Video);
        arSubFileCount[4][1] = getCount(FolderType.Video, true);
        arFileCount[4] = arSubFileCount[4][0];
    }

    private void calculateVideoSize() {
        arSubFileSize[4][0] = getSize(Enumeration.FolderType.Video);
        arSubFileSize[4][1] = getSize(FolderType.Video, true);
        arFileSize[4] = arSubFileSize[4][0];
    }

    public int getCount(FolderType type) {
        return getCount(type, false);
    }

    /**
     * Reads the single count(_id) value from the first row; a null or empty cursor, or any
     * exception, gives 0.
     */
    public int getCount(FolderType type, boolean fromDCIM) {
        int count = 0;
        try {
            Cursor cursor = query(type, fromDCIM, true, false);
            if (!CursorUtil.isEmpty(cursor)) count = cursor.getInt(0);
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public Long getSize(FolderType type) {
        return getSize(type, false);
    }

    /**
     * Reads the single sum(size) value; a null or empty cursor, or any exception, gives 0.
     */
    public Long getSize(FolderType type, boolean fromDCIM) {
        Long size = (long) 0;
        try {
            Cursor cursor = query(type, fromDCIM, false, true);
            if (!CursorUtil.isEmpty(cursor)) size = cursor.getLong(0);
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    private Cursor query(FolderType type) {
        return query(type, false);
    }

    private Cursor query(FolderType type, boolean fromDCIM) {
        return query(type, fromDCIM, false, false);
    }

    /**
     * Builds "media_type=? AND _data NOT LIKE ? AND mime_type IN ..." and, when fromDCIM is set,
     * adds "AND _data LIKE ?". Arguments are added in that same order, so the IN clause from
     * SQLUtil must carry its mime types inline rather than as placeholders. Example: Video with
     * fromDCIM passes MEDIA_TYPE_VIDEO as a string, then "%G Cloud%", then "%DCIM%". This drops
     * every path containing "G Cloud" and keeps only paths containing "DCIM".
     */
    private Cursor query(FolderType type, boolean fromDCIM, boolean getCount, boolean getSize) {
        Uri Images = MediaStore.Files.getContentUri("external");
        int mediaType = getMediaType(type);
        List<String> mediaExtensions = getMediaExtensions(type);
        String projection[] = getProjection(getCount, getSize);
        String mStatement_In = SQLUtil.getINStatement(MimiTypeUtil.getMimiTypes(mediaExtensions));
        String selection_mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
        String selection_isDCIM = MediaStore.MediaColumns.DATA + " LIKE ? ";
        String selection_isGCloud = MediaStore.MediaColumns.DATA + " NOT LIKE ? ";
        String selection_mimeType = MediaStore.Files.FileColumns.MIME_TYPE + mStatement_In;
        StringBuilder selection = new StringBuilder();
        selection.append(selection_mediaType);
        selection.append(" AND ").append(selection_isGCloud);
        selection.append(" AND ").append(selection_mimeType);
        if (fromDCIM) {
            selection.append(" AND ").append(selection_isDCIM);
        }

        List<String> whereValueList = new ArrayList<>();
        whereValueList.add(String.valueOf(mediaType));
        whereValueList.add("%G Cloud%");
        if (fromDCIM) {
            whereValueList.add("%DCIM%");
        }

        // No sort order is passed, so rows arrive in whatever order the provider returns them.
        return mContext.getContentResolver().query(Images, projection, selection.toString(), whereValueList.toArray(
                new String[whereValueList.size()]), null);
    }

    /**
     * getCount wins when both flags are set. With neither flag, the three row columns are
     * returned: path, size and date modified.
     */
    private String[] getProjection(boolean getCount, boolean getSize) {
        String projection[] = new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED,};
        String projectionGetCount[] = new String[]{"count(" + MediaStore.Files.FileColumns._ID + ")"};
        String projectionGetSize[] = new String[]{"sum(" + MediaStore.MediaColumns.SIZE + ")"};
        if (getCount) projection = projectionGetCount;
        if (!getCount && getSize) projection = projectionGetSize;
        return projection;
    }

    /**
     * Documents, and any type without a case, keep 0, which is MediaStore's MEDIA_TYPE_NONE. Among
     * those rows, documents are then picked by mime type alone.
     */
    private int getMediaType(FolderType type) {
        int mediaType = 0;
        switch (type) {
            case Photos:
                mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                break;
            case Video:
                mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                break;
            case Music:
                mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
                break;
        }
        return mediaType;
    }

    /**
     * A type without a case gives an empty list, which is passed unchanged to the mime-type
     * lookup.
     */
    private ArrayList<String> getMediaExtensions(FolderType type) {
        ArrayList<String> extensions = new ArrayList<>();
        switch (type) {
            case Photos:
                extensions = UserExtensionsUtil.getImageExtensions(mContext);
                break;
            case Video:
                extensions = UserExtensionsUtil.getVideoExtensions(mContext);
                break;
            case Music:
                extensions = UserExtensionsUtil.getMusicExtensions(mContext);
                break;
            case Documents:
                extensions = UserExtensionsUtil.getDocumentExtensions(mContext);
                break;
        }
        return extensions;
    }

    /**
     * Returns the array itself, so it shows the values from the latest calculateMediaInfo call,
     * and all zeros before the first call.
     */
    public Integer[] getArFileCount() {
        return arFileCount;
    }

    public Long[] getArFileSize() {
        return arFileSize;
    }

    public Integer[][] getArSubFileCount() {
        return arSubFileCount;
    }

    public Long[][] getArSubFileSize() {
        return arSubFileSize;
    }

    /**
     * The map is only stored here; it reaches the pending manager on the next scan call.
     */
    public void setMapUploadedFile(final HashMap<String, G9File> mapUploadedFile) {
        this.mMapUploadedFile = mapUploadedFile;
    }
}
