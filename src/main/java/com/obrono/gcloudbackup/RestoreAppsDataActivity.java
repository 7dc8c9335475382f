/*
 * Lets the user pick a backed-up device and then choose which of its backed-up apps to restore.
 * The screen runs in one of two modes, set by RestoreActivity's shared sDeviceID. When that ID is
 * empty, the list shows devices read from DataStorage. Otherwise LoadUserApplicationTask lists the
 * app folders on the server and merges them with locally stored app metadata. It then sorts the
 * apps by label, splits them into installed and uninstalled, and hands the result to hUpdateGUI to
 * build the list. GetAppsIconTask then fetches icon links for uninstalled apps. The static flags
 * and maps carry selection and refresh state across resumes.
 */
package com.obrono.gcloudbackup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Adapter.AppsDataRestoreAdapter;
import com.obrono.Adapter.DeviceAdapter;
import com.obrono.Entity.CustomDialog;
import com.obrono.Entity.CustomProgressDialog;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Entity.FileInfo;
import com.obrono.Managers.FileListingManager;
import com.obrono.Managers.RestoreFilesManager;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.Enumeration.CheckRootKey;
import com.obrono.Utility.Enumeration.ListingFileType;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

/**
 * Messages from the background tasks and threads reach the UI through the anonymous Handler
 * hUpdateGUI. Most map and list fields are replaced on the UI thread.
 */
@SuppressLint("HandlerLeak")
public class RestoreAppsDataActivity extends BaseChildTabActivity implements OnItemClickListener, OnClickListener
{

	/**
	 * First path segment for the server listing of app folders and for the restore paths built in
	 * getFileInfo.
	 */
	private final String APPSROOT = "3";
	/**
	 * First path segment for the icon entries requested by GetAppsIconTask, one per uninstalled
	 * package.
	 */
	private final String ICONROOT = "4";
	/**
	 * When false, the next onResume reloads the app list. Cases 1 and 5 of hUpdateGUI set it back
	 * to true, and onBackPressed clears it when leaving the device list.
	 */
	public static boolean bPreventRefresh;

	/**
	 * When true, the next onResume drops the chosen device and level IDs, shows the device list
	 * again and resets the flag.
	 */
	public static boolean bDeleteSuccessfully;
	/**
	 * Package name to launcher icon. Uninstalled packages map to null, and their server icon link
	 * comes from packageExp instead.
	 */
	public static HashMap<String, Drawable> hmMyAppsImg;
	/**
	 * Packages the user ticked for restore, mapped to the FileInfo built by getFileInfo. Only
	 * installed packages are ever added.
	 */
	public static HashMap<String, FileInfo> hmCheckedApps;
	/**
	 * Package names in list order. Row position i in app mode is keys[i], so onItemClick depends
	 * on this staying in step with the adapter.
	 */
	private Object[] keys;

	private View contentView, errorView;
	private AppsDataRestoreAdapter adapter;
	private ListView listView;
	private CheckBox cbAll;
	private ImageButton btnRefresh;
	private Button btnRestore;
	private TextView txtRestoreHints, txtErroDescription;
	private String sStorageText, sDeviceText;
	/**
	 * bCheck lets checkRoot run the root check only once per instance. bGetAppsDatabase makes the
	 * next load fetch the app database first, and is set when a device other than this one is
	 * picked.
	 */
	private boolean bIsAccessGiven, bIsActivated, bCheck, bIsSuccessGetingData, bGetAppsDatabase;

	private PackageManager pkgm;
	/**
	 * Package name to a string list. Index 0 is the label used for sorting, and index 2 is
	 * compared with "true" to drop entries.
	 */
	private HashMap<String, ArrayList<String>> hmMyApps;
	/**
	 * Together with hmUnInstalledApp this splits the loaded packages by whether PackageManager can
	 * resolve them. The uninstalled map holds "install" or "check" as the state of the row button.
	 */
	private HashMap<String, Boolean> hmInstalledApp;
	private HashMap<String, String> hmUnInstalledApp;
	private CustomProgressDialog pLoadingDialog;
	private LoadUserApplicationTask oUserApplicationTask;
	private GetAppsIconTask oAppsIconTask;
	private G9Utility oUtility;
	private G9Log oLog;
	private ArrayList<FileInfo> alTempRestoreList, iconsList, iconsListExp;
	private DataStorage oDataStorage;
	private FileListingManager oFileListingManager;
	private G9SharedPreferences oSharedPreferences;
	private RestoreActivity _RestoreInstance;
	/**
	 * Icon file name to expiry download link, filled by GetAppsIconTask and passed to every new
	 * adapter.
	 */
	private HashMap<String, String> packageExp;
	private Activity parentActivity;

	private RelativeLayout reLayout;
	private ArrayList<DeviceInfo> alDeviceList;
	private DeviceAdapter oDeviceAdapter;
	/**
	 * Thread that reads the device list. A new request interrupts the previous one.
	 */
	private Thread tThread;

	private ImageView ivErrorImage;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		oUtility = new G9Utility(this);
		oSharedPreferences = new G9SharedPreferences(this);
		oDataStorage = new DataStorage(this);
		oFileListingManager = new FileListingManager(this);

		oLog = new G9Log();
		oLog.PrepareLogSession(this.getClass());

