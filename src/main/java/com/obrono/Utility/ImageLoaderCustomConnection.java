/*
 * Extends the image downloader so that image URLs containing "ServicePage" are fetched with a
 * hand-built HTTP GET that carries the current user's and device's headers. All other URLs go to
 * the base downloader. The IsUploaded, DeviceID and Duration query parameters decide whether a
 * request is made, which device is asked for, and whether duration is requested. The user info is
 * read once in the constructor and used for every request.
 */
package com.obrono.Utility;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lantemex.UserInfo;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * Add authentication headers to Image loader library.
 */
public class ImageLoaderCustomConnection extends BaseImageDownloader {

    /**
     * Loaded once per downloader, so later changes to the stored user are not seen by this
     * instance.
     */
    UserInfo userInfo;

    public ImageLoaderCustomConnection(Context context) {
        super(context);
        userInfo = UserUtil.getUserInfoCurrentDevice(context);

    }

    @Override
    protected InputStream getStreamFromNetwork(String imagePath, Object extra) throws IOException {

        // A case-sensitive substring test anywhere in the URL, query included.
        if (!imagePath.toString().contains("ServicePage")) {
            return super.getStreamFromNetwork(imagePath, extra);
        } else {
            InputStream is=null;

// build data which we want to send and let it for rest call.....
            Uri imageUri = Uri.parse(imagePath);

            boolean isImageUploaded = true;
            String strIsuploadUpload = imageUri.getQueryParameter(QueryParameterUrl.IS_UPLOADED_TAG);

            // A missing or empty IsUploaded counts as uploaded. Boolean.valueOf is true only for
            // "true" in any case, so "yes" counts as not uploaded.
            if(!TextUtils.isEmpty(strIsuploadUpload)) {
                isImageUploaded = Boolean.valueOf(strIsuploadUpload);
            }

            if(isImageUploaded) {
                String deviceId = imageUri.getQueryParameter(QueryParameterUrl.Device_ID_TAG);
                // Without a DeviceID parameter, the request targets this user's own device.
                if(deviceId == null)
                    deviceId = userInfo.getDeviceID();

                boolean getDuration=isGetDuration(imageUri);

                // we have to remove parameters from query string
                int i = imagePath.indexOf("&" + QueryParameterUrl.Device_ID_TAG);
                // Cuts from "&DeviceID" to the end. Example:
                // ".../ServicePage?a=1&DeviceID=7&Duration=true" becomes ".../ServicePage?a=1".
                // Parameters after it are dropped, and a DeviceID placed right after "?" is not
                // removed.
                if (i > 0)
                    imagePath = imagePath.substring(0, i);

                URL oUrl = new URL(imagePath);
                HttpURLConnection connection = (HttpURLConnection) oUrl.openConnection();

                connection.setDoOutput(false);
                connection.setDoInput(true);
                connection.setUseCaches(false);

                String sMethod="GET";
                connection.setRequestMethod(sMethod);

                connection.setRequestProperty("Connection", "Keep-Alive");

                connection.setRequestProperty("Action", "1" );

                // Only the connect timeout is set here.
                connection.setConnectTimeout(20 * 1000); // 20 seconds

                // need all these tags to get correct response
                if (userInfo.getEmail() != null) {
                    connection.setRequestProperty("Email", userInfo.getEmail());
                }
                if (userInfo.getGuid() != null) {
                    connection.setRequestProperty("Guid", userInfo.getGuid());
                }

                connection.setRequestProperty("Password", userInfo.getPassword());
                connection.setRequestProperty("TimeStamp", userInfo.getTimeStamp());

                // Example: Duration=true adds the GetDuration header. Duration=True does not,
                // because isGetDuration compares exactly.
                if(getDuration)
                    connection.setRequestProperty("GetDuration", "True");

                // DeviceID names the device whose image is wanted. AuthDeviceID is always this
                // user's own device.
                connection.setRequestProperty("DeviceID", deviceId);
                connection.setRequestProperty("AuthDeviceID", userInfo.getDeviceID());
                connection.connect();
                int resCode = connection.getResponseCode();
                String sMessage = connection.getResponseMessage();

                // check server error codes here......
                String sErrorCode = connection.getHeaderField("ErrorCode");
                String sErrorMessage = connection.getHeaderField("GSErrorMessage");
                String sDuration = connection.getHeaderField("Duration");

                // The server's ErrorCode header is compared with the library's OUT_OF_MEMORY name
                // before the status code is examined, and a match ends the request with
                // FileNotFoundException.
                if (sErrorCode != null && sErrorCode.equals(FailReason.FailType.OUT_OF_MEMORY.name())) {
                    connection.disconnect();
                    throw new FileNotFoundException(sErrorCode);
                }

                BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
                is = connection.getInputStream();
                // Any status other than 200 becomes IOException "HttpErrorCode=<code>".
                if (resCode != 200) {
                    in.close();
                    connection.disconnect();
                    throw new IOException("HttpErrorCode=" + resCode);
                }
                long l = in.available();

                Log.d("Connection Status URL", "URL: " + imagePath);

                Log.d("Connection Status EC", " sErrorCode = " + sErrorCode + " :: sErrorMessage = " + sErrorMessage);
                // read data from data input stream...

                return new DataInputStream(is);
            } else {
                // An image marked as not uploaded fails without any network request.
                throw new IOException("Image dosn't upload");
            }
        }
    }

    private boolean isGetDuration(Uri imageUri) {
        String duration = imageUri.getQueryParameter("Duration");

        // Exact, case-sensitive match on "true". A missing parameter gives false.
        if (duration != null && duration.equals("true")) {
            return true;
        }

        return false;
    }

    /**
     * Query parameter names read from incoming image URLs.
     */
    public interface QueryParameterUrl {
        String Device_ID_TAG = "DeviceID";
        String IS_UPLOADED_TAG = "IsUploaded";
    }
}
