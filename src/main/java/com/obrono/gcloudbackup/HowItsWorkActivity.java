/*
 * Shows a three-page introduction in a ViewPager with three indicator dots. arPos maps each page
 * in reading order to its pager position. In right-to-left layouts the order is reversed, so the
 * first page sits at position 2 and the pager opens there. Each page selection goes through
 * changeSlider, which lights the dot for that position and asks the matching fragment to resize
 * its image.
 */
package com.obrono.gcloudbackup;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.widget.ImageView;

import com.obrono.Utility.G9Log;

@TargetApi(11)
public class HowItsWorkActivity extends BaseFragmentActivity
{
	private ImageView ivSlider1, ivSlider2, ivSlider3;
	private int resIdEnabled, resIdDisabled;
	/**
	 * arPos[i] is the pager position of page i: {0,1,2}, or {2,1,0} when right-to-left.
	 */
	private int[] arPos;
	public G9Log oG9Log;

	private ViewPager viewPager;

	private MyPagerAdapter adapter;
	
	//fragments
	private HowItsWorkPageFr1 oPageFr1;
	private HowItsWorkPageFr2 oPageFr2;
	private HowItsWorkPageFr3 oPageFr3;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.how_its_workpager);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		ivSlider1 = (ImageView) findViewById(R.id.slider1);
		ivSlider2 = (ImageView) findViewById(R.id.slider2);
		ivSlider3 = (ImageView) findViewById(R.id.slider3);
		resIdEnabled = R.drawable.slider_enabled;
		resIdDisabled = R.drawable.slider_disabled;

		oG9Log = new G9Log();
		oG9Log.PrepareLogSession(HowItsWorkActivity.class);

		if(!bIsTablet)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// workaround to set last pages in the beginning of ViewPager
		if (isRightToLeft)
			arPos = new int[] { 2, 1, 0 };
		else
			arPos = new int[] { 0, 1, 2 };

		// With three pages, a limit of 2 keeps every page alive while swiping between them.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setPageMargin(0);

		viewPager.setOnPageChangeListener(new OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{}

			@Override
			public void onPageSelected(int pos)
			{
				changeSlider(pos);
			}
		});

		adapter = new MyPagerAdapter(FM);
		viewPager.setAdapter(adapter);
		// This runs before any fragment exists, so only the dots change here. In right-to-left
		// mode, arPos[0] is 2, so the third dot lights and the pager opens at position 2.
		changeSlider(arPos[0]);
		viewPager.setCurrentItem(arPos[0]);
	}

	public class MyPagerAdapter extends FragmentStatePagerAdapter
	{
		public MyPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int pos)
		{
			// workaround to set last pages in the beginning of ViewPager, RTL
			Fragment fragment = null;

			// Positions are mapped through arPos. In right-to-left mode, position 2 yields
			// HowItsWorkPageFr1. The created fragment is also stored in its field so changeSlider
			// can reach it.
			if (pos == arPos[0])
			{
				oPageFr1 = new HowItsWorkPageFr1();
				fragment = oPageFr1;
			}
			else if (pos == arPos[1])
			{
				oPageFr2 = new HowItsWorkPageFr2();
				fragment = oPageFr2;
			}
			else 
			{
				oPageFr3 = new HowItsWorkPageFr3();
				fragment = oPageFr3;
			}

			return fragment;
		}

		@Override
		public int getCount()
		{
			return 3;
		}
	}

	// change the sliders
	void changeSlider(int pos)
	{
		// Dots follow the physical position, while the fragment to resize is found through arPos.
		ivSlider1.setBackgroundResource(resIdDisabled);
		ivSlider2.setBackgroundResource(resIdDisabled);
		ivSlider3.setBackgroundResource(resIdDisabled);

		switch (pos)
		{
		case 0:
			ivSlider1.setBackgroundResource(resIdEnabled);
			break;

		case 1:
			ivSlider2.setBackgroundResource(resIdEnabled);
			break;

		case 2:
			ivSlider3.setBackgroundResource(resIdEnabled);
			break;
		}
		
		if(pos == arPos[0])
		{
			if(oPageFr1 != null)
				oPageFr1.handleImageSize();
		}
		
		else if(pos == arPos[1])
		{
			if(oPageFr2 != null)
				oPageFr2.handleImageSize();
		}
		
		else if(pos == arPos[2])
		{
			if(oPageFr3 != null)
				oPageFr3.handleImageSize();
		}
	}

	@Override
	protected void onDestroy()
	{
		System.gc();
		super.onDestroy();
	}
}
