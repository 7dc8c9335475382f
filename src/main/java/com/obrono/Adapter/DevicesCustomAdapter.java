/*
 * Lists devices as radio-style rows, each showing a display name, its last activity date and a
 * phone or tablet icon. A row's radio button is checked when its device ID matches the one given
 * to setSelectedDevice. getView reads that selected device for every row, so setSelectedDevice has
 * to be called before the list first draws. The adapter keeps its own copy of the list, so later
 * additions or removals in the caller's list are not seen.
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DevicesCustomAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<DeviceInfo> arDeviceInfo;
	private DeviceInfo selectedDevice;

	public DevicesCustomAdapter(Context mContext,
			ArrayList<DeviceInfo> arDeviceInfo) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		// A shallow copy: the list is new, but the DeviceInfo objects are shared with the caller.
		this.arDeviceInfo = new ArrayList<DeviceInfo>(arDeviceInfo);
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

		ViewHolder holder;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.device_row, parent, false);

			holder = new ViewHolder();

			holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);

			holder.txtDeviceModel = (TextView) convertView
					.findViewById(R.id.txtDeviceModel);

			holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);

			holder.rbRadio = (RadioButton) convertView
					.findViewById(R.id.rbRadio);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		DeviceInfo device = getItem(position);

		// The nickname wins when it is non-empty; otherwise manufacturer and model number are
		// joined with a space.
		String deviceModel = device.getNickname();

		if (GSUtilities.isNullOrEmpty(deviceModel))

			deviceModel = device.getManufacturer() + " "
					+ device.getModelNumber();

		// Only the first character is upper-cased, so "my tab" becomes "My tab"; the fallback name
		// always has at least its space, so substring(0, 1) has a character to take.
		deviceModel = deviceModel.substring(0, 1).toUpperCase()
				+ deviceModel.substring(1);

		holder.txtDeviceModel.setText(deviceModel);

		holder.txtDate.setText(getActivityDate(GSUtilities
				.sGetTimeStampFromFiletime(device.getLastActivityDate())));

		// Icons are set in every branch so a recycled row never keeps another device's icon.
		if (device.getThisDevice()) {

			if (device.isTablet()) {

				ApplicationImages.setImageBitmap(holder.ivIcon,
						R.raw.data_selection_tablet_selected, mContext);
			} else {
				ApplicationImages.setImageBitmap(holder.ivIcon,
						R.raw.data_selection_phone_selected, mContext);
			}

		} else {

			if (device.isTablet()) {
				ApplicationImages.setImageBitmap(holder.ivIcon,
						R.raw.data_selection_tablet, mContext);

			} else {
				ApplicationImages.setImageBitmap(holder.ivIcon,
						R.raw.data_selection_phone, mContext);
			}

		}

		// IDs are compared rather than objects, so the selection still matches when selectedDevice
		// is a different DeviceInfo for the same device; both states are set because rows are
		// recycled.
		if (selectedDevice.getDeviceID().equals(device.getDeviceID())) {
			holder.rbRadio.setChecked(true);
		} else
			holder.rbRadio.setChecked(false);
		return convertView;
	}

	/** Declare all UI components of this screen */
	private class ViewHolder {
		ImageView ivIcon;
		TextView txtDeviceModel;
		TextView txtDate;
		RadioButton rbRadio;
	}

	/**
	 * Method used to get last activity date
	 * 
	 * @param timestamp
	 *            last activity timestamp
	 * @return last activity date
	 */
	private String getActivityDate(long timestamp) {
		// The result is last_activity_text, then ": ", then a space and the date as two-digit day,
		// short month name and four-digit year, so two spaces fall before the date. The month name
		// follows the default locale and the time the default time zone.
		Calendar c = Calendar.getInstance();
		String date;
		c.setTimeInMillis(timestamp);
		final String format = "dd-MMM-yyyy";
		final DateFormat dFormat = new SimpleDateFormat(format);
		date = " " + dFormat.format(c.getTime());
		return mContext.getString(R.string.last_activity_text) + ": " + date;
	}

	/**
	 * Only stores the device; the change shows once the list redraws.
	 */
	public void setSelectedDevice(DeviceInfo selectedDevice) {
		this.selectedDevice = selectedDevice;
	}

}
