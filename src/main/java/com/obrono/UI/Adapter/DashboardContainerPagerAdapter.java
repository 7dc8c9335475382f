/*
 * Supplies the dashboard's tab pages to a view pager, one fragment per entry in mTabs. The
 * constructor settles the tab list first, then setCachedFragments fills a parallel array with
 * fragments the FragmentManager already holds, matched to tabs by their class. getItem hands back
 * the cached fragment for a position or creates one for that tab and stores it. The selected
 * position is a static field, so every instance of this adapter reads and writes the same value.
 */
package com.obrono.UI.Adapter;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obrono.Entity.DashboardTabName;
import com.obrono.UI.Fragment.HomeDashboardFrag;
import com.obrono.UI.Fragment.StoreFragment;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.BaseFragment;
import com.obrono.gcloudbackup.DataSelectionTabsFrag;
import com.obrono.gcloudbackup.InstallCloudGalleryFragmentNew;

import java.util.ArrayList;

public class DashboardContainerPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Sentinel for "nothing selected": getCurrentMenuSelected turns it into 0 and
     * getFragmentSelected into null.
     */
    public final static int POSITION_NOT_SET = -1;

    /**
     * Static, so the value outlives any one adapter instance and is shared by all of them.
     */
    private static int sCurrentPositionSelected = POSITION_NOT_SET;
    /**
     * Slot i holds the fragment for mTabs[i]; a null slot is filled lazily by getItem.
     */
    private BaseFragment mFragments[];
    /**
     * Defaults to every DashboardTabName in declaration order, which is also the page order.
     */
    private DashboardTabName[] mTabs = DashboardTabName.values();
    private Context mContext;
    private FragmentManager mFragmentManager;

    public DashboardContainerPagerAdapter(Context context, FragmentManager fm) {
        super(fm);

        mContext = context;

        String gcloudBackup = "gcloudbackup";
        if (gcloudBackup.equals("aoscloud") && (G9SharedPreferences.getInstance(mContext).getPreferences("AOS_STATUS_CODE",
                1024) == 1056 || G9SharedPreferences.getInstance(mContext).getPreferences("AOS_STATUS_CODE",
                1024) == 1057 && !GSUtilities.isNullOrEmpty(G9SharedPreferences.getInstance(mContext).getPreferences("licenseKey", "")))) {
            mTabs = new DashboardTabName[]{DashboardTabName.HOME, DashboardTabName.DATA, DashboardTabName.CLOUD_GALLERY};
        }
        mFragmentManager = fm;
        // Must come after mTabs is settled, because the cache array takes its length from mTabs
        // and slots are found by searching mTabs.
        setCachedFragments();
    }

    private void setCachedFragments() {
        mFragments = new BaseFragment[mTabs.length];
        try {
            // Copies the manager's current fragments so pages that already exist are reused
            // instead of created a second time.
            ArrayList<Fragment> mActive = new ArrayList<>(mFragmentManager.getFragments());
            if (mActive != null) {
                // If two fragments of the same class are present, the later one in the list
                // overwrites the earlier in its slot.
                for (int i = 0; i < mActive.size(); i++) {
                    Fragment baseFragment = mActive.get(i);
                    if (baseFragment instanceof HomeDashboardFrag) {
                        HomeDashboardFrag fragment = (HomeDashboardFrag) baseFragment;
                        setFragment(DashboardTabName.HOME, fragment);
                    } else if (baseFragment instanceof DataSelectionTabsFrag) {
                        DataSelectionTabsFrag fragment = (DataSelectionTabsFrag) baseFragment;
                        setFragment(DashboardTabName.DATA, fragment);
                    } else if (baseFragment instanceof StoreFragment) {
                        StoreFragment fragment = (StoreFragment) baseFragment;
                        setFragment(DashboardTabName.STORE, fragment);
                    } else if (baseFragment instanceof InstallCloudGalleryFragmentNew) {
                        InstallCloudGalleryFragmentNew fragment = (InstallCloudGalleryFragmentNew) baseFragment;
                        setFragment(DashboardTabName.CLOUD_GALLERY, fragment);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception here is swallowed and leaves the unfilled slots null, so getItem
            // creates those pages on demand.
            System.out.print("");
        }
    }

    /**
     * Linear search for the tab's index in mTabs; if the tab is not in the current list, for
     * example STORE when only three tabs are shown, the fragment is dropped.
     */
    private void setFragment(DashboardTabName tab, BaseFragment f) {
        for (int i = 0; i < mTabs.length; i++) {
            if (mTabs[i] == tab) {
                mFragments[i] = f;
                return;
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Cached fragments win, so a restored page keeps its state instead of being replaced.
        if (mFragments[position] != null) {
            return mFragments[position];
        }
        DashboardTabName tab = mTabs[position];
        // A tab value with no case here leaves the slot null, and null is returned.
        switch (tab) {
            case HOME:
                mFragments[position] = HomeDashboardFrag.newInstance();
                break;
            case DATA:
                mFragments[position] = DataSelectionTabsFrag.newInstance();
                break;
            case STORE:
                mFragments[position] = StoreFragment.newInstance();
                break;
            case CLOUD_GALLERY:
                mFragments[position] = InstallCloudGalleryFragmentNew.newInstance();
                break;
        }
        return mFragments[position];
    }

    public void setCurrentPositionSelected(final int currentPositionSelected) {
        sCurrentPositionSelected = currentPositionSelected;
    }

    public int getCurrentPositionSelected() {
        return sCurrentPositionSelected;
    }

    public int getCurrentMenuSelected() {
        // The position is mapped through the full DashboardTabName order, not through mTabs; with
        // nothing selected the result is 0.
        return sCurrentPositionSelected == POSITION_NOT_SET ? 0 : DashboardTabName.values()[sCurrentPositionSelected].getMenuRes();
    }

    public BaseFragment getFragmentSelected() {
        if (mFragments == null) {
            setCachedFragments();
        }

        // The stored position is used directly as an index, so it must be below mTabs.length for
        // this adapter.
        return sCurrentPositionSelected == POSITION_NOT_SET ? null : mFragments[sCurrentPositionSelected];
    }

    public BaseFragment[] getFragments() {
        return mFragments;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title string is upper-cased with the default locale.
        return mContext.getString(mTabs[position].getResName()).toUpperCase();
    }

    @Override
    public int getCount() {
        return mTabs.length;
    }
}
