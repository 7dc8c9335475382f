/*
 * Browses the backed-up files of the current device one folder level at a time, lets the user pick
 * files (together with apps checked in DeleteAppsActivity) and passes the selection to
 * DeleteActivity. alLevelID is a navigation stack whose top is mirrored in sLevelID. Each move
 * starts a BrowseFile task that takes the level from the in-memory cache (loaded from and written
 * back through DataStorage) or lists it with FileListingManager. The result is shown as a list or,
 * for photo paths, as a sticky-header grid. When a photo level comes from cache,
 * InternalPhotoThread lists it again in the background and offers entries not yet shown behind a
 * "new items" button. The hUpdateGUI handler brings session errors, refreshes and the opening of
 * the delete screen back to the UI thread.
 */
package com.obrono.gcloudbackup;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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
import android.widget.TextView;

import com.obrono.Adapter.FileIconAdapter;
import com.obrono.Adapter.FileIconGridAdapter;
import com.obrono.Entity.CustomDialog;
import com.obrono.Entity.CustomProgressDialog;
import com.obrono.Entity.FileInfo;
import com.obrono.GService.TimelineService;
import com.obrono.Managers.FileListingManager;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.Enumeration.BrowseRequestType;
import com.obrono.Utility.Enumeration.ListingFileType;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.obrono.Utility.MatcherUtil;
public class DeleteMyDataActivity extends BaseChildTabActivity implements
		OnClickListener, OnItemClickListener, OnItemLongClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while this activity is
	 * alive.
	 */
	public static DeleteMyDataActivity _instance;
	/**
	 * onResume reloads the current level with a cancelable dialog only when this is false, then
	 * sets it back to true; onCreate starts it as true.
	 */
	public static boolean bPreventRefresh;
	/**
	 * Filled by the delete confirmation with the keys of DeleteAppsActivity.hmCheckedApps, and set
	 * to null in onDestroy.
	 */
	public static ArrayList<String> pendingAppsforDelete;
	private G9Utility oUtility;
	private G9SharedPreferences oSharedPreferences;
	private DataStorage oDataStorage;
	private G9Log oG9Log;
	private ListView listView;
	private View errorView;
	private View restoreView;
	private ImageView ivErrorImage;
	private TextView txtErroDescription;
	private TextView txtRestoreHints;
	private RelativeLayout reLayout;
	/**
	 * Selected files keyed by oUtility.getFileTag(file). The same map is handed to both adapters,
	 * so a change here shows on the next bind of any row or cell.
	 */
	public HashMap<String, FileInfo> alSelected;
	private FileListingManager oFileListingManager;
	private UserManager oUserManager;

	private boolean bIsTablet;
	/**
	 * Entries currently shown for sLevelID; isRootPath judges the level from its first element.
	 */
	private ArrayList<FileInfo> alRestoreList1;
	private String sStorageText;
	private String sItemText;

	private FileIconAdapter listAdapter;
	private FileIconGridAdapter gridAdapter;
	private BrowseFile oBrowseFile;
	private InternalPhotoThread oInternalPhotoThread;
	private Activity parentActivity;
	private CustomProgressDialog pLoadingDialog;
	private FileInfo oFileInfo;
	/**
	 * Read and reset by BrowseFile.onPreExecute, which clears the selection when it is true.
	 */
	public static boolean bRequestResetCheckedData;

	/**
	 * Shared with the grid adapter so cells and this activity see the same multi-select state.
	 */
	private AtomicBoolean enableMutiselect;
	private ImageButton btnMutliSelect;
	private Button btnDelete;

	private Button btnNewItem;
	private ImageButton btnRefresh;
	private View vHider;
	private Handler handler;

	/**
	 * Maps a lower-cased level id to its listing. Every write from a background thread, and every
	 * persisting of the map, happens under oCacheLock.
	 */
	private HashMap<String, ArrayList<FileInfo>> alCachedList; // CacheList
	private final Object oCacheLock = new Object();
	/**
	 * Grid entries that InternalPhotoThread found on the server but not in alRestoreList1; the
	 * grid adapter gets both lists.
	 */
	private ArrayList<FileInfo> alRestoreList2;// tempNewList
	private String sDeviceID;
	private String sLevelID = "";
	/**
	 * Navigation stack; the bottom entry is always ROOTPATH, and back or cancel pops it without
	 * going below one entry.
	 */
	public ArrayList<String> alLevelID;
	private final String ROOTPATH = "*";

	private StickyGridHeadersGridView stickyGridView;
	private Animation anim = null;

	/**
	 * Cell size from oUtility.handleGridViewLayout once the grid has a measured width; it stays 0
	 * until then.
	 */
	private int gridCellSize = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_instance = this;
		// When hosted inside a parent activity (such as a tab host), dialogs are attached to the
		// parent.
		parentActivity = getParent() == null ? _instance : getParent();

		oUtility = new G9Utility(this);
		oSharedPreferences = new G9SharedPreferences(this);
		oDataStorage = new DataStorage(this);
		oUserManager = new UserManager(this);

		oG9Log = new G9Log();
		oG9Log.PrepareLogSession(this.getClass());
		handler = new Handler();

		bIsTablet = oUtility.bIsTablet();
		// Phones are locked to portrait; tablets keep rotating and recompute the grid in
		// onConfigurationChanged.
		if (!bIsTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		anim = AnimationUtils.loadAnimation(this, R.anim.infinite_rotation);
		oUserManager.sEmailAddress = oSharedPreferences.GetStringPreferences(
				G9Constant.USER_NAME, "");
		oUserManager.sPassword = oSharedPreferences.GetStringPreferences(
				G9Constant.PASSWORD, "");

		// Without a stored user name the session is logged out and no views are built; onResume
		// then finishes the activity on the same test.
		if (GSUtilities.isNullOrEmpty(oSharedPreferences
				.GetStringPreferences(G9Constant.USER_NAME, ""))) {
			vLogoutUserSession();
		} else {
			// Both views fill one RelativeLayout. Which one shows is chosen by setting the other's
			// height to 0 (see vPrepareRestoreView and vPrepareErrorView).
			reLayout = new RelativeLayout(this);
			restoreView = (View) (getLayoutInflater().inflate(
					R.layout.restore_file, reLayout, false));
			errorView = (View) (getLayoutInflater().inflate(
					R.layout.restore_empty_file_row, reLayout, false));
			reLayout.addView(restoreView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			reLayout.addView(errorView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);

			// Must follow addView, because it casts each view's layout params to
			// RelativeLayout.LayoutParams, which only exist once the view is in the
			// RelativeLayout.
			vPrepareRestoreView();
			setContentView(reLayout);

			txtRestoreHints = (TextView) restoreView
					.findViewById(R.id.txtRestoreHints);
			listView = (ListView) restoreView.findViewById(R.id.listRestore);
			stickyGridView = (StickyGridHeadersGridView) restoreView
					.findViewById(R.id.stickyGridView);
			vHider = restoreView.findViewById(R.id.vHider);
			btnMutliSelect = (ImageButton) restoreView
					.findViewById(R.id.btnMutliSelect);
			btnDelete = (Button) restoreView.findViewById(R.id.btnDelete);
			btnNewItem = (Button) restoreView.findViewById(R.id.btnNewItem);
			btnRefresh = (ImageButton) restoreView
					.findViewById(R.id.btnRefresh);
			oUtility.setImageBitmap(btnMutliSelect,
					R.raw.cloud_gallery_multi_select_blue);
			oUtility.setImageBitmap(btnRefresh, R.raw.refresh_blue);
			btnNewItem.setOnClickListener(this);
			btnMutliSelect.setOnClickListener(this);

			listView.setOnItemClickListener(this);
			stickyGridView.setOnItemClickListener(this);

			stickyGridView.setOnItemLongClickListener(this);
			// set single line
			txtRestoreHints.setSingleLine(false);
			btnNewItem.setVisibility(View.GONE);

			// Needs stickyGridView found first; the cell size is filled in later by the layout
			// listener this registers.
			handleGridViewLayout();

			ivErrorImage = (ImageView) (errorView
					.findViewById(R.id.ivErrIcon));
			txtErroDescription = (TextView) (errorView
					.findViewById(R.id.tvFileName));
			txtErroDescription.setSingleLine(false);
			oFileListingManager = new FileListingManager(this);
			alLevelID = new ArrayList<String>();
			alRestoreList1 = new ArrayList<FileInfo>();
			alRestoreList2 = new ArrayList<FileInfo>();
			alSelected = new HashMap<String, FileInfo>();
			alCachedList = new HashMap<String, ArrayList<FileInfo>>();
			bPreventRefresh = true;
			bRequestResetCheckedData = true;
			enableMutiselect = new AtomicBoolean(false);

			// The device id names the cache file and is passed to every listing request and
			// adapter.
			sDeviceID = oSharedPreferences.GetStringPreferences(
					G9Constant.DEVICE_ID, "");

			// Read the cached Records List
			alCachedList = oDataStorage.vReadCacheFile(sDeviceID);

			sStorageText = getString(R.string.restore_SelectStorageToDelete);
			sItemText = getString(R.string.restore_SelectItemToDelete);
			oUtility.clearMemoryCache();
			// Browsing starts at the root, pushed as the first stack entry; its dialog cannot be
			// cancelled, so the stack never pops below it.
			sLevelID = ROOTPATH;
			alLevelID.add(sLevelID);
			initBrowseFiletask(BrowseRequestType.RETRIVE, false, false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Also covers a logout done elsewhere while this activity was in the background.
		if (oSharedPreferences == null
				|| GSUtilities.isNullOrEmpty(oSharedPreferences
						.GetStringPreferences(G9Constant.USER_NAME, ""))) {
			finish();
			return;
		}

		vManageRestorePanel();

		// update file list
		int delete_status = oSharedPreferences.GetIntPreferences(
				G9Constant.DELETE_FILE_FROM_BACKUP_STATUS2, 0);
		// The status preference is written elsewhere. 1 only clears the selection on the next
		// browse; 2 also empties the cache, resets the stack to the root and then reloads. Any
		// other non-zero value reloads without resetting the preference.
		if (delete_status != 0 && oDataStorage != null) {
			switch (delete_status) {
			case 1:
				bRequestResetCheckedData = true;
				oSharedPreferences.SetIntPreferences(
						G9Constant.DELETE_FILE_FROM_BACKUP_STATUS2, 0);
				break;
			case 2:
				// go back to the root and clear the cache, then reload
				if (alLevelID.size() >= 1) {
					emptyCacheList(sDeviceID);
					alLevelID.clear();
					alLevelID.add(ROOTPATH);
					sLevelID = ROOTPATH;
					bRequestResetCheckedData = true;
					oSharedPreferences.SetIntPreferences(
							G9Constant.DELETE_FILE_FROM_BACKUP_STATUS2, 0);
				}
				break;
			}

			initBrowseFiletask(BrowseRequestType.RETRIVE, false, false);
		} else if (oDataStorage != null && bPreventRefresh == false) {
			bPreventRefresh = true;
			initBrowseFiletask(BrowseRequestType.RETRIVE, false, true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> p, View v, int position, long id) {
		// List rows: a folder pushes its path and browses it with resetLevel true, so cancelling
		// the dialog pops the level again. Placeholder rows for an empty directory or a network
		// error ignore the tap; any other row toggles its selection and checkbox.
		if (p instanceof ListView) {
			oFileInfo = listAdapter.getItem(position);
			if (oFileInfo.isFolder()) {
				updateLevelId(oFileInfo.getFilePath());
				initBrowseFiletask(BrowseRequestType.RETRIVE, true, true);
			} else if (oFileInfo.getFileName().equals(
					getString(R.string.restore_EmptyDirectory))
					|| oFileInfo.getFileName().equals(
							getString(R.string.error_NetworkErorrDescription))) {
				// do nothing
			} else {
				if (alSelected.get(oUtility.getFileTag(oFileInfo)) != null) {
					alSelected.remove(oUtility.getFileTag(oFileInfo));
					CheckBox cbRow = (CheckBox) v.findViewById(R.id.chRestore);
					cbRow.setChecked(false);
				} else {
					alSelected.put(oUtility.getFileTag(oFileInfo), oFileInfo);
					CheckBox cbRow = (CheckBox) v.findViewById(R.id.chRestore);
					cbRow.setChecked(true);
				}

				vManageRestorePanel();
			}
		} else if (p instanceof StickyGridHeadersGridView) {
			oFileInfo = gridAdapter.getItem(position);
			// The adapter tags each cell with IsImage. A non-image cell outside multi-select mode
			// is treated as a folder and opened.
			boolean isImage = (Boolean) v.getTag(R.id.IsImage);
			if (isImage || enableMutiselect.get()) {
				if (enableMutiselect.get()) {
					vSelectFile(position, v);
				} else {
					vSelectImage();
				}
			} else {
				updateLevelId(oFileInfo.getFilePath());
				initBrowseFiletask(BrowseRequestType.RETRIVE, true, true);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> p, View v, int position,
			long id) {
		// Registered only on the grid, so gridAdapter is used. A long press enters multi-select
		// mode if needed and then toggles the pressed cell; returning true stops the click from
		// firing too.
		oFileInfo = gridAdapter.getItem(position);
		if (!enableMutiselect.get()) {
			handleMutliSelect(!enableMutiselect.get());
		}
		vSelectFile(position, v);
		return true;
	}
	/**
	 * Public entry point for a checkbox view: the file comes from the view's CurFile tag, and the
	 * checkbox and the selection map are toggled together.
	 */
	public void vSelectFile(View v) {
		CheckBox cbItem = (CheckBox) v;
		oFileInfo = (FileInfo) (v.getTag(R.id.CurFile));
		if (alSelected.get(oUtility.getFileTag(oFileInfo)) != null) {
			alSelected.remove(oUtility.getFileTag(oFileInfo));
			cbItem.setChecked(false);
		} else {
			alSelected.put(oUtility.getFileTag(oFileInfo), oFileInfo);
			cbItem.setChecked(true);
		}
		vManageRestorePanel();
	}

	private void vSelectFile(int pos, View v) {
		// The border is drawn for the new state (the inverse of isChecked) before the map is
		// updated; outside multi-select mode the tap opens the image viewer instead.
		if (enableMutiselect.get()) {
			boolean isChecked = alSelected.get(oUtility.getFileTag(oFileInfo)) != null;
			View flBorder = v.findViewById(R.id.flBorder);
			oUtility.vhandleCellBorder(flBorder, true, !isChecked);
			
			if (isChecked) {
				alSelected.remove(oUtility.getFileTag(oFileInfo));
			} else {
				alSelected.put(oUtility.getFileTag(oFileInfo), oFileInfo);
			}
			vManageRestorePanel();
		} else {
			vSelectImage();
		}
	}

	/**
	 * Builds GSUtilities.TempList from the non-folder entries of alRestoreList2 and then of
	 * alRestoreList1, and pos is the clicked file's index in it. Example: list2 has 2 photos and
	 * list1 has a folder followed by 3 photos; tapping list1's second photo gives indices 0,1 for
	 * list2, skips the folder, and gives pos 3. Files without a thumbnail URL open nothing.
	 */
	private void vSelectImage() {
		int pos = 0;
		String sUrl = oFileInfo.getThumbURL();
		if (sUrl != null) {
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

	/**
	 * The path is lower-cased before it is pushed, so cache lookups use the same key as
	 * setInCache.
	 */
	private void updateLevelId(String sLevelId) {
		sLevelID = sLevelId.toLowerCase();
		alLevelID.add(sLevelID);
	}

	/**
	 * Asks for confirmation. pendingAppsforDelete is reset on every call, even if the dialog is
	 * then dismissed.
	 */
	public void vDeleteSelected(View v) {
		pendingAppsforDelete = new ArrayList<String>();
		final CustomDialog dialog = new CustomDialog(parentActivity);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setTitle(android.R.string.dialog_alert_title);
		dialog.setMessage(R.string.restore_ConfirmDeleteMessage);
		dialog.setPositiveButton(R.string.general_OK,
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						vShowProgressDialog(
								getString(R.string.restore_DeletingFileMessage),
								true);
						// The selection is cleared before the write, and the handler opens the
						// delete screen once the list of selected files and checked apps is
						// stored off the UI thread.
						final ArrayList<FileInfo> alDeleteList = new ArrayList<FileInfo>(
								alSelected.values());
						alSelected.clear();
						if (!oUtility
								.isNullOrEmpty(DeleteAppsActivity.hmCheckedApps)) {
							alDeleteList
									.addAll(DeleteAppsActivity.hmCheckedApps
											.values());
							pendingAppsforDelete.addAll(DeleteAppsActivity.hmCheckedApps
									.keySet());
						}
						// The restore list is written off the UI thread. Message 2 then makes
						// hUpdateGUI dismiss the progress dialog and start DeleteActivity with the
						// device id.
						Thread thread = new Thread(new Runnable() {

							@Override
							public void run() {
								oDataStorage.vWriteRestoreList(alDeleteList);
								// open the delete screen
								hUpdateGUI.sendEmptyMessage(2);
							}
						});
						thread.start();
					}
				});

		dialog.show();

	}

	/**
	 * The delete button always stays visible; it is enabled and given normal text colour when any
	 * file is selected or any app is checked in DeleteAppsActivity, and is dimmed otherwise.
	 */
	private void vManageRestorePanel() {
		btnDelete.setVisibility(View.VISIBLE);

		if (alSelected.size() > 0
				|| !oUtility.isNullOrEmpty(DeleteAppsActivity.hmCheckedApps)) {
			btnDelete.setEnabled(true);
			btnDelete.setTextColor(mContext.getResources().getColor(
					R.color.ButtonText_color));
		} else {
			btnDelete.setEnabled(false);
			btnDelete.setTextColor(mContext.getResources().getColor(
					R.color.textview_dimmed));
		}
	}

	private void vLogoutUserSession() {
		oUtility.vLogoutUserSession(false);
	}

	// Update the hint accrding to the current Folder
	private void vManageSelectStorage() {
		// Errors while setting the hint are ignored, leaving the previous text.
		try {
			if (txtRestoreHints != null) {
				if (isRootPath()) {
					txtRestoreHints.setText(sStorageText);
				} else {
					txtRestoreHints.setText(sItemText);
				}
			}
		} catch (Exception e) {
			// do nothing
		}
	}

	// check whether current path is in the root
	public boolean isRootPath() {
		// An empty listing counts as root, so an empty level shows the storage hint rather than
		// the item hint.
		if (alRestoreList1.size() > 0) {
			FileInfo oFileInfo = alRestoreList1.get(0);
			// root entries carry a file size of -1 or -2
			return oFileInfo.getFileSize() == -1L
					|| oFileInfo.getFileSize() == -2L ? true
					: false;
		} else
			return true;
	}

	/**
	 * Clears the selection and lists the level again through the Refresh path, which skips the
	 * cache lookup.
	 */
	public void vTabToRefresh(View view) {
		bRequestResetCheckedData = true;
		hUpdateGUI.sendEmptyMessage(1);
	}

	/**
	 * Gives the file view the full height and collapses the error view to 0, so only the browser
	 * is visible.
	 */
	public void vPrepareRestoreView() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) restoreView
				.getLayoutParams();
		params.height = LayoutParams.MATCH_PARENT;
		restoreView.setLayoutParams(params);

		params = (RelativeLayout.LayoutParams) errorView.getLayoutParams();
		params.height = 0;
		errorView.setLayoutParams(params);
	}

	/**
	 * The reverse of vPrepareRestoreView: the error view takes the full height and the browser
	 * collapses.
	 */
	public void vPrepareErrorView() {
		RelativeLayout.LayoutParams errorparam = (RelativeLayout.LayoutParams) errorView
				.getLayoutParams();
		errorparam.height = LayoutParams.MATCH_PARENT;
		errorView.setLayoutParams(errorparam);

		RelativeLayout.LayoutParams restoreParam = (RelativeLayout.LayoutParams) restoreView
				.getLayoutParams();
		restoreParam.height = 0;
		restoreView.setLayoutParams(restoreParam);

	}

	/**
	 * Undoes a pushed level when its load is cancelled. Example: stack [*, a, b] becomes [*, a]
	 * and sLevelID is a. With one or zero entries nothing changes.
	 */
	private void onCancelAdd(boolean resetLevel) {

		switch (alLevelID.size()) {
		case 0:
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

	/**
	 * A new dialog is made only when none is showing. Cancelling it flags the running task so its
	 * result is ignored, and pops the level if resetLevel was requested.
	 */
	private void vManageDialogeVisibility(boolean bShowDialoge,
			final boolean resetLevel, boolean bCancalable) {
		if (bShowDialoge) {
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
								dialog.dismiss();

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

	/**
	 * Any earlier task is only flagged, so its onPostExecute does nothing. From Honeycomb on, the
	 * thread-pool executor keeps this task from waiting behind other AsyncTasks on the default
	 * serial executor.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initBrowseFiletask(BrowseRequestType eType,
			boolean bResetLevel, boolean dialogCancalable) {
		cancelBrowseFile();

		oBrowseFile = new BrowseFile(eType, bResetLevel, dialogCancalable);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			oBrowseFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			oBrowseFile.execute();
		}
	}

	private void initInternalPhotoTask() {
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

	private void vSortDataSource(List list) {
		Collections.sort(list, FileInfo.DATE_ORDER);
	}

	/**
	 * Returns a copy so that sorting or replacing the result leaves the cached list as it was;
	 * null means the level is not cached.
	 */
	private ArrayList<FileInfo> getFromCache(String sLevelID) {
		synchronized (oCacheLock) {
			ArrayList<FileInfo> list = alCachedList.get(sLevelID);
			return list == null ? null : new ArrayList<FileInfo>(list);
		}
	}

	/**
	 * Callers hold oCacheLock, because the map is also written from background threads.
	 */
	private void setInCache(String sLevelID, ArrayList<FileInfo> list) {
		alCachedList.put(sLevelID, list);
	}

	/**
	 * With showData false, only the "new items" button is shown with the count. With true, the
	 * grid is rebuilt from both lists and keeps the item the user was looking at. Example: 100
	 * items with the first visible at 40 leaves 60 from there; after the merge there are 110, so
	 * CurPos = 110 - 60 + 1 = 51. It then scrolls smoothly to the top when CurPos < 30 and jumps
	 * there otherwise.
	 */
	private void handleNewData(boolean showData) {

		if (!alRestoreList2.isEmpty()) {
			if (!showData) {
				btnNewItem.setVisibility(View.VISIBLE);
				btnNewItem.bringToFront();
				btnNewItem.setText(getString(R.string.new_item_toast,
						alRestoreList2.size()));
			} else {
				int totalCount = stickyGridView.getAdapter().getCount();
				int xPos = stickyGridView.getFirstVisiblePosition();
				gridAdapter = new FileIconGridAdapter(
						DeleteMyDataActivity.this, alRestoreList1,
						alRestoreList2, alSelected, sDeviceID, enableMutiselect, gridCellSize);
				stickyGridView.setAdapter(gridAdapter);
				int CurCount = stickyGridView.getAdapter().getCount();
				int CurPos = CurCount - (totalCount - xPos) + 1;
				stickyGridView.setSelection(CurPos);
				stickyGridView.post(new Runnable() {
					public void run() {
						if (CurPos < 30)
							stickyGridView.smoothScrollToPosition(0);
						else
							stickyGridView.setSelection(0);
						btnNewItem.setVisibility(View.GONE);
					}
				});
				vManageRestorePanel();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		handleGridViewLayout();
	}

	/**
	 * Measurement only exists after layout, so the listener waits for a non-zero width, sizes the
	 * cells once and removes itself; each call, including after a configuration change, registers
	 * a fresh one.
	 */
	private void handleGridViewLayout() {
		ViewTreeObserver vto = stickyGridView.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					int width = stickyGridView.getMeasuredWidth();

					if (width != 0) {
						gridCellSize = oUtility.handleGridViewLayout(width, 0, stickyGridView);
						if (stickyGridView.getViewTreeObserver() != null) {
							stickyGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					}
				}

			});
		}
	}

	/**
	 * vHider is raised first and the chosen view after it, so the chosen view ends on top. Photo
	 * levels also show the multi-select button.
	 */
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

	/**
	 * Replaces the map instead of clearing it and persists the empty cache; failures are ignored.
	 */
	public void emptyCacheList(String sDeviceID) {
		try {
			synchronized (oCacheLock) {
				alCachedList = new HashMap<String, ArrayList<FileInfo>>();
				oDataStorage.vWriteCacheFile(alCachedList, sDeviceID);
			}
		} catch (Exception e) {

		}
	}

	public AdapterView<?> getAdpterView() {
		return stickyGridView;
	}

	// 0: session error, 1: refresh, 2: open the delete screen
	@SuppressLint("HandlerLeak")
	private Handler hUpdateGUI = new Handler() {

		// For message 0, the error was copied from the task's own manager into this activity's
		// manager; NotLatestDevice is passed to the logout as true.
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				vRemoveProgressDialog();

				oUtility.vLogoutUserSession(oFileListingManager.enumListingFileError == Enumeration.ListingFileError.NotLatestDevice);

			} else if (msg.what == 1) {
				initBrowseFiletask(BrowseRequestType.Refresh, false, true);
			} else if (msg.what == 2) {
				vRemoveProgressDialog();
				Intent oIntent = new Intent(DeleteMyDataActivity.this,
						DeleteActivity.class);
				oIntent.putExtra("DeviceID", sDeviceID);
				startActivity(oIntent);
			}
		}
	};

	/**
	 * Each task owns its listing manager, so an older task still running cannot change the state
	 * of the newer one. cancel only sets a flag that the task checks.
	 */
	public class BrowseFile extends AsyncTask<Void, Void, Void> {

		private BrowseRequestType eType;
		private boolean isCanceled;
		private boolean fromCache;
		private boolean bResetLevel;
		private boolean dialogCancalable;
		private ArrayList<FileInfo> tempList;
		// Listing manager owned by this task only.
		private FileListingManager oFileListingManager;

		public BrowseFile(BrowseRequestType eType, boolean bResetLevel,
				boolean dialogCancalable) {
			this.eType = eType;
			isCanceled = false;
			fromCache = false;
			this.bResetLevel = bResetLevel;
			this.dialogCancalable = dialogCancalable;
			tempList = new ArrayList<FileInfo>();
			oFileListingManager = new FileListingManager(DeleteMyDataActivity.this);
		}

		@Override
		protected void onPreExecute() {
			// Leaving multi-select mode here also clears the selection through
			// changeMultiSelectBtnBG, and any InternalPhotoThread is stopped so it cannot merge
			// results into the new level.
			try {
				if (bRequestResetCheckedData) {
					alSelected.clear();
					bRequestResetCheckedData = false;
				}

				cancelInternalPhotoThread();

				btnNewItem.setVisibility(View.GONE);
				if (enableMutiselect.get()) {
					handleMutliSelect(false);
				}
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
					if (!isCanceled) {
						// When the DeleteCachedFileExceptPhoto flag is set, every non-photo cache
						// entry is dropped and the cache is saved. This is skipped while the
						// current level is a photo path or the scanner is running, and the flag is
						// reset only after the purge has run.
						boolean isBackupRunning = TimelineService.bScannerIsRunning;
						boolean bRemoveCache = oSharedPreferences
								.GetBooleanPreferences("DeleteCachedFileExceptPhoto", false);
						boolean isPhotoPath = MatcherUtil.isPhotoPath(sLevelID);
						if (bRemoveCache && !isPhotoPath && !isBackupRunning) {
							synchronized (oCacheLock) {
								ArrayList<String> keys = new ArrayList<String>(
										alCachedList.keySet());
								for (String key : keys) {
									if (!MatcherUtil.isPhotoPath(key)) {
										alCachedList.remove(key);
									}
								}
								oDataStorage.vWriteCacheFile(alCachedList, sDeviceID);
								oSharedPreferences.SetBooleanPreferences("DeleteCachedFileExceptPhoto", false);
							}
						}
						
						ArrayList<FileInfo> alCached = getFromCache(sLevelID);
						// A cache hit counts as Success without any network call; fromCache later
						// decides whether InternalPhotoThread runs.
						if (alCached != null) {
							tempList = alCached;
							oFileListingManager.enumListingFileError = Enumeration.ListingFileError.Success;
							fromCache = true;
						} else {
							oFileListingManager.mDeviceID = sDeviceID;
							oFileListingManager.sFilePath = sLevelID;
							oFileListingManager.enumListingFileType = ListingFileType.ListByLevel;
							oFileListingManager.bGetLatestVersion = false;
							oFileListingManager.sNextMarker = null;
							// The listing argument is false only for photo paths below the photo
							// root.
							tempList = oFileListingManager
									.arListFiles(!MatcherUtil.isPhotoPathNotRoot(sLevelID));
							// A task cancelled during the request returns null, and the break
							// leaves the switch before sorting.
							if (isCanceled) {
								tempList = null;
								break;
							}
						}
						// Cached and fresh listings are both sorted by FileInfo.DATE_ORDER.
						vSortDataSource(tempList);
					}
					break;
				case Refresh:
					oFileListingManager.mDeviceID = sDeviceID;
					oFileListingManager.sFilePath = sLevelID;
					oFileListingManager.enumListingFileType = ListingFileType.ListByLevel;
					oFileListingManager.bGetLatestVersion = false;
					oFileListingManager.sNextMarker = null;
					tempList = oFileListingManager.arListFiles(!MatcherUtil.isPhotoPathNotRoot(sLevelID));
					if (isCanceled) {
						tempList = null;
						break;
					}
					vSortDataSource(tempList);
					break;
				}
			} catch (Exception e) {
				// Any failure is reported as NotConnected unless the task was already cancelled.
				if (!isCanceled) {
					oFileListingManager.enumListingFileError = Enumeration.ListingFileError.NotConnected;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Results of a cancelled task are dropped completely, including the dialog handling,
			// which the cancel listener has already done.
			if (!isCanceled) {
				try {
					switch (oFileListingManager.enumListingFileError) {
					case Success:
						// alRestoreList2 is reset so that new items found for a previous level do
						// not appear here.
						alRestoreList2 = new ArrayList<FileInfo>();
						alRestoreList1 = new ArrayList<FileInfo>(tempList);
						tempList = null;
						vPrepareRestoreView();
						if (MatcherUtil.isPhotoPath(sLevelID)) {
							manageGridView(true);
							gridAdapter = new FileIconGridAdapter(
									DeleteMyDataActivity.this, alRestoreList1,
									alRestoreList2, alSelected, sDeviceID, enableMutiselect,
									gridCellSize);
							stickyGridView.setAdapter(gridAdapter);
						} else {
							manageGridView(false);
							listAdapter = new FileIconAdapter(
									DeleteMyDataActivity.this, alRestoreList1,
									alSelected, sDeviceID);
							listView.setAdapter(listAdapter);
						}

						// A photo level loaded from cache is checked again in the background; a
						// fresh listing is stored in the cache and written to storage.
						if (fromCache) {
							if (MatcherUtil.isPhotoPath(sLevelID)) {
								initInternalPhotoTask();
							}
						} else {
							synchronized (oCacheLock) {
								setInCache(sLevelID, new ArrayList<FileInfo>(
										alRestoreList1));
								oDataStorage.vWriteCacheFile(alCachedList,
										sDeviceID);
							}
						}
						vManageRestorePanel();
						vManageSelectStorage();
						break;
					case NotConnected:
						vPrepareErrorView();
						txtErroDescription
								.setText(getString(R.string.restore_ConnectionLost));
						oUtility.setImageBitmap(ivErrorImage,
								R.raw.no_connection, 145, 160);
						break;
					case NotAuthorized:
					case NotLatestDevice:
						// invalid session
						DeleteMyDataActivity.this.oFileListingManager.enumListingFileError = oFileListingManager.enumListingFileError;
						hUpdateGUI.sendEmptyMessage(0);
						break;
					case PendingMigration:
						vPrepareErrorView();
						txtErroDescription
								.setText(getString(R.string.restore_PendingMigrationMessageMessage));
						oUtility.setImageBitmap(ivErrorImage,
								R.raw.not_migration, 145, 160);
						break;
					case NotBackedUp:
						vPrepareErrorView();
						txtErroDescription
								.setText(getString(R.string.restore_NotBackedupFile));
						oUtility.setImageBitmap(ivErrorImage,
								R.raw.not_backed_up, 145, 160);
						break;
					default:
						break;
					}
				} catch (Exception e) {
				} finally {
					tempList = null;
				}
				vManageDialogeVisibility(false, false, false);
			}
		}

		private void cancel() {
			isCanceled = true;
		}
	}

	/**
	 * Works like an AsyncTask: startThread runs onPreExecute on the calling UI thread and then
	 * starts the thread; run does the background work and posts onPostExecute through handler back
	 * to the UI thread.
	 */
	private class InternalPhotoThread extends Thread {
		private FileListingManager oFileListingManager2;
		private boolean isCanceled;
		private ArrayList<FileInfo> tempList;
		private HashMap<String, FileInfo> tempMap;

		private void onPreExecute() {
			try {
				isCanceled = false;
				btnNewItem.setVisibility(View.GONE);
				startRefreshAnim();
			} catch (Exception e) {
				oG9Log.Log(getClass().getName()
						+ " : onPreExecute : Exception = "
						+ oUtility.getErrorMessage(getClass(), e));
			}
		}

		private void doInBackground() {
			if (!isCanceled) {
				try {
					oFileListingManager2 = new FileListingManager(
							DeleteMyDataActivity.this);
					oFileListingManager2.mDeviceID = sDeviceID;
					oFileListingManager2.sFilePath = sLevelID;
					oFileListingManager2.enumListingFileType = ListingFileType.ListByLevel;
					oFileListingManager2.bGetLatestVersion = false;
					oFileListingManager2.sNextMarker = null;
					// The map is keyed by each file's Base64 path, the same form that
					// getFilePathBase64 gives for the shown entries.
					tempMap = oFileListingManager2
							.arMapListFiles(!MatcherUtil.isPhotoPathNotRoot(sLevelID));
					if (isCanceled) {
						tempMap = null;
					} else {
						if (oFileListingManager2.enumListingFileError == Enumeration.ListingFileError.Success) {
							tempList = new ArrayList<FileInfo>(
									tempMap.values());
							if (!isCanceled) {
								// The full fresh listing replaces the cache entry before the
								// difference is computed, so the next visit shows it straight
								// away.
								synchronized (oCacheLock) {
									setInCache(sLevelID, new ArrayList<FileInfo>(
											tempList));
									oDataStorage.vWriteCacheFile(alCachedList,
											sDeviceID);
								}
								tempList = new ArrayList<FileInfo>();
								String path;
								FileInfo oFileInfo;
								// keep only the items not already shown
								for (int i = 0; i < alRestoreList1.size(); i++) {
									if (isCanceled) {
										break;
									} else {
										oFileInfo = alRestoreList1.get(i);
										path = oFileInfo.getFilePathBase64();
										if (tempMap.get(path) != null) {
											tempMap.remove(path);
										}
									}

								}
								if (!isCanceled) {
									tempList.addAll(tempMap.values());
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
					oG9Log.Log(getClass().getName()
							+ " : getPhotos : Exception = "
							+ oUtility.getErrorMessage(getClass(), e));
				}
			}
		}

		private void onPostExecute() {
			try {
				if (!isCanceled) {
					clearRefreshAnim();
					switch (oFileListingManager2.enumListingFileError) {
					case Success:
						// New entries only change the button; they join the grid when the user
						// taps it (handleNewData(true)).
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
				oG9Log.Log(getClass().getName()
						+ " : onPostExecute : Exception = "
						+ oUtility.getErrorMessage(getClass(), e));
			} finally {
				tempList = null;
				tempMap = null;
			}
		}

		/**
		 * Unlike BrowseFile, this also aborts the listing request in progress.
		 */
		private void cancel() {
			isCanceled = true;
			if (oFileListingManager2 != null) {
				oFileListingManager2.vCancelRequest();
			}
		}

		public void run() {
			doInBackground();
			handler.post(new Runnable() {
				public void run() {
					onPostExecute();
				}
			});
		}

		public void startThread() {
			onPreExecute();
			start();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNewItem:
			// Merges the new items into the grid and scrolls to the top.
			handleNewData(true);
			break;
		case R.id.btnMutliSelect:
			handleMutliSelect(enableMutiselect.get() ? false : true);
			break;
		}

	}

	/**
	 * Disabling clears the selection through changeMultiSelectBtnBG and refreshes the delete
	 * button. Either way the borders of the visible cells are redrawn.
	 */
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

	private void handleCellBorder(boolean enable) {
		// Only the cells currently laid out are updated; the adapter draws the others from
		// enableMutiselect when they are bound.
		for (int i = 0; i < stickyGridView.getChildCount(); i++) {
			View v = stickyGridView.getChildAt(i);
			View flBorder = v.findViewById(R.id.flBorder);
			oUtility.vhandleCellBorder(flBorder, enable, false);
		}
	}

	/**
	 * The tag records the button's state. Turning it off also empties the selection, so every path
	 * that leaves multi-select mode drops the picked files.
	 */
	private void changeMultiSelectBtnBG(boolean enable) {
		if (enable) {
			btnMutliSelect.setTag("enabled");
		} else {
			btnMutliSelect.setTag(null);
			if (alSelected != null) {
				alSelected.clear();
			}
		}
	}

	private void startRefreshAnim() {
		// The background is made transparent while the refresh icon rotates; clearRefreshAnim
		// restores the selector.
		btnRefresh.setBackgroundResource(R.color.Transparent);
		btnRefresh.startAnimation(anim);
	}

	private void clearRefreshAnim() {
		btnRefresh.setBackgroundResource(R.drawable.button_selector);
		btnRefresh.clearAnimation();
	}

	@Override
	public void onBackPressed() {
		// At the root, back leaves the activity. Otherwise it clears the selection, pops one level
		// and reloads it with a dialog that cannot be cancelled.
		if (sLevelID.equals(ROOTPATH)) {
			super.onBackPressed();
		} else {
			alSelected.clear();
			vManageRestorePanel();
			alLevelID.remove(alLevelID.size() - 1);
			sLevelID = alLevelID.get(alLevelID.size() - 1);
			initBrowseFiletask(BrowseRequestType.RETRIVE, false, false);
		}
	}

	@Override
	protected void onDestroy() {
		// Both background jobs are flagged so their UI callbacks do nothing after the activity is
		// gone.
		cancelInternalPhotoThread();
		cancelBrowseFile();
		pendingAppsforDelete = null;
		oUtility.clearMemoryCache();
		_instance = null;
		super.onDestroy();
	}
}
