package com.obrono.intelli.entities.UploadObjects;

import android.content.Context;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.enumerations.Enumeration;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One data type's part of a backup run: the files the scan found pending, how many were uploaded
 * and how far the upload (or, for contacts, messages, call logs and calendars, the export) is.
 */
public class G9UploadObject implements Serializable {

    private Enumeration.FileType folderType;
    private int sortOrder;
    private Enumeration.UploadObjectStatus currentStatus = Enumeration.UploadObjectStatus.PRE_SCAN;
    private long objectSize;
    private int objectCount;
    private int uploadedCount;
    private long categoryProgress;
    private long fileProgress;
    private int exportProgress;
    private ArrayList<FileInfo> pendingFileList = new ArrayList<>();

    public G9UploadObject(Enumeration.FileType folderType, int sortOrder) {
        this.folderType = folderType;
        this.sortOrder = sortOrder;
    }

    public Enumeration.FileType getFolderType() { return folderType; }
    public void setFolderType(Enumeration.FileType folderType) { this.folderType = folderType; }
    public int getSortOrder() { return sortOrder; }
    public int getNameResID() { return folderType.getResStringId(); }
    public int getDrawableResID() { return folderType.getResColoredImageId(); }
    public Enumeration.UploadObjectStatus getCurrentStatus() { return currentStatus; }
    public void setCurrentStatus(Enumeration.UploadObjectStatus currentStatus) { this.currentStatus = currentStatus; }
    public long getObjectSize() { return objectSize; }
    public void setObjectSize(long objectSize) { this.objectSize = objectSize; }
    public int getObjectCount() { return objectCount; }
    public void setObjectCount(int objectCount) { this.objectCount = objectCount; }
    public int getUploadedCount() { return uploadedCount; }
    public void setUploadedCount(int uploadedCount) { this.uploadedCount = uploadedCount; }
    public long getCategoryProgress() { return categoryProgress; }
    public void setCategoryProgress(long categoryProgress) { this.categoryProgress = categoryProgress; }
    public void setFileProgress(long fileProgress) { this.fileProgress = fileProgress; }
    public void setExportProgress(int exportProgress) { this.exportProgress = exportProgress; }
    public ArrayList<FileInfo> getPendingFileList() { return pendingFileList; }
    public void setPendingFileList(ArrayList<FileInfo> pendingFileList) { this.pendingFileList = pendingFileList; }

    /** Percent done: the export's own progress while exporting, else the bytes uploaded of all. */
    public int getProgressPercentage() {
        switch (currentStatus) {
            case PRE_EXPORTING:
            case BEING_EXPORTED:
                return exportProgress;
            case FINISHED_EXPORTING:
            case UPLOAD_FINISHED:
            case NO_CHANGE:
                return 100;
            default:
                if (objectSize <= 0) {
                    return 0;
                }
                return (int) Math.min(100, ((categoryProgress + fileProgress) * 100) / objectSize);
        }
    }

    public boolean isUploadObjectBackupFinished() {
        return currentStatus == Enumeration.UploadObjectStatus.UPLOAD_FINISHED
                || currentStatus == Enumeration.UploadObjectStatus.NO_CHANGE;
    }

    public String getCurrentStatusString(Context context) {
        switch (currentStatus) {
            case PRE_SCAN:
            case BEING_SCANNED:
                return context.getString(R.string.upload_status_scanning);
            case SCAN_FINISHED:
            case PRE_UPLOAD:
                return context.getString(R.string.upload_status_waiting);
            case BEING_UPLOADED:
                return context.getString(R.string.upload_status_uploading, uploadedCount, objectCount);
            case PRE_EXPORTING:
            case BEING_EXPORTED:
                return context.getString(R.string.upload_status_exporting, exportProgress);
            case FINISHED_EXPORTING:
                return context.getString(R.string.upload_status_exported);
            case NO_CHANGE:
                return context.getString(R.string.upload_status_no_change);
            default:
                return context.getString(R.string.upload_status_finished);
        }
    }
}
