/*
 * Wraps a java.io.File with the metadata used to upload and back up a file. Each constructor turns
 * the absolute path into a virtual path, stores its Base64 form from GSUtilities, and records the
 * number of 5,242,880-byte chunks and the modification time as a string. The constructors differ
 * only in how the path is rewritten: the storage root becomes "/3/" plus the package, an internal,
 * external or cache root is stripped and the result lowercased, or a location code picks the
 * prefix. The static getExportedG9File and getMediaG9File factories build instances from a path, a
 * cursor column, a File or a FileInfo, and also set the device id, the file type ordinal and an
 * empty location. setPackageName reads the virtual path, so that path must be set first.
 */
package com.obrono.Entity;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.StorageUtil;
import com.obrono.Utility.UserExtensionsUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;

public class G9File extends File implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Chunk size in bytes (5 * 1024 * 1024), used by getNumberOfIteration to count upload chunks.
     */
    private static final int maximumChunkSize = 5242880;
    private String FileMD5;
    private String LastDateModified;
    private String FileNameBase64;
    private boolean IsProcessed;
    private String UploadID;
    /**
     * "-1" marks "no app". setAppName and setPackageName keep it when given null, and isAppFile
     * tests against it.
     */
    private String AppName = "-1";
    private String PackageName = "-1";
    private int FileChunk;
    private int FileCount;
    private int ChunkUploaded;
    private String FileVirtualPath;
    private long FileLength;
    private String MessagesDates;
    private String FileVersion;
    private boolean IsFolder;
    /**
     * Stays -1 unless the location-code constructor stores its 0 to 3 code here.
     */
    private int AppFileLocation = -1;
    private long lFileBackupDate;
    private int nFileType;
    private int nFileFlags;
    private int nDeleteResponse = -1;
    private long lDateCreated;
    private long lDuration;
    private boolean bIsCamera;
    private boolean isSmartAppFile;

    private String sLocation;
    private boolean bIsHighlited;
    private String sDeviceId;

    /**
     * Every occurrence of the external storage root is replaced, e.g. root "/storage/emulated/0",
     * path "/storage/emulated/0/a/b.db" and package "com.x" give "/3/com.x/a/b.db". FileLength is
     * not set here and keeps 0, and PackageName stays "-1".
     */
    public G9File(File sourceFile, String sPackageName) {
        super(sourceFile.getPath());

        String sRoot = Environment.getExternalStorageDirectory().getPath();
        String sVirtualPath = this.getAbsolutePath().replace(sRoot, "/3/" + sPackageName);

        this.setFileVirtualPath(sVirtualPath);
        // The Base64 input here is the bare virtual path, with no directory-type prefix.
        this.setFileNameBase64(GSUtilities.sEncodeBase64(sVirtualPath));
        this.setFileChunk(getNumberOfIteration(sourceFile.length()));
        this.setLastDateModified(String.valueOf(sourceFile.lastModified()));
        this.setUploadID("");
        this.setDuration(0);
        this.setDateCreated(0);

        // Set directly, not through the setter. Unlike the later constructors there is no flag
        // argument.
        this.IsProcessed = true;
    }

    public G9File(File sourceFile, String sDirectoryType, boolean bIdInternal, String sExternalPath, String sInternalPath) {
        super(sourceFile, "");

        String sVirtualPath;
        // Strips the root chosen by bIdInternal and lowercases with Locale.US so the result does
        // not depend on the device locale. For example, internal root "/storage/emulated/0" and
        // file ".../DCIM/IMG.JPG" give "/dcim/img.jpg".
        if (bIdInternal)
            sVirtualPath = this.getAbsolutePath().replace(sInternalPath, "")
                    .toLowerCase(Locale.US);
        else
            sVirtualPath = this.getAbsolutePath().replace(sExternalPath, "")
                    .toLowerCase(Locale.US);

        this.setFileLength(sourceFile.length());
        this.setFileVirtualPath(sVirtualPath);
        // The directory type is prefixed before encoding, so the same virtual path under two
        // directory types gives two different encoded names.
        this.setFileNameBase64(GSUtilities.sEncodeBase64(sDirectoryType
                + sVirtualPath));
        this.setFileChunk(getNumberOfIteration(sourceFile.length()));
        this.setLastDateModified(String.valueOf(sourceFile.lastModified()));
        this.setUploadID("");
        this.setDuration(0);
        this.setDateCreated(0);

        this.IsFolder = sourceFile.isDirectory();

    }

    /**
     * Same steps as the internal/external constructor, but with one caller-chosen root to strip.
     * getMediaG9File uses it, passing the internal or external sdcard path.
     */
    public G9File(File sourceFile, String sDirectoryType, String sCacheDir) {
        super(sourceFile, "");

        String sVirtualPath = this.getAbsolutePath().replace(sCacheDir, "")
                .toLowerCase(Locale.US);

        this.setFileLength(sourceFile.length());
        this.setFileVirtualPath(sVirtualPath);
        this.setFileNameBase64(GSUtilities.sEncodeBase64(sDirectoryType
                + sVirtualPath));
        this.setFileChunk(getNumberOfIteration(sourceFile.length()));
        this.setLastDateModified(String.valueOf(sourceFile.lastModified()));
        this.setUploadID("");

        this.setDuration(0);
        this.setDateCreated(0);

        this.IsFolder = sourceFile.isDirectory();

    }


    /**
     * Sets no metadata. FileVirtualPath, LastDateModified and the rest keep their defaults until
     * the caller sets them, as getExportedG9File does.
     */
    public G9File(String sPath) {
        super(sPath);
    }

    /**
     * Constructor for app data. A path under "/data/data/<package>" is remapped to "/3/<package>".
     * A path outside that prefix is left unchanged.
     */
    public G9File(File sourceFile, String sAppName, String sPackageName,
                  boolean bIsProcess, long lFileLength) {
        super(sourceFile.getAbsolutePath());

        String sVirtualPath = this
                .getAbsolutePath()
                .replace("/data/data/" + sPackageName, "/3/" + sPackageName);

        this.setFileVirtualPath(sVirtualPath);

        this.setFileNameBase64(GSUtilities.sEncodeBase64(sVirtualPath));
        this.setFileChunk(getNumberOfIteration(sourceFile.length()));
        this.setLastDateModified(String.valueOf(sourceFile.lastModified()));
        // Computes the MD5 from the file's contents when the object is built, so the cost grows
        // with file size.
        this.setFileMD5(GSUtilities.sFileToMD5(sourceFile));
        this.setUploadID("");

        this.setAppName(sAppName);
        // Must come after setFileVirtualPath, because setPackageName reads the virtual path. A
        // path that was not remapped to "/3/" marks the file as a smart-app file here.
        this.setPackageName(sPackageName);

        this.setIsProcessed(bIsProcess);
        // The stored length comes from the caller, not from sourceFile.length().
        this.setFileLength(lFileLength);

        this.setDuration(0);
        this.setDateCreated(0);

    }


    public G9File(File sourceFile, String sAppName, String sPackageName,
                  boolean bIsProcess, long lFileLength, int nAppFileLocation, boolean bIsInternal, String sInternalPathOverride, String sExternalPathOverride) {
        super(sourceFile.getAbsolutePath());

        String sVirtualPath = "";

        // Location 0 remaps "/data/data/<package>". Codes 1 and 2 replace sInternalPathOverride
        // with InternalData or PreInternalData folders under "/3/<package>" and ignore
        // bIsInternal. Code 3 uses "/1/90/" or "/2/90/" by bIsInternal. Any other code leaves the
        // virtual path empty.
        switch (nAppFileLocation) {
            case 0:
                sVirtualPath = this
                        .getAbsolutePath()
                        .replace("/data/data/" + sPackageName,
                                "/3/" + sPackageName);

                break;
            case 1:
                sVirtualPath = this.getAbsolutePath().replace(
                        sInternalPathOverride,
                        "/3/" + sPackageName + File.separator + "InternalData");
                break;
            case 2:
                sVirtualPath = this.getAbsolutePath().replace(
                        sInternalPathOverride,
                        "/3/" + sPackageName
                                + File.separator + "PreInternalData");
                break;
            case 3:
                // Set directly, before setPackageName runs. Prefixes "/1/" and "/2/" would make
                // setPackageName set it too when the package is not "-1".
                isSmartAppFile = true;
                if (bIsInternal) {
                    sVirtualPath = this.getAbsolutePath().replace(
                            sInternalPathOverride,
                            "/1/90/" + sPackageName);
                } else {
                    sVirtualPath = this.getAbsolutePath().replace(
                            sExternalPathOverride,
                            "/2/90/" + sPackageName);
                }
                break;
            default:
                break;
        }

        this.setFileVirtualPath(sVirtualPath);

        this.setFileNameBase64(GSUtilities.sEncodeBase64(sVirtualPath));
        this.setFileChunk(getNumberOfIteration(sourceFile.length()));
        this.setLastDateModified(String.valueOf(sourceFile.lastModified()));
        this.setFileMD5(GSUtilities.sFileToMD5(sourceFile));
        this.setUploadID("");

        this.setAppName(sAppName);
        // For the default case the empty virtual path does not start with "/3/", so a real package
        // name turns isSmartAppFile on.
        this.setPackageName(sPackageName);

        this.setIsProcessed(bIsProcess);
        this.setFileLength(lFileLength);
        this.setAppFileLocation(nAppFileLocation);

        this.setDuration(0);
        this.setDateCreated(0);

    }

    /**
     * Ceiling division by the chunk size. For example, 0 gives 0, 5242880 gives 1 and 5242881
     * gives 2. The quotient is cast to int.
     */
    public static int getNumberOfIteration(long lFileSize) {
        int nReturnValue = 0;

        if ((lFileSize % maximumChunkSize) == 0)
            nReturnValue = (int) (lFileSize / maximumChunkSize);
        else
            nReturnValue = (int) (lFileSize / maximumChunkSize) + 1;

        return nReturnValue;
    }

    /**
     * A null name is ignored, so the previous value, or "-1", stays.
     */
    public void setAppName(String sAppName) {
        if (sAppName != null)
            this.AppName = sAppName;
    }

    public String getAppName() {
        return this.AppName;
    }

    /**
     * A null package is ignored. FileVirtualPath must already be non-null, or startsWith throws.
     */
    public void setPackageName(String sPackageName) {
        if (sPackageName != null) {
            this.PackageName = sPackageName;

            // Only ever turns isSmartAppFile on, never off. A real package with a virtual path
            // outside "/3/" counts as a smart-app file.
            if (!PackageName.equals("-1")
                    && !this.FileVirtualPath.startsWith("/3/"))
                this.isSmartAppFile = true;

        }
    }

    public String getPackageName() {
        return this.PackageName;
    }

    public void setIsProcessed(boolean bIsProcessed) {
        this.IsProcessed = bIsProcessed;
    }

    public boolean getIsProcessed() {
        return this.IsProcessed;
    }

    public void setFileNameBase64(String StrEnodeBase64) {
        this.FileNameBase64 = StrEnodeBase64;
    }

    public String getFileNameBase64() {
        return this.FileNameBase64;
    }

    public void setChunkUploaded(int ChunkUploaded) {
        this.ChunkUploaded = ChunkUploaded;
    }

    public int getChunkUploaded() {
        return this.ChunkUploaded;
    }

    public void setFileChunk(int FileChunk) {
        this.FileChunk = FileChunk;
    }

    public int getFileChunk() {
        return this.FileChunk;
    }

    public void setFileCount(int FileCount) {
        this.FileCount = FileCount;
    }

    public int getFileCount() {
        return this.FileCount;
    }

    public void setUploadID(String UploadID) {
        this.UploadID = UploadID;
    }

    public String getUploadID() {
        // A null upload id is returned as an empty string.
        return UploadID == null ? "" : UploadID;
    }

    public void setLastDateModified(String LastDateModified) {
        this.LastDateModified = LastDateModified;
    }

    public String getLastDateModified() {
        return this.LastDateModified;
    }

    public String getFileVirtualPath() {
        return FileVirtualPath;
    }

    public void setFileVirtualPath(String fileVirtualPath) {
        FileVirtualPath = fileVirtualPath;
    }

    public String getFileVersion() {
        return FileVersion;
    }

    public void setFileVersion(String fileVersion) {
        FileVersion = fileVersion;
    }

    public String getFileMD5() {
        return FileMD5;
    }

    public void setFileMD5(String fileMD5) {
        FileMD5 = fileMD5;
    }

    public long getFileLength() {
        return FileLength;
    }

    public void setFileLength(long fileLength) {
        FileLength = fileLength;
    }

    public boolean getIsFolder() {
        return IsFolder;
    }

    public void setIsFolder(boolean isFolder) {
        this.IsFolder = isFolder;
    }

    public String getMessagesDates() {
        return MessagesDates;
    }

    public void setMessagesDates(String messagesDates) {
        this.MessagesDates = messagesDates;
    }

    public long getFileBackupDate() {
        return lFileBackupDate;
    }

    public void setBackupDate(long lbackupDate) {
        this.lFileBackupDate = lbackupDate;
    }

    public int getAppFileLocation() {
        return AppFileLocation;
    }

    public void setAppFileLocation(int appFileLocation) {
        AppFileLocation = appFileLocation;
    }

    public int getFileType() {
        return nFileType;
    }

    public void setFileType(int nFileType) {
        this.nFileType = nFileType;
    }

    public int getFileFlags() {
        return nFileFlags;
    }

    public void setFileFlags(int nFileFlags) {
        this.nFileFlags = nFileFlags;
    }

    public int getDeleteResponse() {
        return nDeleteResponse;
    }

    public long getDateCreated() {
        // Falls back to parsing LastDateModified, which the constructors fill with lastModified()
        // milliseconds while setting lDateCreated to 0. Long.valueOf throws NumberFormatException
        // if that string is null or not numeric, as on an instance from the bare path constructor
        // with no date set.
        return lDateCreated != 0 ? lDateCreated : Long
                .valueOf(getLastDateModified());
    }

    public void setDateCreated(long lDateCreated) {
        this.lDateCreated = lDateCreated;
    }

    public long getDuration() {
        return lDuration;
    }

    public void setDuration(long lDuration) {
        this.lDuration = lDuration;
    }

    public void setIsCamera(boolean IsCamera) {
        this.bIsCamera = IsCamera;
    }

    public boolean isCamera() {
        return bIsCamera;
    }

    public void setDeleteResponse(int nDeleteResponse) {
        this.nDeleteResponse = nDeleteResponse;
    }

    public boolean isAppFile() {
        // An app file has a real package and is not a smart-app file, so the two kinds exclude
        // each other.
        return this.getPackageName() != null && !this.getPackageName().equals("-1") && !this.isSmartAppFile();
    }

    public boolean isSmartAppFile() {
        return isSmartAppFile;
    }

    // region Field Getters / Setters

    public String getLocation() {
        // Turns a null location into "" on first read and stores it.
        if (sLocation == null) {
            sLocation = "";
        }
        return sLocation;
    }

    public void setLocation(String sLocation) {
        this.sLocation = sLocation;
    }

    public boolean getIsHighlited() {
        return bIsHighlited;
    }

    public void setIsHighlited(boolean bIsHighlighted) {
        bIsHighlited = bIsHighlighted;
    }

    public String getDeviceId() {
        return sDeviceId;
    }

    public void setDeviceId(String sDeviceId) {
        this.sDeviceId = sDeviceId;
    }

    // endregion

    public boolean isEmpty() {
        // Checks File.length() on disk, not the stored FileLength. A missing file reports 0 and so
        // counts as empty.
        return length() <= 0;
    }

    @Override
    public G9File clone() {
        // If super.clone() fails, this placeholder with an empty path is returned instead of an
        // exception.
        G9File oMediaFile = new G9File("");

        try {
            // Object.clone() copies the fields shallowly. This works because G9File implements
            // Cloneable.
            oMediaFile = (G9File) super.clone();
        } catch (Exception ignore) {
        }

        return oMediaFile;
    }

    // region Static methods for G9File generating


    public static G9File getExportedG9File(Context context, String sPath) {

        File sourceFile = new File(sPath);
        String sDirectoryType = UserExtensionsUtil.appendFolderTypeAccordingToExtension(context, sourceFile);
        G9File oG9File = new G9File(sourceFile.getPath());
        String sVirtualPath = "/" + sourceFile.getName();
        oG9File.setFileLength(sourceFile.length());
        oG9File.setFileVirtualPath(sVirtualPath);
        oG9File.setFileNameBase64(GSUtilities.sEncodeBase64(sDirectoryType
                + sVirtualPath));
        oG9File.setFileChunk(getNumberOfIteration(sourceFile.length()));
        oG9File.setLastDateModified(String.valueOf(sourceFile.lastModified()));
        oG9File.setUploadID("");
        oG9File.setDuration(0);
        oG9File.setDateCreated(0);
        oG9File.IsFolder = sourceFile.isDirectory();
        oG9File.setLocation("");
        oG9File.setDeviceId(DeviceInfoUtil.getMainDeviceId(context));
        oG9File.setFileType(UserExtensionsUtil.getFolderType(context, sourceFile).ordinal());

        return oG9File;
    }


    public static G9File getMediaG9File(
            Context context,
            Cursor cursor,
            int iColumnIndex) {

        // Reads the file path from the given cursor column and delegates to the String overload.
        return getMediaG9File(
                context,
                cursor.getString(iColumnIndex));
    }

    public static G9File getMediaG9File(
            Context context,
            String path) {

        return getMediaG9File(
                context,
                new File(path));
    }

    public static G9File getMediaG9File(
            Context context,
            File sourceFile) {

        String sExtension = GSUtilities.sGetFileExtension(sourceFile).toLowerCase(Locale.ENGLISH);

        // The file counts as internal when its path starts with the internal sdcard path. Any
        // other file is stripped against the external sdcard path.
        boolean bIsInternal = sourceFile.getPath().startsWith(StorageUtil.getInternalSdcardPath());
        String sCachePath = bIsInternal
                ? StorageUtil.getInternalSdcardPath()
                : StorageUtil.getExternalSdcardPath();

        String sDirectoryType = UserExtensionsUtil
                .appendFolderTypeAccordingToExtension(context, bIsInternal, sExtension);

        // The root chosen above is what gets stripped from the virtual path.
        G9File oG9File = new G9File(
                sourceFile,
                sDirectoryType,
                sCachePath);
        oG9File.setLocation("");
        oG9File.setDeviceId(DeviceInfoUtil.getMainDeviceId(context));
        oG9File.setFileType(UserExtensionsUtil.getFolderType(context, sourceFile).ordinal());

        return oG9File;
    }

    public static G9File getMediaG9File(
            Context context,
            FileInfo oFile) {

        String sFilePath = oFile.getFilePath();
        String sFileName = new File(sFilePath).getName();
        // Looks at the character after the leading one: "1" means internal storage, anything else
        // external.
        boolean bIsInternal = sFilePath.substring(1).startsWith("1");

        if (UserExtensionsUtil.isPhoto(context, sFileName)
                || UserExtensionsUtil.isVideo(context, sFileName)) {
            // For photos and videos the first six characters are dropped and a "/" is put back
            // before the storage root is prefixed.
            sFilePath = "/" + sFilePath.substring(6);
        }

        sFilePath = bIsInternal
                ? StorageUtil.getInternalSdcardPath() + sFilePath
                : StorageUtil.getExternalSdcardPath() + sFilePath;

        File sourceFile = new File(sFilePath);

        // The File overload works out again whether the rebuilt path is internal and derives its
        // virtual path from it.
        return getMediaG9File(context, sourceFile);
    }

    // endregion
}
