/*
 * Browses cloud backups in a RecyclerView: first the list of devices, then a device's folders and
 * files, plus a separate apps-data view, with selection, restore and delete. Navigation updates
 * mDeviceId, mCurrentLevelId, the mLevelIdsList stack and mCloudMode. Then initListFilesApi or
 * initListAppsApi cancels any outstanding request and starts a new one, whose success and failure
 * callbacks rebuild the rows and pick a grid or list layout. Selection lives in a
 * MyCloudActionMode, whose callbacks push the selected map into the active adapter. Restore and
 * delete pass through dialogs and async tasks whose completion callbacks end the selection and
 * clear the static sIsForceRefresh flag. The host must be a MyCloudActivity, which gets breadcrumb
 * and count updates through mRestoreOrdinaryCallBack and owns the restore/delete buttons and the
 * menu.
 */
package com.obrono.UI.Fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obrono.Adapter.AppsDataRestoreAdapter;
import com.obrono.Api.ListAppsApi;
import com.obrono.Api.ListFilesApi;
import com.obrono.AsyncTasks.OnDeleteCompletedListener;
import com.obrono.AsyncTasks.PreparingRestoreFilesAsyncTask;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Entity.FileInfo;
import com.obrono.UI.Activity.MyCloudActivity;
import com.obrono.UI.Adapter.DeviceRecyclerAdapter;
import com.obrono.UI.Adapter.MyCloudRecyclerAdapter;
import com.obrono.UI.CustomView.LoadDataLayout;
import com.obrono.UI.CustomView.MyCloudActionMode;
import com.obrono.UI.Dialog.AppsNotInstalledDialog;
import com.obrono.UI.Dialog.ConfirmDeleteMyCloudDialog;
import com.obrono.UI.Dialog.DeleteWhatsapp;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Dialog.RestoreConfirmationDialog;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.Enumeration.BrowseRequestType;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.MatcherUtil;
import com.obrono.Utility.NetworkUtil;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.UserExtensionsUtil;
import com.obrono.Utility.UserUtil;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.BaseFragment;
import com.obrono.gcloudbackup.R;
import com.obrono.interfaces.RestorePreparingFinishedListener;
import com.rey.material.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;
import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import org.apache.commons.io.FilenameUtils;

/**
 * The host is cast both to BaseActivity (onAttach) and to MyCloudActivity (throughout), so
 * attaching to any other activity fails with ClassCastException.
 */
