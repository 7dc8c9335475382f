/*
 * Shows one of three onboarding pages, chosen by the "FragPos" argument, with its texts, a content
 * image and a row of five arrows that fade in sequence. onCreate reads the tablet, small-screen
 * and Arabic flags that the prepare methods in onCreateView depend on. onCreateView picks the page
 * drawable, and onActivityCreated reads its intrinsic size. A pre-draw listener on the header then
 * uses that size once to shrink the image into the header. The arrow loop runs on one Handler, and
 * onDestroyView clears that Handler's queue.
 */
package com.obrono.gcloudbackup;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;

public class LoginMiddlesPageFr extends Fragment {

	private View view;
	private FragmentActivity mContext;
	private TextView FirstText, SecondText, ThirdText;
	private ImageView FirstImage;
	private LinearLayout llHeader,llFooter;
	/**
	 * Header size and the image's intrinsic size, in pixels; a zero image size makes both scale
	 * methods return without changing anything.
	 */
	private float llHeight = 0, llWidth = 0, ivWidth = 0, ivHeight = 0;
	private ViewTreeObserver vto;
	private Drawable drawable;
	/**
	 * bChecked turns true once the header has been measured and the image sized; the next pre-draw
	 * then unregisters the listener.
	 */
	private boolean bChecked, bIsTablet, isSmallScreen;
	private G9Utility oUtility;
	/**
	 * Expected to be 1, 2 or 3; any other value leaves the texts, image and drawable unset.
	 */
	private int FragmentPos;
	
	private Context context;
	
	private Handler handler;

	private ImageView arrow1, arrow2, arrow3, arrow4, arrow5;

	private Animation arrowFading_f, arrowFading_m1, arrowFading_m2,
			arrowFading_m3, arrowFading_m4;

	private RelativeLayout llSlideShapeArrowsMiddle;
	
