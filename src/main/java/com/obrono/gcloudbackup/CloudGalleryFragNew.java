/*
 * Shows the user's backed-up photos and videos as a sticky-header grid, with filters, a calendar,
 * a device picker and multi-select. A FilesGalleryLoader is started for the current filter and
 * device, and the fragment picks up its result through the Otto bus in onExecutPhotoTask. That
 * handler either shows the empty view or rebuilds the grid adapter. Filter, device and selection
 * state live in fields shared with the adapter, the loader and the action mode. So every reload
 * passes through initPhotoTask and every grid rebuild passes through setAdapter.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import com.obrono.Adapter.FileIconGridAdapterNew;
import com.obrono.Adapter.SpinnerDevicesAdapter;
import com.obrono.Adapter.TimeLineCursorAdapter;
import com.obrono.Entity.ApplicationImages;
import com.obrono.Entity.CustomDialog;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Entity.FileInfo;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.gaTracker;
import com.obrono.timeline.CalendarLayout;
import com.obrono.timeline.DeviceSelectedEvent;
import com.obrono.timeline.DownloadVideoEvent;
import com.obrono.timeline.DownloadVideoJob;
import com.obrono.timeline.ExitModeEvent;
import com.obrono.timeline.FilesGalleryLoader;
import com.obrono.timeline.IntentUtils;
import com.obrono.timeline.TimeLineActionMode;
import com.obrono.timeline.TimelineUtility;
import com.melnykov.fab.FloatingActionButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.path.android.jobqueue.JobManager;
import com.squareup.otto.Subscribe;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Fragment that also serves as the grid's click, long-click and header-click listener.
 */
public class CloudGalleryFragNew extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, StickyGridHeadersGridView.OnHeaderClickListener {
    private static final String TAQ = "CloudGalleryFragNew";

    /**
     * Width in pixels of one grid cell, 0 until first measured; the same AtomicInteger is handed
     * to the adapter in createAdapter, so a later set() is seen there without passing it again.
     */
    private AtomicInteger mGridCellSize = new AtomicInteger(0);
    private RelativeLayout mMainView;
    private View mGalleryView;
    private FileInfo mFileInfo;
    private G9Log mLog;
    private gaTracker mTracker;
    private TimeLineActionMode mTimeLineActionMode;
    /**
     * Device id shared by reference with each FilesGalleryLoader; initPhotoTask and the spinner
     * listener write to it, and the running loader reads the same object.
     */
    private AtomicReference<String> atomicDeviceId;

    Button mAddData;
    ImageView mCategoryImage;
    Button mShowMemories;
    TextView mCategoryNotProtected;
    private View mEmptyView;

    private FileIconGridAdapterNew mGridAdapter;
    private StickyGridHeadersGridView mGridView;
    private LinearLayout mFiltersHolder;
    private FloatingActionButton mCalendarFloatingButton;
    private FloatingActionButton mFiltersFloatingButton;
    /**
     * True while the filters panel is sliding in or out; callers check it so that a second hide is
     * not started mid-animation.
     */
    private boolean mIsAnimated=false;
    private Spinner spDevices;
    private String sDeviceID;
    private RelativeLayout rlSpinnerDevices;
    private ArrayList<DeviceInfo> alDeviceList=new ArrayList<DeviceInfo>();
    private SpinnerDevicesAdapter deviceAdapter;
    /**
     * Set just before the spinner listener is attached so the first onItemSelected callback,
     * raised by setting the adapter and selection, is swallowed rather than treated as a user
     * choice.
     */
    private boolean bIgnorespinnerSelected=false;
    private TimelineFrag.LastFragmentUsed mLastFragmentUsed;

    private String mAnalyticsCategory;

    private FilesGalleryLoader mFilesGalleryLoader;
    private ArrayList<FileInfo> mGalleryFiles;
    private ProgressBar mProgressBar;

    /**
     * Selected files keyed by oUtility.getFileTag(file); the adapter receives this same map, so
     * edits here change what it draws.
     */
    private HashMap<String, FileInfo> mFilesSelected;

    private FilesGalleryLoader.FileGalleryLoaderType mFileGalleryLoaderType;
    private boolean mSelectionMode;
    private ImageLoader mImageLoader;
    private ActionMode mActionMode;
    private CalendarLayout mCalendarLayout;

    private Handler mHandler;
    private ApplicationImages mApplicationImages;
    private JobManager mVideoJobManager;
    private DashboardContainerActivity mActivity;

    /**
     * Delay in milliseconds before showCalendar opens the calendar.
     */
    private static final int DELAY_TIME_TO_OPEN_CALENDAR = 2000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are built in order: the main view first, because the gallery, empty view and
        // spinner setup all look up children of mGalleryView.
        mActivity = (DashboardContainerActivity) getActivity();
        sDeviceID = ((BaseFragmentActivity) mContext).oUtility.getDeviceID();

        // Created before setupDevicesSpinner, whose selection listener writes into it.
        atomicDeviceId = new AtomicReference<String>(sDeviceID);
        setUpMainView(inflater);
        setUpGalleryView();
        setUpEmptyView();
        setupDevicesSpinner(true);

