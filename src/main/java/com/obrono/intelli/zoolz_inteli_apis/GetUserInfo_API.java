/*
 * Sends a POST request named "GetUserMachinesInfo" with the user's credentials as header
 * parameters, then turns the XML reply into the shared user, account, plan, machine and reseller
 * holders inherited from BaseZoolzAPIs. setHeaderParameters must run first: it records the login
 * details that parseUserNode copies, creates the service list that machine parsing fills, and puts
 * the Email header that parseUserNode falls back on. Both response handlers go through parseData,
 * which reads the User, Account and Plan nodes and every Machine node, saves the machine list and
 * connected services, and parses the Reseller node for reseller accounts. It then derives allowed
 * hot and cold capacities and the current machine's name from the saved list.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.box.androidsdk.content.models.BoxSession;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.entities.RestoreObjects.MachineRB;
import com.obrono.intelli.entities.ServicesSDK.BasesServicesUtils;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.Utility.G9Log;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Get UserMachines information
 */
public class GetUserInfo_API extends BaseZoolzAPIs {

    /**
     * Set only when setHeaderParameters gets IsLogin true. It lets handleFailedResponse still
     * parse the body of a failed sign-in reply, unless the server error code is 2005 or 2003.
     */
    boolean shouldParseDateAnyways = false;
    private G9Log oLog;
    String usrPass = "";
    /**
     * Keyed by machine GUID and filled by parseMachineNode only for machines that reach the
     * default branch of the subtype switch, then saved by parseData. A repeated GUID replaces the
     * earlier entry but keeps its original insertion position.
     */
    LinkedHashMap<String, MachineRB> mMachineList = new LinkedHashMap<>();

    /**
     * loginType, usrSocialEmail and isUserLogin are captured in setHeaderParameters and copied
     * into mUserInfo by parseUserNode, but only on login requests.
     */
    private Enumeration.LoginType loginType;
    private String usrSocialEmail;
    private boolean isUserLogin = false;
    /**
     * Names of linked cloud services gathered while machines are parsed. A new list is created in
     * each setHeaderParameters call, so that call has to come before a response is handled.
     */
    ArrayList<String> serviceList;
    private boolean shouldRestartApp = false;
    Context mContext;
    /**
     * Does not broadcast the response. Both constructors use the same request name and force the
     * request type to POST.
     */
    public GetUserInfo_API(Context context) {
        super(context, "GetUserMachinesInfo", RequestManager.SendResponseBroadcast.FALSE);
        mContext = context;
        apiRequestType = RequestTypes.POST;
    }

    /**
     * Same as the other constructor, except the caller chooses whether the response is broadcast.
     */
    public GetUserInfo_API(Context context, RequestManager.SendResponseBroadcast sendResponse) {
        super(context, "GetUserMachinesInfo", sendResponse);
        mContext = context;
        apiRequestType = RequestTypes.POST;
    }

