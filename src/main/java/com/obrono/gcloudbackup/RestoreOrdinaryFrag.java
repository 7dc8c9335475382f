/*
 * Lets the user pick one of their backed-up devices, browse its stored items level by level and
 * choose items to restore. handleOnCreate sets up the shared state, and handleOnResume decides
 * which listing to run. initBrowseFiletask then starts a BrowseFile task. That task reads the
 * device list or lists one level from the per-level cache or the listing manager, drops items
 * pending deletion, sorts them, and shows a list, a photo grid or an error view. Photo levels
 * shown from the cache start InternalPhotoThread, which lists the level again and offers newer
 * items through btnNewItem. The chosen items collect in alSelected; vRestoreSelected confirms
 * them, vDownloadSelectedItem writes them as the restore list, and hUpdateGUI then opens
 * DownloadActivity.
 */
package com.obrono.gcloudbackup;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Adapter.DeviceAdapter;
import com.obrono.Adapter.FileIconAdapter;
import com.obrono.Adapter.FileIconGridAdapter;
import com.obrono.Adapter.SmartAppsDataRestoreAdapter;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.CustomDialog;
import com.obrono.Entity.CustomProgressDialog;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Entity.FileInfo;
import com.obrono.GService.TimelineService;
import com.obrono.Managers.FileListingManager;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import com.obrono.Utility.MatcherUtil;
/**
 * The fragment handles its own button clicks and its list and grid item clicks and long clicks;
 * every listener set in onCreateView points back to this instance.
 */
