package com.obrono.intelli.entities.RestoreObjects;

import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.PermissionUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A backed-up file or folder as the restore screens list it: where it is on the server
 * ("storage/category/path": storage 1 is the phone's own storage, 2 its SD card), where it goes on
 * the phone, its download link and thumbnails, and the state of its restore.
 */
public class G9RestoreObject implements Serializable {

    private String objectName = "";
    private String displayName = "";
    private String localPath = "";
    private String serverPath = "";
    private String downloadLink = "";
    private String fileIDOnServer = "";
    private String largeThumbURL = "";
    private String mediumThumbURL = "";
    private String vedioThumbUrl = "";
    private String extraData = "";
    private Enumeration.FileType fileType = Enumeration.FileType.NotSet;
    private long objectSize;
    private long modificationDate;
    private int versionNo = -1;
    private long fileFlags;
    private boolean isSelected;
    private boolean isSystemFile;
    private boolean isFavorite;
    private boolean isExportedType;
    private int drawableResID;
    private long restoreJobDate;
    private Enumeration.RestoreResult restoreResult = Enumeration.RestoreResult.values()[0];
    private ArrayList<PermissionUtil.GPermissions> objectPermissions = new ArrayList<>();

    public String getObjectName() { return objectName; }
    public void setObjectName(String objectName) { this.objectName = objectName; }
    public String getDisplayName() { return displayName == null || displayName.isEmpty() ? objectName : displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }
    public String getServerPath() { return serverPath; }
    public void setServerPath(String serverPath) { this.serverPath = serverPath; }
    public String getDownloadLink() { return downloadLink; }
    public void setDownloadLink(String downloadLink) { this.downloadLink = downloadLink; }
    public String getFileIDOnServer() { return fileIDOnServer; }
    public void setFileIDOnServer(String fileIDOnServer) { this.fileIDOnServer = fileIDOnServer; }
    public String getLargeThumbURL() { return largeThumbURL; }
    public void setLargeThumbURL(String largeThumbURL) { this.largeThumbURL = largeThumbURL; }
    public String getMediumThumbURL() { return mediumThumbURL; }
    public void setMediumThumbURL(String mediumThumbURL) { this.mediumThumbURL = mediumThumbURL; }
    public String getVedioThumbUrl() { return vedioThumbUrl; }
    public void setVedioThumbUrl(String vedioThumbUrl) { this.vedioThumbUrl = vedioThumbUrl; }
    public String getExtraData() { return extraData; }
    public void setExtraData(String extraData) { this.extraData = extraData; }
    public Enumeration.FileType getFileType() { return fileType; }
    public void setFileType(Enumeration.FileType fileType) { this.fileType = fileType; }
    public long getObjectSize() { return objectSize; }
    public void setObjectSize(long objectSize) { this.objectSize = objectSize; }
    public long getModificationDate() { return modificationDate; }
    public void setModificationDate(long modificationDate) { this.modificationDate = modificationDate; }
    public int getVersionNo() { return versionNo; }
    public void setVersionNo(int versionNo) { this.versionNo = versionNo; }
    public long getFileFlags() { return fileFlags; }
    public void setFileFlags(long fileFlags) { this.fileFlags = fileFlags; }
    public boolean getIsSelected() { return isSelected; }
    public void setIsSelected(boolean isSelected) { this.isSelected = isSelected; }
    public boolean isSystemFile() { return isSystemFile; }
    public void setSystemFile(boolean systemFile) { isSystemFile = systemFile; }
    public boolean isFavorite() { return isFavorite; }
    public void setFavorite(boolean favorite) { isFavorite = favorite; }
    public boolean isExportedType() { return isExportedType; }
    public void setIsExportedType(boolean exportedType) { isExportedType = exportedType; }
    public int getDrawableResID() { return drawableResID != 0 ? drawableResID : fileType.getResColoredImageId(); }
    public void setDrawableResId(int drawableResID) { this.drawableResID = drawableResID; }
    public long getRestoreJobDate() { return restoreJobDate; }
    public void setRestoreJobDate(long restoreJobDate) { this.restoreJobDate = restoreJobDate; }
    public Enumeration.RestoreResult getRestoreResult() { return restoreResult; }
    public void setRestoreResult(Enumeration.RestoreResult restoreResult) { this.restoreResult = restoreResult; }
    public ArrayList<PermissionUtil.GPermissions> getObjectPermissions() { return objectPermissions; }
    public void setObjectPermissions(ArrayList<PermissionUtil.GPermissions> permissions) { this.objectPermissions = permissions; }

    /** Storage 1 of a server path is the phone's own storage; 2 is its SD card. */
    public boolean isInternal() {
        return serverPath == null || !serverPath.startsWith("2/");
    }

    public boolean isCompressed() {
        return (fileFlags & Enumeration.FileFlags.Compressed.getFlagValue()) != 0;
    }

    /** The link is to a transcoded copy (a video or song the server re-encoded), not the original. */
    public boolean isTranscoded() {
        return (fileFlags & Enumeration.FileFlags.HasTranscode.getFlagValue()) != 0;
    }

    public String getStringObjectSize() {
        return AppUtil.formatSize(objectSize);
    }

    public String getFormatedObjectSize() {
        return AppUtil.formatSize(objectSize);
    }
}
