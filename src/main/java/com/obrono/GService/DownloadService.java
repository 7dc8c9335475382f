/*
 * Builds the list of backed-up files to restore for one device and hands it to
 * RestoreFilesService, then turns that service's progress messages into notifications.
 * onStartCommand chooses a path. When the restoration type is not NONE, a CustomAsyncTask
 * (tThread2) first builds and stores a list from local database entries. It then starts the
 * listing thread (tThread). Otherwise the listing thread starts directly. That thread reads the
 * stored restore list, expands folder entries through paged remote listings into alRestoreList,
 * and starts RestoreFilesService with a Messenger wrapping handler. The static thread fields
 * double as stop signals: loops keep running only while they are non-null. The handler keeps the
 * resume fields (start index, downloaded totals) current for each launch of the restore service.
 */
package com.obrono.GService;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.provider.Telephony;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.RestoreFileInfo;
import com.obrono.Managers.FileListingManager;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.Enumeration.ListingFileType;
import com.obrono.Utility.Enumeration.NotificationType;
import com.obrono.Utility.Enumeration.RestorationType;
import com.obrono.Utility.Enumeration.ServiceHandlerMessage;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.MatcherUtil;
import com.obrono.Utility.UserUtil;
import com.obrono.gcloudbackup.DownloadActivity;
import com.obrono.gcloudbackup.R;
import com.obrono.gcloudbackup.RestoreAppsFrag;
import com.obrono.gcloudbackup.RestoreFilesService;
import com.stericson.RootTools.RootTools;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadService extends Service {

	/**
	 * Intent extra key for the boolean taken from the "WHERE" extra in onStartCommand; it is
	 * forwarded to RestoreFilesService on each launch.
	 */
	public static final String EXTRA_DOWNLOAD_TO_ORGINAL = "extra_download_to_orginal";

	/**
	 * Private message codes sent with sendEmptyMessage; the handler matches them in explicit cases
	 * before its default branch treats msg.what as a ServiceHandlerMessage ordinal.
	 */
	public static final int USER_NOT_AUTHORIZED = 1000;
	public static final int NOT_CONNECTED = 1001;
	public static final int EXCEPTION_HAPPENED = 1002;
	public static final int CHANGE_SMS_APP = 2000;
	/**
	 * Listing thread; setting it to null is the stop signal checked by vGenerateList and
	 * vStartDownloadLinkService.
	 */
	private static volatile Thread tThread = null;
	/**
	 * Task that builds the dated restore list; it is assigned to a Thread variable in vStopThread,
	 * so it can be joined like one.
	 */
	private static volatile CustomAsyncTask tThread2 = null;

	/**
	 * alRestoreList is the final list written out and indexed by the handler's PreDownload case;
	 * alTempRestoreListApps holds the database entries that carry a package name, for
	 * getVerifiedData.
	 */
	private ArrayList<FileInfo> alRestoreList, alTempRestoreList, alTempRestoreListApps;
	/**
	 * Per-folder map from Base64 path to the newest listed version of an app file, merged into
	 * alRestoreList after each folder.
	 */
	private HashMap<String, FileInfo> hmAppsRestoreList;
	/**
	 * Baseline and file size for the per-file progress bar, set on PreDownload and read on
	 * RestoreProgress.
	 */
	private long maxProgress, oldProgress;
	private NotificationCompat.Builder mBuilder;
	private Context mContext;
	private NotificationManager mNotifyManager;
	private G9Log oG9Log;
	/**
	 * mJobID is incremented per restore-service launch and used as the progress notification id;
	 * nAttempt counts failed listing calls for the current folder.
	 */
	private int mJobID, nAttempt, nSkipTotalProgress;
	private long nProgress, nSkipProgress;
	private int nStartIndex;
	private DataStorage mDataStorage;
	private G9Utility mUtility;
	public G9SharedPreferences mSharedPreferences;
	private G9NotificationManager oNotificationManager;
	private String sDeviceId;
	private RestorationType enRestorationtype = RestorationType.NONE;
	private boolean isDownloadToOrignal = true;

	/**
	 * Nulls each static reference before joining, so the worker's own loop checks see the stop
	 * signal and the join can return. tThread gets no interrupt, so the join waits until its run
	 * method ends, which can include a pending 2-second wait in vGenerateList. tThread2 is
	 * cancelled first.
	 */
	public synchronized void vStopThread() {
		if (tThread != null) {
			Thread moribund = tThread;
			tThread = null;

			try {
				moribund.join();
			} catch (InterruptedException e) {
				// ignore
			}
		}
		if (tThread2 != null) {
			tThread2.cancel();
			Thread moribund = tThread2;
			tThread2 = null;

			try {
				moribund.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces the previous job's notification with an indeterminate one for the new file.
	 * Example: with mJobId 3, notification 2 is cancelled and 3 is posted. On Android O and later
	 * the builder needs the channel id from oNotificationManager.
	 */
	private void initProgressNotification(int mJobId, String title) throws Exception {
		mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		String mDownloadProgressText = mContext.getResources().getString(R.string.notification_DownloadInProgress);

		if (mJobId > 1)
			mNotifyManager.cancel(mJobId - 1);

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			mBuilder = new NotificationCompat.Builder(mContext, oNotificationManager.getNotificationsChannle().getId());
		else
			mBuilder = new NotificationCompat.Builder(mContext);

		mBuilder.setContentTitle(title)
				.setTicker(mContext.getResources().getString(R.string.Notification_Download))
				.setContentText(mDownloadProgressText).setSmallIcon(android.R.drawable.stat_sys_download)
				.setAutoCancel(true);

		mBuilder.addAction(R.drawable.ic_action_accept, mContext.getString(R.string.general_Cancel), null);
		// Stays indeterminate until initProgressNotificationValue posts real numbers under the
		// same id.
		mBuilder.setProgress(100, 0, true);
		mBuilder.setContentText("");

		mNotifyManager.notify(mJobId, mBuilder.build());
	}

	/**
	 * Needs mBuilder and mNotifyManager from an earlier initProgressNotification call; the caller
	 * catches the resulting exception when they are absent. Math.floor and Math.ceil get the longs
	 * widened to double, so the int casts receive the input values. Example: 1200 of 5000 shows a
	 * bar at 1200/5000.
	 */
	private void initProgressNotificationValue(long progressValue, long total) throws Exception {
		mBuilder.setProgress((int) Math.floor(total), (int) Math.ceil(progressValue), false);
		mBuilder.setContentText(getString(R.string.Notification_Download));

		mNotifyManager.notify(mJobID, mBuilder.build());
	}

	@Override
	public void onCreate() {
		// Fields are set up here, before any onStartCommand call, because every later path uses
		// them.
		super.onCreate();
		mContext = this;
		mDataStorage = new DataStorage(mContext);
		mUtility = new G9Utility(mContext);
		mSharedPreferences = G9SharedPreferences.getInstance(mContext);
		oNotificationManager = new G9NotificationManager(mContext.getApplicationContext());
		// Clears the shared stop flag left by an earlier vStopRestore, so the listing loop and the
		// restore service are not stopped at once.
		RestoreFilesService.forceStop = false;
		nAttempt = 0;
		nStartIndex = 0;
		nProgress = 0;
		vStopTimeBoxService();
		oG9Log = new G9Log();
		oG9Log.prepareLogSession(DownloadActivity.class);
		// On Android O and later a service started with startForegroundService must call
		// startForeground soon after starting, so a placeholder restore notification is posted
		// here.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			Notification notification =
					new NotificationCompat.Builder(this, oNotificationManager.getNotificationsChannle().getId())
							.setContentTitle(getString(R.string.notification_TitleRestore))
							.setSmallIcon(R.drawable.notification_logo)
							.setSound(null).setVibrate(null)
							.build();

			startForeground(G9Constant.PrimaryNotificationId, notification);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// A missing "WHERE" extra, or a null intent, throws inside this try, and the catch
			// stops the service.
			sDeviceId = intent.getStringExtra("DEVICE_ID");
			isDownloadToOrignal = intent.getStringExtra("WHERE").equals("ORIGINAL");
			enRestorationtype = (RestorationType) intent.getSerializableExtra("RestorationType");
			// Without a device id no listing can be requested, so the service ends with a toast
			// and is not restarted.
			if (mUtility.isNullOrEmpty(sDeviceId)) {
				vReturnToDashboard();
				stopSelf();
				Toast.makeText(mContext, mContext.getString(R.string.restore_GeneralErrorTitle), Toast.LENGTH_SHORT)
						.show();
				return START_NOT_STICKY;
			}
			// A dated restore first gathers entries from the database and then runs the normal
			// listing; any other type goes straight to the listing of the stored list.
			if (enRestorationtype != null && enRestorationtype != RestorationType.NONE)
				vManageGetAllFileLists();
			else {
				enRestorationtype = RestorationType.NONE;
				vManageGetFileLists();
			}
		} catch (Exception e) {
			stopSelf();
		}

		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs only on the dated path, after vManageAllMyDataFiles has filled alTempRestoreListApps
	 * and alRestoreList. It keeps only the stored apps that appear in the dated entries and are
	 * installed and not flagged. It then adds one folder entry per package and writes
	 * alRestoreList again, with both data and app entries.
	 */
	private void vManageAllAppsFiles() {
		HashMap<String, ArrayList<String>> hmMyApps = mDataStorage.readMyApps();
		hmMyApps = getVerifiedData(hmMyApps);
		hmMyApps = getUnCorruptedApps(hmMyApps);
		// iterate allAppsData
		for (String pkgName : hmMyApps.keySet()) {
			FileInfo oFileInfo = prepareAppFileInfo(pkgName);
			alRestoreList.add(oFileInfo);
		}
		if (alRestoreList != null && alRestoreList.size() != 0)
			mDataStorage.vWriteRestoreList(alRestoreList);
	}

	/**
	 * Intersects the two sources by package name, taking values from hmMyApps. Example: dated
	 * entries for packages a, a, b and a stored map with a and c give a map with a only. The
	 * duplicate a is skipped by the hmTemp check.
	 */
	private HashMap<String, ArrayList<String>> getVerifiedData(HashMap<String, ArrayList<String>> hmMyApps) {
		HashMap<String, ArrayList<String>> hmTemp = new HashMap<String, ArrayList<String>>();

		// Filter Two Lists
		for (FileInfo info : alTempRestoreListApps) {
			String PkgName = info.getPackageName();
			if (hmTemp.get(PkgName) == null && hmMyApps.get(PkgName) != null)
				hmTemp.put(PkgName, hmMyApps.get(PkgName));
		}
		return hmTemp;
	}

	private HashMap<String, ArrayList<String>> getUnCorruptedApps(HashMap<String, ArrayList<String>> hmMyApps) {
		// Keys are copied to an array so entries can be removed inside the loop without a
		// ConcurrentModificationException.
		Object[] keys = hmMyApps.keySet().toArray();
		PackageManager pm = getPackageManager();
		for (Object pkgName : keys) {
			try {
				// getApplicationIcon throws for a package that is not installed, so the catch
				// removes it. A value list shorter than three elements also throws there and is
				// removed.
				pm.getApplicationIcon(pkgName.toString());
				if (hmMyApps.get(pkgName).get(2).equals("true")) {
					hmMyApps.remove(pkgName);
				}
			} catch (Exception e) {
				hmMyApps.remove(pkgName);
			}
		}
		return hmMyApps;
	}

	/**
	 * Marks the app as a folder at "3/" plus the package name, so vGenerateList expands it by a
	 * remote listing. Its non-null package name makes vGenerateList treat it as an app file unless
	 * MatcherUtil.isSmartAppPath matches the path.
	 */
	private FileInfo prepareAppFileInfo(String pkgName) {
		FileInfo file = new FileInfo();
		file.setAppName(GSUtilities.getAppNameFromPkgName(getPackageManager(), pkgName));
		file.setPackageName(pkgName);
		file.setFileName(pkgName);
		file.setIsFolder(true);
		file.setFilePath("3/" + pkgName);
		file.setFilePathBase64(GSUtilities.sEncodeBase64("3/" + pkgName));
		return file;
	}

	private void vManageGetFileLists() {

		// Listing runs off the main thread; it is published in the static field before start so
		// vGenerateList sees a non-null tThread.
		tThread = new Thread(new Runnable() {

			@SuppressLint("NewApi")
			@Override
			public void run() {
				// This local shadows the alTempRestoreList field.
				ArrayList<FileInfo> alTempRestoreList = mDataStorage.vReadRestoreList();
				Boolean HasSMS = false;
				// From KitKat on, only the default SMS app can write messages. A restore that
				// contains an SMS entry (by the localized SMS name or "jsonmessages") stops here
				// when this app is not the default. The thread then returns without listing, and
				// the handler's CHANGE_SMS_APP case takes no action.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && alTempRestoreList != null) {
					oG9Log.Log("DownloadActivity ::CheckIFDefaulSMS:: Android Version = "
							+ String.valueOf(Build.VERSION_CODES.KITKAT));
					for (FileInfo fileInfo : alTempRestoreList) {
						if (fileInfo.getFileName().toLowerCase()
								.contains(getString(R.string.setting_SMS).toLowerCase())
								|| fileInfo.getFileName().toLowerCase().contains("jsonmessages")) {
							HasSMS = true;
							oG9Log.Log("DownloadActivity ::CheckIFDefaulSMS:: Restore has SMS = " + String.valueOf(true));
							break;
						}
					}
					if (HasSMS) {
						String defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(mContext);
						if (defaultSmsApp == null || !defaultSmsApp.equals(getPackageName())) {
							handler.sendEmptyMessage(CHANGE_SMS_APP);
							return;
						}
					}
				}
				GettingFileLists(alTempRestoreList);
			}
		});
		tThread.start();
	}

	/**
	 * Success starts the restore service and writes the file list. A false result sends 18, which
	 * the handler's default branch reads as a ServiceHandlerMessage ordinal. A CustomExceptions,
	 * such as an empty stored list, goes to EXCEPTION_HAPPENED.
	 */
	private void GettingFileLists(ArrayList<FileInfo> TempRestoreList) {
		try {
			oG9Log.Log("DownloadActivity ::vManageGetFileLists:: Start Generating List");
			boolean bIsCompleted = vGenerateList(TempRestoreList);
			oG9Log.Log("DownloadActivity ::vManageGetFileLists:: bIsCompleted :: " + String.valueOf(bIsCompleted));
			oG9Log.Log("DownloadActivity ::vManageGetFileLists:: Finish Generating List");
			if (bIsCompleted)
				vStartDownloadLinkService(true, false);
			else
				handler.sendEmptyMessage(18);
		} catch (CustomExceptions e) {
			e.printStackTrace();
			handler.sendEmptyMessage(EXCEPTION_HAPPENED);
		}
	}

	/**
	 * Non-folder entries are copied as they are; each folder entry is expanded page by page.
	 * Returns false only on a NotConnected exception or after more than three failed calls for one
	 * folder. If tThread is already null, it returns true without touching alRestoreList.
	 */
	private boolean vGenerateList(ArrayList<FileInfo> alTempRestoreList) throws CustomExceptions {
		// {{ Loop on List and Generate The Real Restore List.
		FileListingManager oFileListingManagerQuery = new FileListingManager(mContext);
		if (alTempRestoreList == null || alTempRestoreList.size() == 0)
			throw new com.gallavio.storage.CustomExceptions("Faild to read RestoreList",
					"DownloadActivity::vGenerateList");
		if (tThread != null) {
			alRestoreList = new ArrayList<FileInfo>();
			for (FileInfo oFileInfo : alTempRestoreList) {
				if (!oFileInfo.isFolder()) {
					alRestoreList.add(oFileInfo);
					nAttempt = 0;
				} else {
					oFileListingManagerQuery.enumListingFileType = ListingFileType.BulkListing;
					oFileListingManagerQuery.mDeviceID = sDeviceId;
					oFileListingManagerQuery.sFilePath = oFileInfo.getFilePath();
					oG9Log.Log(oFileListingManagerQuery.sFilePath);
					oFileListingManagerQuery.bGetLatestVersion = oFileInfo.getIsLatestVersion();

					// The ternary binds as cond ? false : (true && X), so isSmartApp is true only
					// when the package name is set, is not "-1", and the path matches
					// isSmartAppPath. isAppFile is the same package test without a match. Example:
					// package "com.x" on a matching path gives isSmartApp true and isAppFile
					// false, so its listing is appended directly and matched case-sensitively.
					boolean isSmartApp = oFileInfo.getPackageName() == null
							|| oFileInfo.getPackageName().equals("-1") ? false : true
							&& MatcherUtil.isSmartAppPath(oFileInfo.getFilePath());
					boolean isAppFile = oFileInfo.getPackageName() == null
							|| oFileInfo.getPackageName().equals("-1") ? false : true && !isSmartApp;
					if (isAppFile)
						oFileListingManagerQuery.ignoreCaseSensitive = true;
					else
						oFileListingManagerQuery.ignoreCaseSensitive = false;
					// An empty marker requests the first page; the loop ends once the listing
					// manager leaves sNextMarker null.
					oFileListingManagerQuery.sNextMarker = "";
					nAttempt = 0;

					// A fresh map per folder keeps deduplication scoped to one folder's listing.
					hmAppsRestoreList = new HashMap<String, FileInfo>();

					// nAttempt is reset only when a folder starts, so failures add up across all
					// pages of that folder.
					while (nAttempt <= 3 && oFileListingManagerQuery.sNextMarker != null && tThread != null && !RestoreFilesService.forceStop) {
						try {
							// This message carries no RestoreFileInfo, so the handler returns
							// without changing anything.
							handler.sendEmptyMessage(-1);
							ArrayList<FileInfo> FilesList = oFileListingManagerQuery.arListFiles(false);
							if (oFileListingManagerQuery.enumListingFileError == Enumeration.ListingFileError.Success
									&& FilesList != null) {
								oG9Log.Log("DownloadActivity::vGenerateList::FilesList count = "
										+ FilesList.size());
								if (isAppFile) {
									oG9Log.Log("DownloadActivity::vGenerateList::Filter AppFiles  LatestVersion");
									for (FileInfo oFileInfo2 : FilesList) {
										FileInfo oInfo = hmAppsRestoreList.get(oFileInfo2.getFilePathBase64());
										// Keeps the version with the strictly later modification
										// time; on equal times the one seen first stays. Example:
										// the same path dated 100 and then 90 keeps 100; dated 100
										// and then 120 keeps 120.
										if (oInfo != null && oFileInfo2.getLastDateModified() <= oInfo.getLastDateModified())
										{
											oG9Log.Log("DownloadActivity::vGenerateList:: Duplicated AppFile = " + oInfo.getFileName()
													+ " :: MD=" + oInfo.getLastDateModified());
											continue;
										}
										else{
											hmAppsRestoreList.put(oFileInfo2.getFilePathBase64(), oFileInfo2);
											if (oInfo != null)
												oG9Log.Log("DownloadActivity::vGenerateList:: Duplicated AppFile = " + oInfo.getFileName()
														+ " :: MD=" + oInfo.getLastDateModified());
										}
									}
								} else
									alRestoreList.addAll(FilesList);
							} else {
								oG9Log.Log("DownloadActivity::vGenerateList::FilesList = null");
							}

							// These errors also count as failed attempts in the finally block, so
							// the loop keeps retrying after the logout message until the attempt
							// limit.
							if (oFileListingManagerQuery.enumListingFileError == Enumeration.ListingFileError.NotAuthorized
									|| oFileListingManagerQuery.enumListingFileError == Enumeration.ListingFileError.NotLatestDevice) {
								handler.sendEmptyMessage(USER_NOT_AUTHORIZED);
							}  else if (oFileListingManagerQuery.enumListingFileError == Enumeration.ListingFileError.NotConnected
									|| oFileListingManagerQuery.enumListingFileError == Enumeration.ListingFileError.SOAPError
									|| oFileListingManagerQuery.enumListingFileError == Enumeration.ListingFileError.XMLParsingError) {
								handler.sendEmptyMessage(-1);
								// Object.wait needs the monitor to be held, so the 2-second pause
								// before a retry runs inside synchronized.
								synchronized (oFileListingManagerQuery) {
									oFileListingManagerQuery.wait(2000);
								}
							}
						} catch (InterruptedException e) {
							// An interrupt aborts the whole list, and GettingFileLists reports
							// EXCEPTION_HAPPENED.
							throw new CustomExceptions("Interrupted Exception", "DownloadActivity::vGenerateList");
						} catch (Exception e) {
							// Other exceptions are swallowed and the loop retries, unless the
							// manager reports NotConnected.
							if (oFileListingManagerQuery.enumListingFileError == Enumeration.ListingFileError.NotConnected) {
								handler.sendEmptyMessage(NOT_CONNECTED);
								return false;
							}
						} finally {
							// Runs even after the return above, so a NotConnected exception still
							// counts as a failed attempt.
							if (oFileListingManagerQuery.enumListingFileError != Enumeration.ListingFileError.Success) {
								// Failed to connect and still we are not exceeded max tries.
								nAttempt++;
							}
						}
					}
					// Failures at nAttempt 0, 1, 2 and 3 leave it at 4, which ends the loop, and
					// the folder then fails the whole list.
					if (nAttempt > 3
							&& oFileListingManagerQuery.enumListingFileError != Enumeration.ListingFileError.Success) {
						return false;
					}

					// App entries join alRestoreList only once their folder's listing is complete,
					// so each path appears once.
					if (!hmAppsRestoreList.isEmpty()) {
						alRestoreList.addAll(hmAppsRestoreList.values());
						hmAppsRestoreList = null;
					}
				}

			}

		}
		// }}
		return true;
	}

	/**
	 * vWriteRestoreFile persists alRestoreList first and sends IsRetry false; without it IsRetry
	 * is true. bIsSkipFile makes TotalDownloaded include skipped bytes (nSkipProgress) instead of
	 * nProgress. Nothing starts when the listing thread was stopped, forceStop is set, or the list
	 * is empty.
	 */
	private void vStartDownloadLinkService(boolean vWriteRestoreFile, boolean bIsSkipFile) {
		// Start the download

		oG9Log.Log("DownloadActivity :: vStartDownloadLinkService:: Start");
		if (tThread != null && !RestoreFilesService.forceStop) {
			if (alRestoreList != null && alRestoreList.size() > 0) {
				// Done listing the files
				// {{ Writing Restore Checking
				oG9Log.Log("DownloadActivity :: vStartDownloadLinkService:: Done Checking");
				boolean bRetry = false;
				if (vWriteRestoreFile) {
					mDataStorage.vWriteRestoreFileList(alRestoreList);
					oG9Log.Log("DownloadActivity :: vStartDownloadLinkService:: WriteRestoreFileList");
				} else {
					bRetry = true;
				}
				// }}

				// Start The download
				oG9Log.Log("DownloadActivity :: vStartDownloadLinkService:: Start Restore Service");
				Intent restoreServiceIntent = new Intent(this, RestoreFilesService.class);
				// Each launch gets a new id, so initProgressNotification can cancel the previous
				// launch's notification at mJobID - 1.
				this.mJobID++;
				restoreServiceIntent.putExtra("NotifId", this.mJobID);
				// The Messenger wraps handler so RestoreFilesService can report progress back to
				// this service.
				restoreServiceIntent.putExtra("com.obrono.gcloudbackup.EXTRA_MESSENGER", new Messenger(handler));
				restoreServiceIntent.putExtra("StartIndex", this.nStartIndex);
				restoreServiceIntent.putExtra(EXTRA_DOWNLOAD_TO_ORGINAL, isDownloadToOrignal);
				if (bIsSkipFile) {
					restoreServiceIntent.putExtra("TotalDownloaded", this.nSkipProgress);
				} else {
					restoreServiceIntent.putExtra("TotalDownloaded", this.nProgress);
				}
				restoreServiceIntent.putExtra("DeviceID", sDeviceId);
				restoreServiceIntent.putExtra("IsRetry", bRetry);
				// Stops any running instance first, so the launch below restarts it with these
				// extras.
				this.stopService(restoreServiceIntent);
				// From Android O a background app must use startForegroundService to start a
				// service.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					startForegroundService(restoreServiceIntent);
				} else
					startService(restoreServiceIntent);
			}
		}
		oG9Log.Log("DownloadActivity :: vStartDownloadLinkService:: End");
	}

	/**
	 * The handler is built while the service is constructed on the main thread, so messages from
	 * both workers and from RestoreFilesService are handled there. Every message that carries a
	 * RestoreFileInfo updates the resume fields first.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			RestoreFileInfo oRestoreFileInfo = (RestoreFileInfo) msg.obj;
			if (oRestoreFileInfo != null) {
				nStartIndex = oRestoreFileInfo.getCurrentDownloadIndex();
				nProgress = oRestoreFileInfo.getTotalDownloaded();
				// Example: 400 downloaded plus 100 skipped gives nSkipProgress 500.
				nSkipProgress = oRestoreFileInfo.getTotalDownloaded() + oRestoreFileInfo.getSkipDownloaded();
				nSkipTotalProgress = oRestoreFileInfo.getSkipNotificationbarProgress();
			}
			// -1 only refreshes the progress fields above
			if (msg.what == -1)
				return;
			switch (msg.what) {
			case NOT_CONNECTED: {
				showNoConnectionDialog();
				break;
			}
			case USER_NOT_AUTHORIZED: {
				UserUtil.logout(mContext);
				break;
			}
			case EXCEPTION_HAPPENED: {
				if (enRestorationtype != RestorationType.NONE) {
					vReturnToDashboard();
				}
				stopSelf();
				if (enRestorationtype == RestorationType.NONE)
					GSUtilities.ReturnDefaultSMSApp(mContext);
				break;
			}
			case CHANGE_SMS_APP: {
				break;
			}
			default: {
				// Any code not matched above is read as an enum ordinal; a value beyond the enum's
				// size throws ArrayIndexOutOfBoundsException.
				ServiceHandlerMessage enMessage = ServiceHandlerMessage.values()[msg.what];
				switch (enMessage) {
				case PreInitiate:
					vSetTotalSizeAndFilesCount(oRestoreFileInfo.getTotalFilesToSizeRestore(),
							oRestoreFileInfo.getTotalFilesCountToRestore());
					break;
				case PreDownload:
					vPreDownloadingFile(oRestoreFileInfo.getPackageName(), oRestoreFileInfo.getFileName(),
							oRestoreFileInfo.getFileOrder(), oRestoreFileInfo.getTotalFilesCountToRestore(),
							msg.what);
					// Records the running total at the file's start so RestoreProgress can show
					// bytes for this file alone.
					oldProgress = oRestoreFileInfo.getTotalDownloaded();
					try {
						// The current download index reported by the restore service indexes
						// alRestoreList. When that index is out of range, the size of the last
						// entry is used.
						maxProgress = alRestoreList.get(oRestoreFileInfo.getCurrentDownloadIndex()).getFileSize();
					} catch (Exception e) {
						e.printStackTrace();
						maxProgress = alRestoreList.get(alRestoreList.size() - 1).getFileSize();
					}
					break;
				case RestoreProgress:
					// Example: a total of 12,000 at PreDownload, 15,000 now and a file size of
					// 5,000 give a bar of 3,000/5,000.
					vUpdateProressValue(oRestoreFileInfo.getTotalDownloaded() - oldProgress, maxProgress,
							oRestoreFileInfo.getTotalNotificationbarProgress());
					System.out.print("TOTL SIZE = " + alRestoreList.size() + "SIZE");
					break;
				case RestoreFileCompleted:
					showRestoreComplete(oRestoreFileInfo, false);
					break;
				case RestoreCallLog:
					vPreDownloadingFile("-1", getString(R.string.Download_ImportingCallLog),
							oRestoreFileInfo.getFileOrder(), oRestoreFileInfo.getTotalFilesCountToRestore(),
							msg.what);
					break;
				case RestoreCalendars:
					vPreDownloadingFile("-1", getString(R.string.Download_ImportingCALENDARS),
							oRestoreFileInfo.getFileOrder(), oRestoreFileInfo.getTotalFilesCountToRestore(),
							msg.what);
					break;
				case RestoreContact:
					if (oRestoreFileInfo != null) {
						vPreDownloadingFile("-1", getString(R.string.Download_ImportingContacts),
								oRestoreFileInfo.getFileOrder(), oRestoreFileInfo.getTotalFilesCountToRestore(),
								msg.what);
					}
					break;
				case RestoreSMS:
					vPreDownloadingFile("-1", getString(R.string.Download_ImportingSMS),
							oRestoreFileInfo.getFileOrder(), oRestoreFileInfo.getTotalFilesCountToRestore(),
							msg.what);
					break;
				case RestoreSettings:
					vPreDownloadingFile("-1", getString(R.string.Download_ImportingSettings),
							oRestoreFileInfo.getFileOrder(), oRestoreFileInfo.getTotalFilesCountToRestore(),
							msg.what);
					break;
				case RestoreSettingsProgress:
					vUpdateSMSProgress(
							getString(R.string.Download_ImportingSettings) + " "
									+ oRestoreFileInfo.sGetRestoredContacts(), oRestoreFileInfo.getFileOrder(),
							oRestoreFileInfo.getTotalFilesCountToRestore(), msg.what);
					break;
				case RestoreBrowser:
					vPreDownloadingFile("-1", getString(R.string.Download_ImportingBrowser),
							oRestoreFileInfo.getFileOrder(), oRestoreFileInfo.getTotalFilesCountToRestore(),
							msg.what);
					break;
				case RestoreBrowserProgress:
					vUpdateSMSProgress(
							getString(R.string.Download_ImportingBrowser) + " "
									+ oRestoreFileInfo.sGetRestoredContacts(), oRestoreFileInfo.getFileOrder(),
							oRestoreFileInfo.getTotalFilesCountToRestore(), msg.what);
					break;
				case PrepareRestore:
					break;
				case RestoreContactsProgress:
					vUpdateContactsProgress(
							getString(R.string.Download_ImportingContacts) + " "
									+ oRestoreFileInfo.sGetRestoredContacts(), oRestoreFileInfo.getFileOrder(),
							oRestoreFileInfo.getTotalFilesCountToRestore(), msg.what);
					break;
				case RestoreSMSProgress:
					vUpdateSMSProgress(
							getString(R.string.Download_ImportingSMS) + " " + oRestoreFileInfo.sGetRestoredContacts(),
							oRestoreFileInfo.getFileOrder(), oRestoreFileInfo.getTotalFilesCountToRestore(),
							msg.what);
					break;
				case UpdatingThreads:
					vUpdatingThreads(getString(R.string.Updating_Threads), oRestoreFileInfo.getFileOrder(),
							oRestoreFileInfo.getTotalFilesCountToRestore(), msg.what);
					break;
				case RestoreExternalFileCompleted:
					showRestoreComplete(oRestoreFileInfo,true);
					break;
				case NoAccessGiven:
					// Cleans up without stopping this service (bFinish false), and with
					// bIsBackePressed true it restores the default SMS app when the type is NONE.
					vStopRestore(true, false);
					break;
				case AccountExpired:
				case ConnectionFailed:
				case NotEnoughSpace:
				case RestoreError:
				case GeneralError:
					// RestoreError has no case of its own in showRestoreErrorNotification, so it
					// gets the general error text.
					showRestoreErrorNotification(enMessage);
					break;
				default:
					showRestoreErrorNotification(ServiceHandlerMessage.GeneralError);
					break;
				}
				break;
			}
			}
		}
	};

	private void showNoConnectionDialog() {
		Toast.makeText(mContext, getString(R.string.error_NetworkErorrDescription), Toast.LENGTH_SHORT).show();
	}

	// {{ Progress Methods
	public void vSetTotalSizeAndFilesCount(long lTotalFilesSizeToRestore, int nTotalFilesCountToRestore) {
	}

	/**
	 * Shows the count text ("order", the out-of word, "total"), for example 3 and 10. It then
	 * replaces the per-file progress notification, titled with the repaired file name. Callers
	 * pass msg.what as nImportType, and the NoAccessGiven ordinal suppresses both notifications.
	 */
	public void vPreDownloadingFile(String pkgName, String sCurrentDownloadingFileName,
			int nCurrentDownloadingFileOrder, int nTotalFilesCountToRestore, int nImportType) {

		// {{ for Notification
		String s = GSUtilities.sRepareFileNameIfNeeded(sCurrentDownloadingFileName, this);
		if (nImportType != ServiceHandlerMessage.NoAccessGiven.ordinal()) {
			oNotificationManager.vShowNotification(NotificationType.Restore,
					String.valueOf(nCurrentDownloadingFileOrder) + getString(R.string.Download_OutOfWord)
							+ String.valueOf(nTotalFilesCountToRestore),
					mContext.getString(R.string.notification_TitleRestore), false);
			try {
				initProgressNotification(mJobID, s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// }}
	}

	/**
	 * Clamps the per-file bytes to the file size. Example: 6,000 reported for a 5,000-byte file
	 * shows as 5,000/5,000.
	 */
	public void vUpdateProressValue(long lFilesSizeToRestore, long lTotalFilesSizeToRestore,
			int dNotificationbarProgress) {
		try {
			initProgressNotificationValue(
					lFilesSizeToRestore > lTotalFilesSizeToRestore ? lTotalFilesSizeToRestore : lFilesSizeToRestore,
					lTotalFilesSizeToRestore);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void vUpdateContactsProgress(String sCurrentDownloadingFileName, int nCurrentDownloadingFileOrder,
			int nTotalFilesCountToRestore, int nProgressType) {
	}

	public void vUpdateSMSProgress(String sCurrentDownloadingFileName, int nCurrentDownloadingFileOrder,
			int nTotalFilesCountToRestore, int nProgressType) {
	}

	public void vUpdatingThreads(String sCurrentDownloadingFileName, int nCurrentDownloadingFileOrder,
			int nTotalFilesCountToRestore, int nProgressType) {
	}

	// }}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Paired with resumeTimelineServiceIfPaused in vStopRestore, showRestoreComplete and
	 * showRestoreErrorNotification.
	 */
	private void vStopTimeBoxService() {
		BackupServiceUtil.pauseTimeLineServiceIfRunning(mContext);
	}

	private void invokeMediaScanner() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// From KitKat on the thread does nothing; below it, a media-mounted broadcast for
				// the external storage root is sent.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
							+ Environment.getExternalStorageDirectory())));
			}
		}).start();
	}

	/**
	 * The order matters. forceStop and the null thread fields let the listing loop exit before
	 * vStopThread joins it, and the stored lists are cleaned only after the workers end. Because
	 * of that join, this call blocks the handler's thread until both workers finish. The service
	 * stops only when bFinish is true.
	 */
	public void vStopRestore(boolean bIsBackePressed, boolean bFinish) {
		RestoreAppsFrag.hmCheckedApps = new HashMap<>();
		this.stopService(new Intent(mContext, RestoreFilesService.class));
		RestoreFilesService.forceStop = true;
		BackupServiceUtil.resumeTimelineServiceIfPaused(mContext);
		vStopThread();
		mDataStorage.vCleanRestoreList();
		mDataStorage.vCleanRestoreStore();
		if (!bIsBackePressed || enRestorationtype != RestorationType.NONE) {
			vReturnToDashboard();
		}
		if (bFinish) {
			stopSelf();
		}
		if (bIsBackePressed && enRestorationtype == RestorationType.NONE) {
			GSUtilities.ReturnDefaultSMSApp(mContext);
		}
	}

	private void vReturnToDashboard() {
	}

	private void showWhatsAppInstallNotification() {
		boolean showWhatsAppInstallNotification = false;
		// One matching entry is enough to post the install notification once.
		for (FileInfo file : alRestoreList) {
			if (MatcherUtil.isSmartAppPath(file.getFilePath())) {
				showWhatsAppInstallNotification = true;
				break;
			}
		}
		if (showWhatsAppInstallNotification)
			oNotificationManager.vShowNotification(NotificationType.InstallWhatsApp,
					mContext.getString(R.string.notification_WhatsAppInstall_Msg),
					mContext.getString(R.string.notification_WhatsAppInstall_Title), true);
	}

	private void showRestoreComplete(RestoreFileInfo restoreFileInfo, boolean isRestoreExternal) {
		try {
			// mNotifyManager is assigned only in initProgressNotification, so the try also covers
			// a restore that never showed a per-file notification.
			mNotifyManager.cancelAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		BackupServiceUtil.resumeTimelineServiceIfPaused(mContext, 5000L);
		// An external restore leaves the "ResumeBackup" preference as it is.
		if(!isRestoreExternal)
		mSharedPreferences.setPreferences("ResumeBackup", false);
		// Without a result object, no completion notification or toast is shown; the service just
		// stops and the media scan runs.
		if (restoreFileInfo == null) {
			vReturnToDashboard();
			stopSelf();
			invokeMediaScanner();
		} else {
			mSharedPreferences.getPreferences("Setting_restored", false);

			showWhatsAppInstallNotification();
			oNotificationManager.vShowNotification(NotificationType.RestoreCompleted, "",
					mContext.getString(R.string.notification_RestoreCompleted), true);
			try {
				Toast.makeText(mContext, getString(R.string.Download_RestoreCompleted), Toast.LENGTH_SHORT).show();
				this.stopSelf();
			} catch (Exception e) {
			}
			mSharedPreferences.setPreferences("Setting_restored", false);
			invokeMediaScanner();
		}
	}

	private void showRestoreErrorNotification(ServiceHandlerMessage errorCode) {
		try {
			mNotifyManager.cancelAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		BackupServiceUtil.resumeTimelineServiceIfPaused(mContext, 5000L);
		String notificationTitle = null, notificationMsg = null;
		// The notification text depends only on errorCode; the service then stops.
		switch (errorCode) {
		case AccountExpired:
			notificationTitle = getString(R.string.delete_AccountExpiredTitle);
			notificationMsg = getString(R.string.status_AccountExpiredMessage);
			break;
		case ConnectionFailed:
			notificationTitle = getString(R.string.error_NetworkErorrTitle);
			notificationMsg = getString(R.string.error_NetworkErorrDescription);
			break;
		case NotEnoughSpace:
			notificationTitle = getString(R.string.restore_NotEnoughSpaceTitle);
			notificationMsg = getString(R.string.restore_NotEnoughSpaceMessage);
			break;
		case GeneralError:
			notificationTitle = getString(R.string.restore_GeneralErrorTitle);
			notificationMsg = getString(R.string.error_TryAgain);
			break;
		default:
			notificationTitle = getString(R.string.restore_GeneralErrorTitle);
			notificationMsg = getString(R.string.error_TryAgain);
			break;
		}

		oNotificationManager.vShowNotification(NotificationType.CloudRestore, notificationMsg, notificationTitle, true);
		try {
			stopSelf();
		} catch (Exception e) {
		}
	}

	private void vManageGetAllFileLists() {
		// Cancels any earlier dated task before replacing the static reference, so two tasks do
		// not fill alRestoreList together.
		if (tThread2 != null)
			tThread2.cancel();
		tThread2 = new CustomAsyncTask() {

			private boolean bIsCompleted;
			private boolean isActivated;
			private long lPreferedTime;

			@Override
			protected void onPreExecute() {
				oG9Log.Log("DownloadActivity ::vManageGetAllFileLists:: Start Generating List");
				// Starts alRestoreList empty and reads the activation flag and the cutoff time for
				// the restoration type before the background step.
				alRestoreList = new ArrayList<FileInfo>();
				isActivated = mUtility.bIsActivated();
				lPreferedTime = RestorationType.getTime(enRestorationtype);
			}

			@Override
			protected void doInBackground() {
				try {
					handler.sendEmptyMessage(-1);
					mDataStorage.openDBConnection();

					// bIsCompleted is set once the entries are read; a later exception still
					// cancels the task, so onPostExecute does not start the listing.
					alTempRestoreList = mDataStorage.oGetListOfFileInfoBasedOnDateFromDB(lPreferedTime);
					oG9Log.Log("DownloadActivity::vManageGetAllFileLists::FilesList count = "
							+ alTempRestoreList.size());
					bIsCompleted = true;

					// A cancel from vStopThread is checked between steps, so a stopped restore
					// does no further work.
					if (isCanceled())
						return;

					vManageAllMyDataFiles();

					if (isActivated) {
						if (isCanceled())
							return;

						// App entries are added only for an activated user whose device grants
						// root access through RootTools.
						boolean bIsAccessGiven = RootTools.isAccessGiven();
						if (bIsAccessGiven) {
							vManageAllAppsFiles();
						}
					}
				} catch (Exception e) {
					oG9Log.Log("DownloadActivity ::vManageGetAllFileLists:: Exception = "
							+ mUtility.getErrorMessage(getClass(), e));
					handler.sendEmptyMessage(EXCEPTION_HAPPENED);
					cancel();
				} finally {
					oG9Log.Log("DownloadActivity ::vManageGetAllFileLists:: bIsCompleted :: "
							+ String.valueOf(bIsCompleted));
					oG9Log.Log("DownloadActivity ::vManageGetAllFileLists:: Finish Generating List");
				}
			}

			@Override
			protected void onPostExecute() {
				// The listing thread reads the list stored by vManageAllMyDataFiles and
				// vManageAllAppsFiles and expands its folders, including the "3/" app folders.
				if (!isCanceled() && bIsCompleted)
					vManageGetFileLists();
			}

		};
		tThread2.start();
	}

	/**
	 * Splits the dated entries: those without a package name, or with "-1", go to alRestoreList;
	 * the rest go to alTempRestoreListApps for getVerifiedData. Entries with a size of -20 or -30
	 * are dropped when sGetPhoneIMEI returns null or empty.
	 */
	private void vManageAllMyDataFiles() {
		alTempRestoreListApps = new ArrayList<FileInfo>();
		boolean isIMEIdisabled = GSUtilities.isNullOrEmpty(mUtility.sGetPhoneIMEI());
		for (FileInfo oFileInfo : alTempRestoreList) {
			if (isIMEIdisabled && (oFileInfo.getFileSize() == -20 || oFileInfo.getFileSize() == -30)) {
				continue;
			}
			if (oFileInfo.getPackageName() == null || oFileInfo.getPackageName().equals("-1"))
				alRestoreList.add(oFileInfo);
			else
				alTempRestoreListApps.add(oFileInfo);
		}
		// The list is written only when it is non-empty; vManageAllAppsFiles may write it again
		// with app folders added.
		if (alRestoreList != null && alRestoreList.size() != 0)
			mDataStorage.vWriteRestoreList(alRestoreList);
	}
}
