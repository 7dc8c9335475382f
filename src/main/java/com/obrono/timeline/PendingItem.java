package com.obrono.timeline;

/**
 * A video waiting in the PendingItems table for its thumbnail or transcoded copy to be made and
 * uploaded: the original file, the local file to upload (fileUri), where it goes (fileUrl), and
 * the original's modification date and size.
 */
public class PendingItem {

    public enum PendingType {
        VIDEO_ORIGINAL,
        VIDEO_TRANSCODE,
        VIDEO_NO_TRANSCODE
    }

    private String absolutePath;
    private String fileUri;
    private String fileUrl;
    private String modificationDate;
    private String fileSize;
    private PendingType pendingType;

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public String getFileUri() {
        return fileUri;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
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

    public PendingType getPendingType() {
        return pendingType;
    }

    public void setPendingType(PendingType pendingType) {
        this.pendingType = pendingType;
    }
}
