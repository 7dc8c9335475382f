/*
 * Shows three recommended-product pages in a ViewPager, with three indicator images and a title
 * whose part before "@" is bold and coloured. arPos maps each page to a pager position and is
 * reversed for right-to-left layouts. The adapter uses it to pick the page class at each position,
 * while onPageSelected lights the indicator for the raw pager position. The host must be
 * RecommendedProductActivity, since onAttach casts to it and handleOnCreate uses its utility and
 * layout direction.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.UI.Util.ToastUtil;

public class RecommendedProductBaseFrag extends BaseFragment implements ViewPager.OnPageChangeListener {

    private RecommendedProductActivity mContext;

    private MyPagerAdapter myAdapter;

    private final int total_pages = 3;
    /**
     * arPos[i] is the pager position of page i+1; getItem inverts it.
     */
    private int[] arPos;
    private TextView txtTitle;
    private ImageView ivSlider1;
    private ImageView ivSlider2;
    private ImageView ivSlider3;
    private ViewPager viewPager;

    private int dSliderEnabledResId;
    private int dSliderDisabledResId;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host activity makes this cast throw ClassCastException.
        mContext = (RecommendedProductActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recommended_product_pager, container,false);

        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        ivSlider1 = (ImageView) view.findViewById(R.id.slider1);
        ivSlider2 = (ImageView) view.findViewById(R.id.slider2);
        ivSlider3 = (ImageView) view.findViewById(R.id.slider3);
        viewPager = (ViewPager) view.findViewById(R.id.viewPagerRecommanded);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because it needs both the views from onCreateView and the host cast in
        // onAttach.
        handleOnCreate();
    }

    private void handleOnCreate() {

        dSliderEnabledResId = R.drawable.slider_enabled;
        dSliderDisabledResId = R.drawable.slider_disabled;

        // The part of the title before "@" is shown bold and highlighted
        String title = getString(R.string.recommended_product_pages_title);
        // The title must contain "@"; otherwise index is -1 and setSpan throws. For example,
        // "Top@picks" gives index 3, so "Top" is styled in "Top picks".
        int index = title.indexOf("@");
        SpannableString spannable = new SpannableString(title.replace("@", " "));
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, index, 0);
        spannable.setSpan( new ForegroundColorSpan( getResources().getColor(R.color.Button_Default_Unpressed)), 0, index, 0);

        txtTitle.setText(spannable);
        mContext.mUtility.handleTextSize(mContext, 16, txtTitle);

        if (mContext.isRightToLeft) {
            // Right to left: page 1 sits at position 2 and page 3 at position 0, so the first page
            // still appears at the reading start.
            arPos = new int[]{2, 1, 0};
        } else {
            arPos = new int[]{0, 1, 2};
        }

        // A limit of 2 keeps all three pages alive from any position.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageMargin(30);
        viewPager.setOnPageChangeListener(this);
        myAdapter = new MyPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(myAdapter);

        // Sets the starting indicator by hand; later changes arrive through onPageSelected.
        ivSlider1.setBackgroundResource(dSliderEnabledResId);
        viewPager.setCurrentItem(arPos[0]);
    }

    public void vOpenPage(String url) {
        String s = "";

        if (url.startsWith("http")) {
            s = url;
        } else
            s = "http://" + url;

        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(browserIntent);
        } catch (Exception e) {
            ToastUtil.show(mContext, "No Supported App");
        }
    }

    private class MyPagerAdapter extends FragmentStatePagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return total_pages;
        }

        @Override
        public Fragment getItem(int position) {

            // arPos holds exactly 0, 1 and 2 and getCount is 3, so every position matches one
            // branch and null is not returned.
            Fragment fragment = null;
            if (position == arPos[0])
                fragment = new RecommendedProductPage1();

            else if (position == arPos[1])
                fragment = new RecommendedProductPage2();

            else if (position == arPos[2])
                fragment = new RecommendedProductPage3();

            return fragment;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pos) {
        changeSliderImage(pos);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Clears all three indicators, then lights the one for the pager position; in right-to-left
     * mode position 2, which holds page 1, lights slider3.
     */
    private void changeSliderImage(int pos) {

        ivSlider1.setBackgroundResource(dSliderDisabledResId);
        ivSlider2.setBackgroundResource(dSliderDisabledResId);
        ivSlider3.setBackgroundResource(dSliderDisabledResId);

        switch (pos) {
            case 0:
                ivSlider1.setBackgroundResource(dSliderEnabledResId);
                break;
            case 1:
                ivSlider2.setBackgroundResource(dSliderEnabledResId);
                break;
            case 2:
                ivSlider3.setBackgroundResource(dSliderEnabledResId);
                break;
        }
    }

    @Override
    public void updateView(Bundle extra) {

    }

    @Override
    public void onBackPressed() {

    }
}
