/*
 * Builds the first page of a recommended-product screen. It is a fragment that styles a purchase
 * button and sizes a special-offer badge beside it, and a tap on the button opens a link in a web
 * view. onCreate keeps the host activity, which must be a RecommendedProductActivity or the cast
 * throws. onCreateView binds the views. onActivityCreated and onConfigurationChanged both run
 * handleDirection, which sets texts, then sizes, then the image. The badge is made square from the
 * activity's screen-class flags, then pulled left once layout has measured the button.
 */
package com.obrono.gcloudbackup;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrono.Utility.WebViewUtil;

public class RecommendedProductPage1 extends Fragment implements OnClickListener{
	private View view;
	/**
	 * Host activity, set in onCreate; every layout step reads its flags and its mUtility helper.
	 */
	private RecommendedProductActivity mContext;
	
	private String sText1, sText2, sTextFooter, sUrl = "http://www.vendor.example/linker/links.aspx?linkid=343&srcid=564";
	private TextView txtView1, txtView2, txtView3, txtFooter, txtSpecialOffer;
	private ImageView ivContent;
	private Button btnBuyNew;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (RecommendedProductActivity) getActivity();
				
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.recommended_product_page1, null);
		
		txtView1 = (TextView)view.findViewById(R.id.txtText1);
		txtView2 = (TextView)view.findViewById(R.id.txtText2);
		txtView3 = (TextView)view.findViewById(R.id.txtText3);
		txtFooter = (TextView)view.findViewById(R.id.txtFooter);
		txtSpecialOffer = (TextView)view.findViewById(R.id.txtSpecialOffer);
		
		ivContent = (ImageView)view.findViewById(R.id.ivContent);

		btnBuyNew = (Button)view.findViewById(R.id.btnBuyNew);
		
		txtView1.setSingleLine(false);
		txtView2.setSingleLine(false);
		txtView3.setSingleLine(false);
		txtFooter.setSingleLine(false);
		
		btnBuyNew.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
    	handleDirection();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
    	handleDirection();

	}
	
	/**
	 * Tablets use the overload with two extra arguments; every other device uses the plain call.
	 */
	public void handleImageSize(){
    	if(mContext.bIsTabletGeneral)
    		mContext.mUtility.setImageBitmap(ivContent, R.raw.zoolz_cloud_backup, 250, 120);
    	else
    		mContext.mUtility.setImageBitmap(ivContent, R.raw.zoolz_cloud_backup);
	}
			
	/**
	 * Runs after the views exist and again on each configuration change, so texts, sizes and image
	 * are rebuilt each time.
	 */
	private void handleDirection(){
		
		handleTextLayout();
		handleTextSize();
		handleImageSize();
	}
	
	private void handleTextLayout(){
		sText1 = mContext.getString(R.string.recommended_product_page1_txt1);
		sText2 = mContext.getString(R.string.recommended_product_page1_txt2);
		sTextFooter = mContext.getString(R.string.recommended_product_page_footer);
		
		String sButtonText1 = getString(R.string.recommended_product_page1_btn1_txt1);
		String sButtonText2 = getString(R.string.recommended_product_page1_btn1_txt2);
		String sButtonText3 = getString(R.string.recommended_product_page1_btn1_txt3);
		String sButtonText4 = getString(R.string.recommended_product_page1_btn1_txt4);
		
		// The space is appended before any offset is taken, because the strikethrough start counts
		// it. Example: parts "Now", "Was", "$10", "Buy" give "Now\nWas $10\nBuy" (15 chars). Bold
		// covers 0 to 3 and 12 to 15, and the strike covers 8 to 11, exactly "$10".
		sButtonText2 += " ";
        SpannableString spannableText = new SpannableString(sButtonText1 + '\n' + sButtonText2 + sButtonText3 + '\n' + sButtonText4);
        spannableText.setSpan(new StyleSpan(Typeface.BOLD), 0, sButtonText1.length(), 0);
        spannableText.setSpan(new StyleSpan(Typeface.BOLD), spannableText.length() - sButtonText4.length(), spannableText.length(), 0);
        // The +1 skips the first newline, and the end adds only the third part's length, so the
        // span stops before the second newline.
        spannableText.setSpan(new StrikethroughSpan(), sButtonText1.length() + sButtonText2.length()+1, sButtonText1.length() + sButtonText2.length()+1 +sButtonText3.length(), 0);
        btnBuyNew.setText(spannableText);	
		
		txtView1.setText(sText1);
		txtView2.setText(sText2);
		txtFooter.setText(sTextFooter);
	}
	
	private void handleTextSize(){
		
		mContext.mUtility.handleTextSize(mContext, 13, txtView3);
		mContext.mUtility.handleTextSize(mContext, 14, txtView2, txtFooter, txtSpecialOffer);
		mContext.mUtility.handleTextSize(mContext, 16, txtView1, btnBuyNew);
		// Badge side: tablet is checked first, then large, then small; small and the default both
		// pass 80 to convertValue.
		int nTxtSpecialOfferSize;
		
		if(mContext.bIsTabletGeneral)
			nTxtSpecialOfferSize = mContext.mUtility.convertValue(110);
		else if(mContext.bIsLargeScreen)
			nTxtSpecialOfferSize = mContext.mUtility.convertValue(90);
		else if(mContext.bIsSmallScreen)
			nTxtSpecialOfferSize = mContext.mUtility.convertValue(80);
		else
			nTxtSpecialOfferSize = mContext.mUtility.convertValue(80);
		
		ViewGroup.LayoutParams params = txtSpecialOffer.getLayoutParams();
		params.height = nTxtSpecialOfferSize;
		params.width = nTxtSpecialOfferSize;
		txtSpecialOffer.setLayoutParams(params);
		
		handleSpecialOfferMargin();
	}
	
	private void handleSpecialOfferMargin(){
		// Measured width exists only after layout, so the margin is worked out in a global-layout
		// callback, not here.
		ViewTreeObserver vto = btnBuyNew.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
	        @SuppressWarnings("deprecation")
			@Override
	        public void onGlobalLayout() { 
				try {
	            	// The listener removes itself first so it runs once per registration; each
	            	// handleDirection call registers a new one.
	            	if(btnBuyNew.getViewTreeObserver().isAlive())
	            		btnBuyNew.getViewTreeObserver().removeGlobalOnLayoutListener(this); 

		            int nButtonWidth = btnBuyNew.getMeasuredWidth();
		            // Space for the badge: the screen-size value minus two converted 15 insets and
		            // the button width, capped at a converted 20. Example: with a badge width of
		            // 80 and 20 available, the left margin is -60.
		            int nAvailableSpace = mContext.mUtility.getScreenSize(true) - mContext.mUtility.convertValue(15) - mContext.mUtility.convertValue(15) - 
		            		nButtonWidth;
		            if(nAvailableSpace > mContext.mUtility.convertValue(20))
		            	nAvailableSpace = mContext.mUtility.convertValue(20);
		            
		            
					// The cast needs the badge's parent to be a RelativeLayout; any exception in
					// this callback is caught and dropped.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtSpecialOffer.getLayoutParams();
					params.setMargins(-(params.width-nAvailableSpace), 0, 0, 0);
					txtSpecialOffer.setLayoutParams(params);
				} catch (Exception e) {
				}
	        } 
	    }); 
	}

	@Override
	public void onClick(View v) {
		// Only the buy button uses this listener; it opens sUrl in a web view through the host
		// activity.
		switch (v.getId()) {
		case R.id.btnBuyNew:
			WebViewUtil.show(mContext, sUrl);
			break;
		default:
			break;
		}	
	}
	

}
