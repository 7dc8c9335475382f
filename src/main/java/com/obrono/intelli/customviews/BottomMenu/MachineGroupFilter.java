/*
 * Describes the machine group entry of the bottom menu, whose row shows an icon, a progress or
 * error badge that follows the loading state of its sub-filters, and a check mark.
 * onBindFilterViewHolder maps getSubFiltersState from Filter onto those two badge views. It shows
 * the check only after setAnyMachineSelected(true), a flag kept apart from Filter's own selected
 * state. The selected machine type array is stored for callers and is not read while binding.
 */
package com.obrono.intelli.customviews.BottomMenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.obrono.gcloudbackup.R;
import com.thair.customviews.bottommenufilters.Filter;
import com.thair.customviews.bottommenufilters.FilterViewHolder;

public class MachineGroupFilter extends Filter {

    private int resID;
    private int[] selectedMachineType;
    private boolean isAnyMachineSelected;

    public static FilterViewHolder onCreateFilterViewHolder(Context context, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(R.layout.machine_group_filter_layout, parent, false);
        return new MachineGroupFilterViewHolder(view);
    }

    @Override
    public void onBindFilterViewHolder(Context context, FilterViewHolder holder, int position) {
        // Only holders made by this class's onCreateFilterViewHolder can be cast here.
        MachineGroupFilterViewHolder machineGroupFilterViewHolder = (MachineGroupFilterViewHolder) holder;

        machineGroupFilterViewHolder.img_filter.setImageResource(getResId());

        // Each state sets both badges because a recycled row keeps its last visibility; success
        // and empty look alike, with both hidden, and any state not listed leaves the badges as
        // they were.
        switch (getSubFiltersState()) {
            case STATE_SUCCESS:
                machineGroupFilterViewHolder.machine_group_error_or_empty.setVisibility(View.GONE);
                machineGroupFilterViewHolder.machine_group_loading.setVisibility(View.GONE);
                break;
            case STATE_LOADING:
                machineGroupFilterViewHolder.machine_group_error_or_empty.setVisibility(View.GONE);
                machineGroupFilterViewHolder.machine_group_loading.setVisibility(View.VISIBLE);
                break;
            case STATE_EMPTY:
                machineGroupFilterViewHolder.machine_group_error_or_empty.setVisibility(View.GONE);
                machineGroupFilterViewHolder.machine_group_loading.setVisibility(View.GONE);
                break;
            case STATE_ERROR:
                // VectorDrawableCompat inflates the vector resource with the context's theme; a
                // new drawable is built on every bind in the error state.
                Drawable g9Err = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_close_red_24dp, context.getTheme());
                machineGroupFilterViewHolder.machine_group_error_or_empty.setImageDrawable(g9Err);
                machineGroupFilterViewHolder.machine_group_error_or_empty.setVisibility(View.VISIBLE);
                machineGroupFilterViewHolder.machine_group_loading.setVisibility(View.GONE);
                break;
        }

        // Uses isAnyMachineSelected rather than isSelectedFilter, so the group row is checked
        // whenever a caller has set that flag, whatever its own selection.
        if (isAnyMachineSelected())
            machineGroupFilterViewHolder.item_checked_icon.setVisibility(View.VISIBLE);
        else
            machineGroupFilterViewHolder.item_checked_icon.setVisibility(View.GONE);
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
        // Machine group rows report view type 4.
        return 4;
    }

    public void setResID(int resID) {
        this.resID = resID;
    }

    public int getResId() {
        return resID;
    }

    /**
     * Varargs, so callers pass separate values or an array; the array reference is stored as
     * given, not copied.
     */
    public void setSelectedMachineType(int... selectedMachineType) {
        this.selectedMachineType = selectedMachineType;
    }

    public int[] getSelectedMachineType() {
        return selectedMachineType;
    }

    public boolean isAnyMachineSelected() {
        return isAnyMachineSelected;
    }

    public void setAnyMachineSelected(boolean anyMachineSelected) {
        isAnyMachineSelected = anyMachineSelected;
    }

    private static class MachineGroupFilterViewHolder extends FilterViewHolder {

        ImageView img_filter;
        ImageView item_checked_icon;
        ImageView machine_group_error_or_empty;
        ProgressBar machine_group_loading;

        public MachineGroupFilterViewHolder(View itemView) {
            super(itemView);
            img_filter = (ImageView) itemView.findViewById(R.id.img_filter);
            machine_group_error_or_empty = (ImageView) itemView.findViewById(R.id.machine_group_error_or_empty);
            machine_group_loading = (ProgressBar) itemView.findViewById(R.id.machine_group_loading);
            item_checked_icon = (ImageView) itemView.findViewById(R.id.item_checked_icon);

            this.viewFilter = itemView;
        }
    }
}
