/*
 * Supplies the data-selection pager with one fragment per tab: phone data, plus app data when
 * SharedPrefUtil reports the app as activated. Existing fragments from the FragmentManager are
 * matched to tabs by class and cached in an array; getItem returns a cached fragment or builds a
 * new one and caches it. The selected position is static and so shared by every instance of this
 * adapter.
 */
package com.obrono.UI.Adapter;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obrono.UI.Fragment.DataSelectionFrag;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.gcloudbackup.BaseFragment;
import com.obrono.gcloudbackup.DataSelectionAppsFrag;
import com.obrono.gcloudbackup.R;

import java.util.ArrayList;

public class DataSelectionsPagerAdapter extends FragmentStatePagerAdapter {
    public final static int POSITION_NOT_SET = -1;

    private static int sCurrentPositionSelected = POSITION_NOT_SET;
    private BaseFragment mFragments[];
    private DataSelectionTabName[] mTabs = DataSelectionTabName.values();
    private Context mContext;
    private FragmentManager mFragmentManager;

    /**
     * Each tab carries the string resource used as its page title.
     */
    public enum DataSelectionTabName {
        MY_DATA(R.string.Phone_Data),
        APPS_DATA(R.string.Apps_Data);

        private final int resName;

        DataSelectionTabName(int resName) {
            this.resName = resName;
        }

        public int getResName() {
            return resName;
        }
    }

    public DataSelectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);

        mContext = context;
        mFragmentManager = fm;

        // Runs before the activation check narrows mTabs, so the cache array is sized for both
        // tabs; when not activated, getCount reports 1 and only slot 0 is paged.
        setCachedFragments();

        boolean isActivated = SharedPrefUtil.isActivated(mContext);
        if (!isActivated) {
            // Without activation the app-data page is left out entirely.
            mTabs = new DataSelectionTabName[]{DataSelectionTabName.MY_DATA};
        }
    }

    private void setCachedFragments() {
        mFragments = new BaseFragment[mTabs.length];
        try {
            // Any failure is swallowed and leaves the remaining slots
            // null.
            ArrayList<Fragment> mActive = new ArrayList<>(mFragmentManager.getFragments());
            if (mActive != null) {
                for (int i = 0; i < mActive.size(); i++) {
                    Fragment baseFragment = mActive.get(i);
                    if (baseFragment instanceof DataSelectionFrag) {
                        DataSelectionFrag fragment = (DataSelectionFrag) baseFragment;
                        setFragment(DataSelectionTabName.MY_DATA, fragment);
                    } else if (baseFragment instanceof DataSelectionAppsFrag) {
                        DataSelectionAppsFrag fragment = (DataSelectionAppsFrag) baseFragment;
                        setFragment(DataSelectionTabName.APPS_DATA, fragment);
                    }
                }
            }
        } catch (Exception e) {
            System.out.print("");
        }
    }

    /**
     * Stores the fragment at the tab's index in mTabs; a tab not found there is ignored.
     */
    private void setFragment(DataSelectionTabName tab, BaseFragment f) {
        for (int i = 0; i < mTabs.length; i++) {
            if (mTabs[i] == tab) {
                mFragments[i] = f;
                return;
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        // A cached fragment is returned as is, keeping the restored page and its state.
        if (mFragments[position] != null) {
            return mFragments[position];
        }
        DataSelectionTabName tab = mTabs[position];
        // The page's class follows the tab: MY_DATA gives DataSelectionFrag and APPS_DATA gives
        // DataSelectionAppsFrag.
        switch (tab) {
            case MY_DATA:
                mFragments[position] = DataSelectionFrag.newInstance();
                break;
            case APPS_DATA:
                mFragments[position] = DataSelectionAppsFrag.newInstance();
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

    public BaseFragment getFragmentSelected() {
        // Rebuilds the cache from the FragmentManager if the array is missing.
        if (mFragments == null) {
            setCachedFragments();
        }

        // With no selection the result is null; otherwise the static position indexes the cache
        // directly.
        return sCurrentPositionSelected == POSITION_NOT_SET ? null : mFragments[sCurrentPositionSelected];
    }

    public BaseFragment[] getFragments() {
        return mFragments;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Upper-cased with the default locale.
        return mContext.getString(mTabs[position].getResName()).toUpperCase();
    }

    @Override
    public int getCount() {
        // Page count follows mTabs, so it is 1 or 2 depending on activation.
        return mTabs.length;
    }
}
