/*
 * Lists the known devices in a dialog, marks the current one, lets the user tap another and
 * reports the choice when OK is pressed. The list is filled in onMaterialDialogBuildDone from
 * DeviceInfoUtil. Taps only change mDeviceInfoSelected and the adapter's highlight until OK passes
 * the choice to the listener.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrono.Adapter.DevicesCustomAdapter;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.gcloudbackup.R;
import com.rey.material.app.Dialog;

public class ShowAllDeviceDialog extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack, MaterialDialog.MaterialDialogBuildDone, AdapterView.OnItemClickListener {

    private ShowAllDeviceDialogCallBack mShowAllDeviceDialogCallBack;

    private DevicesCustomAdapter adapter;
    /**
     * Starts as the value given to setDeviceInfoSelected and is returned unchanged if the user
     * taps nothing.
     */
    private DeviceInfo mDeviceInfoSelected;

    public static ShowAllDeviceDialog newInstance(FragmentActivity activity) {
        return new ShowAllDeviceDialog(activity);
    }

    public ShowAllDeviceDialog(FragmentActivity activity) {
        super(activity);
    }

    public ShowAllDeviceDialog setDeviceInfoSelected(DeviceInfo deviceInfo) {
        this.mDeviceInfoSelected = deviceInfo;

        return this;
    }

    public ShowAllDeviceDialog setShowAllDeviceDialogCallBack(ShowAllDeviceDialogCallBack callBack) {
        this.mShowAllDeviceDialogCallBack = callBack;

        return this;
    }

    public ShowAllDeviceDialog build() {
        fillWidth();
        setTitle(R.string.new_device_title);
        setCustomView(R.layout.listview_layout, this);
        setPositiveAction(R.string.general_OK);
        setCallBack(this);
        super.build();

        return this;
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {
        // The device list is read each time the dialog's view is built, and the adapter is told
        // the starting selection so that row is marked from the first draw.
        adapter = new DevicesCustomAdapter(mContext, DeviceInfoUtil.getDevicesList(mContext));
        adapter.setSelectedDevice(mDeviceInfoSelected);

        ListView listView = (ListView) dialog.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DeviceInfo device = adapter.getItem(position);
        // Compares references, so tapping the object already selected skips the redraw; a
        // different object moves the highlight and refreshes the list.
        if (mDeviceInfoSelected != device) {
            mDeviceInfoSelected = device;
            adapter.setSelectedDevice(mDeviceInfoSelected);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPositiveActionClicked() {
        // The listener must be set before OK is pressed, since it is called without a check.
        mShowAllDeviceDialogCallBack.onDeviceSelected(mDeviceInfoSelected);
    }

    @Override
    public void onNegativeActionClicked() {
        //Nothing todo
    }

    public interface ShowAllDeviceDialogCallBack {
        void onDeviceSelected(DeviceInfo deviceInfoSelected);
    }
}
