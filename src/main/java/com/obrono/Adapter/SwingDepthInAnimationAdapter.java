/*
 * Wraps another BaseAdapter and plays an entrance animation on each row view through the
 * list-animations SingleAnimationAdapter. The view rises from 1500 px below its place while
 * tilting back from 45 degrees on the X axis and growing from 70% width and 55% height to full
 * size. The animations run together over 1000 ms with deceleration. The row delay and duration
 * given to the constructor are passed to the base class through the two getters.
 */
package com.obrono.Adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.swinginadapters.SingleAnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class SwingDepthInAnimationAdapter extends SingleAnimationAdapter {

    private final long mAnimationDelayMillis;

    private final long mAnimationDurationMillis;

    private static final String TRANSLATION_Y = "translationY";

    private static final String TRANSLATION_X = "translationX";

    private static final String ROTATION_X = "rotationX";

    private static final String ROTATION_Y = "rotationY";

    private static final String SCALE_X = "scaleX";

    private static final String SCALE_Y = "scaleY";

    public SwingDepthInAnimationAdapter(BaseAdapter baseAdapter) {
        // Defaults to a 100 ms delay and a 300 ms duration.
        this(baseAdapter, 100, 300);
    }

    public SwingDepthInAnimationAdapter(BaseAdapter baseAdapter, long animationDelayMillis) {
        this(baseAdapter, animationDelayMillis, 300);
    }

    public SwingDepthInAnimationAdapter(BaseAdapter baseAdapter, long animationDelayMillis, long animationDurationMillis) {
        super(baseAdapter);
        mAnimationDelayMillis = animationDelayMillis;
        mAnimationDurationMillis = animationDurationMillis;
    }

    @Override
    protected long getAnimationDelayMillis() {
        return mAnimationDelayMillis;
    }

    @Override
    protected long getAnimationDurationMillis() {
        return mAnimationDurationMillis;
    }

    @Override
    protected Animator getAnimator(ViewGroup parent, View view) {
    	// translationX goes from 0 to 0 and does not move the view; it is the anchor that every
    	// other animator is tied to with play().with(), so all of them start at once.
    	ObjectAnimator translationX = ObjectAnimator.ofFloat(view, TRANSLATION_X, new float[]{0.0f, 0.0f});
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, TRANSLATION_Y, new float[]{1500.0f, 0.0f});
        
        ObjectAnimator rotationX = ObjectAnimator.ofFloat(view, ROTATION_X, new float[]{45.0f, 0.0f});
        // With a single value, the animator starts from the view's current rotationY and ends at
        // 0.
        ObjectAnimator rotationY = ObjectAnimator.ofFloat(view, ROTATION_Y, new float[]{0.0f});

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, SCALE_X, new float[]{0.7f, 1f});
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, SCALE_Y, new float[]{0.55f, 1f});
		
		DecelerateInterpolator interpolator = new DecelerateInterpolator();
		
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(translationX).with(translationY);
		animatorSet.play(translationX).with(rotationX);
		animatorSet.play(translationX).with(rotationY);
		animatorSet.play(translationX).with(scaleX);
		animatorSet.play(translationX).with(scaleY);
		animatorSet.setInterpolator(interpolator);
		// The duration set on the AnimatorSet is applied to each child animator, so every part
		// runs for 1000 ms.
		animatorSet.setDuration(1000);
		return animatorSet;
    }
}
