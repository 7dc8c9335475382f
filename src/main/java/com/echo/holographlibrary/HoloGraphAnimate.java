package com.echo.holographlibrary;

import android.animation.Animator;
import android.view.animation.Interpolator;

/**
 * A graph whose values move to their goal values in an animation.
 */
public interface HoloGraphAnimate {

    int getDuration();

    void setDuration(int duration);

    Interpolator getInterpolator();

    void setInterpolator(Interpolator interpolator);

    void animateToGoalValues();

    void setAnimationListener(Animator.AnimatorListener animationListener);
}
