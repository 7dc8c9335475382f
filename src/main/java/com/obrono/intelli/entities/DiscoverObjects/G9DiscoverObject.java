/*
 * Holds one file or folder entry from a backup listing and maps its JSON keys through Gson's
 * @SerializedName annotations. It also keeps client-side view state such as selection, pending
 * deletion, display name, header text, cached local path and permissions. Several getters fill in
 * or derive values: file flags and the download URL are created on first read, the medium
 * thumbnail URL is cut short, and icons are chosen from the file-type enum and folder path. The
 * local path is worked out once from the server path through AppUtil and then cached.
 * getDrawableResId, getDefaultThumbResID and isContentUri all read fileTypeEnum, so it should be
 * set before they are called.
 */
package com.obrono.intelli.entities.DiscoverObjects;

import android.content.Context;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.PermissionUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class G9DiscoverObject implements Serializable, Cloneable {

    @Expose
    @SerializedName("FileIndex")
    private String fileIndex;

    @Expose
    @SerializedName("FileType")
    private Integer fileType;

    /**
     * May still be null after deserialization when the JSON has no FileFlags key; getFileFlag
     * replaces null with an empty flag set.
     */
    @Expose
    @SerializedName("FileFlags")
    private FileFlags fileFlag;

    @Expose
    @SerializedName("FileName")
    private String fileName;

    @Expose
    @SerializedName("Extension")
    private String extension;

    /**
     * Stored as a primitive while its accessors take and return Long, so setUserID(null) throws
     * NullPointerException on unboxing; the other primitive long fields with Long setters behave
     * the same way.
     */
    @Expose
    @SerializedName("UserID")
    private long userID;

    @Expose
    @SerializedName("FileSize")
    private long fileSize;

    /**
     * Starts at 0, so the getter returns 0 rather than null when the JSON omits ModificationDate.
     */
    @Expose
    @SerializedName("ModificationDate")
    private long modificationDate = 0;

    @Expose
    @SerializedName("IsFileInProgress")
    private boolean isFileInProgress;

    /**
     * Boxed and may be null, but isThumbGenerated unboxes it for its comparison, so it must be set
     * before that check runs.
     */
    @Expose
    @SerializedName("FramesCount")
    private Integer framesCount;

    @Expose
    @SerializedName("FileHashPath")
    private String fileHashPath;

    @Expose
    @SerializedName("OriginalFileHashPath")
    private String originalFileHashPath;

    @Expose
    @SerializedName("FileID")
    private long fileID;

    @Expose
    @SerializedName("GUID")
    private String gUID;

    @Expose
    @SerializedName("IsMacMachine")
    private Boolean isMacMachine;

    @Expose
    @SerializedName("FilePath")
    private String filePath;

    @Expose
    @SerializedName("TranscodedFlag")
    private int transcodedFlag;

    @Expose
    @SerializedName("VersionNumber")
    private long versionNumber;

    @Expose
    @SerializedName("VersionID")
    private long versionID;

    @Expose
    @SerializedName("TranscodedSdSize")
    private long transcodedSdSize;

    @Expose
    @SerializedName("TranscodedHdSize")
    private long transcodedHdSize;

    @Expose
    @SerializedName("IsLatest")
    private Boolean isLatest;

    @Expose
    @SerializedName("HashID")
    private long hashID;

    @Expose
    @SerializedName("ColdOffsetStart")
    private long coldOffsetStart;

    @Expose
    @SerializedName("ColdOffsetEnd")
    private long coldOffsetEnd;

    @Expose
    @SerializedName("WidthResolution")
    private long widthResolution;

    @Expose
    @SerializedName("HieghtResolution")
    private long hieghtResolution;

    @Expose
    @SerializedName("ParentPath")
    private String parentPath;

    @Expose
    @SerializedName("IsFileProcessed")
    private Boolean isFileProcessed = true;

    @Expose
    @SerializedName("MachineType")
    private Integer machineType;

    @Expose
    @SerializedName("DocumentLanguage")
    private Integer documentLanguage;

    @Expose
    @SerializedName("FileCost")
    private long fileCost;

    @Expose
    @SerializedName("FileCompressSize")
    private long fileCompressSize;

    @Expose
    @SerializedName("PageCount")
    private Integer pageCount;

    @Expose
    @SerializedName("IsFavoriteFile")
    private boolean isFavoriteFile;

    @Expose
    @SerializedName("MachineGUID")
    private String MachineGUID;

    @Expose
    @SerializedName("SmallThumbURL")
    private String SmallThumbURL;

    /**
     * Starts as an empty string rather than null so that getMeduimThumbURL can split it before any
     * setter has run.
     */
    @Expose
    @SerializedName("MeduimThumbURL")
    private String MeduimThumbURL = "";

    /**
     * Starts empty so the startsWith check in isContentUri has a value to test when no large
     * thumbnail URL was sent.
     */
    @Expose
    @SerializedName("LargeThumbURL")
    private String LargeThumbURL = "";

    @Expose
    @SerializedName("CroppedThumbURL")
    private String CroppedThumbURL;

    private ArrayList<String> AIDescription;

    private String displayName = "";

    /**
     * -1 means no explicit icon was set, and getDrawableResId then falls back to the file-type
     * enum's colored image.
     */
    private int drawableResId = -1;

    /**
     * An empty value tells getFileLocalPath to work the path out again from the server path.
     */
    private String fileLocalPath = "";

    private long lastTimeOpenedInFavorites;

    private String headerText = "";

    /**
     * Last fallback for getDefaultThumbResID when the file type matches none of its cases.
     */
    private int defaultThumbResID = R.drawable.ic_unknown_type;

    private Enumeration.FileType fileTypeEnum;

    private boolean isSelected = false;
    private boolean isBeingDeleted = false;

    private Integer rotation = 0;

    @SerializedName("ErrorCode")
    private String errorCode;

    private String downloadURL;

    @Expose
    @SerializedName("TranscodedVideoSdURL")
    private String TranscodedVideoSdURL;

    @Expose
    @SerializedName("BackupDate")
    private Long BackupDate;

    @Expose
    @SerializedName("DeviceName")
    private String DeviceName;

    /**
     * Starts as an empty list so callers can add to it without a null check; setObjectPermissions
     * replaces the list reference with the one it is given.
     */
    protected ArrayList<PermissionUtil.GPermissions> objectPermissions = new ArrayList<>();

    @Expose
    @SerializedName("TranscodedAudioURL")
    private String TranscodedAudioURL;

    @Expose
    @SerializedName("NextMarker")
    private String nextMarker;

    /**
     * An inner (non-static) class, so every Shade holds a reference to its enclosing
     * G9DiscoverObject, and Java serialization of a Shade also writes that enclosing object.
     */
    public class Shade implements Serializable {

        int red, green, blue;

        /**
         * Each setter returns this so a color can be built in one chain, e.g.
         * shade.setRed(r).setGreen(g).setBlue(b).
         */
        public Shade setRed(int r) {
            red = r;
            return this;
        }

        public Shade setGreen(int g) {
            green = g;
            return this;
        }

        public Shade setBlue(int b) {
            blue = b;
            return this;
        }

        // Packs the channels into an opaque ARGB color
        public int getColor() {
            // Alpha is fixed at 255 and each channel keeps only its low 8 bits. For example, red
            // 0x12, green 0x34, blue 0x56 gives 0xFF123456, while red 300 (0x12C) only adds 0x2C.
            return (255 << 24) | ((red << 16) & 0x00FF0000) | ((green << 8) & 0x0000FF00) | (blue & 0x000000FF);
        }

    }

    @Expose
    @SerializedName("Shade")
    private Shade shade;

    private long transcodedeSize;

    private long mediumThumbSize;

    public ArrayList<String> getAIDescription() {
        return AIDescription;
    }

    public void setAIDescription(ArrayList<String> AIDescription) {
        this.AIDescription = AIDescription;
    }

    public long getLastTimeOpenedInFavorites() {
        return lastTimeOpenedInFavorites;
    }

    public void setLastTimeOpenedInFavorites(long lastTimeOpenedInFavorites) {
        this.lastTimeOpenedInFavorites = lastTimeOpenedInFavorites;
    }

    public int getDrawableResId() {
        // Returns the explicit icon if one was set, otherwise the enum's colored image; this
        // throws NullPointerException when neither an icon nor fileTypeEnum has been set.
        return (drawableResId == -1) ? getFileTypeEnum().getResColoredImageId() : drawableResId;
    }

    public void setDrawableResId(int drawableResId) {
        this.drawableResId = drawableResId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Returns this so list code can chain selection changes with the other fluent setters.
     */
    public G9DiscoverObject setSelected(boolean selected) {
        isSelected = selected;
        return this;
    }


    public boolean isBeingDeleted() {
        return isBeingDeleted;
    }

    public G9DiscoverObject setBeingDeleted(boolean beingDeleted) {
        isBeingDeleted = beingDeleted;
        return this;
    }

    public void setObjectPermissions(ArrayList<PermissionUtil.GPermissions> objectPermissions) {
        this.objectPermissions = objectPermissions;
    }

    public ArrayList<PermissionUtil.GPermissions> getObjectPermissions() {
        return objectPermissions;
    }

    public void setFileIndex(String fileIndex) {
        this.fileIndex = fileIndex;
    }

    public Integer getFileType() {
        return fileType;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    public FileFlags getFileFlag() {
        // The default FileFlags(0L) is stored rather than only returned, so later changes to the
        // returned object last, and a flag test such as HasThumb reads as unset.
        if(fileFlag == null){
            fileFlag = new FileFlags(0L);
        }
        return fileFlag;
    }

    public void setFileFlag(FileFlags fileFlag) {
        this.fileFlag = fileFlag;
    }

    /**
     * The GUID accessors read and write MachineGUID, so getGUID returns whatever arrived under the
     * MachineGUID key or was set through either setter.
     */
    public String getGUID() {
        return this.getMachineGUID();
    }

    public void setGUID(String gUID) {
        this.setMachineGUID(gUID);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public Long getUserID() {
        return userID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public Long getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(Long modificationDate) {
        this.modificationDate = modificationDate;
    }

    public boolean isFileInProgress() {
        return isFileInProgress;
    }

    public void setFileInProgress(boolean fileInProgress) {
        isFileInProgress = fileInProgress;
    }

    public Integer getFramesCount() {
        return framesCount;
    }

    public void setFramesCount(Integer framesCount) {
        this.framesCount = framesCount;
    }

    public String getFileHashPath() {
        return fileHashPath;
    }

    public void setFileHashPath(String fileHashPath) {
        this.fileHashPath = fileHashPath;
    }

    public String getOriginalFileHashPath() {
        return originalFileHashPath;
    }

    public void setOriginalFileHashPath(String originalFileHashPath) {
        this.originalFileHashPath = originalFileHashPath;
    }

    public Long getFileID() {
        return fileID;
    }

    public void setFileID(Long fileID) {
        this.fileID = fileID;
    }

    public String getMachineGUID() {
        return MachineGUID;
    }

    public void setMachineGUID(String machineGUID) {
        MachineGUID = machineGUID;
    }

    public Boolean getIsMacMachine() {
        return isMacMachine;
    }

    public void setIsMacMachine(Boolean isMacMachine) {
        this.isMacMachine = isMacMachine;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getTranscodedFlag() {
        return transcodedFlag;
    }

    public void setTranscodedFlag(int transcodedFlag) {
        this.transcodedFlag = transcodedFlag;
    }

    public Long getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(Long versionNumber) {
        this.versionNumber = versionNumber;
    }

    public Long getVersionID() {
        return versionID;
    }

    public void setVersionID(Long versionID) {
        this.versionID = versionID;
    }

    public Long getTranscodedSdSize() {
        return transcodedSdSize;
    }

    public void setTranscodedSdSize(Long transcodedSdSize) {
        this.transcodedSdSize = transcodedSdSize;
    }

    public Long getTranscodedHdSize() {
        return transcodedHdSize;
    }

    public void setTranscodedHdSize(Long transcodedHdSize) {
        this.transcodedHdSize = transcodedHdSize;
    }

    public Boolean getIsLatest() {
        return isLatest;
    }

    public void setIsLatest(Boolean isLatest) {
        this.isLatest = isLatest;
    }

    public long getHashID() {
        return hashID;
    }

    public void setHashID(long hashID) {
        this.hashID = hashID;
    }

    public Long getColdOffsetStart() {
        return coldOffsetStart;
    }

    public void setColdOffsetStart(Long coldOffsetStart) {
        this.coldOffsetStart = coldOffsetStart;
    }

    public Long getColdOffsetEnd() {
        return coldOffsetEnd;
    }

    public void setColdOffsetEnd(Long coldOffsetEnd) {
        this.coldOffsetEnd = coldOffsetEnd;
    }

    public Long getWidthResolution() {
        return widthResolution;
    }

    public void setWidthResolution(Long widthResolution) {
        this.widthResolution = widthResolution;
    }

    public Long getHieghtResolution() {
        return hieghtResolution;
    }

    public void setHieghtResolution(Long hieghtResolution) {
        this.hieghtResolution = hieghtResolution;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public Boolean getIsFileProcessed() {
        return true;
    }

    public void setIsFileProcessed(Boolean isFileProcessed) {
        this.isFileProcessed = isFileProcessed;
    }

    public Integer getMachineType() {
        return machineType;
    }

    public void setMachineType(Integer machineType) {
        this.machineType = machineType;
    }

    public Integer getDocumentLanguage() {
        return documentLanguage;
    }

    public void setDocumentLanguage(Integer documentLanguage) {
        this.documentLanguage = documentLanguage;
    }

    public Long getFileCost() {
        return fileCost;
    }

    public void setFileCost(Long fileCost) {
        this.fileCost = fileCost;
    }

    public Long getFileCompressSize() {
        return fileCompressSize;
    }

    public void setFileCompressSize(Long fileCompressSize) {
        this.fileCompressSize = fileCompressSize;
    }

    public Integer getPageCount() {
        return pageCount;
    }

    public void setPageCount(Integer pageCount) {
        this.pageCount = pageCount;
    }

    public Boolean getIsFavoriteFile() {
        return isFavoriteFile;
    }

    public void setIsFavoriteFile(Boolean isFavoriteFile) {
        this.isFavoriteFile = isFavoriteFile;
    }

    public String getSmallThumbURL() {
        return SmallThumbURL;
    }

    public void setSmallThumbURL(String smallThumbURL) {
        SmallThumbURL = smallThumbURL;
    }

    public String getMeduimThumbURL() {
        // String.split takes a regex, but "&Type" has no special characters and so matches
        // literally. Everything from the first "&Type" onward is dropped: "thumb?id=5&Type=2"
        // becomes "thumb?id=5". A URL without it comes back whole, an empty URL yields "", and a
        // URL set to null throws.
        String[] mediumUrlChunks = MeduimThumbURL.split("&Type");
        return mediumUrlChunks[0];
    }

    public void setMeduimThumbURL(String meduimThumbURL) {
        MeduimThumbURL = meduimThumbURL;
    }

    public String getCroppedThumbURL() {
        return CroppedThumbURL;
    }

    public void setCroppedThumbURL(String croppedThumbURL) {
        CroppedThumbURL = croppedThumbURL;
    }

    public String getLargeThumbURL() {
        return LargeThumbURL;
    }

    public void setLargeThumbURL(String largeThumbURL) {
        LargeThumbURL = largeThumbURL;
    }

    public String getFileIndex() {
        return this.fileIndex;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public Enumeration.FileType getFileTypeEnum() {
        return fileTypeEnum;
    }

    public G9DiscoverObject setFileTypeEnum(Enumeration.FileType fileTypeEnum) {
        this.fileTypeEnum = fileTypeEnum;
        return this;
    }

    public void setRotation(Integer degree) {
        this.rotation = degree;
    }

    public Integer getRotation(){
        return this.rotation;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getDownloadURL() {
        // A null URL is replaced by "" and stored, so callers can test its content without a null
        // check.
        if(downloadURL == null) {
            downloadURL = "";
        }
        return downloadURL;
    }

    public int getDefaultThumbResID() {
        // Switching on the enum throws NullPointerException if fileTypeEnum is null, and for a
        // FOLDER the inner switch on getFilePath throws the same way when the path is null.
        switch (getFileTypeEnum()) {
            case FOLDER:
                // Each pair of paths with the same second part, "1/xx" and "2/xx", maps to one
                // category icon. For example, both "1/70" and "2/70" give the videos folder icon,
                // and any other folder path gets the generic folder icon.
                switch (getFilePath()) {
                    case "1/50":
                    case "2/50":
                        return R.drawable.ic_photos_folder;
                    case "1/70":
                    case "2/70":
                        return R.drawable.ic_videos_folder;
                    case "1/20":
                    case "2/20":
                        return R.drawable.folder_calllogs;
                    case "1/40":
                    case "2/40":
                        return R.drawable.ic_documents_folder;
                    case "1/60":
                    case "2/60":
                        return R.drawable.ic_audio_folder;
                }
                return R.drawable.ic_folder_icon;
            case Music:
            case Video:
            case Photos:
            case Documents:
            case OCR:
            case Messages:
            case Contacts:
            case CallLog:
            case Calendars:
                // These content types reuse the colored image from the enum, which is also the
                // fallback in getDrawableResId.
                return getFileTypeEnum().getResColoredImageId();
        }
        // Types not listed above, such as a file type with no case, fall through to the stored
        // default, which starts as the unknown-type drawable.
        return defaultThumbResID;
    }

    public String getTranscodedVideoSdURL()
    {
        return TranscodedVideoSdURL;
    }

    public G9DiscoverObject setTranscodedVideoSdURL(String mVideoTranscoded) {
        this.TranscodedVideoSdURL = mVideoTranscoded;
        return this;
    }

    public String getTranscodedAudioURL()
    {
        return TranscodedAudioURL;
    }

    public G9DiscoverObject setTranscodedAudioURL(String mAudioTranscoded) {
        this.TranscodedAudioURL = mAudioTranscoded;
        return this;
    }

    public long getBackupDate() {
        // A missing BackupDate reads as 0, so callers comparing or sorting dates always get a
        // number.
        return BackupDate == null ? 0 : BackupDate;
    }

    public G9DiscoverObject setBackupDate(long backupDate) {
        BackupDate = backupDate;
        return this;
    }

    public String getDeviceName(){
        return DeviceName;
    }

    public void setDeviceName(String deviceName){
        DeviceName = deviceName;
    }

    public String getFileLocalPath(Context context) {
        // The path is computed only while the cached value is null or empty. After that, changing
        // filePath does not change the result until setFileLocalPath clears or replaces the cache.
        if (AppUtil.isNullOrEmpty(fileLocalPath)){
            fileLocalPath = AppUtil.convertServerFilePathToLocalFilePath(context, getFilePath(), true);
        }
        return fileLocalPath;
    }

    public String getServerBasedLocalPath(Context context) {
        // Another name for getFileLocalPath; it returns the same cached or derived value.
        return getFileLocalPath(context);
    }

    public G9DiscoverObject setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
        return this;
    }

    public boolean isContentUri() {
        if ((fileTypeEnum == Enumeration.FileType.Photos || fileTypeEnum == Enumeration.FileType.Video)
                && !getSmallThumbURL().startsWith("file://")) {
            return getLargeThumbURL().startsWith("file://");
        }
        return true;
    }

    public Shade getShade(){
        return shade;
    }

    public G9DiscoverObject setShade(Shade shade) {
        this.shade = shade;
        return this;
    }

    public long getTranscodedeSize() {
        return transcodedeSize;
    }

    public void setTranscodedeSize(long transcodedeSize) {
        this.transcodedeSize = transcodedeSize;
    }

    public long getMediumThumbSize() {
        return mediumThumbSize;
    }

    public void setMediumThumbSize(long mediumThumbSize) {
        this.mediumThumbSize = mediumThumbSize;
    }

    public boolean isThumbGenerated() {
        // Both conditions must hold: framesCount must be zero or more and the HasThumb bit must be
        // set in the flags. With framesCount 0 and HasThumb set the result is true, and with
        // framesCount -1 it is false whatever the flags. An object without flags reads as having
        // no thumbnail because getFileFlag supplies 0.
        return this.framesCount >= 0 && ((getFileFlag().getFlags() & Enumeration.FileFlags.HasThumb.getFlagValue()) != 0);
    }

    public String getNextMarker() {
        return nextMarker;
    }

    public void setNextMarker(String nextMarker) {
        this.nextMarker = nextMarker;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
