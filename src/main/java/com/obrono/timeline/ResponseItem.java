package com.obrono.timeline;

/**
 * One backed-up file as listed by the server's GetAllDevicesPath (JSON) and as read from the local
 * uploaded-files table, for matching the two during migration.
 */
public class ResponseItem {

    public String absolutePath;
    public String fileNameBase64;
    public String modifiedDate;
    public String fileLength;
    public String deviceId;
    public String duration;
}
