package com.obrono.Managers;

import android.content.Context;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import java.io.IOException;
import java.net.SocketTimeoutException;

import org.repackage.ksoap2.SoapFault;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Wraps account-related SOAP calls. Every method reports its outcome through the public
 * nErrorCode, and each call overwrites it, so read it straight after the call that set it.
 */
public class UserManager {

    private Context mContext;
    private G9SharedPreferences oSharedPreferences;
    private G9Utility oUtility;
    private ParserManager oParserManager;
    private G9Log oG9Log;
    public int nErrorCode;
    public String ErrorMSG;
    public String errorMsg;

    /**
     * Returns the raw server code, or -1 when the response has no body. The client-side code is
     * left in nErrorCode, for example server 1003 becomes 1016. Transport and parse failures are
     * thrown as CustomExceptions rather than returned.
     */
    public int UpgradeAvangate(String mSku) throws CustomExceptions
    {
        String method = "UpgradeAvangateAccount";
        String TAG_METHOD = "UserManager : UpgradeAvangate";
        String targetNamespace = oUtility.getTargetNS(method);
        int ServerErrorCode = -1;
        oG9Log.Log(TAG_METHOD + " : " + "Start");

        try {
            SoapObject oSoapObjectSend = oUtility.getSoapObjectWithoutDeviceID(method);

            oSoapObjectSend.addProperty("productID", mSku);
            oUtility.writeRequestLog(TAG_METHOD, oG9Log, oSoapObjectSend);

            SoapSerializationEnvelope oSoapSerializationEnvelope = oUtility.getSoapEnvelope(oSoapObjectSend);
            // The second argument is 30 * 60 * 1000 = 1,800,000, which is thirty minutes if read
            // as milliseconds. Every call in this class uses the same value.
            GSUtilities.getServiceUrl(mContext, 30 * 60 * 1000).call(targetNamespace, oSoapSerializationEnvelope);
            SoapObject oSoapObjectResult = (SoapObject) oSoapSerializationEnvelope.getResponse();

            // A missing response body is reported as 102 without throwing, and the initial -1 is
            // returned.
            if (oSoapObjectResult == null) {
                nErrorCode = 102;
                return ServerErrorCode;
            }

            // A non-numeric status in property 0 throws NumberFormatException, which ends in the
            // generic catch as 101.
            Integer ErrorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
            ServerErrorCode = ErrorCode;

            // Property 1 is only used for logging; if it is missing, the call continues with just
            // the code logged.
            try {
                // This local shadows the errorMsg field, so the field keeps its old value. Only
                // vUpdateUserEmail stores the message there.
                String errorMsg = oSoapObjectResult.getPropertyAsString(1);
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ErrorCode + " , ErrorMsg = " + errorMsg);
            } catch (Exception e) {
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ErrorCode);
            }

