/*
 * Stand-in for the bottom filters menu module (com.thair.customviews.bottommenufilters), a local
 * library module of the product that is not in this tree. A bar of two rows under the discover
 * page: the main filters, and the sub filters of the main filter that is open. A tap on a filter
 * without sub filters (or one that forces it) tells the listener; a tap on one with sub filters
 * opens them. The menu also keeps the ids of the filters chosen at each level ("Sub", "Level3").
 */
package com.thair.customviews.bottommenufilters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BottomFiltersMenu extends LinearLayout {

    public interface SelectedFilterListener {
        void onFilterSelected(Filter filter);
    }

    private final HashMap<String, ArrayList<String>> mSelected = new HashMap<>();
    private final ArrayList<Filter> mMainFilters = new ArrayList<>();
    private final ArrayList<Filter> mSubFilters = new ArrayList<>();
    private FilterFactory mFactory;
    private SelectedFilterListener mListener;
    private RecyclerView mMainRecycler;
    public RecyclerView mRecyclerSubFilters;
    private FrameLayout mSubStateContainer;
    private RecyclerView mDataRecyclerView;
    private Filter mOpenFilter;

    public BottomFiltersMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public BottomFiltersMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public BottomFiltersMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /** Builds the two rows; factory makes each filter's row, backgroundColor colours the bar. */
    public void createViews(FilterFactory factory, int backgroundColor) {
        mFactory = factory;
        removeAllViews();
        setBackgroundColor(backgroundColor);
        mSubStateContainer = new FrameLayout(getContext());
        mRecyclerSubFilters = row(mSubFilters, false);
        mSubStateContainer.addView(mRecyclerSubFilters);
        mSubStateContainer.setVisibility(GONE);
        mMainRecycler = row(mMainFilters, true);
        addView(mSubStateContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mMainRecycler, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private RecyclerView row(final ArrayList<Filter> filters, final boolean main) {
        RecyclerView recycler = new RecyclerView(getContext());
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recycler.setAdapter(new RecyclerView.Adapter<FilterViewHolder>() {
            @NonNull
            @Override
            public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return mFactory.onCreateFilterViewHolder(parent.getContext(), parent, viewType);
            }

            @Override
            public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
                final Filter filter = filters.get(position);
                filter.onBindFilterViewHolder(getContext(), holder, position);
                View target = holder.viewFilter != null ? holder.viewFilter : holder.itemView;
                target.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFilterClicked(filter, main);
                    }
                });
            }

            @Override
            public int getItemViewType(int position) {
                return filters.get(position).getViewType();
            }

            @Override
            public int getItemCount() {
                return filters.size();
            }
        });
        return recycler;
    }

    private void onFilterClicked(Filter filter, boolean main) {
        if (filter.isHasSubFilters() && filter != mOpenFilter) {
            openSubFilters(filter);
            if (filter.isForceSendClickEvent() && mListener != null) {
                mListener.onFilterSelected(filter);
            }
            return;
        }
        if (main && filter == mOpenFilter) {
            closeMenu();
            return;
        }
        if (mListener != null) {
            mListener.onFilterSelected(filter);
        }
    }

    private void openSubFilters(Filter filter) {
        mOpenFilter = filter;
        mSubFilters.clear();
        mSubFilters.addAll(filter.getListFilters());
        showSubFiltersState(filter);
        mSubStateContainer.setVisibility(VISIBLE);
    }

    private void showSubFiltersState(Filter filter) {
        while (mSubStateContainer.getChildCount() > 1) {
            mSubStateContainer.removeViewAt(1);
        }
        View stateView = null;
        if (filter.getSubFiltersState() == Filter.SubFiltersState.STATE_ERROR) {
            stateView = filter.addErrorView(getContext());
        } else if (filter.getSubFiltersState() == Filter.SubFiltersState.STATE_EMPTY || mSubFilters.isEmpty()) {
            stateView = filter.addEmptyView(getContext());
        }
        mRecyclerSubFilters.setVisibility(stateView == null ? VISIBLE : GONE);
        if (stateView != null) {
            mSubStateContainer.addView(stateView);
        }
        mRecyclerSubFilters.getAdapter().notifyDataSetChanged();
    }

    public void setMainFiltersList(List<Filter> filters) {
        mMainFilters.clear();
        mMainFilters.addAll(filters);
        if (mMainRecycler != null) {
            mMainRecycler.getAdapter().notifyDataSetChanged();
        }
    }

    /** The list the filters apply to. */
    public void setDataRecyclerView(RecyclerView recyclerView) {
        mDataRecyclerView = recyclerView;
    }

    public void setSelectedFilterListener(SelectedFilterListener listener) {
        mListener = listener;
    }

    public boolean isMenuFiltersOpened() {
        return mOpenFilter != null && mSubStateContainer.getVisibility() == VISIBLE;
    }

    public void closeMenu() {
        mOpenFilter = null;
        if (mSubStateContainer != null) {
            mSubStateContainer.setVisibility(GONE);
        }
    }

    public View getRecyclerSubFilters() {
        return mRecyclerSubFilters;
    }

    /** A filter's rows changed; subFiltersToo when its own sub filters changed as well. */
    public void notifyFilterDataChanged(Filter filter, boolean subFiltersToo) {
        if (mMainRecycler != null) {
            mMainRecycler.getAdapter().notifyDataSetChanged();
        }
        if (subFiltersToo && filter == mOpenFilter) {
            openSubFilters(filter);
        } else if (mRecyclerSubFilters != null) {
            mRecyclerSubFilters.getAdapter().notifyDataSetChanged();
        }
    }

    public void updateSubFilter(Filter filter) {
        notifyFilterDataChanged(filter, true);
    }

    /** Shows the filter with this id in its row. */
    public void scrollToPosition(String id) {
        int position = indexOf(mSubFilters, id);
        if (position >= 0 && mRecyclerSubFilters != null) {
            mRecyclerSubFilters.scrollToPosition(position);
            return;
        }
        position = indexOf(mMainFilters, id);
        if (position >= 0 && mMainRecycler != null) {
            mMainRecycler.scrollToPosition(position);
        }
    }

    private static int indexOf(List<Filter> filters, String id) {
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /** The filter with this id among the main filters and their sub filters (at any depth). */
    public Filter getFilterById(String id) {
        return find(mMainFilters, id);
    }

    private static Filter find(List<Filter> filters, String id) {
        for (Filter filter : filters) {
            if (filter.getId().equals(id)) {
                return filter;
            }
            Filter inner = find(filter.getListFilters(), id);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private ArrayList<String> level(String level) {
        ArrayList<String> ids = mSelected.get(level);
        if (ids == null) {
            ids = new ArrayList<>();
            mSelected.put(level, ids);
        }
        return ids;
    }

    public void addFilterToSelected(String id, String level) {
        if (!level(level).contains(id)) {
            level(level).add(id);
        }
    }

    public void removeFilterFromSelected(List<String> ids, String level) {
        level(level).removeAll(ids);
    }

    public List<String> getSelectedFiltersIds(String level) {
        return new ArrayList<>(level(level));
    }

    public boolean isSelectedFilter(String id) {
        for (ArrayList<String> ids : mSelected.values()) {
            if (ids.contains(id)) {
                return true;
            }
        }
        return false;
    }
}
