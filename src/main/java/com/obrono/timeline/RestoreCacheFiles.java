/*
 * Fetches restore data from the server. restoreDataExported downloads an exported contacts,
 * messages or call log file to a local path through an expiring link, vRestoreVideo returns a
 * cached transcoded video path, and vGetUrlsFromServer builds four frame thumbnail URLs for a
 * video. A RestoreFilesManager bound to the device id read in the constructor supplies the links,
 * and downloadFile streams each one to disk.
 */
package com.obrono.timeline;

import android.content.Context;
import android.util.Log;

import com.obrono.Entity.FileInfo;
import com.obrono.Managers.RestoreFilesManager;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.FileCacheUtility;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class RestoreCacheFiles {
    private G9Utility mG9Utility;
    private G9Log oG9Log;
    private Context mContext;
    private RestoreFilesManager mRestoreFilesManager;
    private G9SharedPreferences mSharedPreferences;
    private FileCacheUtility mFileCacheUtility;

    public RestoreCacheFiles(Context context) {
        this.mContext = context;
        mSharedPreferences = G9SharedPreferences.getInstance(this.mContext);
        mFileCacheUtility = FileCacheUtility.getInstance(mContext);
        this.mG9Utility = new G9Utility(context);
        this.oG9Log = new G9Log();

        // Falls back to the main device id when no current device id is stored. The id is read
        // once, so later changes to this preference do not reach this instance.
        String sDeviceID = mSharedPreferences.getPreferences("CurrentDeviceID",
                DeviceInfoUtil.getMainDeviceId(mContext));
        mRestoreFilesManager = new RestoreFilesManager(mContext, sDeviceID);
    }

    /**
     * Suffixes for the four frames; vGetUrlsFromServer reads exactly four entries.
     */
    ArrayList<String> prefixFrames = new ArrayList<String>(
            Arrays.asList("_frame1", "_frame2", "_frame3", "_frame4"));

    public boolean restoreDataExported(String filePath, String fileName) {
        // Takes everything after the first dot, so "backup.contacts" gives "contacts". A name with
        // no dot yields the whole name, since indexOf returns -1.
        String extinationFile = fileName.substring(fileName.indexOf(".") + 1);

        String sPath;
        sPath = "/";
        // Known extensions pick a server folder prefix, so "backup.contacts" becomes
        // "/11/backup.contacts". Any other extension leaves sPath as "/", so the requested path is
        // empty.
        if (extinationFile.equals("contacts"))
            sPath += "11/" + fileName;
        else if (extinationFile.equals("jsonmessages"))
            sPath += "31/" + fileName;
        else if (extinationFile.equals("jsoncalllog"))
            sPath += "21/" + fileName;

        FileInfo fileInfo = new FileInfo();
        // The leading slash is dropped, giving "11/backup.contacts" for the example above.
        fileInfo.setFilePath(sPath.substring(1));
        fileInfo.setFileSize(100);
        fileInfo.setLastDateModified(1000000);
        fileInfo.setDeviceId("");
        String pathDiffUrl = mRestoreFilesManager.oGetExpiryDownloadLinks(fileInfo).getExpiryLink();

        boolean bIsSuccess = false;
        // The result says that a link naming fileName came back and the download completed.
        if (pathDiffUrl != null && pathDiffUrl.contains(fileName)) {
            try {
                File fRestoredFile = new File(filePath);
                downloadFile(pathDiffUrl, fRestoredFile);
                bIsSuccess = true;

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return bIsSuccess;
    }

    public String vRestoreVideo(String pathVideo) {
        File videoTranscodePath = mFileCacheUtility.getUriVideoTranscode(pathVideo);

        // Returns an empty string when no transcoded copy exists in the cache.
        return videoTranscodePath.exists() ? videoTranscodePath.getPath() : "";
    }

    public ArrayList<String> vRestoreVideoFrames(String path, long size, String modificationDate, String sBase64Path) {
        ArrayList<String> videoFrames = new ArrayList<String>();

        return vGetUrlsFromServer(path, "", size, modificationDate, sBase64Path);
    }

    /**
     * Only the base64 path, size and modification date shape the URLs. The method strips the
     * extension after the last dot and adds each frame suffix, so "DCIM/clip.mp4" gives
     * "DCIM/clip_frame1.jpg" through "DCIM/clip_frame4.jpg". Each is re-encoded to base64 before
     * the thumbnail URL is built with "s".
     */
    private ArrayList<String> vGetUrlsFromServer(String path, String fileName, long size, String modificationDate, String sBase64Path) {

        ArrayList<String> videoFrames = new ArrayList<String>();

        String decodeVideoPath = GSUtilities.sDecodeBase64(sBase64Path);

        int indexLast = decodeVideoPath.lastIndexOf(".");

        if (indexLast != -1) {
            decodeVideoPath = decodeVideoPath.substring(0, indexLast);
        }

        String strFrameDecode = "";

        for (int i = 0; i < 4; i++) {
            strFrameDecode = decodeVideoPath + this.prefixFrames.get(i) + ".jpg";
            videoFrames.add(GSUtilities.sGenerateThumbUrl(mContext, GSUtilities.sEncodeBase64(strFrameDecode), "" + modificationDate, size, "s"));
        }

        return videoFrames;
    }

    public void updateCachePaths() {
        mFileCacheUtility.updateCachePaths();
    }

    /**
     * Overwrites fRestoredFile. Any failure, including a malformed link, deletes the partial file
     * and is rethrown. The connection is always disconnected.
     */
    private void downloadFile(String sExpiryLink, File fRestoredFile) throws Exception {
        HttpURLConnection oConnection = null;
        FileOutputStream fosFile = null;
        InputStream isFile = null;
        try {
            URL oUrl = null;
            try {
                oUrl = new URL(sExpiryLink);
            } catch (Exception ex) {
            }

            oConnection = (HttpURLConnection) oUrl.openConnection();
            oConnection.setRequestProperty("Keep-Alive", "true");

            oConnection.connect();

            int nBytesRead;
            // Copies in 32 KB chunks until read returns -1.
            byte[] bBuffer = new byte[32 * 1024];

            // false opens the file for overwrite, replacing any earlier content.
            fosFile = new FileOutputStream(fRestoredFile, false);
            isFile = oConnection.getInputStream();

            while ((nBytesRead = isFile.read(bBuffer)) != -1)
                fosFile.write(bBuffer, 0, nBytesRead);

            fosFile.flush();
            fosFile.close();
            isFile.close();

        } catch (Exception ex) {
            Log.d("RestoreFilesService :: Exception", "Exception");
            GSUtilities.closeRes(fosFile);
            GSUtilities.closeRes(isFile);
            if (fRestoredFile != null && fRestoredFile.exists())
                fRestoredFile.delete();
            throw ex;
        } finally {
            if (oConnection != null)
                oConnection.disconnect();
        }
    }
}
