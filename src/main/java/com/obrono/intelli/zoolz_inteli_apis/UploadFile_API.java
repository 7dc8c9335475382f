/*
 * Uploads a file in chunks as POST requests to PutChunkedFile, with the file metadata sent as
 * headers. For each chunk the caller builds the headers with setHeaderParameters and attaches the
 * bytes with setUploadEntity. OCR must be enabled both in resources and in shared preferences.
 * When it is, photo uploads whose flag has its lowest bit set get the FreeOCR flag value appended
 * to FileFlags, plus OCR headers holding a language id taken from the device locale.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;
import com.myapp.base.server_requests.UploadChunkBytesEntity;

import java.util.LinkedHashMap;
import java.util.Locale;

public class UploadFile_API extends BaseZoolzAPIs {


    Context mContext;

    public UploadFile_API(Context context) {
        super(context, "PutChunkedFile", RequestManager.SendResponseBroadcast.FALSE);
        this.mContext = context;
        this.apiRequestType = RequestTypes.POST;

        // Upload timeout: 30 minutes
        this.RequestTimeout = 1000 * 60 * 30;
    }

    /**
     * The fileFlags string is what gets sent as FileFlags, while the fileFlag number is only
     * tested for OCR. filesize is reused for fileCost, fileSize and both the compressed and
     * uncompressed sizes.
     */
    public UploadFile_API setHeaderParameters(String chunkOffset,
            long date,
            String fileFlags,
            String fileHash,
            String serverPath,
            String filesize,
            boolean isLast,
            boolean searchable,
            boolean isTopFile,
            Enumeration.FileType fileType,
            long fileFlag) {

        resetHeaders("PutChunckedFile");

        LinkedHashMap<String, String> chunkHeaders = new LinkedHashMap<>();
        addDefaultHeaders();

        // Request OCR for photos when enabled and the lowest flag bit is set
        if (mContext.getResources().getBoolean(R.bool.enable_OCR) && SharedPrefUtil.isEnablePhotoTextSearch(mContext) && fileType == Enumeration.FileType.Photos) {
            // For example, fileFlag 5 gives 5 & 1 = 1 and requests OCR, while 4 gives 0 and skips
            // it.
            if ((fileFlag & 1L) == 1L) {
                fileFlags = addOCRFlag(fileFlags);
                chunkHeaders.put("OCRLanguage", getLanguage());
                chunkHeaders.put("OCRPageCount", "0");
            }
        }

        chunkHeaders.put("MachineGUID", mMachineInfo.getMchGUID());
        chunkHeaders.put("fileName", serverPath);
        chunkHeaders.put("ChunkSize", "8388608");
        chunkHeaders.put("ModificationDate", String.valueOf(date));
        // CreationDate is the time these headers are built, not a property of the file, unlike
        // ModificationDate, which comes from the date argument.
        chunkHeaders.put("CreationDate", String.valueOf(System.currentTimeMillis()));
        chunkHeaders.put("chunkOffset", chunkOffset);
        chunkHeaders.put("isLast", String.valueOf(isLast));
        chunkHeaders.put("fileCost", filesize);
        chunkHeaders.put("FileAttributes", 0 + "");
        chunkHeaders.put("fileCompressedSize", filesize);
        chunkHeaders.put("FileFlags", fileFlags);
        chunkHeaders.put("fileGUID", "");
        chunkHeaders.put("FileHash", fileHash);
        chunkHeaders.put("fileSize", filesize);
        chunkHeaders.put("fileUnCompressedSize", filesize);
        chunkHeaders.put("isAbort", "false");

        chunkHeaders.put("SOAPAction", "GenieSoft/PutChunkedFile");
        chunkHeaders.put("Searchable", String.valueOf(searchable));
        chunkHeaders.put("IsTopFile", String.valueOf(isTopFile));

        chunkHeaders.put("Exif", "");
        chunkHeaders.put("isSystemFile", "False");
        chunkHeaders.put("IsThumbnail", "False");
        chunkHeaders.put("LargeThumbHash", "");
        chunkHeaders.put("SmallThumbHash", "");
        chunkHeaders.put("MachineID", "");
        chunkHeaders.put("machineName", "");
        chunkHeaders.put("UserID", "");

        addToHeaders(chunkHeaders);

        return this;
    }

    public void setUploadEntity(UploadChunkBytesEntity chunkBytesEntity) {

        setEntity(chunkBytesEntity);

    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse serverResponse) {
        return super.handleFailedResponse(serverResponse);
    }

    /**
     * Matches by substring, so the flag value counts as present if its digits appear anywhere in
     * flags. Otherwise it is appended with no separator.
     */
    private String addOCRFlag(String flags) {
        if (!flags.contains(String.valueOf(Enumeration.FileFlags.FreeOCR.getFlagValue())))
            flags = flags + Enumeration.FileFlags.FreeOCR.getFlagValue();

        return flags;
    }

    /**
     * Takes the display name of the default locale's language and maps it to an id through
     * LanguagesEnum.getId, returned as text.
     */
    private String getLanguage() {
        Locale current = Locale.getDefault();
        return String.valueOf(Enumeration.LanguagesEnum.getId(current.getDisplayLanguage()));
    }

    public void cancelRequest() {
        cancelRequests();
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse serverResponse) {
        return serverResponse;
    }
}
