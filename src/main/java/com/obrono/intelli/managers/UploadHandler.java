package com.obrono.intelli.managers;

import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.entities.ExportedTypesListener;
import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.entities.UploadStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.Utility.G9Log;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.SessionInfoUtils.AccountInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.zoolz_inteli_apis.UploadFile_API;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.myapp.base.server_requests.UploadChunkBytesEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import vcard.io.CalendarBackup;
import vcard.io.CallLogsBackup;
import vcard.io.ContactsBackup;
import vcard.io.MessagesBackup;

/**
 * Uploads one file at a time in fixed-size chunks, resuming from the chunk offset stored in the
 * file info, and turns each chunk response into pending-table, uploaded-table or service-stop
 * actions.
 */
public class UploadHandler {
    // Size of a single upload chunk (8 MiB)
    private static final long CHUNK_BYTES_SIZE = 8388608L;
    // Failed uploads in a row before the file is given up
    private static final int MAX_ATTEMPTS_PER_FILE = 10;

    UploadFile_API mUploadFileAPI;
    BackupService mContext;
    UploadStatus mUploadStatusScanner;
    Enumeration.FileType mFolderType;
    ExportedTypesListener mExportedScanner;
    private UploadChunkBytesEntity uploadChunkBytesEntity;
    G9Log mG9Log;
    DataStorage oDataStorage;
    boolean isUploadStopped = false;
    int filesFailedInaRowCount = 0;
    boolean uploadResult = false;
    private ContactsBackup mContactsBackup = null;
    private MessagesBackup mMessagesBackup = null;
    private CallLogsBackup mCallLogsBackup = null;
    private CalendarBackup mCalendarBackup = null;
    private PermissionUtil mPermissionUtil;
    private long currentBytesWritten;
    private int lastFileFailureReason = 0;

    public UploadHandler(BackupService context, UploadStatus uploadStatusScanner,
                         Enumeration.FileType folderType, ExportedTypesListener exportedScanner) {
        this.mContext = context;
        mUploadFileAPI = new UploadFile_API(context);
        this.mUploadStatusScanner = uploadStatusScanner;
        this.mFolderType = folderType;
        this.mExportedScanner = exportedScanner;
        this.mG9Log = G9Log.getInstance(mContext, this.getClass());
        oDataStorage = new DataStorage(mContext);
        mPermissionUtil = new PermissionUtil(mContext);
    }

