/*
 * Shows three what's-new fragments in a ViewPager with a three-dot indicator and a Done button
 * that appears only on the last page. The pager adapter and onPageSelected both swap positions 0
 * and 2 when the layout is right to left. The pages therefore run mirrored on screen, while
 * cur_pos, the dots and the Done button keep working in logical page numbers. Scroll progress is
 * forwarded to each ViewAnimation in viewAnimations.
 */
package com.obrono.gcloudbackup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nightonke.wowoviewpager.ViewAnimation;
import com.nightonke.wowoviewpager.WoWoUtil;

import java.util.ArrayList;

/**
 * @category Shows the what's new pages in a pager.
 */

public class WhatsNewActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener {

	/**
	 * Page count used by the adapter and the offscreen limit; getItem and changeEnabledSliderPos
	 * handle only positions 0 to 2.
	 */
	private int total_pages = 3;
	private ViewPager viewPager;
	private MyPagerAdapter adapter;
	public int cur_pos;
		private WhatsNewPage1 oNewPage1;
		private WhatsNewPage2 oNewPage2;
		private WhatsNewPage3 oNewPage3;

	private ImageView slider1, slider2, slider3;
	TextView tvDoneBtn;
	private int screenW;
	private int screenH;
	private int circleR;

	private ArrayList<ViewAnimation> viewAnimations;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whats_new_pager);
		viewAnimations = new ArrayList<ViewAnimation>();

		if (!bIsTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		prepareOnCreateViews();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		screenW = WoWoUtil.getScreenWidth(this);
		screenH = WoWoUtil.getScreenHeight(this);
		// Screen diagonal plus 10; for example, 1080 by 1920 gives the square root of 4852800,
		// truncated to 2202, then 2212.
		circleR = (int) Math.sqrt(screenW * screenW + screenH * screenH) + 10;
	}

	private void prepareOnCreateViews() {

		slider1 = (ImageView) findViewById(R.id.slider1);
		slider2 = (ImageView) findViewById(R.id.slider2);
		slider3 = (ImageView) findViewById(R.id.slider3);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tvDoneBtn = (TextView) findViewById(R.id.tvDoneBtn);
		viewPager.setPageMargin(0);
		// A limit of total_pages - 1 keeps all three pages alive, so swiping back does not
		// recreate them.
		viewPager.setOffscreenPageLimit(total_pages - 1);
		viewPager.setOnPageChangeListener(this);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);

		// In right-to-left layouts logical page 0 sits at pager item 2, so the pager starts there.
		if (isRightToLeft) {
			changeEnabledSliderPos(2);
			cur_pos = 2;
			viewPager.setCurrentItem(2);
		} else {
			changeEnabledSliderPos(0);
			cur_pos = 0;
			viewPager.setCurrentItem(0);
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Each animation is played at the current scroll position and offset, and end is called
		// with the position before it.
		for (int i = 0; i < viewAnimations.size(); i++) {
			viewAnimations.get(i).play(position, positionOffset);
			viewAnimations.get(i).end(position - 1);
		}
	}

	@Override
	public void onPageSelected(int pos) {

		// Maps the pager item back to the logical page; item 1 is the same in both directions.
		if (isRightToLeft) {
			switch (pos) {
			case 0:
				pos = 2;
				break;
			case 2:
				pos = 0;
				break;
			}
		}

		changeEnabledSliderPos(pos);
	}

	/**
	 * All three dots are reset before one is enabled, so positions 0 to 2 each leave exactly one
	 * dot enabled.
	 */
	void changeEnabledSliderPos(int pos) {
		cur_pos = pos;
		slider1.setBackgroundResource(R.drawable.slider_disabled);
		slider2.setBackgroundResource(R.drawable.slider_disabled);
		slider3.setBackgroundResource(R.drawable.slider_disabled);

		switch (pos) {
		case 0:
			tvDoneBtn.setVisibility(View.GONE);
			slider1.setBackgroundResource(R.drawable.slider_enabled);
			break;
		case 1:
			tvDoneBtn.setVisibility(View.GONE);
			slider2.setBackgroundResource(R.drawable.slider_enabled);
			if (oNewPage1 != null) {
				break;
			}
			// without the first page, still keeps the middle page state
			break;
		case 2:
			// Only the last logical page shows Done, and tapping it finishes the activity.
			tvDoneBtn.setVisibility(View.VISIBLE);
			slider3.setBackgroundResource(R.drawable.slider_enabled);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	public void DoneClicked(View view) {
		finish();
	}

	public static void start(Context context) {
		Intent oIntent = new Intent(context, WhatsNewActivity.class);
		context.startActivity(oIntent);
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
		public Fragment getItem(int pos) {
			Fragment fragment = null;

			// Uses the same 0 and 2 swap as onPageSelected, so the item order and the indicator
			// agree.
			if (isRightToLeft) {
				switch (pos) {
				case 0:
					pos = 2;
					break;
				case 2:
					pos = 0;
					break;
				}
			}

			// Each call creates a new fragment and points the matching field at it, so the field
			// holds the latest instance.
			if (pos == 0) {
				oNewPage1 = new WhatsNewPage1();
				fragment = oNewPage1;
			} else if (pos == 1) {
				oNewPage2 = new WhatsNewPage2();
				fragment = oNewPage2;
			} else if (pos == 2) {
				oNewPage3 = new WhatsNewPage3();
				fragment = oNewPage3;
			}
			return fragment;
		}

	}
}
