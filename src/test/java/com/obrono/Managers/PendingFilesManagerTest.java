package com.obrono.Managers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import androidx.test.core.app.ApplicationProvider;

import com.obrono.Entity.G9File;
import com.obrono.GService.BackupService;
import com.obrono.Utility.DataStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/** The older backup's choice of the scanned photos to upload, against those already uploaded. */
@RunWith(RobolectricTestRunner.class)
public class PendingFilesManagerTest {

    @After
    public void stopService() {
        BackupService.setServiceRunning(false);
    }

    @Test
    public void newAndChangedFilesAreQueuedUnchangedAndEmptyOnesSkipped() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File fresh = write(dir, "fresh.jpg", 10);
        File same = write(dir, "same.jpg", 10);
        File renamedDate = write(dir, "touched.jpg", 10);
        File edited = write(dir, "edited.jpg", 10);
        File empty = write(dir, "empty.jpg", 0);

        HashMap<String, G9File> uploaded = new HashMap<>();
        G9File sameUploaded = G9File.getMediaG9File(context, same);
        uploaded.put(sameUploaded.getFileNameBase64(), sameUploaded);
        G9File touchedUploaded = G9File.getMediaG9File(context, renamedDate); // only its date differs
        touchedUploaded.setLastDateModified("1");
        uploaded.put(touchedUploaded.getFileNameBase64(), touchedUploaded);
        G9File editedUploaded = G9File.getMediaG9File(context, edited); // date and size differ
        editedUploaded.setLastDateModified("1");
        editedUploaded.setFileLength(3);
        uploaded.put(editedUploaded.getFileNameBase64(), editedUploaded);

        BackupService.setServiceRunning(true);
        PendingFilesManager manager = new PendingFilesManager(context, null);
        manager.start();
        manager.setMapUploadedFile(uploaded);
        for (File file : new File[]{fresh, same, renamedDate, edited, empty}) {
            manager.addMediaFile(G9File.getMediaG9File(context, file));
        }
        manager.finish();

        DataStorage storage = new DataStorage(context);
        storage.openDBConnection();
        assertEquals(new HashSet<>(Arrays.asList(G9File.getMediaG9File(context, fresh).getFileNameBase64(),
                        editedUploaded.getFileNameBase64())),
                storage.readUploadStore().keySet());
    }

    private static File write(File dir, String name, int size) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }
}