    /**
     * Stores the login context for later parsing and passes the request parameters to
     * addToHeaders. MachineGUID and MobileNo are always sent empty. Returns this so calls can be
     * chained.
     */
    public GetUserInfo_API setHeaderParameters(String usrEmail, String usrPass, String lastSyncDate, boolean IsLogin, String usrSocialEmail, Enumeration.LoginType loginType) {
        this.usrSocialEmail = usrSocialEmail;
        this.loginType = loginType;
        this.isUserLogin = IsLogin;
        this.usrPass = usrPass;

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("Email", usrEmail);
        params.put("Password", usrPass);
        params.put("TimeStamp", lastSyncDate);
        params.put("MachineGUID", "");
        params.put("MobileNo", "");

        // A login request adds two sign-in flags and turns on parsing of failed replies.
        if (IsLogin) {
            params.put("IsLogin", "1");
            params.put("IsSigninRequest", "true");
            shouldParseDateAnyways = true;
        }

        oLog = G9Log.getInstance(mContext, AppUtil.class);
        // keep the password out of the log
        LinkedHashMap<String, String> logParams = new LinkedHashMap<>(params);
        logParams.remove("Password");
        oLog.Log("GetUserInfo_API ", logParams.toString());
        addToHeaders(params);
        serviceList = new ArrayList<>();
        return this;
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {

        // Resets the status to NOT_SET before parsing, except for STORAGE_FULL and
        // MACHINE_DELETED. Those two survive so that updateMachineName can see MACHINE_DELETED and
        // setAllowedCapacity can decide whether to clear STORAGE_FULL.
        if (mAccountInfo.getAccountStatus() != AccountStatus.STORAGE_FULL && mAccountInfo.getAccountStatus() != AccountStatus.MACHINE_DELETED) {
            mAccountInfo.setAccountStatus(AccountStatus.NOT_SET);
        }
        parseData(response.getData().toString());
        return response;
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse errorString) {
        boolean shouldRestartLicensing = false;
        // With error code 2005 or 2003 the body is never parsed, even on a login request.
        if (errorString.getServerErrorCode() == 2005 || errorString.getServerErrorCode() == 2003) {
            shouldRestartLicensing = true;
        }

        // On a failed login reply with any other code, the body still fills the state holders
        // before the base class handles the failure.
        if (shouldParseDateAnyways && !shouldRestartLicensing) {
            parseData(errorString.getData().toString());
        }
        return super.handleFailedResponse(errorString);
    }

    private void parseData(String xmlData){
        try {
            Document doc = parserManager.parseXML(xmlData);
            // If the document is null, node parsing and saving are skipped. setAllowedCapacity and
            // updateMachineName still run on whatever the holders and DataStorage already contain.
            if(doc!=null) {
                Element docEl = doc.getDocumentElement();
                // getElementsByTagName searches all descendants, and only the first User, Account
                // and Plan element is read.
                parseUserNode((Element) docEl.getElementsByTagName("User").item(0));
                parseAccountNode((Element) docEl.getElementsByTagName("Account").item(0));
                parsePlanNode((Element) docEl.getElementsByTagName("Plan").item(0));
                // Every Machine element at any depth is visited in document order, and each adds
                // to mMachineList and serviceList.
                NodeList machines = docEl.getElementsByTagName("Machine");
                for (int i = 0; i < machines.getLength(); i++) {
                    parseMachineNode((Element) machines.item(i));
                }
                // save machine list
                DataStorage.saveMachineList(mContext, mMachineList);
                addConnectedServicesToList(serviceList);
                // The reseller flag is set by parseAccountNode earlier in this same method, so the
                // Account node must be parsed before this check.
                if (mAccountInfo.getIsResellerUser()) {
                    parseResellerNode((Element) docEl.getElementsByTagName("Reseller").item(0));
                }
            }
            //Set User Allowed Capacities
            setAllowedCapacity();
            updateMachineName();
        }catch (Exception e){
            throw e;
        }
    }

    /**
     * Fills in the current machine's computer name only while it is empty. It takes the name from
     * a saved entry whose MachineKey equals this device's generated key and whose status is
     * neither Deleted nor Archive. The loop never breaks, so if several entries match, the last
     * one in map order wins.
     */
    private void updateMachineName() {
        String machineName = mMachineInfo.getMchComputerName();
        if (machineName.equals("")) {
            Collection<MachineRB> values = DataStorage.readMachineList(mContext).values();

            for (MachineRB machineRB : values) {
                // When the account status is MACHINE_DELETED no entry qualifies, so the name stays
                // empty.
                boolean isBackupMachine = !(mAccountInfo.getAccountStatus() == AccountStatus.MACHINE_DELETED) && machineRB.getStatus() != Enumeration.MachineStatus.Deleted && machineRB.getStatus() != Enumeration.MachineStatus.Archive;

                if ((AppUtil.generateMachineKey(mContext).equals(machineRB.getMachineIdentifier())) && isBackupMachine) {
                    mMachineInfo.setMchComputerName((machineRB.getmComputerName()));
                }
            }
        }
    }

    /**
     * Hot and cold limits are each chosen separately, in order: the current machine's entry, then
     * the user's own value, then the plan plus bonus. A value of -1 means unset. Example: machine
     * capacity -1 and user capacity 50 give an allowed capacity of 50 with the user's used space.
     * If both are -1, plan 100 plus bonus 10 gives 110 with the account's used space.
     */
    private void setAllowedCapacity() {
        LinkedHashMap<String, MachineRB> machinesList = DataStorage.readMachineList(mContext);

        // Check in Machines list if current GUID machine has own allowed spaces (Capacity, ColdCapacity).
        MachineRB mb = machinesList.get(mMachineInfo.getMchGUID());
        // Evaluates to false when the current GUID has no saved entry, which sends the choice to
        // the user or plan value.
        boolean hotPerMachine = mb != null && mb.getCapacity() != -1;
        boolean hotPerAccount = mUserInfo.getUsrCapacity() != -1;

        if (hotPerMachine) { //User allowed hot capacity per machine
            mUserInfo.setUsrAllowedCapacity(mb.getCapacity());
            mUserInfo.setUsedCapacity(mb.getUsedSpace());
        } else if (hotPerAccount) { //User allowed hot capacity per account
            mUserInfo.setUsrAllowedCapacity(mUserInfo.getUsrCapacity());
            mUserInfo.setUsedCapacity(mUserInfo.getUsrUsedSpace());
        } else {//User allowed hot capacity per plan
            mUserInfo.setUsrAllowedCapacity(mPlanInfoUtil.getPlanCapacity() + mAccountInfo.getAccBonusSpace());
            mUserInfo.setUsedCapacity(mAccountInfo.getAccUsedSpace());
        }

        // Chosen independently of the hot source, so hot capacity can come from the machine entry
        // while cold capacity comes from the plan.
        boolean coldPerMachine = mb != null && mb.getColdCapacity() != -1;
        boolean coldPerAccount = mUserInfo.getUsrColdCapacity() != -1;

        if (coldPerMachine) {
            mUserInfo.setUsrAllowedColdCapacity(mb.getColdCapacity());
            mUserInfo.setUsedColdCapacity(mb.getColdUsedSpace());
        } else if (coldPerAccount) {
            mUserInfo.setUsrAllowedColdCapacity(mUserInfo.getUsrColdCapacity());
            mUserInfo.setUsedColdCapacity(mUserInfo.getUsrColdUsedSpace());
        } else {
            mUserInfo.setUsrAllowedColdCapacity(mPlanInfoUtil.getPlanColdCapacity() + mAccountInfo.getAccBonusColdSpace());
            mUserInfo.setUsedColdCapacity(mAccountInfo.getUsrColdUsedSpace());
        }

        // Clears STORAGE_FULL only when the allowed hot capacity is strictly greater than the used
        // space; with 100 allowed and 100 used the status stays. Cold capacity plays no part in
        // this check.
        if (mUserInfo.getUsrAllowedCapacity() > mUserInfo.getUsedCapacity() && mAccountInfo.getAccountStatus() == AccountStatus.STORAGE_FULL) {
            mAccountInfo.setAccountStatus(AccountStatus.NOT_SET);
        }
    }

    /**
     * Copies the User element into mUserInfo. The catch swallows any failure, such as a
     * non-numeric UserFlags, so fields set before the failing one keep their new values and later
     * fields keep their old ones.
     */
    private void parseUserNode(Element usrElement) {
        try {
            String usrEmail = parserManager.getValue(usrElement, "Email");
            // When the reply's Email is empty, the Email sent in the request headers is used
            // instead.
            String currentEmail = headers.get("Email");
            if (usrEmail.equals("")) {
                usrEmail = currentEmail;
            }
            mG9Log.Log("EMAILLOG - GetUserInfo_API - Settings User Email with " + usrEmail);
            mUserInfo.setUsrEmail(usrEmail);

            // The user status is reset to NOT_SET on every parse.
            mUserInfo.setUsrUserStatus(UserInfoUtil.UserStatus.NOT_SET);

            mUserInfo.setUsrUserFullName(parserManager.getValue(usrElement, "Name"));
            // Boolean.valueOf yields true only for "true" in any letter case; any other text,
            // including empty, gives false.
            mUserInfo.setUsrIsAdmin(Boolean.valueOf(parserManager.getValue(usrElement,"IsAdmin")));
            mUserInfo.setUsrTimeZone(parserManager.getValue(usrElement, "TimeZone"));
            int usrFlags = Integer.parseInt(parserManager.getValue(usrElement, "UserFlags"));
            mUserInfo.setUsrUserFlags(usrFlags);
            mUserInfo.setUsrUsedSpace(Long.parseLong(parserManager.getValue(usrElement, "UsedSpace")));
            mUserInfo.setUsrColdUsedSpace(Long.parseLong(parserManager.getValue(usrElement, "ColdUsedSpace")));
            mUserInfo.setUsrCapacity(Long.parseLong(parserManager.getValue(usrElement, "Capacity")));
            mUserInfo.setUsrColdCapacity(Long.parseLong(parserManager.getValue(usrElement, "ColdCapacity")));
            mUserInfo.setUsrPolicyID(parserManager.getValue(usrElement, "PolicyID"));
            mUserInfo.setUsrAllowCustomEncryption(Boolean.valueOf(parserManager.getValue(usrElement, "AllowCustomEncryption")));
            mUserInfo.setUsrAllowNonLocalDrives(Boolean.valueOf(parserManager.getValue(usrElement, "AllowNonLocalDrives")));
            mUserInfo.setUserUsedMobiles(Integer.parseInt(parserManager.getValue(usrElement, "UsedUserMobiles")));

            // The social login flag becomes true only for FaceBook or GooglePlus logins; all other
            // types leave it false.
            if (isUserLogin == true) {
                mUserInfo.setUsrSocialEmail(usrSocialEmail);
                mUserInfo.setUsrLoginType(loginType);
                mUserInfo.setUsrLoggedWithSocialMedia(false);
                if (loginType == Enumeration.LoginType.FaceBook || loginType == Enumeration.LoginType.GooglePlus) {
                    mUserInfo.setUsrLoggedWithSocialMedia(true);
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * Copies the Account element into mAccountInfo. The reseller flag read here decides whether
     * parseData goes on to parseResellerNode. A failure part way through is swallowed, and any
     * remaining fields keep their previous values.
     */
    private void parseAccountNode(Element accElement){
        try {
            mAccountInfo.setAccUsedSpace(Long.parseLong(parserManager.getValue(accElement, "UsedSpace")));
            mAccountInfo.setUsrColdUsedSpace(Long.parseLong(parserManager.getValue(accElement, "ColdUsedSpace")));
            mAccountInfo.setAccBonusSpace(Long.parseLong(parserManager.getValue(accElement, "HotBonusSpace")));
            mAccountInfo.setAccBonusColdSpace(Long.parseLong(parserManager.getValue(accElement, "ColdBonusSpace")));
            mAccountInfo.setaccAccountFlags(parserManager.getValue(accElement, "AccountFlags"));
            mAccountInfo.setaccRegEndDate(Long.parseLong(parserManager.getValue(accElement, "RegEndDate")));
            mAccountInfo.setUsedMobilesCount(Integer.parseInt(parserManager.getValue(accElement, "UsedAccountMobiles")));
            mAccountInfo.setUIsResellerUser(Boolean.valueOf(parserManager.getValue(accElement, "IsResllerUser")));
            mAccountInfo.setSigninLink(parserManager.getValue(accElement, "SigninLink"));

            // The invite code comes from the same Account element. It is stored in shared
            // preferences inside its own catch, so its failure cannot propagate.
            parseInviteCodeNode(accElement);
        }catch (Exception e){
        }
    }

    private void parseInviteCodeNode(Element planElement){
        try {
            SharedPrefUtil.setInvitationCode(mContext, parserManager.getValue(planElement, "InviteCode"));
        }catch (Exception e){
        }
    }

    /**
     * Numeric codes index into enum values(); for example, Type 2 selects the third AccountType
     * constant. An out-of-range or non-numeric code throws, and the exception is rethrown here and
     * again in parseData, so it leaves the response handler.
     */
    private void parsePlanNode(Element planElement) {
        try {
            mPlanInfoUtil.setPlanName(parserManager.getValue(planElement, "Name"));
            mPlanInfoUtil.setPlanCapacity(Long.parseLong(parserManager.getValue(planElement, "Capacity")));
            mPlanInfoUtil.setPlanColdCapacity(Long.parseLong(parserManager.getValue(planElement, "ColdCapacity")));
            mPlanInfoUtil.setPlanAllowedUsers(Integer.parseInt(parserManager.getValue(planElement, "Users")));
            mPlanInfoUtil.setPlanAllowedServers(Integer.parseInt(parserManager.getValue(planElement, "Servers")));
            // values()[n].ordinal() returns n itself, so this stores the raw code once the index
            // has proved it is in range.
            mPlanInfoUtil.setPlanType(Enumeration.AccountType.values()[Integer.parseInt(parserManager.getValue(planElement, "Type"))].ordinal());
            mPlanInfoUtil.setPlanSubFreq(Enumeration.PlanSubFreq.values()[Integer.parseInt(parserManager.getValue(planElement, "SubFreq"))].ordinal());
            mPlanInfoUtil.setPlanMediaCapacity(Long.parseLong(parserManager.getValue(planElement, "MediaCapacity")));
            mPlanInfoUtil.setPlanOCR(Integer.parseInt(parserManager.getValue(planElement, "OCR")));
            mPlanInfoUtil.setPlanAllowedMobiles(Integer.parseInt(parserManager.getValue(planElement, "Mobiles")));
            mPlanInfoUtil.setPlanMediaType(parserManager.getValue(planElement, "MediaType"));
            mPlanInfoUtil.setPlanFlags(Integer.parseInt(parserManager.getValue(planElement, "Flags")));
            mPlanInfoUtil.setPlanIsPremium(Integer.parseInt(parserManager.getValue(planElement, "IsPremium")));
            mPlanInfoUtil.setIsCloudServicesEnabled(Boolean.valueOf(parserManager.getValue(planElement, "IsCloudServicesEnabled")));
            mPlanInfoUtil.setIsEDiscoveryEnabled(Boolean.valueOf(parserManager.getValue(planElement, "IsEDiscoveryEnabled")));
            boolean isAIFacesDisabled = Boolean.valueOf(parserManager.getValue(planElement, "IsAIFacesDisabled"));
            mPlanInfoUtil.setIsAIFacesDisabled(isAIFacesDisabled);
            boolean isAILabelsDisabled = Boolean.valueOf(parserManager.getValue(planElement, "IsAILabelsDisabled"));
            mPlanInfoUtil.setIsAILabelsDisabled(isAILabelsDisabled);
            mPlanInfoUtil.setAuditType(Enumeration.PlanAuditType.values()[Integer.parseInt(parserManager.getValue(planElement,"AuditType"))]);
            mPlanInfoUtil.setBackupType(Enumeration.PlanBackupType.values()[Integer.parseInt(parserManager.getValue(planElement,"BackupType"))]);

        }catch (Exception e){
            throw e;
        }
    }

    /**
     * Keeps only Mobile machines, Services machines, and Imports machines of subtype GCloud; every
     * other machine returns before anything is built. Cloud-service subtypes only add to
     * serviceList and set an icon, and they never enter mMachineList. All other subtypes are
     * filled in fully and stored by GUID.
     */
    protected void parseMachineNode(Element machineElement) {
        Enumeration.MachineType machineType = Enumeration.MachineType.getMachineType(Integer.parseInt(parserManager.getValue(machineElement, "Type")));
        // The subtype is parsed here for the filter and parsed again when the entry is built.
        Enumeration.MachineSubType machineSubType = Enumeration.MachineSubType.values()[Integer.parseInt(parserManager.getValue(machineElement, "SubType"))];

        boolean MobileTest = machineType.equals(Enumeration.MachineType.Mobile);
        boolean ServiceTest = machineType.equals(Enumeration.MachineType.Services);
        boolean ImportsService = machineType.equals(Enumeration.MachineType.Imports) && machineSubType.equals(Enumeration.MachineSubType.GCloud);
        boolean AllowMachine = MobileTest || ServiceTest || ImportsService;

        if (!AllowMachine) {
            return;
        }

        try {
            // The entry is put into mMachineList only at the end of the default branch. A failure
            // while reading any field is swallowed by the catch and leaves that machine out of the
            // saved list.
            MachineRB machineRb = new MachineRB();
            machineRb.setmMachineID(Long.valueOf(parserManager.getValue(machineElement, "ID")));
            machineRb.setMachineGUID(parserManager.getValue(machineElement, "GUID"));
            machineRb.setIMEI(parserManager.getValue(machineElement, "IMEI"));
            machineRb.setmSystemAccount(parserManager.getValue(machineElement, "SystemAccount"));
            machineRb.setStatus(Enumeration.MachineStatus.values()[Integer.parseInt(parserManager.getValue(machineElement, "Status"))]);
            machineRb.setType(machineType);
            machineRb.setSubType(Enumeration.MachineSubType.values()[Integer.parseInt(parserManager.getValue(machineElement, "SubType"))]);

            // Each service case reads SaasAuthStatus as an index into SaasAuthStatusType. The
            // service is listed as connected unless its status is AuthError or Unlinked, and the
            // icon is set in either case.
            switch (machineRb.getSubType()) {
                case OneDrive:
                    Enumeration.SaasAuthStatusType SaasAuthStatusType2 = Enumeration.SaasAuthStatusType.values()[Integer.valueOf(parserManager.getValue(machineElement, "SaasAuthStatus"))];
                    if (SaasAuthStatusType2 == Enumeration.SaasAuthStatusType.AuthError || SaasAuthStatusType2 == Enumeration.SaasAuthStatusType.Unlinked) {
                    } else {
                        serviceList.add(BasesServicesUtils.ServiceType.OneDrive.name());
                    }

                    machineRb.setDrawableResId(R.drawable.onedrive_icon);
                    break;
                case DropBox:
                    Enumeration.SaasAuthStatusType SaasAuthStatusType5 = Enumeration.SaasAuthStatusType.values()[Integer.valueOf(parserManager.getValue(machineElement, "SaasAuthStatus"))];
                    if (SaasAuthStatusType5 == Enumeration.SaasAuthStatusType.AuthError || SaasAuthStatusType5 == Enumeration.SaasAuthStatusType.Unlinked) {
                    } else {
                        serviceList.add(BasesServicesUtils.ServiceType.DropBox.name());
                    }

                    machineRb.setDrawableResId(R.drawable.dropbox_icon);
                    break;
                case Box:
                    Enumeration.SaasAuthStatusType SaasAuthStatusType4 = Enumeration.SaasAuthStatusType.values()[Integer.valueOf(parserManager.getValue(machineElement, "SaasAuthStatus"))];
                    if (SaasAuthStatusType4 == Enumeration.SaasAuthStatusType.AuthError || SaasAuthStatusType4 == Enumeration.SaasAuthStatusType.Unlinked) {
                        // For Box only, an AuthError or Unlinked status also logs out the local
                        // BoxSession; the other services just stay off the list.
                        BoxSession session = new BoxSession(mContext);
                        session.logout();
                    } else {
                        serviceList.add(BasesServicesUtils.ServiceType.Box.name());
                    }

                    machineRb.setDrawableResId(R.drawable.side_menu_box_icon);
                    break;
                case Facebook:
                    Enumeration.SaasAuthStatusType SaasAuthStatusType3 = Enumeration.SaasAuthStatusType.values()[Integer.valueOf(parserManager.getValue(machineElement, "SaasAuthStatus"))];
                    if (SaasAuthStatusType3 == Enumeration.SaasAuthStatusType.AuthError || SaasAuthStatusType3 == Enumeration.SaasAuthStatusType.Unlinked) {
                    } else {
                        serviceList.add(BasesServicesUtils.ServiceType.Facebook.name());
                    }
                    machineRb.setDrawableResId(R.drawable.facebook_box);
                    break;
                case Instagram:
                    Enumeration.SaasAuthStatusType SaasAuthStatusType6 = Enumeration.SaasAuthStatusType.values()[Integer.valueOf(parserManager.getValue(machineElement, "SaasAuthStatus"))];
                    if (SaasAuthStatusType6 == Enumeration.SaasAuthStatusType.AuthError || SaasAuthStatusType6 == Enumeration.SaasAuthStatusType.Unlinked) {
                    } else {
                        serviceList.add(BasesServicesUtils.ServiceType.Instagram.name());
                    }

                    machineRb.setDrawableResId(R.drawable.instgram_icon);
                    break;
                case GoogleDrive:
                    Enumeration.SaasAuthStatusType SaasAuthStatusType = Enumeration.SaasAuthStatusType.values()[Integer.valueOf(parserManager.getValue(machineElement, "SaasAuthStatus"))];
                    if (SaasAuthStatusType == Enumeration.SaasAuthStatusType.AuthError || SaasAuthStatusType == Enumeration.SaasAuthStatusType.Unlinked) {
                    } else {
                        serviceList.add(BasesServicesUtils.ServiceType.GoogleDrive.name());
                    }
                    machineRb.setDrawableResId(R.drawable.googledrive_icon);
                    break;
                default:
                    // Device-type machines get their full details, capacities and identity here.
                    machineRb.setlastActivityDate(parserManager.getValue(machineElement, "LastActivityDate"));
                    String nickName = parserManager.getValue(machineElement, "NickName");
                    // A non-empty NickName is Base64-decoded. Otherwise the ComputerName becomes
                    // the nickname, and through it the display name.
                    if (!AppUtil.isNullOrEmpty(nickName)) {
                        machineRb.setMachineNickName(AppUtil.sDecodeBase64(nickName));
                    } else {
                        machineRb.setMachineNickName((parserManager.getValue(machineElement, "ComputerName")));
                    }
                    machineRb.setmComputerName(parserManager.getValue(machineElement, "ComputerName"));
                    machineRb.setColdCapacity(Long.valueOf(parserManager.getValue(machineElement, "ColdCapacity")));
                    machineRb.setColdUsedSpace(Long.valueOf(parserManager.getValue(machineElement, "ColdUsedSpace")));
                    machineRb.setCapacity(Long.valueOf(parserManager.getValue(machineElement, "Capacity")));
                    machineRb.setUsedSpace(Long.valueOf(parserManager.getValue(machineElement, "UsedSpace")));
                    // The object size is hot plus cold used space; for example, 300 + 200 gives
                    // 500.
                    machineRb.setObjectSize(machineRb.getUsedSpace() + machineRb.getColdUsedSpace());
                    machineRb.setFlags(Integer.valueOf(parserManager.getValue(machineElement, "Flags")));
                    machineRb.setEncryptionPass(parserManager.getValue(machineElement, "EncryptionPass"));
                    machineRb.setMachineIdentifier(parserManager.getValue(machineElement, "MachineKey"));
                    machineRb.setMachineDBFilePath(parserManager.getValue(machineElement, "DataURL"));
                    machineRb.setOldMachineDBFilePath(parserManager.getValue(machineElement, "OldDataURL"));
                    machineRb.setCreateDate(Long.valueOf(parserManager.getValue(machineElement, "CreateDate")));
                    machineRb.setDisplayName(machineRb.getMachineNickName());

                    // Tests bit 13 of Flags, whose value is 8192; Flags 8200 (8192 + 8) marks an
                    // iOS device. Otherwise the icon is left as MachineRB sets it.
                    machineRb.setIOSDevice((machineRb.getFlags() & (int) Math.pow(2, 13)) != 0);
                    if (machineRb.isIOSDevice()) {
                        machineRb.setDrawableResId(R.drawable.ic_phone_iphone_pl_24dp);
                    }

                    //Set current MachineStatus
                    if(machineRb.getMachineGUID().equals(mMachineInfo.getMchGUID()) && machineRb.getMachineIdentifier().equals(AppUtil.generateMachineKey(mcContext))) {
                        // The current machine's status, type and subtype are updated only when
                        // both the GUID and the MachineKey match this device. The entry is then
                        // added to mMachineList either way.
                        mMachineInfo.setMchStatus(machineRb.getStatus());
                        mMachineInfo.setMchType(machineRb.getType());
                        mMachineInfo.setMchSubType(machineRb.getSubType());
                    }

                    // add machine to the list
                    mMachineList.put(machineRb.getMachineGUID(), machineRb);
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Has no catch of its own, so a missing or non-numeric ResellerID or ResellerType leaves
     * through parseData's rethrow. Branding fields are read only when the IsResellerHasData
     * resource is true and the reseller is a BrandedPartner.
     */
    private void parseResellerNode(Element resellerElement) {
        mResellerInfoUtil.setResellerID(Long.parseLong(parserManager.getValue(resellerElement, "ResellerID")));
        mResellerInfoUtil.setResellerType(Integer.parseInt(parserManager.getValue(resellerElement, "ResellerType")));
        if (mContext.getResources().getBoolean(R.bool.IsResellerHasData)) {
            if (mResellerInfoUtil.getResellerType() == Enumeration.ResellerType.BrandedPartner) {
                mResellerInfoUtil.setWebsite(parserManager.getValue(resellerElement, "Website"));
                mResellerInfoUtil.setBrandName(parserManager.getValue(resellerElement, "BrandName"));
                mResellerInfoUtil.setContactSales(parserManager.getValue(resellerElement, "ContactSales"));
                mResellerInfoUtil.setContactSupport(parserManager.getValue(resellerElement, "ContactSupport"));
                mResellerInfoUtil.setOnlineHelp(parserManager.getValue(resellerElement, "OnlineHelp"));
                mResellerInfoUtil.setUpgrade(parserManager.getValue(resellerElement, "Upgrade"));
                mResellerInfoUtil.setResetPassword(parserManager.getValue(resellerElement, "ResetPassword"));
                mResellerInfoUtil.setAboutProduct(parserManager.getValue(resellerElement, "AboutProduct"));
                mResellerInfoUtil.setSignupURL(parserManager.getValue(resellerElement, "SignupURL"));
                mResellerInfoUtil.setTermsOfService(parserManager.getValue(resellerElement, "TermsOfService"));
                mResellerInfoUtil.setProductAgreement(parserManager.getValue(resellerElement, "ProductAgreement"));
                mResellerInfoUtil.setPrivacyPolicy(parserManager.getValue(resellerElement, "PrivacyPolicy"));
                mResellerInfoUtil.setAppCompanyName(parserManager.getValue(resellerElement, "AppCompanyName"));
                mResellerInfoUtil.setAppCompanyDescription(parserManager.getValue(resellerElement, "AppCompanyDescription"));
                // The theme color code is compared with the stored ordinal. On a change the new
                // code is stored and shouldRestartApp is set, while an equal code leaves both
                // untouched.
                if (mResellerInfoUtil.getAppThemeColor().ordinal() != Integer.parseInt(parserManager.getValue(resellerElement, "AppThemeColor"))) {
                    mResellerInfoUtil.setAppThemeColor(Integer.parseInt(parserManager.getValue(resellerElement, "AppThemeColor")));
                    shouldRestartApp = true;
                }
                mResellerInfoUtil.setDomainURL(parserManager.getValue(resellerElement, "Domain"));
            }
        }
    }

    /**
     * Called once per parse after every Machine element has been visited, so it hands shared
     * preferences the services collected across the whole reply.
     */
    private void addConnectedServicesToList( ArrayList<String> serviceList){
        SharedPrefUtil.setConnectedServicesList(mcContext,serviceList);
    }
}
