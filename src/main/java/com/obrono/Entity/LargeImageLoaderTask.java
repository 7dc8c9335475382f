/*
 * Loads a drawable on its own thread and then, on the UI thread of the given Activity, sets it as
 * the ImageView's background. If the view already has a background, that one is reused instead of
 * the resource. cancelTask stops only the final setting step. startNormal runs the same steps on
 * the caller's thread.
 */
package com.obrono.Entity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class LargeImageLoaderTask extends Thread
{
	private ImageView iv;
	private int imgResId;
	private Activity mContext;
	private Drawable drawable;
	private boolean isCanceled;

	public static final int HowItsWorkImageWidth = 195;
	public static final int HowItsWorkImageHeight = 380;

	public static final int LoginImageWidth = 195;
	public static final int LoginImageHeight = 380;
	public static final int LoginImageWidth_lang = 325;
	public static final int LoginImageHeight_lang = 330;
	
	public static final int WhatsNewImageWidth1 = 340;
	public static final int WhatsNewImageHeight1 = 400;
	public static final int WhatsNewImageWidth2 = 340;
	public static final int WhatsNewImageHeight2 = 350;
	

	public LargeImageLoaderTask(ImageView iv, int imgResId, Activity mContext)
	{
		this.iv = iv;
		this.imgResId = imgResId;
		this.mContext = mContext;
	}

	private void onPreExcute()
	{
	}

	private void doInBackground()
	{
		try{
			drawable = iv.getBackground();
			if (drawable == null){
				// Reaching this line means the view had no background, so the resource is loaded.
				// Any exception leaves drawable null.
				drawable = mContext.getResources().getDrawable(imgResId);
			}
		}
		catch(Exception e)
		{
		}
	}

	private void onPostExcute()
	{
		try
		{
			if (!isCanceled)
				iv.setBackgroundDrawable(drawable);
		}
		catch(Exception e)
		{
		}
	}

	public void run()
	{
		doInBackground();
		
		// With no Activity the drawable is loaded but never applied.
		if(mContext != null){
		mContext.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				onPostExcute();
			}
		});
		}
	}

	public void cancelTask()
	{
		isCanceled = true;
	}

	public void startThread()
	{
		onPreExcute();
		start();
	}

	public void startNormal()
	{
		onPreExcute();
		doInBackground();
		onPostExcute();
	}

}