public class RestoreOrdinaryFrag extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Set in onAttach, set again in handleOnResume if it was cleared, and nulled in onDestroy, so
	 * other code can reach the live fragment through this static.
	 */
	public static RestoreOrdinaryFrag 					_instance;

	private final String 								TAG = RestoreOrdinaryFrag.class.getSimpleName();

	/**
	 * 20 * 1024 * 1024 = 20,971,520 bytes; once the sizes of the selected files add up to at least
	 * this, vRestoreSelected asks for confirmation before downloading.
	 */
	private static final long							MINIMUM_RESTORE_SIZE = 20 * 1024 * 1024;	//20 MB
	
	private BaseFragmentActivity 						mContext;
	private UserManager 								oUserManager;
	private FileInfo 									oFileInfo;
	private FileListingManager 							oFileListingManager;
	private DeviceAdapter								oDeviceAdapter;
	private G9Log 										oG9Log;
	
	/**
	 * Empty while the device list is shown; holds the chosen device's ID once one is opened.
	 */
	public String 										sDeviceID;
	/**
	 * "" marks the device list, "*" is set when a device is entered, and deeper levels hold the
	 * lower-cased path given to updateLevelId.
	 */
	public String 										sLevelID;
	private String										sDeviceText;
	private String										sStorageText;
	private String										sItemText;
	
	
	private ArrayList<DeviceInfo>						alDeviceList;
	/**
	 * Items of the current level as shown by the adapters; vDownloadSelectedItem later replaces it
	 * with the list of items to restore.
	 */
	private ArrayList<FileInfo>							alRestoreList1;
	/**
	 * Newer items found by InternalPhotoThread that are not in alRestoreList1; passed to the grid
	 * adapter next to it.
	 */
	private ArrayList<FileInfo>							alRestoreList2;
	/**
	 * Selected items keyed by oUtility.getFileTag, so toggling the same item twice removes it
	 * again.
	 */
	public HashMap<String, FileInfo> 					alSelected;
	/**
	 * Stack of visited levels whose last element equals sLevelID; back presses and cancelled loads
	 * pop it, and the root "" stays at the bottom.
	 */
	public ArrayList<String> 							alLevelID;		// list of visited levels
	
	/**
	 * Read and cleared in BrowseFile.onPreExecute, which then empties alSelected before the next
	 * listing.
	 */
	public static boolean 								bRequestResetCheckedData;// request to reset the alSelected list and restore button state
	/**
	 * Keyed by level ID and persisted per device; writes from the background paths are done while
	 * holding oCacheLock, and getFromCache hands out copies.
	 */
	private HashMap<String, ArrayList<FileInfo>> 		alCachedList;// cached data of every level of the device
	private final Object 								oCacheLock = new Object();
	/**
	 * Loaded from storage in handleOnCreate and keyed by device ID;
	 * bfileExistsOnMultipleDeviceDelete checks listed items against it.
	 */
	private HashMap<String, ArrayList<FileInfo>> 		alMultipleDeviceDeleteList;
	
	private static final String 						ROOTPATH = "";

	private RelativeLayout					 			vParentView;
	private View										contentView;
	private TextView									txtRestoreHints;
	private ListView									listView;
	private Button										btnRestore;
	private Button										btnNewItem;
	private ImageButton									btnMutliSelect;
	
	private CustomProgressDialog 						pLoadingDialog;
	private BaseAdapter									adapter;

	/**
	 * When true, handleOnResume on a deeper level skips re-listing; it is set before the image
	 * viewer opens and cleared after a download or a store visit.
	 */
	public static boolean 								bPreventRefresh = false;

	/**
	 * mCurrentX stores the first visible list position and mCurrentY that row's top offset; both
	 * are captured before a download and fed to setSelectionFromTop when the list is rebuilt.
	 */
	private int mCurrentX;
	private int mCurrentY;
	
	private View errorView;
	private ImageView ivErrorImage;
	private TextView txtErroDescription;
	private ImageButton btnRefresh;

	/**
	 * Counts XMLParsingError results across tasks: after the first it is 1 and after the second 2,
	 * each under 3 so a refresh is posted; the third reaches 3 and stops retrying.
	 */
	private int retryCount = 0;
	
	private BrowseFile oBrowseFile;
	private InternalPhotoThread oInternalPhotoThread;
	private StickyGridHeadersGridView stickyGridView;
	private FileIconGridAdapter gridAdapter;
	/**
	 * Passed by reference into FileIconGridAdapter, so the adapter sees multi-select being
	 * switched on or off without being rebuilt.
	 */
	private AtomicBoolean enableMutiselect = new AtomicBoolean(false);
	/**
	 * Set when the chosen device is not this one; cleared only when vGetAppsDatabase succeeds, so
	 * a failed fetch is tried again on the next RETRIVE.
	 */
	private boolean bGetAppsDatabase = false;
	private Animation anim = null;
	private Handler	handler;
	/**
	 * Cell size computed after layout and shared with the grid adapter, which is told to redraw
	 * once it changes.
	 */
	private AtomicInteger	gridCellSize = new AtomicInteger(0);
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that built the fragment; the download thread posts here so screen work runs on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler hUpdateGUI = new Handler(){
		// what 0 opens DownloadActivity for the current device, what 1 ends the session and passes
		// true only for NotLatestDevice, and what 2 runs a Refresh with a cancellable dialog that
		// keeps the cache and level.
		public void handleMessage(Message msg){
			if(msg.what == 0){
				Intent intent = new Intent(mContext, DownloadActivity.class);
				intent.putExtra("DeviceID", sDeviceID);
				startActivity(intent);
			} else if(msg.what == 1){
				vRemoveProgressDialog();
				((BaseFragmentActivity) mContext).oUtility.vLogoutUserSession(oFileListingManager.enumListingFileError == Enumeration.ListingFileError.NotLatestDevice ? true : false);
			} else if(msg.what == 2){			//This is used to refresh the list
				initBrowseFiletask(Enumeration.BrowseRequestType.Refresh, false, false, true);
			}
		}
	};
	
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them; all
	 * setup happens in the lifecycle methods.
	 */
	public RestoreOrdinaryFrag(){
	}
	
	/**
	 * Stores the host as BaseFragmentActivity, which throws ClassCastException for any other
	 * activity. It also creates the Handler used for delayed grid layout and loads the endless
	 * rotation used on the refresh button.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		_instance = this;
		mContext = (BaseFragmentActivity)activity;
		oUserManager = new UserManager(mContext.getApplicationContext());
		oG9Log = new G9Log();
		oG9Log.PrepareLogSession(getClass());
		handler  = new Handler();
		anim = AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.infinite_rotation);
	}

	/**
	 * Stacks the content view and the error view, both full size (-1 is MATCH_PARENT), in one
	 * RelativeLayout; vPrepareRestoreView and vPrepareErrorView keep exactly one of them visible.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		vParentView = new RelativeLayout(mContext);
		contentView = inflater.inflate(R.layout.restore_file, vParentView, false);
		errorView = inflater.inflate(R.layout.restore_empty_file_row, vParentView, false);
		vParentView.addView(contentView, -1, -1);
		vParentView.addView(errorView, -1, -1);
		vPrepareRestoreView();

		txtRestoreHints = (TextView) contentView.findViewById(R.id.txtRestoreHints);
		listView = (ListView) contentView.findViewById(R.id.listRestore);
		stickyGridView = (StickyGridHeadersGridView)contentView.findViewById(R.id.stickyGridView);
		btnRestore = (Button) contentView.findViewById(R.id.btnRestore);
		btnNewItem = (Button) contentView.findViewById(R.id.btnNewItem);
		btnMutliSelect = (ImageButton) contentView.findViewById(R.id.btnMutliSelect);
		btnRefresh = (ImageButton) contentView.findViewById(R.id.btnRefresh);
		
		((BaseFragmentActivity) mContext).oUtility.setImageBitmap(btnMutliSelect, R.raw.cloud_gallery_multi_select_blue);
		((BaseFragmentActivity) mContext).oUtility.setImageBitmap(btnRefresh, R.raw.refresh_blue);
		
		btnRestore.setOnClickListener(this);
		btnNewItem.setOnClickListener(this);
		btnMutliSelect.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		stickyGridView.setOnItemClickListener(this);
		stickyGridView.setOnItemLongClickListener(this);
		stickyGridView.setAreHeadersSticky(true);
		
		txtRestoreHints.setSingleLine(false);
		// Stays hidden until InternalPhotoThread reports newer items through handleNewData.
		btnNewItem.setVisibility(View.GONE);
		// Cell size can only be computed once the grid has a width, so this registers a layout
		// listener instead of measuring now.
		handleGridViewLayout();
		
		ivErrorImage = (ImageView) errorView.findViewById(R.id.ivErrIcon);
		txtErroDescription = (TextView) errorView.findViewById(R.id.tvFileName);
		txtErroDescription.setSingleLine(false);
		errorView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				vTabToRefresh();
			}
		});

		// The root stays hidden until handleOnResume sees that this fragment is the current one.
		vParentView.setVisibility(View.GONE);
		
		
		return vParentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		handleOnCreate();
	}

	/**
	 * On the logged-out branch the session is ended and none of the lists or the listing manager
	 * are created; all later state is set up only on the logged-in branch.
	 */
	private void handleOnCreate(){

			if(!((BaseFragmentActivity) mContext).oUtility.isLoggedInUser(false)){
				vLogoutUserSession();
			} else {
				
				mContext.oDataStorage.vOpenDBConnection();
				//Initialize Required Parameters
				oFileListingManager = new FileListingManager(mContext.getApplicationContext());
				
				// The root level "" is pushed first so back presses can tell when the device list
				// is reached.
				alLevelID = new ArrayList<String>();
				
				alDeviceList = new ArrayList<DeviceInfo>();
				alRestoreList1 = new ArrayList<FileInfo>();
				alRestoreList2 = new ArrayList<FileInfo>();
				alSelected = new HashMap<String, FileInfo>();
				// keeps the data of every level of the device
				alCachedList = new HashMap<String, ArrayList<FileInfo>>();
				alMultipleDeviceDeleteList = mContext.oDataStorage.vReadMulipleDeviceDeleteCacheFile();
				bPreventRefresh = true;
				bRequestResetCheckedData = true;
				
				sDeviceID = "";
				sLevelID = "";
				
				alLevelID.add(sLevelID);// root level, used to handle back press
				vManageTabHeaderVisibility(false);
				sDeviceText = getString(R.string.dataSelection_RestoreGuideMessage);
				sStorageText = getString(R.string.restore_SelectStorageToRestore);
				sItemText = getString(R.string.restore_SelectItemToRestore);

				// A device ID saved under "restored_deviceID" is used once: it is cleared at once
				// and preselects that device, so handleOnResume takes the "*" branch and opens it
				// directly.
				String RestoredDeviceID = ((BaseFragmentActivity) mContext).oSharedPreferences
						.GetStringPreferences("restored_deviceID", null);
				if(!GSUtilities.isNullOrEmpty(RestoredDeviceID)){
					((BaseFragmentActivity) mContext).oSharedPreferences.SetStringPreferences("restored_deviceID", null);
					sDeviceID = RestoredDeviceID;
				}
				
				((BaseFragmentActivity) mContext).oSharedPreferences.SetBooleanPreferences("WippedMachine", false);
			}
	}

	/**
	 * Analytics tracking starts before the resume logic so the view is counted even when it logs
	 * out.
	 */
	@Override
	public void onResume(){
		super.onResume();
		startTrack(getResources().getString(R.string.Analytics_Restore));
		handleOnResume();
	}

	/**
	 * Acts only when the activity reports fragment 4 as current. It then checks, in order, a
	 * pending delete status, no chosen device, a preselected device still at "", and otherwise a
	 * one-off refresh of the current level.
	 */
	private void handleOnResume(){
		
		if(mContext.isCurrentFragment(4)){
			if(vParentView.getVisibility() != View.VISIBLE){
				vParentView.setVisibility(View.VISIBLE);
			}
			
			if(_instance == null){
				_instance = this;
			}

			if(!((BaseFragmentActivity) mContext).oUtility.isLoggedInUser(false)){
				vLogoutUserSession();
			} else {
				vManageRestorePanel();
				
				// A non-zero status is handled once: 1 only asks for a selection reset, and 2
				// wipes the cache and returns the stack to the root. Both write 0 back, and a
				// RETRIVE follows for any non-zero value.
				int delete_status = ((BaseFragmentActivity) mContext).oSharedPreferences
						.GetIntPreferences("DeleteFileFromBackupStatus1", 0);
				if (delete_status != 0 && mContext.oDataStorage != null) {
					switch (delete_status) {
					case 0:
						break;
					case 1:
						bRequestResetCheckedData = true;
						((BaseFragmentActivity) mContext).oSharedPreferences
								.SetIntPreferences("DeleteFileFromBackupStatus1",
										0);
						break;
					case 2:
						if (alLevelID.size() >= 1) {
							emptyCacheList(sDeviceID);
							alLevelID.clear();
							alLevelID.add("");
							sLevelID = "";
							bRequestResetCheckedData = true;
							((BaseFragmentActivity) mContext).oSharedPreferences
									.SetIntPreferences(
											"DeleteFileFromBackupStatus1", 0);
						}
						break;

					default:
						break;
					}
					initBrowseFiletask(Enumeration.BrowseRequestType.RETRIVE,
							false, false, false);

				} else if (GSUtilities.isNullOrEmpty(sDeviceID)) {
					// The stack is reset to [""], and the device list is fetched only while
					// alDeviceList is empty, so returning to the list does not fetch it again.
					alLevelID.clear();
					updateLevelId("");
					if (alDeviceList.isEmpty()) {
						initBrowseFiletask(Enumeration.BrowseRequestType.RETRIVE,
								false, true, false);
					}
				} else if (sLevelID.equals("")) {
					// A preselected device with sLevelID "" is entered at "*", and resetCache
					// reloads that device's cache from storage.
					updateLevelId("*");
					initBrowseFiletask(Enumeration.BrowseRequestType.RETRIVE, true,
							true, false);
				} else {
					// Setting bPreventRefresh before the task means later resumes at this level do
					// not list it again until something clears the flag.
					if (mContext.oDataStorage != null && !bPreventRefresh) {
						bPreventRefresh = true;
						initBrowseFiletask(Enumeration.BrowseRequestType.RETRIVE,
								false, false, true);
					}

				}
			}
		}
		}
	
	/**
	 * List clicks at "" open a device, and deeper list clicks open a folder or toggle an item.
	 * Grid clicks open a folder outside multi-select, toggle a cell inside it, or open the image
	 * viewer. All exceptions are logged and swallowed.
	 */
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		try{
			if(adapter instanceof ListView) {
				if(sLevelID.equals("")){
					sDeviceID = alDeviceList.get(pos).getDeviceID();
					// Entering a device pushes "*" directly and reloads the cache; a device other
					// than this one also flags its apps database for download.
					sLevelID = "*";
					alLevelID.add(sLevelID);
					if(!sDeviceID.equals(((BaseFragmentActivity) mContext).oUtility.getDeviceID())){
						bGetAppsDatabase = true;
					}
					
					initBrowseFiletask(Enumeration.BrowseRequestType.RETRIVE, true, true, true);
				} else {
					oFileInfo = (FileInfo) this.adapter.getItem(pos);
					// Smart-app folders are not opened but toggled like files, so the whole folder
					// can be selected.
					if (oFileInfo.isFolder() && !MatcherUtil.isSmartAppPath(oFileInfo.getFilePath())) {
						updateLevelId(oFileInfo.getFilePath());
						bRequestResetCheckedData = true;
						initBrowseFiletask(Enumeration.BrowseRequestType.RETRIVE, false, true, true);
					}  else if(!oFileInfo.getFileName().equals(getString(R.string.restore_EmptyDirectory)) 
								&&!oFileInfo.getFileName().equals(getString(R.string.error_NetworkErorrDescription))){
						// Placeholder rows named after the empty-directory or network-error
						// strings never reach this point. An item already in alSelected is removed
						// and unchecked; otherwise it is added.
						if (alSelected.get(((BaseFragmentActivity) mContext).oUtility.getFileTag(oFileInfo)) != null){
							alSelected.remove(((BaseFragmentActivity) mContext).oUtility.getFileTag(oFileInfo));
							((CheckBox)view.findViewById(R.id.chRestore)).setChecked(false);
						} else {
							// Types allowed only as a single selection clear every other selection
							// first; selecting a file ending in .contacts while two photos are
							// selected leaves only that file.
							if (bOnlyOneSelectionAllowed(oFileInfo.getFileName())) {
								alSelected.clear();
								vUnCheckEverything();
							}
							alSelected.put(((BaseFragmentActivity) mContext).oUtility.getFileTag(oFileInfo), oFileInfo);
							((CheckBox)view.findViewById(R.id.chRestore)).setChecked(true);
							
							if(MatcherUtil.isSmartAppPath(oFileInfo.getFilePath())){
								showSmartAppsInstructionDialog();
							}
						}
						vManageRestorePanel();
					}
				}
			} else if(adapter instanceof StickyGridHeadersGridView){
				oFileInfo = gridAdapter.getItem(pos);
				// The cell's IsImage tag is unboxed from Boolean; a missing tag throws and is
				// caught by the handler below.
				boolean isImage = (Boolean)view.getTag(R.id.IsImage);
				if(!isImage && !enableMutiselect.get()){
					updateLevelId(oFileInfo.getFilePath());
					initBrowseFiletask(Enumeration.BrowseRequestType.RETRIVE, false, true, true);
				}else if(enableMutiselect.get()){
					vSelectFile(pos, view);
				} else {
					vSelectImage();
				}
			}
		} catch(Exception e){
			oG9Log.Log("RestoreOrdinaryFrag : onItemClick : exception = "+ mContext.oUtility.getErrorMessage(getClass(), e));
		}
	}
	
	/**
	 * A long press on a grid cell turns multi-select on if it is off, then toggles that cell.
	 * Returning true consumes the event, so no click is delivered after it.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		oFileInfo = gridAdapter.getItem(position);
		if(!enableMutiselect.get()){
			handleMutliSelect(!enableMutiselect.get());
		}
		vSelectFile(position, view);
		return true;
	}
	
	/**
	 * Compares the extension returned by sGetFileExtension, case-sensitively, against eight fixed
	 * names; any of them limits the selection to that one item.
	 */
	private boolean bOnlyOneSelectionAllowed(String sFileName){
		String sFileType = GSUtilities.sGetFileExtension(sFileName);
		return (sFileType.equals("contacts") ||
				sFileType.equals("calllog") ||
				sFileType.equals("jsoncalllog") ||
				sFileType.equals("bookmarks") ||
				sFileType.equals("messages") ||
				sFileType.equals("jsonmessages") ||
				sFileType.equals("settings") ||
				sFileType.equals("calendars")) ? true : false;
	}
	
	/**
	 * Public entry for checkbox taps: the checkbox's CurFile tag holds the FileInfo, and the
	 * toggle follows the same rules as the list click path.
	 */
	public void vSelectFile(View v)
	{
		
		CheckBox cbItem = (CheckBox)v;
		oFileInfo = (FileInfo) v.getTag(R.id.CurFile);
		if (alSelected.get(((BaseFragmentActivity) mContext).oUtility.getFileTag(oFileInfo)) != null){
			alSelected.remove(((BaseFragmentActivity) mContext).oUtility.getFileTag(oFileInfo));
			cbItem.setChecked(false);
		} else {
			if (bOnlyOneSelectionAllowed(oFileInfo.getFileName())) {
				alSelected.clear();
				vUnCheckEverything();
			}
			alSelected.put(((BaseFragmentActivity) mContext).oUtility.getFileTag(oFileInfo), oFileInfo);
			cbItem.setChecked(true);
			
			if(MatcherUtil.isSmartAppPath(oFileInfo.getFilePath())){
				showSmartAppsInstructionDialog();
			}
		}
		vManageRestorePanel();
	}
	
	/**
	 * Relies on oFileInfo having been set by the caller from the grid adapter. The border is drawn
	 * for the state after the toggle: a cell not yet selected gets the selected border.
	 */
	private void vSelectFile(int pos, View view) {

		if (enableMutiselect.get()) {
			String fileName = ((BaseFragmentActivity) mContext).oUtility.getFileTag(oFileInfo);
			boolean checked = alSelected.get(fileName) != null ? true : false;

			View flBorder = view.findViewById(R.id.flBorder);
			((BaseFragmentActivity) mContext).oUtility.vhandleCellBorder(flBorder, true, !checked ? true : false);

			if (checked) {
				alSelected.remove(fileName);
			} else {
				alSelected.put(fileName, oFileInfo);
			}
			vManageRestorePanel();
		} else {
			vSelectImage();
		}
	}
	
	/**
     * 
     * This method retrieve the images path & items count.Based on that it make it available for full screen display.
     */
    private void vSelectImage() {
		// The viewer gets alRestoreList2 entries first and alRestoreList1 entries second, with
		// folders skipped, and pos indexes the tapped item by equals; with two new files and
		// [folder, A, B], tapping B gives [n1, n2, A, B] and pos 3. bPreventRefresh stops a
		// re-list when the viewer returns.
		String sUrl = oFileInfo.getThumbURL();
		if (sUrl != null) {

			bPreventRefresh = true;
			
			int pos = 0;

			GSUtilities.TempList = new ArrayList<FileInfo>();

			for (FileInfo info : alRestoreList2) {

				if (!info.isFolder()) {
					GSUtilities.TempList.add(info);
					if (info.equals(oFileInfo))
						pos = GSUtilities.TempList.size() - 1;
				}

			}

			for (FileInfo info : alRestoreList1) {

				if (!info.isFolder()) {
					GSUtilities.TempList.add(info);

					if (info.equals(oFileInfo))
						pos = GSUtilities.TempList.size() - 1;
				}

			}

			((BaseFragmentActivity) mContext).oUtility.vShowLargeThumbImg(sDeviceID, pos, sLevelID);
		}
    }
	
	/**
	 * Level IDs are lower-cased before use, so "DCIM/Camera" becomes "dcim/camera" both in the
	 * stack and as the cache key.
	 */
	private void updateLevelId(String sLevelId){
		sLevelID = sLevelId.toLowerCase();
		alLevelID.add(sLevelID);
	}
	
	private void vRestoreSelected(){
		vRestoreSelected(mContext);
	}
	
	/**
	 * The parameter shadows the mContext field: the dialogs are built on the passed activity,
	 * while the package check uses the field. Items checked in RestoreAppsFrag are merged into
	 * alSelected first, so they are restored together.
	 */
	public void vRestoreSelected(final Activity mContext)
	{
		if(RestoreAppsFrag.hmCheckedApps != null && RestoreAppsFrag.hmCheckedApps.size() > 0){
			alSelected.putAll(RestoreAppsFrag.hmCheckedApps);
		}
		
		Set<String> keys = alSelected.keySet();
		boolean bFolderSelected = false;
		boolean bRestoreSize = false;
		
		boolean UninstallWhatsApp=false;
		long lRestoreSize = 0;
		
		// WhatsApp must be uninstalled before its data is restored
		for (FileInfo fileinfo : alRestoreList1) {
			if (UninstallWhatsApp == false)
				if (MatcherUtil.isSmartAppPath(fileinfo.getFilePath()) == true)
					if (GSUtilities.isPackageInstalled(this.mContext, "com.whatsapp") == true) {
						UninstallWhatsApp = true;
						break;
					}
		}

		// Stops at the first folder or once the running total reaches the threshold, so later
		// items are not summed; for example 12 MB then 9 MB gives 21 MB and asks for confirmation.
		for (String key : keys) {
			oFileInfo  =  alSelected.get(key);
			
			if(oFileInfo.isFolder() == true){
				bFolderSelected = true;
				break;
			}
			
			lRestoreSize += oFileInfo.getFileSize();
			if(lRestoreSize >= MINIMUM_RESTORE_SIZE){
				bRestoreSize = true;
				break;
			}
		}
		
		// The uninstall prompt takes priority over the size and folder confirmation; in that case
		// nothing is downloaded here, and onActivityResult calls this method again.
		if(UninstallWhatsApp == true)
		{
			//Show alert dialog to uninstall whatsapp..
			CustomDialog dialog = new CustomDialog(mContext);
			dialog.setIcon(android.R.drawable.ic_dialog_info);
			dialog.setTitle(R.string.UninstallWhatsApp_Dialog_title);
			dialog.setMessage(R.string.UninstallWhatsApp_Dialog_msg);
			dialog.setPositiveButton(R.string.general_uninstall, new View.OnClickListener() {
				
				public void onClick(View v) {
					try
					{
						// Uses request code 1002; if the uninstall intent throws, the store page
						// for the package is opened with the same code instead.
						Uri packageUri = Uri.parse("package:com.whatsapp");
						Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
						startActivityForResult(uninstallIntent,1002);
					}
					catch(Exception e)
					{
						Intent intent = new Intent();
						intent.setData(Uri.parse("market://details?id=com.whatsapp"));
						startActivityForResult(intent,1002);
					}
				}
			});
			dialog.setNegativeButton(R.string.general_Cancel, null);
			dialog.show();
		}
		else if(bRestoreSize == true || bFolderSelected == true){
			CustomDialog dialog = new CustomDialog(mContext);
			dialog.setIcon(android.R.drawable.ic_dialog_info);
			dialog.setTitle(R.string.restore_RestoreDataConfirmationTitle);
			dialog.setMessage(R.string.restore_RestoreDataConfirmationMessage);
			dialog.setPositiveButton(R.string.general_Agree, new View.OnClickListener() {
				
				public void onClick(View v) {
					vDownloadSelectedItem();
				}
			});
			dialog.setNegativeButton(R.string.general_Cancel, null);
			dialog.show();
		} else {
			vDownloadSelectedItem();
		}
	}
	
	/**
	 * Pauses the timeline service, then builds and writes the restore list on a new thread. When
	 * done it clears both prevent-refresh flags and the selection and posts message 0 to open
	 * DownloadActivity; any exception resumes the service instead.
	 */
	private void vDownloadSelectedItem(){
		vStopTimeBoxService();
		new Thread(new Runnable() {
		public void run(){
			try{
				// Levels "*", "1" and "2" use the root handling of the selected items; every other
				// level uses vManageSelectedItems.
				if(sLevelID.equals("*") || sLevelID.equals("1")|| sLevelID.equals("2")){
					vManageSelectedItemsOnRoot();
				} else {
					vManageSelectedItems();
				}
				
				if(!alRestoreList1.isEmpty()){
					mContext.oDataStorage.vWriteRestoreList(alRestoreList1);
				}
				mCurrentX = listView.getFirstVisiblePosition();
				mCurrentY = listView.getChildAt(0) != null ? listView.getChildAt(0).getTop() : 0;
				RestoreAppsFrag.bPreventRefresh = false;
				
				bPreventRefresh = false;
				alSelected.clear();
				hUpdateGUI.sendEmptyMessage(0);
			}
			catch(Exception e){
				vStartTimeBoxService();
			}
		}

		// Items with no package name, or with "-1", are forced to be folders, and the
		// latest-version flag is set only for the fixed paths checked in
		// bSetGetLatestVersionForPath; other items pass through unchanged.
		private void vManageSelectedItemsOnRoot() throws Exception {
			alRestoreList1 = new ArrayList<FileInfo>();
			Set<String> keys = alSelected.keySet();
			for (String key : keys) {
				oFileInfo = alSelected.get(key);
				if(oFileInfo.getPackageName() == null || oFileInfo.getPackageName().equals("-1")){
					oFileInfo.setIsLatestVersion(bSetGetLatestVersionForPath(oFileInfo.getFilePath()));
					oFileInfo.setIsFolder(true);
				}
				alRestoreList1.add(oFileInfo);
			}
		}

		// Items that have a real package name are added without changes.
		private void vManageSelectedItems() throws Exception {
			alRestoreList1 = new ArrayList<FileInfo>();
			Set<String> keys = alSelected.keySet();
			for (String key : keys) {
				oFileInfo = alSelected.get(key);
				// Items without a package name keep their folder flag and
				// never request the latest version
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

		// Each format call joins its two arguments with a slash, so this is true only for the
		// exact paths "1/10", "1/20", "1/80", "1/30", "1/35" and "1/37".
		private boolean bSetGetLatestVersionForPath(String filePath) {
			return (filePath.equals(String.format("%1$s/%2$s","1", "10"))||
					filePath.equals(String.format("%1$s/%2$s","1", "20"))|| 
					filePath.equals(String.format("%1$s/%2$s","1", "80"))||
					filePath.equals(String.format("%1$s/%2$s","1", "30"))||
					filePath.equals(String.format("%1$s/%2$s","1", "35"))||
					filePath.equals(String.format("%1$s/%2$s","1", "37")));
		}
		
	}).start();
	}
	/**
	 * The restore button is always visible but enabled only while either this fragment's selection
	 * or RestoreAppsFrag.hmCheckedApps holds something, so choices on the apps tab also enable it.
	 */
	public void vManageRestorePanel(){
		btnRestore.setVisibility(View.VISIBLE);

		if(alSelected.isEmpty() && ((BaseFragmentActivity) mContext).oUtility.isNullOrEmpty(RestoreAppsFrag.hmCheckedApps)){
			btnRestore.setEnabled(false);
			btnRestore.setTextColor(mContext.getResources().getColor(R.color.textview_dimmed));
		} else {
			btnRestore.setEnabled(true);
			btnRestore.setTextColor(mContext.getResources().getColor(R.color.ButtonText_color));
		}
	}

	/**
	 * Walks the visible rows by index until getChildAt returns null past the last one, unchecking
	 * each row's checkbox; with no children the loop does not run.
	 */
	private void vUnCheckEverything() {

		int index = 0;
		View view = null;
		CheckBox chkBox;
		while (listView.getChildCount() != 0) {

			view = listView.getChildAt(index++);

			if (view == null)
				break;

			chkBox = (CheckBox) view.findViewById(R.id.chRestore);
			chkBox.setChecked(false);
		}
	}

	/**
	 * Paused before a download starts; resumed on a back press or when building the restore list
	 * throws.
	 */
	private void vStopTimeBoxService() {
		((BaseFragmentActivity) mContext).oUtility.pauseTimeLineServiceIfRunning();
	}
	
	private void vStartTimeBoxService() {
		((BaseFragmentActivity) mContext).oUtility.resumeTimelineServiceIfPaused();
	}

	private void vLogoutUserSession(){
		((BaseFragmentActivity) mContext).oUtility.vLogoutUserSession(false);
	}
	
	/**
	 * Hint text: the device prompt at "", the storage prompt when isRootPath holds, and the item
	 * prompt otherwise; any exception leaves the text as it is.
	 */
	private void vManageSelectStorage(){
		try{
			if(txtRestoreHints != null){
				if(sLevelID.equals("")){
					txtRestoreHints.setText(sDeviceText);
				} else {
					if(isRootPath()){
						txtRestoreHints.setText(sStorageText);		//Text for selecting from storage
					} else {
						txtRestoreHints.setText(sItemText);			//Text for selecting an item
					}
				}
			}
		} catch (Exception e){
			
		}
	}
	
	/**
	 * Treats the level as a root or storage level when the first item's file size is -1 or -2, or
	 * when the list is empty.
	 */
	private boolean isRootPath(){
		boolean bRoot = false;
		if(alRestoreList1.size() > 0) {
			FileInfo oFileInfo = alRestoreList1.get(0);
			if(oFileInfo.getFileSize() == -1 || oFileInfo.getFileSize() == -2) {
				bRoot = true;
			}
		} else {
			bRoot = true;//it can be a storage/Root
		}
		return bRoot;
	}
	
	/**
	 * Asks for the selection to be reset and posts message 2, which runs a Refresh listing that
	 * skips the cache.
	 */
	private void vTabToRefresh() {

		bRequestResetCheckedData = true;
		hUpdateGUI.sendEmptyMessage(2);
	}	
	
	private void vPrepareRestoreView(){
		errorView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
	}
	
	private void vPrepareErrorView(){
		contentView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Runs when the loading dialog is cancelled: with resetLevel it pops the level just pushed, so
	 * ["", "*", "dcim"] becomes ["", "*"] and sLevelID "*". A stack of one or zero entries is left
	 * alone, so the root "" is never removed.
	 */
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
	
	/**
	 * A new dialog is created only when none is showing; cancelling it stops the running
	 * BrowseFile and, if resetLevel is set, undoes the level change.
	 */
	private void vManageDialogeVisibility(boolean bShowDialoge, final boolean resetLevel, boolean bCancalable) {
		if(bShowDialoge){
			if (pLoadingDialog == null || !pLoadingDialog.isShowing()) {
				pLoadingDialog = new CustomProgressDialog(mContext);
				pLoadingDialog.setMessage(getString(R.string.dataSelection_RestartServiceWait));
				pLoadingDialog.setCancelable(bCancalable);
				pLoadingDialog.setCanceledOnTouchOutside(false);
				
				pLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
					public void onCancel(DialogInterface dialog) {
						cancelBrowseFile();
						onCancelAdd(resetLevel);
					}
				});
				
				pLoadingDialog.show();
			}
		} else {
			if(pLoadingDialog != null && pLoadingDialog.isShowing()){
				pLoadingDialog.dismiss();
			}
		}
	}
	
	/**
	 * Cancels any running BrowseFile first, so only the newest request updates the screen.
	 * resetCache reloads the cache from storage, bResetLevel lets a cancel pop the level, and
	 * dialogCancalable sets whether the dialog can be dismissed.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initBrowseFiletask(Enumeration.BrowseRequestType eType, boolean resetCache, boolean bResetLevel, boolean dialogCancalable){
		cancelBrowseFile();
		oBrowseFile = new BrowseFile(eType, resetCache, bResetLevel, dialogCancalable);
		oBrowseFile.start();
	}
	
	private void initInternalPhotoTask(){
		cancelInternalPhotoThread();
		oInternalPhotoThread = new InternalPhotoThread();
		oInternalPhotoThread.start();
	}
	
	/**
	 * The reference is nulled after cancelling, so a second call does nothing.
	 */
	private void cancelBrowseFile(){
		if(oBrowseFile != null){
			oBrowseFile.cancel();
			oBrowseFile = null;
		}
	}
	
	private void cancelInternalPhotoThread(){
		if(oInternalPhotoThread != null){
			oInternalPhotoThread.cancel();
			oInternalPhotoThread = null;
		}
	}

    /**
     * One listing request in the phases onPreExecute, doInBackground and onPostExecute. It has its
     * own FileListingManager, so cancelling aborts only this task's request and its error state
     * stays separate from the fragment's.
     */
    private class BrowseFile extends CustomAsyncTask{
    	
    	private Enumeration.BrowseRequestType eType;
    	/**
    	 * True when tempList came from the cache; onPostExecute then skips writing the cache and
    	 * may start InternalPhotoThread for photo levels.
    	 */
    	private boolean fromCache;
    	private boolean resetCache;
    	private boolean bResetLevel;
    	private boolean dialogCancalable;
    	private ArrayList<FileInfo> tempList;
    	// Listing manager owned by this task only.
    	private FileListingManager oFileListingManager;
    	
		public BrowseFile(Enumeration.BrowseRequestType eType, boolean resetCache, boolean bResetLevel, boolean dialogCancalable){
			this.eType = eType;
			fromCache = false;
			this.resetCache = resetCache;
			this.bResetLevel = bResetLevel;
			this.dialogCancalable = dialogCancalable;
			tempList = new ArrayList<FileInfo>();
			oFileListingManager = new FileListingManager(mContext.getApplicationContext());
		}

		/**
		 * Consumes a pending reset request, stops the photo thread, and leaves multi-select, which
		 * also clears alSelected through changeMultiSelectBtnBG. It then shows the loading dialog;
		 * exceptions are ignored.
		 */
		@Override
		protected void onPreExecute() {

			try {

				if (bRequestResetCheckedData) {
					alSelected.clear();
					bRequestResetCheckedData = false;
				}

				cancelInternalPhotoThread();
				btnNewItem.setVisibility(View.GONE);
				if (enableMutiselect.get()) 
					handleMutliSelect(false);
				clearRefreshAnim();
				vManageDialogeVisibility(true, bResetLevel, dialogCancalable);

			} catch (Exception e) {

			}
		}

		/**
		 * With no device chosen it authenticates and reads the stored device list. Otherwise it
		 * may fetch the apps database, reload or prune the cache, and take the level from the
		 * cache or the listing manager. Deleted items are filtered only on Success, and the result
		 * is always sorted.
		 */
		protected void doInBackground(){
			try{
				switch(eType){
					case RETRIVE:
						
						if(GSUtilities.isNullOrEmpty(sDeviceID)){
							oUserManager.authenticateUser();
							
							oFileListingManager.enumListingFileError = Enumeration.ListingFileError.Success;
							
							alDeviceList = mContext.oDataStorage.arReadDeviceInfoList();
						} else {
							if(mContext.bIsActivated){
								if(bGetAppsDatabase){
									vGetAppsDatabase();
								}
							}
							
							if(!isCanceled()){
								if(resetCache){
									alCachedList = mContext.oDataStorage.vReadCacheFile(sDeviceID);
									((BaseFragmentActivity) mContext).oUtility.clearMemoryCache();
								} 
								
								boolean isBackupRunning = TimelineService.isScannerIsRunning(mContext);
								boolean bRemoveCache = ((BaseFragmentActivity) mContext).oSharedPreferences.GetBooleanPreferences("DeleteCachedFileExceptPhoto", false);
								boolean bSameDevice = ((BaseFragmentActivity) mContext).oUtility.getDeviceID().equals(sDeviceID);
								// The non-photo cache is purged only once the
								// "DeleteCachedFileExceptPhoto" preference is set, for this
								// device, while no scan is running, and when the level being
								// opened is not a photo path.
								boolean isPhotoPath = MatcherUtil.isPhotoPath(sLevelID);

								//This is done to prevent deleteing cache in case of Photo path
								if(bRemoveCache && !isPhotoPath && bSameDevice && !isBackupRunning){
									synchronized (oCacheLock) {
										ArrayList<String> keys = new ArrayList<String>(alCachedList.keySet());
										for(String key: keys){
											if(!MatcherUtil.isPhotoPath(key)){
												alCachedList.remove(key);
											}
										}
										mContext.oDataStorage.vWriteCacheFile(alCachedList, sDeviceID);
										((BaseFragmentActivity) mContext).oSharedPreferences.SetBooleanPreferences("DeleteCachedFileExceptPhoto", false);
									}
								}
								
								// A cache hit counts as Success without a request; a miss lists
								// the level live with paging reset and the latest-version flag
								// off.
								ArrayList<FileInfo> alCached = getFromCache(sLevelID);
								if(alCached != null){
									tempList = alCached;
									oFileListingManager.enumListingFileError = Enumeration.ListingFileError.Success; 
									fromCache = true;
								} else {
									oFileListingManager.mDeviceID = sDeviceID;
									oFileListingManager.sFilePath = sLevelID;
									oFileListingManager.enumListingFileType = Enumeration.ListingFileType.ListByLevel;
									oFileListingManager.bGetLatestVersion = false;
									oFileListingManager.sNextMarker = null;

									tempList = oFileListingManager.arListFiles(MatcherUtil.isPhotoPathNotRoot(sLevelID));
									
									// A cancel during the request discards the result and breaks
									// out of the switch, leaving nothing to display.
									if(isCanceled()){
										tempList = null;
										break;
									}
								}
								
								if(oFileListingManager.enumListingFileError == Enumeration.ListingFileError.Success){
									tempList = alFilterDeleteditems(tempList);
								}
								
								vSortDataSource(tempList);
							}
						}
						break;
					// Refresh always lists live and ignores the cache; onPostExecute writes the
					// fresh result back because fromCache stays false.
					case Refresh:	
						if(GSUtilities.isNullOrEmpty(sDeviceID)){
							oUserManager.authenticateUser(true);
							
							oFileListingManager.enumListingFileError = Enumeration.ListingFileError.Success;
							
							alDeviceList = mContext.oDataStorage.arReadDeviceInfoList();
						} else {
							oFileListingManager.mDeviceID = sDeviceID;
							oFileListingManager.sFilePath = sLevelID;
							oFileListingManager.enumListingFileType = Enumeration.ListingFileType.ListByLevel;
							oFileListingManager.bGetLatestVersion = false;
							oFileListingManager.sNextMarker = null;
							
							tempList = oFileListingManager.arListFiles(MatcherUtil.isPhotoPathNotRoot(sLevelID));
							
							if(isCanceled()){
								tempList = null;
								break;
							}
							
							if(oFileListingManager.enumListingFileError == Enumeration.ListingFileError.Success){
								tempList = alFilterDeleteditems(tempList);
							}
							
							vSortDataSource(tempList);
						}
						break;
				}
				
			}  catch(CustomExceptions ceException){
				if(!isCanceled()){
						switch(eType){
						case RETRIVE:
							alDeviceList = mContext.oDataStorage.arReadDeviceInfoList();
							if(alDeviceList.size() > 0){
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
		}

		/**
		 * Does nothing after a cancel. Otherwise it shows the result for the error state: logout,
		 * one of three error screens, the data view, or a retry. The loading dialog is dismissed
		 * afterwards for every state, including ones without a case.
		 */
		protected void onPostExecute(){
			if (!isCanceled()) {
				try {
					switch (oFileListingManager.enumListingFileError) {
					case NotAuthorized:
					case NotLatestDevice:
						// Copies the error into the fragment's own manager, because message 1
						// reads it there to choose the logout mode.
						RestoreOrdinaryFrag.this.oFileListingManager.enumListingFileError = oFileListingManager.enumListingFileError;
						hUpdateGUI.sendEmptyMessage(1);
					break;
					case NotConnected:
						// The tab header is hidden only on the device list; the error screens keep
						// it on deeper levels.
						if (sLevelID.equals("")) {
							vManageTabHeaderVisibility(false);
						} else {
							vManageTabHeaderVisibility(true);
						}

						vPrepareErrorView();
						txtErroDescription
								.setText(getString(R.string.restore_ConnectionLost));

						((BaseFragmentActivity) mContext).oUtility
								.setImageBitmap(ivErrorImage,
										R.raw.no_connection, 145, 160);
						break;
				case PendingMigration:
					if (sLevelID.equals("")) {
						vManageTabHeaderVisibility(false);
					} else {
						vManageTabHeaderVisibility(true);
					}
					vPrepareErrorView();
					txtErroDescription
							.setText(getString(R.string.restore_PendingMigrationMessageMessage));

					((BaseFragmentActivity) mContext).oUtility
							.setImageBitmap(ivErrorImage,
									R.raw.not_migration, 145, 160);
					break;
				case NotBackedUp:
					if (sLevelID.equals("")) {
						vManageTabHeaderVisibility(false);
					} else {
						vManageTabHeaderVisibility(true);
					}
					vPrepareErrorView();
					txtErroDescription
							.setText(getString(R.string.restore_NotBackedupFile));
					((BaseFragmentActivity) mContext).oUtility
							.setImageBitmap(ivErrorImage, R.raw.not_backed_up,
									145, 160);
					break;
				case Success:

					vPrepareRestoreView();
					if (sLevelID.equals("")) {
						manageGridView(false);
						vManageTabHeaderVisibility(false);
						oDeviceAdapter = new DeviceAdapter(mContext,
								alDeviceList);
						listView.setAdapter(oDeviceAdapter);
					} else {
						// alRestoreList2 starts empty for each listing, and alRestoreList1 is a
						// copy of tempList, so the task can drop its own list.
						alRestoreList2 = new ArrayList<FileInfo>();
						alRestoreList1 = new ArrayList<FileInfo>(tempList);
						tempList = null;

						// Photo paths use the sticky grid, smart-app paths their own list adapter,
						// and every other level the file icon adapter; only the list restores the
						// saved scroll position.
						if (MatcherUtil.isPhotoPath(sLevelID)) {
							manageGridView(true);
							gridAdapter = new FileIconGridAdapter(mContext,
									alRestoreList1, alRestoreList2,
									alSelected, sDeviceID, enableMutiselect, gridCellSize);
							stickyGridView.setAdapter(gridAdapter);
						} else {

							manageGridView(false);
							if (MatcherUtil.isSmartAppPath(sLevelID)) {
								adapter = new SmartAppsDataRestoreAdapter(
										mContext, alRestoreList1,
										alSelected, sDeviceID);
							} else {// default
								adapter = new FileIconAdapter(mContext,
										alRestoreList1, alSelected, sDeviceID);
							}
							listView.setAdapter(adapter);
							listView.setSelectionFromTop(mCurrentX,
									mCurrentY);
						}

						// Results from the cache are not written again; a cached photo level
						// instead starts InternalPhotoThread to look for newer items.
						if (fromCache) {
							if (MatcherUtil.isPhotoPath(sLevelID)) {
								initInternalPhotoTask();
							}
						} else {
							// A fresh listing is stored as a copy, so later changes to
							// alRestoreList1 do not change the cached entry.
							synchronized (oCacheLock) {
								setInCache(sLevelID, new ArrayList<FileInfo>(
												alRestoreList1));
								mContext.oDataStorage.vWriteCacheFile(
										alCachedList, sDeviceID);
							}
						}
						vManageTabHeaderVisibility(true);

					}
					vManageRestorePanel();
					vManageSelectStorage();
					break;
				case XMLParsingError:
					retryCount++;
					if (retryCount < 3) {
						hUpdateGUI.sendEmptyMessage(2);
					}
					break;
				}
				} catch (Exception e) {
				} finally  {
					tempList = null;
				}
				vManageDialogeVisibility(false, false, false);
			}
		}
		
		/**
		 * Also aborts the listing manager's request in flight, not just the task's state.
		 */
		@Override
		public void cancel() {
			super.cancel();
			if(oFileListingManager != null){
				oFileListingManager.vCancelRequest();
			}
		}
    }
    
    /**
     * Drops an item when its base64 path with first slash plus "@" and its modified time is in the
     * stored deleted files, or when its plain path plus "@" and its modified time is pending in
     * the multi-device delete list. An exception returns the items kept up to that point.
     */
    private ArrayList<FileInfo> alFilterDeleteditems(
			ArrayList<FileInfo> alServerlist) {
		ArrayList<FileInfo> alResult = new ArrayList<FileInfo>();
		try {
			ArrayList<String> alDeleteFiles = mContext.oDataStorage
					.alGetDeletedFiles();
			for (FileInfo ofileInfo : alServerlist) {
				if (alDeleteFiles.contains(ofileInfo
						.getFilePathBase64WithFirstSlash()
						+ "@" + ofileInfo.getLastDateModified())
						|| bfileExistsOnMultipleDeviceDelete(ofileInfo
								.getFilePath()
								+ "@"
								+ ofileInfo.getLastDateModified())) {
					Log.d("cloudGallery",
							"File exists on pending delete  ... skip it ");
				} else {
					alResult.add(ofileInfo);
				}
			}
		} catch (Exception e) {

		}
		return alResult;
	}
    
    /**
     * A case-insensitive linear scan of the current device's entries; it returns false when the
     * map is null or has no entry for this device.
     */
    private boolean bfileExistsOnMultipleDeviceDelete(String sFile) {
		if (alMultipleDeviceDeleteList != null && alMultipleDeviceDeleteList.containsKey(sDeviceID)) {
			boolean bFileExists = false;
			ArrayList<FileInfo> alfileInfo = null;
			alfileInfo = (ArrayList<FileInfo>) alMultipleDeviceDeleteList.get(sDeviceID);
			for (int i = 0; i < alfileInfo.size(); i++) {
				FileInfo ofileInfo = alfileInfo.get(i);
				String path = ofileInfo.getFilePath() + "@"
						+ ofileInfo.getLastDateModified();
				if (path.equalsIgnoreCase(sFile)) {
					bFileExists = true;
					break;
				}
			}
			return bFileExists;
		} else
			return false;

	}
    
	/**
	 * Sorts in place with FileInfo.DATE_ORDER, so callers must pass a list they own.
	 */
	private void vSortDataSource(List<FileInfo> list) {
		Collections.sort(list, FileInfo.DATE_ORDER);
	}
	
	/**
	 * Returns a copy so callers can change it without touching the cache, and null on a miss,
	 * which is not the same as a cached empty list.
	 */
	private ArrayList<FileInfo> getFromCache(String sLevelID){
		synchronized (oCacheLock) {
			ArrayList<FileInfo> list = alCachedList.get(sLevelID);
			return list == null ? null : new ArrayList<FileInfo>(list);
		}
	}
	
	/**
	 * Takes no lock itself; the callers that write the cache to storage hold oCacheLock around it.
	 */
	private void setInCache(String sLevelID, ArrayList<FileInfo> list){
		alCachedList.put(sLevelID, list);
	}
	
	/**
	 * With showData false it only shows the button with the count of new items. With true it
	 * rebuilds the grid with both lists and keeps the view's distance from the end: old count 100,
	 * first visible 40 and new count 110 give 110 - 60 + 1 = 51.
	 */
	@SuppressWarnings("deprecation")
	private void handleNewData(boolean showData){
			if(!alRestoreList2.isEmpty()){
				if(!showData){
					btnNewItem.setVisibility(View.VISIBLE);
					btnNewItem.bringToFront();
					btnNewItem.setText(getString(R.string.new_item_toast, alRestoreList2.size()));
				} else {
					int totalCount = stickyGridView.getAdapter().getCount();
					int xPos = stickyGridView.getFirstVisiblePosition();
					gridAdapter = new FileIconGridAdapter(mContext, alRestoreList1, alRestoreList2,
							alSelected, sDeviceID, enableMutiselect, gridCellSize);
					stickyGridView.setAdapter(gridAdapter);
					int CurCount = stickyGridView.getAdapter().getCount();
					final int CurPos = (CurCount-(totalCount-xPos))+1;
					stickyGridView.setSelection(CurPos);
					stickyGridView.post(new Runnable() {
						
						@Override
						public void run() {
							// After a jump to the kept position, a target under 30 scrolls
							// smoothly to the top and a larger one jumps there; the button is
							// hidden either way.
							if(CurPos < 30){
								stickyGridView.smoothScrollToPosition(0);
							} else {
								stickyGridView.setSelection(0);
							}
							btnNewItem.setVisibility(View.GONE);
						}
					});
					vManageRestorePanel();
				}
			}
	}
	
	/**
	 * Lists the current photo level live again and writes the whole result into the cache. It
	 * keeps only entries not already shown, filters and sorts them, and offers them as new items
	 * through alRestoreList2.
	 */
	private class InternalPhotoThread extends CustomAsyncTask {

		private ArrayList<FileInfo> tempList;
		private HashMap<String, FileInfo> tempMap;
		private FileListingManager oFileListingManager2;

		/**
		 * Hides the new-item button and starts the refresh spin, which onPostExecute stops.
		 */
		@Override
		protected void onPreExecute() {
			try {
				btnNewItem.setVisibility(View.GONE);
				startRefreshAnim();
			} catch (Exception e) {
				oG9Log.Log("RestoreOrdinaryFrag : onPreExecute : Exception = "+ mContext.oUtility.getErrorMessage(getClass(), e));
			}
		}

		/**
		 * Entries are removed from tempMap when their key equals a shown item's
		 * getFilePathBase64(), so the remaining values are the new items; cancels are checked
		 * between each step.
		 */
		@Override
		protected void doInBackground() {
			if(!isCanceled()){
				try {
					
					oFileListingManager2 = new FileListingManager(mContext.getApplicationContext());
					oFileListingManager2.mDeviceID = sDeviceID;
					oFileListingManager2.sFilePath = sLevelID;
					oFileListingManager2.enumListingFileType = Enumeration.ListingFileType.ListByLevel;
					oFileListingManager2.bGetLatestVersion = false;
					oFileListingManager2.sNextMarker = null;

					tempMap = oFileListingManager2.arMapListFiles(MatcherUtil.isPhotoPathNotRoot(sLevelID), false);

					if(isCanceled()){
						tempMap = null;
					} else if( oFileListingManager2.enumListingFileError == Enumeration.ListingFileError.Success){
						tempList = new ArrayList<FileInfo>(tempMap.values());
						
						if(isCanceled()){
							tempMap = null;
							tempList = null;
						} else {
							synchronized (oCacheLock) {
								setInCache(sLevelID, new ArrayList<FileInfo>(tempList));
								mContext.oDataStorage.vWriteCacheFile(alCachedList, sDeviceID);
							}
							
							tempList = new ArrayList<FileInfo>();
							
							for (int i = 0; i < alRestoreList1.size() && !isCanceled(); i++){
								FileInfo oFileInfo = alRestoreList1.get(i);
								
								if(tempMap.get(oFileInfo.getFilePathBase64()) != null){
									tempMap.remove(oFileInfo.getFilePathBase64());
								}
							}
							
							if(!isCanceled()){
								tempList.addAll(tempMap.values());
								tempList = alFilterDeleteditems(tempList);
								vSortDataSource(tempList);
							}
							
							tempMap = null;
						}
					}
				} catch (Exception e) {
					oG9Log.Log("RestoreOrdinaryFrag : getPhotos : Exception = "+ mContext.oUtility.getErrorMessage(getClass(), e));
				} 
			}
		}

		/**
		 * Only Success updates alRestoreList2, and the button appears only if that list is not
		 * empty; the finally block drops the temporary collections.
		 */
		@Override
		protected void onPostExecute() {
			try {
				if(!isCanceled()){
					clearRefreshAnim();
					switch (oFileListingManager2.enumListingFileError) {
					case Success:
						alRestoreList2 = new ArrayList<FileInfo>(tempList);
						tempList = null;
						if(!((BaseFragmentActivity) mContext).oUtility.isNullOrEmpty(alRestoreList2)){
							handleNewData(false);
						}
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
				oG9Log.Log("RestoreOrdinaryFrag : onPostExecute : Exception = "+ mContext.oUtility.getErrorMessage(getClass(), e));
			} finally {
				tempList = null;
				tempMap = null;
			}
		}

		/**
		 * Also aborts the listing request this thread started.
		 */
		@Override
		public void cancel() {
			super.cancel();
			if (oFileListingManager2 != null) {
				oFileListingManager2.vCancelRequest();
			}
		}
	}
	
	/**
	 * Deletes the temporary /myapps file and fetches the apps database of the selected device.
	 */

	private void vGetAppsDatabase(){
		// Exceptions are ignored and leave bGetAppsDatabase set, so the next RETRIVE tries the
		// fetch again.
		try{
			File file = new File(mContext.getExternalFilesDir(null) + "/myapps");
			
			if(file.exists()){
				file.delete();
			}
			
			boolean success = mContext.oDataStorage.vGetAppsDatabaseLink(sDeviceID, "myapps.db");
			
			if(success){
				bGetAppsDatabase = false;
			}
		} catch (Exception e){
			
		}
	}
	
	/**
	 * The multi-select button shows only with the grid. A non-empty selection marks the button as
	 * enabled, and an empty one goes through the clearing branch.
	 */
	private void manageGridView(boolean enableGridView){
		if(enableGridView){
			btnMutliSelect.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			stickyGridView.setVisibility(View.VISIBLE);
		} else {
			btnMutliSelect.setVisibility(View.GONE);
			stickyGridView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		
		changeMultiSelectBtnBG( !(alSelected.isEmpty()) ? true : false );
	}

	/**
	 * Forwards the request to the first RestoreTabsFrag found among the activity's fragments; if
	 * there is none, nothing happens.
	 */
	private void vManageTabHeaderVisibility(boolean show){
		List<Fragment> list = mContext.FM.getFragments();
		for (Fragment fragment : list) {
			if(fragment != null && (fragment instanceof RestoreTabsFrag)){
				((RestoreTabsFrag)fragment).vManageTabHeaderVisibility(show);
				break;
			}
		}
	}
	
	/**
	 * A rotation changes the grid width, so the cell size is computed again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		handleGridViewLayout();
	}
	
	/**
	 * The listener waits for a non-zero measured width, removes itself so it runs once, then
	 * schedules the cell size computation 100 ms later.
	 */
	private void handleGridViewLayout(){
		ViewTreeObserver vto = stickyGridView.getViewTreeObserver(); 
		if(vto.isAlive()){
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
				@Override 
				public void onGlobalLayout() { 
						int width = stickyGridView.getMeasuredWidth();
						if(width != 0){
				            if(stickyGridView.getViewTreeObserver() != null) { 
				            	stickyGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
				            }
				            handleGridViewLayout(100);
						}
				} 
			});
		}
	}
	
	/**
	 * Stores the cell size from the grid's measured width and tells the grid adapter, if one
	 * exists, to redraw its cells.
	 */
	private void handleGridViewLayout(int time){
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				gridCellSize.set(((BaseFragmentActivity) mContext).oUtility.handleGridViewLayout(stickyGridView.getMeasuredWidth(), 0, stickyGridView));
				if(gridAdapter != null){
					gridAdapter.notifyDataSetChanged();
				}
			}
		}, time);
	}
	
	/**
	 * Replaces the cache with an empty map and writes that empty map for the given device;
	 * exceptions are ignored.
	 */
	private void emptyCacheList(String sDeviceID){
		try{
			synchronized (oCacheLock) {
				alCachedList = new HashMap<String, ArrayList<FileInfo>>();
				mContext.oDataStorage.vWriteCacheFile(alCachedList, sDeviceID);
			}
		} catch(Exception e){
			
		}
	}
	
	public AdapterView<?> getAdpterView(){
		return stickyGridView;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnMutliSelect:
			handleMutliSelect(enableMutiselect.get() ? false : true);
			break;
		case R.id.btnRefresh:
			vTabToRefresh();
			break;
		case R.id.btnRestore:
			vRestoreSelected();
			break;
		case R.id.btnNewItem:
			handleNewData(true);
			break;
		}
	}
	
	/**
	 * Turning multi-select off also clears alSelected through changeMultiSelectBtnBG before the
	 * restore button is updated, so the button ends up disabled; the visible cell borders are then
	 * redrawn with nothing marked.
	 */
	private void handleMutliSelect(boolean enable){
		try{
			enableMutiselect.set(enable);
			changeMultiSelectBtnBG(enable);
			if(!enable){
				vManageRestorePanel();
			}
			handleCellBorder(enable);
		} catch(Exception e){
			
		}
	}
	
	/**
	 * Only cells on screen are changed; cells bound later take their state from the adapter.
	 */
	private void handleCellBorder(boolean enable){
		for(int i=0; i<stickyGridView.getChildCount(); i++){
			View flBorder =  stickyGridView.getChildAt(i).findViewById(R.id.flBorder);
			((BaseFragmentActivity) mContext).oUtility.vhandleCellBorder(flBorder, enable, false);
		}
	}
	
	/**
	 * The button's tag records the enabled state, and turning it off also empties the selection.
	 */
	private void changeMultiSelectBtnBG(boolean enable){
		if(enable){
			btnMutliSelect.setTag("enabled");
		} else {
			btnMutliSelect.setTag(null);
			
			if(alSelected != null) {
				alSelected.clear();
			}
		}
	}
	
	/**
	 * The background is cleared while the rotation runs; clearRefreshAnim puts the selector back.
	 */
	private void startRefreshAnim(){
		btnRefresh.setBackgroundResource(R.color.Transparent);
		btnRefresh.startAnimation(anim);
	}
	
	private void clearRefreshAnim(){
		btnRefresh.setBackgroundResource(R.drawable.button_selector);
		btnRefresh.clearAnimation();
	}
	
	/**
	 * Ignored while the sliding menu is open. At the device list it clears this fragment's and
	 * RestoreAppsFrag's selections and finishes the activity. Deeper, it pops one level and
	 * reloads it without resetting the cache, and vResetDevice drops the device when that reaches
	 * "".
	 */
	@Override
	public void onBackPressed() {
		if(!GSUtilities.bIsSlidingMenuOpened(mContext)){
			vStartTimeBoxService();
			if(sLevelID.equals("")){
				bRequestResetCheckedData = true;
				RestoreAppsFrag.bPreventRefresh = false;
				alSelected.clear();
				RestoreAppsFrag.hmCheckedApps = new HashMap<String, FileInfo>();
				mContext.finish();
			} else {
				alSelected.clear();
				vManageRestorePanel();
				
				// go one level up
				alLevelID.remove(alLevelID.size() - 1);
				sLevelID = alLevelID.get(alLevelID.size() - 1);
				vResetDevice();
				
				initBrowseFiletask(Enumeration.BrowseRequestType.RETRIVE, false, false, false);
			}
		}
	}
	
	/**
	 * Only at the root: it forgets the device and its cache, so the next RETRIVE shows the device
	 * list.
	 */
	public void vResetDevice(){
		if(sLevelID.equals("")){
			alCachedList = new HashMap<String, ArrayList<FileInfo>>();
			sDeviceID = "";
			RestoreAppsFrag.bPreventRefresh = false;
		}
	}
	
	/**
	 * Both background jobs are cancelled before the instance is released.
	 */
	@Override
	public void onDestroy() {
		cancelInternalPhotoThread();
		cancelBrowseFile();
		_instance = null;
		super.onDestroy();
	}
	
	/**
	 * Called from both onPause and doOnStop; it clears the memory cache and dismisses any loading
	 * dialog.
	 */
	private void handleOnPause(){
		((BaseFragmentActivity) mContext).oUtility.clearMemoryCache();
		vManageDialogeVisibility(false, false, false);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		handleOnPause();
	}
	
	@Override
	public void doOnStop(){
		super.doOnStop();
		handleOnPause();
	}
	
	//---------------------------------callback response-----------------------
	@Override
	public void updateView(Bundle extra) {
		// Host callbacks run the resume decision chain again.
		handleOnResume();
	}
	
	/**
	 * The package name comes from the view's btnCheckApp tag. The store details page opens through
	 * a market URI, or through the store's web page when that throws, and clearing bPreventRefresh
	 * lets the next resume list the level again.
	 */
	public void vInstallOrCheckApp(View v){
		Button button = (Button)v;
		String pkgName = (String) v.getTag(R.id.btnCheckApp);
		
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				intent.setData(Uri.parse("market://details?id=" + pkgName));
				startActivity(intent);
			} catch (Exception e) {
				intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + pkgName));
				startActivity(intent);
	
			}
		bPreventRefresh = false;
	}
	
	/**
	 * Shows the smart apps instructions dialog when WhatsApp is installed, unless the user opted out.
	 * */
	
	private void showSmartAppsInstructionDialog(){
		// Pressing OK saves the checkbox state, so a checked box stops the dialog from appearing
		// again.
		if(GSUtilities.isPackageInstalled(mContext, "com.whatsapp") && !((BaseFragmentActivity) mContext).oSharedPreferences.GetBooleanPreferences("DontShowSmartAppsInstructionsDialog", false)){
			CustomDialog dialog = new CustomDialog(mContext);
			dialog.setIcon(android.R.drawable.ic_dialog_info);
			dialog.setTitle(R.string.SmartAppsInstruction_dialog_Title);
			
			View view = mContext.getLayoutInflater().inflate(R.layout.dialog_smartapps_instructions, null);
			final CheckBox chkSmartAppsDialog_DontShow = (CheckBox) view.findViewById(R.id.chkSmartAppsDialog_DontShow);
			
			dialog.setContentView(view);
			dialog.setPositiveButton(R.string.general_OK, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((BaseFragmentActivity) mContext).oSharedPreferences.SetBooleanPreferences("DontShowSmartAppsInstructionsDialog", chkSmartAppsDialog_DontShow.isChecked());
				}
			});
			dialog.show();
		}
	}
	
	/**
	 * Request 1002 comes from the uninstall prompt: the restore runs again only once com.whatsapp
	 * is gone, otherwise the result is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
			case 1002:
				if(!GSUtilities.isPackageInstalled(mContext, "com.whatsapp")){
					vRestoreSelected();
				}
				break;
		}
	}
	
}
