/*
 * Hosts a three-page pager of recommended-product fragments, with three slider indicators and a
 * styled title. onCreate loads fonts, screen-size flags and a G9Utility into public fields. It
 * then styles the title and builds arPos, which maps logical page order onto pager positions and
 * is reversed for right-to-left languages. Finally it wires the adapter, registers this activity
 * as page listener, and shows the first logical page. Selecting a page relights the matching
 * indicator, and vOpenPage hands a URL to an external activity.
 */
package com.obrono.gcloudbackup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsToast;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;

@TargetApi(11)
public class RecommendedProduct extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {
	public boolean isRightToLeft;
	public Typeface tFontBold;
	public Typeface tFontRegular;
	public Typeface tFontLight;
	public G9Utility oUtility;
	public boolean bIsTablet;
	public boolean bIsSmallScreen;
	public boolean bIsLargeScreen;
	public Drawable drBulletBlue;
	
	private TextView txtTitle;
	private ImageView ivSlider1, ivSlider2, ivSlider3;
	private ViewPager viewPager;
	private MyPagerAdapter myAdapter;
	/**
	 * Page count returned by the adapter. arPos must hold this many entries.
	 */
	private int total_pages = 3;
	private int dSliderEnabledResId;
	private int dSliderDisabledResId;
	private Activity mContext;
	/**
	 * arPos[i] is the pager position of logical page i+1. getItem matches positions against it.
	 */
	private int[] arPos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommended_product_pager);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		ivSlider1 = (ImageView) findViewById(R.id.slider1);
		ivSlider2 = (ImageView) findViewById(R.id.slider2);
		ivSlider3 = (ImageView) findViewById(R.id.slider3);
		viewPager = (ViewPager) findViewById(R.id.viewPagerRecommanded);
		
		mContext = this;
		oUtility = new G9Utility(mContext);
		myAdapter = new MyPagerAdapter(getSupportFragmentManager());
		
		bIsTablet = getResources().getBoolean(R.bool.IsTablet);
		isRightToLeft = GSUtilities.isArabicOrHebrewLanguage();
		bIsSmallScreen = oUtility.isSmallScreen();
		bIsLargeScreen = oUtility.isLargeScreen();
		tFontBold = Typeface.createFromAsset(this.getAssets(), "OpenSans-Bold.ttf");
		tFontRegular = Typeface.createFromAsset(this.getAssets(),"OpenSans-Regular.ttf");
		tFontLight = Typeface.createFromAsset(this.getAssets(), "OpenSans-Light.ttf");
		drBulletBlue = getResources().getDrawable(R.drawable.bullet_blue);
		
		// Phones are locked to portrait, while tablets keep any orientation.
		if (!bIsTablet) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		dSliderEnabledResId = R.drawable.slider_enabled;
		dSliderDisabledResId = R.drawable.slider_disabled;
		
		String str = getString(R.string.recommended_product_pages_title);
		// Precondition: the title string must contain '@'. Every '@' becomes a space, and the text
		// before the first one is bolded and colored. For example, 'Top Apps@for you' shows 'Top
		// Apps for you' with the spans covering 0-8. Without '@', index is -1 and setSpan throws.
		int index = str.indexOf("@");
		SpannableString spannableStr = new SpannableString(str.replace("@", " "));
		spannableStr.setSpan(new StyleSpan(Typeface.BOLD), 0, index, 0);
		spannableStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Button_Default_Unpressed)), 0, index, 0);
		
		txtTitle.setText(spannableStr);
		if (bIsTablet) txtTitle.setTextSize(26);
		else if (bIsLargeScreen) txtTitle.setTextSize(18);
		else if (bIsSmallScreen) txtTitle.setTextSize(16);
		else txtTitle.setTextSize(16);

		// Right-to-left places logical page 1 at position 2, so page order runs from the pager's
		// right end.
		if (isRightToLeft) arPos = new int[] {2,1,0};
		else arPos = new int[] {0,1,2};
		
		// A limit of 2 with three pages keeps every page alive from any position.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setPageMargin(30);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(myAdapter);
		// Slider 1 is lit up front because onPageSelected has not yet fired for the starting page.
		ivSlider1.setBackgroundResource(dSliderEnabledResId);
		// Opens on logical page 1, which is position 0, or position 2 in right-to-left.
		viewPager.setCurrentItem(arPos[0]);
	}
	
    private class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
        	return total_pages;
        }

        /**
         * Finds which logical page lives at this position. Positions 0-2 each match one arPos
         * entry, so null comes back only outside the page count.
         */
        @Override
        public Fragment getItem(int position) {
        	Fragment fragment = null;        	
        	if (position == arPos[0]) fragment = new RecommendedProductPage1();
        	else if (position == arPos[1]) fragment = new RecommendedProductPage2();
        	else if (position == arPos[2]) fragment = new RecommendedProductPage3();
            return fragment;
        }
    }

	public void vOpenPage(String url) {
		if (!url.startsWith("http")) url = "http://" + url;
		try {
		    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(browserIntent);
		} catch (Exception e) {
			IcsToast.makeText(mContext, "No Supported App",IcsToast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	/**
	 * Only selection matters here; both scroll callbacks are empty.
	 */
	@Override
	public void onPageSelected(int pos) {
		changeSliderImage(pos);
	}
	
	/**
	 * Clears all three indicators, then lights the one for the raw pager position rather than the
	 * logical page. In right-to-left, the first page therefore lights slider 3.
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
}
