/*
 * Shows one login page: a bold heading on a gray background over an image fitted to its container.
 * After the activity is created, handleUIComponent sets the page-3 text and picks a text size for
 * the screen class. It then hands image sizing to a pre-draw listener, because the container's
 * size is known only after measuring. Once that size is positive, the listener scales the
 * ImageView, swaps in a fresh LargeImageLoaderTask for the language-specific drawable, and
 * unregisters. A configuration change repeats the sequence after a short delay, and destroying the
 * view cancels the pending load.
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

public class LoginPageFr3 extends BaseFragment {
	/**
	 * Set in onCreate by casting getActivity(). Any other host activity type makes that cast
	 * throw.
	 */
	private BaseSherlockFragmentActivity mContext;
	
	private Handler handler;
	private View view;
	private TextView txtFirst;
	private ImageView ivContentImg;
	private LinearLayout llImageContainer;
	
	/**
	 * Single loader slot. It is cancelled and cleared in onDestroyView and before each new load.
	 */
	private LargeImageLoaderTask imageLoaderTask;
	
	/**
	 * Reference size chosen by handleImageSize. The ll fields are overwritten by the listener with
	 * the measured size minus padding.
	 */
	private float ivWidth = 0;
	private float ivHeight = 0;
	private float llHeight = 0;
	private float llWidth = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		
		view.setBackgroundResource(R.color.background_gray_color);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		handleUIComponent();
	}

	@Override
	public void onDestroyView() {
		// Stops an in-flight load that still refers to this view's ImageView.
		if (imageLoaderTask != null) {
			imageLoaderTask.cancelTask();
			imageLoaderTask = null;
		}
		super.onDestroyView();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Defers the rerun by 200 ms. The listener re-registered by that run then re-measures the
		// container.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				handleUIComponent();
			}
		}, 200);
	}
	
	private void handleUIComponent() {
		txtFirst.setText(R.string.login_page3_txt1);
		handleTextSize();
		handleImageSize();
	}
	
	/**
	 * Picks 195x380 when IsUSLanguage() is true, else 325x330. The listener, not this method,
	 * applies the size.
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
	 * Keeps returning true and stays attached until the container, less padding, has positive
	 * width and height.
	 */
	private ViewTreeObserver.OnPreDrawListener observer = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public synchronized boolean onPreDraw() {
			// convertValue(20) supplies the padding taken off both measured dimensions.
			int padding = mContext.oUtility.convertValue(20);
			
			llWidth = llImageContainer.getMeasuredWidth() - padding;
			llHeight = llImageContainer.getMeasuredHeight() - padding;
			
			if (llHeight > 0 && llWidth > 0) {
				// Chooses the tighter axis. Example: container 400x800 and size 195x380 give slack
				// 205 versus 420, so scaling uses width. Container 700x400 and size 325x330 give
				// 375 versus 70, so scaling uses height.
				if ((llWidth - ivWidth) <= (llHeight - ivHeight))
					mContext.oUtility.scaleImageBasedWidth(llWidth, ivContentImg, ivWidth, ivHeight);
				else
					mContext.oUtility.scaleImageBasedHeight(llHeight, ivContentImg, ivWidth, ivHeight);
					
				// Cancels the previous task so two loads never race for the same ImageView.
				if (imageLoaderTask != null) {
					imageLoaderTask.cancelTask();
					imageLoaderTask = null;
				}
				
				if (mContext.oUtility.IsUSLanguage())
					imageLoaderTask = new LargeImageLoaderTask(ivContentImg, R.drawable.login_page3_img, mContext);
				else
					imageLoaderTask = new LargeImageLoaderTask(ivContentImg, R.drawable.login_page3_lang, mContext);
				imageLoaderTask .startNormal();
				
				
				ViewTreeObserver vto = llImageContainer.getViewTreeObserver();
				// One-shot: detaches after the first pass with a usable size.
				if (vto.isAlive()) vto.removeOnPreDrawListener(this);
				return true;
			}
			return true;
		}
	};
	
	/**
	 * Sizes are 29 on tablets, 23 on large screens and 21 otherwise. The small-screen case matches
	 * the default.
	 */
	private void handleTextSize() {
		if (mContext.bIsTablet) txtFirst.setTextSize(29);
		else if (mContext.bIsLargeScreen) txtFirst.setTextSize(23);
		else if (mContext.bIsSmallScreen) txtFirst.setTextSize(21);
		else txtFirst.setTextSize(21);
	}
}
