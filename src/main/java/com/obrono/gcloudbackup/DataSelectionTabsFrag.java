/*
 * Hosts the data-selection tab pages by binding a DataSelectionsPagerAdapter to a CustomViewPager
 * and a TabLayout, and forwards lifecycle, refresh and save calls to whichever child page the
 * adapter reports as selected. Every tab change, tapped or programmatic, runs through
 * onTabSelected. It records the position in the adapter, moves the pager and schedules loadData on
 * the new page. The other methods rely on that stored position. The backup button saves the
 * selection of the current page, choosing the call by the page's concrete fragment type.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrono.Entity.CustomViewPager;
import com.obrono.UI.Adapter.DataSelectionsPagerAdapter;
import com.obrono.UI.Fragment.DataSelectionFrag;

public class DataSelectionTabsFrag extends BaseFragment implements
        TabLayout.OnTabSelectedListener,
        View.OnClickListener {
    private TabLayout mTabPageIndicator;
    private CustomViewPager mCustomViewPager;
    private DataSelectionsPagerAdapter mPagerAdapter;
    /**
     * Host activity, set in onAttach; the host must be a BaseActivity or the cast there throws a
     * ClassCastException.
     */
    private BaseActivity mContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = (BaseActivity) activity;
    }

    public DataSelectionTabsFrag() {
    }

    public static DataSelectionTabsFrag newInstance() {
        return new DataSelectionTabsFrag();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_tab_data_selection, container, false);
        setUpTabPageIndicator();
        findViewById(R.id.btn_start_backup).setOnClickListener(this);
        return mRootView;
    }

    private void setUpTabPageIndicator() {
        mTabPageIndicator = (TabLayout) findViewById(R.id.tab_pager_data_selection);
        mCustomViewPager = (CustomViewPager) findViewById(R.id.custom_pager_data_selection);
        // Pages are created through the child fragment manager, so they belong to this fragment
        // rather than to the activity.
        mPagerAdapter = new DataSelectionsPagerAdapter(mContext, getChildFragmentManager());
        mCustomViewPager.setAdapter(mPagerAdapter);
        // Keeps up to two pages on each side of the current one alive, so switching between nearby
        // tabs does not recreate them.
        mCustomViewPager.setOffscreenPageLimit(2);
        mTabPageIndicator.setupWithViewPager(mCustomViewPager);
        mTabPageIndicator.setOnTabSelectedListener(this);
        // With a single page the tab strip is hidden, since there is nothing to switch to.
        if (mPagerAdapter.getCount() == 1) {
            mTabPageIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void loadData() {
        super.loadData();
        int positionSelected = mPagerAdapter.getCurrentPositionSelected();
        // -1 means no tab has been selected yet, so the first load falls back to the MY_DATA page.
        if (positionSelected == -1) {
            positionSelected = DataSelectionsPagerAdapter.DataSelectionTabName.MY_DATA.ordinal();
        }
        selectPage(positionSelected);
    }

    public BaseFragment getCurrentFrag() {
        return mPagerAdapter.getFragmentSelected();
    }

    @Override
    public void onStopFragment() {
        super.onStopFragment();
        BaseFragment fragmentSelected = mPagerAdapter.getFragmentSelected();
        if (fragmentSelected != null) {
            fragmentSelected.onStopFragment();
        }

    }

    /**
     * Goes through onTabSelected so a programmatic selection updates the adapter and loads data
     * just as a tap does; pos must be a valid tab index, because getTabAt returns null for any
     * other value.
     */
    public void selectPage(int pos) {
        onTabSelected(mTabPageIndicator.getTabAt(pos));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (mPagerAdapter != null) {
            mPagerAdapter.setCurrentPositionSelected(tab.getPosition());
            mCustomViewPager.setCurrentItem(tab.getPosition());
            final BaseFragment fragmentSelected = mPagerAdapter.getFragmentSelected();
            if (fragmentSelected != null) {
                // loadData on the selected page is posted to the pager's queue with a 100 ms delay
                // instead of being called within this method.
                mCustomViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragmentSelected.loadData();
                    }
                }, 100);
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Called to start counting for all subCategories for currently viewPageItem
     */
    public void refreshCounts(boolean forceRefresh) {
        BaseFragment fragmentSelected = mPagerAdapter.getFragmentSelected();
        if (fragmentSelected != null) {
            // The apps page has no forceRefresh variant and is fully reloaded, a DataSelectionFrag
            // page receives the flag, and any other fragment type is left alone.
            if (fragmentSelected instanceof DataSelectionAppsFrag) {
                ((DataSelectionAppsFrag) fragmentSelected).loadData();
            } else if (fragmentSelected instanceof DataSelectionFrag) {
                ((DataSelectionFrag) fragmentSelected).refreshCounts(forceRefresh);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The button stays disabled while the save runs on this thread. It is re-enabled
        // afterwards, also when no page is selected or the id does not match.
        v.setEnabled(false);
        switch (v.getId()) {
            case R.id.btn_start_backup:
                BaseFragment fragmentSelected = mPagerAdapter.getFragmentSelected();
                if (fragmentSelected != null) {
                    if (fragmentSelected instanceof DataSelectionAppsFrag) {
                        ((DataSelectionAppsFrag) fragmentSelected).saveDataSelection();
                    } else if (fragmentSelected instanceof DataSelectionFrag) {
                        ((DataSelectionFrag) fragmentSelected).saveDataSelection();
                    }
                } else {
                    break;
                }
                break;
        }
        v.setEnabled(true);
    }

}
