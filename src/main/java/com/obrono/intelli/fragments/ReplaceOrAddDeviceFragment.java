package com.obrono.intelli.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.InitialWizardActivity;
import com.obrono.intelli.base.BaseFragment;

/**
 * Initial wizard step when the account has other active devices: this device either replaces
 * one of them or is added as a new one; adding past the plan's allowed devices shows the
 * exceeded-devices view (Back in the wizard closes it).
 */
public class ReplaceOrAddDeviceFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_replace_or_add_device, container, false);
        final View choiceView = view.findViewById(R.id.replace_or_add_device_view);
        final View exceededView = view.findViewById(R.id.exceeded_devices_error_view);
        exceededView.setVisibility(View.GONE);
        view.findViewById(R.id.btn_replace_device).setOnClickListener(v -> wizard().replaceFragment(new ReplaceDeviceFragment()));
        view.findViewById(R.id.btn_add_new_device).setOnClickListener(v -> {
            long allowed = mPlanInfoUtil.getPlanAllowedMobiles();
            if (allowed == -1 || mAccountInfoUtil.getUsedMobilesCount() < allowed) {
                wizard().replaceFragment(new ActivateDeviceBackupFragment());
            } else {
                choiceView.setVisibility(View.GONE);
                exceededView.setVisibility(View.VISIBLE);
            }
        });
        view.findViewById(R.id.btn_exceeded_devices_replace).setOnClickListener(v -> wizard().replaceFragment(new ReplaceDeviceFragment()));
        return view;
    }

    private InitialWizardActivity wizard() {
        return (InitialWizardActivity) getActivity();
    }
}
