package com.obrono.intelligentgallery.listeners;

import android.view.View;

/**
 * What the gallery view reports to its screen: taps in the grid, the pager opening, paging and
 * closing, and the list needing more items.
 */
public interface BaseGalleryViewListener {

    void onGridItemClicked(View view);

    void onGridItemLongClicked(View view);

    void onLoadMoreThresholdReached();

    void onCalenderUpperLoadMoreThresholdReached();

    void onViewPagerOpened();

    void onViewPagerClosed();

    void onViewPagerStartClosing();

    void onItemInPagerSelected(int position);

    void onItemInPagerScrolled(int scrollState);

    void onLoadErrorViewClicked();

    void onAdaptersUpdated();

    void onItemRemoved(int position);

    void onSelectionLimitReached();
}
