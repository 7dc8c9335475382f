/*
 * Lists devices by display name, one striped text row per filter in the list it is given.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.customviews.BottomMenu.MachineFilter;
import com.thair.customviews.bottommenufilters.Filter;

import java.util.ArrayList;
import java.util.List;

public class AllDevicesAdapter extends RecyclerView.Adapter<AllDevicesAdapter.ViewHolder>{

    private ArrayList<Filter> mSmartPhoneList;
    private Context mContext;

    public AllDevicesAdapter(List<Filter> mSmartPhoneList,Context context)
    {
        // The cast needs an ArrayList, else ClassCastException; each element must also be a
        // MachineFilter for binding.
        this.mSmartPhoneList = (ArrayList<Filter>) mSmartPhoneList;
        this.mContext = context;
    }
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mSmartPhoneName;

        public ViewHolder(View row)
        {
            super(row);
            mSmartPhoneName = (TextView) row.findViewById(R.id.deviceName);
        }

    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View row = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.all_devices_item, viewGroup, false);

        ViewHolder pvh = new ViewHolder(row);

        return pvh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        // Even positions get the light background and odd ones transparent, set both ways since
        // rows are recycled: positions 0 and 2 are shaded, 1 and 3 are not.
        if(position%2 == 0)
            viewHolder.mSmartPhoneName.setBackgroundColor(Color.parseColor("#f4f4f6"));
        else
            viewHolder.mSmartPhoneName.setBackgroundColor(Color.TRANSPARENT);

        viewHolder.mSmartPhoneName.setText(((MachineFilter)mSmartPhoneList.get(position)).getMachineObject().getDisplayName());
    }

    @Override
    public int getItemCount() {
        return mSmartPhoneList.size();
    }


}
