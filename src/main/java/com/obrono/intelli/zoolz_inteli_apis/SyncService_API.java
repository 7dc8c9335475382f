/*
 * Sends a POST request whose parameters travel only in headers. On authorization failures, it
 * marks the matching linked cloud service as disconnected and notifies the app.
 * setHeaderParameters stores the chosen machine subtype, which handleFailedResponse later maps to
 * a service type.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.box.androidsdk.content.models.BoxSession;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.entities.ServicesSDK.BasesServicesUtils;
import com.obrono.intelli.enumerations.Enumeration;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

public class SyncService_API extends BaseZoolzAPIs {

    String xmlBody = "";
    Context mContext;
    Enumeration.MachineSubType selectedMachineSubType;

    public SyncService_API(Context context) {
        super(context, "SyncService", RequestManager.SendResponseBroadcast.FALSE);
        mContext = context;
        apiRequestType = RequestTypes.POST;
    }

    /**
     * The subtype is sent as its ordinal in ServiceStatus, so the order of MachineSubType sets the
     * value sent. The same subtype is kept for the failure handler.
     */
    public SyncService_API setHeaderParameters(Enumeration.MachineSubType machineSubType) {

        addDefaultHeaders();

        selectedMachineSubType = machineSubType;
        addToHeaders("VersionProtocl", "10.4.8");
        addToHeaders("ServiceStatus", machineSubType.ordinal() + "");
        addToHeaders("IsNewStructure", "true");
        return this;
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {
        return super.handleSuccessResponse(response);
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse response) {
        // Only codes 2058 and 2059 get extra handling; any other code goes straight to the base
        // handler, which also runs after the special cases.
        int serverErrorCode = response.getServerErrorCode();
        //2058 Revoked 2059 NotAuthenticated
        if (serverErrorCode == 2058 || serverErrorCode == 2059) {
            BasesServicesUtils.ServiceType currentDisconnectedService = BasesServicesUtils.ServiceType
                    .getServiceTypeFromMachineStatus(selectedMachineSubType);
            // When no service maps to the subtype, nothing is marked, shown or broadcast.
            if (currentDisconnectedService != null) {
                BasesServicesUtils.setServiceDisconnected(mContext, currentDisconnectedService);

                // Toasts need an activity context; with any other context the service is still
                // marked disconnected and the broadcast still goes out.
                if (mContext instanceof BaseFragmentActivity) {
                    if (response.getServerErrorCode() == 2058) {
                        ((BaseFragmentActivity) mContext).showToast(mContext.getString(R.string.services_unlinked_error,
                                currentDisconnectedService.name()));
                    }
                    if (response.getServerErrorCode() == 2059) {
                        ((BaseFragmentActivity) mContext).showToast(mContext.getString(R.string.services_notAuthenticated_error,
                                currentDisconnectedService.name()));
                        // Only Box on code 2059 also logs out its SDK session.
                        if (currentDisconnectedService == BasesServicesUtils.ServiceType.Box) {
                            BoxSession session = new BoxSession(mContext);
                            session.logout();
                        }
                    }
                }
                // Runs after the disconnect has been recorded, for both error codes.
                sendServiceChangeUpdate();
            }
        }
        return super.handleFailedResponse(response);
    }

    private void sendServiceChangeUpdate() {
        // Local broadcast with the fixed action "services_changed_broadcast" and no extras.
        Intent intent = new Intent("services_changed_broadcast");
        LocalBroadcastManager.getInstance(mcContext).sendBroadcast(intent);
    }
}
