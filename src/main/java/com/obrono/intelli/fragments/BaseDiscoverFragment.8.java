package com.obrono.intelli.fragments;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.adapters.DiscoverGalleryRecyclerAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.base.RequestServerHandler;
import com.obrono.intelli.customviews.DiscoverHeaderItemDecoration;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.ActionModeCallBack;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverHeaderObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.DiscoverPagerAdapterListener;
import com.obrono.intelli.entities.DownloadItemListener;
import com.obrono.intelli.entities.ShareItemListener;
import com.obrono.intelli.entities.SortClickListener;
import com.obrono.intelli.entities.UIBroadcastReceiverStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.listeners.PlayVedioLocallyInterfcae;
import com.obrono.intelli.managers.CalenderDiscoverManager;
import com.obrono.intelli.managers.DeleteFilesManager;
import com.obrono.intelli.managers.DiscoverActionManager;
import com.obrono.intelli.managers.DiscoverDataManager;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.ChangeSmsApp;
import com.obrono.intelli.utility.DiscoverActionMode;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.DeleteFolders_API;
import com.obrono.intelligentgallery.listeners.BaseGalleryViewListener;
import com.obrono.intelligentgallery.listeners.GalleryViewAnimationListener;
import com.obrono.intelligentgallery.views.GalleryView;
import com.google.android.material.snackbar.Snackbar;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.rey.material.app.DialogFragment;
import com.thair.customviews.bottommenufilters.BottomFiltersMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base fragment for the discover gallery. It drives the selection action mode, downloads, and
 * deletes with an undo period before the server is called.
 */
