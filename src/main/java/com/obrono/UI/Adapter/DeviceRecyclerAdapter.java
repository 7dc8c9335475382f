/*
 * Binds a list of DeviceInfo into rows showing name, thumbnail, and a line with the creation date
 * and used size. The grid or list row layout is chosen once, at construction, from the isGrid flag
 * of the MyCloudActivity passed in. Each row keeps its DeviceInfo as a view tag, and a click reads
 * that tag back and hands it to the listener set through setOnDeviceSelected.
 */
package com.obrono.UI.Adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrono.Entity.DeviceInfo;
import com.obrono.UI.Activity.MyCloudActivity;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ImageLoaderUtil;
import com.obrono.gcloudbackup.R;
import com.rey.material.widget.TextView;

import java.util.ArrayList;

public class DeviceRecyclerAdapter extends RecyclerView.Adapter<DeviceRecyclerAdapter.DeviceViewHolder> {
    private ArrayList<DeviceInfo> arDeviceInfo;
    private LayoutInflater mInflater;
    private Context mContext;
    public OnDeviceSelected mOnDeviceSelected;
    private boolean isGrid;

    public interface OnDeviceSelected {
        void onDeviceSelected(DeviceInfo deviceInfo);
    }

    /**
     * The first context inflates rows and resolves strings; the third must be a MyCloudActivity,
     * or the cast throws ClassCastException, and its isGrid is read only here.
     */
    public DeviceRecyclerAdapter(Context mContext, ArrayList<DeviceInfo> arDeviceInfo, Context context) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        this.arDeviceInfo = arDeviceInfo;
        isGrid = ((MyCloudActivity) context).isGrid;
    }

    /**
     * Returns this for chaining; set it before any row can be clicked, since onClick calls the
     * listener directly.
     */
    public DeviceRecyclerAdapter setOnDeviceSelected(OnDeviceSelected callBack) {
        mOnDeviceSelected = callBack;
        return this;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is ignored, so every row uses the same layout for this adapter's lifetime.
        if (isGrid) {
            return new DeviceViewHolder(mInflater.inflate(R.layout.adapter_device_view_grid, viewGroup, false));
        } else {
            return new DeviceViewHolder(mInflater.inflate(R.layout.adapter_device_view, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder viewHolder, int position) {
        DeviceInfo device = arDeviceInfo.get(position);
        // If used space is not a number, the info line of this row is left empty.
        // getUsedSpace() is parsed as a long byte count.
        viewHolder
                .setTagDevice(device)
                .setName(device.getFullName(mContext))
                .setImageDevice(device.getDeviceThumbLarge(mContext));
        try {
            // The info text is the created-date label plus the formatted time, then ", ", then the
            // size label plus the formatted byte count.
            String lastBackup = mContext.getString(R.string.multiDevice_CreatedDate) + GSUtilities.sGetTimeFromFiletime(device.getCreatedDate());
            String size = mContext.getString(R.string.dataSelection_Size) + GSUtilities.formatSize(Long.parseLong(device.getUsedSpace()), true, true);
            viewHolder.setDeviceInfo(lastBackup + ", " + size);
        } catch (NumberFormatException e) {
            // Clearing the text stops a recycled row from showing the previous device's info.
            viewHolder.tvDeviceInfo.setText("");
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return arDeviceInfo.size();
    }

    /**
     * Inner, not static, so onClick can reach the adapter's listener.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView imgDevice;
        private final TextView tvDeviceName;
        private final TextView tvDeviceInfo;
        /**
         * Taken from the row view and used for image loading.
         */
        private Context mContext;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            imgDevice = (ImageView) itemView.findViewById(R.id.img_device);
            tvDeviceName = (TextView) itemView.findViewById(R.id.tv_device_name);
            tvDeviceInfo = (TextView) itemView.findViewById(R.id.tv_device_info);
            itemView.setOnClickListener(this);
        }

        public DeviceViewHolder setName(String name) {
            tvDeviceName.setText(GSUtilities.capitalizeFirstLetter(name));
            return this;
        }

        public DeviceViewHolder setDeviceInfo(String info) {
            tvDeviceInfo.setText(GSUtilities.capitalizeFirstLetter(info));
            return this;
        }

        public DeviceViewHolder setImageDevice(String url) {
            // Passes the URL together with the device icon resource to the image loader.
            ImageLoaderUtil.setImage(mContext, imgDevice, url, R.drawable.ic_perm_device_info_white_24dp);
            return this;
        }

        public DeviceViewHolder setTagDevice(DeviceInfo deviceInfo) {
            // R.string.item is only the tag key; onClick reads the tag back with the same key.
            itemView.setTag(R.string.item, deviceInfo);
            return this;
        }

        @Override
        public void onClick(View v) {
            DeviceInfo deviceInfo = (DeviceInfo) v.getTag(R.string.item);
            mOnDeviceSelected.onDeviceSelected(deviceInfo);
        }
    }
}
