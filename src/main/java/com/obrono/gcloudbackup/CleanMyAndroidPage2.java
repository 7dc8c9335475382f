/*
 * The second page of the Clean My Android walkthrough. It inflates the shared
 * clean_my_android_page layout, sets the page-2 title and text, and adjusts their sizes for screen
 * density and the host's tablet flag. It then loops its own bundled video. Playback starts only
 * while the host CleanMyAndroidActivity has cur_pos 1. After each completion, a worker thread
 * waits two seconds and replays only if this page is still current. When the player reports an
 * error, the page-2 fallback image replaces the video.
 */
package com.obrono.gcloudbackup;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

public class CleanMyAndroidPage2 extends BaseFragment{
	
	VideoView video = null;
	ImageView ivVideoFailSafe; 
	Uri videoUri;
	private CleanMyAndroidActivity mContext;
	private View view;

	
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // The cast requires a CleanMyAndroidActivity host, whose cur_pos and bIsTablet fields the
        // page reads later.
        mContext = (CleanMyAndroidActivity)getActivity();

    }
    
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

    	view=inflater.inflate(R.layout.clean_my_android_page, container, false);
        video = (VideoView) view.findViewById(R.id.cmaVideo);
        ivVideoFailSafe = (ImageView) view.findViewById(R.id.ivVideoFailSafe);
        // Points at this page's bundled video through the package name and a numeric resource id.
        videoUri = Uri.parse("android.resource://" + mContext.getPackageName() + "/2130837668");
        ivVideoFailSafe.setImageResource(R.drawable.clean_my_android_video2_failsafe);
        // The video is shown and the fallback image hidden until an error reverses them.
        video.setVisibility(View.VISIBLE);
        ivVideoFailSafe.setVisibility(View.GONE);
		
		PrepareTextViews();
		
		PlayVideo();
        
    	return view;

    }


    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
    }

    public void updateView(Bundle extra) {
    	
    }
    
    public void onBackPressed() {

    }
    
    private void PrepareTextViews() {
    	
		TextView tvCmaTitle = (TextView) view.findViewById(R.id.tvCmaTitle);
		TextView tvCmaText = (TextView) view.findViewById(R.id.tvCmaText);
    	
		tvCmaTitle.setText(R.string.cmaPage2Title);
		tvCmaText.setText(R.string.cmaPage2Text);
		
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		// Density buckets: at or below 160 dpi, the text sizes and margins are reduced. From 161
		// to 240 dpi, only the text sizes are reduced. Higher densities keep the layout values.
		if(metrics.densityDpi<=160){
			
			// Changing TextView params:
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// These margins are in pixels, so they are not scaled for density.
			llp.setMargins(20, 15, 20, 0);
			tvCmaTitle.setLayoutParams(llp);
			tvCmaTitle.setTextSize(18);
			llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			llp.setMargins(20, 10, 20, 0);
			tvCmaText.setLayoutParams(llp);
			tvCmaText.setTextSize(15);
			
		}
		else if(metrics.densityDpi<=240){
			
			tvCmaTitle.setTextSize(21);
			tvCmaText.setTextSize(18);
		}
		
		// Checked after the density buckets, so on a tablet these values win over both density
		// branches.
		if(mContext.bIsTablet){
			
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			llp.setMargins(30, 45, 30, 0);
	        tvCmaTitle.setLayoutParams(llp);
			tvCmaTitle.setTextSize(40);
			llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			llp.setMargins(30, 36, 30, 0);
			tvCmaText.setLayoutParams(llp);
			tvCmaText.setTextSize(32);
			
		}
    }
    
    void PlayVideo() {

        video.setVideoURI(videoUri);
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			public void onCompletion(MediaPlayer mp) {
				
				new Thread(new Runnable() {
					
					public void run() {
						
						// A two-second gap between loops, spent on a worker thread so the UI
						// thread stays free.
						SystemClock.sleep(2000);
						
						mContext.runOnUiThread(new Runnable() {

							public void run() {
								
								// Restarts only if page 1 is still the current page when the delay
								// ends.
								if (mContext.cur_pos == 1)
									video.start();						
							}
						});							
					}
				}).start();

			}
		});
        
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			public void onPrepared(MediaPlayer mp) {
				
				// A prepared video starts at once only on the current page. An off-screen page
				// waits until it is prepared again.
				if (mContext.cur_pos == 1) {
					ivVideoFailSafe.setVisibility(View.GONE);
					video.start();
				}

			}
		});
        
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			 
	        public boolean onError(MediaPlayer mp, int what, int extra) {
	            
	        	ivVideoFailSafe.setVisibility(View.VISIBLE);
				video.setVisibility(View.GONE);
	            
	            // Returning true keeps VideoView from showing its error dialog and stops
	            // onCompletion from firing, so the page stays on the still image.
	            return true;
	        }
	    });
        
    }
    
    void StopVideo() {
    	// Guards against a call made before the view exists.
    	if (video != null)
    		video.stopPlayback();
    }
    
}