		// Only tablets keep free rotation.
		if(!oUtility.bIsTablet())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// When hosted inside a tab activity, dialogs and the device adapter use the parent as
		// their context.
		parentActivity = (getParent() != null) ? getParent() : this;
		// Read once here. Its sDeviceID selects device mode (empty) or app mode in onResume,
		// onItemClick and vTabToRefresh.
		_RestoreInstance = RestoreActivity._instance;

		pkgm = getPackageManager();

		alDeviceList = new ArrayList<DeviceInfo>();
		hmInstalledApp = new HashMap<String, Boolean>();
		hmUnInstalledApp = new HashMap<String, String>();
		hmCheckedApps = new HashMap<String, FileInfo>();
		alTempRestoreList = new ArrayList<FileInfo>();
		iconsList = new ArrayList<FileInfo>();
		iconsListExp = new ArrayList<FileInfo>();
		// Empty rather than null, so the select-all loop in onClick does nothing before the first
		// load.
		keys = new Object[0];

		bPreventRefresh = true;
		bDeleteSuccessfully = false;
		bCheck = true;
		// Stays false here. It is set only by vTabToRefresh or onItemClick, when the chosen device
		// ID differs from this device's stored DEVICE_ID.
		bGetAppsDatabase = false;

		bIsActivated = oSharedPreferences.GetBooleanPreferences("isAppsBackupAcivated", false);

		// Both views are stacked full size in one RelativeLayout. vPrepareRestore and
		// vPrepareErrorView switch between them by setting the hidden one's height to 0.
		reLayout = new RelativeLayout(this);
		contentView = getLayoutInflater().inflate(R.layout.restore_file_apps, reLayout, false);
		errorView = getLayoutInflater().inflate(R.layout.restore_empty_file_row, reLayout, false);

		reLayout.addView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		reLayout.addView(errorView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		txtRestoreHints = (TextView) contentView.findViewById(R.id.txtRestoreHints);
		listView = (ListView) contentView.findViewById(R.id.listRestore);
		btnRestore = (Button) contentView.findViewById(R.id.btnRestore);
		cbAll = (CheckBox) contentView.findViewById(R.id.cbAll_restore);
		btnRefresh = (ImageButton) contentView.findViewById(R.id.btnRefresh);

		oUtility.setImageBitmap(btnRefresh, R.raw.refresh_blue);

		cbAll.setVisibility(View.VISIBLE);
		cbAll.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		btnRestore.setVisibility(View.VISIBLE);
		sStorageText = getString(R.string.restore_SelectStorageToRestoreApp);
		sDeviceText = getString(R.string.dataSelection_RestoreGuideMessage);

		ivErrorImage = (ImageView) errorView.findViewById(R.id.ivErrIcon);
		txtErroDescription = (TextView) errorView.findViewById(R.id.tvFileName);

		txtErroDescription.setSingleLine(false);

		// Must run after the view lookups above, since it changes cbAll and the layout params of
		// both views.
		vPrepareRestore();
		setContentView(reLayout);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Without a stored user name the screen closes instead of loading.
		if(oSharedPreferences == null || GSUtilities.isNullOrEmpty(oSharedPreferences.GetStringPreferences(G9Constant.USER_NAME, "")))
		{
			finish();
		}
		else
		{
			// Compares the activation flag with its value from the last resume. Only a change from
			// true to false shows the MissingKey dialog, and nothing is loaded in that case.
			boolean bIsActivatedTemp = bIsActivated;
			bIsActivated = oSharedPreferences.GetBooleanPreferences("isAppsBackupAcivated", false);
			if(bIsActivatedTemp && !bIsActivated)
			{
				oUtility.showDialog(CheckRootKey.MissingKey, parentActivity);
			}
			else
			{
				vManageRestorePanel();
				// Branches in order of priority: no device chosen shows devices; a flagged
				// deletion resets to devices; a pending refresh reloads apps; an existing adapter
				// is rebuilt in place; a first visit checks root and then loads.
				if(GSUtilities.isNullOrEmpty(_RestoreInstance.sDeviceID))
				{
					vLoadUserDevices();
				}
				else if(bDeleteSuccessfully)
				{
					bDeleteSuccessfully = false;
					_RestoreInstance.sDeviceID = "";
					_RestoreInstance.sLevelID = "";
					_RestoreInstance.alLevelID.clear();
					// The level list is reset to a single empty entry, the same as onBackPressed
					// does.
					_RestoreInstance.alLevelID.add("");
					vLoadUserDevices();
				}
				else if(!bPreventRefresh)
					vLoadUserApplication();
				else if(adapter != null)
				{
					vManageTabHeaderVisibility(true);

					// Scroll state is saved before the adapter is replaced. For example, first
					// visible row 12 with its top at -30 px is restored by setSelectionFromTop(12,
					// -30).
					int xPos = listView.getFirstVisiblePosition();
					int yPos = (listView.getChildAt(0) != null) ? listView.getChildAt(0).getTop() : 0;
					adapter = new AppsDataRestoreAdapter(this, hmMyApps, hmMyAppsImg, keys, hmCheckedApps, hmInstalledApp, hmUnInstalledApp, packageExp);
					listView.setAdapter(adapter);
					listView.setSelectionFromTop(xPos, yPos);

					// Select-all is ticked only when every installed app is ticked, for example 5
					// of 5. With no installed apps it stays unticked.
					if(hmCheckedApps != null && hmInstalledApp.size() == hmCheckedApps.size() && hmInstalledApp.size() > 0)
						cbAll.setChecked(true);
					else if(hmCheckedApps != null)
						cbAll.setChecked(false);

					// Apps may have been installed or removed while the screen was away, so the
					// installed and uninstalled maps are checked again.
					vCheckingUninstalledApps();
				}
				else
				{
					checkRoot();
					cbAll.setVisibility(View.VISIBLE);
					vLoadUserApplication();
				}
			}
		}
	}

