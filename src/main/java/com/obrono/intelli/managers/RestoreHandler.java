/*
 * Restores one backed-up object to the device. It works out a local destination, reuses a finished
 * or cached copy where it can, and otherwise downloads into the app cache. It then unzips the
 * file, passes exported data (contacts, call logs, messages, calendars) to the matching importer,
 * or copies the cache file to its destination. manageDownloadFile is the entry point and calls
 * downloadFile, unzipFile and moveFileToOriginalPath in that order, reporting progress to the
 * listener given to the constructor. stopRestore sets a flag that is read once the download
 * returns, and it cancels the current download and any importer created so far.
 */
package com.obrono.intelli.managers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.RestoreHandlerListener;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.services.RestoreService;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.Utility.G9Log;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.utility.ZipHandler;
import com.obrono.intelli.zoolz_inteli_apis.DownloadFile_API;
import com.myapp.base.server_requests.DownloadEntity;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import vcard.io.CalendarBackup;
import vcard.io.CallLogsBackup;
import vcard.io.ContactsBackup;
import vcard.io.MessagesBackup;

public class RestoreHandler {

    private final String TAG = this.getClass().getSimpleName();
    private Context mContext;
    private G9Log mG9Log;
    private DownloadFile_API downloadFile_api;
    /**
     * Set only by stopRestore() and never reset, so once it is set, every later manageDownloadFile
     * call returns right after its download.
     */
    private boolean stopRestore = false;
    /**
     * The importers are kept in fields so stopRestore can close them, and each stays set after its
     * import has started.
     */
    private ContactsBackup mContactsBackup = null;
    private MessagesBackup mMessagesBackup = null;
    private CallLogsBackup mCallLogsBackup = null;
    private CalendarBackup mCalendarBackup = null;
    /**
     * When true, every object is written into the downloads folder under its own name, and
     * download broadcasts are turned off (see isSendBroadCast).
     */
    private boolean targetDownloadsFolder = false;
    RestoreHandlerListener mListener;

    public RestoreHandler(Context context, RestoreHandlerListener listener, boolean targetDownloadsFolder) {
        mContext = context;
        mG9Log = G9Log.getInstance(context, getClass());
        this.targetDownloadsFolder = targetDownloadsFolder;
        this.mListener = listener;
    }

