/*
 * Controls instant backup of new media: a MediaStore content observer for external images and
 * videos, and the service that does the backup. The observer is static, so every instance
 * registers and unregisters the same object. isMediaObserverDisabled is set true in the
 * constructor. While it is true, vInitiatePhotoesObserver tears everything down and
 * vStartPhotoesObserver does nothing.
 */
package com.obrono.Utility;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;

import java.util.Date;

public class InstantBackupManager {
    /**
     * Created by the first instance and then reused for the life of the class.
     */
    private static MediaObserver instUploadMedaiObserver;
    boolean isMediaObserverDisabled;
    private Context mContext;

    private com.obrono.Utility.DataStorage oDataStorage;

    public InstantBackupManager(Context contex) {
        mContext = contex;
        oDataStorage = new DataStorage(mContext);

        // The field is package-visible, so other code in this package can change it after
        // construction.
        isMediaObserverDisabled =  true;

        if (instUploadMedaiObserver == null) {
            instUploadMedaiObserver = new MediaObserver(mContext);
        }
    }

    public void vInitiatePhotoesObserver(boolean startUndetected) {
        if (isMediaObserverDisabled) {
            closePhotoesObserver();
        } else {
            try
            {
                Intent intent;
                Log.d("INSTANT", "MediaObserver ...  try to start  InstantBackupService service ");
                // The service is started only when the running-service check for this class name
                // fails, so repeated calls do not restart it.
                if (!GSUtilities.bIsServiceRunning(mContext, "com.obrono.Utility.PhotosObserver$InstantBackupService")) {
                    // Stored in seconds. For example, 12,345,000 ms is written as 12,345.
                    oDataStorage.vWriteInstantServiceStartTime((new Date().getTime() / 1000));
                    intent = new Intent(mContext, MediaObserver.InstantBackupService.class);
                    intent.putExtra(MediaObserver.InstantBackupService.EXTRA_START_UNDETECTED, startUndetected);
                    mContext.startService(intent);
                }
                Log.d("INSTANT", "PhotosObserver ...  Success to start  InstantBackupService service ");
            }
            catch (Exception ex)
            {
                Log.d("INSTANT", "PhotosObserver ...  failed  to start  InstantBackupService service  .. ex: " + ex.getMessage());
            }
        }
    }
    public void vStartPhotoesObserver() {
        if (!isMediaObserverDisabled) {
            //start listen to images ...
            try {
                // Unregistering first keeps a repeated start from registering the observer twice.
                // A failure here, such as when it was never registered, is only logged.
                mContext.getContentResolver().unregisterContentObserver(instUploadMedaiObserver);
                Log.d("INSTANT", "unregistered content observer");
            }catch (Exception ex){
                Log.d("INSTANT", "unregistered content observer Excpetion ... " + ex.getMessage());
            }
            // Registered for both video and image URIs with descendant notifications off.
            mContext.getContentResolver().registerContentObserver(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, instUploadMedaiObserver);
            mContext.getContentResolver().registerContentObserver(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, instUploadMedaiObserver);
            Log.d("INSTANT", "registered content observer");
        }
    }
    public void closePhotoesObserver()
    {
        try {
            // Resets the last seen image and video ids to 0 before stopping.
            oDataStorage.vWriteLastImageCapturedID(0);
            oDataStorage.vWriteLastVideoCapturedID(0);

            mContext.getContentResolver().unregisterContentObserver(instUploadMedaiObserver);
            Log.d("INSTANT", "unregistered content observer");
            Intent intent = new Intent(mContext, MediaObserver.InstantBackupService.class);
            // stopService returns true only when a running service was stopped.
            boolean bStopped = mContext.stopService(intent);
            if (bStopped) {
                Log.d("INSTANT", "strop InstantBackupService");
            }
        }
        catch (Exception ex){
            Log.d("INSTANT", "closePhotoesObserver ... Ex.message " + ex.getMessage());
            ex.printStackTrace();
        }
    }
}
