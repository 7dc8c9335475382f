/*
 * Shows a "what's new" home image with a title, a slider hint on one side and a row of five arrows
 * that pulse one after another. onCreate loads the font, the tablet and Arabic flags, a Handler
 * and the fade animations. onCreateView picks the left-to-right or right-to-left arrow set and
 * sizes and places the text and sliders. onActivityCreated reads the image's intrinsic size, adds
 * a pre-draw listener that scales the image to its container once measured, and starts the arrow
 * loop after TimeToWait ms. The loop runs on the handler and shares ArrowNum; onDestroyView
 * cancels pending steps and resets the counter.
 */
package com.obrono.gcloudbackup;

import android.graphics.Typeface;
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

public class WhatsNewHomeFr extends Fragment {
	private FragmentActivity mContext;
	private G9Utility oUtility;
	private Typeface tFontRegular;

	private ImageView ivContentImg;
	private ImageView arrow1, arrow2, arrow3, arrow4, arrow5;
	private LinearLayout llImgContainer;
	
	/**
	 * Intrinsic pixel size of the home drawable, set in onActivityCreated before the listener is
	 * added, so the listener never compares against the zero defaults.
	 */
	private float ivWidth = 0;
	private float ivHeight = 0;
	private float llHeight, llWidth;
	
	/**
	 * True once the container had a size and scaling was decided; the next pre-draw pass then
	 * removes the listener. Reset to false in onActivityCreated.
	 */
	private boolean bChecked;
	private View view;
	private ViewTreeObserver vto;
	private Drawable drawable;

	private Handler handler;
	
	private boolean isArabic;
	
	private LinearLayout llLeftSlider, llRightSlider, llLeftSliderArrow, llRightSliderArrow;
	private TextView txtTitle;
	private TextView txtSlide, txtSlideR;
	
	private boolean bIsTablet;
	
	// Once the container is measured, scales the content image to fit it, then unregisters itself.
	private ViewTreeObserver.OnPreDrawListener observer = new ViewTreeObserver.OnPreDrawListener() {
		@Override
        public synchronized boolean onPreDraw() {
            if(bChecked) {
            	// A fresh observer is fetched and isAlive is checked because calling remove on an
            	// observer that is no longer alive throws.
            	vto = llImgContainer.getViewTreeObserver();
            	if (vto.isAlive()) {
                	vto.removeOnPreDrawListener(this);
            	}
            } else {
            	llHeight = llImgContainer.getMeasuredHeight();
            	llWidth = llImgContainer.getMeasuredWidth();

            	// A zero size means layout has not measured the container yet; bChecked stays
            	// false and the next pre-draw pass tries again.
            	if(llHeight != 0 && llWidth != 0) {
	            	// The image counts as too big once it comes within 20 px of the container. If
	            	// both sides overflow, it is scaled on the axis with the larger overflow:
	            	// image 800x600 in a 700x400 container gives 200 > 100, so it is scaled to the
	            	// height.
	            	if(ivHeight > llHeight-20 && ivWidth > llWidth-20) {
		            	if((ivHeight - llHeight) > (ivWidth - llWidth)) {
		            		oUtility.scaleImageBasedHeight(llHeight, ivContentImg, ivWidth, ivHeight);
		            	} else {
		            		oUtility.scaleImageBasedWidth(llWidth, ivContentImg, ivWidth, ivHeight);
		            	}
		            } else if(ivHeight > llHeight-20) {
		            	oUtility.scaleImageBasedHeight(llHeight, ivContentImg, ivWidth, ivHeight);
		            } else if(ivWidth > llWidth-20) {
		            	oUtility.scaleImageBasedWidth(llWidth, ivContentImg, ivWidth, ivHeight);
		            }
	            		            	
            		// Set even when the image fits and nothing was scaled, so the listener is
            		// still dropped on the next pass.
            		bChecked = true;
            	}
            }

            // Returning true lets the current frame draw.
            return true;
        }
    };
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mContext     = getActivity();
        oUtility     = new G9Utility(mContext);
        
        tFontRegular    = Typeface.createFromAsset(mContext.getAssets(),"OpenSans-Regular.ttf");
        
        bIsTablet = oUtility.bIsTablet();
        
