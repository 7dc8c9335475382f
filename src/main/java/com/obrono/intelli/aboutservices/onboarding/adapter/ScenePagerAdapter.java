package com.obrono.intelli.aboutservices.onboarding.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obrono.intelli.aboutservices.onboarding.fragment.BaseSceneFragment;
import com.obrono.intelli.aboutservices.onboarding.fragment.SceneOneFragment;
import com.obrono.intelli.aboutservices.onboarding.fragment.SceneTwoFragment;

/**
 * The pages of the about services screen, one scene for each page of its text pager: the
 * services scene first, then the device scene; each is registered with the transformer.
 */
public class ScenePagerAdapter extends FragmentPagerAdapter {

    private static final int SCENES_COUNT = 3;
    private final SceneTransformer mTransformer;

    public ScenePagerAdapter(Context context, FragmentManager fragmentManager, SceneTransformer transformer) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mTransformer = transformer;
    }

    @Override
    public Fragment getItem(int position) {
        BaseSceneFragment fragment = position == 0 ? SceneOneFragment.newInstance(position) : SceneTwoFragment.newInstance(position);
        mTransformer.addSceneChangeListener(fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return SCENES_COUNT;
    }
}
