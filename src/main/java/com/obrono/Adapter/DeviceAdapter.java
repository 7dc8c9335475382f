/*
 * Builds one list row per DeviceInfo, showing a display name, a phone or tablet icon, the creation
 * date and the used space. The row for the current device (getThisDevice) gets the selected
 * variant of the icon and the same_device text after its name; other rows get the plain icons. The
 * name is the nickname when there is one, otherwise manufacturer and model number. The adapter
 * holds the caller's list itself rather than a copy.
 */
package com.obrono.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.Entity.ApplicationImages;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.R;

import java.util.ArrayList;

public class DeviceAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private G9Utility oUtility;
	private ArrayList<DeviceInfo> arDeviceInfo;

	public DeviceAdapter(Context mContext,
						 ArrayList<DeviceInfo> arDeviceInfo) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		this.oUtility = new G9Utility(mContext);
		this.arDeviceInfo = arDeviceInfo;
	}

	@Override
	public int getCount() {
		return arDeviceInfo.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the DeviceInfo, so it equals getItemId's value.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {

			convertView = inflater
					.inflate(R.layout.multi_device_row, parent, false);

			holder = new ViewHolder();

			holder.ivDevice = (ImageView) convertView
					.findViewById(R.id.ivDevice);

			holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);

			holder.tvDeviceModel = (TextView) convertView
					.findViewById(R.id.tvDeviceModel);

			holder.tvLastBackup = (TextView) convertView
					.findViewById(R.id.tvLastBackup);

			holder.tvSize = (TextView) convertView.findViewById(R.id.tvSize);

			// The arrow image is the same for every row, so it is set once at inflation rather
			// than on each bind.
			ApplicationImages.setImageBitmap(holder.ivArrow,
					R.raw.data_selection_arrow_right, mContext);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		final DeviceInfo device = arDeviceInfo.get(position);

		final String deviceModel;

		// Every branch sets both the name and the icon, because a recycled row may have shown the
		// other kind of device before.
		if (device.getThisDevice()) {
			if (GSUtilities.isNullOrEmpty(device.getNickname())) {

				// Example: manufacturer Acme, model X1 and no nickname give "Acme X1 " followed by
				// the same_device string.
				deviceModel = device.getManufacturer() + " "
						+ device.getModelNumber() + " "
						+ mContext.getString(R.string.same_device);
			} else {
				deviceModel = device.getNickname() + " "
						+ mContext.getString(R.string.same_device);
			}

			if (device.isTablet()) {

				ApplicationImages.setImageBitmap(holder.ivDevice,
						R.raw.data_selection_tablet_selected, mContext);
			} else {
				ApplicationImages.setImageBitmap(holder.ivDevice,
						R.raw.data_selection_phone_selected, mContext);
			}
		} else {
			if (GSUtilities.isNullOrEmpty(device.getNickname())) {

				deviceModel = device.getManufacturer() + " "
						+ device.getModelNumber();
			} else {
				deviceModel = device.getNickname();
			}

			if (device.isTablet()) {

				ApplicationImages.setImageBitmap(holder.ivDevice,
						R.raw.data_selection_tablet, mContext);
			} else {
				ApplicationImages.setImageBitmap(holder.ivDevice,
						R.raw.data_selection_phone, mContext);
			}
		}

		// The created date arrives as a file time and GSUtilities turns it into text; no separator
		// is added after the label string.
		final String lastBackup = mContext
				.getString(R.string.multiDevice_CreatedDate)
				+ GSUtilities.sGetTimeFromFiletime(device.getCreatedDate());

		// getUsedSpace is a string; Long.parseLong throws NumberFormatException if it is null or
		// not a whole number, so the row cannot be drawn then.
		final String size = mContext.getString(R.string.dataSelection_Size)
				+ GSUtilities.formatSize(Long.parseLong(device.getUsedSpace()));
		holder.tvDeviceModel.setText(deviceModel);

		holder.tvLastBackup.setText(lastBackup);

		holder.tvSize.setText(size);

		return convertView;
	}

	/** Declare the all UI component of this Screen */
	private class ViewHolder {

		ImageView ivDevice;
		ImageView ivArrow;
		TextView tvDeviceModel;
		TextView tvLastBackup;
		TextView tvSize;
	}
}
