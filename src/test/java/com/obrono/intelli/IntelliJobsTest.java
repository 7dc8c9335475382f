package com.obrono.intelli;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.myapp.base.utils.MySharedPreferences;
import com.obrono.gcloudbackup.GCloudApp;
import com.obrono.gcloudbackup.LaunchedApp;
import com.obrono.gcloudbackup.PlayStore;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.AllDevicesActivity;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.activities.DataSelectionsActivity;
import com.obrono.intelli.activities.FavoritesActivity;
import com.obrono.intelli.activities.InitialWizardActivity;
import com.obrono.intelli.activities.LoginActivity;
import com.obrono.intelli.activities.MediaPlayerActivity;
import com.obrono.intelli.activities.NewEarnFreeSpaceActivity;
import com.obrono.intelli.activities.NewStoreActivity;
import com.obrono.intelli.activities.RestoreActivity;
import com.obrono.intelli.adapters.DiscoverGalleryPagerAdapter;
import com.obrono.intelli.activities.SettingsActivity;
import com.obrono.intelli.billing.BillingHelper;
import com.obrono.intelli.customviews.spinner_data_picker.DatePicker;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.BackupStatus;
import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.entities.RestoreListingListener;
import com.obrono.intelli.entities.DiscoverObjects.FileFlags;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverHeaderObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.fragments.BaseDiscoverFragment;
import com.obrono.intelli.fragments.DiscoverFragment;
import com.obrono.intelli.fragments.FavoritesFragment;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.fragments.SignupFragment;
import com.obrono.intelli.listeners.PlayVedioLocallyInterfcae;
import com.obrono.intelli.managers.DiscoverActionManager;
import com.obrono.intelli.managers.RestoreListingManager;
import com.obrono.intelli.receivers.UIBroadcastReceiver;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.services.DownloadService;
import com.obrono.intelli.services.RestoreService;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.ScheduleTimeUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.zoolz_inteli_apis.BonusSpace_Api;
import com.obrono.intelligentgallery.adapters.GalleryViewAdapter_new;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.obrono.intelli.IntelliPhone.clickDialog;
import static com.obrono.intelli.IntelliPhone.tap;
import static com.obrono.intelli.IntelliPhone.texts;
import static com.obrono.intelli.IntelliPhone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The intelli generation's jobs, from the screens their own code starts, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GCloudApp.class)
public class IntelliJobsTest {

    private final Context app = LaunchedApp.INSTANCE.getApp();

    @BeforeClass
    public static void startServer() {
        LaunchedApp.INSTANCE.start();
    }

    @Before
    public void phone() {
        IntelliPhone.start(app);
        shadowOf(LaunchedApp.INSTANCE.getApp()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void signUpChoosesPhotosInTheWizardAndTheBackupUploadsThem() throws Exception {
        File phone = Environment.getExternalStorageDirectory();
        write(new File(phone, "DCIM/Camera/beach.jpg"), new byte[1000]);
        write(new File(phone, "DCIM/Camera/sunset.jpg"), new byte[2000]);
        LoginActivity signUp = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)
                .putExtra("fragmentName", SignupFragment.class.getName())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) signUp.findViewById(R.id.et_signup_fullname)).setText("Wiz User");
        ((EditText) signUp.findViewById(R.id.et_signup_EmailAddress)).setText("wizard@example.com");
        ((EditText) signUp.findViewById(R.id.et_signup_Password)).setText("secret1");
        ((EditText) signUp.findViewById(R.id.et_signup_confirm_password)).setText("secret1");
        signUp.findViewById(R.id.btn_signup).performClick();
        waitFor(() -> shadowOf(signUp).peekNextStartedActivity() != null);

