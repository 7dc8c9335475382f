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
    private boolean stopDownload = false;
    private int nBytesRead;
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
            if(mPhotoType == Enumeration.PhotoType.LARGE)
                oUrl = new URL(mFileInfo.getLargeThumbURL());
            else
                oUrl = new URL(mFileInfo.getThumbURL());
            startDownload(); // start downloading the file

        } catch (Exception oEx) {

        }
    }

    private void startDownload() throws Exception {
        final UserInfo mUserInfo = UserUtil.getUserInfo(mContext);

        HttpURLConnection oRequest = (HttpURLConnection)oUrl.openConnection();
        oRequest.setDoOutput (true);
        oRequest.setDoInput (true);
        oRequest.setUseCaches (false);
        oRequest.setRequestMethod("GET");
        oRequest.setRequestProperty("Connection", "Keep-Alive");
        oRequest.setRequestProperty("Action", "1");
        oRequest.setRequestProperty("Guid", mUserInfo.getGuid());
        oRequest.setRequestProperty("Password", mUserInfo.getPassword());
        oRequest.setRequestProperty("TimeStamp", mUserInfo.getTimeStamp());
        oRequest.setRequestProperty("DeviceID", mFileInfo.getDeviceId());
        oRequest.setRequestProperty("AuthDeviceID", DeviceInfoUtil.getMainDeviceId(mContext));

        oRequest.connect(); // connect to the server

        String sHttpStatus = oRequest.getResponseMessage(); // retrieve http status response
        oRequest.getHeaderField("ErrorCode");
        oRequest.getHeaderField("GSErrorMessage");

        Log.e("sHttpStatus", sHttpStatus);

        fosFile = new FileOutputStream(mOutputFile, false);
        isFile = new DataInputStream(oRequest.getInputStream());
        while((nBytesRead=isFile.read(buffer))>0 ) {
            if (!stopDownload)
                fosFile.write(buffer, 0, nBytesRead);
        }
    }

    public File getOutputFile() {
        return mOutputFile;
    }

    public void stopDownloads() {
        stopDownload = true;
    }


}
