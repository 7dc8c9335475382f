package com.obrono.intelli.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.activities.InitialWizardActivity;
import com.obrono.intelli.activities.InitialWizardListener;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.ActivateDevice_API;

/**
 * Initial wizard step for a new device: activates its backup on the server (ActivateDevice_API)
 * and goes on to the data selections, or skips to the dashboard without backup.
 */
public class ActivateDeviceBackupFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activate_device_backup, container, false);
        Button activate = view.findViewById(R.id.btn_activate_device_backup);
        Button skip = view.findViewById(R.id.btn_skip_device_backup);
        activate.setOnClickListener(v -> activateDevice());
        skip.setOnClickListener(v -> skipActivation());
        return view;
    }

    private void activateDevice() {
        vShowProgressDialog(getString(R.string.general_please_wait), false);
        new ActivateDevice_API(mContext).setHeaderParameters().setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                vRemoveProgressDialog();
                SharedPrefUtil.setIsCurrentDeviceBackupActivated(mContext, true);
                if (isAdded()) {
                    ((InitialWizardActivity) getActivity()).replaceFragment(new DataSelectionsFragment());
                }
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                vRemoveProgressDialog();
                showToast(response.getErrorMsg() != null ? response.getErrorMsg() : getString(R.string.general_GeneralError_msg));
            }
        }).sendRequest();
    }

    private void skipActivation() {
        if (getActivity() instanceof InitialWizardListener) {
            ((InitialWizardListener) getActivity()).onFinishInitialWizard(false, () -> {
                SharedPrefUtil.setUserRegistrationStatus(mContext, Enumeration.UserRegistrationStatus.LoggedIn);
                if (!DashboardActivity.isActivityRunning) {
                    startActivity(new Intent(mContext, DashboardActivity.class));
                }
            });
        }
    }
}
