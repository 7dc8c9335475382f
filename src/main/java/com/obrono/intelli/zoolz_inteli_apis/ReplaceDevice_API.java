/*
 * Tells the server to move the current backup identity to this device, then stores the machine
 * GUID that the server returns. setHeaderParameters assembles an XML settings document describing
 * the device by appending to a string in a fixed order, and then sets it as the request body. On
 * success, the NewMachineGuid response header is written into the shared machine info.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.LinkedHashMap;

public class ReplaceDevice_API extends BaseZoolzAPIs {

    /**
     * Accumulates the request XML. It is reset at the start of each setHeaderParameters call, so
     * repeated calls do not append to an earlier body.
     */
    String xmlBody = "";
    Context mContext;

    public ReplaceDevice_API(Context context) {
        super(context, "ReplaceDevice", RequestManager.SendResponseBroadcast.TRUE);
        mContext = context;
    }

    public ReplaceDevice_API setHeaderParameters(String machineGUID) {
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
        xmlBody = "";
        addDefaultHeaders();
        hashMap.put("MobileNo", "");
        // Tags are opened Root then Settings and closed in reverse order further down, giving
        // <Root><Settings>...</Settings></Root>. Reordering the open or close calls produces
        // mismatched XML.
        initParentBodyTag("Root");
        initParentBodyTag("Settings");
        addToBody("Action", "ReplaceDevice");
        addToBodyWithDataTag("GUID", machineGUID);
        addToBodyWithDataTag("BuildNumber", AppUtil.getAppVersionName(mContext));
        addToBodyWithDataTag("SystemAccount", "Android");
        // Only the build string is Base64-encoded; the other values are inserted as plain text.
        addToBodyWithDataTag("WinVersion", AppUtil.sEncBase64(AppUtil.getDeviceAndroidBuild()));
        addToBodyWithDataTag("ComputerName", AppUtil.getDeviceModelName());
        addToBody("Flags", "0");
        addToBody("IMEI", AppUtil.sGetPhoneIMEI(mcContext));
        addToBody("SN", AppUtil.sGetPhoneSerialNumber());
        addToBody("IsIOSDevice", "0");
        addToBody("Language", AppUtil.getDeviceLanguage());
        addToBody("InternalSDCard", DataStorage.getInternalSdcardPath(mcContext));
        addToBody("ExternalSDCard", DataStorage.getExternalSdcardPath(mcContext));
        // The ordinal of the connection-type enum is sent, so reordering that enum changes the
        // number the server receives.
        addToBody("ConnectionType", String.valueOf(AppUtil.getInternetConnectionType(mContext).ordinal()));
        addToBody("BatteryLevel", String.valueOf((int) AppUtil.getBatteryLevel(mcContext)));
        addToBody("IsTablet", String.valueOf(AppUtil.isTabletInGeneral(mcContext)));
        String token = SharedPrefUtil.getFCmToken(mContext);
        // PushDeviceID is left out entirely when no push token is stored.
        if (!AppUtil.isNullOrEmpty(token)) {
            addToBodyWithDataTag("PushDeviceID", token);
        }
        closeBodyTag("Settings");
        closeBodyTag("Root");
        // The MobileNo header, with an empty value, is added only after the body is built.
        addToHeaders(hashMap);
        setXmlBody(xmlBody);

        return this;
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {
        // The new GUID comes from a response header, not from the body.
        String machineGuid = (String) response.getHeaders().get("NewMachineGuid");
        parseData(machineGuid);
        return response;
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse response) {
        return super.handleFailedResponse(response);
    }

    private void parseData(String guid) {

        mMachineInfo.setMchGUID(guid);
    }

    private void addToBody(String tag, String value) {
        // Writes an element as <tag>value</tag>; for example, tag Flags with value 0 gives
        // <Flags>0</Flags>.
        xmlBody += "<" + tag + ">" + value + "</" + tag + ">";
    }

    private void initParentBodyTag(String value) {
        xmlBody += "<" + value + ">";
    }

    private void closeBodyTag(String value) {
        xmlBody += "</" + value + ">";
    }

    /**
     * Produces the same <tag>value</tag> form as addToBody.
     */
    private void addToBodyWithDataTag(String tag, String value) {
        xmlBody += "<"+tag+ ">"+ value+ "</"+tag+">";
    }
}
