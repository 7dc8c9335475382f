package com.obrono.Managers;

import android.content.Context;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Utility.DeviceInfoUtil;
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
import org.repackage.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This wraps the account and device SOAP calls. Results are reported through nErrorCode, and
 * transport or parse failures are reported as CustomExceptions carrying their own code.
 */
public class UserManager
{
	public String errorMsg;
	public int nErrorCode;
	public String sAndroidVersion;
	public String sBatteryLevel;
	public String sConnectionType;
	public String sDeviceLanguage;
	public String sIMEI;
	public String sManufacturer;
	public String sModelNumber;
	public String sSerialNumber;
	private G9Utility oUtility;
	private G9Log oG9Log;
	private ParserManager oParserManager;
	private G9SharedPreferences oSharedPreferences;
	private Context mContext;
	
	/**
	 * This calls GetAccountInfoXML and maps the server status to nErrorCode. 0 means success, 102
	 * means the service returned no response, and 101 means an unmapped status. sCallerMethodName
	 * tags the logs and selects the parser.
	 */
	private void authenticateUser(String sCallerMethodName) throws CustomExceptions
	{
		 	    	String method = "GetAccountInfoXML";
			    	final String TAG_METHOD = "UserManager : " + sCallerMethodName; 
			        final String targetNamespace = oUtility.getTargetNS(method);
			        oG9Log.Log(TAG_METHOD + " : Start....");

			        try
			        {
			            SoapObject request;
			            // The AOS flavor builds the request with getSoapObjectDefault and adds
			            // IsNew. Other flavors omit the device id.
			            if (GSUtilities.isAOSFlavor()) // AOS UseCases
			            {
			                request = oUtility.getSoapObjectDefault(method);
			                request.addProperty("IsNew", "true");
			            }
			            else
			                request = oUtility.getSoapObjectWithoutDeviceID(method);
			            
			            // The same build number is sent by all three calls in this class.
			            request.addProperty("buildNumber", "6.3.3.800");
			            request.addProperty("getAllDevices", true);
			            oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);
			            SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

			            HttpTransportSE httpTransport =  GSUtilities.getServiceUrl(mContext);
				    	
				    	httpTransport.call(targetNamespace, envelope);
			            SoapObject oSoapObjectResult = (SoapObject)envelope.getResponse();

			            // A null response is not an exception. It only sets 102.
			            if (oSoapObjectResult == null)
			                nErrorCode = 102;
			            else
			            {
			                //We have Response. Now let's parse returning data
			                int errorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
			                // Property 1 may be absent. If reading it fails, the log falls back to
			                // the code alone.
			                try { oG9Log.Log(TAG_METHOD + " : ErrorCode = " + errorCode + " , ErrorMsg = " + oSoapObjectResult.getPropertyAsString(1)); }
			                catch (Exception ex) { oG9Log.Log(TAG_METHOD + " : ErrorCode = " + errorCode); }
			                // Map the server status code to the app error code
			                switch (errorCode)
			                {
			                    // These four server codes all count as success. 1024, 1056 and
			                    // 1057 are also stored as AOS_STATUS_CODE, while 0 leaves the
			                    // stored value untouched. isExpired is only ever set to true here,
			                    // never cleared.
			                    case 0:
			                    case 1024:
			                    case 1056:
			                    case 1057:
			                        if (errorCode == 1024) {
			                            oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1024);
			                        }
			                        else if(errorCode == 1056){
			                        	oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1056);
			                        }
			                        else if(errorCode == 1057){
			                        	oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1057);
			                        	oSharedPreferences.setPreferences("isExpired", true);
			                        }

			                        // Success is assumed first and downgraded to 1008 below if
			                        // this device is not active.
			                        nErrorCode = 0;
			                        String sXmlResult = oSoapObjectResult.getPropertyAsString(2);
			                        oG9Log.Log(TAG_METHOD + " : sXmlResult = " + sXmlResult);

