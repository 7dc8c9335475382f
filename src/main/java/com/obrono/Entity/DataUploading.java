/*
 * Holds upload progress for one folder category: file counts, title and icon resources, a
 * BackupStatus, a sort rank and three sizes. Most setters return this so calls can chain, but the
 * two count setters return void.
 */
package com.obrono.Entity;

import com.obrono.Utility.Enumeration;

public class DataUploading {
    /**
     * Has no setter of its own; only setSortOrder assigns it.
     */
    private Enumeration.FolderType folderType;
    private int numberOfScannedFiles;
    private int numberOfUploadedFiles;
    private int resName;
    private int resDrawableName;
    /**
     * Assigned only by setSortOrder, which derives it from the folder type.
     */
    private int sortOrder;
    private BackupStatus status;
    /**
     * The three sizes start at 0 and are stored as given; nothing here checks that uploaded and
     * current sizes stay within totalCategorySize.
     */
    private long totalCategorySize = 0;
    private long successUploadedSize = 0;
    private long currentUploadingFileSize = 0;


    public int getNumberOfScannedFiles() {
        return numberOfScannedFiles;
    }

    public void setNumberOfScannedFiles(int numberOfScannedFiles) {
        this.numberOfScannedFiles = numberOfScannedFiles;
    }

    public int getNumberOfUploadedFiles() {
        return numberOfUploadedFiles;
    }

    public void setNumberOfUploadedFiles(int numberOfUploadedFiles) {
        this.numberOfUploadedFiles = numberOfUploadedFiles;
    }

    public DataUploading setResName(int resName) {
        this.resName = resName;
        return this;
    }

    public int getResName() {
        return resName;
    }

    public int getResDrawableName() {
        return resDrawableName;
    }

    public DataUploading setResDrawableName(int resDrawableName) {
        this.resDrawableName = resDrawableName;
        return this;
    }

    public BackupStatus getStatus() {
        return status;
    }

    public DataUploading setStatus(BackupStatus status) {
        this.status = status;
        return this;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Sets both the folder type and its rank: Photos through Apps map to 0 through 11 in listing
     * order, so Contacts gives 4, and any other type gives 100 so it sorts after them. A null type
     * throws NullPointerException at the switch, after folderType has already been assigned.
     */
    public DataUploading setSortOrder(Enumeration.FolderType type) {
        this.folderType = type;
        int c;
        switch (folderType) {
            case Photos:
                c = 0;
                break;
            case Video:
                c = 1;
                break;
            case Music:
                c = 2;
                break;
            case Documents:
                c = 3;
                break;
            case Contacts:
                c = 4;
                break;
            case SMS:
                c = 5;
                break;
            case CallLog:
                c = 6;
                break;
            case Calendars:
                c = 7;
                break;
            case BookMark:
                c = 8;
                break;
            case Settings:
                c = 9;
                break;
            case SmartApps:
                c = 10;
                break;
            case Apps:
                c = 11;
                break;
            default:
                c = 100;
        }

        this.sortOrder = c;
        return this;
    }

    public long getTotalCategorySize() {
        return totalCategorySize;
    }

    public DataUploading setTotalCategorySize(long totalCategorySize) {
        this.totalCategorySize = totalCategorySize;
        return this;
    }

    public long getSuccessUploadedSize() {
        return successUploadedSize;
    }

    public DataUploading setSuccessUploadedSize(long successUploadedSize) {
        this.successUploadedSize = successUploadedSize;
        return this;
    }

    public long getCurrentUploadingFileSize() {
        return currentUploadingFileSize;
    }

    public DataUploading setCurrentUploadingFileSize(long currentUploadingFileSize) {
        this.currentUploadingFileSize = currentUploadingFileSize;
        return this;
    }

    /**
     * Null until setSortOrder has run.
     */
    public Enumeration.FolderType getFolderType() {
        return folderType;
    }
}
