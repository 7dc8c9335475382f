package com.obrono.intelli.managers;

import android.content.Context;
import android.database.Cursor;

import androidx.test.core.app.ApplicationProvider;

import com.obrono.gcloudbackup.LaunchedApp;
import com.obrono.intelli.IntelliAccount;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.entities.UploadStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.DataStorage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The upload rules of a backup run: what reaches the server, in chunks, and what leaves the pending table. */
@RunWith(RobolectricTestRunner.class)
public class UploadHandlerTest {

    private Context app;
    private DBManager db;
    private UploadHandler handler;
    private final ArrayList<String> finished = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        LaunchedApp.INSTANCE.start();
    }

    @Before
    public void setUp() throws Exception {
        Field instance = DBManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);   // a new database for each test's application
        app = ApplicationProvider.getApplicationContext();
        db = DBManager.getInstance(app);
        IntelliAccount.signedIn(app, "up" + System.nanoTime() + "@example.com");
        BackupControlUtil.setBackupStartupMode(app, true);   // "back up now"
        handler = new UploadHandler(Robolectric.buildService(BackupService.class).get(), new UploadStatus() {
            @Override public void onUploadStarted() {}
            @Override public void onUploadFinished() {}
            @Override public void onCategoryUploadStarted(Enumeration.FileType objectType) {}
            @Override public void onCategoryUploadFinished(Enumeration.FileType objectType) {}
            @Override public void onSingleFileUploadStarted(String fileName, Enumeration.FileType objectType, long fileSize) {}
            @Override public void onSingleFileUploadProgress(String fileName, Enumeration.FileType objectType, long bytesUploaded, long totalBytes) {}
            @Override public void onSingleFileUploadFinished(String fileName, Enumeration.FileType objectType, long fileSize) {
                finished.add(fileName);
            }
        }, Enumeration.FileType.NotSet, null);
    }

    /** A photo on the phone of this size, pending upload as the scanner leaves it. */
    private FileInfo pendingPhoto(String name, long size) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
            out.write(name.getBytes());
        }
        FileInfo info = new FileInfo();
        String serverPath = "1/50/dcim/" + name;
        info.setFileName(name);
        info.setFilePath(file.getPath());
        info.setFileParentDirectory(file.getParent());
        info.setFileType(Enumeration.FileType.Photos);
        info.setServerPath(serverPath);
        info.setServerPathBase64(AppUtil.sEncBase64(serverPath));
        info.setFileSize(size);
        info.setLastDateModified(file.lastModified());
        info.setFileGUID("md5");
        info.setFileIDOnServer("");
        info.setDownloadURL("");
        info.setLargeThumbURL("");
        info.setMeduimThumbURL("");
        db.insertPendingUploadFile(new ArrayList<>(Arrays.asList(info)));
        return info;
    }

    private int pendingCount() {
        Cursor pending = db.getUploadPendingFiles();
        int count = pending.getCount();
        pending.close();
        return count;
    }

    @Test
    public void aFileLargerThanAChunkGoesUpWholeAndMovesFromPendingToUploaded() throws Exception {
        FileInfo photo = pendingPhoto("big.jpg", 8388608L + 1000);   // two chunks
        assertTrue(handler.uploadFile(photo));
        assertEquals(2, photo.getCurrentChunkOffset());
        assertEquals(0, pendingCount());
        assertEquals(1, DataStorage.getUploadedFilesCount(app));
        assertEquals(Arrays.asList(photo.getFilePath()), finished);
    }

    @Test
    public void aDuplicateOnTheServerIsUploadedWithoutItsBytesAndAVanishedFileIsDropped() throws Exception {
        FileInfo duplicate = pendingPhoto("dup.jpg", 10);
        duplicate.setDuplicateOnServer(true);
        new File(duplicate.getFilePath()).delete();   // not read: nothing is sent
        assertTrue(handler.uploadFile(duplicate));

        FileInfo vanished = pendingPhoto("gone.jpg", 10);
        new File(vanished.getFilePath()).delete();
        assertTrue(handler.uploadFile(vanished));

        assertEquals(0, pendingCount());
        assertEquals(1, DataStorage.getUploadedFilesCount(app));   // the duplicate only
    }

    @Test
    public void aFileThatCannotBeReadAfterAnUploadedOneIsNotReportedUploaded() throws Exception {
        assertTrue(handler.uploadFile(pendingPhoto("first.jpg", 10)));
        FileInfo unreadable = pendingPhoto("second.jpg", 10);
        File file = new File(unreadable.getFilePath());
        file.delete();
        file.mkdir();   // still there, but no stream opens on it
        assertFalse(handler.uploadFile(unreadable));   // the caller auto-deletes an uploaded file
    }
}
