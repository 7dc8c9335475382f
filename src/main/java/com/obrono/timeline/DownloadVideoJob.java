/*
 * Downloads one cloud-stored video into the local video folder as a background network job,
 * preferring a transcoded copy and falling back to the original file. The constructor opens the
 * device database and can set up a progress notification. onRun asks RestoreFilesManager for an
 * expiring link, and downloadVideo streams that link into a file. A shared map in
 * mApplicationImages, keyed by video path, tells whether the job is still wanted: cancel removes
 * the key, and both onRun and the copy loop stop when it is missing. Status goes out as
 * DownloadVideoEvent codes through mHandler: 0 added, 1 started, percentages during transfer, 100
 * done, 200 cancelled, 300 failed, and 500 when the server reports the original deleted.
 */
package com.obrono.timeline;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.obrono.Entity.ApplicationImages;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import com.obrono.Managers.RestoreFilesManager;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.FileCacheUtility;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.StorageUtil;
import com.obrono.gcloudbackup.R;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public	class		DownloadVideoJob extends Job {

	/**
	 * Created in the constructor, so it posts to the looper of the constructing thread; every bus
	 * post and notification update is routed through it.
	 */
	Handler				mHandler;
	private String		mVideoPath;
	private FileInfo	mFileInfo;
	/**
	 * Stays null until onRun picks the transcoded or original name; deleteFile does nothing before
	 * then.
	 */
	private File		mRestoredFile;
	private G9MediaDetails mG9MediaDetails;
	private G9Utility mUtility;
	Context		mContext;
	ApplicationImages	mApplicationImages;
	private G9SharedPreferences oSharedPreferences;
	private FileCacheUtility mFileCacheUtility;
	private DataBaseHandler mDBHandler;
	private NotificationManager	mNotifyManager;
	private NotificationCompat.Builder mBuilder;

	/**
	 * Set on any download failure or early cancellation so the finally block in downloadVideo
	 * deletes the partial file.
	 */
	boolean				mDownloadError = false;
	private boolean	   bShowProgressNotification = false;
	private String sDownloadProgressText;
	/**
	 * Base id that the constructor offsets by the file size when notifications are shown, e.g. a
	 * 2000-byte file gets id 2107, so downloads of different sizes get separate notifications.
	 */
	int NotificationID = 107;
	private static final long serialVersionUID = 1L;


	public		DownloadVideoJob(FileInfo fileInfo, String videoPath, Context context, boolean bShowNotification) {
		// Medium priority, runs only with network, and jobs sharing the "download_video" group are
		// run one after another by the queue.
		super(new Params(Priority.MID).requireNetwork().groupBy("download_video"));
		mFileInfo = fileInfo;
		mContext = context;
		mHandler = new Handler();
		mVideoPath = videoPath;

		mFileCacheUtility = FileCacheUtility.getInstance(mContext);
		oSharedPreferences = G9SharedPreferences.getInstance(mContext);
		mG9MediaDetails = G9MediaDetails.getInstance(mContext);
		mUtility = new G9Utility(mContext);
		// Falls back to the main device id when no current device is stored, which makes
		// getDeviceDBName choose the main database.
		String sCurrentDeviceID = oSharedPreferences.getPreferences("CurrentDeviceID", DeviceInfoUtil.getMainDeviceId(mContext));
		mDBHandler = new DataBaseHandler(mContext, getDeviceDBName(sCurrentDeviceID));
		// The connection opened here is later read by checkDurationVideoIsValid.
		mDBHandler.openDBConnection();
		bShowProgressNotification = bShowNotification;
		Log.e("DownloadVideoJob", "Download Job ... Constructor");
		if(bShowProgressNotification)
		{
			NotificationID = (int) (NotificationID + Long.valueOf(fileInfo.getFileSize()));
			Log.e("DownloadVideoJob", "Download Job ... begin  create notifcation");
			sDownloadProgressText = mContext.getResources().getString(R.string.notification_DownloadInProgress);
			mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			mBuilder = new NotificationCompat.Builder(mContext);
			mBuilder.setContentTitle(mFileInfo.getFileName())
			.setTicker(mContext.getResources().getString(R.string.Notification_Download))
			.setContentText(sDownloadProgressText)
			.setSmallIcon(R.drawable.notification_logo)
			.setAutoCancel(true)
			;
			// Clears any notification left with the same id before this job shows its own.
			mNotifyManager.cancel(NotificationID);
			Log.e("DownloadVideoJob", "Download Job ... Done  create notifcation");
		}
	}


	/**
	 * Removing the map key makes a running copy loop stop at its next chunk; the partial file is
	 * deleted and code 200 is posted.
	 */
	public void			cancel()
	{
		removeJob();
		deleteFile();
		mHandler.post(new Runnable()
		{
			@Override
			public void	run()
			{
				if(bShowProgressNotification)
				{
					mNotifyManager.cancel(NotificationID);
				}
				BusProvider.getInstance().post(new DownloadVideoEvent(mVideoPath, 200));
			}
		});
	}

	@Override
	public void		onAdded()
	{
		// Code 0 lets listeners show the video as queued before onRun starts.
		mHandler.post(new Runnable()
		{
			@Override
			public void	run()
			{
				BusProvider.getInstance().post(new DownloadVideoEvent(mVideoPath, 0));
			}
		});
	}

	@Override
	public void onRun() throws Throwable {
		
		// Presence of the path in this map means the download is still wanted; if it was removed
		// before the job ran, the job ends without posting any event.
		synchronized (mApplicationImages.mDownloadingVideosJobs) {
			Log.e("DownloadVideoJob", "Download Job ... Begin onRun");

			if(!mApplicationImages.mDownloadingVideosJobs.containsKey(mVideoPath))
			{

				Log.e("DownloadVideoJob", "Download Job ... Begin onRun ... !mApplicationImages.mDownloadingVideosJobs.containsKey(mVideoPath) .... " + mVideoPath );

				return;
			}
		}

		// Code 1 and a zero-percent notification mark the start of the transfer.
		mHandler.post(new Runnable()
		{
			@Override
			public void	run()
			{
				BusProvider.getInstance().post(new DownloadVideoEvent(mVideoPath, 1));
				Log.e("DownloadVideoJob", "Download Job ... Send first notifcation");

				if(bShowProgressNotification)
				{
					mBuilder.setProgress(100, 0, false);
					mNotifyManager.notify(NotificationID, mBuilder.build());
				}
			}
		});
		try {
			String sPath = mFileInfo.getFilePath();
			// Unlike the constructor, an empty string is the default device id here.
			String sDeviceID = oSharedPreferences.getPreferences("CurrentDeviceID", "");
			RestoreFilesManager restoreFilesManager = new RestoreFilesManager(mContext,sDeviceID);
			String videoNameTranscode = mFileCacheUtility.getUriVideoTranscode(sPath).getName();
			String videoNameOrginal = mFileInfo.getFileName().toLowerCase(Locale.getDefault()); 
			String sPathDestTranscode = "/71/transcode/" + videoNameTranscode;
			// The remote path is stored base64-encoded; after decoding, its first character is
			// dropped to form the original-file path.
			String sPathDestOrginalVideo = GSUtilities.sDecodeBase64(mFileInfo.getRemotePath()).substring(1);
			String videoTranscodeUrl = "";

			File fileVideoDir = StorageUtil.getGCloudFolder(Enumeration.FolderType.Video);

			// The shared FileInfo's path is overwritten so the link request targets the transcoded
			// copy; its leading slash is stripped.
			mFileInfo.setFilePath(sPathDestTranscode.substring(1));
			videoTranscodeUrl = restoreFilesManager.oGetExpiryDownloadLinks(mFileInfo).getExpiryLink();
			// An empty link counts as failure: the job is removed and code 300 is posted.
			if (TextUtils.isEmpty(videoTranscodeUrl))
			{
				Log.e("DownloadVideoJob", "videoTranscodeUrl is null from server .. remove the job");
				removeJob();
				mHandler.post(new Runnable(){
					@Override
					public void	run() {
						if(bShowProgressNotification)
						{
							mNotifyManager.cancel(NotificationID);
						}
						BusProvider.getInstance().post(new DownloadVideoEvent(mVideoPath, 300));
					}
				});
				return;
			}
			// Fall back to the original video when no transcoded copy is available
			if (videoTranscodeUrl.equals("deleted") || !videoTranscodeUrl.contains(videoNameTranscode)) {
				mFileInfo.setFilePath(sPathDestOrginalVideo);
				String videoUrl = restoreFilesManager.oGetExpiryDownloadLinks(mFileInfo).getExpiryLink();
				// The path is set back to the local one before code 500 is posted, so listeners
				// receive the FileInfo as it was.
				if (videoUrl.equals("deleted")) {
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							mFileInfo.setFilePath(sPath);
							BusProvider.getInstance().post(new DownloadVideoEvent(mVideoPath, 500, mFileInfo));
						}
					});
					return;
				}
				// The original is saved under the lowercased file name.
				mRestoredFile = new File(fileVideoDir, videoNameOrginal);
				downloadVideo(videoUrl);
			} else
			{
				mRestoredFile = new File(fileVideoDir, videoNameTranscode);
				downloadVideo(videoTranscodeUrl);
			}

		} catch (Exception e) {
			// Any failure, including rethrows from downloadVideo, ends in removal from the map and
			// code 300.
			Log.e("DownloadVideoJob", "Exception onRun ... " + e.getMessage());
			removeJob();
			mHandler.post(new Runnable(){
				@Override
				public void	run() {
					if(bShowProgressNotification)
					{
						mNotifyManager.cancel(NotificationID);
					}
					BusProvider.getInstance().post(new DownloadVideoEvent(mVideoPath, 300));
				}
			});

		}
	}


	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable)
	{
		// Failures are reported through events, so the queue never retries this job.
		return false;
	}

	private void	downloadVideo(String sExpiryLink) throws Exception
	{

		InputStream				isFile = null;
		FileOutputStream		fosFile = null;
		byte[]					buffer = new byte[32768];
		URL 					oUrl;
		long 					total = 0;
		HttpURLConnection		oConnection = null;

		try
		{

			oUrl = new URL(sExpiryLink);
			long last = System.currentTimeMillis();

			oConnection = (HttpURLConnection) oUrl.openConnection();
			oConnection.setRequestProperty("Connection", "Keep-Alive");

			oConnection.connect();

			String sHttpStatus = oConnection.getResponseMessage();
			Log.e("sHttpStatus", sHttpStatus);
			// getContentLength returns -1 when the server omits the length; progress then stays 0
			// and no progress updates are posted.
			final long lenghtOfFile = oConnection.getContentLength();

			// false truncates any file already at this path.
			fosFile = new FileOutputStream(mRestoredFile, false);
			isFile = new DataInputStream(oConnection.getInputStream());

			int read = 0;
			while ((read = isFile.read(buffer)) > 0) {
				// The lock is held for the whole chunk, including the write, so cancel's removeJob
				// waits until the current chunk is written.
				synchronized (mApplicationImages.mDownloadingVideosJobs){
					// Stop when the job was cancelled meanwhile
					if(!mApplicationImages.mDownloadingVideosJobs.containsKey(mVideoPath))
					{
						fosFile.flush();
						fosFile.close();
						isFile.close();
						mDownloadError = true;
						Log.e("DownloadVideoJob", "RETURN FROM DOWNLOAD!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

						return;
					}
					total += read;
					final long uploaded = total; 

					// For example, 5,000,000 of 20,000,000 bytes gives 25.
					final int progress = lenghtOfFile > 0 ? (int) (total * 100 / lenghtOfFile) : 0;

					long now = System.currentTimeMillis();
					long diff = now - last;

					// Throttles updates to at most about one per second, and only from 1 percent
					// on.
					if (diff > 1000 && progress >= 1) {
						last = now;
						mHandler.post(new Runnable()
						{
							public void	run()
							{
								try {
									BusProvider.getInstance().post(new DownloadVideoEvent(mVideoPath, progress));
									if(bShowProgressNotification)
									{
										mBuilder.setProgress(100, progress, false);
										mBuilder.setContentText(GSUtilities.formatSize(uploaded,false) + "/"
												+ GSUtilities.formatSize(lenghtOfFile, false));
										mNotifyManager.notify(NotificationID, mBuilder.build());
									}
								} catch (Exception e) {
									Log.e("DownloadVideoJob", "Exception while downloading ... " + e.getMessage());
								}
							}
						});
					}
					fosFile.write(buffer, 0, read);
				}

			}
			// Compares the downloaded video's duration with the database record before the streams
			// are closed.
			checkDurationVideoIsValid();
			fosFile.flush();
			fosFile.close();
			isFile.close();

			// Code 100, and the notification switches to a completion message whose tap plays the
			// saved file.
			mHandler.post(new Runnable()
			{

				@Override
				public void run() {
					try {
						BusProvider.getInstance().post(new DownloadVideoEvent(mVideoPath, 100));
						if(bShowProgressNotification)
						{
							PendingIntent pendingIntent;
							Intent intent;
							// Creates an intent that plays the downloaded video
								intent = IntentUtils.GetPlayVideoIntent(mRestoredFile.getAbsolutePath());
				
							// FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take
							// this intent's extras.
							pendingIntent = PendingIntent.getActivity(mContext, -1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
							mBuilder.setContentIntent(pendingIntent);
							mBuilder.setTicker(mContext.getResources().getString(R.string.notification_DownloadComplete))
							.setContentText(mContext.getResources().getString(R.string.notification_DownloadComplete))
							.setProgress(0, 0, false);
							mNotifyManager.notify(NotificationID, mBuilder.build());
						}
					}  catch (Exception e) {
						Log.e("DownloadVideoJob", "Exception while downloading ... " + e.getMessage());
					}
				}
			});
		}
		catch (FileNotFoundException e) {
			Log.e("downloadVideo", "Exception while downloading ... " + e.getMessage());
			e.printStackTrace();
			mDownloadError = true;
			// Each catch flags the error and rethrows so onRun's handler posts code 300.
			throw e;

		}
		catch (IOException e) {
			Log.e("downloadVideo", "Exception while downloading ... " + e.getMessage());
			e.printStackTrace();
			mDownloadError = true;
			throw e;
		}
		catch (Exception e) {
			Log.e("downloadVideo", "Exception while downloading ... " + e.getMessage());
			e.printStackTrace();
			mDownloadError = true;
			throw e;
		}
		finally
		{
			// Runs on every exit, including the cancellation return inside the loop.
			GSUtilities.closeRes(fosFile);
			GSUtilities.closeRes(isFile);
			if(oConnection != null)
			{
				oConnection.disconnect();
			}
			if(mDownloadError)
			{
				mDownloadError = false;
				deleteFile();
				if(mDownloadError)
				{
					mHandler.post(new Runnable(){

						@Override
						public void run() {
							BusProvider.getInstance().post(new DownloadVideoEvent(mVideoPath, 300));

						}

					});
				}
				
			}
			// The map entry is removed however the download ends.
			removeJob();
		}
	}


	private void	checkDurationVideoIsValid()
	{
		// A duration of 0 is skipped.
		if(mRestoredFile != null && mRestoredFile.exists())
		{
			mG9MediaDetails.setFile(mRestoredFile);
			final long duration = mG9MediaDetails.getDuration();
			if(duration != 0)
			{
				G9File oFile = mDBHandler.oGetFileInfoFromDB(mFileInfo.getRemotePath(),
						DataBaseHandler.TableType.UPLOADEDFILES);
				// A mismatch with the stored uploaded-file record posts DurationVideoEvent with
				// the new duration as a string.
				if(oFile != null && oFile.getDuration() != duration)
				{
					mHandler.post(new Runnable()
					{

						@Override
						public void run() {
							BusProvider.getInstance().post(new DurationVideoEvent(mFileInfo, duration + ""));

						}
					});
				}
			}

		}
	}

	private void	deleteFile()
	{
		if(mRestoredFile != null && mRestoredFile.exists())
		{
			mRestoredFile.delete();
		}

	}

	private void	removeJob()
	{
		// Uses the same lock as onRun and the copy loop, so removal never interleaves with a
		// chunk.
		synchronized (mApplicationImages.mDownloadingVideosJobs) {
			mApplicationImages.mDownloadingVideosJobs.remove(mVideoPath);
			Log.e("DownloadVideoJob", "mApplicationImages.mDownloadingVideosJobs REMOVE ... " + mVideoPath);
		}
	}


	/**
	 * After onRun the path may hold the remote path set for the link request instead of the local
	 * one.
	 */
	public FileInfo		getFileInfo()
	{
		return mFileInfo;
	}

	/**
	 * Left empty; stopping is handled by the public cancel method through the shared map.
	 */
	@Override
	protected void onCancel() {
	}


	private String getDeviceDBName(String sDeviceID)
	{
		// The main device uses "GCloudDB"; any other id is prefixed, e.g. "abc" gives
		// "abc_GCloudDB".
		boolean IsMainDevice = sDeviceID.equals(DeviceInfoUtil.getMainDeviceId(mContext));
		String DBName = "GCloudDB";
		if(!IsMainDevice)
			DBName = sDeviceID +"_"+DBName;

		return DBName;
	}

	/**
	 * Priority values for job Params; MID is what the constructor uses.
	 */
	public class Priority {
		public static final int LOW = 0;
		public static final int MID = 500;
		public static final int HIGH = 1000;
	}

}