    /**
     * Returns a response whose state starts as GeneralError and becomes Success only on the paths
     * that finish, either by reusing a file or by downloading and placing it.
     */
    public ServerResponse manageDownloadFile(final G9RestoreObject restoreObject) {
        mG9Log.Log(TAG, " :: manageDownloadFile started :: ");

        File srcFile;
        File tempFile;
        ServerResponse serverResponse = new ServerResponse().setState(ServerResponse.ResponseState.GeneralError);

        if (targetDownloadsFolder) {
            // Only the part of the object name before the first "*" is used as the file name, so
            // "photo.jpg*123" becomes "photo.jpg".
            String downloadPath = DataStorage.getDownloadFolder() + "/" + restoreObject.getObjectName().split("\\*")[0];
            // A name such as "../x" resolves outside the folder after canonicalisation, so it is
            // rejected with the default GeneralError.
            if (!isInsideFolder(String.valueOf(DataStorage.getDownloadFolder()), downloadPath)) {
                mG9Log.Log(TAG + " : manageDownloadFile :: object name resolves outside the download folder");
                return serverResponse;
            }
            restoreObject.setLocalPath(downloadPath);
        } else {
            // System files keep whatever local path the object already carries.
            if (!restoreObject.isSystemFile()) {
                String localPath = restoreObject.getLocalPath();
                if (AppUtil.isNullOrEmpty(localPath)) {
                    // pos is the index of the second "/", so the server path "/abc/DCIM/a.jpg"
                    // gives pos 4 and the local path becomes the storage root plus "/DCIM/a.jpg".
                    // With fewer than two slashes, substring(-1) throws, and because this runs
                    // before the try block the exception leaves the method.
                    int pos = restoreObject.getServerPath().indexOf("/", restoreObject.getServerPath().indexOf("/") + 1);
                    String sdcardPath;
                    if (restoreObject.isInternal()) {
                        sdcardPath = DataStorage.getInternalSdcardPath(mContext);
                    } else {
                        sdcardPath = DataStorage.getExternalSdcardPath(mContext);
                    }
                    localPath = sdcardPath + restoreObject.getServerPath().substring(pos);
                    if (!isInsideFolder(String.valueOf(sdcardPath), localPath)) {
                        mG9Log.Log(TAG + " : manageDownloadFile :: server path resolves outside the storage folder");
                        return serverResponse;
                    }
                }
                restoreObject.setLocalPath(localPath);
            }
        }
        try {
            // The cache copy has the same name on every attempt, so a partial file left by an
            // earlier attempt is found here again.
            String cachePath = mContext.getCacheDir() + File.separator + restoreObject.getObjectName().split("\\*")[0];
            if (!isInsideFolder(mContext.getCacheDir().getPath(), cachePath)) {
                mG9Log.Log(TAG + " : manageDownloadFile :: object name resolves outside the cache folder");
                return serverResponse;
            }
            tempFile = new File(cachePath);
            srcFile = new File(restoreObject.getLocalPath());

            // file already restored with the expected size
            if (srcFile.exists() && srcFile.length() == restoreObject.getObjectSize()) {
                mG9Log.Log(TAG + " : manageDownloadFile " + restoreObject.getObjectName().split("\\*")[0] + " :: file exist in SD-CARD no need to download");

                serverResponse.setState(ServerResponse.ResponseState.Success);
                return serverResponse;

            } else if (tempFile.exists() && tempFile.length() != 0) {
                mG9Log.Log(TAG + " : manageDownloadFile " + restoreObject.getObjectName().split("\\*")[0] + " :: file exist in cache of size " + restoreObject.getObjectSize());

                // Either a matching size or a matching modification date is enough here, but for a
                // non-system file moveFileToOriginalPath still requires the exact size and
                // otherwise deletes the cache copy.
                if (tempFile.length() == restoreObject.getObjectSize() || tempFile.lastModified() == restoreObject.getModificationDate()) {
                    mG9Log.Log(TAG + " : manageDownloadFile " + restoreObject.getObjectSize() + " :: file exist cache, I am just moving it");
                    // A cached exported file is deleted rather than imported, so execution falls
                    // through and the file is downloaded again from empty.
                    if (restoreObject.isExportedType()) {
                        deleteFile(tempFile);
                    } else {
                        try {
                            mG9Log.Log("GCloud10 : Checking File in cache Path and moveFileToOriginalPath");

                            // moveFileToOriginalPath deletes the cache file on each path that
                            // returns normally, so if the move fails the download below starts
                            // from an empty file.
                            if (moveFileToOriginalPath(tempFile, restoreObject)) {
                                serverResponse.setState(ServerResponse.ResponseState.Success);
                                return serverResponse;
                            }
                        } catch (Exception e) {
                            mG9Log.Log(TAG + " : manageDownloadFile :: Exception :: " + AppUtil.getErrorMessage(this.getClass(), e));
                            deleteFile(tempFile);
                        }
                    }
                } else if (tempFile.length() > restoreObject.getObjectSize()) {
                    mG9Log.Log(TAG + " : manageDownloadFile :: file in cache is bigger than file to download, file in cache will be deleted");
                    deleteFile(tempFile);

                } else {
                    // partial cache file: a compressed one may already be complete, otherwise the download resumes
                    if (restoreObject.isCompressed() && unzipFile(restoreObject, tempFile.getPath())) {
                        serverResponse.setState(ServerResponse.ResponseState.Success);
                        return serverResponse;
                    } else {
                        // The partial file is left in place and handed to downloadFile below as
                        // its target file.
                        mG9Log.Log(TAG + " : manageDownloadFile " + tempFile.getName() + " :: file exist cache, Resume Restore at " + tempFile.length());

                    }
                }
            }

            // Reached when no early branch returned, including after a cache file has been deleted
            // above.
            serverResponse = downloadFile(restoreObject, tempFile, targetDownloadsFolder);

            mG9Log.Log(TAG, ":: Download file " + AppUtil.createResponseLogMessage(serverResponse.getState(), serverResponse.getServerErrorCode(), serverResponse.getErrorMsg()));

            // A stopped restore returns before any cleanup below, so the cache file is not deleted
            // on this path.
            if (stopRestore) {
                return serverResponse;
            }
            if (serverResponse.getState() == ServerResponse.ResponseState.Success) {

                // When extraction fails, unzipFile renames the archive back to the cache path, so
                // the deletion here removes the downloaded bytes.
                if (restoreObject.isCompressed() && !(unzipFile(restoreObject, tempFile.getPath()))) {
                    serverResponse.setState(ServerResponse.ResponseState.GeneralError);
                    deleteFile(tempFile);
                    return serverResponse;
                }


                if (restoreObject.isExportedType()) {

                    try {
                        // Full progress is reported before the import starts.
                        mListener.onUpdateProgress(restoreObject, restoreObject.getObjectSize(), restoreObject.getObjectSize(), true, restoreObject.getFileType(), 0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The context must be a RestoreService for these casts. Otherwise a
                    // ClassCastException reaches the outer catch and the result is GeneralError.
                    // File types not listed here start no importer, but the cache file is still
                    // deleted.
                    switch (restoreObject.getFileType()) {
                        case Contacts:
                            mContactsBackup = new ContactsBackup(mContext);
                            mContactsBackup.startImporting((RestoreService) mContext, tempFile.getPath());
                            break;

                        case CallLog:
                            mCallLogsBackup = new CallLogsBackup(mContext);
                            mCallLogsBackup.startImporting((RestoreService) mContext, new Bundle(), tempFile.getPath());
                            break;

                        case Messages:
                            mMessagesBackup = new MessagesBackup(mContext);
                            mMessagesBackup.startImporting((RestoreService) mContext, new Bundle(), tempFile.getPath());
                            break;
                        case Calendars:
                            mCalendarBackup = new CalendarBackup(mContext);
                            mCalendarBackup.startImporting((RestoreService) mContext, new Bundle(), tempFile.getPath());
                            break;
                    }
                    deleteFile(tempFile);
                } else {

                    mG9Log.Log("GCloud10 :  End checking File in Cache and moveFileToOriginalPath");

                    // A failed move turns the download's Success into GeneralError.
                    if (!moveFileToOriginalPath(tempFile, restoreObject)) {
                        serverResponse.setState(ServerResponse.ResponseState.GeneralError);
                    }
                }

            } else {
                // A failed download deletes the partial file, so the next attempt starts from
                // zero.
                deleteFile(tempFile);
            }

        } catch (Exception e) {
            // Any exception ends as GeneralError, and the cache file is left as it is.
            mG9Log.Log("Restore Handler", "manageDownloadFile :: Exception = " + AppUtil.getErrorMessage(this.getClass(), e));
            serverResponse.setState(ServerResponse.ResponseState.GeneralError);
        }
        return serverResponse;
    }

    /**
     * Renames the downloaded file to the same path plus ".zip", then extracts into the original
     * path. It returns true only if the success callback ran before unZip returned.
     */
    private boolean unzipFile(G9RestoreObject objectInfo, String tempFilePath) throws IOException {

        final String targetFilePath = tempFilePath + ".zip";
        final G9RestoreObject mObjectInfo = objectInfo;

        final File mSourceFile = new File(tempFilePath);
        final File mTempZipFile = new File(targetFilePath);
        // This is measured before the rename, when the ".zip" path normally does not exist and
        // length() returns 0, so it usually equals the object size.
        final long remainingProgress = mObjectInfo.getObjectSize() - mTempZipFile.length();

        mSourceFile.renameTo(mTempZipFile);

        final AtomicBoolean Unzipresult = new AtomicBoolean();
        Unzipresult.set(false);

        ZipHandler.unZip(mTempZipFile, mSourceFile, new ZipHandler.ZipHandlerCallBack() {
            @Override
            public void OnStartedExtraction() {

            }

            @Override
            public void onExtractionUpdate(long extracted) {
                Log.i("Extraction Progress: ", String.valueOf(extracted));
                // Scales extraction into the part of the bar above the archive size. For example,
                // with object size 1000, remainingProgress 1000, archive 400 and 500 extracted:
                // 1000*500/1000 + 400 = 900.
                final long overalProgress = (remainingProgress * extracted / mObjectInfo.getObjectSize()) + mTempZipFile.length();
                mListener.onUpdateProgress(mObjectInfo, overalProgress, mObjectInfo.getObjectSize(), false, mObjectInfo.getFileType(), 0, 0);
            }

            @Override
            public void OnStartedCalculating() {

            }

            @Override
            public void OnFinishedCalculating() {

            }

            @Override
            public void onExtractionSuccess() {
                mTempZipFile.delete();
                Unzipresult.set(true);
            }

            @Override
            public void onExtractionFailed() {
                // The partial output is removed and the archive is renamed back, so the cache path
                // again holds the downloaded bytes.
                mSourceFile.delete();
                mTempZipFile.renameTo(mSourceFile);
                Unzipresult.set(false);
            }
        });


        return Unzipresult.get();
    }

    /**
     * Returns FALSE when targeting the downloads folder, or when the local path contains the
     * favourites folder (for example "/sdcard/Fav/a.jpg" with favourites "Fav"). Otherwise it
     * returns TRUE.
     */
    private RequestManager.SendResponseBroadcast isSendBroadCast(G9RestoreObject restoreObject, boolean targetDownloadsFolder) {

        String favfolder = SharedPrefUtil.getFavoritesFolder(mContext);
        String localpath = restoreObject.getLocalPath();

        RequestManager.SendResponseBroadcast broadcast = RequestManager.SendResponseBroadcast.TRUE;

        if (!targetDownloadsFolder) {
            if (localpath.contains(favfolder)) {
                broadcast = RequestManager.SendResponseBroadcast.FALSE;
            }
        } else {
            broadcast = RequestManager.SendResponseBroadcast.FALSE;
        }

        return broadcast;
    }

    private ServerResponse downloadFile(final G9RestoreObject restoreObject, File tempFile, boolean targetDownloadsFolder) {
        mG9Log.Log(TAG, " :: downloadFile started :: ");
        mG9Log.Log(TAG, " :: downloadFile :: File name = " + restoreObject.getObjectName() + " :: File  Download Link = " + restoreObject.getDownloadLink() + " ::  :: File size = " + restoreObject.getObjectSize() + " :: ");
        final AtomicReference<ServerResponse> serverResponse = new AtomicReference<>();
        // This default stays in place unless one of the listener callbacks replaces it.
        serverResponse.set(new ServerResponse().setState(ServerResponse.ResponseState.GeneralError));

        downloadFile_api = new DownloadFile_API(mContext, isSendBroadCast(restoreObject, targetDownloadsFolder));
        DownloadEntity downloadEntity = new DownloadEntity(restoreObject.getDownloadLink(), tempFile);

        downloadFile_api.setDownloadFileEntity(downloadEntity);
        downloadFile_api.useSyncHTTPClient();
        downloadFile_api.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                serverResponse.set(response);
            }

            @Override
            public void onProgressResponse(long totalSize, long current, long progress) {
                super.onProgressResponse(totalSize, current, progress);
                //In case of transcoded or thumbnails, we need to update the file size from the header
                if (restoreObject.isTranscoded() || (restoreObject.getDownloadLink().equals(restoreObject.getLargeThumbURL()))) {
                    // The size changed here is the value that the later size checks in
                    // manageDownloadFile and moveFileToOriginalPath compare against.
                    restoreObject.setObjectSize(progress);
                }
                mListener.onUpdateProgress(restoreObject, current, restoreObject.getObjectSize(), false, restoreObject.getFileType(), 0, 0);
            }

            @Override
            public void onFailedResponse(ServerResponse failedResponse) {
                serverResponse.set(failedResponse);
            }
        }).sendRequest();