    /**
     * Uploads a file chunk by chunk, exporting the data first for exported types, and reports the upload status.
     * If the file is a known duplicate on the server, there's no need for chunk-upload.
     *
     * @param info the info of the file that has to get uploaded.
     * @return the upload result; true if the file was skipped as a duplicate or missing file,
     * false if the upload was stopped or there was no exported data to upload
     */
    public boolean uploadFile(FileInfo info) {
        if (isUploadStopped) {
            mG9Log.Log("--0UploadHandler", "Upload Handler was manually stopped");
            return false;
        } else {
            if (AppUtil.isExportedType(info.getFileType())) {
                // For exported types the passed-in info is replaced with the info of a freshly
                // exported file. Null means no permission, no change or a stopped handler.
                info = getExportedDataFileInfo(info.getFileType());
                if (info == null) {
                    return false;
                }
            }

            mG9Log.Log("--0Upload Handler: ", " Started Uploading: " + info.getFilePath());
            mUploadStatusScanner.onSingleFileUploadStarted(info.getFilePath(), info.getFileType(), info.getFileSize());
            int chunkCount = info.getChunkCount();
            File fileCheck = new File(info.getFilePath());
            if (info.isDuplicateOnServer()) {//Skip chunk-by-chunk upload if the file is a known duplicate on the server
                mG9Log.Log("--0Upload Handler: ", "Duplicate File On Server: " + info.getFilePath());
                // Setting the offset to the chunk count makes the completion branch below treat
                // the file as fully uploaded without sending any bytes.
                info.setCurrentChunkOffset(info.getChunkCount());
                handleFileChunkUploaded(info);
                return true;
            } else if (!fileCheck.exists()) {//If file doesn't exist, move onto the next one, no chunk upload
                mG9Log.Log("--0Upload Handler: ", "File not exists: " + info.getFilePath());
                handleFileUploadFailure(info);
                return true;
            }
            FileInputStream in = null;
            try {
                // Resets the counter per file, so failures left over from the previous file do not
                // count toward this file's limit.
                filesFailedInaRowCount = 0;
                uploadResult = false;
                in = new FileInputStream(fileCheck);
                // Resumes at the stored chunk offset, e.g. offset 3 skips 3 * 8388608 = 25165824
                // bytes before the next chunk is read.
                in.skip(info.getCurrentChunkOffset() * CHUNK_BYTES_SIZE);
                for (; info.getCurrentChunkOffset() < chunkCount; ) {
                    mG9Log.Log("--0UploadHandler", "Uploading chunk " + info.getCurrentChunkOffset());
                    if (isUploadStopped) {
                        mG9Log.Log("--0UploadHandler", "Upload Handler was manually stopped");
                        break;
                    }
                    // Conditions are checked before every chunk, so a large file can be
                    // interrupted between chunks. Its offset stays saved in the pending table.
                    if (!BackupControlUtil.areAutoUploadConditionsMet(mContext)) {
                        mContext.forceStopBackupService();
                        break;
                    }
                    // A file deleted mid-upload is handled by the FileNotFoundException catch
                    // below, which removes it from the pending table.
                    if (!fileCheck.exists()) {
                        mG9Log.Log("--0Upload Handler: ", "Chunk loop:: File not exists: " + info.getFilePath() + ", Chunk offset = " + info.getCurrentChunkOffset());
                        throw new FileNotFoundException();
                    }
                    ServerResponse response = uploadChunk(in, info);
                    mG9Log.Log("--0UploadHandler", "Uploading chunk :: response = " + response.getState() + (response.getState() == ServerResponse.ResponseState.ServiceError? " , error code = " + response.getServerErrorCode(): ""));
                    if (response == null) {
                        break;
                    }
                    if (response.getState() != ServerResponse.ResponseState.Success) {
                        filesFailedInaRowCount++;
                    } else {
                        filesFailedInaRowCount = 0;
                    }
                    switch (response.getState()) {
                        case Success:
                            info.setCurrentChunkOffset(info.getCurrentChunkOffset() + 1);
                            handleFileChunkUploaded(info);
                            uploadResult = true;
                            break;
                        case NetworkError:
                            // The counter counts non-success responses in a row for this file and
                            // resets on any success, so ten network errors with no success in
                            // between stop the backup service with reason 2041.
                            if (filesFailedInaRowCount < MAX_ATTEMPTS_PER_FILE) {
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    mG9Log.Log("UploadHandler:: NETWORK ERROR EXCEPTION: Could not delay the retry attempt, another attempt will be made instantly");
                                }
                                // The failed attempt may have consumed part of the stream, so it
                                // is reopened and skipped back to the start of the current chunk
                                // before the retry.
                                AppUtil.closeRes(in);
                                in = new FileInputStream(fileCheck);
                                in.skip(info.getCurrentChunkOffset() * CHUNK_BYTES_SIZE);
                            } else {
                                lastFileFailureReason = 2041;
                                mContext.forceStopBackupService();
                                uploadResult = false;
                                return false;
                            }
                            break;
                        case GeneralError:
                        case ServiceError:
                            uploadResult = false;
                            // True means the error code already settled this file (marked failed
                            // or complete), so the loop ends and the next file is taken. False
                            // falls through to the delayed retry path below.
                            boolean result = handleRemainingServerErrors(response, info);
                            if (result) {
                                return false;
                            }
                            if (filesFailedInaRowCount < MAX_ATTEMPTS_PER_FILE) {
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    mG9Log.Log("UploadHandler:: GENERAL ERROR EXCEPTION: Could not delay the retry attempt, another attempt will be made instantly");
                                }
                                AppUtil.closeRes(in);
                                in = new FileInputStream(fileCheck);
                                in.skip(info.getCurrentChunkOffset() * CHUNK_BYTES_SIZE);
                            } else {
                                uploadResult = false;
                                return false;
                            }
                            break;
                    }
                }
            } catch (FileNotFoundException fnfE) {
                handleFileUploadFailure(info);
            } catch (IOException ioE) {
                // Read errors count toward the in-a-row failure counter, and the file is dropped
                // from the pending table.
                filesFailedInaRowCount++;
                handleFileUploadFailure(info);
                ioE.printStackTrace();
            } finally {
                AppUtil.closeRes(in);
            }
            return uploadResult;

        }
    }

    /**
     * Handles server error codes returned for a chunk upload.
     * Some errors stop the backup service, others mark the file as failed by deleting it from the pending table.
     *
     * @param response ServerResponse object to check for an applicable error code.
     * @param info     FileInfo object of the file being uploaded.
     * @return returns whether the server error was handled for this file.
     */
    private boolean handleRemainingServerErrors(ServerResponse response, FileInfo info) {
        switch (response.getServerErrorCode()) {
            case 2004: //Storage full, then stop the service as well
            case 2010:
                new AccountInfoUtil(mContext).setAccountStatus(AccountStatus.STORAGE_FULL);
            // Codes 2004 and 2010 fall through after setting the storage-full status, so they also
            // stop the service like the codes below.
            case 2001: //Directly Stop Service
            case 2002:
            case 2003:
            case 2005:
            case 2012:
            case 2013:
            case 2014:
            case 2015:
            case 2034:
            case 2036:
            case 2047:
            case 2049:
            case 2061:
                mContext.forceStopBackupService();
                lastFileFailureReason = response.getServerErrorCode();
                return false; //File not handled
            case 2000: //Just mark the file as erroneous
            case 2017:
            case 2018:
            case 2022:
            case 2023:
            case 2024:
            case 2025:
            case 2026:
            case 2027:
            case 2029:
            case 2033:
            case 2038:
            case 2041:
            case 2046:
                handleFileUploadFailure(info);
                break;
            case 2067: //Already on the server, treat it as uploaded
                info.setCurrentChunkOffset(info.getChunkCount());
                handleFileChunkUploaded(info);
                break;
            default:
                lastFileFailureReason = response.getServerErrorCode();
                return false;//file Not handled
        }
        // The failure reason is recorded for handled codes too, not only for codes that stop the
        // service.
        lastFileFailureReason = response.getServerErrorCode();
        return true;

    }

    /**
     * Uploads a chunk and returns a server response.
     *
     * @param in       the input stream to read chunk from
     * @param fileInfo the object information of the file.
     * @return a server response object indicating the result of the upload, a general error if no response was received.
     */
    private ServerResponse uploadChunk(FileInputStream in, FileInfo fileInfo) {
        final UserInfoUtil userInfoUtil = new UserInfoUtil(mContext);
        final long currentUsedCapacity = userInfoUtil.getUsedCapacity();
        final AtomicReference<ServerResponse> chunkResponse = new AtomicReference<>();
        // Starts as a general error, so a thrown exception or a request that never calls back is
        // reported as a failure, not as a null.
        chunkResponse.set(new ServerResponse().setState(ServerResponse.ResponseState.GeneralError));

        try {
            final long skippedBytes = fileInfo.getCurrentChunkOffset() * CHUNK_BYTES_SIZE;
            final boolean isLastChunk;
            long uploadBytesSize;
            long remainingBytes = fileInfo.getFileSize() - skippedBytes;
            // The last chunk may be shorter, e.g. a 20971520-byte file at offset 2 has skipped
            // 16777216 bytes, leaving 4194304, which is below the chunk size and becomes the
            // upload size.
            uploadBytesSize = remainingBytes < CHUNK_BYTES_SIZE ? remainingBytes : CHUNK_BYTES_SIZE;
            // Only the chunk at offset chunkCount - 1 is flagged as last in the request headers.
            isLastChunk = fileInfo.getCurrentChunkOffset() == (fileInfo.getChunkCount() - 1);
            currentBytesWritten = 0;
            uploadChunkBytesEntity = new UploadChunkBytesEntity(in, uploadBytesSize);
            mUploadFileAPI.setHeaderParameters(String.valueOf(skippedBytes), fileInfo.getLastDateModified(), "0", fileInfo.getFileGUID(),
                    fileInfo.getServerPathBase64(), String.valueOf(fileInfo.getFileSize()), isLastChunk, !AppUtil.isExportedFile(fileInfo.getFilePath()), fileInfo.isPriorityFile(), fileInfo.getFileType(), fileInfo.getFileAndroidFlags());
            mUploadFileAPI.setUploadEntity(uploadChunkBytesEntity);
            // The response is read right after sendRequest returns, so the listener has to have
            // fired by then.
            mUploadFileAPI.useSyncHTTPClient();
            mUploadFileAPI.setListener(new ResponseListener() {
                @Override
                public void onSuccessResponse(ServerResponse response) {
                    chunkResponse.set(response);
                }

                @Override
                public void onProgressResponse(long progressPercentage, long bytesWritten, long totalSize) {
                    currentBytesWritten = bytesWritten;
                    // Used capacity is raised while the chunk is still being sent, based on the
                    // value read before this chunk started.
                    userInfoUtil.setUsedCapacity(currentUsedCapacity + bytesWritten);
                    mUploadStatusScanner.onSingleFileUploadProgress(fileInfo.getFilePath(), fileInfo.getFileType(), skippedBytes + bytesWritten, fileInfo.getFileSize());
                }

                @Override
                public void onFailedResponse(ServerResponse response) {
                    // Undoes the capacity added by this chunk's progress callbacks, so a failed
                    // chunk does not count toward used capacity.
                    userInfoUtil.setUsedCapacity(userInfoUtil.getUsedCapacity() - currentBytesWritten);
                    currentBytesWritten = 0;
                    mG9Log.Log("--0UploadHandler", "File Upload Failed: " + fileInfo.getFilePath());
                    mG9Log.Log("--0UploadHandler", "Failed Chunk " + fileInfo.getCurrentChunkOffset() + " of " + fileInfo.getChunkCount() + " from FILE: " + fileInfo.getFilePath() + " Size= " + fileInfo.getFileSize());
                    mG9Log.Log("--0UploadHandler", "Response is:" + response.getErrorMsg());
                    chunkResponse.set(response);
                }
            }).sendRequest();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return chunkResponse.get();
    }

    /**
     * The flag is checked before each file and each chunk, and cancelRequest aborts the chunk that
     * is currently being sent.
     */
    public void stopUploading() {
        isUploadStopped = true;
        cleanupAndCloseExportedTypes();
        mUploadFileAPI.cancelRequest();
    }

    public void cleanupAndCloseExportedTypes() {
        if (mContactsBackup != null) {
            mContactsBackup.cleanupAndClose();
        }
        if (mMessagesBackup != null) {
            mMessagesBackup.cleanupAndClose();
        }
        if (mCallLogsBackup != null)
            mCallLogsBackup.cleanupAndClose();
    }

    /**
     * Based on type, it will call corresponding backup handling, exporting the data if it has changed.
     *
     * @param type is the type of exported data to be backed up
     * @return FileInfo structure containing the exported file's info, ready to be used for upload, or null if
     * there's nothing to upload.
     */
    private FileInfo getExportedDataFileInfo(Enumeration.FileType type) {
        if (isUploadStopped) {
            mG9Log.Log("--0UploadHandler", "Upload Handler was manually stopped");
            return null;
        }
        // Exported types whose permissions are missing are skipped without exporting anything.
        if (!mPermissionUtil.checkIfAllPermissionsGranted(AppUtil.getPermissionByFileType(type))) {
            mG9Log.Log("UploadHandler: Permission for " + type.name() + " not granted, skipping this type's upload");
            return null;
        }
        switch (type) {
            case Contacts:
                // A new backup object is created on every call and kept in the field, so later
                // cleanup and version saving act on the latest export.
                mContactsBackup = new ContactsBackup(mContext);
                if (mContactsBackup.isChanged()) {
                    return mContactsBackup.export(mExportedScanner);
                } else {
                    return null;
                }
            case Messages:
                mMessagesBackup = new MessagesBackup(mContext);
                if (mMessagesBackup.isChanged()) {
                    return mMessagesBackup.export(mExportedScanner);
                } else
                    return null;
            case CallLog:
                mCallLogsBackup = new CallLogsBackup(mContext);
                if (mCallLogsBackup.isChanged()) {
                    return mCallLogsBackup.export(mExportedScanner);
                } else
                    return null;
            case Calendars:
                mCalendarBackup = new CalendarBackup(mContext);
                if (mCalendarBackup.isChanged()) {
                    return mCalendarBackup.export(mExportedScanner);
                } else
                    return null;
            default:
                return null;
        }
    }

    /**
     * Saves the exported file DB last changed version for their respective backup handler
     *
     * @param fileType exported file type to identify how to handle the update for versioning
     */
    private void saveExportedTypeVersion(Enumeration.FileType fileType) {
        // Relies on the matching backup field having been set by getExportedDataFileInfo for this
        // same type earlier in this handler.
        switch (fileType) {
            case Contacts:
                mContactsBackup.saveContactsVersion();
                break;
            case Calendars:
                mCalendarBackup.saveCalendarVersion();
                break;
            case Messages:
                mMessagesBackup.saveMessagesVersion();
                break;
            case CallLog:
                mCallLogsBackup.saveCallLogsVersion();
                break;
            default:
                break;
        }
    }

    /**
     * Depending on whether all chunks are uploaded or not, handle the file appropriately in the Database.
     * When the file is complete, it's moved to the uploaded table; for exported types the exported file is deleted
     * and the version is saved.
     *
     * @param info the info of the file that was chunk-uploaded.
     */
    private void handleFileChunkUploaded(FileInfo info) {
        // Complete only when every chunk is sent. Otherwise the pending row is updated with the
        // new offset, so a later run resumes from it.
        if (info.getCurrentChunkOffset() == info.getChunkCount()) { // File completed first upload
            oDataStorage.deleteFileFromPendingTable(info.getServerPathBase64());
            if (AppUtil.isExportedType(info.getFileType())) {
                // The exported file is removed and the version saved only after the last chunk, so
                // a partial upload never records the version.
                new File(info.getFilePath()).delete();
                saveExportedTypeVersion(info.getFileType());
            }
            oDataStorage.addFileToUploadedTable(info);
            mUploadStatusScanner.onSingleFileUploadFinished(info.getFilePath(), info.getFileType(), info.getFileSize());

        } else {//Not completed chunk
            oDataStorage.updatePendingFileStatus(info);
        }
    }

    /**
     * Deletes files from the pending table, upon failure of file.
     *
     * @param info the info of the file that failed to upload
     */
    private void handleFileUploadFailure(FileInfo info) {
        // A failed file is removed from the pending table and not added to the uploaded table.
        // Listeners still get the finished callback.
        oDataStorage.deleteFileFromPendingTable(info.getServerPathBase64());
        mUploadStatusScanner.onSingleFileUploadFinished(info.getFilePath(), info.getFileType(), info.getFileSize());
    }

    public int getLastFailedReason() {
        return lastFileFailureReason;
    }
}
