/*
 * Shows the backed-up contents of one day for a chosen device as sectioned rows in a
 * pinned-section list, and keeps those rows current. Setup and resume run only while this
 * fragment's position equals the activity's selected position. The nested DataFilesLoader queries
 * the day's BackupOperation on a background task, fills photos, videos and music straight into the
 * adapter, and starts one thread each for messages, contacts and call logs. It counts those
 * pending loads so that other files and the saved scroll position are applied only after the last
 * one lands. While resumed, the fragment is registered on the Otto bus, and its events draw
 * download progress on visible rows, mark missing files as deleted, and rebuild the adapter
 * through requeryCursor.
 */
package com.obrono.gcloudbackup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrono.Adapter.TimelineDetailsAdapter;
import com.obrono.Entity.ApplicationImages;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import com.obrono.Entity.UserMessage;
import com.obrono.Managers.RestoreFilesManager;
import com.obrono.Utility.BackupOperation;
import com.obrono.Utility.CursorToMessage;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.TimeLineReader;
import com.obrono.customview.GifView;
import com.obrono.timeline.BackupItem;
import com.obrono.timeline.BusProvider;
import com.obrono.timeline.ContactActionsDialogFragment;
import com.obrono.timeline.DeleteFilesTimeLine;
import com.obrono.timeline.DownloadMusicEvent;
import com.obrono.timeline.DownloadVideoEvent;
import com.obrono.timeline.DurationVideoEvent;
import com.obrono.timeline.EventDeleteDataExported;
import com.obrono.timeline.ExitSelectionModeEvent;
import com.obrono.timeline.G9MediaDetails;
import com.obrono.timeline.LoadMusicEvent;
import com.obrono.timeline.LoadThumbEvent;
import com.obrono.timeline.MessageActionsDialogFragment;
import com.obrono.timeline.RequeryCursorEvent;
import com.obrono.timeline.RestoreCacheFiles;
import com.obrono.timeline.SelectionModeEnabled;
import com.obrono.timeline.ShareDetailsEvent;
import com.obrono.timeline.SmsCallLogsGenerator;
import com.obrono.timeline.TimelineUtility;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.PointTarget;
import com.hb.views.PinnedSectionListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.path.android.jobqueue.JobManager;
import com.squareup.otto.Subscribe;

import de.passsy.holocircularprogressbar.HoloCircularProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vcard.io.ContactInfo;

/**
 * mContext is the host activity cast in onAttach, so this fragment can only be attached to a
 * TimelineDetailsContainerActivity. Most work goes through that activity's preferences, utility
 * object and selected position.
 */
public class TimelineDetailsFrag extends BaseFragment {

    boolean mDataIsLoaded;
    ApplicationImages mApplicationImages;
    public JobManager mMusicJobManager, mVideoJobManager;
    /**
     * Millis of the day to show, read from the arguments; -1 when the key is absent, in which case
     * no load is started.
     */
    long dayDetailsToShow;
    HashMap<String, Integer> mDownloadingVideosPositions = new HashMap<String, Integer>();
    G9Utility oUtility;
    RestoreCacheFiles mRestoreCacheFiles;
    private DataBaseHandler mDataBaseHandler;
    TimelineDetailsAdapter mAdapter;
    public PinnedSectionListView mGridview;
    public TimelineDetailsContainerActivity mContext;
    private View vParentView;
    DataFilesLoader mDataFilesLoader;
    BackupOperation mBackupOperation;
    /**
     * Inverse of the "memories_settings_is_all" preference (default true), so it is false unless
     * that setting is turned off; it is passed to every load.
     */
    boolean mShowOnlyCamera = false;
    int mWidth;
    int mHeight;
    /**
     * Size of the last music list handed to the adapter; musicDownloadUpdate ignores events while
     * it is zero.
     */
    int mMusicCount = 0;
    /**
     * Set by ShareDetailsEvent and consumed on the next handleOnResume, which then leaves
     * selection mode and reloads.
     */
    boolean mShareSent = false;
    /**
     * Counts clicks on the tutorial overlay: 0 retargets it, 1 hides it, and higher values only
     * keep incrementing.
     */
    int mShowCaseStep = 0;

    ImageLoader imageLoader;

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_OPERATION_MILLIS = "op_millis";

    String DeviceID;
    /**
     * Position from the "PositionKey" argument. Setup and resume do nothing unless it equals
     * mContext.mSelectedPos, so fragments that are not selected stay idle until updateView runs
     * again.
     */
    private int fragPos;
    /**
     * True between handleOnResume and doOnStop, so the teardown in doOnStop runs once per resume.
     */
    private boolean isResumed;
    private ShowcaseView mShowcaseView;
    public boolean mShowCaseViewIsShown = false;
    /**
     * True until the first handleOnResume after setup. handleOnCreate builds the adapter and
     * loader only while it is true, and later resumes requery instead.
     */
    boolean mFirstTime = true;

    /**
     * Scroll position saved in doOnStop: mIndex is the first visible row and mTop is its pixel
     * offset. The loader restores both once every load has finished, then zeroes them.
     */
    int mIndex = 0, mTop = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host of any other type throws ClassCastException here.
        mContext = (TimelineDetailsContainerActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        vParentView = inflater.inflate(R.layout.timeline_details_frag, container, false);
        this.mGridview = (PinnedSectionListView) vParentView.findViewById(R.id.timelineDetailsListview);
        // Opens the handler on the database named by the "CurrentDB" preference (default
        // "GCloudDB"). This same handler is later passed to DataFilesLoader, so the fragment and
        // the loader share one connection.
        if (this.oDBHandler == null) {
            this.oDBHandler = new DataBaseHandler(mContext, mContext.oSharedPreferences.GetStringPreferences("CurrentDB", "GCloudDB"));
            this.oDBHandler.vOpenDBConnection();
        }
        return vParentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vParentView.invalidate();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getInt yields 0 when the key is missing, so such a fragment behaves as position 0.
        fragPos = getArguments().getInt("PositionKey");
        isResumed = false;

        // May return at once when this page is not selected; updateView then performs the setup
        // later.
        handleOnCreate();
    }

