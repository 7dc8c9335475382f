/*
 * Stand-in for ViewPagerIndicator's PageIndicator (com.viewpagerindicator). The served repack
 * (fr.avianey 2.4.1.1) is built on the old support ViewPager; the app's pagers are AndroidX ones.
 */
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
