/*
 * Represents one media-type entry in a bottom-menu filter list, holding a FileTypeFlags value and
 * a separator flag and drawing them onto a row view. The static onCreateFilterViewHolder inflates
 * the row and wraps it in the private holder. onBindFilterViewHolder casts the holder back to that
 * type, so it only works with holders made by that factory. The error and empty views take their
 * text from the base class getters. The two static getFilterDrawable overloads map a file type or
 * a machine type to an icon, falling back to a generic filter icon.
 */
package com.obrono.intelli.customviews.BottomMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.enumerations.Enumeration;
import com.thair.customviews.bottommenufilters.Filter;
import com.thair.customviews.bottommenufilters.FilterViewHolder;

public class MediaTypeFilter extends Filter {

    private boolean hasSeparator = false;
    /**
     * Must be set before binding, because a null value skips the All check and then fails in the
     * switch of getFilterDrawable.
     */
    private Enumeration.FileTypeFlags fileTypeFlags;

    @Override
    public View addErrorView(Context context) {
        // Inflated without a parent, so layout_ attributes on the layout's root element are not
        // applied.
        View errorView = LayoutInflater.from(context).inflate(R.layout.filter_error_view, null);
        TextView tv_error = (TextView) errorView.findViewById(R.id.tv_filter_error_view);
        tv_error.setText(getErrorViewText());
        return errorView;
    }

    @Override
    public View addEmptyView(Context context) {
        View emptyView = LayoutInflater.from(context).inflate(R.layout.filter_empty_view, null);
        TextView tv_empty = (TextView) emptyView.findViewById(R.id.tv_filter_empty_view);
        tv_empty.setText(getEmptyViewText());
        return emptyView;
    }

    public Enumeration.FileTypeFlags getFileTypeFlags() {
        return fileTypeFlags;
    }

    public void setFileTypeFlags(Enumeration.FileTypeFlags fileTypeFlags) {
        this.fileTypeFlags = fileTypeFlags;
    }

    public boolean isHasSeparator() {
        return hasSeparator;
    }

    public void setHasSeparator(boolean hasSeparator) {
        this.hasSeparator = hasSeparator;
    }

    @Override
    public View addHeaderView(Context context) {
        // This filter supplies no header view.
        return null;
    }

    @Override
    public int getViewType() {
        return 3;
    }

    public static FilterViewHolder onCreateFilterViewHolder(
            Context context, ViewGroup parent) {
        View layoutView = LayoutInflater.from(context)
                .inflate(R.layout.media_type_filter_layout, parent, false);
        return new MediaTypeFilterViewHolder(layoutView);
    }

    @Override
    public void onBindFilterViewHolder(Context context, FilterViewHolder viewHolder, int position) {
        // Throws ClassCastException if given a holder not created by onCreateFilterViewHolder.
        MediaTypeFilterViewHolder holder = (MediaTypeFilterViewHolder) viewHolder;

        // Visibility is set in both branches so a holder bound again never keeps an earlier
        // setting.
        if (this.hasSeparator) {
            holder.v_seperator.setVisibility(View.VISIBLE);
        }
        else {
            holder.v_seperator.setVisibility(View.GONE);
        }

        // All shows the disabled icon instead of the generic icon that getFilterDrawable's default
        // case would give.
        if (this.getFileTypeFlags() == Enumeration.FileTypeFlags.All) {
            holder.img_filter.setImageResource(R.drawable.ic_bottom_menu_filter_disable);
        }
        else {
            holder.img_filter.setImageResource(getFilterDrawable(this.getFileTypeFlags()));
        }

        if (isSelectedFilter()) {
            holder.item_checked_icon.setVisibility(View.VISIBLE);
        }
        else {
            holder.item_checked_icon.setVisibility(View.GONE);
        }
    }

    /**
     * Throws NullPointerException on null, since Java switches on an enum value; for example
     * Videos gives ic_bottom_menu_videos, and any flag without a case, All included, gives
     * ic_bottom_menu_filter.
     */
    public static int getFilterDrawable(Enumeration.FileTypeFlags fileTypeFlag) {
        int drawable;
        switch (fileTypeFlag) {
            case Photos:
                drawable = R.drawable.ic_bottom_menu_images;
                break;
            case Audio:
                drawable = R.drawable.ic_bottom_menu_audio;
                break;
            case Videos:
                drawable = R.drawable.ic_bottom_menu_videos;
                break;
            case Documents:
                drawable = R.drawable.ic_bottom_menu_documents;
                break;
            default:
                drawable = R.drawable.ic_bottom_menu_filter;
                break;
        }

        return drawable;
    }

    /**
     * Same mapping for machine types: PC, Mobile and Services get their own icons, and any other
     * value gets the generic filter icon.
     */
    public static int getFilterDrawable(Enumeration.MachineType machineType) {
        int drawable;
        switch (machineType) {
            case PC:
                drawable = R.drawable.ic_bottom_menu_computers;
                break;
            case Mobile:
                drawable = R.drawable.ic_phone;
                break;
            case Services:
                drawable = R.drawable.ic_bottom_menu_audio_cloud_servises;
                break;
            default:
                drawable = R.drawable.ic_bottom_menu_filter;
                break;
        }

        return drawable;
    }

    /**
     * Looks up the three child views once at construction, so binding does no view searches.
     */
    private static class MediaTypeFilterViewHolder extends FilterViewHolder {

        public MediaTypeFilterViewHolder(View viewFilter) {
            super(viewFilter);
            img_filter = (ImageView) viewFilter.findViewById(R.id.img_filter);
            v_seperator = viewFilter.findViewById(R.id.v_media_type_filter_separator);
            item_checked_icon = (ImageView) viewFilter.findViewById(R.id.item_checked_icon);
            this.viewFilter = viewFilter;
        }

        ImageView img_filter;
        View v_seperator;
        ImageView item_checked_icon;
    }
}