	private boolean isArabic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		oUtility = new G9Utility(mContext);
		isArabic = GSUtilities.isArabicLanguage();
		bIsTablet = oUtility.bIsTablet();
		isSmallScreen = oUtility.isSmallScreen();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.login_middle_page, container, false);
		FirstText = (TextView) view.findViewById(R.id.txtText1);
		SecondText = (TextView) view.findViewById(R.id.txtText2);
		ThirdText = (TextView) view.findViewById(R.id.txtText3);
		FirstImage = (ImageView) view.findViewById(R.id.ivContentImg);
		llHeader = (LinearLayout) view.findViewById(R.id.llHeader);
		llFooter = (LinearLayout) view.findViewById(R.id.llFooter);
		llSlideShapeArrowsMiddle = (RelativeLayout) view.findViewById(R.id.llSlideShapeArrowsMiddle);
		FirstText.setSingleLine(false);
		SecondText.setSingleLine(false);
		ThirdText.setSingleLine(false);
		prepareTabletViews();
		// The order matters: on a small Arabic phone, prepareArabicViews replaces the
		// left-aligned, 7 dp layout that prepareTabletViews just gave FirstText and SecondText.
		prepareArabicViews();
		prepareFooterLayout();
		// The creator must pass an arguments bundle holding the "FragPos" int.
		FragmentPos = getArguments().getInt("FragPos");
		context = getActivity();
		arrowFading_f = AnimationUtils.loadAnimation(context,
				R.anim.arrow_fadeing_first);
		// Each middle arrow gets its own Animation object, all loaded from the same resource.
		arrowFading_m1 = AnimationUtils.loadAnimation(context,
				R.anim.arrow_fadeing_last);
		arrowFading_m2 = AnimationUtils.loadAnimation(context,
				R.anim.arrow_fadeing_last);
		arrowFading_m3 = AnimationUtils.loadAnimation(context,
				R.anim.arrow_fadeing_last);
		arrowFading_m4 = AnimationUtils.loadAnimation(context,
				R.anim.arrow_fadeing_last);
		handler = new Handler();
		
		switch (FragmentPos) {

		case 1:
			FirstText.setText(R.string.login_middle_page1_txt1);
			SecondText.setText(R.string.login_middle_page1_txt2);
			ThirdText.setVisibility(View.GONE);
			FirstImage.setBackgroundResource(R.drawable.login_first_img);
			// The image is shown as a background; this drawable is loaded only so
			// onActivityCreated can read its intrinsic width and height.
			drawable = getResources().getDrawable(R.drawable.login_first_img);
			break;
		case 2:
			FirstText.setText(R.string.login_middle_page2_txt1);
			SecondText.setText(R.string.login_middle_page2_txt2);
			ThirdText.setText(R.string.login_middle_page2_txt3);
			FirstImage.setBackgroundResource(R.drawable.login_second_img);
			drawable = getResources().getDrawable(R.drawable.login_second_img);
			break;
		case 3:
			FirstText.setText(R.string.login_middle_page3_txt1);
			SecondText.setText(R.string.login_middle_page3_txt2);
			ThirdText.setVisibility(View.GONE);
			FirstImage.setBackgroundResource(R.drawable.login_third_img);
			drawable = getResources().getDrawable(R.drawable.login_third_img);
			break;

		}

		arrow1 = (ImageView) view.findViewById(R.id.ivArrow1_loginMiddle);
		arrow2 = (ImageView) view.findViewById(R.id.ivArrow2_loginMiddle);
		arrow3 = (ImageView) view.findViewById(R.id.ivArrow3_loginMiddle);
		arrow4 = (ImageView) view.findViewById(R.id.ivArrow4_loginMiddle);
		arrow5 = (ImageView) view.findViewById(R.id.ivArrow5_loginMiddle);
		
		// In Arabic the arrows point right, and the animation also runs the opposite way, from
		// arrow5 to arrow1.
		if(isArabic){
			arrow1.setBackgroundResource(R.drawable.signup_gray_right_arrow);
			arrow2.setBackgroundResource(R.drawable.signup_gray_right_arrow);
			arrow3.setBackgroundResource(R.drawable.signup_gray_right_arrow);
			arrow4.setBackgroundResource(R.drawable.signup_gray_right_arrow);
			arrow5.setBackgroundResource(R.drawable.signup_gray_right_arrow);
		}

		// TimeToWait is an instance field, so it already holds 2000 here even though it is
		// declared further down; the first step therefore runs 2000 ms + 300 ms after the view is
		// created.
		handler.postDelayed(new Runnable() {
			public void run() {
				animArrows();
			}
		}, TimeToWait);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Resetting the measurement state makes a recreated view get measured and scaled again.
		bChecked = false;
		llHeight = 0;
		llWidth = 0;
		ivHeight = drawable.getIntrinsicHeight();
		ivWidth = drawable.getIntrinsicWidth();
		// Only the two sizes are kept; the drawable reference is dropped.
		drawable = null;
		vto = llHeader.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnPreDrawListener(observer);

		}
	}

	@Override
	public void onDestroyView() {
		// A null token removes every pending runnable, including the 1-second restart runnables,
		// so none of them touch arrow views after the view is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	private void prepareArabicViews() {
		// On small screens FirstText is right-aligned with a 5 dp bottom margin and SecondText
		// fills the width with 10 dp. Otherwise both fill the width with 10 dp, and FirstText is
		// also stretched to match its parent. ThirdText is always right-aligned with no margin.
		if (isArabic) {
			if (isSmallScreen) {
				int margin = oUtility.convertValue(TypedValue.COMPLEX_UNIT_DIP, 5);
				setGravity(FirstText, Gravity.RIGHT,margin);
				margin = oUtility.convertValue(TypedValue.COMPLEX_UNIT_DIP, 10);
				setGravity(SecondText, Gravity.FILL_HORIZONTAL,margin);
			} else {
				int margin = oUtility.convertValue(TypedValue.COMPLEX_UNIT_DIP, 10);
				setGravity2(FirstText, Gravity.FILL_HORIZONTAL,margin);
				setGravity(SecondText, Gravity.FILL_HORIZONTAL,margin);
			}
			setGravity(ThirdText, Gravity.RIGHT,0);
		}
	}

	private void setGravity(TextView txt, int gravity, int marginBottom) {
		// The existing params are copied into a LinearLayout type, so the parent is assumed to be
		// a LinearLayout. The left, top and right margins are reset to 0.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				txt.getLayoutParams());
		params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		// Layout gravity and text gravity get the same value, so the view and the text inside it
		// line up together.
		params.gravity = gravity;
		params.setMargins(0, 0, 0, marginBottom);
		txt.setLayoutParams(params);
		txt.setGravity(gravity);
	}
	
	private void setGravity2(TextView txt, int gravity, int marginBottom) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				txt.getLayoutParams());
		// With the width set to MATCH_PARENT, only the text gravity decides where the text sits
		// inside the full row.
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		params.gravity = gravity;
		params.setMargins(0, 0, 0, marginBottom);
		txt.setLayoutParams(params);
		txt.setGravity(gravity);
	}

	private void prepareTabletViews() {
		// Tablets get fixed text sizes only. Small phones get left-aligned texts, and the arrow
		// row gets a 2-pixel top margin (setMargins takes raw pixels, not dp).
		if (bIsTablet) {
			FirstText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
			SecondText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			ThirdText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		} else {
			if(isSmallScreen){
				int margin = oUtility.convertValue(TypedValue.COMPLEX_UNIT_DIP, 7);
				setGravity(FirstText, Gravity.LEFT,margin);
				setGravity(SecondText, Gravity.LEFT,margin);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						llSlideShapeArrowsMiddle.getLayoutParams());
				params.setMargins(0, 2, 0, 0);
				llSlideShapeArrowsMiddle.setLayoutParams(params);
			}
		}
	}

	private void prepareFooterLayout() {
		// The footer is 300 dp on a tablet in portrait; otherwise 150 dp on small screens and 200
		// dp on others, so a landscape tablet takes the phone sizes. For example, at a density of
		// 2.0, 200 dp becomes 400 px.
		int height = 0;
		if (bIsTablet && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
		} else {
			if (isSmallScreen) {
				height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
			} else {
				height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
			}
		}
		// Replaces the params with RelativeLayout ones pinned to the parent's bottom, so the
		// parent must be a RelativeLayout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(llFooter.getLayoutParams());
		 params.height = height;
		 params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		 llFooter.setLayoutParams(params);
	}

	private synchronized void scaleImageBasedHeight(float height) {

		try {
			if(ivWidth == 0 || ivHeight == 0){
				return;
			}
			float height_free = height - 20;
			int newheight = (int) height_free;
			int newWidth = (int) (ivWidth * height_free / ivHeight);
			if (newWidth == 0 || newheight == 0) {
				return;
			}
			ViewGroup.LayoutParams layoutParams = FirstImage.getLayoutParams();
			layoutParams.width = newWidth;
			layoutParams.height = newheight;
			FirstImage.setLayoutParams(layoutParams);
		} catch (Exception e) {
		}
	}

	private synchronized void scaleImageBasedWidth(float width) {

		try {
			if(ivWidth == 0 || ivHeight == 0){
				return;
			}
			float width_free = width - 20;
			int newWidth = (int) width_free;
			int newheight = (int) (ivHeight * width_free / ivWidth);
			if (newWidth == 0 || newheight == 0) {
				return;
			}
			ViewGroup.LayoutParams layoutParams = FirstImage.getLayoutParams();
			layoutParams.width = newWidth;
			layoutParams.height = newheight;
			FirstImage.setLayoutParams(layoutParams);
		} catch (Exception e) {
		}
	}

	/**
	 * ArrowNum is the step in the cycle, from 0 to 5; TimeToWait is the initial delay in ms.
	 */
	private int ArrowNum = 0, TimeToWait = 2000;

	private Runnable runnable_arrows_anim = new Runnable() {

		public void run() {
			if(!isArabic){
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
				case 5:
					// During this 1-second pause the lead arrow stays invisible, because
					// animArrows is not called until the restart runs.
					handler.postDelayed(new Runnable() {
	
						public void run() {
							ArrowNum = 1;
							arrow1.startAnimation(arrowFading_f);
							animArrows();
						}
					}, 1000);
					break;
				default:
					break;
				}
			}else{
				// This branch mirrors the one above, running from arrow5 down to arrow1.
				arrow5.setVisibility(View.INVISIBLE);
				switch (ArrowNum) {
				case 0:
					ArrowNum++;
					arrow5.startAnimation(arrowFading_f);
					animArrows();
					break;
				case 1:
					ArrowNum++;
					arrow4.startAnimation(arrowFading_m1);
					animArrows();
					break;
				case 2:
					ArrowNum++;
					arrow3.startAnimation(arrowFading_m2);
					animArrows();
					break;
				case 3:
					ArrowNum++;
					arrow2.startAnimation(arrowFading_m3);
					animArrows();
					break;
				case 4:
					ArrowNum++;
					arrow1.startAnimation(arrowFading_m4);
					animArrows();
					break;
				case 5:
					handler.postDelayed(new Runnable() {
	
						public void run() {
							ArrowNum = 1;
							arrow5.startAnimation(arrowFading_f);
							animArrows();
						}
					}, 1000);
					break;
				default:
					break;
				}
			}
		}
	};

	public void cleanUp() {

		if (FirstImage != null) {
			recycleBitmap(FirstImage);
		}
		 
	}

	private void recycleBitmap(ImageView iv) {

		Drawable drawable = iv.getDrawable();

		if (drawable != null && drawable instanceof BitmapDrawable) {

			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;

			Bitmap bitmap = bitmapDrawable.getBitmap();

			bitmap.recycle();

		}

	}

	// Scales the content image once to fit inside the header, then unregisters itself
	private ViewTreeObserver.OnPreDrawListener	observer	= new ViewTreeObserver.OnPreDrawListener() {
																@Override
																public synchronized boolean onPreDraw() {
																	if (bChecked) {

																		// The observer is fetched again because a previously
																		// stored ViewTreeObserver can stop being alive.
																		vto	= llHeader.getViewTreeObserver();
																		if (vto.isAlive()) {
																			vto.removeOnPreDrawListener(this);

																		}
																	} else {
																		llHeight = llHeader.getMeasuredHeight();
																		llWidth = llHeader.getMeasuredWidth();
																		// Before layout the header can measure 0; in that
																		// case nothing is set, and the next pre-draw tries
																		// again.
																		if (llHeight != 0 && llWidth != 0) {
																			
																			// When both sides overflow, the side with the larger
																			// overflow ratio drives the scale. The 20 px matches
																			// the margin the scale methods subtract.
																			if (ivHeight > llHeight - 20 && ivWidth > llWidth - 20) {
																				// The cross-multiplication compares the overflow
																				// ratios without dividing. For example, a 600×400
																				// image in a 320×300 header leaves 300×280 of space:
																				// 400·300 = 120000 is not greater than 600·280 =
																				// 168000, so the width drives the scale, giving
																				// 300×200.
																				if (ivHeight * (llWidth - 20) > ivWidth * (llHeight - 20)) {
																					scaleImageBasedHeight(llHeight);
																				} else {
																					scaleImageBasedWidth(llWidth);
																				}
	
																			} else if (ivHeight > llHeight - 20) {
																				scaleImageBasedHeight(llHeight);
																			} else if (ivWidth > llWidth - 20) {
																				scaleImageBasedWidth(llWidth);
																			}
																			
																			
																			// This is set even when the image already fits, so a
																			// fitting image keeps its layout size and the
																			// listener still gets removed.
																			bChecked = true;
																		}
	
																	}
																	return true;
																}
															};

	
	private void animArrows() {
		// Shows the lead arrow again (arrow5 in Arabic) and schedules the next step 300 ms later.
		// It is called after the initial delay, after each step and after each restart.
		if(!isArabic){
			arrow1.setVisibility(View.VISIBLE);
		}else{
			arrow5.setVisibility(View.VISIBLE);
			
		}
			handler.postDelayed(runnable_arrows_anim, 300);
	}
}
