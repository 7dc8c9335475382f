/*
 * Runs the introduction pager shown before sign-in. checkLogin runs first and, if a user name is
 * stored, starts the next screen the stored flags call for. The activity then builds a five-page
 * ViewPager. arPos maps pager positions to logical pages and is reversed for Arabic, so the first
 * logical page sits at the far end. Page changes update the footers and slider dots and hide the
 * keyboard. Sign-in taps open SignInActivity with the logical page. A configuration change
 * restarts the activity on the same page, mirrored if the language switched to or from Arabic.
 */
package com.obrono.gcloudbackup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;

import java.util.Locale;

public class FirstLoginActivity extends FragmentActivity implements
View.OnClickListener, ViewPager.OnPageChangeListener {

	private boolean HaveLicenseKey;
	private G9SharedPreferences oSharedPreferences = null;
	private Button btnSignIn;
	private TextView SignInTxt, txtText1;
	private G9Log oG9Log = null;
	private Drawable dMarginDrawable;
	private FragmentManager FManager;
	private ViewPager viewPager;
	private SignUpPagerAdapter adapter;
	private LinearLayout llFooter1, llFooter2, llFooter3;
	/**
	 * FragmentCount sets both the adapter's page count and the last index used with arPos.
	 */
	private int current_pos = 0,FragmentCount=5;
	private boolean isArabic, bIsTablet, isSmallScreen;
	private Locale currentLocale;
	private ImageView ivSlider1, ivSlider2, ivSlider3, ivSlider4;
	private G9Utility oUtility;
	/**
	 * Either identity or full reversal, so each arPos is its own inverse: arPos[arPos[i]] == i.
	 * The code relies on this to convert both ways.
	 */
	private int[] arPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		oG9Log = new G9Log();
		oG9Log.PrepareLogSession(FirstLoginActivity.class);
		// The "pos" extra is -1 on a normal launch, and a pager position when the activity
		// restarts itself from onConfigurationChanged.
		int pos = getIntent().getIntExtra("pos", -1);
		prepareOnCreateViews(pos);
	}

	private void prepareOnCreateViews(int pos) {
		setContentView(R.layout.login_viewpager);
		oUtility = new G9Utility(this);
		isSmallScreen = oUtility.isSmallScreen();
		bIsTablet = oUtility.bIsTablet();
		// Phones are locked to portrait; tablets may rotate and receive onConfigurationChanged.
		if (!bIsTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		currentLocale = Locale.getDefault();
		// checkLogin may start another activity and call finish before the views below are set up.
		checkLogin();
		FManager = getSupportFragmentManager();
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		btnSignIn = (Button) findViewById(R.id.btnSignIn);
		SignInTxt = (TextView) findViewById(R.id.txtSignIn);
		txtText1 = (TextView) findViewById(R.id.txtText1);		
		llFooter1 = (LinearLayout) findViewById(R.id.llFooter1);
		llFooter2 = (LinearLayout) findViewById(R.id.llFooter2);
		llFooter3 = (LinearLayout) findViewById(R.id.llFooter3);
		ivSlider1 = (ImageView) findViewById(R.id.slider1);		
		ivSlider2 = (ImageView) findViewById(R.id.slider2);		
		ivSlider3 = (ImageView) findViewById(R.id.slider3);		
		ivSlider4 = (ImageView) findViewById(R.id.slider4);		
		dMarginDrawable = getResources().getDrawable(R.drawable.custom_line3);
		
		HaveLicenseKey = getIntent().getBooleanExtra("HaveLicenseKey", false);
		isArabic = GSUtilities.isArabicLanguage();

		// Page order is reversed for right-to-left layout
		if (isArabic) {
			arPos = new int[] { 4, 3, 2, 1, 0};
		} else {
			arPos = new int[] { 0, 1, 2, 3, 4};
		}
		SignInTxt.setPaintFlags(SignInTxt.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		SignInTxt.setOnClickListener(this);
		btnSignIn.setOnClickListener(this);

		adapter = new SignUpPagerAdapter(FManager);
		viewPager.setAdapter(adapter);
		viewPager.setPageMargin(30);
		viewPager.setPageMarginDrawable(dMarginDrawable);
		viewPager.setOnPageChangeListener(this);
		current_pos = getIntent().getIntExtra("current_pos", 0);
		prepareArabicViews();
		// Sets up the footers and dots before the first selection, because setCurrentItem does not
		// report onPageSelected when the page does not change.
		changeSlider(0);
		// Picks the start page: an explicit restart position; otherwise the first logical page
		// when there is no license key and current_pos is 0; otherwise the last. For example,
		// Arabic with no key and current_pos 0 opens pager item arPos[0] = 4.
		if (pos != -1)
			viewPager.setCurrentItem(pos);
		else if(!HaveLicenseKey && current_pos == 0)
			viewPager.setCurrentItem(arPos[0]);
		else
			viewPager.setCurrentItem(arPos[FragmentCount-1]);
	}

	/**
	 * Routes a returning user in a fixed order. A nonzero LoginStatus goes to
	 * HandleDeviceActivity, which receives the status. Otherwise an unrestored database goes to
	 * DatabaseRestore, and a completed data selection goes to DashboardActivity. Anything else
	 * goes to the apps-or-data or data-only selection screen, depending on the apps-backup flag.
	 * With no user name, debug logging is turned on and the first-time flag is set.
	 */
	private void checkLogin() {
		G9Log oG9Log = new G9Log();
		oG9Log.InitilizeLogFile();
		oSharedPreferences = new G9SharedPreferences(this);
		// Loads the stored debug switch into the shared static before any routing decision is
		// logged.
		G9Constant.ENABLE_DEBUG_Value = oSharedPreferences.GetBooleanPreferences(
				G9Constant.ENABLE_DEBUG, false);
		String sUserName = oSharedPreferences.GetStringPreferences(
				G9Constant.USER_NAME, "");
		// If already logged in, move on to the matching screen
		if (!GSUtilities.isNullOrEmpty(sUserName)) {
			oG9Log.Log("FirstLoginActivity:: checkLogin::  DATABASE_RESTORED = " + String.valueOf(oSharedPreferences.GetBooleanPreferences(
					G9Constant.DATABASE_RESTORED, false)));
			int nLoginStatus = oSharedPreferences.GetIntPreferences(
					"LoginStatus", 0);
			if (nLoginStatus != 0) {
				Intent oIntent = new Intent(FirstLoginActivity.this,
						HandleDeviceActivity.class);
				oIntent.putExtra("LoginStatus", oSharedPreferences
						.GetIntPreferences("LoginStatus", 0));
				startActivity(oIntent);
				finish();
			} else if (!(oSharedPreferences.GetBooleanPreferences(
					G9Constant.DATABASE_RESTORED, false))) {
				Intent oIntent = new Intent(FirstLoginActivity.this,
						DatabaseRestore.class);
				startActivity(oIntent);
				finish();
			} else if (oSharedPreferences.GetBooleanPreferences(
					G9Constant.DATA_SELECTION, false)) {
				Intent oIntent = new Intent(FirstLoginActivity.this,
						DashboardActivity.class);
				startActivity(oIntent);
				finish();
			} else {
				Intent oIntent;
				if (oSharedPreferences.GetBooleanPreferences(
						"isAppsBackupAcivated", false)) {
					oIntent = new Intent(FirstLoginActivity.this,
							AppsOrDataSelectionActivity.class);
				} else
					oIntent = new Intent(FirstLoginActivity.this,
							DataSelectionActivity.class);
				startActivity(oIntent);
				finish();
			}
		} else {
			G9Constant.ENABLE_DEBUG_Value = true;
			oSharedPreferences.SetBooleanPreferences(G9Constant.ENABLE_DEBUG,
					true);
			oSharedPreferences.SetBooleanPreferences(
					G9Constant.ENABLE_DEBUG_FirstTime, true);
		}
	}

	/**
	 * For Arabic, centers the first footer and moves txtText1 to the front of its child order.
	 */
	private void prepareArabicViews() {
		if (isArabic) {
			llFooter1.setGravity(Gravity.CENTER);
			llFooter1.bringChildToFront(txtText1);		
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnSignIn:
		case R.id.txtSignIn:
			// Converts the pager item to its logical page before passing it on; for example, in
			// Arabic pager item 1 becomes page 3.
			int pos = viewPager.getCurrentItem();
			if (arPos[pos] != 0) {
				pos = (arPos[pos]);
			} else {
				pos = 0;
			}
			Intent intent = new Intent(this, SignInActivity.class);
			intent.putExtra("current_pos", pos);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds each page fresh as it is requested. The first logical page gets LoginFirstPageFr, and
	 * the last gets LoginLastPageFr with the license flag. Every other page gets
	 * LoginMiddlesPageFr with its logical index as FragPos; for example, Arabic pager position 1
	 * gets FragPos 3.
	 */
	public class SignUpPagerAdapter extends FragmentStatePagerAdapter {
		public SignUpPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			Fragment fragment;
			Bundle bundleFrag;
			if (pos == arPos[0]) {
				fragment = new LoginFirstPageFr();
			} else if (pos == arPos[FragmentCount-1]) {
				fragment = new LoginLastPageFr();
				Bundle bundleFragThird = new Bundle();
				bundleFragThird.putBoolean("HaveLicenseKey", HaveLicenseKey);
				fragment.setArguments(bundleFragThird);
			} else {
				fragment = new LoginMiddlesPageFr();
				bundleFrag = new Bundle();
				bundleFrag.putInt("FragPos",arPos[pos]);
				fragment.setArguments(bundleFrag);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return FragmentCount;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof LoginFirstPageFr) {
				LoginFirstPageFr firstLoginFragment = (LoginFirstPageFr) object;
				firstLoginFragment.cleanUp();
			} else if (object instanceof LoginMiddlesPageFr) {
				LoginMiddlesPageFr loginMiddleFragment = (LoginMiddlesPageFr) object;
				loginMiddleFragment.cleanUp();
			} else if (object instanceof LoginLastPageFr) {
				LoginLastPageFr lastLoginFragment = (LoginLastPageFr) object;
				
			}
			super.destroyItem(container, position, object);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		changeSlider(position);
		hideIME();		
	}

	/**
	 * Uses the sign-in text's window token to close any open soft keyboard when the page changes.
	 */
	private void hideIME() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(SignInTxt.getWindowToken(), 0);		
	}

	/**
	 * Takes a pager position. It first anchors the pager above llFooter1, then picks which footer
	 * is visible. On tablets, the first page anchors above llFooter3 and shows only that footer.
	 * On phones, the first page, or the last page on small screens, shows llFooter1 and returns
	 * before the dots are changed. Otherwise all dots are reset to light gray and one is
	 * highlighted.
	 */
	void changeSlider(int pos) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				viewPager.getLayoutParams());
		params.addRule(RelativeLayout.ABOVE, llFooter1.getId());
		viewPager.setLayoutParams(params);		
		if(bIsTablet){
			if (pos == arPos[0]) {
				// addRule replaces the earlier ABOVE anchor on the same params, so the pager is
				// re-laid out above llFooter3 instead.
				params.addRule(RelativeLayout.ABOVE,
						llFooter3.getId());
				viewPager.setLayoutParams(params);
				llFooter1.setVisibility(View.INVISIBLE);
				llFooter2.setVisibility(View.INVISIBLE);
				llFooter3.setVisibility(View.VISIBLE);
			}else{
				llFooter1.setVisibility(View.INVISIBLE);
				llFooter2.setVisibility(View.VISIBLE);
				llFooter3.setVisibility(View.GONE);
			}			
		} else {
			if (pos == arPos[0] || (isSmallScreen && pos == arPos[FragmentCount-1])) {
				llFooter1.setVisibility(View.VISIBLE);
				llFooter2.setVisibility(View.INVISIBLE);
				llFooter3.setVisibility(View.GONE);
				return;
			}else{
				llFooter1.setVisibility(View.INVISIBLE);
				llFooter2.setVisibility(View.VISIBLE);
				llFooter3.setVisibility(View.GONE);
			}
		}

		//Continue with Slider
		ivSlider1.setBackgroundResource(R.drawable.circle_light_gray);
		ivSlider2.setBackgroundResource(R.drawable.circle_light_gray);
		ivSlider3.setBackgroundResource(R.drawable.circle_light_gray);
		ivSlider4.setBackgroundResource(R.drawable.circle_light_gray);
		// Left-to-right: dot 4 is green, and positions 1 to 3 turn dots 1 to 3 black; for example,
		// position 2 turns slider2 black.
		if (!isArabic) {
			ivSlider4.setBackgroundResource(R.drawable.circle_grean);
			switch (pos) {
			case 0:
				ivSlider4.setBackgroundResource(R.drawable.circle_grean);
				break;
			case 1:
				ivSlider1.setBackgroundResource(R.drawable.circle_black);
				break;
			case 2:
				ivSlider2.setBackgroundResource(R.drawable.circle_black);
				break;
			case 3:
				ivSlider3.setBackgroundResource(R.drawable.circle_black);
				break;
			default:
				break;
			}
		} else {
			// Mirrored: dot 1 is green, positions 1 and 2 turn dots 2 and 3 black, and any other
			// position, such as 3, turns dot 4 black.
			ivSlider1.setBackgroundResource(R.drawable.circle_grean);
			switch (pos) {
			case 0:
				ivSlider1.setBackgroundResource(R.drawable.circle_grean);
				break;
			case 1:
				ivSlider2.setBackgroundResource(R.drawable.circle_black);
				break;
			case 2:
				ivSlider3.setBackgroundResource(R.drawable.circle_black);
				break;

			default:
				ivSlider4.setBackgroundResource(R.drawable.circle_black);
				break;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Restarts the activity on the current page. If the language flipped to or from Arabic,
		// the position is mirrored; for example, pager item 1 becomes 5 - 1 - 1 = 3.
		if (viewPager != null) {
			int pos = viewPager.getCurrentItem();
			if (isLocaleChangeFromToArabic()) {
				pos = FragmentCount - pos - 1;
			}
			Intent intent = new Intent(getBaseContext(), FirstLoginActivity.class);
			intent.putExtra("pos", pos);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Returns true when exactly one of the saved display language and the current default display
	 * language matches Arabic's.
	 */
	private boolean isLocaleChangeFromToArabic() {
		String prevLocale = currentLocale.getDisplayLanguage();
		String currentLocale = Locale.getDefault().getDisplayLanguage();
		if (prevLocale.equals(new Locale("ar").getDisplayName()) && !currentLocale.equals(new Locale("ar").getDisplayLanguage())) {
			return true;
		} else if (currentLocale.equals(new Locale("ar").getDisplayLanguage())
				&& !prevLocale.equals(new Locale("ar").getDisplayLanguage()))
			return true;
		else
			return false;
	}

	@Override
	public void onBackPressed() {
		if(viewPager != null){
			int pos = viewPager.getCurrentItem();
			pos = arPos[pos];
			if(pos>0){
				viewPager.setCurrentItem(arPos[pos-1]);
				return;
			}
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
