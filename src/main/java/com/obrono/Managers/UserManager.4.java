package com.obrono.Managers;

import android.content.Context;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.StorageUtil;
import com.obrono.gcloudbackup.R;
import java.io.IOException;
import java.net.SocketTimeoutException;

import org.repackage.ksoap2.SoapFault;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Runs device and account calls against the SOAP service. Callers fill the public device fields
 * before vCloneDevice or vCopyDevice, then read the outcome from nErrorCode and errorMsg.
 */
public class  UserManager
{
	/**
	 * Outcome of the last call. 0 means success and 102 means an empty response.
	 * vInsertDataSelections never writes this field, so after that call it still holds the value
	 * from an earlier call.
	 */
	public int nErrorCode;
	public String errorMsg;
	public String sIMEI;
	public String sManufacturer;
	public String sModelNumber;
	public String sSerialNumber;
	public String sAndroidVersion;
	public String sDeviceLanguage;
	public String sBatteryLevel;
	public String sConnectionType;
	private DataStorage oDataStorage;
	private G9Utility oUtility;
	private G9Log oG9Log;
	private G9SharedPreferences oSharedPreferences;
	private ParserManager oParserManager;
	private Context mContext;


	/**
	 * 
	 * A Method to Clone Device Info on the server
	 * 
	 * @throws CustomExceptions
	 * 
	 */
	public void vCloneDevice(String sDeviceID) throws CustomExceptions
	{
		String method = "CloneDevice";
		String TAG_METHOD = "UserManager : vCloneDevice";
		SoapObject request;
		SoapSerializationEnvelope envelope;
		Integer nResultCode;
		String sResult,sNewDeviceID;
		// The build number is sent as a fixed string rather than read from the installed package.
		String sBuildNumber="6.3.3.800";
		String targetNS;

		// This call sits outside the try, so anything it throws reaches the caller unwrapped
		// rather than as a CustomExceptions.
		targetNS = oUtility.getTargetNS(method);
		oG9Log.Log(TAG_METHOD + " : Start");
		try
		{
			request = oUtility.getSoapObject(method, sDeviceID);

			request.addProperty("buildNumber", sBuildNumber);
			request.addProperty("androidVersion", sAndroidVersion);
			request.addProperty("imei", sIMEI);
			request.addProperty("sn", sSerialNumber);
			request.addProperty("modelNo", sModelNumber);
			request.addProperty("manufacturer", sManufacturer);
			request.addProperty("deviceLanguage", sDeviceLanguage);
			request.addProperty("googleDeviceID", "");
			request.addProperty("batteryLevel", sBatteryLevel);
			request.addProperty("connectionType", sConnectionType);
			request.addProperty("isTablet", oUtility.isTabletInGeneral());
			request.addProperty("internalSDCard", StorageUtil.getInternalSdcardPath());
			request.addProperty("externalSDCard", StorageUtil.getExternalSdcardPath());

			oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);

			envelope = oUtility.getSoapEnvelope(request);

			GSUtilities.getServiceUrl(mContext).call(targetNS, envelope);

			SoapObject oSoapObjectResult = null;
			oSoapObjectResult = (SoapObject) envelope.getResponse();
			
			// An empty response does not throw. It only sets 102, and no preferences are written.
			if(oSoapObjectResult == null){
				nErrorCode = 102;
			} else {
				/** Result Info *****/
				nResultCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
				sResult = oSoapObjectResult.getPropertyAsString(1);
				sNewDeviceID = oSoapObjectResult.getPropertyAsString(2);
				try
				{
					// This logs the ID that was passed in, not the new ID returned in property 2.
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nResultCode + " , ErrorMsg = " + sResult + " , DeviceID = " + sDeviceID);
				}catch(Exception e){
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nResultCode);
				}

