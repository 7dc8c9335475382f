package com.obrono.intelli.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.entities.RestoreObjects.MachineRB;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.zoolz_inteli_apis.ReplaceDevice_API;

import java.util.ArrayList;

/**
 * Initial wizard step: lists the account's active devices; the one picked is replaced by this
 * device on the server (ReplaceDevice_API), then the wizard starts over and resumes that device's
 * backup here.
 */
public class ReplaceDeviceFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_replace_device, container, false);
        ListView list = view.findViewById(R.id.lv_replace_device_machines);
        final ArrayList<MachineRB> machines = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (MachineRB machine : DataStorage.readMachineList(mContext).values()) {
            if (machine.getStatus() == Enumeration.MachineStatus.Active) {
                machines.add(machine);
                names.add(AppUtil.isNullOrEmpty(machine.getMachineNickName()) ? machine.getmComputerName() : machine.getMachineNickName());
            }
        }
        list.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, v, position, id) -> replaceDevice(machines.get(position)));
        return view;
    }

    private void replaceDevice(MachineRB machine) {
        vShowProgressDialog(getString(R.string.general_please_wait), false);
        new ReplaceDevice_API(mContext).setHeaderParameters(machine.getMachineGUID()).setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                vRemoveProgressDialog();
                if (isAdded()) {
                    getActivity().recreate();
                }
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                vRemoveProgressDialog();
                showToast(response.getErrorMsg() != null ? response.getErrorMsg() : getString(R.string.general_GeneralError_msg));
            }
        }).sendRequest();
    }
}