        isArabic = GSUtilities.isArabicLanguage();
        handler = new Handler();
        
        arrowFading_f = AnimationUtils.loadAnimation(mContext, R.anim.arrow_fadeing_first);
        // Arrows two to five each get their own instance of the same animation rather than sharing
        // one object.
        arrowFading_m1 = AnimationUtils.loadAnimation(mContext, R.anim.arrow_fadeing_last);
        arrowFading_m2 = AnimationUtils.loadAnimation(mContext, R.anim.arrow_fadeing_last);
        arrowFading_m3 = AnimationUtils.loadAnimation(mContext, R.anim.arrow_fadeing_last);
        arrowFading_m4 = AnimationUtils.loadAnimation(mContext, R.anim.arrow_fadeing_last);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// Inflate the layout.
    	view = inflater.inflate(R.layout.whats_new_content_home, container, false);
    	
    	ivContentImg     = (ImageView) view.findViewById(R.id.ivContentImg);
    	
    	// Arabic uses a separate set of arrow views, so the loop animates whichever set matches
    	// the language.
    	if(!isArabic) {
        	arrow1 = (ImageView) view.findViewById(R.id.ivArrow1_new);
        	arrow2 = (ImageView) view.findViewById(R.id.ivArrow2_new);
        	arrow3 = (ImageView) view.findViewById(R.id.ivArrow3_new);
        	arrow4 = (ImageView) view.findViewById(R.id.ivArrow4_new);
        	arrow5 = (ImageView) view.findViewById(R.id.ivArrow5_new);
    	} else {
        	arrow1 = (ImageView) view.findViewById(R.id.ivArrowR1_new);
        	arrow2 = (ImageView) view.findViewById(R.id.ivArrowR2_new);
        	arrow3 = (ImageView) view.findViewById(R.id.ivArrowR3_new);
        	arrow4 = (ImageView) view.findViewById(R.id.ivArrowR4_new);
        	arrow5 = (ImageView) view.findViewById(R.id.ivArrowR5_new);
    	}
    	
    	txtTitle    = (TextView) view.findViewById(R.id.txtTitle);
    	txtSlide    = (TextView) view.findViewById(R.id.txtSlide);
    	txtSlideR    = (TextView) view.findViewById(R.id.txtSlideR);
    	
    	llImgContainer    = (LinearLayout) view.findViewById(R.id.llImgContainer);
    	
    	llLeftSlider     = (LinearLayout) view.findViewById(R.id.llLeftSlider);
    	llLeftSliderArrow     = (LinearLayout) view.findViewById(R.id.llLeftSliderArrow);
    	
    	llRightSlider     = (LinearLayout) view.findViewById(R.id.llRightSlider);
    	llRightSliderArrow     = (LinearLayout) view.findViewById(R.id.llRightSliderArrow);
    	
    	ivContentImg.setOnClickListener(null);
    	
    	txtTitle.setTypeface(tFontRegular);
    	
    	// Tablet sizing runs first; prepareArabicViews then sets which slider is visible and, for
    	// Arabic, replaces the title's layout params.
    	prepareTabletViews();
    	
    	prepareArabicViews();
    	
    	return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Posted on the handler so onDestroyView can cancel it before it runs.
        handler.postDelayed(new Runnable() {
        	@Override
        	public void run() {
            	animArrows();
        	}
        }, TimeToWait);

        // Reset so a recreated view measures and scales the image again.
        bChecked = false;
        llHeight = 0;
        llWidth = 0;
        
        // The drawable is only read for its intrinsic size; the reference is then dropped.
        drawable = getResources().getDrawable(R.drawable.whats_new_home_image);
        ivHeight = drawable.getIntrinsicHeight();
        ivWidth = drawable.getIntrinsicWidth();
        drawable = null;
        
