/*
 * Builds and handles the Activate request, which sends device details as an XML body and, on
 * success, stores the returned machine data and resets local backup state. setHeaderParameters
 * resets xmlBody and adds the default and structure headers. It then appends nested Root and
 * Settings elements through small string helpers that must be opened and closed in matching order.
 * handleSuccessResponse parses the reply's User, Account, Plan and Machines elements and writes
 * each machine's fields into the shared mMachineInfo. It then resets the account status, calls
 * clearAllDBTables and blanks the stored backup versions.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.LinkedHashMap;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivateDevice_API extends BaseZoolzAPIs {

    String xmlBody = "", GUID = UUID.randomUUID().toString().replace("-", "").toUpperCase();

    Context mContext;

    public ActivateDevice_API(Context mContext) {
        super(mContext, "Activate", RequestManager.SendResponseBroadcast.TRUE);

        this.mContext = mContext;

    }

    public ActivateDevice_API setHeaderParameters() {

        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        // Starting from an empty string means a second call rebuilds the body instead of appending
        // another Root element.
        xmlBody = "";

        addDefaultHeaders();

        headers.put("IsNewStructure", "true");

        headers.put("MachineGUID", "");
        headers.put("MobileNo", "");
        // Root opens first and Settings inside it; the closes below run in reverse order so the
        // XML nests correctly.
        initParentBodyTag("Root");
        initParentBodyTag("Settings");

        addToBody("Action", "Activate");
        addToBody("Flags", "0");
        addToBody("BuildNumber", AppUtil.getAppVersionName(mContext));
        // These fields use CDATA sections, so characters like < and & in them are read as text.
        addToBodyWithDataTag("SystemAccount", "Android");
        addToBodyWithDataTag("WinVersion", AppUtil.sEncBase64(AppUtil.getDeviceAndroidBuild()));
        addToBodyWithDataTag("ComputerName", AppUtil.getDeviceModelName());
        addToBody("SN", AppUtil.sGetPhoneSerialNumber());
        addToBody("IsIOSDevice", "0");
        addToBody("IsAndroidDevice", "1");
        addToBody("Language", AppUtil.getDeviceLanguage());

        String pushId = SharedPrefUtil.getFCmToken(mContext);
        // PushDeviceID is added only when a token is stored; otherwise the element is left out.
        if (!AppUtil.isNullOrEmpty(pushId)) {
            addToBodyWithDataTag("PushDeviceID", pushId);
        }

        addToBody("IMEI", AppUtil.sGetPhoneIMEI(mcContext));
        addToBody("InternalSDCard", DataStorage.getInternalSdcardPath(mcContext));
        addToBody("ExternalSDCard", DataStorage.getExternalSdcardPath(mcContext));
        addToBody("ConnectionType", String.valueOf(AppUtil.getInternetConnectionType(mContext).ordinal()));
        // The battery level is cast to int, dropping any fraction, so 57.8 becomes "57".
        addToBody("BatteryLevel", String.valueOf((int) AppUtil.getBatteryLevel(mcContext)));
        addToBody("IsTablet", String.valueOf(AppUtil.isTabletInGeneral(mcContext)));
        closeBodyTag("Settings");
        closeBodyTag("Root");

        // Headers gathered in the map are added only after the body is built; LinkedHashMap keeps
        // them in insertion order.
        addToHeaders(headers);
        setXmlBody(xmlBody);

        return this;
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {

        // Parsing runs first; if it throws, the reset steps below are skipped and the exception
        // propagates out of this method.
        parseData(response.getData().toString());

        // After parsing, local state is reset: account status to NOT_SET, tables via
        // clearAllDBTables, and the call log, contact, SMS and calendar backup markers blanked or
        // zeroed.
        mAccountInfo.setAccountStatus(AccountStatus.NOT_SET);
        DBManager.getInstance(mContext).clearAllDBTables();
        DataStorage dbs = new DataStorage(mcContext);


        SharedPrefUtil.setCallogVersion(mcContext, "");
        dbs.writeLastUploadedContactsVersions("");
        dbs.writeLastUploadedSMSVersions("");
        SharedPrefUtil.setLastCalendarBackupTime(mContext, 0L);
        return response;
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse response) {
        return super.handleFailedResponse(response);
    }

    private void parseData(String xmlString) {
        Document root;
        try {
            root = parserManager.parseXML(xmlString);
            if (root != null) {
                Element eldocRoot = root.getDocumentElement();
                NodeList data = eldocRoot.getElementsByTagName("User");
                Element userData = (Element) data.item(0);
                parseUserData(userData);


                userData = (Element) eldocRoot.getElementsByTagName("Account").item(0);
                parseUserData(userData);

                userData = (Element) eldocRoot.getElementsByTagName("Plan").item(0);
                parseUserData(userData);

                // Iterates over the children of the first Machines element, handing each one to
                // parseMachineNode as an Element.
                NodeList machineData = eldocRoot.getElementsByTagName("Machines").item(0).getChildNodes();
                Element machineNode;
                for (int i = 0; i < machineData.getLength(); i++) {
                    machineNode = ((Element) machineData.item(i));
                    parseMachineNode(machineNode);
                }
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    private void parseUserData(Element userData) {

    }

    /**
     * Every call overwrites the same mMachineInfo, so after the loop it holds the values of the
     * last machine. A parse error stops at the failing field, keeps the fields set before it, and
     * is only printed.
     */
    private void parseMachineNode(Element el) {
        try {
            mMachineInfo.setMchID(parserManager.getValue(el, "ID"));
            mMachineInfo.setMchGUID(parserManager.getValue(el, "GUID"));
            mMachineInfo.setMchSystemAccount(parserManager.getValue(el, "SystemAccount"));
            mMachineInfo.setMchComputerName(parserManager.getValue(el, "ComputerName"));
            mMachineInfo.setMchNickName(parserManager.getValue(el, "NickName"));
            mMachineInfo.setMchCapacity(Long.parseLong(parserManager.getValue(el, "Capacity")));
            mMachineInfo.setMchColdCapacity(Long.parseLong(parserManager.getValue(el, "ColdCapacity")));
            mMachineInfo.setMchUsedSpace(Long.parseLong(parserManager.getValue(el, "UsedSpace")));
            mMachineInfo.setMchColdUsedSpace(Long.parseLong(parserManager.getValue(el, "ColdUsedSpace")));
            // Status and SubType are mapped by enum ordinal, so "2" selects the third constant; a
            // number out of range throws and is caught below. Type goes through getMachineType
            // instead.
            mMachineInfo.setMchStatus(Enumeration.MachineStatus.values()[Integer.parseInt(parserManager.getValue(el, "Status"))]);
            mMachineInfo.setMchType(Enumeration.MachineType.getMachineType(Integer.parseInt(parserManager.getValue(el, "Type"))));
            mMachineInfo.setMchSubType(Enumeration.MachineSubType.values()[Integer.parseInt(parserManager.getValue(el, "SubType"))]);
            mMachineInfo.setMchEncryptionPass(parserManager.getValue(el, "EncryptionPass"));
            mMachineInfo.setMchFlags(Integer.parseInt(parserManager.getValue(el, "Flags")));
            mMachineInfo.setMchComputerType(Integer.parseInt(parserManager.getValue(el, "ComputerType")));


            mMachineInfo.setMchLastActivityDate(parserManager.getValue(el, "LastActivityDate"));
            mMachineInfo.setMchCreateDate(Long.parseLong(parserManager.getValue(el, "CreateDate")));

            mAccountInfo.setAccountStatus(AccountStatus.NOT_SET);
            mUserInfo.setUsrUserStatus(UserInfoUtil.UserStatus.NOT_SET);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void addToBody(String xmlTag, String val) {
        // Values are inserted verbatim, so addToBody("Flags", "0") appends <Flags>0</Flags>.
        xmlBody += "<" + xmlTag + ">" + val + "</" + xmlTag + ">";
    }

    private void initParentBodyTag(String val) {
        xmlBody += "<" + val + ">";
    }

    private void closeBodyTag(String val) {
        xmlBody += "</" + val + ">";
    }

    private void addToBodyWithDataTag(String xmlTag, String val) {
        // Wraps the value in a CDATA section so an XML parser reads characters like < and & as
        // text.
        xmlBody += "<" + xmlTag + "><![CDATA[" + val + "]]></" + xmlTag + ">";
    }
}
