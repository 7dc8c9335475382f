package com.obrono.intelli.aboutservices.onboarding.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.obrono.intelli.aboutservices.onboarding.adapter.SceneTransformer;

/**
 * A page of the about services screen: told by the SceneTransformer how far it is in or out.
 * Its root view carries the page position ("KEY_POSITION").
 */
public abstract class BaseSceneFragment extends Fragment implements SceneTransformer.SceneChangeListener {

    protected void setRootPositionTag(View root) {
        root.setTag(getArguments() == null ? 0 : getArguments().getInt("KEY_POSITION"));
    }
}