    @Override public void updateView(Bundle args) {
        // Runs setup and then resume. After the first setup, mFirstTime is false, so a repeat call
        // skips setup and only requeries.
        this.handleOnCreate();
        this.handleOnResume();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause goes through doOnStop, so the scroll position is saved and the bus
        // registration dropped each time the fragment leaves the foreground.
        doOnStop();
    }

    @Override
    public void doOnStop() {
        super.doOnStop();
        // Without this guard, Otto's unregister would be called for a fragment that handleOnResume
        // never registered, which Otto rejects with an exception.
        if(!isResumed)
            return;
        isResumed = false;

        // save current scroll state of list view, save this before detach
        mIndex = mGridview.getFirstVisiblePosition();
        View v = mGridview.getChildAt(0);
        // Pixel top of the first attached child, or 0 when the list has no children; together with
        // mIndex it lets setSelectionFromTop restore the exact offset.
        mTop = (v == null) ? 0 : v.getTop();

        BusProvider.getInstance().unregister(this);
        mContext.setSupportProgressBarIndeterminateVisibility(false);
        // Cancelling makes the task's onPostExecute skip every fill, so a load finishing after
        // pause does not touch the list.
        if (mDataFilesLoader.oLoadDataTask != null) {
            mDataFilesLoader.oLoadDataTask.cancel();
        }
    }

