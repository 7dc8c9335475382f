/*
 * Hosts the account and device charts as two swipeable pages under a tab strip whose text size
 * depends on the screen class, with a close button that finishes the activity. The pager adapter
 * records each page's fragment in PosFrag by position; onPageSelected stores the current position,
 * and when a swipe settles the listener looks up that page's fragment and rebuilds its chart.
 * start launches the activity from any context.
 */
package com.obrono.gcloudbackup;

import android.annotation.SuppressLint;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;

import java.util.HashMap;

import android.content.Context;
import android.content.Intent;
@SuppressLint("UseSparseArrays")
public class ChartActivity extends BaseFragmentActivity
{
	private ViewPager pager;
	private PagerTabStrip pagerTabStrip;
	private String[] ChartTitles;
	private ChartPagerAdapter adapter;
	/**
	 * Filled by the adapter and read by the scroll listener, which casts key 0 to the account
	 * fragment and key 1 to the device fragment.
	 */
	private HashMap<Integer, Fragment> PosFrag;
	/**
	 * Stays -1 until a page is selected, so a swipe that settles before that matches no case and
	 * does nothing.
	 */
	private int PagePos = -1;
	private Button btnCloseChart;
	public boolean isRightToLeft;
	public boolean bIsLargeScreen;
	public boolean bIsSmallScreen;
	private G9Utility oUtility;
	public boolean bIsTablet;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chart_layout);
		pager = (ViewPager) findViewById(R.id.Chart_Pager);
		pagerTabStrip = (PagerTabStrip) findViewById(R.id.ChartPager_header);
		btnCloseChart = (Button) findViewById(R.id.chartcloseBtn);
		oUtility = new G9Utility(this);
		bIsTablet = getResources().getBoolean(R.bool.IsTablet);
		
		
		//For Right-Left language
		isRightToLeft = GSUtilities.isArabicOrHebrewLanguage();
		bIsSmallScreen = oUtility.isSmallScreen();
		bIsLargeScreen = oUtility.isLargeScreen();
		
		pagerTabStrip.setBackgroundResource(R.color.Button_Default_Unpressed);
		pagerTabStrip
				.setTabIndicatorColorResource(R.color.Button_Default_UnderLine);
		pagerTabStrip.setTextColor(getResources().getColor(
				R.color.ButtonText_color));
		// Must run after the tablet and screen-size flags are set, since it reads them.
		handleTextSize();
		ChartTitles = new String[] { getString(R.string.account_details),
				getString(R.string.device_details) };
		PosFrag = new HashMap<Integer, Fragment>();
		adapter = new ChartPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			public void onPageSelected(int pagePos)
			{
				PagePos = pagePos;
			}

			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			public void onPageScrollStateChanged(int state)
			{
				// Acts only once scrolling has settled, using the position saved by
				// onPageSelected.
				if (state == ViewPager.SCROLL_STATE_IDLE)
				{
					switch (PagePos)
					{
					case 0:
						ChartAccountFragment fragAccount = (ChartAccountFragment) PosFrag
								.get(0);
						// chartContainer is assigned only inside createChart, so the rebuild
						// happens only for a fragment that has already drawn its chart once.
						if (fragAccount != null && fragAccount.chartContainer != null)
						{
							// The old chart view is removed first because createChart adds a new
							// one to the same container.
							fragAccount.chartContainer
									.removeView(fragAccount.mChart);
							fragAccount.createChart();
							fragAccount.chartContainer.setVisibility(View.VISIBLE);
						}
						break;
					case 1:
						ChartDeviceFragment fragDevice = (ChartDeviceFragment) PosFrag
								.get(1);
						if (fragDevice != null && fragDevice.chartContainer!=null)
						{
							fragDevice.chartContainer
									.removeView(fragDevice.mChart);
							fragDevice.createChart();
							fragDevice.LinearProgress.setVisibility(View.GONE);
							fragDevice.chartContainer
									.setVisibility(View.VISIBLE);
							fragDevice.legendText.setVisibility(View.VISIBLE);
							// An empty SizeNot0 collection shows the no-backup message in place of
							// chart data.
							if (fragDevice.SizeNot0.size() <= 0)
							{
								fragDevice.tvNoBackup
										.setVisibility(View.VISIBLE);
							}
						}
						break;
					}
				}
			}
		});
		btnCloseChart.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View arg0)
			{
				finish();
			}
		});
	}
	
	private void handleTextSize() {
		// Tablets get 22 sp, large screens 18 sp and every other screen 16 sp.
		if (bIsTablet) {
			pagerTabStrip
			.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
		} else {
			if (bIsLargeScreen) {
				pagerTabStrip
				.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
			} else if (bIsSmallScreen) {
				pagerTabStrip
				.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			} else {
				pagerTabStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			}
		}
	}

	public class ChartPagerAdapter extends FragmentPagerAdapter
	{
		int PageCount = 2;

		public ChartPagerAdapter(FragmentManager fm)
		{
			super(getSupportFragmentManager());
		}

		@Override
		public Fragment getItem(int position)
		{
			Fragment fragment = null;
			switch (position)
			{
			case 0:
				fragment = new ChartAccountFragment();
				break;
			case 1:
				fragment = new ChartDeviceFragment();
				Bundle bundle = new Bundle();
				// The phone pager marks the device fragment as not running on a tablet.
				bundle.putBoolean("isTablet", false);
				fragment.setArguments(bundle);
				break;
			}
			PosFrag.put(position, fragment);
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Also records fragments the pager restores without calling getItem.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			PosFrag.put(position, fragment);
			return fragment;
		}

		@Override
		public int getCount()
		{
			return PageCount;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			// Titles are indexed by position; the array has two entries, matching PageCount.
			return (CharSequence) ChartTitles[position];
		}
	}

	public static void start(Context context) {
		context.startActivity(new Intent(context, ChartActivity.class));
	}
}
