package com.obrono.intelli.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a downloaded archive (a file the backup sent compressed) back into its file.
 */
public final class ZipHandler {

    public interface ZipHandlerCallBack {
        void OnStartedCalculating();

        void OnFinishedCalculating();

        void OnStartedExtraction();

        void onExtractionUpdate(long extracted);

        void onExtractionSuccess();

        void onExtractionFailed();
    }

    private ZipHandler() {
    }

    /** Writes the archive's first file to target; the callback hears the bytes written. */
    public static void unZip(File zipFile, File target, ZipHandlerCallBack callBack) {
        callBack.OnStartedCalculating();
        callBack.OnFinishedCalculating();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry = in.getNextEntry();
            while (entry != null && entry.isDirectory()) {
                entry = in.getNextEntry();
            }
            if (entry == null) {
                callBack.onExtractionFailed();
                return;
            }
            callBack.OnStartedExtraction();
            try (OutputStream out = new FileOutputStream(target)) {
                copy(in, out, callBack);
            }
            callBack.onExtractionSuccess();
        } catch (Exception e) {
            callBack.onExtractionFailed();
        }
    }

    private static void copy(InputStream in, OutputStream out, ZipHandlerCallBack callBack) throws java.io.IOException {
        byte[] buffer = new byte[64 * 1024];
        long written = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            written += read;
            callBack.onExtractionUpdate(written);
        }
    }
}
