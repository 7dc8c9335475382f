/*
 * Fragment for the first login intro page: a bold text line sized by screen class and an image
 * scaled to fit its container. After the activity is created, and 200 ms after each configuration
 * change, handleUIComponent sets the text and registers a pre-draw listener. Once the container
 * has a measured size, the listener scales the image, starts a LargeImageLoaderTask for the
 * language-specific drawable and unregisters itself.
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

public class LoginPageFr1 extends BaseFragment {

	private TextView txtFirst;
	private ImageView ivContentImg;
	private LinearLayout llImageContainer;
	private View view;

	private BaseSherlockFragmentActivity mContext;
	private Handler handler;
	private LargeImageLoaderTask imageLoaderTask;

	/**
	 * Reference image size chosen in handleImageSize; the pre-draw listener compares it with the
	 * container size to pick the scaling axis.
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.login_frag, container, false);

		txtFirst = (TextView) view.findViewById(R.id.txtText1);
		ivContentImg = (ImageView) view.findViewById(R.id.ivContentImg);
		llImageContainer = (LinearLayout) view.findViewById(R.id.llImageContainer);
		txtFirst.setTypeface(mContext.tFontBold);
		view.setBackgroundResource(R.color.background_green_color);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		handleUIComponent();
	}

	@Override
	public void onDestroyView() {
		// Cancels any image load still pending and drops the reference before the view is
		// released.
		if (imageLoaderTask != null) {
			imageLoaderTask.cancelTask();
			imageLoaderTask = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// re-apply the layout shortly after the configuration change
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LoginPageFr1.this.handleUIComponent();
			}
		}, 200);
	}

	private void handleUIComponent() {

		txtFirst.setText(R.string.login_page1_txt1);
		handleTextSize();
		handleImageSize();
	}

	public void handleImageSize() {

		// US language uses a 195x380 reference size; other languages use 325x330.
		if (((BaseSherlockFragmentActivity) mContext).oUtility.IsUSLanguage()) {
			ivWidth = 195;
			ivHeight = 380;
		} else {
			ivWidth = 325;
			ivHeight = 330;
		}
		// get the bound of the image:

		ViewTreeObserver vto = llImageContainer.getViewTreeObserver();
		// Scaling waits for the pre-draw pass, since the container's measured size is not yet
		// known when this runs.
		if (vto.isAlive()) {
			vto.addOnPreDrawListener(observer);
		}
	}

	private ViewTreeObserver.OnPreDrawListener observer = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public synchronized boolean onPreDraw() {

			int padding = ((BaseSherlockFragmentActivity) mContext).oUtility
					.convertValue(20);

			// The value from convertValue(20) is subtracted from both measured dimensions before
			// fitting.
			llWidth = llImageContainer.getMeasuredWidth() - padding;
			llHeight = llImageContainer.getMeasuredHeight() - padding;

			// Before layout the sizes are zero or negative, so nothing happens and the listener
			// stays registered for the next pre-draw.
			if (llHeight > 0 && llWidth > 0) {
				// Scales along the axis with less spare room. A 300x600 space with the 195x380
				// image leaves 105 spare width against 220 spare height, so it scales by width; a
				// 600x300 space with 325x330 leaves 275 against -30, so it scales by height.
				if (((llWidth - ivWidth) <= (llHeight - ivHeight))) {
					((BaseSherlockFragmentActivity) mContext).oUtility
							.scaleImageBasedWidth(llWidth, ivContentImg,
									ivWidth, ivHeight);
				} else {
					((BaseSherlockFragmentActivity) mContext).oUtility
							.scaleImageBasedHeight(llHeight, ivContentImg,
									ivWidth, ivHeight);
				}

				// An earlier load is cancelled so only the newest task feeds ivContentImg.
				if (imageLoaderTask != null) {
					imageLoaderTask.cancelTask();
					imageLoaderTask = null;
				}
				if (((BaseSherlockFragmentActivity) mContext).oUtility.IsUSLanguage()) {
					imageLoaderTask = new LargeImageLoaderTask(ivContentImg,
							R.drawable.login_page1_img, mContext);
				} else {
					imageLoaderTask = new LargeImageLoaderTask(ivContentImg,
							R.drawable.login_page1_lang, mContext);
				}
				imageLoaderTask.startNormal();
				final ViewTreeObserver vto = llImageContainer
						.getViewTreeObserver();
				if (vto.isAlive()) {
					// Removing itself after one successful pass stops the image from being
					// rescaled and reloaded on every frame.
					vto.removeOnPreDrawListener(this);
				}
			}
			// Returning true lets the current draw go ahead.
			return true;
		}
	};

	private void handleTextSize() {
		// Tablets get 29, large screens 23, and every other screen 21.
		if (((BaseSherlockFragmentActivity) mContext).bIsTablet) {
			txtFirst.setTextSize(29);
		} else if (mContext.bIsLargeScreen) {
			txtFirst.setTextSize(23);
		} else if (mContext.bIsSmallScreen) {
			txtFirst.setTextSize(21);
		} else
			txtFirst.setTextSize(21);
	}

}
