package com.obrono.UI.Activity;

import static com.obrono.UI.Activity.UiScreensTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obrono.Entity.FileInfo;
import com.obrono.Entity.SmartApp;
import com.obrono.GService.BackupService;
import com.obrono.GService.DeleteFileService;
import com.obrono.Managers.BackUpManager;
import com.obrono.Managers.FileListingManager;
import com.obrono.Managers.LegacyAccount;
import com.obrono.Managers.RestoreFilesManager;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.CacheUtil;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.gcloudbackup.BackupJobsTest;
import com.obrono.gcloudbackup.DownloadActivity;
import com.obrono.gcloudbackup.GCloudApp;
import com.obrono.gcloudbackup.LaunchedApp;
import com.obrono.gcloudbackup.R;
import com.obrono.gcloudbackup.RestoreFilesService;
import com.obrono.gcloudbackup.RestoreOrdinaryActivity;
import com.obrono.gcloudbackup.TimelineDetailsContainerActivity;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

/** The older app's backup of exported data, restore and delete, from their own starts, against the server replacement (LaunchedApp). */
@RunWith(RobolectricTestRunner.class)
@Config(application = GCloudApp.class, shadows = UiScreensTest.ShadowGifViewUtils.class)
public class LegacyBackupJobsTest {

    @BeforeClass
    public static void startServer() {
        LaunchedApp.INSTANCE.start();
    }

