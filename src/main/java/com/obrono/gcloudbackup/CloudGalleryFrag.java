/*
 * Runs a cloud photo browser inside a fragment: a sticky-header grid of the folders and photos
 * stored for one device at one level path, with its own action bar, an error panel and a
 * transparent busy overlay. GetPhotoTask loads a level, either from the per-level cache or through
 * FileListingManager, drops files pending deletion, sorts by date and fills alRestoreList1. After
 * a cache hit, InternalPhotoThread lists the level again and offers the extra items as
 * alRestoreList2 behind the new-items button. Opening a folder pushes its level id onto alLevelID
 * and back pops it; the stack and device are saved to shared preferences so the next start resumes
 * there. Multi-select runs through an ActionMode whose restore action hands the selection to
 * DownloadActivity and whose delete action queues files for a long-lived worker thread that waits
 * on oNotifyobject.
 */
package com.obrono.gcloudbackup;

import android.accounts.NetworkErrorException;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import com.gallavio.storage.CustomExceptions;
import com.obrono.Adapter.DevicesAdapter2;
import com.obrono.Adapter.FileIconGridAdapter;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.CustomDialog;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import com.obrono.Managers.DeleteFilesManager;
import com.obrono.Managers.FileListingManager;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.Enumeration.BrowseRequestType;
import com.obrono.Utility.Enumeration.ListingFileError;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import com.obrono.Utility.MatcherUtil;
/**
 * Serves as its own click, item-click and long-click listener: onClick dispatches on the view id,
 * and item clicks either open a folder, toggle a selection or open the image viewer depending on
 * the multi-select flag.
 */
public class CloudGalleryFrag extends BaseFragment implements OnItemClickListener, OnItemLongClickListener, OnClickListener
{


	/**
	 * Drives the contextual selection bar. Its menu is rebuilt from alSelected on every
	 * invalidate, and destroying it clears the whole selection.
	 */
	private final class ActionModeCallback implements ActionMode.Callback
	{

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu)
		{
			if (!mContext.AB.isShowing())
			{
				mContext.showActionbar();
			}
			// Icons are loaded on the first action mode and kept in fields, so later
			// onPrepareActionMode calls reuse them.
			if(drRestore == null || drDelete == null){
				drRestore = ((DashboardContainerActivity) mContext).oUtility.getImageDrawable(R.raw.cloud_gallery_restore);
				drDelete = ((DashboardContainerActivity) mContext).oUtility.getImageDrawable(R.raw.cloud_gallery_delete);
			}
			mode.getMenuInflater().inflate(R.menu.gallery_actionbar_selection, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu)
		{
			final int size = alSelected.size();
			mode.setTitle(getString(R.string.xItemSelected, size));

			// onPrepareActionMode runs on every invalidate, so both items are removed before being
			// added back, or each selection change would add another copy. Delete is offered only
			// when no selected entry is a folder; a selection holding a folder offers restore
			// alone; an empty selection leaves the menu empty.
			menu.removeItem(R.id.menu_delete);
			menu.removeItem(R.id.menu_restore);
			if (size > 0 && !folderExist(alSelected))
			{
				menu.add(0, R.id.menu_delete, 0, R.string.general_delete).setIcon(drDelete);
				menu.add(0, R.id.menu_restore, 0, R.string.general_restore).setIcon(drRestore);
			}
			else if (size > 0)
			{
				menu.add(0, R.id.menu_restore, 0, R.string.general_restore).setIcon(drRestore);
			}

			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item)
		{
			boolean handled = false;
			// While the sliding menu is open a tap only closes it, and the action is reported as
			// not handled.
			if (!mContext.toggleSlidingMenuIfShowing())
			{
				switch (item.getItemId())
				{
					case R.id.menu_delete:
						vHandleDeleteButton();
						handled = true;
						break;

					case R.id.menu_restore:
						vRestoreSelected();
						handled = true;
						break;
					default:
						break;
				}
			}
			return handled;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode)
		{
			try
			{
				// Every path that finishes the action mode (onClick, download, delete, stop,
				// pause) ends here and empties alSelected, which is why the restore and delete
				// paths copy the selection before calling finish.
				alSelected.clear();
				alSelectedIndecies.clear();
				handleMutliSelect(false);
				actionMode = null;
				if (mContext.bIsTablet && mContext.AB.isShowing())
				{
					// Remove action bar on tablets
					mContext.hideActionbar();
				}

			}
			catch (Exception e)
			{
				if (oG9Log != null)
				{
					oG9Log.Log(this.getClass().getSimpleName() + " : onDestroyActionMode : Exception= " + e.toString());
				}
			}
		}
	}


	/**
	 * Re-fetches the current level after GetPhotoTask showed it from cache. It stores the fresh
	 * listing in the cache and the cache file, then keeps only the items not already in
	 * alRestoreList1 as new items.
	 */
	private class InternalPhotoThread extends CustomAsyncTask{

		private FileListingManager oFileListingManager2;
		/**
		 * Keyed by each file's base64 path, which is what lets the loop below drop entries already
		 * on screen.
		 */
		private HashMap<String, FileInfo> tempMap = new HashMap<String, FileInfo>();
		private ArrayList<FileInfo> tempList = new ArrayList<FileInfo>();
		@Override
		protected void onPreExecute() {
			try{
				btnNewItem.setVisibility(View.GONE);
				startRefreshAnim();
			}catch(Exception e){
				oG9Log.Log(this.getClass().getSimpleName()+" : onPreExecute : Exception = " + ((DashboardContainerActivity) mContext).oUtility.getErrorMessage(this.getClass(), e));
			}
		}

		@Override
		protected void doInBackground() {
			if(!isCanceled()){
				try{
					oFileListingManager2 = new FileListingManager(mContext);
					oFileListingManager2.bRequestPhotos = true;
					oFileListingManager2.mDeviceID = sDeviceID;
					oFileListingManager2.sFilePath = sLevelID;
					oFileListingManager2.enumListingFileType = Enumeration.ListingFileType.ListByLevel;
					oFileListingManager2.bGetLatestVersion = false;
					oFileListingManager2.sNextMarker = null;
					// Same listing settings as GetPhotoTask uses for a level, so the cached and
					// fresh lists describe the same request.
					tempMap = oFileListingManager2.arMapListFiles(MatcherUtil.isPhotoPathNotRoot(sLevelID));


					// isCanceled is checked after each slow step; a cancelled run nulls its
					// buffers, and onPostExecute also checks isCanceled, so nothing is published.
					if(isCanceled())
					{
						tempMap = null;
					}
					else if (oFileListingManager2.enumListingFileError == ListingFileError.Success)
					{
						// The complete fresh listing, before displayed items are removed, becomes
						// the new cache entry for this level, and a copy of the whole cache is
						// written for sDeviceID.
						tempList = new ArrayList<FileInfo>(tempMap.values());
						if (isCanceled())
						{
							tempMap = null;
							tempList = null;
						}
						else
						{
							//caching
							setInCache(sLevelID, new ArrayList<FileInfo>(tempList));
							mContext.oDataStorage.vWriteCacheFile(copyCache(), sDeviceID);
							//caching

							tempList = new ArrayList<FileInfo>();
							// Example: the grid shows A and B and the server returns A, B and C;
							// removing A and B from tempMap leaves C, which after filtering and
							// sorting becomes alRestoreList2.
							for (int i = 0; i < alRestoreList1.size() && !isCanceled(); i++)
							{
								FileInfo oFileInfo = alRestoreList1.get(i);
								if (tempMap.get(oFileInfo.getFilePathBase64()) != null)
									tempMap.remove(oFileInfo.getFilePathBase64());
							}
							if (!isCanceled())
							{
								tempList.addAll(tempMap.values());
								// filter deleted items
								tempList = alFilterDeleteditems(tempList);

								vSortDataSource(tempList);
							}
							tempMap = null;

						}
					}
				}
				catch(Exception e)
				{
					oG9Log.Log(this.getClass().getSimpleName()+" : getPhotos : Exception = " + ((DashboardContainerActivity) mContext).oUtility.getErrorMessage(this.getClass(), e));
				}
			}
		}

		@Override
		protected void onPostExecute() {
			try{
				if(!isCanceled()){
					clearRefreshAnim();
					// Only Success publishes; any other result leaves the cached list on screen
					// and the new-items button hidden.
					switch(oFileListingManager2.enumListingFileError)
					{
						case Success:{
							alRestoreList2 = new ArrayList<FileInfo> (tempList);
							tempList = null;
							// Passing false only shows the button with the count of new items; the
							// grid changes when the user taps it.
							if(!((DashboardContainerActivity) mContext).oUtility.isNullOrEmpty(alRestoreList2)){
								handleNewData(false);
							}
						}
						break;
						default:{

						}
						break;

					}
				}
			}catch(Exception e){
				oG9Log.Log(this.getClass().getSimpleName()+" : onPostExecute : Exception = " + ((DashboardContainerActivity) mContext).oUtility.getErrorMessage(this.getClass(), e));
			}finally{
				tempList = null;
				tempMap = null;
			}
		}
		/**
		 * The manager is created in doInBackground, so it may still be null if cancel comes first;
		 * otherwise its pending request is aborted too.
		 */
		@Override
		public void cancel(){
			super.cancel();
			if(oFileListingManager2!=null){
				oFileListingManager2.vCancelRequest();
			}
		}
	}
	/**
	 * Main loader for a level. bCheckPhotosExist first works out which storage roots hold photos
	 * and resets the stack to that root, bResetLevel tells a cancelled overlay to pop the level
	 * just pushed, and dialogCancalable decides whether back may cancel the overlay.
	 */
	private class GetPhotoTask extends CustomAsyncTask{