    	vto = llImgContainer.getViewTreeObserver();
    	if (vto.isAlive()) {
        	vto.addOnPreDrawListener(observer);
    	}
    }
    
    @Override
    public void onDestroyView() {
        // A null token removes every pending callback, including the arrow step and the 1000 ms
        // restart, so the loop stops touching views of the destroyed layout.
        handler.removeCallbacksAndMessages(null);
        // Reset so a new view's loop starts from the first arrow.
        ArrowNum = 0;
        super.onDestroyView();
    }
    
    private void prepareArabicViews() {
    	
    	// Both sliders are hidden first, then only the one for the reading direction is shown:
    	// right for Arabic, left otherwise.
    	llLeftSlider.setVisibility(View.GONE);
    	llLeftSliderArrow.setVisibility(View.GONE);
    	llRightSlider.setVisibility(View.GONE);
    	llRightSliderArrow.setVisibility(View.GONE);
    	
		if(isArabic) {
	    	txtTitle.setGravity(Gravity.RIGHT);
        	llRightSlider.setVisibility(View.VISIBLE);
        	llRightSliderArrow.setVisibility(View.VISIBLE);
	    	
	    	// Built from the current params' size only; the rule added here places the title on
	    	// the right.
	    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(txtTitle.getLayoutParams());
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            txtTitle.setLayoutParams(params);
		} else {
        	llLeftSlider.setVisibility(View.VISIBLE);
        	llLeftSliderArrow.setVisibility(View.VISIBLE);
		}
    }
    
    private void prepareTabletViews() {
    	
    	// Tablets get a 30sp title and 22sp slide text instead of 22 and 17. The sliders and their
    	// arrows are rebuilt with the height from convertValue(1, 70). The left slider is pinned
    	// to the parent's right with its arrow to its left, the right slider is pinned to the left
    	// with its arrow to its right, and all are centered vertically.
    	if(bIsTablet) {
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			txtSlide.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			txtSlideR.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			
	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(llLeftSlider.getLayoutParams());
	        params.height = oUtility.convertValue(1, 70);
	        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
	        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	        llLeftSlider.setLayoutParams(params);
	        
	        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(llLeftSliderArrow.getLayoutParams());
	        params1.height = oUtility.convertValue(1, 70);
	        params1.addRule(RelativeLayout.LEFT_OF, R.id.llLeftSlider);
	        params1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	        llLeftSliderArrow.setLayoutParams(params1);
	        
	        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(llRightSlider.getLayoutParams());
	        params2.height = oUtility.convertValue(1, 70);
	        params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
	        params2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	        llRightSlider.setLayoutParams(params2);
	        
	        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(llRightSliderArrow.getLayoutParams());
	        params3.height = oUtility.convertValue(1, 70);
	        params3.addRule(RelativeLayout.RIGHT_OF, R.id.llRightSlider);
	        params3.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	        llRightSliderArrow.setLayoutParams(params3);
    	} else {
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			txtSlide.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			txtSlideR.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
    	}
    	
    }
    
    /**
     * Index of the next step: 0 to 4 pick an arrow, 5 means all five have run and the loop pauses
     * before restarting.
     */
    private int ArrowNum = 0;
    private int TimeToWait = 2000;
    private Animation arrowFading_f, arrowFading_m1, arrowFading_m2, arrowFading_m3, arrowFading_m4;
    
    // Fades the arrows in sequence, then restarts the cycle after a pause.
    private Runnable runnable_arrows_anim = new Runnable() {
    	@Override
    	public void run() {
    		// Each step hides arrow1, and animArrows shows it again at once. Only at step 5 does
    		// it stay hidden, for the 1000 ms pause.
    		arrow1.setVisibility(View.INVISIBLE);
    		switch(ArrowNum) {
    		// Each case increments and schedules the next step, so arrows start 300 ms apart:
    		// arrow1 at 0, arrow5 at 1200, step 5 at 1500 ms.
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
    			// The restart bypasses case 0: it sets ArrowNum to 1 and starts arrow1 itself, so
    			// the next step is arrow2. With the pause, a full cycle lasts 2500 ms: restart at
    			// 2500, arrow2 at 2800.
    			handler.postDelayed(new Runnable() {
    	        	@Override
    	        	public void run() {
    	        		ArrowNum=1;
    	            	arrow1.startAnimation(arrowFading_f);
    	            	animArrows();
    	        	}
    	        }, 1000);
    			break;
    		}
    	}
    };
    
    private void animArrows() {
    	// Each step posts this same runnable once, so one step is pending at a time while the loop
    	// runs.
    	arrow1.setVisibility(View.VISIBLE);
    	handler.postDelayed(runnable_arrows_anim, 300);
    }
    
}
