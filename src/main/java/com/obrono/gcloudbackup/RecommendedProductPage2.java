/*
 * Builds the second recommended-product page, a fragment with bulleted text views and one button
 * that opens a link in a web view. onCreate keeps the host activity and loads the bullet drawable,
 * and onCreateView binds the views. handleDirection runs from onActivityCreated and on each
 * configuration change. It sets alignment and the bullet side for the current direction, then
 * styles texts around an '@' marker, then applies sizes and the image.
 */
package com.obrono.gcloudbackup;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.text.BidiFormatter;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.Utility.WebViewUtil;

public class RecommendedProductPage2 extends Fragment implements OnClickListener{
	private View view;
	private RecommendedProductActivity mContext;
	
	public Drawable drBulletBlue;
	private String sText1, sText2, sText3, sText4, sTextFooter, sUrl = "http://www.vendor.example/linker/links.aspx?linkid=344&srcid=564";
	private TextView txtView1, txtView2, txtView3, txtView4, txtFooter;
	private ImageView ivContent;
	private Button btnButton1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (RecommendedProductActivity) getActivity();
		// Loaded once; handleDirection places this same instance on txtView2, txtView3 and
		// txtView4.
		drBulletBlue = getResources().getDrawable(R.drawable.bullet_blue);
		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.recommended_product_page2, null);
		
		txtView1 = (TextView)view.findViewById(R.id.txtText1);
		txtView2 = (TextView)view.findViewById(R.id.txtText2);
		txtView3 = (TextView)view.findViewById(R.id.txtText3);
		txtView4 = (TextView)view.findViewById(R.id.txtText4);
		txtFooter = (TextView)view.findViewById(R.id.txtFooter);
		
		ivContent = (ImageView)view.findViewById(R.id.ivContent);

		btnButton1 = (Button)view.findViewById(R.id.btnButton1);
		
		txtView1.setSingleLine(false);
		txtView2.setSingleLine(false);
		txtView3.setSingleLine(false);
		txtView4.setSingleLine(false);
		txtFooter.setSingleLine(false);
		
		btnButton1.setOnClickListener(this);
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
	
	public void handleImageSize(){
    	if(mContext.bIsTabletGeneral)
    		mContext.mUtility.setImageBitmap(ivContent, R.raw.zoolz_business_cloud, 250, 120);
    	else
    		mContext.mUtility.setImageBitmap(ivContent, R.raw.zoolz_business_cloud);
	}
			
	private void handleDirection(){
				
		// Right-to-left puts the bullet in the right drawable slot with right alignment; otherwise
		// it goes in the left slot with left alignment.
		if(mContext.isRightToLeft){
			txtView2.setGravity(Gravity.RIGHT);
			txtView3.setGravity(Gravity.RIGHT);
			txtView4.setGravity(Gravity.RIGHT);
			
			txtView2.setCompoundDrawablesWithIntrinsicBounds(null, null, drBulletBlue, null);
			txtView3.setCompoundDrawablesWithIntrinsicBounds(null, null, drBulletBlue, null);
			txtView4.setCompoundDrawablesWithIntrinsicBounds(null, null, drBulletBlue, null);
		}
		else{
			txtView2.setGravity(Gravity.LEFT);
			txtView3.setGravity(Gravity.LEFT);
			txtView4.setGravity(Gravity.LEFT);
			
			txtView2.setCompoundDrawablesWithIntrinsicBounds(drBulletBlue, null, null, null);
			txtView3.setCompoundDrawablesWithIntrinsicBounds(drBulletBlue, null, null, null);
			txtView4.setCompoundDrawablesWithIntrinsicBounds(drBulletBlue, null, null, null);
		}
		
		handleTextLayout();
		handleTextSize();
		handleImageSize();
	}
	
	private void handleTextLayout(){
		sText1 = mContext.getString(R.string.recommended_product_page2_txt1);
		sText2 = mContext.getString(R.string.recommended_product_page2_txt2);
		sText3 = mContext.getString(R.string.recommended_product_page2_txt3);
		sText4 = mContext.getString(R.string.recommended_product_page2_txt4);
		sTextFooter = mContext.getString(R.string.recommended_product_page_footer);
		
		// Each styled string must contain '@'; with none, indexOf gives -1 and setSpan rejects the
		// negative offset. Example: "Save @now" gives index 5 and text "Save now", with hint
		// colour on 0 to 5 and bold on 5 to 8.
		int nIndx = sText1.indexOf("@");
		SpannableString ssText1 = new SpannableString(sText1.replace("@", ""));
		ssText1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textview_hint)), 0, 
				nIndx, 0);
		ssText1.setSpan(new StyleSpan(Typeface.BOLD), nIndx, ssText1.length(), 0);
		txtView1.setText(ssText1);
		
		nIndx = sText4.indexOf("@");
		// Swapping '@' for a space keeps every later offset the same, so nIndx still marks where
		// the bold, primary-coloured tail begins.
		sText4 = sText4.replace("@", " ");
		SpannableString ssText5 = new SpannableString(sText4);
		ssText5.setSpan(new StyleSpan(Typeface.BOLD), nIndx, ssText5.length(), 0);
		ssText5.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textview_color_primary)), nIndx, 
				ssText5.length(), 0);
		txtView4.setText(ssText5);
		
		// In right-to-left mode, txtView4 is given the wrapped styled text, keeping the spans
		// above. txtView2 is given text only in this branch.
		if(mContext.isRightToLeft){
			// getInstance(false) formats for a left-to-right context, so unicodeWrap adds
			// direction marks where a string's own direction differs.
			BidiFormatter bidiFormatter = BidiFormatter.getInstance(false);
			sText2 = bidiFormatter.unicodeWrap(sText2);
			sText3 = bidiFormatter.unicodeWrap(sText3);
			sText4 = bidiFormatter.unicodeWrap(sText4);
			txtView4.setText(bidiFormatter.unicodeWrap(ssText5));
			txtView2.setText(sText2);
		}
     
		// Here the styled part is the head, from 0 up to the marker. This runs after the
		// right-to-left block, so sText3 may already be wrapped and nIndx is then counted within
		// the wrapped string.
		nIndx = sText3.indexOf("@");
		SpannableString ssText6 = new SpannableString(sText3.replace("@", " "));
		ssText6.setSpan(new StyleSpan(Typeface.BOLD), 0, nIndx, 0);
		ssText6.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textview_color_primary)), 0, 
				nIndx, 0);
		txtView3.setText(ssText6);
	}
	
	private void handleTextSize(){
		
		// Body lines and footer go to size 14, txtView1 and the button to 16, both through
		// mUtility.handleTextSize.
		mContext.mUtility.handleTextSize(mContext, 14, txtView2, txtView3, txtView4, txtFooter);
		mContext.mUtility.handleTextSize(mContext, 16, txtView1, btnButton1);
	}

	@Override
	public void onClick(View v) {
		// Only btnButton1 uses this listener; a tap opens sUrl through WebViewUtil in the host
		// activity.
		switch (v.getId()) {
		case R.id.btnButton1:
			WebViewUtil.show(mContext, sUrl);
			break;
		default:
			break;
		}	
	}
	

}
