/*
 * Walks the internal and external storage trees to either tally media files by type and size or
 * hand qualifying files to a PendingFilesManager for backup. Both walks use an explicit stack of
 * directory paths, skip hidden entries, listed folder names, zero-length files and folders that
 * StorageUtil reports as holding no media, and match files by lower-cased extension against a list
 * filled per folder type. calculateMediaInfo fills the count and size arrays read through the
 * getters, while scan reports SCANNING and SCANNER_FINISHED for each selected media type to the
 * optional listener.
 */
package com.obrono.Managers;

import android.content.Context;
import android.support.annotation.Nullable;

import com.obrono.Entity.BackupStatus;
import com.obrono.Entity.G9File;
import com.obrono.GService.BackupService;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.StorageUtil;
import com.obrono.Utility.UserExtensionsUtil;
import com.obrono.interfaces.UploadDataChangedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;

public class MediaScannerAdvanceManager {
    private static final String ANDROID = "Android";
    private static final String THUMBNAILS = ".thumbnails";
    private Context mContext;
    private String mPathInternalSdCard;
    private String mPathExternalSdCard;
    private String mPathDCIMInternal;
    private String mPathDCIMExternal;
    /**
     * Folder names never descended into; they are compared with the entry name only, so a folder
     * with one of these names is skipped at any depth.
     */
    private ArrayList<String> mSkipedDirectories;
    /**
     * Null until calculateMediaInfo or scan creates it, and setAcceptedExtensions only appends, so
     * each of those calls must start a fresh list first.
     */
    private ArrayList<String> mAcceptedExtensions;
    /**
     * Handed to the PendingFilesManager at the start of scan, so it has to be set through
     * setMapUploadedFile before scan to take effect there.
     */
    private HashMap<String, G9File> mMapUploadedFiles;
    private PendingFilesManager mPendingFilesManager;
    private UploadDataChangedListener mListener;


