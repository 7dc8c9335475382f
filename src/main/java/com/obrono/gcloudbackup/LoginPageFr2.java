/*
 * Shows one login page: a bold heading over an image that is sized to fit its container once
 * layout has measured it. onCreate keeps the host activity and a Handler. onCreateView inflates
 * login_frag on a purple background. onActivityCreated calls handleUIComponent, which sets the
 * text, then the text size, then the image size. handleImageSize registers a pre-draw listener
 * that waits for a measured container, scales the ImageView, starts a LargeImageLoaderTask for the
 * drawable picked by the language check, and then unregisters itself. Configuration changes rerun
 * the same steps after a delay.
 */
package com.obrono.gcloudbackup;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrono.Entity.LargeImageLoaderTask;

public class LoginPageFr2 extends BaseFragment {
	private BaseSherlockFragmentActivity mContext;

	private Handler handler;
	private View view;
	private TextView txtFirst;
	private ImageView ivContentImg;
	private LinearLayout llImageContainer;
	
	/**
	 * At most one loader is held at a time. It is cancelled before a replacement starts and when
	 * the view is destroyed.
	 */
	private LargeImageLoaderTask imageLoaderTask;
	
	/**
	 * Reference image size, set by handleImageSize from the language check. llWidth and llHeight
	 * hold the container's measured size minus padding.
	 */
	private float ivWidth = 0;
	private float ivHeight = 0;
	private float llHeight = 0;
	private float llWidth = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Precondition: the host activity must be a BaseSherlockFragmentActivity, or this cast
		// throws ClassCastException. Its fonts, screen flags and oUtility are read throughout.
		mContext = (BaseSherlockFragmentActivity) getActivity();
		handler = new Handler();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.login_frag, container, false);
		
		txtFirst = (TextView) view.findViewById(R.id.txtText1);
		ivContentImg = (ImageView) view.findViewById(R.id.ivContentImg);
		llImageContainer = (LinearLayout)view.findViewById(R.id.llImageContainer);
		
		txtFirst.setTypeface(mContext.tFontBold);
		
		view.setBackgroundResource(R.color.background_purple_color);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		handleUIComponent();
	}

	@Override
	public void onDestroyView() {
		// Cancels any running load before the view is torn down, because the task was built with
		// this view's ImageView.
		if (imageLoaderTask != null) {
			imageLoaderTask.cancelTask();
			imageLoaderTask = null;
		}
		super.onDestroyView();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reruns the whole UI setup 200 ms later rather than at once. The pre-draw listener then
		// measures the container again.
		handler.postDelayed(new Runnable() {	
			@Override
			public void run() {
				handleUIComponent();
			}
		}, 200);
	}
	
	/**
	 * Runs on activity creation and after each configuration change. Each run registers the
	 * pre-draw listener again.
	 */
	private void handleUIComponent() {
		txtFirst.setText(R.string.login_page2_txt1);
		handleTextSize();
		handleImageSize();
	}
	
	/**
	 * Uses 195x380 when IsUSLanguage() returns true, otherwise 325x330. The actual scaling waits
	 * for the pre-draw listener, since the container may not be measured yet.
	 */
	public void handleImageSize() {
		if (mContext.oUtility.IsUSLanguage()) {
			ivWidth = 195f;
			ivHeight = 380f;
		} else {
			ivWidth = 325f;
			ivHeight = 330f;
		}
		
		ViewTreeObserver vto = llImageContainer.getViewTreeObserver();
		if (vto.isAlive()) vto.addOnPreDrawListener(observer);
	}
	
	/**
	 * Fires before each frame. While the padded container size is not positive, it returns true
	 * and stays registered, so the next frame retries.
	 */
	private ViewTreeObserver.OnPreDrawListener observer = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public synchronized boolean onPreDraw() {
			int padding = mContext.oUtility.convertValue(20);
			
			llWidth = llImageContainer.getMeasuredWidth() - padding;
			llHeight = llImageContainer.getMeasuredHeight() - padding;
			
			if (llHeight > 0 && llWidth > 0) {
				// Scales along the axis with less spare room. Example: a 600x900 container with
				// 195x380 gives width slack 405 and height slack 520, so width-based scaling is
				// used. A 600x500 container with 325x330 gives 275 against 170, so height-based
				// scaling is used.
				if ((llWidth - ivWidth) <= (llHeight - ivHeight))
					mContext.oUtility.scaleImageBasedWidth(llWidth, ivContentImg, ivWidth, ivHeight);
				else
					mContext.oUtility.scaleImageBasedHeight(llHeight, ivContentImg, ivWidth, ivHeight);
					
				// Replaces any earlier load so that only one task targets the ImageView.
				if (imageLoaderTask != null) {
					imageLoaderTask.cancelTask();
					imageLoaderTask = null;
				}
				
				if (mContext.oUtility.IsUSLanguage())
					imageLoaderTask = new LargeImageLoaderTask(ivContentImg, R.drawable.login_page2_img, mContext);
				else
					imageLoaderTask = new LargeImageLoaderTask(ivContentImg, R.drawable.login_page2_lang, mContext);
				imageLoaderTask .startNormal();
				
				ViewTreeObserver vto = llImageContainer.getViewTreeObserver();
				// Removes itself after one successful pass. Returning true lets that frame draw.
				if (vto.isAlive()) vto.removeOnPreDrawListener(this);
				return true;
			}
			return true;
		}
	};
	
	/**
	 * Tablet gets 29, large screen 23, and everything else 21. The small-screen branch sets the
	 * same 21 as the fallback.
	 */
	private void handleTextSize() {
		if (mContext.bIsTablet) txtFirst.setTextSize(29);
		else if (mContext.bIsLargeScreen) txtFirst.setTextSize(23);
		else if (mContext.bIsSmallScreen) txtFirst.setTextSize(21);
		else txtFirst.setTextSize(21);
	}
}
