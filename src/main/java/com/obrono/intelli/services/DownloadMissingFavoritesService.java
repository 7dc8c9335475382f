/*
 * Finds favorites whose local copy is missing and downloads them one by one. onHandleIntent reads
 * every favorite from the database and skips those already Downloading. It collects the ones
 * marked NotDownloadedYet or whose file is gone from disk, then, for each, waits briefly for a
 * connection and hands it to FavoritesDownloadManager. The loop stops at the first favorite that
 * would exceed the favorites size limit, or when the connection is mobile. A static flag, set
 * while handling and cleared in onDestroy, lets other code ask whether the service is running.
 */
package com.obrono.intelli.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.NotificationCompat;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.FavoritesDownloadManager;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.SharedPrefUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadMissingFavoritesService extends IntentService {

	private FavoritesDownloadManager favoritesDownloadManager;
	private Context mContext;
	/**
	 * Static so isServiceRunning can be read without an instance; its value is shared across the
	 * process.
	 */
	private static boolean isServiceRunning;
	public DownloadMissingFavoritesService() {
		super("DownloadMissingFavoritesService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String CHANNEL_ID = "GENIESOFT_BACKUP_NOTIFICATION_CHANNEL";
			String CHANNEL_NAME = getString(R.string.title_notifications);
			int NOTIFICATION_CODE = 2;

			NotificationChannel chan = new NotificationChannel(CHANNEL_ID,
					CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
			chan.setSound(null,null);
			NotificationManager manager =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(chan);
			// Notification id 2, distinct from ids 3 and 4 used by the other services, on the same
			// channel.
			startForeground(NOTIFICATION_CODE, new NotificationCompat.Builder(this, CHANNEL_ID)
					.setContentTitle(getString(R.string.foreground_favorites_service_notification_title))
					.setSmallIcon(R.drawable.notification_logo_blue)
					.setSound(null)
					.setContentText(getString(R.string.foreground_favorites_service_notification_message))
					.build());
		}
	}

	@Override
	public void onDestroy() {
		isServiceRunning = false;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {


		if (!isServiceRunning) {
			isServiceRunning = true;
		}
		mContext = this;

		favoritesDownloadManager = new FavoritesDownloadManager(this);

		List<G9DiscoverObject> allFavorites = DBManager.getInstance(mContext).getAllFromFavoritesTable(Enumeration.FileTypeFlags.All);
		List<G9DiscoverObject> missingFavorites = new ArrayList<>();

		for (final G9DiscoverObject fav : allFavorites) {

			Enumeration.DownloadStatus downloadStatus = null;
			downloadStatus = DBManager.getInstance(mContext).getFavoriteFileDownloadStatus(String.valueOf(fav.getHashID()));


			// Downloading entries are skipped entirely, so a favorite already in progress is not
			// queued again. A null status falls through to the file-existence check.
			if (downloadStatus != Enumeration.DownloadStatus.Downloading) {
				if (downloadStatus == Enumeration.DownloadStatus.NotDownloadedYet) {
					missingFavorites.add(fav);
				} else if (!isFavFileExist(fav)) {
					missingFavorites.add(fav);
				}
			}
		}

		if (missingFavorites.size() > 0) {
			for (G9DiscoverObject fav : missingFavorites) {
				//if no connection wait 15 seconds and check again
				if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
					int count = 0;
					// At most five waits of 3 seconds, about 15 seconds per favorite, before
					// continuing whatever the connection state.
					while (!AppUtil.isInternetConnectionsAvailble(mContext) && count != 5) {
						count++;
						try {
							Thread.sleep(3000);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
				boolean bWifiConnected = AppUtil.getInternetConnectionType(mContext) != Enumeration.Connection.Mobile;
				if (bWifiConnected) {
					boolean bStartedDownload = startDownloading(fav);
					// False means the size limit would be exceeded; later favorites are not tried,
					// even smaller ones.
					if (!bStartedDownload) {
						break;
					}

				} else {
					break;
				}
			}
		}
	}

	/**
	 * Adds the size already used by downloaded favorites and their thumbnails to this favorite's
	 * transcoded size and compares the sum with the limit. For example, 900 + 50 + 100 against
	 * 1000 gives 1050 > 1000, so the limit counts as exceeded.
	 */
	private boolean checkIfWillExceedLimit(G9DiscoverObject fav, long favoritesFavoritesSize) {
		boolean bExceeded = false;

		DBManager oDb = DBManager.getInstance(mContext);

		long DownloadedFavoritesSize = oDb.getDownloadedFavoritesSize();
		long downloadedThumbsSize = oDb.getFavoritesThumbsSize();
		long newFavoriteSize = fav.getTranscodedeSize();

		bExceeded = (DownloadedFavoritesSize + downloadedThumbsSize + newFavoriteSize) > favoritesFavoritesSize;


		return bExceeded;
	}

	private boolean startDownloading(G9DiscoverObject gF) {
		boolean bStartedDownload = true;
		String Path=DataStorage.generateFavoriteThumbFilePath(mContext, gF, false);
		String MediumThumbPath =Path;
		String copyPath = DataStorage.generateFavoriteFilePath(mContext, gF);

		// check size
		long FavoritesFavoritesSize = SharedPrefUtil.getFavoritesSize(mContext);

		// A stored size of 0 means no limit was chosen. A default is then computed from whether
		// the target path lies under the primary external storage directory.
		if (FavoritesFavoritesSize == 0) {
			String SDCardPath = Environment.getExternalStorageDirectory().getPath();
			boolean bSaveOn_SDCard2 = copyPath.startsWith(SDCardPath);

			// Default size if user do not set size before
			FavoritesFavoritesSize = AppUtil.createFavoritesLimit(mContext, bSaveOn_SDCard2);
		}

		bStartedDownload = !checkIfWillExceedLimit(gF, FavoritesFavoritesSize);
		if (bStartedDownload) {
			//Download Thumbnails
			favoritesDownloadManager.copyOrDownloadThumb(String.valueOf(gF.getHashID()), gF.getMeduimThumbURL(), MediumThumbPath, true, null);

			// Photos are copied from the large thumbnail URL to the file path. Videos and music
			// first replace the download URL with their transcoded variant, while documents and
			// OCR keep theirs. Any other type gets only the thumbnail.
			switch (gF.getFileTypeEnum()){
				case Photos:
					favoritesDownloadManager.copyOrDownloadThumb(String.valueOf(gF.getHashID()), gF.getLargeThumbURL(), copyPath, false, null);
					break;
				case Documents:
				case OCR:
					prepareBeforeDownload(gF);
					break;
				case Video:
					gF.setDownloadURL(gF.getTranscodedVideoSdURL());
					prepareBeforeDownload(gF);
					break;
				case Music:
					gF.setDownloadURL(gF.getTranscodedAudioURL());
					prepareBeforeDownload(gF);
					break;
			}
		}

		return bStartedDownload;
	}

	private void prepareBeforeDownload(G9DiscoverObject download) {
		favoritesDownloadManager.manageFavoriteDownload(download, false, null);
	}

	public static boolean isServiceRunning() {
		return isServiceRunning;
	}

	private boolean isFavFileExist(G9DiscoverObject fav) {
		boolean bResult = false;

		File f = new File(DataStorage.generateFavoriteFilePath(mContext, fav, false));
		// Existence only: a partial or zero-length file counts as present.
		bResult = f.exists();

		return bResult;
	}
}
