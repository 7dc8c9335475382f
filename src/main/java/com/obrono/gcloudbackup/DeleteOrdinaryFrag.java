/*
 * Shows the backed-up files of this device one level at a time, so the user can pick items and
 * delete them from the backup. A stack of level ids (alLevelID, whose top is sLevelID) drives
 * navigation. Each load runs through BrowseFile, which reads the per-level cache alCachedList or
 * lists from the server, drops entries recorded as deleted, sorts by date, and binds a
 * sticky-header grid for photo paths or a list for anything else. Photo levels served from cache
 * then start InternalPhotoThread, which rewrites the cache from the live listing and offers the
 * unseen items through btnNewItem. Confirmed deletes are written to storage and open
 * DeleteActivity through hUpdateGUI, while updateList removes items from the views and cache and
 * flags them in the database before and after the online delete. DELETE_LOCK guards the cache and
 * DELETE_LOCK2 serializes online deletes.
 */
package com.obrono.gcloudbackup;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Adapter.FileIconAdapter;
import com.obrono.Adapter.FileIconGridAdapter;
import com.obrono.Adapter.SmartAppsDataDeleteAdapter;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.CustomDialog;
import com.obrono.Entity.CustomProgressDialog;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.UpdateViews;
import com.obrono.GService.TimelineService;
import com.obrono.Managers.DeleteFilesManager;
import com.obrono.Managers.FileListingManager;
import com.obrono.Utility.DataBaseHandler.TableType;
import com.obrono.Utility.Enumeration.BrowseRequestType;
import com.obrono.Utility.Enumeration.FileFlags;
import com.obrono.Utility.Enumeration.ListingFileError;
import com.obrono.Utility.Enumeration.ListingFileType;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.squareup.otto.Subscribe;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import com.obrono.Utility.MatcherUtil;
public class DeleteOrdinaryFrag extends BaseFragment implements OnClickListener, OnItemClickListener, OnItemLongClickListener {

    private final String TAG = DeleteOrdinaryFrag.class.getSimpleName();
    /**
     * Static handle to the live fragment. onAttach and handleOnResume set it, and onDestroy clears
     * it.
     */
    public static DeleteOrdinaryFrag _instance;
    private BaseFragmentActivity mContext;
    private FileListingManager oFileListingManager;
    private CustomProgressDialog pLoadingDialog;
    /**
     * Items of the current level as loaded by BrowseFile, from cache or server. A new copy
     * replaces it on every successful load.
     */
    private ArrayList<FileInfo> alRestoreList1;
    /**
     * Extra photo items found by InternalPhotoThread that are not in alRestoreList1. Each
     * successful BrowseFile resets it to empty, and the grid adapter receives both lists.
     */
    private ArrayList<FileInfo> alRestoreList2;
    /**
     * Current selection keyed by oUtility.getFileTag, so toggling the same file twice removes it.
     * The same map is handed to the adapters so they can draw check state. It is cleared when a
     * load consumes bRequestResetCheckedData, on back navigation, and whenever multi-select is
     * turned off.
     */
    public HashMap<String, FileInfo> alSelected;
    private String sStorageText;
    private String sItemText;
    private G9Log oG9Log;
    private FileInfo oFileInfo;
    private ImageButton btnMutliSelect;
    private ImageButton btnRefresh;
    /**
     * Level being shown. It is ROOTPATH at the top, and drill-down paths are stored lowercased, so
     * cache keys use the lowercased path.
     */
    private String sLevelID = "";
    /**
     * Navigation stack whose last entry always equals sLevelID after any push or pop here. After
     * handleOnCreate it holds ROOTPATH at index 0, and onCancelAdd never pops below one entry.
     */
    public ArrayList<String> alLevelID;
    /**
     * Keys of the DeleteAppsFrag apps that were included in the last confirmed delete.
     * vDeleteSelected resets it and onDestroy sets it to null.
     */
    public static ArrayList<String> pendingAppsforDelete;
    private BrowseFile oBrowseFile;
    private InternalPhotoThread oInternalPhotoThread;
    private final String ROOTPATH = "*";
    private Button btnDelete;
    private TextView txtRestoreHints;
    private Button btnNewItem;
    private View errorView;
    private ImageView ivErrorImage;
    private TextView txtErroDescription;
    private ListView listView;
    private BaseAdapter adapter;
    private View contentView;
    private String sDeviceID;
    private Animation anim = null;
    /**
     * Grid cell size computed once the grid is measured, and 0 before that. Every
     * FileIconGridAdapter gets this same AtomicInteger, so a later set is seen after
     * notifyDataSetChanged.
     */
    private AtomicInteger gridCellSize = new AtomicInteger(0);
    /**
     * When some other code sets this to false, the next resume reloads the current level.
     * handleOnResume flips it back to true first, so it reloads only once per clear.
     */
    public static boolean bPreventRefresh;
    private RelativeLayout vParentView;
    /**
     * Cache of listings per level id, loaded from and written to storage for sDeviceID. Background
     * reads and writes of it, and the matching file writes, happen under DELETE_LOCK.
     */
    private HashMap<String, ArrayList<FileInfo>> alCachedList;
    /**
     * A request for the next BrowseFile to clear alSelected. onPreExecute consumes it by setting
     * it back to false.
     */
    public static boolean bRequestResetCheckedData;
    private StickyGridHeadersGridView stickyGridView;
    private FileIconGridAdapter gridAdapter;
    /**
     * Shared with the grid adapter. While true, grid taps toggle selection instead of opening
     * folders or images.
     */
    private AtomicBoolean enableMutiselect;
    /**
     * Static, so the lock is shared by every instance. It guards alCachedList together with the
     * cache-file writes that follow changes to it.
     */
    private static final Object DELETE_LOCK = new Object();
    /**
     * Static lock that lets only one handleDeleteThread talk to DeleteFilesManager at a time.
     */
    private static final Object DELETE_LOCK2 = new Object();

