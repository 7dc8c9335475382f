/*
 * Hosts two pages, a timeline page and a cloud gallery page, in a view pager with two clickable
 * tab headers. Tab clicks, page swipes, the resume check and forced updates all go through
 * updatePage, which restyles the tabs, notifies both child fragments and moves the pager. The
 * selected page is kept in the static CURRENT_POS, which every instance shares and onDestroy
 * resets to -1. The inner adapter creates the child fragments and stores them in fragment1 and
 * fragment2, and back presses and device spinner updates are forwarded to those references.
 */
package com.obrono.gcloudbackup;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrono.Entity.CustomViewPager;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;

public class TimelineContainerFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	public static final int TIMELINE_POS = 0;
	public static final int CLOUD_GALLERY_POS = 1;
	private static final int DEFAULT_POS = -1;
	private static final int PAGES_COUNT = 2;
	private CustomViewPager mViewPager;
	private LinearLayout mLayoutTabTimeline;
	private LinearLayout mLayoutTabGallery;
	private ImageView mImgTabTimeline;
	private ImageView mImgTabGallery;
	private TextView mTvTabTimeline;
	private TextView mTvTabGallery;
	private MyPagerAdapter adapter;
	/**
	 * Static flag: cleared by onActivityCreated and by updateView, and set back to true in
	 * onDestroy.
	 */
	public static boolean FORCE_UPDATE = true;
	/**
	 * Starts at -1 so the first updatePage call always sees a change, even for position 0.
	 */
	public static int CURRENT_POS = DEFAULT_POS;
	public BaseFragment fragment1;
	public BaseFragment fragment2;
	
	/**
	 * Bound to the looper of the thread that constructs the fragment; used to run
	 * resetDevicesSpinners there once the background device fetch ends.
	 */
	Handler mHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.timeline_container_fragment,
				container, false);

		mViewPager = (CustomViewPager) view.findViewById(R.id.viewPager1);
		mLayoutTabTimeline = (LinearLayout) view
				.findViewById(R.id.layout_tab_timeline);
		mLayoutTabGallery = (LinearLayout) view
				.findViewById(R.id.layout_tab_gallery);
		mTvTabTimeline = (TextView) view.findViewById(R.id.tv_tab_timeline);
		mTvTabGallery = (TextView) view.findViewById(R.id.tv_tab_gallery);
		mImgTabTimeline = (ImageView) view.findViewById(R.id.img_tab_timeline);
		mImgTabGallery = (ImageView) view.findViewById(R.id.img_tab_gallery);

		// With only two pages, a limit of 1 keeps both child fragments alive while either page is
		// shown.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setPageMargin(30);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setScrollable(true);

		mLayoutTabTimeline.setOnClickListener(this);
		mLayoutTabGallery.setOnClickListener(this);

		// fragment1 and fragment2 stay null until the adapter's getItem creates the pages.
		adapter = new MyPagerAdapter();
		mViewPager.setAdapter(adapter);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
		
		//If storage is empty then read devices
		if (mContext.oDataStorage.arReadAllDevicesInfoList().size() == 0) {
			// The account device fetch runs on a new thread, and the spinner reset is posted back
			// through mHandler because it touches views.
			new Thread(new Runnable(){

				@Override
				public void run() {
					UserManager oUserManager = new UserManager(mContext);
					oUserManager.vGetAccountDevices();
					mHandler.post(new Runnable(){

						@Override
						public void run() {
							resetDevicesSpinners();
							
						}});
					
					
				}}).start();
		}
		
		
		
		// Cleared here so a later updateView call does not jump back to the timeline after the
		// restored page is shown.
		FORCE_UPDATE = false;
		
		int nCurrentPos = 0 ;
		// The saved state defaults to MEMORIES; MEMORIES maps to page 0, GALLERY and
		// GALLERY_CALENDAR map to page 1, and any other value leaves page 0.
		TimelineFrag.LastFragmentUsed lastFragmentUsed = (TimelineFrag.LastFragmentUsed) ((BaseFragmentActivity)mContext).oSharedPreferences.GetObjectPreferences("LAST_OPEN_STATE", TimelineFrag.LastFragmentUsed.MEMORIES);
		switch (lastFragmentUsed)
		{
		case MEMORIES:
			nCurrentPos = TIMELINE_POS;
			break;
		case GALLERY:
		case GALLERY_CALENDAR:
			nCurrentPos = CLOUD_GALLERY_POS;
			break;
		default:
			break;
		}
		
		updatePage(nCurrentPos);
	}

	@Override
	public void onResume() {
		super.onResume();
		handleOnResume();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		// Swipes take the same path as tab clicks, so the tab styling follows the pager.
		updatePage(position);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_tab_timeline:
			updatePage(TIMELINE_POS);
			break;

		case R.id.layout_tab_gallery:
			updatePage(CLOUD_GALLERY_POS);
			break;

		default:
			break;
		}
	}

	public void updatePage(int nCurrentPos) {
		// Acts only on a change: calling updatePage(1) while CURRENT_POS is already 1 leaves the
		// tabs, children and pager untouched.
		if (CURRENT_POS != nCurrentPos) {
			CURRENT_POS = nCurrentPos;
			// A position other than 0 or 1 skips the restyling but still reaches the child
			// notification and setCurrentItem.
			if (CURRENT_POS == 0) {
				mLayoutTabTimeline.setBackgroundColor(mContext.getResources()
						.getColor(R.color.blueFloat));
				mTvTabTimeline.setTextColor(mContext.getResources().getColor(
						android.R.color.white));
				mImgTabTimeline
						.setImageResource(R.drawable.timeline_tab_icon_selected);

				mLayoutTabGallery.setBackgroundColor(mContext.getResources()
						.getColor(R.color.grey));
				mTvTabGallery.setTextColor(mContext.getResources().getColor(
						android.R.color.black));
				mImgTabGallery
						.setImageResource(R.drawable.gallery_tab_icon_unselected);

			} else if (CURRENT_POS == 1) {
				mLayoutTabTimeline.setBackgroundColor(mContext.getResources()
						.getColor(R.color.grey));
				mTvTabTimeline.setTextColor(mContext.getResources().getColor(
						android.R.color.black));
				mImgTabTimeline
						.setImageResource(R.drawable.timeline_tab_icon_unselected);

				mLayoutTabGallery.setBackgroundColor(mContext.getResources()
						.getColor(R.color.blueFloat));
				mTvTabGallery.setTextColor(mContext.getResources().getColor(
						android.R.color.white));
				mImgTabGallery
						.setImageResource(R.drawable.gallery_tab_icon_selected);
			}

			/*
			 * Check if we have a timeline fragment open
			 */

			Bundle bundle = new Bundle();
			// The page being left gets an empty Bundle and the page being shown gets null.
			if (CURRENT_POS == TIMELINE_POS && fragment1 != null) {
				fragment2.updateView(bundle);
				fragment1.updateView(null);
			}

			if (CURRENT_POS == CLOUD_GALLERY_POS && fragment2 != null) {
				fragment1.updateView(bundle);
				fragment2.updateView(null);
			}

			// Passing false switches pages without a smooth scroll.
			mViewPager.setCurrentItem(CURRENT_POS, false);
		}

	}

	private void handleOnCreate() {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Runs only when the first-scan preference equals ScanComplete; it then restores the last-used
	 * page and stores NotificationHandled, so this block runs once for each completed scan.
	 */
	private void handleOnResume() {

		// If first time scan was done
		if (((BaseFragmentActivity) mContext).oSharedPreferences
				.GetIntPreferences(
						"FirstScanCompleteState",
						Enumeration.FirstTimeScanState.NotSet.ordinal()) == Enumeration.FirstTimeScanState.ScanComplete
				.ordinal()) {
			// The page is restored only when the timeline is not already showing.
			if (CURRENT_POS != TIMELINE_POS) {
				int nCurrentPos = 0 ;
				TimelineFrag.LastFragmentUsed lastFragmentUsed = (TimelineFrag.LastFragmentUsed) ((BaseFragmentActivity)mContext).oSharedPreferences.GetObjectPreferences("LAST_OPEN_STATE", TimelineFrag.LastFragmentUsed.MEMORIES);
				switch (lastFragmentUsed)
				{
				case MEMORIES:
					nCurrentPos = TIMELINE_POS;
					break;
				case GALLERY:
				case GALLERY_CALENDAR:
					nCurrentPos = CLOUD_GALLERY_POS;
					break;
				default:
					break;
				}
				updatePage(nCurrentPos);
			}
			((BaseFragmentActivity) mContext).oSharedPreferences
					.SetIntPreferences(
							"FirstScanCompleteState",
							Enumeration.FirstTimeScanState.NotificationHandled.ordinal());
			// Removes the first-scan notification once the stored state has been moved past
			// ScanComplete.
			mContext.oNotificationManager
					.clearNotification(G9Constant.FirstScanCompleteNotificationId);

		}

	}
	
	@Override
	public void updateView(Bundle extra) {
		// Forces the timeline page at most once while FORCE_UPDATE is true; the flag is cleared
		// before updatePage runs.
		if(FORCE_UPDATE == true)
		{
			FORCE_UPDATE = false;
			int nCurrentPos = 0 ;
			updatePage(nCurrentPos);

		}
	}

	/**
	 * Returns null while CURRENT_POS is still -1 or holds any value other than 0 or 1.
	 */
	public Fragment getFragment() {
		if (CURRENT_POS == 0) {
			return fragment1;
		} else if (CURRENT_POS == 1) {
			return fragment2;
		} else
			return null;
	}

	@Override
	public void onBackPressed() {
		// Forwards the back press to fragment1 or fragment2; when neither check holds, nothing
		// happens.
		if (isTimeLineFragment()) {
			fragment1.onBackPressed();
		} else if (isCloudGalleryFragment()) {
			fragment2.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		/*
		 * Reset forced parameters
		 */
		CURRENT_POS = DEFAULT_POS;

		// Restoring both statics lets the next instance start over: CURRENT_POS at -1 makes its
		// first updatePage apply, and FORCE_UPDATE is true again.
		FORCE_UPDATE = true;
		super.onDestroy();
	}

	private class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter() {
			// Pages are managed by the hosting activity's FM fragment manager.
			super(((BaseFragmentActivity) mContext).FM);
		}

		@Override
		public int getCount() {
			return PAGES_COUNT;
		}

		@Override
		public Fragment getItem(int position) {
			// Each call creates a new fragment and overwrites the stored reference, so fragment1
			// and fragment2 always point to the latest instance for their position.
			BaseFragment fragment = null;
			if (position == TIMELINE_POS) {
				fragment = new TimelineFrag();
				fragment1 = fragment;
			} else if (position == CLOUD_GALLERY_POS) {
				fragment = new CloudGalleryFragNew();
				fragment2 = fragment;
			}
			// Every page receives an empty arguments Bundle.
			Bundle b = new Bundle();
			fragment.setArguments(b);
			return fragment;
		}
	}
	
	/**
	 * Sends DeviceID to the menu fragment tagged SLIDER_MENU and to each child that exists and has
	 * the expected type; any that are missing are skipped.
	 */
	public void updateDevicesSpinners(String DeviceID)
	{
		MenuListFrag frag = (MenuListFrag) ((BaseFragmentActivity) mContext).FM.findFragmentByTag("SLIDER_MENU");
		if (frag != null)
		{
			frag.setSelctedDevice(DeviceID);
		}
		if (fragment1 != null && fragment1 instanceof TimelineFrag)
		{
			((TimelineFrag)fragment1).updateDevicesSpinner(DeviceID);
		}
		if (fragment2 != null && fragment2 instanceof CloudGalleryFragNew)
		{
			((CloudGalleryFragNew)fragment2).updateDevicesSpinner(DeviceID);
		}
	}

	/**
	 * Same fan-out as updateDevicesSpinners, but resets each spinner; called through mHandler
	 * after the background device fetch.
	 */
	public void resetDevicesSpinners() {
		
		MenuListFrag frag = (MenuListFrag) ((BaseFragmentActivity) mContext).FM.findFragmentByTag("SLIDER_MENU");
		if (frag != null)
		{
			frag.resetDevicesSpinner();
		}
		if (fragment1 != null && fragment1 instanceof TimelineFrag)
		{
			((TimelineFrag)fragment1).resetDevicesSpinner();
		}
		if (fragment2 != null && fragment2 instanceof CloudGalleryFragNew)
		{
			((CloudGalleryFragNew)fragment2).resetDevicesSpinner();
		}
		
	}

}
