/*
 * Watches the external images media store and turns newly added photos into upload entries.
 * onChange reads the newest row and queues its path; onStartCommand also catches up rows added
 * since the last recorded media ID, or since the service start time on a first run. vExcuteEvent
 * drains the queue on a worker thread: it waits for each file to be non-empty and adds it to
 * STOREDB if neither STOREDB nor UPLOADEDFILES knows it. It records the file's media ID and starts
 * an upload thread once about 30 s have accumulated, deferring while the timeline scanner runs.
 * All state is static and shared by observer, service and worker threads, and
 * InstantBackupService.onCreate creates the queue, storage, preferences and log the other methods
 * use.
 */
package com.obrono.Utility;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;

import com.obrono.Entity.G9File;
import com.obrono.Entity.UploadHandler;
import com.obrono.GService.TimelineService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PhotosObserver extends ContentObserver {

	/**
	 * Snapshot of one media store row: path, MIME type, size in bytes and media ID.
	 */
	private class Media {

		private String file;
		private String type;
		private long Size;
		private long  ID;

		public Media(String file, String type, long Size, long ID) {

			this.file = file;
			this.type = type;
			this.Size = Size;
			this.ID = ID;

		}

	}
	static DataStorage oDataStorage = null;
	static String sExternalSDCardpath = "";
	static String sInternalSdCardPath = "";
	/**
	 * Created in InstantBackupService.onCreate; before that it is null, and onChange's use of it
	 * throws a NullPointerException that the generic catch logs.
	 */
	private static BlockingQueue<String> queue = null;
	static Context mContext;
	/**
	 * Maps each queued path to its media ID so vExcuteEvent can record the ID after polling the
	 * path; every access synchronizes on this map.
	 */
	public static HashMap<String, Long> mapPhotos = new HashMap<String, Long>();
	/**
	 * True from the moment an upload thread is started until vManageInstantUpload returns or an
	 * instant kill clears it.
	 */
	public static boolean bIsInstantebackupRunning = false;
	static UploadHandler oUploadHandler;
	static Thread oUploadThread = null;
	static G9Log oG9Log;
	private static G9SharedPreferences oSharedPreferences = null;

	public PhotosObserver(Context context) {
		// With a null Handler, onChange is not posted to a looper and runs on the thread that
		// delivers the notification.
		super(null);
		mContext = context;
	}

	@Override
	public boolean deliverSelfNotifications() {
		return true;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// Self-caused changes are ignored here, even though deliverSelfNotifications asks to
		// receive them.
		if (selfChange == false) {

			// Only the newest row by DATE_ADDED is read, so one notification queues at most one
			// path.
			Media media = oReadFromMediaStore(
					mContext,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			// no image left in the media store (e.g. after a deletion)
			if (media == null)
				return;

			Log.d("INSTANT", "detected picture : " + media.file
					+ " : length ::: " + media.Size);

			try {

				// The contains check keeps a path from waiting in the queue twice; once the worker
				// polls it, the same path can be queued again.
				if (queue.contains(media.file) == false) {
					synchronized (mapPhotos) {
						// The ID goes into the map before the path goes into the queue, so the
						// worker never polls a path whose ID is not yet stored.
						mapPhotos.put(media.file, media.ID);
					}
					queue.put(media.file);
				}

			} catch (InterruptedException e) {
				if (oG9Log != null)
					oG9Log.Log("INSTANT ... InstantBackupService ... onChange ... Ex: "
							+ e.getMessage());
			} catch (Exception ex) {
                if (oG9Log != null)
                    oG9Log.Log("INSTANT ... InstantBackupService ... onChange ... Ex: "
                            + ex.getMessage());
            }
		}
	}

	/**
	 * A null projection returns all columns; sorting by DATE_ADDED descending makes the first row
	 * the newest, and an empty result yields null.
	 */
	private Media oReadFromMediaStore(Context context, Uri uri) {

		Cursor cursor = context.getContentResolver().query(uri, null, null,
				null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
		Media media = null;
		if (cursor.moveToNext()) {
			int dataColumn = cursor
					.getColumnIndexOrThrow(MediaColumns.DATA);
			String filePath = cursor.getString(dataColumn);

			int mimeTypeColumn = cursor
					.getColumnIndexOrThrow(MediaColumns.MIME_TYPE);
			String mimeType = cursor.getString(mimeTypeColumn);

			int SizeCloumn = cursor
					.getColumnIndexOrThrow(MediaColumns.SIZE);
			long Size = cursor.getLong(SizeCloumn);

			int IDCloumn = cursor
					.getColumnIndexOrThrow(MediaColumns._ID);
			long ID = cursor.getLong(IDCloumn);

			media = new Media(filePath, mimeType, Size, ID);
		}
		cursor.close();
		return media;
	}

	/**
	 * Catch-up scan for photos added while no change was observed; every row found is queued with
	 * the same duplicate check and ID mapping as onChange.
	 */
	private static void vFilleUnDetectedMediaStoreFiles(Context context, Uri uri) {

		try {

			Cursor cursor;
			long nLastID = 0L;

			nLastID = oDataStorage.nReadLastImageCapturedID();

			Log.d("INSTANT", "InstantBackupService ...  nLastID ::: " + nLastID);
            if (oG9Log != null)
                oG9Log.Log("INSTANT ... InstantBackupService ...  nLastID ::: "
                        + nLastID);

			// A last ID of 0 means none was recorded yet, so rows are chosen by the service's
			// first start time instead; a start time of 0 or less queues nothing.
			if (nLastID == 0) // first run ever
			{

				long lServiceFirstStartTime = 0L;

				lServiceFirstStartTime = oDataStorage
						.nReadInstantServiceStartTime();
				if (lServiceFirstStartTime <= 0)
					return;
				cursor = context.getContentResolver()
						.query(uri,
								null,
								android.provider.MediaStore.Images.ImageColumns.DATE_ADDED
										+ " > " + lServiceFirstStartTime, null,
								null);

			} else

			{

				// Selects rows whose _ID is above the last recorded one, for example every ID from
				// 101 up when 100 was recorded.
				cursor = context.getContentResolver().query(uri,
						null,
						android.provider.MediaStore.Images.ImageColumns._ID + " > " + nLastID,
						null, null);
			}

			while (cursor.moveToNext()) {

				int dataColumn = cursor
						.getColumnIndexOrThrow(MediaColumns.DATA);
				String filePath = cursor.getString(dataColumn);

				int IDCloumn = cursor
						.getColumnIndexOrThrow(MediaColumns._ID);
				long ID = cursor.getLong(IDCloumn);

				try {
					if (queue.contains(filePath) == false) {
						synchronized (mapPhotos) {
							mapPhotos.put(filePath, ID);
						}
						queue.put(filePath);

						Log.d("INSTANT", "InstantBackupService ...  Adding to Queue"+" ::: "
								+ filePath);
                        if (oG9Log != null)
                            oG9Log.Log("INSTANT ... InstantBackupService ...  Adding to Queue"
                                    + " ::: " + filePath);
					}

				} catch (InterruptedException e) {
					if (oG9Log != null)
						oG9Log.Log("INSTANT ... InstantBackupService ... vFilleUnDetectedMediaStoreFiles ... Ex: "
								+ e.getMessage());
				}

			}
			cursor.close();

		} catch (Exception ex) {
			if (oG9Log != null)
				oG9Log.Log("INSTANT ... vFilleUnDetectedMediaStoreFiles ... Ex: "
						+ ex.getMessage());
		}

	}

	/**
	 * Runs while ENABLE_INSTANTBACKUP stays true, rereading it each pass; each pass sleeps 3 s and
	 * polls at most one path, so the queue drains at about one file every 3 seconds.
	 */
	static void vExcuteEvent() throws InterruptedException {

		G9File oFile;

		// Starting at 30000 lets the first processed file trigger an upload: after one pass the
		// value is 33000.
		long lSleepTime = 30000;
		boolean bScheduledBackupStarted = false;

		while (oSharedPreferences.GetBooleanPreferences(
				G9Constant.ENABLE_INSTANTBACKUP, false)) {

			try {
				Thread.sleep(3000);
				lSleepTime += 3000;

				String sFile = queue.poll();

				// A deferred upload starts here as soon as the scanner stops, checked on every
				// pass even when the queue is empty.
				if (bScheduledBackupStarted && !TimelineService.isScannerIsRunning(mContext)) {

					vInitiateInstantUpload();
					bScheduledBackupStarted = false;

				}

				if (sFile != null) {

					// update total number of pending files in queue and
					// waiting to be uploaded
					int nCurrenPending = Integer
							.parseInt(
									oSharedPreferences
											.GetStringPreferences(
													G9Constant.PENDING_FILE,
													"0"));

					oSharedPreferences.SetStringPreferences(
							G9Constant.PENDING_FILE,
							String.valueOf(nCurrenPending + 1));

					// find out on which storage the file was written, wait
					// until it is no longer zero bytes and add it to DB if
					// it is not known there yet, so the uploader picks it up
					String sStoragePath = "";
					boolean bIsenternal = false;

					// Matching is by substring and the internal path is tested first; a path on
					// neither storage is dropped with its map entry left in place.
					if (sFile.contains(sInternalSdCardPath)) {

						sStoragePath = G9Constant.INTERNAL_STORAGE_PATH;
						bIsenternal = true;
					} else if (sFile.contains(sExternalSDCardpath)) {

						sStoragePath = G9Constant.EXTERNAL_STROAGE_PATH;
						bIsenternal = false;

					} else {
						continue;
					}

					G9File oFileTest = new G9File(new java.io.File(sFile),
							String.format("/%1$s/%2$s", sStoragePath,
									G9Constant.PHOTO_PATH), bIsenternal,
							sExternalSDCardpath, sInternalSdCardPath);

					// Polls every 100 ms for up to 100 steps; a file that gains bytes after 2.3 s
					// leaves 2300 here and goes on, while one still empty at 10000 is abandoned.
					long lTestSleepTime = 0L;
					// Wee need to be sure that file is coppied to the
					// destination
					while (oFileTest.length() == 0L) {

						try {

							Thread.sleep(100);
							lTestSleepTime += 100;

							if (lTestSleepTime == 10000) { // we failed to test
															// in 10 seconds ,
															// abandon
								break;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}

					// An abandoned path is not queued again, so its photo is not added by this
					// pass.
					if (lTestSleepTime == 10000) { // we failed to test in 10
													// seconds , abandon
						Log.d("INSTANT", "File  Path :" + oFileTest.getAbsolutePath()
								+ " length ::: " + oFileTest.length());
                        if (oG9Log != null)
                            oG9Log.Log("INSTANT ... File  Path :" + oFileTest.getAbsolutePath()
                                    + " length ::: " + oFileTest.length());

						continue;
					}

					else {
						// origin file , add it to DB so the uploader
						// handles it
						oFile = new G9File(new java.io.File(sFile),
								String.format("/%1$s/%2$s", sStoragePath,
										G9Constant.PHOTO_PATH), bIsenternal,
								sExternalSDCardpath, sInternalSdCardPath);

						if (oFile.exists()) {

							// add to oStoreDB and update persistnet last image
							// sent
							if (oDataStorage.oGetFileInfoFromDB(oFile
																	.getFileNameBase64(),
															DataBaseHandler.TableType.STOREDB) == null
									&& oDataStorage.oGetFileInfoFromDB(oFile
											.getFileNameBase64(),
											DataBaseHandler.TableType.UPLOADEDFILES) == null) {
								oDataStorage.vAddItem(oFile,
										DataBaseHandler.TableType.STOREDB, 0);
							}

							// The recorded ID drives the next catch-up query and is written even
							// when the file was already known.
							synchronized (mapPhotos) {
								oDataStorage
										.vWriteLastImageCapturedID(mapPhotos
												.get(sFile));
							}
						}
						synchronized (mapPhotos) {
							mapPhotos.remove(sFile);
						}

						Log.d("INSTANT", "detected G9File Path :" + oFile.getAbsolutePath()
								+ " length ::: " + oFile.length());
                        if (oG9Log != null)
                            oG9Log.Log("INSTANT ... detected G9File Path :"
                                    + oFile.getAbsolutePath() + " length ::: "
                                    + oFile.length());

						// Uploads start at most once per accumulated 30 s of passes; lSleepTime is
						// reset only when an upload is actually started here.
						if (lSleepTime >= 30000) { // give 30 seconds

							if (TimelineService.isScannerIsRunning(mContext)) // scanner is
																	// running ,
																	// start the
																	// upload once
																	// it is done
							{
								bScheduledBackupStarted = true;
                                if (oG9Log != null) {
                                    oG9Log.Log("INSTANT ...  ExcuteEvent ....  TimelineService.isScannerIsRunning(mContext) == true ...  continue  ");
                                }
								// Skipping here leaves lSleepTime unreset, and the flag set above
								// makes the check at the top of the loop start the upload once the
								// scanner stops.
								continue;
							}

							bScheduledBackupStarted = false;
							vInitiateInstantUpload();
							lSleepTime = 0;

						}

					}
				}

			} catch (Exception ex) {

				if (oG9Log != null)
					oG9Log.Log("INSTANT ...  Exception on vExceuteEvent E.Message "
                            + ex.getMessage());
			}

		}

	}

	
	/**
	 * Creates the UploadHandler on first use and starts a new upload thread only when the handler
	 * allows it and USER_STOP is not set; each start replaces the stored thread reference.
	 */
	private static void vInitiateInstantUpload() {

        if (oG9Log != null) {
            oG9Log.Log("INSTANT ...  BEGIN vInitiateInstantUpload");
        }

		if (oUploadHandler == null) {
			oUploadHandler = new UploadHandler(mContext);
		}
		
		if (oUploadHandler.bshouldStartInstantUploadThread() && !oSharedPreferences.GetBooleanPreferences(G9Constant.USER_STOP, false)) {

			bIsInstantebackupRunning = true;
			UploadHandler.bterminateInstantUpload = false;
			oUploadThread = new Thread(new Runnable() {
				public void run() {
					oUploadHandler.vManageInstantUpload();
					bIsInstantebackupRunning = false;
				}
			});
			oUploadThread.start();
		}
	}

	/**
	 * An instant kill sets the terminate flag and interrupts without waiting; otherwise the caller
	 * blocks in join until the thread ends. Either way the thread reference is cleared.
	 */
	public static void vKillUploadThread(boolean bInstantKill)
			throws InterruptedException {

		if (oUploadThread != null) {

			if (oG9Log != null)
				oG9Log.Log("INSTANT ...  START waiting for  oUploadThread to exit  .... ");
			
			if (bInstantKill) {
				UploadHandler.bterminateInstantUpload = true;
				oUploadThread.interrupt();
				bIsInstantebackupRunning = false;
			} else
				oUploadThread.join();

			oUploadThread = null;

			if (oG9Log != null)
				oG9Log.Log("INSTANT ...  END waiting for  oUploadThread to exit  .... ");
		}

	}

	public static class InstantBackupService extends Service {

		@Override
		public IBinder onBind(Intent intent) {
			// Returning null means the service can only be started, not bound.
			return null;
		}

		@Override
		public void onCreate() {

			super.onCreate();

			InstantBackupManager oInstManager = new InstantBackupManager(
					getApplicationContext());
			oInstManager.vStartPhotoesObserver();

			oDataStorage = new DataStorage(getApplicationContext());
			oDataStorage.vOpenDBConnection();

			oSharedPreferences = new G9SharedPreferences(
					getApplicationContext());

			oG9Log = new G9Log();
			oG9Log.PrepareLogSession(PhotosObserver.class);

			ArrayList<String> MountsPaths = GSUtilities.GetStoragePaths();

			// GetStoragePaths must return at least two entries: index 0 is used as internal
			// storage and index 1 as external.
			sInternalSdCardPath = MountsPaths.get(0);
			sExternalSDCardpath = MountsPaths.get(1);

			// Each onCreate installs a fresh, unbounded queue, replacing any earlier one.
			queue = new LinkedBlockingQueue<String>();

		}

		@Override
		public int onStartCommand(Intent intent, int flags, int nStartId) {

			// should we open instant backup service ?
			if (oSharedPreferences.GetBooleanPreferences(
					G9Constant.BACKUP_PHOTO, false) == false) {

				InstantBackupManager oInstManager = new InstantBackupManager(
						getApplicationContext());
				oInstManager.closePhotoesObserver();

			} else {

                if (oG9Log != null) {

                    oG9Log.Log("INSTANT ...  InstantBackupService ...  Handle Intent");
                }

				// Each start command with backup on launches another thread running vExcuteEvent
				// over the same shared queue.
				Thread tThread = new Thread(new Runnable() {
					public void run() {
						try {
							vExcuteEvent();
						} catch (InterruptedException e) {
							if (oG9Log != null)
								oG9Log.Log("INSTANT ...  InstantBackupService ... onStartCommand ... Ex: "
										+ e.getMessage());
						}
					}
				});

				tThread.start();

				// The catch-up scan runs on the thread calling onStartCommand, after the worker is
				// started so queued paths are polled right away.
				vFilleUnDetectedMediaStoreFiles(
						mContext,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			}

			// START_STICKY asks the system to recreate the service after it is killed and call
			// onStartCommand again, possibly with a null intent.
			return START_STICKY;

		}

		@Override
		public void onDestroy() {
			Log.d("InstantBackupService", "onDestroy");

			super.onDestroy();
		}

		@Override
		public void onLowMemory() {

			Log.d("InstantBackupService", "onLowMemory");
			super.onLowMemory();
		}

	}

}