			                        //Write last time get user data into shared preference
			                        if (sCallerMethodName.equals("authenticateUser"))
			                        {
			                            // The timestamp is written before parsing, so it is
			                            // recorded even if the parser then throws.
			                            oSharedPreferences.setPreferences("last_success_authenticate", System.currentTimeMillis());
			                            oParserManager.vParseAuthenticateXML(sXmlResult);
			                        }
			                        else if (sCallerMethodName.equals("vMigrateUser"))
			                            oParserManager.vParseMigrateXML(sXmlResult);

			                        oG9Log.Log(TAG_METHOD + " : sXmlResult = Done");

			                        //Check if current device is active or not
			                        String sCurrentDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);
			                        boolean isCurrentDeviceActive = false;
			                        if (oParserManager.arDeviceInfo != null)
			                        {
			                            for (DeviceInfo currentDevice:oParserManager.arDeviceInfo)
			                            {
			                                // The loop stops at the first entry with a matching
			                                // ID. A matching but inactive entry therefore ends the
			                                // search without marking the device active.
			                                if (currentDevice.getDeviceID().equals(sCurrentDeviceID))
			                                {
			                                    if (currentDevice.getDeviceStatus() == Enumeration.DeviceStatus.Active)
			                                        isCurrentDeviceActive = true;
			                                    break;
			                                }
			                            }
			                        }

			                        //Read device list
			                        DeviceInfoUtil.readDevicesList(mContext);

			                        // A successful login on a device that is missing from the list
			                        // or not Active still reports 1008.
			                        if (!isCurrentDeviceActive)
			                            nErrorCode = 1008;

			                        if (oParserManager.arDeviceInfo.size()>1)
			                            oSharedPreferences.setPreferences("UserMultipleDevices", true);
			                        else
			                            oSharedPreferences.setPreferences("UserMultipleDevices", false);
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
			                        // Status 1035 posts the force-update notification as well as
			                        // returning 1020. insertDevice and replaceDevice do the same.
			                        G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
									oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate,
											mContext.getString(R.string.Notification_ForceUpdate_msg),
											mContext.getString(R.string.Notification_ForceUpdate_Title));

			                        break;
			                    default:
			                        nErrorCode = 101;
			                        break;
			                }
			            }

			        }
			        catch (SoapFault e)
			        {
			            nErrorCode = 1009;
			            throw new CustomExceptions(e, 1009, TAG_METHOD);
			        }
			        catch (SocketTimeoutException e)
			        {
			        	 nErrorCode = 100;
			            throw new CustomExceptions(e, 1010, TAG_METHOD);

			        }
			        catch (IOException e)
			        {
			            // An SSL failure is detected by looking for "ssl" in the top stack frame's
			            // text, which includes class, method and file names. A match raises 1000;
			            // anything else raises 100. nErrorCode is 100 either way.
			            if (e.getStackTrace()[0].toString().toLowerCase().contains("ssl"))
			            {
			                nErrorCode = 100;
			                throw new CustomExceptions(e, 1000, TAG_METHOD);
			            }
			            else
			            {
			                nErrorCode = 100;
			                throw new CustomExceptions(e, 100, TAG_METHOD);
			            }
			        }
			        catch (XmlPullParserException e)
			        {
			            nErrorCode = 1011;
			            throw new CustomExceptions(e, 1011, TAG_METHOD);
			        }
			        catch (Exception e)
			        {
			            // Some errors raised while parsing are stored as an error code instead of thrown
			            if (e instanceof CustomExceptions)
			            {
			                CustomExceptions cex = (CustomExceptions)e;
			                switch (cex.getErrorCode())
			                {
			                    case 1002:
			                    case 1003:
			                    case 1008:
			                    case 1012:
			                    case 1025:
			                    case 1029:
			                        nErrorCode = 1012;
			                        return;
			                }
			            }

			            nErrorCode = 101;
			            throw new CustomExceptions(e, 101, TAG_METHOD);
			        }
			    
		
    }
	/**
	 * This registers this device with InsertDevice using the public s* fields, which must be
	 * filled before the call. On status 0 the returned device id is saved and the used space is
	 * reset.
	 */
	public void insertDevice() throws CustomExceptions
    {
        String method = "InsertDevice";
        final String TAG_METHOD = "UserManager : insertDevice";
        final String targetNamespace = oUtility.getTargetNS(method);

        oG9Log.Log(TAG_METHOD + " : Start");

        try
        {
            //Make request
            SoapObject request = oUtility.getSoapObjectWithoutDeviceID(method);
            request.addProperty("buildNumber", "6.3.3.800");
            // Only the AOS flavor prefixes the version with "Android ". replaceDevice always sends
            // it unprefixed.
            if (GSUtilities.isAOSFlavor())
                request.addProperty("androidVersion", "Android " + sAndroidVersion);
            else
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

            //Request sent to WS
            oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);

            SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);
            
            HttpTransportSE httpTransport =  GSUtilities.getServiceUrl(mContext);
	    	
	    	httpTransport.call(targetNamespace, envelope);
            SoapObject oSoapObjectResult = (SoapObject)envelope.getResponse();

            // A null response only sets 102, and nothing is saved.
            if (oSoapObjectResult == null)
                nErrorCode = 102;
            else
            {
                //We have Response. Now let's parse returning data
                int errorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
                String sErrorMsg = oSoapObjectResult.getPropertyAsString(1);
                String sDeviceID = "";
                // The device id is optional here. If the response has only two properties, status
                // 0 saves an empty string as deviceID.
                if (oSoapObjectResult.getPropertyCount()>2)
                    sDeviceID = oSoapObjectResult.getPropertyAsString(2);

                try { oG9Log.Log(TAG_METHOD + " : ErrorCode = " + errorCode + " , ErrorMsg = " + sErrorMsg + " , DeviceID = " + sDeviceID); }
                catch (Exception ex) { oG9Log.Log(TAG_METHOD + " : ErrorCode = " + errorCode); }

                // Map the server status code to the app error code
                switch (errorCode)
                {
                    case 0:
                        nErrorCode = 0;

                        //Save device id in shared preference
                        oSharedPreferences.setPreferences("deviceID", sDeviceID);

                        //Reset device used space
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
                        // Property 1 is read again so the message can be stored as the AOS license
                        // error. If storing fails it is only printed, and nErrorCode stays 1006.
                        try
                        {
                            sErrorMsg = oSoapObjectResult.getPropertyAsString(1);
                            SharedPrefUtil.setAOSLicenseError(mContext, sErrorMsg);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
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
						oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate,
								mContext.getString(R.string.Notification_ForceUpdate_msg),
								mContext.getString(R.string.Notification_ForceUpdate_Title));
                        break;
                    case 1059:
                        nErrorCode = 1059;
                        break;
                    default:
                        nErrorCode = 101;
                        break;
                }
            }

        }
        catch (SoapFault e)
        {
            throw new CustomExceptions(e, 1009, TAG_METHOD);
        }
        catch (SocketTimeoutException e)
        {
            throw new CustomExceptions(e, 1010, TAG_METHOD);
        }
        catch (IOException e)
        {
            // Here only the top frame's class name is checked for "ssl", not the whole frame text
            // as in authenticateUser.
            if (e.getStackTrace()[0].getClassName().toLowerCase().contains("ssl"))
                throw new CustomExceptions(e, 1000, TAG_METHOD);
            else
                throw new CustomExceptions(e, 100, TAG_METHOD);
        }
        catch (XmlPullParserException e)
        {
            throw new CustomExceptions(e, 1011, TAG_METHOD);
        }
        catch (Exception e)
        {
            throw new CustomExceptions(e, 101, TAG_METHOD);
        }
    }

	/**
	 * This calls ReplaceDeviceNew with the id of oDeviceInfo, so the server takes over that
	 * existing device. On success the device's id, used space, file count and settings are adopted
	 * locally.
	 */
	public void replaceDevice(DeviceInfo oDeviceInfo) throws CustomExceptions
    {
        String method = "ReplaceDeviceNew";
        final String TAG_METHOD = "UserManager : replaceDevice";
        final String targetNamespace = oUtility.getTargetNS(method);

        oG9Log.Log(TAG_METHOD + " : Start");

        try
        {
            //Make request
            SoapObject request = oUtility.getSoapObject(method, oDeviceInfo.getDeviceID());
            request.addProperty("buildNumber", "6.3.3.800");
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

            //Request sent to WS
            oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);
    	
            SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);
            
            HttpTransportSE httpTransport =  GSUtilities.getServiceUrl(mContext);
	    	
	    	httpTransport.call(targetNamespace, envelope);
            SoapObject oSoapObjectResult = (SoapObject)envelope.getResponse();

            // A null response only sets 102, and nothing is saved.
            if (oSoapObjectResult == null)
                nErrorCode = 102;
            else
            {
                //We have Response. Now let's parse returning data
                int errorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
                String sErrorMsg = oSoapObjectResult.getPropertyAsString(1);
                // Unlike insertDevice, property 2 is read unconditionally. A two-property response
                // throws and ends as 101 through the generic catch.
                String sDeviceID = oSoapObjectResult.getPropertyAsString(2);

                try { oG9Log.Log(TAG_METHOD + " : ErrorCode = " + errorCode + " , ErrorMsg = " + sErrorMsg + " , DeviceID = " + sDeviceID); }
                catch (Exception ex) { oG9Log.Log(TAG_METHOD + " : ErrorCode = " + errorCode); }

                // Map the server status code to the app error code
                switch (errorCode)
                {
                    case 0:
                        nErrorCode = 0;

                        //A device id is required
                        if (GSUtilities.isNullOrEmpty(sDeviceID))
                        {
                            nErrorCode = 101;
                            break;
                        }

                        //Save device id in shared preference
                        oSharedPreferences.setPreferences("deviceID", sDeviceID);

                        //Take over used space and uploaded files of the replaced device
                        oSharedPreferences.setPreferences("DeviceUsedSpace", String.valueOf(oDeviceInfo.getUsedSpace()));
                        oSharedPreferences.setPreferences("UploadedFile", String.valueOf(oDeviceInfo.getTotalCount()));

                        //Save device setting information
                        if (!GSUtilities.isNullOrEmpty(oDeviceInfo.getDeviceSetting()))
                            oParserManager.vParseDeviceSettings(oDeviceInfo.getDeviceSetting());
                        else
                            oParserManager.vParseDeviceSettings("<Settings BA=\"1\" BP=\"1\" BPALL=\"1\" BS=\"1\" BC=\"1\"></Settings>");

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
                        try
                        {
                            sErrorMsg = oSoapObjectResult.getPropertyAsString(1);
                            SharedPrefUtil.setAOSLicenseError(mContext, sErrorMsg);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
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
						oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate,
								mContext.getString(R.string.Notification_ForceUpdate_msg),
								mContext.getString(R.string.Notification_ForceUpdate_Title));
                        break;
                    default:
                        nErrorCode = 101;
                        break;
                }
            }
        }
        catch (SoapFault e)
        {
            throw new CustomExceptions(e, 1009, TAG_METHOD);
        }
        catch (SocketTimeoutException e)
        {
            throw new CustomExceptions(e, 1010, TAG_METHOD);
        }
        catch (IOException e)
        {
            if (e.getStackTrace()[0].getClassName().toLowerCase().contains("ssl"))
                throw new CustomExceptions(e, 1000, TAG_METHOD);
            else
                throw new CustomExceptions(e, 100, TAG_METHOD);
        }
        catch (XmlPullParserException e)
        {
            throw new CustomExceptions(e, 1011, TAG_METHOD);
        }
        catch (Exception e)
        {
            throw new CustomExceptions(e, 101, TAG_METHOD);
        }
    }

}
