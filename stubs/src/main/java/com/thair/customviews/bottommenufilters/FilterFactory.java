/*
 * Stand-in for the bottom filters menu module (com.thair.customviews.bottommenufilters), a local
 * library module of the product that is not in this tree: makes the row holder of each kind of
 * filter (Filter.getViewType).
 */
package com.thair.customviews.bottommenufilters;

import android.content.Context;
import android.view.ViewGroup;

public interface FilterFactory {

    FilterViewHolder onCreateFilterViewHolder(Context context, ViewGroup parent, int viewType);
}