        InitialWizardActivity wizard = Robolectric.buildActivity(InitialWizardActivity.class, shadowOf(signUp).getNextStartedActivity()).setup().get();
        // the data types with their counts (the photos row: 2 photos), once the account is read
        waitFor(() -> wizard.findViewById(R.id.initial_wizard_loading_view).getVisibility() == View.GONE
                && ((RecyclerView) wizard.findViewById(R.id.data_selections_list)).getChildCount() > 0
                && texts(((RecyclerView) wizard.findViewById(R.id.data_selections_list)).getChildAt(0)).contains("|2|"));
        View save = wizard.findViewById(R.id.btn_ds_save);
        assertTrue(save.getHeight() > 0);
        ((RecyclerView) wizard.findViewById(R.id.data_selections_list)).getChildAt(0).findViewById(R.id.cb_data_selections).performClick();
        save.performClick();
        waitFor(() -> {
            Intent next = shadowOf(wizard).getNextStartedActivity();
            return next != null && DashboardActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName());
        });

        ServiceController<BackupService> backup = Robolectric.buildService(BackupService.class).create().startCommand(0, 1);
        waitFor(() -> IntelliAccount.files(app).contains("\"FileName\":\"sunset.jpg\",\"FilePath\":\"1/50/dcim/camera/sunset.jpg\",\"FileSize\":2000"));
        assertTrue(IntelliAccount.files(app).contains("\"FileName\":\"beach.jpg\",\"FilePath\":\"1/50/dcim/camera/beach.jpg\",\"FileSize\":1000"));
        backup.destroy();

        DataSelectionsActivity selections = Robolectric.buildActivity(DataSelectionsActivity.class).setup().get();
        RecyclerView saved = selections.findViewById(R.id.data_selections_list);
        waitFor(() -> saved.getChildCount() > 1);
        assertTrue(((CheckBox) saved.getChildAt(0).findViewById(R.id.cb_data_selections)).isChecked());
        assertFalse(((CheckBox) saved.getChildAt(1).findViewById(R.id.cb_data_selections)).isChecked());
    }

    @Test
    public void aFavouriteSetOnTheDiscoverScreenIsListedInFavorites() throws Exception {
        IntelliAccount.signedIn(app, "favourite@example.com");
        IntelliAccount.uploadPhoto(app, "1/50/dcim/camera/sunset.jpg", "jpeg".getBytes());
        IntelliAccount.uploadPhoto(app, "1/50/dcim/camera/beach.jpg", "jpeg".getBytes());
        DashboardActivity dashboard = discover();
        View shown = dashboard.findViewById(android.R.id.content);
        waitFor(() -> texts(shown).contains("sunset.jpg"));
        assertTrue(dashboard.findViewById(R.id.account_info).getGlobalVisibleRect(new android.graphics.Rect()));   // below the gallery, on screen
        assertTrue(dashboard.findViewById(R.id.dashboard_activity_viewer_root).getTop() >= dashboard.findViewById(R.id.appbar).getBottom());   // the page below the app bar
        DiscoverFragment discover = null;
        for (Fragment page : dashboard.getSupportFragmentManager().getFragments()) {
            if (page instanceof DiscoverFragment) discover = (DiscoverFragment) page;
        }
        G9DiscoverObject sunset = null;
        for (Object item : (List<?>) ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callInstanceMethod(
                ReflectionHelpers.getField(discover, "mGalleryView"), "getRecyclerAdapter"), "getDataSet")) {
            if (item instanceof G9DiscoverObject && "sunset.jpg".equals(((G9DiscoverObject) item).getFileName())) sunset = (G9DiscoverObject) item;
        }
        // the discover screen's favourite action (no control of the first commit calls it)
        ((DiscoverActionManager) ReflectionHelpers.getField(discover, "mDiscoverActionManager")).updateFavorite(dashboard, sunset, new FavoritesFragment.OnFavoriteItemSelectedListener() {
            public void OnFavoriteItem() {}
            public void OnUnFavoriteItem() {}
            public void OnDownloadSuccess(com.obrono.intelli.entities.RestoreObjects.G9RestoreObject restored, boolean refresh) {}
            public void OnDownloadFailed(com.myapp.base.server_requests.ServerResponse response) {}
        });
        waitFor(() -> IntelliAccount.files(app).matches(".*\"FileName\":\"sunset.jpg\"[^}]*\"IsFavoriteFile\":true.*"));
        assertTrue(IntelliAccount.files(app).matches(".*\"FileName\":\"beach.jpg\"[^}]*\"IsFavoriteFile\":false.*"));

        FavoritesActivity.startActivityForResult(dashboard, 188);
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        View listed = favorites.findViewById(android.R.id.content);
        waitFor(() -> texts(listed).contains("sunset.jpg"));
        assertFalse(texts(listed).contains("beach.jpg"));
    }

    @Test
    public void aDatePickedOnTheCalendarListsEachFileOnceOnItsSide() throws Exception {
        IntelliAccount.signedIn(app, "calendar@example.com");
        long now = System.currentTimeMillis();
        // named so that the server's listing (by path) has the older first, as the app's ascending request asks
        IntelliAccount.uploadPhoto(app, "1/50/dcim/camera/autumn.jpg", "autumn".getBytes(), now - Duration.ofDays(7 * 60).toMillis());
        IntelliAccount.uploadPhoto(app, "1/50/dcim/camera/winter.jpg", "winter".getBytes(), now - Duration.ofDays(7).toMillis());
        DashboardActivity dashboard = discover();
        waitFor(() -> listed(dashboard).size() == 2);
        dashboard.findViewById(R.id.fb_calender_filter).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // the year wheel turned one back (as a turn ends: value set, listener told): a year before yesterday
        NumberPicker year = ReflectionHelpers.getField(ReflectionHelpers.getField(picker, "mDatePicker"), "mYearSpinner");
        ReflectionHelpers.callInstanceMethod(year, "setValueInternal", ClassParameter.from(int.class, year.getValue() - 1), ClassParameter.from(boolean.class, true));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the file after the date above the one before it, each once
        waitFor(() -> listed(dashboard).equals(Arrays.asList("winter.jpg", "autumn.jpg")));
    }

    @Test
    public void theCalendarsTitleShowsTheDateTheWheelsAreTurnedTo() throws Exception {
        IntelliAccount.signedIn(app, "calendartitle@example.com");
        IntelliAccount.uploadPhoto(app, "1/50/dcim/camera/sunset.jpg", "jpeg".getBytes());
        DashboardActivity dashboard = discover();
        waitFor(() -> listed(dashboard).size() == 1);
        dashboard.findViewById(R.id.fb_calender_filter).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // the year wheel turned one back (as a turn ends: value set, listener told)
        DatePicker date = ReflectionHelpers.getField(picker, "mDatePicker");
        NumberPicker year = ReflectionHelpers.getField(date, "mYearSpinner");
        ReflectionHelpers.callInstanceMethod(year, "setValueInternal", ClassParameter.from(int.class, year.getValue() - 1), ClassParameter.from(boolean.class, true));
        Calendar picked = Calendar.getInstance();
        picked.set(date.getYear(), date.getMonth(), date.getDayOfMonth());
        assertEquals(year.getValue(), picked.get(Calendar.YEAR));
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(picked.getTime()), shadowOf(picker).getTitle().toString());
    }

    @Test
    public void theStoresBuyReachesBillingAndEndsUnpaid() throws Exception {
        IntelliAccount.signedIn(app, "store@example.com");
        List<JsonObject> plans = new ArrayList<>();
        for (String plan : new String[]{"unlimited", "1024gb", "100gb"}) {
            for (String period : new String[]{"monthly", "yearly"}) {
                JsonObject product = new JsonObject();
                product.addProperty("storeId", "com.obrono.gcloudbackup." + plan + "." + period + ".x10");
                product.addProperty("name", plan);
                product.addProperty("description", plan);
                product.addProperty("type", period);
                plans.add(product);
            }
        }
        PlayStore playStore = new PlayStore(plans, "$4.99");
        playStore.install();
        // any intelli screen loads the store's prices from Play
        NewEarnFreeSpaceActivity screen = Robolectric.buildActivity(NewEarnFreeSpaceActivity.class).setup().get();
        waitFor(() -> BillingHelper.skuDetailsListMap.size() >= 6);
        NewStoreActivity.activityStart(screen);
        NewStoreActivity store = Robolectric.buildActivity(NewStoreActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> buy = new ArrayList<>();
        store.findViewById(android.R.id.content).findViewsWithText(buy, store.getString(R.string.intelli_btn_buyButton), View.FIND_VIEWS_WITH_TEXT);
        buy.get(0).performClick();
        Dialog frequency = ShadowDialog.getLatestDialog();
        assertEquals("$4.99", ((TextView) frequency.findViewById(R.id.monthlyPrice)).getText().toString());
        frequency.findViewById(R.id.monthlyBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        playStore.cancelPurchase();
        waitFor(() -> IntelliPhone.dialogs(store).startsWith(store.getString(R.string.billing_not_supported_title) + "|"));
    }

    @Test
    public void choosingAnotherDeviceListsItsBackedUpFiles() throws Exception {
        IntelliAccount.signedIn(app, "devices@example.com");
        IntelliAccount.uploadPhoto(app, "1/50/dcim/camera/here.jpg", "here".getBytes());
        MachineInfoUtil machine = new MachineInfoUtil(app);
        String here = machine.getMchGUID();
        machine.setMchGUID(IntelliAccount.addDevice(app, "Old phone"));
        IntelliAccount.uploadPhoto(app, "1/50/dcim/camera/old.jpg", "old".getBytes());
        machine.setMchGUID(here);
        DashboardActivity dashboard = discover();
        View shown = dashboard.findViewById(android.R.id.content);
        waitFor(() -> texts(shown).contains("here.jpg") && texts(shown).contains("old.jpg"));

        dashboard.findViewById(R.id.fb_discover_filter).performClick();
        shadowOf(LaunchedApp.INSTANCE.getApp()).getLatestPopupWindow().getContentView().findViewById(R.id.mAllDevices).performClick();
        Intent devices = shadowOf(dashboard).getNextStartedActivity();
        AllDevicesActivity all = Robolectric.buildActivity(AllDevicesActivity.class, parcelled(devices)).setup().get();
        RecyclerView list = all.findViewById(R.id.allDevicesRecyclerView);
        waitFor(() -> texts(list).equals("Test phone|Old phone|"));
        tap(list, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(all).getResultCode());
        shadowOf(dashboard).receiveResult(devices, Activity.RESULT_OK, parcelled(shadowOf(all).getResultIntent()));
        waitFor(() -> !texts(shown).contains("here.jpg"));
        assertTrue(texts(shown).contains("old.jpg"));
    }

    @Test
    public void theReviewOfferAddsItsBonusSpaceOnceToTheCapacity() throws Exception {
        IntelliAccount.signedIn(app, "bonus@example.com");
        long capacity = new UserInfoUtil(app).getUsrAllowedCapacity();
        NewEarnFreeSpaceActivity earn = Robolectric.buildActivity(NewEarnFreeSpaceActivity.class).setup().get();
        RecyclerView offers = earn.findViewById(R.id.rv_earn_free_space_recycler);
        shadowOf(Looper.getMainLooper()).idle();
        offers.getChildAt(0).performClick();   // write a review
        long bonus = Enumeration.BonusSpaceType.WriteAReview.getRewardSize();
        waitFor(() -> {
            AppUtil.sGetUserInfo(app, true);
            return new UserInfoUtil(app).getUsrAllowedCapacity() == capacity + bonus;
        });
        // the same offer again (the app's own record of it gone, as after a new install): no more space
        BonusSpace_Api again = new BonusSpace_Api(app).setHeaderParameters(Enumeration.BonusSpaceType.WriteAReview, Enumeration.BonusSpaceStorageType.Hot);
        again.useSyncHTTPClient();
        again.sendRequest();
        AppUtil.sGetUserInfo(app, true);
        assertEquals(capacity + bonus, new UserInfoUtil(app).getUsrAllowedCapacity());

        DashboardActivity dashboard = discover();
        waitFor(() -> dashboard.findViewById(R.id.storageStatisticsSummaryTextView) != null && ((TextView) dashboard.findViewById(
                R.id.storageStatisticsSummaryTextView)).getText().toString().endsWith(" " + AppUtil.formatSize((float) (capacity + bonus), true)));
    }

    @Test
    public void restoreDownloadsTheChosenPhotosOntoThePhone() throws Exception {
        IntelliAccount.signedIn(app, "restore@example.com");
        IntelliAccount.uploadPhoto(app, "1/50/dcim/camera/beach.jpg", "beach photo".getBytes());
        IntelliAccount.uploadPhoto(app, "1/50/dcim/camera/sunset.jpg", "sunset photo".getBytes());
        RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        RecyclerView list = restore.findViewById(R.id.rv_restore_list);
        waitFor(() -> texts(list).contains("Test phone"));
        // the device, last active when its photos were backed up (as the app parses the server's date)
        assertTrue(texts(list), texts(list).matches(".*" + restore.getString(R.string.last_active_on) + " \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d [AP]M.*"));
        for (String level : new String[]{"Test phone", "50", "dcim", "camera"}) {
            String before = texts(list);
            list.getChildAt(0).performClick();
            waitFor(() -> !texts(list).equals(before));
        }
        list.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        list.getChildAt(1).performClick();
        restore.findViewById(R.id.ll_restore_footer_buttons).performClick();
        waitFor(() -> clickDialog(restore, restore.getString(R.string.general_yes)));
        waitFor(() -> clickDialog(restore, restore.getString(R.string.general_original_location)));
        ServiceController<RestoreService> service = Robolectric.buildService(RestoreService.class,
                IntelliPhone.startedService(app, RestoreService.class)).create().startCommand(0, 1);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/camera");
        // until both are written whole (a file shows up before its bytes are in)
        waitFor(() -> new File(camera, "beach.jpg").length() == "beach photo".length()
                && new File(camera, "sunset.jpg").length() == "sunset photo".length());
        assertArrayEquals("beach photo".getBytes(), Files.readAllBytes(new File(camera, "beach.jpg").toPath()));
        assertArrayEquals("sunset photo".getBytes(), Files.readAllBytes(new File(camera, "sunset.jpg").toPath()));
        service.destroy();
    }

    @Test
    public void theRestoreListsMediaIndicesPointAtItsPhotosAndVideos() throws Exception {
        IntelliAccount.signedIn(app, "mediaindex@example.com");
        IntelliAccount.uploadPhoto(app, "1/50/dcim/camera/sunset.jpg", "sunset".getBytes());
        IntelliAccount.uploadPhoto(app, "1/50/dcim/camera/beach.jpg", "beach".getBytes());
        IntelliAccount.uploadPhoto(app, "1/50/dcim/camera/old/autumn.jpg", "autumn".getBytes());
        // the camera folder, listed as the restore screen lists a folder it opens (by its key, the Base64 of its path)
        G9RestoreObject camera = new G9RestoreObject();
        camera.setServerPath("1/50/dcim/camera");
        camera.setFileIDOnServer(android.util.Base64.encodeToString("1/50/dcim/camera".getBytes(), android.util.Base64.NO_WRAP));
        List<List<G9RestoreObject>> listed = new ArrayList<>();
        RestoreListingManager listing = new RestoreListingManager(app, new RestoreListingListener() {
            public void onListingSuccess(G9RestoreObject folder, ArrayList<G9RestoreObject> files, RestoreListingManager.RestoreListType type, int fileCount, int folderCount) { listed.add(files); }
            public void onListingFailed(com.myapp.base.server_requests.ServerResponse response, RestoreListingManager.RestoreListType type) {}
        });
        listing.setCurrentMachineGUID(new MachineInfoUtil(app).getMchGUID());
        listing.listFilesForObject(null, camera);
        waitFor(() -> !listed.isEmpty());
        // its folder first, then its photos: the media indices name the two photos
        List<String> media = new ArrayList<>();
        for (int i : RestoreListingManager.getLastRequestedMediaIndexList()) media.add(listed.get(0).get(i).getObjectName());
        assertEquals(List.of("beach.jpg", "sunset.jpg"), media);
    }

    @Test
    public void aWrongPasswordIsReportedAsSuch() throws Exception {
        IntelliAccount.signUp("password@example.com", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_Login_EmailAddress)).setText("password@example.com");
        ((EditText) login.findViewById(R.id.et_Login_Password)).setText("secret2");
        login.findViewById(R.id.btn_Login_SignIn).performClick();
        waitFor(() -> login.getString(R.string.general_invalidPassword).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theBackupReminderStartsABackupThatIsBehindAndComesBackADayLater() throws Exception {
        // the reminder fires a day after the app armed it, long after the app's start cleared the backup notifications
        // it found (its start does so a few seconds on, while none of its own backups runs)
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        notifications.notify(1, new Notification.Builder(app, "backup").setContentTitle("Backup").build());
        waitFor(() -> shadowOf(notifications).getAllNotifications().isEmpty());
        IntelliAccount.signedIn(app, "reminder@example.com");
        // as the sign-up and its wizard leave the phone: the device backs up
        SharedPrefUtil.setIsCurrentDeviceBackupActivated(app, true);
        SharedPrefUtil.setUserRegistrationStatus(app, Enumeration.UserRegistrationStatus.LoggedIn);
        // the last backup ran five days ago
        MySharedPreferences.getInstance(app).SetLongPreferences("BACKUP_TIME_STAMP", System.currentTimeMillis() - Duration.ofDays(5).plusHours(1).toMillis());
        DBManager.getInstance(app).addFileToUploadedTable(new FileInfo());
        ScheduleTimeUtil.setDailyAlarm(app); // as the dashboard arms the reminder
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        IntelliPhone.startedService(app, BackupService.class);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        long next = alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertTrue("next alarm in " + next + " ms", next > Duration.ofHours(23).toMillis());
    }

    @Test
    public void anUpdateOfTheAppStartsItsBackupAgain() throws Exception {
        IntelliAccount.signedIn(app, "update@example.com");
        SharedPrefUtil.setIsCurrentDeviceBackupActivated(app, true);
        SharedPrefUtil.setUserRegistrationStatus(app, Enumeration.UserRegistrationStatus.LoggedIn);
        // as the system sends it to the updated app: no data
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        IntelliPhone.startedService(app, BackupService.class);
    }

    @Test
    public void switchingTheAutoUploadFromItsScheduleToChargingDropsTheScheduledBackup() throws Exception {
        IntelliAccount.signedIn(app, "charging@example.com");
        SharedPrefUtil.setAutoUploadStatus(app, Enumeration.AutoUploadStatus.On_Schedule);
        ScheduleTimeUtil.resetScheduleAlarmsIfNeeded(app);   // as the schedule's save arms its backup
        assertTrue(scheduledBackup());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class).putExtra("openAutoUpload", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.rbCharging).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scheduledBackup());   // charging alone starts it now (no upload interval is set)
    }

    @Test
    public void backFromTheAutoUploadScreenTheReminderOpenedStaysOnTheSettingsAlsoWhenThePhoneTurns() throws Exception {
        IntelliAccount.signedIn(app, "reminderback@example.com");
        // as the pending upload reminder opens the settings
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)
                .putExtra("openAutoUpload", true).putExtra("backToDashboard", true)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(settings.get().findViewById(R.id.rbCharging));   // the auto upload screen
        settings.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(settings.get().findViewById(R.id.rbCharging));   // the settings list
        settings.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(settings.get().findViewById(R.id.rbCharging));
    }

    @Test
    public void aBackupWithoutStoragePermissionStopsOnceItsScanEnds() throws Exception {
        IntelliAccount.signedIn(app, "nostorage@example.com");
        shadowOf(LaunchedApp.INSTANCE.getApp()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        ServiceController<BackupService> backup = Robolectric.buildService(BackupService.class).create().startCommand(0, 1);
        waitFor(() -> shadowOf(backup.get()).isStoppedBySelf());
        backup.destroy();
    }

    @Test
    public void aBackupStartedTwiceFinishesOnceWhenStopped() throws Exception {
        IntelliAccount.signedIn(app, "stoponce@example.com");
        // no storage permission: nothing is uploaded, so only the stop finishes the backup
        shadowOf(LaunchedApp.INSTANCE.getApp()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        List<Intent> finished = new ArrayList<>();
        BroadcastReceiver statuses = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getSerializableExtra(UIBroadcastReceiver.EXTRA_STATUS_TYPE) == BackupStatus.BACKUP_FINISHED) finished.add(intent);
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(statuses, new IntentFilter(UIBroadcastReceiver.UPDATE_UI_BROADCAST_ACTION));
        // two starts that both reached the service, as two starts made before it runs the first
        ServiceController<BackupService> backup = Robolectric.buildService(BackupService.class).create().startCommand(0, 1).startCommand(0, 2);
        BackupControlUtil.stopBackupService(app, getClass());
        shadowOf(Looper.getMainLooper()).idle();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(statuses);
        assertEquals(1, finished.size());
        backup.destroy();
    }

    @Test
    public void theCancelOnADownloadsNotificationCancelsThatDownload() throws Exception {
        IntelliAccount.signedIn(app, "cancel@example.com");
        IntelliAccount.uploadPhoto(app, "1/50/dcim/camera/sunset.jpg", new byte[64 * 1024]);
        IntelliAccount.uploadPhoto(app, "1/50/dcim/camera/beach.jpg", new byte[64 * 1024]);
        DashboardActivity dashboard = discover();
        waitFor(() -> listed(dashboard).size() == 2);
        DiscoverFragment discover = discoverPage(dashboard);
        // the phone's Download folder on its storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // a slow network: both downloads are under way, each with its Cancel in the notification bar
        LaunchedApp.INSTANCE.getServer().holdDownloads();
        try {
            discover.downloadButtonAction(item(dashboard, "sunset.jpg"));
            ServiceController<DownloadService> downloads = Robolectric.buildService(DownloadService.class,
                    IntelliPhone.startedService(app, DownloadService.class)).create().startCommand(0, 1);
            waitFor(() -> cancels(notifications).size() == 1);
            PendingIntent cancelSunset = cancels(notifications).get(0);
            discover.downloadButtonAction(item(dashboard, "beach.jpg"));
            downloads.withIntent(IntelliPhone.startedService(app, DownloadService.class)).startCommand(0, 2);
            waitFor(() -> cancels(notifications).size() == 2);
            // the first download's Cancel: its notification goes, the other download goes on
            cancelSunset.send();
            waitFor(() -> cancels(notifications).size() == 1);
            LaunchedApp.INSTANCE.getServer().releaseDownloads();
            waitFor(() -> shadowOf(downloads.get()).isStoppedBySelf());
        } finally {
            LaunchedApp.INSTANCE.getServer().releaseDownloads();
        }
        File folder = new File(DataStorage.getDownloadFolder());
        assertFalse(new File(folder, "sunset.jpg").exists());
        assertTrue(new File(folder, "beach.jpg").exists());
    }

    @Test
    public void aPhotoDeletedOnTheDiscoverScreenComesBackOnUndoAndLeavesTheServerWithout() throws Exception {
        IntelliAccount.signedIn(app, "undo@example.com");
        SharedPrefUtil.setUserRegistrationStatus(app, Enumeration.UserRegistrationStatus.LoggedIn);   // as the sign-in leaves the phone
        IntelliAccount.uploadPhoto(app, "1/50/dcim/camera/sunset.jpg", "sunset".getBytes());
        DashboardActivity dashboard = discover();
        waitFor(() -> listed(dashboard).contains("sunset.jpg"));
        DiscoverFragment discover = discoverPage(dashboard);
        View shown = dashboard.findViewById(android.R.id.content);
        String undo = dashboard.getString(R.string.undoDelete_button_text);
        // the viewer's delete, then Undo on its bar
        ReflectionHelpers.callInstanceMethod(BaseDiscoverFragment.class, discover, "deleteSingleItem",
                ClassParameter.from(G9DiscoverObject.class, item(dashboard, "sunset.jpg")));
        waitFor(() -> listed(dashboard).isEmpty() && texts(shown).contains(undo + "|"));
        ArrayList<View> button = new ArrayList<>();
        shown.findViewsWithText(button, undo, View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        waitFor(() -> listed(dashboard).contains("sunset.jpg"));
        // a photo backed up meanwhile: the pull to refresh lists the server's files, the photo still among them
        IntelliAccount.uploadPhoto(app, "1/50/dcim/camera/beach.jpg", "beach".getBytes());
        discover.onRefresh();
        waitFor(() -> listed(dashboard).contains("beach.jpg"));
        assertTrue(listed(dashboard).contains("sunset.jpg"));

        // deleted again and left: gone from the server once the bar's time is over
        ReflectionHelpers.callInstanceMethod(BaseDiscoverFragment.class, discover, "deleteSingleItem",
                ClassParameter.from(G9DiscoverObject.class, item(dashboard, "sunset.jpg")));
        waitFor(() -> !IntelliAccount.files(app).contains("\"FileName\":\"sunset.jpg\""));
        assertEquals(List.of("beach.jpg"), listed(dashboard));
    }

    @Test
    public void aColdStorageVideoWithNothingToPlayClosesThePlayerWithoutStartingIt() throws Exception {
        IntelliAccount.signedIn(app, "coldvideo@example.com");
        IntelliAccount.uploadPhoto(app, "1/50/dcim/camera/clip.mp4", "clip".getBytes());
        G9DiscoverObject clip = coldVideo("clip.mp4");   // no transcoded copy, none on the phone
        clip.setFilePath("1/50/dcim/camera/clip.mp4");
        clip.setFileHashPath("1/50/dcim/camera/clip.mp4");
        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class,
                new Intent(app, MediaPlayerActivity.class).putExtra("mediaObject", clip)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
        ViewGroup shown = player.findViewById(R.id.player_view);
        for (int i = 0; i < shown.getChildCount(); i++) assertFalse(shown.getChildAt(i) instanceof VideoView);
    }

    @Test
    public void aColdStorageVideoPageWithARestoredCopyPlaysItOnlyWhenTapped() throws Exception {
        File copy = new File(app.getFilesDir(), "Restored/film.mp4");
        write(copy, new byte[100]);
        G9RestoreObject restored = new G9RestoreObject();
        restored.setObjectName("film.mp4");
        restored.setLocalPath(copy.getPath());
        DBManager.getInstance(app).insertRestoredFiles(restored);
        List<String> played = new ArrayList<>();
        ContextThemeWrapper viewer = new ContextThemeWrapper(app, R.style.IntelliTheme);
        DiscoverGalleryPagerAdapter pages = new DiscoverGalleryPagerAdapter(viewer, null);
        pages.setPlayVedioLocallyInterfcae(new PlayVedioLocallyInterfcae() {
            public void onPlayVedioLocally(String path, G9DiscoverObject video) { played.add(path); }
            public void onPlayVedioStreaming(G9DiscoverObject video) { played.add("streamed"); }
        });
        pages.refreshData(List.of(coldVideo("film.mp4")), false, false);
        // the page bound, as the pager preloads a neighbour page: nothing plays
        DiscoverGalleryPagerAdapter.DefaultViewHolder page = (DiscoverGalleryPagerAdapter.DefaultViewHolder) pages.onCreateViewHolder(new FrameLayout(viewer));
        pages.onBindViewHolder(page, 0);
        assertTrue(played.isEmpty());
        page.itemView.findViewById(R.id.play_video_annotation_layout).performClick();
        assertEquals(List.of(copy.getPath()), played);
    }

    @Test
    public void theSortScreenOpenWhenThePhoneTurnsClosesAndTheDashboardComesBack() throws Exception {
        IntelliAccount.signedIn(app, "sort@example.com");
        IntelliAccount.uploadPhoto(app, "1/50/dcim/camera/sunset.jpg", "sunset".getBytes());
        ShadowChoreographer.setPaused(true);
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        waitFor(() -> listed(dashboard.get()).contains("sunset.jpg"));
        // the discover screen's sort action
        ReflectionHelpers.callInstanceMethod(BaseDiscoverFragment.class, discoverPage(dashboard.get()), "handleSortClick",
                ClassParameter.from(boolean.class, true));
        waitFor(() -> dashboard.get().getSupportFragmentManager().findFragmentByTag("FullSortDialog") != null);
        // the phone turns: the dashboard is made again from its saved state
        Bundle saved = new Bundle();
        dashboard.saveInstanceState(saved).pause().stop().destroy();
        DashboardActivity turned = Robolectric.buildActivity(DashboardActivity.class).setup(saved).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(turned.getSupportFragmentManager().findFragmentByTag("FullSortDialog"));
    }

    /** The dashboard as the wizard opens it, on its discover page (which asks for a frame every frame). */
    private static DashboardActivity discover() {
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /** A video of the account, kept in cold storage, as the discover listing gives it. */
    private static G9DiscoverObject coldVideo(String name) {
        G9DiscoverObject video = new G9DiscoverObject();
        video.setFileName(name);
        video.setFileSize(4L);
        video.setFramesCount(0);
        video.setSmallThumbURL("");
        video.setFileTypeEnum(Enumeration.FileType.Video);
        video.setFileFlag(new FileFlags(Enumeration.FileFlags.ColdStorage.getFlagValue()));
        return video;
    }

    /** The files the discover gallery lists, top to bottom (its rows less headers and loading rows). */
    private static List<String> listed(DashboardActivity dashboard) {
        List<String> names = new ArrayList<>();
        RecyclerView grid = dashboard.findViewById(R.id.advanced_grid);
        for (Object row : grid == null ? List.of() : ((GalleryViewAdapter_new<?>) grid.getAdapter()).getDataSet()) {
            if (row instanceof G9DiscoverObject && !(row instanceof G9DiscoverHeaderObject)) names.add(((G9DiscoverObject) row).getFileName());
        }
        return names;
    }

    /** The discover page of the dashboard. */
    private static DiscoverFragment discoverPage(DashboardActivity dashboard) {
        for (Fragment page : dashboard.getSupportFragmentManager().getFragments()) {
            if (page instanceof DiscoverFragment) return (DiscoverFragment) page;
        }
        throw new AssertionError("no discover page");
    }

    /** The file of that name as the discover gallery lists it. */
    private static G9DiscoverObject item(DashboardActivity dashboard, String name) {
        RecyclerView grid = dashboard.findViewById(R.id.advanced_grid);
        for (Object row : ((GalleryViewAdapter_new<?>) grid.getAdapter()).getDataSet()) {
            if (row instanceof G9DiscoverObject && name.equals(((G9DiscoverObject) row).getFileName())) return (G9DiscoverObject) row;
        }
        throw new AssertionError(name + " not listed");
    }

    /** Whether the auto upload schedule's backup alarm is set. */
    private boolean scheduledBackup() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (alarm.operation != null && shadowOf(alarm.operation).getRequestCode() == Enumeration.AlarmType.BackupSchedule.ordinal()) return true;
        }
        return false;
    }

    /** The Cancel actions of the notifications shown. */
    private static List<PendingIntent> cancels(NotificationManager notifications) {
        List<PendingIntent> cancels = new ArrayList<>();
        for (Notification shown : shadowOf(notifications).getAllNotifications()) {
            if (shown.actions != null) cancels.add(shown.actions[0].actionIntent);
        }
        return cancels;
    }

    /** The intent as it reaches the other activity on a phone: written to a parcel and read back. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    private static void write(File file, byte[] content) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
    }
}
