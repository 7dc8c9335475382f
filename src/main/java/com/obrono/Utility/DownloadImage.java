/*
 * Downloads one thumbnail of a FileInfo to a local file over HTTP GET, sending the user's
 * credentials and device ids as request headers. start picks the large or regular thumbnail URL
 * from the photo type and calls startDownload. A response other than 200 raises an error built
 * from the status, the ErrorCode header and the GSErrorMessage header. Otherwise the body is
 * copied to the output file in 32 KB chunks. stopDownloads may be called from another thread and
 * is checked once per chunk. start logs and swallows every error, so callers find out whether a
 * download worked by checking the output file.
 */
package com.obrono.Utility;

import android.content.Context;
import android.util.Log;

import com.obrono.Entity.FileInfo;
import com.lantemex.UserInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImage {
    private G9Log mLog;
    Enumeration.PhotoType mPhotoType;
    /**
     * Volatile so that a stop request written by another thread is seen by the copy loop.
     */
    private volatile boolean stopDownload = false;
    private int nBytesRead;
    /**
     * 32768 bytes, the largest amount copied per read.
     */
    private final int BUFFER_SIZE =32768;
    private byte[] buffer=new byte [BUFFER_SIZE];
    private FileOutputStream fosFile = null;
    private InputStream isFile = null;

    private Context mContext;
    private G9Utility mUtility;
    private File mOutputFile;
    private FileInfo mFileInfo;


    public DownloadImage(Context mContext, FileInfo mFileInfo, File mOutputFile, Enumeration.PhotoType mPhotoType) {
        this.mContext = mContext;
        this.mOutputFile = mOutputFile;
        this.mFileInfo = mFileInfo;
        this.mPhotoType = mPhotoType;
        mUtility = new G9Utility(mContext);
    }

    private URL oUrl = null;



    public void start() {
        try {
            // Any type other than LARGE uses the regular thumbnail URL.
            if(mPhotoType == Enumeration.PhotoType.LARGE)
                oUrl = new URL(mFileInfo.getLargeThumbURL());
            else
                oUrl = new URL(mFileInfo.getThumbURL());
            startDownload(); // start downloading the file

        } catch (Exception oEx) {
            Log.e("DownloadImage", "Image download failed", oEx);
        }
    }

    private void startDownload() throws Exception {
        final UserInfo mUserInfo = UserUtil.getUserInfo(mContext);

        HttpURLConnection oRequest = (HttpURLConnection)oUrl.openConnection();
        oRequest.setDoOutput (false);
        oRequest.setDoInput (true);
        oRequest.setUseCaches (false);
        oRequest.setRequestMethod("GET");
        oRequest.setRequestProperty("Connection", "Keep-Alive");
        oRequest.setRequestProperty("Action", "1");
        // Credentials come from the stored user; DeviceID names the device that owns the file,
        // while AuthDeviceID is always the main device id.
        oRequest.setRequestProperty("Guid", mUserInfo.getGuid());
        oRequest.setRequestProperty("Password", mUserInfo.getPassword());
        oRequest.setRequestProperty("TimeStamp", mUserInfo.getTimeStamp());
        oRequest.setRequestProperty("DeviceID", mFileInfo.getDeviceId());
        oRequest.setRequestProperty("AuthDeviceID", DeviceInfoUtil.getMainDeviceId(mContext));

        oRequest.connect(); // connect to the server

        try {
            String sHttpStatus = oRequest.getResponseMessage(); // retrieve http status response
            String sErrorCode = oRequest.getHeaderField("ErrorCode");
            String sErrorMessage = oRequest.getHeaderField("GSErrorMessage");

            Log.e("sHttpStatus", sHttpStatus);

            int nResponseCode = oRequest.getResponseCode();
            // The error is thrown before the output file is opened, so an existing file at that
            // path is left untouched.
            if (nResponseCode != HttpURLConnection.HTTP_OK)
                throw new Exception("HTTP " + nResponseCode + " " + sHttpStatus + ", ErrorCode: " + sErrorCode + ", " + sErrorMessage);

            boolean bDone = false;
            // Opened with append false, so any previous content is truncated.
            fosFile = new FileOutputStream(mOutputFile, false);
            try {
                isFile = new DataInputStream(oRequest.getInputStream());
                while((nBytesRead=isFile.read(buffer))>0 ) {
                    // A stop ends the loop normally, so bDone becomes true and the bytes written
                    // so far are kept rather than deleted.
                    if (stopDownload)
                        break;
                    fosFile.write(buffer, 0, nBytesRead);
                }
                bDone = true;
            } finally {
                try {
                    if (isFile != null)
                        isFile.close();
                } finally {
                    // The nested finally closes the output stream even if closing the input
                    // throws, and deletes the file only when the copy ended with an exception.
                    fosFile.close();
                    if (!bDone)
                        mOutputFile.delete();
                }
            }
        } finally {
            // The connection is released on every path, including the non-200 error and copy
            // failures.
            oRequest.disconnect();
        }
    }

    public File getOutputFile() {
        return mOutputFile;
    }

    public void stopDownloads() {
        stopDownload = true;
    }


}
