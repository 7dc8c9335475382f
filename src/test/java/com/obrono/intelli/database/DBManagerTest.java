package com.obrono.intelli.database;

import android.content.Context;
import android.database.Cursor;

import androidx.test.core.app.ApplicationProvider;

import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The rules the backup rests on: what is pending once, what counts as uploaded already. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    private DBManager db;

    @Before
    public void setUp() throws Exception {
        Field instance = DBManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);   // a new database for each test's application
        db = DBManager.getInstance(ApplicationProvider.<Context>getApplicationContext());
    }

    private static FileInfo photo(String path, long size, long modified) {
        FileInfo info = new FileInfo();
        String serverPath = "1/50" + path.toLowerCase();
        info.setFileName(path.substring(path.lastIndexOf('/') + 1));
        info.setFilePath("/sdcard" + path);
        info.setFileParentDirectory("/sdcard" + path.substring(0, path.lastIndexOf('/')));
        info.setFileType(Enumeration.FileType.Photos);
        info.setServerPath(serverPath);
        info.setServerPathBase64(AppUtil.sEncBase64(serverPath));
        info.setFileSize(size);
        info.setLastDateModified(modified);
        info.setFileGUID("md5");
        info.setFileIDOnServer("");
        info.setDownloadURL("");
        info.setLargeThumbURL("");
        info.setMeduimThumbURL("");
        return info;
    }

    @Test
    public void aFileIsPendingOnceWhateverTheScansFindAgain() {
        db.insertPendingUploadFile(new ArrayList<>(Arrays.asList(photo("/DCIM/a.jpg", 10, 1), photo("/DCIM/a.jpg", 10, 1))));
        db.insertPendingUploadFile(new ArrayList<>(Arrays.asList(photo("/DCIM/a.jpg", 10, 1), photo("/DCIM/b.jpg", 20, 2))));
        Cursor pending = db.getUploadPendingFiles();
        assertEquals(2, pending.getCount());
        pending.close();
    }

    @Test
    public void anUploadedFileIsNotUploadedAgainUnlessItsDateOrSizeChanged() {
        db.addFileToUploadedTable(photo("/DCIM/a.jpg", 10, 1));
        assertNull(db.checkFileInfoAndModifyIfRequired(photo("/DCIM/a.jpg", 10, 1)));
        assertEquals("1/50/dcim/a(1).jpg", db.checkFileInfoAndModifyIfRequired(photo("/DCIM/a.jpg", 10, 5)).getServerPath());
        FileInfo newFile = photo("/DCIM/new.jpg", 10, 1);
        assertSame(newFile, db.checkFileInfoAndModifyIfRequired(newFile));
    }

    @Test
    public void aChangedPhotoGoesUpBesideTheOldOneUnderTheNextNumber() {
        db.addFileToUploadedTable(photo("/DCIM/a.jpg", 10, 1));
        FileInfo changed = db.checkFileInfoAndModifyIfRequired(photo("/DCIM/a.jpg", 20, 2));
        assertEquals("1/50/dcim/a(1).jpg", changed.getServerPath());
        assertEquals("a(1).jpg", changed.getFileName());
    }

    @Test
    public void aPhotoWithCapitalsInItsNameChangedTwiceGoesUpUnderTheNextNumberEachTime() {
        db.addFileToUploadedTable(photo("/DCIM/IMG.jpg", 10, 1));
        db.addFileToUploadedTable(db.checkFileInfoAndModifyIfRequired(photo("/DCIM/IMG.jpg", 20, 2)));
        assertEquals("1/50/dcim/img(2).jpg", db.checkFileInfoAndModifyIfRequired(photo("/DCIM/IMG.jpg", 30, 3)).getServerPath());
    }
}
