/*
 * Base for the service's API calls: a subclass constructor names the action, the subclass fills
 * headers and a JSON or XML body, and sendRequest picks a RequestManager method by request type,
 * sync flag and whichever body or entity is set. Responses come back through the private
 * mListener, which runs handleSuccessResponse or, on failure, handlerServerErrors and then
 * handleFailedResponse before passing the result to the caller's listener. handlerServerErrors
 * maps server error codes to stored account and user statuses, notifications, forced sign-out and
 * a local restart broadcast. The headers, the bodies and the machine GUID captured at construction
 * or in resetHeaders are per-instance state shared by these steps.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.entities.PendingRequestObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.G9NotificationManager;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.Utility.G9Log;
import com.obrono.intelli.utility.SessionInfoUtils.AccountInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.PlanInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.ResellerInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.myapp.base.server_requests.DownloadEntity;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.myapp.base.server_requests.UploadChunkBytesEntity;
import com.myapp.base.utils.MySharedPreferences;

import cz.msebera.android.httpclient.HttpEntity;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public abstract class BaseZoolzAPIs {
    /**
     * Local broadcast action that sendRestartAppMessage sends after the forced sign-outs in
     * handlerServerErrors.
     */
    public static final String RestartAppBroadCastIntent = "RestartAppIntent";
    /**
     * Path appended to getRootUrl by both getUrl overloads.
     */
    public static final String BASE_URL = "/Services/GCloudServiceHandler.ashx";
    //	**********************************************************************
    protected final Context mcContext;
    protected G9Log mG9Log;
    protected final MySharedPreferences mySharedPreferences;
    protected BaseParser parserManager;
    /**
     * Insertion-ordered, so headers are logged and passed on in the order they were added;
     * resetHeaders replaces the whole map.
     */
    protected LinkedHashMap<String, String> headers;
    protected ResponseListener listener;
    protected UserInfoUtil mUserInfo;
    protected MachineInfoUtil mMachineInfo;
    protected AccountInfoUtil mAccountInfo;
    public PlanInfoUtil mPlanInfoUtil;
    protected ResellerInfoUtil mResellerInfoUtil;
    /**
     * Machine GUID captured when the request is built; handlerServerErrors compares it with the
     * current GUID before acting on machine-level errors.
     */
    protected String mRequestingForGUIDof;
    //	**********************************************************************
    private String xmlBody = "";
    /**
     * Null means no JSON body, so sendRequest falls back to the XML body, or to the entity for
     * sync uploads.
     */
    private String jsonBody = null;
    private RequestManager.SendResponseBroadcast sendResponseBroadcast = RequestManager.SendResponseBroadcast.FALSE;
    //	**********************************************************************
    private RequestManager mRequestManager;
    /**
     * sendRequest handles only POST and GET; PUT reaches its default branch and throws.
     */
    protected RequestTypes apiRequestType = RequestTypes.POST;

    protected enum RequestTypes {
        POST, GET, PUT
    }
    //	**********************************************************************

    protected int RequestTimeout = 20 * 60 * 1000;
    /**
     * Once set by useSyncHTTPClient, sendRequest and cancelRequests use the RequestManager's
     * synchronous variants.
     */
    protected boolean mIsSyncHttp = false;
    protected HttpEntity entity = null;
    protected DownloadEntity downloadEntity = null;
    private String tag = null;

    /**
     * The action becomes the first header, Action, unless it is null or empty.
     */
    protected BaseZoolzAPIs(Context context, String action, RequestManager.SendResponseBroadcast _SendResponseBroadcast) {
        mcContext = context;
        mG9Log = G9Log.getInstance(context, this.getClass());
        mRequestManager = RequestManager.getInstance(mcContext, mG9Log);
        mySharedPreferences = MySharedPreferences.getInstance(mcContext);
        parserManager = new BaseParser();
        headers = new LinkedHashMap<String, String>();
        if (!AppUtil.isNullOrEmpty(action))
            headers.put("Action", action);
        sendResponseBroadcast = _SendResponseBroadcast;
        mUserInfo = new UserInfoUtil(mcContext);
        mMachineInfo = new MachineInfoUtil(mcContext);
        mAccountInfo = new AccountInfoUtil(mcContext);
        mPlanInfoUtil = new PlanInfoUtil(mcContext);
        mResellerInfoUtil = new ResellerInfoUtil(mcContext);

        // Snapshot used by the bLocallyChanged check in handlerServerErrors.
        mRequestingForGUIDof = mMachineInfo.getMchGUID();
    }

    //	**********************************************************************
    protected void setEntity(HttpEntity http) {
        entity = http;
    }

    protected void setDownloadEntity(DownloadEntity http) {
        downloadEntity = http;
    }

    public void useSyncHTTPClient() {
        mIsSyncHttp = true;
    }

    protected void addDefaultHeaders() {
        // One timestamp string feeds both the password encryption and the TimeStamp header, so the
        // two carry the same value.
        String timeSpan = AppUtil.sGetFileTime32TimeStamp(System.currentTimeMillis()).toString();
        headers.put("Email", mUserInfo.getUsrEmail());
        headers.put("Password", mUserInfo.sGetEncryptedPassword(mUserInfo.getUsrEmail(), mUserInfo.getUserPassword(), timeSpan));
        headers.put("TimeStamp", timeSpan.toString());
        headers.put("CheckDeletedStatus", "true");
        headers.put("Chmed", "true");
        headers.put("DeviceOSTeckUnConfirype", "3");
    }

    protected void addToHeaders(String key, String value) {
        headers.put(key, value);
    }

    protected void addToHeaders(LinkedHashMap<String, String> params) {
        headers.putAll(params);
    }

    protected String getHeader(String key) {
        return headers.get(key);
    }

    public BaseZoolzAPIs setXmlBody(String xml) {
        xmlBody = xml;
        return this;
    }

    public BaseZoolzAPIs setJsonBody(JSONObject json) {
        // Serialized under the class lock, which all instances share; the body is kept as a
        // string, so later edits to the JSONObject are not sent unless this is called again.
        synchronized (BaseZoolzAPIs.class) {
            jsonBody = json.toString();
        }
        return this;
    }

    public BaseZoolzAPIs setListener(ResponseListener _listener) {
        listener = _listener;
        return this;
    }

    public String getTag() {
        return tag;
    }

    public BaseZoolzAPIs setTag(String _Tag) {
        tag = _Tag;
        return this;
    }

    /**
     * Wraps the caller's listener so the subclass hooks and the server error handling run before
     * it sees the response.
     */
    private ResponseListener mListener = new ResponseListener() {
        @Override
        public void onSuccessResponse(ServerResponse response) {
            if (response != null && response.getData() != null)
                mG9Log.Log("BaseZoolzApi Success ", response.getData().toString());
            try {
                // Any exception from a subclass parser turns the success into a failure with state
                // GeneralError.
                response = handleSuccessResponse(response);
                if (listener != null)
                    listener.onSuccessResponse(response);
            } catch (Exception e) {
                response.setState(ServerResponse.ResponseState.GeneralError);
                if (listener != null)
                    listener.onFailedResponse(response);
            }
        }

        @Override
        public void onFailedResponse(ServerResponse response) {
            try {
                // Side effects such as sign-out, status changes and notifications happen before
                // the subclass hook and the caller see the response.
                handlerServerErrors(response);
                mG9Log.Log("BaseZoolzApi Failed ", response.getErrorMsg());
                response = handleFailedResponse(response);
                if (listener != null)
                    listener.onFailedResponse(response);
            } catch (Exception e) {
                response.setState(ServerResponse.ResponseState.GeneralError);
                if (listener != null)
                    listener.onFailedResponse(response);
            }
        }

        @Override
        public void onProgressResponse(long bytesWritten, long totalSize, long timeElapsed) {
            if (listener != null)
                listener.onProgressResponse(bytesWritten, totalSize, timeElapsed);
        }
    };

    protected ServerResponse handleSuccessResponse(ServerResponse response) {
        return response;
    }

    protected ServerResponse handleFailedResponse(ServerResponse response) {
        return response;
    }

    public void sendRequest() {
        // Only a copy is masked, so the real password stays in headers, which is the map that gets
        // sent.
        LinkedHashMap<String, String> loggedHeaders = new LinkedHashMap<String, String>(headers);
        // the password header is not written to the log
        if (loggedHeaders.containsKey("Password"))
            loggedHeaders.put("Password", "***");
        for (String Key : loggedHeaders.keySet())
            mG9Log.Log("BaseZoolzApi :: Going With Header ", "Key:: " + Key + "  Value :: " + loggedHeaders.get(Key));
        mG9Log.Log("Tarek :: Header ", "Header:: " + loggedHeaders.toString());
        if (jsonBody == null)
            mG9Log.Log("Tarek :: JsonBody ", "JsonBody:: jsonBody is Empty");
        mG9Log.Log("Tarek :: xmlBody ", "xmlBody:: " + xmlBody);

        switch (apiRequestType) {
            case POST:
                if (mIsSyncHttp) {
                    // Sync POST picks the body in this order: the upload entity when there is no
                    // XML body, then JSON, then XML; the entity must be an UploadChunkBytesEntity
                    // for the cast.
                    if (AppUtil.isNullOrEmpty(xmlBody) && entity != null) {
                        mRequestManager.POST_SyncHTTPRequestWithBodyEntity(
                                getUrl(mcContext), headers, (UploadChunkBytesEntity) entity, sendResponseBroadcast, mListener,
                                RequestTimeout, tag);
                    } else if (jsonBody != null) {
                        mRequestManager
                                .POST_SyncHTTPRequestWithJSONXML(getUrl(mcContext), headers, jsonBody, sendResponseBroadcast, mListener,
                                        RequestTimeout, tag);
                    } else {
                        mRequestManager.POST_SyncHTTPRequestWithBodyXML(getUrl(mcContext), headers, xmlBody, sendResponseBroadcast, mListener,
                                RequestTimeout, tag);
                    }
                } else {
                    // Async POST has no entity path: JSON if set, otherwise the XML body, which
                    // starts as an empty string.
                    if (jsonBody != null) {
                        mRequestManager.POST_RequestJSON(getUrl(mcContext), headers, jsonBody, sendResponseBroadcast, mListener,
                                RequestTimeout, tag);
                    } else {
                        mRequestManager.POST_Request(getUrl(mcContext), headers, xmlBody, sendResponseBroadcast, mListener,
                                RequestTimeout, tag);
                    }
                }
                break;
            case GET:
                if (mIsSyncHttp) {
                    // A file download is chosen only when the header map is empty and a download
                    // entity is set, and it goes to the entity's own destination URL rather than
                    // getUrl.
                    if (AppUtil.isNullOrEmpty(headers) && downloadEntity != null) {
                        mRequestManager.Download_File_SyncRequest(downloadEntity.getDestinationURL(), downloadEntity.getFile(),
                                sendResponseBroadcast, mListener, RequestTimeout, tag);
                    } else {
                        mRequestManager.GET_SyncRequest(getUrl(mcContext), headers, sendResponseBroadcast, mListener, RequestTimeout, tag);
                    }
                } else {
                    if (AppUtil.isNullOrEmpty(headers) && downloadEntity != null) {
                        mRequestManager.Download_File_Request(downloadEntity.getDestinationURL(), downloadEntity.getFile(),
                                sendResponseBroadcast, mListener, RequestTimeout, tag);
                    } else {
                        mRequestManager.GET_Request(getUrl(mcContext), headers, sendResponseBroadcast, mListener, RequestTimeout, tag);
                    }
                }
                break;
            default:
                throw new IllegalStateException("Request type was not set, you can set one the APIs constructrer (Reference: GetUserInfo_API)");
        }
    }

    protected void cancelRequests() {
        // Cancels through the same client family the sync flag selected in sendRequest.
        if (mIsSyncHttp)
            mRequestManager.cancelSyncRequest();
        else
            mRequestManager.cancelRequest();
    }

    /**
     * Used before reusing an instance for a new request: drops every earlier header except a fresh
     * Action and re-captures the machine GUID for the error checks.
     */
    public void resetHeaders(String apiName) {
        mRequestingForGUIDof = mMachineInfo.getMchGUID();
        headers = new LinkedHashMap<String, String>();
        headers.put("Action", apiName);
    }

    /**
     * The service's root: the system property gcloud.intelli.url where it is set (a server on this
     * machine), else the app's own server.
     */
    public static String getRootUrl() {
        // Trailing slashes are stripped so the join with BASE_URL has a single slash; for example,
        // a property ending in // loses both before the path is appended.
        return System.getProperty("gcloud.intelli.url", "https://gcloud.service.example").replaceAll("/+$", "");
    }

    public static String getUrl(Context context) {
        return getRootUrl() + BASE_URL;
    }

    public static String getUrl() {
        return getRootUrl() + BASE_URL;
    }

    protected void handlerServerErrors(ServerResponse response) {
        // True when the GUID captured for this request is still the machine's current one; the
        // machine-suspended and machine-deleted codes act only then, so a response for a different
        // machine does not mark this one.
        boolean bLocallyChanged = mRequestingForGUIDof.equals(mMachineInfo.getMchGUID());
        switch (response.getServerErrorCode()) {
            case 2002:
                // Show Notification Account Expired
                if (mAccountInfo.getAccountStatus() != AccountStatus.ACCOUNT_EXPIRED) {
                    new G9NotificationManager(mcContext).vShowNotification(Enumeration.NotificationType.AccountExpired);
                    mAccountInfo.setAccountStatus(AccountStatus.ACCOUNT_EXPIRED);

                    // Sign out unless the plan is the Home plan
                    if (mPlanInfoUtil.getPlanType() != Enumeration.AccountType.Home) {
                        AppUtil.clearAppData(mcContext, mG9Log, Enumeration.ForceLogoutReason.ACCOUNT_EXPIRED);
                        sendRestartAppMessage(mcContext);
                    }
                }
                break;
            case 2003:
                // Sign out and restart
                AppUtil.clearAppData(mcContext, mG9Log, Enumeration.ForceLogoutReason.ACCOUNT_SUSPENDED);
                sendRestartAppMessage(mcContext);
                // The notification is shown after the data has been cleared and the restart
                // broadcast sent.
                new G9NotificationManager(mcContext).vShowNotification(Enumeration.NotificationType.AccountSuspended);
                break;
            case 2004:
                // Show Notification Quota Exceeded
            case 2010:
            // 2004 falls through into these cases; all three mark storage full and quota exceeded,
            // but only 2004 and 2010 show a notification, so 2011 updates the stored status
            // silently.
            case 2011:
                mAccountInfo.setAccountStatus(AccountStatus.STORAGE_FULL);
                mUserInfo.setUsrUserStatus(UserInfoUtil.UserStatus.UserQuotaExceeded);
                if (response.getServerErrorCode() == 2010 || response.getServerErrorCode() == 2004)
                    new G9NotificationManager(mcContext).vShowNotification(Enumeration.NotificationType.QuotaExceeded);
                break;
            case 2006:
            case 2007:
            case 2034:
            case 2064:
                // Credential errors sign out only a logged-in user; with nobody logged in, nothing
                // changes.
                if (AppUtil.isLoggedInUser(mcContext)) {
                    mG9Log.Log("SignOut Requested by a Server Response due to invalid credentials");
                    AppUtil.clearAppData(mcContext, mG9Log, Enumeration.ForceLogoutReason.INVALID_EMAIL);
                    mG9Log.Log("SignOut Completed, Restarting App");
                    new G9NotificationManager(mcContext).vShowNotification(Enumeration.NotificationType.CredintialsChanged);
                    sendRestartAppMessage(mcContext);
                    return;
                }

                break;
            case 2005:
                // Sign out and restart
                if (!AppUtil.isLoggedInUser(mcContext)) {
                    AppUtil.clearAppData(mcContext, mG9Log, Enumeration.ForceLogoutReason.USER_SUSPENDED);
                } else {
                    mUserInfo.setUsrUserStatus(UserInfoUtil.UserStatus.UserSuspended);
                    new G9NotificationManager(mcContext).vShowNotification(Enumeration.NotificationType.UserSuspended);
                    AppUtil.clearAppData(mcContext, mG9Log, Enumeration.ForceLogoutReason.USER_SUSPENDED);
                    sendRestartAppMessage(mcContext);
                }
                break;
            case 2055:
                // Deleted user gets the same sign-out sequence as the credential codes, again only
                // when logged in.
                if (AppUtil.isLoggedInUser(mcContext)) {
                    mG9Log.Log("SignOut Requested by a Server Response due to user deleted status");
                    AppUtil.clearAppData(mcContext, mG9Log, Enumeration.ForceLogoutReason.DELETED_USER);
                    mG9Log.Log("SignOut Completed, Restarting App");
                    new G9NotificationManager(mcContext).vShowNotification(Enumeration.NotificationType.CredintialsChanged);
                    sendRestartAppMessage(mcContext);
                }
                break;
            case 2013:
                // Turns off backup activation for this device without signing out.
                SharedPrefUtil.setIsCurrentDeviceBackupActivated(mcContext, false);
                mG9Log.Log("Server responded with MachineGUIDNotSent");
                break;
            case 2012:
                if (bLocallyChanged) {
                    // The notification shows only on the change into MACHINE_SUSPENDED, not on
                    // repeated responses.
                    if (mAccountInfo.getAccountStatus() != AccountStatus.MACHINE_SUSPENDED)
                        new G9NotificationManager(mcContext).vShowNotification(Enumeration.NotificationType.MachineSuspended);
                    mAccountInfo.setAccountStatus(AccountStatus.MACHINE_SUSPENDED);
                }
                break;
            case 2030:
            case 2032:
                // Sets the same stored statuses as the quota codes above.
                mAccountInfo.setAccountStatus(AccountStatus.STORAGE_FULL);
                mUserInfo.setUsrUserStatus(UserInfoUtil.UserStatus.UserQuotaExceeded);
                if (response.getServerErrorCode() == 2010 || response.getServerErrorCode() == 2004)
                    new G9NotificationManager(mcContext).vShowNotification(Enumeration.NotificationType.QuotaExceeded);
                break;
            case 2031:
                mUserInfo.setUsrUserStatus(UserInfoUtil.UserStatus.UserColdQuotaExceeded);
                break;
            case 2038:
                mUserInfo.setUsrUserStatus(UserInfoUtil.UserStatus.CountryNotSupportedError);
                break;
            case 2040:
                mUserInfo.setUsrUserStatus(UserInfoUtil.UserStatus.FreeUserNotSignup);
                break;
            case 2039:
                mUserInfo.setUsrUserStatus(UserInfoUtil.UserStatus.FreeUserNotSubscribed);
                break;
            case 2015:
                if (bLocallyChanged) {
                    // As with 2012, the notification shows only on the change into
                    // MACHINE_DELETED.
                    if (mAccountInfo.getAccountStatus() != AccountStatus.MACHINE_DELETED)
                        new G9NotificationManager(mcContext).vShowNotification(Enumeration.NotificationType.MachineDeleted);
                    mAccountInfo.setAccountStatus(AccountStatus.MACHINE_DELETED);
                }
                break;
            case 2072:
                mG9Log.Log("Received Error: BlockedIPAddress ");
                // The notification is shown even when nobody is logged in; only a logged-in user
                // is signed out and restarted.
                new G9NotificationManager(mcContext).vShowNotification(Enumeration.NotificationType.BlockedIPAddress);
                if (AppUtil.isLoggedInUser(mcContext)) {
                    AppUtil.clearAppData(mcContext, mG9Log, Enumeration.ForceLogoutReason.BlockedIPAddress);
                    sendRestartAppMessage(mcContext);
                }
                break;
            case 2049: // restrict the user to search only
                mUserInfo.setUsrSearchOnly(true);
                break;
            case 2044:
                mUserInfo.setUsrUserStatus(UserInfoUtil.UserStatus.UserOCRQuotaExceeded);
                break;
            // these codes leave the stored statuses untouched
            case 2035:
            case 2051:
            case 2054:
                break;
            default:
                // Any code not listed in this switch clears both stored statuses back to NOT_SET.
                mAccountInfo.setAccountStatus(AccountStatus.NOT_SET);
                mUserInfo.setUsrUserStatus(UserInfoUtil.UserStatus.NOT_SET);
                break;
        }
    }

    private void sendRestartAppMessage(Context context) {
        // Sent through LocalBroadcastManager, so only receivers registered with it inside this
        // app's process get it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent(RestartAppBroadCastIntent));
    }

    public void addToPendingRequests(Enumeration.PendingRequestType pendingRequestType, JSONObject requestBody) {
        // Saves the current headers and the body text as a pending request of the given type
        // through DataStorage.
        PendingRequestObject pendingRequestObject = new PendingRequestObject(pendingRequestType, headers, requestBody.toString());
        new DataStorage(mcContext).addPendingRequest(mcContext, pendingRequestObject);
    }

    public void addToPendingRequests(Enumeration.PendingRequestType pendingRequestType, String requestBody) {
        // Same as the JSONObject overload, with the body already given as a string.
        PendingRequestObject pendingRequestObject = new PendingRequestObject(pendingRequestType, headers, requestBody.toString());
        new DataStorage(mcContext).addPendingRequest(mcContext, pendingRequestObject);
    }
}
