package com.obrono.intelli.customviews.BottomMenu;

import android.content.Context;
import android.view.View;

import com.thair.customviews.bottommenufilters.Filter;
import com.thair.customviews.bottommenufilters.FilterViewHolder;

/**
 * A search filter for one AI tag, shown as text in the search tags screen (view type 6, drawn by
 * that screen's adapter, not the bottom menu).
 */
public class TagFilter extends Filter {

    private final String tag;

    public TagFilter(String tag) {
        this.tag = tag;
        setId("Tag_" + tag);
        setName(tag);
    }

    public String getTag() {
        return tag;
    }

    @Override
    public void onBindFilterViewHolder(Context context, FilterViewHolder holder, int position) {
    }

    @Override
    public View addHeaderView(Context context) {
        return null;
    }

    @Override
    public View addErrorView(Context context) {
        return null;
    }

    @Override
    public View addEmptyView(Context context) {
        return null;
    }

    @Override
    public int getViewType() {
        return 6;
    }
}
