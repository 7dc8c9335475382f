/*
 * Sets up a view pager with one page, an EarnFreeSpaceFragment titled with the other-ways-to-earn
 * string and registered through the base adapter's addFrag.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseViewPagerAdapter;
import com.obrono.intelli.fragments.EarnFreeSpaceFragment;

public class GetFreeSpaceAdapter extends BaseViewPagerAdapter {

    public GetFreeSpaceAdapter(Context mContext, FragmentManager supportFragmentManager) {
        super(mContext, supportFragmentManager);
        addFrag(new EarnFreeSpaceFragment(), mContext.getString(R.string.other_ways_to_earn_free_space));

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public int getCount() {
        // The count is fixed at 1, matching the single page added in the constructor.
        return 1;
    }
}
