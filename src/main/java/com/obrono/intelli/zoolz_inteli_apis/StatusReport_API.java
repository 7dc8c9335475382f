/*
 * Prepares a status report request that carries the backup run state, timestamps and machine name
 * as an XML body, with the machine GUID as an extra header. setHeaderParameters resets the body,
 * appends elements through escaping helpers and hands the result to the base request. A successful
 * reply is returned without any parsing.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;
import android.text.TextUtils;

import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

/**
 * Status Report Api
 */
public class StatusReport_API extends BaseZoolzAPIs {

    String xmlBody = "";
    Context mContext;
    DataStorage dataStorage;

    public StatusReport_API(Context context) {
        super(context, "StatusReport", RequestManager.SendResponseBroadcast.FALSE);
        mContext = context;
        dataStorage = new DataStorage(mContext);
    }

    /**
     * Reads the GUID and computer name from mMachineInfo, so that object must already hold them.
     * The status is sent as its ordinal, which makes the order of ReportStatusType part of the
     * message. Body values are escaped with TextUtils.htmlEncode, for example "A&B" becomes
     * "A&amp;B".
     */
    public StatusReport_API setHeaderParameters(
            Enumeration.ReportStatusType status,
            int activeBackupCount,
            long backupedUpSize,
            int backupPendingCount) {

        xmlBody = "";

        addDefaultHeaders();
        addToHeaders("MachineGUID", mMachineInfo.getMchGUID());

        // ---Body---//
        initParentBodyTag("Root");
        initParentBodyTag("Settings");

        addToBody("StatusType", "" + status.ordinal());

        addToBody("StatusTimeUTC", AppUtil.sGetFileTime32CurrentTimeStamp() + "");

        addToBody("TimeZoneOffset", AppUtil.getCurrentTimezoneOffset() + "");

        addToBody("BackupRunCount", String.valueOf(activeBackupCount));

        // Machine Name
        addToBody("MachineName",
                mMachineInfo.getMchComputerName());

        addToBody("BackupRunSizeBytes", "" + backupedUpSize);

        addToBody("BackupRunPendingCount", backupPendingCount + "");

        closeBodyTag("Settings");

        closeBodyTag("Root");

        setXmlBody(xmlBody);

        // ---Body---//
        return this;

    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {

        // Returns the reply unchanged; no stored fields are updated.
        return response;
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse response) {
        return super.handleFailedResponse(response);
    }

    /**
     * Appends a tag with its value to the request xml body
     */
    private void addToBody(String bodyTag, String bodyValue) {
        // Values are escaped so that XML markup characters do not break the markup.
        xmlBody += "<" + bodyTag + ">" + TextUtils.htmlEncode(String.valueOf(bodyValue)) + "</" + bodyTag + ">";

    }

    /**
     * Opens a parent tag in the request xml body
     */
    private void initParentBodyTag(String bodyTag) {
        // Tag names are written raw; closeBodyTag must be called in reverse order of opens.
        xmlBody += "<" + bodyTag + ">";
    }

    private void closeBodyTag(String bodyTag) {
        xmlBody += "</" + bodyTag + ">";
    }
}