    private Application app;
    private ServiceController<RestoreFilesService> restoring;
    private ServiceController<BackupService> backingUp;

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
        Robolectric.setupContentProvider(MessagesProvider.class, "sms");
    }

    /** The restore service ends, as a phone ends it once its work is done (else the next restore finds it still running). */
    @After
    public void endRestore() {
        if (restoring != null) restoring.destroy();
    }

    @Test
    public void backupStoresTheContactsMessagesAndCalendarExports() throws Exception {
        ContentResolver phone = app.getContentResolver();
        contact(phone, "Bea Miller", "+15550101");
        contact(phone, "Carl Jones", "+15550102");
        Uri sms = Uri.parse("content://sms");
        phone.insert(sms, values("address", "+15550101", "body", "See you at noon", "date", 1700000000000L, "type", 1L, "read", 1L, "thread_id", 1L));
        phone.insert(sms, values("address", "+15550102", "body", "Running late", "date", 1700000100000L, "type", 2L, "read", 1L, "thread_id", 2L));
        phone.insert(CalendarContract.Calendars.CONTENT_URI, values("name", "Home", "calendar_displayName", "Home", "account_name", "bea@example.com", "account_type", "LOCAL"));
        phone.insert(CalendarContract.Events.CONTENT_URI, values("calendar_id", 1L, "title", "Dentist", "dtstart", 1700100000000L, "dtend", 1700103600000L, "eventTimezone", "UTC"));
        phone.insert(CalendarContract.Events.CONTENT_URI, values("calendar_id", 1L, "title", "Team lunch", "dtstart", 1700200000000L, "dtend", 1700203600000L, "eventTimezone", "UTC"));
        LegacyAccount.signUp(app, "exports@example.com", "secret123");
        // contacts, messages and calendars chosen in the data selection, as it saves them
        SharedPrefUtil.setBackupContacts(app, true);
        SharedPrefUtil.setBackupSms(app, true);
        SharedPrefUtil.setBackupCalendars(app, true);
        backUp();

        String contacts = backedUp(".contacts"), messages = backedUp(".jsonmessages"), calendars = backedUp(".calendars");
        assertTrue(contacts, contacts.contains("Bea Miller") && contacts.contains("+15550102"));
        assertTrue(messages, messages.contains("See you at noon") && messages.contains("+15550102"));
        assertTrue(calendars, calendars.contains("Dentist") && calendars.contains("Team lunch"));
    }

    @Test
    public void messagesWhoseExportCouldNotBeWrittenAreBackedUpByTheNextBackup() throws Exception {
        app.getContentResolver().insert(Uri.parse("content://sms"), values("address", "+15550101", "body", "See you at noon",
                "date", 1700000000000L, "type", 1L, "read", 1L, "thread_id", 1L));
        LegacyAccount.signUp(app, "unwritten@example.com", "secret123");
        SharedPrefUtil.setBackupSms(app, true);
        File cache = new File(CacheUtil.getCacheDirectory());
        FileUtils.deleteQuietly(cache);
        Files.write(cache.toPath(), new byte[0]); // a file where the cache folder goes: the export can't be written
        backUp();
        cache.delete();
        backUp();
        String messages = backedUp(".jsonmessages");
        assertTrue(messages, messages.contains("See you at noon"));
    }

    @Test
    public void theSchedulersNextStartOfTheServiceStillThereBacksUpTheNewPhoto() throws Exception {
        LegacyAccount.signUp(app, "twice@example.com", "secret123");
        takePhoto("beach.jpg", 0x3366cc);
        SharedPrefUtil.setBackupPhoto(app, true);
        backUp();
        takePhoto("forest.jpg", 0x339933);
        // the scheduler starts the next backup, and Android hands the start to the service it still has
        BackupServiceUtil.startTimelineService(app);
        backingUp.startCommand(0, 2);
        waitFor(() -> !BackupService.isServiceRunning(), 120000);
        assertEquals(2, backedUpPhotos());
    }

    @Test
    public void restoreBringsBackPhotosAndContacts() throws Exception {
        ContentResolver phone = app.getContentResolver();
        contact(phone, "Bea Miller", "+15550101");
        contact(phone, "Carl Jones", "+15550102");
        LegacyAccount.signUp(app, "restore.old@example.com", "secret123");
        File beach = takePhoto("beach.jpg", 0x3366cc), forest = takePhoto("forest.jpg", 0x339933);
        byte[] beachBytes = Files.readAllBytes(beach.toPath());
        SharedPrefUtil.setBackupPhoto(app, true);
        SharedPrefUtil.setBackupContacts(app, true);
        backUp();
        // then the phone lost them
        beach.delete();
        forest.delete();
        for (Uri table : new Uri[]{ContactsContract.Data.CONTENT_URI, ContactsContract.RawContacts.CONTENT_URI, ContactsContract.Contacts.CONTENT_URI}) {
            phone.delete(table, null, null);
        }

        RestoreOrdinaryActivity restore = openRestore();
        ListView rows = restore.findViewById(R.id.listRestore);
        waitFor(() -> row(rows, "1") >= 0);
        rows.performItemClick(null, row(rows, "1"), 0); // its phone memory
        waitFor(() -> row(rows, "1/50") >= 0 && row(rows, "1/10") >= 0);
        rows.getAdapter().getView(row(rows, "1/50"), null, rows).findViewById(R.id.chRestore).performClick(); // photos
        rows.getAdapter().getView(row(rows, "1/10"), null, rows).findViewById(R.id.chRestore).performClick(); // contacts
        restore.findViewById(R.id.btnRestore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick(); // agrees to restore the data
        restoreStarted(restore);

        // the photos are back where they were (a phone's shared storage ignores the case of the path the backup keeps)
        waitFor(() -> onPhone(beach).exists() && onPhone(forest).exists(), 30000);
        assertArrayEquals(beachBytes, Files.readAllBytes(onPhone(beach).toPath()));
        waitFor(() -> contactsData(phone).containsAll(Arrays.asList("Bea Miller", "+15550101", "Carl Jones", "+15550102")), 30000);
    }

    @Test
    public void restoreBringsBackTwoPhotosPickedInTheCameraGrid() throws Exception {
        LegacyAccount.signUp(app, "picks@example.com", "secret123");
        File beach = takePhoto("beach.jpg", 0x3366cc), forest = takePhoto("forest.jpg", 0x339933), sunset = takePhoto("sunset.jpg", 0xcc6633);
        byte[] beachBytes = Files.readAllBytes(beach.toPath()), forestBytes = Files.readAllBytes(forest.toPath());
        SharedPrefUtil.setBackupPhoto(app, true);
        backUp();
        beach.delete();
        forest.delete();
        sunset.delete();

        RestoreOrdinaryActivity restore = openRestore();
        ListView rows = restore.findViewById(R.id.listRestore);
        waitFor(() -> row(rows, "1/50") >= 0);
        rows.performItemClick(null, row(rows, "1/50"), 0); // photos
        GridView grid = restore.findViewById(R.id.stickyGridView);
        waitFor(() -> cell(grid, "DCIM") != null);
        grid.performItemClick(cell(grid, "DCIM"), grid.getPositionForView(cell(grid, "DCIM")), 0); // its grid holds the Camera photos
        waitFor(() -> cell(grid, "forest.jpg") != null);
        cell(grid, "beach.jpg").performLongClick(); // selects it and starts picking
        grid.performItemClick(cell(grid, "forest.jpg"), grid.getPositionForView(cell(grid, "forest.jpg")), 0);
        restore.findViewById(R.id.btnRestore).performClick(); // two small files: no question first
        restoreStarted(restore);

        waitFor(() -> onPhone(beach).exists() && onPhone(forest).exists(), 30000);
        assertArrayEquals(beachBytes, Files.readAllBytes(onPhone(beach).toPath()));
        assertArrayEquals(forestBytes, Files.readAllBytes(onPhone(forest).toPath()));
        assertFalse(onPhone(sunset).exists());
    }

    @Test
    public void deleteFromTheTimelineDetailsRemovesThePhotosFromTheServer() throws Exception {
        LegacyAccount.signUp(app, "delete@example.com", "secret123");
        takePhoto("beach.jpg", 0x3366cc);
        takePhoto("forest.jpg", 0x339933);
        takePhoto("sunset.jpg", 0xcc6633);
        SharedPrefUtil.setBackupPhoto(app, true);
        backUp();
        assertEquals(3, backedUpPhotos());

        // the backup's day on the older dashboard's timeline, opened as its row opens it
        Intent start = new Intent(app, com.obrono.gcloudbackup.DashboardContainerActivity.class).putExtra("from_login", true)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Activity dashboard = Robolectric.buildActivity(com.obrono.gcloudbackup.DashboardContainerActivity.class, start).setup().get();
        ListView timeline = dashboard.findViewById(R.id.main);
        waitFor(() -> timeline.getAdapter() != null && timeline.getAdapter().getCount() > 1);
        timeline.performItemClick(null, 1, 1);
        TimelineDetailsContainerActivity day = Robolectric.buildActivity(TimelineDetailsContainerActivity.class, next(dashboard)).setup().get();
        ListView list = day.findViewById(R.id.timelineDetailsListview);
        waitFor(() -> photo(list, 2) != null && photo(list, 2).getDrawable() != null); // the thumbnails came
        photo(list, 0).performLongClick();
        photo(list, 1).performClick();
        day.mActionMode.getMenu().performIdentifierAction(R.id.delete, 0);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick(); // Yes
        Robolectric.buildService(DeleteFileService.class, started(DeleteFileService.class)).create().startCommand(0, 1);

        waitFor(() -> backedUpPhotos() == 1);
        waitFor(() -> photo(list, 0) != null && photo(list, 1).getVisibility() != View.VISIBLE);
    }

    @Test
    public void backupOfWhatsAppWhoseIconCannotBeReadStoresAllItsMediaAndLeavesNothingPending() throws Exception {
        LegacyAccount.signUp(app, "whatsapp@example.com", "secret123");
        whatsAppWithTwoPhotos(); // chosen while it was installed; since removed, its icon can't be read
        backUp();
        List<String> names = new ArrayList<>();
        for (FileInfo file : backedUp()) names.add(file.getFileName());
        assertTrue(names.toString(), names.containsAll(Arrays.asList("IMG-1.jpg", "IMG-2.jpg")));
        assertEquals("0", G9SharedPreferences.getInstance(app).getPreferences("PendingFile", ""));
    }

    /** Runs a backup of what the data selection chose, from the older dashboard's Start backup, until it has ended. */
    private void backUp() throws Exception {
        BackUpManager.setFolderTypeScanner(app);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent start = new Intent(app, DashboardContainerActivity.class).putExtra("from_login", true)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Robolectric.buildActivity(DashboardContainerActivity.class, start).setup().get().findViewById(R.id.btn_start_backup).performClick();
        backingUp = Robolectric.buildService(BackupService.class, started(BackupService.class)).create().startCommand(0, 1);
        waitFor(() -> !BackupService.isServiceRunning(), 120000);
    }

    /** The restore browser, from its start, its device opened. */
    private RestoreOrdinaryActivity openRestore() throws InterruptedException {
        RestoreOrdinaryActivity restore = Robolectric.buildActivity(RestoreOrdinaryActivity.class,
                new Intent(app, RestoreOrdinaryActivity.class)).setup().get();
        ListView rows = restore.findViewById(R.id.listRestore);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        rows.performItemClick(null, 0, 0); // the device
        return restore;
    }

    /** Runs the restore the browser has started, as its download screen starts it. */
    private void restoreStarted(RestoreOrdinaryActivity restore) throws InterruptedException {
        Robolectric.buildActivity(DownloadActivity.class, next(restore)).setup();
        restoring = Robolectric.buildService(RestoreFilesService.class, started(RestoreFilesService.class)).create().startCommand(0, 1);
    }

    /** This phone's backed-up files, as the restore lists them. */
    private List<FileInfo> backedUp() {
        FileListingManager listing = new FileListingManager(app, DeviceInfoUtil.getMainDeviceId(app));
        listing.sFilePath = "1";
        listing.enumListingFileType = Enumeration.ListingFileType.BulkListing;
        return listing.arListFiles(false);
    }

    private int backedUpPhotos() {
        int photos = 0;
        for (FileInfo file : backedUp()) if (file.getFileName().endsWith(".jpg")) photos++;
        return photos;
    }

    /** The content of the backed-up file whose name ends so, downloaded as the restore downloads it. */
    private String backedUp(String ending) throws Exception {
        for (FileInfo file : backedUp()) {
            if (!file.getFileName().endsWith(ending)) continue;
            file.setDeviceId(DeviceInfoUtil.getMainDeviceId(app));
            String link = new RestoreFilesManager(app, file.getDeviceId()).oGetExpiryDownloadLinks(file).getExpiryLink();
            try (InputStream in = new URL(link).openStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        throw new AssertionError("no " + ending + " on the server");
    }

    /** The intent of the app's next start of this service, once it has started it. */
    private Intent started(Class<?> service) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
                if (i.getComponent() != null && service.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The intent of the activity that from starts next, once it has started it. */
    private static Intent next(Activity from) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The position of the restore list's row of this path, or -1. */
    private static int row(ListView rows, String path) {
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof FileInfo && path.equals(((FileInfo) item).getFilePath())) return i;
        }
        return -1;
    }

    /** The shown cell of the restore grid's file of this name, or null. */
    private static View cell(GridView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object item = grid.getItemAtPosition(grid.getPositionForView(grid.getChildAt(i)));
            if (item instanceof FileInfo && name.equals(((FileInfo) item).getFileName())) return grid.getChildAt(i);
        }
        return null;
    }

    /** The photo at index of the timeline details' photo grid, or null. */
    private static ImageView photo(ListView list, int index) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View photo = list.getChildAt(i).findViewById(new int[]{R.id.photo1, R.id.photo2, R.id.photo3, R.id.photo4}[index]);
            if (photo != null) return (ImageView) photo;
        }
        return null;
    }

    /** WhatsApp chosen in the data selection, as it saves its smart apps, and two photos in its media folder. */
    private void whatsAppWithTwoPhotos() throws Exception {
        File media = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media");
        HashMap<String, SmartApp> chosen = new HashMap<>();
        chosen.put("com.whatsapp", new SmartApp("com.whatsapp", "WhatsApp", new ArrayList<>(Arrays.asList(media.getPath()))));
        new DataStorage(app).vWriteSmartAppsSelectedList(chosen);
        SharedPrefUtil.setBackupSmartApps(app, true);
        for (String name : new String[]{"IMG-1.jpg", "IMG-2.jpg"}) {
            File photo = new File(media, "WhatsApp Images/" + name);
            photo.getParentFile().mkdirs();
            Files.write(photo.toPath(), name.getBytes(StandardCharsets.UTF_8));
        }
    }

    private long mediaId = 100001; // a phone's media ids run high

    /** A photo taken with the phone's camera (a real JPEG), as the media store lists it. */
    private File takePhoto(String name, int rgb) throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        photo.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 480; y++) for (int x = 0; x < 640; x++) image.setRGB(x, y, rgb ^ (x * y));
        ImageIO.write(image, "jpg", photo);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values("_id", mediaId++, "_display_name", name,
                "mime_type", "image/jpeg", "_size", photo.length(), "_data", photo.getAbsolutePath(), "relative_path", "DCIM/Camera/",
                "date_added", photo.lastModified() / 1000, "date_modified", photo.lastModified() / 1000));
        return photo;
    }

    /** The file of this path on the phone, its folders' names matched regardless of case. */
    private static File onPhone(File file) {
        File dir = Environment.getExternalStorageDirectory();
        for (String part : file.getAbsolutePath().substring(dir.getAbsolutePath().length() + 1).split("/")) {
            File next = new File(dir, part);
            for (String name : dir.list() == null ? new String[0] : dir.list()) if (name.equalsIgnoreCase(part)) next = new File(dir, name);
            dir = next;
        }
        return dir;
    }

    /** The phone's messages at content://sms itself (BackupJobsTest's provider keeps one table a path). */
    public static class MessagesProvider extends ContentProvider {
        private final BackupJobsTest.PhoneProvider rows = new BackupJobsTest.PhoneProvider();

        private static Uri table(Uri uri) {
            return uri.buildUpon().path("sms/" + uri.getPath()).build();
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return rows.query(table(uri), p, s, a, o); }
        @Override public Uri insert(Uri uri, ContentValues v) { return rows.insert(table(uri), v); }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return rows.update(table(uri), v, s, a); }
        @Override public int delete(Uri uri, String s, String[] a) { return rows.delete(table(uri), s, a); }
        @Override public String getType(Uri uri) { return null; }
    }

    /** A contact with a name and a phone number, as the contacts provider lists it (as BackupJobsTest adds one). */
    private static void contact(ContentResolver phone, String name, String number) {
        String id = phone.insert(ContactsContract.Contacts.CONTENT_URI, values("display_name", name, "has_phone_number", 1L)).getLastPathSegment();
        phone.insert(ContactsContract.RawContacts.CONTENT_URI, values("_id", id, "contact_id", id, "account_type", "com.google",
                "account_name", "me@example.com", "deleted", 0L, "version", 1L));
        phone.insert(ContactsContract.Data.CONTENT_URI, values("raw_contact_id", id, "contact_id", id, "display_name", name,
                "mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "data1", name));
        phone.insert(ContactsContract.Data.CONTENT_URI, values("raw_contact_id", id, "contact_id", id, "display_name", name,
                "mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", number, "data2", "2"));
    }

    private static List<String> contactsData(ContentResolver phone) {
        List<String> data = new ArrayList<>();
        try (Cursor rows = phone.query(ContactsContract.Data.CONTENT_URI, new String[]{"data1"}, null, null, null)) {
            while (rows.moveToNext()) data.add(rows.getString(0));
        }
        return data;
    }

    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Long) values.put((String) pairs[i], (Long) pairs[i + 1]);
            else values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }
}