		private boolean bCheckPhotosExist;
		private boolean bFromCache;
		private boolean bResetLevel;
		private boolean dialogCancalable;
		private ArrayList<FileInfo> tempList;
		public GetPhotoTask(BrowseRequestType eType, boolean bCheckPhotosExist, boolean bResetLevel, boolean dialogCancalable){
			// eType is written to the fragment, not the task, so doInBackground and the
			// XMLParsingError retry read the fragment's latest value.
			_instance.eType = eType;
			bFromCache =  false;
			this.bCheckPhotosExist = bCheckPhotosExist;
			this.bResetLevel = bResetLevel;
			this.dialogCancalable = dialogCancalable;
			tempList = new ArrayList<FileInfo>();
		}
		@Override
		protected void onPreExecute(){
			try{
				// Starting a load stops any background re-fetch and drops the selection, since
				// both belong to the level being left.
				cancelInternalPhotoThread();
				alSelected.clear();
				alSelectedIndecies.clear();
				btnNewItem.setVisibility(View.GONE);
				// First loads (root check or restoring the saved location) use the Main overlay,
				// whose cancel can roll back a device switch; plain navigation uses the other
				// overlay, whose cancel can pop the pushed level.
				if(!bCheckPhotosExist && !bFromLastLocation){
					vManageDialogeVisibility(true , bResetLevel, dialogCancalable);
				}
				else{
					vManageDialogeVisibilityMain(true,bResetLevel, dialogCancalable);
				}

				if(enableMutiselect.get()){
					handleMutliSelect(false);
				}
			}catch(Exception e){
				oG9Log.Log(this.getClass().getSimpleName()+" : onPreExecute : Exception = " + ((DashboardContainerActivity) mContext).oUtility.getErrorMessage(this.getClass(), e));
			}
		}
		@Override
		protected void doInBackground(){
			try{
				oFileListingManager = new FileListingManager(mContext);
				// Preset to NotBackedUp, the result onPostExecute sees when no later listing
				// replaces this manager or its result.
				oFileListingManager.enumListingFileError = ListingFileError.NotBackedUp;
				oFileListingManager.bRequestPhotos = true;

				if(alDeviceList.isEmpty()){
					loadDevicesSilently();
				}

				// A NetworkErrorException from the root check ends the task at once with
				// NotConnected.
				if (bCheckPhotosExist){
					((DashboardContainerActivity) mContext).oUtility.clearMemoryCache();
					try {
						initCheckingPhotosExist();
					}
					catch (NetworkErrorException e)
					{
						oFileListingManager.enumListingFileError = ListingFileError.NotConnected;
						return;
					}
				}

				//if activity just started
				if(bFromLastLocation || bCheckPhotosExist){
					// The cache file is read back into memory only when the root is being resolved
					// (first start, device switch, refresh at root) or the saved location is
					// restored; other loads keep the in-memory map.
					alCachedList = mContext.oDataStorage.vReadCacheFile(sDeviceID);
				}


				if(!enumPhotosSources.equals(Enumeration.PhotosSources.NoPhotos) && !isCanceled())
				{
					switch(eType)
					{
						case RETRIVE:{					

							// A cache hit is used as it is and flagged bFromCache, so
							// onPostExecute starts InternalPhotoThread to bring it up to date.
							ArrayList<FileInfo> alCached = getFromCache(sLevelID);
							if(alCached != null)
							{

								tempList = alCached;
								oFileListingManager.enumListingFileError = ListingFileError.Success;
								bFromCache = true;
							}
							else
							{
								oFileListingManager.mDeviceID = sDeviceID;
								oFileListingManager.sFilePath = sLevelID;
								oFileListingManager.enumListingFileType = Enumeration.ListingFileType.ListByLevel;
								oFileListingManager.bGetLatestVersion = false;
								oFileListingManager.sNextMarker = null;
								tempList = oFileListingManager.arListFiles(MatcherUtil.isPhotoPathNotRoot(sLevelID));
								if(isCanceled())
								{
									tempList = null;
									// Leaves the switch with a null list; onPostExecute ignores it
									// because isCanceled is true.
									break;
								}
							}
							if(oFileListingManager.enumListingFileError == ListingFileError.Success)
								tempList = alFilterDeleteditems(tempList);

							vSortDataSource(tempList);
						}
						break;
						// Refresh always asks the server and skips the cache; onPostExecute then
						// writes the fresh list back to the cache.
						case Refresh:{
							oFileListingManager.mDeviceID = sDeviceID;
							oFileListingManager.sFilePath = sLevelID;
							oFileListingManager.enumListingFileType = Enumeration.ListingFileType.ListByLevel;
							oFileListingManager.bGetLatestVersion = false;
							oFileListingManager.sNextMarker = null;
							tempList = oFileListingManager.arListFiles(MatcherUtil.isPhotoPathNotRoot(sLevelID));
							if(isCanceled())
								tempList = null;
							else
							{
								if(oFileListingManager.enumListingFileError == ListingFileError.Success)
									tempList = alFilterDeleteditems(tempList);

								vSortDataSource(tempList);
							}
						}
						break;
						default:
						break;
					}					
				}
			}catch(Exception e){
				oG9Log.Log(this.getClass().getSimpleName()+" : getPhotos : Exception = " + ((DashboardContainerActivity) mContext).oUtility.getErrorMessage(this.getClass(), e));
			}
		}

		@Override
		protected void onPostExecute(){
			try{
				if(!isCanceled())
				{
					// Records device, level, source and level stack as the rollback point that
					// CancelMainTransparentDialog restores if a later device switch is cancelled.
					sDeviceIdTemp = sDeviceID;
					sLevelIdTemp = sLevelID;
					enumPhotosSourcesTemp = enumPhotosSources;
					alLevelIdTemp = new ArrayList<String>(alLevelID);

					switch(oFileListingManager.enumListingFileError){
						case Success:{
							menuHome.setText(GetPathName(sLevelID));
							retryCount = 0;

							alRestoreList2 = new ArrayList<FileInfo>();
							// A new load replaces the shown list and empties the new-items list,
							// so new items found for a previous level do not carry over.
							alRestoreList1 = new ArrayList<FileInfo>(tempList);
							tempList = null;
							vSaveLastLocation();
							if(alRestoreList1.isEmpty()){
								clearRefreshAnim();
								initNoBackedUpView();
							}
							else
							{
								initRestoreView();
								setAdapter(0);
								vManageRestorePanel();

								// After a cache hit the data is refreshed in the background; after
								// a server listing the cache is updated instead.
								if(bFromCache)
								{
									initInternalPhotoTask();
								}
								else
								{
									setInCache(sLevelID, new ArrayList<FileInfo>(alRestoreList1));
									// The cache is copied under its lock on the UI thread and the
									// file is written from a plain thread, so the UI does not wait
									// for the write.
									final HashMap<String, ArrayList<FileInfo>> cacheCopy = copyCache();
									final String sCacheDeviceID = sDeviceID;
									new Thread(new Runnable()
									{
										@Override
										public void run()
										{
											mContext.oDataStorage.vWriteCacheFile(cacheCopy, sCacheDeviceID);
										}
									}).start();
								}
							}
						}break;						
						case NotConnected:
						{
							menuHome.setText(GetPathName(sLevelID));
							initNoConnectionView();
							break;
						}
						case NotAuthorized:
						case NotLatestDevice:{
							handleNotAuthorizedUser();
						}break;
						// Retries the same request. retryCount is reset only on Success, so with
						// the limit of 3 the first call and two retries run before the
						// no-connection view is shown.
						case XMLParsingError:
							retryCount++;
							if(retryCount<3){
								initPhotoTask(eType,false,false,dialogCancalable);
							}
							else{
								initNoConnectionView();
							}
							break; 
						case PendingMigration:
							initPendingMigrationView();
							break;
						// Saves the location and then falls through to the default branch, which
						// shows the not-backed-up view.
						case NotBackedUp:
							vSaveLastLocation();
						default:
						{
							menuHome.setText(GetPathName(sLevelID));
							initNoBackedUpView();
						}
						break;
					}
					// After a cache hit the spinner is left running; InternalPhotoThread restarts
					// it and clears it when its own result arrives.
					if(!bFromCache)
					{
						clearRefreshAnim();
					}

					if(!bCheckPhotosExist && !bFromLastLocation){
						vManageDialogeVisibility(false,false,false);
					}
					else{
						vManageDialogeVisibilityMain(false,false,false);
					}

					// Only the first load after start counts as restoring the saved location;
					// later loads use the plain overlay.
					bFromLastLocation = false;
				}
			}catch(Exception e){
				oG9Log.Log(this.getClass().getSimpleName()+" : onPostExecute : Exception = " + ((DashboardContainerActivity) mContext).oUtility.getErrorMessage(this.getClass(), e));
			}
			finally{
				tempList = null;
			}
		}
		@Override
		public void cancel(){
			super.cancel();
			if(oFileListingManager!=null){
				oFileListingManager.vCancelRequest();
			}
		}

	}

	/**
	 * Reusable runnable for delayed setAdapter retries; it stores the scroll position so a retry
	 * keeps the target.
	 */
	private class MyRunnable implements Runnable {
		int xPos = 0;
		public void setPos(int xPos) {
			this.xPos = xPos;
		}
		@Override
		public void run() {
			setAdapter(xPos);
		}
	}

