/*
 * Offers a fixed list of external services as tappable rows, each with an icon, a name and a badge
 * marking whether that service is connected. fillServicesList builds the list once in the
 * constructor and includes Facebook only when AppUtil.aosCloudFlavor() is false, so the list holds
 * five or six entries. Tapping a row reports that row's ServiceType to the
 * OnServiceSelectedListener.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.entities.ServicesSDK.BasesServicesUtils;
import com.obrono.intelli.entities.ServicesSDK.ServicesObject;
import com.obrono.intelli.utility.AppUtil;

import java.util.ArrayList;

public class ServicesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ServicesObject> servicesObjects;
    private Context mContext;
    private LayoutInflater layoutInflater;
    private OnServiceSelectedListener onServiceSelectedListener;

    public ServicesRecyclerAdapter(Context context, OnServiceSelectedListener onServiceSelectedListener) {
        mContext = context;
        // The list is built only here, and no method in this class changes it later, so the item
        // count stays fixed for the adapter's life.
        fillServicesList(context);
        layoutInflater = LayoutInflater.from(context);
        this.onServiceSelectedListener = onServiceSelectedListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.services_recycler_item, parent, false);
        return new ServicesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ServicesObject servicesObject = servicesObjects.get(position);
        ServicesViewHolder viewHolder = (ServicesViewHolder) holder;
        viewHolder.imageView.setImageResource(servicesObject.getImageId());
        viewHolder.textView.setText(servicesObject.getName());
        // Connection state is queried on every bind, so the badge reflects the state at the last
        // bind; after connecting or disconnecting, the row has to be rebound to update.
        if (BasesServicesUtils.isServiceConnected(mContext, servicesObject.getServiceType())) {
            viewHolder.iv_service_connected.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_service_connected.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return servicesObjects.size();
    }


    public class ServicesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;
        TextView textView;
        ImageView iv_service_connected;

        public ServicesViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.service_item_image);
            textView = (TextView) itemView.findViewById(R.id.service_item_name);
            iv_service_connected = (ImageView) itemView.findViewById(R.id.iv_service_connected);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The row's current adapter position picks the service, and only its ServiceType is
            // passed on.
            onServiceSelectedListener.onServiceSelected(servicesObjects.get(getAdapterPosition()).getServiceType());
        }
    }

    private void fillServicesList(Context context) {
        servicesObjects = new ArrayList<ServicesObject>();
        // Row order follows insertion order: Facebook first when included, then Instagram, Google
        // Drive, Box, Dropbox and OneDrive.
        if (!AppUtil.aosCloudFlavor()) {
            ServicesObject facebook = new ServicesObject();
            facebook.setName(context.getString(R.string.name_facebook));
            facebook.setImageId(R.drawable.facebook_box);
            facebook.setServiceType(BasesServicesUtils.ServiceType.Facebook);
            servicesObjects.add(facebook);
        }

        ServicesObject instgram = new ServicesObject();
        instgram.setName(context.getString(R.string.name_instagram));
        instgram.setImageId(R.drawable.instgram_icon);
        instgram.setServiceType(BasesServicesUtils.ServiceType.Instagram);
        servicesObjects.add(instgram);

        ServicesObject googleDrive = new ServicesObject();
        googleDrive.setName(context.getString(R.string.GoogleDrive));
        googleDrive.setImageId(R.drawable.googledrive_icon);
        googleDrive.setServiceType(BasesServicesUtils.ServiceType.GoogleDrive);
        servicesObjects.add(googleDrive);

        ServicesObject box = new ServicesObject();
        box.setName(context.getString(R.string.name_box));
        box.setImageId(R.drawable.side_menu_box_icon);
        box.setServiceType(BasesServicesUtils.ServiceType.Box);
        servicesObjects.add(box);

        ServicesObject dropbox = new ServicesObject();
        dropbox.setName(context.getString(R.string.name_drop_box));
        dropbox.setImageId(R.drawable.dropbox_icon);
        dropbox.setServiceType(BasesServicesUtils.ServiceType.DropBox);
        servicesObjects.add(dropbox);

        ServicesObject oneDrive = new ServicesObject();
        oneDrive.setName(context.getString(R.string.name_one_drive));
        oneDrive.setImageId(R.drawable.onedrive_icon);
        oneDrive.setServiceType(BasesServicesUtils.ServiceType.OneDrive);
        servicesObjects.add(oneDrive);

    }

    /**
     * Receives the ServiceType of the tapped row; the listener is called without a null check, so
     * one must be supplied.
     */
    public interface OnServiceSelectedListener{
        void onServiceSelected(BasesServicesUtils.ServiceType serviceType);
    }
}
