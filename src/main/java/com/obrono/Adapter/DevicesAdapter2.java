/*
 * Backs a device list with one row per DeviceInfo, each showing a phone or tablet icon, a display
 * name and a radio button. The constructor copies the given list, so later changes to the caller's
 * list are not seen here. The selected device is read from a shared AtomicReference each time a
 * row is drawn, and the row whose device ID equals it is checked. The caller changes the selection
 * by setting that reference and refreshing the list.
 */
package com.obrono.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obrono.Entity.ApplicationImages;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class DevicesAdapter2 extends BaseAdapter {
    private LayoutInflater inflater;
    private Context mContext;

    private ArrayList<DeviceInfo> arDeviceInfo;
    /**
     * Shared with the caller and must hold a non-null ID whenever rows are drawn, because getView
     * calls equals on its value.
     */
    private AtomicReference<String> atomicDeviceId;

    public DevicesAdapter2(Context context, ArrayList<DeviceInfo> CatData, AtomicReference<String> atomicDeviceId)
    {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.arDeviceInfo = new ArrayList<>(CatData);
        this.atomicDeviceId = atomicDeviceId;
    }

    public int getCount() {
        return arDeviceInfo.size();
    }

    public DeviceInfo getItem(int position) {
        return arDeviceInfo.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;

        // Rows are recycled: a layout is inflated and its views cached in a ViewHolder tag only
        // when no old row is passed in.
        if (view == null) {
            view = inflater.inflate(R.layout.devices2_row, parent, false); // get you row
            holder = new ViewHolder();
            holder.ivDevice = (ImageView) view.findViewById(R.id.ivDevice);
            holder.tvDeviceModel = (TextView) view.findViewById(R.id.tvDeviceModel);
            holder.rbRadio = (RadioButton) view.findViewById(R.id.rbRadio);

            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        DeviceInfo deviceInfo = arDeviceInfo.get(position);
        String sDeviceName = "";// Name of the Device

        // The current device gets the "same device" suffix and the selected-style icon, and other
        // devices get plain icons. In both cases a blank nickname falls back to the manufacturer
        // and model number joined by a space.
        if (deviceInfo.getThisDevice()) { // Get the same device info

            if (GSUtilities.isNullOrEmpty(deviceInfo.getNickname()))
                sDeviceName = deviceInfo.getManufacturer() + " " + deviceInfo.getModelNumber() + " " + mContext.getString(R.string.same_device);
            else
                sDeviceName =deviceInfo.getNickname()	+ " " + mContext.getString(R.string.same_device);

            if(deviceInfo.isTablet())
                ApplicationImages.setImageBitmap(holder.ivDevice, R.raw.data_selection_tablet_selected, mContext);
            else
                ApplicationImages.setImageBitmap(holder.ivDevice, R.raw.data_selection_phone_selected, mContext);

        } else {
            if (GSUtilities.isNullOrEmpty(deviceInfo.getNickname()))
                sDeviceName = deviceInfo.getManufacturer() + " " + deviceInfo.getModelNumber();
            else
                sDeviceName = deviceInfo.getNickname();

            if(deviceInfo.isTablet())
                ApplicationImages.setImageBitmap(holder.ivDevice, R.raw.data_selection_tablet, mContext);
            else
                ApplicationImages.setImageBitmap(holder.ivDevice, R.raw.data_selection_phone, mContext);
        }

        //Set the device Name
        holder.tvDeviceModel.setText(sDeviceName);

        // Check the radio button of the selected device
        if(atomicDeviceId.get().equals(deviceInfo.getDeviceID())){
            // Both states are set explicitly because a recycled row keeps the check state of the
            // row it showed last.
            holder.rbRadio.setChecked(true);
        }else
            holder.rbRadio.setChecked(false);

        return view;
    }

    private class ViewHolder {
        TextView tvDeviceModel;
        ImageView ivDevice;
        RadioButton rbRadio;

    }
}