    // 0: session is no longer valid, 1: refresh the current level, 2: open the delete screen
    @SuppressLint("HandlerLeak")
    private Handler hUpdateGUI = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler is bound to the Looper of the thread that built the
            // fragment. Background threads post here, and the UI work then runs on that thread.
            if (msg.what == 0) {
                vRemoveProgressDialog();
                // The logout flag is true only for NotLatestDevice. BrowseFile copies its own
                // error into this fragment-level manager before sending 0, so this reads the real
                // failure.
                mContext.oUtility.vLogoutUserSession(oFileListingManager.enumListingFileError == ListingFileError.NotLatestDevice);
            } else if (msg.what == 1) {
                // A Refresh load skips the cache. The dialog can be cancelled, and resetLevel is
                // false, so cancelling keeps the current level.
                initBrowseFiletask(BrowseRequestType.Refresh, false, true);
            } else if (msg.what == 2) {
                vRemoveProgressDialog();
                // Only the device id is passed. The delete list itself was already written by
                // vWriteRestoreList before message 2 was sent.
                Intent intent = new Intent(mContext, DeleteActivity.class);
                intent.putExtra("DeviceID", sDeviceID);
                startActivity(intent);
            }
        }
    };

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        _instance = this;
        mContext = (BaseFragmentActivity) act;
        oG9Log = new G9Log();
        oG9Log.PrepareLogSession(getClass());
        // Rotation animation shown on btnRefresh while InternalPhotoThread is running.
        anim = AnimationUtils.loadAnimation(mContext, R.anim.infinite_rotation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initiate View
        vParentView = (new RelativeLayout(mContext));
        contentView = inflater.inflate(R.layout.restore_file, vParentView, false);
        errorView = inflater.inflate(R.layout.restore_empty_file_row, vParentView, false);
        vParentView.addView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        vParentView.addView(errorView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // This must come after both views are inflated, because it sets the visibility of each.
        vPrepareRestoreView();

        txtRestoreHints = (TextView) contentView.findViewById(R.id.txtRestoreHints);
        listView = (ListView) contentView.findViewById(R.id.listRestore);
        stickyGridView = (StickyGridHeadersGridView) contentView.findViewById(R.id.stickyGridView);
        btnDelete = (Button) contentView.findViewById(R.id.btnDelete);
        btnNewItem = (Button) contentView.findViewById(R.id.btnNewItem);
        btnMutliSelect = (ImageButton) contentView.findViewById(R.id.btnMutliSelect);
        btnRefresh = (ImageButton) contentView.findViewById(R.id.btnRefresh);

        mContext.oUtility.setImageBitmap(btnMutliSelect, R.raw.cloud_gallery_multi_select_blue);
        mContext.oUtility.setImageBitmap(btnRefresh, R.raw.refresh_blue);

        btnDelete.setOnClickListener(this);
        btnNewItem.setOnClickListener(this);
        btnMutliSelect.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        stickyGridView.setOnItemClickListener(this);
        stickyGridView.setOnItemLongClickListener(this);
        stickyGridView.setAreHeadersSticky(true);
        txtRestoreHints.setSingleLine(false);
        btnNewItem.setVisibility(View.GONE);


        // Registers a one-shot layout listener that works out the grid cell size once the grid has
        // a real width.
        handleGridViewLayout();


        // Prepare Message View
        ivErrorImage = (ImageView) errorView.findViewById(R.id.ivErrIcon);
        txtErroDescription = (TextView) errorView.findViewById(R.id.tvFileName);
        txtErroDescription.setSingleLine(false);
        // Tapping the error screen resets the selection and starts a server Refresh of the current
        // level.
        errorView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                vTabToRefresh();
            }
        });

        return vParentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handleOnCreate();
    }

    private void handleOnCreate() {
        // On this path none of the lists, the manager or the cache is created.
        if (!mContext.oUtility.isLoggedInUser(false)) {
            vLogoutUserSession();
        } else {
            mContext.oDataStorage.vOpenDBConnection();
            oFileListingManager = new FileListingManager(mContext.getApplicationContext());
            alLevelID = new ArrayList<String>();
            alRestoreList1 = new ArrayList<FileInfo>();
            alRestoreList2 = new ArrayList<FileInfo>();
            alSelected = new HashMap<String, FileInfo>();
            alCachedList = new HashMap<String, ArrayList<FileInfo>>();
            // Set to true so the onResume that follows does not start a second load on top of the
            // initial one below.
            bPreventRefresh = true;
            bRequestResetCheckedData = true;
            enableMutiselect = new AtomicBoolean(false);
            sDeviceID = mContext.oUtility.getDeviceID();
            // Replaces the empty map made above with this device's cache read from storage.
            alCachedList = mContext.oDataStorage.vReadCacheFile(sDeviceID);
            sStorageText = getString(R.string.restore_SelectStorageToDelete);
            sItemText = getString(R.string.restore_SelectItemToDelete);
            mContext.oUtility.clearMemoryCache();
            // The first load always starts at the root, with ROOTPATH as the only entry on the
            // stack.
            sLevelID = ROOTPATH;
            alLevelID.add(sLevelID);
            // Initial root load with a dialog that cannot be cancelled.
            initBrowseFiletask(BrowseRequestType.RETRIVE, false, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        handleOnResume();
    }

    private void handleOnResume() {
        // Restores the static handle if onDestroy or other code cleared it while this fragment is
        // resuming.
        if (_instance == null) {
            _instance = this;
        }
        if (!mContext.oUtility.isLoggedInUser(false)) {
            vLogoutUserSession();
        } else {
            registerEventBus();
            startTrack(getResources().getString(R.string.Analytics_Delete));
            vManageRestorePanel();
            // The DeleteFileFromBackupStatus2 preference reports work done elsewhere. A value of 1
            // only resets the selection, 2 also drops the whole cache and returns to root, and any
            // nonzero value triggers a reload. For example, with 2 at level "/docs/a", the stack
            // becomes ["*"], the cache is empty, and the reload lists root from the server.
            int delete_status = mContext.oSharedPreferences.GetIntPreferences(
                    "DeleteFileFromBackupStatus2", 0);

            if (delete_status != 0 && mContext.oDataStorage != null) {
                switch (delete_status) {
                    case 1:
                        bRequestResetCheckedData = true;
                        // The flag is cleared right away, so the next resume does not react to the
                        // same report again.
                        mContext.oSharedPreferences.SetIntPreferences(
                                "DeleteFileFromBackupStatus2", 0);
                        break;
                    case 2:
                        if (alLevelID.size() >= 1) {
                            emptyCacheList(sDeviceID);
                            alLevelID.clear();
                            alLevelID.add(ROOTPATH);
                            sLevelID = ROOTPATH;
                            bRequestResetCheckedData = true;
                            mContext.oSharedPreferences.SetIntPreferences(
                                    "DeleteFileFromBackupStatus2", 0);
                        }
                        break;
                    default:
                        break;
                }
                // The reload runs for every nonzero status, including values that no case handles,
                // with a dialog that cannot be cancelled.
                initBrowseFiletask(BrowseRequestType.RETRIVE, false, false);
            } else {
                // Without a status, a reload happens only if bPreventRefresh was cleared.
                // Resetting it first makes this a one-time reload.
                if (mContext.oDataStorage != null && !bPreventRefresh) {
                    bPreventRefresh = true;
                    initBrowseFiletask(BrowseRequestType.RETRIVE, false, true);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
        // The parameter named adapter hides the field, so this.adapter below is the list's
        // BaseAdapter.
        if (adapter instanceof ListView) {
            oFileInfo = (FileInfo) this.adapter.getItem(pos);
            // Folders open as a new level, except smart app paths, which are selected like files
            // instead.
            if (oFileInfo.isFolder() && !MatcherUtil.isSmartAppPath(oFileInfo.getFilePath())) {
                updateLevelId(oFileInfo.getFilePath());
                initBrowseFiletask(BrowseRequestType.RETRIVE, true, true);
            } else if (!oFileInfo.getFileName().equals(getString(R.string.restore_EmptyDirectory)) && !oFileInfo.getFileName().equals(getString(R.string.error_NetworkErorrDescription))) {
                CheckBox cbRow;
                if (alSelected.get(mContext.oUtility.getFileTag(oFileInfo)) != null) {
                    alSelected.remove(mContext.oUtility.getFileTag(oFileInfo));
                    cbRow = (CheckBox) view.findViewById(R.id.chRestore);
                    cbRow.setChecked(false);
                } else {
                    alSelected.put(mContext.oUtility.getFileTag(oFileInfo), oFileInfo);
                    cbRow = (CheckBox) view.findViewById(R.id.chRestore);
                    cbRow.setChecked(true);
                }
                vManageRestorePanel();
            }
        } else if (adapter instanceof StickyGridHeadersGridView) {
            oFileInfo = gridAdapter.getItem(pos);
            // Each grid cell carries a Boolean IsImage tag, which is unboxed here.
            boolean isImage = (Boolean) view.getTag(R.id.IsImage);
            // In the grid, a non-image tap with multi-select off drills down, any tap with
            // multi-select on toggles selection, and an image tap with multi-select off opens the
            // large viewer.
            if (!isImage && !enableMutiselect.get()) {
                updateLevelId(oFileInfo.getFilePath());
                initBrowseFiletask(BrowseRequestType.RETRIVE, true, true);
            } else if (enableMutiselect.get()) {
                vSelectFile(pos, view);
            } else {
                vSelectImage();
            }
        }
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press switches multi-select on if it is off, then selects the pressed cell.
        // Returning true consumes the event.
        oFileInfo = gridAdapter.getItem(position);
        if (!enableMutiselect.get()) {
            handleMutliSelect(!enableMutiselect.get());
        }
        vSelectFile(position, view);
        return true;
    }

    /**
     * Entry point for checkbox clicks. The checkbox carries its file in the CurFile tag and works
     * the same way in either mode.
     */
    public void vSelectFile(View v) {
        CheckBox cbItem = (CheckBox) v;
        oFileInfo = (FileInfo) v.getTag(R.id.CurFile);
        if (alSelected.get(mContext.oUtility.getFileTag(oFileInfo)) != null) {
            alSelected.remove(mContext.oUtility.getFileTag(oFileInfo));
            cbItem.setChecked(false);
        } else {
            alSelected.put(mContext.oUtility.getFileTag(oFileInfo), oFileInfo);
            cbItem.setChecked(true);
        }
        vManageRestorePanel();
    }

    /**
     * This relies on oFileInfo having been set by the caller from the same position.
     */
    private void vSelectFile(int pos, View view) {
        if (enableMutiselect.get()) {
            boolean isAlreadySelected = false;
            if (alSelected.get(mContext.oUtility.getFileTag(oFileInfo)) != null) {
                isAlreadySelected = true;
            }

            // handling boarder
            View flBorder = view.findViewById(R.id.flBorder);
            // The border is updated before the map. The last argument is true when the cell is
            // about to become selected.
            mContext.oUtility.vhandleCellBorder(flBorder, true, !isAlreadySelected);

            if (isAlreadySelected) {
                alSelected.remove(mContext.oUtility.getFileTag(oFileInfo));
            } else {
                alSelected.put(mContext.oUtility.getFileTag(oFileInfo), oFileInfo);
            }
            vManageRestorePanel();
        } else {
            vSelectImage();
        }
    }

    /**
     * Cells without a thumbnail URL do nothing when tapped.
     */
    private void vSelectImage() {
        String sUrl = oFileInfo.getThumbURL();
        if (sUrl != null) {
            int pos = 0;
            // Builds GSUtilities.TempList from every non-folder item, alRestoreList2 first and
            // then alRestoreList1, and records where the tapped item lands. For example, with
            // list2 [p1] and list1 [folder, p2, p3], tapping p3 gives TempList [p1, p2, p3] and
            // pos 2.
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
            mContext.oUtility.vShowLargeThumbImgFromDelete(sDeviceID, pos, sLevelID);
        }
    }

    // Drill down into the given level
    private void updateLevelId(String sLevelId) {
        // The path is lowercased before it is pushed, so the stack and the cache keys share one
        // case.
        sLevelID = sLevelId.toLowerCase();
        alLevelID.add(sLevelID);
    }

    // Delete Checked Files/Folders/Devices
    public void vDeleteSelected() {
        // A fresh list is made on every call, before the user confirms.
        pendingAppsforDelete = new ArrayList<String>();
        CustomDialog dialog = new CustomDialog(mContext);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle(android.R.string.dialog_alert_title);
        dialog.setMessage(R.string.restore_ConfirmDeleteMessage);
        dialog.setPositiveButton(R.string.general_OK, new OnClickListener() {

            @Override
            public void onClick(View v) {
                vShowProgressDialog(getString(R.string.restore_DeletingFileMessage), true);
                // The selection is copied and then cleared, so the delete list stays fixed even if
                // the UI changes afterwards.
                final ArrayList<FileInfo> alDeleteList = new ArrayList<FileInfo>(alSelected.values());
                alSelected.clear();
                // Apps checked in DeleteAppsFrag are deleted together with these files, and their
                // keys are recorded in pendingAppsforDelete.
                if (!mContext.oUtility.isNullOrEmpty(DeleteAppsFrag.hmCheckedApps)) {
                    alDeleteList.addAll(DeleteAppsFrag.hmCheckedApps.values());
                    pendingAppsforDelete.addAll(DeleteAppsFrag.hmCheckedApps.keySet());
                }
                // The storage write runs off the UI thread. Message 2 then closes the progress
                // dialog and opens DeleteActivity on the handler's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mContext.oDataStorage.vWriteRestoreList(alDeleteList);
                        hUpdateGUI.sendEmptyMessage(2);

                    }
                }).start();
            }
        });
        dialog.show();
    }

    // Enable the delete button only when something is selected
    private void vManageRestorePanel() {
        // The button is always visible. Only its enabled state and text colour change.
        btnDelete.setVisibility(View.VISIBLE);

        // The button is enabled when either this fragment's selection or DeleteAppsFrag's checked
        // apps are non-empty.
        if (alSelected.size() <= 0 && mContext.oUtility.isNullOrEmpty(DeleteAppsFrag.hmCheckedApps)) {
            btnDelete.setEnabled(false);
            btnDelete.setTextColor(mContext.getResources().getColor(R.color.textview_dimmed));
        } else {
            btnDelete.setEnabled(true);
            btnDelete.setTextColor(mContext.getResources().getColor(R.color.ButtonText_color));
        }
    }

    // initiat logout with UI
    private void vLogoutUserSession() {
        mContext.oUtility.vLogoutUserSession(false);
    }

    // Set Message when User Select Storage/Item
    private void vManageSelectStorage() {
        try {
            if (txtRestoreHints != null) {
                // Root levels show the storage hint and deeper levels show the item hint. Any
                // exception is swallowed.
                if (isRootPath()) {
                    txtRestoreHints.setText(sStorageText);
                } else {
                    txtRestoreHints.setText(sItemText);
                }
            }
        } catch (Exception ex) {

        }
    }

    // Check whether selected file is root/not
    public boolean isRootPath() {
        // The level counts as root when the first loaded item has size -1 or -2, or when nothing
        // is loaded.
        if (alRestoreList1.size() > 0) {
            // Check wheteher loaded DB file is of root or sub folder
            FileInfo oFileInfo = alRestoreList1.get(0);
            if (oFileInfo.getFileSize() == -1 || oFileInfo.getFileSize() == -2) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    // To refresh the screen
    private void vTabToRefresh() {
        // Clears the selection on the next load and posts message 1, which starts a server
        // Refresh.
        bRequestResetCheckedData = true;
        hUpdateGUI.sendEmptyMessage(1);
    }

    // To prepare Restore view
    public void vPrepareRestoreView() {

        errorView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    // To prepare Error view for Restore
    public void vPrepareErrorView() {
        contentView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Used when a load is cancelled. It pops the level that load pushed, so the user stays on the
     * parent. For example, ["*", "/a", "/a/b"] becomes ["*", "/a"] with sLevelID "/a". A stack of
     * 0 or 1 entries is never popped, so root stays.
     */
    private void onCancelAdd(boolean resetLevel) {
        // To remove last level if cancel selected.
        switch (alLevelID.size()) {
            case 0:
            case 1:
                break;

            default:
                if (resetLevel) {
                    alLevelID.remove(alLevelID.size() - 1);
                    int last = alLevelID.size() - 1;
                    sLevelID = alLevelID.get(last);
                }

                break;
        }
    }

    // To Start/Dismiss Progress Dialog
    private void vManageDialogeVisibility(boolean bShowDialoge, final boolean resetLevel,
                                          boolean bCancalable) {
        if (bShowDialoge) {
            // A dialog that is already showing is kept, along with the cancel behaviour of the
            // load that opened it. A new one is built only when none is showing.
            if (pLoadingDialog == null || !pLoadingDialog.isShowing()) {
                pLoadingDialog = new CustomProgressDialog(mContext);
                pLoadingDialog.setMessage(getString(R.string.dataSelection_RestartServiceWait));
                pLoadingDialog.setCancelable(bCancalable);
                pLoadingDialog.setCanceledOnTouchOutside(false);
                pLoadingDialog.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling stops the running BrowseFile before the level is popped, so
                        // the stale task cannot bind the popped level.
                        cancelBrowseFile();
                        onCancelAdd(resetLevel);
                        dialog.dismiss();
                    }
                });
                pLoadingDialog.show();
            }
        } else {
            if ((pLoadingDialog != null) && pLoadingDialog.isShowing()) {
                pLoadingDialog.dismiss();
            }
        }
    }

    @TargetApi(11)
    private void initBrowseFiletask(BrowseRequestType eType, boolean bResetLevel, boolean dialogCancalable) {
        // Any running listing is cancelled first, so only one BrowseFile at a time can write into
        // the shared lists. Each BrowseFile uses its own FileListingManager.
        cancelBrowseFile();
        oBrowseFile = new BrowseFile(eType, bResetLevel, dialogCancalable);
        oBrowseFile.start();
    }

    private void initInternalPhotoTask() {
        // Any earlier photo thread is cancelled first, so only one checks for new photos at a
        // time.
        cancelInternalPhotoThread();
        oInternalPhotoThread = new InternalPhotoThread();
        oInternalPhotoThread.start();
    }

    /**
     * One load of sLevelID. RETRIVE tries the cache first and Refresh always asks the server.
     * doInBackground leaves the rows in tempList and the outcome in this task's own manager, and
     * onPostExecute binds the views or shows an error screen from that outcome.
     */
    public class BrowseFile extends CustomAsyncTask {
        /**
         * True when the rows came from alCachedList. onPostExecute uses it to choose between
         * starting InternalPhotoThread and writing the cache.
         */
        private boolean fromCache;
        private BrowseRequestType eType;
        /**
         * Passed to the dialog so that cancelling pops the level this load was opened for.
         */
        private boolean bResetLevel;
        private ArrayList<FileInfo> tempList;
        private boolean dialogCancalable;
        // Listing manager owned by this task only.
        private FileListingManager oFileListingManager;

        public BrowseFile(BrowseRequestType eType, boolean bResetLevel, boolean dialogCancalable) {
            this.eType = eType;
            this.fromCache = false;
            this.bResetLevel = bResetLevel;
            this.dialogCancalable = dialogCancalable;
            this.tempList = new ArrayList<FileInfo>();
            this.oFileListingManager = new FileListingManager(mContext.getApplicationContext());
        }

        @Override
        protected void onPreExecute() {
            try {
                // Consumes the reset request, so the selection is cleared at most once per
                // request.
                if (bRequestResetCheckedData) {
                    alSelected.clear();
                    bRequestResetCheckedData = false;
                }
                // The photo thread reads sLevelID and alRestoreList1 of the previous level, so it
                // is stopped before a new level loads.
                cancelInternalPhotoThread();
                btnNewItem.setVisibility(View.GONE);
                // Leaving multi-select also clears alSelected through changeMultiSelectBtnBG.
                if (enableMutiselect.get()) {
                    handleMutliSelect(false);
                }
                clearRefreshAnim();
                vManageDialogeVisibility(true, bResetLevel, dialogCancalable);
            } catch (Exception e) {
            }
        }

        @Override
        protected void doInBackground() {
            try {
                switch (eType) {
                    case RETRIVE:

                        // A task cancelled before it runs does no work, and tempList stays as the
                        // empty list.
                        if (!isCanceled()) {
                            boolean isBackupRunning = TimelineService.isScannerIsRunning(mContext);
                            boolean bRemoveCache = mContext.oSharedPreferences.GetBooleanPreferences("DeleteCachedFileExceptPhoto", false);
                            boolean isPhotoPath = MatcherUtil.isPhotoPath(sLevelID);
                            // The DeleteCachedFileExceptPhoto preference asks for every cached
                            // non-photo level to be dropped. This happens only when the current
                            // level is not a photo path and the TimelineService scanner is not
                            // running. The flag is then cleared, so the purge runs once.
                            if (bRemoveCache && !isPhotoPath && !isBackupRunning) {
                                synchronized (DELETE_LOCK) {
                                    // The keys are copied so entries can be removed from the map
                                    // while looping.
                                    ArrayList<String> keys = new ArrayList<String>(alCachedList.keySet());
                                    for (String key : keys) {
                                        if (!MatcherUtil.isPhotoPath(key)) {
                                            alCachedList.remove(key);
                                        }
                                    }
                                    mContext.oDataStorage.vWriteCacheFile(alCachedList, sDeviceID);
                                    mContext.oSharedPreferences.SetBooleanPreferences("DeleteCachedFileExceptPhoto", false);
                                }
                            }
                            ArrayList<FileInfo> alCached;
                            synchronized (DELETE_LOCK) {
                                // Copying under the lock keeps later cache edits from changing
                                // this task's rows.
                                alCached = alCachedList.containsKey(sLevelID) ? new ArrayList<FileInfo>(getFromCache(sLevelID)) : null;
                            }
                            if (alCached != null) {
                                tempList = alCached;
                                // A cache hit counts as success, and no server call is made.
                                oFileListingManager.enumListingFileError = ListingFileError.Success;
                                fromCache = true;
                            } else {
                                oFileListingManager.mDeviceID = sDeviceID;
                                oFileListingManager.sFilePath = sLevelID;
                                oFileListingManager.enumListingFileType = ListingFileType.ListByLevel;
                                oFileListingManager.bGetLatestVersion = false;
                                oFileListingManager.sNextMarker = null;
                                // The flag is true for photo paths below the photo root.
                                tempList = oFileListingManager.arListFiles(MatcherUtil.isPhotoPathNotRoot(sLevelID));

                                // A cancelled task drops its rows. onPostExecute also skips
                                // cancelled tasks.
                                if (isCanceled()) {
                                    tempList = null;
                                    break;
                                }
                            }

                            if (oFileListingManager.enumListingFileError == ListingFileError.Success) {
                                // Deleted entries are filtered out before sorting. If nothing is
                                // left, the level is reported as NotBackedUp, so the error screen
                                // shows. For example, if 3 rows come back and all 3 are recorded
                                // as deleted, the error screen appears.
                                tempList = alFilterDeleteditems(tempList);
                                vSortDataSource(tempList);
                                if (tempList.isEmpty()) { // Nothing left to show
                                    oFileListingManager.enumListingFileError = ListingFileError.NotBackedUp;
                                }
                            }
                        }
                        break;

                    // Refresh always goes to the server. fromCache stays false, so onPostExecute
                    // writes the result back into the cache.
                    case Refresh:
                        oFileListingManager.mDeviceID = sDeviceID;
                        oFileListingManager.sFilePath = sLevelID;
                        oFileListingManager.enumListingFileType = ListingFileType.ListByLevel;
                        oFileListingManager.bGetLatestVersion = false;
                        oFileListingManager.sNextMarker = null;
                        tempList = oFileListingManager.arListFiles(MatcherUtil.isPhotoPathNotRoot(sLevelID));

                        if (isCanceled()) {
                            tempList = null;
                            break;
                        }

                        if (oFileListingManager.enumListingFileError == ListingFileError.Success) {
                            tempList = alFilterDeleteditems(tempList);
                            vSortDataSource(tempList);
                            if (tempList.isEmpty()) { // Nothing left to show
                                oFileListingManager.enumListingFileError = ListingFileError.NotBackedUp;
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                // Any exception during loading becomes NotConnected, unless the task was
                // cancelled.
                if (!isCanceled()) {
                    oFileListingManager.enumListingFileError = ListingFileError.NotConnected;
                }
            }
        }

        @Override
        protected void onPostExecute() {

            // A cancelled task touches neither the views nor the dialog.
            if (!isCanceled()) {
                try {
                    switch (oFileListingManager.enumListingFileError) {
                        case Success:
                            // clear previous items of cloud
                            alRestoreList2 = new ArrayList<FileInfo>();
                            alRestoreList1 = new ArrayList<FileInfo>(tempList);
                            tempList = null;

                            vPrepareRestoreView();

                            // Photo paths use the grid with both lists. Smart app paths use their
                            // own list adapter, and every other path uses FileIconAdapter.
                            if (MatcherUtil.isPhotoPath(sLevelID)) {
                                manageGridView(true);
                                gridAdapter = new FileIconGridAdapter(mContext, alRestoreList1, alRestoreList2, alSelected, sDeviceID, enableMutiselect, gridCellSize);
                                stickyGridView.setAdapter(gridAdapter);
                            } else {
                                manageGridView(false);
                                if (MatcherUtil.isSmartAppPath(sLevelID)) {
                                    adapter = new SmartAppsDataDeleteAdapter(mContext, alRestoreList1, alSelected, sDeviceID);
                                } else {
                                    adapter = new FileIconAdapter(mContext, alRestoreList1, alSelected, sDeviceID);
                                }
                                listView.setAdapter(adapter);
                            }

                            // Cached photo levels get a background check for new photos. Fresh
                            // server lists are stored in the cache and written to the cache file.
                            if (fromCache) {
                                if (MatcherUtil.isPhotoPath(sLevelID)) {
                                    initInternalPhotoTask();
                                }
                            } else {
                                synchronized (DELETE_LOCK) {
                                    // The list is stored as a copy, separate from alRestoreList1,
                                    // which updateList edits directly.
                                    setInCache(sLevelID, new ArrayList<FileInfo>(alRestoreList1));
                                    mContext.oDataStorage.vWriteCacheFile(alCachedList, sDeviceID);
                                }
                            }

                            vManageRestorePanel();
                            vManageSelectStorage();
                            break;

                        case NotConnected:
                            vPrepareErrorView();
                            txtErroDescription.setText(getString(R.string.restore_ConnectionLost));
                            mContext.oUtility.setImageBitmap(ivErrorImage, R.raw.no_connection, 145, 160);
                            break;

                        case NotAuthorized:
                        case NotLatestDevice:
                            // The error is copied to the fragment's manager because the handler
                            // reads it from there to pick the logout flag.
                            DeleteOrdinaryFrag.this.oFileListingManager.enumListingFileError = oFileListingManager.enumListingFileError;
                            hUpdateGUI.sendEmptyMessage(0);
                            break;

                        case PendingMigration:
                            vPrepareErrorView();
                            txtErroDescription.setText(getString(R.string.restore_PendingMigrationMessageMessage));
                            mContext.oUtility.setImageBitmap(ivErrorImage, R.raw.not_migration, 145, 160);
                            break;

                        case NotBackedUp:
                            vPrepareErrorView();
                            txtErroDescription.setText(getString(R.string.restore_NotBackedupFile));
                            mContext.oUtility.setImageBitmap(ivErrorImage, R.raw.not_backed_up, 145, 160);
                            break;
                    }
                } catch (Exception e) {
                } finally {
                    // Runs on every outcome, dropping the reference to the loaded rows.
                    tempList = null;
                }
                // The dialog is dismissed after success and after every error case.
                vManageDialogeVisibility(false, false, false);
            }
        }

        @Override
        public void cancel() {
            super.cancel();
        }
    }

    /**
     * Runs only after a cached photo level is shown. It fetches the live listing as a map, writes
     * the full listing into the cache, and keeps the entries not already in alRestoreList1 as new
     * items for alRestoreList2.
     */
    private class InternalPhotoThread extends CustomAsyncTask {
        /**
         * This manager belongs to this thread, so cancel can abort its request.
         */
        private FileListingManager oFileListingManager2;
        private ArrayList<FileInfo> tempList;
        private HashMap<String, FileInfo> tempMap;

        @Override
        protected void onPreExecute() {
            try {
                btnNewItem.setVisibility(View.GONE);
                startRefreshAnim();
            } catch (Exception e) {
                oG9Log.Log("DeleteOrdinaryFrag : onPreExecute : Exception = " + mContext.oUtility.getErrorMessage(getClass(), e));
            }
        }

        @Override
        protected void doInBackground() {

            if (!isCanceled()) {
                try {
                    oFileListingManager2 = new FileListingManager(mContext);
                    oFileListingManager2.mDeviceID = sDeviceID;
                    oFileListingManager2.sFilePath = sLevelID;
                    oFileListingManager2.enumListingFileType = ListingFileType.ListByLevel;
                    oFileListingManager2.bGetLatestVersion = false;
                    oFileListingManager2.sNextMarker = null;
                    // The removal loop below looks entries up by getFilePathBase64, which is how
                    // this map is matched to the rows already shown.
                    tempMap = oFileListingManager2.arMapListFiles(MatcherUtil.isPhotoPathNotRoot(sLevelID), false);

                    if (isCanceled()) {
                        tempMap = null;
                        return;
                    }

                    switch (oFileListingManager2.enumListingFileError) {
                        case Success:

                            tempList = new ArrayList<FileInfo>(tempMap.values());

                            if (isCanceled()) {
                                tempMap = null;
                                tempList = null;
                                return;
                            }

                            synchronized (DELETE_LOCK) {
                                // The cache receives the complete live listing before the rows
                                // already shown are subtracted.
                                setInCache(sLevelID, new ArrayList<FileInfo>(tempList));
                                mContext.oDataStorage.vWriteCacheFile(alCachedList, sDeviceID);
                            }

                            // keep only the items not already shown
                            tempList = new ArrayList<FileInfo>();

                            // This subtracts the rows already shown. For example, shown [a, b] and
                            // live {a, b, c} leave only c. The loop stops early if the thread is
                            // cancelled.
                            for (int i = 0; i < alRestoreList1.size() && !isCanceled(); i++) {
                                FileInfo oFileInfo = alRestoreList1.get(i);
                                if (tempMap.get(oFileInfo.getFilePathBase64()) != null) {
                                    tempMap.remove(oFileInfo.getFilePathBase64());
                                }
                            }

                            if (!isCanceled()) {
                                tempList.addAll(tempMap.values());
                                // New items go through the same deleted filter and date sort as a
                                // normal load.
                                tempList = alFilterDeleteditems(tempList);
                                vSortDataSource(tempList);
                            }
                            tempMap = null;
                            break;
                    }
                } catch (Exception e) {
                    oG9Log.Log("DeleteOrdinaryFrag : getPhotos : Exception = " + mContext.oUtility.getErrorMessage(getClass(), e));
                }
            }
        }

        @Override
        protected void onPostExecute() {
            try {
                if (!isCanceled()) {
                    clearRefreshAnim();
                    // On a non-empty success, only the new-item button appears. The grid keeps its
                    // content until the user taps it.
                    switch (oFileListingManager2.enumListingFileError) {
                        case Success:
                            alRestoreList2 = new ArrayList<FileInfo>(tempList);
                            tempList = null;
                            if (!mContext.oUtility.isNullOrEmpty(alRestoreList2)) {
                                handleNewData(false);
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                oG9Log.Log("DeleteOrdinaryFrag : onPostExecute : Exception = " + mContext.oUtility.getErrorMessage(getClass(), e));
            } finally {
                tempList = null;
                tempMap = null;
            }
        }

        @Override
        public void cancel() {
            super.cancel();
            if (oFileListingManager2 != null) {
                // Besides marking the task cancelled, this aborts the in-flight listing request.
                oFileListingManager2.vCancelRequest();
            }
        }
    }

    private void cancelBrowseFile() {
        if (oBrowseFile != null) {
            // The field is set to null so the next initBrowseFiletask always builds a new task.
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
        // Sorts in place with the FileInfo.DATE_ORDER comparator.
        Collections.sort(list, FileInfo.DATE_ORDER);
    }

    private ArrayList<FileInfo> getFromCache(String sLevelID) {
        // Background callers hold DELETE_LOCK around this and setInCache.
        return alCachedList.get(sLevelID);
    }

    private void setInCache(String sLevelID, ArrayList<FileInfo> list) {
        alCachedList.put(sLevelID, list);
    }

    /**
     * With showData false, only the button with the count is shown. With true, the grid is rebuilt
     * with both lists, jumps to the item the user was viewing, and then scrolls to the top.
     */
    private void handleNewData(boolean showData) {
        if (!alRestoreList2.isEmpty()) {
            if (!showData) {
                btnNewItem.setVisibility(View.VISIBLE);
                btnNewItem.bringToFront();
                btnNewItem.setText(getString(R.string.new_item_toast, alRestoreList2.size()));
            } else {
                int totalCount = stickyGridView.getAdapter().getCount();
                final int xPos = stickyGridView.getFirstVisiblePosition();
                gridAdapter = new FileIconGridAdapter(mContext, alRestoreList1, alRestoreList2, alSelected, sDeviceID, enableMutiselect, gridCellSize);
                stickyGridView.setAdapter(gridAdapter);
                int CurCount = stickyGridView.getAdapter().getCount();
                // This keeps the same number of items below the first visible one. For example,
                // with 100 old items and position 40 visible, 60 items follow it. With 130 new
                // items, CurPos = 130 - 60 + 1 = 71.
                final int CurPos = (CurCount - (totalCount - xPos)) + 1;
                stickyGridView.setSelection(CurPos);
                stickyGridView.post(new Runnable() {
                    @Override
                    public void run() {

                        // Targets under 30 scroll smoothly to the top, and farther ones jump there
                        // directly. The button is hidden in both cases.
                        if (CurPos < 30) {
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes the grid width, so the cell size is computed again.
        handleGridViewLayout();
    }

    private void handleGridViewLayout() {
        ViewTreeObserver vto = stickyGridView.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    int width = stickyGridView.getMeasuredWidth();
                    // A width of 0 means the grid is not measured yet. The listener stays
                    // registered until a real width arrives and then removes itself.
                    if (width != 0) {
                        if (stickyGridView.getViewTreeObserver() != null) {
                            stickyGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        // The new size goes into the shared AtomicInteger, and
                        // notifyDataSetChanged redraws the cells with it.
                        gridCellSize.set(mContext.oUtility.handleGridViewLayout(width, 0, stickyGridView));
                        if (gridAdapter != null) {
                            gridAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    private void manageGridView(boolean enableGridView) {
        if (enableGridView) {
            btnMutliSelect.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            stickyGridView.setVisibility(View.VISIBLE);

        } else {
            btnMutliSelect.setVisibility(View.GONE);
            stickyGridView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        // An empty selection untags the button. A non-empty one marks it as enabled and keeps the
        // selection.
        changeMultiSelectBtnBG(!alSelected.isEmpty());
    }

    public void emptyCacheList(String sDeviceID) {
        try {
            // A new empty map makes every level miss the cache on its next RETRIVE load.
            alCachedList = new HashMap<String, ArrayList<FileInfo>>();
        } catch (Exception e) {
        }
    }

    public AdapterView<?> getAdpterView() {
        return stickyGridView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMutliSelect:
                // Toggles multi-select.
                handleMutliSelect(enableMutiselect.get() ? false : true);
                break;

            case R.id.btnRefresh:
                vTabToRefresh();
                break;

            case R.id.btnNewItem:
                handleNewData(true);
                break;

            case R.id.btnDelete:
                vDeleteSelected();
                break;
        }
    }

    private void handleMutliSelect(boolean enable) {
        try {
            // The flag is set first, so adapters and later taps see the new mode before the
            // borders are redrawn.
            enableMutiselect.set(enable);
            changeMultiSelectBtnBG(enable);
            if (!enable) {
                // selection was cleared, update the delete button
                vManageRestorePanel();
            }
            // Updates the borders of all cells currently laid out, with no cell marked as
            // selected.
            handleCellBorder(enable);
        } catch (Exception e) {
        }
    }

    private void handleCellBorder(boolean enable) {
        // Only children the grid has laid out are visited.
        for (int i = 0; i < stickyGridView.getChildCount(); i++) {
            View flBorder = stickyGridView.getChildAt(i).findViewById(R.id.flBorder);
            mContext.oUtility.vhandleCellBorder(flBorder, enable, false);
        }
    }

    private void changeMultiSelectBtnBG(boolean enable) {
        if (enable) {
            // The tag marks the button as active. Switching off also clears the whole selection.
            btnMutliSelect.setTag("enabled");
        } else {
            btnMutliSelect.setTag(null);
            if (alSelected != null) {
                alSelected.clear();
            }
        }
    }

    private void startRefreshAnim() {
        btnRefresh.setBackgroundResource(R.color.Transparent);
        // Paired with clearRefreshAnim, which restores the button's selector background.
        btnRefresh.startAnimation(anim);
    }

    private void clearRefreshAnim() {
        btnRefresh.setBackgroundResource(R.drawable.button_selector);
        btnRefresh.clearAnimation();
    }

    /**
     * The delete list stores keys of the form Base64 path with its first slash, then "@", then the
     * last-modified value. An item is kept unless that exact key is listed, so a copy with a
     * different modified value still shows.
     */
    private ArrayList<FileInfo> alFilterDeleteditems(ArrayList<FileInfo> alServerlist) {
        ArrayList<FileInfo> alResult = new ArrayList<FileInfo>();
        ArrayList<String> alDeleteFiles = mContext.oDataStorage.alGetDeletedFiles();
        for (FileInfo ofileInfo : alServerlist) {
            if (!alDeleteFiles.contains(ofileInfo.getFilePathBase64WithFirstSlash() + "@" + ofileInfo.getLastDateModified())
                    ) {
                alResult.add(ofileInfo);
            }
        }
        return alResult;
    }


    /**
     * Otto event. The bus is registered in handleOnResume and unregistered in onDestroy. The event
     * carries the files whose deletion should now be applied here.
     */
    @Subscribe
    public void updateList(UpdateViews updateViews) {
        try {
            final Collection<FileInfo> pendingDeleteList = updateViews.getListFiles().values();
            // The background task gets its own copy, because pendingDeleteList is cleared at the
            // end of this method.
            final ArrayList<FileInfo> alDeleteCopy = new ArrayList<FileInfo>(pendingDeleteList);
            new CustomAsyncTask() {
                @Override
                protected void doInBackground() {
                    try {
                        vDeleteSelctedItems(alDeleteCopy);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();

			/* Update the list adapters */
            for (FileInfo fileInfo : pendingDeleteList) {
                // Rows are removed from the shown lists using FileInfo.equals.
                alRestoreList1.remove(fileInfo);
                alRestoreList2.remove(fileInfo);
            }

			/*
             * Refresh the view with the remaining items
			 */
            if (alRestoreList1.isEmpty() && alRestoreList2.isEmpty()) {
                vPrepareErrorView();
                txtErroDescription.setText(getString(R.string.restore_NotBackedupFile));
                mContext.oUtility.setImageBitmap(ivErrorImage, R.raw.not_backed_up, 145, 160);
            } else {
                gridAdapter = new FileIconGridAdapter(mContext, alRestoreList1, alRestoreList2, alSelected, sDeviceID, enableMutiselect, gridCellSize);

                stickyGridView.setAdapter(gridAdapter);
            }
            pendingDeleteList.clear();
        } catch (Exception e) {

        }
    }

    private void vDeleteSelctedItems(ArrayList<FileInfo> pendingDeleteList) {
        synchronized (DELETE_LOCK) {
            // Removes the deleted rows from the current level's cache entry and writes the file,
            // all under DELETE_LOCK.
            ArrayList<FileInfo> temp = getFromCache(sLevelID);
            for (FileInfo fileInfo : pendingDeleteList) {
                temp.remove(fileInfo);
            }

            mContext.oDataStorage.vWriteCacheFile(alCachedList, sDeviceID);
            // Called while DELETE_LOCK is still held. The online delete itself runs in a separate
            // task.
            vPrepareOnlineDeleteList(pendingDeleteList);
        }
    }

    private void vPrepareOnlineDeleteList(final ArrayList<FileInfo> pendingDeleteList) {
        for (FileInfo oFileInfo : pendingDeleteList) {
            // Only non-folder items are flagged PendingDeleted in the database before the server
            // call.
            if (!oFileInfo.isFolder()) {
                oFileInfo.setIsFolder(false);
                oFileInfo.setIsLatestVersion(false);
                int nResult = mContext.oDataStorage.nUpdateDeletedItem(sDeviceID, oFileInfo, FileFlags.PendingDeleted, TableType.UPLOADEDFILES, false);
                Log.i("Result", "" + nResult);

            }
        }

        CustomAsyncTask task = new CustomAsyncTask() {

            @Override
            protected void doInBackground() {
                handleDeleteThread(new ArrayList<FileInfo>(pendingDeleteList));
            }
        };
        // The task is given hUpdateGUI.
        task.setHandler(hUpdateGUI);
        task.start();

    }

    private void handleDeleteThread(ArrayList<FileInfo> pendingDeleteList) {
        // Only one online delete runs at a time, even across fragment instances.
        synchronized (DELETE_LOCK2) {
            try {
                DeleteFilesManager oDeleteManager = new DeleteFilesManager(mContext);
                oDeleteManager.alFileInfo.addAll(pendingDeleteList);
                oDeleteManager.vDeleteFiles();
                switch (oDeleteManager.enumDeleteFiles) {

                    case Success:
                        for (FileInfo deletedFile : oDeleteManager.alFileInfo) {
                            oG9Log.Log("Online Deleted Items :: " + deletedFile.getFilePath() + " was deleted");
                            // Responses 0 and 1000 count as done and are flagged Deleted. Other
                            // responses keep their earlier flag.
                            if (deletedFile.getDeleteResponse() == 0 || deletedFile.getDeleteResponse() == 1000) {
                                int nResult = mContext.oDataStorage.nUpdateDeletedItem(sDeviceID, deletedFile, FileFlags.Deleted, TableType.UPLOADEDFILES, false);
                                Log.i("Result", "" + nResult);
                            }
                        }
                        break;
                }
            } catch (CustomExceptions e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // At root, back closes the activity. Otherwise it clears the selection, pops one level and
        // reloads the parent, usually from the cache.
        if (sLevelID.equals(ROOTPATH)) {
            mContext.finish();
        } else {
            // Go Up to One Level
            alSelected.clear();
            vManageRestorePanel();
            alLevelID.remove(alLevelID.size() - 1);
            int last = alLevelID.size() - 1;
            sLevelID = alLevelID.get(last);

            // Reload the parent level
            initBrowseFiletask(BrowseRequestType.RETRIVE, false, false);
        }
    }

    @Override
    public void onDestroy() {
        // Background tasks are cancelled before the static references and the bus registration are
        // cleared.
        cancelInternalPhotoThread();
        cancelBrowseFile();
        pendingAppsforDelete = null;
        mContext.oUtility.clearMemoryCache();
        _instance = null;
        unRegisterEventBus();
        super.onDestroy();
    }

    @Override
    public void updateView(Bundle extra) {
        // An external view update runs the same login check, status handling and reload as
        // onResume.
        handleOnResume();
    }
}
