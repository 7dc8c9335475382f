package com.obrono.intelli.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.adapters.GetFreeSpaceAdapter;
import com.obrono.intelli.base.BaseFragment;

/**
 * The ways to earn free space, as the pages of GetFreeSpaceAdapter under their tabs.
 */
public class GetFreeSpaceFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_get_free_space, container, false);
        ViewPager pager = view.findViewById(R.id.get_free_space_viewpager);
        TabLayout tabs = view.findViewById(R.id.get_free_space_tabs);
        pager.setAdapter(new GetFreeSpaceAdapter(mContext, getChildFragmentManager()));
        tabs.setupWithViewPager(pager);
        return view;
    }
}
