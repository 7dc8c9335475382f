/*
 * The first page of the Clean My Android walkthrough. It inflates the shared clean_my_android_page
 * layout, sets the page-1 title and text, and sizes them by screen density and the host's tablet
 * flag. It then plays a bundled video in a loop. The video starts only while the host
 * CleanMyAndroidActivity reports cur_pos 0, so this page stays still when it is not the current
 * one. After each completion, a worker thread waits two seconds and restarts the video if the page
 * is still current. If playback fails, a still image takes the video's place.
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

public class CleanMyAndroidPage1 extends BaseFragment{
	
	VideoView video = null;
	ImageView ivVideoFailSafe;
	Uri videoUri;
	private CleanMyAndroidActivity mContext;
	private View view;

    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // The host must be a CleanMyAndroidActivity, or the cast throws. Later code reads the
        // host's cur_pos and bIsTablet.
        mContext = (CleanMyAndroidActivity)getActivity();

    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

    	view=inflater.inflate(R.layout.clean_my_android_page, container, false);
        video = (VideoView) view.findViewById(R.id.cmaVideo);
        ivVideoFailSafe = (ImageView) view.findViewById(R.id.ivVideoFailSafe);
    	// The resource URI of the bundled video, built from the package name and a numeric
    	// resource id.
    	videoUri = Uri.parse("android.resource://" + mContext.getPackageName() + "/2130837666");
    	ivVideoFailSafe.setImageResource(R.drawable.clean_my_android_video1_failsafe);
        // Starts with the video visible and the fallback image hidden. The error listener swaps
        // the two.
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
		
		tvCmaTitle.setText(R.string.cmaPage1Title);
		tvCmaText.setText(R.string.cmaPage1Text);
		
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		// Density buckets: at or below 160 dpi, both the text sizes and the margins shrink. From
		// 161 to 240 dpi, only the text sizes change. Above 240, the layout's own values stay.
		if(metrics.densityDpi<=160){
			
			// Changing TextView params:
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// setMargins takes raw pixels, so these margins are not scaled for density.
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
		
		// Runs after the density branch, so on tablets these larger sizes and margins replace
		// whatever that branch set.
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
						
						// The two-second pause before replaying happens on a worker thread, so the
						// UI thread is not blocked.
						SystemClock.sleep(2000);
						
						mContext.runOnUiThread(new Runnable() {

							public void run() {
								
								// Replays only if page 0 is still current when the pause ends.
								// Otherwise the loop stops until the page is prepared again.
								if (mContext.cur_pos == 0)
									video.start();						
							}
						});							
					}
				}).start();

			}
		});
        
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			public void onPrepared(MediaPlayer mp) {
				
				if (mContext.cur_pos == 0) {
					ivVideoFailSafe.setVisibility(View.GONE);
					video.start();
				}

			}
		});
        
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			 
	        public boolean onError(MediaPlayer mp, int what, int extra) {
	            
	        	ivVideoFailSafe.setVisibility(View.VISIBLE);
				video.setVisibility(View.GONE);
	            
	            // Returning true marks the error as handled. VideoView then shows no error dialog,
	            // and onCompletion is not called, so the replay loop does not start.
	            return true;
	        }
	    });
        
    }
    
    void StopVideo() {
    	// Does nothing if onCreateView has not yet run.
    	if (video != null)
    		video.stopPlayback();
    }
}
