/*
 * Browses the backed-up photos of this phone, or of another device picked from the stored device
 * list, one folder level at a time, and lets the user restore or delete a multi-selection. Loading
 * goes through GetPhotoTask. It may first detect which storage roots hold photos, then lists the
 * current level from the level cache or the server, drops locally deleted files, and its
 * onPostExecute picks the grid or an error view. A level served from cache then starts
 * InternalPhotoThread to look for newer server items. Navigation state is the level stack
 * alLevelID with sLevelID as its top, plus Temp copies that let a cancelled device switch roll
 * back. Restores hand off to DownloadActivity with the backup service paused, while deletes are
 * queued on alDeleteList and sent by a long-lived worker thread woken through oNotifyobject.
 */
package com.obrono.gcloudbackup;

import android.accounts.NetworkErrorException;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentManager;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import com.gallavio.storage.CustomExceptions;
import com.obrono.Adapter.DevicesAdapter2;
import com.obrono.Adapter.FileIconGridAdapter;
import com.obrono.Entity.CustomDialog;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import com.obrono.GService.TimelineService;
import com.obrono.Managers.DeleteFilesManager;
import com.obrono.Managers.FileListingManager;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.Enumeration.BrowseRequestType;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import com.obrono.Utility.MatcherUtil;
import com.obrono.Utility.SharedPrefUtil;
/**
 * The activity is itself the ad listener, the grid's click and long-click listener and the click
 * handler for the action-bar buttons and the new-items button, so those callbacks branch on view
 * id or on the multi-select state.
 */
public class CloudGalleryActivity extends BaseSherlockFragmentActivity implements AdListener, OnItemClickListener, OnItemLongClickListener, OnClickListener {

    private DrawerLayout mDrawerLayout;
    private String sDeviceID;
    private String sDeviceIdTemp;
    /**
     * Navigation stack of level ids, root first; updateLevelId, BackOperation and the dialog
     * cancel paths keep its last entry equal to sLevelID.
     */
    private ArrayList<String> alLevelID = new ArrayList<String>();
    /**
     * Snapshot of alLevelID taken together with sDeviceIdTemp, sLevelIdTemp and
     * enumPhotosSourcesTemp after each finished load and before a device switch; cancelling the
     * main progress dialog restores from these.
     */
    private ArrayList<String> alLevelIdTemp = new ArrayList<String>();
    private FileInfo oFileInfo;
    private FileListingManager oFileListingManager;
    private DataStorage oDataStorage;
    private UserManager oUserManager;
    private FileIconGridAdapter gridAdapter;
    private DevicesAdapter2 deviceAdapter;
    /**
     * alRestoreList1 is the listing shown for the current level; alRestoreList2 holds items
     * InternalPhotoThread found on the server but not in it. Both go to FileIconGridAdapter and to
     * the image viewer list.
     */
    private ArrayList<FileInfo> alRestoreList1 = new ArrayList<FileInfo>(), alRestoreList2 = new ArrayList<FileInfo>();
    private ArrayList<DeviceInfo> alDeviceList = new ArrayList<DeviceInfo>();
    /**
     * Maps a level id to its listing; written per device with vWriteCacheFile and replaced from
     * vReadCacheFile when a device is opened.
     */
    private HashMap<String, ArrayList<FileInfo>> alCachedList = new HashMap<String, ArrayList<FileInfo>>();
    /**
     * Current selection keyed by oUtility.getFileTag and passed to the adapter; alSelectedtemp is
     * a copy for the restore path, needed because ending the action mode clears alSelected.
     */
    private HashMap<String, FileInfo> alSelected = new HashMap<String, FileInfo>();
    private HashMap<String, FileInfo> alSelectedtemp = new HashMap<String, FileInfo>();
    /**
     * The same AtomicBoolean object is handed to the adapter, so both read the live multi-select
     * state.
     */
    private AtomicBoolean enableMutiselect = new AtomicBoolean(false);
    private Drawable drRestore, drDelete;
    private CustomDialog transparentDialog, progressDialog;
    private G9SharedPreferences oSharedPreferences;
    private G9Utility oUtility;
    private G9Log oG9Log;
    private G9NotificationManager oNotificationManager;
    private View errorView, restoreView;
    private Button btnNewItem;
    private ActionBar AB;
    private Handler handler;
    private CloudGalleryActivity mContext;
    private boolean bIsTablet = false, bRefreshUI = false, bFromLastLocation = false;
    private AdView adView;
    private HashMap<String, G9File> mapUploadedFile;
    /**
     * Matches decoded uploaded paths made of a slash, one digit, "/50/" and at least one more
     * character, e.g. "/d/50/DCIM/a.jpg"; only such paths count during photo-source detection.
     */
    private final String regex = "^/\\d/50/.+";
    /**
     * Root level template; the storage path constant is placed in front of "/50".
     */
    private final String RootPath = "%s/50";
    private String sLevelID = "", sLevelIdTemp = "";
    private int gridCellSize = 0, retryCount = 0;
    /**
     * 20 × 1024 × 1024 bytes; a selection whose file sizes add up to this or more asks for
     * confirmation before restoring.
     */
    private final long MINIMUM_RESTORE_SIZE = 20971520;// 20 MB
    private StickyGridHeadersGridView stickyGridView;
    private GetPhotoTask oPhotoTask;
    /**
     * Holds the GetPhotoTask running initCheckingPhotosExist on its worker thread, so that method
     * and handleRootLevelStatus can poll isCanceled without a parameter; doInBackground sets and
     * removes it around that call.
     */
    private final ThreadLocal<GetPhotoTask> oRunningTask = new ThreadLocal<GetPhotoTask>();
    public FragmentManager FM;
    private InternalPhotoThread oInternalPhotoThread;
    private TextView txtErroDescription;
    private Enumeration.PhotosSources enumPhotosSources = Enumeration.PhotosSources.NoPhotos,
	    enumPhotosSourcesTemp = Enumeration.PhotosSources.NoPhotos;
    private Animation anim = null;
    private RelativeLayout reLayout;
    private ActionMode actionMode;
    private ImageButton Settings;
    private Thread oDeleteThread = null;
    /**
     * Shared with DevicesAdapter2 so the adapter can mark the device tapped in the dialog before
     * Done is pressed.
     */
    private AtomicReference<String> atomicDeviceId;
    /**
     * Selection copied for deletion; guarded by its own monitor because vPrepareOnlineDeleteList
     * removes entries from it.
     */
    private HashMap<String, FileInfo> alDeleteSelectedtemp = new HashMap<String, FileInfo>();
    /**
     * Lock and condition for the delete worker: alDeleteList and alMultipleDeviceDeleteList change
     * under it, and notify wakes the worker waiting for alDeleteList to fill.
     */
    private Object oNotifyobject = new Object();
    private ArrayList<FileInfo> alSelectedIndecies = new ArrayList<FileInfo>();
    /**
     * This phone's id as read when the delete worker starts; compared with sDeviceID to tell
     * whether deletes target this phone or the device being browsed.
     */
    private String sCurrentDeviceID = "";
    /**
     * Per-device lists of files deleted while browsing another device, persisted with
     * vWriteMulipleDeviceDeleteCacheFile; an entry leaves its list once the server accepts the
     * delete.
     */
    private HashMap<String, ArrayList<FileInfo>> alMultipleDeviceDeleteList = new HashMap<String, ArrayList<FileInfo>>();
    /**
     * Files waiting for online deletion, filled on the UI thread and sent in batches by the delete
     * worker.
     */
    ArrayList<FileInfo> alDeleteList = new ArrayList<FileInfo>();
    private View ActionBarView;
    private ImageButton menuMutliSelect;
    private ImageButton menuRefresh;
    private ImageButton menuDevices;
    private TextView menuHome;
    private ImageView ivErrorImage;
    private ImageView ivCloseAds;
    private BrowseRequestType eType;
    /**
     * Single reusable retry of setAdapter, so removeCallbacks can drop an earlier retry before a
     * new one is posted.
     */
    private MyRunnable runSetAdapter = new MyRunnable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setTitle(R.string.cloud_gallery_title);

	mContext = this;
	oUtility = new G9Utility(mContext);
	oUserManager = new UserManager(mContext);
	oDataStorage = new DataStorage(mContext);
	oSharedPreferences = new G9SharedPreferences(mContext);
	oNotificationManager = new G9NotificationManager(mContext);
	oG9Log = new G9Log();
	oG9Log.PrepareLogSession(getClass());
	handler = new Handler();

	bIsTablet = getResources().getBoolean(R.bool.IsTablet);
	// Starts as this phone's id; initFirstTask may replace it with the last viewed device.
	sDeviceID = oSharedPreferences.GetStringPreferences(G9Constant.DEVICE_ID, "");
	sDeviceIdTemp = sDeviceID;

	FM = getSupportFragmentManager();
	// Phones are held in portrait; tablets keep free rotation and rely on onConfigurationChanged
	// to re-measure the grid.
	if (!bIsTablet)
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	if (GSUtilities.isNullOrEmpty(oSharedPreferences.GetStringPreferences(G9Constant.USER_NAME, "")))
	    vLogoutUserSession();
	else {
	    anim = AnimationUtils.loadAnimation(mContext, R.anim.infinite_rotation);
	    oUtility.clearMemoryCache();

	    // open database connection
	    oDataStorage.vOpenDBConnection();

	    initAllViews();
	    initFirstTask();
	    vStartDeleteThread();
	}
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
	super.onWindowFocusChanged(hasFocus);

