package com.obrono.UI.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.GService.BackupService;
import com.obrono.Managers.BackUpManager;
import com.obrono.Managers.LegacyAccount;
import com.obrono.UI.Fragment.StoreFragment;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.gcloudbackup.GCloudApp;
import com.obrono.gcloudbackup.LaunchedApp;
import com.obrono.gcloudbackup.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

/** The older screens of com.obrono.UI, each from its own start, against the server replacement (LaunchedApp). */
@RunWith(RobolectricTestRunner.class)
@Config(application = GCloudApp.class, shadows = UiScreensTest.ShadowGifViewUtils.class)
public class UiScreensTest {

    /** The GIF decoder is native code for Android only: GifImageView shows its resource as a plain image here. */
    @Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
    public static class ShadowGifViewUtils {
        @Implementation
        protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
            return false;
        }
    }

    @BeforeClass
    public static void startServer() {
        LaunchedApp.INSTANCE.start();
    }

    private Application app;

    @Before
    public void setUp() {
        app = LaunchedApp.INSTANCE.getApp();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c1e0a9b7d3c41");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until the condition holds (the server's answers come on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, 20000);
    }

    /** Runs the main looper until the condition holds, for at most timeout ms. */
    public static void waitFor(BooleanSupplier condition, long timeout) throws InterruptedException {
        long end = System.currentTimeMillis() + timeout;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void dashboardBackupButtonStartsTheBackup() throws Exception {
        LegacyAccount.signUp(app, "dash@example.com", "secret123");
        SharedPrefUtil.setBackupPhoto(app, true); // photos chosen in the data selection, as it saves them
        BackUpManager.setFolderTypeScanner(app);
        // a phone on Wi-Fi (Robolectric's default network is mobile data, where the backup asks first)
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent start = new Intent(app, DashboardContainerActivity.class).putExtra("from_login", true)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // as DashboardContainerActivity.start sends it
        DashboardContainerActivity activity = Robolectric.buildActivity(DashboardContainerActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_start_backup).performClick();
        waitFor(this::backupServiceStarted);
    }

    private boolean backupServiceStarted() {
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent() != null && BackupService.class.getName().equals(i.getComponent().getClassName())) return true;
        }
        return false;
    }

    @Test
    public void storePurchaseStaysUnpaid() throws Exception {
        LegacyAccount.signUp(app, "store@example.com", "secret123");
        BuyMoreSpaceActivity activity = Robolectric.buildActivity(BuyMoreSpaceActivity.class,
                new Intent(app, BuyMoreSpaceActivity.class).putExtra("WHO", StoreFragment.UnlimitKey)).setup().get();
        // the screen opens on the plans; buy the monthly plan: the store has no purchases here
        ((android.widget.RadioButton) activity.findViewById(R.id.rbMonthly)).setChecked(true);
        activity.findViewById(R.id.btnUpgrade).performClick(); // Buy now
        // the screen's receiver takes the store's answer (billing unavailable) and shows the error
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, purchaseResult().getIntExtra("ResponseCode", 0));
        assertEquals("", G9SharedPreferences.getInstance(app).getPreferences("licenseKey", ""));
    }

    private Intent purchaseResult() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.obrono.gcloudbackup.PurchaseDone".equals(intent.getAction())) return intent;
        }
        return null;
    }

    @Test
    public void myCloudListsTheAccountsDevices() throws Exception {
        LegacyAccount.signUp(app, "cloud@example.com", "secret123");
        MyCloudActivity activity = Robolectric.buildActivity(MyCloudActivity.class,
                new Intent(app, MyCloudActivity.class)).setup().get();
        String oneDevice = app.getResources().getQuantityString(R.plurals.my_cloud_devices_count, 1, 1);
        TextView count = activity.findViewById(R.id.mcloud_tv_count);
        waitFor(() -> oneDevice.contentEquals(count.getText()));
    }
}
