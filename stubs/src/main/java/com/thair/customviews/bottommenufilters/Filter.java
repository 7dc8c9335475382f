/*
 * Stand-in for the bottom filters menu module (com.thair.customviews.bottommenufilters), a local
 * library module of the product that is not in this tree: one filter of the menu. The app's
 * filters (main, media type, machine, faces, emojis) subclass it and draw their own rows. The app
 * passes filters in intents as Serializable extras (the devices list and the chosen device).
 */
package com.thair.customviews.bottommenufilters;

import android.content.Context;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class Filter implements Serializable {

    /** How the loading of a filter's sub filters went. */
    public enum SubFiltersState {
        STATE_SUCCESS,
        STATE_LOADING,
        STATE_EMPTY,
        STATE_ERROR
    }

    private String id = "";
    private String name = "";
    private int colorId;
    private boolean hasSubFilters;
    private boolean forceSendClickEvent;
    private boolean selectedFilter;
    private boolean hasSeparator;
    private String emptyViewText = "";
    private String errorViewText = "";
    private SubFiltersState subFiltersState = SubFiltersState.STATE_SUCCESS;
    private final ArrayList<Filter> listFilters = new ArrayList<>();

    public abstract void onBindFilterViewHolder(Context context, FilterViewHolder holder, int position);

    /** A view shown above the sub filters; null for none. */
    public abstract View addHeaderView(Context context);

    /** Shown in place of the sub filters when they could not be loaded. */
    public abstract View addErrorView(Context context);

    /** Shown in place of the sub filters when there are none. */
    public abstract View addEmptyView(Context context);

    /** Which holder the factory makes for this filter. */
    public abstract int getViewType();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getColorId() { return colorId; }
    public void setColorId(int colorId) { this.colorId = colorId; }
    public boolean isHasSubFilters() { return hasSubFilters; }
    public void setHasSubFilters(boolean hasSubFilters) { this.hasSubFilters = hasSubFilters; }
    public boolean isForceSendClickEvent() { return forceSendClickEvent; }
    public void setForceSendClickEvent(boolean force) { this.forceSendClickEvent = force; }
    public boolean isSelectedFilter() { return selectedFilter; }
    public void setSelectedFilter(boolean selected) { this.selectedFilter = selected; }
    public boolean isHasSeparator() { return hasSeparator; }
    public void setHasSeparator(boolean hasSeparator) { this.hasSeparator = hasSeparator; }
    public String getEmptyViewText() { return emptyViewText; }
    public void setEmptyViewText(String text) { this.emptyViewText = text; }
    public String getErrorViewText() { return errorViewText; }
    public void setErrorViewText(String text) { this.errorViewText = text; }
    public SubFiltersState getSubFiltersState() { return subFiltersState; }
    public void setSubFiltersState(SubFiltersState state) { this.subFiltersState = state; }

    /** The filter's sub filters, shown in the menu's second row when it is opened. */
    public ArrayList<Filter> getListFilters() {
        return listFilters;
    }

    public void updateListFilters(List<? extends Filter> filters) {
        listFilters.clear();
        if (filters != null) {
            listFilters.addAll(filters);
        }
    }
}
