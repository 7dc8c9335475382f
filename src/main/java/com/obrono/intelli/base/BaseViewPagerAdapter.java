package com.obrono.intelli.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

/**
 * Pager adapter over a list of fragments, each with a title or a custom tab view; it keeps the
 * fragment shown so that screens can reach the current page and find a page by its class.
 */
public class BaseViewPagerAdapter extends FragmentStatePagerAdapter {

    protected final Context mContext;
    private final ArrayList<Fragment> mFragments = new ArrayList<>();
    private final ArrayList<String> mTitles = new ArrayList<>();
    private final ArrayList<View> mTabViews = new ArrayList<>();
    private Fragment mCurrentFragment;
    private ViewPager mViewPager;

    public BaseViewPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
    }

    public void addFrag(Fragment fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
        mTabViews.add(null);
    }

    public void addFrag(Fragment fragment, View tabView) {
        mFragments.add(fragment);
        mTitles.add("");
        mTabViews.add(tabView);
    }

    /**
     * Shows the pages in viewPager, with their tabs in tabLayout when there is one, starting at
     * defaultIndex and keeping offscreenLimit pages on each side.
     */
    public void setupAdapter(ViewPager viewPager, TabLayout tabLayout, int defaultIndex, int offscreenLimit) {
        mViewPager = viewPager;
        viewPager.setOffscreenPageLimit(offscreenLimit);
        viewPager.setAdapter(this);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
            for (int i = 0; i < tabLayout.getTabCount() && i < mTabViews.size(); i++) {
                if (mTabViews.get(i) != null) {
                    tabLayout.getTabAt(i).setCustomView(mTabViews.get(i));
                }
            }
        }
        if (defaultIndex >= 0 && defaultIndex < getCount()) {
            viewPager.setCurrentItem(defaultIndex, false);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        mCurrentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    /** The page shown; before the pager has shown one, the page it is set to. */
    public BaseFragment getCurrentFragment() {
        Fragment fragment = mCurrentFragment;
        if (fragment == null && mViewPager != null && getCount() > 0) {
            fragment = mFragments.get(mViewPager.getCurrentItem());
        }
        return fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
    }

    public int getCurrentFragmentIndex() {
        return mViewPager == null ? 0 : mViewPager.getCurrentItem();
    }

    public Fragment getFragmentForPosition(int position) {
        return position >= 0 && position < mFragments.size() ? mFragments.get(position) : null;
    }

    /** The first page that is a cls (or a subclass of it); null when there is none. */
    public Fragment getFragment(Class<? extends Fragment> cls) {
        for (Fragment fragment : mFragments) {
            if (cls.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    public int getFagmentIndex(Fragment fragment) {
        return mFragments.indexOf(fragment);
    }
}
