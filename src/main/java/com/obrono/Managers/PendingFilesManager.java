/*
 * Checks scanned media files against files already pending and already uploaded, and queues the
 * accepted ones for the store database in batches. start must run first: it sets a counter to zero
 * for each of the four folder types, opens the database connection and creates the pending map,
 * keyed by each file's base64 name. addMediaFile checks a file, adds its duration, creation date,
 * camera flag and photo location if accepted, then counts and queues it. finish reports
 * NO_BACKUP_CHANGE for selected categories that gained no files and writes whatever is still
 * pending. The uploaded-files map is shared with the caller and is edited in place.
 */
package com.obrono.Managers;

import android.content.Context;
import android.support.annotation.Nullable;

import com.obrono.Entity.BackupStatus;
import com.obrono.Entity.G9File;
import com.obrono.GService.BackupService;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.Enumeration.FolderType;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.StorageUtil;
import com.obrono.Utility.UserExtensionsUtil;
import com.obrono.interfaces.UploadDataChangedListener;
import com.obrono.timeline.G9MediaDetails;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PendingFilesManager {

    private DataStorage mDataStorage;
    private Context mContext;
    private UploadDataChangedListener mListener;
    private G9MediaDetails mMediaDetails;
    private HashMap<String, G9File> mMapPendingFiles;
    private HashMap<String, G9File> mMapUploadedFiles;
    private HashMap<FolderType, Integer> mNumberOfScannedFiles;

    public PendingFilesManager(Context context, @Nullable UploadDataChangedListener listener) {
        mContext = context;
        mListener = listener;
        mDataStorage = new DataStorage(mContext);
        mMediaDetails = G9MediaDetails.getInstance(mContext);
    }

    public void start() {
        mNumberOfScannedFiles = new HashMap<>();
        mNumberOfScannedFiles.put(FolderType.Photos, 0);
        mNumberOfScannedFiles.put(FolderType.Video, 0);
        mNumberOfScannedFiles.put(FolderType.Music, 0);
        mNumberOfScannedFiles.put(FolderType.Documents, 0);
        mDataStorage.openDBConnection();
        mMapPendingFiles = new HashMap<>();
    }

    public void addMediaFile(G9File oG9File) {
        if (isMediaFileReadyToBackup(oG9File)) {
            addFileToUploadStore(oG9File);
        }
    }

    /**
     * A category gets NO_BACKUP_CHANGE when it is selected and no file of its type was queued
     * since start, even if files were found but all of them were rejected.
     */
    public void finish() {
        List<FolderType> folderTypeSelected = BackUpManager.getFolderTypeSelected(mContext);

        if (mNumberOfScannedFiles.get(Enumeration.FolderType.Photos) == 0 && folderTypeSelected.contains(FolderType.Photos) && mListener != null) {
            mListener.OnDataTypeStatusChanged(Enumeration.FolderType.Photos, BackupStatus.NO_BACKUP_CHANGE);
        }
        if (mNumberOfScannedFiles.get(Enumeration.FolderType.Video) == 0 && folderTypeSelected.contains(FolderType.Video) && mListener != null) {
            mListener.OnDataTypeStatusChanged(FolderType.Video, BackupStatus.NO_BACKUP_CHANGE);
        }
        if (mNumberOfScannedFiles.get(FolderType.Music) == 0 && folderTypeSelected.contains(FolderType.Music) && mListener != null) {
            mListener.OnDataTypeStatusChanged(FolderType.Music, BackupStatus.NO_BACKUP_CHANGE);
        }

        if (mNumberOfScannedFiles.get(FolderType.Documents) == 0 && folderTypeSelected.contains(FolderType.Documents) && mListener != null) {
            mListener.OnDataTypeStatusChanged(FolderType.Documents, BackupStatus.NO_BACKUP_CHANGE);
        }

        // The final write is skipped if the service has stopped, and the next start then replaces
        // the map.
        if (BackupService.isServiceRunning() && mMapPendingFiles != null && !mMapPendingFiles.isEmpty()) {
            mDataStorage.bAddBulkFiles(mMapPendingFiles, DataBaseHandler.TableType.STOREDB);
            mMapPendingFiles.clear();
        }
    }

    /**
     * Returns false for a file already pending with the same modified time. It also returns false
     * when an upload at the alternative path is already flagged RootChanged or gets flagged now,
     * and when an upload under the file's own key has an equal modified time or an equal length. A
     * pending entry under the same key with a different time, or under the alternative path with
     * an equal length, is removed from both the map and the store table, so the file is queued
     * again.
     */
    private boolean isMediaFileReadyToBackup(G9File oG9File) {
        String alternative = GSUtilities.getAlternativePath(oG9File);
        if (mMapPendingFiles.containsKey(oG9File.getFileNameBase64())) {
            if (mMapPendingFiles.get(oG9File.getFileNameBase64()).lastModified() == oG9File.lastModified()) {
                return false;
            } else {
                mMapPendingFiles.remove(oG9File.getFileNameBase64());
                mDataStorage.vDeleteItem(oG9File, DataBaseHandler.TableType.STOREDB);
            }
        } else if (mMapPendingFiles.containsKey(alternative) && oG9File.length() == mMapPendingFiles.get(alternative).getFileLength()) {
            G9File alternativeFile = mMapPendingFiles.remove(alternative);
            mDataStorage.vDeleteItem(alternativeFile, DataBaseHandler.TableType.STOREDB);
        }
        if (mMapUploadedFiles.containsKey(alternative)) {
            if (mMapUploadedFiles.get(alternative).getFileFlags() == Enumeration.FileFlags.RootChanged.ordinal()) {
                return false;
            }
            if (oG9File.getFileVirtualPath().equals(mMapUploadedFiles.get(alternative).getFileVirtualPath()) &&
                    oG9File.length() == mMapUploadedFiles.get(alternative).getFileLength()) {
                // An upload at the alternative path with the same virtual path and length counts
                // as moved: a copy flagged RootChanged replaces the stored row, and this file is
                // not queued.
                G9File renamedFile = mMapUploadedFiles.get(alternative).clone();
                renamedFile.setFileFlags(Enumeration.FileFlags.RootChanged.ordinal());
                mDataStorage.vUpdateItem(mMapUploadedFiles.get(alternative), renamedFile, DataBaseHandler.TableType.UPLOADEDFILES);
                return false;
            }
        }
        if (mMapUploadedFiles.containsKey(oG9File.getFileNameBase64())) {
            G9File uploadedFile = mMapUploadedFiles.get(oG9File.getFileNameBase64());
            // A stored length of 0 is filled from this file and written back. The map entry is
            // changed in place, so the length check below sees the new value. Example: stored
            // length 0, current length 4096; the stored length becomes this file's getFileLength,
            // and if that equals length() the file is rejected even though its time changed.
            if (uploadedFile.getFileLength() == 0) {
                uploadedFile.setFileLength(oG9File.getFileLength());
                mDataStorage.vUpdateItem(oG9File, uploadedFile, DataBaseHandler.TableType.UPLOADEDFILES);
            }
            // Stored dates are strings, so the timestamp is compared as its decimal text, for
            // example 1500 against "1500".
            if (mMapUploadedFiles.get(oG9File.getFileNameBase64()).getLastDateModified().equals(String.valueOf(oG9File.lastModified()))) {
                return false;
            } else if (mMapUploadedFiles.get(oG9File.getFileNameBase64()).getFileLength() == oG9File.length()) {
                return false;
            }
        }
        return true;
    }

    private void addFileToUploadStore(G9File file) {
        // Files whose lower-cased path is in the delete table, or whose length is 0, are never
        // queued or counted.
        if (!mDataStorage.isFileExistInDeleteTable(file.getPath().toLowerCase(Locale.getDefault())) && file.length() != 0) {
            try {
                mMediaDetails.setFile(file);
                file.setDuration(mMediaDetails.getDuration());
                // The stored modified date is parsed as a long. A non-numeric value throws, and
                // the catch below drops the file before it is counted.
                file.setDateCreated(Long.valueOf(file.getLastDateModified()));
                file.setIsCamera(StorageUtil.isCameraFile(file.getPath()));
                if (UserExtensionsUtil.isPhoto(mContext, file.getName())) {
                    String location = mMediaDetails.getLocation();
                    if (location == null) location = "";
                    file.setLocation(location);
                }
                // The file type is a FolderType ordinal; the counter and the scanning-count
                // callback both use the running total since start.
                Enumeration.FolderType oType = Enumeration.FolderType.values()[file.getFileType()];
                mNumberOfScannedFiles.put(oType, mNumberOfScannedFiles.get(oType) + 1);

                if (mListener != null) {
                    mListener.OnScanningCountChanged(oType, mNumberOfScannedFiles.get(oType));
                }
                mMapPendingFiles.put(file.getFileNameBase64(), file);
                // Flush pending files to the store database in small batches
                if (mMapPendingFiles.size() > 10) {
                    // A write happens when the eleventh distinct key arrives; a repeated key
                    // overwrites its entry and does not grow the map. Because the map is cleared
                    // after each write, later duplicate checks see only files added since that
                    // write.
                    mDataStorage.bAddBulkFiles(mMapPendingFiles, DataBaseHandler.TableType.STOREDB);
                    mMapPendingFiles.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The caller's map is kept by reference, so length fills made during the checks show up in it.
     */
    public void setMapUploadedFile(final HashMap<String, G9File> mapUploadedFile) {
        this.mMapUploadedFiles = mapUploadedFile;
    }
}
