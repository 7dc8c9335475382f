/*
 * Shows the login landing screen: a panning background image, a sign-in button, a sign-up button
 * and a link to a what's-new screen. onCreate prepares the logger and analytics tracker, and
 * onCreateView inflates the layout, builds the two button labels and routes all three clicks to
 * this fragment. onActivityCreated writes two boolean preferences through the host activity.
 * onStart and onStop resume and pause the background animation. onClick hands sign-in and sign-up
 * to the host LoginActivity and opens WhatsNewActivity for the link.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.gaTracker;

public class LoginFrag extends BaseFragment implements View.OnClickListener
{
	private final String TAG = LoginFrag.class.getSimpleName();
	private View view;
	private KenBurnsView ivBackground;
	private Button btnSignIn, btnSignUp;
	private G9Log oG9Log;
	private LinearLayout layoutButtonsContainer;
	private gaTracker tracker;

	// AnaLytics
	private String AnayticsCategory;

	TextView tvWhatsGCloudLink;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		oG9Log = new G9Log();
		oG9Log.PrepareLogSession(getClass());

		// Read once here and reused in onClick as the category for each tracked button press.
		AnayticsCategory = getString(R.string.loginCategory);
		tracker = new gaTracker(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.login, container, false);

		ivBackground = (KenBurnsView) view.findViewById(R.id.ivBackground);
		btnSignIn = (Button) view.findViewById(R.id.btnSignIn);
		btnSignUp = (Button) view.findViewById(R.id.btnSignUp);
		layoutButtonsContainer = (LinearLayout) view.findViewById(R.id.layoutButtonsContainer);

		// Init TextView for WhatsNew Link
		tvWhatsGCloudLink = (TextView) view.findViewById(R.id.tvWhatsGCloudLink);

		// Each label is the prompt, a space, then the upper-cased action title; e.g. a
		// 10-character prompt plus a 7-character title gives 18 characters, and the span below
		// covers positions 11 to 18.
		String txt = getString(R.string.dont_have_an_account_text) + " ";
		String spanString = getString(R.string.signUp_SignUpButtonTitle).toUpperCase();
		SpannableString spString = new SpannableString(txt + spanString);
		// The start is the total length minus the title length, so only the trailing title is bold
		// and the prompt keeps its normal style.
		spString.setSpan(new StyleSpan(Typeface.BOLD), spString.length() - spanString.length(),
				spString.length(), 0);
		btnSignUp.setText(spString);

		txt = getString(R.string.already_have_an_account_text) + " ";
		spanString = getString(R.string.login_SignInTitle).toUpperCase();
		SpannableString spString1 = new SpannableString(txt + spanString);
		spString1.setSpan(new StyleSpan(Typeface.BOLD), spString1.length() - spanString.length(),
				spString1.length(), 0);
		btnSignIn.setText(spString1);

		// All three clickable views share this listener, and onClick tells them apart by view id.
		btnSignIn.setOnClickListener(this);
		btnSignUp.setOnClickListener(this);
		tvWhatsGCloudLink.setOnClickListener(this);
		((BaseFragmentActivity) mContext).oUtility.handleTextSize(mContext, 17, btnSignIn,
				btnSignUp);
		// On tablets the container wraps its content instead of using the layout's width. The
		// buttons get padding from convertValue(20) vertically and convertValue(30) horizontally.
		if (mContext.bIsTablet)
		{
			ViewGroup.LayoutParams locationTableLayout = layoutButtonsContainer
					.getLayoutParams();
			locationTableLayout.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			layoutButtonsContainer.setLayoutParams(locationTableLayout);
			final int height = ((BaseFragmentActivity) mContext).oUtility.convertValue(20);
			final int width = ((BaseFragmentActivity) mContext).oUtility.convertValue(30);
			btnSignIn.setPadding(width, height, width, height);
			btnSignUp.setPadding(width, height, width, height);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Runs here, not in onCreate, so that mContext can be cast to the host
		// BaseFragmentActivity to reach its preferences.
		handleOnCreate();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Pairs with pauseAnimation in onStop, so the background pans only while the fragment is
		// started.
		resumeAnimation();
	}

	@Override
	public void onStop()
	{
		// The null check in pauseAnimation covers the case where the view was never created.
		pauseAnimation();
		super.onStop();
	}

	/**
	 * Sets "isTrail" and "IsHttpsSupported" to true on every creation, then logs the "isTrail"
	 * value read back.
	 */
	private void handleOnCreate()
	{
		((BaseFragmentActivity) mContext).oSharedPreferences.SetBooleanPreferences("isTrail", true);
		((BaseFragmentActivity) mContext).oSharedPreferences.SetBooleanPreferences("IsHttpsSupported", true);
		oG9Log.Log(TAG + " : handleOnCreate:: IS_TRIAL = "
				+ ((BaseFragmentActivity) mContext).oSharedPreferences.GetBooleanPreferences(
						"isTrail", true));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	private void pauseAnimation()
	{
		if (ivBackground != null)
		{
			ivBackground.pause();
		}
	}

	private void resumeAnimation()
	{
		if (ivBackground != null)
		{
			ivBackground.resume();
		}
	}

	@Override
	public void onClick(View v)
	{
		// The sign-in and sign-up cases cast mContext to LoginActivity. Hosting this fragment in
		// any other activity throws ClassCastException on those clicks.
		switch (v.getId())
		{
			case R.id.btnSignIn:
				((LoginActivity) mContext).startFragment(new SignInFrag());
				break;
			case R.id.btnSignUp:
				((LoginActivity) mContext).startFragment(new SignUpFrag());
				break;
			case R.id.tvWhatsGCloudLink:
				// The what's-new screen opens as a separate activity, and the press is recorded
				// under the login category.
				Intent oIntent = new Intent(mContext, WhatsNewActivity.class);
				mContext.startActivity(oIntent);
				tracker.ButtonPressed(AnayticsCategory,
						getString(R.string.login_WhatsNew));
				break;
			default:
				break;
		}
	}
}
