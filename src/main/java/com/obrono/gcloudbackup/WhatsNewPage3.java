/*
 * Builds one page of the what's-new screen from the whats_new_page layout, setting the third image
 * with the wgPage2 title and text strings. Text sizes and margins are then tuned first by screen
 * density and then by the WhatsNewActivity bIsTablet flag, which wins when both apply. The
 * activity is captured in onCreate and read during onCreateView, so that order is required.
 */
package com.obrono.gcloudbackup;

import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

public class WhatsNewPage3 extends BaseFragment
{

	private View view;
	private View vTabletPadding;
	Uri videoUri;
	
	private WhatsNewActivity mContext;
	
	VideoView video = null;
		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// A host that is not a WhatsNewActivity makes this cast throw.
		mContext = (WhatsNewActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view= inflater.inflate(R.layout.whats_new_page, container, false);
		// view is set on the line above and the helper dereferences it, so swapping the two lines
		// would throw NullPointerException.
		PrepareTextViews();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void updateView(Bundle extra) {}
	
	@Override
	public void onBackPressed() {}
	
	private void PrepareTextViews()
	{
		ImageView imageWhatsNew = (ImageView)view.findViewById(R.id.img_whats);
		imageWhatsNew.setImageResource(R.drawable.whats_new_img3);
		
		TextView tvWhatsGCloudTitle = (TextView)view.findViewById(R.id.tvWhatsGCloudTitle);
		TextView tvWhatsGCloudText = (TextView)view.findViewById(R.id.tvWhatsGCloudText);
		
		tvWhatsGCloudTitle.setText(R.string.wgPage2Title);
		tvWhatsGCloudText.setText(R.string.wgPage2Text);
		DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
		
		// Example: a 213 dpi screen fails this test and takes the next branch, getting 21 and 18
		// sp. A 320 dpi phone matches neither branch and keeps the layout's own sizes.
		if(displayMetrics.densityDpi <=DisplayMetrics.DENSITY_MEDIUM) //160//
		{
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.WRAP_CONTENT,  
	                LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.setMargins(20, 15, 20, 0);
			tvWhatsGCloudTitle.setLayoutParams(llp);
			tvWhatsGCloudTitle.setTextSize(18);
			// A separate params object is made for the body text so that its margins are not
			// shared with the title's.
			llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.setMargins(20, 10, 20, 0);
			tvWhatsGCloudText.setLayoutParams(llp);
			tvWhatsGCloudText.setTextSize(15);
		}
		else if (displayMetrics.densityDpi <=DisplayMetrics.DENSITY_HIGH) //240//
		{
			tvWhatsGCloudTitle.setTextSize(21);
			tvWhatsGCloudText.setTextSize(18);
		}
		if(mContext.bIsTablet)
		{
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.WRAP_CONTENT,  
	                LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.setMargins(30, 45, 30, 0);
			tvWhatsGCloudTitle.setLayoutParams(llp);
			tvWhatsGCloudTitle.setTextSize(40);
			llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.setMargins(30, 36, 30, 0);
			tvWhatsGCloudText.setLayoutParams(llp);
			tvWhatsGCloudText.setTextSize(32);
		}
	}
}