public abstract class BaseDiscoverFragment extends BaseFragment implements PlayVedioLocallyInterfcae, CalenderDiscoverManager.OnCalenderDiscoverDataListener,
        SwipeRefreshLayout.OnRefreshListener, SortClickListener, UIBroadcastReceiverStatus, ChangeSmsApp.ChangeSmsAppCallBack, BaseGalleryViewListener,
        DiscoverPagerAdapterListener, DiscoverDataManager.OnDiscoverDataListener, View.OnClickListener, GalleryViewAnimationListener, DiscoverGalleryRecyclerAdapter.AfterOnBindViewListener, DiscoverHeaderItemDecoration.StickyHeaderInterface, BottomFiltersMenu.SelectedFilterListener {


    final Handler mHandler;
    protected MenuItem mMenuDownloadItem;
    protected DBManager dbManager;
    @BindView(R.id.replacedevice_empty_layout)
    View mEmptyView;
    ShareItemListener mShareListener;
    protected DiscoverActionManager mDiscoverActionManager;
    DiscoverDataManager mDiscoverListingManager;
    @BindView(R.id.discover_gallery_view)
    public GalleryView mGalleryView;
    View mDetailsRootView;
    View viewPagerRootView;
    protected OnAddOrDeleteItemsToDeleteListInActivityListener onAddOrDeleteItemsToDeleteListInActivityListener;
    /**
     * Starts VISIBLE. Undo sets it to GONE when deleted items come back.
     */
    private int isEmptyViewVisible = View.VISIBLE;
    private Snackbar snackbar;
    private boolean stayInDeleteLoop;
    private boolean isRefreshMode;
    /**
     * Maps each delete's ID to whether it should still go to the server. Undo sets its entry to
     * false.
     */
    private HashMap<Long, Boolean> deleteStatues;
    private boolean isDeleting;
    DiscoverGalleryRecyclerAdapter mGridAdapter;
    protected RetrievingViewsListener viewsListener;

    protected void showActionMode(boolean download) {
        setActionModeCallBack();
        DiscoverActionMode discoverActionMode = viewsListener.getDiscoverActionMode();
        // The action mode is started only once. Later calls only refresh the title, which is the
        // selected count, for example "3".
        if (!discoverActionMode.isActionsModStarted) {
            discoverActionMode.start();
            // With download enabled, the menu item is kept in mMenuDownloadItem. Otherwise it is
            // hidden for this action mode.
            if (download) {
                mMenuDownloadItem = discoverActionMode.findMenuItemById(R.id.action_download);
            } else {
                discoverActionMode.findMenuItemById(R.id.action_download).setVisible(false);
            }
        }
        discoverActionMode.setTitle(String.valueOf(mGridAdapter.getSelectedItemsCount()));
    }

    protected void setActionModeCallBack() {
        viewsListener.getDiscoverActionMode().setCallBack(new ActionModeCallBack() {

            @Override
            public void onActionItemClicked(ActionMode mode, final MenuItem item) {
                // While any selected item is still processing, every action except details is
                // refused with a dialog.
                if (mGridAdapter.getSelectedYetProccessingCount() > 0 && item.getItemId() != R.id.action_details) {
                    showActionModeDeniedRationale();
                    return;
                }
                switch (item.getItemId()) {
                    case R.id.action_delete:
                        // The limit is checked before the empty check. Over the limit shows a
                        // toast and no dialog.
                        if (mGridAdapter.getSelectedFilesList().size() > mGridAdapter.getDeleteLimitSize()) {
                            showToast(mContext.getString(R.string.delete_limit_reached, String.valueOf(mGridAdapter.getDeleteLimitSize())), false);
                        } else {
                            if (mGridAdapter.getSelectedFilesList().size() > 0) {
                                ShowDialog(BaseDiscoverFragment.this.getString(R.string.deleted_selected_title), getString(R.string.deleted_selected), getString(R.string.general_OK), getString(R.string.general_Cancel), new onDialogListener() {
                                    @Override
                                    public void onPositiveClickListener(DialogFragment dialog) {
                                        dialog.dismiss();
                                        // Reads the selection at confirmation time, not when the
                                        // menu item was tapped.
                                        deleteMultipleItems(mGridAdapter.getSelectedFilesList());
                                        super.onPositiveClickListener(dialog);
                                    }

                                    @Override
                                    public void onNegativeClickListener(DialogFragment dialog) {
                                        dialog.dismiss();
                                        super.onNegativeClickListener(dialog);
                                    }
                                });
                            } else
                                showToast(getString(R.string.toast_no_items_selected));
                        }
                        break;

                    case R.id.action_download:
                        if (mGridAdapter.getSelectedItemsCount() == 0) {
                            showToast(mContext.getString(R.string.toast_no_items_selected));
                        } else {
                            // The action mode closes right after the request is issued, without
                            // waiting for the download callbacks.
                            downloadSelectedItems(mGridAdapter.getSelectedFilesList());
                            destroyActionMode();
                        }
                        break;
                    case R.id.action_details:
                        if (mGridAdapter.getSelectedItemsCount() == 0) {
                            showToast(mContext.getString(R.string.toast_no_items_selected));
                        } else {
                            showDetailsViewForMutipleFiles(mGridAdapter.getSelectedFilesList());
                        }
                        break;

                    case R.id.action_share:
                        // Share follows the same order: limit first, then empty selection.
                        if (mGridAdapter.getSelectedFilesList().size() > mGridAdapter.getShareLimitSize()) {
                            showToast(mContext.getString(R.string.share_limit_reached, String.valueOf(mGridAdapter.getShareLimitSize())), false);
                        } else if (mGridAdapter.getSelectedItemsCount() == 0) {
                            showToast(mContext.getString(R.string.toast_no_items_selected));
                        } else {
                            // One item uses the single share path. More than one uses the multiple
                            // share path.
                            if (mGridAdapter.getSelectedItemsCount() > 1) {
                                mDiscoverActionManager.shareMultiple(mGridAdapter.getSelectedFilesList(), mShareListener);
                            } else {
                                mDiscoverActionManager.shareSingle(mGridAdapter.getSelectedFilesList().get(0), mShareListener);
                            }
                            destroyActionMode();
                        }
                        break;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                super.onDestroyActionMode(mode);
                BaseDiscoverFragment.this.destroyActionMode();
                // Restores the toolbar title and back navigation that the action mode covered.
                onNavigationUpdate(mDiscoverListingManager.getToolbarTitle(), mDiscoverListingManager.isNavigationBackEnabled());
            }
        });
    }

    private void showActionModeDeniedRationale() {
        ShowDialog(mContext.getString(R.string.proccessing_banner_title), mContext.getString(R.string.some_actions_disabled_processing), mContext.getString(R.string.general_OK));
    }

    private void destroyActionMode() {
        // Also hides the details panel, which may be open for the selection.
        mDetailsRootView.setVisibility(View.GONE);
        viewsListener.getDiscoverActionMode().finish();
        // Clears the selection only if there is one.
        if (mGridAdapter.getSelectedItemsCount() > 0)
            mGridAdapter.clearSelectedItems();
    }

    private void downloadSelectedItems(final ArrayList<G9DiscoverObject> itemToDownload) {
        // Cold storage videos need a confirmation before the request is sent. Any other list
        // downloads at once.
        if (containVideoColdFile(itemToDownload)) {
            ShowDialog(getString(R.string.request_cold_files_label), getString(R.string.request_cold_files), getString(R.string.confirm), getString(R.string.cancel_label), new onDialogListener() {
                @Override
                public void onPositiveClickListener(DialogFragment dialog) {
                    super.onPositiveClickListener(dialog);
                    downloadMultipleFilesImpl(itemToDownload);
                    dialog.dismiss();
                }

                @Override
                public void onNegativeClickListener(DialogFragment dialog) {
                    super.onNegativeClickListener(dialog);
                    dialog.dismiss();
                }
            });
        } else {
            downloadMultipleFilesImpl(itemToDownload);
        }
    }

    private void downloadMultipleFilesImpl(ArrayList<G9DiscoverObject> list) {
        mDiscoverActionManager.downloadMultipleFiles((BaseFragmentActivity) getActivity(), list, new DownloadItemListener() {

            @Override
            public void onDownloadStarted(Enumeration.ColdJobDialogType type) {
                // NEW and EXIST are cold job requests and get a dialog each. Any other type is a
                // plain download and gets a snackbar.
                if (type == Enumeration.ColdJobDialogType.NEW) {
                    BaseDiscoverFragment.this.ShowDialog(null, getString(R.string.request_cold_sent_successfully), getString(R.string.confirm), null, new onDialogListener() {
                        @Override
                        public void onPositiveClickListener(DialogFragment dialog) {
                            super.onPositiveClickListener(dialog);
                            dialog.dismiss();
                        }
                    });
                } else if (type == Enumeration.ColdJobDialogType.EXIST) {
                    BaseDiscoverFragment.this.ShowDialog(null, getString(R.string.request_cold_already_sent), getString(R.string.confirm), null, new onDialogListener() {
                        @Override
                        public void onPositiveClickListener(DialogFragment dialog) {
                            super.onPositiveClickListener(dialog);
                            dialog.dismiss();
                        }
                    });
                } else
                    showSnackBar(viewsListener.getRootCoordinatorLayout(), getString(R.string.download_started), "");
            }

            @Override
            public void onDownloadFailed() {
                ShowDialog(mContext.getString(R.string.download_finished_failed_title), mContext.getString(R.string.download_finished_failed_msg), mContext.getString(R.string.general_OK));
            }
        }, false, true);
        // The selection is cleared as soon as the request is issued, before any callback arrives.
        mGridAdapter.clearSelectedItems();
    }

    /**
     * Stops at the first video in cold storage. An empty list returns false.
     */
    private boolean containVideoColdFile(ArrayList<G9DiscoverObject> downloadItems) {
        boolean containsCold = false;
        for (int i = 0; i < downloadItems.size(); i++) {
            if (downloadItems.get(i).getFileFlag().isColdStorage() && downloadItems.get(i).getFileTypeEnum() == Enumeration.FileType.Video) {
                containsCold = true;
                break;
            }
        }
        return containsCold;
    }

    private void deSelectFileList(ArrayList<G9DiscoverObject> files) {
        for (int i = 0; i < files.size(); i++)
            files.get(i).setSelected(false);
    }

    private void deleteSingleItem(G9DiscoverObject item) {
        // Wrapped in a new mutable list, because deleteMultipleItems appends headers to the list
        // it gets.
        ArrayList<G9DiscoverObject> list = new ArrayList<>();
        list.add(item);
        deleteMultipleItems(list);
    }

    protected void deleteMultipleItems(final ArrayList<G9DiscoverObject> listToDelete) {
        // Lets the worker thread's wait be cut short by clearing this flag.
        stayInDeleteLoop = true;
        // The start time in milliseconds keys this delete in deleteStatues. Undo flips its entry
        // to false, and the worker thread reads it after the wait.
        final long deleteID = System.currentTimeMillis();
        deleteStatues.put(deleteID, true);
        final ArrayList<Integer> listOfSelectedPos = new ArrayList<>();
        final ArrayList<Integer> listOfPagerPos = new ArrayList<>();
        final ArrayList<G9DiscoverObject> folderListToDelete = new ArrayList<>();
        // Keys are copied first, so the header loop can append headers to listToDelete while
        // iterating over a fixed key list.
        final ArrayList<Object> headerKeysList = new ArrayList<>(mGridAdapter.getHeadersHashMap().keySet());
        String finalFoldersIDs = deleteFoldersAndReturnIDs(listToDelete, folderListToDelete);
        // A header whose items are all selected is deleted along with them
        for (int i = 0; i < headerKeysList.size(); i++) {
            if (((G9DiscoverHeaderObject) mGridAdapter.getHeadersHashMap().get(headerKeysList.get(i)))
                    .getSelectedItemsCount() > 0 &&
                    ((G9DiscoverHeaderObject) mGridAdapter.getHeadersHashMap().get(headerKeysList.get(i))).getItemsCount() ==
                            ((G9DiscoverHeaderObject) mGridAdapter.getHeadersHashMap().get(headerKeysList.get(i)))
                                    .getSelectedItemsCount())
                listToDelete.add((G9DiscoverObject) mGridAdapter.getHeadersHashMap().get(headerKeysList.get(i)));
        }

        // Receives the position lists that undo later passes to notifyFilesAdded to put items back
        // where they were.
        removeColdStorageFilesFromList(listToDelete, listOfSelectedPos, listOfPagerPos);
        // Only while the gallery animator is active and not leaving, it records the grid position
        // of the first item to delete so undo can restore it.
        if (mGalleryView.getAnimator() != null && !mGalleryView.getAnimator().isLeaving() && !listToDelete.isEmpty())
            listOfSelectedPos.add(mGridAdapter.getDataSet().indexOf(listToDelete.get(0)));
        // If nothing is left to delete after the cold storage pass and there are no folders, it
        // only closes the action mode.
        if (listToDelete.size() != 0 || folderListToDelete.size() != 0) {
            // Items are deselected before the adapter selection is cleared, so restored items
            // don't come back selected.
            deSelectFileList(listToDelete);
            deSelectFileList(folderListToDelete);
            mGridAdapter.clearSelectedItems(false);
            notifyFilesDeleted(listToDelete);
            // Finishing the action mode waits for the item animator's remove duration, so it
            // happens after the removal animation.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewsListener.getDiscoverActionMode().finish();
                }
            }, mGalleryView.getmItemAnimator().getRemoveDuration());
            // true marks these lists as pending deletion in the activity. Undo sends the same
            // lists with false.
            if (onAddOrDeleteItemsToDeleteListInActivityListener != null) {
                onAddOrDeleteItemsToDeleteListInActivityListener.OnAddOrDeleteItemsToDeleteListInActivity(listToDelete, true);
                onAddOrDeleteItemsToDeleteListInActivityListener.OnAddOrDeleteItemsToDeleteListInActivity(folderListToDelete, true);
            }
            isDeleting = true;
            snackbar = showSnackBar(viewPagerRootView, getString(R.string.undo_massage_discover_text)
                    , getString(R.string.undoDelete_button_text), 10000, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (onAddOrDeleteItemsToDeleteListInActivityListener != null) {
                            onAddOrDeleteItemsToDeleteListInActivityListener.OnAddOrDeleteItemsToDeleteListInActivity(listToDelete, false);
                            onAddOrDeleteItemsToDeleteListInActivityListener.OnAddOrDeleteItemsToDeleteListInActivity(folderListToDelete, false);
                        }
                        notifyFilesAdded(listToDelete, listOfSelectedPos, listOfPagerPos);
                        notifyFilesAdded(folderListToDelete, listOfSelectedPos, listOfPagerPos);
                        // Restored items mean the list is no longer empty.
                        isEmptyViewVisible = View.GONE;
                        mEmptyView.setVisibility(isEmptyViewVisible);
                        deleteStatues.put(deleteID, false);
                    } catch (Exception e) {
                        mG9Log.Log(e.getMessage());
                    }
                }
            });

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Wait out the undo period before sending the delete to the server
                    for (int i = 0; stayInDeleteLoop && i <= 10100; i += 100) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    snackbar.dismiss();
                    // Sends nothing if the user pressed undo for this deleteID or is no longer
                    // logged in. The items were still removed from the grid and handed to the
                    // activity listener.
                    if (deleteStatues.get(deleteID) && SharedPrefUtil.getUserRegistrationStatus(mContext) == Enumeration.UserRegistrationStatus.LoggedIn) {
                        if (listToDelete.size() > 0)
                            mDiscoverActionManager.deleteFilesList((BaseFragmentActivity) getActivity(), listToDelete, true, new DeleteFilesManager.OnDeleteFilesListener() {
                                @Override
                                public void onDeletingFilesStart() {
                                }

                                @Override
                                public void onDeleteFilesSuccess(List<String> deletedItems) {

                                    // Cache and favorites cleanup runs through mHandler, not on
                                    // the worker thread.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dbManager.bulkDeleteFromDiscoverCache(listToDelete);
                                            for (G9DiscoverObject item : listToDelete) {
                                                // Favorites also have a copy on disk and a row in
                                                // the favorites table. Both are removed.
                                                if (item.getIsFavoriteFile()) {
                                                    AppUtil.deleteFavFromDisk(mContext, item.getHashID());
                                                    dbManager.deleteFromFavoritesTable(String.valueOf(item.getHashID()));
                                                }
                                            }

                                            // A refresh that arrived during the delete is run
                                            // here, after the server confirmed it.
                                            if (isRefreshMode) {
                                                isRefreshMode = false;
                                                BaseDiscoverFragment.this.requestDiscoverData(true, true, mDiscoverListingManager.getCurrentFilter());
                                            }
                                            isDeleting = false;
                                        }
                                    });
                                }

                                @Override
                                public void onDeleteFilesFailed(final ServerResponse response) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            isDeleting = false;
                                            // Only a service error puts the items back into the
                                            // grid. Other failures leave them removed locally.
                                            if (response.getState() == ServerResponse.ResponseState.ServiceError) {
                                                new RequestServerHandler((BaseFragmentActivity) getActivity()).handleRequestErrors(response);
                                                notifyFilesAdded(listToDelete, listOfSelectedPos, listOfPagerPos);
                                            }
                                        }
                                    });

                                }
                            });
                        if (folderListToDelete.size() > 0) {
                            Log.i("DeleteFolders_API", "deletefolder");
                            DeleteFolders_API deleteFolders_api = new DeleteFolders_API(mContext);
                            // Every folder in the request uses the machine GUID of the first
                            // folder. The IDs are the string built by deleteFoldersAndReturnIDs.
                            deleteFolders_api.setHeaderParameters(folderListToDelete.get(0).getMachineGUID(), finalFoldersIDs);
                            deleteFolders_api.setListener(new ResponseListener() {
                                @Override
                                public void onSuccessResponse(ServerResponse serverResponse) {
                                    folderListToDelete.clear();
                                    // isDeleting stays true until the user confirms this dialog.
                                    ShowDialog(getString(R.string.delete_time_title), getString(R.string.delete_time_description), getString(R.string.confirm), false, new onDialogListener() {
                                        @Override
                                        public void onPositiveClickListener(DialogFragment dialog) {
                                            super.onPositiveClickListener(dialog);
                                            dialog.dismiss();
                                            isDeleting = false;
                                        }
                                    });
                                }

                                @Override
                                public void onFailedResponse(ServerResponse serverResponse) {
                                    super.onFailedResponse(serverResponse);
                                    Log.i("DeleteFolders_API", "onFailure : " + serverResponse.getErrorMsg());
                                    isDeleting = false;
                                }
                            });
                            // Synchronous client, because this already runs on the worker thread.
                            deleteFolders_api.useSyncHTTPClient();
                            deleteFolders_api.sendRequest();
                        }
                    }
                }
            }).start();
        } else destroyActionMode();
    }

    /**
     * Gets the lists being deleted, with true when a delete starts and false when it is undone.
     */
    public interface OnAddOrDeleteItemsToDeleteListInActivityListener {
        void OnAddOrDeleteItemsToDeleteListInActivity(ArrayList<G9DiscoverObject> listToDelete, boolean state);
    }
}
