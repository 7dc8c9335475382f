/*
 * Builds the third recommended-product page, a fragment with seven text views, an image and one
 * button that opens a link in a web view. onCreate keeps the host activity and loads the bullet
 * drawable, and onCreateView binds the views and lets the texts wrap. handleDirection runs from
 * onActivityCreated and again on each configuration change. It sets alignment and the bullet side
 * on the four bulleted lines, then texts, sizes and the image, in that order.
 */
package com.obrono.gcloudbackup;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.text.BidiFormatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.Utility.WebViewUtil;

public class RecommendedProductPage3 extends Fragment implements OnClickListener{
	private View view;
	private RecommendedProductActivity mContext;
	
	public Drawable drBulletBlue;
	private String sText1, sText2, sText3, sText4, sText5, sText6, sTextFooter, sUrl1 = "http://www.vendor.example/linker/links.aspx?linkid=345&srcid=564";
			
	private TextView txtView1, txtView2, txtView3, txtView4, txtView5, txtView6, txtFooter;
	private Button btnButton1;
	private ImageView ivContent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (RecommendedProductActivity) getActivity();
		// Loaded once; handleDirection places this same instance on txtView3 to txtView6.
		drBulletBlue = getResources().getDrawable(R.drawable.bullet_blue);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.recommended_product_page3, null);
		
		txtView1 = (TextView)view.findViewById(R.id.txtText1);
		txtView2 = (TextView)view.findViewById(R.id.txtText2);
		txtView3 = (TextView)view.findViewById(R.id.txtText3);
		txtView4 = (TextView)view.findViewById(R.id.txtText4);
		txtView5 = (TextView)view.findViewById(R.id.txtText5);
		txtView6 = (TextView)view.findViewById(R.id.txtText6);
		txtFooter = (TextView)view.findViewById(R.id.txtFooter);
		
		btnButton1 = (Button)view.findViewById(R.id.btnButton1);
		ivContent = (ImageView)view.findViewById(R.id.ivContent);
		
		txtView1.setSingleLine(false);
		txtView2.setSingleLine(false);
		txtView3.setSingleLine(false);
		txtView4.setSingleLine(false);
		txtView5.setSingleLine(false);
		txtView6.setSingleLine(false);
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
    	// Reapplies alignment, texts, sizes and image from the activity's current flags.
    	handleDirection();

	}

	/**
	 * Tablets use the overload with two extra arguments; every other device uses the plain call.
	 */
	public void handleImageSize(){
    	if(mContext.bIsTabletGeneral)
    		mContext.mUtility.setImageBitmap(ivContent, R.raw.zoolz_reseller_cloud, 250, 120);
    	else
    		mContext.mUtility.setImageBitmap(ivContent, R.raw.zoolz_reseller_cloud);
	}

	
	private void handleDirection(){
		
		// Right-to-left gives right alignment with the bullet in the right drawable slot;
		// otherwise it gives left alignment with the bullet in the left slot.
		if(mContext.isRightToLeft){
			txtView3.setGravity(Gravity.RIGHT);
			txtView4.setGravity(Gravity.RIGHT);
			txtView5.setGravity(Gravity.RIGHT);
			txtView6.setGravity(Gravity.RIGHT);
			
			txtView3.setCompoundDrawablesWithIntrinsicBounds(null, null, drBulletBlue, null);
			txtView4.setCompoundDrawablesWithIntrinsicBounds(null, null, drBulletBlue, null);
			txtView5.setCompoundDrawablesWithIntrinsicBounds(null, null, drBulletBlue, null);
			txtView6.setCompoundDrawablesWithIntrinsicBounds(null, null, drBulletBlue, null);
		}
		else{
			txtView3.setGravity(Gravity.LEFT);
			txtView4.setGravity(Gravity.LEFT);
			txtView5.setGravity(Gravity.LEFT);
			txtView6.setGravity(Gravity.LEFT);
			
			txtView3.setCompoundDrawablesWithIntrinsicBounds(drBulletBlue, null, null, null);
			txtView4.setCompoundDrawablesWithIntrinsicBounds(drBulletBlue, null, null, null);
			txtView5.setCompoundDrawablesWithIntrinsicBounds(drBulletBlue, null, null, null);
			txtView6.setCompoundDrawablesWithIntrinsicBounds(drBulletBlue, null, null, null);
		}

		
		handleTextLayout();
		handleTextSize();
		handleImageSize();
	}
	
	private void handleTextLayout(){
		sText1 = mContext.getString(R.string.recommended_product_page3_txt1);
		sText2 = mContext.getString(R.string.recommended_product_page3_txt2);
		sText3 = mContext.getString(R.string.recommended_product_page3_txt3);
		sText4 = mContext.getString(R.string.recommended_product_page3_txt4);
		sText5 = mContext.getString(R.string.recommended_product_page3_txt5);
		sText6 = mContext.getString(R.string.recommended_product_page3_txt6);
		sTextFooter = mContext.getString(R.string.recommended_product_page_footer);
		
		// Code sets text on txtView3 to txtView6 only in right-to-left mode. Each string is first
		// wrapped by a BidiFormatter made for a left-to-right context, which adds direction marks
		// where a string's direction differs.
		if(mContext.isRightToLeft){
			BidiFormatter bidiFormatter = BidiFormatter.getInstance(false);
		sText3 = bidiFormatter.unicodeWrap(sText3);
		sText4 = bidiFormatter.unicodeWrap(sText4);
		sText5 = bidiFormatter.unicodeWrap(sText5);
		sText6 = bidiFormatter.unicodeWrap(sText6);

		txtView3.setText(sText3);
		txtView4.setText(sText4);
		txtView5.setText(sText5);
		txtView6.setText(sText6);
		}
	}
	
	private void handleTextSize(){
		
		// Body, bulleted lines and footer use size 14; txtView1 and the button use 16.
		mContext.mUtility.handleTextSize(mContext, 14, txtView2, txtView3, txtView4, txtView5, txtView6, txtFooter);
		mContext.mUtility.handleTextSize(mContext, 16, txtView1, btnButton1);

	}

	@Override
	public void onClick(View v) {
		// btnButton1 is the only view registered here; a tap opens sUrl1 through WebViewUtil in
		// the host activity.
		switch (v.getId()) {
		case R.id.btnButton1:
			WebViewUtil.show(mContext, sUrl1);
			break;
		default:
			break;
		}	
	}
	

}
