/*
 * Uploads one chunk of a file per request as a POST to PutData. For each chunk the caller sets the
 * headers with setHeaderParameters and the chunk bytes with setUploadEntity. cancelRequest
 * delegates to the base class's cancelRequests.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;
import com.myapp.base.server_requests.UploadChunkBytesEntity;

import java.util.LinkedHashMap;

public class UploadDataBaseFile_API extends BaseZoolzAPIs {

    Context mContext;

    /**
     * The timeout of 1000 * 60 * 30 comes to 1,800,000 milliseconds.
     */
    public UploadDataBaseFile_API(Context context){
        super(context, "PutData",RequestManager.SendResponseBroadcast.FALSE);
        this.mContext = context;
        this.apiRequestType = RequestTypes.POST;

        // Upload timeout: 30 minutes
        this.RequestTimeout = 1000 * 60 * 30;
    }

    /**
     * Chunk headers go into a LinkedHashMap, so they are added in insertion order, after the
     * default headers, in one addToHeaders call. MachineKey carries the file hash and oldSize is
     * always 0. ChunkSize is the same constant for every chunk, whatever the entity holds. A null
     * filesize becomes the text "null".
     */
    public UploadDataBaseFile_API setHeaderParameters(String filehash,
                                                      String chunkOffset,
                                                      boolean isLast,
                                                      Long filesize,
                                                      String serverPath){
        resetHeaders("PutData");

        LinkedHashMap<String,String> chunkHeaders = new LinkedHashMap<>();
        addDefaultHeaders();

        chunkHeaders.put("MachineKey",filehash);
        chunkHeaders.put("fileSize",String.valueOf(filesize));
        chunkHeaders.put("oldSize", String.valueOf(0));
        chunkHeaders.put("fileName",serverPath);
        chunkHeaders.put("chunkOffset",chunkOffset);
        chunkHeaders.put("ChunkSize","8388608");
        chunkHeaders.put("isLast", String.valueOf(isLast));

        chunkHeaders.put("MachineGUID",mMachineInfo.getMchGUID());
        addToHeaders(chunkHeaders);

        return this;

    }

    public void setUploadEntity(UploadChunkBytesEntity chunkBytesEntity){
        setEntity(chunkBytesEntity);
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse serverResponse) {
        return super.handleFailedResponse(serverResponse);
    }

    public void cancelRequest() {
        cancelRequests();
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse serverResponse) {
        return serverResponse;
    }
}
