/*
 * Stand-in for the bottom filters menu module (com.thair.customviews.bottommenufilters), a local
 * library module of the product that is not in this tree: the holder of one filter's row. A
 * filter's own holder finds its views and sets viewFilter to the view that takes the taps.
 */
package com.thair.customviews.bottommenufilters;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public class FilterViewHolder extends RecyclerView.ViewHolder {

    public View viewFilter;
    public View v_seperator;
    public ImageView img_filter;
    public ImageView item_checked_icon;

    public FilterViewHolder(View itemView) {
        super(itemView);
        viewFilter = itemView;
    }
}
