package com.obrono.intelli.fragments;
import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.InterstitialAds;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.adapters.DetailsViewRecyclerAdapter;
import com.obrono.intelli.adapters.DiscoverGalleryRecyclerAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.DiscoverHeaderItemDecoration;
import com.obrono.intelli.customviews.ExpandableBottomTabBar;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.entities.DetailsItemModel;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverMachineObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.DiscoverPagerAdapterListener;
import com.obrono.intelli.entities.DownloadItemListener;
import com.obrono.intelli.entities.OpenFileListener;
import com.obrono.intelli.entities.SortClickListener;
import com.obrono.intelli.entities.UIBroadcastReceiverStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.listeners.PlayVedioLocallyInterfcae;
import com.obrono.intelli.managers.CalenderDiscoverManager;
import com.obrono.intelli.managers.DiscoverActionManager;
import com.obrono.intelli.managers.DiscoverDataManager;
import com.obrono.intelli.utility.AppDateAndTimeUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.ChangeSmsApp;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelligentgallery.listeners.BaseGalleryViewListener;
import com.obrono.intelligentgallery.listeners.GalleryViewAnimationListener;
import com.obrono.intelligentgallery.views.GalleryView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.rey.material.app.DialogFragment;
import com.thair.customviews.bottommenufilters.BottomFiltersMenu;

import java.util.ArrayList;
import java.util.Objects;

import pl.droidsonroids.casty.Casty;

/**
 * Shared base for discover screens. It handles grid clicks, long-press selection, downloads,
 * document opening and the details panel. It keeps the grid adapter and the pager adapter in step.
 */
