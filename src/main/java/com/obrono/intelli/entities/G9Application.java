/*
 * Runs the app's process-wide start-up and tracks whether the app is in the foreground, which
 * decides when to ask for the device credential. onCreate starts the Facebook, Firebase messaging,
 * ads and analytics SDKs and wraps the default uncaught-exception handler. It also records the app
 * version, may request store item details, may start the favorites download service, and then
 * registers this object for activity lifecycle callbacks. onActivityStarted and onActivityStopped
 * keep a count of started activities, and the first start after the app goes to the background
 * calls showAppLock. The public static fields are shared state, and mContext is only set once
 * onCreate has run.
 */
package com.obrono.intelli.entities;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.obrono.gcloudbackup.R;
import com.obrono.gcloudbackup.MainActivity;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.purchase.SkuDetails;
import com.obrono.intelli.receivers.ConnectivityReceiver;
import com.obrono.intelli.services.DownloadMissingFavoritesService;
import com.obrono.Utility.AnalyticsExceptionParser;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.utility.StorePlans;
import com.obrono.intelli.utility.SubscribtionModel;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class G9Application extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    private static final String[] APP_PACKAGES = {"com.obrono.gcloudbackup"};
    /**
     * Request code that showAppLock passes to startActivityForResult; the calling activity gets it
     * back in onActivityResult when the credential screen closes.
     */
    public static final int KEYGUARD_KEY = 10010;

    /**
     * Application context assigned in onCreate; as a static field it is null until then.
     */
    public static Context mContext;
    public static boolean isAppForeground = false;
    public static boolean isSettingOpenLock = false;
    public static Map<String, SkuDetails> skuDetailsList = new HashMap<>();
    public static boolean isRequestSkuDetailsFinished = false;
    /**
     * While true, onActivityStarted does not open another credential screen; volatile so a write
     * is seen by the next read on any thread.
     */
    public static volatile boolean lockInProgress = false;
    public static boolean isAppUpdated;
    private ConnectivityReceiver receiver;
    private IntentFilter intentFilter;
    private Tracker mTracker;
    private UserInfoUtil mUserInfoUtil;
    private DevicePolicyManager dpm;
    /**
     * Started activities, not counting MainActivity and AdActivity; going from 0 to 1 means the
     * app came to the foreground, and back to 0 means it left.
     */
    private int activityReferences = 0;
    /**
     * Taken from the last stopped activity, so a stop/start pair caused by rotation or another
     * configuration change is not treated as leaving and re-entering the app.
     */
    private boolean isActivityChangingConfigurations = false;

    public static void setIsAppUpdated(boolean isAppUpdated) {
        G9Application.isAppUpdated = isAppUpdated;
    }

    public void unregisterConnectivityReceiver() {
        try {
            // unregisterReceiver throws if the receiver is not registered; the exception is caught
            // and printed, so an extra call does not crash.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerConnectivityReceiver() {
        // Uses the receiver and connectivity-change filter created in onCreate, so it must only be
        // called after onCreate.
        registerReceiver(receiver, intentFilter);
    }

    /**
     * The app's Application is GCloudApp: it runs this generation's start-up on itself, with this
     * class attached to it as its base context.
     */
    public static void startWith(Application app) {
        // The new instance gets the given Application as its base context before onCreate, so
        // resources, preferences and system services resolve through that Application.
        G9Application g9 = new G9Application();
        g9.attachBaseContext(app);
        g9.onCreate();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp((Application) getApplicationContext());

        // The token arrives asynchronously; a listener added without an executor runs on the main
        // thread after onCreate returns, by which point mContext has been assigned.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On failure the error is only logged and nothing is saved.
                        if (!task.isSuccessful()) {
                            Log.w("G9Application", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        Log.d("G9Application", "onComplete: token received");
                        SharedPrefUtil.saveFCmToken(mContext, token);
                    }
                });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.d("MyApp", String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                }
            }
        });

        mContext = getApplicationContext();
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        receiver = new ConnectivityReceiver();

        // The reporter captures the current default handler before replacing it, so an uncaught
        // exception is reported to Analytics and then handed on to the previous handler.
        ExceptionReporter reporter = new ExceptionReporter(
                getDefaultTracker(),
                Thread.getDefaultUncaughtExceptionHandler(),
                mContext);
        reporter.setExceptionParser(new AnalyticsExceptionParser());
        Thread.setDefaultUncaughtExceptionHandler(reporter);

        mUserInfoUtil = new UserInfoUtil(mContext);

        // An empty stored version leaves isAppUpdated false; otherwise any plain string mismatch
        // counts as an update, e.g. stored "10.4.7" gives true and "10.4.8" gives false.
        String storedAppVersion = SharedPrefUtil.getAppVersion(mContext);
        if (storedAppVersion.isEmpty()) {
            isAppUpdated = false;
        } else {
            isAppUpdated = !storedAppVersion.equals("10.4.8");
        }

        // The flags are ANDed with the complement of IsMandatoryUpdate's value, so only that bit
        // is cleared and every other flag is kept.
        if (isAppUpdated && mUserInfoUtil.getIsMandatoryUpdate()) {
            // reset ismandatoryupdate flag if the app is updated
            mUserInfoUtil.setCustomUserFlags(mUserInfoUtil.getCustomUserFlags() & ~Enumeration.userFlags.IsMandatoryUpdate.getFlagValue());
        }

        // Saved only after the comparison above, so that check still sees the value from the
        // previous launch.
        SharedPrefUtil.setAppVersion(mContext, "10.4.8");

        if (getResources().getBoolean(R.bool.enable_Google_Purchase)) {
            getItemsDetails();
        }

        // Started only when the preference is on and the service is not already running; from
        // Android O, startForegroundService is used, and the service must then call
        // startForeground itself.
        if (SharedPrefUtil.isDownloadFavoritesEnabled(mContext) && !DownloadMissingFavoritesService.isServiceRunning()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(mContext, DownloadMissingFavoritesService.class));
            } else {
                startService(new Intent(mContext, DownloadMissingFavoritesService.class));
            }
        }

        ((Application) getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    //Tracker for google analytics
    synchronized public Tracker getDefaultTracker() {
        // Created lazily once and then reused; synchronized so two concurrent first calls cannot
        // create two trackers.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.analytics_config);
            mTracker.enableAdvertisingIdCollection(true);
        }
        return mTracker;
    }

    private void getItemsDetails() {
        List<String> subSkus = new ArrayList<>();
        List<String> inAppSkus = new ArrayList<>();

        List<StorePlans.Plans> plansList = new ArrayList(Arrays.asList(StorePlans.Plans.values()));
        // Each plan adds its monthly and then its yearly subscription SKU, in the order
        // generateStoreList returns them.
        ArrayList<SubscribtionModel> subscribtionModelList = StoreModel.generateStoreList(mContext);
        for (int i = 0; i < subscribtionModelList.size(); i++) {
            subSkus.add(subscribtionModelList.get(i).getMonthlySKU());
            subSkus.add(subscribtionModelList.get(i).getYearlySKY());
        }

        inAppSkus.add("com.obrono.gcloudbackup.removeads.others.6");
        inAppSkus.add("com.obrono.gcloudbackup.protectdevices.others.6");

        // When no subscription SKUs were gathered, the request is marked finished with an empty
        // map and a "SKUDetails" broadcast with no extras is sent.
        if (subSkus.size() == 0) {
            isRequestSkuDetailsFinished = true;
            skuDetailsList = new HashMap<>();
            sendSKUBroadCast();
        }
    }

    private void sendSKUBroadCast() {
        Intent broadCast = new Intent("SKUDetails");
        sendBroadcast(broadCast);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // MainActivity and ad screens are left out of the count, so starting or stopping them
        // never triggers the lock or changes the foreground state.
        if (activity instanceof MainActivity || activity instanceof AdActivity) return;
        // Example: one activity starting from the background moves the count from 0 to 1 and the
        // lock is considered; a second activity moves it to 2 and nothing happens; after a
        // rotation the stop has set isActivityChangingConfigurations, so the restart from 0 to 1
        // skips the lock.
        if (++activityReferences == 1 && !isActivityChangingConfigurations) {
            // App enters foreground
            if (!isAppForeground && !lockInProgress && !isSettingOpenLock) {
                showAppLock(activity);
            }
            // Reset on every foreground entry, so setting isSettingOpenLock suppresses the lock
            // for one return only.
            isSettingOpenLock = false;
            isAppForeground = true;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity instanceof MainActivity || activity instanceof AdActivity) return;
        // Recorded before the decrement so the next onActivityStarted can tell a configuration
        // change from a real return to the app.
        isActivityChangingConfigurations = activity.isChangingConfigurations();
        // The app is only marked as in the background when no counted activity is still started
        // and the stop is not a configuration change, which lets the next start show the lock
        // again.
        if (--activityReferences == 0 && !activity.isChangingConfigurations()) {
            // App enters background
            isAppForeground = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.i("G9AppTest", "onActivityDestroyed: "+activity.getLocalClassName());
    }

    public void showAppLock(Activity appCompatActivity) {
        // Set first and not cleared in this class; onActivityStarted skips locking for as long as
        // it stays true.
        lockInProgress = true;
        if (SharedPrefUtil.isLockScreenEnabled(mContext)) {
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

            // The credential screen only opens when the device is secured by a PIN, pattern,
            // password or a locked SIM; its result comes back in the given activity's
            // onActivityResult under KEYGUARD_KEY.
            if (km.isKeyguardSecure()) {
                Intent i = km.createConfirmDeviceCredentialIntent(getString(R.string.app_name), "");
                appCompatActivity.startActivityForResult(i, KEYGUARD_KEY);
            }
        }
    }
}
