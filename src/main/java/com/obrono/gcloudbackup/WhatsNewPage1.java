/*
 * Fills the first what's-new page with its image, title and text, then sizes the text for the
 * screen. Title and body shrink to 18 and 15 sp with tighter margins at up to 160 dpi, and to 21
 * and 18 sp at up to 240 dpi. On tablets both are then set to 40 and 32 sp with wider margins,
 * whatever the density.
 */
package com.obrono.gcloudbackup;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WhatsNewPage1 extends BaseFragment {

	private WhatsNewActivity mContext;
	private View view;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be WhatsNewActivity or this cast throws; onCreate runs before
		// onCreateView, so PrepareTextViews can already use it.
		mContext = (WhatsNewActivity) getActivity();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The image and strings are set in code after inflating, not by the layout.
		view=inflater.inflate(R.layout.whats_new_page, container, false);
		
		PrepareTextViews();
		
		return view;
	}	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public void updateView(Bundle arguments) {
		
	}
	

	@Override
	public void onBackPressed() {

	}
	private void PrepareTextViews() {
		ImageView img_whats = (ImageView) view.findViewById(R.id.img_whats);
		img_whats.setImageResource(R.drawable.whats_new_img1);
		TextView tvWhatsGCloudTitle = (TextView) view.findViewById(R.id.tvWhatsGCloudTitle);
        TextView tvWhatsGCloudText = (TextView) view.findViewById(R.id.tvWhatsGCloudText);
		tvWhatsGCloudTitle.setText(R.string.wgPage1Title);
		tvWhatsGCloudText.setText(R.string.wgPage1Text);
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		if(metrics.densityDpi <= DisplayMetrics.DENSITY_DEFAULT) {
			//medium density - decrease the text
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels, so they do not scale with density, while setTextSize values
			// are in sp.
			llp.setMargins(20, 15, 20, 0);
			tvWhatsGCloudTitle.setLayoutParams(llp);
			tvWhatsGCloudTitle.setTextSize(18);
			llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.setMargins(20, 10, 20, 0);
			tvWhatsGCloudText.setLayoutParams(llp);
			tvWhatsGCloudText.setTextSize(15);
		} else if (metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH) {
		    //high density - slightly decrease the text
			tvWhatsGCloudTitle.setTextSize(21);
			tvWhatsGCloudText.setTextSize(18);
		}
					// Runs after the density branch, so on tablets these sizes and margins replace
					// whichever density adjustment applied.
					if (mContext.bIsTablet) {
						// top text
						LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						llp.setMargins(30, 45, 30, 0);
						tvWhatsGCloudTitle.setLayoutParams(llp);
						tvWhatsGCloudTitle.setTextSize(40);
						// bottom text
						llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						llp.setMargins(30, 36, 30, 0);
						tvWhatsGCloudText.setLayoutParams(llp);
						tvWhatsGCloudText.setTextSize(32);
				}
						
	}

}
