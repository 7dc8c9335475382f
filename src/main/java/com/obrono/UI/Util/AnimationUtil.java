/*
 * Maps named pairs of enter and exit animation resources to an activity transition. Each start
 * method passes one AnimationType pair to start, which hands both resource ids to the activity
 * held since construction.
 */
package com.obrono.UI.Util;

import androidx.fragment.app.FragmentActivity;

import com.rey.material.R;

public class AnimationUtil {

    private FragmentActivity mActivity;

    public static AnimationUtil newInstance(FragmentActivity activity) {
        return new AnimationUtil(activity);
    }

    private AnimationUtil(FragmentActivity activity) {
        mActivity = activity;
    }

    public void startFade() {
        start(AnimationType.FADE_IN, AnimationType.FADE_OUT);
    }

    public void startPopup() {
        start(AnimationType.POPUP_ENTER, AnimationType.POPUP_EXIT);
    }

    public void startSlide() {
        this.start(AnimationType.SLIDE_UP, AnimationType.SLIDE_DOWN);
    }

    public void startScale() {
        start(AnimationType.SCALE_IN, AnimationType.SCALE_OUT);
    }

    public void startZoom() {
        start(AnimationType.ZOOM_IN, AnimationType.ZOOM_OUT);
    }

    /**
     * overridePendingTransition applies to the transition most recently started or finished, so
     * call this right after startActivity or finish. The first argument animates the incoming
     * screen and the second animates the outgoing one.
     */
    public void start(AnimationType animationStart, AnimationType animationEnd) {
        mActivity.overridePendingTransition(animationStart.getRedId(), animationEnd.getRedId());
    }

    /**
     * Holds animation resource ids from two R classes: the fade and popup ids come from the
     * material library, and the rest come from the app.
     */
    public enum AnimationType {
        FADE_IN(R.anim.abc_fade_in),
        FADE_OUT(R.anim.abc_fade_out),

        POPUP_ENTER(R.anim.abc_popup_enter),
        POPUP_EXIT(R.anim.abc_popup_exit),

        SLIDE_UP(com.obrono.gcloudbackup.R.anim.slide_up),
        SLIDE_DOWN(com.obrono.gcloudbackup.R.anim.slide_down),

        SCALE_IN(com.obrono.gcloudbackup.R.anim.anim_scale_in),
        SCALE_OUT(com.obrono.gcloudbackup.R.anim.anim_scale_out),

        ZOOM_IN(com.obrono.gcloudbackup.R.anim.anim_zoom_in),
        ZOOM_OUT(com.obrono.gcloudbackup.R.anim.anim_zoom_out);

        private int redId;

        private AnimationType(int id) {
            redId = id;
        }

        public int getRedId() {
            return redId;
        }
    }
}