	/**
	 * Runs isAccessGiven on a new thread, since the check is done away from the UI thread. The
	 * lock on the activity plus bCheck make only the first call do the check, even if two threads
	 * start together. The dialog is then shown on the UI thread.
	 */
	private void checkRoot()
	{
		Runnable run = new Runnable()
		{

			@Override
			public void run()
			{
				synchronized (RestoreAppsDataActivity.this)
				{
					if(bCheck)
					{
						bCheck = false;
						bIsAccessGiven = oUtility.isAccessGiven(parentActivity, false);
						runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								if(!bIsAccessGiven)
									oUtility.showDialog(CheckRootKey.NoRootAccess2, parentActivity);
							}
						});
					}
				}
			}
		};
		new Thread(run).start();
	}

	/**
	 * An AsyncTask runs only once, so each load creates a new task. A running one is cancelled
	 * first, which keeps its onPostExecute from running and stops two loads from writing the
	 * shared maps.
	 */
	public void vLoadUserApplication()
	{
		if(oUserApplicationTask == null)
		{
			oUserApplicationTask = new LoadUserApplicationTask();
			oUserApplicationTask.execute();
		}
		else
		{
			oUserApplicationTask.cancel();
			oUserApplicationTask = new LoadUserApplicationTask();
			oUserApplicationTask.execute();
		}
	}

	/**
	 * Shows the loading dialog, reads the device list off the UI thread, and posts message 5 so
	 * the device adapter is built on the UI thread.
	 */
	private void vLoadUserDevices()
	{
		vManageDialogeVisibility(true, false);
		if(tThread != null)
		{
			tThread.interrupt();
			tThread = null;
		}
		tThread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				alDeviceList = oDataStorage.arReadDeviceInfoList();
				hUpdateGUI.sendEmptyMessage(5);
			}
		});
		tThread.start();
	}

	/**
	 * Only a RestoreTabsActivity parent has a tab header to show or hide; other hosts ignore this
	 * call.
	 */
	private void vManageTabHeaderVisibility(boolean bShow)
	{
		if(parentActivity instanceof RestoreTabsActivity)
		{
			((RestoreTabsActivity) parentActivity).vManageTabHeaderVisibility(bShow);
		}
	}

	/**
	 * Loads the app list for the chosen device. The server listing runs in the background. The
	 * merge with local metadata, sorting and icon resolution then run in onPostExecute on the UI
	 * thread, which ends by posting a message to hUpdateGUI.
	 */
	private class LoadUserApplicationTask extends AsyncTask<Void, Void, Void>
	{

		/**
		 * Set by cancel() or by a listing exception. When an exception sets it, onPostExecute only
		 * hides the dialog.
		 */
		private boolean canceled;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The dialog is cancellable; cancelling it calls onCancelAdd, which cancels this task.
			vManageDialogeVisibility(true, true);
			if(cbAll != null)
				cbAll.setChecked(false);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Downloads the selected device's app database before the listing, so the later
			// readMyAppsFromExternal can find it.
			if(bGetAppsDatabase)
				vGetAppsDatabase();

			bIsSuccessGetingData = false;
			// Inits / Clears members
			if(!canceled)
			{
				// Lists one level under APPSROOT for the chosen device, ignoring case, starting
				// from the first page (no marker).
				oFileListingManager.enumListingFileType = ListingFileType.ListByLevel;
				oFileListingManager.sFilePath = APPSROOT;
				oFileListingManager.bGetLatestVersion = false;
				oFileListingManager.ignoreCaseSensitive = true;
				oFileListingManager.sNextMarker = null;
				oFileListingManager.mDeviceID = _RestoreInstance.mDeviceID;

				try
				{
					alTempRestoreList = oFileListingManager.arrListFilesByLevel();
				}
				catch (Exception e)
				{
					oLog.Log("RestoreAppsDataActivity : getAppsFromServer : Exception = " + oUtility.getErrorMessage(getClass(), e));
					bIsSuccessGetingData = false;
					canceled = true;
				}
			}
			return null;
		}

		public void cancel()
		{
			this.canceled = true;
			this.cancel(true);
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if(canceled)
			{
				vManageDialogeVisibility(false, true);
			}
			else
			{
				// enumListingFileError is set by the listing call. Success sorts the entries by
				// app name; each other case either shows the error view or, for authorization
				// problems, posts message 3 to log out.
				switch (oFileListingManager.enumListingFileError)
				{
					case Success:
						bIsSuccessGetingData = true;
						alTempRestoreList = sort(alTempRestoreList);
						break;
					case NotConnected:
						vPrepareErrorView();
						txtErroDescription.setText(getString(R.string.restore_ConnectionLost));
						oUtility.setImageBitmap(ivErrorImage, R.raw.no_connection, 145, 160);
						break;
					case NotLatestDevice:
					case NotAuthorized:
						hUpdateGUI.sendEmptyMessage(3);
						break;
					case PendingMigration:
						vPrepareErrorView();
						txtErroDescription.setText(getString(R.string.restore_PendingMigrationMessageMessage));
						oUtility.setImageBitmap(ivErrorImage, R.raw.not_migration, 145, 160);
						break;
					case NotBackedUp:
						vPrepareErrorView();
						txtErroDescription.setText(getString(R.string.restore_NotBackedupFile));
						oUtility.setImageBitmap(ivErrorImage, R.raw.not_backed_up, 145, 160);
						// When this device has no backup, its local app store is overwritten with
						// an empty map.
						if(_RestoreInstance.sDeviceID.equals(oSharedPreferences.GetStringPreferences(G9Constant.DEVICE_ID, "")))
							oDataStorage.writeMyApps(new HashMap<String, ArrayList<String>>());
						break;
					default:
						break;
				}
				// Any result other than Success clears the maps and only hides the dialog, through
				// message 2.
				if(!bIsSuccessGetingData)
				{
					resetObjects();
					hUpdateGUI.sendEmptyMessage(2);
				}
				else
				{
					// Fresh maps each load; getAppsIcon below fills the installed and uninstalled
					// ones again.
					hmCheckedApps = new HashMap<String, FileInfo>();
					hmInstalledApp = new HashMap<String, Boolean>();
					hmUnInstalledApp = new HashMap<String, String>();

					// This device's metadata is read from local storage; any other device's comes
					// from the external copy fetched by vGetAppsDatabase.
					if(_RestoreInstance.sDeviceID.equals(oSharedPreferences.GetStringPreferences(G9Constant.DEVICE_ID, "")))
						hmMyApps = oDataStorage.readMyApps();
					else
						hmMyApps = oDataStorage.readMyAppsFromExternal();

					// Keeps only packages present on the server, then removes those flagged at
					// index 2.
					hmMyApps = getVerifiedData(hmMyApps);
					hmMyApps = getUnCorruptedApps(hmMyApps);

					if(hmMyApps.size() == 0)
					{
						vPrepareErrorView();
						txtErroDescription.setText(getString(R.string.restore_NotBackedupFile));
						oUtility.setImageBitmap(ivErrorImage, R.raw.not_backed_up, 145, 160);
						hUpdateGUI.sendEmptyMessage(2);
					}
					else
					{
						// Order matters here: keys must be sorted before getAppsIcon fills the
						// installed and uninstalled maps. Message 1 builds the list, and
						// checkAppsIcon then needs the filled uninstalled map to request icon
						// links.
						keys = getSortedList(hmMyApps, keys);
						hmMyAppsImg = getAppsIcon(keys);
						hUpdateGUI.sendEmptyMessage(1);
						checkAppsIcon();
					}
				}
			}
		}

		/**
		 * Pairs each package name with its label at index 0 and sorts the pairs by label, ignoring
		 * case. It returns only the package names. For example, {"b.pkg":["Alpha"],
		 * "a.pkg":["beta"]} gives ["b.pkg", "a.pkg"]. Every list needs at least one item.
		 */
		private Object[] getSortedList(HashMap<String, ArrayList<String>> hmMyApps, Object[] keys)
		{
			ArrayList<String[]> newKey = new ArrayList<String[]>();
			Set<String> keyss = hmMyApps.keySet();

			for (String key : keyss)
			{
				ArrayList<String> list = hmMyApps.get(key);
				String[] arr = {key, list.get(0)};
				newKey.add(arr);
			}

			Collections.sort(newKey, new Comparator<String[]>()
			{
				@Override
				public int compare(String[] o1, String[] o2)
				{
					return o1[1].compareToIgnoreCase(o2[1]);
				};
			});

			Object[] os = new Object[newKey.size()];
			for (int i = 0; i < newKey.size(); i++)
			{
				os[i] = newKey.get(i)[0];
			}
			return os;
		}
	}

	/**
	 * Replaces the maps rather than clearing them. The adapter built earlier still holds the old
	 * map objects.
	 */
	private void resetObjects()
	{
		hmInstalledApp = new HashMap<String, Boolean>();
		hmUnInstalledApp = new HashMap<String, String>();
		hmCheckedApps = new HashMap<String, FileInfo>();
		alTempRestoreList = new ArrayList<FileInfo>();
		iconsList = new ArrayList<FileInfo>();
		iconsListExp = new ArrayList<FileInfo>();
	}

	/**
	 * Deletes the old local copy, then asks DataStorage to fetch "myapps.db" for the selected
	 * device. The flag is cleared only on success, so a failed fetch is retried on the next load.
	 * Exceptions are dropped and the listing still runs.
	 */
	private void vGetAppsDatabase()
	{
		try
		{
			File file = new File(getExternalFilesDir(null) + "/myapps");
			if(file.exists())
				file.delete();
			boolean success = oDataStorage.vGetAppsDatabaseLink(_RestoreInstance.sDeviceID, "myapps.db");
			if(success)
				bGetAppsDatabase = false;
		}
		catch (Exception e)
		{}
	}

	/**
	 * Keeps only local entries whose package appears in the server listing. For example, local {a,
	 * b, c} with server entries a and c gives {a, c}. For this device the filtered map is written
	 * back to local storage.
	 */
	private HashMap<String, ArrayList<String>> getVerifiedData(HashMap<String, ArrayList<String>> hmMyApps)
	{
		HashMap<String, ArrayList<String>> hmTemp = new HashMap<String, ArrayList<String>>();
		for (FileInfo info : alTempRestoreList)
		{
			String PkgName = info.getPackageName();
			if(hmMyApps.get(PkgName) != null)
				hmTemp.put(PkgName, hmMyApps.get(PkgName));
		}
		hmMyApps = hmTemp;
		if(_RestoreInstance.sDeviceID.equals(oSharedPreferences.GetStringPreferences(G9Constant.DEVICE_ID, "")))
		{
			oDataStorage.writeMyApps(hmMyApps);
		}
		return hmMyApps;
	}

	/**
	 * Iterates over a copied key array, so removing entries does not break the loop. Each list
	 * must have at least three items.
	 */
	private HashMap<String, ArrayList<String>> getUnCorruptedApps(HashMap<String, ArrayList<String>> hmMyApps)
	{
		Object[] keys = hmMyApps.keySet().toArray();
		for (Object pkgName : keys)
		{
			if(hmMyApps.get(pkgName).get(2).equals("true")) // drop apps marked as corrupted
			{
				hmMyApps.remove(pkgName);
			}
		}
		return hmMyApps;
	}

	// 1: apps loaded, 2: loading ended, 3: session error, 4: icons refreshed, 5: devices loaded
	private Handler hUpdateGUI = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Runs on the UI thread, so each case can change views and replace the adapter.
			switch (msg.what)
			{
				case 1:
					// Shows the content view, builds the app list and refreshes the button state
					// and hint. bPreventRefresh is set so the next resume keeps this list.
					vPrepareRestore();
					adapter = new AppsDataRestoreAdapter(RestoreAppsDataActivity.this, hmMyApps, hmMyAppsImg, keys, hmCheckedApps, hmInstalledApp,
							hmUnInstalledApp, packageExp);
					listView.setAdapter(adapter);
					vManageTabHeaderVisibility(true);
					vManageDialogeVisibility(false, true);
					vManageRestorePanel();
					vManageSelectStorage();
					bPreventRefresh = true;
					break;
				case 2:
					vManageTabHeaderVisibility(true);
					vManageDialogeVisibility(false, true);
					break;
				case 3:
					vManageDialogeVisibility(false, true);
					// The logout call is told whether the cause was NotLatestDevice rather than
					// NotAuthorized.
					oUtility.vLogoutUserSession(oFileListingManager.enumListingFileError == Enumeration.ListingFileError.NotLatestDevice);
					break;
				case 4:
					// Same scroll-keeping rebuild as in onResume, used after icon links arrive in
					// packageExp.
					int xPos = 0, yPos = 0;
					if(listView != null)
						xPos = listView.getFirstVisiblePosition();
					if(listView != null && listView.getChildAt(0) != null)
						yPos = listView.getChildAt(0).getTop();
					adapter = new AppsDataRestoreAdapter(RestoreAppsDataActivity.this, hmMyApps, hmMyAppsImg, keys, hmCheckedApps, hmInstalledApp,
							hmUnInstalledApp, packageExp);
					listView.setAdapter(adapter);
					listView.setSelectionFromTop(xPos, yPos);
					vManageTabHeaderVisibility(true);
					break;
				case 5:
					vPrepareRestore();
					// The device list has no select-all and no tab header.
					cbAll.setVisibility(View.GONE);
					oDeviceAdapter = new DeviceAdapter(parentActivity, alDeviceList);
					listView.setAdapter(oDeviceAdapter);
					vManageTabHeaderVisibility(false);
					vManageDialogeVisibility(false, true);
					vManageRestorePanel();
					vManageSelectStorage();
					bPreventRefresh = true;
					break;
				default:
					break;
			}
		}
	};

	/**
	 * For each uninstalled package, it builds an icon entry under ICONROOT and asks
	 * RestoreFilesManager for expiry download links. It then maps each file name to its link in
	 * packageExp, and posts message 4 only if the task was not cancelled.
	 */
	private class GetAppsIconTask extends AsyncTask<Void, Void, Void>
	{
		private boolean canceled;
		private FileInfo ftest;
		private String path;

		public GetAppsIconTask()
		{}

		@Override
		protected Void doInBackground(Void... params)
		{
			// With nothing uninstalled, packageExp is emptied and the task cancels itself, so no
			// list rebuild follows.
			if(hmUnInstalledApp.size() > 0)
			{
				HashMap<String, String> expLinks = new HashMap<String, String>();
				if(iconsListExp != null)
				{
					// Both lists are reused across runs, so they are cleared before new entries
					// are added.
					iconsListExp.clear();
					iconsList.clear();
				}

				Set<String> keys = hmUnInstalledApp.keySet();
				for (String key : keys)
				{
					ftest = new FileInfo();
					path = ICONROOT + "/" + key;
					ftest.setFilePath(path);
					ftest.setFilePathBase64(GSUtilities.sEncBase64(path));
					ftest.setFileName(key);
					ftest.setPackageName("icon");
					iconsList.add(ftest);
				}
				try
				{
					RestoreFilesManager oRestoreFilesManager = new RestoreFilesManager(RestoreAppsDataActivity.this, _RestoreInstance.sDeviceID);
					oRestoreFilesManager.alFileInfo.addAll(iconsList);
					iconsListExp = oRestoreFilesManager.alGetExpiryDownloadLinks(iconsList);

					for (FileInfo oInfo : iconsListExp)
						expLinks.put(oInfo.getFileName(), oInfo.getExpiryLink());

				}
				catch (CustomExceptions e)
				{
					// On a storage error the task is marked cancelled, so no rebuild is posted,
					// though packageExp is still replaced with the links gathered so far.
					cancel();
				}
				packageExp = expLinks;

			}
			else
			{
				packageExp = new HashMap<String, String>();
				cancel();
				return null;
			}

			return null;
		}

		/**
		 * Sets the flag first, so onPostExecute skips the rebuild even if it still runs.
		 */
		public void cancel()
		{
			canceled = true;
			cancel(true);
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if(!canceled)
				hUpdateGUI.sendEmptyMessage(4);
		}
	}

	/**
	 * Reuses one dialog for the whole activity. Cancelling it stops the app-loading task, and
	 * hiding it leaves the instance for the next show.
	 */
	private void vManageDialogeVisibility(boolean bShowDialoge, boolean Cancalable)
	{
		if(bShowDialoge)
		{
			if(pLoadingDialog == null)
			{
				pLoadingDialog = new CustomProgressDialog(parentActivity);
			}
			pLoadingDialog.setMessage(getString(R.string.dataSelection_RestartServiceWait));
			pLoadingDialog.setCancelable(Cancalable);
			pLoadingDialog.setCanceledOnTouchOutside(false);
			if(!pLoadingDialog.isShowing())
				pLoadingDialog.show();

			pLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{

				@Override
				public void onCancel(DialogInterface dialog)
				{
					onCancelAdd();
				}
			});
		}
		else
		{
			if(pLoadingDialog != null)
			{
				pLoadingDialog.dismiss();
			}
		}
	}

	/**
	 * Shows the list by giving the content view full height and the error view a height of 0.
	 */
	private void vPrepareRestore()
	{
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) contentView.getLayoutParams();
		params.height = LayoutParams.MATCH_PARENT;
		contentView.setLayoutParams(params);
		cbAll.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams params1 = (android.widget.RelativeLayout.LayoutParams) errorView.getLayoutParams();
		params1.height = 0;
		errorView.setLayoutParams(params1);
	}

	/**
	 * The reverse of vPrepareRestore; callers then set the error text and image.
	 */
	private void vPrepareErrorView()
	{
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) errorView.getLayoutParams();
		params.height = LayoutParams.MATCH_PARENT;
		errorView.setLayoutParams(params);

		RelativeLayout.LayoutParams params1 = (android.widget.RelativeLayout.LayoutParams) contentView.getLayoutParams();
		params1.height = 0;
		contentView.setLayoutParams(params1);

	}

	private void onCancelAdd()
	{
		if(oUserApplicationTask != null)
			oUserApplicationTask.cancel();
	}

	/**
	 * Restore itself is handled by RestoreActivity, given the host activity.
	 */
	public void vRestoreSelected(View v)
	{
		_RestoreInstance.vRestoreSelected(parentActivity);
	}

	/**
	 * The refresh button reloads the list for the current mode. For another device it also fetches
	 * that device's app database again first.
	 */
	public void vTabToRefresh(View view)
	{
		if(GSUtilities.isNullOrEmpty(_RestoreInstance.sDeviceID))
			vLoadUserDevices();
		else
		{
			cbAll.setVisibility(View.VISIBLE);
			if(!_RestoreInstance.sDeviceID.equals(oSharedPreferences.GetStringPreferences(G9Constant.DEVICE_ID, "")))
				bGetAppsDatabase = true;
			vLoadUserApplication();
		}
	}

	/**
	 * In device mode pos indexes alDeviceList and picks the device; in app mode pos indexes keys.
	 * Only installed apps toggle; rows of uninstalled apps ignore the tap.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
	{
		if(GSUtilities.isNullOrEmpty(_RestoreInstance.sDeviceID))
		{
			_RestoreInstance.sDeviceID = alDeviceList.get(pos).getDeviceID();
			if(!_RestoreInstance.sDeviceID.equals(oSharedPreferences.GetStringPreferences(G9Constant.DEVICE_ID, "")))
				bGetAppsDatabase = true;
			vLoadUserApplication();
		}
		else
		{
			String pkgname = keys[pos].toString();
			if(hmInstalledApp.get(pkgname) != null)
			{
				CheckBox cb = (CheckBox) view.findViewById(R.id.cbSelectionGeneric);
				if(cb.isChecked())
				{
					cb.setChecked(false);
					hmCheckedApps.remove(pkgname);
					// Unticking any app clears select-all.
					cbAll.setChecked(false);
				}
				else
				{
					cb.setChecked(true);
					FileInfo fileInfo = getFileInfo(pkgname);
					hmCheckedApps.put(pkgname, fileInfo);
				}
				// Ticking the last unticked installed app turns select-all on.
				if(hmInstalledApp.size() == hmCheckedApps.size())
					cbAll.setChecked(true);
				vManageRestorePanel();
			}
		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.cbAll_restore:

				// When keys is null, only the restore button state is refreshed.
				if(keys == null)
				{
					vManageRestorePanel();
				}
				else
				{
					if(cbAll.isChecked())
					{
						// Adds every installed package to the selection. Visible rows are ticked
						// only where the install/check button is not visible.
						for (int i = 0; i < keys.length; i++)
						{
							String pkgname = keys[i].toString();
							FileInfo fileInfo = getFileInfo(pkgname);
							if(cbAll.isChecked() && hmInstalledApp.get(pkgname) != null)
							{
								hmCheckedApps.put(pkgname, fileInfo);
							}
							if(listView.getChildAt(i) != null && listView.getChildAt(i).getVisibility() == View.VISIBLE)
							{	
								View rowView = listView.getChildAt(i);
								Button btInstallApp = (Button) rowView.findViewById(R.id.btnCheckApp);
								if (btInstallApp != null && btInstallApp.getVisibility() != View.VISIBLE)	{
								CheckBox cb = (CheckBox) rowView.findViewById(R.id.cbSelectionGeneric);
								cb.setChecked(true);
								}
							}
						}
					}
					else
					{
						// Unticking select-all clears the whole selection and unticks every
						// visible row.
						hmCheckedApps.clear();
						for (int x = 0; x < keys.length; x++)
						{
							View rowView = listView.getChildAt(x);
							if(rowView != null)
							{
								CheckBox cb = (CheckBox) rowView.findViewById(R.id.cbSelectionGeneric);
								cb.setChecked(false);
							}
						}
					}
					vManageRestorePanel();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The row button has two states. With "check" it tries to resolve the package: if found, it
	 * moves it to the installed map and refreshes the list, and if not found it shows a dialog.
	 * With "install" or no state, it opens the store page, falling back to a web URL if the first
	 * start throws, then switches the button to "check".
	 */
	public void vInstallOrCheckApp(View v)
	{
		Button checkApp = (Button) v;
		String tag;
		String pkgName = (String) v.getTag(R.id.btnCheckApp);
		tag = hmUnInstalledApp.get((Object) pkgName);
		if(tag != null && !tag.equals("install"))
		{
			try
			{
				 Drawable appIcon =  pkgm.getApplicationIcon(pkgName);
				 hmMyAppsImg.put(pkgName, appIcon);
				 hmInstalledApp.put(pkgName, true);
				 hmUnInstalledApp.remove(pkgName); 
				 cbAll.setChecked(false);
				 adapter.notifyDataSetChanged(); 
								
			}
			catch (NameNotFoundException e)
			{
				showCheckingAppDialog(pkgName);
			}

		}
		else
		{
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try
			{
				intent.setData(Uri.parse("market://details?id=" + pkgName));
				startActivity(intent);
			}
			catch (Exception o)
			{
				intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + pkgName));
				startActivity(intent);
			}

			hmUnInstalledApp.put(pkgName, "check");
			checkApp.setText(getString(R.string.check_app));
		}
	}

	/**
	 * The key sets are copied on the calling thread, and PackageManager lookups then run on a new
	 * thread.
	 */
	private synchronized void vCheckingUninstalledApps()
	{
		final ArrayList<String> keys = new ArrayList<String>(hmUnInstalledApp.keySet());
		final ArrayList<String> installedKeys = new ArrayList<String>(hmInstalledApp.keySet());

		Runnable run = new Runnable()
		{

			@Override
			public void run()
			{
				// Iterates copies of the keys taken on the UI thread; installed apps are moved
				// between the maps on the UI thread.
				if(keys.size() > 0)
				{
					for (final String key : keys)
						try
						{
							final Drawable appIcon = pkgm.getApplicationIcon(key);
							runOnUiThread(new Runnable(){

								@Override
								public void run() {
									hmMyAppsImg.put(key, appIcon);
									hmInstalledApp.put(key, true);
									hmUnInstalledApp.remove(key);
									cbAll.setChecked(false);
									adapter.notifyDataSetChanged();
								}});
							
						}
						catch (NameNotFoundException e)
						{}
				}
				// Apps uninstalled since loading are then moved back, and server icons are
				// refreshed last for whatever is still uninstalled, after the moves above.
				if(installedKeys.size() > 0)
					vCheckingInstalledApps(installedKeys);

				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						checkAppsIcon();
					}});
			}
		};
		new Thread(run).start();
	}

	/**
	 * Cancels any icon task still running, so only the latest one can post message 4.
	 */
	private void checkAppsIcon()
	{
		if(null != oAppsIconTask)
			oAppsIconTask.cancel();
		oAppsIconTask = new GetAppsIconTask();
		oAppsIconTask.execute((Void[]) null);
	}

	/**
	 * Runs on the caller's thread. For each package that was installed at load time but now fails
	 * to resolve, the UI thread moves it back to the uninstalled map as "install", drops it from
	 * the selection, and recomputes select-all and the restore button.
	 */
	private synchronized void vCheckingInstalledApps(ArrayList<String> keys)
	{
		if(keys.size() > 0)
		{
			for (final String key : keys)
			{
				try
				{
					Drawable appIcon = pkgm.getApplicationIcon(key);
				}
				catch (NameNotFoundException e)
				{
					runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							hmMyAppsImg.put(key, null);
							hmInstalledApp.remove(key);
							hmUnInstalledApp.put(key, "install");
							hmCheckedApps.remove(key);
							vManageRestorePanel();
							if(hmCheckedApps != null && hmInstalledApp.size() == hmCheckedApps.size() && hmInstalledApp.size() > 0)
								cbAll.setChecked(true);
							else if(hmCheckedApps != null)
								cbAll.setChecked(false);

							if(adapter != null)
								adapter.notifyDataSetChanged();
						}
					});
				}
			}
		}
	}

	/**
	 * Restore is enabled when any app is ticked here or RestoreActivity holds other selections in
	 * alSelected.
	 */
	public void vManageRestorePanel()
	{
		btnRestore.setVisibility(View.VISIBLE);
		if(hmCheckedApps != null && hmCheckedApps.size() > 0 || _RestoreInstance != null && _RestoreInstance.alSelected != null
				&& _RestoreInstance.alSelected.size() > 0)
		{
			btnRestore.setEnabled(true);
			btnRestore.setTextColor(mContext.getResources().getColor(R.color.ButtonText_color));
		}
		else
		{
			btnRestore.setEnabled(false);
			btnRestore.setTextColor(mContext.getResources().getColor(R.color.textview_dimmed));
		}
	}

	/**
	 * The hint asks for a device while none is chosen, and for apps once one is. Any exception,
	 * such as a null device ID, leaves the text unchanged.
	 */
	public void vManageSelectStorage()
	{
		try
		{
			if(txtRestoreHints != null)
			{
				if(_RestoreInstance.sDeviceID.equals(""))
					txtRestoreHints.setText(sDeviceText);
				else
					txtRestoreHints.setText(sStorageText);
			}
		}
		catch (Exception e)
		{}
	}

	/**
	 * Builds the restore entry for one package as a folder at APPSROOT/pkgName, with the app name
	 * looked up by package name and a Base64 copy of the path.
	 */
	private FileInfo getFileInfo(String pkgName)
	{
		FileInfo file = new FileInfo();
		file.setAppName(GSUtilities.getAppNameFromPkgName(getPackageManager(), pkgName));
		file.setPackageName(pkgName);
		file.setFileName(pkgName);
		file.setIsFolder(true);
		file.setFilePath(APPSROOT + "/" + pkgName);
		file.setFilePathBase64(GSUtilities.sEncodeBase64(APPSROOT + "/" + pkgName));

		return file;
	}

	/**
	 * Besides returning icons, it fills hmInstalledApp for packages that resolve and
	 * hmUnInstalledApp with "install" for those that don't. Their icon is null.
	 */
	public HashMap<String, Drawable> getAppsIcon(Object[] keys)
	{
		HashMap<String, Drawable> appImg = new HashMap<String, Drawable>();
		for (Object pkgName : keys)
			try
			{
				Drawable appIcon = pkgm.getApplicationIcon(pkgName.toString());
				appImg.put(pkgName.toString(), appIcon);
				hmInstalledApp.put(pkgName.toString(), true);
			}
			catch (NameNotFoundException e)
			{
				appImg.put(pkgName.toString(), null);
				hmUnInstalledApp.put(pkgName.toString(), "install");
			}
		return appImg;
	}

	/**
	 * Sorts the given list in place by app name, ignoring case, and returns the same list. Every
	 * entry needs a non-null app name.
	 */
	public ArrayList<FileInfo> sort(ArrayList<FileInfo> list)
	{
		Collections.sort(list, new Comparator<FileInfo>()
		{
			@Override
			public int compare(FileInfo obj1, FileInfo obj2)
			{
				String sAppName1 = obj1.getAppName();
				String sAppName2 = obj2.getAppName();
				return sAppName1.compareToIgnoreCase(sAppName2);
			}
		});
		return list;
	}

	/**
	 * The install button opens the store page for the package, falling back to a web URL like
	 * vInstallOrCheckApp.
	 */
	public void showCheckingAppDialog(final String pkgName)
	{
		CustomDialog dialog = new CustomDialog(parentActivity);
		dialog.setTitle(R.string.app_not_installed);
		dialog.setMessage(R.string.app_not_installed_content);
		dialog.setPositiveButton(R.string.install_app, new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try
				{
					intent.setData(Uri.parse("market://details?id=" + pkgName));
					startActivity(intent);
				}
				catch (Exception o)
				{
					intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + pkgName));
					startActivity(intent);
				}

			}
		});
		dialog.setNegativeButton(R.string.general_Close, null);
		dialog.show();
	}

	/**
	 * Always clears every selection. If the sliding menu is closed, app mode cancels icon loading,
	 * resets the device and level, and shows the device list. Device mode clears bPreventRefresh
	 * so the next visit reloads, and then leaves through the tab parent or the activity.
	 */
	@Override
	public void onBackPressed()
	{
		RestoreActivity.bRequestResetCheckedData = true;
		hmCheckedApps = new HashMap<String, FileInfo>();

		_RestoreInstance.alSelected.clear();
		if(!GSUtilities.bIsSlidingMenuOpened(parentActivity))
		{
			if(!_RestoreInstance.sDeviceID.equals(""))
			{
				if(oAppsIconTask != null)
					oAppsIconTask.cancel();
				_RestoreInstance.sLevelID = "";
				_RestoreInstance.alLevelID.clear();
				_RestoreInstance.alLevelID.add("");
				_RestoreInstance.vResetDevice();
				vLoadUserDevices();
			}
			else
			{
				bPreventRefresh = false;
				if(parentActivity instanceof RestoreTabsActivity)
					parentActivity.onBackPressed();
				else
					super.onBackPressed();
			}
		}
	}

	public AdapterView<?> getAdpterView()
	{
		return listView;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// The static maps are released here, since they would otherwise outlive the activity.
		hmCheckedApps = null;
		hmMyAppsImg = null;
		super.onDestroy();
	}
}
