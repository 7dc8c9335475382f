/*
 * Android started service that, on each start command, stops any running transcoding and the
 * PhotosObserver upload thread, opens the database, starts the UploadHandler backup on a new
 * thread, registers for GCM and sends pending transactions. Between onCreate and onDestroy it is
 * subscribed to the Otto bus and forwards cancel-upload and location events to the current
 * UploadHandler. The upload thread, the handler and the scanner flag are static, so every instance
 * and every caller of the static accessors shares them. onDestroy kills transcoding, clears the
 * scanning flags, drops the connection and handler, and interrupts the upload thread.
 */
package com.obrono.GService;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.UploadHandler;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.CheckAppVersion;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.PhotosObserver;
import com.obrono.Utility.PendingTransactions;
import com.obrono.gcm.GCM;
import com.obrono.timeline.BusProvider;
import com.obrono.timeline.CancelUploadFilesEvent;
import com.obrono.timeline.LocationSetEvent;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class TimelineService extends Service
{
    private G9Log oG9Log;
    private DataStorage oDataStorage;
    private PendingTransactions oPendingTransactions;
    private UserManager oUserManager;
    private G9Utility oUtility;
    private static G9SharedPreferences oSharedPreferences;

    /**
     * Holds the most recent upload thread; vManageUpload replaces it on each start and vStopThread
     * clears it.
     */
    private static volatile Thread tThread;

    /**
     * Assigned from the upload thread, so it can still be null when events arrive; the event
     * handlers check for that.
     */
    private static UploadHandler oUploadHandler;

    @Override
    public void onCreate()
    {
        super.onCreate();

        oDataStorage = new DataStorage(this);
        oSharedPreferences = G9SharedPreferences.getInstance(this);
        oUtility = new G9Utility(this);
        oG9Log = new G9Log();

        oG9Log.PrepareLogSession(getClass());
        oG9Log.Log("TimeLineService::onCreate");

        oPendingTransactions = new PendingTransactions(this);
        // Registered once per instance, here and not in handleStart, which runs on every start;
        // onDestroy unregisters once.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();

    }

    // methods to handle events
    @Subscribe
    public void vRemoveFilesFromUploadStore(CancelUploadFilesEvent event)
    {
        if (oUploadHandler != null)
            oUploadHandler.vRemoveFilesFromUploadStore(event);
    }

    @Subscribe
    public void vLocationReceived(LocationSetEvent event)
    {
        if (oUploadHandler != null)
            oUploadHandler.vLocationReceived(event);
    }

    @Override
    public void onDestroy()
    {
        oG9Log.Log("TimeLineService::onDestroy:: start");
        Log.d("TimelineService", "onDestroy:: start");

        // Transcoding is killed first and the bus unregistered next, so no further events reach
        // the handler while it is torn down.
        oUtility.KillTranscodingProcesses();

        BusProvider.getInstance().unregister(this);
        TimelineService.setScannerIsRunning(false, this);
        oSharedPreferences.SetBooleanPreferences("scanning_files", false);

        try
        {
            // Any failure here, including a handler that was never created, is logged so that
            // teardown continues.
            oUploadHandler.killConnection();
        }
        catch (Exception e)
        {
            oG9Log.Log("TimeLineService::onDestroy:: Exception = " + oUtility.getErrorMessage(getClass(), e));
        }

        // The static handler is cleared only while it still holds an upload manager.
        if (oUploadHandler != null)
        {
            if (oUploadHandler.oUploadManager != null)
            {
                oUploadHandler.oUploadManager = null;
                oUploadHandler = null;
            }
        }
        vStopThread();

        super.onDestroy();
    }

    /**
     * Nulls the shared field before interrupting, so a later check sees no thread. interrupt only
     * sets the thread's flag and does not wait for it to end.
     */
    public synchronized void vStopThread()
    {
        if (tThread != null)
        {
            Thread moribund = tThread;
            tThread = null;
            moribund.interrupt();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int nStartId)
    {
        // Set before any work starts and cleared only in onDestroy.
        TimelineService.setScannerIsRunning(true, this);

        handleStart(intent, nStartId);

        // START_STICKY lets the system recreate the service after it is killed, possibly with a
        // null intent; handleStart never reads the intent.
        return START_STICKY;
    }

    private void handleStart(Intent intent, int nStartId)
    {

        Log.d("TimelineService", "handleStart ::Start");

        oG9Log.Log("TimelineService:: handleStart ::Start");

        // Clears leftover transcoding and the PhotosObserver upload thread before a new backup
        // starts; an interrupt while waiting for that thread is ignored.
        oUtility.KillTranscodingProcesses();
        try
        {
            PhotosObserver.vKillUploadThread(false);
        }
        catch (InterruptedException e)
        {
        }

        // Opened before the steps below; vSendPendingTransactions reads its bonus-space map
        // through this instance.
        oDataStorage.vOpenDBConnection();
        vManageUpload();
        vCheckGCM();
        vSendPendingTransactions();

    }

    public void vManageUpload()
    {
        // Each call starts a new thread and overwrites tThread without interrupting the previous
        // one.
        tThread = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                oUploadHandler = new UploadHandler(TimelineService.this);
                oUploadHandler.startBackUp();
            }
        });
        tThread.start();
    }

    public void vCheckGCM()
    {
        // The update check's result decides whether the GCM token is sent again.
        Boolean bNeedSendGcmTocken = CheckAppVersion.getInstance(this).checkIfUpdate(false);
        GCM oGcm = new GCM(this);
        oGcm.vRegister(bNeedSendGcmTocken);
    }

    public void vSendPendingTransactions()
    {
        oUserManager = new UserManager(this);
        final HashMap<Integer, Integer> hItemMoreSpace = oDataStorage.sReadMoreSpaceItemHash();
        // Only entries whose value is 2 trigger a bonus space update; each one runs on its own
        // thread.
        if (hItemMoreSpace.containsValue(2))
        {
            Set<Integer> keys = hItemMoreSpace.keySet();
            Iterator<Integer> i = keys.iterator();
            while (i.hasNext())
            {
                final int key = i.next();
                // Key and value are copied into finals so that each bonus thread captures its own
                // key.
                final int value = hItemMoreSpace.get(key);
                if (value == 2)
                {
                    Thread tBonusThread = new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                oUserManager.UpdateBonusSpace(key);
                            }
                            catch (CustomExceptions e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                    tBonusThread.start();
                }
            }
        }
        // Runs on the calling thread right after the bonus threads start, without waiting for
        // them.
        oPendingTransactions.HandlePendingTransactions();
    }

    /**
     * Volatile, so a write from onStartCommand or onDestroy is seen by callers on other threads.
     */
    static public volatile boolean bScannerIsRunning = false;

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returns null, so the service cannot be bound and runs only through start commands.
        return null;
    }

    /**
     * Checks if the scanner is running
     * @return true if the scanner is running false if not
     */
    public static boolean isScannerIsRunning(Context mContext)
    {
        return bScannerIsRunning;
    }

    /**
     * Set scanner state
     * @param bIsRunning A boolean value
     */
    public static void setScannerIsRunning(boolean bIsRunning, Context mContext)
    {
        bScannerIsRunning = bIsRunning;
    }

}
