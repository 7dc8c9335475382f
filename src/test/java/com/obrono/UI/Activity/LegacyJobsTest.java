package com.obrono.UI.Activity;

import static com.obrono.UI.Activity.UiScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import com.obrono.Managers.LegacyAccount;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.SendReferralDialog;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.BackupJobsTest;
import com.obrono.gcloudbackup.DatabaseRestoreActivity;
import com.obrono.gcloudbackup.GCloudApp;
import com.obrono.gcloudbackup.HandleDeviceActivity;
import com.obrono.gcloudbackup.ImageViewerFragActivity;
import com.obrono.gcloudbackup.LaunchedApp;
import com.obrono.gcloudbackup.PassCodeInputActivity;
import com.obrono.gcloudbackup.R;
import com.obrono.gcloudbackup.SettingsActivity;
import com.obrono.gcloudbackup.SettingsFrag;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** The older app's jobs from their own starts, against the server replacement (LaunchedApp). */
@RunWith(RobolectricTestRunner.class)
@Config(application = GCloudApp.class, shadows = UiScreensTest.ShadowGifViewUtils.class)
public class LegacyJobsTest {

    @BeforeClass
    public static void startServer() {
        LaunchedApp.INSTANCE.start();
    }

    private Application app;

    @Before
    public void setUp() {
        app = LaunchedApp.INSTANCE.getApp();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c1e0a9b7d3c41");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_SMS, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the phone's media, address book, messages and calendar, readable by the app
        for (String authority : new String[]{MediaStore.AUTHORITY, ContactsContract.AUTHORITY, CalendarContract.AUTHORITY}) {
            Robolectric.setupContentProvider(BackupJobsTest.PhoneProvider.class, authority);
        }
    }

    @Test
    public void signInOnANewPhoneTakesTheBackedUpDevicesPlace() throws Exception {
        String oldDevice = LegacyAccount.create(app, "newphone@example.com", "secret123");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, new Intent(app, SignInActivity.class)).setup().get();
        ((com.rey.material.widget.EditText) signIn.findViewById(R.id.et_sign_in_email)).setText("newphone@example.com");
        ((com.rey.material.widget.EditText) signIn.findViewById(R.id.et_sign_in_password)).setText("secret123");
        signIn.findViewById(R.id.btn_sign_in_email).performClick();
        Intent handle = next(signIn);
        assertEquals(HandleDeviceActivity.class.getName(), handle.getComponent().getClassName());

        // this phone is not the account's known device: it takes that device's place
        HandleDeviceActivity device = Robolectric.buildActivity(HandleDeviceActivity.class, handle).setup().get();
        Dialog replace = ShadowDialog.getLatestDialog();
        assertEquals(1, ((Spinner) replace.findViewById(R.id.devicesSpinner)).getAdapter().getCount());
        replace.findViewById(R.id.vYesMove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm != replace && confirm.isShowing());
        confirm.findViewById(R.id.rel_confirm_proceed).performClick();
        Intent restore = next(device);
        assertEquals(DatabaseRestoreActivity.class.getName(), restore.getComponent().getClassName());
        assertEquals(oldDevice, G9SharedPreferences.getInstance(app).getPreferences("deviceID", ""));