    private void handleOnCreate() {
        // The fragment itself is the lock, shared with handleOnResume, so setup and resume never
        // interleave.
        synchronized (this) {
            if (mContext.mSelectedPos != fragPos) return;
            if (!mFirstTime) return;

            mVideoJobManager = ((ApplicationImages) this.mContext.getApplication()).getVideoJobManager();
            mMusicJobManager = ((ApplicationImages) this.mContext.getApplication()).getMusicJobManager();
            mApplicationImages = (ApplicationImages) this.mContext.getApplication();
            mRestoreCacheFiles = new RestoreCacheFiles(mContext);
            mDataFilesLoader = new DataFilesLoader(mContext, oDBHandler);
            mDataFilesLoader.setTarget(this);

            Bundle bundle = getArguments();

            // -1 marks a missing day; the adapter is still created but gets no data from this
            // method.
            dayDetailsToShow = bundle.getLong("TimelineDetailsFragData", -1);
            DeviceID = bundle.getString("selected_deviceid", "");

            boolean selectionMode = bundle.getBoolean("selection_mode_on");

            if (dayDetailsToShow != -1) {
                this.mShowOnlyCamera = !mContext.oSharedPreferences.GetBooleanPreferences("memories_settings_is_all", true);
                // Starts the asynchronous load; its fill callbacks write into mAdapter, which is
                // assigned a few lines below.
                mDataFilesLoader.loadDataFiles(dayDetailsToShow, true, this.mShowOnlyCamera, DeviceID);
                setTime(dayDetailsToShow);
            }

            imageLoader = TimelineUtility.getImageLoader(mContext);

            // The adapter starts with an empty list; each data type is added later by the fill
            // methods.
            mAdapter = new TimelineDetailsAdapter(this, mContext, R.layout.list_item_sms_list, new ArrayList<>(),
                    imageLoader, mContext, dayDetailsToShow);

            mAdapter.setSelectionMode(selectionMode);
            mGridview.setAdapter(mAdapter);
            mGridview.setOnItemClickListener(mAdapter);
            mGridview.setOnItemLongClickListener(mAdapter);

            oUtility = new G9Utility(mContext);
            // A second handler, on the database named from the current device id. It serves video
            // duration updates and exported-record deletions, while oDBHandler serves the loader
            // and the file checks.
            mDataBaseHandler = new DataBaseHandler(mContext.getApplicationContext(), mContext.oUtility.GetDeviceDBName(oUtility.getCurrentDeviceId()));
            mDataBaseHandler.vOpenDBConnection();

            // if we have selected a type in the details, then select its position in the listview
            if (bundle.containsKey("BackupDetailsFragDataType")) {
                int dataType = bundle.getInt("BackupDetailsFragDataType", -1);
                if (dataType != -1) {
                    // headersDataTypes and headersPositions run in parallel: if the type is the
                    // second header, typeOrder is 1 and headersPositions.get(1) is its row. When
                    // the type has no header yet, the adapter just remembers it through
                    // setSelectedType.
                    int typeOrder = mAdapter.headersDataTypes.indexOf(dataType);
                    if (typeOrder > -1) {
                        int headerPosition = mAdapter.headersPositions.get(typeOrder);
                        mGridview.setSelection(headerPosition);
                    } else {
                        mAdapter.setSelectedType(dataType);
                    }
                }
            }

            // The details tutorial runs only if the main tutorial flag is off (default false) and
            // the details flag is still on (default true). showCaseView clears the details flag,
            // so the tutorial runs at most once.
            boolean isTutorialDetailsShow = mContext.oSharedPreferences.GetBooleanPreferences("show_tutorial_details", true);
            boolean isTutorialMainShow = mContext.oSharedPreferences.GetBooleanPreferences("show_tutorial", false);
            if (!isTutorialMainShow && isTutorialDetailsShow)
                showCaseView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        handleOnResume();
    }

    // get latest data that we missed
    private void handleOnResume()
    {
        synchronized (this) {
            if (mContext.mSelectedPos != fragPos) return;

            isResumed = true;
            // Passes the details screen's analytics name to startTrack each time this page resumes
            // while selected.
            startTrack(getResources().getString(R.string.Analytics_Details));

            // Points the loader back at this fragment, whose fill methods its callbacks call.
            mDataFilesLoader.setTarget(this);
            // Registration lasts until doOnStop. Every @Subscribe method below runs only in this
            // window.
            BusProvider.getInstance().register(this);

            // A share sent while paused is handled once here by reloading outside selection mode.
            if (mShareSent) {
                mShareSent = false;
                exitSelectionMode();
            }
            // The first resume comes right after handleOnCreate started its own load, so it skips
            // the requery and only clears the flag.
            if (mFirstTime) {
                mFirstTime = false;
            } else {
                requeryCursor();
            }
        }
    }

    public void setBackupOperation(BackupOperation mBackupOperation) {
        this.mBackupOperation = mBackupOperation;
    }

    private void fillCallLogsGrid(List<UserMessage> callLogs) {
        mAdapter.setCallLogs(callLogs);
    }

    private void fillContactsGrid(List<ContactInfo> contacts) {
        // The contacts count comes from mBackupOperation, which the loader sets in doInBackground
        // before any contacts thread starts.
        mAdapter.setContacts(contacts, mBackupOperation.contactsCount);
    }

    private void fillMessagesGrid(List<UserMessage> messages) {
        mAdapter.setMessages(messages);
    }

    private void fillOtherFilesGrid(List<G9File> otherFiles) {
        mAdapter.setOtherFiles(otherFiles);
    }

    private void fillPhotosGrid(List<FileInfo> photos) {
        mAdapter.setPhotos(photos);
    }

    private void fillVideosGrid(List<FileInfo> videos) {
        mAdapter.setVideos(videos);
    }

    private void fillMusicGrid(List<FileInfo> music) {
        mAdapter.setMusicFiles(music);
        mMusicCount = music.size();
    }

    private void setTime(long millis) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void videoDownloadUpdate(DownloadVideoEvent event) {
        updateVideosView(event);
    }

    @Subscribe
    public void videoDurationUpdate(DurationVideoEvent event) {
        // Stores the duration in the device database first, then patches the rows that are
        // currently on screen.
        mDataBaseHandler.nUpdateVideoDuration(event.fileInfo, event.duration);
        updateVideoDuration(event);
    }

    /**
     * Walks only the attached list rows. Each child of a videosHolder must be a LinearLayout
     * holding a FrameLayout (GifView at index 0) at index 0 and a LinearLayout (duration TextView
     * at index 0) at index 1; any other layout breaks these casts.
     */
    private void updateVideoDuration(DurationVideoEvent event) {
        int size = mGridview.getChildCount();
        for (int i = 0; i < size; i++) {
            View wantedView = mGridview.getChildAt(i);

            if (wantedView != null) {
                LinearLayout videosHolder = (LinearLayout) wantedView.findViewById(R.id.videosHolder);
                if (videosHolder != null) {
                    for (int j = 0; j < videosHolder.getChildCount(); j++) {
                        LinearLayout linear = (LinearLayout) videosHolder.getChildAt(j);

                        FrameLayout frame = (FrameLayout) linear.getChildAt(0);
                        GifView video = (GifView) frame.getChildAt(0);
                        LinearLayout textHolder = (LinearLayout) linear.getChildAt(1);
                        TextView durationText = (TextView) textHolder.getChildAt(0);

                        FileInfo fileInfo = (FileInfo) video.getTag(R.string.fileInfo);

                        if (fileInfo != null) {
                            // Rows are matched by base64 file path. event.duration must be
                            // numeric, or parseLong throws NumberFormatException.
                            if (fileInfo.getFilePathBase64().equals(event.fileInfo.getFilePathBase64())) {
                                event.fileInfo.SetMediaDuration(Long.parseLong(event.duration));

                                durationText.setText(event.fileInfo.getMediaDuration());
                                durationText.setVisibility(View.VISIBLE);

                                // Stops at the first match inside this holder; other rows are
                                // still scanned.
                                break;
                            }
                        }
                    }

                    wantedView.invalidate();
                }
            }
        }
    }

    /**
     * Uses the tag "dialog", separate from "dialog2" in showMessageDialog, so each dialog only
     * replaces a dialog of its own kind.
     */
    public void showDialog(String firstName, String lastName, String phone, String email, String id, long millis, String fileType, String callsType) {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
        Fragment prev = mContext.getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Putting the transaction on the back stack lets back press dismiss the dialog by popping
        // it.
        ft.addToBackStack(null);

        // Create and show the dialog.
        ContactActionsDialogFragment.newInstance(firstName, lastName, phone, email, id, millis, fileType, callsType).show(ft, "dialog");
    }

    public void showMessageDialog(String firstName, String body, String phone, String id, long millis) {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
        Fragment prev = mContext.getSupportFragmentManager().findFragmentByTag("dialog2");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        MessageActionsDialogFragment.newInstance(firstName, body, phone, id, millis).show(ft, "dialog2");
    }

    /**
     * Builds, but does not start, a plain-text ACTION_SEND intent with fixed text; the caller must
     * launch it.
     */
    public Intent Share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "Share");
        return intent;
    }

    @Subscribe
    public void musicDownloadUpdate(DownloadMusicEvent event) {
        // Skips row scanning when the last loaded list had no music.
        if (mMusicCount > 0) {
            updateMusicView(event);
        }
    }

    private void updateVideosView(DownloadVideoEvent event) {
        // Value 500 removes the file's timeline record through DeleteFilesTimeLine, keyed by file
        // path, and rebuilds the adapter. The scan below then runs over whatever rows are attached
        // at that point.
        if (event.progress == 500) {
            //Delete the video which matchs to the filepath.
            DeleteFilesTimeLine deleteFilesTimeLine = new DeleteFilesTimeLine(this.mContext);
            FileInfo oFileInfo = event.mFileInfo;
            HashMap<String, FileInfo> alDeleteSelectedtemp = new HashMap<>();
            String sFilePath = oFileInfo.getFilePath();
            alDeleteSelectedtemp.put(sFilePath, oFileInfo);
            deleteFilesTimeLine.setFilesDeleted(alDeleteSelectedtemp);
            deleteFilesTimeLine.setFilesIsDeleted();
            requeryCursor();
        }

        int size = mGridview.getChildCount();
        for (int i = 0; i < size; i++) {
            View wantedView = mGridview.getChildAt(i);

            if (wantedView != null) {
                LinearLayout videosHolder = (LinearLayout) wantedView.findViewById(R.id.videosHolder);
                if (videosHolder != null) {
                    for (int j = 0; j < videosHolder.getChildCount(); j++) {
                        LinearLayout videoContainer = (LinearLayout) videosHolder.getChildAt(j);

                        // Rows are matched by the videoPath tag; rows without one are skipped.
                        String path = (String) videoContainer.getTag(R.string.videoPath);
                        if (!TextUtils.isEmpty(path))
                            if (path.equals(event.sVideoPath)) {

                                FrameLayout frame = (FrameLayout) videoContainer.getChildAt(0);

                                if (frame != null) {
                                    // Only a visible frame is updated. Its children are expected
                                    // as preview GifView at index 0 and progress ring at index 1.
                                    if (frame.getVisibility() == View.VISIBLE) {
                                        HoloCircularProgressBar holoCircularProgressBar = (HoloCircularProgressBar) frame.getChildAt(1);
                                        GifView videoPreview = (GifView) frame.getChildAt(0);

                                        if (holoCircularProgressBar != null) {
                                            // Example: progress 45 shows the ring at 0.45 with the
                                            // stop frame. 200 or 300 hide the ring and show the
                                            // download frame. Any other value, such as 99, 150 or
                                            // 500, hides the ring and shows the play frame.
                                            if (event.progress < 99) {
                                                float progress = ((float) event.progress) / 100;
                                                holoCircularProgressBar.setVisibility(View.VISIBLE);
                                                holoCircularProgressBar.setProgress(progress);
                                                holoCircularProgressBar.setMarkerEnabled(false);

                                                if (videoPreview != null)
                                                    this.mContext.oUtility.loadThumbFromResource(mHandler, videoPreview, R.raw.video_frame_stop);
                                            } else if (event.progress == 200 || event.progress == 300) {
                                                if (event.progress == 300) {
                                                }

                                                holoCircularProgressBar.setVisibility(View.GONE);
                                                holoCircularProgressBar.setProgress(0.0f);

                                                if (videoPreview != null) {
                                                    this.mContext.oUtility.loadThumbFromResource(mHandler, videoPreview, R.raw.video_frame_download);
                                                    videoPreview.invalidate();
                                                }
                                            } else {
                                                holoCircularProgressBar.setVisibility(View.GONE);
                                                holoCircularProgressBar.setProgress(0.0f);

                                                if (videoPreview != null) {
                                                    this.mContext.oUtility.loadThumbFromResource(mHandler, videoPreview, R.raw.video_frame_play);
                                                    videoPreview.invalidate();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                    }
                }
            }
        }
    }

    private void updateMusicView(DownloadMusicEvent event) {
        // Same delete-and-requery step as for videos, applied to the music file's path.
        if (event.progress == 500) {
            //Delete the music which matchs to the filepath.
            DeleteFilesTimeLine deleteFilesTimeLine = new DeleteFilesTimeLine(this.mContext);
            FileInfo oFileInfo = event.mFileInfo;
            HashMap<String, FileInfo> alDeleteSelectedtemp = new HashMap<>();
            String sFilePath = oFileInfo.getFilePath();
            alDeleteSelectedtemp.put(sFilePath, oFileInfo);
            deleteFilesTimeLine.setFilesDeleted(alDeleteSelectedtemp);
            deleteFilesTimeLine.setFilesIsDeleted();
            requeryCursor();
        }

        int size = mGridview.getChildCount();
        for (int i = 0; i < size; i++) {
            View wantedView = mGridview.getChildAt(i);
            if (wantedView != null) {
                // findViewById returns at most one music icon per row, so each row holds at most
                // one track for this check.
                ImageView musicIcon = (ImageView) wantedView.findViewById(R.id.musicIcon);
                if (musicIcon != null) {
                    String path = (String) musicIcon.getTag(R.string.musicFilePath);
                    TimelineUtility.getMusicFileName(path);
                    if (!TextUtils.isEmpty(path))
                        if (path.equals(event.filePath)) {
                            // The stop icon stays only for progress below 99; the other two
                            // branches replace it with the download or play icon.
                            musicIcon.setImageResource(R.drawable.music_stop);
                            // Assumed to exist in every row that has a musicIcon; it is used
                            // without a null check.
                            HoloCircularProgressBar musicProgress = (HoloCircularProgressBar) wantedView.findViewById(R.id.musicProgress);

                            if (event.progress < 99) {
                                musicProgress.setVisibility(View.VISIBLE);
                                float progress = ((float) event.progress) / 100;
                                musicProgress.setProgress(progress);
                                musicProgress.setMarkerEnabled(false);
                            }
                            else if (event.progress == 200 || event.progress == 300) {
                                if (event.progress == 300) {
                                }
                                musicProgress.setVisibility(View.GONE);
                                musicProgress.setProgress(0.0f);
                                if (musicIcon != null)
                                    musicIcon.setImageResource(R.drawable.music_download);

                            } else {
                                musicProgress.setVisibility(View.GONE);
                                musicProgress.setProgress(0.0f);
                                musicIcon.setImageResource(R.drawable.music_play);
                                // Runs only in the final branch, after the play icon is shown.
                                TimelineUtility.updateMusicLibrary(mContext);
                            }
                        }
                }
            }
        }
    }

    /**
     * Replaces the adapter instead of reloading it, so any selection or selected type held by the
     * old adapter is dropped. Selection mode is taken from the activity, not from the arguments.
     */
    public void requeryCursor() {
        mAdapter.clear();

        mAdapter = new TimelineDetailsAdapter(this, mContext, R.layout.list_item_sms_list, new ArrayList<>(),
                imageLoader, mContext, dayDetailsToShow);
        mAdapter.setSelectionMode(this.mContext.mSelectionMode);
        mGridview.setAdapter(mAdapter);

        // Starts after the new adapter is attached, so the fills land in it; loadDataFiles cancels
        // any load still running from before.
        mDataFilesLoader.loadDataFiles(dayDetailsToShow, true, this.mShowOnlyCamera, this.DeviceID);

        mGridview.setOnItemClickListener(mAdapter);
        mGridview.setOnItemLongClickListener(mAdapter);
    }

    @Subscribe
    public void requeryCursor(RequeryCursorEvent requeryCursorEvent) {
        requeryCursor();
    }

    @Subscribe
    public void exitSelectionModeEvent(ExitSelectionModeEvent exitSelectionModeEvent) {
        exitSelectionMode();
    }

    private void exitSelectionMode() {
        // Leaving selection mode is a full reload, with the mode taken from the activity's current
        // flag.
        requeryCursor();
    }

    @Subscribe
    public void selectionModeEnabled(SelectionModeEnabled selectionModeEnabled) {
        mAdapter.showSelectionOverlays(false);
    }

    @Subscribe
    public void shareDetailsEvent(ShareDetailsEvent shareDetailsEvent) {
        mShareSent = true;
    }

    /**
     * The first click retargets the showcase to the point (mWidth, mHeight / 2) and changes its
     * button to close. The second click hides it. Later clicks change nothing on screen.
     */
    View.OnClickListener mOnCaseViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (mShowCaseStep) {
                case 0:
                    mShowcaseView.setContentTitle(getString(R.string.tutorial_swipe_right));
                    mShowcaseView.setButtonText(getString(R.string.close));
                    mShowcaseView.setShowcase(new PointTarget(mWidth, mHeight / 2), true);
                    break;
                case 1:
                    mShowcaseView.hide();
                    break;
            }
            mShowCaseStep++;
        }
    };

    @TargetApi(13)
    public void showCaseView() {
        // Only clears the flag that handleOnCreate checks, so later setups no longer call this
        // method.
        mContext.oSharedPreferences.SetBooleanPreferences("show_tutorial_details", false);
    }

    private boolean doesFileExist(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. Background threads reach the list through it: what 0 schedules a delayed
     * refresh, and what 1 requeries. It is also passed to loadThumbFromResource.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0)
                UpdateUiUponDelete();
            else if(msg.what == 1)
                requeryCursor();
        }
    };

    private Thread postDelayedUiRefreshThread;

    /**
     * Coalesces refresh requests: while the refresh thread is alive, new requests are dropped.
     * Example: three failed thumbnails reported within two seconds produce one requery.
     */
    private void UpdateUiUponDelete() {
        if (postDelayedUiRefreshThread == null) {
            postDelayedUiRefreshThread = new Thread(postDelayedUiRefreshRunnable);
        }

        if (!postDelayedUiRefreshThread.isAlive()) {
            // only one delayed refresh runs at a time; a finished thread cannot be restarted
            if (postDelayedUiRefreshThread.getState() == Thread.State.NEW) {
                postDelayedUiRefreshThread.start();
            } else {
                postDelayedUiRefreshThread = new Thread(postDelayedUiRefreshRunnable);
                postDelayedUiRefreshThread.start();
            }
        }
    }

    Runnable postDelayedUiRefreshRunnable = new Runnable() {

        @Override
        public void run() {
            // Sleeps on its own thread, not the UI thread, then asks mHandler to requery.
            SystemClock.sleep(2000);
            mHandler.sendEmptyMessage(1);
        }
    };

    /**
     * Shared with DataFilesLoader, which received it in handleOnCreate.
     */
    private DataBaseHandler oDBHandler;

    @Subscribe
    public void LoadThumbEventReceiver(final LoadThumbEvent event) {
        // A clone is handed to the background thread, so later changes to the event's FileInfo do
        // not affect it.
        final boolean photoFile = !event.isVideo;
        final boolean videoFile = event.isVideo;
        final FileInfo fileInfo = event.fileInfo.clone();

        Thread bgThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Device id from the "CurrentDeviceID" preference, defaulting to this device's id.
                String sDeviceID = mContext.oSharedPreferences.GetStringPreferences("CurrentDeviceID", oUtility.getDeviceID());

                boolean bVideoPendingDelete = false;
                FileInfo fileInfoCloud = null;

                if (videoFile) {
                    FileInfo tempFileInfo = fileInfo.clone();

                    RestoreFilesManager oRestoreFilesManager = new RestoreFilesManager(mContext, sDeviceID);
                    // The remote path is base64-decoded and its first character dropped before the
                    // cloud lookup; only the clone is modified.
                    tempFileInfo.setFilePath(GSUtilities.sDecodeBase64(tempFileInfo.getRemotePath()).substring(1));
                    fileInfoCloud = oRestoreFilesManager.oGetExpiryDownloadLinks(tempFileInfo);
                }

                if (fileInfoCloud != null) {
                    if (fileInfoCloud.getFileFlags() == Enumeration.FileFlags.PendingDeleted.ordinal())
                        bVideoPendingDelete = true;
                }

                // Photos always go on to the local checks. Videos go on only when the cloud copy
                // reports PendingDeleted.
                if (bVideoPendingDelete || photoFile) {
                    // Remove from uploadedFiles table
                    String filePathFromURL = Uri.parse(fileInfo.getThumbURL()).getQueryParameter("path");
                    filePathFromURL = GSUtilities.sDecodeBase64(filePathFromURL);
                    // thumbnail path: cut the decoded path at the first "*"
                    int index = filePathFromURL.indexOf("*");
                    if (index != -1)
                        filePathFromURL = "/sgsthumb/" + filePathFromURL.substring(0, index) + ".sgsthumb";
                    else
                        filePathFromURL = "/sgsthumb/" + filePathFromURL + ".sgsthumb";

                    // Reopens the handler if it was never set, here on the background thread.
                    if (oDBHandler == null) {
                        oDBHandler = new DataBaseHandler(mContext.getApplicationContext(), mContext.oUtility.GetDeviceDBName(sDeviceID));
                        oDBHandler.vOpenDBConnection();
                    }

                    if (videoFile) {
                        // A video is marked deleted only when its thumbnail path is not pending;
                        // message 0 then schedules the delayed refresh.
                        if (!oDBHandler.isFilePending(filePathFromURL)) {
                            oDBHandler.nUpdateDeletedFile(fileInfo, Enumeration.FileFlags.Deleted, DataBaseHandler.TableType.UPLOADEDFILES, true);
                            mHandler.sendEmptyMessage(0);
                        }
                    } else if (photoFile) {
                        G9File oPendingFile = oDBHandler.oGetFileInfoFromDB(fileInfo.getRemotePath(), DataBaseHandler.TableType.STOREDB);
                        // A photo is marked deleted only when it has no STOREDB record and its
                        // local file does not test as corrupt.
                        if (oPendingFile == null) {
                            G9MediaDetails mediaDetails  = G9MediaDetails.getInstance(mContext);
                            mediaDetails.setFile(fileInfo.getFilePath());
                            boolean bCorruptPhoto = mediaDetails.IsPhotoCorrupt();
                            if (!bCorruptPhoto) {

                                oDBHandler.nUpdateDeletedFile(fileInfo, Enumeration.FileFlags.Deleted, DataBaseHandler.TableType.UPLOADEDFILES, true);
                                mHandler.sendEmptyMessage(0);

                            }
                        }
                    }
                }
            }
        });

        bgThread.start();
    }

    @Subscribe
    public void LoadMusicEventReceiver(LoadMusicEvent event) {
        // Skips the check when no handler is open. Otherwise, a track with no STOREDB record under
        // its base64 path gets its physical path set, is marked deleted, and a delayed refresh is
        // scheduled.
        if (oDBHandler != null) {
            FileInfo fileInfo = event.fileInfo;
            G9File oFile = oDBHandler.oGetFileInfoFromDB(fileInfo.getFilePathBase64WithFirstSlash(), DataBaseHandler.TableType.STOREDB);

            if (oFile == null) {
                fileInfo.setFilePath(fileInfo.getPhysicalFilePath());
                oDBHandler.nUpdateDeletedFile(fileInfo, Enumeration.FileFlags.Deleted, DataBaseHandler.TableType.UPLOADEDFILES, true);
                UpdateUiUponDelete();
            }
        }

    }

    // marks an exported record as deleted and refreshes the list
    @Subscribe
    public void deleteDataExported(EventDeleteDataExported event) {
        String idData = event.getRecordId();
        String fileType = event.getRecordType();
        long millis = event.getMillis();
        String callsType = event.getCallsType();

        // Normalised through getTimestamp before it is stored on the BackupItem used to update the
        // counts.
        millis = oUtility.getTimestamp(millis);

        if (!GSUtilities.isNullOrEmpty(idData)) {
            // The list is rebuilt only when both the deleted-record insert and the count update
            // report success.
            boolean isInserted = mDataBaseHandler.vInsertItemDeleted(idData, fileType);
            if (isInserted) {
                //refresh backup operation item
                BackupItem item = new BackupItem();
                item.setFileType(fileType);
                item.setTimestamp(String.valueOf(millis));
                boolean isUpdated = mDataBaseHandler.updateCountBackItem(item,callsType);

                if (isUpdated) {
                    //re-query
                    requeryCursor();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Static nested class, so its only link to the fragment is detailsFrag, which each callback
     * checks for null before use. State it shares with its worker threads: backupOperation,
     * typeCount and mIsThereOtherFiles.
     */
    private static class DataFilesLoader {
        private G9Utility oUtility;
        private G9SharedPreferences oSharedPreferences;
        private HashMap<G9Utility.CacheDir, String> mCachePathDir;
        BackupOperation backupOperation;
        TimelineDetailsFrag detailsFrag;
        /**
         * Bound to the thread that constructs the loader; worker threads post their results here.
         */
        Handler handler = new Handler();
        Context context;

        public DataFilesLoader(Context context, DataBaseHandler oDBHandler) {
            this.context = context;
            this.oUtility = new G9Utility(context);
            restoreCacheFiles = new RestoreCacheFiles(context);
            oSharedPreferences = G9SharedPreferences.getInstance(context);
            mCachePathDir = oUtility.vCreateCasheDirectory();
            this.oDBHandler = oDBHandler;
        }

        private DataBaseHandler oDBHandler;
        private CustomAsyncTask oLoadDataTask;
        /**
         * Number of exported-data loads (messages, contacts, call logs) still outstanding. While
         * it is above zero, other files are held back by setting mIsThereOtherFiles.
         */
        int typeCount = 0;
        boolean mIsThereOtherFiles = false;
        RestoreCacheFiles restoreCacheFiles;

        public void setTarget(TimelineDetailsFrag target) {
            detailsFrag = target;
        }

        /**
         * Tests only that a target fragment is set, not the activity's state.
         */
        private boolean activityExists() {
            return detailsFrag != null;
        }

        private void showProgress(boolean show) {
            if (activityExists())
                ((TimelineDetailsContainerActivity) context).setSupportProgressBarIndeterminateVisibility(show);
        }

        /**
         * Example: messages and contacts present raise the count to 2, and updateTypeCount(0)
         * leaves it there. Each posted result subtracts 1, and at 0 any deferred other files are
         * filled, the progress spinner is hidden and the saved scroll position is restored. With
         * nothing pending, the final updateTypeCount(0) does all of this at once.
         */
        private void updateTypeCount(int update) {
            typeCount += update;
            if (typeCount > 0) {
                showProgress(true);
            } else {
                // if other files have not been loaded but there is a other files after the 2 historical(Messages and callLogs) rendered
                if (mIsThereOtherFiles)
                    fillOtherFilesGrid();
                showProgress(false);

                // restore the scroll state saved on stop
                if(detailsFrag != null && (detailsFrag.mIndex != 0 || detailsFrag.mTop != 0)) {
                    detailsFrag.mGridview.setSelectionFromTop(detailsFrag.mIndex, detailsFrag.mTop);
                    detailsFrag.mIndex = 0;
                    detailsFrag.mTop = 0;
                }
            }
        }

        /**
         * Cancels any earlier task first, so only the latest request can fill the list. The -99
         * argument is passed unchanged to getOperationItems.
         */
        public void loadDataFiles(final long millis, final Boolean bLoadExportedData, final boolean mShowOnlyCamera, final String deviceID) {
            if(oLoadDataTask!=null)
                this.oLoadDataTask.cancel();

            oLoadDataTask = new CustomAsyncTask() {

                @Override
                protected void onPreExecute() {
                    showProgress(true);
                }

                @Override
                protected void doInBackground() {
                    // Uses the loader's handler on the database named by "CurrentDB" for this
                    // background query.
                    backupOperation = oDBHandler.getOperationItems(millis, -99, mShowOnlyCamera, deviceID);
                    // Hands the result to the fragment from the background thread, before any fill
                    // method reads mBackupOperation.
                    if (detailsFrag != null)
                        detailsFrag.setBackupOperation(backupOperation);

                    // Music and other-file counts are recomputed from the list sizes, which the
                    // fill checks below depend on.
                    if (!isCanceled()) {
                        backupOperation.musicCount = backupOperation.music.size();
                        backupOperation.otherFilesCount = backupOperation.otherFiles.size();
                    }
                }

                @Override
                protected void onPostExecute() {
                    if (!isCanceled()) {
                        showProgress(false);

                        // Photos, videos and music go straight into the adapter; the exported
                        // types below load on their own threads.
                        if (backupOperation.photosCount > 0 && detailsFrag != null)
                            detailsFrag.fillPhotosGrid(backupOperation.photos);
                        if (backupOperation.videosCount > 0 && detailsFrag != null)
                            detailsFrag.fillVideosGrid(backupOperation.videos);
                        if (backupOperation.musicCount > 0 && detailsFrag != null)
                            detailsFrag.fillMusicGrid(backupOperation.music);
                        if (detailsFrag != null) {
                        }

                        if (bLoadExportedData) {
                            if (backupOperation.messagesCount > 0) {
                                // Each exported type counts as pending only after its thread is
                                // started; the thread's posted callback subtracts it again.
                                loadMessages(millis);
                                updateTypeCount(1);
                            }
                            if (backupOperation.contactsCount > 0) {
                                loadContacts();
                                updateTypeCount(1);
                            }
                            if (backupOperation.callLogsCount > 0) {
                                loadCallLogs(millis);
                                updateTypeCount(1);
                            }
                            // Other files are filled now only if no exported load is pending;
                            // otherwise updateTypeCount fills them when the count reaches zero.
                            if (backupOperation.otherFilesCount > 0) {
                                if (typeCount > 0)
                                    mIsThereOtherFiles = true;
                                else
                                    fillOtherFilesGrid();
                            }
                            // Applies the final state at once when no exported load was started.
                            updateTypeCount(0);
                        }
                    }
                }
            };

            oLoadDataTask.start();
        }

        private void fillOtherFilesGrid() {
            if (detailsFrag != null)
                detailsFrag.fillOtherFilesGrid(backupOperation.otherFiles);
        }

        private void loadContacts() {
            // Reads the cached contacts file named after the backup's contacts path, leaving out
            // the ids returned by getListItemsDeleted("3"). A missing file is restored first. If
            // the restore fails, an empty list is still posted, so typeCount still goes down.
            Thread contactsThread = new Thread() {
                public void run() {
                    List<ContactInfo> contacts = new ArrayList<ContactInfo>();
                    if (backupOperation.contactsCount != 0) {
                        String fileName = GSUtilities.getFileName(backupOperation.contactsFilePath);
                        String filePath = mCachePathDir.get(G9Utility.CacheDir.CONTATCT) + "/" + fileName;

                        List<String> listIdContacts = oDBHandler.getListItemsDeleted("3");

                        File file = new File(filePath);
                        if (file.exists()) {
                            contacts = TimeLineReader.readContacts(filePath, listIdContacts);
                        } else {
                            boolean isRestored = restoreCacheFiles.restoreDataExported(filePath, fileName);
                            if (isRestored) {
                                contacts = TimeLineReader.readContacts(filePath, listIdContacts);
                            }
                        }
                        final List<ContactInfo> contactsHolder = contacts;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (detailsFrag != null)
                                    detailsFrag.fillContactsGrid(contactsHolder);
                                updateTypeCount(-1);
                            }
                        });

                    }
                }
            };

            contactsThread.start();
        }

        private void loadCallLogs(final long millis) {
            // Reads the call log file, drops entries recorded as deleted, and posts the result so
            // the fill and the count decrement run on the handler's thread.
            new Thread() {
                @Override
                public void run() {
                    if (backupOperation.callLogsCount != 0) {
                        final List<UserMessage> callLogsHolder = loadSmsCallLog(CursorToMessage.DataType.CALLLOG, millis);
                        final List<UserMessage> list = filterListCallsSms(CursorToMessage.DataType.CALLLOG, callLogsHolder);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (detailsFrag != null)
                                    detailsFrag.fillCallLogsGrid(list);
                                updateTypeCount(-1);
                            }
                        });
                    }
                }
            }.start();
        }

        private void loadMessages(final long millis) {
            // Same flow as loadCallLogs, using the SMS data type and the messages count.
            new Thread() {
                @Override
                public void run() {
                    if (backupOperation.messagesCount != 0) {
                        final List<UserMessage> messagesHolder = loadSmsCallLog(CursorToMessage.DataType.SMS, millis);
                        final List<UserMessage> list = filterListCallsSms(CursorToMessage.DataType.SMS, messagesHolder);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (detailsFrag != null)
                                    detailsFrag.fillMessagesGrid(list);
                                updateTypeCount(-1);
                            }
                        });
                    }
                }
            }.start();
        }

        /**
         * Works on a copy, so removing items never disturbs the loop. Type code "4" is used for
         * call logs and "2" for SMS, with one database lookup per item. remove(Object) drops the
         * first element equal to the item.
         */
        private List<UserMessage> filterListCallsSms(CursorToMessage.DataType type, List<UserMessage> list) {
            String fileType = "";
            switch (type) {
                case CALLLOG:
                    fileType = "4";
                    break;
                case SMS:
                    fileType = "2";
                    break;
            }

            List<UserMessage> itemsDeleted = new ArrayList<UserMessage>(list);
            for (UserMessage item : list) {
                boolean isFileExist = oDBHandler.isFileExistInDeleteTable(item.getID(), fileType);
                if (isFileExist)
                    itemsDeleted.remove(item);
            }
            return itemsDeleted;
        }

        /**
         * Takes the file name from the first stored path for the type, so an empty path list would
         * throw here. Sources are tried in order: the cached file, then a restore, then a file
         * generated from the table for millis. An empty file name goes straight to generation.
         */
        private List<UserMessage> loadSmsCallLog(CursorToMessage.DataType type, long millis) {
            String filePath = "";
            String fileName = "";
            SmsCallLogsGenerator mSmsCallLogsGenerator = new SmsCallLogsGenerator(context);
            mSmsCallLogsGenerator.setDataType(type);
            mSmsCallLogsGenerator.initializeComponents();

            List<UserMessage> list = new ArrayList<UserMessage>();
            if (type == CursorToMessage.DataType.SMS) {
                fileName = GSUtilities.getFileName(backupOperation.messagesFilePath.get(0));
                filePath = mCachePathDir.get(G9Utility.CacheDir.SMS) + "/" + fileName;
            } else if (type == CursorToMessage.DataType.CALLLOG) {
                fileName = GSUtilities.getFileName(backupOperation.callLogsFilePath.get(0));
                filePath = mCachePathDir.get(G9Utility.CacheDir.CALLLOG) + "/" + fileName;
            }
            if (TextUtils.isEmpty(fileName)) {
                filePath = mSmsCallLogsGenerator.generateFileFromTable(millis);
            }

            File file = new File(filePath);
            if (file.exists()) {
                list = TimeLineReader.readMessages(context, filePath);
            } else {
                boolean isRestored = restoreCacheFiles.restoreDataExported(filePath, fileName);
                if (isRestored) {
                    list = TimeLineReader.readMessages(context, filePath);
                } else {
                    filePath = mSmsCallLogsGenerator.generateFileFromTable(millis);
                    list = TimeLineReader.readMessages(context, filePath);
                }
            }
            return list;
        }
    }
}
