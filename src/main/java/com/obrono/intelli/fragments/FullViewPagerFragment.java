package com.obrono.intelli.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.RestoreActivity;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.managers.RestoreListingManager;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;

import java.util.ArrayList;

/**
 * The restore list's files full screen, one page each, from "selectedIndex"; paging moves the
 * list's selection along, Back closes the pager.
 */
public class FullViewPagerFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_view_pager, container, false);
        ViewPager pager = view.findViewById(R.id.full_view_pager);
        ArrayList<G9RestoreObject> files = RestoreListingManager.getLastRequestedFileList();
        final ArrayList<G9RestoreObject> items = files == null ? new ArrayList<G9RestoreObject>() : files;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View v, Object object) {
                return v == object;
            }

            @Override
            public Object instantiateItem(ViewGroup parent, int position) {
                ImageView image = new ImageView(parent.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoadingUtility.getLoaderInstance(mContext).displayImage(items.get(position).getLargeThumbURL(), image);
                parent.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup parent, int position, Object object) {
                parent.removeView((View) object);
            }
        });
        pager.setCurrentItem(getArguments() == null ? 0 : getArguments().getInt("selectedIndex", 0), false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((RestoreActivity) getActivity()).updateRecyclerSelectedPosition(position);
            }
        });
        return view;
    }

    public void handleBackPressed() {
        ((RestoreActivity) getActivity()).removeFullViewPagerFragment();
    }
}
