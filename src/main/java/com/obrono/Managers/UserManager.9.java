package com.obrono.Managers;

import android.content.Context;
import android.os.SystemClock;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SpecialOffer;
import com.obrono.Utility.UserUtil;
import com.obrono.gcloudbackup.R;
import com.obrono.timeline.ResponseItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.repackage.ksoap2.SoapFault;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.repackage.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class <b> UserManager </b>, is used to handle user related tasks
 * like, authenticate user, GetAllDevicesPath, GetAccountDevices, GetNotifications etc.
 */

public class UserManager {

	private G9Log oG9Log;
	private G9Utility oUtility;
	private G9SharedPreferences oSharedPreferences;
	private Context mContext;
	private ParserManager oParserManager;
	private DataStorage oDataStorage;
	public String LoginUserMethod;
	public String LoginUserID;
	public int nErrorCode;
	public String sEmailAddress, sPhoneNumber, sPassword;
	public String errorMsg;
		
	
	public String requestGuid() {
		String TAG_METHOD = "UserManager : requestGuid";
		oG9Log.Log(TAG_METHOD + " : Start");
		String sGuid = "";
		try {
			LoginUserMethod = oSharedPreferences.getPreferences("LoginMethod", String.valueOf(Enumeration.LogInUsing.Email.ordinal()));
			String email = oSharedPreferences.getPreferences("userName", "");
			String phone = oSharedPreferences.getPreferences("phone_number", "");
			String code = oSharedPreferences.getPreferences("country_code", "");
			String password = oSharedPreferences.getPreferences("password", "");
			if(phone == null || phone.isEmpty() || phone.equals("null")) phone = "";

			if (!LoginUserMethod.equals("0")) {
				LoginUserID = oSharedPreferences.getPreferences("LoginId", "0");
			} else {
				if (GSUtilities.isNullOrEmpty(email)) {
					// No email: authenticate with the full phone number
					phone = "+" + code + phone;
				}
				else{
					// Email is used, so no phone number
                    phone = null;
                }
			}
			sEmailAddress = email;
			sPhoneNumber = phone;
			sPassword = password;

			// Authenticate User
			authenticateAccount();

			if (nErrorCode == 0) {
                sGuid = oUtility.getGuid();
			}
		} catch (Exception e) {
			oG9Log.Log(TAG_METHOD + " : Exception= " + oUtility.getErrorMessage(this.getClass(), e));
		}
		oG9Log.Log(TAG_METHOD + " : End");
		return sGuid;
	}