    //how many photos,videos,music,docs files we have
    private Integer[] arFileCount = new Integer[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    //how much space this files take on disk
    private Long[] arFileSize = new Long[]{0l, 0l, 0l, 0l, 0l, 0l, 0l, 0l, 0l, 0l, 0l};

    //per file type: index 0 counts all matching files, index 1 only those under DCIM (camera)
    private Integer[][] arSubFileCount = new Integer[][]{{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};

    //how much space on disk these files take, split the same way as arSubFileCount
    private Long[][] arSubFileSize = new Long[][]{{0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}};

    /**
     * Read from preferences at every scan; when true, photos are accepted only from a DCIM path,
     * and mIsCameraVideoEnabled does the same for videos.
     */
    private boolean mIsCameraPhotosEnabled;
    private boolean mIsCameraVideoEnabled;

    /**
     * The listener may be null and every callback checks for that; the skip list and storage paths
     * are read once here and reused by every later walk.
     */
    public MediaScannerAdvanceManager(Context context, @Nullable UploadDataChangedListener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mPendingFilesManager = new PendingFilesManager(mContext, mListener);

        setSkippedDirectories();
        setSdcardPaths();
    }

    private void setFilesEnableToBackup() {
        mIsCameraPhotosEnabled = SharedPrefUtil.isBackupPhotoCamera(mContext);
        mIsCameraVideoEnabled = SharedPrefUtil.isBackupVideoCamera(mContext);
    }

    private void setSdcardPaths() {
        mPathInternalSdCard = StorageUtil.getInternalSdcardPath();
        mPathExternalSdCard = StorageUtil.getExternalSdcardPath();
        mPathDCIMInternal = StorageUtil.getInternalDCIMPath();
        // Without an external card the external DCIM path falls back to the internal one, so the
        // DCIM checks then compare against the internal path twice.
        mPathDCIMExternal = mPathExternalSdCard != "" ? StorageUtil.getExternalDCIMPath() : StorageUtil.getInternalDCIMPath();
    }

    private void setSkippedDirectories() {
        mSkipedDirectories = new ArrayList<>();
        mSkipedDirectories.add(ANDROID);
        mSkipedDirectories.add(THUMBNAILS);
        mSkipedDirectories.add("G Cloud");
    }

    /**
     * Appends rather than replaces, so calling it for several selected types builds their union; a
     * type outside these cases adds nothing.
     */
    private void setAcceptedExtensions(Enumeration.FolderType folderType) {
        switch (folderType) {
            case Photos:
                mAcceptedExtensions.addAll(UserExtensionsUtil.getImageExtensions(mContext));
                break;
            case Music:
                mAcceptedExtensions.addAll(UserExtensionsUtil.getMusicExtensions(mContext));
                break;
            case Video:
                mAcceptedExtensions.addAll(UserExtensionsUtil.getVideoExtensions(mContext));
                break;
            case Documents:
                mAcceptedExtensions.addAll(UserExtensionsUtil.getDocumentExtensions(mContext));
                break;
            case AllSet:
                mAcceptedExtensions.addAll(UserExtensionsUtil.getImageExtensions(mContext));
                mAcceptedExtensions.addAll(UserExtensionsUtil.getMusicExtensions(mContext));
                mAcceptedExtensions.addAll(UserExtensionsUtil.getVideoExtensions(mContext));
                mAcceptedExtensions.addAll(UserExtensionsUtil.getDocumentExtensions(mContext));
                break;
        }
    }

    /**
     * Replaces every total with fresh zeroed arrays before counting, so repeated calls don't
     * accumulate; arrays fetched earlier through the getters keep their old values.
     */
    public void calculateMediaInfo() {
        mAcceptedExtensions = new ArrayList<>();
        arFileCount = new Integer[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        arFileSize = new Long[]{0l, 0l, 0l, 0l, 0l, 0l, 0l, 0l, 0l, 0l, 0l};
        arSubFileCount = new Integer[][]{{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
        arSubFileSize = new Long[][]{{0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}};
        setAcceptedExtensions(Enumeration.FolderType.AllSet);
        getFilesCount(mPathInternalSdCard);
        getFilesCount(mPathExternalSdCard);
    }

    private void getFilesCount(String dirPath) {
        int indexFileType;
        String fileExt;
        if (GSUtilities.isNullOrEmpty(dirPath)) return;

        // Depth-first walk with a stack instead of recursion: the first pass lists dirPath itself
        // and each later pass pops one folder pushed earlier.
        Stack<String> DirStack = new Stack<>();
        do {
            if (DirStack.size() > 0)
                dirPath = DirStack.pop();

            File f = new File(dirPath);
            String[] arrFolders = f.list();

            // Inside a do-while, continue jumps to the stack check, so an empty or unlistable root
            // ends the walk at once.
            if (arrFolders == null || arrFolders.length == 0 || StorageUtil.isDirContainNoMediaFile(f))
                continue;

            for (String name : arrFolders) {
                File currentFile = new File(f, name);
                if (currentFile.getName().startsWith("."))
                    continue;

                if (currentFile.isDirectory()) {

                    // The external card root is not entered from the internal tree, leaving it to
                    // the separate call made with the external path.
                    if (!mSkipedDirectories.contains(currentFile.getName())
                            && !currentFile.getAbsolutePath().equals(mPathExternalSdCard))
                        DirStack.push(currentFile.getAbsolutePath());
                } else {
                    fileExt = GSUtilities.sGetFileExtension(currentFile.getName()).toLowerCase(Locale.getDefault());
                    // Zero-length files are neither counted nor added to the sizes.
                    if (mAcceptedExtensions.contains(fileExt) &&  currentFile.length() != 0){
                        indexFileType = getIndexOfType(fileExt);
                        arFileCount[indexFileType]++;
                        arFileSize[indexFileType] += currentFile.length();
                        arSubFileCount[indexFileType][0]++;
                        arSubFileSize[indexFileType][0]+=currentFile.length();
                        // A file counts toward the DCIM column when its path starts with either
                        // DCIM path; when the external DCIM path is empty only the internal one is
                        // tested.
                        boolean isDcimFolder = !mPathDCIMExternal.isEmpty() ? (currentFile.getAbsolutePath().startsWith(mPathDCIMExternal) || currentFile.getAbsolutePath().startsWith(mPathDCIMInternal)) :
                                (currentFile.getAbsolutePath().startsWith(mPathDCIMInternal));
                        if (isDcimFolder) {
                            arSubFileCount[indexFileType][1]++;
                            arSubFileSize[indexFileType][1] += currentFile.length();
                        }
                    }
                }
            }
        } while (!DirStack.empty());
    }

    /**
     * Maps an extension to its slot in the total arrays: one in the image list gives 3, video 4,
     * music 6, and any extension in none of those three lists, such as a document type, falls
     * through to 7.
     */
    private int getIndexOfType(String fileExtension) {
        return UserExtensionsUtil.getImageExtensions(mContext).contains(fileExtension.toLowerCase()) ? 3 :  UserExtensionsUtil.getMusicExtensions(mContext).contains(fileExtension.toLowerCase()) ? 6 :
                UserExtensionsUtil.getVideoExtensions(mContext).contains(fileExtension.toLowerCase()) ? 4 : 7;
    }

    /**
     * Starts the pending manager, passes it the uploaded-file map, reads the camera settings and
     * builds the extension list from the selected types; the storage walk and finish run only if
     * at least one media type is selected. Any exception is caught and printed, which leaves
     * finish uncalled.
     */
    public void scan() {
        try {
            mPendingFilesManager.start();
            mPendingFilesManager.setMapUploadedFile(mMapUploadedFiles);
            setFilesEnableToBackup();
            boolean isContainsMediaType = false;
            mAcceptedExtensions = new ArrayList<>();
            for (Enumeration.FolderType type : BackUpManager.getFolderTypeSelected(mContext)) {
                if (type.isMusic() || type.isVideo() || type.isPhotos() || type.isDocuments()) {
                    if (mListener != null)
                        mListener.OnDataTypeStatusChanged(type, BackupStatus.SCANNING);
                    isContainsMediaType = true;
                    setAcceptedExtensions(type);
                }
            }
            if (isContainsMediaType) {
                scanDirPath(mPathInternalSdCard);
                scanDirPath(mPathExternalSdCard);
                for (Enumeration.FolderType type : BackUpManager.getFolderTypeSelected(mContext)) {
                    if (type.isMusic() || type.isVideo() || type.isPhotos() || type.isDocuments()) {
                        if (mListener != null)
                            mListener.OnDataTypeStatusChanged(type, BackupStatus.SCANNER_FINISHED);
                    }
                }
                mPendingFilesManager.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scanDirPath(String dirPath) {
        if (GSUtilities.isNullOrEmpty(dirPath))
            return;

        Stack<String> DirStack = new Stack<>();
        do {
            // Checked before each folder and again before each entry, so stopping the service ends
            // the walk and leaves the folders still on the stack unvisited.
            if (!BackupService.isServiceRunning())
                return;

            if (DirStack.size() > 0)
                dirPath = DirStack.pop();

            File f = new File(dirPath);
            String[] arrFolders = f.list();

            if (arrFolders == null || arrFolders.length == 0 || StorageUtil.isDirContainNoMediaFile(f))
                continue;

            for (String name : arrFolders) {
                // The break only leaves the entry loop; the check at the top of the next pass then
                // returns.
                if (!BackupService.isServiceRunning())
                    break;

                File currentFile = new File(f, name);

                if (currentFile.getName().startsWith("."))
                    continue;

                if (currentFile.isDirectory()) {
                    if (!mSkipedDirectories.contains(currentFile.getName())
                            && !currentFile.getAbsolutePath().equals(mPathExternalSdCard))
                        DirStack.push(currentFile.getAbsolutePath());
                } else {
                    String extensionName = GSUtilities.sGetFileExtension(currentFile.getName()).toLowerCase(Locale.getDefault());
                    if (mAcceptedExtensions.contains(extensionName) && currentFile.length() != 0) {

                        // The camera-only settings are applied after the extension match, so a
                        // file must pass both to be queued.
                        if (isFilePathAccepted(currentFile)) {
                            G9File oG9File = G9File.getMediaG9File(mContext, currentFile);
                            mPendingFilesManager.addMediaFile(oG9File);
                        }
                    }
                }
            }
        } while (!DirStack.empty());
    }


    /**
     * With camera photos enabled, a.jpg in a download folder gives isPhoto true, enabled true,
     * isCameraPhoto false, so it is rejected, while the same file under DCIM passes. Videos use
     * the same DCIM test with their own setting, and a file that is neither photo nor video always
     * passes.
     */
    private boolean isFilePathAccepted(File file) {
        boolean isCameraPhoto = false;
        boolean isAccepted = false;

        isCameraPhoto = file.getAbsoluteFile().toString().startsWith(mPathDCIMExternal) ||
                file.getAbsoluteFile().toString().startsWith(mPathDCIMInternal);

        isAccepted = !UserExtensionsUtil.isPhoto(mContext, file.getName())
                || !this.mIsCameraPhotosEnabled
                || isCameraPhoto;

        //Check for video
        isAccepted = isAccepted && (!UserExtensionsUtil.isVideo(mContext, file.getName())
                || !this.mIsCameraVideoEnabled
                || isCameraPhoto);

        return isAccepted;
    }

    /**
     * Returns the live array indexed as in getIndexOfType; only slots 3, 4, 6 and 7 are written by
     * this class.
     */
    public Integer[] getArFileCount() {
        return arFileCount;
    }

    public Long[] getArFileSize() {
        return arFileSize;
    }

    public Integer[][] getArSubFileCount() {
        return arSubFileCount;
    }

    public Long[][] getArSubFileSize() {
        return arSubFileSize;
    }

    public void setMapUploadedFile(HashMap<String, G9File> mapUploadedFile) {
        this.mMapUploadedFiles = mapUploadedFile;
    }
}
