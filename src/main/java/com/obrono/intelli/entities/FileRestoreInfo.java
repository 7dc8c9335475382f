/*
 * Plain holder of a file's ID, modification date and size, all kept as strings with no parsing or
 * checks.
 */
package com.obrono.intelli.entities;

public class FileRestoreInfo {
    private String fileId;
    private String modificationDate;
    /**
     * Kept as text, so callers must parse it before using it as a number.
     */
    private String fileSize;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String id) {
        this.fileId = id;
    }

    public String getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(String modificationDate) {
        this.modificationDate = modificationDate;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }
}
