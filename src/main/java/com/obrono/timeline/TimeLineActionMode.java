/*
 * Runs the contextual action bar that is shown while timeline items are selected, and turns its
 * menu choices into share, delete, highlight and download actions. The selection is held as image,
 * video and music FileInfo lists and as Long id lists for contacts, messages and call logs.
 * Sharing builds local Files and fetches missing photo thumbnails through DownloadPhotosTask,
 * which calls sharing again when it is done. Leaving the mode is signalled by posting an
 * ExitModeEvent on the bus. mDBHandler is public and never assigned in this class, so it must be
 * set before delete or highlight runs.
 */
package com.obrono.timeline;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import androidx.appcompat.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import com.obrono.Adapter.ShareAdapter;
import com.obrono.Entity.CustomDialog;
import com.obrono.Entity.FileInfo;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DownloadImage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.FileCacheUtility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.gaTracker;
import com.obrono.gcloudbackup.DashboardContainerActivity;
import com.obrono.gcloudbackup.DownloadActivity;
import com.obrono.gcloudbackup.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TimeLineActionMode implements ActionMode.Callback {

	/**
	 * Hosting activity; it supplies oUtility, oDataStorage, toasts and the dialog helpers used
	 * below.
	 */
	private DashboardContainerActivity mContext;
	private CustomDialog mShareDialog;

	/**
	 * Shown while DownloadPhotosTask runs; cancelling the dialog cancels the task.
	 */
	private ProgressDialog mShareProgressDialog;
	private DownloadPhotosTask mDownloadPhotosTask;

	/**
	 * Both lists are rebuilt on each sendShareIntent call; mUnavailableImages collects photos
	 * whose large thumbnail is not cached yet.
	 */
	private ArrayList<File> mFilesShare;
	private ArrayList<FileInfo> mUnavailableImages;

	private FileCacheUtility mFileCacheUtility;
	/**
	 * Set when a selected file has neither a local copy nor a usable fallback, which leads to
	 * showInvalidShareDialog after sharing.
	 */
	private boolean mShareDeletedFiles;
	private gaTracker tracker;

	private ArrayList<FileInfo> mFilesRestore;
	private ArrayList<FileInfo> mFilesHighlight;

	/**
	 * Read once in the constructor and passed to DownloadActivity as "DeviceID".
	 */
	private String mCurrentDeviceID;
	public DataBaseHandler mDBHandler;

	/**
	 * Read once in the constructor; highlight does nothing when it is false.
	 */
	private boolean mIsMainDevice;
	public ArrayList<FileInfo> mSelectedVideoFiles;
	public ArrayList<FileInfo> mSelectedImageFiles;
	public ArrayList<FileInfo> mSelectedMusicFiles;

	/**
	 * Ids passed to setBackItemDeleted in delete, each with a fixed type code per list.
	 */
	public ArrayList<Long> mSelectedContactMillis;
	public ArrayList<Long> mSelectedMessageMillis;
	public ArrayList<Long> mSelectedCallLogMillis;

	/**
	 * Created again on each showMenuSettingPopup call, so it refers to the latest popup only.
	 */
	private IcsListPopupWindow mPopupMenu;
	
	/**
	 * All lists start empty, so isActionSupported and the loops work before any setter is called.
	 */
	public TimeLineActionMode(DashboardContainerActivity context) {
		this.mContext = context;
		this.mCurrentDeviceID = mContext.oUtility.getCurrentDeviceId();
		this.mIsMainDevice =mContext.oUtility.isMainDevice();
		mFileCacheUtility = FileCacheUtility.getInstance(mContext);
		tracker = new gaTracker(mContext);
		
		mSelectedVideoFiles = new ArrayList<FileInfo>();
		mSelectedImageFiles = new ArrayList<FileInfo>();
		mSelectedMusicFiles = new ArrayList<FileInfo>();

		mSelectedContactMillis = new ArrayList<Long>();
		mSelectedMessageMillis = new ArrayList<Long>();
		mSelectedCallLogMillis = new ArrayList<Long>();
	}

	/**
	 * A null argument keeps the current list; a non-null list is stored as given, so later changes
	 * by the caller show up here.
	 */
	public void setListMediaFiles(ArrayList<FileInfo> listImage,
			ArrayList<FileInfo> listVideo, ArrayList<FileInfo> listMusic) {
		if (listImage != null)
			mSelectedImageFiles = listImage;
		if (listVideo != null)
			mSelectedVideoFiles = listVideo;
		if (listMusic != null)
			mSelectedMusicFiles = listMusic;
	}

	/**
	 * Replaces all three id lists with the lists given; delete iterates each of them.
	 */
	public void setListExportedFiles(ArrayList<Long> listContact,
			ArrayList<Long> listMessage, ArrayList<Long> listCallLog) {
		mSelectedContactMillis = listContact;
		mSelectedMessageMillis = listMessage;
		mSelectedCallLogMillis = listCallLog;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Returning true lets the mode start; the settings item's action view opens the
		// highlight/download popup instead of going through onActionItemClicked.
		mContext.getMenuInflater().inflate(R.menu.timeline_action_mode, menu);

		MenuItem settings  = menu.findItem(R.id.menu_settings);
		settings.getActionView().setOnClickListener(mClickListenerSetting);
		return true;
	}

	View.OnClickListener mClickListenerSetting =	new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showMenuSettingPopup(v);
		}
	};
	
	public void showMenuSettingPopup(View v) { 
		// Item order matters: position 0 is highlight and position 1 is download, matching the
		// switch in mListenerPopupMenu.
		final List<String> list = new ArrayList<String>();
        list.add(mContext.getString(R.string.highlight));
        list.add(mContext.getString(R.string.download));
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.simple_spinner_dropdown_item, list);
        // The measured width is capped, e.g. a measured 420 against a cap of 300 gives 300.
        int contentWidth = Math.min(mContext.oUtility.measureContentWidth(adapter), mContext.oUtility.convertValue(300));
        
	    mPopupMenu = new IcsListPopupWindow(mContext);
	    mPopupMenu.setAnchorView(v);
	    mPopupMenu.setModal(true);
	    mPopupMenu.setAdapter(adapter);
	    mPopupMenu.setContentWidth(contentWidth);
	    mPopupMenu.setOnItemClickListener(mListenerPopupMenu);
	    mPopupMenu.show();
	}
	
	AdapterView.OnItemClickListener mListenerPopupMenu = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) { 
			mPopupMenu.dismiss(); 
			// Only the media lists count, so a selection with only contacts, messages or call logs
			// gets the not-supported toast.
			boolean isActionSupported = isActionSupported();
			if(!isActionSupported){
				mContext.showToast(R.string.action_not_supported);
			} else {
				switch (position) {
				case 0:
					highlight();
					break;
				// The "download" entry runs restore.
				case 1:
					restore();
					break;
				}
			}
		}
	};

	

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false reports that the menu was not changed.
		return false;
	}
	

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
		// An item whose id equals this constant exits the mode with fromDestroy false.
		case MenuItem.SHOW_AS_ACTION_IF_ROOM:
			exitSelectionMode(false);
			break;
		case R.id.share:
			sendShareIntent(true);
			break;
		case R.id.delete:
			showDeleteDialog();
			break;
		}
		// Every item click is reported as handled, including ids not matched above.
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Passing true tells the exit listener that the mode is already being destroyed.
		exitSelectionMode(true);
	}

	private void showDeleteDialog() {
		final boolean actionSupported = isActionSupported();
		final CustomDialog dialog = new CustomDialog(mContext);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setTitle(android.R.string.dialog_alert_title);
		dialog.setMessage(R.string.restore_ConfirmDeleteMessage);

		boolean isMainDevice = mContext.oUtility.isMainDevice();
		// The delete-from-phone checkbox is offered only when media is selected on the main
		// device; its state decides whether the source files are deleted too.
		if (actionSupported && isMainDevice) {
			dialog.setConfirmCheck(mContext.getString(R.string.delete_media_from_phone));
		}
		
		dialog.setPositiveButton(R.string.general_yes,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						delete(dialog.isConfirmCheck());
					}
				});

		dialog.setNegativeButton(R.string.general_no, null);
		dialog.show();
	}
	

	private void delete(boolean isDeleteSource) {
		DeleteFilesTimeLine deleteFilesTimeLine = new DeleteFilesTimeLine(mContext);
		// Keyed by file path, so the same path selected in two lists is deleted once and the later
		// entry replaces the earlier one.
		HashMap<String,FileInfo> alDeleteSelectedtemp = new HashMap<String,FileInfo>();
		
		ArrayList<FileInfo> list = new ArrayList<FileInfo>();
		list.addAll(mSelectedImageFiles);
		list.addAll(mSelectedVideoFiles);
		list.addAll(mSelectedMusicFiles);
		
		for (FileInfo oFileInfo : list) {
			String sFilePath = oFileInfo.getFilePath();
			alDeleteSelectedtemp.put(sFilePath, oFileInfo);
		}

		// Exported items are marked deleted by type: "2" messages, "4" call logs, "3" contacts
		for (Long lIdObj : mSelectedMessageMillis) {
				mDBHandler.setBackItemDeleted("2",lIdObj);
		}
		for (Long lIdObj : mSelectedCallLogMillis) {
			mDBHandler.setBackItemDeleted("4",lIdObj);	
		}
		for (Long lIdObj : mSelectedContactMillis) {
			mDBHandler.setBackItemDeleted("3",lIdObj);
		}

		// If only exported items were selected, the mode exits at once; otherwise
		// DeleteFilesTimeLine is started and this method does not exit the mode.
		if (alDeleteSelectedtemp.isEmpty()) {
			exitSelectionMode(false);
		}else{
			deleteFilesTimeLine.setFilesDeleted(alDeleteSelectedtemp);
			deleteFilesTimeLine.setIsDeleteFromSource(isDeleteSource);
			deleteFilesTimeLine.start();
		}
	}

	/**
	 * Collects selected media that is missing from the download folder or has the wrong size,
	 * stores the list through oDataStorage and opens DownloadActivity with
	 * extra_download_to_orginal set to false.
	 */
	private void restore() {
		mFilesRestore = new ArrayList<FileInfo>();
		addSelectedFilesToRestoreList(mSelectedImageFiles);
		addSelectedFilesToRestoreList(mSelectedVideoFiles);
		addSelectedFilesToRestoreList(mSelectedMusicFiles);

		// An empty list means every selected file is already downloaded with the expected size.
		if (mFilesRestore.isEmpty()) {
			Toast.makeText(mContext, R.string.files_exist, Toast.LENGTH_LONG).show();
		} else {
			mContext.oDataStorage.vWriteRestoreList(mFilesRestore);
			Intent intent = new Intent(mContext, DownloadActivity.class);
			intent.putExtra("extra_download_to_orginal", false);
			intent.putExtra("DeviceID", this.mCurrentDeviceID);
			mContext.startActivity(intent);
		}
	}

	private void addSelectedFilesToRestoreList(ArrayList<FileInfo> aFilesInGroup) {
		for (FileInfo oFile : aFilesInGroup) {
			if (isFileNotExistInDownloadFolder(oFile)) {
				// The first character of the decoded remote path is dropped, e.g. "/DCIM/a.jpg"
				// becomes "DCIM/a.jpg". This changes the selected FileInfo itself, not a copy.
				oFile.setFilePath(GSUtilities.sDecodeBase64(oFile.getRemotePath()).substring(1));
				mFilesRestore.add(oFile);
			}
		}
	}

	private void highlight() {
		// Off the main device the selection is left as it is and nothing is written.
		if(mIsMainDevice){
			mFilesHighlight = new ArrayList<FileInfo>();
			addSelectedFilesToHighlightList(mSelectedImageFiles);
			addSelectedFilesToHighlightList(mSelectedVideoFiles);
			addSelectedFilesToHighlightList(mSelectedMusicFiles);
			for (FileInfo ofile : mFilesHighlight) {
				// Each selected file is flagged with highlight value 1 in the database.
				mDBHandler.vUpdateHighlitedFile(ofile, 1);
			}
			if (mPopupMenu != null && mPopupMenu.isShowing()) {
				mPopupMenu.dismiss();
			}
			exitSelectionMode(false);
		}
	}

	private void addSelectedFilesToHighlightList(ArrayList<FileInfo> aFilesInGroup) {
		if (!aFilesInGroup.isEmpty()) {
			mFilesHighlight.addAll(aFilesInGroup);
		}
	}

	/**
	 * fromUI is true for a user click; DownloadPhotosTask calls back with false, so missing
	 * thumbnails are fetched at most once per share.
	 */
	private void sendShareIntent(boolean fromUI) {

		boolean isActionSupported =isActionSupported(); 
		
		if (!isActionSupported) {
			mContext.showToast(R.string.action_not_supported);
		} else {
			mFilesShare = new ArrayList<File>();
			mUnavailableImages = new ArrayList<FileInfo>();
			mShareDeletedFiles = false;

			// Each flag is true when its list is non-empty, even if none of its files could be
			// found; IntentUtils uses the flags to build the intent.
			boolean hasMusic = addSelectedFilesToShareList(mSelectedMusicFiles, Enumeration.FolderQueryType.Music);
			boolean hasVideos = addSelectedFilesToShareList(mSelectedVideoFiles, Enumeration.FolderQueryType.Video);
			boolean hasImages = addSelectedFilesToShareList(mSelectedImageFiles, Enumeration.FolderQueryType.Photos); 

			// Missing photo thumbnails are downloaded first, then sharing is retried once
			if (mUnavailableImages.size() > 0 && fromUI) {
				mDownloadPhotosTask = new DownloadPhotosTask(mUnavailableImages);
				mDownloadPhotosTask.execute();
			} else { 
				// Files that were found are still shared when some are missing, and the
				// invalid-share dialog then follows the chooser.
				if (!mFilesShare.isEmpty()) {
					ArrayList<Uri> uris = new ArrayList<Uri>();
					for (File file : mFilesShare) {
						Uri uri = Uri.fromFile(file);
						uris.add(uri);
					}

					Intent shareIntent = IntentUtils.shareFiles(uris, hasImages, hasVideos, hasMusic); 
					shareData(shareIntent);
				}

				if (mShareDeletedFiles) {
					mContext.showInvalidShareDialog();
				}
			}
		
		}

	}

	/**
	 * Each file is tried at its own path first, then at its fallback from getFileShare; a file
	 * with neither sets mShareDeletedFiles.
	 */
	private boolean addSelectedFilesToShareList(ArrayList<FileInfo> aFilesInGroup, Enumeration.FolderQueryType mFolderType) {
		boolean hasValue = false;
		if (!aFilesInGroup.isEmpty()) {
			hasValue = true;
			for (FileInfo oFile : aFilesInGroup) {
				String fileName = oFile.getFilePath();
				File file = new File(fileName);
				if (file.exists()) {
					mFilesShare.add(file);
				} else {
					File fileShare = getFileShare(oFile, mFolderType);
					if (fileShare != null && fileShare.exists()) {
						mFilesShare.add(fileShare);
					} else {
						mShareDeletedFiles = true;
					}
				}
			}
		}
		return hasValue;
	}

	/**
	 * Photos fall back to the cached large thumbnail, or are queued in mUnavailableImages and
	 * return null; videos and music get their path from TimelineUtility.
	 */
	private File getFileShare(FileInfo fileInfo, Enumeration.FolderQueryType mFolderType) {
		File fileShare = null;
		switch (mFolderType) {
		case Photos:
			File thumbFile = mFileCacheUtility.getUriThumb(fileInfo,Enumeration.PhotoType.LARGE);
			if (thumbFile.exists()) {
				fileShare = thumbFile;
			} else {
				mUnavailableImages.add(fileInfo);
			}
			break;
		case Video:
			String pathVideo = TimelineUtility.getVideoFilePath(mContext, fileInfo.getFilePath());
			fileShare = new File(pathVideo);
			break;
		case Music:
			fileShare = TimelineUtility.getMusicFile(fileInfo);
			break;
		default:
			break;
		}

		return fileShare;
	}
	

	/**
	 * Lists the activities that can handle the intent in a custom dialog instead of the system
	 * chooser, then starts the chosen one explicitly by component.
	 */
	private void shareData(final Intent shareIntent) {
		final PackageManager pm = mContext.getPackageManager();

		ListView lvShareList = new ListView(mContext);
		final List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
		lvShareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapt, View view, int pos,
					long id) {
				mShareDialog.dismiss();

				// pos indexes activityList directly, because the ShareAdapter is built from that
				// same list.
				ActivityInfo activity = activityList.get(pos).activityInfo;
				ComponentName name = new ComponentName(
						activity.applicationInfo.packageName, activity.name);
				shareIntent.setComponent(name);
				mContext.startActivity(shareIntent);

				// The lookup is only for the analytics label; if the package is not found, only
				// the tracking is skipped and the share has already started.
				try {
					ApplicationInfo info = pm.getApplicationInfo(
							activity.applicationInfo.packageName, 0);
					tracker.ButtonPressed(
							mContext.getString(R.string.TimeLine_ShareCategory),
							mContext.getString(R.string.TimeLine_ShareVia)+ pm.getApplicationLabel(info).toString());
				} catch (final PackageManager.NameNotFoundException e) {
				}
			}
		});

		lvShareList.setCacheColorHint(0);
		lvShareList.setAdapter(new ShareAdapter(mContext, activityList));
		mShareDialog = new CustomDialog(mContext);
		mShareDialog.setTitle(R.string.status_ShareWithFriend);
		mShareDialog.setContentView(lvShareList);
		mShareDialog.show();
	}


	/**
	 * Fetches large thumbnails for photos that had none cached, showing a progress dialog, and on
	 * success calls sendShareIntent(false) to share them.
	 */
	private class DownloadPhotosTask extends AsyncTask<String, String, String> {

		List<FileInfo> mPhotos = new ArrayList<FileInfo>();
		private boolean mIsCancel = false; 
		private DownloadImage mDownloadFile;
		private boolean downloadSuccess = false;
		
		public DownloadPhotosTask(List<FileInfo> photos) {
			mPhotos = photos;
		}

		@Override
		protected String doInBackground(String... params) {
			// With no connection nothing is fetched and downloadSuccess stays false, so
			// onPostExecute shows the no-connection toast.
			boolean isConnected = GSUtilities.bAnyConnectioAvialble(mContext);
			if (isConnected) {
				for (FileInfo photo : mPhotos) {
					if (!mIsCancel) {
						File photoFile = mFileCacheUtility.getUriThumb(photo,Enumeration.PhotoType.LARGE);
						mDownloadFile = new DownloadImage(mContext, photo, photoFile,Enumeration.PhotoType.LARGE);
						mDownloadFile.start();
					} else {
						return null;
					}
				}
				
				// Set only when the loop runs through every photo without returning early.
				downloadSuccess = true;
			} 
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			hideShareProgressDialog();
			// Connectivity is checked again on the UI thread, and that result decides between the
			// toast and sharing.
			boolean isConnected = GSUtilities.bAnyConnectioAvialble(mContext);
			if (!isConnected) {
				Toast.makeText(mContext,R.string.restore_NoInternetConnection, Toast.LENGTH_LONG).show();
			} else if (downloadSuccess) {
				sendShareIntent(false);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showShareProgressDialog();
		}
		
		@Override
		protected void onCancelled() {
		    // Only the most recent DownloadImage is held in mDownloadFile, so that is the one
		    // stopped here.
		    super.onCancelled();
		    hideShareProgressDialog();
		    if (mDownloadFile != null) {
				mDownloadFile.stopDownloads(); 
			}
		}
	}
	
	/**
	 * Any previous dialog is hidden first, so only one progress dialog shows at a time.
	 */
	private void showShareProgressDialog() {
		hideShareProgressDialog();
		mShareProgressDialog = new ProgressDialog(mContext);
		mShareProgressDialog.setMessage(mContext.getString(R.string.fetching));
		mShareProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// It can be cancelled by back but not by touching outside, and cancelling cancels the
		// running download task.
		mShareProgressDialog.setCancelable(true);
		mShareProgressDialog.setCanceledOnTouchOutside(false);
		mShareProgressDialog.setIndeterminate(true);
		mShareProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mDownloadPhotosTask != null) {
					mDownloadPhotosTask.cancel(true);
				}
			}
		});
		
		mShareProgressDialog.show();
	}

	private void hideShareProgressDialog() {
		// The field is cleared only when the dialog was showing; a hidden dialog keeps its
		// reference.
		if (mShareProgressDialog != null) {
			if (mShareProgressDialog.isShowing()) {
				mShareProgressDialog.dismiss();
				mShareProgressDialog = null;
			}
		}
	}

	/**
	 * True when at least one image, video or music file is selected; the exported id lists are not
	 * checked.
	 */
	private boolean isActionSupported() {
		return (!mSelectedImageFiles.isEmpty() || !mSelectedVideoFiles.isEmpty()
				|| !mSelectedMusicFiles.isEmpty());
	}

	// A downloaded copy whose size doesn't match is removed so it gets downloaded again
	private boolean isFileNotExistInDownloadFolder(FileInfo oFile) {
		// Example: with an expected size of 1000, a missing file has length 0, so it counts as not
		// present; a present file of 1000 bytes gives false; a present file of 900 bytes is
		// deleted and gives true.
		boolean result = false;
		String fileName = oFile.getFileName();
		File file = new File(GSUtilities.getDowloadFolder(), fileName);
		result = !file.exists();

		boolean validSize = file.length() == oFile.getFileSize();
		if (!validSize) {
			file.delete();
		}
		return result || !validSize;
	}

	private void exitSelectionMode(boolean fromDestroy) {
		// The subscriber to ExitModeEvent decides how the selection mode actually closes.
		BusProvider.getInstance().post(new ExitModeEvent(fromDestroy));
	}

}