				// Server codes are remapped before the caller sees them. For example, server 3
				// becomes 1003, 9 becomes 1019 and 14 becomes 1026. Any unlisted code, such as 8,
				// falls to 101.
				switch(nResultCode)
				{
				case 0:
					/** Success *******/
					nErrorCode = 0;
					// Only success replaces the stored device ID with the one returned in property
					// 2. It also resets the stored used space to "0" for that new ID.
					oSharedPreferences.setPreferences("deviceID", sNewDeviceID);
					oSharedPreferences.setPreferences("DeviceUsedSpace", "0");
					break;
				case 1:
					nErrorCode = 1001;
					break;
				case 2:
					nErrorCode = 1002;
					break;
				case 3:
					nErrorCode = 1003;
					break;
				case 4:
					nErrorCode = 1004;
					break;
				case 5:
					nErrorCode = 1005;
					break;
				case 6:
					nErrorCode = 1006;
					try {
						// Property 1 is read a second time here and stored as the license error
						// text. A failure while storing it is printed and does not change 1006.
						String sErrorMsg = oSoapObjectResult.getPropertyAsString(1);
						SharedPrefUtil.setAOSLicenseError(mContext, sErrorMsg);
					} catch(Exception e) {
						e.printStackTrace();
					}
					break;
				case 7:
					nErrorCode = 1007;
					break;
				case 9:
					nErrorCode = 1019;
					break;
				case 14:
					nErrorCode = 1026;
					break;
				// Server code 1035 sets 1020 and also shows the force-update notification to the
				// user.
				case 1035:
					nErrorCode = 1020;
					G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
					oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
					break;
				default:
					nErrorCode = 101;
				}
			}

		} catch (SoapFault e) {
			throw new CustomExceptions(e, 1009, TAG_METHOD);
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException is an IOException, so this catch must stay above the
			// IOException catch or timeouts would be reported as 100.
			throw new CustomExceptions(e, 1010, TAG_METHOD);
		} catch (IOException e) {
			// Network errors are split by the class name of the top stack frame: a name containing
			// "ssl" in any case gives 1000, any other name gives 100.
			String err_msg = e.getStackTrace()[0].getClassName().toLowerCase();
			if (err_msg.contains("ssl"))
				throw new CustomExceptions(e, 1000, TAG_METHOD);
			else
				throw new CustomExceptions(e, 100, TAG_METHOD);
		} catch (XmlPullParserException e) {
			throw new CustomExceptions(e, 1011, TAG_METHOD);
		} catch (Exception e) {
			// This also catches a non-numeric result code from parseInt and a response that is not
			// a SoapObject. Both are reported as 101.
			throw new CustomExceptions(e, 101, TAG_METHOD);
		}
	}

	/**
	 * 
	 * 
	 * A Method to Copy Device Info on the server
	 * 
	 * @throws CustomExceptions
	 * 
	 */
	public void vCopyDevice() throws CustomExceptions
	{
		String method = "CopyDevice";
		String TAG_METHOD = "UserManager : vCopyDevice";
		SoapObject request;
		SoapSerializationEnvelope envelope;
		Integer nResultCode;
		String sResult;
		String sNewDeviceID;
		String sBuildNumber="6.3.3.800";
		String targetNS;

		targetNS = oUtility.getTargetNS(method);
		oG9Log.Log(TAG_METHOD + " : Start");
		try
		{
			// Unlike vCloneDevice, this request carries no device ID. The server returns the new
			// ID in property 2.
			request = oUtility.getSoapObjectWithoutDeviceID(method);

			request.addProperty("buildNumber", sBuildNumber);
			request.addProperty("androidVersion", sAndroidVersion);
			request.addProperty("imei", sIMEI);
			request.addProperty("sn", sSerialNumber);
			request.addProperty("modelNo", sModelNumber);
			request.addProperty("manufacturer", sManufacturer);
			request.addProperty("deviceLanguage", sDeviceLanguage);
			request.addProperty("googleDeviceID", "");
			request.addProperty("batteryLevel", sBatteryLevel);
			request.addProperty("connectionType", sConnectionType);
			request.addProperty("isTablet", oUtility.isTabletInGeneral());
			request.addProperty("internalSDCard", StorageUtil.getInternalSdcardPath());
			request.addProperty("externalSDCard", StorageUtil.getExternalSdcardPath());

			oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);

			envelope = oUtility.getSoapEnvelope(request);

			GSUtilities.getServiceUrl(mContext).call(targetNS, envelope);

			SoapObject oSoapObjectResult = null;
			oSoapObjectResult = (SoapObject) envelope.getResponse();
			
			if(oSoapObjectResult == null){
				nErrorCode = 102;
			} else {

				nResultCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
				sResult = oSoapObjectResult.getPropertyAsString(1);
				sNewDeviceID = oSoapObjectResult.getPropertyAsString(2);
				try
				{
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nResultCode + " , ErrorMsg = " + sResult + " , DeviceID = " + sNewDeviceID);
				}catch(Exception e){
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nResultCode);
				}
				switch(nResultCode)
				{
				case 0:
					/** Success *******/
					nErrorCode = 0;
					oSharedPreferences.setPreferences("deviceID", sNewDeviceID);
					oSharedPreferences.setPreferences("DeviceUsedSpace", "0");
					break;
				case 1:
					nErrorCode = 1001;
					break;
				case 2:
					nErrorCode = 1002;
					break;
				case 3:
					nErrorCode = 1003;
					break;
				case 4:
					nErrorCode = 1004;
					break;
				case 5:
					nErrorCode = 1005;
					break;
				case 6:
					nErrorCode = 1006;
					try {
						String sErrorMsg = oSoapObjectResult.getPropertyAsString(1);
						SharedPrefUtil.setAOSLicenseError(mContext, sErrorMsg);
					} catch(Exception e) {
						e.printStackTrace();
					}
					break;
				case 7:
					nErrorCode = 1007;
					break;
				case 9:
					nErrorCode = 1019;
					break;
				case 14:
					nErrorCode = 1026;
					break;
				case 1035:
					nErrorCode = 1020;
					G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
					oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
					break;
				default:
					nErrorCode = 101;
				}
			}

		} catch (SoapFault e) {
			throw new CustomExceptions(e, 1009, TAG_METHOD);
		} catch (SocketTimeoutException e) {
			throw new CustomExceptions(e, 1010, TAG_METHOD);
		} catch (IOException e) {
			String err_msg = e.getStackTrace()[0].getClassName().toLowerCase();
			if (err_msg.contains("ssl"))
				throw new CustomExceptions(e, 1000, TAG_METHOD);
			else
				throw new CustomExceptions(e, 100, TAG_METHOD);
		} catch (XmlPullParserException e) {
			throw new CustomExceptions(e, 1011, TAG_METHOD);
		} catch (Exception e) {
			throw new CustomExceptions(e, 101, TAG_METHOD);
		}
	}

	public void vGetAccountGiftsXML() throws CustomExceptions {
		String method = "GetAccountGiftsXML";
		String TAG_METHOD = "UserManager : vGetAccountGiftsXML";
		SoapObject request;
		SoapSerializationEnvelope envelope;

		Integer nResultCode;
		String sResult, sXmlResult;
		String targetNS;

		targetNS = oUtility.getTargetNS(method);
		oG9Log.Log(TAG_METHOD + " : Start");
		try {
			request = oUtility.getSoapObjectWithoutDeviceID(method);
			oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);

			envelope = oUtility.getSoapEnvelope(request);

			GSUtilities.getServiceUrl(mContext).call(targetNS, envelope);

			SoapObject oSoapObjectResult = null;
			oSoapObjectResult = (SoapObject) envelope.getResponse();

			if(oSoapObjectResult == null){
				nErrorCode = 102;
			} else {

				nResultCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
				try
				{
					sResult = oSoapObjectResult.getPropertyAsString(1);
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nResultCode + " , ErrorMsg = " + sResult);
				}catch(Exception e)
				{
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nResultCode);
				}
				// This method maps a different set of server codes than clone and copy. For
				// example, server 1014 becomes 1002 and 1015 becomes 1003.
				switch (nResultCode) {
					case 0:
						/** Success ******* */
						nErrorCode = 0;
						// The gift XML in property 2 is read and parsed only on success. An
						// exception thrown while parsing reaches the catches below after
						// nErrorCode has already been set to 0.
						sXmlResult = oSoapObjectResult.getPropertyAsString(2);
						oG9Log.Log(TAG_METHOD + " : sXmlResult = " + sXmlResult);
						oParserManager.vParseGiftXML(sXmlResult);
						oG9Log.Log(TAG_METHOD + " : sXmlResult = " + "Done");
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
					default:
						nErrorCode = 101;
				}
			}

		} catch (SoapFault e) {
			// Unlike the other throwing methods, this one also sets nErrorCode before throwing.
			// The two values can differ: a timeout leaves nErrorCode at 100 while the exception
			// carries 1010.
			nErrorCode = 1009;
			throw new CustomExceptions(e, 1009, TAG_METHOD);
		} catch (SocketTimeoutException e) {
			nErrorCode = 100;
			throw new CustomExceptions(e, 1010, TAG_METHOD);
		} catch (IOException e) {
			// This checks the whole frame text, not just the class name, so a method or file name
			// containing "ssl" also gives 1000.
			String err_msg = e.getStackTrace()[0].toString().toLowerCase();
			if (err_msg.contains("ssl")) {
				nErrorCode = 100;
				throw new CustomExceptions(e, 1000, TAG_METHOD);
			}
			else {
				nErrorCode = 100;
				throw new CustomExceptions(e, 100, TAG_METHOD);
			}
		} catch (XmlPullParserException e) {
			nErrorCode = 1011;
			throw new CustomExceptions(e, 1011, TAG_METHOD);
		} catch (Exception e) {
			nErrorCode = 101;
			throw new CustomExceptions(e, 101, TAG_METHOD);
		}
	}

	/**
	 * 
	 * A Method to send the device data selections to the server
	 */
	public void vInsertDataSelections(String sDeviceID, String sXmlDataSelections) throws CustomExceptions
	{
		String method = "InsertDeviceSelections";
		String TAG_METHOD = "UserManager : vInsertDataSelections";
		SoapObject request;
		SoapSerializationEnvelope envelope;
		Integer nResultCode;
		String sResult;
		String sBuildNumber="6.3.3.800";
		String targetNS;

		targetNS = oUtility.getTargetNS(method);
		oG9Log.Log(TAG_METHOD + " : Start");
		try
		{
			request = oUtility.getSoapObject(method, sDeviceID);

			request.addProperty("buildNumber", sBuildNumber);
			// The selections XML is sent Base64-encoded.
			request.addProperty("selections", GSUtilities.sEncodeBase64(sXmlDataSelections));
			oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);

			envelope = oUtility.getSoapEnvelope(request);

			GSUtilities.getServiceUrl(mContext).call(targetNS, envelope);

			SoapObject oSoapObjectResult = null;
			oSoapObjectResult = (SoapObject) envelope.getResponse();
			
			if(oSoapObjectResult == null){
				nErrorCode = 102;
			} else {

				nResultCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
				try
				{
					sResult = oSoapObjectResult.getPropertyAsString(1);
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nResultCode + " , ErrorMsg = " + sResult);
				}catch(Exception e)
				{
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nResultCode);
				}
				switch (nResultCode) {
					// Only success clears the pending-send flag and the stored selections. Any
					// other code leaves both as they were.
					case 0:
						/** Success ******* */
						oSharedPreferences.setPreferences("SendDataSelection", false);
						/*** Clean the stored user data selection ******/
						oDataStorage.vCleanUserDataSelection();
						break;
					default:
						break;
				}
			}

		} catch (SoapFault e) {
			throw new CustomExceptions(e, 1009, TAG_METHOD);
		} catch (SocketTimeoutException e) {
			throw new CustomExceptions(e, 1010, TAG_METHOD);
		} catch (IOException e) {
			String err_msg = e.getStackTrace()[0].getClassName().toLowerCase();
			if (err_msg.contains("ssl"))
				throw new CustomExceptions(e, 1000, TAG_METHOD);
			else
				throw new CustomExceptions(e, 100, TAG_METHOD);
		} catch (XmlPullParserException e) {
			throw new CustomExceptions(e, 1011, TAG_METHOD);
		} catch (Exception e) {
			throw new CustomExceptions(e, 101, TAG_METHOD);
		}
	}

	/**
	 * This method never throws. All failures are logged and reported only through nErrorCode.
	 */
	public void vUpdateUserSubscribe(boolean isSubscribe)
	{
		String method = "UpdateUserSubscribeType";
		String TAG_METHOD = "UserManager : vUpdateUserSubscribe";
		SoapObject request;
		SoapSerializationEnvelope envelope;
		Integer nResultCode;
		String sResult;
		String targetNS;

		targetNS = oUtility.getTargetNS(method);
		oG9Log.Log(TAG_METHOD + " : Start");
		try
		{
			request = oUtility.getSoapObjectWithoutDeviceID(method);
			request.addProperty("isSubscribe", isSubscribe);

			oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);
			envelope = oUtility.getSoapEnvelope(request);

			GSUtilities.getServiceUrl(mContext).call(targetNS, envelope);

			SoapObject oSoapObjectResult = null;

			oSoapObjectResult = (SoapObject) envelope.getResponse();
			
			if(oSoapObjectResult == null){
				nErrorCode = 102;
			} else {

				nResultCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
				try
				{
					sResult = oSoapObjectResult.getPropertyAsString(1);
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nResultCode + " , ErrorMsg = " + sResult);
				}catch(Exception e)
				{
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nResultCode);
				}
				switch(nResultCode)
				{
				case 0:
					/** Success *******/
					nErrorCode = 0;
					// The subscription flag is stored locally only after the server accepts it.
					oSharedPreferences.setPreferences("IsSubscribe", isSubscribe);	
					break;
				case 1014:
					nErrorCode = 1012;
					break;
				case 1035:
					nErrorCode = 1020;
					G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
					oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
					break;
				default:
					nErrorCode = 101;
				}
			}

		} catch (SoapFault e) {
			nErrorCode = 100;
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);
		} catch (IOException e) {
			nErrorCode = 100;
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);
		} catch (XmlPullParserException e) {
			nErrorCode = 1011;
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);
		} catch (Exception e) {
			nErrorCode = 101;
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);
		}
	}
}
