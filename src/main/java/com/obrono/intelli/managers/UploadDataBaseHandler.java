/*
 * Uploads a file to a server in chunks of 8388608 bytes, resuming from the chunk offset stored on
 * the FileInfo. uploadDataBase opens one stream over the file and loops, calling uploadChunk for
 * each chunk. uploadChunk reads the next chunk from that shared stream, sets the request headers
 * and sends a request whose listener stores the reply. A successful reply advances the offset on
 * the FileInfo. A network error reopens the stream at the current chunk, and any other error stops
 * the loop.
 */
package com.obrono.intelli.managers;

import android.content.Context;

import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.Utility.G9Log;
import com.obrono.intelli.zoolz_inteli_apis.UploadDataBaseFile_API;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.myapp.base.server_requests.UploadChunkBytesEntity;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.atomic.AtomicReference;

public class UploadDataBaseHandler {
    Context mContext;
    DataStorage oDataStorage;
    G9Log mG9Log;
    UploadDataBaseFile_API mUploadDataBaseFile_api;
    private UploadChunkBytesEntity uploadChunkBytesEntity;
    /**
     * Set once in the constructor; if it is null or empty, uploadDataBase returns before opening
     * the file.
     */
    private String machineKey = "";

    public UploadDataBaseHandler(Context context) {
        mContext = context;
        mUploadDataBaseFile_api = new UploadDataBaseFile_API(mContext);
        mG9Log = G9Log.getInstance(mContext, getClass());
        machineKey = AppUtil.generateMachineKey(mContext);
    }

    public void uploadDataBase(FileInfo oSyncFile) {
        if (AppUtil.isNullOrEmpty(machineKey)) {
            mG9Log.Log("--0" + "UploadDataBaseHandler: ", "Invalid Machine Key = " + machineKey);
            return;
        }
        mG9Log.Log("--0" + "UploadDataBaseHandler: ", " Started Uploading: " + oSyncFile.getFilePath());
        // The loop runs while the stored offset is below this count, so a FileInfo whose offset
        // already equals chunkCount uploads nothing.
        final int chunkCount = oSyncFile.getChunkCount();
        boolean isSuccess;

        File oFile = new File(oSyncFile.getFilePath());
        if (!oFile.exists()) {
            return;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(oFile);
            // Network error retries are counted over the whole file, not per chunk
            int errorRetryCount = 0;
            for (; oSyncFile.getCurrentChunkOffset() < chunkCount; ) {
                isSuccess = false;

                ServerResponse serverResponse = uploadChunk(fis, oSyncFile);
                switch (serverResponse.getState()) {
                    case Success:
                        oSyncFile.setCurrentChunkOffset(oSyncFile.getCurrentChunkOffset() + 1);
                        isSuccess = true;
                        break;
                    // These leave isSuccess false, so the loop ends with the offset unchanged and
                    // the failed chunk can be resumed later.
                    case ServiceError:
                    case GeneralError:
                        break;
                    case NetworkError:
                        // At most five network retries are allowed in all; a sixth network error
                        // ends the upload.
                        if (errorRetryCount < 5) {
                            Thread.sleep(200);
                            errorRetryCount++;
                            AppUtil.closeRes(fis);
                            // The failed attempt already consumed bytes from the old stream, so a
                            // new stream is skipped to the chunk start. For example, offset 3
                            // skips 25165824 bytes, and the same chunk is sent again because the
                            // offset was not advanced.
                            fis = new FileInputStream(oFile);
                            fis.skip((long) oSyncFile.getCurrentChunkOffset() * 8388608L);
                            isSuccess = true;
                        } else {
                            isSuccess = false;
                        }
                        break;
                    default:
                        // Other states keep the loop going without advancing the offset.
                        isSuccess = true;
                        break;
                }

                if (isSuccess == false) {
                    break;
                }
            } //END_FOR: upload chunk(s)


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtil.closeRes(fis);
        }
    } //END-METHOD

    private ServerResponse uploadChunk(FileInputStream fis, final FileInfo fileInfo) {
        // Holds the reply set by the anonymous listener; it stays null if no callback runs or an
        // exception is caught.
        final AtomicReference<ServerResponse> atomicResponse = new AtomicReference<ServerResponse>();
        try {
            // Byte position of the chunk; for example, chunk 2 starts at 16777216.
            long offset = fileInfo.getCurrentChunkOffset() * 8388608L;
            long bytesAvailable = fileInfo.getFileSize() - offset;
            // Only the tail chunk can be shorter: a 20000000-byte file gives chunk 2 a size of
            // 3222784.
            long chunkSize = (bytesAvailable < 8388608L) ? bytesAvailable : 8388608L;
            // True only for the chunk at index chunkCount - 1.
            boolean isEOF = (fileInfo.getCurrentChunkOffset() == (fileInfo.getChunkCount() - 1)); // End-Of-File EOF

            // The entity takes its bytes from the shared stream, so the stream position must
            // already equal offset.
            uploadChunkBytesEntity = new UploadChunkBytesEntity(fis, chunkSize);

            //----------CALL UPLOAD API--------------------------------------------------------
            mUploadDataBaseFile_api.setHeaderParameters(machineKey, String.valueOf(offset), isEOF, fileInfo.getFileSize(), fileInfo.getFileName());
            mUploadDataBaseFile_api.setUploadEntity(uploadChunkBytesEntity);
            mUploadDataBaseFile_api.useSyncHTTPClient();
            mUploadDataBaseFile_api.setListener(new ResponseListener() {
                @Override
                public void onSuccessResponse(ServerResponse serverResponse) {
                    atomicResponse.set(serverResponse);
                }

                @Override
                public void onFailedResponse(ServerResponse serverResponse) {
                    mG9Log.Log("--" + "UploadDataBaseHandler", "File Upload Failed: " + fileInfo.getFilePath());
                    mG9Log.Log("--" + "UploadDataBaseHandler", "Failed Chunk " + fileInfo.getCurrentChunkOffset() + " of " + fileInfo.getChunkCount()
                            + " from FILE: " + fileInfo.getFilePath() + " Size= " + fileInfo.getFileSize());
                    mG9Log.Log("--" + "UploadDataBaseHandler", "Response is:" + serverResponse.getErrorMsg());

                    atomicResponse.set(serverResponse);
                }
            }).sendRequest();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Read right after sendRequest returns, so the caller relies on the listener having run by
        // then.
        return atomicResponse.get();
    }
}
