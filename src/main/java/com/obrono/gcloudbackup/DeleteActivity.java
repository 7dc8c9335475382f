/*
 * Deletes the files listed in local storage from the backup, then brings the local upload database
 * and the file cache in line and reports the outcome in a dialog. onCreate resets both
 * DeleteFileFromBackupStatus preferences to 0 and starts DeleteThread, a CustomAsyncTask. The task
 * hands the list to DeleteFilesManager and maps its result to those preferences and to a message
 * code for hUpdateGUI. The timeline service is paused in onPreExecute and resumed by hUpdateGUI
 * before the dialog appears. On success validateResponseOnSuccess marks the affected rows deleted
 * and drops their cache entries; the dialog's OK button is the only place in this code that
 * finishes the activity.
 */
package com.obrono.gcloudbackup;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.CustomDialog;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import com.obrono.Managers.DeleteFilesManager;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.FileCacheUtility;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

@SuppressLint("HandlerLeak")
public class DeleteActivity extends BaseActivity
{

	//******************GlobalVariables*********************//
	private final String TAG = "DeleteActivity";
	private TextView txtCurrentDownloadingFileName, txtRestorePageMessage;
	private ProgressBar pbPercentage;
	/**
	 * The current delete task; initDeleteThread cancels any earlier one before replacing it, and
	 * onDestroy cancels it.
	 */
	private DeleteThread tThread;
	private G9Log mG9Log;
	private String sDeviceID;
	private FileCacheUtility mFileCacheUtility;