	boolean bIsTablet = getResources().getBoolean(R.bool.IsTablet);
	if (hasFocus && bIsTablet) {// highlight this screen in the static tablet menu
	    final MenuListFrag oCGMenuListFrag = (MenuListFrag) FM.findFragmentByTag("CloudGallery_Frg_Id");
	    if (oCGMenuListFrag != null) {
		oSharedPreferences.SetIntPreferences(G9Constant.HighlightedTabTitleIdKey, R.string.cloud_gallery_title);
		oCGMenuListFrag.reloadSlidingMenu();
	    }
	}
    }

    @Override
    protected void onResume() {
	super.onResume();

	if (adView != null) {
	    GSUtilities.vPublishingAds(adView, oG9Log, oSharedPreferences);
	}
	if (bRefreshUI) {
	    handleMutliSelect(false);
	    bRefreshUI = false;
	}
    }

    /**
     * The grid view and the error view are added as siblings of one RelativeLayout and shown or
     * hidden by the init*View methods instead of swapping layouts. This also wires the custom
     * action-bar buttons and, on tablets, puts the menu fragment in the static frame.
     * handleGridViewLayout must run here because setAdapter waits for the cell size it measures.
     */
    private void initAllViews() {
	setContentView(R.layout.cloudgallery_container);
	mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

	reLayout = (RelativeLayout) findViewById(R.id.rlMainCloudGalleryLayout);
	restoreView = getLayoutInflater().inflate(R.layout.cloud_gallery_layout, reLayout, false);
	errorView = getLayoutInflater().inflate(R.layout.restore_empty_file_row, reLayout, false);
	ActionBarView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_actionbarlayout, null);

	reLayout.addView(restoreView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	reLayout.addView(errorView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

	restoreView.setVisibility(View.VISIBLE);
	errorView.setVisibility(View.GONE);

	initSlidingMenu();

	stickyGridView = (StickyGridHeadersGridView) restoreView.findViewById(R.id.stickyGridView);
	btnNewItem = (Button) restoreView.findViewById(R.id.btnNewItem);
	ivCloseAds = (ImageView) findViewById(R.id.btnCloseImg);
	adView = (AdView) findViewById(R.id.adView);
	if (adView != null)
	    adView.setAdListener(this);

	stickyGridView.setOnItemClickListener(this);
	stickyGridView.setOnItemLongClickListener(this);
	btnNewItem.setOnClickListener(this);
	btnNewItem.setVisibility(View.GONE);
	handleGridViewLayout();

	AB = getSupportActionBar();
	AB.setTitle(R.string.cloud_gallery_title);
	// -1 is MATCH_PARENT for width and height, so the custom view fills the action bar.
	AB.setCustomView(ActionBarView, new ActionBar.LayoutParams(-1, -1));
	AB.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

	menuRefresh = (ImageButton) ActionBarView.findViewById(R.id.menu_refresh);
	menuMutliSelect = (ImageButton) ActionBarView.findViewById(R.id.menu_multi_select);
	menuDevices = (ImageButton) ActionBarView.findViewById(R.id.menu_Devices);
	Settings = (ImageButton) ActionBarView.findViewById(R.id.ivSettings);
	menuHome = (TextView) ActionBarView.findViewById(R.id.ABHome);

	oUtility.setImageBitmap(menuDevices, R.raw.cloud_gallery_device);
	oUtility.setImageBitmap(menuRefresh, R.raw.refresh_normal);
	oUtility.setImageBitmap(menuMutliSelect, R.raw.cloud_gallery_multi_select);
	oUtility.setImageBitmap(Settings, R.raw.menu_slider_icon, 20, -1);
	menuHome.setCompoundDrawablesWithIntrinsicBounds(oUtility.getImageDrawable(R.raw.left_arrow_small), null, null, null);

	menuMutliSelect.setOnClickListener(this);
	menuDevices.setOnClickListener(this);
	Settings.setOnClickListener(this);
	menuHome.setOnClickListener(this);

	txtErroDescription = (TextView) errorView.findViewById(R.id.tvFileName);
	ivErrorImage = (ImageView) errorView.findViewById(R.id.ivErrIcon);

	txtErroDescription.setSingleLine(false);

	FrameLayout flStaticMenu = (FrameLayout) findViewById(R.id.flCGStaticMenu);
	if (bIsTablet) {
	    FM.beginTransaction().replace(R.id.flCGStaticMenu, new MenuListFrag(), "CloudGallery_Frg_Id").commitAllowingStateLoss();
	    flStaticMenu.setVisibility(View.VISIBLE);
	} else
	    flStaticMenu.setVisibility(View.GONE);
    }

    /**
     * Tablets lock the drawer closed because their menu sits in the static frame; phones put a
     * menu fragment into the drawer.
     */
    private void initSlidingMenu() {
	if (bIsTablet) {
	    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	} else {
	    mDrawerLayout.setDrawerShadow(R.drawable.shadow, Gravity.LEFT);
	    FM.beginTransaction().replace(R.id.LeftFrame, new MenuListFrag()).commitAllowingStateLoss();
	}
    }

    /**
     * The three error screens share errorView: each hides the grid and the multi-select button and
     * sets its own text and image, and initRestoreView reverses this.
     */
    private void initNoBackedUpView() {
	menuMutliSelect.setVisibility(View.GONE);
	restoreView.setVisibility(View.GONE);
	errorView.setVisibility(View.VISIBLE);
	txtErroDescription.setText(getString(R.string.gallery_NotBackedupPhotos));
	oUtility.setImageBitmap(ivErrorImage, R.raw.not_backed_up, 145, 160);
    }

    private void initNoConnectionView() {
	menuMutliSelect.setVisibility(View.GONE);
	restoreView.setVisibility(View.GONE);
	errorView.setVisibility(View.VISIBLE);
	txtErroDescription.setText(getString(R.string.restore_ConnectionLost));
	oUtility.setImageBitmap(ivErrorImage, R.raw.no_connection, 145, 160);
    }

    private void initPendingMigrationView() {
	menuMutliSelect.setVisibility(View.GONE);
	restoreView.setVisibility(View.GONE);
	errorView.setVisibility(View.VISIBLE);
	txtErroDescription.setText(getString(R.string.restore_PendingMigrationMessageMessage));
	oUtility.setImageBitmap(ivErrorImage, R.raw.not_migration, 145, 160);
    }

    private void initRestoreView() {
	menuMutliSelect.setVisibility(View.VISIBLE);
	restoreView.setVisibility(View.VISIBLE);
	errorView.setVisibility(View.GONE);
    }

    /**
     * Resumes at the last saved level when one was stored. DBError there only makes
     * enumPhotosSources differ from NoPhotos, so doInBackground lists the saved level without
     * running detection, since bCheckPhotosExist is false. With no saved levels the task detects
     * sources and builds the root level. The local list shadows the field, which receives a copy.
     */
    private void initFirstTask() {
	final ArrayList<String> alLevelID = oSharedPreferences.GetStringArrayPreferences(G9Constant.GALLERY_LAST_LEVELS, new ArrayList<String>());
	sDeviceID = oSharedPreferences.GetStringPreferences(G9Constant.GALLERY_LAST_DEVICE_ID, sDeviceID);
	sDeviceIdTemp = sDeviceID;
	if (!alLevelID.isEmpty()) {
	    this.alLevelID = new ArrayList<String>(alLevelID);
	    sLevelID = alLevelID.get(alLevelID.size() - 1);
	    enumPhotosSources = Enumeration.PhotosSources.DBError;
	    bFromLastLocation = true;
	    initPhotoTask(BrowseRequestType.RETRIVE, false, false, true);
	} else {
	    bFromLastLocation = false;
	    initPhotoTask(BrowseRequestType.RETRIVE, true, false, true);
	}
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void initPhotoTask(BrowseRequestType eType, boolean bCheckPhotosExist, boolean bResetLevel, boolean dialogCancalable) {
	cancelPhotoTask();
	oPhotoTask = new GetPhotoTask(eType, bCheckPhotosExist, bResetLevel, dialogCancalable);
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	    oPhotoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	else
	    oPhotoTask.execute();
    }

    /**
     * Cancels a running InternalPhotoThread before starting a new one for the current level.
     */
    private void initInternalPhotoTask() {
	cancelInternalPhotoThread();
	oInternalPhotoThread = new InternalPhotoThread();
	oInternalPhotoThread.startThread();
    }

    private ArrayList<FileInfo> getFromCache(String sLevelID) {
	return alCachedList.get(sLevelID);
    }

    private void setInCache(String sLevelID, ArrayList<FileInfo> list) {
	alCachedList.put(sLevelID, list);
    }

    /**
     * With showData false it only shows the button with the count of new items. With true it
     * rebuilds the adapter from both lists and keeps the first visible item at the same distance
     * from the end: 100 items viewed from position 40 that grow to 130 give 130 - (100 - 40) + 1 =
     * 71. After that it scrolls to the top, smoothly below position 30 and by a jump otherwise,
     * and hides the button.
     */
    private void handleNewData(boolean showData) {
	if (!alRestoreList2.isEmpty()) {
	    if (!showData) {
		btnNewItem.setVisibility(View.VISIBLE);
		btnNewItem.setText(getString(R.string.new_item_toast, alRestoreList2.size()));
	    } else {
		int totalCount = stickyGridView.getAdapter().getCount();
		final int xPos, CurPos, CurCount;
		xPos = stickyGridView.getFirstVisiblePosition();
		setAdapter(0);
		CurCount = stickyGridView.getAdapter().getCount();
		CurPos = CurCount - (totalCount - xPos) + 1;
		stickyGridView.setSelection(CurPos);
		stickyGridView.post(new Runnable() {
		    @Override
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

    /**
     * On its own thread it reads the stored device list at once, then authenticates again with the
     * saved credentials and reads the list again when that returns SUCCESS. Errors are only
     * logged, so vShowDevicesDialog reads the list itself if it is still empty.
     */
    private void loadDevicesSilently() {
	new Thread(new Runnable() {
	    @Override
	    public void run() {
		try {
		    alDeviceList = mContext.oDataStorage.arReadDeviceInfoList();
		    oUserManager = new UserManager(mContext.getApplicationContext());
		    oUserManager.sEmailAddress = mContext.oSharedPreferences.GetStringPreferences(G9Constant.USER_NAME, "");
		    oUserManager.sPassword = mContext.oSharedPreferences.GetStringPreferences(G9Constant.PASSWORD, "");
		    oUserManager.sDeviceID = mContext.oSharedPreferences.GetStringPreferences(G9Constant.DEVICE_ID, "");
		    oUserManager.authenticateUser(false);
		    if (oUserManager.nErrorCode == G9Constant.SUCCESS)
			alDeviceList = mContext.oDataStorage.arReadDeviceInfoList();
		} catch (Exception e) {
		    oG9Log.Log("CloudGalleryActivity : DevicesThread : Exception = " + mContext.oUtility.getErrorMessage(getClass(), e));
		}
	    }
	}).start();
    }

    /**
     * Runs on the task's worker thread with oRunningTask set. For this phone the sources come from
     * the database, and a DBError answer makes it rebuild them by scanning the uploaded-file
     * table; any other device starts as NoPhotos so handleRootLevelStatus asks the server. The
     * NetworkErrorException at the end is turned into NotConnected by doInBackground.
     */
    private void initCheckingPhotosExist() throws NetworkErrorException {
	synchronized (this) {
	    final GetPhotoTask oTask = oRunningTask.get();
	    if (sDeviceID.equals(oSharedPreferences.GetStringPreferences(G9Constant.DEVICE_ID, ""))) {
		enumPhotosSources = oDataStorage.enumGetPhotosSources();
		oG9Log.Log("CloudGalleryActivity : initCheckingPhotosExist : PhotosSource = " + enumPhotosSources.name());
		// Read UploadedFile table in db
		if (enumPhotosSources == Enumeration.PhotosSources.DBError) {
		    enumPhotosSources = Enumeration.PhotosSources.NoPhotos;
		    try {
			mapUploadedFile = oDataStorage.vReadDataBase();
		    } catch (CustomExceptions e) {
			e.printStackTrace();
			mapUploadedFile = new HashMap<String, G9File>();
		    }
		    // Keys are base64 paths. In a matching path the character after the leading slash, the
		    // d in "/d/50/x", tells internal from external storage. The first hit sets Internal or
		    // External, and a hit for the other storage makes it Internal_External and stops the
		    // scan. An empty table or no match leaves NoPhotos.
		    Set<String> keys = mapUploadedFile.keySet();
		    Iterator<String> iterator = keys.iterator();
		    String key;
		    while (iterator.hasNext()) {
			key = iterator.next();
			if (oTask.isCanceled)
			    return;
			String path = GSUtilities.sDecodeBase64(key);
			if (path.matches(regex))
			    if (path.substring(1, 2).equals(G9Constant.INTERNAL_STORAGE_PATH)) {
				if (enumPhotosSources != Enumeration.PhotosSources.External)
				    enumPhotosSources = Enumeration.PhotosSources.Internal;
				else {
				    enumPhotosSources = Enumeration.PhotosSources.Internal_External;
				    break;
				}
			    } else if (path.substring(1, 2).equals(G9Constant.EXTERNAL_STROAGE_PATH)) {
				if (enumPhotosSources != Enumeration.PhotosSources.Internal)
				    enumPhotosSources = Enumeration.PhotosSources.External;
				else {
				    enumPhotosSources = Enumeration.PhotosSources.Internal_External;
				    break;
				}
			    }
		    }
		    // The map is needed only for this scan.
		    mapUploadedFile = null;
		}
	    } else
		enumPhotosSources = Enumeration.PhotosSources.NoPhotos;

	    // Update Root level
	    handleRootLevelStatus();
	    if (oFileListingManager.enumListingFileError == Enumeration.ListingFileError.NotConnected)
		throw new NetworkErrorException();
	}
    }

    /**
     * Resets navigation to no level, then, if sources are still unknown, probes both root levels
     * on the server and stops as soon as the task is cancelled or the connection is lost. The
     * result picks the first level: one storage gives its "/50" root and both give "*". With
     * NoPhotos nothing is pushed and sLevelID stays "".
     */
    private void handleRootLevelStatus() {
	final GetPhotoTask oTask = oRunningTask.get();
	sLevelID = "";
	alLevelID.clear();
	if (enumPhotosSources == Enumeration.PhotosSources.NoPhotos) {
	    final boolean isInternalExist = isPathExist(String.format(RootPath, G9Constant.INTERNAL_STORAGE_PATH));
	    if (oTask.isCanceled || oFileListingManager.enumListingFileError == Enumeration.ListingFileError.NotConnected)
		return;
	    final boolean isExternalExist = isPathExist(String.format(RootPath, G9Constant.EXTERNAL_STROAGE_PATH));
	    if (oTask.isCanceled || oFileListingManager.enumListingFileError == Enumeration.ListingFileError.NotConnected)
		return;
	    oG9Log.Log("CloudGalleryActivity : handleRootLevelStatus : isInternalExist = " + isInternalExist + ", isExternalExist = " + isExternalExist);
	    if (isInternalExist && isExternalExist)
		enumPhotosSources = Enumeration.PhotosSources.Internal_External;
	    else if (isInternalExist)
		enumPhotosSources = Enumeration.PhotosSources.Internal;
	    else if (isExternalExist)
		enumPhotosSources = Enumeration.PhotosSources.External;
	}

	if (enumPhotosSources != Enumeration.PhotosSources.NoPhotos && !oTask.isCanceled)
	    if (enumPhotosSources == Enumeration.PhotosSources.Internal)
		updateLevelId(String.format(RootPath, G9Constant.INTERNAL_STORAGE_PATH));
	    else if (enumPhotosSources == Enumeration.PhotosSources.External)
		updateLevelId(String.format(RootPath, G9Constant.EXTERNAL_STROAGE_PATH));
	    else
		updateLevelId("*");
    }

    /**
     * Replaces the shared oFileListingManager, so GetPhotoTask.cancel reaches this request.
     * Returns true only when the listing succeeds with at least one entry. The
     * NetworkErrorException raised inside is caught here, so callers see a lost connection only
     * through enumListingFileError on the new manager.
     */
    private boolean isPathExist(String sLevelID) {
	try {
	    boolean isExist = false;
	    oFileListingManager = new FileListingManager(mContext);
	    oFileListingManager.mDeviceID = sDeviceID;
	    oFileListingManager.sFilePath = sLevelID;
	    oFileListingManager.enumListingFileType = Enumeration.ListingFileType.ListByLevel;
	    oFileListingManager.bGetLatestVersion = false;
	    oFileListingManager.sNextMarker = null;

	    ArrayList<FileInfo> tempList = oFileListingManager.arListFiles(true);
	    if (oFileListingManager.enumListingFileError == Enumeration.ListingFileError.NotConnected)
		throw new NetworkErrorException();
	    if (oFileListingManager.enumListingFileError == Enumeration.ListingFileError.Success && !tempList.isEmpty())
		isExist = true;
	    return isExist;
	} catch (Exception e) {
	}
	return false;
    }

    /**
     * Sorts in place by FileInfo.DATE_ORDER and skips the sort when oUtility.isNullOrEmpty reports
     * the list empty.
     */
    private void vSortDataSource(List oDataSource) {
	if (!oUtility.isNullOrEmpty(oDataSource)) {
	    Collections.sort(oDataSource, FileInfo.DATE_ORDER);
	}
    }

    private void handleNotAuthorizedUser() {
	// Whether the error was NotLatestDevice is passed on to the logout.
	oUtility.vLogoutUserSession(oFileListingManager.enumListingFileError == Enumeration.ListingFileError.NotLatestDevice);
    }

    private void vManageRestorePanel() {
	alSelected.isEmpty();
    }

    /**
     * Used for the first load, a device switch and a resumed saved level. A dialog is created only
     * when none is showing, so repeated calls do not stack dialogs. Cancelling it cancels the
     * task. If a device switch was pending, the device, level stack and sources roll back from the
     * Temp fields; on the same device with at most one level the screen closes.
     */
    private void vManageDialogeVisibilityMain(boolean show, final boolean resetLevel, final boolean bCancalable) {
	if (show) {
	    startRefreshAnim();
	    if (progressDialog == null || !progressDialog.isShowing()) {
		progressDialog = new CustomDialog(mContext, R.style.Dialog_Transparent);
		progressDialog.setCancelable(bCancalable);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new OnCancelListener() {
		    @Override
		    public void onCancel(DialogInterface dialog) {
			cancelPhotoTask();
			clearRefreshAnim();
			boolean bSameDevice = sDeviceID.equals(sDeviceIdTemp);
			if (!bSameDevice) {
			    sDeviceID = sDeviceIdTemp;
			    sLevelID = sLevelIdTemp;
			    enumPhotosSources = enumPhotosSourcesTemp;
			    alLevelID = new ArrayList<String>(alLevelIdTemp);
			}
			if (alLevelID.size() <= 1 && bSameDevice)
			    finish();
		    }
		});
		progressDialog.show();
	    }
	} else if (progressDialog != null && progressDialog.isShowing())
	    progressDialog.dismiss();
    }

    /**
     * Used for navigation inside a device and for refresh. On cancel, no level at all closes the
     * screen. When the load had pushed a level (resetLevel, as from onItemClick), that level is
     * popped and sLevelID set to the new top, or "" if none is left.
     */
    private void vManageDialogeVisibility(boolean show, final boolean resetLevel, final boolean bCancalable) {
	if (show) {
	    startRefreshAnim();
	    if (transparentDialog == null || !transparentDialog.isShowing()) {
		transparentDialog = new CustomDialog(mContext, R.style.Dialog_Transparent);
		transparentDialog.setCancelable(bCancalable);
		transparentDialog.setCanceledOnTouchOutside(false);
		transparentDialog.setOnCancelListener(new OnCancelListener() {
		    @Override
		    public void onCancel(DialogInterface dialog) {
			dialog.dismiss();
			cancelPhotoTask();
			clearRefreshAnim();
			if (alLevelID.isEmpty())
			    finish();
			else if (resetLevel) {
			    alLevelID.remove(alLevelID.size() - 1);
			    if (alLevelID.isEmpty())
				sLevelID = "";
			    else
				sLevelID = alLevelID.get(alLevelID.size() - 1);
			}
		    }
		});
		transparentDialog.show();
	    }
	} else if (transparentDialog != null && transparentDialog.isShowing())
	    transparentDialog.dismiss();
    }

    public AdapterView<?> getAdpterView() {
	return stickyGridView;
    }

    /**
     * With no current level the whole detection runs again; otherwise the current level is
     * re-listed from the server through Refresh, bypassing the cache.
     */
    public void vTabToRefresh(View view) {
	if (GSUtilities.isNullOrEmpty(sLevelID))
	    initPhotoTask(BrowseRequestType.RETRIVE, true, false, true);
	else
	    initPhotoTask(BrowseRequestType.Refresh, false, false, true);
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btnNewItem:
	    handleNewData(true);
	    break;

	case R.id.ivSettings:
	    toggleSlidingMenu();
	    break;

	case R.id.ABHome:
	    BackOperation();
	    break;

	case R.id.menu_multi_select:
	    // Flips multi-select to the opposite of its current state.
	    handleMutliSelect(!enableMutiselect.get());
	    break;

	case R.id.menu_Devices:
	    vShowDevicesDialog();
	    break;
	default:
	    break;
	}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	oFileInfo = gridAdapter.getItem(pos);

	boolean isImage = (Boolean) view.getTag(R.id.IsImage);
	if (!isImage && !enableMutiselect.get()) {
	    String sLevelID = oFileInfo.getFilePath();
	    if (sLevelID.equals(G9Constant.INTERNAL_STORAGE_PATH) || sLevelID.equals(G9Constant.EXTERNAL_STROAGE_PATH))
		sLevelID += "/50";
	    updateLevelId(sLevelID);
	    initPhotoTask(BrowseRequestType.RETRIVE, false, true, true);
	} else if (enableMutiselect.get())
	    vSelectFile(pos, view);
	else
	    vSelectImage();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	oFileInfo = gridAdapter.getItem(position);
	if (!enableMutiselect.get()) {
	    handleMutliSelect(!enableMutiselect.get());
	}
	vSelectFile(position, view);
	return true;
    }

    /**
     * The list view's tag holds the tapped device id only when it differs from the shown device,
     * so Done does nothing for the current one. On Done the current device, level, sources and
     * stack are copied into the Temp fields before switching, which lets the main dialog's cancel
     * restore them. The new device then loads with source detection.
     */
    private void vShowDevicesDialog() {
	if (alDeviceList.isEmpty()) {
	    alDeviceList = mContext.oDataStorage.arReadDeviceInfoList();
	}
	atomicDeviceId = new AtomicReference<String>(sDeviceID);
	deviceAdapter = new DevicesAdapter2(mContext, alDeviceList, atomicDeviceId);
	final View view = getLayoutInflater().inflate(R.layout.devices_dialog, null);
	final ListView listView = (ListView) view.findViewById(R.id.listView);
	listView.setAdapter(deviceAdapter);
	listView.setOnItemClickListener(new OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DeviceInfo deviceInfo = deviceAdapter.getItem(position);
		String deviceId = deviceInfo.getDeviceID();
		atomicDeviceId.set(deviceId);
		deviceAdapter.notifyDataSetChanged();
		if (!sDeviceID.equals(deviceId)) {
		    listView.setTag(deviceId);
		} else {
		    listView.setTag(null);
		}
	    }
	});
	CustomDialog dialog = new CustomDialog(mContext);
	dialog.setTitle(R.string.devices_list);
	dialog.setContentView(view);
	dialog.setPositiveButton(R.string.general_Done, new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (listView.getTag() != null) {
		    sDeviceIdTemp = sDeviceID;
		    sLevelIdTemp = sLevelID;
		    enumPhotosSourcesTemp = enumPhotosSources;
		    alLevelIdTemp = new ArrayList<String>(alLevelID);
		    sDeviceID = (String) listView.getTag();
		    initPhotoTask(BrowseRequestType.RETRIVE, true, false, true);
		}
	    }
	});
	dialog.setCanceledOnTouchOutside(false);

	dialog.show();
    }

    private void updateLevelId(String sLevelId) {
	// Level ids are stored lower-case, and that form is what cache keys and GetPathName receive.
	sLevelID = sLevelId.toLowerCase();
	alLevelID.add(sLevelID);
    }

    /**
     * Turning it off clears the selection, and turning it on from off starts the action mode. The
     * flag is stored only after that check, which needs the old value, and then the borders of the
     * visible cells are redrawn. Exceptions are swallowed.
     */
    private void handleMutliSelect(boolean enable) {
	try {
	    changeMultiSelectBtnBG(enable);

	    if (!enable) {
		vManageRestorePanel();
	    }

	    if (!enableMutiselect.get() && enable) {
		vManageActionBar();
	    }

	    enableMutiselect.set(enable);
	    handleCellBorder(enable);

	} catch (Exception e) {

	}

    }

    /**
     * Only cells currently attached to the grid are redrawn here.
     */
    private void handleCellBorder(boolean enable) {
	for (int i = 0; i < stickyGridView.getChildCount(); i++) {
	    View flBorder = stickyGridView.getChildAt(i).findViewById(R.id.flBorder);
	    oUtility.vhandleCellBorder(flBorder, enable, false);
	}
    }

    /**
     * It only clears both selection collections when disabling.
     */
    private void changeMultiSelectBtnBG(boolean enable) {
	if (!enable) {
	    alSelected.clear();
	    alSelectedIndecies.clear();

	}
    }

    /**
     * Works on oFileInfo set by the click handler. Presence of its key decides the toggle, and the
     * border is drawn for the new state. A bare storage root is stored as a copy with a "/50" path
     * and a re-encoded base64 path. The action mode is then invalidated to refresh its title and
     * items.
     */
    private void vSelectFile(int pos, View view) {
	if (enableMutiselect.get()) {
	    final boolean checked;

	    checked = alSelected.get(oUtility.getFileTag(oFileInfo)) != null;
	    final View flBorder = view.findViewById(R.id.flBorder);
	    oUtility.vhandleCellBorder(flBorder, true, !checked);
	    if (checked) {
		alSelected.remove(oUtility.getFileTag(oFileInfo));
		alSelectedIndecies.remove(oFileInfo);
	    } else {
		String sLevelID = oFileInfo.getFilePath();
		if (sLevelID.equals(G9Constant.INTERNAL_STORAGE_PATH) || sLevelID.equals(G9Constant.EXTERNAL_STROAGE_PATH)) {
		    // add on to path so later can know restore all internal or external
		    sLevelID += "/50";
		    FileInfo oFileInfo = new FileInfo(this.oFileInfo);
		    oFileInfo.setFilePath(sLevelID);
		    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(sLevelID));
		    oFileInfo.setFileSize(-40);// set -40 length for restore all
		    alSelected.put(oUtility.getFileTag(oFileInfo), oFileInfo);
		} else
		    alSelected.put(oUtility.getFileTag(oFileInfo), oFileInfo);
		// This is the field object, not the copy, because the copy's declaration ends with the
		// if-block; vDeleteSelctedItems removes these exact objects from the adapter.
		alSelectedIndecies.add(oFileInfo);
	    }
	    // now handle restore panel visibility
	    vManageActionBar();
	    vManageRestorePanel();
	} else
	    vSelectImage();
    }

    /**
     * Starts the action mode on first use; later calls invalidate it so onPrepareActionMode
     * recounts the selection.
     */
    private void vManageActionBar() {
	try {
	    if (actionMode == null) {
		actionMode = startSupportActionMode(new ActionModeCallback());
	    }
	    actionMode.invalidate();
	} catch (Throwable e) {
	    e.printStackTrace();
	}
    }

    /**
     * Only items with a thumb URL open. The viewer reads GSUtilities.TempList, which holds the
     * non-folder items of alRestoreList2 followed by those of alRestoreList1, and pos is the
     * clicked item's index in it. With 3 new files, a click on the second file of alRestoreList1
     * gives pos 4.
     */
    private void vSelectImage() {
	String sUrl = oFileInfo.getThumbURL();
	if (sUrl != null) {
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
	    oUtility.vShowLargeThumbImg(sDeviceID, pos, sLevelID);
	}
    }

    /**
     * The selection is copied so that ending the action mode cannot empty what is restored. The
     * scan stops at the first folder or once the running sum of file sizes reaches
     * MINIMUM_RESTORE_SIZE, and either case asks for confirmation. Files of 8, 8 and 5 MB give
     * sums of 8, 16 and 21 MB, so the dialog shows; two 8 MB files go straight to download.
     */
    private void vRestoreSelected() {
	alSelectedtemp.clear();
	alSelectedtemp.putAll(alSelected);

	Set<String> keys = alSelectedtemp.keySet();
	Iterator<String> IFTemp = keys.iterator();
	boolean bFolderSelected = false, bRestoreSize = false;
	long lRestoreSize = 0;
	while (IFTemp.hasNext()) {
	    oFileInfo = alSelectedtemp.get(IFTemp.next());
	    if (oFileInfo.isFolder())
		bFolderSelected = true;
	    else {
		lRestoreSize += oFileInfo.getFileSize();
		if (lRestoreSize >= MINIMUM_RESTORE_SIZE)
		    bRestoreSize = true;
	    }
	    if (bRestoreSize || bFolderSelected)
		break;
	}

	if (bRestoreSize || bFolderSelected) {
	    CustomDialog dialog = new CustomDialog(mContext);
	    dialog.setIcon(android.R.drawable.ic_dialog_info);
	    dialog.setTitle(R.string.restore_RestoreDataConfirmationTitle);
	    dialog.setMessage(R.string.restore_RestoreDataConfirmationMessage);
	    dialog.setPositiveButton(R.string.general_Agree, new OnClickListener() {
		@Override
		public void onClick(View v) {
		    vDownloadSelectedItem();
		}
	    });
	    dialog.setNegativeButton(R.string.general_Cancel, null);
	    dialog.show();
	} else
	    vDownloadSelectedItem();
    }

    /**
     * Ends the action mode and pauses the backup service, then on a background thread writes the
     * restore list and opens DownloadActivity. An empty list skips the write but still opens the
     * download screen. Any exception restarts the backup service through the RESUME_BACKUP flag.
     */
    private void vDownloadSelectedItem() {
	if (actionMode != null) {
	    actionMode.finish();
	}
	vStopTimeBoxService();

	new Thread(new Runnable() {
	    @Override
	    public void run() {
		try {
		    ArrayList<FileInfo> tempList = vManageSelectedItems();
		    if (!(tempList.size() == 0))
			oDataStorage.vWriteRestoreList(tempList);
		    startDownloadActivity();
		} catch (Exception e) {
		    vStartTimeBoxService();
		}
	    }

	    // Each entry gets isLatestVersion false, and its folder flag is written back unchanged;
	    // alSelectedtemp is emptied once the list is built.
	    private ArrayList<FileInfo> vManageSelectedItems() throws Exception {
		ArrayList<FileInfo> alRestoreList = new ArrayList<FileInfo>();
		Set<String> keys = alSelectedtemp.keySet();
		Iterator<String> IFTemp = keys.iterator();
		while (IFTemp.hasNext()) {
		    oFileInfo = alSelectedtemp.get(IFTemp.next());
		    if (oFileInfo.isFolder()) {
			oFileInfo.setIsFolder(true);
			oFileInfo.setIsLatestVersion(false);
		    } else {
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

    /**
     * Acts only if the backup service is running, and sets RESUME_BACKUP so vStartTimeBoxService
     * knows the pause came from here.
     */
    private void vStopTimeBoxService() {
	if (GSUtilities.bIsServiceRunning(mContext, G9Constant.TIMELINE_SERVICE)) {
	    stopService(new Intent(mContext, TimelineService.class));
	    oNotificationManager.clearNotification();
	    oSharedPreferences.SetBooleanPreferences(SharedPrefUtil.BACKUP_RUNNING, false);
	    oSharedPreferences.SetBooleanPreferences(G9Constant.RESUME_BACKUP, true);
	}
    }

    /**
     * Restarts only when RESUME_BACKUP was set, and clears the flag so a second call does nothing.
     */
    private void vStartTimeBoxService() {
	if (oSharedPreferences.GetBooleanPreferences(G9Constant.RESUME_BACKUP, false)) {
	    oSharedPreferences.SetBooleanPreferences(G9Constant.RESUME_BACKUP, false);
	    oSharedPreferences.SetBooleanPreferences(SharedPrefUtil.BACKUP_RUNNING, true);
	    if (!GSUtilities.bIsServiceRunning(this, G9Constant.TIMELINE_SERVICE))
		startService(new Intent(mContext, TimelineService.class));
	}
    }

    /**
     * bRefreshUI makes onResume leave multi-select on return. The viewed device id and this class
     * are passed to the download screen.
     */
    private void startDownloadActivity() {
	bRefreshUI = true;
	Intent i = new Intent(mContext, DownloadActivity.class);
	i.setAction(Intent.ACTION_MAIN);
	i.addCategory(Intent.CATEGORY_LAUNCHER);
	i.putExtra("DeviceID", sDeviceID);
	i.putExtra(G9Constant.CurrentClassKey, getClass());
	startActivity(i);
    }

    private void vLogoutUserSession() {
	oUtility.vLogoutUserSession(false);
    }

    /**
     * The cancelled task still finishes its background work, but its onPostExecute returns at
     * once; dropping the reference means it is not cancelled twice.
     */
    private void cancelPhotoTask() {
	if (oPhotoTask != null) {
	    oPhotoTask.cancel();
	    oPhotoTask = null;
	}
    }

    private void cancelInternalPhotoThread() {
	if (oInternalPhotoThread != null) {
	    oInternalPhotoThread.cancel();
	    oInternalPhotoThread = null;
	}
    }

    private void startRefreshAnim() {
	if (menuRefresh != null) {
	    menuRefresh.startAnimation(anim);
	}
    }

    private void clearRefreshAnim() {
	if (menuRefresh != null) {
	    menuRefresh.clearAnimation();
	}
    }

    /**
     * Loads one level of one device. onPreExecute on the UI thread clears the selection and shows
     * a dialog, doInBackground fills tempList, and onPostExecute picks the screen from
     * enumListingFileError. isCanceled is checked between steps because a listing call can return
     * after cancel.
     */
    private class GetPhotoTask extends AsyncTask<Void, Void, Void> {
	private boolean isCanceled;
	private boolean bFromCache;
	private boolean bCheckPhotosExist, bResetLevel, dialogCancalable;
	private ArrayList<FileInfo> tempList;

	public GetPhotoTask(BrowseRequestType eType, boolean bCheckPhotosExist, boolean bResetLevel, boolean dialogCancalable) {
	    // Writes the activity's eType, which doInBackground and the XMLParsingError retry read; a
	    // newer task overwrites it.
	    mContext.eType = eType;
	    isCanceled = false;
	    bFromCache = false;
	    this.bCheckPhotosExist = bCheckPhotosExist;
	    this.bResetLevel = bResetLevel;
	    this.dialogCancalable = dialogCancalable;
	    tempList = new ArrayList<FileInfo>();
	}

	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    try {
		cancelInternalPhotoThread();

		alSelected.clear();// clear first so update highlighted cells
		alSelectedIndecies.clear();
		btnNewItem.setVisibility(View.GONE);
		// onPostExecute uses the same condition to pick the dialog to dismiss, which is why
		// bFromLastLocation is reset only after that dismissal.
		if (bCheckPhotosExist || bFromLastLocation)
		    vManageDialogeVisibilityMain(true, bResetLevel, dialogCancalable);
		else
		    vManageDialogeVisibility(true, bResetLevel, dialogCancalable);
		if (enableMutiselect.get())
		    handleMutliSelect(false);
	    } catch (Exception e) {
		oG9Log.Log(getClass().getName() + " : onPreExecute : Exception = " + oUtility.getErrorMessage(getClass(), e));
	    }
	}

	@Override
	protected Void doInBackground(Void... params) {
	    try {
		oFileListingManager = new FileListingManager(mContext);
		oFileListingManager.enumListingFileError = Enumeration.ListingFileError.NotBackedUp;
		oFileListingManager.bRequestPhotos = true;

		if (alDeviceList.isEmpty())
		    loadDevicesSilently();
		if (bCheckPhotosExist) {
		    if (oUtility != null) {
			oUtility.clearMemoryCache();
		    }
		    try {
			// Set on this worker thread for initCheckingPhotosExist and removed in finally so the
			// ThreadLocal does not keep the task.
			oRunningTask.set(this);
			initCheckingPhotosExist();
		    } catch (NetworkErrorException e) {
			oFileListingManager.enumListingFileError = Enumeration.ListingFileError.NotConnected;
			return null;
		    } finally {
			oRunningTask.remove();
		    }
		}
		if (bFromLastLocation || bCheckPhotosExist)
		    alCachedList = oDataStorage.vReadCacheFile(sDeviceID);
		if (!enumPhotosSources.equals(Enumeration.PhotosSources.NoPhotos) && !isCanceled)
		    switch (eType) {
		    case RETRIVE:
			if (alCachedList.containsKey(sLevelID)) {
			    tempList = new ArrayList<FileInfo>(getFromCache(sLevelID));
			    oFileListingManager.enumListingFileError = Enumeration.ListingFileError.Success;
			    bFromCache = true;
			} else {
			    oFileListingManager.mDeviceID = sDeviceID;
			    oFileListingManager.sFilePath = sLevelID;
			    oFileListingManager.enumListingFileType = Enumeration.ListingFileType.ListByLevel;
			    oFileListingManager.bGetLatestVersion = false;
			    oFileListingManager.sNextMarker = null;

			    // Passes the negation of MatcherUtil.isPhotoPathNotRoot for the current level.
			    tempList = oFileListingManager.arListFiles(!MatcherUtil.isPhotoPathNotRoot(sLevelID) ? true : false);
			    if (isCanceled) {
				tempList = null;
				break;
			    }
			}
			if (oFileListingManager.enumListingFileError == Enumeration.ListingFileError.Success) {
			    tempList = alFilterDeleteditems(tempList);
			}
			vSortDataSource(tempList);
			break;

		    case Refresh:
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
			break;
		    }
	    } catch (Exception e) {
		oG9Log.Log(getClass().getName() + " : getPhotos : Exception = " + oUtility.getErrorMessage(getClass(), e));
	    }
	    return null;
	}

	@Override
	protected void onPostExecute(Void result) {
	    super.onPostExecute(result);

	    try {
		if (isCanceled)
		    return;

		sDeviceIdTemp = sDeviceID;
		sLevelIdTemp = sLevelID;
		enumPhotosSourcesTemp = enumPhotosSources;
		alLevelIdTemp = new ArrayList<String>(alLevelID);

		switch (oFileListingManager.enumListingFileError) {
		case Success:
		    menuHome.setText(GetPathName(sLevelID));

		    retryCount = 0;
		    alRestoreList2 = new ArrayList<FileInfo>();
		    alRestoreList1 = new ArrayList<FileInfo>(tempList);
		    tempList = null;
		    vSaveLastLocation();

		    if (alRestoreList1.isEmpty()) {
			clearRefreshAnim();
			initNoBackedUpView();
		    } else {
			initRestoreView();
			setAdapter(0);

			vManageRestorePanel();

			if (bFromCache)
			    initInternalPhotoTask();
			else {
			    new Thread(new Runnable() {
				@Override
				public void run() {
				    setInCache(sLevelID, new ArrayList<FileInfo>(alRestoreList1));
				    oDataStorage.vWriteCacheFile(alCachedList, sDeviceID);
				}
			    }).start();
			}
		    }
		    break;

		case NotConnected:
		    menuHome.setText(GetPathName(sLevelID));
		    initNoConnectionView();
		    break;

		case NotAuthorized:
		case NotLatestDevice:
		    handleNotAuthorizedUser();
		    break;

		case PendingMigration:
		    initPendingMigrationView();
		    break;

		// NotBackedUp saves the location and falls through into default.
		case NotBackedUp:
		    vSaveLastLocation();
		default:
		    menuHome.setText(GetPathName(sLevelID));
		    initNoBackedUpView();
		    break;

		case XMLParsingError:
		    retryCount++;
		    if (retryCount < 3)
			initPhotoTask(eType, false, false, dialogCancalable);
		    else
			initNoConnectionView();
		    break;
		}

		// From cache the spinner keeps running for InternalPhotoThread, whose onPostExecute clears
		// it.
		if (!bFromCache)
		    clearRefreshAnim();
		if (bCheckPhotosExist || bFromLastLocation)
		    vManageDialogeVisibilityMain(false, false, false);
		else
		    vManageDialogeVisibility(false, false, false);
		bFromLastLocation = false;
	    } catch (Exception e) {
		oG9Log.Log(getClass().getName() + " : onPostExecute : Exception = " + oUtility.getErrorMessage(getClass(), e));
	    } finally {
		tempList = null;
	    }
	}

	/**
	 * Sets the flag and aborts the current request of whichever manager oFileListingManager holds
	 * at that moment, including one created by isPathExist.
	 */
	private void cancel() {
	    isCanceled = true;
	    if (oFileListingManager != null)
		oFileListingManager.vCancelRequest();
	}
    }

    /**
     * A thread shaped like an AsyncTask. startThread runs onPreExecute on the calling UI thread,
     * then run lists on this thread and posts onPostExecute to handler, which onCreate created on
     * the UI thread. It refreshes the cache for the level and puts listing entries missing from
     * alRestoreList1 into alRestoreList2.
     */
    private class InternalPhotoThread extends Thread {
	private boolean isCanceled;
	private FileListingManager oFileListingManager2;
	private HashMap<String, FileInfo> tempMap = new HashMap<String, FileInfo>();
	private ArrayList<FileInfo> tempList = new ArrayList<FileInfo>();

	public InternalPhotoThread() {
	}

	private void onPreExecute() {
	    try {
		isCanceled = false;
		btnNewItem.setVisibility(View.GONE);
		startRefreshAnim();
	    } catch (Exception e) {
		oG9Log.Log(getClass().getName() + " : onPreExecute : Exception = " + oUtility.getErrorMessage(getClass(), e));
	    }
	}

	/**
	 * The full server map replaces the cache entry before the diff. Entries whose key equals a
	 * shown item's getFilePathBase64 are removed, leaving only new ones: 50 on the server with 48
	 * shown leaves 2. Those are then filtered for deletes and sorted.
	 */
	private void doInBackground() {
	    if (isCanceled)
		return;

	    try {
		oFileListingManager2 = new FileListingManager(mContext);
		oFileListingManager2.bRequestPhotos = true;
		oFileListingManager2.mDeviceID = sDeviceID;
		oFileListingManager2.sFilePath = sLevelID;
		oFileListingManager2.enumListingFileType = Enumeration.ListingFileType.ListByLevel;
		oFileListingManager2.bGetLatestVersion = false;
		oFileListingManager2.sNextMarker = null;

		tempMap = oFileListingManager2.arMapListFiles(!MatcherUtil.isPhotoPathNotRoot(sLevelID) ? true : false);

		if (isCanceled) {
		    tempMap = null;
		    return;
		}

		if (oFileListingManager2.enumListingFileError == Enumeration.ListingFileError.Success) {
		    tempList = new ArrayList<FileInfo>(tempMap.values());
		    if (isCanceled) {
			tempMap = null;
			tempList = null;
			return;
		    }
		    setInCache(sLevelID, new ArrayList<FileInfo>(tempList));
		    oDataStorage.vWriteCacheFile(alCachedList, sDeviceID);

		    tempList = new ArrayList<FileInfo>();
		    FileInfo oFileInfo;
		    for (int i = 0; i < alRestoreList1.size() && !isCanceled; i++) {
			oFileInfo = alRestoreList1.get(i);
			if (tempMap.get(oFileInfo.getFilePathBase64()) != null)
			    tempMap.remove(oFileInfo.getFilePathBase64());
		    }
		    if (!isCanceled) {
			tempList.addAll(tempMap.values());
			tempList = alFilterDeleteditems(tempList);
			vSortDataSource(tempList);
		    }
		    tempMap = null;
		}
	    } catch (Exception e) {
		oG9Log.Log(getClass().getName() + " : getPhotos : Exception = " + oUtility.getErrorMessage(getClass(), e));
	    }
	}

	/**
	 * Only Success with at least one new item shows the new-items button; handleNewData(false)
	 * leaves the grid as it is.
	 */
	private void onPostExecute() {
	    try {
		if (isCanceled)
		    return;

		clearRefreshAnim();
		switch (oFileListingManager2.enumListingFileError) {
		case Success:
		    alRestoreList2 = new ArrayList<FileInfo>(tempList);
		    tempList = null;
		    if (!oUtility.isNullOrEmpty(alRestoreList2))
			handleNewData(false);
		    break;

		default:
		    break;
		}
	    } catch (Exception e) {
		oG9Log.Log(getClass().getName() + " : onPostExecute : Exception = " + oUtility.getErrorMessage(getClass(), e));
	    } finally {
		tempList = null;
		tempMap = null;
	    }
	}

	private void cancel() {
	    isCanceled = true;
	    if (oFileListingManager2 != null)
		oFileListingManager2.vCancelRequest();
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
	 * onPreExecute runs before start so the spinner and button change on the UI thread before the
	 * background work begins.
	 */
	public void startThread() {
	    onPreExecute();
	    start();
	}
    }

    @Override
    public void onDismissScreen(Ad arg0) {
    }

    @Override
    public void onLeaveApplication(Ad arg0) {
    }

    @Override
    public void onPresentScreen(Ad arg0) {
    }

    @Override
    public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
	if (ivCloseAds != null)
	    ivCloseAds.setVisibility(View.GONE);
    }

    @Override
    public void onReceiveAd(Ad arg0) {
	if (ivCloseAds != null)
	    ivCloseAds.setVisibility(View.VISIBLE);
    }

    public void vCloseAds(View view) {
	GSUtilities.vCloseAds(mContext);
    }

    private void vReturnToDashboard() {
	// CLEAR_TOP returns to an existing dashboard by clearing the activities above it, and this
	// screen then finishes.
	final Intent intent = new Intent(this, DashboardActivity.class);
	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	startActivity(intent);
	finish();
    }

    private void vHandleDeleteButton() {
	// Deletion happens only through the Agree button; Cancel leaves the selection as it is.
	CustomDialog dialog = new CustomDialog(mContext);
	dialog.setIcon(android.R.drawable.ic_dialog_alert);
	dialog.setTitle(android.R.string.dialog_alert_title);
	dialog.setMessage(R.string.restore_ConfirmDeleteMessage);
	dialog.setPositiveButton(R.string.general_Agree, new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		vDeleteSelctedItems();
	    }
	});
	dialog.setNegativeButton(R.string.general_Cancel, null);
	dialog.show();
    }

    private void vStartDeleteThread() {
	// This phone's id and the pending multi-device lists are loaded before the worker starts,
	// since the worker uses both.
	sCurrentDeviceID = oSharedPreferences.GetStringPreferences(G9Constant.DEVICE_ID, "");
	alMultipleDeviceDeleteList = oDataStorage.vReadMulipleDeviceDeleteCacheFile();
	oDeleteThread = new Thread() {
	    @Override
	    public void run() {
		try {
		    vhandleDeleteThread();
		} catch (InterruptedException e) {
		    e.printStackTrace();
		}
	    }
	};
	oDeleteThread.start();
    }

    private void vStopDeleteThread() {
	// Interrupting ends the worker's wait with InterruptedException, which vhandleDeleteThread
	// rethrows so its loop ends.
	if (oDeleteThread != null) {
	    oDeleteThread.interrupt();
	}
    }

    /**
     * The selection is copied before actionMode.finish, whose onDestroyActionMode clears
     * alSelected and alSelectedIndecies. Items leave the adapter and the cached list of this
     * level; the loop iterates a copy so it can remove from the original. The online list is then
     * built under oNotifyobject, the cache written, the grid rebuilt at the same first visible
     * position or the empty view shown, and the worker notified.
     */
    private void vDeleteSelctedItems() {
	synchronized (alDeleteSelectedtemp) {
	    alDeleteSelectedtemp.putAll(alSelected);
	}

	for (FileInfo nIndex : alSelectedIndecies) {
	    gridAdapter.vRemoveItem(nIndex);
	}

	if (actionMode != null) {
	    actionMode.finish();
	}
	ArrayList<FileInfo> temp = alCachedList.get(sLevelID);
	ArrayList<FileInfo> temp1 = new ArrayList<FileInfo>(alCachedList.get(sLevelID));
	for (FileInfo oFileInfo : temp1) {
	    if (alDeleteSelectedtemp.containsKey(oUtility.getFileTag(oFileInfo))) {
		temp.remove(oFileInfo);
	    }
	}
	synchronized (oNotifyobject) {
	    vPrepareOnlineDeleteList();
	}
	oDataStorage.vWriteCacheFile(alCachedList, sDeviceID);
	if (alRestoreList1.isEmpty() && alRestoreList2.isEmpty()) {
	    initNoBackedUpView();
	} else {
	    final int xPos;
	    xPos = stickyGridView.getFirstVisiblePosition();
	    setAdapter(xPos);
	}
	synchronized (oNotifyobject) {
	    oNotifyobject.notify();
	}

    }

    /**
     * Iterates a copy of the keys because entries are removed while looping. Folders are skipped;
     * delete is offered only when no folder is selected. Files of another device go into that
     * device's pending list, and files of this phone are marked PendingDeleted in UPLOADEDFILES.
     * Each file is queued on alDeleteList and the multi-device list is persisted.
     */
    private void vPrepareOnlineDeleteList() {
	Set<String> keys = new HashSet<String>();
	keys.addAll(alDeleteSelectedtemp.keySet());
	Log.d("cloudGallery", "delete Thread waiting END... Files count ::: " + keys.size());
	for (String key : keys) {
	    FileInfo oFileInfo = alDeleteSelectedtemp.get(key);
	    if (!oFileInfo.isFolder()) {
		oFileInfo.setIsFolder(false);
		oFileInfo.setIsLatestVersion(false);
		if (!sDeviceID.equals(sCurrentDeviceID)) {
		    if (alMultipleDeviceDeleteList.containsKey(sDeviceID)) {
			ArrayList<FileInfo> alTemp = alMultipleDeviceDeleteList.get(sDeviceID);
			if (alTemp != null) {
			    alTemp.add(oFileInfo);
			} else {
			    ArrayList<FileInfo> alTemp1 = new ArrayList<FileInfo>();
			    alTemp1.add(oFileInfo);
			}
		    } else {
			ArrayList<FileInfo> alTemp = new ArrayList<FileInfo>();
			alTemp.add(oFileInfo);
			alMultipleDeviceDeleteList.put(sDeviceID, alTemp);
		    }
		} else {
		    Log.d("cloudGallery", "Adding Files ot DB BEGIN ");
		    int nResult = oDataStorage.nUpdateDeletedItem(oFileInfo, Enumeration.FileFlags.PendingDeleted, DataBaseHandler.TableType.UPLOADEDFILES);
		    Log.d("cloudGallery", "Adding Files ot DB END ... Update result : " + nResult);
		}
		alDeleteList.add(oFileInfo);
		synchronized (alDeleteSelectedtemp) {
		    alDeleteSelectedtemp.remove(key);
		}
	    }
	}
	oDataStorage.vWriteMulipleDeviceDeleteCacheFile(alMultipleDeviceDeleteList);
    }

    /**
     * The worker waits under oNotifyobject until alDeleteList has files, then copies them as a
     * batch, so vDeleteFiles runs outside the lock while the UI thread keeps queueing. On Success,
     * files whose delete response is 0 or 1000 leave the other device's pending list or are marked
     * Deleted in the database. The whole batch then leaves alDeleteList whatever its result. A
     * CustomExceptions from the manager's constructor ends the thread.
     */
    private void vhandleDeleteThread() throws InterruptedException {
	DeleteFilesManager oDeleteManager;
	try {
	    oDeleteManager = new DeleteFilesManager(mContext);

	    while (true) {
		try {
		    synchronized (oNotifyobject) {
			while (alDeleteList.isEmpty()) {
			    Log.d("cloudGallery", "delete Thread waiting ...");
			    oNotifyobject.wait();
			}
			oDeleteManager.alFileInfo = new ArrayList<FileInfo>();
			oDeleteManager.alFileInfo.addAll(alDeleteList);
		    }
		    // sDeviceID is read when the batch is sent; for another device the manager gets that
		    // id and also this phone's id.
		    oDeleteManager.sDeviceID = sCurrentDeviceID;
		    if (!sDeviceID.equals(sCurrentDeviceID)) {
			oDeleteManager.sDeviceID = sDeviceID;
			oDeleteManager.sCurruntDeviceID = sCurrentDeviceID;
		    }
		    oDeleteManager.vDeleteFiles();

		    switch (oDeleteManager.enumDeleteFiles) {
		    case Success:
			for (FileInfo DeletedFile : oDeleteManager.alFileInfo) {
			    oG9Log.Log("Online Deleted Items :: " + DeletedFile.getFilePath() + " was deleted");
			    if (!sDeviceID.equals(sCurrentDeviceID)) {
				synchronized (oNotifyobject) {
				    if (alMultipleDeviceDeleteList.containsKey(sDeviceID)) {
					ArrayList<FileInfo> alfileInfo = alMultipleDeviceDeleteList.get(sDeviceID);
					for (int i = 0; i < alfileInfo.size(); i++) {
					    if (alfileInfo.get(i).getFilePath().equals(DeletedFile.getFilePath())) {
						if (DeletedFile.getDeleteResponse() == 0 || DeletedFile.getDeleteResponse() == 1000)
						    alfileInfo.remove(i);
						break;
					    }
					}
				    }
				}
			    } else {
				if (DeletedFile.getDeleteResponse() == 0 || DeletedFile.getDeleteResponse() == 1000) {
				    Log.d("cloudGallery", "Adding Files ot DB BEGIN");
				    int nResult = oDataStorage.nUpdateDeletedItem(DeletedFile, Enumeration.FileFlags.Deleted, DataBaseHandler.TableType.UPLOADEDFILES);
				    Log.d("cloudGallery", "Adding Files ot DB END ... Update result : " + nResult);
				}
			    }
			}
			break;
		    default:
			break;
		    }

		    synchronized (oNotifyobject) {
			for (FileInfo DeletedFile : oDeleteManager.alFileInfo) {
			    alDeleteList.remove(DeletedFile);
			}
			oDataStorage.vWriteMulipleDeviceDeleteCacheFile(alMultipleDeviceDeleteList);
		    }

		} catch (InterruptedException ie) {
		    throw ie;
		} catch (Exception exp) {
		    Log.d("cloudGallery", "Exception ::: " + exp.getMessage());
		    exp.printStackTrace();
		}
	    }
	} catch (CustomExceptions e1) {
	    e1.printStackTrace();
	}
    }

    // Filter delete files here from server list
    private ArrayList<FileInfo> alFilterDeleteditems(ArrayList<FileInfo> alServerlist) {
	ArrayList<FileInfo> alResult = new ArrayList<FileInfo>();
	ArrayList<String> alDeleteFiles = oDataStorage.alGetDeletedFiles();

	boolean bfileExists;
	for (FileInfo ofileInfo : alServerlist) {
	    if (!alDeleteFiles.contains((ofileInfo.getFilePathBase64WithFirstSlash() + "@" + ofileInfo.getLastDateModified()))) {
		bfileExists = bfileExistsOnMultipleDeviceDelete(ofileInfo.getFilePath() + "@" + ofileInfo.getLastDateModified());
		if (!bfileExists)
		    alResult.add(ofileInfo);
		else
		    Log.d("cloudGallery", "File exists on pending delete  ... skip it ");
	    } else {
		Log.d("cloudGallery", "File exists on pending delete  ... skip it ");
	    }
	}

	return alResult;
    }

    private boolean bfileExistsOnMultipleDeviceDelete(String sFile) {
	// The match ignores case, and a device with no pending list gives false.
	if (alMultipleDeviceDeleteList != null) {
	    if (alMultipleDeviceDeleteList.containsKey(sDeviceID)) {
		ArrayList<FileInfo> alfileInfo = alMultipleDeviceDeleteList.get(sDeviceID);
		for (int i = 0; i < alfileInfo.size(); i++) {
		    FileInfo ofileInfo = alfileInfo.get(i);
		    String path = ofileInfo.getFilePath() + "@" + ofileInfo.getLastDateModified();
		    if (path.equalsIgnoreCase(sFile)) {
			return true;
		    }
		}
	    }
	}
	return false;
    }

    /**
     * Text for the action-bar home label. "1/50" and "2/50" show "Photo"; otherwise the last path
     * segment is used, with "*" showing the gallery title and dcim or camera capitalised, so
     * "x/50/dcim/camera" shows "Camera".
     */
    private String GetPathName(String LevelID) {
	String Path = "Photo";
	if (LevelID.equals("1/50") || LevelID.equals("2/50"))
	    return Path;
	String[] paths = LevelID.split("/");
	Path = paths[paths.length - 1];
	if (Path.equals("*"))
	    Path = getString(R.string.cloud_gallery_title);
	else if (Path.equalsIgnoreCase("dcim"))
	    Path = "DCIM";
	else if (Path.equalsIgnoreCase("camera"))
	    Path = "Camera";
	return Path;
    }

    public void toggleSlidingMenu() {
	// Only phones toggle the drawer; tablets keep it locked closed.
	if (mDrawerLayout != null) {
	    if (!bIsTablet) {
		boolean isDrawerOpened = mDrawerLayout.isDrawerOpen(Gravity.LEFT);
		if (isDrawerOpened) {
		    mDrawerLayout.closeDrawers();
		} else {
		    mDrawerLayout.openDrawer(Gravity.LEFT);
		}
	    }
	}
    }

    private boolean isSliderOpened() {
	// Closes the drawer if it is open and reports whether it was, so Back first just closes the
	// drawer.
	boolean isDrawerOpened = mDrawerLayout.isDrawerOpen(Gravity.LEFT);
	if (isDrawerOpened)
	    mDrawerLayout.closeDrawers();
	return isDrawerOpened;
    }

    private void vSaveLastLocation() {
	// Only this phone's position is remembered, and only below its root: a stack of one level is
	// saved as empty, so the next start runs full detection. When another device is shown, the
	// saved levels are cleared and this phone's id is stored. Errors are ignored.
	try {
	    String sThisDevice = oSharedPreferences.GetStringPreferences(G9Constant.DEVICE_ID, "");
	    if (sDeviceID.equals(sThisDevice)) {
		oSharedPreferences.SetStringArrayPreferences(G9Constant.GALLERY_LAST_LEVELS, (alLevelID.size() <= 1 ? new ArrayList<String>() : alLevelID));
		oSharedPreferences.SetStringPreferences(G9Constant.GALLERY_LAST_DEVICE_ID, sDeviceID);
	    } else {
		oSharedPreferences.SetStringArrayPreferences(G9Constant.GALLERY_LAST_LEVELS, new ArrayList<String>());
		oSharedPreferences.SetStringPreferences(G9Constant.GALLERY_LAST_DEVICE_ID, sThisDevice);
	    }
	} catch (Exception e) {
	}
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	// A new screen width means a new cell size, so the grid is measured again.
	handleGridViewLayout();
    }

    private void handleGridViewLayout() {
	// The width is known only after layout. The listener computes gridCellSize once the width is
	// non-zero and then removes itself, so each call measures once.
	ViewTreeObserver vto = stickyGridView.getViewTreeObserver();
	if (vto.isAlive()) {
	    vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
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
     * Builds a new adapter over both lists, the selection, the device and the multi-select flag.
     * Until gridCellSize is measured it retries every 100 ms through runSetAdapter, first dropping
     * any earlier retry so one remains, holding the latest xPos. An xPos of 0 leaves the new
     * adapter at its top.
     */
    private void setAdapter(final int xPos) {
	handler.removeCallbacks(runSetAdapter);
	if (gridCellSize != 0) {
	    try {
		gridAdapter = new FileIconGridAdapter(mContext, alRestoreList1, alRestoreList2, alSelected, sDeviceID, enableMutiselect, gridCellSize);
		stickyGridView.setAdapter(gridAdapter);
		if (xPos != 0) {
		    stickyGridView.setSelection(xPos);
		}
	    } catch (Exception e) {
	    }
	} else {
	    // grid cell size not measured yet, retry shortly
	    runSetAdapter.setPos(xPos);
	    handler.postDelayed(runSetAdapter, 100);
	}
    }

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

    @Override
    public void onBackPressed() {
	BackOperation();
    }

    /**
     * An open drawer is only closed. With no level or a single level the dashboard opens.
     * Otherwise one level is popped and reloaded with a non-cancelable dialog: [r, r/dcim,
     * r/dcim/camera] goes back to r/dcim, and [r] goes to the dashboard.
     */
    private void BackOperation() {
	if (!isSliderOpened()) {
	    if (alLevelID.isEmpty() || alLevelID.size() == 1)
		vReturnToDashboard();
	    else {
		alLevelID.remove(alLevelID.size() - 1);
		if (alLevelID.isEmpty())
		    sLevelID = "";
		else
		    sLevelID = alLevelID.get(alLevelID.size() - 1);
		initPhotoTask(BrowseRequestType.RETRIVE, false, false, false);
	    }
	}
    }

    @Override
    protected void onDestroy() {
	try {
	    if (adView != null)
		adView.destroy();
	} catch (Exception e) {
	}
	cancelInternalPhotoThread();
	cancelPhotoTask();
	if (oUtility != null)
	    oUtility.clearMemoryCache();
	vStopDeleteThread();
	super.onDestroy();
    }

    private final class ActionModeCallback implements ActionMode.Callback {
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
	    // The drawables are loaded once and reused by each onPrepareActionMode.
	    if (drRestore == null || drDelete == null) {
		drRestore = oUtility.getImageDrawable(R.raw.cloud_gallery_restore);
		drDelete = oUtility.getImageDrawable(R.raw.cloud_gallery_delete);
	    }
	    mode.getMenuInflater().inflate(R.menu.gallery_actionbar_selection, menu);
	    return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
	    final int size = alSelected.size();
	    mode.setTitle(getString(R.string.xItemSelected, size));
	    menu.removeItem(R.id.menu_delete);
	    menu.removeItem(R.id.menu_restore);
	    if (size > 0 && !folderExist(alSelected)) {
		menu.add(0, R.id.menu_delete, 0, R.string.general_delete).setIcon(drDelete);
		menu.add(0, R.id.menu_restore, 0, R.string.general_restore).setIcon(drRestore);
	    } else if (size > 0) {
		menu.add(0, R.id.menu_restore, 0, R.string.general_restore).setIcon(drRestore);
	    }
	    return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
	    boolean bHandled = true;
	    switch (item.getItemId()) {
	    case R.id.menu_delete:
		vHandleDeleteButton();
		break;

	    case R.id.menu_restore:
		vRestoreSelected();
		break;

	    default:
		bHandled = false;
		break;
	    }
	    return bHandled;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
	    alSelected.clear();
	    alSelectedIndecies.clear();
	    handleMutliSelect(false);
	    actionMode = null;
	}
    }

    /**
     * Returns true at the first selected folder; an empty map gives false.
     */
    private boolean folderExist(HashMap<String, FileInfo> alSelected) {
	for (FileInfo oFileInfo : alSelected.values()) {
	    if (oFileInfo.isFolder()) {
		return true;
	    }
	}
	return false;
    }
}
