/*
 * Shows an onboarding screen made of a scene pager, animated through SceneTransformer, and a text
 * pager with a page indicator. A layer above them forwards every touch to both pagers, so they
 * scroll together. While the text pager scrolls on from page 1, the start button slides into place
 * and the indicator fades. Pressing start leaves through back, and each resume sends both pagers
 * back to page 0.
 */
package com.obrono.intelli.activities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.aboutservices.onboarding.adapter.ScenePagerAdapter;
import com.obrono.intelli.aboutservices.onboarding.adapter.SceneTransformer;
import com.obrono.intelli.aboutservices.onboarding.adapter.TextPagerAdapter;
import com.obrono.intelli.aboutservices.onboarding.fragment.BaseSceneFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.rd.PageIndicatorView;

import java.util.List;

public class AboutServicesActivity extends BaseFragmentActivity {

    ViewPager mTutorialPager;
    ViewPager mTextPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_services);

        initServicesAboutView(savedInstanceState);

    }

    private void initServicesAboutView(Bundle savedInstanceState) {
        mTutorialPager = (ViewPager) findViewById(R.id.tutorial_pager);
        mTextPager = (ViewPager) findViewById(R.id.text_pager);

        SceneTransformer sceneTransformer = new SceneTransformer();
        // One transformer instance is shared between the adapter and the pager transformer set
        // below.
        ScenePagerAdapter scenePagerAdapter = new ScenePagerAdapter(this, getSupportFragmentManager(), sceneTransformer);
        final View touchInterceptorLayout = findViewById(R.id.touch_interceptor_layout);
        final Button start = (Button) findViewById(R.id.start);

        mTutorialPager.setAdapter(scenePagerAdapter);
        // Keeps up to 3 pages on each side of the current one alive instead of destroying them.
        mTutorialPager.setOffscreenPageLimit(3);
        mTutorialPager.setPageTransformer(true, sceneTransformer);

        final TextPagerAdapter mTextPagerAdapter = new TextPagerAdapter(mContext);

        mTextPager.setAdapter(mTextPagerAdapter);

        final PageIndicatorView mIndicator = (PageIndicatorView) findViewById(R.id.indicator);
        mIndicator.setViewPager(mTextPager);

        mTextPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // positionOffset runs from 0 to 1 while moving from page 1 to page 2. At 0 the
                // button is shifted down by the pager's bottom coordinate and the indicator is
                // opaque. At 0.5 the button is halfway up and the indicator half faded. At 1 the
                // button sits at its laid-out place and the indicator is invisible.
                if (position == 1) {
                    start.setVisibility(View.VISIBLE);
                    start.setTranslationY(mTextPager.getBottom() * (1 - positionOffset));
                    mIndicator.setAlpha(1 - positionOffset);
                }
            }
        });

        touchInterceptorLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both pagers receive every event directly, and returning true consumes it so the
                // layer keeps receiving the rest of the gesture.
                mTutorialPager.onTouchEvent(event);
                mTextPager.onTouchEvent(event);
                return true;
            }
        });
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // After recreation, the restored scene fragments are registered with this newly created
        // transformer; the cast requires each BaseSceneFragment to be a SceneChangeListener.
        if (savedInstanceState != null) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseSceneFragment) {
                    sceneTransformer.addSceneChangeListener((SceneTransformer.SceneChangeListener) fragment);
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        goToPageZero();
    }

    /**
     * Animated jump to the first page of both pagers; it runs on every resume, including the
     * first.
     */
    public void goToPageZero() {
        mTutorialPager.setCurrentItem(0, true);
        mTextPager.setCurrentItem(0, true);
    }
}