            switch (ErrorCode) {
                case 0:
                    nErrorCode = 0;
                    // On success, property 2 carries the account XML. It is parsed here so the
                    // local account state reflects the upgrade.
                    String sXmlResult = oSoapObjectResult.getPropertyAsString(2);
                    oG9Log.Log(TAG_METHOD + " : sXmlResult = " + sXmlResult);
                    oParserManager.vParseAuthenticateXML(sXmlResult);
                    break;
                case 1003:
                    nErrorCode = 1016;
                    break;
                case 1005:
                    nErrorCode = 1014;
                    break;
                case 1004:
                    nErrorCode = 1015;
                    break;
                case 1000:
                    nErrorCode = 1018;
                    break;
                case 1014:
                    nErrorCode = 1002;
                    break;
                case 1006:
                    nErrorCode = 1013;
                    break;
                case 1007:
                    nErrorCode = 1012;
                    break;
                case 1015:
                    nErrorCode = 1003;
                    break;
                case 1023:
                    nErrorCode = 1008;
                    break;
                case 1027:
                    nErrorCode = 1027;
                    break;
                case 1033:
                    nErrorCode = 1033;
                    break;
                case 1034:
                    nErrorCode = 1034;

                    if (oSoapObjectResult.getPropertyCount() > 3) // Check Avangate Error Code
                    {
                        // Reuses ErrorCode for the sub-code, but ServerErrorCode was captured
                        // earlier, so the method still returns 1034.
                        ErrorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(3));
                        // Compared against enum ordinals, so reordering the constants of
                        // Enumeration.AvangateErrorCode changes which server code maps to 1040 or
                        // 1041. Any other sub-code leaves nErrorCode at 1034.
                        if (ErrorCode == Enumeration.AvangateErrorCode.INVALID_LICENCE.ordinal()) {
                            nErrorCode = 1040;
                            // The message text is only kept for INVALID_LICENCE. It goes into
                            // ErrorMSG, a different field from errorMsg.
                            ErrorMSG = oSoapObjectResult.getPropertyAsString(4);
                        } else if (ErrorCode == Enumeration.AvangateErrorCode.INVALID_LICENCE_OPERATION.ordinal())
                            nErrorCode = 1041;
                    }
                    break;
                // Any server code not listed here becomes the generic 101.
                default:
                    nErrorCode = 101;
                    break;

            }
        } catch (SoapFault ex) {
            nErrorCode = 1009;
            throw new CustomExceptions(ex, 1009, TAG_METHOD);
        } catch (SocketTimeoutException ex) {
            nErrorCode = 100;
            throw new CustomExceptions(ex, 1010, TAG_METHOD);
        } catch (IOException ex) {

            // Only the first stack frame's text is checked for "ssl", so an SSL failure raised
            // deeper in the stack falls to the plain network branch. Here the field stays 100
            // while the exception carries 1000; vClaimBonusGift instead puts 1000 in the field.
            if (ex.getStackTrace()[0].toString().toLowerCase().contains("ssl")) {
                nErrorCode = 100;
                throw new CustomExceptions(ex, 1000, TAG_METHOD);
            } else {
                nErrorCode = 100;
                throw new CustomExceptions(ex, 100, TAG_METHOD);
            }
        } catch (XmlPullParserException ex) {
            nErrorCode = 1011;
            throw new CustomExceptions(ex, 1011, TAG_METHOD);
        } catch (Exception ex) {
            nErrorCode = 101;
            throw new CustomExceptions(ex, 101, TAG_METHOD);
        }

        return ServerErrorCode;
    }

    /**
     * Same response handling as UpgradeAvangate, but success parses no XML. The payment type is
     * always sent as "CREDIT".
     */
    public int SendPurchaseLinkByEmail(String mSku, String emailTo) throws CustomExceptions
    {
        String method = "SendPurchaseLinkByEmail";
        String TAG_METHOD = "UserManager : SendPurchaseLinkByEmail";
        String targetNamespace = oUtility.getTargetNS(method);
        int ServerErrorCode = -1;
        oG9Log.Log(TAG_METHOD + " : " + "Start");

        try {
            SoapObject oSoapObjectSend = oUtility.getSoapObjectWithoutDeviceID(method);

            oSoapObjectSend.addProperty("productID", mSku);
            oSoapObjectSend.addProperty("paymentType", "CREDIT");
            oSoapObjectSend.addProperty("emailTO", emailTo);
            oUtility.writeRequestLog(TAG_METHOD, oG9Log, oSoapObjectSend);

            SoapSerializationEnvelope oSoapSerializationEnvelope = oUtility.getSoapEnvelope(oSoapObjectSend);
            GSUtilities.getServiceUrl(mContext, 30 * 60 * 1000).call(targetNamespace, oSoapSerializationEnvelope);
            SoapObject oSoapObjectResult = (SoapObject) oSoapSerializationEnvelope.getResponse();

            if (oSoapObjectResult == null) {
                nErrorCode = 102;
                return ServerErrorCode;
            }

            Integer ErrorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
            ServerErrorCode = ErrorCode;
            try {
                String errorMsg = oSoapObjectResult.getPropertyAsString(1);
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ErrorCode + " , ErrorMsg = " + errorMsg);
            } catch (Exception e) {
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ErrorCode);
            }

            switch (ErrorCode) {
                case 0:
                    nErrorCode = 0;
                    break;
                case 1003:
                    nErrorCode = 1016;
                    break;
                case 1005:
                    nErrorCode = 1014;
                    break;
                case 1004:
                    nErrorCode = 1015;
                    break;
                case 1000:
                    nErrorCode = 1018;
                    break;
                case 1014:
                    nErrorCode = 1002;
                    break;
                case 1006:
                    nErrorCode = 1013;
                    break;
                case 1007:
                    nErrorCode = 1012;
                    break;
                case 1015:
                    nErrorCode = 1003;
                    break;
                case 1023:
                    nErrorCode = 1008;
                    break;
                case 1027:
                    nErrorCode = 1027;
                    break;
                case 1033:
                    nErrorCode = 1033;
                    break;
                case 1034:
                    nErrorCode = 1034;
                    if (oSoapObjectResult.getPropertyCount() > 3) // Check Avangate Error Code
                    {
                        // Reads the sub-code through getProperty(3).toString() and not
                        // getPropertyAsString, unlike UpgradeAvangate. The ordinal comparison rule
                        // is the same.
                        ErrorCode = Integer.parseInt(oSoapObjectResult.getProperty(3).toString());
                        if (ErrorCode == Enumeration.AvangateErrorCode.INVALID_LICENCE.ordinal()) {
                            nErrorCode = 1040;
                            ErrorMSG = oSoapObjectResult.getProperty(4).toString();
                        } else if (ErrorCode == Enumeration.AvangateErrorCode.INVALID_LICENCE_OPERATION.ordinal())
                            nErrorCode = 1041;
                    }
                    break;
                default:
                    nErrorCode = 101;
                    break;
            }
        } catch (SoapFault ex) {
            nErrorCode = 1009;
            throw new CustomExceptions(ex, 1009, TAG_METHOD);
        } catch (SocketTimeoutException ex) {
            nErrorCode = 100;
            throw new CustomExceptions(ex, 1010, TAG_METHOD);
        } catch (IOException ex) {
            if (ex.getStackTrace()[0].toString().toLowerCase().contains("ssl")) {
                nErrorCode = 100;
                throw new CustomExceptions(ex, 1000, TAG_METHOD);
            } else {
                nErrorCode = 100;
                throw new CustomExceptions(ex, 100, TAG_METHOD);
            }
        } catch (XmlPullParserException ex) {
            nErrorCode = 1011;
            throw new CustomExceptions(ex, 1011, TAG_METHOD);
        } catch (Exception ex) {
            nErrorCode = 101;
            throw new CustomExceptions(ex, 101, TAG_METHOD);
        }

        return ServerErrorCode;
    }

    /**
     * Never throws. On any failure it logs the error and returns "", so callers have to check for
     * an empty token. nErrorCode is set only when the body is missing; a non-zero server code
     * leaves it untouched.
     */
    public String GenerateOpenAuthorizationToken() {
        String method = "GenerateOpenAuthorizationToken";
        String TAG_METHOD = "UserManager : GenerateOpenAuthorizationToken";
        String targetNamespace = oUtility.getTargetNS(method);
        oG9Log.Log(TAG_METHOD + " : " + "Start");

        String AuthToken = "";
        try {
            SoapObject oSoapObjectSend = oUtility.getSoapObjectDefault(method);
            // The build number is a fixed literal sent with every token request.
            oSoapObjectSend.addProperty("buildNumber", "6.3.3.800");

            oUtility.writeRequestLog(TAG_METHOD, oG9Log, oSoapObjectSend);

            SoapSerializationEnvelope oSoapSerializationEnvelope = oUtility.getSoapEnvelope(oSoapObjectSend);
            GSUtilities.getServiceUrl(mContext, 30 * 60 * 1000).call(targetNamespace, oSoapSerializationEnvelope);
            SoapObject oSoapObjectResult = (SoapObject) oSoapSerializationEnvelope.getResponse();

            if (oSoapObjectResult == null) {
                nErrorCode = 102;
                return AuthToken;
            }

            Integer ErrorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
            try {
                String errorMsg = oSoapObjectResult.getPropertyAsString(1);
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ErrorCode + " , ErrorMsg = " + errorMsg);
            } catch (Exception e) {
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ErrorCode);
            }

            switch (ErrorCode) {
                case 0:
                    AuthToken = oSoapObjectResult.getPropertyAsString(2);
                    oG9Log.Log(TAG_METHOD + " : " + "AuthToken received");
                    // The token is persisted only on success, so a failed call keeps any
                    // previously stored token.
                    oSharedPreferences.setPreferences("AuthorizationToken", AuthToken);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        }

        return AuthToken;
    }

    /**
     * Exceptions are logged, not thrown, so the outcome is visible only through nErrorCode.
     */
    public void vClaimBonusGift() {
        String method = "ClaimBonusGift";
        String TAG_METHOD = "UserManager : vClaimBonusGift";
        String targetNamespace = oUtility.getTargetNS(method);
        oG9Log.Log(TAG_METHOD + " : " + "Start");

        try {
            SoapObject oSoapObjectSend = oUtility.getSoapObjectWithoutDeviceID(method);
            oUtility.writeRequestLog(TAG_METHOD, oG9Log, oSoapObjectSend);

            SoapSerializationEnvelope oSoapSerializationEnvelope = oUtility.getSoapEnvelope(oSoapObjectSend);
            GSUtilities.getServiceUrl(mContext, 30 * 60 * 1000).call(targetNamespace, oSoapSerializationEnvelope);
            SoapObject oSoapObjectResult = (SoapObject) oSoapSerializationEnvelope.getResponse();

            if (oSoapObjectResult == null) {
                nErrorCode = 102;
                return;
            }

            Integer ErrorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
            try {
                String errorMsg = oSoapObjectResult.getPropertyAsString(1);
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ErrorCode + " , ErrorMsg = " + errorMsg);
            } catch (Exception e) {
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ErrorCode);
            }

            switch (ErrorCode) {
                case 0:
                // 1046 is handled exactly like success, so the account XML in property 2 is parsed
                // for it as well.
                case 1046:
                    nErrorCode = 0;
                    String sXmlResult = oSoapObjectResult.getPropertyAsString(2);
                    oG9Log.Log(TAG_METHOD + " : " + "sXmlResult = " + sXmlResult);
                    oParserManager.vParseAuthenticateXML(sXmlResult);
                    break;
                // Both 1009 and 1006 map to the same client code, 1013.
                case 1009:
                    nErrorCode = 1013;
                    break;
                case 1006:
                    nErrorCode = 1013;
                    break;
                default:
                    nErrorCode = 101;
                    break;

            }
        } catch (SoapFault ex) {
            nErrorCode = 1009;
            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        } catch (SocketTimeoutException ex) {
            nErrorCode = 100;
            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        } catch (IOException ex) {
            if (ex.getStackTrace()[0].toString().toLowerCase().contains("ssl")) {
                nErrorCode = 1000;
                oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
            } else {
                nErrorCode = 100;
                oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
            }
        } catch (XmlPullParserException ex) {
            nErrorCode = 1011;
            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        } catch (Exception ex) {
            nErrorCode = 101;
            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        }
    }

    /**
     * Has no separate SocketTimeoutException catch, so a timeout lands in the IOException branch
     * as 100. Also unlike the methods above, a SoapFault gives 100 here rather than 1009.
     */
    public void vUpdateMobileNumber(String sPhoneNumber, String sCountryCode) {
        String method = "UpdateMobileNo";
        String TAG_METHOD = "UserManager : vUpdateMobileNumber";
        String targetNamespace = oUtility.getTargetNS(method);
        oG9Log.Log(TAG_METHOD + " : " + "Start");

        try {
            SoapObject oSoapObjectSend = oUtility.getSoapObjectWithoutDeviceID(method);
            // The phone number and country code are combined into one value before sending; the
            // server receives only the combined form.
            oSoapObjectSend.addProperty("mobileNo", GSUtilities.sGetFullPhoneNum(sPhoneNumber, sCountryCode));
            oUtility.writeRequestLog(TAG_METHOD, oG9Log, oSoapObjectSend);

            SoapSerializationEnvelope oSoapSerializationEnvelope = oUtility.getSoapEnvelope(oSoapObjectSend);
            GSUtilities.getServiceUrl(mContext, 30 * 60 * 1000).call(targetNamespace, oSoapSerializationEnvelope);
            SoapObject oSoapObjectResult = (SoapObject) oSoapSerializationEnvelope.getResponse();

            if (oSoapObjectResult == null) {
                nErrorCode = 102;
                return;
            }

            Integer ErrorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
            try {
                String errorMsg = oSoapObjectResult.getPropertyAsString(1);
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ErrorCode + " , ErrorMsg = " + errorMsg);
            } catch (Exception e) {
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ErrorCode);
            }

            switch (ErrorCode) {
                case 0:
                    nErrorCode = 0;
                    break;
                case 1006:
                    nErrorCode = 1013;
                    break;
                case 1009:
                    nErrorCode = 1013;
                    break;
                case 1021:
                    nErrorCode = 1021;
                    break;
                case 1048:
                    nErrorCode = 1048;
                    break;
                default:
                    nErrorCode = 101;
                    break;

            }
        } catch (SoapFault ex) {
            nErrorCode = 100;

            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        } catch (IOException ex) {
            nErrorCode = 100;

            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        } catch (XmlPullParserException ex) {
            nErrorCode = 1011;

            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        } catch (Exception ex) {
            nErrorCode = 101;

            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        }
    }

    /**
     * Unlike the other methods, this one keeps the server message in the errorMsg field, so
     * callers can display it after a non-zero code.
     */
    public void vUpdateUserEmail(String sNewEmail) {
        String method = "UpdateUserEmail";
        String TAG_METHOD = "UserManager : vUpdateUserEmail";
        String targetNamespace = oUtility.getTargetNS(method);
        oG9Log.Log(TAG_METHOD + " : " + "Start");

        try {
            SoapObject oSoapObjectSend = oUtility.getSoapObjectWithoutDeviceID(method);
            oSoapObjectSend.addProperty("newEmail", sNewEmail);
            oUtility.writeRequestLog(TAG_METHOD, oG9Log, oSoapObjectSend);

            SoapSerializationEnvelope oSoapSerializationEnvelope = oUtility.getSoapEnvelope(oSoapObjectSend);
            GSUtilities.getServiceUrl(mContext, 30 * 60 * 1000).call(targetNamespace, oSoapSerializationEnvelope);
            SoapObject oSoapObjectResult = (SoapObject) oSoapSerializationEnvelope.getResponse();

            if (oSoapObjectResult == null) {
                nErrorCode = 102;
                return;
            }

            Integer ErrorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
            try {
                // Assigns the field, not a local, and it stays set even when the code is 0.
                errorMsg = oSoapObjectResult.getPropertyAsString(1);
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ErrorCode + " , ErrorMsg = " + errorMsg);
            } catch (Exception e) {
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ErrorCode);
            }

            switch (ErrorCode) {
                case 0:
                    nErrorCode = 0;
                    break;
                case 1009:
                    nErrorCode = 1013;
                    break;
                case 1006:
                    nErrorCode = 1013;
                    break;
                // 1050 and 1025 are remapped to 1004 and 1031. 1021 passes through unchanged.
                case 1050:
                    nErrorCode = 1004;
                    break;
                case 1025:
                    nErrorCode = 1031;
                    break;
                case 1021:
                    nErrorCode = 1021;
                    break;
                default:
                    nErrorCode = 101;
                    break;

            }
        } catch (SoapFault ex) {
            nErrorCode = 100;

            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        } catch (IOException ex) {
            nErrorCode = 100;

            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        } catch (XmlPullParserException ex) {
            nErrorCode = 1011;

            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        } catch (Exception ex) {
            nErrorCode = 101;

            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        }
    }

    /**
     * Failures are logged, not thrown; check nErrorCode, where 0 means the server accepted the
     * change.
     */
    public void vUpdateUserPassword(String sNewPassword) {
        String method = "UpdateUserPassword";
        String TAG_METHOD = "UserManager : vUpdateUserPassword";
        String targetNamespace = oUtility.getTargetNS(method);
        oG9Log.Log(TAG_METHOD + " : " + "Start");

        try {
            SoapObject oSoapObjectSend = oUtility.getSoapObjectWithoutDeviceID(method);
            // Only the SHA-256 form of the new password is put in the request, so the request log
            // written next shows the hash and not the typed text.
            oSoapObjectSend.addProperty("newPassword", GSUtilities.sStringToSHA256(sNewPassword));
            oUtility.writeRequestLog(TAG_METHOD, oG9Log, oSoapObjectSend);

            SoapSerializationEnvelope oSoapSerializationEnvelope = oUtility.getSoapEnvelope(oSoapObjectSend);
            GSUtilities.getServiceUrl(mContext, 30 * 60 * 1000).call(targetNamespace, oSoapSerializationEnvelope);
            SoapObject oSoapObjectResult = (SoapObject) oSoapSerializationEnvelope.getResponse();

            if (oSoapObjectResult == null) {
                nErrorCode = 102;
                return;
            }

            Integer ErrorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
            try {
                String errorMsg = oSoapObjectResult.getPropertyAsString(1);
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ErrorCode + " , ErrorMsg = " + errorMsg);
            } catch (Exception e) {
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ErrorCode);
            }

            switch (ErrorCode) {
                case 0:
                    nErrorCode = 0;
                    break;
                case 1006:
                    nErrorCode = 1013;
                    break;
                case 1009:
                    nErrorCode = 1013;
                    break;
                case 1021:
                    nErrorCode = 1021;
                    break;
                default:
                    nErrorCode = 101;
                    break;

            }
        } catch (SoapFault ex) {
            nErrorCode = 100;

            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        } catch (IOException ex) {
            nErrorCode = 100;

            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        } catch (XmlPullParserException ex) {
            nErrorCode = 1011;

            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        } catch (Exception ex) {
            nErrorCode = 101;

            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        }
    }

}
