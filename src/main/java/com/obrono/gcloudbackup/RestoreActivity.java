/*
 * Lets a logged-in user browse the content backed up from each device and pick files, folders or
 * data sets to restore. Navigation is a stack of level IDs: "" shows the device list and "*" shows
 * a device's root. Each step runs a BrowseFile task that either reads the level from a per-device
 * cache or lists it through FileListingManager. The task then drops entries pending deletion,
 * sorts the rest and shows them in a list, a photo grid or an error view. Photo levels served from
 * cache start an InternalPhotoThread, which fetches the level again and offers the new items.
 * Selections collect in alSelected. A restore copies them into alRestoreList1 on a worker thread,
 * saves that list and then opens DownloadActivity through the hUpdateGUI handler.
 */
package com.obrono.gcloudbackup;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Adapter.DeviceAdapter;
import com.obrono.Adapter.FileIconAdapter;
import com.obrono.Adapter.FileIconGridAdapter;
import com.obrono.Entity.CustomDialog;
import com.obrono.Entity.CustomProgressDialog;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Entity.FileInfo;
import com.obrono.GService.TimelineService;
import com.obrono.Managers.FileListingManager;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.Enumeration.BrowseRequestType;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import com.obrono.Utility.MatcherUtil;
import com.obrono.Utility.SharedPrefUtil;
/**
 * Handles taps on both the device/file list and the sticky photo grid, plus the new-items and
 * multi-select buttons; static flags let other screens steer its next reload.
 */
