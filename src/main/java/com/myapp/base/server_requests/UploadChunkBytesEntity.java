package com.myapp.base.server_requests;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cz.msebera.android.httpclient.entity.AbstractHttpEntity;

/**
 * Request body of one upload chunk: the next chunkSize bytes of the given stream, written as they
 * are read. Each written block is reported to the progress handler.
 */
public class UploadChunkBytesEntity extends AbstractHttpEntity {

    private static final int BUFFER_SIZE = 4096;

    private final InputStream inputStream;
    private final long chunkSize;
    private UploadRequestAsynchttpResponseHandler progressHandler;

    public UploadChunkBytesEntity(InputStream inputStream, long chunkSize) {
        this.inputStream = inputStream;
        this.chunkSize = chunkSize;
    }

    public void setProgressHandler(UploadRequestAsynchttpResponseHandler progressHandler) {
        this.progressHandler = progressHandler;
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

    @Override
    public long getContentLength() {
        return chunkSize;
    }

    @Override
    public InputStream getContent() throws IOException {
        return inputStream;
    }

    @Override
    public void writeTo(OutputStream outStream) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long written = 0;
        while (written < chunkSize) {
            int read = inputStream.read(buffer, 0, (int) Math.min(BUFFER_SIZE, chunkSize - written));
            if (read == -1) {
                break;
            }
            outStream.write(buffer, 0, read);
            written += read;
            if (progressHandler != null) {
                progressHandler.onRequestProgress(written, chunkSize);
            }
        }
        outStream.flush();
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
