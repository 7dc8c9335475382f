package com.obrono.Managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import androidx.test.core.app.ApplicationProvider;

import com.obrono.Entity.BackupStatus;
import com.obrono.Entity.G9File;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.LaunchedApp;
import com.obrono.interfaces.UploadDataChangedListener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/** The older backup's chunked upload (5 MiB chunks) to the server replacement, and its resume from the server's offset. */
@RunWith(RobolectricTestRunner.class)
public class UploadManagerTest {
    private static final int CHUNK = 5 * 1024 * 1024;

    @BeforeClass
    public static void startServer() {
        LaunchedApp.INSTANCE.start();
    }

    @Test
    public void aFileGoesUpInChunksAndALaterRunResumesWhereTheServerStopped() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        LegacyAccount.signUp(context, "chunks@example.com", "secret123");
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, "long.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[CHUNK + 1000]);
        }
        G9File g9File = G9File.getMediaG9File(context, file);
        assertEquals(2, g9File.getFileChunk());

        UploadManager first = manager(context, g9File);
        upload(first, file, 0, "");
        assertEquals(Enumeration.ErrorMessage.Success, first.eMessage);
        assertFalse(first.bIsLast);
        String uploadId = first.sUploadID;

        // the run stopped before it stored its progress: it sends the first chunk again, and the server says where it stands
        UploadManager again = manager(context, g9File);
        upload(again, file, 0, uploadId);
        assertEquals(Enumeration.ErrorMessage.MisMatchOffset, again.eMessage);
        assertEquals(CHUNK, again.nCorrectOffset);

        UploadManager later = manager(context, g9File);
        upload(later, file, 1, uploadId);
        assertEquals(Enumeration.ErrorMessage.Success, later.eMessage);
        assertTrue(later.bIsLast);
        G9SharedPreferences preferences = G9SharedPreferences.getInstance(context);
        assertEquals(String.valueOf(CHUNK + 1000), preferences.getPreferences("UserUsedSpace", ""));
        assertEquals("1", preferences.getPreferences("UploadedFile", ""));
    }

    /** The request values UploadHandler.startUpload gives the manager for a file. */
    private static UploadManager manager(Context context, G9File file) throws Exception {
        UploadManager manager = new UploadManager(context, new NoListener());
        String timeStamp = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
        String guid = new G9Utility(context).requestGuid();
        manager.hmUploadSettings = new HashMap<>();
        manager.hmUploadSettings.put("Guid", guid);
        manager.hmUploadSettings.put("Password", GSUtilities.sGetUserPassword(guid,
                G9SharedPreferences.getInstance(context).getPreferences("password", ""), timeStamp));
        manager.hmUploadSettings.put("TimeStamp", timeStamp);
        manager.hmUploadSettings.put("DeviceID", DeviceInfoUtil.getMainDeviceId(context));
        manager.hmUploadSettings.put("FileName", file.getFileNameBase64());
        manager.hmUploadSettings.put("FileSize", String.valueOf(file.getFileLength()));
        manager.hmUploadSettings.put("ModificationDate", String.valueOf(file.getLastDateModified()));
        return manager;
    }

    /** One chunk, with the offset, size and last flag UploadHandler.startUpload works out for it. */
    private static void upload(UploadManager manager, File file, int chunk, String uploadId) {
        boolean last = chunk == 1;
        long size = last ? file.length() - (long) CHUNK * chunk : CHUNK;
        manager.hmUploadSettings.put("isLast", last ? "True" : "False");
        manager.hmUploadSettings.put("ChunkOffset", String.valueOf((long) CHUNK * chunk));
        manager.hmUploadSettings.put("ChunkSize", String.valueOf(size));
        manager.hmUploadSettings.put("UploadID", uploadId);
        manager.vUploadFileAtPath("-1", file.getAbsolutePath(), chunk, size, file.length(), Enumeration.FolderType.values()[0]);
    }

    private static final class NoListener implements UploadDataChangedListener {
        @Override public void OnStatusChanged(BackupStatus status) { }
        @Override public void OnScanningCountChanged(Enumeration.FolderType type, int scanCount) { }
        @Override public void OnTotalUploadSizeChanged(Enumeration.FolderType type, long totalUploadSize) { }
        @Override public void OnUploadingCountChanged(Enumeration.FolderType type, int uploadCount, long fileSize) { }
        @Override public void OnUploadingCurrentFileSizeChanged(Enumeration.FolderType type, long uploadedSize) { }
        @Override public void OnDataTypeStatusChanged(Enumeration.FolderType type, BackupStatus status) { }
    }
}