@SuppressLint({"ParserError", "HandlerLeak"})
public class RestoreActivity extends BaseChildTabActivity implements
		OnClickListener, OnItemClickListener, OnItemLongClickListener {
	// Set in onCreate and cleared in onDestroy; the helper objects built in onCreate receive it as
	// their Context.
	public static RestoreActivity _instance = null;
	// 20 × 1024 × 1024 = 20,971,520 bytes; once the running total of selected file sizes reaches
	// this, a confirmation dialog appears before restoring.
	private final long MINIMUM_RESTORE_SIZE = 20 * 1024 * 1024;
	private TextView txtRestoreHints, txtErroDescription;
	private ListView listView;
	private StickyGridHeadersGridView stickyGridView;
	private FileIconGridAdapter gridAdapter;
	private FileIconAdapter adapter;
	private DeviceAdapter oDeviceAdapter;
	private Button btnRestore, btnNewItem;
	private View errorView, restoreView;
	private ImageButton btnMutliSelect, btnRefresh;
	private ImageView ivErrorImage;
	private G9NotificationManager oNotificationManager;
	private G9SharedPreferences oSharedPreferences;
	private CustomProgressDialog pLoadingDialog;
	private String sStorageText, sDeviceText, sItemText;
	private RelativeLayout reLayout;
	private View vHider;
	// Maps a level ID to the entries listed for it on the current device; most access goes through
	// oCacheLock, and the whole map is replaced when the cache is reloaded or emptied.
	private HashMap<String, ArrayList<FileInfo>> alCachedList;
	private final Object oCacheLock = new Object();
	// Incremented on every XMLParsingError result, and a refresh is requested only while it is
	// below 3, so the first two such errors retry and later ones do not.
	private int retryCount = 0;
	private final String ROOTPATH = "";
	private boolean bIsTablet;
	private Activity parentActivity;
	// First visible list position and the pixel offset of the top row, captured before a restore
	// and reapplied when the file list adapter is rebuilt.
	private int mCurrentX;
	private int mCurrentY;
	private ArrayList<DeviceInfo> alDeviceList;
	// alRestoreList1 holds the level currently shown and is also rebuilt as the list to restore;
	// alRestoreList2 holds photos found by InternalPhotoThread that alRestoreList1 lacks.
	private ArrayList<FileInfo> alRestoreList1, alRestoreList2;
	// Keyed by oUtility.getFileTag, so selecting the same file twice toggles it off instead of
	// adding a duplicate.
	public HashMap<String, FileInfo> alSelected;
	// Stack of visited levels whose last element always equals sLevelID; it starts as [""] so
	// popping back always leaves the device-list entry.
	public ArrayList<String> alLevelID;
	public String sLevelID;
	// Empty means no device has been chosen yet, which makes a RETRIVE or Refresh task load the
	// device list instead of files.
	public String sDeviceID;
	private DataStorage oDataStorage;
	private G9Utility oUtility;
	private UserManager oUserManager;
	private FileInfo oFileInfo;
	private FileListingManager oFileListingManager;
	private BrowseFile oBrowseFile;
	private InternalPhotoThread oInternalPhotoThread;
	private G9Log oG9Log;
	// Shared by reference with FileIconGridAdapter, so the grid sees the current multi-select mode
	// without being rebuilt.
	private AtomicBoolean enableMutiselect = new AtomicBoolean(false);
	// Per-device lists of items pending deletion, read from disk once in onCreate and consulted by
	// bfileExistsOnMultipleDeviceDelete.
	private HashMap<String, ArrayList<FileInfo>> alMultipleDeviceDeleteList;
	// Set when the user opens a device other than this phone; BrowseFile then downloads that
	// device's apps database and the flag clears only when the download succeeds.
	private boolean bGetAppsDatabase = false;
	// Mirrors the "isAppsBackupAcivated" preference; onResume compares the old and new values to
	// detect activation being switched off while away.
	private boolean bIsActivated = false;

	// When false and a level is open, onResume reloads that level. A queued restore sets it false;
	// opening the image viewer sets it true, so returning from the viewer does not reload.
	public static boolean bPreventRefresh;

	// When true, the next BrowseFile.onPreExecute clears the selection and resets this flag, so a
	// reset request is honoured once.
	public static boolean bRequestResetCheckedData;

	// Created on the UI thread, so InternalPhotoThread can post its result step here and grid
	// layout passes can be delayed through it.
	private Handler handler;

	// Returns the photo grid, not the list.
	public AdapterView<?> getAdpterView() {
		return stickyGridView;
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before any helper is built, because each helper receives _instance as its
		// Context.
		_instance = this;
		// When hosted inside a tab or dashboard activity, dialogs and logout use the parent so
		// they attach to the visible window.
		parentActivity = getParent() != null ? getParent() : _instance;
		oUtility = new G9Utility(_instance);
		oNotificationManager = new G9NotificationManager(_instance);
		oSharedPreferences = new G9SharedPreferences(_instance);
		oDataStorage = new DataStorage(_instance);
		oUserManager = new UserManager(_instance);
		oG9Log = new G9Log();
		oG9Log.PrepareLogSession(this.getClass());
		handler = new Handler();

		// The database must be open before the multiple-device delete cache is read below.
		oDataStorage.vOpenDBConnection();

		// Stored credentials are copied into UserManager so that authenticateUser in BrowseFile
		// can sign in without asking again.
		oUserManager.sEmailAddress = oSharedPreferences
				.GetStringPreferences(G9Constant.USER_NAME, "");
		oUserManager.sPassword = oSharedPreferences.GetStringPreferences(
				G9Constant.PASSWORD, "");

		bIsTablet = oUtility.bIsTablet();
		anim = AnimationUtils.loadAnimation(this, R.anim.infinite_rotation);

		// Phones are locked to portrait; tablets may rotate, and onConfigurationChanged then
		// recomputes the grid cell size.
		if (!bIsTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Without a stored user name nothing is built and the session is logged out; onResume then
		// finishes the activity before it touches any view.
		if (!GSUtilities
				.isNullOrEmpty(oSharedPreferences.GetStringPreferences(
						G9Constant.USER_NAME, ""))) {

			// Both views sit in one RelativeLayout. Which one shows is chosen by giving the other
			// zero height, and the LayoutParams casts in vPrepareRestoreView and vPrepareErrorView
			// rely on this parent type.
			reLayout = new RelativeLayout(this);

			LayoutInflater mInflater = getLayoutInflater();

			restoreView = mInflater.inflate(R.layout.restore_file, reLayout,
					false);
			errorView = mInflater.inflate(R.layout.restore_empty_file_row,
					reLayout, false);

			reLayout.addView(restoreView, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			reLayout.addView(errorView, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);

			// Must run after both addView calls, since it edits the LayoutParams that addView
			// assigned to each view.
			vPrepareRestoreView();
			setContentView(reLayout);

			txtRestoreHints = (TextView) restoreView
					.findViewById(R.id.txtRestoreHints);
			listView = (ListView) restoreView.findViewById(R.id.listRestore);
			stickyGridView = (StickyGridHeadersGridView) restoreView
					.findViewById(R.id.stickyGridView);

			vHider = restoreView.findViewById(R.id.vHider);
			btnRestore = (Button) restoreView.findViewById(R.id.btnRestore);
			btnMutliSelect = (ImageButton) restoreView
					.findViewById(R.id.btnMutliSelect);
			btnNewItem = (Button) restoreView.findViewById(R.id.btnNewItem);
			btnRefresh = (ImageButton) restoreView.findViewById(R.id.btnRefresh);

			oUtility.setImageBitmap(btnMutliSelect,
					R.raw.cloud_gallery_multi_select_blue);
			oUtility.setImageBitmap(btnRefresh, R.raw.refresh_blue);

			btnNewItem.setOnClickListener(this);
			btnMutliSelect.setOnClickListener(this);
			listView.setOnItemClickListener(this);
			stickyGridView.setOnItemClickListener(this);
			stickyGridView.setOnItemLongClickListener(this);

			txtRestoreHints.setSingleLine(false);
			btnNewItem.setVisibility(View.GONE);
			// The grid has no width before its first layout, so this registers a layout listener
			// that computes the cell size once a width is known.
			handleGridViewLayout(false);

			ivErrorImage = (ImageView) errorView
					.findViewById(R.id.ivErrIcon);
			txtErroDescription = (TextView) errorView
					.findViewById(R.id.tvFileName);

			txtErroDescription.setSingleLine(false);

			oFileListingManager = new FileListingManager(this);

			alLevelID = new ArrayList<String>();
			alDeviceList = new ArrayList<DeviceInfo>();
			alRestoreList1 = new ArrayList<FileInfo>();
			alRestoreList2 = new ArrayList<FileInfo>();
			alSelected = new HashMap<String, FileInfo>();

			alCachedList = new HashMap<String, ArrayList<FileInfo>>();
			alMultipleDeviceDeleteList = oDataStorage
					.vReadMulipleDeviceDeleteCacheFile();

			// Starts true so the plain reload branch in onResume stays off until a restore clears
			// it.
			bPreventRefresh = true;
			// Forces the first browse task to start with an empty selection.
			bRequestResetCheckedData = true;

			bIsActivated = oSharedPreferences.GetBooleanPreferences(
					"isAppsBackupAcivated", false);

			// Seeds the navigation stack with "", the device list.
			sDeviceID = "";
			sLevelID = "";
			alLevelID.add(sLevelID);
			vManageTabHeaderVisibility(false);

			sDeviceText = getString(R.string.dataSelection_RestoreGuideMessage);
			sStorageText = getString(R.string.restore_SelectStorageToRestore);
			sItemText = getString(R.string.restore_SelectItemToRestore);

			// A device ID left in RestoredDeviceID is consumed once: it is cleared, and the device
			// is adopted, so onResume pushes "*" and opens that device's root directly.
			String RestoredDeviceID = oSharedPreferences
					.GetStringPreferences(G9Constant.RestoredDeviceID, null);
			if (!GSUtilities.isNullOrEmpty(RestoredDeviceID)) {
				oSharedPreferences.SetStringPreferences(G9Constant.RestoredDeviceID,
						null);
				sDeviceID = RestoredDeviceID;
			}

			oSharedPreferences.SetBooleanPreferences(G9Constant.WIPPED_MACHINE, false);
		} else {
			vLogoutUserSession();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// On tablets, when focused, this marks Restore as the highlighted sliding-menu title. The
		// menu fragment is looked up on the parent, or on the grandparent when the screen sits
		// inside a tab host, and then reloaded.
		boolean bIsTablet2 = getResources().getBoolean(R.bool.IsTablet);
		if (hasFocus && bIsTablet2) {
			Activity parentActivity = getParent();
			MenuListFrag oMenuListFrag = null;
			if (parentActivity instanceof DashboardActivity)
				oMenuListFrag = (MenuListFrag) ((DashboardActivity) parentActivity).FM
						.findFragmentByTag("Dashboard_Frg_Id");
			else if (parentActivity != null
					&& parentActivity.getParent() instanceof DashboardActivity)
				oMenuListFrag = (MenuListFrag) ((DashboardActivity) parentActivity
						.getParent()).FM
						.findFragmentByTag("Dashboard_Frg_Id");
			if (oMenuListFrag != null) {
				oSharedPreferences.SetIntPreferences(
						G9Constant.HighlightedTabTitleIdKey,
						R.string.sliding_menu_restore);
				oMenuListFrag.reloadSlidingMenu();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Finishes early when onCreate skipped initialisation or the user has since logged out,
		// before any null view is touched.
		if (oSharedPreferences == null
				|| GSUtilities.isNullOrEmpty(oSharedPreferences
						.GetStringPreferences(G9Constant.USER_NAME, ""))) {
			this.finish();
			return;
		}
		// Passing true gives a 400 ms delay when the grid is already measured, leaving time for
		// the layout to settle after resuming.
		handleGridViewLayout(true);
		boolean bIsActivatedTemp = bIsActivated;
		bIsActivated = oSharedPreferences.GetBooleanPreferences(
				"isAppsBackupAcivated", false);
		// If apps backup was active before and is now off, only the missing-key dialog is shown
		// and no reload happens.
		if (bIsActivatedTemp && !bIsActivated) {
			oUtility.showDialog(Enumeration.CheckRootKey.MissingKey,
					parentActivity);
		} else {
			vManageRestorePanel();
			// Status 1 only resets the selection; status 2 drops the device cache and returns to
			// the device list. Each branch writes 0 back so the status is handled once, and the
			// current level is then reloaded without re-reading the disk cache.
			int delete_status = oSharedPreferences.GetIntPreferences(
					G9Constant.DELETE_FILE_FROM_BACKUP_STATUS1, 0);
			if (delete_status != 0 && oDataStorage != null) {
				switch (delete_status) {
				case 1:
					bRequestResetCheckedData = true;
					oSharedPreferences.SetIntPreferences(
							G9Constant.DELETE_FILE_FROM_BACKUP_STATUS1, 0);
					
					break;
				case 2:
					if (alLevelID.size() >= 1) {
						// Called before sDeviceID is cleared, so the emptied cache is written to
						// the file of the device that was open.
						emptyCacheList(sDeviceID);
						alLevelID.clear();
						alLevelID.add("");
						sLevelID = "";
						sDeviceID = "";
						bRequestResetCheckedData = true;
						oSharedPreferences.SetIntPreferences(
								G9Constant.DELETE_FILE_FROM_BACKUP_STATUS1, 0);
					}
					break;
				}
				initBrowseFiletask(BrowseRequestType.RETRIVE, false, false,
						false);
			} else if (GSUtilities.isNullOrEmpty(sDeviceID)) {
				alLevelID.clear();
				updateLevelId("");
				initBrowseFiletask(BrowseRequestType.RETRIVE, false, true,
						false);
			} else if (sLevelID.equals("")) {
				updateLevelId("*");
				initBrowseFiletask(BrowseRequestType.RETRIVE, true, true, false);
			} else if (oDataStorage != null && !bPreventRefresh) {
				initBrowseFiletask(BrowseRequestType.RETRIVE, false, false,
						true);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		try {
			// ListView rows are devices while sLevelID is "" and files at any deeper level; grid
			// cells are photos or folders.
			if (adapter instanceof ListView) {
				if (sLevelID.equals("")) {
					sDeviceID = alDeviceList.get(pos).getDeviceID();
					sLevelID = "*";
					alLevelID.add(sLevelID);

					// Opening a device other than this phone schedules its apps database download;
					// resetCache true makes the task load that device's disk cache.
					if (!sDeviceID.equals(oSharedPreferences
							.GetStringPreferences(G9Constant.DEVICE_ID, "")))
						bGetAppsDatabase = true;

					initBrowseFiletask(BrowseRequestType.RETRIVE, true, true,
							true);
				} else {
					oFileInfo = this.adapter.getItem(pos);
					// bResetLevel is true here, so cancelling the loading dialog pops the folder
					// just pushed.
					if (oFileInfo.isFolder()) {
						updateLevelId(oFileInfo.getFilePath());
						initBrowseFiletask(BrowseRequestType.RETRIVE, false,
								true, true);
					} else if (!oFileInfo.getFileName().equals(
							getString(R.string.restore_EmptyDirectory))
							&& !oFileInfo.getFileName().equals(
									getString(R.string.error_NetworkErorrDescription))) {
						if (alSelected.get(oUtility.getFileTag(oFileInfo)) != null) {
							alSelected.remove(oUtility.getFileTag(oFileInfo));
							((CheckBox) view.findViewById(R.id.chRestore))
									.setChecked(false);
						} else {
							// Selecting a file of a single-selection type first clears the whole
							// selection and every visible checkbox; for example, picking a
							// .contacts file after two photos leaves only the contacts file
							// selected.
							if (bOnlyOneSelectionAllowed(oFileInfo
									.getFileName())) {
								alSelected.clear();
								vUnCheckEverything();
							}

							alSelected.put(oUtility.getFileTag(oFileInfo),
									oFileInfo);
							((CheckBox) view.findViewById(R.id.chRestore))
									.setChecked(true);
						}
						vManageRestorePanel();
					}
				}
			} else if (adapter instanceof StickyGridHeadersGridView) {
				oFileInfo = gridAdapter.getItem(pos);
				// The grid adapter tags each cell with IsImage. A non-image cell outside
				// multi-select opens as a folder; in multi-select it toggles selection; otherwise
				// the image viewer opens.
				boolean isImage = (boolean) view.getTag(R.id.IsImage);
				if (!isImage && !enableMutiselect.get()) {
					updateLevelId(oFileInfo.getFilePath());
					initBrowseFiletask(BrowseRequestType.RETRIVE, false, true,
							true);
				} else if (enableMutiselect.get())
					vSelectFile(pos, view);
				else
					vSelectImage();
			}
		} catch (Exception e) {
			// Any failure is logged and the tap is ignored.
			oG9Log.Log("RestoreActivity : onItemClick : exception = "
					+ oUtility.getErrorMessage(this.getClass(), e));
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// A long press switches multi-select on if it is off, then toggles the pressed cell;
		// returning true consumes the event so no click follows.
		oFileInfo = gridAdapter.getItem(position);
		if (!enableMutiselect.get())
			handleMutliSelect(!enableMutiselect.get());
		vSelectFile(position, view);
		return true;
	}

	// Files with these extensions may not be combined with other selections: choosing one clears
	// everything selected so far.
	private boolean bOnlyOneSelectionAllowed(String sFileName) {
		String sFileType = GSUtilities.sGetFileExtension(sFileName);

		return sFileType.equals("contacts") || sFileType.equals("calllog")
				|| sFileType.equals("jsoncalllog")
				|| sFileType.equals("bookmarks") || sFileType.equals("messages")
				|| sFileType.equals("jsonmessages")
				|| sFileType.equals("settings") || sFileType.equals("calendars");
	}

	// Checkbox handler; the file comes from the checkbox's CurFile tag, and the toggle follows the
	// same single-selection rule as list taps.
	public void vSelectFile(View v) {
		CheckBox cbItem = (CheckBox) v;
		oFileInfo = (FileInfo) v.getTag(R.id.CurFile);

		// Toggle the file's selection
		if (alSelected.get(oUtility.getFileTag(oFileInfo)) != null) {
			alSelected.remove(oUtility.getFileTag(oFileInfo));
			cbItem.setChecked(false);
		} else {
			if (bOnlyOneSelectionAllowed(oFileInfo.getFileName())) {
				alSelected.clear();
				vUnCheckEverything();
			}
			// File is not present in the arraylist so adding the file to it
			alSelected.put(oUtility.getFileTag(oFileInfo), oFileInfo);
			cbItem.setChecked(true);
		}

		vManageRestorePanel();
	}

	// Uses the oFileInfo field set by the caller. The border is drawn with the inverse of the old
	// state before the map changes, so the cell and alSelected stay in step.
	private void vSelectFile(int pos, View view) {
		if (enableMutiselect.get()) {

			String fileName = oUtility.getFileTag(oFileInfo);
			boolean checked = alSelected.get(fileName) != null;
			View flBorder = view.findViewById(R.id.flBorder);
			oUtility.vhandleCellBorder(flBorder, true, !checked);

			if (checked)
				alSelected.remove(fileName);
			else
				alSelected.put(fileName, oFileInfo);

			vManageRestorePanel();
		} else
			vSelectImage();
	}

	// Builds GSUtilities.TempList from the non-folder items, new photos first and then the
	// listing, and passes the tapped file's index. For example, with two new photos and a listing
	// of [folder, A, B], tapping B gives position 3. Nothing happens when the file has no
	// thumbnail URL.
	private void vSelectImage() {
		int pos = 0;
		String sUrl = oFileInfo.getThumbURL();
		if (sUrl != null) {
			bPreventRefresh = true;
			GSUtilities.TempList = new ArrayList<FileInfo>();
			for (FileInfo info : alRestoreList2) {
				if (!info.isFolder()) {
					GSUtilities.TempList.add(info);
					if (info.equals(oFileInfo)) {
						pos = GSUtilities.TempList.size() - 1;
					}
				}
			}
			for (FileInfo info : alRestoreList1) {
				if (!info.isFolder()) {
					GSUtilities.TempList.add(info);
					if (info.equals(oFileInfo)) {
						pos = GSUtilities.TempList.size() - 1;
					}
				}
			}

			oUtility.vShowLargeThumbImg(sDeviceID, pos, sLevelID);
		}
	}

	// Lowercases the level before pushing it, so cache keys and level comparisons always see a
	// single form.
	private void updateLevelId(String sLevelId) {
		sLevelID = sLevelId.toLowerCase();
		alLevelID.add(sLevelID);
	}

	// View-based entry point that uses the host activity as the dialog context.
	public void vRestoreSelected(View view) {
		vRestoreSelected(parentActivity);
	}

	public void vRestoreSelected(final Context mContext) {
		// App selections made on the apps tab are merged in, so one restore covers both.
		if (RestoreAppsDataActivity.hmCheckedApps != null
				&& RestoreAppsDataActivity.hmCheckedApps.size() > 0) {
			alSelected.putAll(RestoreAppsDataActivity.hmCheckedApps);
		}

		Set<String> keys = alSelected.keySet();
		long lRestoreSize = 0;
		boolean bFolderSelected = false;
		boolean bRestoreSize = false;
		// The loop stops at the first folder or once the total reaches the threshold; either stop
		// shows the dialog, so HashMap iteration order does not change the outcome. For example,
		// files of 12 MiB and 9 MiB reach 21 MiB and ask for confirmation.
		for (String key : keys) {
			oFileInfo = alSelected.get(key);
			if (oFileInfo.isFolder()) {
				bFolderSelected = true;
				break;
			}

			lRestoreSize += oFileInfo.getFileSize();
			if (lRestoreSize >= MINIMUM_RESTORE_SIZE) {
				bRestoreSize = true;
				break;
			}
		}

		if (bRestoreSize || bFolderSelected) {
			CustomDialog dialog = new CustomDialog(mContext);
			dialog.setIcon(android.R.drawable.ic_dialog_info);
			dialog.setTitle(R.string.restore_RestoreDataConfirmationTitle);

			dialog.setMessage(R.string.restore_RestoreDataConfirmationMessage);

			dialog.setPositiveButton(R.string.general_Agree,
					new OnClickListener() {
						public void onClick(View view) {
							vDownloadSelectedItem();
						}
					});
			dialog.setNegativeButton(R.string.general_Cancel, null);
			dialog.show();
		} else
			vDownloadSelectedItem();
	}

	private void vDownloadSelectedItem() {
		// The backup service is stopped first and RESUME_BACKUP is recorded, so it can be
		// restarted if preparing the restore fails or when the user leaves.
		vStopTimeBoxService();

		// Snapshot of the selection, so UI-thread changes to alSelected during the worker's loop
		// do not affect it.
		final HashMap<String, FileInfo> hmSelected = new HashMap<String, FileInfo>(
				alSelected);
		new Thread(new Runnable() {

			public void run() {

				try {
					// At a device root or a storage root, every non-app selection is treated as a
					// folder; deeper down, each item keeps its own folder flag.
					if (sLevelID.equals("*")
							|| sLevelID.equals(G9Constant.INTERNAL_STORAGE_PATH)
							|| sLevelID.equals(G9Constant.EXTERNAL_STROAGE_PATH)) {

						vManageSelectedItemsOnRoot();

					} else {
						vManageSelectedItems();
					}

					// The restore list is written only when it has entries, but DownloadActivity
					// opens either way.
					if (!alRestoreList1.isEmpty()) {
						oDataStorage.vWriteRestoreList(alRestoreList1);
					}
					// Records the list scroll position so the same rows show when the list is
					// rebuilt after returning.
					mCurrentX = listView.getFirstVisiblePosition();
					mCurrentY = (listView.getChildAt(0) == null) ? 0
							: listView.getChildAt(0).getTop();
					RestoreAppsDataActivity.bPreventRefresh = false;
					RestoreActivity.bPreventRefresh = false;
					hUpdateGUI.sendEmptyMessage(0);

				} catch (Exception e) {
					// On any failure the restore is dropped and the paused backup service restarts
					// if it had been running.
					vStartTimeBoxService();
				}
			}

			// A package name of null or "-1" marks a non-app entry. Each one becomes a folder, and
			// only the six data-set paths checked below are flagged for the latest version.
			private void vManageSelectedItemsOnRoot() throws Exception {
				alRestoreList1 = new ArrayList<FileInfo>();
				Set<String> keys = hmSelected.keySet();
				for (String key : keys) {
					oFileInfo = hmSelected.get(key);
					if (oFileInfo.getPackageName() == null
							|| oFileInfo.getPackageName().equals("-1")) {
						// if device is showing list of all folders (not apps)
						oFileInfo.setIsLatestVersion(bSetGetLatestVersionForPath(oFileInfo
								.getFilePath()));
						oFileInfo.setIsFolder(true);
					}
					alRestoreList1.add(oFileInfo);
				}

			}

			// Below the root, non-app entries keep their folder or file type with the
			// latest-version flag off; app entries pass through unchanged.
			private void vManageSelectedItems() throws Exception {
				alRestoreList1 = new ArrayList<FileInfo>();
				Set<String> keys = hmSelected.keySet();
				for (String key : keys) {
					oFileInfo = hmSelected.get(key);
					if (oFileInfo.isFolder()
							&& (oFileInfo.getPackageName() == null || oFileInfo
									.getPackageName().equals("-1"))) {
						oFileInfo.setIsFolder(true);
						oFileInfo.setIsLatestVersion(false);
					} else if (oFileInfo.getPackageName() == null
							|| oFileInfo.getPackageName().equals("-1")) {
						oFileInfo.setIsFolder(false);
						oFileInfo.setIsLatestVersion(false);
					}
					alRestoreList1.add(oFileInfo);
				}
			}

			// Exact match of the path against "<internal storage path>/<data path>" for contacts,
			// call log, calendars, SMS, bookmarks and settings.
			private boolean bSetGetLatestVersionForPath(String filePath) {
				return filePath.equals(String.format("%1$s/%2$s",
						G9Constant.INTERNAL_STORAGE_PATH,
						G9Constant.CONTACT_PATH))
						|| filePath.equals(String.format("%1$s/%2$s",
								G9Constant.INTERNAL_STORAGE_PATH,
								G9Constant.CALLLOG_PATH))
						|| filePath.equals(String.format("%1$s/%2$s",
								G9Constant.INTERNAL_STORAGE_PATH,
								G9Constant.CALENDARS_PATH))
						|| filePath.equals(String.format("%1$s/%2$s",
								G9Constant.INTERNAL_STORAGE_PATH,
								G9Constant.SMS_PATH))
						|| filePath.equals(String.format("%1$s/%2$s",
								G9Constant.INTERNAL_STORAGE_PATH,
								G9Constant.BOOKMARK_PATH))
						|| filePath.equals(String.format("%1$s/%2$s",
								G9Constant.INTERNAL_STORAGE_PATH,
								G9Constant.SETTINGS_PATH));
			}

		}).start();
	}

	// If the row to return to after showing new items is under 30, the grid scrolls smoothly to
	// the top; otherwise it jumps there.
	private final static int MAXIMIM = 30;
	@SuppressLint("HandlerLeak")
	private Handler hUpdateGUI = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				alSelected.clear();
				Intent intent = new Intent(RestoreActivity.this,
						DownloadActivity.class);
				intent.putExtra("DeviceID", sDeviceID);
				startActivity(intent);
			} else if (msg.what == 1) {
				vRemoveProgressDialog();

				oUtility.vLogoutUserSession(oFileListingManager.enumListingFileError == Enumeration.ListingFileError.NotLatestDevice);
			} else if (msg.what == 2) {
				initBrowseFiletask(BrowseRequestType.Refresh, false, false,
						true);
			}
		}
	};

	// The restore button is enabled when either this screen or the apps screen has something
	// selected, and dimmed otherwise.
	public void vManageRestorePanel() {
		btnRestore.setVisibility(View.VISIBLE);

		// Disable the restore button while nothing is selected
		if (alSelected.isEmpty()
				&& oUtility.isNullOrEmpty(RestoreAppsDataActivity.hmCheckedApps)) {
			btnRestore.setEnabled(false);
			btnRestore
					.setTextColor(mContext.getResources().getColor(R.color.textview_dimmed));
		} else {
			btnRestore.setEnabled(true);
			btnRestore.setTextColor(mContext.getResources().getColor(
					R.color.ButtonText_color));
		}
	}

	// Unchecks every visible row of the list
	private void vUnCheckEverything() {
		for (int i = 0; i < listView.getChildCount(); i++) {
			CheckBox item = (CheckBox) listView.getChildAt(i).findViewById(
					R.id.chRestore);
			item.setChecked(false);
		}
	}

	// Sets RESUME_BACKUP only when it actually stopped a running service, so vStartTimeBoxService
	// restarts only what was paused here.
	private void vStopTimeBoxService() {
		if (GSUtilities.bIsServiceRunning(this,
				G9Constant.TIMELINE_SERVICE)) {
			stopService(new Intent(this, TimelineService.class));
			oNotificationManager.clearNotification();
			oSharedPreferences.SetBooleanPreferences(
					SharedPrefUtil.BACKUP_RUNNING, false);
			oSharedPreferences.SetBooleanPreferences(
					G9Constant.RESUME_BACKUP, true);
		}
	}

	// Clears RESUME_BACKUP before starting, so each pause leads to at most one restart.
	private void vStartTimeBoxService() {
		if (oSharedPreferences.GetBooleanPreferences(G9Constant.RESUME_BACKUP, false)) {
			oSharedPreferences.SetBooleanPreferences(
					G9Constant.RESUME_BACKUP, false);
			oSharedPreferences.SetBooleanPreferences(
					SharedPrefUtil.BACKUP_RUNNING, true);
			if (!GSUtilities.bIsServiceRunning(
					this, G9Constant.TIMELINE_SERVICE))
				startService(new Intent(this, TimelineService.class));
		}
	}

	private void vLogoutUserSession() {
		oUtility.vLogoutUserSession(false);
	}

	// Picks the hint text for the device list, a storage root or an ordinary level; any exception
	// is ignored.
	private void vManageSelectStorage() {
		try {
			if (txtRestoreHints != null) {
				if (sLevelID.equals("")) {
					txtRestoreHints.setText(sDeviceText);
				} else if (isRootPath()) {
					txtRestoreHints.setText(sStorageText);
				} else {
					txtRestoreHints.setText(sItemText);
				}
			}
		} catch (Exception e) {
		}
	}

	// The first entry having size -1 or -2 marks a list of storage roots; an empty listing also
	// counts as a root.
	private boolean isRootPath() {
		boolean bRootPath = false;
		if (alRestoreList1.size() > 0) {
			FileInfo oFileInfo = alRestoreList1.get(0);
			if (oFileInfo.getFileSize() == -1
					|| oFileInfo.getFileSize() == -2) {
				bRootPath = true;
			}
		} else {
			bRootPath = true;
		}
		return bRootPath;
	}

	// Refresh button: clears the selection on the next load and reloads the level from the network
	// instead of the cache.
	public void vTabToRefresh(View view) {
		bRequestResetCheckedData = true;
		hUpdateGUI.sendEmptyMessage(2);
	}

	// Shows the browse view by giving it full height and collapsing the error view to zero height.
	private void vPrepareRestoreView() {
		LayoutParams params = (LayoutParams) restoreView.getLayoutParams();
		params.height = LayoutParams.FILL_PARENT;
		restoreView.setLayoutParams(params);
		LayoutParams params1 = (LayoutParams) errorView.getLayoutParams();
		params1.height = 0;
		errorView.setLayoutParams(params1);
	}

	// The reverse of vPrepareRestoreView: the error view fills the screen and the browse view
	// collapses to zero height.
	private void vPrepareErrorView() {
		LayoutParams params = (LayoutParams) errorView.getLayoutParams();
		params.height = LayoutParams.FILL_PARENT;
		errorView.setLayoutParams(params);
		LayoutParams params1 = (LayoutParams) restoreView.getLayoutParams();
		params1.height = 0;

		restoreView.setLayoutParams(params1);
	}

	// Undoes the level push of a cancelled navigation. For example, a stack of ["","*","dcim"]
	// becomes ["","*"] with sLevelID "*". Stacks of one or zero entries are left alone, so "" is
	// never removed.
	private void onCancelAdd(boolean resetLevel) {

		switch (alLevelID.size()) {
		case 0:
			break;
		case 1:

			break;
		default:
			if (resetLevel) {
				alLevelID.remove(alLevelID.size() - 1);
				sLevelID = alLevelID.get(alLevelID.size() - 1);
			}
			break;
		}
	}

	private void vManageDialogeVisibility(boolean bShowDialoge,
			final boolean resetLevel, boolean bCancalable) {

		if (bShowDialoge) {
			// A new dialog is built only if none is showing, so back-to-back tasks reuse the
			// visible one; its cancel listener stops the task and pops the level when resetLevel
			// is set.
			if (pLoadingDialog == null || !pLoadingDialog.isShowing()) {
				pLoadingDialog = new CustomProgressDialog(parentActivity);
				pLoadingDialog
						.setMessage(getString(R.string.dataSelection_RestartServiceWait));

				pLoadingDialog.setCancelable(bCancalable);
				pLoadingDialog.setCanceledOnTouchOutside(false);
				pLoadingDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								cancelBrowseFile();
								onCancelAdd(resetLevel);
							}
						});

				pLoadingDialog.show();
			}
		} else {
			if (pLoadingDialog != null && pLoadingDialog.isShowing()) {
				pLoadingDialog.dismiss();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initBrowseFiletask(BrowseRequestType eType,
			boolean resetCache, boolean bResetLevel, boolean dialogCancalable) {
		// Cancelling the previous task first means only the newest request's result is drawn.
		cancelBrowseFile();
		oBrowseFile = new BrowseFile(eType, resetCache, bResetLevel,
				dialogCancalable);
		// From API 11 the thread-pool executor is used, so this task does not wait behind other
		// AsyncTasks on the serial executor.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			oBrowseFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			oBrowseFile.execute();
		}
	}

	private void initInternalPhotoTask() {
		// At most one photo refresh runs at a time; a new one cancels the old.
		cancelInternalPhotoThread();
		oInternalPhotoThread = new InternalPhotoThread();
		oInternalPhotoThread.startThread();
	}

	private void cancelBrowseFile() {
		if (oBrowseFile != null) {
			oBrowseFile.cancel();
			oBrowseFile = null;
		}
	}

	private void cancelInternalPhotoThread() {
		if (oInternalPhotoThread != null) {
			oInternalPhotoThread.cancel();
			oInternalPhotoThread = null;
		}
	}

	// Drops entries whose "base64 path@modified" key is in the local pending-delete list or whose
	// "path@modified" key is pending deletion for this device. An exception ends the scan and
	// returns only the entries accepted so far.
	private ArrayList<FileInfo> alFilterDeleteditems(
			ArrayList<FileInfo> alServerlist) {
		ArrayList<FileInfo> alResult = new ArrayList<FileInfo>();
		try {
			ArrayList<String> alDeleteFiles = oDataStorage
					.alGetDeletedFiles();
			for (FileInfo ofileInfo : alServerlist) {
				if (alDeleteFiles
						.contains(ofileInfo.getFilePathBase64WithFirstSlash()
								+ "@" + ofileInfo.getLastDateModified())
						|| (bfileExistsOnMultipleDeviceDelete(ofileInfo
								.getFilePath()
								+ "@"
								+ ofileInfo.getLastDateModified()))) {
					Log.d("cloudGallery",
							"File exists on pending delete  ... skip it ");
					continue;
				} else
					alResult.add(ofileInfo);
			}
		} catch (Exception e) {

		}

		return alResult;
	}

	// Only the current device's pending list is searched, and paths are compared ignoring case.
	private boolean bfileExistsOnMultipleDeviceDelete(String sFile) {		
		if (alMultipleDeviceDeleteList != null
				&& alMultipleDeviceDeleteList.containsKey(sDeviceID)) {			
			ArrayList<FileInfo> alfileInfo = alMultipleDeviceDeleteList
					.get(sDeviceID);
			for (int i = 0; i < alfileInfo.size(); i++) {				
				FileInfo ofileInfo = alfileInfo.get(i);				
				String path =ofileInfo.getFilePath() + "@"
						+ ofileInfo.getLastDateModified();
				if (path
						.equalsIgnoreCase(sFile))
					return true;
			}
		}
		return false;
	}
		
	// Sorts in place with FileInfo.DATE_ORDER.
	private void vSortDataSource(List list) {
		Collections.sort(list, FileInfo.DATE_ORDER);
	}

	// Returns a copy so callers can change the list without altering the cache; null means the
	// level was never stored.
	private ArrayList<FileInfo> getFromCache(String sLevelID) {
		synchronized (oCacheLock) {
			ArrayList<FileInfo> list = alCachedList.get(sLevelID);
			return list == null ? null : new ArrayList<FileInfo>(list);
		}
	}

	// Both callers here hold oCacheLock around this put and the following disk write.
	private void setInCache(String sLevelID, ArrayList<FileInfo> list) {
		alCachedList.put(sLevelID, list);
	}

	// Loads one level off the UI thread. isCanceled is set by cancel() from the UI thread, after
	// which onPostExecute draws nothing. fromCache tells the result step whether to start a photo
	// refresh or store the fresh listing.
	private class BrowseFile extends AsyncTask<Void, Void, Void> {
		private boolean isCanceled;
		private Enumeration.BrowseRequestType eType;
		private boolean fromCache;
		private boolean resetCache;
		private ArrayList<FileInfo> tempList;
		private boolean bResetLevel, dialogCancalable;

		public BrowseFile(Enumeration.BrowseRequestType eType,
				boolean resetCache, boolean bResetLevel, boolean dialogCancalable) {
			this.eType = eType;
			isCanceled = false;
			fromCache = false;
			this.resetCache = resetCache;
			this.bResetLevel = bResetLevel;
			this.dialogCancalable = dialogCancalable;
			tempList = new ArrayList<FileInfo>();
		}

		@Override
		protected void onPreExecute() {
			try {
				// Honours a pending reset request before the new level is drawn, so stale
				// selections do not carry over.
				if (bRequestResetCheckedData) {
					alSelected.clear();
					bRequestResetCheckedData = false;
				}

				// Stops any photo refresh of the previous level, hides the new-items button and
				// leaves multi-select before the loading dialog appears.
				cancelInternalPhotoThread();
				btnNewItem.setVisibility(View.GONE);
				if (enableMutiselect.get())
					handleMutliSelect(false);
				clearRefreshAnim();

				vManageDialogeVisibility(true, bResetLevel, dialogCancalable);
			} catch (Exception e) {
			}
		}

		@Override
		protected Void doInBackground(Void... urls) {
			try {
				switch (eType) {
				case RETRIVE:
					// First time we need to let user change device
					if (GSUtilities.isNullOrEmpty(sDeviceID)) {
						oUserManager.authenticateUser(false);
						oFileListingManager.enumListingFileError = Enumeration.ListingFileError.Success;
						alDeviceList = oDataStorage.arReadDeviceInfoList();
					} else {
						if (bIsActivated && bGetAppsDatabase)
							vGetAppsDatabase();
						if (!isCanceled) {

							// resetCache reloads this device's cache from disk and clears the
							// image memory cache.
							if (resetCache)
							{
								alCachedList = oDataStorage
										.vReadCacheFile(sDeviceID);
								if(oUtility != null)
									oUtility.clearMemoryCache();
							}
							boolean isBackupRunning = TimelineService.bScannerIsRunning;
							boolean bRemoveCache = oSharedPreferences
									.GetBooleanPreferences(
											"DeleteCachedFileExceptPhoto",
											false);
							boolean bSameDevice = oSharedPreferences
									.GetStringPreferences(G9Constant.DEVICE_ID, "")
									.equals(sDeviceID);
							boolean isPhotoPath = MatcherUtil.isPhotoPath(sLevelID);

							// A one-time purge: when the preference asks for it, the device is
							// this phone, no backup scan is running and the level is not a photo
							// path, every non-photo cache entry is removed and written back, then
							// the preference is cleared.
							if (bRemoveCache && !isPhotoPath && bSameDevice
									&& !isBackupRunning) {
								synchronized (oCacheLock) {
									ArrayList<String> keys = new ArrayList<String>(
											alCachedList.keySet());
									for (String key : keys) {
										if (!MatcherUtil.isPhotoPath(key)) {
											alCachedList.remove(key);
										}
									}
									oDataStorage.vWriteCacheFile(alCachedList,
											sDeviceID);
									oSharedPreferences.SetBooleanPreferences(
											"DeleteCachedFileExceptPhoto", false);
								}

							}
							// A cache hit skips the network entirely. A miss configures the shared
							// listing manager for this level and requests the listing, passing
							// true unless the level is a photo path below the root.
							ArrayList<FileInfo> alCached = getFromCache(sLevelID);
							if (alCached != null) {
								tempList = alCached;
								oFileListingManager.enumListingFileError = Enumeration.ListingFileError.Success;
								fromCache = true;
							} else {
								oFileListingManager.mDeviceID = sDeviceID;
								oFileListingManager.sFilePath = sLevelID;
								oFileListingManager.enumListingFileType = Enumeration.ListingFileType.ListByLevel;
								oFileListingManager.bGetLatestVersion = false;
								oFileListingManager.sNextMarker = null;
								tempList = oFileListingManager
										.arListFiles(!MatcherUtil.isPhotoPathNotRoot(sLevelID) ? true
												: false);
								// A cancel during the request discards the partial result and
								// skips filtering and sorting.
								if (isCanceled) {
									tempList = null;
									break;
								}
							}
							// Only successful listings are filtered for pending deletions; the
							// list is sorted either way.
							if (oFileListingManager.enumListingFileError == Enumeration.ListingFileError.Success) {
								tempList = alFilterDeleteditems(tempList);
							}

							vSortDataSource(tempList);

						}
					}
					break;
				// Always lists from the network; because fromCache stays false, the result
				// replaces the cached copy afterwards.
				case Refresh:
					if (GSUtilities.isNullOrEmpty(sDeviceID)) {
						oUserManager.authenticateUser(false);
						oFileListingManager.enumListingFileError = Enumeration.ListingFileError.Success;
						alDeviceList = oDataStorage.arReadDeviceInfoList();
					} else {
						oFileListingManager.mDeviceID = sDeviceID;
						oFileListingManager.sFilePath = sLevelID;
						oFileListingManager.enumListingFileType = Enumeration.ListingFileType.ListByLevel;
						oFileListingManager.bGetLatestVersion = false;
						oFileListingManager.sNextMarker = null;
						tempList = oFileListingManager.arListFiles(!MatcherUtil.isPhotoPathNotRoot(sLevelID) ? true : false);
						if (isCanceled) {
							tempList = null;
							break;
						}
						if (oFileListingManager.enumListingFileError == Enumeration.ListingFileError.Success) {
							tempList = alFilterDeleteditems(tempList);
						}
						vSortDataSource(tempList);
					}
					break;
				}
			} catch (CustomExceptions e) {
				if (!isCanceled) {
					switch (eType) {
					case RETRIVE:
						alDeviceList = oDataStorage.arReadDeviceInfoList();
						if (alDeviceList.size() > 0) {
							oFileListingManager.enumListingFileError = Enumeration.ListingFileError.Success;
						} else {
							oFileListingManager.enumListingFileError = Enumeration.ListingFileError.NotConnected;
						}
						break;
					case Refresh:
						oFileListingManager.enumListingFileError = Enumeration.ListingFileError.NotConnected;
						break;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void response) {
			// A cancelled task draws nothing and leaves the dialog to whoever cancelled it.
			if (!isCanceled) {
				try {
					switch (oFileListingManager.enumListingFileError) {
					case Success:
						vPrepareRestoreView();

						// At level "" the device list is shown. Otherwise the listing becomes
						// alRestoreList1, the new-photos list is reset, and photo paths use the
						// grid while other levels use the list.
						if (sLevelID.equals("")) {
							manageGridView(false);
							vManageTabHeaderVisibility(false);
							oDeviceAdapter = new DeviceAdapter(
									RestoreActivity.this, alDeviceList);
							listView.setAdapter(oDeviceAdapter);
						} else {
							alRestoreList2 = new ArrayList<FileInfo>();
							alRestoreList1 = new ArrayList<FileInfo>(tempList);
							tempList = null;
							if (MatcherUtil.isPhotoPath(sLevelID)) {
								manageGridView(true);

								gridAdapter = new FileIconGridAdapter(
										RestoreActivity.this, alRestoreList1,
										alRestoreList2, alSelected, sDeviceID,
										enableMutiselect, gridCellSize);
								stickyGridView.setAdapter(gridAdapter);
							} else {
								manageGridView(false);
								adapter = new FileIconAdapter(
										RestoreActivity.this, alRestoreList1,
										alSelected, sDeviceID);
								listView.setAdapter(adapter);
								listView.setSelectionFromTop(mCurrentX,
										mCurrentY);
							}

							// A photo level served from cache starts a background fetch to find
							// new photos; a fresh listing is stored in memory and written to the
							// device's cache file.
							if (fromCache) {
								if (MatcherUtil.isPhotoPath(sLevelID))
									initInternalPhotoTask();
							} else {

								synchronized (oCacheLock) {
									setInCache(sLevelID, new ArrayList<FileInfo>(
											alRestoreList1));
									oDataStorage.vWriteCacheFile(alCachedList,
											sDeviceID);
								}
							}
							vManageTabHeaderVisibility(true);
						}

						vManageRestorePanel();
						vManageSelectStorage();

						break;
					case NotConnected:
						// Error states swap in the error view with a matching message and image;
						// the tab header stays hidden only at the device list.
						if (sLevelID.equals("")) {
							vManageTabHeaderVisibility(false);
						} else {
							vManageTabHeaderVisibility(true);
						}
						vPrepareErrorView();
						txtErroDescription.setText(getString(R.string.restore_ConnectionLost));
						oUtility.setImageBitmap(ivErrorImage,
								R.raw.no_connection, 145, 160);

						break;
					// Authorisation failures go through handler message 1, which logs the user
					// out.
					case NotAuthorized:
					case NotLatestDevice:
						hUpdateGUI.sendEmptyMessage(1);
						break;
					case PendingMigration:
						if (sLevelID.equals("")) {
							vManageTabHeaderVisibility(false);
						} else {
							vManageTabHeaderVisibility(true);
						}
						vPrepareErrorView();
						txtErroDescription.setText(getString(R.string.restore_PendingMigrationMessageMessage));
						oUtility.setImageBitmap(ivErrorImage,
								R.raw.not_migration, 145, 160);
						break;
					case NotBackedUp:
						if (sLevelID.equals("")) {
							vManageTabHeaderVisibility(false);
						} else {
							vManageTabHeaderVisibility(true);
						}
						vPrepareErrorView();
						txtErroDescription.setText(getString(R.string.restore_NotBackedupFile));
						oUtility.setImageBitmap(ivErrorImage,
								R.raw.not_backed_up, 145, 160);
						break;
					// Parse errors request a network refresh while retryCount is still below 3.
					case XMLParsingError:
						retryCount++;
						if (retryCount < 3)
							hUpdateGUI.sendEmptyMessage(2);
					}
				} catch (Exception e) {
				} finally {
					tempList = null;
				}

				vManageDialogeVisibility(false, false, false);
			}
		}

		/**
		 * Also aborts the request in flight on the shared listing manager, so a blocked
		 * arListFiles returns sooner.
		 */
		private void cancel() {
			isCanceled = true;
			if (oFileListingManager != null) {
				oFileListingManager.vCancelRequest();
			}
		}
	}

	// Mimics the AsyncTask steps on a plain thread: startThread runs onPreExecute on the caller's
	// thread, run does the work and posts onPostExecute to the UI handler. It uses its own
	// FileListingManager, so cancelling BrowseFile does not abort it.
	private class InternalPhotoThread extends Thread {
		private boolean isCanceled;
		private FileListingManager oFileListingManager2;
		private ArrayList<FileInfo> tempList;
		private HashMap<String, FileInfo> tempMap;

		private void onPreExecute() {
			try {
				isCanceled = false;
				btnNewItem.setVisibility(View.GONE);
				startRefreshAnim();
			} catch (Exception e) {
				oG9Log.Log(getClass().getName() + " : onPreExecute : Exception = "
						+ oUtility.getErrorMessage(this.getClass(), e));
			}
		}

		private void doInBackground() {
			try {
				if (!isCanceled) {
					oFileListingManager2 = new FileListingManager(
							RestoreActivity.this);
					oFileListingManager2.mDeviceID = sDeviceID;
					oFileListingManager2.sFilePath = sLevelID;
					oFileListingManager2.enumListingFileType = Enumeration.ListingFileType.ListByLevel;
					oFileListingManager2.bGetLatestVersion = false;
					oFileListingManager2.sNextMarker = null;
					// Fetches the level as a map keyed by base64 path, caches the full result and
					// then keeps only entries that alRestoreList1 lacks.
					tempMap = oFileListingManager2
							.arMapListFiles(!MatcherUtil.isPhotoPathNotRoot(sLevelID) ? true
									: false);
					if (isCanceled) {
						tempMap = null;
						return;
					}

					if (oFileListingManager2.enumListingFileError == Enumeration.ListingFileError.Success) {
						tempList = new ArrayList<FileInfo>(tempMap.values());
						if (!isCanceled) {
							synchronized (oCacheLock) {
								setInCache(sLevelID, new ArrayList<FileInfo>(
										tempList));
								oDataStorage.vWriteCacheFile(alCachedList,
										sDeviceID);
							}

							tempList = new ArrayList<FileInfo>();
							// Removes keys already shown; for example, 50 fetched photos of which
							// 47 are listed leave 3 new items.
							for (int i = 0; i < alRestoreList1.size()
									&& !isCanceled; i++) {
								FileInfo oFileInfo = alRestoreList1.get(i);
								if (tempMap.get(oFileInfo.getFilePathBase64()) != null) {
									tempMap.remove(oFileInfo.getFilePathBase64());
								}
							}

							if (!isCanceled) {
								tempList.addAll(tempMap.values());
								tempList = alFilterDeleteditems(tempList);
								vSortDataSource(tempList);
							}
							tempMap = null;
						} else {
							tempMap = null;
							tempList = null;
						}
					}
				}
			} catch (Exception e) {
				oG9Log.Log(getClass().getName() + " : getPhotos : Exception = "
						+ oUtility.getErrorMessage(this.getClass(), e));
			}
		}

		private void onPostExecute() {
			try {
				if (!isCanceled) {
					clearRefreshAnim();

					// On success the new items become alRestoreList2, and the new-items button
					// appears with their count only when there are any.
					switch (oFileListingManager2.enumListingFileError) {
					case Success:
						alRestoreList2 = new ArrayList<FileInfo>(tempList);
						tempList = null;
						if (!oUtility.isNullOrEmpty(alRestoreList2)) {
							handleNewData(false);
						}
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
				oG9Log.Log(getClass().getName() + " : onPostExecute : Exception = "
						+ oUtility.getErrorMessage(this.getClass(), e));
			} finally {
				tempList = null;
				tempMap = null;
			}
		}

		private void cancel() {
			isCanceled = true;
			if (oFileListingManager2 != null) {
				oFileListingManager2.vCancelRequest();
			}
		}

		@Override
		public void run() {
			doInBackground();
			handler.post(new Runnable() {
				@Override
				public void run() {
					onPostExecute();
				}
			});
		}

		/**
		 * Must be called on the UI thread, because onPreExecute changes views before the thread
		 * starts.
		 */
		public void startThread() {
			onPreExecute();
			start();
		}
	}

	// Loaded in onCreate and spun on the refresh button while a photo refresh runs.
	private Animation anim = null;

	// With showData false this only shows the button with the new-item count. With true it
	// rebuilds the grid with both lists and keeps the same distance from the end. For example, 100
	// cells with 40 first visible, growing to 110, gives 110 − (100 − 40) + 1 = 51; the post then
	// scrolls to the top and hides the button.
	private void handleNewData(boolean showData) {

		if (!alRestoreList2.isEmpty()) { // If there is some change from
											// backup

			if (!showData) {
				btnNewItem.setVisibility(View.VISIBLE);
				btnNewItem.bringToFront();
				btnNewItem.setText(getString(R.string.new_item_toast,
						alRestoreList2.size()));

			} else {
				final int totalCount = stickyGridView.getAdapter().getCount();
				final int xPos = stickyGridView.getFirstVisiblePosition();
				gridAdapter = new FileIconGridAdapter(RestoreActivity.this,
						alRestoreList1, alRestoreList2, alSelected, sDeviceID,
						enableMutiselect, gridCellSize);
				stickyGridView.setAdapter(gridAdapter);
				final int CurCount = stickyGridView.getAdapter().getCount();
				final int CurPos = CurCount - (totalCount - xPos) + 1;
				stickyGridView.setSelection(CurPos);
				stickyGridView.post(new Runnable() {

					@Override
					public void run() {

						if (CurPos < MAXIMIM) {
							stickyGridView.smoothScrollToPosition(0);
						} else
							stickyGridView.setSelection(0);

						btnNewItem.setVisibility(View.GONE);
					}
				});
				vManageRestorePanel();
			}

		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNewItem:
			handleNewData(true);
			break;
		case R.id.btnMutliSelect:
			// Toggles multi-select; turning it off also clears the selection.
			handleMutliSelect(!enableMutiselect.get());
			break;
		}
	}

	// Turning multi-select off clears the selection through changeMultiSelectBtnBG and updates the
	// restore button; the borders of visible cells then follow the new mode. Exceptions are
	// swallowed.
	private void handleMutliSelect(boolean enable) {
		try {
			enableMutiselect.set(enable);
			changeMultiSelectBtnBG(enable);
			if (!enable) {
				vManageRestorePanel();
			}
			handleCellBorder(enable);
		} catch (Exception e) {
		}

	}

	// Only cells currently attached to the grid are updated.
	private void handleCellBorder(boolean enable) {
		for (int i = 0; i < stickyGridView.getChildCount(); i++) {

			View flBorder = stickyGridView.getChildAt(i)
					.findViewById(R.id.flBorder);
			oUtility.vhandleCellBorder(flBorder, enable, false);
		}
	}

	// The "enabled" tag marks multi-select as on; turning it off also empties alSelected.
	private void changeMultiSelectBtnBG(boolean enable) {
		if (enable) {
			btnMutliSelect.setTag("enabled");
		} else {
			btnMutliSelect.setTag(null);
			if (alSelected != null)
				alSelected.clear();
		}
	}

	// The refresh button loses its background while spinning; clearRefreshAnim restores the
	// selector and stops the animation.
	private void startRefreshAnim() {
		btnRefresh.setBackgroundResource(R.color.Transparent);
		btnRefresh.startAnimation(anim);
	}

	private void clearRefreshAnim() {
		btnRefresh.setBackgroundResource(R.drawable.button_selector);
		btnRefresh.clearAnimation();
	}

	@Override
	public void onBackPressed() {

		// Back is ignored while the sliding menu is open, and it restarts a backup that a restore
		// paused.
		if (!GSUtilities.bIsSlidingMenuOpened(parentActivity)) {
			vStartTimeBoxService();

			// At the device list, all selections including app selections are reset and back is
			// passed to the host. Deeper down, the top level is popped and reloaded; popping to ""
			// forgets the device, for example going from ["","*"] to [""].
			if (sLevelID.equals("")) {
				bRequestResetCheckedData = true;
				RestoreAppsDataActivity.bPreventRefresh = false;
				alSelected.clear();
				RestoreAppsDataActivity.hmCheckedApps = new HashMap<String, FileInfo>();
				if (parentActivity instanceof DashboardActivity)
					((DashboardActivity) parentActivity)
							.handleBackpressedForChild();
				else if (parentActivity instanceof RestoreTabsActivity)
					parentActivity.onBackPressed();
				else
					super.onBackPressed();
			} else {
				alSelected.clear();
				vManageRestorePanel();
				alLevelID.remove(alLevelID.size() - 1);
				sLevelID = alLevelID.get(alLevelID.size() - 1);
				vResetDevice();
				initBrowseFiletask(BrowseRequestType.RETRIVE, false, false,
						false);
			}
		}

	}

	// Once back at the device list, the device and its in-memory cache are forgotten so the next
	// device opens fresh.
	public void vResetDevice() {
		if (sLevelID.equals("")) {
			alCachedList = new HashMap<String, ArrayList<FileInfo>>();
			sDeviceID = "";
			RestoreAppsDataActivity.bPreventRefresh = false;
		}
	}

	@Override
	protected void onDestroy() {
		// Both background jobs are cancelled and the dialog is closed before _instance is cleared,
		// so their results are not drawn on a destroyed screen.
		cancelInternalPhotoThread();
		cancelBrowseFile();
		vManageDialogeVisibility(false, false, false);
		_instance = null;
		super.onDestroy();
	}

	// Frees cached images whenever the screen leaves the foreground.
	@Override
	protected void onPause() {
		if(oUtility != null)
		  oUtility.clearMemoryCache();
		super.onPause();
	}

	// Deletes any local "myapps" file in the app's external files folder, then fetches the chosen
	// device's apps database. bGetAppsDatabase clears only on success, so a failure is retried on
	// the next load.
	private void vGetAppsDatabase() {
		try {
			File file = new File(getExternalFilesDir(null) + "/myapps");
			if (file.exists())
				file.delete();
			boolean success = oDataStorage.vGetAppsDatabaseLink(sDeviceID,
					"myapps.db");
			if (success)
				bGetAppsDatabase = false;
		} catch (Exception e) {
		}
	}

	// Grid cell size computed from the grid's measured width and handed to each new
	// FileIconGridAdapter.
	private int gridCellSize;

	// vHider is brought to the front first and the chosen view above it, so the hider covers the
	// other view. The multi-select button shows only with the grid, and its tag follows whether
	// anything is selected.
	private void manageGridView(boolean enableGridView) {
		if (enableGridView) {
			btnMutliSelect.setVisibility(View.VISIBLE);
			vHider.bringToFront();
			stickyGridView.bringToFront();
		} else {
			btnMutliSelect.setVisibility(View.GONE);
			vHider.bringToFront();
			listView.bringToFront();
		}
		changeMultiSelectBtnBG(!alSelected.isEmpty());
	}

	// Only a RestoreTabsActivity host has a tab header to show or hide.
	private void vManageTabHeaderVisibility(boolean show) {
		if (parentActivity instanceof RestoreTabsActivity)
			((RestoreTabsActivity) parentActivity)
					.vManageTabHeaderVisibility(show);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After rotation the cell size is recomputed once the new width is known.
		handleGridViewLayout(false);
	}

	// If the grid is already measured, a pass is scheduled now, after 400 ms on resume or 100 ms
	// otherwise. A one-shot layout listener also schedules a 100 ms pass at the first non-zero
	// width and then removes itself, so two passes may run.
	private void handleGridViewLayout(boolean onResume) {
		if (stickyGridView.getMeasuredWidth() != 0) {
			handleGridViewLayout(onResume ? 400 : 100);
		}

		ViewTreeObserver vto = stickyGridView.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					int width = stickyGridView.getMeasuredWidth();
					if (width != 0) {
						if (stickyGridView.getViewTreeObserver() != null)
							stickyGridView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						handleGridViewLayout(100);
					}
				}
			});
		}
	}

	// Computes the cell size from the current width and, if a grid adapter exists, rebuilds it
	// while keeping the first visible position; any failure during the rebuild is ignored.
	private void handleGridViewLayout(final int time) {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				gridCellSize = oUtility.handleGridViewLayout(stickyGridView
						.getMeasuredWidth(), 0, stickyGridView);
				if (gridAdapter != null) {
					try {
						int xPos = stickyGridView.getFirstVisiblePosition();
						gridAdapter = new FileIconGridAdapter(
								RestoreActivity.this, alRestoreList1,
								alRestoreList2, alSelected, sDeviceID,
								enableMutiselect, gridCellSize);
						stickyGridView.setAdapter(gridAdapter);
						stickyGridView.setSelection(xPos);
					} catch (Exception e) {
					}
				}
			}
		}, time);

	}

	// Replaces the in-memory cache with an empty map and writes it to the given device's cache
	// file under the cache lock; errors are swallowed.
	private void emptyCacheList(String sDeviceID) {
		try {
			synchronized (oCacheLock) {
				alCachedList = new HashMap<String, ArrayList<FileInfo>>();
				oDataStorage.vWriteCacheFile(alCachedList, sDeviceID);
			}
		} catch (Exception e) {
		}

	}

}
