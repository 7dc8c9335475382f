/*
 * Shows the login home screen, picks one of two mirrored slide panels and its five arrow views
 * according to GSUtilities.isArabicLanguage(), then loops a fade animation across the arrows. A
 * shared Handler drives the loop: onCreateView posts the first step, each step in
 * runnable_arrows_anim starts one arrow's animation and schedules the next through animArrows, and
 * ArrowNum tracks the position. onDestroyView cancels whatever is pending and resets the counter.
 */
package com.obrono.gcloudbackup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrono.Utility.GSUtilities;

public class LoginFirstPageFr extends Fragment {

	private View view;
	private ImageView ivRoot;
	private LinearLayout llSlideShapeLeft,llSlideShapeRight;
	
	private boolean isArabic;
	private ImageView arrow1,arrow2,arrow3,arrow4,arrow5;
	private Animation arrowFading_f,arrowFading_m1,arrowFading_m2,arrowFading_m3,arrowFading_m4;
	/**
	 * ArrowNum holds the next step, 0 to 5. TimeToWait is the delay in milliseconds before the
	 * first step.
	 */
	int ArrowNum=0, TimeToWait = 2000;
	Handler handler;
	Context context;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.login_home_page, container, false);
		
		ivRoot = (ImageView) view.findViewById(R.id.ivRoot);
		llSlideShapeLeft = (LinearLayout) view.findViewById(R.id.llSlideShapeLeft);
		llSlideShapeRight = (LinearLayout) view.findViewById(R.id.llSlideShapeRight);
		
		
		isArabic = GSUtilities.isArabicLanguage();
		handler = new Handler();
		context = getActivity();
		
		//Arrows
		arrowFading_f = AnimationUtils.loadAnimation(context, R.anim.arrow_fadeing_first);
		arrowFading_m1 = AnimationUtils.loadAnimation(context, R.anim.arrow_fadeing_last);
		arrowFading_m2 = AnimationUtils.loadAnimation(context, R.anim.arrow_fadeing_last);
		arrowFading_m3 = AnimationUtils.loadAnimation(context, R.anim.arrow_fadeing_last);
		arrowFading_m4 = AnimationUtils.loadAnimation(context, R.anim.arrow_fadeing_last);
		
		// Both branches must assign all five arrow fields, because the animation code only uses
		// arrow1 to arrow5.
		if(isArabic){
			llSlideShapeRight.setVisibility(View.VISIBLE);
			llSlideShapeLeft.setVisibility(View.GONE);
			
			arrow1 = (ImageView) view.findViewById(R.id.ivArrow1_loginRight);
			arrow2 = (ImageView) view.findViewById(R.id.ivArrow2_loginRight);
			arrow3 = (ImageView) view.findViewById(R.id.ivArrow3_loginRight);
			arrow4 = (ImageView) view.findViewById(R.id.ivArrow4_loginRight);
			arrow5 = (ImageView) view.findViewById(R.id.ivArrow5_loginRight);
			
		}else{
			llSlideShapeRight.setVisibility(View.GONE);
			llSlideShapeLeft.setVisibility(View.VISIBLE);
			
			arrow1 = (ImageView) view.findViewById(R.id.ivArrow1_login);
			arrow2 = (ImageView) view.findViewById(R.id.ivArrow2_login);
			arrow3 = (ImageView) view.findViewById(R.id.ivArrow3_login);
			arrow4 = (ImageView) view.findViewById(R.id.ivArrow4_login);
			arrow5 = (ImageView) view.findViewById(R.id.ivArrow5_login);
			
		}
		
		
		
		// Only the right-side set gets the right-pointing arrow background. The left set keeps
		// whatever its layout gives it.
		if(isArabic){
			arrow1.setBackgroundResource(R.drawable.signup_right_arrow);
			arrow2.setBackgroundResource(R.drawable.signup_right_arrow);
			arrow3.setBackgroundResource(R.drawable.signup_right_arrow);
			arrow4.setBackgroundResource(R.drawable.signup_right_arrow);
			arrow5.setBackgroundResource(R.drawable.signup_right_arrow);
		}
		
		
		// With TimeToWait at 2000, the first step fires at 2300 ms. animArrows adds its own 300 ms
		// delay on top.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				animArrows();
			}
		}, TimeToWait);

		return view;
		
	}
	
	/**
	 * This only frees the root image when its drawable is a BitmapDrawable. After the call, the
	 * ImageView must not draw that bitmap again.
	 */
	public void cleanUp(){
		if (ivRoot != null)
			recycleBitmap(ivRoot);
	}
	
	@Override
	public void onDestroyView() {
		// Passing a null token removes both the pending 300 ms step and any pending 1000 ms
		// restart, so no runnable touches the old arrow views. Resetting ArrowNum makes a new view
		// start again from arrow1.
		handler.removeCallbacksAndMessages(null);
		ArrowNum = 0;
		super.onDestroyView();
	}
	
	/**
	 * frees the memory used by the bitmap
	 */
	private void recycleBitmap(ImageView iv) {
		Drawable drawable = iv.getDrawable();

		if (drawable != null && drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			Bitmap bitmap = bitmapDrawable.getBitmap();
			bitmap.recycle();
		}

	}
	
	// Fades the arrows in one after another, then restarts the cycle after a pause
	private Runnable runnable_arrows_anim = new Runnable() {
		
		@Override
		public void run() {
			// arrow1 is hidden at the start of every step and shown again by animArrows before the
			// next step is posted.
			arrow1.setVisibility(View.INVISIBLE);
			switch (ArrowNum) {
			case 0:
				ArrowNum++;
				arrow1.startAnimation(arrowFading_f);
				animArrows();
				break;
			case 1:
				ArrowNum++;
				arrow2.startAnimation(arrowFading_m1);
				animArrows();
				break;
			case 2:
				ArrowNum++;
				arrow3.startAnimation(arrowFading_m2);
				animArrows();
				break;
			case 3:
				ArrowNum++;
				arrow4.startAnimation(arrowFading_m3);
				animArrows();
				break;
			case 4:
				ArrowNum++;
				arrow5.startAnimation(arrowFading_m4);
				animArrows();
				break;
			
			// This case does not call animArrows, so the chain pauses for 1000 ms. Tracing from
			// view creation: step 4 at 3500 ms, this case at 3800, restart at 4800, step 1 at
			// 5100.
			case 5:
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// The restart animates arrow1 itself, so it jumps straight to 1 and skips
						// case 0.
						ArrowNum=1;
						arrow1.startAnimation(arrowFading_f);
						animArrows();
					}
				}, 1000);
				break;
			}
			
		}
	};
	
	/**
	 * Each call schedules exactly one step 300 ms later.
	 */
	private void animArrows() {
		arrow1.setVisibility(View.VISIBLE);
		
		handler.postDelayed(runnable_arrows_anim, 300L);
		
	}
	
	
	
}
