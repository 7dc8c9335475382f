/*
 * Fills one page of the what's-new screen: it inflates whats_new_page, sets its image, title and
 * body text, then sizes and spaces the two text views by screen density and by the host activity's
 * bIsTablet flag. onCreate must run before onCreateView, because the text setup reads the activity
 * cached there.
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

public class WhatsNewPage2 extends BaseFragment{

	private View view;
	private View vTabletPadding;
	Uri videoUri;
	
	VideoView video = null;
	private WhatsNewActivity mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached for PrepareTextViews. The cast throws ClassCastException if any activity other
		// than WhatsNewActivity hosts the fragment.
		mContext = (WhatsNewActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false, so the fragment manager adds the view itself; container only
		// supplies layout parameters.
		view= inflater.inflate(R.layout.whats_new_page, container, false);
		// Must come after the assignment above, because PrepareTextViews looks its views up
		// through the view field.
		PrepareTextViews();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void updateView(Bundle extra) {
		
	}
	
	@Override
	public void onBackPressed() {}

	private void PrepareTextViews()
	{
		ImageView imageWhatsNew = (ImageView)view.findViewById(R.id.img_whats);
		imageWhatsNew.setImageResource(R.drawable.whats_new_img2);
		
		TextView tvWhatsGCloudTitle = (TextView)view.findViewById(R.id.tvWhatsGCloudTitle);
		TextView tvWhatsGCloudText = (TextView)view.findViewById(R.id.tvWhatsGCloudText);
		
		tvWhatsGCloudTitle.setText(R.string.wgPage3Title);
		tvWhatsGCloudText.setText(R.string.wgPage3Text);
		DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
		
		// Density bands. At or below 160 dpi both views get new params with pixel margins and
		// smaller sp sizes. Above 160 and up to 240, only the sizes change. Above 240, the
		// inflated layout is left as it is.
		if(displayMetrics.densityDpi <=DisplayMetrics.DENSITY_MEDIUM) //160//
		{
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.WRAP_CONTENT,  
	                LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.setMargins(20, 15, 20, 0);
			tvWhatsGCloudTitle.setLayoutParams(llp);
			tvWhatsGCloudTitle.setTextSize(18);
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
		// Runs after the density block and overrides it. A 160 dpi tablet therefore ends with
		// margins of 30/45 and 30/36 and sizes of 40 and 32.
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