	// ************************Create********************************//
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_file);

		mG9Log = new G9Log();

		if (!bIsTablet) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mG9Log = new G9Log();
		mG9Log.PrepareLogSession(this.getClass());

		mFileCacheUtility = FileCacheUtility.getInstance(this);

		// Both status preferences start at 0 for each run and end as 2 on success, 1 on failure,
		// and 0 on no connection or expiry.
		oSharedPreferences.SetIntPreferences("DeleteFileFromBackupStatus1", 0);
		oSharedPreferences.SetIntPreferences("DeleteFileFromBackupStatus2", 0);

		txtCurrentDownloadingFileName = (TextView) findViewById(R.id.txtCurrentDownloadingFileName);
		txtRestorePageMessage = (TextView) findViewById(R.id.txtRestorePageMessage);
		pbPercentage = (ProgressBar) findViewById(R.id.pbRestorePercent);

		txtCurrentDownloadingFileName.setText(getString(R.string.delete_DeleteTitle));

		txtRestorePageMessage.setSingleLine(false);
		// Null when the intent carries no DeviceID; it is passed unchanged to DeleteFilesManager
		// and to the storage calls.
		sDeviceID = this.getIntent().getStringExtra("DeviceID");

		initDeleteThread();
	}


	private void initDeleteThread()
	{
		mG9Log.Log(TAG + " : initDeleteThread : start");
		mG9Log.Log(TAG + " : ## UserInfo ## " + oUtility.getUserInfoText());

		cancelDeleteThread();

		tThread = new DeleteThread();
		tThread.start();
	}


	private void cancelDeleteThread()
	{
		if (tThread != null)
		{
			tThread.cancel();
			tThread = null;
		}
	}


	private class DeleteThread extends CustomAsyncTask
	{
		private ArrayList<FileInfo> alRestoreList;
		private DeleteFilesManager oDeleteFilesManager;


		/**
		 * Pauses the timeline service before deleting; every message handled by hUpdateGUI resumes
		 * it.
		 */
		@Override
		protected void onPreExecute()
		{
			vStopTimeBoxService();
		}


		@Override
		protected void doInBackground()
		{

			try
			{
				// A task cancelled before it runs skips all work and sends no message.
				if (!isCanceled())
				{

					alRestoreList = oDataStorage.vReadRestoreList();

					mG9Log.Log(TAG + " : DeleteThread : doInBackground : DeleteListCount = " + alRestoreList.size());

					oDeleteFilesManager = new DeleteFilesManager(DeleteActivity.this);
					oDeleteFilesManager.sDeviceID = sDeviceID;
					// validateResponseOnSuccess later reads the manager's alFileInfo, not
					// alRestoreList, so it sees whatever vDeleteFiles leaves in that list.
					oDeleteFilesManager.alFileInfo.addAll(alRestoreList);

					oDeleteFilesManager.vDeleteFiles();

					mG9Log.Log(TAG + " : DeleteThread : doInBackground : DeleteListResult = " + oDeleteFilesManager.enumDeleteFiles.name());

					switch (oDeleteFilesManager.enumDeleteFiles)
					{
					// Success empties the device's cache file and reconciles the database before
					// posting message 0, so the dialog appears only after those updates finish; a
					// cancel during that time suppresses the dialog.
					case Success:
						oSharedPreferences.SetIntPreferences("DeleteFileFromBackupStatus1", 2);
						oSharedPreferences.SetIntPreferences("DeleteFileFromBackupStatus2", 2);
						RestoreAppsFrag.bDeleteSuccessfully = true;

						DeleteOrdinaryFrag.bPreventRefresh = false;
						DeleteAppsFrag.bPreventRefresh = false;
						RestoreOrdinaryFrag.bPreventRefresh = false;
						RestoreAppsFrag.bPreventRefresh = false;

						emptyCacheList(sDeviceID);

						validateResponseOnSuccess(oDeleteFilesManager.alFileInfo);

						if (!isCanceled()) hUpdateGUI.sendEmptyMessage(0);
						break;
					case Failed:
						oSharedPreferences.SetIntPreferences("DeleteFileFromBackupStatus1", 1);
						oSharedPreferences.SetIntPreferences("DeleteFileFromBackupStatus2", 1);
						if (!isCanceled()) hUpdateGUI.sendEmptyMessage(1);
						break;
					case NotConnected:
						oSharedPreferences.SetIntPreferences("DeleteFileFromBackupStatus1", 0);
						oSharedPreferences.SetIntPreferences("DeleteFileFromBackupStatus2", 0);
						if (!isCanceled()) hUpdateGUI.sendEmptyMessage(2);
						break;
					case Expired:
						oSharedPreferences.SetIntPreferences("DeleteFileFromBackupStatus1", 0);
						oSharedPreferences.SetIntPreferences("DeleteFileFromBackupStatus2", 0);
						if (!isCanceled()) hUpdateGUI.sendEmptyMessage(3);
						break;
					// Any other result leaves both preferences at 0 and sends no message.
					default:
						break;
					}

				}

			}
			catch (CustomExceptions e)
			{
				// A storage exception is reported as no connection when the manager had already
				// recorded NotConnected, and as a failure otherwise, including when it was thrown
				// before the manager existed.
				if (oDeleteFilesManager != null && oDeleteFilesManager.enumDeleteFiles == Enumeration.DeleteFilesError.NotConnected)
				{
					oSharedPreferences.SetIntPreferences("DeleteFileFromBackupStatus1", 0);
					oSharedPreferences.SetIntPreferences("DeleteFileFromBackupStatus2", 0);
					hUpdateGUI.sendEmptyMessage(2);
				}
				else
				{
					oSharedPreferences.SetIntPreferences("DeleteFileFromBackupStatus1", 1);
					oSharedPreferences.SetIntPreferences("DeleteFileFromBackupStatus2", 1);
					hUpdateGUI.sendEmptyMessage(1);
				}
			}

		}


		@Override
		protected void onPostExecute()
		{
			alRestoreList = null;
			oDeleteFilesManager = null;

		}
	}


	/**
	 * Sorts the deleted entries into four groups. Entries with a package name other than "-1"
	 * become packages, and folders are grouped by their size value. Plain files are marked deleted
	 * at once: by extension when it is in G9Constant.arlNonMediaType, otherwise by their own
	 * record. Two later passes over vReadDataBase drop cache entries for matching single files and
	 * mark deleted each uploaded file under a collected folder, with a collected extension or from
	 * a collected package.
	 */
	private void validateResponseOnSuccess(ArrayList<FileInfo> alFileInfo)
	{
		oDataStorage.vOpenDBConnection();

		ArrayList<String> alPackages = new ArrayList<String>();
		ArrayList<String> alFolder = new ArrayList<String>();
		ArrayList<String> alExportedFolder = new ArrayList<String>();
		ArrayList<FileInfo> alSingleFiles = new ArrayList<FileInfo>();

		for (FileInfo oFileInfo : alFileInfo)
		{
			String PN = oFileInfo.getPackageName();
			if (PN != null && !PN.equals("-1"))
			{
				alPackages.add(PN);
			}
			else if (oFileInfo.isFolder())
			{
				// Size codes as the branches read them: -1 and -2 add the folder path, and -1 also
				// adds every non-media extension; -40 through -70 add the path; any other negative
				// value, say -5, adds the name from sGetExportedName and removes the matching
				// exported item; zero or positive just adds the path.
				long size = oFileInfo.getFileSize();

				if (size < 0)
				{
					if (size == -1 || size == -2)
					{
						alFolder.add(oFileInfo.getFilePath());
						if (size == -1) alExportedFolder.addAll(G9Constant.arlNonMediaType);

					}
					else
					{
						if (size <= -40 && size >= -70)
						{
							alFolder.add(oFileInfo.getFilePath());
						}
						else
						{
							alExportedFolder.add(GSUtilities.sGetExportedName(size));
							deleteFromDataExported(oFileInfo);
						}
					}
				}
				else
				{
					alFolder.add(oFileInfo.getFilePath());
				}

			}
			else
			{
				// The extension comes from the lowercased file name alone, so a path ending in
				// "B.PDF" is checked as the extension of "b.pdf".
				String sFileExtention = GSUtilities.sGetFileExtension(new File(oFileInfo.getFilePath()).getName().toLowerCase(Locale.US));

				if (G9Constant.arlNonMediaType.contains(sFileExtention))
				{
					// The path is overwritten with the extension so the exported-files update keys
					// on that extension rather than on the file's location.
					oFileInfo.setFilePath(sFileExtention);
					oDataStorage.nUpdateDeletedItemForExportedFiles(sDeviceID, oFileInfo, Enumeration.FileFlags.Deleted, DataBaseHandler.TableType.UPLOADEDFILES);
				}
				else
				{
					oDataStorage.nUpdateDeletedItem(sDeviceID, oFileInfo, Enumeration.FileFlags.Deleted, DataBaseHandler.TableType.UPLOADEDFILES, false);
					alSingleFiles.add(oFileInfo);
				}
			}
		}

		if (alSingleFiles.size() > 0)
		{
			HashMap<String, G9File> mapUploadedFile;
			try
			{
				// A failed read falls back to an empty map, which skips cache cleanup instead of
				// aborting the reconciliation.
				mapUploadedFile = oDataStorage.vReadDataBase();
			}
			catch (Exception e)
			{
				mapUploadedFile = new HashMap<String, G9File>();
			}
			Collection<G9File> values = mapUploadedFile.values();

			for (FileInfo fileInfo : alSingleFiles)
			{
				for (G9File oFile : values)
				{
					boolean checkSize;
					// A cache entry is dropped only when the modified time, length and name all
					// match the listed file.
					int i = Long.valueOf(oFile.getLastDateModified()).longValue() == fileInfo.getLastDateModified() ? 1 : 0;
					if (oFile.getFileLength() == fileInfo.getFileSize())
					{
						checkSize = true;
					}
					else
					{
						checkSize = false;
					}
					boolean checkFileName = oFile.getName().toLowerCase(Locale.getDefault()).equals(fileInfo.getFileName());

					if (checkSize != false && i == 1 && checkFileName != false)
					{
						mFileCacheUtility.deleteFileCashe(oFile);
					}
				}
			}

		}

		if (!(alPackages.isEmpty() && alExportedFolder.isEmpty() && alFolder.isEmpty()))
		{
			HashMap<String, G9File> mapUploadedFile;

			try
			{
				mapUploadedFile = oDataStorage.vReadDataBase();
			}
			catch (Exception e)
			{
				mapUploadedFile = new HashMap<String, G9File>();
			}

			for (G9File oFile : mapUploadedFile.values())
			{
				boolean update = false;
				// The stored name is Base64-decoded and its first character removed before it is
				// compared with the folder paths.
				String sFilePath = GSUtilities.sDecodeBase64(oFile.getFileNameBase64()).substring(1);

				for (String path : alFolder)
				{
					// This is a case-insensitive test on whole path segments, so a folder "/A"
					// matches "/A/x" but not "/AB/x".
					String sFolder = path.toLowerCase();
					if (!sFolder.endsWith("/")) sFolder += "/";
					if (sFilePath.toLowerCase().equals(path.toLowerCase()) || sFilePath.toLowerCase().startsWith(sFolder))
					{
						update = true;
						break;
					}
				}
				// Files outside the folders are checked by extension first. A match marks the
				// exported entry deleted by extension and date but leaves update false, so its
				// cache entry is kept; only a package match sets update.
				if (!update)
				{
					String name = oFile.getName();
					String sFileExtention = GSUtilities.sGetFileExtension(name.toLowerCase(Locale.US));

					if (alExportedFolder.contains(sFileExtention))
					{
						FileInfo oFileInfo = new FileInfo();
						oFileInfo.setFilePath(sFileExtention);
						oFileInfo.setLastDateModified(Long.valueOf(oFile.getLastDateModified()));
						oDataStorage.nUpdateDeletedItemForExportedFiles(sDeviceID, oFileInfo, Enumeration.FileFlags.Deleted, DataBaseHandler.TableType.UPLOADEDFILES);
					}
					else
					{
						String PN = oFile.getPackageName();
						if (PN != null)
						{
							if (alPackages.contains(PN)) update = true;
						}
					}
				}
				// Files matched by folder or package are marked deleted by their decoded path,
				// date and length, and their cache entry is removed.
				if (update)
				{
					FileInfo oFileInfo = new FileInfo();
					oFileInfo.setFilePath(sFilePath);
					oFileInfo.setLastDateModified(Long.valueOf(oFile.getLastDateModified()));
					oFileInfo.setFileSize(Long.valueOf(oFile.getFileLength()));
					oDataStorage.nUpdateDeletedItem(sDeviceID, oFileInfo, Enumeration.FileFlags.Deleted, DataBaseHandler.TableType.UPLOADEDFILES, false);
					mFileCacheUtility.deleteFileCashe(oFile);
				}
			}
		}
	}


	/**
	 * Compares the path with three fixed strings and passes the three results to vDeleteBackItem;
	 * a path equal to none of them passes three false values.
	 */
	private void deleteFromDataExported(FileInfo fileInfo)
	{
		boolean isContacts = fileInfo.getFilePath().equals("1/10");
		boolean isSms = fileInfo.getFilePath().equals("1/30");
		boolean isCalllog = fileInfo.getFilePath().equals("1/20");
		oDataStorage.vDeleteBackItem(isContacts, isSms, isCalllog);
	}


	/**
	 * Replaces the device's cache file with an empty map; a failed write is ignored so the success
	 * message is still sent.
	 */
	public void emptyCacheList(String sDeviceID)
	{
		try
		{
			oDataStorage.vWriteCacheFile(new HashMap<String, ArrayList<FileInfo>>(), sDeviceID);
		}
		catch (Exception e)
		{
		}

	}


	private Handler hUpdateGUI = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Every outcome first stops the indeterminate bar at 100 and resumes the timeline
			// service, then shows a non-cancelable dialog whose OK button finishes the activity.
			if (pbPercentage != null) pbPercentage.setIndeterminate(false);

			if (pbPercentage != null) pbPercentage.setProgress(100);

			vStartTimeBoxService();

			CustomDialog dialog = new CustomDialog(DeleteActivity.this);

			switch (msg.what)
			{
			case 0:
				dialog.setIcon(android.R.drawable.ic_dialog_info);
				dialog.setTitle(R.string.delete_SuccessfulDeleteTitle);
				dialog.setMessage(R.string.delete_SuccessfulDeleteMessage);
				dialog.setCancelable(false);
				dialog.setPositiveButton(R.string.general_OK, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						DeleteActivity.this.finish();
					}
				});
				break;
			case 1:
				dialog.setIcon(android.R.drawable.ic_dialog_info);
				dialog.setTitle(R.string.delete_FailedDeleteTitle);
				dialog.setMessage(R.string.delete_FailedDeleteMessage);
				dialog.setCancelable(false);
				dialog.setPositiveButton(R.string.general_OK, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						DeleteActivity.this.finish();
					}
				});
				break;


			case 2:
				dialog.setIcon(android.R.drawable.ic_dialog_info);
				dialog.setTitle(R.string.delete_ConnectionDeleteTitle);
				dialog.setMessage(R.string.delete_ConnectionDeleteMessage);
				dialog.setCancelable(false);
				dialog.setPositiveButton(R.string.general_OK, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						DeleteActivity.this.finish();
					}
				});
				break;
			case 3:
				dialog.setIcon(android.R.drawable.ic_dialog_info);
				dialog.setTitle(R.string.delete_AccountExpiredTitle);
				dialog.setMessage(R.string.status_AccountExpiredMessage);
				dialog.setCancelable(false);
				dialog.setPositiveButton(R.string.general_OK, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Expiry also forwards the expired-account message through vFillIntentData
						// before closing.
						GSUtilities.vFillIntentData(DeleteActivity.this, getString(R.string.status_AccountExpiredMessage), "", "0");
						DeleteActivity.this.finish();
					}
				});
				break;
			}

			dialog.show();

		}
	};


	private void vStopTimeBoxService()
	{
		((BaseActivity) mContext).oUtility.pauseTimeLineServiceIfRunning();
	}


	private void vStartTimeBoxService()
	{
		((BaseActivity) mContext).oUtility.resumeTimelineServiceIfPaused();
	}


	/**
	 * Back is ignored while deleting
	 */
	@Override
	public void onBackPressed()
	{

	}


	/**
	 * Cancels the running delete thread
	 */
	@Override
	protected void onDestroy()
	{
		// Cancelling before super.onDestroy lets the isCanceled checks in doInBackground stop the
		// result messages from reaching a destroyed activity.
		cancelDeleteThread();
		super.onDestroy();
	}
}
