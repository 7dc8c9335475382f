/*
 * Gets one device location per start request and delivers it, either to shared preferences plus a
 * LocationSetEvent (SMS-locator requests) or to the server through UserManager. onCreate checks
 * location permissions, then takes a wake lock and sets up the preferences and the
 * LocationManager. onHandleIntent reads the request flags and has the main thread register GPS
 * and/or network listeners. It then polls every 500 ms until a listener sets mIsInterrupted, the
 * needed providers are off, or the count runs out. The listeners run on the main looper and share
 * CurrentBestLocation and the flags with the worker thread. After the wait the listeners are
 * removed and the best fix is stored and reported.
 */
package com.obrono.GService;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.obrono.Managers.G9NotificationManager;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.gcloudbackup.R;
import com.obrono.timeline.BusProvider;
import com.obrono.timeline.LocationSetEvent;
import com.obrono.timeline.LocationStopEvent;
import com.squareup.otto.Subscribe;

public class LocationUpdateIntentService extends IntentService {

	private LocationManager mLocationManager;
	/**
	 * Main-looper handler: listener registration and LocationSetEvent posting go through it, so
	 * location callbacks arrive on the main thread rather than on the IntentService worker, which
	 * is busy sleeping in the wait loop.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private G9Log oG9Log;
	boolean mIsSmsLocator;
	boolean mIsFineLocation;
	boolean mIsLocator;
	/**
	 * Set once a location has been handed to sendLocInfoToServer for the current request, so at
	 * most one server update is sent per request.
	 */
	boolean mIsInitialLocationSent;
	/**
	 * Written by the listeners on the main thread and by stopLocationService, read by the worker's
	 * wait loop; volatile so the loop sees the change without locking.
	 */
	volatile boolean mIsInterrupted;
	/**
	 * Best fix so far: reset to null for each request, replaced by the listeners while holding the
	 * service's monitor, and read after the wait by HandleLocationResult.
	 */
	Location CurrentBestLocation;
	G9SharedPreferences oSharedPreferences;
	/**
	 * Percentage from vGetBatteryLevel, -1 until a server update is built.
	 */
	int BatteryLevel;
    private G9NotificationManager notificationManager;
    PowerManager.WakeLock mWakeLock;
    PowerManager mPowerManager;

