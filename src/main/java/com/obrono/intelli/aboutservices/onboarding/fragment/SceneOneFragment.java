/*
 * Plays the first scene of the onboarding animation; a parent drives it through enterScene,
 * centerScene, exitScene and notInScene with a progress fraction. On entry three icons are pulled
 * toward the shared view and shrink; on exit the shared image moves down by a dimension scaled by
 * the fraction while the icons grow. The shared image's vertical translation is saved in the
 * instance state and put back when the view is recreated.
 */
package com.obrono.intelli.aboutservices.onboarding.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.obrono.gcloudbackup.R;
import com.obrono.gcloudbackup.databinding.FragmentSceneOneBinding;
import com.obrono.intelli.aboutservices.onboarding.helper.ViewHelper;

public class SceneOneFragment extends BaseSceneFragment {

    /**
     * Bundle key for the shared image's vertical translation, written in onSaveInstanceState and
     * read in onCreateView.
     */
    public static final String KEY_SHARED_VIEW_Y = "KEY_SHARED_VIEW_Y";

    private FragmentSceneOneBinding binding;

    public static SceneOneFragment newInstance(int position) {
        SceneOneFragment fragment = new SceneOneFragment();
        Bundle bundle = new Bundle();
        // The page position is passed under "KEY_POSITION" because fragments must be recreated
        // through the empty constructor, with data only in their arguments.
        bundle.putInt("KEY_POSITION", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    public SceneOneFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_scene_one, container, false);
        setRootPositionTag(binding.getRoot());

        if (savedInstanceState != null) {
            // Puts back the translation saved below so a recreated view keeps the image where the
            // animation left it.
            binding.sharedImage.setTranslationY(savedInstanceState.getFloat(KEY_SHARED_VIEW_Y));
        }

        return binding.getRoot();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the binding, so it relies on the view having been created.
        outState.putFloat(KEY_SHARED_VIEW_Y, binding.sharedImage.getTranslationY());
    }

    @Override
    public void enterScene(ImageView sharedView, float fraction) {
        moveSnsIconOut(fraction, sharedView, binding.amebaIcon);
        moveSnsIconOut(fraction, sharedView, binding.facebookIcon);
        moveSnsIconOut(fraction, sharedView, binding.twitterIcon);
        // Scale falls as the fraction rises: at 0.25 each icon is drawn at 0.75 of its size.
        scaleIcon(binding.amebaIcon, 1 - fraction);
        scaleIcon(binding.facebookIcon, 1 - fraction);
        scaleIcon(binding.twitterIcon, 1 - fraction);
    }

    @Override
    public void centerScene(ImageView sharedView) {
        // Resets any offset left by exitScene or restored from saved state.
        binding.sharedImage.setTranslationY(0);
        binding.iconsbg.setAlpha(0.7f);
        binding.sharedImage.setImageResource(R.drawable.about_services_image);
    }

    @Override
    public void exitScene(ImageView sharedView, float fraction) {
        // The offset grows linearly: at fraction 0.5 the image moves down half of the
        // tutorial_shared_element_translate_y dimension.
        binding.sharedImage.setTranslationY(getResources().getDimension(R.dimen.tutorial_shared_element_translate_y) * fraction);
        scaleIcon(binding.amebaIcon, 1 + fraction);
        scaleIcon(binding.facebookIcon, 1 + fraction);
        scaleIcon(binding.twitterIcon, 1 + fraction);

        binding.amebaIcon.setAlpha(1 + fraction);
        binding.facebookIcon.setAlpha(1 + fraction);
        binding.twitterIcon.setAlpha(1 + fraction);
        binding.iconsbg.setAlpha(0.7f + fraction);
        // Swaps the picture on the view passed in by the parent, which need not be this fragment's
        // own sharedImage.
        sharedView.setImageResource(R.drawable.about_services_image_sqares);
    }

    @Override
    public void notInScene() {
        // Hides the icon background while the scene is off screen; centerScene sets it back to
        // 0.7.
        binding.iconsbg.setAlpha(0);
    }

    private void moveSnsIconOut(float fraction, ImageView sharedView, ImageView icon) {

        Point iconPoint = ViewHelper.getViewCenterPoint(icon);
        Point sharedViewPoint = ViewHelper.getViewCenterPoint(sharedView);
        // The centre distance is multiplied by the fraction here and again below, so movement
        // eases in with the square: a 100 px gap at fraction 0.5 gives 50, then a 25 px
        // translation, and at fraction 1 the full 100.
        float moveTotalX = (sharedViewPoint.x - iconPoint.x) * fraction;
        float moveTotalY = (sharedViewPoint.y - iconPoint.y) * fraction;
        icon.setTranslationX(moveTotalX * fraction);
        icon.setTranslationY(moveTotalY * fraction);
    }

    /**
     * Scales both axes equally, keeping each icon's proportions.
     */
    private void scaleIcon(ImageView icon, float scale) {
        icon.setScaleX(scale);
        icon.setScaleY(scale);
    }
}
