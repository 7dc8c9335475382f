/*
 * Backs a device spinner from a private copy of the given device list. The closed spinner always
 * shows the device whose ID matches sDeviceId, whatever position is asked for. The drop-down shows
 * every device and checks the radio button of the matching one. A row's label is the nickname when
 * present, otherwise manufacturer and model, with the same_device string appended for the current
 * device. The current device also gets the "selected" phone or tablet image.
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

public class SpinnerDevicesAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<DeviceInfo> arDeviceInfo;
    private LayoutInflater inflater;
    private String sDeviceId;

    public SpinnerDevicesAdapter(Context context, ArrayList<DeviceInfo> deviceInfo, String sDeviceId) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        // Copying the list means later changes to the caller's list do not reach the adapter.
        this.arDeviceInfo = new ArrayList<>(deviceInfo);
        this.sDeviceId = sDeviceId;
    }

    @Override
    public int getCount() {
        return arDeviceInfo.size();
    }

    @Override
    public DeviceInfo getItem(int position) {
        return arDeviceInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The closed view inflates a fresh row on every call and ignores convertView; its radio
        // button is hidden because it only matters in the drop-down.
        final View Row = inflater.inflate(R.layout.devices2_row, parent, false);

        ImageView ivDevice = (ImageView) Row.findViewById(R.id.ivDevice);
        TextView tvDeviceModel = (TextView) Row.findViewById(R.id.tvDeviceModel);
        RadioButton rbRadio = (RadioButton) Row.findViewById(R.id.rbRadio);

        rbRadio.setVisibility(View.GONE);

        // show the selected device, falling back to the first one
        DeviceInfo curFile = arDeviceInfo.get(0);

        for (DeviceInfo device : arDeviceInfo) {
            if (device.getDeviceID().equals(sDeviceId)) {
                curFile = device;
            }
        }

        String deviceText = "";
        // The current device, as reported by getThisDevice, gets the same_device suffix and the
        // selected artwork. Other devices get the plain phone or tablet image.
        if (curFile.getThisDevice()) {
            if (GSUtilities.isNullOrEmpty(curFile.getNickname())) {
                deviceText = curFile.getManufacturer() + " " + curFile.getModelNumber() + " "
                        + mContext.getString(R.string.same_device);
            } else {
                deviceText = curFile.getNickname() + " " + mContext.getString(R.string.same_device);
            }
            if (curFile.isTablet()) {
                ApplicationImages.setImageBitmap(ivDevice, R.raw.data_selection_tablet_selected, mContext);
            } else {
                ApplicationImages.setImageBitmap(ivDevice, R.raw.data_selection_phone_selected, mContext);
            }
        } else {

            if (GSUtilities.isNullOrEmpty(curFile.getNickname())) {
                deviceText = curFile.getManufacturer() + " " + curFile.getModelNumber();
            } else {
                deviceText = curFile.getNickname();
            }
            if (curFile.isTablet()) {
                ApplicationImages.setImageBitmap(ivDevice, R.raw.data_selection_tablet, mContext);
            } else {
                ApplicationImages.setImageBitmap(ivDevice, R.raw.data_selection_phone, mContext);
            }
        }

        tvDeviceModel.setText(deviceText);

        return Row;

    }

    /**
     * Unlike getView, this binds the item at the given position and reuses convertView through a
     * ViewHolder, so each visible field is reset on every call.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.devices2_row, parent, false);
            holder = new ViewHolder();
            holder.ivDevice = (ImageView) convertView.findViewById(R.id.ivDevice);
            holder.tvDeviceModel = (TextView) convertView.findViewById(R.id.tvDeviceModel);
            holder.rbRadio = (RadioButton) convertView.findViewById(R.id.rbRadio);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DeviceInfo curFile = arDeviceInfo.get(position);
        String deviceText = "";

        if (curFile.getThisDevice()) {
            if (GSUtilities.isNullOrEmpty(curFile.getNickname())) {
                deviceText = curFile.getManufacturer() + " " + curFile.getModelNumber() + " "
                        + mContext.getString(R.string.same_device);
            } else {
                deviceText = curFile.getNickname() + " " + mContext.getString(R.string.same_device);
            }
            if (curFile.isTablet()) {
                ApplicationImages.setImageBitmap(holder.ivDevice, R.raw.data_selection_tablet_selected, mContext);
            } else {
                ApplicationImages.setImageBitmap(holder.ivDevice, R.raw.data_selection_phone_selected, mContext);
            }
        } else {

            if (GSUtilities.isNullOrEmpty(curFile.getNickname())) {
                deviceText = curFile.getManufacturer() + " " + curFile.getModelNumber();
            } else {
                deviceText = curFile.getNickname();
            }
            if (curFile.isTablet()) {
                ApplicationImages.setImageBitmap(holder.ivDevice, R.raw.data_selection_tablet, mContext);
            } else {
                ApplicationImages.setImageBitmap(holder.ivDevice, R.raw.data_selection_phone, mContext);
            }
        }

        holder.tvDeviceModel.setText(deviceText);

        // Exactly one row is checked when device IDs are unique, and the radio state is set in
        // both branches because the holder is reused.
        if (sDeviceId.equals(curFile.getDeviceID())) {
            holder.rbRadio.setChecked(true);
        } else {
            holder.rbRadio.setChecked(false);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView ivDevice;
        TextView tvDeviceModel;
        RadioButton rbRadio;
    }

}
