/*
 * Renders the third how-it-works page on a gray background, reusing the how_its_work layout with
 * its own caption string. Setup runs after the host activity exists: the caption text and size are
 * applied first, then a pre-draw listener waits for the image container to be measured. On the
 * first usable measurement the listener picks width- or height-based scaling, replaces the running
 * LargeImageLoaderTask and detaches itself. A configuration change repeats this setup after a
 * delay.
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

public class HowItsWorkPageFr3 extends BaseFragment {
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
		// The cast requires the host to be HowItsWorkActivity; its tFontBold and oUtility are read
		// in later steps.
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

		view.setBackgroundResource(R.color.background_gray_color);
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
		// The loader is cancelled before the view is torn down, and the field is nulled so a later
		// pass starts with no task.
		super.onDestroyView();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The setup runs again 200 ms later instead of immediately, and the listener is registered
		// again so the image is measured afresh.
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
		// handleImageSize only stores the proportions; the listener reads them when it runs: 195
		// by 380 for the US-language case, 325 by 330 otherwise.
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
            // The offset is subtracted from both sides before scaling. Example with a 20 px offset
            // and an 800 by 500 container: 780 - 325 = 455 is more than 480 - 330 = 150, so the
            // image is scaled by height.
            if (llHeight > 0 && llWidth > 0) {
                if (llWidth - ivWidth <= llHeight - ivHeight) {
                    mContext.oUtility.scaleImageBasedWidth(llWidth, ivContentImg, ivWidth, ivHeight);
                } else {
                    mContext.oUtility.scaleImageBasedHeight(llHeight, ivContentImg, ivWidth, ivHeight);
                }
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
                    // Detaching here stops later frames from restarting the loader; while either
                    // size is still zero or less, the listener stays attached.
                    vto.removeOnPreDrawListener(this);
                }
            }

                return true;
            }
    };

	private void handleTextLayout() {
		txtFirst.setText(R.string.login_page3_txt1);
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
