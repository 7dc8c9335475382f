/*
 * Rings the device at full ringer volume, turning the screen on, dismissing the keyguard and
 * posting a lost-phone notification. A static flag makes a second launch finish at once while one
 * is already ringing. Ringing ends either when the user taps the stop button, which interrupts the
 * timer thread, or after 120 seconds on that thread. Both paths stop the ringtone, restore the
 * saved ringer mode and volume, release the wake lock, re-enable the keyguard, clear the
 * notification, reset the flag and finish.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.obrono.Managers.G9NotificationManager;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.G9Constant;

public class LostPhoneActivity extends Activity {
	/**
	 * Shared by all instances; true from setup until one of the two stop paths resets it.
	 */
	static boolean isAlreadyRunning = false;
	KeyguardManager.KeyguardLock mKeyguardLock;
	G9Utility oUtility;
	PowerManager.WakeLock mScreenWakeLock;
	Ringtone currRingtone;
	AudioManager audioManager;
	int currentRingerMode;
	/**
	 * Read from the device only when the saved mode was normal; otherwise it keeps its default of
	 * 0, which is what gets restored.
	 */
	int currentRingerVolume;
	G9NotificationManager oNotificationManager;
	Thread timeoutThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lost_phone_ring);
		
		// A duplicate launch finishes without touching audio, locks or the flag.
		if(isAlreadyRunning == true){
			finish();
		}else{
			isAlreadyRunning = true;
			oUtility = new G9Utility(getApplicationContext());
			if(oUtility.bIsTablet()==false){
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			
			oNotificationManager = new G9NotificationManager(this);
			
			//Declare controls
			ImageView ivLostPhone  = (ImageView)findViewById(R.id.ivLostPhone);
			
			Drawable ivLostPhoneDrawable = oUtility.getImageDrawable(R.raw.ringer_image);
			ivLostPhone.setImageDrawable(ivLostPhoneDrawable);
			
			Button stopRingingBtnButton = (Button)findViewById(R.id.btnStopRing);

			stopRingingBtnButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Interrupting the timer makes its sleep throw, so the timeout path skips its
					// own cleanup and the restore runs only once, here.
					timeoutThread.interrupt();
					currRingtone.stop();
					audioManager.setStreamVolume(AudioManager.STREAM_RING, currentRingerVolume, AudioManager.FLAG_ALLOW_RINGER_MODES);
					audioManager.setRingerMode(currentRingerMode);
					
					//Release locks
					if(mScreenWakeLock.isHeld() == true)
						mScreenWakeLock.release();
					mKeyguardLock.reenableKeyguard();
					oNotificationManager.clearNotification(G9Constant.LostPhoneNotificationId);
					isAlreadyRunning = false;
					finish();
				}
			});
			
			timeoutThread = new Thread(new Runnable() {				
				@Override
				public void run() {
					boolean bInterrupted = false;
					 
					//Stop after a fixed time period
					try {
						// 1000 ms times 120 gives the two-minute ring limit.
						Thread.sleep(1000 * 120);
					} catch (InterruptedException e) {
						bInterrupted = true;
					}
					// Cleanup runs here only when the full sleep elapsed; an interrupt means the
					// stop button already did it.
					if(bInterrupted == false){
						currRingtone.stop();
						audioManager.setStreamVolume(AudioManager.STREAM_RING, currentRingerVolume, AudioManager.FLAG_ALLOW_RINGER_MODES);
						audioManager.setRingerMode(currentRingerMode);				
						
						if(mScreenWakeLock.isHeld() == true)
							mScreenWakeLock.release();					
						mKeyguardLock.reenableKeyguard();
						oNotificationManager.clearNotification(G9Constant.LostPhoneNotificationId);
						isAlreadyRunning = false;
						finish();
					}
				}
			});			
			
			// Prevent the Activity from screen turning off
			mScreenWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "LostPhoneActivity");
			mScreenWakeLock.acquire();
		    KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		    mKeyguardLock = km.newKeyguardLock("LostPhoneActivity");
		    mKeyguardLock.disableKeyguard();
		    
		    oNotificationManager.vForceShowNotification(Enumeration.NotificationType.LostPhone, getString(R.string.notification_LostPhone), getString(R.string.notification_TitleLostPhone), false);
		    
		    //Sound
		    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			currentRingerMode = audioManager.getRingerMode();
			
			if (currentRingerMode == AudioManager.RINGER_MODE_NORMAL) {
				currentRingerVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
			}
			// The ringer is forced to normal and the ring stream to its maximum, so the tone
			// sounds even from silent or vibrate mode.
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			int ringerMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
			audioManager.setStreamVolume(AudioManager.STREAM_RING, ringerMaxVolume, AudioManager.FLAG_ALLOW_RINGER_MODES);
	    	Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
	    	currRingtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
	    	
	    	// Falls back to the default alarm tone when there is no ringtone or its title contains
	    	// "unknown" in any letter case.
	    	if(currRingtone == null || (currRingtone.getTitle(getApplicationContext())).toLowerCase().contains("unknown")){
	    		notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		    	currRingtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
	    	}
	        currRingtone.play();
	        // The timer starts only after playback begins, so both stop paths find currRingtone
	        // set.
	        timeoutThread.start();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Back is ignored, so only the button or the timeout can stop the ringing.
	 */
	@Override
	public void onBackPressed(){
		//Do Nothing
	}
}