	/**
	 * Any GPS fix ends the request: it removes both listeners and takes the GPS fix as
	 * CurrentBestLocation without comparing it to the current one.
	 */
	LocationListener gpsLocationListener = new LocationListener() {
		@SuppressLint("NewApi")
		@Override
		public void onLocationChanged(Location location) {
			oG9Log.Log("UserLocation::gpsLocationListener::onLocationChanged: " + String.valueOf(location.getLatitude()) + ", " + String.valueOf(location.getLongitude()) + ", " + location.getProvider());
			mLocationManager.removeUpdates(networkLocationListener);		
			mLocationManager.removeUpdates(gpsLocationListener);
			
			synchronized (LocationUpdateIntentService.this) {
				CurrentBestLocation = location;
			}
			
			oG9Log.Log("UserLocation::gpsLocationListener: Interrupting service");
			// The worker's wait loop sees this on its next 500 ms check and goes on to
			// HandleLocationResult.
			mIsInterrupted = true;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onProviderDisabled(String provider) {}
	};

	/**
	 * Network fixes are merged through getBetterLocation. For a fine request this listener keeps
	 * running while GPS is awaited, but the first network fix of a non-SMS request is sent to the
	 * server at once. For a coarse request the first network fix ends the wait.
	 */
	LocationListener networkLocationListener = new LocationListener() {
		@SuppressLint("NewApi")
		@Override
		public void onLocationChanged(Location location) {
			oG9Log.Log("UserLocation::networkLocationListener::onLocationChanged: " + String.valueOf(location.getLatitude()) + ", " + String.valueOf(location.getLongitude()) + ", " + location.getProvider());
			synchronized (LocationUpdateIntentService.this) {
				CurrentBestLocation = getBetterLocation(location, CurrentBestLocation);
			}
			
			if(mIsFineLocation) {
				// The flag is set before the thread starts, so a second network fix in the same
				// request does not send again.
				if(!(mIsSmsLocator || mIsInitialLocationSent)) {
					mIsInitialLocationSent = true;
					// The upload is kept off the main looper, where this callback runs.
					new Thread(new Runnable() {
						@Override
						public void run() {
							sendLocInfoToServer(CurrentBestLocation);
						}
					}).start();
				}
			}
			else {
				mLocationManager.removeUpdates(networkLocationListener);
				oG9Log.Log("UserLocation::networkLocationListener: Interrupting service");
				mIsInterrupted = true;
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onProviderDisabled(String provider) {}
	};

	public LocationUpdateIntentService() {
		super("LocationUpdateIntentService");
	}

	@Override
	public void onCreate() {
		// Created before super.onCreate and the permission checks because checkPermissionAtAll
		// logs through it.
		oG9Log = new G9Log();
		super.onCreate();
        // Registration lets stopLocationService receive LocationStopEvent posts; onDestroy
        // unregisters.
        BusProvider.getInstance().register(this);
        // On Android O and later a service started with startForegroundService must call
        // startForeground soon after starting; 1 is the notification id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = new G9NotificationManager(this);
            Notification native_notification = new NotificationCompat.Builder(this, notificationManager.getNotificationsChannle().getId())
                    .setContentTitle(getString(R.string.foreground_backup_service_notification_title))
                    .setSmallIcon(R.drawable.notification_logo)
                    .setSound(null).setVibrate(null)
                    .setContentText(getString(R.string.foreground_backup_service_notification_message))
                    .build();
            startForeground(1, native_notification);
        }
		// Both fine and coarse must be granted; otherwise the service stops without taking a wake
		// lock or getting a LocationManager.
		if (checkPermissionAtAll(PermissionsUtil.GPermissions.LOCATION_PERMISSION_FINE)
				&& checkPermissionAtAll(PermissionsUtil.GPermissions.LOCATION_PERMISSION_COARSE)) {
			doWorkWhenPermissions();
		} else {
			stopSelf();
		}
	}
	
	/**
	 * Checks one permission through PermissionsUtil without prompting the user and logs a denial;
	 * true means granted.
	 */
	private boolean checkPermissionAtAll(PermissionsUtil.GPermissions permissions) {
		boolean pIsGranted = true;
		PermissionsUtil permissionsUtil = new PermissionsUtil(LocationUpdateIntentService.this);
		if (!permissionsUtil.checkPermissionWithOutRequest(permissions.getPerName())) {
			oG9Log.Log("Location Permission ","checkPermissionAtAll() LocationUpdateIntentService ::: Denied");
			pIsGranted = false;
		}
		return pIsGranted;
	}


	/**
	 * A partial wake lock keeps the CPU running through the sleeping wait loop; it is released
	 * only in onDestroy.
	 */
	private void doWorkWhenPermissions() {
        mPowerManager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
        mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LocationUpdateIntentService");
        mWakeLock.acquire();
		oG9Log.prepareLogSession(LocationUpdateIntentService.class);
		oSharedPreferences = G9SharedPreferences.getInstance(getApplicationContext());
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Reads the request flags from the intent extras, each defaulting to false, and resets all
	 * per-request state, since one service instance may handle several queued intents. Listener
	 * registration is posted to the main handler, so it happens after this method returns, once
	 * the wait loop has begun.
	 */
	private void handleOnStart(Intent intent) {
		if (checkPermissionAtAll(PermissionsUtil.GPermissions.LOCATION_PERMISSION_FINE)
				&& checkPermissionAtAll(PermissionsUtil.GPermissions.LOCATION_PERMISSION_COARSE)) {

			mIsSmsLocator = intent.getBooleanExtra("isSmsLoc", false);
			mIsFineLocation = intent.getBooleanExtra("isFineLoc", false);
			mIsLocator = intent.getBooleanExtra("isLocator", false);

			mIsInterrupted = false;
			mIsInitialLocationSent = false;
			BatteryLevel = -1;
			CurrentBestLocation = null;

			// requestLocationUpdates without a Looper delivers callbacks on the calling thread's
			// looper, so registering from the main looper gives the listeners a running loop.
			mHandler.post(new Runnable() {
				@Override
				public void run() {

					// Registration needs fine permission; an exception from it is only printed,
					// and the wait loop then ends by timeout or a provider check.
					if (checkPermissionAtAll(PermissionsUtil.GPermissions.LOCATION_PERMISSION_FINE)) {
						try {
							StartLocationListeners();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		} else {
			stopSelf();
		}
	}
	
	@Override
	public void onDestroy() {
		try {
            BusProvider.getInstance().unregister(this);
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
			// Wakes one thread waiting on SmsReceiver.waitObj, if there is one.
			synchronized (SmsReceiver.waitObj) {
				SmsReceiver.waitObj.notify();	
			}		
			super.onDestroy();
	    } catch (Exception e) {
	        e.printStackTrace();
	        super.onDestroy();
	    }
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time; a null intent only stops the
	 * service.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			try {
	            stopSelf();
	        } catch (Exception e) {
	        }
		} else {
			try {

				handleOnStart(intent);

				int timeoutmultiplyer;

				// The loop counts 500 ms steps. It also ends early when every provider this
				// request can use is disabled, since no listener could then fire: a fine request
				// needs GPS or network, a coarse one needs network.
				if(mIsFineLocation) {
					//60 seconds for fine location
					timeoutmultiplyer = 120;
				}
				else {
					//120 seconds 
					timeoutmultiplyer = 240;
				}

				//wait for listeners
				for (int j = 0; j < timeoutmultiplyer; j++) {
					//check if we need to end
					if (mIsInterrupted) {
						// Set by a listener or by a LocationStopEvent.
						break;
					}
					else if (mIsFineLocation ? (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) 
							: mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						SystemClock.sleep(500);
					}
					else {
						//the providers needed for this request are disabled
						break;
					}
				}

				// Listeners are removed before reporting, and the report then uses whatever fix
				// was gathered, which may be null.
				StopLocationListeners();
				HandleLocationResult();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * GPS is registered only for fine requests whose GPS provider is enabled; the network listener
	 * is registered whenever the network provider is enabled. Both use 0 ms and 0 m, so every fix
	 * is delivered. If the permission check returns early, the network listener is not registered
	 * either.
	 */
	private void StartLocationListeners () throws Exception  {
		if(mIsFineLocation) {
			oG9Log.Log("UserLocation::mHandler: Registering GPS location listener");
			
			if(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				if (ActivityCompat.checkSelfPermission(LocationUpdateIntentService.this
						, Manifest.permission.ACCESS_FINE_LOCATION) !=  PackageManager.PERMISSION_GRANTED
						&& ActivityCompat.checkSelfPermission(LocationUpdateIntentService.this
						, Manifest.permission.ACCESS_COARSE_LOCATION) !=  PackageManager.PERMISSION_GRANTED) {
					return;
				}
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);
			}
		}

		if(mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			oG9Log.Log("UserLocation::mHandler: Registering NETWORK location listener");
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkLocationListener);
		}
	}

	/**
	 * Removes the network listener, and the GPS one for fine requests; mLocationManager is null
	 * when onCreate stopped for missing permissions.
	 */
	private void StopLocationListeners () {
		if (ActivityCompat.checkSelfPermission(LocationUpdateIntentService.this
				, Manifest.permission.ACCESS_FINE_LOCATION) !=  PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(LocationUpdateIntentService.this
				, Manifest.permission.ACCESS_COARSE_LOCATION) !=  PackageManager.PERMISSION_GRANTED) {
			// no location permission, so no listeners to remove
		}
		else if (mLocationManager != null) {
			mLocationManager.removeUpdates(networkLocationListener);		
			if(mIsFineLocation) {
				mLocationManager.removeUpdates(gpsLocationListener);
			}
		}		
	}

	/**
	 * Any fix is saved as LastValidLocation in "lat,lng" form, e.g. 52.5,13.4. SMS-locator
	 * requests then store it as SmsLocatorCoord and post LocationSetEvent, while a missing fix is
	 * only logged and SmsLocatorCoord is left unchanged. Other requests send to the server only if
	 * nothing was sent during the wait, and a null fix is sent too.
	 */
	private void HandleLocationResult () {

		if(CurrentBestLocation!= null) {
			String locationCoord = String.valueOf(CurrentBestLocation.getLatitude()) + "," + String.valueOf(CurrentBestLocation.getLongitude());		
			oSharedPreferences.setPreferences("LastValidLocation", locationCoord);
		}

		if (mIsSmsLocator) { 
			if (CurrentBestLocation == null) {
				oG9Log.Log("UserLocation::mHandler::2: Unable to aquire location for sms locator.");
			} else {
				String locationCoord = String.valueOf(CurrentBestLocation.getLatitude()) + "," + String.valueOf(CurrentBestLocation.getLongitude());
				oSharedPreferences.setPreferences("SmsLocatorCoord", locationCoord);
				
				// Posted through the main handler, so the bus delivery runs on the main thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						BusProvider.getInstance().post(new LocationSetEvent());
					}
				});
			}
		}
		else if (!mIsInitialLocationSent) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					sendLocInfoToServer(CurrentBestLocation);
				}
			}).start();
		}
	}

	/**
	 * Builds the UserManager location update with provider code 0 for GPS, 1 for network, and 2
	 * for any other provider or no fix. With no fix it sends "-1", "-1" with accuracy "0.0". For
	 * locator requests the LastSentLocationIsNull flag lets only the first of consecutive null
	 * results through, and a real fix clears the flag.
	 */
	private void sendLocInfoToServer (Location location) {
		oG9Log.Log("UserLocation::sendLocInfoToServer: Start");
		
		BatteryLevel = vGetBatteryLevel();

		UserManager oUserManager = new UserManager(getApplicationContext());

		String latitude;
		String longitude;
		int provider;
		String accuracy;

		if (location == null) {
			oG9Log.Log("UserLocation::mHandler: No location was retrieved, skip sending to server");

			if (mIsLocator) {
				boolean islastSentLocationNull = oSharedPreferences.getPreferences("LastSentLocationIsNull", false);

				if (islastSentLocationNull) {
					return;
				}
				else {
					oSharedPreferences.setPreferences("LastSentLocationIsNull", true);
				}
			}

			latitude = "-1";
			longitude = "-1";
			provider = 2;
			accuracy = "0.0";
		} else {
			latitude = String.valueOf(location.getLatitude());
			longitude = String.valueOf(location.getLongitude());
			accuracy = String.valueOf(location.getAccuracy());

			String strProvider = location.getProvider();

			if (strProvider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
				provider = 0;
			} else if (strProvider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
				provider = 1;
			} else {
				provider = 2;
			}

			if (mIsLocator) {
				oSharedPreferences.setPreferences("LastSentLocationIsNull", false);
			}
		}

		// The last argument reports whether GPS is enabled at send time.
		oUserManager.vUpdateDeviceLocation(latitude, longitude, provider, accuracy, BatteryLevel, mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
		oG9Log.Log("UserLocation::sendLocInfoToServer: End");
	}

	/** Determines whether one Location reading is better than the current Location fix
	 * @param location  The new Location that you want to evaluate
	 * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	 */
	protected Location getBetterLocation(Location location, Location currentBestLocation) {
		// GPS beats network both ways: a GPS fix replaces a network best, and a network fix never
		// replaces a GPS best.
		if (currentBestLocation == null
				||
				(LocationManager.GPS_PROVIDER.equals(location.getProvider()) && LocationManager.NETWORK_PROVIDER.equals(currentBestLocation.getProvider()))
				) {
			// A new location is always better than no location
			return location;
		} else if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider()) && LocationManager.GPS_PROVIDER.equals(currentBestLocation.getProvider())) {
			return currentBestLocation;
		}

		// Check whether the new location fix is newer or older
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		// Otherwise only a strictly newer timestamp wins; if both fixes have time 1000, the delta
		// is 0 and the current fix stays.
		if (timeDelta > 0) {
			// The new location is more recent, so use it
			return location;
		}
		else {
			return currentBestLocation;
		}
	}

