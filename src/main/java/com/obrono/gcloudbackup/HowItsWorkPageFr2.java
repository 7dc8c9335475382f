/*
 * Shows one page of the how-it-works sequence: the shared how_its_work layout with a bold caption
 * on a purple background and an image sized to fit its container. onCreate caches the host
 * activity and a Handler, onCreateView binds the views, and onActivityCreated runs
 * handleDirection, which sets the caption and its size and then registers a pre-draw listener.
 * That listener reads the container's measured size, scales the image from the ivWidth and
 * ivHeight that handleImageSize stored, and starts the image loader, which onDestroyView cancels.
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

public class HowItsWorkPageFr2 extends BaseFragment {
	private HowItsWorkActivity mContext;
	private View view;
	private TextView txtFirst;
	private ImageView ivContentImg;
	private LinearLayout llImageContainer;
	private float ivWidth = 0, ivHeight = 0, llHeight = 0, llWidth = 0;
	private LargeImageLoaderTask imageLoaderTask;
	private Handler handler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=(HowItsWorkActivity)getActivity();
		handler =new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.how_its_work, container, false);
		txtFirst = (TextView) view.findViewById(R.id.txtText1);
		ivContentImg= (ImageView) view.findViewById(R.id.ivContentImg);
		llImageContainer= (LinearLayout) view.findViewById(R.id.llImageContainer);
		txtFirst.setTypeface(mContext.tFontBold);

		view.setBackgroundResource(R.color.background_purple_color);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		handleDirection();
	}

	@Override
	public void onDestroyView() {
		if (imageLoaderTask != null) {
			imageLoaderTask.cancelTask();
			imageLoaderTask = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-runs the text and image setup 200 ms later on the fragment's Handler; handleImageSize
		// registers the pre-draw listener again, so the image is resized from the new
		// measurements.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				handleDirection();
			}
		}, 200);
	}

	private void handleDirection() {
		handleTextLayout();
		handleTextSize();
		handleImageSize();
	}

	public void handleImageSize() {
		// Base image proportions for the scaling step: 195 by 380 when IsUSLanguage is true,
		// otherwise 325 by 330.
		if (mContext.oUtility.IsUSLanguage()) {
			ivWidth = 195;
			ivHeight =380;
		} else {
			ivWidth = 325;
			ivHeight =330;
		}

		final ViewTreeObserver vto = llImageContainer.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnPreDrawListener(observer);
		}
	}

	private android.view.ViewTreeObserver.OnPreDrawListener observer = new ViewTreeObserver.OnPreDrawListener() {

		@Override
		public synchronized boolean onPreDraw() {
			int Offset = 20;
			Offset = mContext.oUtility.convertValue(Offset);
			llWidth = llImageContainer.getMeasuredWidth() - Offset;
			llHeight = llImageContainer.getMeasuredHeight() - Offset;
			// Until the container is measured larger than the offset in both directions, the
			// listener stays registered and checks again on each frame. Example with a 40 px
			// offset and a 600 by 900 container: 560 - 195 = 365 is not more than 860 - 380 = 480,
			// so the image is scaled by width.
			if (llHeight > 0 && llWidth > 0) {
				if (llWidth - ivWidth <= llHeight - ivHeight) {
					mContext.oUtility.scaleImageBasedWidth(llWidth, ivContentImg, ivWidth, ivHeight);
				} else {
					mContext.oUtility.scaleImageBasedHeight(llHeight, ivContentImg, ivWidth, ivHeight);
				}
				// Any earlier loader is cancelled before a new one is created, so the field holds
				// at most one task.
				if (imageLoaderTask != null) {
					imageLoaderTask.cancelTask();
					imageLoaderTask = null;
				}
				if (mContext.oUtility.IsUSLanguage()) {
					imageLoaderTask = new LargeImageLoaderTask(ivContentImg, 0, mContext);
				} else {
					imageLoaderTask = new LargeImageLoaderTask(ivContentImg, 0, mContext);
				}
				imageLoaderTask.startNormal();

				final ViewTreeObserver vto = llImageContainer.getViewTreeObserver();
				if (vto.isAlive()) {
					// Removing itself makes the sizing run once per registration; returning true
					// lets the frame draw.
					vto.removeOnPreDrawListener(this);
				}
			}

			return true;
		}
	};

	private void handleTextLayout() {
		txtFirst.setText(R.string.login_page2_txt1);
	}

	private void handleTextSize() {
		mContext.oUtility.handleTextSize(mContext, 21, txtFirst);
	}

	@Override
	public void updateView(Bundle extra) {

	}

	@Override
	public void onBackPressed() {

	}
}
