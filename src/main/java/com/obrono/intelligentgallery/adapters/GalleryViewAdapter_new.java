/*
 * Base RecyclerView adapter for gallery lists that keeps one list mixing real items with loading
 * and error placeholder objects, routes those placeholders to two reserved view types and hands
 * every other item to subclasses. Binding a row also drives lazy loading: when the bound position
 * nears the end, or in calendar mode reaches the top, a one-shot flag is cleared and the
 * LoaderCallbacks are asked for more. Results come back through updateData, updateCalenderData or
 * updateDescCalenderData, which reset the flags and replace, append or prepend data with the
 * matching range notification. A flag stays false until one of these updates or a manual setter
 * sets it again.
 */
package com.obrono.intelligentgallery.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.obrono.intelligentgallery.entities.Enumeration;
import com.obrono.intelligentgallery.entities.ErrorViewObject;
import com.obrono.intelligentgallery.entities.LoadingViewObject;
import com.obrono.intelligentgallery.views.GalleryView;

import java.util.ArrayList;
import java.util.List;

public abstract class GalleryViewAdapter_new<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Subclass view types from getItemType must avoid these two values, because onCreateViewHolder
     * would send them to the loading or error holders.
     */
    protected static final int EXTRA_LOADING_TYPE = Integer.MAX_VALUE;
    protected static final int EXTRA_ERROR_TYPE = Integer.MAX_VALUE - 1;
    protected int reachedPosition = 0;
    protected List<T> data = new ArrayList<T>();
    protected GalleryView mGalleryView;
    protected Context mContext;
    /**
     * One-shot gate for end loading in normal mode: cleared when a request fires so that binding
     * the last rows again does not repeat it.
     */
    private boolean hasMore = true;
    private boolean calnderHasMore = true;//whether more calendar items can be loaded
    private boolean calnderUpperHasMore = true;
    /**
     * Rows before the end at which loading starts; with 50 items and an offset of 10, binding
     * position 40 triggers it, while an offset of 0 never triggers because positions stop at count
     * minus one.
     */
    private int loadMorePos = 0;
    private int calenderloadMorePos = 0;
    private int calenderUpperloadMorePos = 0;
    private long lastHandlerCalled = 0;
    private GalleryViewAdapter_new.LoaderCallbacks callbacks;
    /**
     * Read on every bind, so changing it switches between the normal and calendar gates from the
     * next bind on.
     */
    public boolean isCalenderFitlerSelected;//whether the calendar filter is selected

    public GalleryViewAdapter_new(Context context) {
        mContext = context;
    }

    public void setGalleryView(GalleryView view) {
        mGalleryView = view;
    }

    protected abstract RecyclerView.ViewHolder onCreateLoadingView(LayoutInflater inflater, ViewGroup parent);

    protected abstract void onBindLoadingView(RecyclerView.ViewHolder holder);

    protected abstract RecyclerView.ViewHolder onCreateErrorView(LayoutInflater inflater, ViewGroup parent);

    protected abstract void onBindErrorView(RecyclerView.ViewHolder holder);

    protected abstract RecyclerView.ViewHolder onCreateView(LayoutInflater inflater, ViewGroup parent, int viewType);

    protected abstract void onBindView(RecyclerView.ViewHolder holder, int position);

    /*--- START COMMON LOGIC FOR ALL GALLERY VIEWS ---*/

    protected abstract int getItemType(int position);

    public abstract ImageView getImage(RecyclerView.ViewHolder holder);

    @Override
    public final int getItemViewType(int position) {
        if (data.get(position) instanceof LoadingViewObject) {
            return EXTRA_LOADING_TYPE;

        } else if (data.get(position) instanceof ErrorViewObject) {
            return EXTRA_ERROR_TYPE;

        } else {
            return getItemType(position);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case EXTRA_LOADING_TYPE:
                return onCreateLoadingView(inflater, parent);
            case EXTRA_ERROR_TYPE:
                return onCreateErrorView(inflater, parent);
            default:
                return onCreateView(inflater, parent, viewType);
        }
    }

    /**
     * The load checks run before the row is bound and compare against the item count at that
     * moment; in calendar mode both run, so binding position 0 of a short list can request the end
     * and the top together.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //lower and upper lazy loading depends on whether the calendar filter is selected
        if (isCalenderFitlerSelected) {
            shouldCalenderLoadMore(position);
            shouldCalenderUpperLoadMore(position);
        } else {
            shouldLoadMore(position);
        }
        switch (getItemViewType(position)) {
            case EXTRA_LOADING_TYPE:
                onBindLoadingView(holder);
                break;
            case EXTRA_ERROR_TYPE:
                onBindErrorView(holder);
                break;
            default:
                onBindView(holder, position);
                break;
        }
    }

    @Override
    public int getItemCount() {

        // Treats a null list as empty.
        return data == null ? 0 : data.size();
    }

    public void setCallbacks(GalleryViewAdapter_new.LoaderCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setLoadMoreOffset(int loadMoreOffset) {
        this.loadMorePos = loadMoreOffset;
    }

    //set calendar lazy loading offset
    public void setCalenderLoadMoreOffset(int loadMoreOffset) {
        this.calenderloadMorePos = loadMoreOffset;
    }

    /**
     * newQuery takes precedence over prepended; a prepended result leaves hasMore alone because it
     * says nothing about the end of the list.
     */
    public synchronized void updateData(List<T> data, boolean lastResult, boolean newQuery, boolean prepended) {
        if (!prepended) hasMore = lastResult;
        if (newQuery) {
            refreshData(data);
        } else if (prepended) {
            addData(0, data);
        } else {
            addData(data);
        }
    }

    //handles data loading in calendar mode
    public synchronized void updateCalenderData(List<T> data, boolean lastResult, boolean newQuery, boolean prepended) {
        if (!prepended) calnderHasMore = lastResult;
        // An empty page closes end loading even if lastResult claimed more.
        if (data.size() == 0) calnderHasMore = false;
        // A new query allows top loading again, since the list is replaced.
        if (newQuery) calnderUpperHasMore = true;
        if (newQuery) {
            refreshData(data);
        } else if (prepended) {
            addData(0, data);
        } else {
            addData(data);
        }
    }

    //handles loading of upper data in calendar mode
    public synchronized void updateDescCalenderData(List<T> data, boolean lastResult, boolean newQuery, boolean prepended) {
        // Always prepends; newQuery does not change the outcome here.
        if (!prepended) calnderUpperHasMore = lastResult;
        addData(0, data);
    }

    public void addLoader() {
        addItem(new LoadingViewObject());
    }

    public void addUpperLoader() {
        addItemInUpperList(new LoadingViewObject());
    }

    public void addErrorView() {
        addItem(new ErrorViewObject());
    }

    /**
     * The method's own type parameter hides the class's T, so the result is cast to whatever the
     * caller assigns it to and a mismatch throws ClassCastException at the call site.
     */
    public <T> T getItem(int questionToRemovePosition) {

        return (T) data.get(questionToRemovePosition);

    }

    /**
     * Removes only when the last item is a loader, so a second call does nothing.
     */
    public void removeLoader() {
        if (data.size() > 0) {
            int position = data.size() - 1;
            if (data.get(position) instanceof LoadingViewObject)
                removeItem(position);
        }
    }

    public void removeUpperLoader() {
        if (data.size() > 0) {
            int position = 0;
            if (data.get(position) instanceof LoadingViewObject)
                removeItem(position);
        }
    }

    /**
     * Returns -1 unless the last item is a loader.
     */
    public int getLoaderPosition() {
        int retval = -1;
        if (data.size() > 0) {
            int position = data.size() - 1;
            if (data.get(position) instanceof LoadingViewObject)
                retval = position;
        }
        return retval;
    }

    public int getUpperLoaderPosition() {
        int retval = -1;
        if (data.size() > 0) {
            int position = 0;
            if (data.get(position) instanceof LoadingViewObject)
                retval = position;
        }
        return retval;
    }

    public void removeErrorView() {
        if (data.size() > 0) {
            int position = data.size() - 1;
            if (data.get(position) instanceof ErrorViewObject)
                removeItem(position);
        }
    }

    public void addItem(int position, Object data) {
        // The unchecked cast lets placeholder objects share the list with items of type T.
        this.data.add(position, (T) data);
        Log.d("addItem", "log-");
        notifyItemInserted(position);
    }

    public void addItem(Object data) {
        this.data.add((T) data);
        Log.d("addItem", "log-");
        notifyItemInserted(this.data.size() - 1);
    }


    public void addItemInUpperList(Object data) {
        this.data.add(0, (T) data);
        Log.d("addItem", "log-");
        notifyItemInserted(0);
    }

    public void removeItem(int position) {
        data.remove(position);
        Log.d("removeItem", "log-");
        notifyItemRemoved(position);
    }

    /**
     * Replacing in place keeps the index, so a single change notification is enough instead of a
     * remove and an insert.
     */
    public void refreshItem(int position, Object item) {
        data.remove(position);
        data.add(position, (T) item);
        Log.d("refreshItem", "log-");
        notifyItemChanged(position);
    }

    private void addData(List<T> data) {
        addData(this.data.size(), data);
    }

    private void addData(int index, List<T> data) {
        // The insert index and the size of the added list give the notified range; inserting 20
        // items at index 0 notifies positions 0 through 19.
        this.data.addAll(index, data);
        Log.d("addData", "log-");
        notifyItemRangeInserted(index, data.size());
    }

    private void refreshData(List<T> data) {
        // Removal is notified with the old size before the new items are inserted, so the
        // RecyclerView sees two consistent steps; an empty new list leaves the adapter empty.
        Log.d("refreshData", "log-");
        int size = this.data.size();
        this.data.clear();
        notifyItemRangeRemoved(0, size);
        if (data.size() > 0) {
            this.data.addAll(data);
            notifyItemRangeInserted(0, data.size());
        }
    }

    public void refreshData() {
        Log.d("refreshData", "log-");
        // Only rebinds everything; the data list itself is untouched.
        notifyDataSetChanged();
    }

    private void shouldLoadMore(int position) {
        if (position >= getItemCount() - loadMorePos && hasMore) {
            hasMore = false;
            if (callbacks != null) callbacks.loadNextItems();
        }
    }

    //calendar lazy loading of next items
    private void shouldCalenderLoadMore(int position) {
        // Same check as shouldLoadMore but with the calendar offset and gate, so the two modes
        // keep separate state.
        if (position >= getItemCount() - calenderloadMorePos && calnderHasMore) {
            calnderHasMore = false;
            if (callbacks != null) callbacks.loadNextItems();
        }
    }

    //calendar lazy loading of upper items
    private void shouldCalenderUpperLoadMore(int position) {
        // The top gate fires only when position 0 itself is bound.
        if (position == 0 && calnderUpperHasMore) {
            calnderUpperHasMore = false;
            if (callbacks != null) callbacks.loadUpperCalenderNextItems();
        }
    }

    public void setHasMoreManually(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setCalenderHasMoreManually(boolean hasMore) {
        this.calnderHasMore = hasMore;
    }

    public ArrayList<T> getDataSet() {
        // Returns the live list, not a copy, so changes made through it skip the adapter's
        // notifications.
        return (ArrayList<T>) data;
    }

    public Enumeration.LayoutType getLayoutType() {
        // Needs setGalleryView to have been called first, otherwise mGalleryView is null and this
        // throws; both grid managers count as GRID.
        if (mGalleryView.getRecyclerView().getLayoutManager() instanceof GridLayoutManager || mGalleryView.getRecyclerView().getLayoutManager() instanceof StaggeredGridLayoutManager) {
            return Enumeration.LayoutType.GRID;
        } else {
            return Enumeration.LayoutType.LIST;
        }
    }

    /**
     * Requests made from onBindViewHolder; the implementer answers through the update methods.
     */
    public interface LoaderCallbacks {
        void loadNextItems();

        //loads upper records in calendar mode
        void loadUpperCalenderNextItems();
    }

    /*--- END COMMON LOGIC FOR ALL GALLERY VIEWS ---*/

}
