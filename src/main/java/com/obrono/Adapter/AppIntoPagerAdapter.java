/*
 * Feeds a list of intro slide fragments to a ViewPager and keeps a separate current position,
 * which can step forward and wrap back to the first slide.
 */
package com.obrono.Adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.appcompat.app.AppCompatActivity;

import com.obrono.gcloudbackup.AppIntroSlideFragment;
import com.obrono.gcloudbackup.R;

import java.util.List;
import java.util.Vector;

public class AppIntoPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    private int mCurrentPosition;

    /**
     * Builds the adapter with a single slide, so the pager has one page.
     */
    public static AppIntoPagerAdapter newInstance(AppCompatActivity activity) {
        List<Fragment> fragments = new Vector<>();
        fragments.add(AppIntroSlideFragment.newInstance(R.layout.app_intro_slide_01_fragment));

        return new AppIntoPagerAdapter(activity.getSupportFragmentManager(), fragments);
    }

    public AppIntoPagerAdapter(FragmentManager fm, @NonNull List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    /**
     * Returns the adapter's own list, so changing it changes the pages.
     */
    @NonNull
    public List<Fragment> getFragments() {
        return fragments;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setCurrentPosition(int mCurrentPosition) {
        this.mCurrentPosition = mCurrentPosition;
    }

    /**
     * Wraps to 0 after the last slide. With three slides, 2 becomes 3 and then 0; with the single
     * slide from newInstance the position always stays 0.
     */
    public void incrementPosition() {
        this.mCurrentPosition += 1;
        if (mCurrentPosition == fragments.size()) mCurrentPosition = 0;
    }
}
