/*
 * Shows the first introduction page: one text and one image sized to its container.
 * handleDirection sets the text and its size, then handleImageSize picks a base image size and
 * registers a pre-draw listener. The listener waits until the container has been measured, scales
 * the image by width or height, starts a LargeImageLoaderTask, and removes itself. A configuration
 * change repeats this after 200 ms, and onDestroyView cancels any running loader.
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

public class HowItsWorkPageFr1 extends BaseFragment 
{
	private HowItsWorkActivity mContext;
	private View view;
	
	private Handler handler;
	
	private ImageView ivContentImg;
	private LinearLayout llImageContainer;
	
	private TextView txtFirst;
	
	private LargeImageLoaderTask imageLoaderTask;

	/**
	 * The base image size comes from handleImageSize. The container size comes from the measured
	 * layout minus its padding.
	 */
	private float  ivWidth = 0, ivHeight = 0, llHeight = 0, llWidth = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = (HowItsWorkActivity) getActivity();
		
		handler = new Handler();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.how_its_work, container, false);
		
		txtFirst = (TextView)view.findViewById(R.id.txtText1);
		ivContentImg = (ImageView)view.findViewById(R.id.ivContentImg);

		llImageContainer = (LinearLayout)view.findViewById(R.id.llImageContainer);
		
		txtFirst.setTypeface(HowItsWorkActivity.tFontBold);
		
		view.setBackgroundResource(R.color.background_green_color);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		handleDirection();
	}

	@Override
	public void onDestroyView()
	{
		if (imageLoaderTask != null)
		{
			imageLoaderTask.cancelTask();
			imageLoaderTask = null;
		}
		super.onDestroyView();
	}
	
	@Override
	public void updateView(Bundle extra)
	{
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Re-runs the text and image setup 200 ms later on this fragment's Handler.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run() {
				handleDirection();
			}
		}, 200);
	}
	
	private void handleDirection()
	{
		handleTextLayout();
		handleTextSize();
		
		handleImageSize();
	}
	
	public void handleImageSize()
	{
		// The base size depends on language: 195x380 for US, otherwise 325x330.
		if(mContext.oUtility.IsUSLanguage())
		{
			ivWidth = 195;
			ivHeight = 380; 
		}
		
		else
		{
			ivWidth = 325;
			ivHeight = 330;
		}
	
        ViewTreeObserver vto = llImageContainer.getViewTreeObserver();
        if (vto.isAlive())
        	vto.addOnPreDrawListener(observer);
	}
	
	// scales the image to the measured container, loads it, then stops listening
	private ViewTreeObserver.OnPreDrawListener observer = new ViewTreeObserver.OnPreDrawListener()
	{
		@Override
		synchronized public boolean onPreDraw()
		{
			// A padding of 20 is converted by convertValue and subtracted from both container
			// sides.
			int llPadding = ((HowItsWorkActivity)mContext).oUtility.convertValue(20);
        
			llWidth = llImageContainer.getMeasuredWidth() - llPadding;
			llHeight = llImageContainer.getMeasuredHeight() - llPadding;
	        
	        // Before layout, the measured sizes are 0, so the listener does nothing and stays
	        // registered until a later pass.
	        if ((llHeight > 0) && (llWidth > 0))
	        {
		        // Scales along the side with less spare room. For example, with a container of
		        // 300x600 and an image of 195x380, 105 <= 220, so it scales by width.
		        if ((llWidth - ivWidth) <= (llHeight - ivHeight))
		        	((HowItsWorkActivity)mContext).oUtility.scaleImageBasedWidth(llWidth, ivContentImg, ivWidth, ivHeight);
		        else
		        	((HowItsWorkActivity)mContext).oUtility.scaleImageBasedHeight(llHeight, ivContentImg, ivWidth, ivHeight);
		        
		    	// Any earlier loader is cancelled, so only one task writes into the ImageView.
		    	if (imageLoaderTask != null)
		    	{
		    		imageLoaderTask.cancelTask();
		    		imageLoaderTask = null;
		    	}
		    	
		    	if (((HowItsWorkActivity)mContext).oUtility.IsUSLanguage())
					imageLoaderTask = new LargeImageLoaderTask(ivContentImg, 0, mContext);
		    	else
		    		imageLoaderTask = new LargeImageLoaderTask(ivContentImg, 0, mContext);
		    	
		        // Load the image into the view
				imageLoaderTask.startNormal();
				
		        ViewTreeObserver vto = llImageContainer.getViewTreeObserver();
		        if (vto.isAlive())
		        	vto.removeOnPreDrawListener(this);
	        }
	        
	        // Returning true lets the current draw pass go ahead.
	        return true;
		}
	};
	
	private void handleTextLayout()
	{
		txtFirst.setText(R.string.login_page1_txt1);
	}
	
	private void handleTextSize()
	{
		((HowItsWorkActivity)mContext).oUtility.handleTextSize(mContext, 21, txtFirst);
	}
	
	/**
	 * Back presses need no handling on this page.
	 */
	@Override
	public void onBackPressed()
	{
		
	}
}