	private TextView txtErroDescription;
	private ImageView ivErrorImage;
	private ImageButton menuRefresh,menuMutliSelect,menuDevices,menuSettings;
	private DashboardContainerActivity mContext;
	private CloudGalleryFrag _instance;
	private FileIconGridAdapter gridAdapter;
	private DevicesAdapter2 deviceAdapter;
	private GetPhotoTask oPhotoTask;
	private InternalPhotoThread oInternalPhotoThread;
	private G9Log oG9Log;
	private FileListingManager oFileListingManager;
	private FileInfo oFileInfo;
	private ActionMode actionMode;
	private RelativeLayout vParentView;
	private View contentView,errorView;
	private View ActionBarView;
	private TextView menuHome;
	private View vLine;
	/**
	 * Stack of visited level ids whose last entry is sLevelID; its size decides whether back goes
	 * up a level or leaves the screen.
	 */
	private ArrayList<String> alLevelID=new ArrayList<String>();
	private ArrayList<String> alLevelIdTemp = new ArrayList<String>();

	private Button btnNewItem;
	/**
	 * alRestoreList1 is the list GetPhotoTask loaded and alRestoreList2 the newer items
	 * InternalPhotoThread found; the grid adapter receives both.
	 */
	private ArrayList<FileInfo> alRestoreList1 = new ArrayList<FileInfo>();
	private ArrayList<FileInfo> alRestoreList2 = new ArrayList<FileInfo>();

	private StickyGridHeadersGridView stickyGridView;
	private Enumeration.BrowseRequestType eType;

	private CustomDialog devicesDialog;
	private ArrayList<DeviceInfo> alDeviceList = new ArrayList<DeviceInfo>();

	private String sDeviceID;
	private  String sDeviceIdTemp;
	/**
	 * Shared with DevicesAdapter2 so the dialog can mark the device currently picked.
	 */
	private AtomicReference<String> atomicDeviceId;

	private CustomDialog progressDialog;
	/**
	 * Per-level listing cache for the browsed device, keyed by level id. It is touched from
	 * background threads, so reads and writes go through getFromCache, setInCache and copyCache
	 * under oCacheLock.
	 */
	private HashMap<String, ArrayList< FileInfo>> alCachedList = new HashMap<String, ArrayList<FileInfo>>();
	private final Object oCacheLock = new Object();

	/**
	 * Selected files keyed by the utility's file tag; the same map is handed to the grid adapter.
	 */
	private HashMap<String,FileInfo> alSelected = new HashMap<String,FileInfo>();
	private HashMap<String,FileInfo> alSelectedtemp = new HashMap<String,FileInfo>();
	private AtomicBoolean enableMutiselect = new AtomicBoolean(false);
	private boolean bRefreshUI=false;
	private boolean bFirstRun=true;
	private boolean bFromLastLocation=false;
	private Handler handler;
	private Drawable drRestore,drDelete;

	private HashMap<String, G9File> mapUploadedFile;

	/**
	 * Matches decoded paths shaped like /<digit>/50/<rest>; initCheckingPhotosExist reads the
	 * digit to tell Internal (1) from External (2).
	 */
	private final String regex = "^/\\d/50/.+";
	/**
	 * Formatted with 1 or 2 to give a root level id, for example "1/50".
	 */
	private final String RootPath = "%s/50";
	private String sLevelID = "";
	private String sLevelIdTemp = "";
	/**
	 * Zero until the first layout pass measures the grid; setAdapter keeps waiting while it is
	 * zero.
	 */
	private AtomicInteger gridCellSize = new AtomicInteger(0);

	private CustomDialog transparentDialog;
	private View transparentView;
	/**
	 * The two Shown flags mark a cancellable overlay of each kind; IgnorCancel marks a
	 * non-cancellable one, during which back does nothing.
	 */
	private boolean IsTransparentDialogShown;
	private boolean IsMainTransparentDialogShown;
	private boolean IgnorCancel;
	private int retryCount = 0;

	/**
	 * 20 × 1,048,576 = 20,971,520 bytes; a selection whose sizes add up to this needs confirmation
	 * before restore.
	 */
	private final long MINIMUM_RESTORE_SIZE = 20 * 1048576;

	private Enumeration.PhotosSources enumPhotosSources = Enumeration.PhotosSources.NoPhotos;
	private Enumeration.PhotosSources enumPhotosSourcesTemp = Enumeration.PhotosSources.NoPhotos;

	private Animation	anim			= null;

	private MyRunnable runSetAdapter;

	public AdapterView<?> getAdpterView(){
		return stickyGridView;
	}

	private Thread	oDeleteThread = null;
	/**
	 * alDeleteSelectedtemp holds confirmed files not yet queued; alDeleteList is the worker's
	 * queue and is guarded by oNotifyobject, which also carries the wake-up;
	 * alMultipleDeviceDeleteList holds pending deletions per other device and is saved to its own
	 * cache file.
	 */
	private HashMap<String, FileInfo>	alDeleteSelectedtemp = new HashMap<String, FileInfo>();
	private Object	oNotifyobject = new Object();
	private ArrayList<FileInfo>	alSelectedIndecies = new ArrayList<FileInfo>();
	private String sCurrentDeviceID = "";
	private HashMap<String, ArrayList<FileInfo>>	alMultipleDeviceDeleteList	= new HashMap<String, ArrayList<FileInfo>>();
	ArrayList<FileInfo>								alDeleteList				= new ArrayList<FileInfo>();


	public CloudGalleryFrag()
	{
		// Empty constructor required for fragment subclasses
		runSetAdapter = new MyRunnable();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Logger, handler and rotation animation are created here, before onCreateView, since the
		// views and tasks built later use them.
		_instance = this;
		mContext = (DashboardContainerActivity) activity;
		oG9Log = new G9Log();
		oG9Log.PrepareLogSession(this.getClass());
		handler = new Handler();
		anim = AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.infinite_rotation);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Builds the layout in code: action bar on top, content and error panels both placed below
		// it, and the transparent overlay over everything; the init*View methods switch between
		// content and error.
		vParentView = new RelativeLayout(mContext);

		ActionBarView = inflater.inflate(R.layout.custom_actionbarlayout, vParentView, false);
		contentView = inflater.inflate(R.layout.cloud_gallery_layout, vParentView, false);
		errorView = inflater.inflate(R.layout.restore_empty_file_row, vParentView, false);

		transparentView = inflater.inflate(R.layout.transparent_bg, vParentView, false);
		transparentView.setVisibility(View.GONE);


