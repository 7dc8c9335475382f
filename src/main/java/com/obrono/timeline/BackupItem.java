/*
 * Holds one backup record passed between the timeline code and the exported-data table. Counts and
 * timestamps are kept as strings so they can be stored and matched as text. Callers build it from
 * strings or from numbers, and the database reader fills id, file type, timestamp and list JSON
 * from a stored row.
 */
package com.obrono.timeline;

public class BackupItem {
    /**
     * Stays 0 unless setId is called, which the exported-data reader does from the table's
     * autoincrement key.
     */
    private int id;
    private String fileType;
    private String count;
    private String timestamp;
    private String filePath;
    private boolean isUpload;
    private String sample;
    private String listJson;

    private boolean isDeleted;

    /**
     * Upload and deletion flags use their own "1"/"0" codes: "0" means uploaded in this pair but
     * deleted in the next, so read each flag only with its own constants.
     */
    public static final String FILE_NOT_UPLOADED = "1";
    public static final String FILE_UPLOADED = "0";

    public static final String FILE_DELETED = "0";
    public static final String FILE_NOT_DELETED = "1";

    /**
     * Type codes stored in the file_type column and matched by string equality in the
     * exported-data queries.
     */
    public static final String MEDIA_TYPE = "1";
    public static final String SMS_TYPE = "2";
    public static final String CONTACT_TYPE = "3";
    public static final String CALL_LOG_TYPE = "4";

    public BackupItem() {

    }

    public BackupItem(String fileType, String count, String timestamp, String filePath, boolean checkUpload, String sample) {
        this.fileType = fileType;
        this.count = count;
        this.timestamp = timestamp;
        this.filePath = filePath;
        this.isUpload = checkUpload;
        this.sample = sample;
        // A new item always starts as not deleted; id and listJson stay unset until their setters
        // run.
        this.isDeleted = false;
    }

    /**
     * Numbers are converted with String.valueOf, so count 5 and timestamp 1234 become "5" and
     * "1234".
     */
    public BackupItem(String fileType, int count, long timestamp, String filePath, boolean checkUpload, String sample) {
        this(fileType, String.valueOf(count), String.valueOf(timestamp), filePath, checkUpload, sample);
    }

    public int getId() {
        return id;
    }

    public String getFileType() {
        return fileType;
    }

    public String getCount() {
        return count;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public String getSample() {
        return sample;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setSample(String sample) {
        this.sample = sample;
    }

    public String getListJson() {
        return listJson;
    }

    public void setListJson(String listJson) {
        this.listJson = listJson;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public boolean isDeleted() {
        return isDeleted;
    }
}