public abstract class BaseDiscoverFragment extends BaseFragment implements PlayVedioLocallyInterfcae, CalenderDiscoverManager.OnCalenderDiscoverDataListener, SwipeRefreshLayout.OnRefreshListener,
        SortClickListener, UIBroadcastReceiverStatus, ChangeSmsApp.ChangeSmsAppCallBack, BaseGalleryViewListener, DiscoverPagerAdapterListener, DiscoverDataManager.OnDiscoverDataListener, View.OnClickListener,
        GalleryViewAnimationListener, DiscoverGalleryRecyclerAdapter.AfterOnBindViewListener, DiscoverHeaderItemDecoration.StickyHeaderInterface, BottomFiltersMenu.SelectedFilterListener {



    @BindView(R.id.discover_gallery_view)
    public GalleryView mGalleryView;
    InterstitialAds ads;
    ExpandableBottomTabBar mBottomBar;
    View mDetailsRootView;
    RecyclerView mDetailsRecycler;
    DetailsViewRecyclerAdapter mDetailsViewAdapter;

    protected Casty casty;


    protected DiscoverActionManager mDiscoverActionManager;

    Toolbar mPagerToolbar;
    DiscoverDataManager mDiscoverListingManager;
protected RetrievingViewsListener viewsListener;
    public long selectedDateFrom;
    public boolean isFilterSelected;
    DiscoverGalleryRecyclerAdapter mGridAdapter;
    FrameLayout frameLayout;
    public boolean isFromDevices;

    private boolean isExportedTypesDialogShowing;

    @Override
    public void onGridItemClicked(final View v) {
        // The toolbar is made visible again because the details view may have faded it out and set
        // it to GONE.
        mPagerToolbar.setVisibility(View.VISIBLE);
        mPagerToolbar.animate().alpha(1).setDuration(200).start();
        ((DashboardActivity) getActivity()).hideFilter();
        ((DashboardActivity) getActivity()).hideCalender();

        // A view no longer bound to the adapter gives no holder, and the click is then ignored.
        int position = mGalleryView.getRecyclerView().getChildAdapterPosition(v);
        RecyclerView.ViewHolder vh = mGalleryView.getRecyclerView().findViewHolderForAdapterPosition(position);

        if (vh == null) return;

        // Tapping the error row retries loading instead of opening an item.
        if (vh instanceof DiscoverGalleryRecyclerAdapter.ErrorViewHolder) {
            mGalleryView.onLoadErrorViewClicked();
            return;
        }

        if (vh instanceof DiscoverGalleryRecyclerAdapter.GridViewHolder || vh instanceof DiscoverGalleryRecyclerAdapter.ListViewHolder) {

            //--- click on un-processed item

            G9DiscoverObject item = (G9DiscoverObject) mGalleryView.getRecyclerAdapter().getItem(position);

            if (item == null) return;

            // Folders, machine list rows and content-URI items open without waiting for
            // processing. Every other unprocessed item is refused here.
            if (!(vh instanceof DiscoverGalleryRecyclerAdapter.ListMachineItemViewHolder) && item.getFileTypeEnum() != Enumeration.FileType.FOLDER && !item.getIsFileProcessed() && !item.isContentUri()) {
                showToast(mContext.getResources().getString(R.string.still_proccessing));
                return;

            }

            switch (item.getFileTypeEnum()) {

                case Music:
                    mGalleryView.animationStart(position);
                    playMedia(item);
                    break;
                case Video:
                    if (casty != null) {
                        // Casting needs both an available cast device and a live session.
                        // Otherwise the video plays locally, and only processed videos are cast.
                        if (Casty.isHasCastDevices() && casty.isConnected()) {
                            G9DiscoverObject obj = (G9DiscoverObject) mGridAdapter.getItem(position);
                            if (obj.getIsFileProcessed()) {
                                castVideo(obj, position);
                            } else {
                                showToast(mContext.getResources().getString(R.string.still_proccessing));
                            }
                        } else {
                            playVideo(position, item);
                        }
                    } else {
                        playVideo(position, item);
                    }
                    break;
                case Photos:
                    mGalleryView.animationStart(position);
                    break;
                case OCR:
                case Documents:
                    mGalleryView.animationStart(position);
                    break;
                case Messages:
                case Contacts:
                case CallLog:
                case Calendars:
                case FOLDER:

                    //prevent if 2nd dialog pop-up due to 2times click
                    if (isExportedTypesDialogShowing) break;

                    if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
                        showToast(getString(R.string.connection_NoInternetConnection));
                        break;
                    }

                    if (AppUtil.isExportedServerPath(item.getFilePath())) {
                        isExportedTypesDialogShowing = true;
                        ShowDialog("", String.format(getString(R.string.msg_dialog_exported_types), item.getDisplayName()), getString(R.string.general_OK), false, new onDialogListener() {
                            @Override
                            public void onPositiveClickListener(DialogFragment dialogFragment) {
                                super.onPositiveClickListener(dialogFragment);
                                isExportedTypesDialogShowing = false;
                                dialogFragment.dismiss();
                            }
                        });
                        break;
                    }
                // FOLDER falls through to here when its path is not an exported server path.
                // Messages, Contacts, CallLog and Calendars also land here after passing the
                // connection and export checks. So every browsable type ends in a browse request
                // unless one of the breaks above stops it.
                case NotSet:
                case MACHINE:
                    mDiscoverListingManager.requestBrowseData(true, item, true);
                    break;

                default:
                    break;
            }

            // This runs even when the first switch stopped early (no connection, exported path or
            // dialog already open). The filter and calendar hidden at the start are shown again
            // for these types. The filter only returns when no start date is chosen, and the
            // calendar only when not browsing from devices.
            switch (item.getFileTypeEnum()) {
                case Messages:
                case Contacts:
                case CallLog:
                case Calendars:
                case FOLDER:
                case NotSet:
                case MACHINE:
                    if (selectedDateFrom == 0) {
                        ((DashboardActivity) getActivity()).showFilter();
                    }
                    if (!isFromDevices) {
                        ((DashboardActivity) getActivity()).showCalender();
                    }
                    break;
                default:

                    break;


            }
        }

    }

    public void showItemInGalleryPager(int position) {

        //switch to gallery pager
        mGalleryView.getPagerAdapter().setActivated(true);
        mGalleryView.getAnimator().enter(position, false);
    }



    @Override
    public void onGridItemLongClicked(View v) {

        int position = mGalleryView.getRecyclerView().getChildAdapterPosition(v);

        G9DiscoverObject obj = (G9DiscoverObject) mGalleryView.getRecyclerAdapter().getItem(position);

        if (obj == null) return;


        //handle cold files flag
        boolean ismedia = obj.getFileTypeEnum() == Enumeration.FileType.Photos
                || obj.getFileTypeEnum() == Enumeration.FileType.Video
                || obj.getFileTypeEnum() == Enumeration.FileType.Music;

        // Cold-storage items can only be selected when they are photos, videos or music. Other
        // types stop before the processing check.
        if (obj.getFileFlag().isColdStorage() && !ismedia) {
            showToast(mContext.getString(R.string.only_photos_and_videos_are_available_from_cold), true);
            return;
        }

        if (!obj.getIsFileProcessed() && !obj.isContentUri()) {
            showToast(mContext.getResources().getString(R.string.still_proccessing));
            return;
        }
        // Machine objects pass the checks above but are never added to the selection.
        if (obj instanceof G9DiscoverMachineObject) return;


        switch (obj.getFileTypeEnum()) {
            case Calendars:

                if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
                    showToast(getString(R.string.connection_NoInternetConnection));
                    return;
                }

                if (AppUtil.isExportedServerPath(obj.getFilePath())) {
                    ShowDialog("", String.format(getString(R.string.msg_dialog_exported_types), obj.getDisplayName()), getString(R.string.general_OK));
                    return;
                }

                break;
        }

        final RecyclerView.ViewHolder vh = mGalleryView.getRecyclerView().findViewHolderForAdapterPosition(position);

        mGridAdapter.toggleItemSelection(obj, vh, position);

        // Folders, contacts, messages and call logs open the action mode with false; other types
        // use true. When the toggle leaves nothing selected, the action mode is ended.
        if (mGridAdapter.getSelectedItemsCount() > 0) {

            if (obj.getFileTypeEnum() == Enumeration.FileType.FOLDER || obj.getFileTypeEnum() == Enumeration.FileType.Contacts || obj.getFileTypeEnum() == Enumeration.FileType.Messages
                    || obj.getFileTypeEnum() == Enumeration.FileType.CallLog
            ) {
                showActionMode(false);
            } else {
                showActionMode(true);

            }
        } else {
            viewsListener.getDiscoverActionMode().finish();
        }


    }

    private void downloadSingleFileImpl(G9DiscoverObject object) {
        mDiscoverActionManager.downloadSingleFile((BaseFragmentActivity) getActivity(), object, new DownloadItemListener() {
            @Override
            public void onDownloadStarted(Enumeration.ColdJobDialogType coldJobDialogType) {

                if (coldJobDialogType == Enumeration.ColdJobDialogType.NEW) {
                    ShowDialog(null, getString(R.string.request_cold_sent_successfully), getString(R.string.confirm), null, new onDialogListener() {
                        @Override
                        public void onPositiveClickListener(DialogFragment dialogFragment) {
                            super.onPositiveClickListener(dialogFragment);
                            dialogFragment.dismiss();
                        }
                    });
                } else if (coldJobDialogType == Enumeration.ColdJobDialogType.EXIST) {
                    ShowDialog(null, getString(R.string.request_cold_already_sent), getString(R.string.confirm), null, new onDialogListener() {
                        @Override
                        public void onPositiveClickListener(DialogFragment dialogFragment) {
                            super.onPositiveClickListener(dialogFragment);
                            dialogFragment.dismiss();
                        }
                    });
                } else {
                    showSnackBar(Objects.requireNonNull(getView()).getRootView(), getString(R.string.download_started), "");
                }
                frameLayout.setVisibility(View.VISIBLE);
                showSnackBar(Objects.requireNonNull(getView()).getRootView(), getString(R.string.download_started), "");

                // The overlay shown above is hidden after 500 ms, and the interstitial ad is shown
                // then. Any failure here is only logged so the download flow is not interrupted.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d("downloadButtonAction", "downloadButtonAction");
                            frameLayout.setVisibility(View.GONE);
                            InterstitialAd interstitialAd = ads.getAd();
                            showAd_BACKUP(interstitialAd);


                        } catch (Exception ex) {
                            Log.d("e.get", ex.getMessage());
                        }

                    }
                }, 500);
            }

            @Override
            public void onDownloadFailed() {
                ShowDialog(mContext.getString(R.string.download_finished_failed_title), mContext.getString(R.string.download_finished_failed_msg), mContext.getString(R.string.general_OK));
            }
        }, false, true);
    }

    public void deleteItems(ArrayList<String> itemsID) {


        ArrayList<Object> Items = new ArrayList<>();

        // Items are matched by file path, so itemsID must hold file paths. Matches are collected
        // first and then removed in one call rather than while iterating the data set.
        for (G9DiscoverObject obj : (ArrayList<G9DiscoverObject>) mGalleryView.getRecyclerAdapter().getDataSet()) {
            if (itemsID.contains(obj.getFilePath())) {
                Items.add(obj);
            }
        }
        mGalleryView.removeItemsFromDataSets(Items);
    }

    public void favoriteItems(ArrayList<String> itemsID) {
        // The grid and the pager keep separate data sets. Both are updated and refreshed so the
        // favourite state matches in either view.
        ArrayList<G9DiscoverObject> discoverItems = mGalleryView.getRecyclerAdapter().getDataSet(), pinchedItems = mGalleryView.getPagerAdapter().getDataSet();

        for (G9DiscoverObject item : discoverItems) {
            if (itemsID.contains(item.getFilePath()))
                item.setIsFavoriteFile(true);
        }


        for (G9DiscoverObject item : pinchedItems) {
            if (itemsID.contains(item.getFilePath()))
                item.setIsFavoriteFile(true);
        }

        mGalleryView.getRecyclerAdapter().notifyDataSetChanged();
        mGalleryView.getPagerAdapter().notifyDataSetChanged();
    }

    public void unFavoriteItems(ArrayList<String> itemsID) {
        ArrayList<G9DiscoverObject> discoverItems = mGalleryView.getRecyclerAdapter().getDataSet(), pinchedItems = mGalleryView.getPagerAdapter().getDataSet();

        for (G9DiscoverObject item : discoverItems) {
            if (itemsID.contains(item.getFilePath()))
                item.setIsFavoriteFile(false);
        }


        for (G9DiscoverObject item : pinchedItems) {
            if (itemsID.contains(item.getFilePath()))
                item.setIsFavoriteFile(false);
        }

        mGalleryView.getRecyclerAdapter().notifyDataSetChanged();
        mGalleryView.getPagerAdapter().notifyDataSetChanged();
    }

    protected void updateItem(G9DiscoverObject itemToUpdate) {
        ArrayList<G9DiscoverObject> discoverItems = mGalleryView.getRecyclerAdapter().getDataSet();
        // Only the first item with a matching hash ID is refreshed.
        for (int i = 0; i < discoverItems.size(); i++)
            if (discoverItems.get(i).getHashID() == itemToUpdate.getHashID()) {
                mGridAdapter.notifyItemChanged(i);
                break;
            }

    }


    protected void handleOpenDocument(G9DiscoverObject mCurrentItem) {


        final ProgressDialog mOpenDocDialog = createOpenFileDialog();
        mOpenDocDialog.setMax(100);
        mOpenDocDialog.setProgress(0);
        mOpenDocDialog.show();
        mDiscoverActionManager.openDocument(mCurrentItem, "", "1/40" + DataStorage.getZoolzIntelliFolder(mContext) + "/downloadCache/" + mCurrentItem.getFileName(), new OpenFileListener() {

            @Override
            public void onOpenFailure() {
                final G9DiscoverObject item = mCurrentItem;
                // The open-file callbacks may arrive off the main thread, so every dialog change
                // is posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        destroyOpenDocDialog(mOpenDocDialog);
                        showToast(mContext.getString(R.string.no_app_to_handle_file) + item.getExtension());
                    }
                });

            }

            @Override
            public void onOpenSuccess() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        destroyOpenDocDialog(mOpenDocDialog);
                    }
                });

            }

            @Override
            public void onOpenProgress(final long current, final long total) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Progress is a whole percent, for example 512 of 2048 bytes gives 25.
                            // A total of 0 throws ArithmeticException, which the catch swallows,
                            // so the bar keeps its last value.
                            int percent = (int) (current * 100 / total);
                            mOpenDocDialog.setProgress(percent);
                        } catch (Exception e) {

                        }
                    }
                });

            }

            @Override
            public void onRetrieveFailure() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        destroyOpenDocDialog(mOpenDocDialog);
                    }
                });
            }

        });
    }


    private void hideDetailsView() {
        // The panel is set to GONE only after its 500 ms fade ends. The bars are made visible
        // first so their fade-in can be seen.
        mDetailsRootView.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                mDetailsRootView.setVisibility(View.GONE);
            }
        }).start();
        mBottomBar.setVisibility(View.VISIBLE);
        mPagerToolbar.setVisibility(View.VISIBLE);

        mBottomBar.animate().alpha(1).setDuration(500).start();
        mPagerToolbar.animate().alpha(1).setDuration(500).start();
    }

    private void showDetailsView(final G9DiscoverObject item) {

        ArrayList<DetailsItemModel> items = new ArrayList<>();

        items.add(new DetailsItemModel(mContext.getString(R.string.details_name), item.getFileName()));
        items.add(new DetailsItemModel(mContext.getString(R.string.details_date), AppDateAndTimeUtil.getFormattedDateAndTime(item.getModificationDate())));
        items.add(new DetailsItemModel(mContext.getString(R.string.details_backup_date), AppDateAndTimeUtil.getFormattedDateAndTime(item.getBackupDate())));

        // The size row is left out when the size is 0. The type row is left out when there is no
        // extension.
        if (item.getFileSize() != 0)
            items.add(new DetailsItemModel(mContext.getString(R.string.details_size), AppUtil.formatSize(item.getFileSize())));
        if (!item.getExtension().isEmpty())
            items.add(new DetailsItemModel(mContext.getString(R.string.details_type), item.getExtension()));

        boolean isServerPath = false;

        String devNam;
        // When the path holds nothing but the file name, the device name is used without a
        // trailing separator.
        if (item.getFilePath().replace(item.getFileName(), "").equals(""))
            devNam = item.getDeviceName();
        else
            devNam = item.getDeviceName() + "/";
        // Paths starting with "1" or "2" are treated as server paths and converted to a
        // local-style path for display.
        if (item.getFilePath().startsWith("1") || item.getFilePath().startsWith("2")) {
            isServerPath = true;
        }
        items.add(new DetailsItemModel(mContext.getString(R.string.details_path), devNam + ((isServerPath) ? AppUtil.convertServerFilePathToLocalFilePath(mContext, item.getFilePath(), true) : item.getFilePath())));

        mDetailsRecycler.setAdapter(mDetailsViewAdapter);

        mDetailsViewAdapter.refreshDataSet(items);

        // Opening details clears the grid selection and ends the action mode. Those selection
        // controls would otherwise stay active behind the panel.
        isFilterSelected = true;
        mGridAdapter.clearSelectedItems();
        destroyActionMode();
        mDetailsRootView.setAlpha(0);
        mDetailsRootView.setVisibility(View.VISIBLE);
        mDetailsRootView.animate().alpha(1).setDuration(500).start();
        mBottomBar.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                mBottomBar.setVisibility(View.GONE);
            }
        }).start();

        mPagerToolbar.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                mPagerToolbar.setVisibility(View.GONE);
            }
        }).start();

    }

    /**
     * A single item shows the full per-file details. More items show counts, and every zero-count
     * row is left out. Unlike the single view, only the toolbar fades out here; the bottom bar and
     * the selection are left as they are.
     */
    private void showDetailsViewForMutipleFiles(ArrayList<G9DiscoverObject> allObjects) {
        if (allObjects.size() == 1) {
            showDetailsView(allObjects.get(0));
            return;
        }
        int count = allObjects.size();
        long size = 0;
        int images = 0, videos = 0, documents = 0, music = 0, others = 0;
        for (int i = 0; i < allObjects.size(); i++) {
            size += allObjects.get(i).getFileSize();
            switch (allObjects.get(i).getFileTypeEnum()) {
                case Photos:
                    images++;
                    break;
                case Video:
                    videos++;
                    break;
                case Documents:
                // OCR items are counted together with documents.
                case OCR:
                    documents++;
                    break;
                case Music:
                    music++;
                    break;
                default:
                    others++;
                    break;
            }
        }
        ArrayList<DetailsItemModel> items = new ArrayList<>();


        items.add(new DetailsItemModel(mContext.getString(R.string.total_files_count), String.valueOf(count)));
        if (size != 0)
            items.add(new DetailsItemModel(mContext.getString(R.string.total_files_size), AppUtil.formatSize(size)));
        if (images > 0)
            items.add(new DetailsItemModel(mContext.getString(R.string.title_images), String.valueOf(images)));
        if (videos > 0)
            items.add(new DetailsItemModel(mContext.getString(R.string.title_videos), String.valueOf(videos)));
        if (documents > 0)
            items.add(new DetailsItemModel(mContext.getString(R.string.title_documents), String.valueOf(documents)));
        if (music > 0)
            items.add(new DetailsItemModel(mContext.getString(R.string.title_music), String.valueOf(music)));
        if (others > 0)
            items.add(new DetailsItemModel(mContext.getString(R.string.title_others), String.valueOf(others)));


        mDetailsRecycler.setAdapter(mDetailsViewAdapter);

        mDetailsViewAdapter.refreshDataSet(items);
        mDetailsRootView.setAlpha(0);
        mDetailsRootView.setVisibility(View.VISIBLE);
        mDetailsRootView.animate().alpha(1).setDuration(500).start();

        mPagerToolbar.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                mPagerToolbar.setVisibility(View.GONE);
            }
        }).start();

    }
}
