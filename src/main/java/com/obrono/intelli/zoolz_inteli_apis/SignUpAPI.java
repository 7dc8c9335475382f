/*
 * Builds the XML body and headers for a combined sign-up and activation request, then stores the
 * server's reply as user, account, plan and machine details. A caller first invokes one of the
 * setHeaderParameters overloads. That call resets xmlBody, refills it through the small append
 * helpers, and saves the password, login type and social email in fields. On success,
 * handleSuccessResponse logs an analytics sign-up event and passes the reply to parseData, which
 * sends each node to its own parser. Those parsers read the saved fields and the Email header, so
 * parsing depends on the values left by the last setup call.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;
import android.os.Bundle;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppDateAndTimeUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.SessionInfoUtils.PlanInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.LinkedHashMap;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Signup Api
 */
public class SignUpAPI extends BaseZoolzAPIs {
    /**
     * The request body is built by string concatenation in this field, and each setup call starts
     * it again from empty.
     */
    String xmlBody = "";
    /**
     * Generated once per instance: the 36-character UUID text loses its four hyphens and is
     * upper-cased, leaving 32 hex characters. Both overloads and repeated calls on one object
     * therefore send the same GUID.
     */
    String GUID = UUID.randomUUID().toString().replace("-", "").toUpperCase();
    Context mContext;
    /**
     * Saved by the setup call so parseUserNode can copy it into the user info after a successful
     * reply.
     */
    String mPassword = "";
    /**
     * Null until a setup call; parseUserNode compares it with FaceBook and GooglePlus.
     */
    private Enumeration.LoginType loginType;
    private String usrSocialEmail = "";
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Registers the action name "SignupAndActivate" with the base request and gets the analytics
     * instance used when sign-up succeeds.
     */
    public SignUpAPI(Context context) {
        super(context, "SignupAndActivate", RequestManager.SendResponseBroadcast.FALSE);
        mContext = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    /**
     * Fills the body and headers for a sign-up without a referral code and returns this so calls
     * can be chained. Values passed through addToBodyWithDataTag are wrapped in CDATA, while those
     * passed through addToBody are inserted as plain text.
     */
    public SignUpAPI setHeaderParameters(String email, String password, String socialEmail, String name, Enumeration.LoginType type) {
        LinkedHashMap<String, String> headerMap = new LinkedHashMap<>();
        xmlBody = "";
        mPassword = password;
        loginType = type;
        usrSocialEmail = socialEmail;

        // Captured before the body is built and sent only as the TimeStamp header.
        String timeStamp = AppUtil.sGetFileTime32TimeStamp(System.currentTimeMillis()).toString();

        // Root and Settings are opened here and closed in reverse order at the end, so every
        // element in between lands inside Settings.
        initParentBodyTag("Root");
        initParentBodyTag("Settings");

        addToBody("Action", "SignupAndActivate");

        // The push token element is added only when a stored token exists; a null or empty token
        // leaves the element out rather than sending it empty.
        String fCmpToken = SharedPrefUtil.getFCmToken(mContext);
        if (!AppUtil.isNullOrEmpty(fCmpToken)) {
            addToBodyWithDataTag("PushDeviceID", fCmpToken);
        }
        // The login method is sent as the enum's ordinal, so the declaration order of LoginType is
        // part of the message; for example, the first constant is sent as "0".
        addToBodyWithDataTag("LoginMethod", "" + type.ordinal());
        addToBodyWithDataTag("Email3", socialEmail);
        addToBodyWithDataTag("Email", email);
        addToBodyWithDataTag("Password", password);
        addToBodyWithDataTag("Name", name);

        addToBodyWithDataTag("GUID", GUID);
        addToBodyWithDataTag("SystemAccount", "Android");
        addToBodyWithDataTag("BuildNumber", AppUtil.getAppVersionName(mContext));

        // Proxy and the directory-path elements that follow are sent with fixed empty values on
        // every request.
        addToBodyWithDataTag("Proxy", "");

        addToBody("Flags", "0");

        addToBodyWithDataTag("IsServer", "0");

        addToBody("DesktopPath", "");
        addToBody("DocumentsPath", "");
        addToBody("PicturesPath", "");
        addToBody("VideosPath", "");
        addToBody("MusicPath", "");
        addToBody("ProgramDataPath", "");
        addToBody("ProgramFilesX86Path", "");
        addToBody("ProgramFilesX64Path", "");
        addToBody("WindowsPath", "");
        addToBody("PublicMusicPath", "");
        addToBody("PublicPicturesPath", "");
        addToBody("PublicVideosPath", "");
        addToBody("UserProfilePath", "");

        addToBody("TimeZone", AppDateAndTimeUtil.nGetTimeZone() + "");

        // The reseller flag comes from a boolean resource; when it is true the ResellerID string
        // resource is also sent, otherwise that element is left out.
        addToBody("IsReseller", mContext.getResources().getBoolean(R.bool.IsReseller) ? "true" : "false");

        if (mContext.getResources().getBoolean(R.bool.IsReseller)) {
            addToBody("ResellerID", mContext.getResources().getString(R.string.ResellerID));
        }

        addToBodyWithDataTag("ComputerName", AppUtil.getDeviceModelName());

        // The Android build description is Base64-encoded before it goes into CDATA.
        addToBodyWithDataTag("WinVersion", AppUtil.sEncBase64(AppUtil.getDeviceAndroidBuild()));

        // The machine type uses the enum's own code from getMachineType(), while the subtype uses
        // its ordinal, so reordering MachineSubType changes the value sent.
        addToBody("MachineType", "" + Enumeration.MachineType.Mobile.getMachineType());
        addToBody("MachineSubType", "" + Enumeration.MachineSubType.Android.ordinal());

        // When the generated machine key is empty, the literal "0" is sent instead, so MachineKey
        // always carries a value.
        if (!AppUtil.generateMachineKey(mContext).isEmpty()) {
            addToBody("MachineKey", AppUtil.generateMachineKey(mContext));
        } else {
            addToBody("MachineKey", "0");
        }

        addToBody("IsAndroidDevice", "true");
        addToBody("Language", AppUtil.getDeviceLanguage());
        // IMEI and SN both carry the phone serial number from the same call.
        addToBody("IMEI", AppUtil.sGetPhoneSerialNumber());
        addToBody("SN", AppUtil.sGetPhoneSerialNumber());

        // Closing Settings before Root keeps the nesting balanced, giving the shape
        // <Root><Settings>...</Settings></Root>.
        closeBodyTag("Settings");

        closeBodyTag("Root");

        // LinkedHashMap keeps insertion order: Email, TimeStamp, IsNewStructure. The Email header
        // is read back in parseUserNode as a fallback.
        headerMap.put("Email", email);
        headerMap.put("TimeStamp", timeStamp);
        headerMap.put("IsNewStructure", "true");
        addToHeaders(headerMap);

        setXmlBody(xmlBody);
        return this;
    }

    /**
     * Builds the same request as the other overload, plus a ReferralCode element placed after the
     * path elements and before TimeZone. The two overloads build their bodies independently, so a
     * change to the shared element list must be made in both. The referral code goes through
     * addToBody and is inserted as plain text, not inside CDATA.
     */
    public SignUpAPI setHeaderParameters(String email, String password, String socialEmail, String name, Enumeration.LoginType type, String referralCode) {
        LinkedHashMap<String, String> headerMap = new LinkedHashMap<>();
        xmlBody = "";
        mPassword = password;
        loginType = type;
        usrSocialEmail = socialEmail;

        String timeStamp = AppUtil.sGetFileTime32TimeStamp(System.currentTimeMillis()).toString();

        initParentBodyTag("Root");
        initParentBodyTag("Settings");

        addToBody("Action", "SignupAndActivate");
        String fCmpToken = SharedPrefUtil.getFCmToken(mContext);
        if (!AppUtil.isNullOrEmpty(fCmpToken)) {
            addToBodyWithDataTag("PushDeviceID", fCmpToken);
        }
        addToBodyWithDataTag("LoginMethod", "" + type.ordinal());
        addToBodyWithDataTag("Email3", socialEmail);
        addToBodyWithDataTag("Email", email);
        addToBodyWithDataTag("Password", password);
        addToBodyWithDataTag("Name", name);

        addToBodyWithDataTag("GUID", GUID);
        addToBodyWithDataTag("SystemAccount", "Android");
        addToBodyWithDataTag("BuildNumber", AppUtil.getAppVersionName(mContext));

        addToBodyWithDataTag("Proxy", "");

        addToBody("Flags", "0");

        addToBodyWithDataTag("IsServer", "0");

        addToBody("DesktopPath", "");
        addToBody("DocumentsPath", "");
        addToBody("PicturesPath", "");
        addToBody("VideosPath", "");
        addToBody("MusicPath", "");
        addToBody("ProgramDataPath", "");
        addToBody("ProgramFilesX86Path", "");
        addToBody("ProgramFilesX64Path", "");
        addToBody("WindowsPath", "");
        addToBody("PublicMusicPath", "");
        addToBody("PublicPicturesPath", "");
        addToBody("PublicVideosPath", "");
        addToBody("UserProfilePath", "");

        addToBody("ReferralCode", referralCode);

        addToBody("TimeZone", AppDateAndTimeUtil.nGetTimeZone() + "");

        addToBody("IsReseller", mContext.getResources().getBoolean(R.bool.IsReseller) ? "true" : "false");

        if (mContext.getResources().getBoolean(R.bool.IsReseller)) {
            addToBody("ResellerID", mContext.getResources().getString(R.string.ResellerID));
        }

        addToBodyWithDataTag("ComputerName", AppUtil.getDeviceModelName());

        addToBodyWithDataTag("WinVersion", AppUtil.sEncBase64(AppUtil.getDeviceAndroidBuild()));

        addToBody("MachineType", "" + Enumeration.MachineType.Mobile.getMachineType());
        addToBody("MachineSubType", "" + Enumeration.MachineSubType.Android.ordinal());

        if (!AppUtil.generateMachineKey(mContext).isEmpty()) {
            addToBody("MachineKey", AppUtil.generateMachineKey(mContext));
        } else {
            addToBody("MachineKey", "0");
        }

        addToBody("IsAndroidDevice", "true");
        addToBody("Language", AppUtil.getDeviceLanguage());
        addToBody("IMEI", AppUtil.sGetPhoneSerialNumber());
        addToBody("SN", AppUtil.sGetPhoneSerialNumber());

        closeBodyTag("Settings");

        closeBodyTag("Root");

        headerMap.put("Email", email);
        headerMap.put("TimeStamp", timeStamp);
        headerMap.put("IsNewStructure", "true");
        addToHeaders(headerMap);

        setXmlBody(xmlBody);
        return this;
    }

    /**
     * Logs a SIGN_UP analytics event tagged with the action name, parses the reply into the stored
     * info objects, and returns the same response object.
     */
    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, "SignupAndActivate");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);

        parseData(response.getData().toString());
        return response;
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse response) {
        return super.handleFailedResponse(response);
    }


    /**
     * Passes the first User, Account and Plan elements to their parsers, then every Machines
     * element in document order. getElementsByTagName searches all descendants of the root, not
     * only its direct children. When parseXML returns null, nothing is stored. Exceptions raised
     * here reach the caller, whereas those inside the node parsers are caught there and dropped.
     */
    private void parseData(String data) {
        try {
            Document responseXmlData = parserManager.parseXML(data);
            if (responseXmlData != null) {
                Element rootElement = responseXmlData.getDocumentElement();

                // Gets the user node from response and parses it
                NodeList userElements = rootElement
                        .getElementsByTagName("User");
                // item(0) returns null when the reply has no User element, and that null is passed
                // on unchanged; the same holds for Account and Plan.
                Element userElement = (Element) userElements.item(0);
                parseUserNode(userElement);

                // Gets the account node from response and parses it
                NodeList accountElements = rootElement
                        .getElementsByTagName("Account");
                Element accountElement = (Element) accountElements.item(0);
                parseAccountNode(accountElement);

                // Gets the plan node from response and parses it
                NodeList planElements = rootElement
                        .getElementsByTagName("Plan");
                Element planElement = (Element) planElements.item(0);
                parsePlanNode(planElement);

                // Gets the machines node from response and parses it
                NodeList machineElements = rootElement
                        .getElementsByTagName("Machines");

                // Every Machines element is written into the same mMachineInfo object, one after
                // another.
                for (int i = 0; i < machineElements.getLength(); i++) {
                    Element machineElement = (Element) machineElements.item(i);
                    parseMachineNode(machineElement);
                }
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Copies user fields from the reply into mUserInfo, then adds the password, social email and
     * login type saved by the setup call. All setters run in order inside one try. A failure, such
     * as a non-numeric UserFlags, stops the remaining setters and is caught here, so fields set
     * before it keep their new values.
     */
    private void parseUserNode(Element userElement) {
        try {
            String emailFromResponse = parserManager.getValue(userElement, "Email");
            // Falls back to the email sent in the request header when the response has none
            String emailFromHeader = headers.get("Email");
            // Only the exact empty string triggers the header fallback; any other reply value,
            // even one made of spaces, is stored as is.
            String emailToStore = (emailFromResponse.equals("")) ? emailFromHeader : emailFromResponse;
            mG9Log.Log("EMAILLOG - SignupApi - Settings User Email with en empty string from GetUserInfo_API failed response");

            mUserInfo.setUsrEmail(emailToStore);
            mUserInfo.setUsrUserFullName(parserManager.getValue(userElement, "Name"));
            // Boolean.valueOf gives true only for "true" in any letter case; any other text,
            // including empty, gives false without throwing.
            mUserInfo.setUsrIsAdmin(Boolean.valueOf(parserManager.getValue(userElement, "IsAdmin")));
            mUserInfo.setUsrTimeZone(parserManager.getValue(userElement, "TimeZone"));
            // parseInt and parseLong throw on empty or non-numeric text, which ends this method's
            // updates at that field.
            mUserInfo.setUsrUserFlags(Integer.parseInt(parserManager.getValue(userElement, "UserFlags")));
            mUserInfo.setUsrUsedSpace(Long.parseLong(parserManager.getValue(userElement, "UsedSpace")));
            mUserInfo.setUsrColdUsedSpace(Long.parseLong(parserManager.getValue(userElement, "ColdUsedSpace")));
            mUserInfo.setUsrPolicyID(parserManager.getValue(userElement, "PolicyID"));
            mUserInfo.setUsrAllowCustomEncryption(Boolean.valueOf(parserManager.getValue(userElement, "AllowCustomEncryption")));
            mUserInfo.setUsrAllowNonLocalDrives(Boolean.valueOf(parserManager.getValue(userElement, "AllowNonLocalDrives")));
            mUserInfo.setUserPassword(mPassword);

            mUserInfo.setUsrSocialEmail(usrSocialEmail);
            mUserInfo.setUsrLoginType(loginType);

            // The social-media flag is reset to false first and set to true only for FaceBook or
            // GooglePlus; any other login type, or null, leaves it false.
            mUserInfo.setUsrLoggedWithSocialMedia(false);
            if (loginType == Enumeration.LoginType.FaceBook || loginType == Enumeration.LoginType.GooglePlus) {
                mUserInfo.setUsrLoggedWithSocialMedia(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies account space, flags and registration end date into mAccountInfo; a parse failure on
     * any numeric field stops the rest and is caught here.
     */
    private void parseAccountNode(Element accountElement) {
        try {
            mAccountInfo.setAccUsedSpace(Long.parseLong(parserManager.getValue(accountElement, "UsedSpace")));
            mAccountInfo.setUsrColdUsedSpace(Long.parseLong(parserManager.getValue(accountElement, "ColdUsedSpace")));
            // AccountFlags is stored as text, unlike the numeric fields around it.
            mAccountInfo.setaccAccountFlags(parserManager.getValue(accountElement, "AccountFlags"));
            mAccountInfo.setaccRegEndDate(Long.parseLong(parserManager.getValue(accountElement, "RegEndDate")));
        } catch (Exception e) {
        }
    }

    /**
     * Fills a PlanInfoUtil created here from the context; the instance is local and is neither
     * returned nor stored in a field.
     */
    private void parsePlanNode(Element planElement) {
        try {
            PlanInfoUtil pInf = new PlanInfoUtil(mContext);
            pInf.setPlanName(parserManager.getValue(planElement, "Name"));
            pInf.setPlanCapacity(Long.parseLong(parserManager.getValue(planElement, "Capacity")));
            pInf.setPlanColdCapacity(Long.parseLong(parserManager.getValue(planElement, "ColdCapacity")));
            pInf.setPlanAllowedUsers(Integer.parseInt(parserManager.getValue(planElement, "Users")));
            pInf.setPlanAllowedServers(Integer.parseInt(parserManager.getValue(planElement, "Servers")));
            pInf.setPlanType(Integer.parseInt(parserManager.getValue(planElement, "Type")));
            pInf.setPlanSubFreq(Integer.parseInt(parserManager.getValue(planElement, "SubFreq")));
            pInf.setPlanMediaCapacity(Long.parseLong(parserManager.getValue(planElement, "MediaCapacity")));
            pInf.setPlanOCR(Integer.parseInt(parserManager.getValue(planElement, "OCR")));
            pInf.setPlanAllowedMobiles(Integer.parseInt(parserManager.getValue(planElement, "Mobiles")));
            pInf.setPlanMediaType(parserManager.getValue(planElement, "MediaType"));
            pInf.setPlanFlags(Integer.parseInt(parserManager.getValue(planElement, "Flags")));
            pInf.setPlanIsPremium(Integer.parseInt(parserManager.getValue(planElement, "IsPremium")));
        } catch (Exception e) {
        }

    }

    /**
     * Copies one Machines element into mMachineInfo. The Status and SubType numbers are used as
     * indexes into values(), so a number outside the enum's range throws
     * ArrayIndexOutOfBoundsException. That exception is caught and skips the remaining fields; for
     * example, a bad SubType leaves LastActivityDate and CreateDate unset. Type is looked up
     * through getMachineType instead.
     */
    private void parseMachineNode(Element machineElement) {
        try {
            mMachineInfo.setMchID(parserManager.getValue(machineElement, "ID"));
            mMachineInfo.setMchGUID(parserManager.getValue(machineElement, "GUID"));
            mMachineInfo.setMchSystemAccount(parserManager.getValue(machineElement, "SystemAccount"));
            mMachineInfo.setMchComputerName(parserManager.getValue(machineElement, "ComputerName"));
            mMachineInfo.setMchNickName(parserManager.getValue(machineElement, "NickName"));
            mMachineInfo.setMchCapacity(Long.parseLong(parserManager.getValue(machineElement, "Capacity")));
            mMachineInfo.setMchColdCapacity(Long.parseLong(parserManager.getValue(machineElement, "ColdCapacity")));
            mMachineInfo.setMchUsedSpace(Long.parseLong(parserManager.getValue(machineElement, "UsedSpace")));
            mMachineInfo.setMchColdUsedSpace(Long.parseLong(parserManager.getValue(machineElement, "ColdUsedSpace")));
            // For example, Status "1" selects the second MachineStatus constant, so the
            // declaration order of MachineStatus decides which constant a number maps to.
            mMachineInfo.setMchStatus(Enumeration.MachineStatus.values()[Integer.parseInt(parserManager.getValue(machineElement, "Status"))]);
            mMachineInfo.setMchEncryptionPass(parserManager.getValue(machineElement, "EncryptionPass"));
            mMachineInfo.setMchFlags(Integer.parseInt(parserManager.getValue(machineElement, "Flags")));
            mMachineInfo.setMchComputerType(Integer.parseInt(parserManager.getValue(machineElement, "ComputerType")));
            mMachineInfo.setMchType(Enumeration.MachineType.getMachineType(Integer.parseInt(parserManager.getValue(machineElement, "Type"))));
            mMachineInfo.setMchSubType(Enumeration.MachineSubType.values()[Integer.parseInt(parserManager.getValue(machineElement, "SubType"))]);
            mMachineInfo.setMchLastActivityDate(parserManager.getValue(machineElement, "LastActivityDate"));
            mMachineInfo.setMchCreateDate(Long.parseLong(parserManager.getValue(machineElement, "CreateDate")));
        } catch (Exception e) {
        }
    }

    /**
     * Appends a tag with its value to the request xml body
     */
    private void addToBody(String bodyTag, String bodyValue) {
        // The value is concatenated verbatim; a null value becomes the text "null".
        xmlBody += "<" + bodyTag + ">" + bodyValue + "</" + bodyTag + ">";

    }

    /**
     * Opens a parent tag in the request xml body
     */
    private void initParentBodyTag(String bodyTag) {
        // Opens a tag only; each call needs a matching closeBodyTag, with closes in reverse order
        // of opens.
        xmlBody += "<" + bodyTag + ">";
    }

    private void closeBodyTag(String bodyTag) {
        xmlBody += "</" + bodyTag + ">";
    }

    /**
     * Wraps the value in a CDATA section; a null value becomes the literal text "null" inside it.
     */
    private void addToBodyWithDataTag(String bodyTag, String bodyValue) {
        // Splits any CDATA end marker so the value cannot close the section early
        String safeValue = bodyValue == null ? null : bodyValue.replace("]]>", "]]]]><![CDATA[>");
        // Example: "a]]>b" becomes "a]]]]><![CDATA[>b". That reads as "a]]" in one section and
        // ">b" in the next, so the parsed value is still "a]]>b".
        xmlBody += "<" + bodyTag + "><![CDATA[" + safeValue + "]]></" + bodyTag + ">";
    }

}