        // Returns whatever a callback stored before sendRequest returned, or the GeneralError
        // default if none did.
        return serverResponse.get();
    }

    /**
     * Copies the cache file to the object's local path and deletes the cache file on each branch
     * that returns normally. Paths outside internal storage (except system files) go through the
     * document tree granted to the app, and the rest use plain files. Returns true only after a
     * successful copy.
     */
    private boolean moveFileToOriginalPath(File srcFile, G9RestoreObject restoreObject) {
        FileInputStream inputStream = null;
        OutputStream outPutStream = null;
        boolean result = false;
        String originalPath = restoreObject.getLocalPath();
        boolean isSystemFileOk = false;
        mG9Log.Log(TAG + " : moveFileToOriginalPath :: Start");
        mG9Log.Log("GCloud10 : moveFileToOriginalPath :: getLocalPath", restoreObject.getLocalPath());
        String destinationFile;

        if (!(originalPath.startsWith(DataStorage.getInternalSdcardPath(mContext))) && !restoreObject.isSystemFile()) {

            DocumentFile pickedDir = DocumentFile.fromTreeUri(mContext, AppUtil.getTreeUri(mContext));

            boolean existingdir = false;
            String localPath = restoreObject.getLocalPath();
            ArrayList<String> storagePaths = DataStorage.getStoragePaths(mContext);
            // Strips the second storage root, so "/storage/ABCD/Music/a.mp3" with root
            // "/storage/ABCD" becomes "/Music/a.mp3" and splits into "", "Music" and "a.mp3". The
            // empty segment is skipped, "Music" is found or created, and "a.mp3" is created as the
            // file.
            if (storagePaths.size() > 1 && !AppUtil.isNullOrEmpty(storagePaths.get(1))) {
                localPath = localPath.replace(storagePaths.get(1), "");
            }

            // walk the folders below the tree uri, creating the missing ones
            String[] folders = localPath.split("\\/");
            for (int i = 0; i < folders.length - 1; i++) {
                if (!folders[i].equals("")) {
                    existingdir = false;
                    for (DocumentFile docfiles : pickedDir.listFiles()) {
                        if (docfiles.isDirectory()) {
                            // Folder names match case-insensitively, so an existing folder that
                            // differs only in case is reused.
                            if (docfiles.getName().equalsIgnoreCase(folders[i])) {
                                pickedDir = docfiles;
                                existingdir = true;
                                break;
                            }
                        }
                    }

                    if (!existingdir) {
                        pickedDir = pickedDir.createDirectory(folders[i]);
                    }
                }
            }
            DocumentFile newfile = pickedDir.createFile("*/*", folders[folders.length - 1]);

            // Used only in the log lines below.
            destinationFile = newfile.getUri().getPath().toString();

            try {
                inputStream = new FileInputStream(srcFile);
                // If either stream fails to open it stays null, so the copy condition below fails
                // and the cache file is deleted.
                outPutStream = mContext.getContentResolver().openOutputStream(newfile.getUri());

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                mG9Log.Log(TAG + " : moveFileToOriginalPath :: could not open streams :: " + AppUtil.getErrorMessage(this.getClass(), e));
            }

        } else {
            // Replaces every lowercase "dcim" in the path, for example "/x/dcim/a.jpg" becomes
            // "/x/DCIM/a.jpg".
            originalPath = originalPath.replace("dcim", "DCIM");
            File destFile = new File(originalPath);
            File directory = destFile.getParentFile();

            if (!(directory.exists() && directory.isDirectory())) {
                directory.mkdirs();
            }

            mG9Log.Log("GCloud10 :restoreObject.isSystemFile() : =  ", restoreObject.isSystemFile() + "");
            if (restoreObject.isSystemFile()) {
                // The downloaded database is checked before copying. A passed check also deletes
                // the app's current database file (see checkDatabaseIntegrity).
                isSystemFileOk = checkDatabaseIntegrity(srcFile.toString());
            }

            try {
                inputStream = new FileInputStream(srcFile);
                // The output is opened only when the copy will go ahead, because opening a
                // FileOutputStream creates or truncates the destination file.
                if ((!restoreObject.isSystemFile() && srcFile.length() == restoreObject.getObjectSize()) || isSystemFileOk) {
                    outPutStream = new FileOutputStream(destFile);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            destinationFile = destFile.getPath();
        }
        mG9Log.Log("GCloud10 : moveFileToOriginalPath :: Preparing copying file ::isSystemFile" + !restoreObject.isSystemFile());
        mG9Log.Log("GCloud10 : moveFileToOriginalPath :: Preparing copying file::srcFile.length() == restoreObject.getObjectSize" + (srcFile.length() == restoreObject.getObjectSize()));
        mG9Log.Log("GCloud10 : moveFileToOriginalPath :: Preparing copying file :: (restoreObject.isSystemFile() && isSystemFileOk)  " + (restoreObject.isSystemFile() && isSystemFileOk));
        mG9Log.Log("GCloud10 : moveFileToOriginalPath :: Preparing copying file :: isSystemFileOk" + isSystemFileOk);
        // Both streams must be open, and the same size or integrity rule used when opening the
        // output must hold.
        if (inputStream != null && outPutStream != null && ((!restoreObject.isSystemFile() && srcFile.length() == restoreObject.getObjectSize()) || (restoreObject.isSystemFile() && isSystemFileOk))) {
            mG9Log.Log(TAG + " : moveFileToOriginalPath :: Preparing copying file");
            mG9Log.Log(TAG + " : moveFileToOriginalPath :: sourceFile = " + srcFile.getPath());
            mG9Log.Log(TAG + " : moveFileToOriginalPath :: destinationFile = " + destinationFile);

            // Only copyFile's return value decides the outcome; the callbacks just log.
            if (AppUtil.copyFile(outPutStream, inputStream, new DataStorage.OnCopyListener() {
                @Override
                public void onCopyStarted() {
                    Log.d("copy", "onCopyStarted");
                }

                @Override
                public void onUpdateProgress(long copiedDataSize) {
                    Log.d("copy", "onUpdateProgress");
                }

                @Override
                public void onCopySuccess() {
                    Log.d("copy", "onCopySuccess");
                    mG9Log.Log("GCloud10 : moveFileToOriginalPath :: copy onCopySuccess");

                }

                @Override
                public void onCopyFailed() {
                    Log.d("copy", "onCopyFailed");
                    mG9Log.Log("GCloud10 : moveFileToOriginalPath :: copy onCopyFailed");

                }
            })) {
                mG9Log.Log(TAG + " : moveFileToOriginalPath :: copyFile :: Successful");
                deleteFile(srcFile);
                DataStorage.getUploadedFilesCount(mContext);
                result = true;
            } else {
                mG9Log.Log(TAG + " : moveFileToOriginalPath :: copyFile :: Failed : deleting cache file");
                deleteFile(srcFile);
            }

        } else {
            mG9Log.Log(TAG + " : moveFileToOriginalPath :: Orignal file does not equal the downloaded file : deleting cache file");
            // The streams are closed here because no copy will use them.
            AppUtil.closeRes(inputStream);
            AppUtil.closeRes(outPutStream);
            deleteFile(srcFile);
        }

        mG9Log.Log(TAG + " : moveFileToOriginalPath :: End");


        // Runs after any successful copy, not only after database restores. checkDatabaseIntegrity
        // has already closed and deleted the current database, and if the copy fails this reopen
        // is skipped.
        if (result)
            DBManager.getInstance(mContext).openOldDB(mContext);

        return result;
    }

    private boolean deleteFile(String file) {
        File fileObj = new File(file);
        return deleteFile(fileObj);
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
     * keeps "/data/cache2" from counting as inside "/data/cache". An IOException counts as
     * outside.
     */
    private static boolean isInsideFolder(String baseFolder, String path) {
        try {
            String base = new File(baseFolder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean deleteFile(File file) {
        return file.delete();
    }

    /**
     * Fields are not cleared, so importers from earlier objects are closed again as well.
     */
    public void stopRestore() {
        stopRestore = true;
        if (downloadFile_api != null) {
            downloadFile_api.cancelRequest();
        }
        if (mContactsBackup != null) {
            mContactsBackup.cleanupAndClose();
        }
        if (mMessagesBackup != null) {
            mMessagesBackup.cleanupAndClose();
        }
        if (mCallLogsBackup != null) {
            mCallLogsBackup.cleanupAndClose();
        }
        if (mCalendarBackup != null) {
            mCalendarBackup.cleanupAndClose();
        }
    }

    /**
     * Opens the downloaded file read-write, and any exception counts as a failed check. A passed
     * check closes the app's database connection and deletes its database file. The result is
     * stored in the shared preferences.
     */
    private boolean checkDatabaseIntegrity(String dbfilepath) {
        boolean integrity = false;

        try {
            SQLiteDatabase dbFile = SQLiteDatabase.openDatabase(dbfilepath, null, SQLiteDatabase.OPEN_READWRITE);
            boolean integrityOk = dbFile.isDatabaseIntegrityOk();
            dbFile.close();
            integrity = integrityOk;
        } catch (Exception ex) {
        }

        // The current database is removed only after the new file passes the check, and
        // moveFileToOriginalPath then copies the new file to the destination.
        if (integrity) {
            DBManager dbManager = DBManager.getInstance(mContext);
            String filetodelete = dbManager.getDataBaseFilePath();
            dbManager.closeDBConnection();
            deleteFile(filetodelete);
        }
        // Written for both outcomes, so a failed check stores false.
        SharedPrefUtil.setNewDeviceDBDownloaded(mContext, integrity);
        return integrity;
    }
}