        DatabaseRestoreActivity database = Robolectric.buildActivity(DatabaseRestoreActivity.class, restore).setup().get();
        Intent dashboard = next(database);
        assertEquals(DashboardContainerActivity.class.getName(), dashboard.getComponent().getClassName());
        Robolectric.buildActivity(DashboardContainerActivity.class, dashboard).setup();
    }

    @Test
    public void signInOnANewPhoneTakesThePlaceOfTheDeviceTheDialogNames() throws Exception {
        // the account backs up two phones; the replace dialog names the one used last, the second
        LegacyAccount.signUp(app, "twophones@example.com", "secret123");
        UserManager second = new UserManager(app);
        second.sModelNumber = "Second";
        second.sManufacturer = Build.BRAND;
        second.sAndroidVersion = Build.VERSION.RELEASE;
        second.insertDevice();
        String lastUsed = G9SharedPreferences.getInstance(app).getPreferences("deviceID", "");
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit(); // signed out, as LegacyAccount.create leaves it
        G9SharedPreferences.getNewInstance(app);
        DeviceInfoUtil.resetALL();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, new Intent(app, SignInActivity.class)).setup().get();
        ((com.rey.material.widget.EditText) signIn.findViewById(R.id.et_sign_in_email)).setText("twophones@example.com");
        ((com.rey.material.widget.EditText) signIn.findViewById(R.id.et_sign_in_password)).setText("secret123");
        signIn.findViewById(R.id.btn_sign_in_email).performClick();
        HandleDeviceActivity device = Robolectric.buildActivity(HandleDeviceActivity.class, next(signIn)).setup().get();
        Dialog replace = ShadowDialog.getLatestDialog();
        assertEquals(2, ((Spinner) replace.findViewById(R.id.devicesSpinner)).getAdapter().getCount());
        replace.findViewById(R.id.vYesMove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.rel_confirm_proceed).performClick();
        assertEquals(DatabaseRestoreActivity.class.getName(), next(device).getComponent().getClassName());
        assertEquals(lastUsed, G9SharedPreferences.getInstance(app).getPreferences("deviceID", ""));
    }

    @Test
    public void signInTellsAWrongPasswordFromAnUnknownEmail() throws Exception {
        LegacyAccount.create(app, "known@example.com", "secret123");
        assertEquals(app.getString(R.string.error_InvalidPasswordTitle), signInError("known@example.com", "not-the-password"));
        assertEquals(app.getString(R.string.error_InvalidEmailTitle), signInError("nobody@example.com", "secret123"));
    }

    @Test
    public void aReferralCodeTheServerCannotBeReachedForIsNotTakenAsApplied() throws Exception {
        LegacyAccount.signUp(app, "referral@example.com", "secret123");
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, new Intent(app, SignUpActivity.class)).setup().get();
        AtomicInteger answer = new AtomicInteger(-1);
        SendReferralDialog referral = SendReferralDialog.newInstance(signUp).setErrorCode(1019).setCallBack(answer::set);
        referral.show();
        shadowOf(Looper.getMainLooper()).idle();
        ((com.rey.material.widget.EditText) referral.findViewById(R.id.txtReferralCode)).setText("FRIEND42");
        String server = System.getProperty(GSUtilities.SERVER_URL_SETTING);
        try (ServerSocket portal = new ServerSocket(0)) { // a server that refuses each TLS handshake
            new Thread(() -> {
                try {
                    while (true) try (Socket call = portal.accept()) {
                        call.getInputStream().read(new byte[5]);
                        call.getOutputStream().write(new byte[]{0x15, 0x03, 0x03, 0x00, 0x02, 0x02, 0x28}); // alert: handshake failure
                        while (call.getInputStream().read() != -1) ; // until the phone hangs up
                    }
                } catch (IOException closed) { }
            }).start();
            System.setProperty(GSUtilities.SERVER_URL_SETTING, "https://127.0.0.1:" + portal.getLocalPort() + "/");
            referral.onPositiveActionClicked(); // Retry
            waitFor(() -> answer.get() != -1);
        } finally {
            System.setProperty(GSUtilities.SERVER_URL_SETTING, server);
        }
        assertEquals(1000, answer.get()); // the SSL error, not 0 (skipped or applied)
    }

    /** The title of the error the sign-in shows for these credentials. */
    private String signInError(String email, String password) throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, new Intent(app, SignInActivity.class)).setup().get();
        ((com.rey.material.widget.EditText) signIn.findViewById(R.id.et_sign_in_email)).setText(email);
        ((com.rey.material.widget.EditText) signIn.findViewById(R.id.et_sign_in_password)).setText(password);
        Dialog before = ShadowDialog.getLatestDialog();
        signIn.findViewById(R.id.btn_sign_in_email).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && title(ShadowDialog.getLatestDialog()).length() > 0);
        return title(ShadowDialog.getLatestDialog());
    }

    private static String title(Dialog dialog) {
        View title = dialog == null ? null : dialog.findViewById(com.rey.material.app.Dialog.TITLE);
        return title instanceof TextView ? ((TextView) title).getText().toString() : "";
    }

    @Test
    public void aTappedCloudGalleryPhotoOpensInTheViewer() throws Exception {
        LegacyAccount.signUp(app, "viewer@example.com", "secret123");
        Intent start = new Intent(app, com.obrono.gcloudbackup.DashboardContainerActivity.class).putExtra("from_login", true)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        com.obrono.gcloudbackup.DashboardContainerActivity dashboard =
                Robolectric.buildActivity(com.obrono.gcloudbackup.DashboardContainerActivity.class, start).setup().get();
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/beach.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[2048]);
        // the photo as the backup records it once uploaded
        dashboard.oDataStorage.vAddItem(G9File.getMediaG9File(app, photo), DataBaseHandler.TableType.UPLOADEDFILES, 0);
        dashboard.findViewById(R.id.layout_tab_gallery).performClick();
        GridView grid = dashboard.findViewById(R.id.stickyGridView);
        waitFor(() -> photoCell(grid) >= 0);
        int cell = photoCell(grid);
        grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, grid.getAdapter().getItemId(cell));

        ImageViewerFragActivity viewer = Robolectric.buildActivity(ImageViewerFragActivity.class, next(dashboard)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pages = viewer.findViewById(R.id.viewPager);
        assertEquals(1, pages.getAdapter().getCount());
        assertNotNull(pages.findViewById(R.id.ivImageViewLarge));
        // its load has ended (the server holds no such file: the third failure hides the progress), so no late callback reaches the next test
        waitFor(() -> pages.findViewById(R.id.pbLoading).getVisibility() == View.GONE);
    }

    private static int photoCell(GridView grid) {
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) instanceof FileInfo) return i;
        }
        return -1;
    }

    @Test
    public void aPasscodeSetInSettingsIsAskedForOnTheNextOpen() throws Exception {
        LegacyAccount.signUp(app, "passcode@example.com", "secret123");
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup();
        Preference passcode = ((SettingsFrag) settings.get().getSupportFragmentManager().findFragmentByTag("SettingsFrag")).findPreference("ENABLE_PASSCODE_KEY");
        passcode.getOnPreferenceClickListener().onPreferenceClick(passcode); // a tap on the item
        shadowOf(Looper.getMainLooper()).idle();
        settings.get().findViewById(R.id.chkEnablePasscode).performClick();
        settings.get().findViewById(R.id.btnDone).performClick(); // Next
        Intent set = next(settings.get());
        settings.pause().stop();
        PassCodeInputActivity pad = Robolectric.buildActivity(PassCodeInputActivity.class, set).setup().get();
        keys(pad, "1234");
        assertEquals(app.getString(R.string.ConfirmPasscodeTitle), ((TextView) pad.findViewById(R.id.tvTitle)).getText().toString());
        keys(pad, "1234");
        assertTrue(pad.isFinishing());
        settings.restart();
        shadowOf(settings.get()).receiveResult(set, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        settings.resume();
        settings.get().findViewById(R.id.btnDone).performClick(); // Done
        assertEquals("1234", G9SharedPreferences.getInstance(app).getPreferences("Passcode", ""));

        // the next open asks for it: a wrong code is refused, the right one lets the user in
        com.obrono.gcloudbackup.DashboardContainerActivity dashboard = Robolectric.buildActivity(com.obrono.gcloudbackup.DashboardContainerActivity.class,
                new Intent(app, com.obrono.gcloudbackup.DashboardContainerActivity.class).putExtra("from_login", true)).setup().get();
        Intent ask = next(dashboard);
        assertEquals(PassCodeInputActivity.class.getName(), ask.getComponent().getClassName());
        PassCodeInputActivity lock = Robolectric.buildActivity(PassCodeInputActivity.class, ask).setup().get();
        keys(lock, "9999");
        assertFalse(lock.isFinishing());
        assertEquals(app.getString(R.string.ConfirmPasscodeError), ShadowToast.getTextOfLatestToast());
        keys(lock, "1234");
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
    }

    @Test
    public void aPasscodeCanBeTurnedOffAfterItsBoxIsTickedAgain() throws Exception {
        LegacyAccount.signUp(app, "passcodeoff@example.com", "secret123");
        G9SharedPreferences prefs = G9SharedPreferences.getInstance(app);
        prefs.setPreferences("UsePasscode", true);
        prefs.setPreferences("Passcode", "1234");
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup();
        Preference passcode = ((SettingsFrag) settings.get().getSupportFragmentManager().findFragmentByTag("SettingsFrag")).findPreference("ENABLE_PASSCODE_KEY");
        passcode.getOnPreferenceClickListener().onPreferenceClick(passcode); // a tap on the item
        shadowOf(Looper.getMainLooper()).idle();
        View box = settings.get().findViewById(R.id.chkEnablePasscode);
        box.performClick(); // off
        box.performClick(); // on again
        box.performClick(); // off
        View done = settings.get().findViewById(R.id.btnDone);
        assertTrue(done.isEnabled());
        done.performClick();
        assertFalse(prefs.getPreferences("UsePasscode", true));
        assertEquals("", prefs.getPreferences("Passcode", "1234"));
    }

    /** Taps the passcode keypad's keys of these digits. */
    private static void keys(Activity pad, String digits) {
        ArrayList<View> key = new ArrayList<>();
        for (char digit : digits.toCharArray()) {
            pad.getWindow().getDecorView().findViewsWithText(key, String.valueOf(digit), View.FIND_VIEWS_WITH_TEXT);
            key.get(0).performClick();
            key.clear();
        }
    }

    /** The intent of the activity that from starts next, once it has started it. */
    private static Intent next(Activity from) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }
}