		int height = getResources().getDimensionPixelSize(R.dimen.abs__action_bar_default_height);
		vParentView.addView(ActionBarView, LayoutParams.MATCH_PARENT, height);
		vParentView.addView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		vParentView.addView(errorView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		vParentView.addView(transparentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		LayoutParams params = (LayoutParams) contentView.getLayoutParams();
		// The BELOW rule relies on the inflated action bar layout carrying an id.
		params.addRule(RelativeLayout.BELOW, ActionBarView.getId());
		contentView.setLayoutParams(params);

		LayoutParams params1 = (LayoutParams) errorView.getLayoutParams();
		params1.addRule(RelativeLayout.BELOW, ActionBarView.getId());
		errorView.setLayoutParams(params1);


		contentView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);

		stickyGridView = (StickyGridHeadersGridView) contentView.findViewById(R.id.stickyGridView);
		btnNewItem = (Button)contentView.findViewById(R.id.btnNewItem);
		stickyGridView.setAreHeadersSticky(true);

		stickyGridView.setOnItemClickListener(this);
		stickyGridView.setOnItemLongClickListener(this);

		btnNewItem.setOnClickListener(this);
		btnNewItem.setVisibility(View.GONE);



		handleGridViewLayout();
		// VIEWS
		menuRefresh = (ImageButton) ActionBarView.findViewById(R.id.menu_refresh);
		menuMutliSelect = (ImageButton) ActionBarView.findViewById(R.id.menu_multi_select);
		menuDevices = (ImageButton) ActionBarView.findViewById(R.id.menu_Devices);
		menuSettings = (ImageButton) ActionBarView.findViewById(R.id.ivSettings);
		menuHome = (TextView) ActionBarView.findViewById(R.id.ABHome);
		vLine = (View) ActionBarView.findViewById(R.id.vLine);

		if(mContext.bIsTablet){
			menuSettings.setVisibility(View.GONE);
			vLine.setVisibility(View.GONE);
		}

		((DashboardContainerActivity) mContext).oUtility.setImageBitmap(menuDevices, R.raw.cloud_gallery_device);
		((DashboardContainerActivity) mContext).oUtility.setImageBitmap(menuRefresh, R.raw.refresh_normal);
		((DashboardContainerActivity) mContext).oUtility.setImageBitmap(menuMutliSelect, R.raw.cloud_gallery_multi_select);
		((DashboardContainerActivity) mContext).oUtility.setImageBitmap(menuSettings, R.raw.menu_slider_icon,20,-1);
		menuHome.setCompoundDrawablesWithIntrinsicBounds(((DashboardContainerActivity) mContext).oUtility.getImageDrawable(R.raw.left_arrow_small), null, null, null);


		menuRefresh.setOnClickListener(this);
		menuMutliSelect.setOnClickListener(this);
		menuDevices.setOnClickListener(this);
		menuSettings.setOnClickListener(this);
		menuHome.setOnClickListener(this);


		txtErroDescription = (TextView) errorView.findViewById(R.id.tvFileName);
		ivErrorImage = (ImageView) errorView.findViewById(R.id.ivErrIcon);
		// Tapping the error panel retries the load the same way the refresh button does.
		errorView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				vTabToRefresh();
			}
		});
		txtErroDescription.setSingleLine(false);

		return vParentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Initialize references
		handleOnCreate();

	}

	private void handleOnCreate()
	{
		// sDeviceIdTemp starts equal to sDeviceID, so an early cancel of the Main overlay is
		// treated as the same device.
		if(((DashboardContainerActivity) mContext).oUtility.isLoggedInUser(false)){
			((DashboardContainerActivity) mContext).oUtility.clearMemoryCache();
			sDeviceID = ((DashboardContainerActivity) mContext).oUtility.getDeviceID();
			sDeviceIdTemp = sDeviceID;
			mContext.oDataStorage.vOpenDBConnection();
		}
		else{
			vLogoutUserSession();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		handleOnResume();
	}
	/**
	 * Runs only while this fragment is page 0. After returning from DownloadActivity (bRefreshUI)
	 * it only clears multi-select; on the first visible resume it starts the first load and the
	 * delete worker, neither of which runs again.
	 */
	private void handleOnResume()
	{
		if (mContext.isCurrentFragment(0))
		{
			initActionBarView();

			if (bRefreshUI)
			{
				handleMutliSelect(false);
				bRefreshUI = false;
			}
			else if (bFirstRun)
			{
				bFirstRun = false;
				initFirstTask();
				vStartDeleteThread();

			}
		}
	}

	private void initActionBarView()
	{
	}

	private void initNoBackedUpView(){
		menuMutliSelect.setVisibility(View.GONE);
		contentView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		txtErroDescription.setText(getString(R.string.gallery_NotBackedupPhotos));
		((DashboardContainerActivity) mContext).oUtility.setImageBitmap(ivErrorImage, R.raw.not_backed_up,145,160);

	}
	private void initNoConnectionView(){
		menuMutliSelect.setVisibility(View.GONE);
		contentView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		txtErroDescription.setText(getString(R.string.restore_ConnectionLost));
		((DashboardContainerActivity) mContext).oUtility.setImageBitmap(ivErrorImage, R.raw.no_connection,145,160);
	}
	private void initPendingMigrationView(){
		menuMutliSelect.setVisibility(View.GONE);
		contentView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		txtErroDescription.setText(getString(R.string.restore_PendingMigrationMessageMessage));
		((DashboardContainerActivity) mContext).oUtility.setImageBitmap(ivErrorImage, R.raw.not_migration,145,160);
	}

	private void initRestoreView(){
		menuMutliSelect.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
	}

	/**
	 * Restores the last device and level stack from preferences. With a saved stack the top entry
	 * is loaded directly; setting a source other than NoPhotos lets doInBackground list it without
	 * the root check. With no saved stack the root is resolved first.
	 */
	private void initFirstTask()
	{
		ArrayList<String> alLevelID = ((DashboardContainerActivity) mContext).oSharedPreferences.GetStringArrayPreferences("GalleryLastLevels", new ArrayList<String>());
		sDeviceID = ((DashboardContainerActivity) mContext).oSharedPreferences.GetStringPreferences("GalleryLastDeviceID", sDeviceID);
		sDeviceIdTemp = sDeviceID;

		if (!alLevelID.isEmpty())
		{
			this.alLevelID = new ArrayList<String>(alLevelID);
			sLevelID = alLevelID.get(alLevelID.size() - 1);
			enumPhotosSources = Enumeration.PhotosSources.DBError;
			bFromLastLocation=true;
			initPhotoTask(Enumeration.BrowseRequestType.RETRIVE, false,false,true);
		}
		else
		{
			bFromLastLocation=false;			
			initPhotoTask(Enumeration.BrowseRequestType.RETRIVE,true,false,true);
		}
	}

	/**
	 * Only one GetPhotoTask runs at a time: the previous one is cancelled, with its network
	 * request, before the new one starts.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void initPhotoTask(BrowseRequestType eType, boolean bCheckPhotosExist,boolean bResetLevel, boolean dialogCancalable){

		cancelPhotoTask();
		oPhotoTask =  new GetPhotoTask(eType, bCheckPhotosExist,bResetLevel, dialogCancalable);
		oPhotoTask.start();
	}
	private void initInternalPhotoTask(){
		cancelInternalPhotoThread();
		oInternalPhotoThread = new InternalPhotoThread();
		oInternalPhotoThread.start();
	}

	/**
	 * Returns a copy so callers can filter and sort it without changing the cached list; null
	 * means the level was never cached.
	 */
	private ArrayList<FileInfo> getFromCache(String sLevelID){
		synchronized (oCacheLock){
			ArrayList<FileInfo> list = alCachedList.get(sLevelID);
			return list == null ? null : new ArrayList<FileInfo>(list);
		}
	}
	private void setInCache(String sLevelID, ArrayList<FileInfo> list){
		synchronized (oCacheLock){
			alCachedList.put(sLevelID,list);//populating cache
		}
	}
	/**
	 * Each list is copied as well, so the writer thread works on a snapshot that later cache
	 * changes cannot alter.
	 */
	private HashMap<String, ArrayList<FileInfo>> copyCache(){
		HashMap<String, ArrayList<FileInfo>> copy = new HashMap<String, ArrayList<FileInfo>>();
		synchronized (oCacheLock){
			for (String key : alCachedList.keySet()){
				ArrayList<FileInfo> list = alCachedList.get(key);
				copy.put(key, list == null ? null : new ArrayList<FileInfo>(list));
			}
		}
		return copy;
	}
	/**
	 * With showData false only the button with the count is shown. With true the grid is rebuilt
	 * with both lists, placed so the previously first visible item stays in view, then scrolled to
	 * the top and the button hidden.
	 */
	private void handleNewData(boolean showData){
		if(!alRestoreList2.isEmpty())
		{
			if(!showData)
			{
				btnNewItem.setVisibility(View.VISIBLE);
				btnNewItem.setText(getString(R.string.new_item_toast,alRestoreList2.size()));
			}
			else
			{

				int totalCount = stickyGridView.getAdapter().getCount();
				int FirstVisiblePostion = stickyGridView.getFirstVisiblePosition();

				setAdapter(0);

				final int CurCount = stickyGridView.getAdapter().getCount();
				// Example: count 100 with position 40 first visible; ten new items make the count
				// 110, so CurPos = 110 - (100 - 40) + 1 = 51. As 51 is not below 30 the post jumps
				// to 0 instead of smooth-scrolling.
				final int CurPos =  CurCount - (totalCount - FirstVisiblePostion) + 1;

				stickyGridView.setSelection(CurPos);
				stickyGridView.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(CurPos<30)
						{
							stickyGridView.smoothScrollToPosition(0);
						}
						else
						{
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
	 * Decides which storage roots hold photos, then resets the stack to the root. For this device
	 * it asks oDataStorage and, on DBError, scans the uploaded-files database instead; for any
	 * other device it starts from NoPhotos so handleRootLevelStatus probes the server.
	 */
	private void initCheckingPhotosExist() throws NetworkErrorException
	{
		synchronized (this)
		{
			if (sDeviceID.equals(((DashboardContainerActivity) mContext).oUtility.getDeviceID()))
			{
				enumPhotosSources = mContext.oDataStorage.enumGetPhotosSources();
				oG9Log.Log("CloudGalleryActivity : initCheckingPhotosExist : PhotosSource = " + enumPhotosSources.name());
				if (enumPhotosSources == Enumeration.PhotosSources.DBError)
				{
					enumPhotosSources = Enumeration.PhotosSources.NoPhotos;
					try
					{
						mapUploadedFile = mContext.oDataStorage.vReadDataBase();
					}
					catch (CustomExceptions e)
					{
						e.printStackTrace();
						mapUploadedFile = new HashMap<String, G9File>();
					}

					String path;
					Set<String> keys = mapUploadedFile.keySet();

					for (String key : keys)
					{
						// A cancelled load stops here, before handleRootLevelStatus changes the
						// stack.
						if(oPhotoTask.isCanceled())
							return;
						path = GSUtilities.sDecodeBase64(key);

						if (!path.matches(regex))
							continue;

						// Example: decoded "/1/50/dcim/a.jpg" matches and has '1' at index 1, so
						// the source becomes Internal; a later "/2/50/b.jpg" turns it into
						// Internal_External and ends the scan early.
						if (path.substring(1, 2).equals("1"))
						{
							if (enumPhotosSources != Enumeration.PhotosSources.External)
								enumPhotosSources = Enumeration.PhotosSources.Internal;
							else
							{
								enumPhotosSources = Enumeration.PhotosSources.Internal_External;
								break;
							}
						}
						else if (path.substring(1, 2).equals("2"))
						{
							if (enumPhotosSources != Enumeration.PhotosSources.Internal)
								enumPhotosSources = Enumeration.PhotosSources.External;
							else
							{
								enumPhotosSources = Enumeration.PhotosSources.Internal_External;
								break;
							}
						}
					}
					// The map is needed only for this scan; nothing else reads it.
					mapUploadedFile = null;
				}
			}
			else
			{
				enumPhotosSources = Enumeration.PhotosSources.NoPhotos;
			}
			handleRootLevelStatus();
		}
	}
	/**
	 * Clears the level stack; if no source is known yet, probes both roots on the server. One
	 * source pushes that root, such as "1/50"; both push "*", which GetPathName titles with the
	 * gallery name; none leaves the stack empty and the source NoPhotos, so doInBackground skips
	 * the listing.
	 */
	private void handleRootLevelStatus(){
		sLevelID = "";
		alLevelID.clear();
		if(enumPhotosSources == Enumeration.PhotosSources.NoPhotos)
		{
			boolean isInternalExist = isPathExist(String.format(RootPath, 1));
			if (oPhotoTask.isCanceled())
				return;
			boolean isExternalExist = isPathExist(String.format(RootPath, 2));
			if (oPhotoTask.isCanceled())
				return;

			oG9Log.Log("CloudGalleryActivity : handleRootLevelStatus : isInternalExist = " + isInternalExist + ", isExternalExist = " + isExternalExist);
			if (isInternalExist && isExternalExist)
			{
				enumPhotosSources = Enumeration.PhotosSources.Internal_External;
			}
			else if (isInternalExist)
			{
				enumPhotosSources = Enumeration.PhotosSources.Internal;
			}
			else if (isExternalExist)
			{
				enumPhotosSources = Enumeration.PhotosSources.External;
			}
		}

		if (enumPhotosSources != Enumeration.PhotosSources.NoPhotos && !oPhotoTask.isCanceled())
		{
			if (enumPhotosSources == Enumeration.PhotosSources.Internal)
			{
				updateLevelId(String.format(RootPath, 1));
			}
			else if (enumPhotosSources == Enumeration.PhotosSources.External)
			{
				updateLevelId(String.format(RootPath, 2));
			}
			else
			{
				updateLevelId("*");
			}
		}
	}
	/**
	 * A root counts as present only when its listing succeeds and is non-empty; any exception
	 * yields false. It assigns the shared oFileListingManager field, whose result onPostExecute
	 * reads when no listing follows.
	 */
	private boolean isPathExist(String sLevelID){
		boolean isExist = false; 
		try{
			oFileListingManager = new FileListingManager(mContext);
			oFileListingManager.mDeviceID = sDeviceID;
			oFileListingManager.sFilePath = sLevelID;
			oFileListingManager.enumListingFileType = Enumeration.ListingFileType.ListByLevel;
			oFileListingManager.bGetLatestVersion = false;
			oFileListingManager.sNextMarker = null;
			ArrayList<FileInfo> tempList = oFileListingManager.arListFiles(false);
			if(oFileListingManager.enumListingFileError == ListingFileError.NotConnected)
			{
				throw new NetworkErrorException();
			}
			if(oFileListingManager.enumListingFileError == ListingFileError.Success && !tempList.isEmpty()){
				isExist = true;
			}
		}catch(Exception e){
		}
		return isExist;
	}
	/**
	 * Sorts in place with FileInfo.DATE_ORDER; a null or empty list is left as it is.
	 */
	private void vSortDataSource(List c)
	{
		if (!((DashboardContainerActivity) mContext).oUtility.isNullOrEmpty(c))
		{
			Collections.sort(c, FileInfo.DATE_ORDER);
		}
	}
	/**
	 * The flag passed on is true only for NotLatestDevice.
	 */
	private void handleNotAuthorizedUser(){
		((DashboardContainerActivity) mContext).oUtility.vLogoutUserSession(oFileListingManager.enumListingFileError == Enumeration.ListingFileError.NotLatestDevice);
	}
	private void vManageRestorePanel()
	{
		if(!alSelected.isEmpty())
		{

		}
	}
	/**
	 * Shows or hides the overlay and records whether back may cancel it. Flags change only when
	 * visibility changes, so a second show while the overlay is up keeps the first call's cancel
	 * mode.
	 */
	private void vManageDialogeVisibilityMain(boolean show, boolean resetLevel, boolean bCancalable){
		if(show){
			startRefreshAnim();
			if(transparentView.getVisibility() == View.GONE){
				transparentView.setVisibility(View.VISIBLE);
				if(bCancalable)IsMainTransparentDialogShown = true;
				else IgnorCancel = true;
			}
		}
		else{
			if(transparentView.getVisibility() == View.VISIBLE){
				transparentView.setVisibility(View.GONE);
				IsMainTransparentDialogShown = false;
				IgnorCancel = false;
			}
		}

	}

	/**
	 * Also stores resetLevel as the overlay's tag, which CancelTransparentDialog reads to decide
	 * whether to pop a level.
	 */
	private void vManageDialogeVisibility(boolean show, boolean resetLevel, boolean bCancalable){
		if(show){
			startRefreshAnim();
			if(transparentView.getVisibility() == View.GONE){
				transparentView.setVisibility(View.VISIBLE);
				transparentView.setTag(resetLevel);
				if(bCancalable)IsTransparentDialogShown = true;
				else IgnorCancel = true;
			}
		}
		else{
			if(transparentView.getVisibility() == View.VISIBLE){
				transparentView.setVisibility(View.GONE);
				IsTransparentDialogShown = false;
				IgnorCancel =false;
			}
		}
	}
	/**
	 * At the root (empty level) the sources are worked out again; deeper levels are listed again
	 * from the server, skipping the cache.
	 */
	private void vTabToRefresh(){
		if(GSUtilities.isNullOrEmpty(sLevelID)){
			initPhotoTask(BrowseRequestType.RETRIVE, true,false,true);
		}
		else{
			initPhotoTask(BrowseRequestType.Refresh, false,false,true);
		}
	}

	@Override
	public void onClick(View v)
	{
		if(!mContext.toggleSlidingMenuIfShowing()){
			// While the selection bar is open any click only ends it, so a toolbar button acts on
			// the next tap.
			if (actionMode != null)
			{
				actionMode.finish();
			}
			else
			{

				switch (v.getId())
				{

					case R.id.ivSettings:{
						mContext.toggleSlidingMenu();
					}
					break;
					case R.id.menu_refresh:
					{
						vTabToRefresh();
					}
					break;

					case R.id.ABHome:{
						BackOperation();
					}
					break;

					case R.id.menu_multi_select:{
						handleMutliSelect(enableMutiselect.get() ? false : true);
					}
					break;

					case R.id.menu_Devices:{
						vShowDevicesDialog();
					}
					break;


					case R.id.btnNewItem:{
						handleNewData(true);
					}
					break;

					default:
						break;
				}
			}
		}
	}

	/**
	 * The view's IsImage tag separates folders from photos. Folder paths "1" and "2" are storage
	 * roots and get "/50" appended to match RootPath levels; the path is pushed and loaded with
	 * bResetLevel, so cancelling that load pops it again.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
	{
		oFileInfo = gridAdapter.getItem(pos);
		boolean isImage = (Boolean) view.getTag(R.id.IsImage);

		if(!isImage && !enableMutiselect.get()){
			String sLevelID = oFileInfo.getFilePath();
			if(sLevelID.equals("1") || sLevelID.equals("2")){
				sLevelID = sLevelID+"/50";
			}
			updateLevelId(sLevelID);
			initPhotoTask(BrowseRequestType.RETRIVE, false,true,true);
		}
		else{
			if (enableMutiselect.get())
			{
				// selection
				vSelectFile(pos, view);
			}
			else
			{
				// view image
				vSelectImage();
			}
		}
	}

	/**
	 * Turns multi-select on if needed and toggles this item; returning true consumes the long
	 * press so no item click follows.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		oFileInfo = gridAdapter.getItem(position);
		if (!enableMutiselect.get())
		{
			handleMutliSelect(!enableMutiselect.get());
		}
		vSelectFile(position, view);
		return true;
	}

	/**
	 * The device list is read from storage only while empty. Tapping a row just marks it and
	 * stores its id as the list's tag, or null for the current device; Done then saves the
	 * rollback state and reloads from the root of the chosen device. Any earlier dialog is
	 * dismissed so only one is open.
	 */
	private void vShowDevicesDialog()
	{
		if (alDeviceList.isEmpty())
		{
			alDeviceList = mContext.oDataStorage.arReadDeviceInfoList();
		}

		atomicDeviceId = new AtomicReference<String>(sDeviceID);
		deviceAdapter = new DevicesAdapter2(mContext, alDeviceList, atomicDeviceId);
		View view = mContext.getLayoutInflater().inflate(R.layout.devices_dialog, null);
		final ListView listView = (ListView) view.findViewById(R.id.listView);

		listView.setAdapter(deviceAdapter);
		listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				DeviceInfo deviceInfo = deviceAdapter.getItem(position);
				String deviceId = deviceInfo.getDeviceID();
				atomicDeviceId.set(deviceId);
				deviceAdapter.notifyDataSetChanged();
				if (!sDeviceID.equals(deviceId))
				{
					listView.setTag(deviceId);
				}
				else
				{
					listView.setTag(null);
				}
			}
		});

		if (devicesDialog != null)
		{
			devicesDialog.dismiss();
		}
		devicesDialog = new CustomDialog(mContext);

		devicesDialog.setTitle(R.string.devices_list);
		devicesDialog.setContentView(view);
		devicesDialog.setCanceledOnTouchOutside(true);
		devicesDialog.setPositiveButton(R.string.general_Done, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (listView.getTag() != null)
				{					
					sDeviceIdTemp = sDeviceID;
					sLevelIdTemp  = sLevelID;
					enumPhotosSourcesTemp = enumPhotosSources;
					alLevelIdTemp = new ArrayList<String>(alLevelID);

					sDeviceID = (String) listView.getTag();
					initPhotoTask(BrowseRequestType.RETRIVE, true,false,true);
				}
			}
		});
		devicesDialog.show();
	}
	/**
	 * Lowercases the id and pushes it, keeping sLevelID equal to the top of the stack; for example
	 * "DCIM" becomes "dcim", which GetPathName shows as "DCIM" again.
	 */
	private void updateLevelId(String sLevelId){
		sLevelID = sLevelId.toLowerCase();
		alLevelID.add(sLevelID);
	}
	/**
	 * Off clears the selection; going from off to on opens the selection bar. The flag, shared
	 * with the grid adapter, is set before cell borders are redrawn. Exceptions are swallowed.
	 */
	private void handleMutliSelect(boolean enable)
	{
		try{
			changeMultiSelectBtnBG(enable);
			if (!enable)
			{
				vManageRestorePanel();
			}
			if (!enableMutiselect.get() && enable)
			{
				vManageActionBar();
			}

			enableMutiselect.set(enable);
			handleCellBorder(enable);
		}catch(Exception e){

		}
	}

	private void handleCellBorder(boolean enable){
		for(int i = 0; i < stickyGridView.getChildCount(); i++){
			View flBorder = stickyGridView.getChildAt(i).findViewById(R.id.flBorder);
			((DashboardContainerActivity) mContext).oUtility.vhandleCellBorder(flBorder, enable, false);
		}
	}

	private void changeMultiSelectBtnBG(boolean enable)
	{
		if (!enable)
		{
			alSelected.clear();
			alSelectedIndecies.clear();
		}
	}

	/**
	 * Toggles the clicked item (oFileInfo, set by the click handler) in alSelected by file tag and
	 * in alSelectedIndecies, drawing the border for the new state first. For root folders "1" and
	 * "2" the map stores a clone with the "/50" path, its base64 form and a size of -40.
	 */
	private void vSelectFile(int pos, View view)
	{
		if (enableMutiselect.get())
		{
			boolean checked = alSelected.get(((DashboardContainerActivity) mContext).oUtility.getFileTag(oFileInfo)) != null;
			View flBorder = view.findViewById(R.id.flBorder);
			((DashboardContainerActivity) mContext).oUtility.vhandleCellBorder(flBorder, true, !checked);

			if (checked)
			{
				alSelected.remove(((DashboardContainerActivity) mContext).oUtility.getFileTag(oFileInfo));
				alSelectedIndecies.remove(oFileInfo);
			}
			else
			{
				String sLevelID = oFileInfo.getFilePath();
				if (sLevelID.equals("1") || sLevelID.equals("2"))
				{
					sLevelID = sLevelID + "/50";
					FileInfo oFileInfo = this.oFileInfo.clone();
					oFileInfo.setFilePath(sLevelID);
					oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(sLevelID));
					oFileInfo.setFileSize(-40L);
					alSelected.put(((DashboardContainerActivity) mContext).oUtility.getFileTag(oFileInfo), oFileInfo);
				}
				else
				{

					alSelected.put(((DashboardContainerActivity) mContext).oUtility.getFileTag(oFileInfo), oFileInfo);
				}

				// This is the field, the grid item itself, not the clone, so vDeleteSelctedItems
				// can remove it from the adapter.
				alSelectedIndecies.add(oFileInfo);
			}

			vManageActionBar();
			vManageRestorePanel();
		}
		else
		{
			vSelectImage();
		}
	}

	/**
	 * Creates the action mode once, then invalidates it so onPrepareActionMode refreshes the title
	 * and items.
	 */
	private void vManageActionBar()
	{
		try
		{
			if (actionMode == null)
			{
				actionMode = mContext.startSupportActionMode(new ActionModeCallback());
			}

			actionMode.invalidate();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds GSUtilities.TempList from the non-folder items of alRestoreList2 followed by
	 * alRestoreList1, with pos as the tapped file's index. Example: list2 holds photo N, list1
	 * holds folder F then photos P and Q; tapping Q gives [N, P, Q] and pos 2. Files without a
	 * thumbnail URL open nothing.
	 */
	private void vSelectImage()
	{
		int pos=0;
		String sUrl = oFileInfo.getThumbURL();
		if (sUrl != null)
		{
			GSUtilities.TempList = new ArrayList<FileInfo>();
			for (FileInfo info : alRestoreList2)
			{
				if (!info.isFolder())
				{
					GSUtilities.TempList.add(info);
					if (info.equals(oFileInfo))
					{
						pos = (GSUtilities.TempList.size() - 1);
					}
				}
			}

			for (FileInfo info : alRestoreList1)
			{
				if (!info.isFolder())
				{
					GSUtilities.TempList.add(info);
					if (info.equals(oFileInfo))
					{
						pos = (GSUtilities.TempList.size() - 1);
					}
				}
			}
			((DashboardContainerActivity) mContext).oUtility.vShowLargeThumbImg(sDeviceID, pos, sLevelID, true);
		}
	}

	/**
	 * Copies the selection into alSelectedtemp, since ending the action mode clears alSelected.
	 * Summing stops at the first folder or when the total reaches 20 MiB; both ask for
	 * confirmation. Example: three 8 MiB photos reach 24 MiB and ask; two reach 16 MiB and
	 * download at once.
	 */
	private void vRestoreSelected()
	{
		alSelectedtemp.clear();
		alSelectedtemp.putAll(alSelected);
		Set<String> keys = alSelectedtemp.keySet();
		boolean bFolderSelected = false;
		boolean bRestoreSize = false;
		long lRestoreSize = 0;

		for (String key : keys)
		{
			oFileInfo = alSelectedtemp.get(key);
			if (oFileInfo.isFolder())
			{
				bFolderSelected = true;
				break;
			}
			lRestoreSize += oFileInfo.getFileSize();
			if (lRestoreSize >= MINIMUM_RESTORE_SIZE)
			{
				bRestoreSize = true;
				break;
			}
		}

		if (!bRestoreSize && !bFolderSelected)
		{
			vDownloadSelectedItem();
		}
		else
		{
			CustomDialog dialog = new CustomDialog(mContext);
			dialog.setIcon(android.R.drawable.ic_dialog_info);
			dialog.setTitle(R.string.restore_RestoreDataConfirmationTitle);
			dialog.setMessage(R.string.restore_RestoreDataConfirmationMessage);
			dialog.setPositiveButton(R.string.general_Agree, new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					vDownloadSelectedItem();
				}
			});
			dialog.setNegativeButton(R.string.general_Cancel, null);
			dialog.show();
		}
	}

	/**
	 * Ends the selection bar, pauses the timeline service, then on a worker thread writes the
	 * restore list and opens DownloadActivity; the service is resumed only if that work throws.
	 */
	private void vDownloadSelectedItem()
	{
		if (actionMode != null)
		{
			actionMode.finish();
		}

		vStopTimeBoxService();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					ArrayList<FileInfo> tempList = vManageSelectedItems();
					if (tempList.size() != 0)
					{
						mContext.oDataStorage.vWriteRestoreList(tempList);
					}
					startDownloadActivity();

				}
				catch (Exception e)
				{
					vStartTimeBoxService();
				}
			}

			// Every entry keeps its folder flag and is marked not-latest-version; the snapshot is
			// cleared afterwards.
			private ArrayList<FileInfo> vManageSelectedItems() throws Exception
			{
				ArrayList<FileInfo> alRestoreList = new ArrayList<FileInfo>();
				Set<String> keys = alSelectedtemp.keySet();

				for (String key : keys)
				{
					oFileInfo = alSelectedtemp.get(key);
					if (oFileInfo.isFolder())
					{
						oFileInfo.setIsFolder(true);
						oFileInfo.setIsLatestVersion(false);
					}
					else
					{
						oFileInfo.setIsFolder(false);
						oFileInfo.setIsLatestVersion(false);
					}

					alRestoreList.add(oFileInfo);
				}
				alSelectedtemp.clear();
				return alRestoreList;
			}
		}).start();
	}

	private void vStopTimeBoxService()
	{
		((DashboardContainerActivity) mContext).oUtility.pauseTimeLineServiceIfRunning();
	}

	private void vStartTimeBoxService()
	{
		((DashboardContainerActivity) mContext).oUtility.resumeTimelineServiceIfPaused();
	}

	/** This function start Download Activity */
	private void startDownloadActivity()
	{
		// bRefreshUI makes the next resume only clear multi-select instead of reloading the grid.
		bRefreshUI = true;
		Intent i = new Intent(mContext, DownloadActivity.class);
		i.setAction(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.putExtra("DeviceID", sDeviceID);
		i.putExtra("CurClass", this.getClass());

		startActivity(i);
	}

	/** This function logout current user session */
	private void vLogoutUserSession()
	{
		((DashboardContainerActivity) mContext).oUtility.vLogoutUserSession(false);
	}
	/**
	 * Nulling the field after cancel makes repeated calls do nothing.
	 */
	private void cancelPhotoTask(){
		if(oPhotoTask!=null){
			oPhotoTask.cancel();
			oPhotoTask = null;
		}
	}
	private void cancelInternalPhotoThread(){
		if(oInternalPhotoThread!=null){
			oInternalPhotoThread.cancel();
			oInternalPhotoThread = null;
		}
	}

	private void startRefreshAnim(){
		if(menuRefresh!=null){
			menuRefresh.startAnimation(anim);
		}
	}
	private void clearRefreshAnim(){
		if(menuRefresh!=null){
			menuRefresh.clearAnimation();
		}
	}

	private boolean folderExist(HashMap<String, FileInfo> alSelected)
	{
		Collection<FileInfo> values = alSelected.values();
		for(FileInfo oFileInfo : values)
		{
			if(oFileInfo.isFolder())
				return true;
		}
		return false;
	}

	private void vReturnToDashboard()
	{
		mContext.finish();
	}

	private void vHandleDeleteButton()
	{
		CustomDialog dialog = new CustomDialog(mContext);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setTitle(android.R.string.dialog_alert_title);
		dialog.setMessage(R.string.restore_ConfirmDeleteMessage);
		dialog.setPositiveButton(R.string.general_Agree, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				vDeleteSelctedItems();
			}
		});
		dialog.setNegativeButton(R.string.general_Cancel, null);
		dialog.show();
	}

	/**
	 * Starts the single delete worker after loading the other-device pending list.
	 * sCurrentDeviceID holds this device's id and is compared with the browsed sDeviceID to decide
	 * where a deletion is recorded; the thread is interrupted in onDestroy.
	 */
	private void vStartDeleteThread()
	{
		sCurrentDeviceID = ((DashboardContainerActivity) mContext).oUtility.getDeviceID();
		alMultipleDeviceDeleteList = mContext.oDataStorage.vReadMulipleDeviceDeleteCacheFile();
		oDeleteThread = new Thread()
		{
			public void run()
			{
				try
				{
					vhandleDeleteThread();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			};
		};
		oDeleteThread.start();
	}

	private void vStopDeleteThread()
	{
		if (oDeleteThread != null)
		{
			oDeleteThread.interrupt();
		}
	}

	/**
	 * Runs on the UI thread after confirmation: copies the selection, removes items from the grid,
	 * ends the action mode, drops the files from this level's cached list, queues them and writes
	 * the cache file, redraws or shows the empty view, then wakes the worker.
	 */
	private void vDeleteSelctedItems()
	{
		synchronized (alDeleteSelectedtemp)
		{
			alDeleteSelectedtemp.putAll(alSelected);
		}

		for ( FileInfo nIndex: alSelectedIndecies)
		{
			gridAdapter.vRemoveItem(nIndex);
		}

		if (actionMode != null)
		{
			actionMode.finish();
		}
		// temp is the cached list object itself, so removals change the cache; the loop walks a
		// copy so removing during iteration is allowed.
		ArrayList<FileInfo> temp = alCachedList.get(sLevelID);
		ArrayList<FileInfo> temp1 = new ArrayList<FileInfo>(alCachedList.get(sLevelID));
		for(FileInfo oFileInfo : temp1)
		{
			if(alDeleteSelectedtemp.containsKey(((DashboardContainerActivity) mContext).oUtility.getFileTag(oFileInfo)))
			{
				temp.remove(oFileInfo);
			}
		}

		vPrepareOnlineDeleteList();

		mContext.oDataStorage.vWriteCacheFile(alCachedList, sDeviceID);
		if(alRestoreList1.isEmpty() && alRestoreList2.isEmpty())
			initNoBackedUpView();
		else
		{
			int xPos = stickyGridView.getFirstVisiblePosition();
			setAdapter(xPos);
		}
		
		
		// Wakes the worker if it is waiting on an empty alDeleteList.
		synchronized (oNotifyobject)
		{
			oNotifyobject.notify();
		}

	}

	/**
	 * Only non-folder entries are queued and removed from alDeleteSelectedtemp; folders stay
	 * there. For another device the file joins that device's list in alMultipleDeviceDeleteList;
	 * for this device it is flagged PendingDeleted in the uploaded-files table. The key set is
	 * copied first so entries can be removed inside the loop.
	 */
	private void vPrepareOnlineDeleteList()
	{
		Set<String> keys = new HashSet<String>();
		keys.addAll(alDeleteSelectedtemp.keySet());
		Log.d("cloudGallery", "delete Thread waiting END... Files count ::: " + keys.size());
		for (String key : keys)
		{
			FileInfo oFileInfo = alDeleteSelectedtemp.get(key);
			if (!oFileInfo.isFolder())
			{
				oFileInfo.setIsFolder(false);
				oFileInfo.setIsLatestVersion(false);

				if(!sDeviceID.equals(sCurrentDeviceID))
				{
					if(alMultipleDeviceDeleteList.containsKey(sDeviceID))
					{
						ArrayList<FileInfo> alTemp = alMultipleDeviceDeleteList.get(sDeviceID);
						if(alTemp != null)
						{
							alTemp.add(oFileInfo);
						}
						else
						{
							alTemp = new ArrayList<FileInfo>();
							alTemp.add(oFileInfo);
							alMultipleDeviceDeleteList.put(sDeviceID, alTemp);
						}
					}
					else
					{
						ArrayList<FileInfo> alTemp = new ArrayList<FileInfo>();
						alTemp.add(oFileInfo);
						alMultipleDeviceDeleteList.put(sDeviceID, alTemp);
					}
				}
				else
				{

					Log.d("cloudGallery", "Adding Files ot DB BEGIN ");
					int nResult = mContext.oDataStorage.nUpdateDeletedItem(oFileInfo, Enumeration.FileFlags.PendingDeleted,
							DataBaseHandler.TableType.UPLOADEDFILES, false);
					Log.d("cloudGallery", "Adding Files ot DB END ... Update result : " + nResult);
				}
				synchronized (oNotifyobject)
				{
					alDeleteList.add(oFileInfo);
				}
				synchronized (alDeleteSelectedtemp)
				{
					alDeleteSelectedtemp.remove(key);
				}
			}
		}
		mContext.oDataStorage.vWriteMulipleDeviceDeleteCacheFile(alMultipleDeviceDeleteList);

	}

	/**
	 * Worker loop: waits while the queue is empty, copies it under the lock and deletes outside
	 * it, so the UI can keep queuing. Afterwards exactly the sent files leave the queue, whatever
	 * the result; unconfirmed ones stay PendingDeleted or in the other-device list. Interruption
	 * ends the loop; other exceptions are logged and the loop goes on.
	 */
	private void vhandleDeleteThread() throws InterruptedException
	{
		DeleteFilesManager oDeleteManager;

		try
		{
			oDeleteManager = new DeleteFilesManager(mContext);
			while (true)
			{
				try
				{
					synchronized (oNotifyobject)
					{
						while (alDeleteList.isEmpty())
						{
							Log.d("cloudGallery", "delete Thread waiting ...");
							oNotifyobject.wait();
						}

						oDeleteManager.alFileInfo = new ArrayList<FileInfo>();
						oDeleteManager.alFileInfo.addAll(alDeleteList);
					}
					// Browsing this device sends only its id; browsing another device sends the
					// browsed id plus this device's id.
					oDeleteManager.sDeviceID = sCurrentDeviceID;
					if(!sDeviceID.equals(sCurrentDeviceID))
					{
						oDeleteManager.sDeviceID = sDeviceID;
						oDeleteManager.sCurruntDeviceID = sCurrentDeviceID;
					}

					oDeleteManager.vDeleteFiles();

					switch (oDeleteManager.enumDeleteFiles)
					{
						case Success:
							for (FileInfo DeletedFile : oDeleteManager.alFileInfo)
							{
								oG9Log.Log("Online Deleted Items :: " + DeletedFile.getFilePath() + " was deleted");
								if(!sDeviceID.equals(sCurrentDeviceID))
								{
									if (alMultipleDeviceDeleteList.containsKey(sDeviceID))
									{
										ArrayList<FileInfo> alfileInfo = alMultipleDeviceDeleteList.get(sDeviceID);
										for(int i = 0; i < alfileInfo.size(); i++)
										{
											if(alfileInfo.get(i).getFilePath().equals(DeletedFile.getFilePath()))
											{
												// Only responses 0 or 1000 count as confirmed and
												// remove the file from the other-device list; the
												// loop stops at the first path match either way.
												if(DeletedFile.getDeleteResponse()==0 || DeletedFile.getDeleteResponse() == 1000)
												{
													alfileInfo.remove(i);
												}

												break;
											}
										}
									}
								}
								else
								{
									if(DeletedFile.getDeleteResponse()==0 || DeletedFile.getDeleteResponse() == 1000)
									{
										Log.d("cloudGallery", "Adding Files ot DB BEGIN");
										int nResult = mContext.oDataStorage.nUpdateDeletedItem(DeletedFile, Enumeration.FileFlags.Deleted,
												DataBaseHandler.TableType.UPLOADEDFILES, false);
										Log.d("cloudGallery", "Adding Files ot DB END ... Update result : " + nResult);
									}
								}
							}
							break;
						default:
							break;
					}
					synchronized (oNotifyobject)
					{
						for (FileInfo DeletedFile : oDeleteManager.alFileInfo)
						{
							alDeleteList.remove(DeletedFile);
						}
					}
					mContext.oDataStorage.vWriteMulipleDeviceDeleteCacheFile(alMultipleDeviceDeleteList);
				}
				catch (InterruptedException e)
				{
					// stop the thread when interrupted
					throw e;
				}
				catch (Exception e)
				{
					Log.d("cloudGallery", "Exception ::: " + e.getMessage());
					e.printStackTrace();

				}

			}
		}
		catch (CustomExceptions e1)
		{
			e1.printStackTrace();
		}
	}

	/**
	 * Keeps server entries that are not pending deletion. This device's deleted list is matched on
	 * base64 path with leading slash plus "@" plus modified date; the browsed device's
	 * other-device list is matched on plain path "@" date, ignoring case. The deleted list is read
	 * from storage on each call.
	 */
	private ArrayList<FileInfo> alFilterDeleteditems(ArrayList<FileInfo> alServerlist)
	{
		ArrayList<FileInfo> alResult = new ArrayList<FileInfo>();
		ArrayList<String> alDeleteFiles = mContext.oDataStorage.alGetDeletedFiles();
		for (FileInfo ofileInfo : alServerlist)
		{
			if (!alDeleteFiles.contains(ofileInfo.getFilePathBase64WithFirstSlash() + "@" + ofileInfo.getLastDateModified())
					&& !bfileExistsOnMultipleDeviceDelete(ofileInfo.getFilePath() + "@" + ofileInfo.getLastDateModified()))
			{
				alResult.add(ofileInfo);
			}
			else
				Log.d("cloudGallery", "File exists on pending delete  ... skip it ");
		}
		return alResult;
	}
	private boolean bfileExistsOnMultipleDeviceDelete(String sFile)
	{
		if(alMultipleDeviceDeleteList!=null && alMultipleDeviceDeleteList.containsKey(sDeviceID))
		{
			ArrayList<FileInfo> alfileInfo = alMultipleDeviceDeleteList.get(sDeviceID);
			for(int i=0 ; i<alfileInfo.size(); i++)
			{
				FileInfo ofileInfo = alfileInfo.get(i);
				String path=
						ofileInfo.getFilePath() +
						"@" +
						ofileInfo.getLastDateModified();
				
				if(path.equalsIgnoreCase(sFile))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Titles a level by its last path segment: "1/50" and "2/50" become Photo, "*" the gallery
	 * title, and dcim or camera get fixed casing because stored ids are lowercase. Example:
	 * "1/50/dcim/camera" gives "Camera".
	 */
	private String GetPathName(String LevelID){
		String[] paths = LevelID.split("/");
		String Path = paths[paths.length-1];

		if(LevelID.equals("1/50") || LevelID.equals("2/50")){
			Path = "Photo";
		}
		if(Path.equals("*")){
			Path = getString(R.string.cloud_gallery_title);
		}
		else if(Path.equalsIgnoreCase("dcim")){
			Path="DCIM";
		}
		else if(Path.equalsIgnoreCase("camera")){
			Path="Camera";
		}
		return Path;
	}
	/**
	 * Saves the stack only while browsing this device and more than one level deep; a stack of
	 * zero or one entry is saved empty so the next start resolves the root again. Browsing another
	 * device saves an empty stack with this device's id. Failures are ignored.
	 */
	private void vSaveLastLocation(){
		try{
			String sThisDevice = ((DashboardContainerActivity) mContext).oUtility.getDeviceID();
			if (sDeviceID.equals(sThisDevice))
			{
				((DashboardContainerActivity) mContext).oSharedPreferences.SetStringArrayPreferences("GalleryLastLevels", alLevelID.size() <= 1 ? new ArrayList<String>() : alLevelID);
				((DashboardContainerActivity) mContext).oSharedPreferences.SetStringPreferences("GalleryLastDeviceID", sDeviceID);
			}
			else
			{
				((DashboardContainerActivity) mContext).oSharedPreferences.SetStringArrayPreferences("GalleryLastLevels", new ArrayList<String>());
				((DashboardContainerActivity) mContext).oSharedPreferences.SetStringPreferences("GalleryLastDeviceID", sThisDevice);
			}
		}
		catch(Exception e){}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		handleGridViewLayout();
	}
	
	/**
	 * Waits for a layout pass with a non-zero width, removes its listener so it fires once, then
	 * 100 ms later stores the cell size; setAdapter cannot build the grid before that. Also re-run
	 * on configuration changes to resize cells.
	 */
	private void handleGridViewLayout()
	{
		final ViewTreeObserver vto = stickyGridView.getViewTreeObserver();
		if(vto.isAlive())
		{
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					int width =  stickyGridView.getMeasuredWidth();

					if(width!=0)
					{					
						if (stickyGridView.getViewTreeObserver() != null)
						{
							stickyGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
						handleGridViewLayout(100);
					}
				}
			});	
		}
	}
	private void handleGridViewLayout(int time)
	{
		stickyGridView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				gridCellSize.set(((DashboardContainerActivity) mContext).oUtility.handleGridViewLayout(stickyGridView.getMeasuredWidth(), 0, stickyGridView));	
				if(gridAdapter!=null)
					gridAdapter.notifyDataSetChanged();
			}
		},time);
	}


	/**
	 * While the cell size is still zero, it reschedules itself every 100 ms with the same
	 * position; removing pending callbacks first keeps only the latest request. Each call builds a
	 * new adapter over both lists, the selection map and the multi-select flag.
	 */
	private void setAdapter(int xPos){
		handler.removeCallbacks(runSetAdapter);
		if(gridCellSize.get()!=0){
			try{
				gridAdapter = new FileIconGridAdapter(mContext, alRestoreList1,alRestoreList2, alSelected, sDeviceID, enableMutiselect, gridCellSize);
				stickyGridView.setAdapter(gridAdapter);


				if(xPos!=0)
					stickyGridView.setSelection(xPos);

			}catch(Exception e){}
		}
		else
		{
			runSetAdapter.setPos(xPos); 
			handler.postDelayed(runSetAdapter, 100);
		}
	}
	@Override
	public void onBackPressed()
	{				
		BackOperation();
	}
	/**
	 * Order matters: a non-cancellable overlay blocks back, a cancellable one is cancelled, an
	 * open sliding menu is closed; otherwise with two or more levels the top is popped and its
	 * parent loaded without a cancellable overlay, and with fewer the activity finishes. Example:
	 * [1/50, 1/50/dcim] pops to 1/50.
	 */
	private void BackOperation()
	{
		{
			if (!IgnorCancel)
			{
				if (IsMainTransparentDialogShown)
				{
					CancelMainTransparentDialog();
				}
				else if (IsTransparentDialogShown)
				{
					CancelTransparentDialog();
				}
				else
				{
					if(!mContext.toggleSlidingMenuIfShowing()){
						if (!alLevelID.isEmpty() && alLevelID.size() !=1)
						{
							alLevelID.remove(alLevelID.size() - 1);
							if (alLevelID.isEmpty())
							{
								sLevelID = "";
							}
							else
							{
								sLevelID = alLevelID.get(alLevelID.size() - 1);

							}
							initPhotoTask(BrowseRequestType.RETRIVE, false,false,false);
						}
						else
						{
							vReturnToDashboard();
						}
					}
				}
			}
		}
	}

	/**
	 * Cancels a first load or device switch. If the device changed, device, level, source and
	 * stack return to the rollback point; on the same device with at most one level there is
	 * nothing to show, so the activity finishes.
	 */
	private void CancelMainTransparentDialog(){
		vManageDialogeVisibilityMain(false, false, false);
		cancelPhotoTask();
		clearRefreshAnim();
		boolean bSameDevice = sDeviceID.equals(sDeviceIdTemp);
		 if(!bSameDevice){
			sDeviceID = sDeviceIdTemp;
			sLevelID = sLevelIdTemp;
			enumPhotosSources = enumPhotosSourcesTemp;
			alLevelID = new ArrayList<String>(alLevelIdTemp);
		}
		if(alLevelID.size() <= 1 && bSameDevice){
			vReturnToDashboard();
		}
	}
	/**
	 * Cancels a navigation load. An empty stack finishes the activity; when the overlay's tag is
	 * true (a folder tap) the level just pushed is popped so sLevelID matches the grid still on
	 * screen.
	 */
	private void CancelTransparentDialog(){
		Boolean resetLevel = (Boolean) transparentView.getTag();
		vManageDialogeVisibility(false, false, false);
		cancelPhotoTask();
		clearRefreshAnim();
		if(alLevelID.isEmpty()){
			vReturnToDashboard();
		}
		else if(resetLevel){
			alLevelID.remove(alLevelID.size() - 1);
			if (alLevelID.isEmpty())
			{
				sLevelID = "";
			}
			else
			{
				sLevelID = alLevelID.get(alLevelID.size() - 1);
			}
		}
	}

	private void loadDevicesSilently(){
	}


	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		handleOnDestroy();
		super.onDestroy();
	}

	/**
	 * Clears the image memory cache and ends any selection bar when the container stops this page.
	 */
	@Override
	public void doOnStop() {
		super.doOnStop();
		handleOnStop();
	}
	
	private void handleOnStop()
	{
		if (((DashboardContainerActivity) mContext).oUtility != null)
		{
			((DashboardContainerActivity) mContext).oUtility.clearMemoryCache();
		}
		if (actionMode != null)
		{
			actionMode.finish();
		}
	}

	private void handleOnPause()
	{
		if (((DashboardContainerActivity) mContext).oUtility != null)
		{
			((DashboardContainerActivity) mContext).oUtility.clearMemoryCache();
		}
		if (actionMode != null)
		{
			actionMode.finish();
		}
		try
		{
			vManageDialogeVisibility(false, false, false);
			vManageDialogeVisibilityMain(false, false, false);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Cancels both loaders and interrupts the delete worker before hiding the overlays and ending
	 * the selection bar.
	 */
	private void handleOnDestroy()
	{
		cancelInternalPhotoThread();
		cancelPhotoTask();
		vStopDeleteThread();
		handleOnPause();
	}

	/**
	 * Re-runs the resume logic when the container shows this page again.
	 */
	@Override
	public void updateView(Bundle extra)
	{
		handleOnResume();
	}
}
