package com.obrono.intelli.entities.DiscoverObjects;

import com.google.gson.annotations.SerializedName;

/**
 * One file of a DeleteFiles request, written as JSON.
 */
public class G9DeleteFileObject {

    @SerializedName("FileID")
    private Long fileID;
    @SerializedName("MachineGUID")
    private String machineGUID;
    @SerializedName("FileGUID")
    private String fileGuid;
    @SerializedName("FileFlags")
    private long fileFlag;
    @SerializedName("FilePath")
    private String filePath;
    @SerializedName("UserID")
    private Long userID;
    @SerializedName("FileCost")
    private Long fileCost;
    @SerializedName("FileType")
    private Integer fileType;
    @SerializedName("FramesCount")
    private Integer frameCount;

    public void setFileID(Long fileID) { this.fileID = fileID; }
    public void setMachineGUID(String machineGUID) { this.machineGUID = machineGUID; }
    public void setFileGuid(String fileGuid) { this.fileGuid = fileGuid; }
    public void setFileFlag(long fileFlag) { this.fileFlag = fileFlag; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public void setUserID(Long userID) { this.userID = userID; }
    public void setFileCost(Long fileCost) { this.fileCost = fileCost; }
    public void setFileType(Integer fileType) { this.fileType = fileType; }
    public void setFrameCount(Integer frameCount) { this.frameCount = frameCount; }
}