	/**
	 * Reads the sticky ACTION_BATTERY_CHANGED intent (registerReceiver with a null receiver
	 * returns it without registering anything) and scales the level to a percentage: level 3 with
	 * scale 4 gives 3*100/4 = 75. If either extra is missing it returns 50.
	 */
	private int vGetBatteryLevel() {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = this.getApplicationContext().registerReceiver(null, ifilter);

		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		if(level != -1 && scale != -1){
			level = level * 100 / scale;
		}
		else {
			level = 50;
		}

		return level;
	}

    /**
     * Otto delivers LocationStopEvent here; it removes the listeners, lets the wait loop end on
     * its next check and asks the service to stop.
     */
    @Subscribe
    public void stopLocationService(LocationStopEvent event) {
        StopLocationListeners();
        mIsInterrupted = true;
        stopSelf();
    }

	/**
	 * Queues an SMS-locator request that uses only the network provider and leaves the locator
	 * flag false. SmsLocatorCoord is cleared first, so only a fix from this request fills it
	 * again.
	 */
	public static void start(Context context) {
		G9SharedPreferences oSharedPreference = G9SharedPreferences.getInstance(context);
		oSharedPreference.setPreferences("SmsLocatorCoord", "");
		Intent msgIntent = new Intent(context, LocationUpdateIntentService.class);
		msgIntent.putExtra("isSmsLoc", true);
		msgIntent.putExtra("isFineLoc", false);
		Log.d("TimelineService", " START_SCANNER SCANNING");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(msgIntent);
		} else {
			context.startService(msgIntent);
		}
	}
}
