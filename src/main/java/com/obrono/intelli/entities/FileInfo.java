package com.obrono.intelli.entities;

import com.obrono.intelli.enumerations.Enumeration;

import java.io.Serializable;

/**
 * A phone file that the scanner found for a backup, and its upload state: where it goes on the
 * server (its path, and that path in Base64, the key of the uploaded and pending tables), its
 * hash, and the next chunk to send. Files go up in chunks of CHUNK_SIZE bytes.
 */
public class FileInfo implements Serializable {

    public static final long CHUNK_SIZE = 8388608L;

    private String fileName = "";
    private String filePath = "";
    private Enumeration.FileType fileType = Enumeration.FileType.NotSet;
    private String serverPath = "";
    private String serverPathBase64 = "";
    private String fileParentDirectory = "";
    private long fileSize;
    private long lastDateModified;
    private String fileGUID = "";
    private boolean duplicateOnServer;
    private String fileIDOnServer = "";
    private String downloadURL = "";
    private String largeThumbURL = "";
    private String mediumThumbURL = "";
    private String transcodedAudioURL = "";
    private String transcodedVideoSdURL = "";
    private long fileFlags;
    private long fileAndroidFlags;
    private int currentChunkOffset;
    private boolean priorityFile;

    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public Enumeration.FileType getFileType() { return fileType; }
    public void setFileType(Enumeration.FileType fileType) { this.fileType = fileType; }
    public Enumeration.FileType getFileTypeEnum() { return fileType; }
    public void setFileTypeEnum(Enumeration.FileType fileType) { this.fileType = fileType; }
    public String getServerPath() { return serverPath; }
    public void setServerPath(String serverPath) { this.serverPath = serverPath; }
    public String getServerPathBase64() { return serverPathBase64; }
    public void setServerPathBase64(String serverPathBase64) { this.serverPathBase64 = serverPathBase64; }
    public String getFileParentDirectory() { return fileParentDirectory; }
    public void setFileParentDirectory(String fileParentDirectory) { this.fileParentDirectory = fileParentDirectory; }
    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public long getLastDateModified() { return lastDateModified; }
    public void setLastDateModified(long lastDateModified) { this.lastDateModified = lastDateModified; }
    public String getFileGUID() { return fileGUID; }
    public void setFileGUID(String fileGUID) { this.fileGUID = fileGUID; }
    public boolean isDuplicateOnServer() { return duplicateOnServer; }
    public void setDuplicateOnServer(boolean duplicateOnServer) { this.duplicateOnServer = duplicateOnServer; }
    public String getFileIDOnServer() { return fileIDOnServer; }
    public void setFileIDOnServer(String fileIDOnServer) { this.fileIDOnServer = fileIDOnServer; }
    public String getDownloadURL() { return downloadURL; }
    public void setDownloadURL(String downloadURL) { this.downloadURL = downloadURL; }
    public String getLargeThumbURL() { return largeThumbURL; }
    public void setLargeThumbURL(String largeThumbURL) { this.largeThumbURL = largeThumbURL; }
    public String getMediumThumbURL() { return mediumThumbURL; }
    public void setMeduimThumbURL(String mediumThumbURL) { this.mediumThumbURL = mediumThumbURL; }
    public void setTranscodedAudioURL(String url) { this.transcodedAudioURL = url; }
    public void setTranscodedVideoSdURL(String url) { this.transcodedVideoSdURL = url; }
    public long getFileFlags() { return fileFlags; }
    public void setFileFlags(long fileFlags) { this.fileFlags = fileFlags; }
    public long getFileAndroidFlags() { return fileAndroidFlags; }
    public void setFileAndroidFlags(long fileAndroidFlags) { this.fileAndroidFlags = fileAndroidFlags; }
    public int getCurrentChunkOffset() { return currentChunkOffset; }
    public void setCurrentChunkOffset(int currentChunkOffset) { this.currentChunkOffset = currentChunkOffset; }
    public boolean isPriorityFile() { return priorityFile; }
    public void setPriorityFile(boolean priorityFile) { this.priorityFile = priorityFile; }

    /** Chunks the file is sent in; an empty file still goes as one chunk. */
    public int getChunkCount() {
        return (int) Math.max(1, (fileSize + CHUNK_SIZE - 1) / CHUNK_SIZE);
    }
}
