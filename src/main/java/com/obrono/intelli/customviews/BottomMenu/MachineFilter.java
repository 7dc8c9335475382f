/*
 * Describes one machine entry in the bottom menu: a row with an icon resource, the machine's
 * display name, a check mark for the selected state and a round coloured backdrop.
 * onCreateFilterViewHolder inflates the machine layout, and onBindFilterViewHolder copies resID,
 * machineObject and the colour from getColorId into it, so setResID and setMachineObject must be
 * called before binding. The machine type and the isMachineSelected flag are stored for callers
 * and are not read during binding.
 */
package com.obrono.intelli.customviews.BottomMenu;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverMachineObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.thair.customviews.bottommenufilters.Filter;
import com.thair.customviews.bottommenufilters.FilterViewHolder;

public class MachineFilter extends Filter {

    private int resID;
    private G9DiscoverMachineObject machineObject;
    private boolean isMachineSelected;
    private String backgroundColor;
    private Enumeration.MachineType machineType;

    public static FilterViewHolder onCreateFilterViewHolder(Context context, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(R.layout.machine_filter_layout, parent, false);
        return new MachineGroupFilterViewHolder(view);
    }

    @Override
    public void onBindFilterViewHolder(Context context, FilterViewHolder holder, int position) {

        // Only holders made by this class's onCreateFilterViewHolder can be cast here.
        MachineGroupFilterViewHolder machineGroupFilterViewHolder = (MachineGroupFilterViewHolder) holder;

        // resID is 0 until setResID is called.
        machineGroupFilterViewHolder.img_filter.setImageResource(getResId());
        // Requires setMachineObject to have been called; a null machine object throws here.
        machineGroupFilterViewHolder.machine_name.setText(machineObject.getDisplayName());

        if (isSelectedFilter())
            machineGroupFilterViewHolder.item_checked_icon.setVisibility(View.VISIBLE);
        else
            machineGroupFilterViewHolder.item_checked_icon.setVisibility(View.GONE);

        // mutate() gives this row its own copy of the round background, so the colour set below
        // does not tint every other view that uses the same drawable resource.
        machineGroupFilterViewHolder.machine_icon_layout.setBackground(ContextCompat.getDrawable(context, R.drawable.round_machine_background).mutate());
        // The cast assumes round_machine_background is a shape drawable, which inflates to a
        // GradientDrawable.
        GradientDrawable shape = (GradientDrawable) machineGroupFilterViewHolder.machine_icon_layout.getBackground();
        shape.setColor(getColorId());
        machineGroupFilterViewHolder.machine_icon_layout.setBackground(shape);

    }

    @Override
    public View addHeaderView(Context context) {
        return null;
    }

    @Override
    public View addErrorView(Context context) {
        View errorView = LayoutInflater.from(context).inflate(R.layout.filter_error_view, null);
        TextView tv_filter_error_view = (TextView) errorView.findViewById(R.id.tv_filter_error_view);
        tv_filter_error_view.setText(getErrorViewText());
        return errorView;
    }

    @Override
    public View addEmptyView(Context context) {
        View emptyView = LayoutInflater.from(context).inflate(R.layout.filter_empty_view, null);
        TextView tv_filter_empty_view = (TextView) emptyView.findViewById(R.id.tv_filter_empty_view);
        tv_filter_empty_view.setText(getEmptyViewText());
        return emptyView;
    }

    @Override
    public int getViewType() {
        // Machine rows report view type 5.
        return 5;
    }

    public void setResID(int resID) {
        this.resID = resID;
    }

    public int getResId() {
        return resID;
    }

    public G9DiscoverMachineObject getMachineObject() {
        return machineObject;
    }

    public void setMachineObject(G9DiscoverMachineObject machineObject) {
        this.machineObject = machineObject;
    }

    public boolean getIsMachineSelected() {
        return isMachineSelected;
    }

    public void setIsMachineSelected(boolean isMachineSelected) {
        this.isMachineSelected = isMachineSelected;

    }

    public Enumeration.MachineType getMachineType() {
        return machineType;
    }

    public void setMachineType(Enumeration.MachineType machineType) {
        this.machineType = machineType;
    }

    private static class MachineGroupFilterViewHolder extends FilterViewHolder {

        ImageView img_filter;
        ImageView item_checked_icon;
        RelativeLayout machine_icon_layout;
        TextView machine_name;

        public MachineGroupFilterViewHolder(View itemView) {
            super(itemView);
            // viewFilter is the FilterViewHolder field for the whole row.
            viewFilter = itemView;
            img_filter = (ImageView) itemView.findViewById(R.id.img_filter);
            item_checked_icon = (ImageView) itemView.findViewById(R.id.item_checked_icon);
            machine_name = (TextView) itemView.findViewById(R.id.machine_name);
            machine_icon_layout = (RelativeLayout) itemView.findViewById(R.id.machine_icon_layout);
        }
    }

}