public class MyCloudFrag extends BaseFragment implements LoadDataLayout.LoadDataCallBack, ListFilesApi.ListFilesApiCallBack,
                                    DeviceRecyclerAdapter.OnDeviceSelected, MyCloudRecyclerAdapter.OnRestoreItemSelected, MyCloudActionMode.RestoreActionModeCallBack, ListAppsApi.ListAppsApiCallBack,
        OnDeleteCompletedListener, RestorePreparingFinishedListener {

    //request codes
    public static final int REQUEST_CODE_DELETE = 1001;
    /**
     * Also used as the request code of the uninstall intent started from showUnInstallAppDialog,
     * so that result goes through the restore branch of onActivityResult.
     */
    public static final int REQUEST_CODE_RESTORE = 1002;
    private final String TAG = "MyCloudFrag";

    /**
     * Values of mCloudMode; because the field defaults to 0, isAppMode() reports true until the
     * first listing request sets the mode.
     */
    private static final int Cloud_APP_MODE = 0;
    private static final int CLOUD_FILE_MODE = 1;

    //root paths
    public static final String DEVICE_PATH = "*";
    /**
     * APPS_ROOT is compared with file names, not paths, in setUpListRestoreFiles; the matching
     * entry is moved to the front of the folder group.
     */
    public static final String APPS_ROOT = "3";
    public static final String ICON_ROOT = "4";
    /**
     * The empty level id marks the device list: updateLevelId empties the level stack when it is
     * pushed, and onBackPressed finishes the activity when it is current.
     */
    public static final String ROOT_PATH = "";

    private LoadDataLayout mLoadDataLayout;
    private RecyclerView mRecyclerView;
    private BaseActivity mContext;
    private boolean isIOSdevice = false;
    public MyCloudActionMode mMyCloudActionMode;
    private AppsDataRestoreAdapter mAppsDataRestoreAdapter;
    private G9Log mLog;

    private Context myCloudActivity;

    public int mCloudMode;

    /**
     * Select-all toggle state read by onActionModeFinish: set true after a non-empty bulk
     * selection, reset by single long presses and by onActionModeFinished.
     */
    private boolean isSelected;
    /**
     * Recomputed on every file listing from the last non-folder entry, and passed to every
     * MyCloudActionMode.start call.
     */
    public boolean isExportedFilesPath;

    /*
     * state
     */
    public String mDeviceId;
    /**
     * Opened in onCreateView and queried once per listed file to set its highlight flag.
     */
    private DataBaseHandler oDBHandler;
    private ListFilesApi mListFilesApi;
    private MyCloudRecyclerAdapter mRestoreAdapter;
    /*
     * cached file lists per level id
     */
    public static HashMap<String, ArrayList<FileInfo>> mCachedList;

    /**
     * The rows currently bound, including the date header copies with id 700 that
     * setUpListRestoreFiles inserts; the span lookup, the photo viewer and select-all all read it.
     */
    public ArrayList<FileInfo> mFilesList;
    /**
     * True only while the device list is shown; every files or apps result sets it back to false.
     */
    public boolean isDevicePage;
    private boolean keepList;
    private boolean itWasGrid;
    public String mCurrentLevelId;
    /**
     * Stack of level ids with ROOT_PATH at index 0 and mCurrentLevelId normally last; moveToLevel
     * truncates it and onBackPressed moves to its second-to-last entry.
     */
    public ArrayList<String> mLevelIdsList;
    private ListAppsApi mListAppsApi;
    /**
     * Static flag, set true in handleOnCreate and cleared after delete, restore or restore
     * preparation; handleOnResume reloads a non-root level only while it is true.
     */
    public static boolean sIsForceRefresh;
    private boolean mIsAppsBackedEnabled;
    private LinearLayoutManager mListLayout;
    private GridLayoutManager mGridLayout;
    private TextView mNotifText;

    /**
     * Assigned from outside and used without null checks for breadcrumbs and counts, so it must be
     * set before the first listing or navigation callback.
     */
    public MyCloudActivity.RestoreOrdinaryCallBack mRestoreOrdinaryCallBack;

    public MyCloudFrag() {
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // mContext serves every API, dialog and preference call, so the host must be a
        // BaseActivity.
        mContext = (BaseActivity) context;
        mLog = new G9Log();
    }

    /**
     * View Creation and binding
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_restore_ordinary, container, false);

        // The static cache map is replaced whenever a view is created, so entries from an earlier
        // view are dropped.
        mCachedList = new HashMap<>();
        isExportedFilesPath = false;
        isDevicePage = false;
        myCloudActivity = getActivity();
        // Column count by device class, checked in this order: 7-inch tablet 5, other tablet 6,
        // phone 3.
        if (mContext.bIsTablet7)
            mGridLayout = new GridLayoutManager(mContext, 5);
        else if (mContext.bIsTablet)
            mGridLayout = new GridLayoutManager(mContext, 6);
        else
            mGridLayout = new GridLayoutManager(mContext, 3);

        // Date header rows (id 700) span the full column count, for example 3 on a phone, so each
        // date starts its own line; every other row takes one column. A position past the list, or
        // any exception while reading it, falls back to one column.
        mGridLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int num = 1;
                try{
                if (position >= mFilesList.size())
                    return num;
                if (mFilesList.get(position).getId() == 700) {
                    if (mContext.bIsTablet7)
                        num = 5;
                    else if (mContext.bIsTablet)
                        num = 6;
                    else
                        num = 3;
                }
                }catch (Exception e){}
                return num;
            }
        });

        mListLayout = new LinearLayoutManager(mContext);
        mListLayout.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView = (RecyclerView)findViewById(R.id.rv_restore_list);
        mRecyclerView.setLayoutManager(mGridLayout);
        mRecyclerView.setItemAnimator(new FadeInAnimator());

        mLoadDataLayout = (LoadDataLayout) findViewById(R.id.ly_load_data);
        mLoadDataLayout.setLoadDataCallBack(this).setMainView(mRecyclerView);
        mNotifText = (TextView)findViewById(R.id.viewNotif);
        mNotifText.setClickable(true);
        // Tapping the new-items banner shows the cached list for the current level again; a copy
        // is passed because onSuccessListFiles clears and refills the list it receives.
        mNotifText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideTextNotify();
                ArrayList<FileInfo> mCache = new ArrayList<>(mCachedList.get(mCurrentLevelId));

                if (!mCache.isEmpty())
                    onSuccessListFiles(mCache);
            }
        });
        setColorForTextNotify();

        oDBHandler = new DataBaseHandler(mContext);
        oDBHandler.openDBConnection();

        // Both bottom buttons forward the clicked view to MyCloudActivity.OnClick; the fragment
        // does not handle them itself.
        mRootView.findViewById(R.id.mcloud_btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MyCloudActivity) getActivity()).OnClick(view);
            }
        });

        mRootView.findViewById(R.id.mcloud_btn_restore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MyCloudActivity) getActivity()).OnClick(view);

            }
        });

        return mRootView;
    }

    //set color for textView of notification after having new items on Disk
    private void setColorForTextNotify() {
        try{
            // If the banner background is not a GradientDrawable, the cast throws, the exception
            // is caught and the default colour stays; otherwise it is tinted with the theme's
            // colorPrimary read through TypedValue.data.
            GradientDrawable bgShape = (GradientDrawable)mNotifText.getBackground();
            TypedValue typedValue = new TypedValue();
            mContext.getTheme().resolveAttribute(android.support.design.R.attr.colorPrimary, typedValue, true);
            int color = typedValue.data;
            bgShape.setColor(color);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTryAgain() {
        // Retry reloads whichever mode is active, using the Refresh browse type for files.
        refreshFiles();
    }

    @Override
    public void onPermissionRetry() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // handleOnCreate must run before handleOnResume, because it seeds the level stack, device
        // id, mode flag and action mode that handleOnResume reads.
        handleOnCreate();
        startTrack(R.string.Analytics_Restore);
        handleOnResume();
    }

    private void handleOnCreate() {
        mMyCloudActionMode = MyCloudActionMode.newInstance(mContext).setCallBack(this);
        mContext.mDataStorage.openDBConnection();
        mLevelIdsList = new ArrayList<>();
        mFilesList = new ArrayList<>();
        // Set true so the first resume pass is allowed to load.
        sIsForceRefresh = true;
        // An empty device id sends handleOnResume to the device list.
        mDeviceId = "";
        mCurrentLevelId = ROOT_PATH;
        mLevelIdsList.add(mCurrentLevelId);
        mIsAppsBackedEnabled = SharedPrefUtil.isActivated(mContext);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void updateMenus() {
        ((MyCloudActivity) myCloudActivity).invalidateOptionsMenu();
    }


    private void handleOnResume() {
        // On first creation mDeviceId is empty, so this branch loads the device list at ROOT_PATH;
        // the other branches reload the device root, or the current folder or apps list while a
        // forced refresh is pending.
        if (GSUtilities.isNullOrEmpty(mDeviceId)) { //Going to devices list
            updateLevelId(ROOT_PATH);
            initListFilesApi(BrowseRequestType.RETRIVE, false);
        } else {
            if (mCurrentLevelId.equals(ROOT_PATH)) {
                updateLevelId(DEVICE_PATH);
                initListFilesApi(BrowseRequestType.RETRIVE, true);
            } else if (sIsForceRefresh) {
                if (isFileMode()) initListFilesApi(BrowseRequestType.RETRIVE, false);
                else if (isAppMode()) onAppsFolderSelected();
            }
        }
    }

    private void updateLevelId(String levelId) {
        // Pushing ROOT_PATH empties the stack first, so the root is always alone at index 0. Ids
        // are lowercased with Locale.ENGLISH, so 'A/B' becomes 'a/b' whatever the device locale.
        if (mLevelIdsList == null) mLevelIdsList = new ArrayList<>();
        if (levelId.equals(ROOT_PATH)) mLevelIdsList.clear();
        mCurrentLevelId = levelId.toLowerCase(Locale.ENGLISH);
        mLevelIdsList.add(mCurrentLevelId);
    }

    private void cancelListAppsApi() {
        // Both cancel helpers run before any new request starts, so at most one listing request is
        // referenced at a time.
        if (mListAppsApi != null) {
            mListAppsApi.cancel();
            mListAppsApi = null;
        }
    }

    private void cancelListFilesApi() {
        if (mListFilesApi != null) {
         mListFilesApi.cancel();
            mListFilesApi = null;
        }
    }

    public void initListFilesApi(BrowseRequestType type, boolean isResetCahce) {
        // The mode switches to files before the connectivity check, so an offline attempt still
        // leaves isFileMode() true. Results arrive through the ListFilesApiCallBack methods below.
        // isResetCahce is true when entering or returning to a device root, the device list, or
        // leaving the apps view.
        mCloudMode = CLOUD_FILE_MODE;

        if (!NetworkUtil.isConnected(mContext)) {
            mLoadDataLayout.showNoInternetView();
        } else {
            cancelListAppsApi();
            cancelListFilesApi();
            //set param
            mListFilesApi = new ListFilesApi(mContext).setDeviceId(mDeviceId).
                    setLevelId(mCurrentLevelId).
                    setBrowseType(type).
                    isResetCache(isResetCahce).
                    setCallBack(this).setIsIOSDevice(isIOSdevice);
            mListFilesApi.start();
        }
    }

    private void initListAppsApi() {
        // Same cancellation as initListFilesApi but without a connectivity check; results come
        // back through onSuccessListApps or onFailureListApps.
        mCloudMode = Cloud_APP_MODE;
        cancelListAppsApi();
        cancelListFilesApi();
        mListAppsApi = ListAppsApi.startInstance(mContext, mDeviceId, this);
    }

    /*
     * Override Callbacks
     */
    @Override
    public void onStartLoading() {
        // A foreground load hides the new-items banner and the activity's silent-loading indicator
        // before showing the full-screen progress.
        hideTextNotify();
        ((MyCloudActivity) myCloudActivity).hideProgressLoading();
        mLoadDataLayout.showProgress();
    }

    @Override
    public void onSuccessListDevices(ArrayList<DeviceInfo> devicesList) {
        // Devices are always shown as a list, wrapped in an alpha-in animation adapter;
        // updateMenus makes the activity rebuild its options menu for the device page.
        isDevicePage = true;
        setIsGrid(false);
        updateMenus();
        mRecyclerView.setLayoutManager(mListLayout);
        mLoadDataLayout.showMainView(true);
        mRestoreOrdinaryCallBack.updateDevicesCount(devicesList.size());
        DeviceRecyclerAdapter mDeviceAdapter = new DeviceRecyclerAdapter(mContext, devicesList, myCloudActivity).setOnDeviceSelected(this);
        AlphaInAnimationAdapter scaleAdapter = new AlphaInAnimationAdapter(mDeviceAdapter);
        mRecyclerView.setAdapter(scaleAdapter);
    }

    @Override
    public void onFailureListDevices() {
        mLoadDataLayout.setNoData(R.string.restore_NotBackedupFile);
    }

    @Override
    public void onSuccessListFiles(ArrayList<FileInfo> filesList) {
        //hide the bookmarks settings entry on AOS builds
        if ((mCurrentLevelId.equals("*") || mCurrentLevelId.equals("1")) && GSUtilities.isAOSFlavor()) {
            FileInfo tempfile = null;
            for (FileInfo fileInfo : filesList) {
                if (fileInfo.getFileName().equals(getString(R.string.setting_Bookmarks)) &&
                        fileInfo.getFilePath().equals("1/35")) {
                    tempfile = fileInfo;
                    break;
                }
            }
            filesList.remove(tempfile);
        }
        updateMenus();
        // setUpListRestoreFiles rewrites filesList in place (folders first, then files with date
        // headers) and sets the layout manager, so mFilesList afterwards holds exactly the
        // displayed rows.
        boolean isExportedFiles = setUpListRestoreFiles(filesList);
        mFilesList = filesList;
        isDevicePage = false;
        if (isExportedFiles)
            itWasGrid = true;
        else itWasGrid = true;

        if (filesList.isEmpty()) {
            mLoadDataLayout.setViewType(LoadDataLayout.LoadDataType.NO_DATA);
        } else {
            mLoadDataLayout.showMainView(true);
            // The file adapter is created once and reused; later listings only replace its device
            // id, data and grid flag.
            if (mRestoreAdapter == null) {
                mRestoreAdapter = MyCloudRecyclerAdapter.newInstance(mContext, this, mMyCloudActionMode.isSelectionModeEnable(), myCloudActivity, mDeviceId);
            }
            mRestoreAdapter.setDeviceID(mDeviceId);
            mLog.Log("onSuccessListFiles :: mFilesList Size = " + mFilesList.size());
            mRestoreAdapter.setFilesList(filesList);
            mRestoreAdapter.setIsGrid(myCloudActivity);
            mRecyclerView.setAdapter(mRestoreAdapter);
        }
    }

    @Override
    public void onSuccessListApps(ArrayList<FileInfo> filesList) {
        isDevicePage = false;
        if (((MyCloudActivity) getActivity()).isGrid)
            itWasGrid = true;
        else itWasGrid = true;

        if (filesList.isEmpty()) {
            mLoadDataLayout.setViewType(LoadDataLayout.LoadDataType.NO_DATA);
        } else {
            mLoadDataLayout.showMainView(true);
            // The apps list is always shown in selection mode: the action mode is started in app
            // mode (true) if it is not running, and its selection is cleared once the new list is
            // bound.
            if (!mMyCloudActionMode.isStarted()) {
                mMyCloudActionMode = MyCloudActionMode.newInstance(mContext).setCallBack(this);
                mMyCloudActionMode.start(true, isExportedFilesPath);
            }
            showRestoreDeleteButtons();
            if (mAppsDataRestoreAdapter == null) mAppsDataRestoreAdapter = new AppsDataRestoreAdapter(mContext);
            mLog.Log("onSuccessListApps :: mFilesList Size = " + mFilesList.size());
            mFilesList = filesList;
            mAppsDataRestoreAdapter.setAppsFilesList(mFilesList);
            // A fresh empty selection map on every load keeps earlier selections from carrying
            // over.
            mAppsDataRestoreAdapter.setSelectionList(new HashMap<String, FileInfo>());
            mAppsDataRestoreAdapter.setOnRestoreItemSelected(this);
            mRecyclerView.setAdapter(mAppsDataRestoreAdapter);
            // Folder count is reported as 0, and every app entry counts as a file.
            mRestoreOrdinaryCallBack.updateFolderFilesCount(0, filesList.size());
            mMyCloudActionMode.clearFiles();
            mMyCloudActionMode.updateValues();
        }
    }

    @Override
    public void onFailureListApps(Enumeration.ListingFileError errorType) {
        mLoadDataLayout.setNoData(R.string.restore_NotBackedupFile);
    }

    /**
     * In file mode this assumes mRestoreAdapter exists, that is, a non-empty file listing has been
     * shown.
     */
    private void updateAdapter() {
        if (isAppMode() && mAppsDataRestoreAdapter != null) {
            mAppsDataRestoreAdapter.notifyDataSetChanged();
        } else if (isFileMode()) mRestoreAdapter.notifyDataSetChanged();
    }

    /**
     * Rebinds only the row of mFile, found by lastIndexOf (equals). In file mode a full rebind
     * also happens when the selection holds zero or one entries, for example right after the first
     * file is picked or the last one removed.
     */
    public void updateAdapter(HashMap<String, FileInfo> files, FileInfo mFile) {
        if (isAppMode() && mAppsDataRestoreAdapter != null) {
            int index = mFilesList.lastIndexOf(mFile);
            mAppsDataRestoreAdapter.notifyItemChanged(index);
        } else if (isFileMode()) {
            int index = mFilesList.lastIndexOf(mFile);
            mRestoreAdapter.notifyItemChanged(index);
            if (files.size() <= 1) mRestoreAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailureListFiles(Enumeration.ListingFileError errorType) {
        // At the device root, a not-backed-up error shows the empty apps state (NO_DATA view)
        // instead of the error message; any other failure shows the not-backed-up message.
        if (errorType.isNotBackedUp() && isDeviceLevel())
            onSuccessListApps(new ArrayList<FileInfo>());
        else mLoadDataLayout.setNoData(R.string.restore_NotBackedupFile);
    }

    @Override
    public void onLogoutUserSession() {
        UserUtil.logout(mContext);
    }

    @Override
    public void refreshFiles() {
        // Reload keeps the current level; the mode decides which API runs.
        if (isAppMode())
            initListAppsApi();
        else if (isFileMode())
            initListFilesApi(BrowseRequestType.Refresh, false);
    }


    @Override
    public void onDeviceSelected(DeviceInfo deviceInfo) {
        isDevicePage = false;
        // The manufacturer check is case-sensitive; a match sets isIOSdevice, which is passed to
        // every ListFilesApi until another device is chosen.
        if (deviceInfo.getManufacturer().equals("apple")) {
            isIOSdevice = true;
        } else isIOSdevice = false;

        updateMenus();
        if (keepList)
            mRecyclerView.setLayoutManager(mGridLayout);
        mRestoreOrdinaryCallBack.addPath(deviceInfo.getDeviceName());
        // The device id and DEVICE_PATH are pushed directly, without updateLevelId, so from the
        // device list the stack becomes [ROOT_PATH, DEVICE_PATH] and the cache is reset.
        mDeviceId = deviceInfo.getDeviceID();
        mCurrentLevelId = DEVICE_PATH;
        mLevelIdsList.add(mCurrentLevelId);
        initListFilesApi(BrowseRequestType.RETRIVE, true);
    }

    @Override
    public void onAppsFolderSelected() {
        // Opening apps is refused during a selection. The breadcrumb gains an entry but the level
        // stack does not; app mode is tracked only by mCloudMode and is left through
        // onBackPressed.
        if (mMyCloudActionMode.isSelectionModeEnable()) {
            ToastUtil.showSnack(mContext, getView(), R.string.cant_selectApps);
        } else {
            String appData = getString(R.string.Apps_Data);
            mRestoreOrdinaryCallBack.addPath(appData);
            initListAppsApi();
        }
    }

    @Override
    public void onFolderSelected(FileInfo fileInfo) {
        // During a selection, tapping a folder toggles it in the selection instead of opening it.
        if (mMyCloudActionMode.isSelectionModeEnable())
            mMyCloudActionMode.addRemoveFile(fileInfo);
        else {
            mRestoreOrdinaryCallBack.addPath(fileInfo.getFileName());
            // The folder's path becomes the next level id, lowercased by updateLevelId.
            updateLevelId(fileInfo.getFilePath());
            initListFilesApi(BrowseRequestType.RETRIVE, false);
        }
    }

    @Override
    public void onSmartAppSelected(FileInfo file) {
        // Smart apps always use app-mode selection. The instruction dialog appears only when the
        // file is being added, checked by its Base64 path key before addRemoveFile toggles it.
        if (!mMyCloudActionMode.isSelectionModeEnable()) {
            mMyCloudActionMode.start(true, isExportedFilesPath);
        }
        String key = file.getFilePathBase64();
        if (!mMyCloudActionMode.getmFiles().containsKey(key))
            showSmartAppsInstructionDialog();
        mMyCloudActionMode.addRemoveFile(file);
        if (!((MyCloudActivity) mContext).getRestorDeleteVisibility()) {
            ((MyCloudActivity) mContext).setRestorDeleteVisibility(true);
        }

    }

    private void showSmartAppsInstructionDialog() {
        // Shown only when the hard-coded package is installed and the
        // 'DontShowSmartAppsInstructionsDialog' preference is still false.
        if (GSUtilities.isPackageInstalled(mContext, "com.whatsapp"))
            if (!mContext.mSharedPreferences.getPreferences("DontShowSmartAppsInstructionsDialog", false)) {
                DeleteWhatsapp.newIns(mContext).setCancelable(false).build().show();
            }
    }


    @Override
    public void onFileSelected(final FileInfo fileInfo) {
        // Date header rows, and app files whose app is not installed, ignore taps.
        if (fileInfo.getId() == 700 || (fileInfo.isAppFile() && !fileInfo.isAppInstalled()))
            return;
        if (mMyCloudActionMode.isSelectionModeEnable())
            mMyCloudActionMode.addRemoveFileSAL(fileInfo);
        else {
            // Photos are detected by UserExtensionsUtil plus the heic and gif extensions
            // ('IMG.HEIC' gives 'heic') and open the large viewer with the whole row list; any
            // other file starts a file-mode selection holding just that file.
            String fileExtension = FilenameUtils.getExtension(fileInfo.getFileName()).toLowerCase(Locale.ENGLISH);
            boolean isPhoto = UserExtensionsUtil.isPhoto(mContext, fileInfo.getFileName()) ||
                    fileExtension.equals("heic") ||
                    fileExtension.equals("gif");

            if (isPhoto) {
                mContext.mUtility.vShowLargeThumbImg(fileInfo, mFilesList, mDeviceId, mCurrentLevelId, (MyCloudActivity) getActivity());
            } else {
                mMyCloudActionMode.start(false, isExportedFilesPath);
                mMyCloudActionMode.addRemoveFileSAL(fileInfo);
                showRestoreDeleteButtons();
            }
        }
    }

    public void showRestoreDeleteButtons() {
        // Only shows the buttons, never hides them, and does nothing outside selection mode.
        if (!((MyCloudActivity) mContext).getRestorDeleteVisibility() && mMyCloudActionMode.isSelectionModeEnable()) {
            ((MyCloudActivity) mContext).setRestorDeleteVisibility(true);
        }
    }


    @Override
    public void onFileExportedSelected(FileInfo fileInfo) {
        // Exported files are single-select: an active selection is cleared before the new file is
        // added.
        if (mMyCloudActionMode.isSelectionModeEnable()) {
            mMyCloudActionMode.clearFiles();
            mMyCloudActionMode.addRemoveFileSAL(fileInfo);
        } else {
            mMyCloudActionMode.start(false, isExportedFilesPath);
            mMyCloudActionMode.addRemoveFileSAL(fileInfo);
            ((MyCloudActivity) mContext).setRestorDeleteVisibility(true);
        }
    }

    @Override
    public void onLongPressItem(FileInfo fileInfo) {
        try {
            // A failing smart-app path check is swallowed, so the long press still selects the
            // item.
            boolean isSmartApp = MatcherUtil.isSmartAppPath(fileInfo.getFilePath());
            if (isSmartApp) {
                if (GSUtilities.isPackageInstalled(mContext, "com.whatsapp"))
                    showSmartAppsInstructionDialog();
            }
        } catch (Exception e) {

        }

        // A single long press resets the select-all toggle; header rows (id 700) are never
        // selected.
        isSelected = false;
        if (fileInfo.getId() != 700) {
            if (mMyCloudActionMode.isSelectionModeEnable())
                mMyCloudActionMode.addRemoveFileSAL(fileInfo);
            else {
                ((MyCloudActivity) mContext).setRestorDeleteVisibility(true);
                mMyCloudActionMode.start(false, isExportedFilesPath);
                mMyCloudActionMode.addRemoveFileSAL(fileInfo);
            }
        }
    }

    @Override
    public void onLongPressItem(ArrayList<FileInfo> filesList) {
        // A non-empty list sets isSelected and an empty one clears it; onActionModeFinish reads
        // this as the select-all state.
        if (!filesList.isEmpty()) {
            isSelected = true;
        } else {
            isSelected = false;
        }
        if (!((MyCloudActivity) mContext).getRestorDeleteVisibility()) {
            ((MyCloudActivity) mContext).setRestorDeleteVisibility(true);
        }
        if (mMyCloudActionMode.isSelectionModeEnable())
            mMyCloudActionMode.addRemoveFileSAL(filesList);
        else {
            mMyCloudActionMode.start(false, isExportedFilesPath);
            mMyCloudActionMode.addRemoveFileSAL(filesList);
        }
    }

    @Override
    public void onGoBackFolder() {
        onBackPressed();
    }

    /**
     * This methods will handle the movements between different levels
     *
     * @param levelPosition is the selected level
     */
    public void moveToLevel(int levelPosition) {

        // In app mode the position is ignored and the apps view is simply left.
        if (isAppMode()) {
            onBackPressed();
        } else {
            ArrayList<String> tempLevelIdsList = new ArrayList<>();

            int i;
            // Copies ids up to and including levelPosition and makes that id current. Example:
            // stack ['', '*', '1', '1/5'] with position 1 gives ['', '*'], current '*', and
            // countOfPathsRemoved 4 - 1 - 1 = 2 breadcrumb pops.
            for (i = 0; i < mLevelIdsList.size(); i++) {
                String levelId = mLevelIdsList.get(i);
                tempLevelIdsList.add(levelId);
                if (i == levelPosition) {
                    mCurrentLevelId = levelId;
                    break;
                }
            }

            int countOfPathsRemoved = mLevelIdsList.size() - levelPosition - 1;
            // Choosing the current level returns here without reloading.
            if (countOfPathsRemoved == 0) return;
            else
                for (i = 0; i < countOfPathsRemoved; i++)
                    mRestoreOrdinaryCallBack.removeLatestPath();
            mLevelIdsList = tempLevelIdsList;
            // Returning to ROOT_PATH also clears the device id, so later listings and
            // handleOnResume treat the fragment as being on the device list; that root reload
            // resets the cache.
            mDeviceId = mCurrentLevelId.equals(ROOT_PATH) ? ROOT_PATH : mDeviceId;

            if (mCurrentLevelId.equals(ROOT_PATH))
                initListFilesApi(BrowseRequestType.RETRIVE, true);
            else {
                initListFilesApi(BrowseRequestType.RETRIVE, false);
            }
        }
    }

    public void goToRootFolder() {
        if (!mCurrentLevelId.equals(ROOT_PATH)) this.moveToLevel(0);
    }

    /**
     * Splits the listing into folders and files, gives each entry the row id the adapters and span
     * lookup use, inserts date headers before runs of media, switches layout, reports counts, and
     * returns whether the last non-folder entry was a non-photo, supported file.
     */
    private boolean setUpListRestoreFiles(ArrayList<FileInfo> filesList) {
        boolean isExportedFile = false;
        int subtractDateHeader = 0;
        ArrayList<FileInfo> listFolders = new ArrayList<>();
        ArrayList<FileInfo> listFiles = new ArrayList<>();

        isExportedFilesPath = false;

        for (int i = 0; i < filesList.size(); i++) {
            FileInfo fileInfo = filesList.get(i);
            // The highlight lookup runs before the empty-name check, so entries that get skipped
            // are still looked up.
            fileInfo.setIsHighlited(oDBHandler.vIsFileHighlited(fileInfo));
            if(fileInfo.getFileName() == null || fileInfo.getFileName().isEmpty())
                continue;
            // The APPS_ROOT entry goes to the front of the folders, while other folders keep
            // listing order; each folder switches to list layout.
            if (fileInfo.getFileName().equals(APPS_ROOT)) {
                setIsGrid(false);
                fileInfo.setId(600);
                listFolders.add(0, fileInfo);
            } else if (fileInfo.isFolder()) {
                setIsGrid(false);
                fileInfo.setId(500);
                listFolders.add(fileInfo);
            } else {
                // Reassigned for every file, so only the last file decides the return value and
                // isExportedFilesPath.
                isExportedFile = !UserExtensionsUtil.isPhoto(mContext, fileInfo.getFileName())
                        && !UserExtensionsUtil.isUnSupportedType(fileInfo.getFileName());
                isExportedFilesPath = UserExtensionsUtil.isExportedFiles(fileInfo);

                //add date if it's media file
                if (!isExportedFile) {
                    try {
                        setIsGrid(true);
                        String dateS = GSUtilities.getDateTimeForName(fileInfo.getLastDateModified(), 0);
                        // Compares with the previous entry of the incoming list, whatever its
                        // kind. At i == 0 get(-1) throws and the catch skips the header, which the
                        // i == 0 check below then adds. Example: photos dated d1, d1, d2 give
                        // header(d1), p1, p2, header(d2), p3, with subtractDateHeader 2.
                        String dateLast = GSUtilities.getDateTimeForName(filesList.get(i - 1).getLastDateModified(), 0);
                        if (!dateS.equals(dateLast) || i == 0) {
                            addDateHeaderItem(listFiles, fileInfo);
                            subtractDateHeader++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    fileInfo.setId(400); //grid media items
                } else
                    fileInfo.setId(410); //list all others

                //add header to first item of all files -- except exported files
                if (i == 0 && !isExportedFile) {
                    // Only reached for media at i == 0, where the date comparison above threw
                    // before adding a header.
                    addDateHeaderItem(listFiles, fileInfo);
                    subtractDateHeader++;
                }
                listFiles.add(fileInfo);
            }
        }

        // The input list is cleared and refilled in place, so the caller's reference now holds
        // folders followed by files and headers.
        filesList.clear();

        // Counts leave out inserted headers; in the example above the files report 5 - 2 = 3.
        if (listFolders.isEmpty() && listFiles.isEmpty())
            mRestoreOrdinaryCallBack.updateFolderFilesCount(listFolders.size(), listFiles.size() - subtractDateHeader);
        else {
            if (!listFolders.isEmpty()) {
                FileInfo folderNameItem = new FileInfo();
                folderNameItem.setId(200);
                filesList.addAll(listFolders);
            }
            if (!listFiles.isEmpty()) {
                FileInfo fileNameItem = new FileInfo();
                fileNameItem.setId(100);
                filesList.addAll(listFiles);
            }
            mRestoreOrdinaryCallBack.updateFolderFilesCount(listFolders.size(), listFiles.size() - subtractDateHeader);
        }
        return isExportedFile;
    }

    /**
     * A header row copies the file's name, path, thumb, size, date and upload id and is marked
     * 700, leaving the original row unchanged.
     */
    private void addDateHeaderItem(ArrayList<FileInfo> listFiles, FileInfo fileInfo) {
        FileInfo fileInfoForDate = new FileInfo(fileInfo.getFileName(), fileInfo.getFilePath(),
                fileInfo.getThumbURL(), fileInfo.getFileSize(), fileInfo.getLastDateModified(),
                fileInfo.getsUploadedId());
        fileInfoForDate.setId(700);
        listFiles.add(fileInfoForDate);
    }

    @Override
    public void onActionModeRestore(final ArrayList<FileInfo> files, final boolean isApp) {
        // Scans the selection before confirming. A smart-app path while the hard-coded package is
        // installed re-enables the restore button, offers the uninstall dialog and aborts the
        // whole restore. A path starting with '1/37' marks that write-settings permission is
        // needed. Per-item exceptions are swallowed.
        boolean containsSettings = false;
        for(FileInfo fileForCheck : files) {
            try {
                boolean isSmartApp = MatcherUtil.isSmartAppPath(fileForCheck.getFilePath());
                if (isSmartApp) {
                    if (GSUtilities.isPackageInstalled(mContext, "com.whatsapp")) {
                        ((MyCloudActivity) mContext).enableRestoreBtn();
                        showUnInstallAppDialog();
                        return;
                    }
                }
                if (fileForCheck.getFilePath().startsWith("1/37"))
                    containsSettings = true;
            }catch (Exception e){}
        }
        boolean isContainsAppNotInstalled;
        // Checks run in order: missing apps (app mode only), then write-settings permission, then
        // the confirmation dialog; only confirming leads to startRestore.
        if (isApp && (isContainsAppNotInstalled = AppsNotInstalledDialog.isContainsAppNotInstalled(files))) {
            AppsNotInstalledDialog.showInstance(mContext);
        } else
            if (containsSettings && !checkAndPermitForSettings(mContext))
                startSettingsPermissionRequest(getActivity());
            else{
                RestoreConfirmationDialog dialog = RestoreConfirmationDialog.newInstance(mContext);
                RestoreConfirmationDialog.RestoreConfirmationDialogCallback restoreCallback = new RestoreConfirmationDialog.RestoreConfirmationDialogCallback() {
                    @Override
                    public void onRestoreConfirmation() {

                        ((MyCloudActivity) mContext).enableRestoreBtn();
                        startRestore(files, isApp);
                    }
                };
                //showing Restore Dialog
                dialog.setRestoreConfirmationCallback(restoreCallback).build().show();
            }

    }

    public static final int WRITE_SETTINGS_REQUEST_CODE = 12345;

    /**
     * From API 23 this opens the system write-settings screen for this package with
     * WRITE_SETTINGS_REQUEST_CODE, and the result goes to the given activity; older versions make
     * a runtime request with code 1.
     */
    public static void startSettingsPermissionRequest(Activity mContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + mContext.getPackageName()));
            mContext.startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.WRITE_SETTINGS}, 1);
        }
    }

    /**
     * API 23 and later ask Settings.System.canWrite; older versions check the manifest grant.
     */
    public static boolean checkAndPermitForSettings(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return Settings.System.canWrite(context);
        else
            return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED;

    }

    private void showUnInstallAppDialog() {
        MaterialDialog.newInstance(mContext)
                .setTitle(R.string.UninstallWhatsApp_Dialog_title)
                .setMessage(R.string.UninstallWhatsApp_Dialog_msg)
                .setPositiveAction(R.string.general_uninstall)
                .setNegativeAction(R.string.general_Cancel)
                .setCallBack(new MaterialDialog.MaterialDialogCallBack() {
                    @Override
                    public void onPositiveActionClicked() {
                        // Starts the platform uninstall intent for the package; if that throws, a
                        // store details intent is tried instead. Both use REQUEST_CODE_RESTORE.
                        try {
                            Uri packageUri = Uri.parse("package:com.whatsapp");
                            Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
                            startActivityForResult(uninstallIntent, REQUEST_CODE_RESTORE);

                        } catch (Exception e) {
                            Intent intent = new Intent();
                            intent.setData(Uri.parse("market://details?id=com.whatsapp"));
                            startActivityForResult(intent, REQUEST_CODE_RESTORE);
                        }
                    }
                    @Override
                    public void onNegativeActionClicked() {
                    }
                }).build().show();
    }

    @Override
    public void onActionModeFinish(MenuItem sAllItem) {
        // Select-all toggle. With no menu item and no selection it only opens an empty selection.
        // Otherwise, when isSelected is false, every row of mFilesList is added and the icon shows
        // checked; the next call finds isSelected true, clears the selection and puts back the
        // outline icon.
        if (sAllItem == null && !mMyCloudActionMode.isSelectionModeEnable()) {
            onLongPressItem(new ArrayList<FileInfo>());

        } else if (!isSelected) {
            onLongPressItem(mFilesList);
            if(sAllItem != null && sAllItem.getItemId() == R.id.action_selectAll)
                sAllItem.setIcon(R.drawable.ic_check_box_white_24dp);
        } else {
            mMyCloudActionMode.clearFiles();
            onLongPressItem(new ArrayList<FileInfo>());
            if(sAllItem != null && sAllItem.getItemId() == R.id.action_selectAll)
                sAllItem.setIcon(R.drawable.gclock_outline_checkbox);
        }
    }

    @Override
    public void onRefreshActionMode() {
        // Ends the current selection, then enters the apps list again with a new breadcrumb and a
        // fresh apps request.
        mMyCloudActionMode.finish();
        String appData = getString(R.string.Apps_Data);
        mRestoreOrdinaryCallBack.addPath(appData);
        initListAppsApi();
    }

    @Override
    public void onActionModeClear(MenuItem sAllItem) {
        // The select-all item toggles the selection; any other item reloads the apps list.
        if (sAllItem.getItemId() == R.id.action_selectAll) {
            onActionModeFinish(sAllItem);
            return;
        }
        onRefreshActionMode();
    }

    @Override
    public void onNoItemSelected() {
        // Shows a snackbar and re-enables the restore button.
        ToastUtil.showSnack(mContext, getView());
        ((MyCloudActivity) mContext).enableRestoreBtn();
    }

    /**
     * Starts preparing the selected files for restore
     */

    private void startRestore(final ArrayList<FileInfo> files, boolean isAppData) {
        // Both branches prepare the files for the current level and device with the action mode's
        // permission map; app data also sets setIsFolderToStartActivity(true). Completion comes
        // back through OnRestorePreparationFinished.
        if (isAppData) {
            PreparingRestoreFilesAsyncTask.newInstance(mContext, mCurrentLevelId, mDeviceId, files, false, this)
                    .setIsFolderToStartActivity(isAppData).setPermissionsMap(mMyCloudActionMode.mPermissionMap).start();
        } else {
            PreparingRestoreFilesAsyncTask.newInstance(mContext, mCurrentLevelId, mDeviceId, files, false, this)
                    .setPermissionsMap(mMyCloudActionMode.mPermissionMap).start();
        }
    }

    @Override
    public void onActionModeDelete(final ArrayList<FileInfo> files) {
        // Confirmation and deletion go to the dialog, with this fragment as its
        // OnDeleteCompletedListener.
        ConfirmDeleteMyCloudDialog.showInstance(mContext, mDeviceId, files, this);
    }

    @Override
    public void onItemAddedActionMode(HashMap<String, FileInfo> files) {
        // Pushes the whole selection map to the active adapter; in file mode the adapter is also
        // switched to selection display before the full rebind.
        if (isAppMode() && mAppsDataRestoreAdapter != null) {
            mAppsDataRestoreAdapter.setSelectionList(files);
        } else if (isFileMode()) {
            mRestoreAdapter.setIsSelectionModeEnabled(true);
            mRestoreAdapter.setSelectionList(files);
        }
        updateAdapter();
    }

    @Override
    public void onItemAddedActionMode(FileInfo file, HashMap<String, FileInfo> filesMap) {
        // Same as the map overload, but updateAdapter(filesMap, file) rebinds only the changed row
        // where it can.
        if (isAppMode() && mAppsDataRestoreAdapter != null) {
            mAppsDataRestoreAdapter.setSelectionList(filesMap);


        } else if (isFileMode()) {
            mRestoreAdapter.setIsSelectionModeEnabled(true);
            mRestoreAdapter.setSelectionList(filesMap);


        }
        updateAdapter(filesMap, file);
    }

    @Override
    public void onActionModeFinished() {
        // A new action mode replaces the finished one, dropping its selected files. In app mode
        // onBackPressed then leaves the apps view; in file mode the adapter's selection is reset
        // and the buttons are hidden.
        mMyCloudActionMode = MyCloudActionMode.newInstance(mContext).setCallBack(this);
        isSelected = false;
        if (isAppMode()) {
            onBackPressed();
        } else {
            if (mRestoreAdapter != null) {
                mRestoreAdapter.resetSelectionMode();
                updateAdapter();
            }
            ((MyCloudActivity) myCloudActivity).setRestorDeleteVisibility(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Each back press first hides the banner and the restore/delete buttons, then takes one
        // step: leave the apps view, end a selection, finish the activity at the root, or go up
        // one level.
        if (getTextNotifyVisibilty())
            hideTextNotify();

        if (((MyCloudActivity) mContext).getRestorDeleteVisibility())
            ((MyCloudActivity) mContext).setRestorDeleteVisibility(false);

        if (isAppMode()) {
            mMyCloudActionMode.finish();
            mRestoreOrdinaryCallBack.removeLatestPath();
            // Leaving apps reloads the file listing at mCurrentLevelId, which entering apps did
            // not change, with the cache reset.
            initListFilesApi(BrowseRequestType.RETRIVE, true);
        } else if (mMyCloudActionMode.isSelectionModeEnable())
            mMyCloudActionMode.finish();
        else if (mCurrentLevelId.equals(ROOT_PATH)) {
            //when we are at root of device list then we can finish activity
            BackupServiceUtil.resumeTimelineServiceIfPaused(mContext);
            mContext.finish();
        } else {

            // Example: stack ['', '*', '1'] moves to position 1, level '*'.
            moveToLevel(mLevelIdsList.size() - 2);
        }
    }

    @Override
    public void onDestroy() {
        cancelListFilesApi();
        cancelListAppsApi();
        super.onDestroy();
    }

    /*
     * Handles results of the delete and restore requests
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes clear the static force-refresh flag, so the next handleOnResume does not
        // reload a non-root level; a successful delete also ends the selection and refreshes the
        // current listing.
        switch (requestCode) {
            case REQUEST_CODE_DELETE:
                if (resultCode == Activity.RESULT_OK) {
                    sIsForceRefresh = false;
                    mMyCloudActionMode.finish();
                    initListFilesApi(BrowseRequestType.Refresh, false);
                }
                break;
            case REQUEST_CODE_RESTORE:
                if (resultCode == Activity.RESULT_OK) {
                    sIsForceRefresh = false;
                    mMyCloudActionMode.finish();
                }
        }
    }

    public boolean isFileMode() {
        return mCloudMode == CLOUD_FILE_MODE;
    }

    public boolean isAppMode() {
        return mCloudMode == Cloud_APP_MODE;
    }

    /**
     * True at a device's root, not on the device list.
     */
    public boolean isDeviceLevel() {
        return mCurrentLevelId.equals(DEVICE_PATH);
    }


    /**
     * Writes the grid flag into the host activity and swaps the layout manager;
     * setUpListRestoreFiles calls it per entry, so its last call decides.
     */
    private void setIsGrid(boolean isGridD) {
        ((MyCloudActivity) getActivity()).isGrid = isGridD;
        if (isGridD)
            mRecyclerView.setLayoutManager(mGridLayout);
        else mRecyclerView.setLayoutManager(mListLayout);
    }

    @Override
    public void OnDeleteComplete(Enumeration.DeleteFilesError error) {
        // Goes through the delete branch of onActivityResult as if that request had returned
        // RESULT_OK.
        mContext.showToast("Deleted");
        onActivityResult(REQUEST_CODE_DELETE,Activity.RESULT_OK,null);
    }

    @Override
    public void OnRestorePreparationFinished() {
        // Once restore preparation ends, the next forced reload is suppressed and any open
        // selection is closed.
        sIsForceRefresh = false;
        if (mMyCloudActionMode.isSelectionModeEnable())
            mMyCloudActionMode.finish();
    }

    @Override
    public void onStartLoadingSilently() {
        // Silent loads use the activity's progress indicator instead of the full-screen progress
        // shown by onStartLoading.
        showProgress(true);
    }

    @Override
    public void onSuccessSilentlyListFiles(ArrayList<FileInfo> newFiles) {
        // Only a non-empty result shows the banner, for example 4 files give '4 ' plus the
        // newItems string; the indicator is hidden either way.
        if (newFiles != null && !newFiles.isEmpty()) {
            showTextNotify(newFiles.size() + " " + getString(R.string.newItems));
        }
        showProgress(false);
    }

    @Override
    public void onFailureSilentlyListFiles() {
        showProgress(false);
    }

    private void showProgress(boolean isLoading) {
        MyCloudActivity myActivity = (MyCloudActivity) myCloudActivity;
        if (isLoading) {
            myActivity.showProgressLoading();
        } else {
            myActivity.hideProgressLoading();
        }
    }

    public void showTextNotify(String count) {
        Animation animShow = AnimationUtils.loadAnimation(mContext, R.anim.show_view);
        mNotifText.setVisibility(View.VISIBLE);
        mNotifText.setText(count);
        mNotifText.startAnimation(animShow);
        // Each call schedules its own hide 7000 ms later.
        mNotifText.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideTextNotify();
            }
        }, 7000);
    }

    public void hideTextNotify() {
        mNotifText.setVisibility(View.GONE);
    }

    public boolean getTextNotifyVisibilty() {
        // Lets onBackPressed hide the banner only while it is showing.
        return (mNotifText.getVisibility() == View.VISIBLE) ? true : false;
    }

}
