package com.obrono.Managers;

import android.content.Context;
import android.os.Build;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.gcloudbackup.R;
import java.io.IOException;
import java.net.SocketTimeoutException;

import org.repackage.ksoap2.SoapFault;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.repackage.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Login inputs go in through the public fields, and the outcome is reported in nErrorCode rather
 * than as a return value.
 */
public class UserManager {
    private Context mContext;

    private G9Utility oUtility;

    private G9Log oG9Log;
    private G9SharedPreferences oSharedPreferences;
    private ParserManager oParserManager;

    public String sEmailAddress;
    public String sPhoneNumber;
    public String sPassword;
    public String errorMsg;
    public int nErrorCode;
    public String LoginUserID;
    public String LoginUserMethod;

    // region AOS SpecialAuthentication
    public void authenticateAccountForAOS() throws CustomExceptions {
        String method = "AuthenticateAccountWithDeviceInfoNew";
        // LoginUserMethod must be set before calling. It is read outside the try, so a null
        // escapes as a NullPointerException rather than a CustomExceptions. Any value other than
        // the Email ordinal as a string counts as a social login.
        if (!LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal()))) {
            method = "AuthenticateAccountSocial";
        }
        String TAG_METHOD = "UserManager : authenticateAccount";
        String targetNamespace = oUtility.getTargetNS(method);
        oG9Log.Log(TAG_METHOD + " : Start");
        try {
            // The same timestamp string is hashed and sent as timeStamp, so both must come from
            // this one variable.
            String sCurrentTimeSpan = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
            String sHashedDataWithKey = "";
            if (GSUtilities.isNullOrEmpty(sEmailAddress)) {
                sHashedDataWithKey = GSUtilities.sGetUserPassword(sPhoneNumber, sPassword, sCurrentTimeSpan);
            } else {
                sHashedDataWithKey = GSUtilities.sGetUserPassword(sEmailAddress, sPassword, sCurrentTimeSpan);
            }
            // A social login overrides the email or phone key chosen above, so in that case the
            // hash is always keyed by LoginUserID.
            if (!LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal()))) {
                sHashedDataWithKey = GSUtilities.sGetUserPassword(LoginUserID, sPassword, sCurrentTimeSpan);
            }

            SoapObject request = oUtility.getSoapObjectPlain(method);
            if (!LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal()))) {
                request.addProperty("socialId", LoginUserID);
            } else {
                request.addProperty("mobileNo", sPhoneNumber);
            }
            request.addProperty("email", sEmailAddress);
            request.addProperty("password", sHashedDataWithKey);
            request.addProperty("timeStamp", sCurrentTimeSpan);

            // device details sent along with the credentials
            request.addProperty("sn", oUtility.sGetPhoneSerialNumber());
            // Only the AOS flavour prefixes the OS release with "Android ". For example, release
            // 12 is sent as "Android 12" there and as "12" otherwise.
            request.addProperty("modelNo", android.os.Build.MODEL);
            request.addProperty("buildNumber", "6.3.3.800");
            if (GSUtilities.isAOSFlavor()) {
                request.addProperty("deviceSystemVersion", "Android " + android.os.Build.VERSION.RELEASE);
            } else {
                request.addProperty("deviceSystemVersion", android.os.Build.VERSION.RELEASE);
            }

            oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);
            SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);
            HttpTransportSE httpTransport = GSUtilities.getServiceUrl(mContext);
            httpTransport.call(targetNamespace, envelope);
            SoapObject oSoapObjectResult = (SoapObject) envelope.getResponse();
            // A null response returns without throwing and without touching any preference, so
            // callers must check nErrorCode.
            if (oSoapObjectResult == null) {
                nErrorCode = 102;
                return;
            }
            // A non-numeric status falls to the last catch and is thrown as 101.
            int errorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
            try {
                // This local shadows the errorMsg field, which this method never sets. Property 1
                // may be absent, so its lookup is guarded and used only for logging.
                String errorMsg = oSoapObjectResult.getPropertyAsString(1);
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + errorCode + " , ErrorMsg = " + errorMsg);
            } catch (Exception e) {
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + errorCode);
            }
            // map the service status code to the app's error code
            switch (errorCode) {
                case 0:
                case 1024:
                case 1056:
                case 1057:
                    // 1024, 1056 and 1057 are handled as success once their code is saved. Code 0
                    // leaves AOS_STATUS_CODE as it was, and nothing here sets isExpired back to
                    // false.
                    if (errorCode == 1024) {
                        oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1024);
                    } else if (errorCode == 1056) {
                        oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1056);
                    } else if (errorCode == 1057) {
                        oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1057);
                        oSharedPreferences.setPreferences("isExpired", true);
                    }

                    // Success is assumed first, then downgraded to 1008 when the parsed device
                    // list is empty.
                    nErrorCode = 0;
                    String sXmlResult = oSoapObjectResult.getPropertyAsString(2);
                    oG9Log.Log(TAG_METHOD + " : sXmlResult = " + sXmlResult);
                    oParserManager.vParseAuthenticateXML(sXmlResult);
                    if (oParserManager.arDeviceInfo.size() == 0) {
                        nErrorCode = 1008;
                    }
                    // UserMultipleDevices is rewritten on every success. Exactly one device, or
                    // none, stores false.
                    if (oParserManager.arDeviceInfo.size() > 1) {
                        oSharedPreferences.setPreferences("UserMultipleDevices", true);
                    } else {
                        oSharedPreferences.setPreferences("UserMultipleDevices", false);
                    }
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
                    // An empty email means a phone login, so 1025 replaces 1002.
                    if (GSUtilities.isNullOrEmpty(sEmailAddress))
                        nErrorCode = 1025;

                    try {
                        String errorMsg = oSoapObjectResult.getPropertyAsString(1);
                        // 1030 overrides both 1002 and 1025. If property 1 is missing, the catch
                        // keeps the earlier code.
                        if (errorMsg.toLowerCase().contains("deleted") || !LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal()))) {
                            nErrorCode = 1030;
                        }

                        oG9Log.Log(TAG_METHOD + " : ErrorCode = " + errorCode + " , ErrorMsg = " + errorMsg);
                    } catch (Exception e) {
                        oG9Log.Log(TAG_METHOD + " : ErrorCode = " + errorCode);
                    }
                    break;
                case 1015:
                    nErrorCode = 1003;
                    break;
                case 1023:
                    nErrorCode = 1008;
                    break;
                case 1025:
                    nErrorCode = 1006;
                    try {
                        String errorMsg = oSoapObjectResult.getPropertyAsString(1);
                        // The server message is kept for the license error. If it is missing, only
                        // the stack trace is printed and nErrorCode stays 1006.
                        SharedPrefUtil.setAOSLicenseError(mContext, errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1035:
                    nErrorCode = 1020;
                    G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
                    oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
                    break;
                case 1054:
                    nErrorCode = 1029;
                    break;
                case 1055:
                    // 1055 is saved and passed through to nErrorCode unchanged.
                    oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1055);
                    nErrorCode = 1055;
                    break;
                default:
                    nErrorCode = 101;
                    break;
            }

        } catch (SoapFault e) {
            nErrorCode = 1009;
            throw new CustomExceptions(e, 1009, TAG_METHOD);
        } catch (SocketTimeoutException e) {
            // The field and the thrown code differ here: nErrorCode gets 100 while the exception
            // carries 1010.
            nErrorCode = 100;
            throw new CustomExceptions(e, 1010, TAG_METHOD);
        } catch (IOException e) {
            // SoapFault and SocketTimeoutException are both IOExceptions, so they must stay caught
            // above this block. Only the top stack frame is checked for "ssl". A match puts 1000
            // in the exception, while nErrorCode stays 100.
            if (e.getStackTrace()[0].toString().toLowerCase().contains("ssl")) {
                nErrorCode = 100;
                throw new CustomExceptions(e, 1000, TAG_METHOD);
            } else {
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
    // endRegion AOS SpecialAuthentication

    public void authenticateAccount() throws CustomExceptions {

        // only the aoscloud flavour authenticates with device info
        if ("gcloudbackup".equals("aoscloud")) {
            authenticateAccountForAOS();
            return;
        }

        String method = "AuthenticateAccount";
        if (!LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal()))) {
            method = "AuthenticateAccountSocial";
        }
        String TAG_METHOD = "UserManager : authenticateAccount";
        String targetNamespace = oUtility.getTargetNS(method);
        oG9Log.Log(TAG_METHOD + " : Start");
        try {
            String sCurrentTimeSpan = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
            String sHashedDataWithKey = "";
            if (GSUtilities.isNullOrEmpty(sEmailAddress)) {
                sHashedDataWithKey = GSUtilities.sGetUserPassword(sPhoneNumber, sPassword, sCurrentTimeSpan);
            } else {
                sHashedDataWithKey = GSUtilities.sGetUserPassword(sEmailAddress, sPassword, sCurrentTimeSpan);
            }
            if (!LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal()))) {
                sHashedDataWithKey = GSUtilities.sGetUserPassword(LoginUserID, sPassword, sCurrentTimeSpan);
            }

            SoapObject request = oUtility.getSoapObjectPlain(method);

            if (!LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal()))) {
                request.addProperty("socialId", LoginUserID);
            } else {
                request.addProperty("mobileNo", sPhoneNumber);
            }
            request.addProperty("email", sEmailAddress);
            request.addProperty("password", sHashedDataWithKey);
            request.addProperty("timeStamp", sCurrentTimeSpan);

            oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);
            SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);
            HttpTransportSE httpTransport = GSUtilities.getServiceUrl(mContext);
            httpTransport.call(targetNamespace, envelope);
            SoapObject oSoapObjectResult = (SoapObject) envelope.getResponse();
            if (oSoapObjectResult == null) {
                nErrorCode = 102;
                return;
            }
            int errorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
            try {
                String errorMsg = oSoapObjectResult.getPropertyAsString(1);
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + errorCode + " , ErrorMsg = " + errorMsg);
            } catch (Exception e) {
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + errorCode);
            }
            // map the service status code to the app's error code
            switch (errorCode) {
                case 0:
                    nErrorCode = 0;
                    String sXmlResult = oSoapObjectResult.getPropertyAsString(2);
                    oG9Log.Log(TAG_METHOD + " : sXmlResult = " + sXmlResult);
                    oParserManager.vParseAuthenticateXML(sXmlResult);
                    if (oParserManager.arDeviceInfo.size() == 0) {
                        nErrorCode = 1008;
                    }
                    if (oParserManager.arDeviceInfo.size() > 1) {
                        oSharedPreferences.setPreferences("UserMultipleDevices", true);
                    } else {
                        oSharedPreferences.setPreferences("UserMultipleDevices", false);
                    }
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

                    // Unlike the device-info path, a missing property 1 is not caught here. It
                    // falls to the outer catch and ends as 101.
                    if (oSoapObjectResult.getPropertyAsString(1).toLowerCase().contains("deleted")
                            || !LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal())))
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

        } catch (SoapFault e) {
            // Exception mapping matches the device-info path above, including the 100 versus 1010
            // and 1000 split between field and thrown code.
            nErrorCode = 1009;
            throw new CustomExceptions(e, 1009, TAG_METHOD);
        } catch (SocketTimeoutException e) {
            nErrorCode = 100;
            throw new CustomExceptions(e, 1010, TAG_METHOD);
        } catch (IOException e) {
            if (e.getStackTrace()[0].toString().toLowerCase().contains("ssl")) {
                nErrorCode = 100;
                throw new CustomExceptions(e, 1000, TAG_METHOD);
            } else {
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

    public void authenticateUser() throws CustomExceptions {
        authenticateUser(false);
    }

    public void authenticateUser(boolean force_sync) throws CustomExceptions {

        long curTime = System.currentTimeMillis();
        long lastSuccessAuthenticate = oSharedPreferences.getPreferences("last_success_authenticate", 0L);

        // skip the server round trip within a day of the last successful authentication
        if (!force_sync && curTime <= lastSuccessAuthenticate + 86400000L) {
            // A skipped check reports success without contacting the server.
            nErrorCode = 0;
            return;
        }
        this.vGetAccountDevices();
        this.authenticateUser("authenticateUser");
    }

    public void vAuthenticateChart() {
        try {
            // Every exception is dropped, so the caller gets no failure signal from this method.
            this.authenticateUser("authenticateUser");
        } catch (Exception e) {
        }
    }

    public void vMigrateUser() {
        try {
            // As in vAuthenticateChart, exceptions are dropped and nothing is thrown to the
            // caller.
            this.authenticateUser("vMigrateUser");
        } catch (Exception e) {
        }
    }
}
