package com.obrono.intelli.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrono.intelligentgallery.entities.ErrorViewObject;
import com.obrono.intelligentgallery.entities.LoadingViewObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter that asks its loader for the next page when the end of the list is shown. The
 * data set can end with a loading row (LoadingViewObject) or an error row (ErrorViewObject),
 * which get their own views.
 */
public abstract class InfiniteLoadMoreRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final int EXTRA_LOADING_TYPE = Integer.MAX_VALUE;
    protected static final int EXTRA_ERROR_TYPE = Integer.MAX_VALUE - 1;
    protected List<Object> data = new ArrayList<>();
    private boolean hasMore = true;
    private LoaderCallbacks callbacks;

    protected abstract RecyclerView.ViewHolder onCreateView(LayoutInflater inflater, ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder onCreateLoadingView(LayoutInflater inflater, ViewGroup parent);

    protected abstract RecyclerView.ViewHolder onCreateErrorView(LayoutInflater inflater, ViewGroup parent);

    protected abstract void onBindView(RecyclerView.ViewHolder holder, int position);

    protected abstract void onBindLoadingView(RecyclerView.ViewHolder holder);

    protected abstract void onBindErrorView(RecyclerView.ViewHolder holder);

    protected abstract int getItemType(int position);

    public abstract ImageView getImage(RecyclerView.ViewHolder holder);

    public abstract void addLoader();

    public abstract void addErrorView();

    public abstract void removeErrorView();

    public void setCallbacks(LoaderCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final int getItemViewType(int position) {
        Object item = data.get(position);
        if (item instanceof LoadingViewObject) {
            return EXTRA_LOADING_TYPE;
        } else if (item instanceof ErrorViewObject) {
            return EXTRA_ERROR_TYPE;
        }
        return getItemType(position);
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

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Showing the last row asks for the next page while the loader says there is more.
        if (position == data.size() - 1 && hasMore && callbacks != null
                && !(data.get(position) instanceof ErrorViewObject)) {
            callbacks.loadNextItems();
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
        return data.size();
    }

    /**
     * Replaces the data set (replaceFiles) or appends to it; isContinuous tells whether more
     * pages follow.
     */
    public synchronized void updateData(List newList, boolean replaceFiles, boolean isContinuous) {
        hasMore = isContinuous;
        if (replaceFiles) {
            data.clear();
        }
        if (newList != null) {
            data.addAll(newList);
        }
        notifyDataSetChanged();
    }

    public List<Object> getDataSet() {
        return data;
    }

    public void addItem(Object item) {
        data.add(item);
        notifyItemInserted(data.size() - 1);
    }

    public void removeItem(int position) {
        if (position >= 0 && position < data.size()) {
            data.remove(position);
            notifyItemRemoved(position);
        }
    }

    public interface LoaderCallbacks {
        void loadNextItems();
    }
}
