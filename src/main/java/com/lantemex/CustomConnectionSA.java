/*
 * Fetches image streams for Universal Image Loader. URIs without the "ServicePage" marker go to
 * the default downloader; the others are requested with a hand-built GET that carries the user's
 * credentials and device IDs as headers. The user info comes from setUserInfo, or is loaded from
 * UserUtil on the first request that finds none. Failures surface as IOException when the image is
 * not uploaded or the status is not 200, and as FileNotFoundException when the server reports
 * OUT_OF_MEMORY.
 */
package com.lantemex;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.obrono.UI.Util.ToastUtil;
import com.obrono.Utility.UserUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CustomConnectionSA extends BaseImageDownloader {

	UserInfo userInfo;

	public CustomConnectionSA(Context context) {
		super(context);
	}

	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		int httpCode;

		BufferedInputStream is;
		InputStream inputStream = null;
		if (userInfo == null) {
			userInfo = UserUtil.getUserInfo(context);
			ToastUtil.show(context, "Invalid User");
		}

		// Any URI without the marker, such as a plain image link, is fetched by the base class
		// without the custom headers.
		if (!imageUri.toString().contains("ServicePage")) {
			inputStream = super.getStreamFromNetwork(imageUri, extra);
		}

		else {

			Uri uri = Uri.parse(imageUri);

			// A missing or empty IsUploaded counts as uploaded; otherwise Boolean.valueOf treats
			// anything but "true" (any case) as false, so "no" throws before a connection opens.
			String isUploaded = uri.getQueryParameter(QueryParameterUrl.IS_UPLOADED_TAG);

			boolean result = true;
			if (!TextUtils.isEmpty(isUploaded))
				result = Boolean.valueOf(isUploaded);
			if (result == false)
				throw new IOException("Image dosn't upload");

			// A DeviceID query value wins; without one, the user's own device ID is used for the
			// header.
			String queryDeviceId = uri.getQueryParameter(QueryParameterUrl.Device_ID_TAG);
			if (queryDeviceId == null)
				queryDeviceId = userInfo.getDeviceID();
			boolean isGetDuration = isGetDuration(uri);

			// Only the "&DeviceID" form is cut, together with everything after it:
			// ...&DeviceID=abc&x=1 ends just before the &. A DeviceID that is the first parameter
			// after ? stays in the URL.
			int indexOfDeviceId = imageUri.indexOf("&" + QueryParameterUrl.Device_ID_TAG);
			if (indexOfDeviceId > 0)
				imageUri = imageUri.substring(0, indexOfDeviceId);

			URL url = new URL(imageUri);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setDoOutput(false);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Action", "1");
			conn.setConnectTimeout(20000);
			if (userInfo.getEmail() != null)
				conn.setRequestProperty("Email", userInfo.getEmail());
			if (userInfo.getGuid() != null)
				conn.setRequestProperty("Guid", userInfo.getGuid());
			conn.setRequestProperty("Password", userInfo.getPassword());
			conn.setRequestProperty("TimeStamp", userInfo.getTimeStamp());
			if (isGetDuration)
				conn.setRequestProperty("GetDuration", "True");
			conn.setRequestProperty(QueryParameterUrl.Device_ID_TAG, queryDeviceId);
			conn.setRequestProperty("AuthDeviceID", userInfo.getDeviceID());
			conn.connect();
			httpCode = conn.getResponseCode();

			conn.getResponseMessage();

			String sErrorCode = conn.getHeaderField("ErrorCode");
			String sErrorMessage = conn.getHeaderField("GSErrorMessage");
			conn.getHeaderField("Duration");

			// The server reports errors in an ErrorCode header. Only the value OUT_OF_MEMORY,
			// which matches the loader's fail-type name, disconnects and becomes
			// FileNotFoundException.
			if (sErrorCode != null && sErrorCode.equals(FailReason.FailType.OUT_OF_MEMORY.name())) {
				conn.disconnect();
				throw new FileNotFoundException(sErrorCode);
			}

			is = new BufferedInputStream(conn.getInputStream());

			inputStream = conn.getInputStream();

			// Any status other than 200, for example 404, closes the stream, disconnects and
			// throws "HttpErrorCode=404".
			if (httpCode == 200) {
				long Count = 0;
				Count = is.available();
				Log.d("Connection Status URL", "URL: " + imageUri);
				Log.d("Connection Status EC", " sErrorCode = " + sErrorCode + " :: sErrorMessage = " + sErrorMessage);
			} else {
				is.close();
				conn.disconnect();
				throw new IOException("HttpErrorCode=" + httpCode);
			}

			inputStream = new DataInputStream(inputStream);

			return inputStream;
		}
		return inputStream;
	}

	/**
	 * Replaces the credentials used for the headers; when it is never called, the first service
	 * request loads them itself.
	 */
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * True only for a Duration value of exactly "true"; "True" or "1" give false.
	 */
	private boolean isGetDuration(Uri uri) {
		String duration = uri.getQueryParameter("Duration");

		if (duration != null && duration.equals("true"))
			return true;
		return false;
	}

	/**
	 * Query parameter names read from image URIs; DeviceID is also sent as a request header name.
	 */
	public interface QueryParameterUrl {
		public static final String IS_UPLOADED_TAG = "IsUploaded";
		public static final String Device_ID_TAG = "DeviceID";
	}
}
