/*
 * Provides the second onboarding scene as a fragment whose opacity is driven by the scene
 * callbacks. The root is fully opaque while entering or exiting and transparent when not in the
 * scene. The layout is inflated with data binding, and its root is passed to setRootPositionTag
 * after inflation.
 */
package com.obrono.intelli.aboutservices.onboarding.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.obrono.gcloudbackup.R;
import com.obrono.gcloudbackup.databinding.FragmentSceneTwoBinding;

public class SceneTwoFragment extends BaseSceneFragment {

    private FragmentSceneTwoBinding binding;

    public SceneTwoFragment() {
    }

    /**
     * Stores the position in the arguments under "KEY_POSITION" instead of a field, so the value
     * survives the framework recreating the fragment through the empty constructor.
     */
    public static SceneTwoFragment newInstance(int positionTag) {
        SceneTwoFragment sceneTwoFragment = new SceneTwoFragment();
        Bundle args = new Bundle();
        args.putInt("KEY_POSITION", positionTag);
        sceneTwoFragment.setArguments(args);
        return sceneTwoFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_scene_two, container, false);

        // Must follow inflation, because binding.root is only available once
        // DataBindingUtil.inflate has created the binding.
        setRootPositionTag(binding.root);

        return binding.getRoot();
    }

    @Override
    public void enterScene(ImageView sceneView, float segmentProgress) {
        binding.root.setAlpha(1.0f);
    }

    @Override
    public void centerScene(ImageView sceneView) {
    }

    @Override
    public void exitScene(ImageView sceneView, float segmentProgress) {
        binding.root.setAlpha(1.0f);
        // Requires an attached activity whose layout contains deviceImage, since getActivity()
        // returns null once the fragment is detached.
        getActivity().findViewById(R.id.deviceImage).setAlpha(segmentProgress + 1.0f);
        sceneView.setImageResource(R.drawable.about_services_image_sqares);
    }

    @Override
    public void notInScene() {
        // Alpha 0 hides the scene but keeps its layout space, and enterScene or exitScene can make
        // it opaque again.
        binding.root.setAlpha(0);
    }
}
