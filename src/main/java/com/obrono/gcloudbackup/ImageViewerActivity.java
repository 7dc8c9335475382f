/*
 * Shows one full-size image from the LargeThumb address using Universal Image Loader. The request
 * options carry the stored user name, a password derived from the stored credentials and a fresh
 * timestamp, and a device id. The spinner is shown while loading and hidden when loading ends. A
 * failure shows a placeholder image, and a success fades the image in.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageViewerActivity extends Activity {
	private String sLargeThumb,sDeviceID;
	ImageView ivImageViewer;
	private G9SharedPreferences oSharedPreferences;
	ProgressBar spinner;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer);
		oSharedPreferences = new G9SharedPreferences(this);
		Intent intent=getIntent();
		vGetIntentData(intent);
		// The same timestamp goes into the password derivation and the loader options, so the two
		// stay consistent for this request.
		String timestamp=GSUtilities.sGetCurrentTimeStamp();
		final String sPassword=GSUtilities.sGetUserPassword(oSharedPreferences.GetStringPreferences(
				G9Constant.USER_NAME, ""), oSharedPreferences.GetStringPreferences(
						G9Constant.PASSWORD, ""),timestamp);
		// EXACT scaling decodes the image to fit the target view's size.
		options=new  DisplayImageOptions.Builder().initializeGenie9(oSharedPreferences.GetStringPreferences(G9Constant.USER_NAME, ""),sPassword,sDeviceID,timestamp).imageScaleType(ImageScaleType.EXACT).build();
		imageLoader=ImageLoader.getInstance();
		ivImageViewer=(ImageView) findViewById(R.id.ivImageView);
		spinner = (ProgressBar)findViewById(R.id.pbLoading);
		imageLoader.displayImage(sLargeThumb, ivImageViewer,options,new ImageLoadingListener() {
			@Override
			public void onLoadingStarted() {
				spinner.setVisibility(View.VISIBLE);
			}
			@Override
			public void onLoadingFailed(FailReason failReason) {
				spinner.setVisibility(View.GONE);
				ivImageViewer.setImageResource(R.drawable.image_not_loaded);
			}
			@Override
			public void onLoadingComplete(Bitmap loadedImage) {
				spinner.setVisibility(View.GONE);
				Animation anim = AnimationUtils.loadAnimation(ImageViewerActivity.this, R.anim.fade_in);
				ivImageViewer.setAnimation(anim);
				anim.start();
			}
			// Cancellation leaves the spinner and image as they were.
			@Override
			public void onLoadingCancelled() {

			}
		});
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * LargeThumb stays null when the extra is missing. DeviceID falls back to the stored device
	 * id, or "" if none is stored.
	 */
	private void vGetIntentData(Intent intent) {
		if(intent.hasExtra("LargeThumb"))
			sLargeThumb=intent.getStringExtra("LargeThumb");
		if(intent.hasExtra("DeviceID"))
			sDeviceID=intent.getStringExtra("DeviceID");
		else 
			sDeviceID=oSharedPreferences.GetStringPreferences(G9Constant.DEVICE_ID, "");
	}
}
