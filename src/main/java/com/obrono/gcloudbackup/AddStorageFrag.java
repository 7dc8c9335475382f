/*
 * Shows the user's storage capacity above a two-page pager (a store page and an earn-more page)
 * switched by two tab buttons. Tab clicks, page swipes, the "StorageOption" argument and
 * updateView all go through updatePage, which keeps the static CURRENT_POS, the tab styling and
 * the pager in step and refreshes the child pages. Between onStart and onStop a non-exported
 * receiver for "update_capacity_action" can add to the stored "Capacity" preference and animate
 * the added amount onto the capacity text. onDestroy resets the static state so the next instance
 * starts with no page selected.
 */
package com.obrono.gcloudbackup;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.Entity.CustomViewPager;
import com.obrono.UI.Fragment.StoreFragment;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SpecialOffer;

import java.io.File;
import java.util.Locale;

public class AddStorageFrag extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Public static flag that is set back to true whenever this fragment is destroyed.
	 */
	public static boolean FORCE_UPDATE = true;

	/**
	 * Page indices shared by the tabs, updatePage and the adapter's getItem, so their values must
	 * match the adapter's page order.
	 */
	public static final int STORE_POS = 0;
	public static final int EARN_MORE_POS = 1;

	private static final int DEFAULT_POS = -1;
	/**
	 * Static, so it outlives a single instance; -1 matches neither page, so the first updatePage
	 * call always takes the restyling branch.
	 */
	public static int CURRENT_POS = DEFAULT_POS;

	private static final int PAGES_COUNT = 2;

	private CustomViewPager viewPager;
	private Button btnTab1, btnTab2;
	private TextView txtCapacity, txtCapacityAnim, txtSocial1;

	private BaseFragment fragment1, fragment2;
	private MyPagerAdapter adapter;
	private Animation shake;

	private ImageView imgAddStorageSpecialOffer;
	/**
	 * Set by ShowSpecialOfferBanner when a valid offer is read; it reaches child pages only
	 * through the arguments built in getItem, so pages created before it is set receive false.
	 */
	private boolean IsOffer = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_storage_layout_act, container, false);
		viewPager = (CustomViewPager) view.findViewById(R.id.viewPager_storage);
		btnTab1 = (Button) view.findViewById(R.id.btnTab1);
		btnTab2 = (Button) view.findViewById(R.id.btnTab2);
		txtCapacity = (TextView) view.findViewById(R.id.txtCapacity);
		txtCapacityAnim = (TextView) view.findViewById(R.id.txtCapacityAnim);
		txtSocial1 = (TextView) view.findViewById(R.id.txtSocial1);
		imgAddStorageSpecialOffer = (ImageView) view.findViewById(R.id.imgAddStorageSpecialOffer);

		// With only two pages a limit of one keeps both alive, so fragment1 and fragment2 normally
		// refer to live pages.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setPageMargin(30);
		viewPager.setOnPageChangeListener(this);

		btnTab1.setText(getString(R.string.store_title).toUpperCase(Locale.getDefault()));
		// Unlimited users have no free space to earn, so the second tab is labelled for inviting
		// friends instead.
		if (mContext.mUtility.IsUnlimitedUser()) {
			btnTab2.setText(getString(R.string.status_activity_invitefriends).toUpperCase());
		} else {
			btnTab2.setText(getString(R.string.status_activity_earnfreespace_fixed).toUpperCase());
		}

		btnTab1.setOnClickListener(this);
		btnTab2.setOnClickListener(this);

		handleTextSize();

		adapter = new MyPagerAdapter();
		viewPager.setAdapter(adapter);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// With no arguments, or no "StorageOption" key, the store page (0) is shown.
		int nCurrentPos = 0;
		Bundle extra = getArguments();
		if (extra != null) {
			nCurrentPos = extra.getInt("StorageOption", nCurrentPos);
		}

		// Runs before updatePage so the capacity text, the hidden animation label and the offer
		// banner are set before any page is refreshed.
		handleOnCreate();
		updatePage(nCurrentPos);
	}

	@Override
	public void onResume() {
		super.onResume();
		handleOnResume();
	}

	private void handleTextSize() {
		mContext.mUtility.handleTextSize(mContext, 15, btnTab1, btnTab2);
		mContext.mUtility.handleTextSize(mContext, 22, txtSocial1, txtCapacity);
		mContext.mUtility.handleTextSize(mContext, 45, txtCapacityAnim);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {
		updatePage(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTab1:
			updatePage(STORE_POS);
			break;
		case R.id.btnTab2:
			updatePage(EARN_MORE_POS);
			break;

		default:
			break;
		}
	}

	/**
	 * If the page is already current, only that page's fragment is refreshed. Otherwise the
	 * position is recorded, the chosen tab gets the selected background and secondary text colour,
	 * both pages are refreshed and the pager scrolls smoothly. CURRENT_POS is stored before
	 * setCurrentItem, so if the pager reports the change back through onPageSelected with the same
	 * position, that call only refreshes.
	 */
	private void updatePage(int nCurrentPos) {
		if (CURRENT_POS == nCurrentPos) {
			if (CURRENT_POS == STORE_POS && fragment1 != null)
				fragment1.updateView(null);
			if (CURRENT_POS == EARN_MORE_POS && fragment2 != null)
				fragment2.updateView(null);
		} else {
			CURRENT_POS = nCurrentPos;

			if (CURRENT_POS == STORE_POS) {
				btnTab1.setBackgroundResource(R.drawable.tab_btn_bg_selected);
				btnTab1.setTextColor(getResources().getColor(R.color.textview_color_secondary));
				btnTab2.setBackgroundResource(R.drawable.tab_btn_bg_unselected);
				btnTab2.setTextColor(getResources().getColor(R.color.textview_color_primary));
			} else if (CURRENT_POS == EARN_MORE_POS) {
				btnTab1.setBackgroundResource(R.drawable.tab_btn_bg_unselected);
				btnTab1.setTextColor(getResources().getColor(R.color.textview_color_primary));
				btnTab2.setBackgroundResource(R.drawable.tab_btn_bg_selected);
				btnTab2.setTextColor(getResources().getColor(R.color.textview_color_secondary));
			}

			if (fragment1 != null)
				fragment1.updateView(null);
			if (fragment2 != null)
				fragment2.updateView(null);

			viewPager.setCurrentItem(CURRENT_POS, true);
		}
	}

	/**
	 * Uses the child fragment manager so the pages are nested in this fragment; each getItem call
	 * stores the new page in fragment1 or fragment2, which is how updatePage reaches the live
	 * pages.
	 */
	private class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter() {
			super(getChildFragmentManager());
		}

		@Override
		public int getCount() {
			return PAGES_COUNT;
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			if (position == STORE_POS) {
				fragment = fragment1 = new StoreFragment();
			} else if (position == EARN_MORE_POS) {
				fragment = fragment2 = new EarnMoreSpaceFrag();
			}

			// Every page gets the current IsOffer value as an argument at creation time.
			Bundle b = new Bundle();
			b.putBoolean("IsOffer", IsOffer);
			fragment.setArguments(b);

			return fragment;
		}

	}

	private void handleOnCreate() {
		// Loaded here because the delayed runnable in startAnimation plays it on the capacity
		// text.
		shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
		txtCapacity.setText(getCapacity());
		// INVISIBLE rather than GONE keeps the label laid out, since startAnimation reads its
		// left, right, top and bottom to compute the flight path.
		txtCapacityAnim.setVisibility(View.INVISIBLE);
		ShowSpecialOfferBanner();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The banner file depends on orientation, so it is chosen again after a configuration
		// change.
		ShowSpecialOfferBanner();
	}

	private void handleOnResume() {
		// Non-unlimited users who have reached the free-space maximum see a maximum-capacity
		// message with a fixed "10 GB" argument in place of the capacity figure.
		if (mContext.mUtility.IsMaxFreeSpace() && !mContext.mUtility.IsUnlimitedUser()) {
			txtCapacity.setVisibility(View.GONE);
			txtSocial1.setText(getString(R.string.EarnMoreSpace_MaximumCapacity, "10 GB"));
			mContext.mUtility.handleTextSize(mContext, 15, txtSocial1);
		} else {
			txtCapacity.setText(getCapacity());
		}
	}

	/**
	 * Parses the stored "Capacity" string as a long (default "0") and formats it with
	 * GSUtilities.formatSize; unlimited users get the unlimited title instead. A non-numeric
	 * stored value makes Long.parseLong throw NumberFormatException.
	 */
	private String getCapacity() {
		boolean bIsUnlimited = mContext.mUtility.IsUnlimitedUser();
		Long lUserCapacity = Long.parseLong(mContext.mSharedPreferences.getPreferences("Capacity", "0"));
		String capacity = GSUtilities.formatSize(lUserCapacity);
		if (bIsUnlimited) {
			capacity = getString(R.string.unlimited_title);
		}
		return capacity;
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			// Registered here and unregistered in onStop, so capacity updates are handled only
			// while the fragment is started. Any exception from registering or unregistering is
			// swallowed.
			ContextCompat.registerReceiver(mContext, updateCapacityReceiver, new IntentFilter("update_capacity_action"),
					ContextCompat.RECEIVER_NOT_EXPORTED);
		} catch (Exception e) {

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			mContext.unregisterReceiver(updateCapacityReceiver);
		} catch (Exception e) {

		}

	}

	private BroadcastReceiver updateCapacityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The amount defaults to 0 and "change_user_capacity" defaults to true, so a broadcast
			// that carries only an amount both stores it and animates it.
			Long addedValue = intent.getLongExtra("extra_extra", 0);
			boolean change_capacity = intent.getBooleanExtra("change_user_capacity", true);
			vUpdateCapacity(addedValue, change_capacity);
		}
	};

	/**
	 * Unlimited users are ignored. Example: stored "1000", addedValue 500, change_capacity true
	 * stores "1500", flies formatSize(500) and then shows formatSize(1500). With change_capacity
	 * false the preference is left as it is, but a positive amount still animates. Zero or
	 * negative amounts never animate.
	 */
	private void vUpdateCapacity(Long addedValue, boolean change_capacity) {
		boolean bIsUnlimited = mContext.mUtility.IsUnlimitedUser();
		if (!bIsUnlimited) {

			if (change_capacity) {
				Long CurrentCapacity = Long.parseLong(mContext.mSharedPreferences.getPreferences(
						"Capacity", "0"));
				Long NewCapacity = CurrentCapacity + addedValue;
				mContext.mSharedPreferences.setPreferences("Capacity", String.valueOf(NewCapacity));
			}
			if (addedValue > 0) {
				String addedCapacity = GSUtilities.formatSize(addedValue);
				txtCapacityAnim.setText(addedCapacity);
				startAnimation();
			}
		}
	}

	/**
	 * Created with no looper argument, so it posts to the looper of the thread that constructs the
	 * fragment.
	 */
	private Handler handler = new Handler();

	private AnimationSet animSet;
	/**
	 * startOffset is 250 ms, so scale and translate run from 250 to 750 ms while the fade runs
	 * from 0 to 750 ms. That ends together with the 750 ms delayed runnable.
	 */
	private static final long duration = 500, startOffset = duration / 2;

	private void startAnimation() {
		Long NewCapacity = Long.parseLong(mContext.mSharedPreferences.getPreferences("Capacity", "0"));
		final String sNewCapacity = GSUtilities.formatSize(NewCapacity);

		txtCapacityAnim.setVisibility(View.VISIBLE);
		txtCapacity.clearAnimation();

		// The set is built only once, so the translation offsets come from the view positions at
		// the first animation and are reused for every later one.
		if (animSet == null) {
			animSet = new AnimationSet(true);
			animSet.setInterpolator(mContext, android.R.anim.accelerate_decelerate_interpolator);

			// move the added amount from its own position towards the capacity text
			float centerX = (txtCapacity.getRight() + txtCapacity.getLeft()) / 2;
			float centerY = (txtCapacity.getBottom() + txtCapacity.getTop()) / 2;
			// Centres use integer halving before conversion to float. The path always goes right
			// and up: capacity centre (200,100) and label centre (120,300) give toX 80 and toY
			// -200.
			float toXValue = Math.abs((txtCapacityAnim.getRight() + txtCapacityAnim.getLeft()) / 2 - centerX);
			float toYValue = -Math.abs((txtCapacityAnim.getBottom() + txtCapacityAnim.getTop()) / 2 - centerY);

			// Shrinks the label from 1.5x to 0.35x around its own centre while it moves.
			ScaleAnimation scaleAnim = new ScaleAnimation(1.50f, 0.35f, 1.50f, 0.35f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnim.setDuration(duration);
			scaleAnim.setStartOffset(startOffset);

			TranslateAnimation translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.ABSOLUTE, toXValue, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, toYValue);
			translateAnim.setDuration(duration);
			translateAnim.setStartOffset(startOffset);

			AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.1f);
			alphaAnim.setDuration(750);

			animSet.addAnimation(scaleAnim);
			animSet.addAnimation(translateAnim);
			animSet.addAnimation(alphaAnim);
		}

		// Resetting lets the same set replay from the start on each call.
		animSet.reset();

		txtCapacityAnim.startAnimation(animSet);

		// After 750 ms the flying label is hidden and the capacity text is set to the value read
		// at the start of this call, then shaken. Each call posts its own runnable.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				txtCapacityAnim.setVisibility(View.INVISIBLE);
				txtCapacity.setText(sNewCapacity);
				txtCapacity.startAnimation(shake);
			}
		}, 750);
	}

	@Override
	public void updateView(Bundle extra) {
		int nCurrentPos = 0;
		if (extra != null) {
			nCurrentPos = extra.getInt("StorageOption", nCurrentPos);
		}
		updatePage(nCurrentPos);
	}

	@Override
	public void onBackPressed() {

	}

	@Override
	public void onDestroy() {
		// Clears the static position so the next instance's first updatePage restyles the tabs.
		CURRENT_POS = DEFAULT_POS;
		FORCE_UPDATE = true;
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	private void ShowSpecialOfferBanner() {
		try {
			if (GSUtilities.IsSpecialOfferValid(mContext)) {
				SpecialOffer SpecialOffer = mContext.mDataStorage.ReadSpecialOffer();
				if (SpecialOffer != null) {
					imgAddStorageSpecialOffer.setBackgroundResource(R.color.Transparent);
					File imgFile;
					if (mContext.mUtility.isLandscape(getActivity())) {
						imgFile = new File(mContext.getFilesDir() + "/Special offer Images/store_banner_land.png");
					} else if (mContext.mUtility.bIsTablet()) {
						imgFile = new File(mContext.getFilesDir() + "/Special offer Images/store_banner_xlarge.png");
					} else {
						imgFile = new File(mContext.getFilesDir() + "/Special offer Images/store_banner.png");
					}
					if (imgFile.exists()) {
						Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
						imgAddStorageSpecialOffer.setImageBitmap(myBitmap);
					}
					IsOffer = true;
				}
			}
		} catch (Exception e) {

		}
	}
}