        return mMainView;
    }

    /**
     * Reads every stored device and sorts it against this phone's device id.
     */
    private void loadDevicesList() {
        alDeviceList=mContext.oDataStorage.arReadAllDevicesInfoList();
        final String deviceId =((BaseFragmentActivity) mContext).oUtility.getDeviceID();
        // The comparator returns -1 whenever the left entry has this device's id and 0 for every
        // other pair, so the only ordering it ever asks for puts the current device ahead.
        Collections.sort(alDeviceList, new Comparator<DeviceInfo>() {
            @Override
            public int compare(DeviceInfo lhs, DeviceInfo rhs) {
                return lhs.getDeviceID().equals(deviceId) ? -1 : 0;
            }
        });
    }

    /**
     * The inflated gallery layout sits inside a plain RelativeLayout that is returned as the
     * fragment's root view.
     */
    private void setUpMainView(LayoutInflater inflater) {
        mMainView = new RelativeLayout(mContext);
        mGalleryView = inflater.inflate(R.layout.cloud_gallery_layout, mMainView, false);
        mMainView.addView(mGalleryView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mGalleryView.setVisibility(View.VISIBLE);
    }

    /**
     * The empty view starts hidden; initNoBackedUpView shows it and fills in its texts when a load
     * returns no files.
     */
    private void setUpEmptyView() {
        mEmptyView = mGalleryView.findViewById(R.id.emptyLayout);
        mEmptyView.setVisibility(View.GONE);
        mCategoryImage = (ImageView) mEmptyView.findViewById(R.id.categoryImage);
        mAddData = (Button) mEmptyView.findViewById(R.id.addData);
        mAddData.setOnClickListener(mEmptyDataClickListener);
        mCategoryNotProtected = (TextView) mEmptyView.findViewById(R.id.categoryNotSelected);
        mShowMemories = (Button) mEmptyView.findViewById(R.id.showMemories);
        mShowMemories.setOnClickListener(mEmptyDataClickListener);
    }

    /**
     * Wires the grid, calendar, filter rows and floating buttons; the cell size is measured later,
     * after the first layout pass.
     */
    private void setUpGalleryView() {
        mGridView = (StickyGridHeadersGridView) mGalleryView.findViewById(R.id.stickyGridView);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);
        mGridView.setOnScrollListener(mOnScrollListener);
        handleGridViewLayout();

        mCalendarLayout = new CalendarLayout((BaseFragmentActivity) mContext, mGalleryView);
        mCalendarLayout.setupView();
        mCalendarLayout.setGridView(mGridView);

        mFiltersHolder=(LinearLayout)mGalleryView.findViewById(R.id.filters_holder);
        // Every filter row except a Spinner child gets the same click listener, which dispatches
        // on the view id.
        for (int i=0;i<mFiltersHolder.getChildCount();i++)
            if (!(mFiltersHolder.getChildAt(i) instanceof Spinner))
                mFiltersHolder.getChildAt(i).setOnClickListener(mFiltersItemClickListener);

        spDevices=(Spinner)mGalleryView.findViewById(R.id.spDevices);
        rlSpinnerDevices=(RelativeLayout)mGalleryView.findViewById(R.id.rlSpinnerDevices);
        mCalendarFloatingButton=(FloatingActionButton)mGalleryView.findViewById(R.id.calendarFloatingButton);
        mCalendarFloatingButton.setOnClickListener(mCalendarClickListener);
        mFiltersFloatingButton=(FloatingActionButton)mGalleryView.findViewById(R.id.filtersFloatingButton);
        mFiltersFloatingButton.setOnClickListener(mFiltersClickListener);

        mAnalyticsCategory = getString(R.string.CloudGalleryCategory);
        mProgressBar = (ProgressBar) mGalleryView.findViewById(R.id.progressBar);
    }
    /**
     * Slides the filters panel up (show) or down (hide); hiding is a no-op when the panel is not
     * already visible.
     */
    private void showFiltersPanel(final boolean show){
        Animation slide=null;
        if (show)
            slide= AnimationUtils.loadAnimation(mContext, R.anim.slide_up);
        else {
            if (mFiltersHolder.getVisibility()!=View.VISIBLE)
                return;
            slide= AnimationUtils.loadAnimation(mContext, R.anim.slide_down);
        }
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // On show the panel is made visible at animation start so it is seen while sliding
                // in; on hide it is set GONE only at animation end.
                mIsAnimated=true;
                if (show)
                    mFiltersHolder.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsAnimated=false;
                if (!show)
                    mFiltersHolder.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mFiltersHolder.startAnimation(slide);
    }

    /**
     * Selects the All filter and, through handleClickedFilter, reloads the grid.
     */
    public void showAllFiles(){
        mSelectedFilesType=-99;
        ViewGroup v=(ViewGroup)mFiltersHolder.findViewById(R.id.filterAll);
        handleClickedFilter(v);
    }

    /**
     * Resets the filter UI to All and closes the panel without starting a load.
     */
    private void resetFilter(){
        mSelectedFilesType=-99;
        SetSelectedFilter(mSelectedFilesType);
        mFiltersFloatingButton.setImageResource(R.drawable.filter_icon_no_overlay);
        showFiltersPanel(false);
    }

    /**
     * Maps the clicked filter row to a filter code and its floating-button icon: filterAll -99,
     * filterPhoto 4, filterVideo 7, filterHighlight -100, filterOnlyCamera -101.
     */
    private void handleClickedFilter(View v) {
        int id=v.getId();
        switch(id)
        {
            // -1 is View.NO_ID: nothing is reloaded, but the panel is still closed below.
            case -1:
                break;
            case R.id.filterAll:
                mSelectedFilesType =-99;
                mFiltersFloatingButton.setImageResource(R.drawable.filter_icon_no_overlay);
                break;
            case R.id.filterPhoto:
                mSelectedFilesType =4;
                mFiltersFloatingButton.setImageResource(R.drawable.filter_icon_pictures);
                break;
            case R.id.filterVideo:
                mSelectedFilesType =7;
                mFiltersFloatingButton.setImageResource(R.drawable.filter_icon_video);
                break;
            case R.id.filterHighlight:
                mSelectedFilesType=-100;
                mFiltersFloatingButton.setImageResource(R.drawable.filter_icon_fav);
                break;
            case R.id.filterOnlyCamera:
                mSelectedFilesType=-101;
                mFiltersFloatingButton.setImageResource(R.drawable.filter_icon_camera);
                break;
            // Any other id returns early, so neither a reload nor the panel close happens.
            default:
                return;
        }
        // A recognised filter restarts the loader with the new mSelectedFilesType.
        if (id!=-1) {
            initPhotoTask();
        }
        if(!mIsAnimated)
            showFiltersPanel(false);
    }

    /**
     * Highlights the row for a filter code and clears the others; an unknown code falls back to
     * the All row.
     */
    private void SetSelectedFilter(int selectedFilter){
        ViewGroup view;
        switch (selectedFilter)
        {
            case -99:
                view=(ViewGroup)mFiltersHolder.findViewById(R.id.filterAll);
                break;
            case 4:
                view=(ViewGroup)mFiltersHolder.findViewById(R.id.filterPhoto);
                break;
            case 7:
                view=(ViewGroup)mFiltersHolder.findViewById(R.id.filterVideo);
                break;
            case -100:
                view=(ViewGroup)mFiltersHolder.findViewById(R.id.filterHighlight);
                break;
            case -101:
                view=(ViewGroup)mFiltersHolder.findViewById(R.id.filterOnlyCamera);
                break;
            default:
                view=(ViewGroup)mFiltersHolder.findViewById(R.id.filterAll);
                break;
        }
        ViewGroup parent=(ViewGroup)mGalleryView.findViewById(R.id.filters_holder);

        // Starts at index 2, so the first two children of the filters holder are never recoloured;
        // every child from there on must contain a tick view.
        for (int i=2;i<parent.getChildCount();i++)
        {
            View nextChild=parent.getChildAt(i);
            ImageView tick=(ImageView)nextChild.findViewById(R.id.tick);
            if (view.getId()==nextChild.getId())
            {
                nextChild.setBackgroundResource(R.color.selectedFilter);
                tick.setVisibility(View.VISIBLE);
            }
            else
            {
                nextChild.setBackgroundResource(R.color.white);
                tick.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the empty-state view for the current filter. For example, with filter 7 the message
     * and button use the movie category name and the video image. Code -99 or -101 falls to the
     * default photo texts.
     */
    private void initNoBackedUpView() {
        mGridView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        int categoryResource;
        String message;
        String buttonTitle="";
        String category;
        switch (mSelectedFilesType)
        {

            case -100:
                message=getString(R.string.noHighlights);
                categoryResource=R.drawable.not_protected_highlight;
                break;
            case 4:
                category=getString(R.string.setting_Photo);
                message=String.format(getString(R.string.categoryNotProtected), category);
                buttonTitle = String.format(getString(R.string.addCategory), category);
                categoryResource=R.drawable.not_protected_images;
                break;

            case 7:
                category=getString(R.string.setting_Movie);
                message=String.format(getString(R.string.categoryNotProtected), category);
                buttonTitle = String.format(getString(R.string.addCategory), category);
                categoryResource=R.drawable.not_protected_video;
                break;
            default:
                category=getString(R.string.setting_Photo);
                message=String.format(getString(R.string.categoryNotProtected), category);
                buttonTitle = String.format(getString(R.string.addCategory), category);
                categoryResource=R.drawable.not_protected_images;

        }
        // Highlights (-100) get no add button, and All (-99) gets no show-memories button, since
        // that button only calls showAllFiles.
        if (mSelectedFilesType==-100)
            mAddData.setVisibility(View.GONE);
        else mAddData.setVisibility(View.VISIBLE);
        if (mSelectedFilesType==-99)
            mShowMemories.setVisibility(View.GONE);
        else mShowMemories.setVisibility(View.VISIBLE);
        mCategoryImage.setImageResource(categoryResource);
        mCategoryImage.setVisibility(View.VISIBLE);
        mAddData.setText(buttonTitle);
        mCategoryNotProtected.setText(message);
    }

    /**
     * Shows the grid and hides the empty view once there are files to show.
     */
    private void initRestoreView() {
        mGridView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // All per-session objects below are created only for a logged-in user; otherwise the
        // session is logged out and none of them is set.
        boolean isUserLogged =  ((BaseFragmentActivity) mContext).oUtility.isLoggedInUser(false);
        if(!isUserLogged){
            ((BaseFragmentActivity) mContext).oUtility.vLogoutUserSession(false);
        } else{
            mLog = new G9Log();
            mHandler = new Handler();
            mTracker = new gaTracker(mContext);
            mTimeLineActionMode= new TimeLineActionMode(mActivity);
            mApplicationImages = (ApplicationImages) mContext.getApplicationContext();

            // Each session starts outside selection mode with an empty file list and an empty
            // selection map.
            mSelectionMode = false;
            mGalleryFiles = new ArrayList<FileInfo>();
            mFilesSelected = new HashMap<String, FileInfo>();

            mVideoJobManager=mApplicationImages.getVideoJobManager();

            mLog.PrepareLogSession(getClass());
            ((BaseFragmentActivity) mContext).oUtility.clearMemoryCache();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        handleOnResume();
    }

    /**
     * Runs only while this fragment is the active cloud gallery page. Here
     * exitSelectionMode(false) also starts a fresh load, so each resume reloads the files.
     */
    private void handleOnResume() {
        if(isCloudGalleryFragment())
        {
            startTrack(getString(R.string.Analytics_CLoudGalleryFrag));
            registerEventBus();
            setUpSaveLocation();
            exitSelectionMode(false);
            showCloudGalleryDialog();
        }
    }

    /**
     * Reads LAST_OPEN_STATE, defaulting to MEMORIES, and rewrites it: GALLERY_CALENDAR if the
     * calendar is open, GALLERY if the stored value was MEMORIES; any other stored value is left
     * as it is.
     */
    private void setUpSaveLocation(){
        mLastFragmentUsed = (TimelineFrag.LastFragmentUsed)((BaseFragmentActivity) mContext).oSharedPreferences.GetObjectPreferences("LAST_OPEN_STATE", TimelineFrag.LastFragmentUsed.MEMORIES);
        if(mCalendarLayout.isShow()){
            mLastFragmentUsed = TimelineFrag.LastFragmentUsed.GALLERY_CALENDAR;
            ((BaseFragmentActivity) mContext).oSharedPreferences.SetObjectPreferences("LAST_OPEN_STATE", mLastFragmentUsed);
        } else {
            //Set where we want the user to go back
            switch (mLastFragmentUsed){
                case MEMORIES:
                    mLastFragmentUsed = TimelineFrag.LastFragmentUsed.GALLERY;
                    ((BaseFragmentActivity) mContext).oSharedPreferences.SetObjectPreferences("LAST_OPEN_STATE", mLastFragmentUsed);
                    break;
            }
        }
    }

    /**
     * Switches to another device id and reloads with the full loader type.
     */
    public void initPhotoTask(String deviceID){
        sDeviceID=deviceID;
        initPhotoTask();
    }
    public void initPhotoTask(){
        initPhotoTask(FilesGalleryLoader.FileGalleryLoaderType.ALL);
    }
    /**
     * Starts a new load for the given loader type, the current filter and the current device; its
     * result comes back as an EventPhotoTaskExecuted event.
     */
    public void initPhotoTask(FilesGalleryLoader.FileGalleryLoaderType type){
        mFileGalleryLoaderType = type;
        // The spinner appears only on the first load, before any adapter exists; later reloads
        // keep the old grid visible meanwhile.
        if (mProgressBar != null && mGridAdapter == null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        mFilesGalleryLoader = new FilesGalleryLoader((BaseFragmentActivity) mContext,type,mSelectedFilesType);
        mCalendarLayout.setUpSpinners(mSelectedFilesType);
        // A reload discards any multi-selection and closes the action mode, since the selected
        // items may not be in the new list.
        if(mSelectionMode) {
            handleMultiSelect(false);
            if(mActionMode != null)
                mActionMode.finish();
            mActionMode = null;
        }
        // The shared id is sDeviceID, or "" when sDeviceID belongs to the list entry marked as
        // this device.
        atomicDeviceId.set(sDeviceID);
        for (DeviceInfo device:alDeviceList)
        {
            if (device.getDeviceID().equals(sDeviceID)&&device.getThisDevice()) {
                atomicDeviceId.set("");
                break;
            }
        }
        SetSelectedFilter(mSelectedFilesType);

        // The loader gets the shared reference itself, not a copy of its current value.
        mFilesGalleryLoader.atomicDeviceId = atomicDeviceId;
        mFilesGalleryLoader.start();
    }

    /**
     * In selection mode a tap toggles the item; otherwise the cell's views_type tag decides
     * whether the image viewer opens or the video play/download path runs.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        mFileInfo = (FileInfo)mGridAdapter.getItem(pos);
        if (mSelectionMode){
            selectFile(view);
        } else {
            TimeLineCursorAdapter.ViewType viewType = (TimeLineCursorAdapter.ViewType)view.getTag(R.string.views_type);
            switch (viewType) {
                case IMAGE:
                    selectImage();
                    break;
                case VIDEO:
                    selectVideo(view);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The first long press opens the action mode and turns on multi-select, which clears the
     * selection; selectFile then adds this item and refreshes the title through SET_VALUE.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        mFileInfo = (FileInfo)mGridAdapter.getItem(position);
        if (!mSelectionMode) {
            setActionMode(ActionModeType.START);
            handleMultiSelect(!mSelectionMode);
        }
        selectFile(view);
        return true;
    }

    /**
     * Clears the selection, sets the mode flag here and in the adapter, and redraws the borders of
     * the visible cells; errors are logged, not thrown.
     */
    private void handleMultiSelect(boolean isMultiSelect) {
        try {
            mFilesSelected.clear();
            setSelection(isMultiSelect);
            handleCellBorder(isMultiSelect);
        } catch (Exception ex) {
            mLog.Log("CloudGalleryFragNew", "handleMultiSelect", ex);
        }
    }

    /**
     * Only cells currently attached to the grid are visited.
     */
    private void handleCellBorder(boolean isMultiSelect) {
        for (int i = 0; i < mGridView.getChildCount(); i++) {
            View flBorder = mGridView.getChildAt(i).findViewById(R.id.flBorder);
            ((BaseFragmentActivity) mContext).oUtility.vhandleCellBorder(flBorder, isMultiSelect, false);
        }
    }

    /**
     * Toggles mFileInfo in the selection map by its file tag, redraws the cell border as selected
     * when it was absent, then refreshes the action mode title or closes it if the count reaches
     * 0.
     */
    private void selectFile(View view) {
        if (!mSelectionMode) {
            selectImage();
        } else {
            boolean existInMap = (mFilesSelected.get(((BaseFragmentActivity) mContext).oUtility.getFileTag(mFileInfo)) != null) ? true : false;
            View flBorder = view.findViewById(R.id.flBorder);
            ((BaseFragmentActivity) mContext).oUtility.vhandleCellBorder(flBorder, true, !existInMap ? true: false);
            if(existInMap) {
                mFilesSelected.remove(((BaseFragmentActivity) mContext).oUtility.getFileTag(mFileInfo));
            } else {
                mFilesSelected.put(((BaseFragmentActivity) mContext).oUtility.getFileTag(mFileInfo), mFileInfo);
            }
            setActionMode(ActionModeType.SET_VALUE);
        }
    }

    /**
     * Opens the large-image viewer over a list of photos only. pos is the clicked file's index in
     * that list. For example, gallery [photo A, video B, photo C] with C tapped gives TempList [A,
     * C] and pos 1.
     */
    private void selectImage() {
        int pos=0;
        String sUrl = mFileInfo.getThumbURL();
        if (sUrl !=  null) {
            //Generation of list with only photo
            GSUtilities.TempList = new ArrayList<FileInfo>();
            for (FileInfo info : mGalleryFiles) {
                if (!info.isFolder()) {
                    if (info.getFileType() == Enumeration.FolderQueryType.Photos.ordinal()) {
                        GSUtilities.TempList.add(info);
                    }
                    if(info.equals(mFileInfo)) {
                        pos = GSUtilities.TempList.size() - 1;
                    }
                }
            }
            ((BaseFragmentActivity) mContext).oUtility.vShowLargeThumbImg(((BaseFragmentActivity) mContext).oUtility.getCurrentDeviceId(), pos, "", true);
        }
    }

    /**
     * Plays the local copy if it exists and no download is running. If a download is running, a
     * tap cancels it; if not, a tap starts one.
     */
    private void selectVideo(View view) {
        String videoPath = TimelineUtility.getVideoFilePath(mContext, mFileInfo.getFilePath(), false);
        String path = mFileInfo.getFilePath();
        boolean isVideoDownloading = mApplicationImages.mDownloadingVideosJobs.containsKey(path);

        if(doesFileExist(videoPath) && !isVideoDownloading) {
            IntentUtils.playVideo(mContext, videoPath);
        } else {
            // Fixed view id given to the progress bar added in downloadVideo, so
            // cancelDownloadingVideo can find the same bar again.
            int progressId = 152175504;
            FrameLayout layoutVideo = (FrameLayout) view.findViewById(R.id.flGifViewContainer);
            ImageView imgGallery = (ImageView) view.findViewById(R.id.img_gallery);
            if(isVideoDownloading) {
                cancelDownloadingVideo(path, progressId, layoutVideo, imgGallery);
            } else {
                downloadVideo(progressId, layoutVideo, imgGallery);
            }
        }
    }

    /**
     * Queues a download job for a clone of mFileInfo and shows a progress bar the size of one grid
     * cell over the video thumbnail.
     */
    private void downloadVideo(int progressId, FrameLayout layoutVideo, ImageView imgGallery) {
        FileInfo fileInfoDownload = mFileInfo.clone();
        DownloadVideoJob oJob =  new DownloadVideoJob(fileInfoDownload, fileInfoDownload.getFilePath(), mContext, true);

        // The job goes into the app-wide map keyed by file path before it is queued, so a second
        // tap on the same video sees it as downloading and cancels.
        mApplicationImages.mDownloadingVideosJobs.put(fileInfoDownload.getFilePath(), oJob);
        mVideoJobManager.addJob(oJob);

        ((BaseFragmentActivity) mContext).oUtility.loadThumbFromResource(mHandler, imgGallery, R.raw.video_frame_stop);
        ProgressBar progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyle);
        progressBar.setId(progressId);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mGridCellSize.get(), mGridCellSize.get());
        progressBar.setLayoutParams(params);
        layoutVideo.addView(progressBar);
    }

    /**
     * Cancels the job for this path if one is registered, restores the download thumbnail and
     * removes the progress bar; on any exception the grid is rebuilt instead.
     */
    private void cancelDownloadingVideo(String path, int progressId, FrameLayout layoutVideo, ImageView imgGallery) {
        DownloadVideoJob job = mApplicationImages.mDownloadingVideosJobs.get(path);
        if(job != null){
            job.cancel();
        }
        try {
            ((BaseFragmentActivity) mContext).oUtility.loadThumbFromResource(mHandler, imgGallery, R.raw.video_frame_download);
            ProgressBar progressBar = (ProgressBar) layoutVideo.findViewById(progressId);
            progressBar.setVisibility(View.GONE);
            if (progressBar != null) layoutVideo.removeView(progressBar);
        } catch (Exception e1) {
            setAdapter();
        }
    }

    /**
     * Opens the calendar after DELAY_TIME_TO_OPEN_CALENDAR when the CLOUD_GALLERY_CALENDAR flag is
     * unset, or when the last saved state was GALLERY_CALENDAR; it is reached on every setAdapter
     * call.
     */
    private void showCalendar() {
        boolean showCalendarOnce = ((BaseFragmentActivity) mContext).oSharedPreferences.GetBooleanPreferences("CLOUD_GALLERY_CALENDAR", false);
        boolean callFromCloudGallery = false;
        mLastFragmentUsed = (TimelineFrag.LastFragmentUsed)((BaseFragmentActivity) mContext).oSharedPreferences.GetObjectPreferences("LAST_OPEN_STATE", TimelineFrag.LastFragmentUsed.MEMORIES);
        if(mLastFragmentUsed == TimelineFrag.LastFragmentUsed.GALLERY_CALENDAR) {
            callFromCloudGallery = true;
        }
        if (!showCalendarOnce || callFromCloudGallery) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mCalendarLayout.show();
                }
            }, DELAY_TIME_TO_OPEN_CALENDAR);
        }
    }

    /**
     * Opens the calendar at once and records the button press for analytics.
     */
    View.OnClickListener mCalendarClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCalendarLayout.show();
            mTracker.ButtonPressed(mAnalyticsCategory, getString(R.string.TimeLine_Calendar));
        }
    };

    View.OnClickListener mFiltersClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showFiltersPanel(true);
            mTracker.ButtonPressed(mAnalyticsCategory, getString(R.string.TimeLine_Filter));
        }
    };

    /**
     * addData switches to fragment index 2 in the container activity; showMemories resets to the
     * All filter and reloads.
     */
    View.OnClickListener mEmptyDataClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.addData:
                    mActivity.showFragment(2);
                    break;
                case R.id.showMemories:
                    showAllFiles();
                    break;
            }
        }
    };

    View.OnClickListener mFiltersItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            handleClickedFilter(v);
        }
    }; private View.OnClickListener mClickListenerShare = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleMultiSelect(!mSelectionMode);
            setAdapter();
            if(!mSelectionMode)
                exitSelectionMode(true);
        }
    };

    /**
     * Once scrolling stops, the calendar spinners are moved to the date of the first visible cell.
     */
    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if(scrollState == SCROLL_STATE_IDLE) {
                mCalendarLayout.changeSpinnerValues(mGridView.getFirstVisiblePosition());
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }

    };
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        handleGridViewLayout();
    }

    /**
     * Waits for the first layout pass that gives the grid a non-zero width, removes the listener
     * so this happens once, then sizes the cells 100 ms later.
     */
    private void handleGridViewLayout() {
        ViewTreeObserver vto = mGridView.getViewTreeObserver();
        if (vto.isAlive()) {
            ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int width = mGridView.getMeasuredWidth();
                    if (width != 0) {
                        if (mGridView.getViewTreeObserver() != null) {
                            mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        handleGridViewLayout(100);
                    }
                }
            };
            vto.addOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    /**
     * Recomputes the cell size from the measured grid width and redraws the current adapter, if
     * there is one.
     */
    private void handleGridViewLayout(int time) {
        mGridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGridCellSize.set(((BaseFragmentActivity) mContext).oUtility.handleGridViewLayout(mGridView.getMeasuredWidth(), 0, mGridView));
                if(mGridAdapter != null) {
                    mGridAdapter.notifyDataSetChanged();
                }
            }
        }, time);
    }

    /**
     * Rebuilds the adapter from the current files, keeping the scroll position; the cell size is
     * measured here if the layout listener has not run yet.
     */
    private void setAdapter() {
        if(mGridCellSize.get() == 0) {
            mGridCellSize.set(((BaseFragmentActivity) mContext).oUtility.handleGridViewLayout(mGridView.getMeasuredWidth(), 0, mGridView));
        }
        try {
            // Read before the new adapter replaces the old one, then restored together with the
            // calendar spinners so a rebuild does not jump back to the top.
            int firstVisiblePosition = mGridView.getFirstVisiblePosition();
            createAdapter();
            mGridAdapter.setClickListenerShare(mClickListenerShare);
            mCalendarLayout.setHeadersPosition(mGridAdapter.mHeadersPosition);
            showCalendar();
            if (firstVisiblePosition != 0) {
                mCalendarLayout.changeSpinnerValues(firstVisiblePosition);
                mGridView.setSelection(firstVisiblePosition);
            }
        } catch (Exception ex) {
            mLog.Log(getClass().getSimpleName() + " : getPhotos : Exception = " + ((BaseFragmentActivity) mContext).oUtility.getErrorMessage(getClass(), ex));
        }
    }

    /**
     * Needs a loader that has already run, since the sticky-header data (headers, positions,
     * titles, item positions) is read from mFilesGalleryLoader.
     */
    private void createAdapter() {
        mGridAdapter = new FileIconGridAdapterNew(mContext);
        mGridAdapter.setGalleryFiles(mGalleryFiles);
        mGridAdapter.setFilesSelected(mFilesSelected);
        mGridAdapter.setIsSelectionEnable(mSelectionMode);
        mGridAdapter.setGridSize(mGridCellSize);
        mGridAdapter.setImageLoader(mImageLoader);
        // -- Setting for Sticky grid.
        mGridAdapter.setHeaders(mFilesGalleryLoader.mHeaders);
        mGridAdapter.setHeadersPosition(mFilesGalleryLoader.mHeadersPosition);
        mGridAdapter.setHeaderTitles(mFilesGalleryLoader.mHeaderTitles);
        mGridAdapter.setHeadersItemsPositions(mFilesGalleryLoader.mHeadersItemsPosition);
        mGridView.setOnHeaderClickListener(this);
        mGridView.setAdapter(mGridAdapter);
    }

    /**
     * Back closes, in order: selection mode, then the calendar, then the filters panel (unless it
     * is mid-animation); only then is it passed to the timeline fragment.
     */
    @Override
    public void onBackPressed() {
        if(mSelectionMode) {
            exitSelectionMode(false);
        } else if(mCalendarLayout.isShow()) {
            mCalendarLayout.hide();
        } else if(mFiltersHolder.getVisibility() == View.VISIBLE)  {
            if(!mIsAnimated)
                showFiltersPanel(false);
        } else {
            TimelineContainerFragment fragment = (TimelineContainerFragment) ((BaseFragmentActivity) mContext).getFrag(0);
            fragment.fragment1.onBackPressed();
        }
    }

    @Override
    public void onStop() {
        unRegisterEventBus();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        handleOnDestroy();
        super.onDestroy();
    }

    @Override
    public void doOnStop()
    {
        super.doOnStop();
        if (((BaseFragmentActivity) mContext).oUtility != null)
            ((BaseFragmentActivity) mContext).oUtility.clearMemoryCache();
        if (mActionMode != null)
            mActionMode.finish();
    }

    /**
     * Clears the image memory cache, closes any action mode and leaves the event bus.
     */
    private void handleOnPause() {
        if (((BaseFragmentActivity) mContext).oUtility != null) {
            ((BaseFragmentActivity) mContext).oUtility.clearMemoryCache();
        }
        if (mActionMode != null) {
            mActionMode.finish();
        }
        unRegisterEventBus();
    }

    private void handleOnDestroy() {
        handleOnPause();
        ((BaseFragmentActivity) mContext).oUtility.clearMemoryCache();
    }

    /**
     * A null bundle runs the resume path; any bundle tears down and leaves selection mode without
     * reloading.
     */
    @Override
    public void updateView(Bundle extra) {
        if(extra == null) {
            handleOnResume();
        } else {
            handleOnDestroy();
            exitSelectionMode(true);
        }
    }

    private boolean doesFileExist(String filePath) {
        File f = new File(filePath);
        return f.exists();
    }

    /**
     * Current filter code: -99 All, 4 Photo, 7 Video, -100 Highlight, -101 Only camera.
     */
    int mSelectedFilesType=-99;

    private enum ActionModeType {
        START,
        SET_VALUE,
        FINISH,
    }

    /**
     * Splits the selection into photo and video lists for the action mode; other file types are
     * counted in the title but in neither list.
     */
    private void setActionMode(ActionModeType type) {
        int totalCounter = mFilesSelected.size();
        ArrayList<FileInfo> listPhotos = new ArrayList<FileInfo>();
        ArrayList<FileInfo> listVideos = new ArrayList<FileInfo>();
        for (Map.Entry<String, FileInfo> item: mFilesSelected.entrySet()) {
            FileInfo fileInfo = item.getValue();
            if (fileInfo.getFileType() == Enumeration.FolderQueryType.Video.ordinal()) listVideos.add(fileInfo);
            else if (fileInfo.getFileType() == Enumeration.FolderQueryType.Photos.ordinal()) listPhotos.add(fileInfo);
        }
        mTimeLineActionMode.setListMediaFiles(listPhotos, listVideos, null);
        mTimeLineActionMode.mDBHandler = mContext.oDataStorage.oDBHandler;
        switch(type) {
            case START:
                // START reads the count before handleMultiSelect clears the map, so the title
                // shown here is replaced by the SET_VALUE call in selectFile.
                mActionMode = mContext.startSupportActionMode(mTimeLineActionMode);
                mActionMode.setTitle(String.valueOf(totalCounter));
                break;
            case SET_VALUE:
                if(mActionMode == null) {
                    mActionMode = mContext.startSupportActionMode(mTimeLineActionMode);
                }
                // Unselecting the last item closes the action mode and turns selection off.
                if(totalCounter > 0 ) {
                    mActionMode.setTitle(String.valueOf(totalCounter));
                    setSelection(true);
                } else {
                    mActionMode.finish();
                    setSelection(false);
                }
                break;
            case FINISH:
                if(mActionMode != null) {
                    mActionMode.finish();
                    setSelection(false);
                }
                break;
        }
    }

    /**
     * Keeps the fragment's flag and the adapter's flag in step.
     */
    private void setSelection(boolean isSelection) {
        mSelectionMode = isSelection;
        if (mGridAdapter != null) mGridAdapter.mIsSelectionEnable = isSelection;
    }

    /**
     * The grid is reloaded only when withRefreshGrid is false; with true, only the selection state
     * and action mode are cleared.
     */
    public void exitSelectionMode(boolean withRefreshGrid) {
        if(mActionMode != null)
            mActionMode.finish();
        mActionMode = null;
        setSelection(false);
        handleMultiSelect(false);
        if(!withRefreshGrid) {
            initPhotoTask();
        }
    }

    @Subscribe
    public void exitModeEvent(ExitModeEvent event){
        if(isCloudGalleryFragment())
        {
            exitSelectionMode(event.withRefreshData);
        }
    }

    @Subscribe
    public void refreshOnDeviceSelected(DeviceSelectedEvent event){
        if(isCloudGalleryFragment())
        {
            initPhotoTask();
        }
    }

    /**
     * A progress value of 100 or 300 counts as finished and rebuilds the grid.
     */
    @Subscribe
    public void videoDownloadUpdate(DownloadVideoEvent downloadVideoEvent) {
        boolean isComplete = downloadVideoEvent.progress == 100 | downloadVideoEvent.progress == 300;
        if(isComplete) {
            setAdapter();
        }
    }

    /**
     * Result of the loader started in initPhotoTask. An empty list shows the empty view; otherwise
     * it attaches the image loader, shows the grid and builds the adapter.
     */
    @Subscribe
    public void onExecutPhotoTask(FilesGalleryLoader.EventPhotoTaskExecuted event) {
        try {
            mGalleryFiles = event.mGalleryFiles;
            if (mGalleryFiles.isEmpty()) {
                mProgressBar.setVisibility(View.GONE);
                initNoBackedUpView();
            } else {
                mImageLoader = ((BaseFragmentActivity) mContext).oUtility.getImageLoader();
                // Wraps the own scroll listener with pausing turned off for both scroll and fling,
                // so events still reach mOnScrollListener.
                PauseOnScrollListener listener = new PauseOnScrollListener(mImageLoader, false, false, mOnScrollListener);
                mGridView.setOnScrollListener(listener);
                initRestoreView();
                setAdapter();
                mProgressBar.setVisibility(View.GONE);
                // A SUB load is followed at once by an ALL load, so the grid is filled twice,
                // first from the partial result.
                if (mFileGalleryLoaderType==FilesGalleryLoader.FileGalleryLoaderType.SUB)
                    initPhotoTask(FilesGalleryLoader.FileGalleryLoaderType.ALL);
            }
        } catch (Exception ex) {
            mLog.Log(getClass().getSimpleName() + " : onPostExecute : Exception = " + ((BaseFragmentActivity) mContext).oUtility.getErrorMessage(getClass(), ex));
        }
    }

    /**
     * With reset, or when the list is empty, the device list is reread; the picker is shown only
     * when there is more than one device, with sDeviceID pre-selected (position 0 if not found).
     */
    private void setupDevicesSpinner(boolean reset){
        boolean loadDevices=(alDeviceList==null||alDeviceList.isEmpty());
        if (loadDevices||reset)
            loadDevicesList();
        if (spDevices!=null)
        {
            if (alDeviceList.size()>1)
                rlSpinnerDevices.setVisibility(View.VISIBLE);
            else
                rlSpinnerDevices.setVisibility(View.GONE);
            int DevicePos=0;
            int pos=0;
            for (DeviceInfo device:alDeviceList)
            {
                if (device.getDeviceID().equals(sDeviceID)){
                    DevicePos=pos;
                    break;
                }

                pos++;
            }
            deviceAdapter=new SpinnerDevicesAdapter(mContext, alDeviceList, sDeviceID);
            spDevices.setAdapter(deviceAdapter);
            spDevices.setSelection(DevicePos);
            bIgnorespinnerSelected=true;
            spDevices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (bIgnorespinnerSelected){
                             bIgnorespinnerSelected=false;
                    }
                    else {
                                // A real user choice: store the new id, reset the filter to All,
                                // and load either through the timeline fragment, when the device's
                                // database path differs from the current one, or locally.
                                DeviceInfo deviceselected=alDeviceList.get(pos);
                                String deviceID = deviceselected.getDeviceID();
                                String devicePath = deviceselected.getDeviceDatabasePath();
                                sDeviceID=deviceID;
                                atomicDeviceId.set(sDeviceID);
                                deviceAdapter.notifyDataSetChanged();
                                mSelectedFilesType=-99;
                                TimelineContainerFragment timelineContainerFrag = (TimelineContainerFragment) ((BaseFragmentActivity) mContext).getFrag(0);
                                if (!devicePath.equals(((BaseFragmentActivity) mContext).oUtility.getCurrentDeviceId())) {

                                    TimelineFrag fragment=(TimelineFrag)timelineContainerFrag.fragment1 ;
                                    // Without a timeline fragment this returns before the filter
                                    // reset and the spinner sync below.
                                    if (fragment==null) return;
                                    fragment.HandleDeviceSelected(devicePath);
                                }
                                else {
                                    initPhotoTask();
                                }

                                //Reset filter type to show all if changing device
                                resetFilter();
                                // Keeps the other device pickers in the container on the same
                                // device.
                                timelineContainerFrag.updateDevicesSpinners(deviceID);
                            }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }
    /**
     * Moves the picker to another device without rereading the device list.
     */
    public void updateDevicesSpinner (String DeviceID){
        sDeviceID=DeviceID;
        setupDevicesSpinner(false);
    }
    public void resetDevicesSpinner (){
        setupDevicesSpinner(true);
    }

    /**
     * Toggles multi-select from a header tap, rebuilds the adapter so cells show the new mode, and
     * clears the action mode when selection ends.
     */
    @Override
    public void onHeaderClick(AdapterView<?> parent, View view, long id) {
        handleMultiSelect(!mSelectionMode);
        setAdapter();
        if(!mSelectionMode)
            exitSelectionMode(true);
    }

    /**
     * Offers the separate gallery app when its package is not installed and the user has not
     * chosen "don't show"; that choice is saved as DontShowCloudGalleryDialog.
     */
    private void showCloudGalleryDialog() {
        boolean isCloudGalleryInstalled = GSUtilities.isPackageInstalled(mContext, "com.obrono.cloud.gallery");

        if(!isCloudGalleryInstalled && !((BaseFragmentActivity) mContext).oSharedPreferences.GetBooleanPreferences("DontShowCloudGalleryDialog", false)) {
            final CustomDialog oDialog = new CustomDialog(mContext);
            View view = mContext.getLayoutInflater().inflate(R.layout.dialog_cloudgallery, null);

            Button btnCloudGallery_Download = (Button)view.findViewById(R.id.btnCloudGallery_Download);
            TextView tvCloudGallery_DontShow = (TextView)view.findViewById(R.id.tvCloudGallery_DontShow);

            btnCloudGallery_Download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obrono.cloud.gallery")));
                    oDialog.dismiss();
                }
            });

            tvCloudGallery_DontShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseFragmentActivity) mContext).oSharedPreferences.SetBooleanPreferences("DontShowCloudGalleryDialog", true);
                    oDialog.dismiss();
                }
            });

            oDialog.setContentView(view);
            oDialog.show();
        }
    }
}
