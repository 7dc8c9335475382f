/*
 * Base pager adapter that shows gallery items only while activated: getCount reports zero when
 * inactive, so setActivated plus the notification it sends fills or empties the pager.
 * Deactivating also tells the listener the pager was closed, so setListener must be called before
 * the first deactivation. mItems is held by subclasses or reached through getDataSet, and
 * currentPage is stored only through its getter and setter.
 */
package com.obrono.intelligentgallery.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.obrono.intelligentgallery.listeners.BaseGalleryViewListener;

import java.util.ArrayList;
import java.util.List;

public abstract class GalleryViewPagerAdapter<T> extends RecyclePagerAdapter<RecyclePagerAdapter.ViewHolder> {
    protected int currentPage;
    protected List<T> mItems = new ArrayList<T>();
    Context mContext;
    private boolean activated;
    private BaseGalleryViewListener mListener;

    public GalleryViewPagerAdapter(Context context) {
        mContext = context;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void refreshData(List<T> List, boolean noMore, boolean stoppingThread) {
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        // Returns null for a null list or any out-of-range position instead of throwing.
        return (mItems != null && position >= 0 && position < mItems.size()) ? mItems.get(position) : null;
    }

    public void setActivated(boolean activated) {
        // Acts only on a real change, so repeated calls neither notify again nor report a second
        // close.
        if (this.activated != activated) {
            this.activated = activated;
            if (!this.activated)
                mListener.onViewPagerClosed();
            notifyDataSetChanged();
        }
    }

    public void setListener(BaseGalleryViewListener listener) {
        mListener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public int getCount() {
        // An inactive pager has no pages, whatever mItems holds.
        return (activated && mItems != null) ? mItems.size() : 0;
    }

    @Override
    public void onRecycleViewHolder(ViewHolder holder) {
        super.onRecycleViewHolder(holder);
    }

    public abstract GestureImageView getImage(RecyclePagerAdapter.ViewHolder holder);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup container) {
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

    }

    public ArrayList<T> getDataSet() {
        // The live list, not a copy; the cast holds while mItems is still the ArrayList it was
        // created with.
        return (ArrayList<T>) mItems;
    }

    public void setCurrentPage(int i) {
        currentPage = i;
    }
}