	public String requestDeviceID() {
		String TAG_METHOD = "UserManager : requestDeviceID";
		oG9Log.Log(TAG_METHOD + " : Start");
		String sDeviceID = "";
		try {

			authenticateUser(true);

			if (nErrorCode == 0) {
				sDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);
				ArrayList<DeviceInfo> arDeviceInfo = oDataStorage.arReadDeviceInfoList();
				for (DeviceInfo oDeviceInfo : arDeviceInfo) {
					if (oDeviceInfo.getThisDevice()) {
						ParserManager oParserManager = new ParserManager(mContext);
						if (!GSUtilities.isNullOrEmpty(oDeviceInfo.getDeviceSetting()))
							oParserManager.vParseDeviceSettings(oDeviceInfo.getDeviceSetting());
						else
							oParserManager.vParseDeviceSettings("<Settings BA=\"1\" BP=\"1\" BPALL=\"1\" BS=\"1\" BC=\"1\"></Settings>");
						break;
					}
				}
			}
		} catch (Exception e) {
			oG9Log.Log(TAG_METHOD + " : Exception= " + oUtility.getErrorMessage(this.getClass(), e));
		}
		oG9Log.Log(TAG_METHOD + " : End");
		return sDeviceID;
	}

	public ArrayList<ResponseItem> getAllDevicesPath() {
		int nTry = 1;
		ArrayList<ResponseItem> list = null;
		boolean bTryAgain = true;
		while (bTryAgain && nTry <= 10) {
			list = getAllDevicesPaths();
			switch (nErrorCode) {
			case 102:
				bTryAgain = true;
				SystemClock.sleep(30000L);
				++nTry;
				break;
			case 1008:
			case 1012:
				bTryAgain = false;
				// Logout user from application
				UserUtil.logout(mContext);
				break;
			default:
				bTryAgain = false;
			}
		}
		return list;
	}
	
	/**
	 * [GetAllDevicesPath] This method fetches the paths of all devices associated with current account
	 */
	private ArrayList<ResponseItem> getAllDevicesPaths() {
		ArrayList<ResponseItem> list = null;
		final String METHOD_NAME = "GetAllDevicesPath";
		final String TAG_METHOD = "UserManager : " + METHOD_NAME;
		String SOAP_ACTION = oUtility.getTargetNS(METHOD_NAME);
		oG9Log.Log(TAG_METHOD + " : Start");
		try {
			// Create request
			SoapObject oRequest = oUtility.getSoapObject(METHOD_NAME, oSharedPreferences.getPreferences("CurrentDeviceID", DeviceInfoUtil.getMainDeviceId(mContext)));
			oRequest.addProperty("buildNumber", "6.3.3.800");
			
			oUtility.writeRequestLog(TAG_METHOD, oG9Log, oRequest);

			// Create envelope
			SoapSerializationEnvelope oEnvelope = oUtility.getSoapEnvelope(oRequest);

			// Prepare transport
			HttpTransportSE oTransport = GSUtilities.getServiceUrl(mContext, 1800 * 1000);

			// Make web service call
			oTransport.call(SOAP_ACTION, oEnvelope);

			// Get response
			SoapObject oSoapObjectResult = (SoapObject) oEnvelope.getResponse();
			if (oSoapObjectResult == null) {
				nErrorCode = 102;
				return null;
			}

			int result = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
			String sErrMsg = "";
			if (oSoapObjectResult.getPropertyCount() >= 3) {
				sErrMsg = oSoapObjectResult.getPropertyAsString(2);
			}
			if (GSUtilities.isNullOrEmpty(sErrMsg))
				sErrMsg = "";
			oG9Log.Log(TAG_METHOD + " :: FAILED :: Error Code: " + result + ", ErrorMessage: " + sErrMsg);

			// Map the server result code to a local error code
			switch (result) {
			case 0:
				nErrorCode = 0;
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<ResponseItem>>() {
				}
				.getType();
				String sResp = oSoapObjectResult.getPropertyAsString(1);
				list = gson.fromJson(sResp, listType);
				oG9Log.Log(TAG_METHOD + " :: SUCCESS :: ListPathSize= " + list.size());
				break;
				
			case 1006:
				nErrorCode = 102;
				break;
				
			case 1014:
				nErrorCode = 1012;
				break;
				
			case 1015:
				nErrorCode = 1012;
				break;
				
			case 1020:
				nErrorCode = 1017;
				break;
				
			case 1023:
				nErrorCode = 1008;
				break;
				
			case 1035:
				nErrorCode = 1020;
				G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
				oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
				break;
				
			case 1039:
				nErrorCode = 102;
				break;
				
			case 1051:
				nErrorCode = 102;
				break;
				
			default:
				nErrorCode = 101;
			}
		} catch (Exception e) {
			nErrorCode = 102;
			if (e instanceof CustomExceptions) {
				switch (((CustomExceptions) e).getErrorCode()) {
				case 1002:
				case 1003:
				case 1008:
				case 1012:
				case 1025:
					nErrorCode = 1012;
					break;
				}
			}
			oG9Log.Log(TAG_METHOD + " : " + oUtility.getErrorMessage(this.getClass(), e));
		}
		return list;
	}
	
	public boolean DownloadSpecialOfferXML(String Url) {
		boolean status = false;
		ByteArrayInputStream input = downloadFile(Url);
		if (input == null)
			return status;

		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		String line = "", sXMLResult = "";
		StringBuilder sbXMLResponse = new StringBuilder();
		try {
			inputStreamReader = new InputStreamReader(input);
			bufferedReader = new BufferedReader(inputStreamReader);
			while ((line = bufferedReader.readLine()) != null) {
				sbXMLResponse.append(line);
			}
			sXMLResult = sbXMLResponse.toString();

			if (!GSUtilities.isNullOrEmpty(sXMLResult)) {
				oParserManager.vParseSpecialOfferXML(sXMLResult);
				SpecialOffer Offer = oDataStorage.ReadSpecialOffer();
				if (Offer != null) {
					status = true;
					// download the offer images
					GSUtilities.DownloadOfferImages(mContext, Offer);
				}
			}
		} catch (Exception ex) {
			
		} finally {
			try {
				if (input != null)
					input.close();
			} catch (IOException e) {
			}
		}
		return status;
	}
	
	public void DownloadSpecialOfferImage(String Url, String Path) {
		ByteArrayInputStream input = downloadFile(Url);
		if (input == null)
			return;

		OutputStream out = null;
		try {
			out = new FileOutputStream(Path);
			byte[] buf = new byte[1024];
			int len;
			while ((len = input.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			input.close();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public ByteArrayInputStream downloadFile(String expiryLink) {
		ByteArrayInputStream in = null;
		HttpURLConnection oConnection = null;
		ByteArrayOutputStream out = null;

		byte[] buffer = new byte[1024];
		try {
			int nBytesRead;
			URL oUrl = new URL(expiryLink);

			oConnection = (HttpURLConnection) oUrl.openConnection();
			oConnection.setRequestMethod("GET");
			oConnection.setRequestProperty("Connection", "Keep-Alive");
			oConnection.connect();

			if (oConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				out = new ByteArrayOutputStream();

				InputStream is = new DataInputStream(oConnection.getInputStream());

				while ((nBytesRead = is.read(buffer)) > 0) {
					out.write(buffer, 0, nBytesRead);
				}

				out.flush();
				in = new ByteArrayInputStream(out.toByteArray());
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oConnection != null) {
				oConnection.disconnect();
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) { }
			}
		}
		return in;
	}
	
	/**
	 * [GetAccountDevices] This method fetches all devices data associated with current account and stores in db
	 */
	public void vGetAccountDevices(){
		final String METHOD_NAME = "GetAccountDevices";
		final String TAG_METHOD = "UserManager : vGetAccountDevices";

		String SOAP_ACTION = oUtility.getTargetNS(METHOD_NAME);
		
		oG9Log.Log(TAG_METHOD + " : Start");
		try {
			// Create request
			SoapObject oRequest = oUtility.getSoapObjectWithoutDeviceID(METHOD_NAME);

			oUtility.writeRequestLog(TAG_METHOD, oG9Log, oRequest);

			// Create envelope
			SoapSerializationEnvelope oEnvelope = oUtility.getSoapEnvelope(oRequest);

			// Prepare transport
			HttpTransportSE oTransport = GSUtilities.getServiceUrl(mContext, 1800 * 1000);

			// Make web service call
			oTransport.call(SOAP_ACTION, oEnvelope);

			// Get response
			SoapObject oSoapObjectResult = (SoapObject) oEnvelope.getResponse();
			if (oSoapObjectResult == null) {
				nErrorCode = 102;
				return;
			}

			int result = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
			try {
				String sErrMsg = oSoapObjectResult.getPropertyAsString(1);
				oG9Log.Log(TAG_METHOD + " : ErrorCode = " + result + " , ErrorMsg = " + sErrMsg);
			} catch (Exception e) {
				oG9Log.Log(TAG_METHOD + " : ErrorCode = " + result);
			}
			switch (result) {
			case 0:
				oParserManager.vParseAllDevicesXML(oSoapObjectResult.getPropertyAsString(1));
				DeviceInfoUtil.readDevicesList(mContext);
				nErrorCode = 0;
				break;
			}
		} catch (SoapFault oSoapFault) {
			oUtility.writeExceptionLog(oG9Log, oSoapFault, TAG_METHOD);
		} catch (IOException oIOException) {
			oUtility.writeExceptionLog(oG9Log, oIOException, TAG_METHOD);
		} catch (XmlPullParserException oXmlPullParserException) {
			oUtility.writeExceptionLog(oG9Log, oXmlPullParserException, TAG_METHOD);
		} catch (Exception e) {
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);
		}
	}
	
	/**
	 * Retrieve notification center items
	 * 
	 * @throws CustomExceptions
	 */
	public void retrieveNotificationCenterItems() throws CustomExceptions {

		final String METHOD_NAME = "GetNotifications";
		final String TAG_METHOD = "UserManager : " + METHOD_NAME;
		String SOAP_ACTION = oUtility.getTargetNS(METHOD_NAME);
		oG9Log.Log(TAG_METHOD + " : Start");
		try {
			// Getting the current system time stamp and last execution time stamp
			String sCurrentTimeSpan = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
			// Create request
			SoapObject oRequest = oUtility.getSoapObjectWithoutDeviceID(METHOD_NAME);
			oRequest.addProperty("lastNotificationDT",
					oSharedPreferences.getPreferences(G9Constant.LastNotificationCenterRequest, sCurrentTimeSpan));

			oUtility.writeRequestLog(TAG_METHOD, oG9Log, oRequest);

			// Create envelope
			SoapSerializationEnvelope oEnvelope = oUtility.getSoapEnvelope(oRequest);
			// Prepare transport
			HttpTransportSE oTransport = GSUtilities.getServiceUrl(mContext);
			// Make web service call
			oTransport.call(SOAP_ACTION, oEnvelope);
			// Get response
			SoapObject oSoapObjectResult = (SoapObject) oEnvelope.getResponse();
			if (oSoapObjectResult == null) {
				nErrorCode = 102;
				return;
			}

			int result = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
			try {
				String sErrMsg = oSoapObjectResult.getPropertyAsString(1);
				oG9Log.Log(TAG_METHOD + " : ErrorCode = " + result + " , ErrorMsg = " + sErrMsg);
			} catch (Exception e) {
				oG9Log.Log(TAG_METHOD + " : ErrorCode = " + result);
			}
			String sXmlResult = "";
			// Map the server result code to a local error code
			switch (result) {
			case 0:
				nErrorCode = 0;
				sXmlResult = oSoapObjectResult.getPropertyAsString(2);
				oG9Log.Log(TAG_METHOD + " : sXmlResult = " + sXmlResult);
				oParserManager.vParseNotificationCenterXML(sXmlResult);
				oSharedPreferences.setPreferences(G9Constant.LastNotificationCenterRequest, sCurrentTimeSpan);
				break;
			case 1000:
				nErrorCode = 1018;
				break;
			case 1003:
				nErrorCode = 1016;
				break;
			case 1004:
				nErrorCode = 1015;
				break;
			case 1005:
				nErrorCode = 1014;
				break;
			case 1006:
				nErrorCode = 1013;
				break;
			case 1007:
				nErrorCode = 1012;
				break;
			case 1014:
				nErrorCode = 1002;
				if (GSUtilities.isNullOrEmpty(sEmailAddress))
					nErrorCode = 1025;

				if (oSoapObjectResult.getPropertyAsString(1).toLowerCase().contains("deleted") || !LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal())))
					nErrorCode = 1030;
				break;
			case 1015:
				nErrorCode = 1003;
				break;
			case 1023:
				nErrorCode = 1008;
				break;
			case 1035:
				nErrorCode = 1020;
				G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
				oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
				break;
			case 1054:
				nErrorCode = 1029;
				break;
			default:
				nErrorCode = 101;
				break;
			}
		} catch (SoapFault oSoapFault) {
			nErrorCode = 1009;
			throw new CustomExceptions(oSoapFault, 1009, TAG_METHOD);
		} catch (SocketTimeoutException e) {
			// Exception: Connection Timed Out
			nErrorCode = 100;
			throw new CustomExceptions(e, 1010, TAG_METHOD);
		} catch (IOException e) {
			String eStackTrace = e.getStackTrace()[0].toString();
			if (eStackTrace.toLowerCase().contains("ssl")) {
				nErrorCode = 100;
				throw new CustomExceptions(e, 1000, TAG_METHOD);
			}
			nErrorCode = 100;
			throw new CustomExceptions(e, 100, TAG_METHOD);
		} catch (XmlPullParserException oXmlPullParserException) {
			// Exception: XML Error
			nErrorCode = 1011;
			throw new CustomExceptions(oXmlPullParserException, 1011, TAG_METHOD);
		} catch (Exception e) {
			// Exception: Unknown
			nErrorCode = 101;
			throw new CustomExceptions(e, 101, TAG_METHOD);
		}
	}
	
}
