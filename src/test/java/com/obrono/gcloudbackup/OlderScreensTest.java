package com.obrono.gcloudbackup;

import static com.obrono.UI.Activity.UiScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrono.Adapter.FileIconGridAdapter;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import com.obrono.GService.BackupService;
import com.obrono.Managers.CustomUploadManager;
import com.obrono.Managers.LegacyAccount;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Fragment.MyCloudFrag;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.timeline.FilesGalleryLoader;
import com.obrono.timeline.PendingItem;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The older screens of com.obrono.gcloudbackup, each from the intent its own code sends, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GCloudApp.class)
public class OlderScreensTest {

    @BeforeClass
    public static void startServer() {
        // a phone's Spinner tells its listener of a selection at layout, not inside setSelection (Robolectric's default)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        LaunchedApp.INSTANCE.start();
    }

    @AfterClass
    public static void spinnersAsBefore() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private Application app;

    @Before
    public void setUp() {
        app = LaunchedApp.INSTANCE.getApp();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c1e0a9b7d3c41");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void findMyPhoneTurnedOnFromTheDashboardIsKept() throws Exception {
        LegacyAccount.signUp(app, "find@example.com", "secret123");
        // a phone with location on
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        FindMyAndroid activity = Robolectric.buildActivity(FindMyAndroid.class,
                new Intent(app, FindMyAndroid.class).putExtra("FindMyAndroidFromDash", true)).setup().get();
        activity.findViewById(R.id.rbUseFindMyAndroid).performClick();
        activity.findViewById(R.id.btnDone).performClick();
        assertTrue(G9SharedPreferences.getInstance(app).GetBooleanPreferences("UseFindMyAndroid", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void findMyPhoneTurnedOffFromTheDashboardIsKept() throws Exception {
        LegacyAccount.signUp(app, "findoff@example.com", "secret123");
        G9SharedPreferences.getInstance(app).SetBooleanPreferences("UseFindMyAndroid", true);
        FindMyAndroid activity = Robolectric.buildActivity(FindMyAndroid.class,
                new Intent(app, FindMyAndroid.class).putExtra("FindMyAndroidFromDash", true)).setup().get();
        activity.findViewById(R.id.rbDontUseFindMyAndroid).performClick();
        activity.findViewById(R.id.btnDone).performClick();
        assertFalse(G9SharedPreferences.getInstance(app).GetBooleanPreferences("UseFindMyAndroid", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void smsLocatorOpenedFromFindMyPhoneIsSaved() throws Exception {
        LegacyAccount.signUp(app, "sms@example.com", "secret123");
        FindMyAndroid findMyPhone = Robolectric.buildActivity(FindMyAndroid.class,
                new Intent(app, FindMyAndroid.class).putExtra("FindMyAndroidFromDash", true)).setup().get();
        findMyPhone.findViewById(R.id.rbUseFindMyAndroid).performClick();
        findMyPhone.findViewById(R.id.tvSmsLocatorLink).performClick();
        SmsLocatorActivity activity = Robolectric.buildActivity(SmsLocatorActivity.class,
                shadowOf(findMyPhone).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.rbUseSmsLocatorSignup).performClick();
        ((EditText) activity.findViewById(R.id.etSmsLocateMsg)).setText("where are you");
        ((EditText) activity.findViewById(R.id.etSmsRingMsg)).setText("ring now");
        activity.findViewById(R.id.btnDone).performClick();
        assertTrue(G9SharedPreferences.getInstance(app).getPreferences("UseSmsLocator", false));
        assertEquals("ring now", G9SharedPreferences.getInstance(app).getPreferences("SmsRingMsg", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void invitePageSharesTheAccountsReferralCode() throws Exception {
        LegacyAccount.signUp(app, "invite@example.com", "secret123");
        G9SharedPreferences.getInstance(app).setPreferences("ReferralCode", "");
        ReferralsActivity activity = Robolectric.buildActivity(ReferralsActivity.class,
                new Intent(app, ReferralsActivity.class)).setup().get();
        waitFor(() -> !G9SharedPreferences.getInstance(app).getPreferences("ReferralCode", "").isEmpty());
        activity.findViewById(R.id.btnShare).performClick();
        assertEquals(ShareRefferalActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void invitedContactsReachTheServerAndInvitationStatus() throws Exception {
        // the phone's address book: three contacts with an e-mail address
        ContentProvider contacts = Robolectric.setupContentProvider(BackupJobsTest.PhoneProvider.class, ContactsContract.AUTHORITY);
        String[][] people = {{"Ada Lovelace", "ada@example.com"}, {"Alan Turing", "alan@example.com"}, {"Grace Hopper", "grace@example.com"}};
        for (String[] person : people) {
            ContentValues row = new ContentValues();
            row.put(ContactsContract.Contacts.DISPLAY_NAME, person[0]);
            row.put(ContactsContract.CommonDataKinds.Email.ADDRESS, person[1]);
            contacts.insert(ContactsContract.CommonDataKinds.Email.CONTENT_URI, row);
        }
        LegacyAccount.signUp(app, "friends@example.com", "secret123");
        ReferralsActivity referrals = Robolectric.buildActivity(ReferralsActivity.class, new Intent(app, ReferralsActivity.class)).setup().get();
        waitFor(() -> !G9SharedPreferences.getInstance(app).getPreferences("ReferralCode", "").isEmpty()); // the page's own fetch
        referrals.findViewById(R.id.btnInviteFriend).performClick(); // Invite friends by email
        InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class,
                shadowOf(referrals).getNextStartedActivity()).setup().get();
        ListView friends = invite.findViewById(R.id.lvFriendsList);
        waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 3);
        View inviteButton = invite.findViewById(R.id.btnInviteFriends);
        assertFalse(inviteButton.isEnabled()); // no contact picked yet
        for (int i : new int[]{0, 2}) { // Ada and Grace (by name)
            friends.performItemClick(friends.getAdapter().getView(i, null, friends), i, friends.getAdapter().getItemId(i));
        }
        assertTrue(inviteButton.isEnabled());
        inviteButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick(); // the dialog's Invite
        waitFor(() -> app.getString(R.string.InvitationDialogeSuccess_Title).equals(dialogTitle()));
        List<String> onServer = new ArrayList<>();
        for (vcard.io.ContactInviteInfo friend : new UserManager(app).aGetJoinedFriends()) {
            onServer.add(friend.sGetContactName() + " <" + friend.sGetContactEmail() + ">");
        }
        assertEquals(new HashSet<>(Arrays.asList("Ada Lovelace <ada@example.com>", "Grace Hopper <grace@example.com>")), new HashSet<>(onServer));

        InvitationStatus status = Robolectric.buildActivity(InvitationStatus.class, new Intent(app, InvitationStatus.class)).setup().get();
        ListView invited = status.findViewById(R.id.lvResendFriendsList);
        waitFor(() -> invited.getAdapter() != null);
        Set<String> listed = new HashSet<>();
        for (int i = 0; i < invited.getAdapter().getCount(); i++) {
            listed.add(((TextView) invited.getAdapter().getView(i, null, invited).findViewById(R.id.tvContactEmail)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("ada@example.com", "grace@example.com")), listed);
    }

    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View title = dialog == null ? null : dialog.findViewById(com.rey.material.app.Dialog.TITLE);
        return title instanceof TextView ? ((TextView) title).getText().toString() : "";
    }

    @Test
    public void settingsNewsletterSubscribesOnTheServer() throws Exception {
        LegacyAccount.signUp(app, "settings@example.com", "secret123");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFrag settings = (SettingsFrag) activity.getSupportFragmentManager().findFragmentByTag("SettingsFrag");
        Preference newsletter = settings.findPreference("NEWSLETTER_KEY");
        newsletter.getOnPreferenceClickListener().onPreferenceClick(newsletter); // a tap on the item
        waitFor(() -> G9SharedPreferences.getInstance(app).GetBooleanPreferences("IsSubscribe", false));
    }

    @Test
    public void settingsTurnedOnASubscreenGoBackToTheSettingsList() throws Exception {
        LegacyAccount.signUp(app, "turned@example.com", "secret123");
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup();
        settings.get().startFrag(new AccountSettingActivity());
        shadowOf(Looper.getMainLooper()).idle();
        settings.recreate(); // the tablet is turned
        shadowOf(Looper.getMainLooper()).idle();
        SettingsActivity activity = settings.get();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        long lists = activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SettingsFrag).count();
        assertEquals(1, lists);
    }

    @Test
    public void aFailedAccountSyncShowsAnErrorInsteadOfTheDashboard() throws Exception {
        LegacyAccount.signUp(app, "sync@example.com", "secret123");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup().get();
        activity.startFrag(new AccountSettingActivity());
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = activity.getSupportFragmentManager().findFragmentByTag("AccountSettingActivity").getView().findViewById(R.id.listView);
        int sync = rows.getAdapter().getCount() - 1; // the last row: sync account
        String server = System.getProperty("gcloud.legacy.url");
        System.setProperty("gcloud.legacy.url", "http://127.0.0.1:9/"); // the server can't be reached
        try {
            rows.performItemClick(rows.getAdapter().getView(sync, null, rows), sync, sync);
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                    || app.getString(R.string.error_NetworkErorrTitle).equals(dialogTitle()));
        } finally {
            System.setProperty("gcloud.legacy.url", server);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void restoreListsTheAccountsDevices() throws Exception {
        LegacyAccount.signUp(app, "restore@example.com", "secret123");
        RestoreOrdinaryActivity activity = Robolectric.buildActivity(RestoreOrdinaryActivity.class,
                new Intent(app, RestoreOrdinaryActivity.class)).setup().get();
        ListView devices = activity.findViewById(R.id.listRestore);
        waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getCount() == 1);
    }

    /**
     * The restore tabs as the dashboard opens them for an account with apps backup, on a phone without a
     * connection (the phone-data tab, MyCloudFrag, then stays on its no-connection view).
     */
    private RestoreTabsActivity openRestoreTabsOffline(String email) throws Exception {
        LegacyAccount.signUp(app, email, "secret123");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        RestoreTabsActivity activity = Robolectric.buildActivity(RestoreTabsActivity.class,
                new Intent(app, RestoreTabsActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void restoreTabsOpenOnThePhonesData() throws Exception {
        NetworkInfo network = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        try {
            RestoreTabsActivity activity = openRestoreTabsOffline("tabs@example.com");
            assertTrue(activity.getCurrentFrag() instanceof MyCloudFrag);
        } finally {
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        }
    }

    @Test
    public void restoreTabsAppsDataListsTheAccountsDevices() throws Exception {
        NetworkInfo network = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        try {
            RestoreTabsActivity activity = openRestoreTabsOffline("tabsapps@example.com");
            activity.findViewById(R.id.btnAppsData).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ListView devices = activity.getCurrentFrag().getView().findViewById(R.id.listRestore);
            waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getCount() == 1);
        } finally {
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        }
    }

    @Test
    public void restoreTabsAppsDataListsTheAppsBackedUpFromThePhone() throws Exception {
        NetworkInfo network = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        try {
            RestoreTabsActivity activity = openRestoreTabsOffline("tabsappslist@example.com");
            activity.findViewById(R.id.btnAppsData).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ListView rows = activity.getCurrentFrag().getView().findViewById(R.id.listRestore);
            waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
            // a notes app backed up from this phone, as the apps backup keeps it: its folder under 3 on the server,
            // and its name, size and corrupted flag in the phone's app list
            File apk = new File(app.getCacheDir(), "com.example.notes.apk");
            try (FileOutputStream out = new FileOutputStream(apk)) {
                out.write(new byte[2048]);
            }
            PendingItem upload = new PendingItem();
            upload.setFileUri(apk.getPath());
            upload.setFileUrl("3/com.example.notes/com.example.notes.apk");
            upload.setModificationDate(String.valueOf(apk.lastModified()));
            assertTrue(new CustomUploadManager(app).uploadFile(upload));
            HashMap<String, ArrayList<String>> apps = new HashMap<>();
            apps.put("com.example.notes", new ArrayList<>(Arrays.asList("Notes", "2048", "false")));
            activity.mDataStorage.writeMyApps(apps);

            rows.performItemClick(null, 0, 0); // the phone
            TextView hint = activity.getCurrentFrag().getView().findViewById(R.id.txtRestoreHints);
            waitFor(() -> app.getString(R.string.restore_SelectStorageToRestoreApp).equals(hint.getText().toString()));
            assertEquals(1, rows.getAdapter().getCount());
            assertEquals("com.example.notes", rows.getAdapter().getItem(0));
        } finally {
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        }
    }

    @Test
    public void howItWorksMarksTheShownPage() throws Exception {
        HowItsWorkActivity activity = Robolectric.buildActivity(HowItsWorkActivity.class,
                new Intent(app, HowItsWorkActivity.class)).setup().get();
        Drawable first = activity.findViewById(R.id.slider1).getBackground();
        assertNotNull(first);
        assertEquals(activity.getDrawable(R.drawable.slider_enabled).getConstantState(), first.getConstantState());
        assertEquals(activity.getDrawable(R.drawable.slider_disabled).getConstantState(),
                activity.findViewById(R.id.slider2).getBackground().getConstantState());
    }

    @Test
    public void dataSelectionAfterSignUpStartsTheDashboard() throws Exception {
        LegacyAccount.signUp(app, "select@example.com", "secret123");
        DataSelectionActivity activity = Robolectric.buildActivity(DataSelectionActivity.class,
                new Intent(app, DataSelectionActivity.class).putExtra("RegistrationDataSelection", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        activity.findViewById(R.id.btn_start_backup).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(com.obrono.UI.Activity.DashboardContainerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(G9SharedPreferences.getInstance(app).getPreferences("DataSelection", false));
    }

    /** The older dashboard as LoginActivity starts it for a signed-in account: it opens on the timeline. */
    private DashboardContainerActivity openDashboard(String email) throws Exception {
        LegacyAccount.signUp(app, email, "secret123");
        Intent start = new Intent(app, DashboardContainerActivity.class).putExtra("from_login", true)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        DashboardContainerActivity activity = Robolectric.buildActivity(DashboardContainerActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        return activity;
    }

    @Test
    public void timelineHeaderStartsTheBackup() throws Exception {
        DashboardContainerActivity activity = openDashboard("timeline@example.com");
        assertTrue(((TimelineContainerFragment) activity.getFrag(0)).getFragment() instanceof TimelineFrag);
        while (shadowOf(app).getNextStartedService() != null) ; // what opening the dashboard started
        activity.findViewById(R.id.btnToggleBackup).performClick();
        waitFor(() -> {
            for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
                if (i.getComponent() != null && BackupService.class.getName().equals(i.getComponent().getClassName())) return true;
            }
            return false;
        });
    }

    @Test
    public void backupStatusRefreshShowsTheServersFigures() throws Exception {
        DashboardContainerActivity activity = openDashboard("status@example.com");
        activity.findViewById(R.id.txtTab2).performClick(); // the dashboard tab: the backup status
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue(activity.getCurrentFrag() instanceof StatusFrag);
        G9SharedPreferences preferences = G9SharedPreferences.getInstance(app);
        preferences.setPreferences("UserUsedSpace", "5242880"); // an older figure: the account holds nothing now
        activity.findViewById(R.id.btnStatusRefresh).performClick();
        waitFor(() -> "0".equals(preferences.getPreferences("UserUsedSpace", "")));
    }

    @Test
    public void leavingTheBackupStatusRightAfterARefreshClosesTheDashboard() throws Exception {
        LegacyAccount.signUp(app, "statusleave@example.com", "secret123");
        ActivityController<DashboardContainerActivity> dashboard = Robolectric.buildActivity(DashboardContainerActivity.class,
                new Intent(app, DashboardContainerActivity.class).putExtra("from_login", true).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        dashboard.get().findViewById(R.id.txtTab2).performClick(); // the dashboard tab: the backup status
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue(dashboard.get().getCurrentFrag() instanceof StatusFrag);
        G9SharedPreferences preferences = G9SharedPreferences.getInstance(app);
        preferences.setPreferences("UserUsedSpace", "5242880");
        dashboard.get().findViewById(R.id.btnStatusRefresh).performClick();
        dashboard.pause().stop().destroy(); // the user leaves before the server's figures are back
        waitFor(() -> "0".equals(preferences.getPreferences("UserUsedSpace", "")));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle(); // the refresh's message to the closed status screen
    }

    @Test
    public void cloudGalleryOpensABackedUpPhoto() throws Exception {
        DashboardContainerActivity activity = openDashboard("gallery@example.com");
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        File photo = new File(camera, "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[2048]);
        }
        // the photo as the backup records it once uploaded
        activity.oDataStorage.vAddItem(G9File.getMediaG9File(app, photo), DataBaseHandler.TableType.UPLOADEDFILES, 0);
        activity.findViewById(R.id.layout_tab_gallery).performClick();
        GridView grid = activity.findViewById(R.id.stickyGridView);
        waitFor(() -> photoCell(grid) >= 0);
        int cell = photoCell(grid);
        assertTrue(((FileInfo) grid.getAdapter().getItem(cell)).getThumbURL().startsWith(LaunchedApp.INSTANCE.getServer().url()));
        grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, grid.getAdapter().getItemId(cell));
        assertEquals(ImageViewerFragActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCloudGalleryCountsEachPhotoUnderItsOwnMonth() throws Exception {
        DashboardContainerActivity activity = openDashboard("months@example.com");
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        int[][] monthsAgoAndDay = {{2, 15}, {4, 15}, {4, 14}};
        for (int[] date : monthsAgoAndDay) {
            File photo = new File(camera, "month" + date[0] + "day" + date[1] + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(new byte[2048]);
            }
            Calendar taken = Calendar.getInstance();
            taken.add(Calendar.MONTH, -date[0]);
            taken.set(Calendar.DAY_OF_MONTH, date[1]);
            photo.setLastModified(taken.getTimeInMillis());
            activity.oDataStorage.vAddItem(G9File.getMediaG9File(app, photo), DataBaseHandler.TableType.UPLOADEDFILES, 0);
        }
        // as the gallery tab loads it
        FilesGalleryLoader loader = new FilesGalleryLoader(activity, FilesGalleryLoader.FileGalleryLoaderType.ALL, -99);
        loader.atomicDeviceId = new AtomicReference<>(activity.oUtility.getDeviceID());
        loader.start();
        loader.join();
        // each photo's header id is its month's count: the newer month's one photo, then the older month's two
        assertEquals(Arrays.asList(1, 2, 2), new ArrayList<>(loader.mHeadersItemsPosition.values()));
    }

    @Test
    public void aPhotoDeletedFromTheCloudGalleryLeavesEachSectionItsOwnPhotos() throws Exception {
        LegacyAccount.signUp(app, "griddelete@example.com", "secret123");
        Calendar monthsAgo = Calendar.getInstance();
        monthsAgo.add(Calendar.MONTH, -3);
        FileInfo today = new FileInfo("today.jpg", "/DCIM/Camera/today.jpg", null, 2048, System.currentTimeMillis(), "1");
        FileInfo older = new FileInfo("older.jpg", "/DCIM/Camera/older.jpg", null, 2048, monthsAgo.getTimeInMillis(), "2");
        FileIconGridAdapter grid = new FileIconGridAdapter(app, new ArrayList<>(Arrays.asList(today, older)), new ArrayList<FileInfo>(),
                new HashMap<String, FileInfo>(), "5f2c1e0a9b7d3c41", new AtomicBoolean(false), new AtomicInteger(120));
        grid.vRemoveItem(today); // the user deletes today's photo
        List<FileInfo> shown = new ArrayList<>(); // the grid lays out each section's cells in turn
        for (int header = 0, position = 0; header < grid.getNumHeaders(); header++) {
            for (int cell = 0; cell < grid.getCountForHeader(header); cell++) shown.add(grid.getItem(position++));
        }
        assertEquals(Collections.singletonList(older), shown);
    }

    private static int photoCell(GridView grid) {
        ListAdapter cells = grid.getAdapter();
        for (int i = 0; cells != null && i < cells.getCount(); i++) {
            if (cells.getItem(i) instanceof FileInfo) return i;
        }
        return -1;
    }
}
