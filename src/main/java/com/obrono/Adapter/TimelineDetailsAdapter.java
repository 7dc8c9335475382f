/*
 * Builds a pinned-section timeline list in which each data category (photos, videos, music,
 * messages, call logs, contacts, other files) is added by its setter as one header row followed by
 * content rows. Photos and videos are packed several to a grid row. Parallel header lists record
 * each section's category, item total and list position, and they drive both header rendering and
 * section lookup. Selections are kept in the adapter's own lists, mirrored into the container
 * activity's lists, and reported to the listener as a combined total. Video and music taps play a
 * local copy, cancel a running download, or queue a download job in application-wide maps that
 * binding reads to pick icons.
 */
package com.obrono.Adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsToast;
import com.obrono.Entity.ApplicationImages;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import com.obrono.Entity.UserMessage;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.customview.GifView;
import com.obrono.gcloudbackup.R;
import com.obrono.gcloudbackup.TimelineDetailsContainerActivity;
import com.obrono.gcloudbackup.TimelineDetailsFrag;
import com.obrono.timeline.BusProvider;
import com.obrono.timeline.DownloadMusicJob;
import com.obrono.timeline.DownloadVideoJob;
import com.obrono.timeline.IntentUtils;
import com.obrono.timeline.LoadThumbEvent;
import com.obrono.timeline.OnImageSelectedListener;
import com.obrono.timeline.RestoreCacheFiles;
import com.obrono.timeline.TimelineDetailsItem;
import com.obrono.timeline.TimelineUtility;
import com.hb.views.PinnedSectionListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.passsy.holocircularprogressbar.HoloCircularProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import vcard.io.ContactInfo;

/**
 * Every list row is a TimelineDetailsItem. Header rows have isHeader set. Content rows carry a
 * category type and a row index local to their section, and getView resolves that index against
 * the matching data list. The adapter is also the list's item click and long-click listener, the
 * long-click listener for photo cells, and the checked-change listener for every highlight
 * checkbox.
 */
public class TimelineDetailsAdapter extends ArrayAdapter<TimelineDetailsItem> implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener, SectionIndexer,
        PinnedSectionListView.PinnedSectionListAdapter {
    /**
     * Category codes are stored in TimelineDetailsItem.type and in headersDataTypes, and getView
     * switches on them. They are separate from the two recycling view types returned by
     * getItemViewType, where headers report TYPE_HEADER (0) and every content row reports 1.
     */
    public static final int TYPE_CALL_LOG = 3;
    public static final int TYPE_CONTACT = 4;
    public static final int TYPE_FILE = 5;
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_MESSAGE = 2;
    public static final int TYPE_MUSIC = 6;
    public static final int TYPE_PHOTO = 7;
    public static final int TYPE_VIDEO = 1;
    /**
     * Created with the adapter, so it posts to the looper of the thread that built it. addItems
     * uses it to run the delayed scroll back on that thread, and video binding passes it to the
     * thumbnail loader.
     */
    Handler mHandler = new Handler();
    TimelineDetailsFrag mDetailsFragment;
    private TimelineDetailsContainerActivity mDetailsActivity;
    RestoreCacheFiles mRestoreCacheFiles;
    ApplicationImages mApplicationImages;
    List<ContactInfo> mContacts;
    List<FileInfo> mPhotos;
    List<UserMessage> mMessages;
    List<UserMessage> mCallLogs;
    List<G9File> mOtherFiles;
    List<FileInfo> mMusic;
    /**
     * Held while addItems appends a header, its rows and the matching header-list entries, so
     * those steps run as one unit for any callers that lock the same object.
     */
    Object oLockObject = new Object();
    /**
     * Header total for contacts. It is taken from the sizeTotal argument of setContacts rather
     * than from the list size, so it may differ from the number of contact rows shown.
     */
    int mContactsCount = 0;
    /**
     * Item counts for photos and videos, kept apart from row counts because one grid row holds
     * several items. getView compares slot indexes against them to hide cells past the end of the
     * list.
     */
    int mPhotosCount = 0;
    int mVideosCount = 0;
    private List<FileInfo> mVideos;
    /**
     * Number of sections added so far. It is also the insertion index into the three header lists,
     * and a value above zero tells addItems that the new section is not the first one.
     */
    int detailsTypesCount = 0;
    G9Utility mUtility;
    /**
     * Sum of selected photos, videos and music in this adapter. It is recomputed after each toggle
     * and passed to the selection listener.
     */
    private int mTotalSelectedViewsCounter = 0;
    DataBaseHandler oDBHandler;
    private ImageLoader mImageLoader;
    /**
     * Category whose section should be scrolled to when it is added. The value -1 matches no
     * category constant, so no scroll happens until setSelectedType is called.
     */
    private int mSelectedType = -1;
    /**
     * Number of items shown in one grid row; video rows use the same count.
     */
    int mPhotosRawChildrenCount = 4;
    /**
     * Parallel lists indexed by section number, in the order addItems was called: the list
     * position of each section's header row, its category code and its item total. For example, 10
     * photos and then 2 music files on a phone give positions [0, 4], types [7, 6] and totals [10,
     * 2].
     */
    public List<Integer> headersPositions = new ArrayList<Integer>();
    public List<Integer> headersDataTypes = new ArrayList<Integer>();
    public List<Integer> headersCounters = new ArrayList<Integer>();
    /**
     * Selections made through this adapter. Binding treats an item as selected if it appears here
     * or in the activity's list of the same name. The setters swap in the activity's FileInfo
     * objects so that contains() matches across both lists.
     */
    public ArrayList<FileInfo> mSelectedVideoFiles = new ArrayList<FileInfo>();
    public ArrayList<FileInfo> mSelectedPhotoFiles = new ArrayList<FileInfo>();
    public ArrayList<FileInfo> mSelectedMusicFiles = new ArrayList<FileInfo>();
    /**
     * When true, binding shows selection overlays and hides pending-upload marks and highlight
     * checkboxes. Taps then toggle selection instead of opening or downloading.
     */
    public boolean mSelectionMode = false;
    private DisplayImageOptions mOptions;
    OnImageSelectedListener mOnImageSelectedListener;
    /**
     * Set from GSUtilities.IsPrimaryDevice in the constructor. Highlight checkboxes are enabled
     * only when it is true.
     */
    boolean isMainDevice = true;
    /**
     * Timeline time in milliseconds. It is passed to the message and detail dialogs and formatted
     * as a medium date when the image viewer opens.
     */
    long mMillis;

    /**
     * Both the fragment and the activity are needed. The fragment supplies the grid, the job
     * managers and the dialogs. The activity supplies the shared selection lists, the tablet flag
     * and the utilities. The database connection opened here is what onCheckedChanged uses to
     * persist highlight changes.
     */
    public TimelineDetailsAdapter(TimelineDetailsFrag detailsActivity, TimelineDetailsContainerActivity context,
            int resource, List<TimelineDetailsItem> objects, ImageLoader imageLoader, OnImageSelectedListener listener, long millis) {
        super(context, resource, objects);
        mDetailsActivity = context;
        mUtility = new G9Utility(mDetailsActivity);
        this.mImageLoader = imageLoader;
        this.mOptions = context.oUtility.getDefaultOptions();
        mOnImageSelectedListener = listener;
        mDetailsFragment = detailsActivity;
        mRestoreCacheFiles = new RestoreCacheFiles(mDetailsActivity);
        mApplicationImages = (ApplicationImages) mDetailsActivity.getApplicationContext();
        mMillis = millis;
        oDBHandler = new DataBaseHandler(mDetailsActivity);
        oDBHandler.vOpenDBConnection();
        // Tablets show eight items per grid row. Holder arrays are sized from this value, and the
        // layout's fifth to eighth cells are looked up only when the tablet flag is set, so the
        // two stay in step.
        if (mDetailsActivity.bIsTablet)
            mPhotosRawChildrenCount = 8;
        isMainDevice = GSUtilities.IsPrimaryDevice(context);
    }

    /**
     * Only flips the flag. Rows already on screen keep their current overlays until they are bound
     * again.
     */
    public void setSelectionMode(boolean set) {
        this.mSelectionMode = set;
    }

    /**
     * Call this before the matching setter so that addItems scrolls to that section. A section
     * added first never triggers the scroll.
     */
    public void setSelectedType(int type) {
        this.mSelectedType = type;
    }

    /**
     * Header positions go straight to getHeaderView. Any other row is bound by its category, using
     * item.position as the row index inside that category's data list. Every content row shares
     * one recycling view type, so a recycled view whose typeTag names another category is
     * discarded and a fresh one is inflated.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final TimelineDetailsItem item = getItem(position);
        View returnView = convertView;
        final int itemViewType = getItemViewType(position);
        if (itemViewType == TYPE_HEADER) {
            return getHeaderView(position, convertView, null);
        }
        int type = item.type;
        int localPosition = item.position;

        // Every view from getViewForType carries its category under typeTag. A mismatch, such as a
        // music row recycled into a photo position, forces a new inflate instead of a wrong holder
        // cast.
        if (returnView == null) {
            returnView = getViewForType(type);
        } else {
            int viewType = (Integer) returnView.getTag(R.string.typeTag);
            if (type != viewType) {
                returnView = getViewForType(type);
            }
        }

        // The separator is hidden under the row that addItems flagged as lastItem, so a section's
        // final row shows no divider before the next header.
        View wetView = returnView.findViewById(R.id.separator);
        if (wetView != null) {
            if (item.lastItem) {
                wetView.setVisibility(View.INVISIBLE);
            } else {
                wetView.setVisibility(View.VISIBLE);
            }
        }
        switch (type) {
            case TYPE_PHOTO:
                final ViewHolderPhoto holderPhoto = (ViewHolderPhoto) returnView.getTag(R.string.viewTag);
                // First photo index for this grid row. Row 2 with four cells per row starts at
                // photo 8 and fills slots 8 to 11. With 10 photos, slots 10 and 11 fall past
                // mPhotosCount and are bound as empty.
                int photoPosition = localPosition * mPhotosRawChildrenCount;

                for (int i = 0; i < mPhotosRawChildrenCount; i++) {
                    if (photoPosition < mPhotosCount) {
                        String path = mPhotos.get(photoPosition).getFilePath();
                        String thumbnailUrl = mPhotos.get(photoPosition).getThumbURL();
                        Integer overlayId = holderPhoto.imagesOverlays[i].getId();
                        thumbnailUrl = GSUtilities.getThumbFullUrl(thumbnailUrl, mPhotos.get(photoPosition));

                        // On a load failure of type IO_ERROR, the cell's FileInfo tag is read back
                        // from the view and a LoadThumbEvent is posted on the shared bus. A
                        // missing view, a missing tag or any other failure type posts nothing.
                        mImageLoader.displayImage(thumbnailUrl, holderPhoto.photos[i], mOptions, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                if (failReason.getType() == FailReason.FailType.IO_ERROR) {
                                    if (view != null) {
                                        FileInfo fileInfo = (FileInfo) view.getTag(R.string.fileInfo);
                                        if (fileInfo != null) {
                                            // request the thumbnail to be loaded again
                                            BusProvider.getInstance().post(new LoadThumbEvent(fileInfo));
                                        }
                                    }
                                }
                            }
                        });
                        // Tags read elsewhere: imageGeneralPosition gives openImage the index into
                        // mPhotos, and fileInfo is what selectImage toggles and selectAllData
                        // checks. imagePosition and imageOperationPosition record the cell slot
                        // and the list position.
                        holderPhoto.photos[i].setTag(photoPosition);
                        holderPhoto.photos[i].setVisibility(View.VISIBLE);
                        holderPhoto.photos[i].setTag(R.string.overlayId, overlayId);
                        holderPhoto.photos[i].setTag(R.string.mediaFilePath, path);
                        holderPhoto.photos[i].setTag(R.string.fileInfo, mPhotos.get(photoPosition));
                        holderPhoto.photos[i].setTag(R.string.imageOperationPosition, position);
                        holderPhoto.photos[i].setTag(R.string.imagePosition, i);
                        holderPhoto.photos[i].setTag(R.string.imageGeneralPosition, photoPosition);
                        // The pending-upload mark shows only for files flagged NotUploaded and
                        // only outside selection mode, where the selection overlay takes its
                        // place.
                        if (mPhotos.get(photoPosition).getFileFlags() == Enumeration.FileFlags.NotUploaded.ordinal() && !mSelectionMode) {
                            holderPhoto.pendingOverlays[i].setVisibility(View.VISIBLE);
                        } else {
                            holderPhoto.pendingOverlays[i].setVisibility(View.INVISIBLE);
                        }
                        holderPhoto.checkboxes[i].setEnabled(isMainDevice);
                        boolean bIsHighlited = mPhotos.get(photoPosition).getIsHighlited();
                        // The fileInfo tag is cleared before setChecked so that the resulting
                        // onCheckedChanged call finds no FileInfo and skips the database write.
                        // The tag is restored afterwards so that a real user tap is persisted.
                        holderPhoto.checkboxes[i].setTag(R.string.fileInfo, null);
                        // A highlighted file shows a checked box outside selection mode. In every
                        // other case the box is removed from the layout.
                        if (bIsHighlited && !mSelectionMode) {
                            holderPhoto.checkboxes[i].setVisibility(View.VISIBLE);
                            holderPhoto.checkboxes[i].setChecked(true);
                        } else {
                            holderPhoto.checkboxes[i].setVisibility(View.GONE);
                        }
                        holderPhoto.checkboxes[i].setTag(R.string.fileInfo, mPhotos.get(photoPosition));
                        // An item found in either the adapter's list or the activity's list gets
                        // the selected mark.
                        if (!mSelectedPhotoFiles.contains(mPhotos.get(photoPosition))
                                && !mDetailsActivity.mSelectedPhotoFiles.contains(mPhotos.get(photoPosition))) {
                            holderPhoto.imagesOverlays[i].setImageResource(R.drawable.check_unselected);
                        } else {
                            holderPhoto.imagesOverlays[i].setImageResource(R.drawable.check_selected);
                        }
                        // Overlays stay INVISIBLE rather than GONE, so cells keep their size when
                        // selection mode toggles.
                        if (mSelectionMode) {
                            holderPhoto.imagesOverlays[i].setVisibility(View.VISIBLE);
                        } else {
                            holderPhoto.imagesOverlays[i].setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // Slots past the last photo are made INVISIBLE so they keep their space
                        // and a partial last row stays aligned. Their overlay is reset to
                        // unselected so a recycled cell carries no leftover mark.
                        holderPhoto.photos[i].setVisibility(View.INVISIBLE);
                        holderPhoto.checkboxes[i].setVisibility(View.GONE);
                        holderPhoto.pendingOverlays[i].setVisibility(View.INVISIBLE);
                        holderPhoto.imagesOverlays[i].setImageResource(R.drawable.check_unselected);
                        holderPhoto.imagesOverlays[i].setVisibility(View.INVISIBLE);
                    }
                    photoPosition++;
                }
                break;
            case TYPE_VIDEO:
                final ViewHolderVideo holderVideo = (ViewHolderVideo) returnView.getTag(R.string.viewTag);
                // Same row arithmetic as photos: the row index times cells per row gives the first
                // video index, and slots past mVideosCount are hidden.
                int videoPosition = localPosition * mPhotosRawChildrenCount;

                for (int i = 0; i < mPhotosRawChildrenCount; i++) {
                    if (videoPosition < mVideosCount) {
                        String path = mVideos.get(videoPosition).getFilePath();
                        Integer overlayId = holderVideo.videosOverlays[i].getId();
                        // The GifView receives the loader and the FileInfo it draws from. The
                        // videoPath tag on the cell is the key the click handler looks up in the
                        // download-job map.
                        holderVideo.videos[i].setImageLoader(mImageLoader);
                        holderVideo.videos[i].setFileInfo(mVideos.get(videoPosition));
                        holderVideo.videos[i].setTag(videoPosition);
                        holderVideo.videos[i].setVisibility(View.VISIBLE);
                        holderVideo.videos[i].setTag(R.string.overlayId, overlayId);
                        holderVideo.videos[i].setTag(R.string.videoPath, path);
                        holderVideo.videoHolder[i].setTag(R.string.videoPath, path);
                        holderVideo.videos[i].setTag(R.string.imageOperationPosition, position);
                        holderVideo.videos[i].setTag(R.string.imagePosition, i);
                        holderVideo.videos[i].setTag(R.string.fileInfo, mVideos.get(videoPosition));
                        holderVideo.videos[i].setTag(R.string.imageGeneralPosition, videoPosition);

                        // A duration of exactly "00:00:00" hides the label. equals is called on
                        // the returned value, so getMediaDuration must not return null here.
                        String duration = mVideos.get(videoPosition).getMediaDuration();
                        if (duration.equals("00:00:00")) {
                            holderVideo.videoDuration[i].setVisibility(View.GONE);
                        } else {
                            holderVideo.videoDuration[i].setText(duration);
                            holderVideo.videoDuration[i].setVisibility(View.VISIBLE);
                        }
                        // The frame is chosen in priority order. NotUploaded files outside
                        // selection mode get the pending frame. A path with a registered download
                        // job gets the stop frame and an empty progress ring. An existing local
                        // video file gets the play frame. Anything else gets the download frame.
                        if (mVideos.get(videoPosition).getFileFlags() == Enumeration.FileFlags.NotUploaded.ordinal() && !mSelectionMode) {
                            mUtility.loadThumbFromResource(mHandler, holderVideo.videos[i], R.raw.video_frame_pending);
                        } else {
                            if (mApplicationImages.mDownloadingVideosJobs.containsKey(path)) {
                                holderVideo.videosProgress[i].setVisibility(View.VISIBLE);
                                holderVideo.videosProgress[i].setProgress(0f);
                                mUtility.loadThumbFromResource(mHandler, holderVideo.videos[i], R.raw.video_frame_stop);
                            } else {
                                String videoPath = TimelineUtility.getVideoFilePath(mDetailsActivity, path, true);
                                if (doesFileExist(videoPath)) {
                                    holderVideo.videosProgress[i].setVisibility(View.GONE);
                                    mUtility.loadThumbFromResource(mHandler, holderVideo.videos[i], R.raw.video_frame_play);
                                } else {
                                    holderVideo.videosProgress[i].setProgress(0f);
                                    holderVideo.videosProgress[i].setVisibility(View.GONE);
                                    mUtility.loadThumbFromResource(mHandler, holderVideo.videos[i], R.raw.video_frame_download);
                                }
                            }
                        }

                        if (mSelectedVideoFiles.contains(mVideos.get(videoPosition))
                                || mDetailsActivity.mSelectedVideoFiles.contains(mVideos.get(videoPosition))) {
                            holderVideo.videosOverlays[i].setImageResource(R.drawable.check_selected);
                        } else {
                            holderVideo.videosOverlays[i].setImageResource(R.drawable.check_unselected);
                        }

                        holderVideo.checkboxes[i].setEnabled(isMainDevice);
                        holderVideo.checkboxes[i].setTag(R.string.fileInfo, null);
                        boolean bIsHighlited = mVideos.get(videoPosition).getIsHighlited();
                        if (bIsHighlited && !mSelectionMode) {
                            holderVideo.checkboxes[i].setVisibility(View.VISIBLE);
                            holderVideo.checkboxes[i].setChecked(true);
                            mVideos.get(videoPosition).setIsHighlited(true);
                        } else {
                            holderVideo.checkboxes[i].setVisibility(View.GONE);
                        }
                        holderVideo.checkboxes[i].setTag(R.string.fileInfo, mVideos.get(videoPosition));
                        if (mSelectionMode) {
                            holderVideo.videosOverlays[i].setVisibility(View.VISIBLE);
                        } else {
                            holderVideo.videosOverlays[i].setVisibility(View.INVISIBLE);
                        }
                        // Forces the GifView to redraw with the FileInfo and frame just set.
                        holderVideo.videos[i].invalidate();
                        holderVideo.videoHolder[i].setVisibility(View.VISIBLE);
                    } else {
                        // An empty slot hides its whole holder, so the duration, overlay and
                        // progress ring vanish together with the cell.
                        holderVideo.videoHolder[i].setVisibility(View.INVISIBLE);
                    }
                    videoPosition++;
                }
                break;
            case TYPE_MUSIC:
                final ViewHolderMusic holderMusic = (ViewHolderMusic) returnView.getTag(R.string.viewTag);
                // Music has one file per row, so the row index is the list index. The physical
                // path is the key into the application's music download-job map.
                final FileInfo musicFile = mMusic.get(localPosition);
                final String path = musicFile.getPhysicalFilePath();

                // The overlay appears only in selection mode. Unselected music uses its own
                // music-specific image rather than the grid one.
                if (mSelectionMode) {
                    holderMusic.overlayIcon.setVisibility(View.VISIBLE);
                } else {
                    holderMusic.overlayIcon.setVisibility(View.INVISIBLE);
                }
                if (mSelectedMusicFiles.contains(mMusic.get(localPosition))
                        || mDetailsActivity.mSelectedMusicFiles.contains(mMusic.get(localPosition))) {
                    holderMusic.overlayIcon.setImageResource(R.drawable.check_selected);
                } else {
                    holderMusic.overlayIcon.setImageResource(R.drawable.check_music_unselected);
                }
                holderMusic.fileName.setText(musicFile.getFileName());
                holderMusic.icon.setTag(R.string.musicFilePath, path);
                // The row's root view carries the FileInfo, so onItemClick and onItemLongClick can
                // read it back from the clicked view.
                returnView.setTag(R.string.fileInfo, musicFile);
                // Durations of "-99" and "00:00:00" are shown as blank text.
                holderMusic.fileDuration.setText((musicFile.getMediaDuration().equals("-99")
                        || musicFile.getMediaDuration().equals("00:00:00")) ? ""
                        : musicFile.getMediaDuration());
                holderMusic.fileSize.setText("" + GSUtilities.sFormatSize(musicFile.getFileSize()));
                boolean isFilePendingUpload = musicFile.getFileFlags() == Enumeration.FileFlags.NotUploaded
                        .ordinal();
                if (isFilePendingUpload && !mSelectionMode) {
                    holderMusic.pendingIcon.setVisibility(View.VISIBLE);
                } else {
                    holderMusic.pendingIcon.setVisibility(View.INVISIBLE);
                }
                boolean bIsHighlited = musicFile.getIsHighlited();
                holderMusic.highlight.setEnabled(isMainDevice);
                // The same cleared-tag guard as on the photo checkboxes keeps setChecked below
                // from writing to the database.
                holderMusic.highlight.setTag(R.string.fileInfo, null);
                if (bIsHighlited && !mSelectionMode) {
                    holderMusic.highlight.setVisibility(View.VISIBLE);
                    holderMusic.highlight.setChecked(true);
                } else {
                    holderMusic.highlight.setVisibility(View.GONE);
                }
                holderMusic.highlight.setTag(R.string.fileInfo, musicFile);
                // Icon states in order: while a job is registered for the path, the stop icon with
                // an empty progress ring. Otherwise, the play icon if either the downloaded copy
                // from getMusicFile or the physical file exists. If neither exists, the download
                // icon.
                File musicFilePath = TimelineUtility.getMusicFile(musicFile);
                if (mApplicationImages.mDownloadingMusicJobs.containsKey(path)) {
                    holderMusic.circularProgressBar.setVisibility(View.VISIBLE);
                    holderMusic.icon.setImageResource(R.drawable.music_stop);
                    holderMusic.circularProgressBar.setProgress(0f);
                } else if (musicFilePath.exists()) { // music file is already exists locally
                    holderMusic.circularProgressBar.setVisibility(View.GONE);
                    holderMusic.icon.setImageResource(R.drawable.music_play);
                } else {
                    if (doesFileExist(musicFile.getPhysicalFilePath())) { // music file is already exists locally
                        holderMusic.circularProgressBar.setVisibility(View.GONE);
                        holderMusic.icon.setImageResource(R.drawable.music_play);
                    } else {
                        holderMusic.circularProgressBar.setProgress(0f);
                        holderMusic.circularProgressBar.setVisibility(View.GONE);
                        holderMusic.icon.setImageResource(R.drawable.music_download);
                    }
                }

                break;
            case TYPE_MESSAGE:
                final ViewHolderSms holderSms = (ViewHolderSms) returnView.getTag(R.string.viewTag);
                // Messages show only name and body. The long-press dialog in onItemLongClick reads
                // the same UserMessage by row index.
                final UserMessage sms = mMessages.get(localPosition);
                holderSms.name.setText(sms.getDISPLAYNAME());
                holderSms.sms.setText(sms.getBODY());
                break;
            case TYPE_CALL_LOG:
                final ViewHolderCallLog holderCallLog = (ViewHolderCallLog) returnView
                        .getTag(R.string.viewTag);
                final UserMessage callLog = mCallLogs.get(localPosition);
                // A call type of "1" maps to the incoming icon, "2" to the outgoing icon, and any
                // other non-null value to the missed icon. A null type skips the icon update.
                if (callLog.getTYPE() != null) {
                    if (callLog.getTYPE().equals("1")) {
                        holderCallLog.callType.setImageResource(R.drawable.contacts_incoming);
                    } else if (callLog.getTYPE().equals("2")) {
                        holderCallLog.callType.setImageResource(R.drawable.contacts_outgoing);
                    } else {
                        holderCallLog.callType.setImageResource(R.drawable.contacts_missed);
                    }
                }
                // A stored "-1" for the name or the number is displayed as the localized unknown
                // string.
                if (callLog.getDISPLAYNAME().equals("-1")) {
                    holderCallLog.name.setText(R.string.unknown);
                } else {
                    holderCallLog.name.setText(callLog.getDISPLAYNAME());
                }
                if (callLog.getADDRESS().equals("-1")) {
                    holderCallLog.number.setText(R.string.unknown);
                } else {
                    holderCallLog.number.setText(callLog.getADDRESS());
                }
                // Duration is stored as text seconds and parsed with Long.valueOf, which throws
                // NumberFormatException for non-numeric text. The activity's utility then formats
                // the seconds for display.
                Long totalSecs = Long.valueOf(callLog.getDURATION());
                String timeDuration = ((TimelineDetailsContainerActivity) mDetailsActivity).oUtility
                        .getConvertedTime(totalSecs);
                holderCallLog.duration.setText(timeDuration);
                // DATE holds epoch milliseconds. The "h:mm a" pattern renders a call at 14:05
                // local time as "2:05 PM".
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(Long.valueOf(callLog.getDATE()));
                String timeFormat = "h:mm a";
                String timeString = DateFormat.format(timeFormat, calendar.getTime()).toString();
                holderCallLog.time.setText(timeString);
                break;
            case TYPE_CONTACT:
                final ViewHolderContact holderContact = (ViewHolderContact) returnView
                        .getTag(R.string.viewTag);
                final ContactInfo contactInfo = mContacts.get(localPosition);
                String nameDisplay = contactInfo.displayName;
                // Names that are null, or the literal text "null" or "null null", are rebuilt from
                // the first and last names. If both are null the text stays empty and falls back
                // to email, then mobile, home and work phone. A last name X alone gives " X",
                // which is not empty, so no fallback runs.
                if (nameDisplay == null || nameDisplay.trim().equals("null null") || nameDisplay.trim().equals("null")) {
                    nameDisplay = "";
                    if (contactInfo.firstName != null) {
                        nameDisplay = contactInfo.firstName;
                    }
                    if (contactInfo.lastname != null) {
                        nameDisplay = nameDisplay + " " + contactInfo.lastname;
                    }
                    if (TextUtils.isEmpty(nameDisplay)) {
                        if (contactInfo.email != null) {
                            nameDisplay = contactInfo.email;
                        } else if (contactInfo.mobilePhone != null) {
                            nameDisplay = contactInfo.mobilePhone;
                        } else if (contactInfo.homePhone != null) {
                            nameDisplay = contactInfo.homePhone;
                        } else if (contactInfo.workPhone != null) {
                            nameDisplay = contactInfo.workPhone;
                        }
                    }
                }
                holderContact.name.setText(nameDisplay);
                // The home slot shows the home phone, or else the work phone. An empty result
                // hides the view entirely instead of leaving a blank line.
                if (!TextUtils.isEmpty(contactInfo.homePhone)) {
                    holderContact.homeNumber.setText(contactInfo.homePhone);
                    holderContact.homeNumber.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(contactInfo.workPhone)) {
                    holderContact.homeNumber.setText(contactInfo.workPhone);
                    holderContact.homeNumber.setVisibility(View.VISIBLE);
                } else {
                    holderContact.homeNumber.setVisibility(View.GONE);
                }

                // The mobile slot shows the mobile phone, else the home fax, else the work fax. It
                // is hidden when all three are empty.
                if (!TextUtils.isEmpty(contactInfo.mobilePhone)) {
                    holderContact.mobileNumber.setText(contactInfo.mobilePhone);
                    holderContact.mobileNumber.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(contactInfo.faxNumberHome)) {
                    holderContact.mobileNumber.setText(contactInfo.faxNumberHome);
                    holderContact.mobileNumber.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(contactInfo.faxNumberWork)) {
                    holderContact.mobileNumber.setText(contactInfo.faxNumberWork);
                    holderContact.mobileNumber.setVisibility(View.VISIBLE);
                } else {
                    holderContact.mobileNumber.setVisibility(View.GONE);
                }

                // Contact photo bytes are decoded into a Bitmap on every bind, on the thread
                // running getView.
                if (contactInfo.photo != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(contactInfo.photo, 0,
                            contactInfo.photo.length);
                    holderContact.contactImage.setVisibility(View.VISIBLE);
                    holderContact.contactImage.setImageBitmap(bitmap);
                } else {
                    holderContact.contactImage.setImageResource(R.drawable.details_contact_icon);
                }

                if (!TextUtils.isEmpty(contactInfo.email)) {
                    holderContact.email.setText(contactInfo.email);
                    holderContact.email.setVisibility(View.VISIBLE);
                } else {
                    holderContact.email.setVisibility(View.GONE);
                }

                break;
            case TYPE_FILE:
                final ViewHolderFile holderFile = (ViewHolderFile) returnView
                        .getTag(R.string.viewTag);
                final G9File file = mOtherFiles.get(localPosition);
                // Names are shown as stored unless the file type is one of the three listed below.
                String name = file.getName();
                // calendars, settings and bookmarks are shown by their extension
                if (file.getFileType() == Enumeration.FolderQueryType.Calendars.ordinal()
                        || file.getFileType() == Enumeration.FolderQueryType.Settings.ordinal()
                        || file.getFileType() == Enumeration.FolderQueryType.BookMark.ordinal()) {
                    name = GSUtilities.sGetFileExtension(name);
                }
                holderFile.fileName.setText(name);
                break;
        }
        return returnView;
    }

    /**
     * Each setter takes data only while its list is null or empty, so a later call with new data
     * is ignored. The list is kept by reference, and addItems appends its section with one row per
     * call log.
     */
    public void setCallLogs(List<UserMessage> callLogs) {
        if (mCallLogs == null || mCallLogs != null && mCallLogs.size() <= 0) {
            mCallLogs = callLogs;
            int size = callLogs.size();
            addItems(size, TYPE_CALL_LOG, size);
        }
    }

    /**
     * One row per message. The same null-or-empty guard applies, so messages can be set only once
     * with data.
     */
    public void setMessages(List<UserMessage> messages) {
        if (mMessages == null || mMessages != null && mMessages.size() <= 0) {
            mMessages = messages;
            int size = messages.size();
            addItems(size, TYPE_MESSAGE, size);
        }
    }

    /**
     * Before the list is stored, any photo whose path appears in the activity's selected-id list
     * is replaced in place by the activity's FileInfo at the same index in mSelectedPhotoFiles,
     * and that object is added to this adapter's selection. Binding and toggling then compare the
     * same objects. The caller's list is modified.
     */
    public void setPhotos(List<FileInfo> photos) {
        if (mPhotos == null || mPhotos != null && mPhotos.size() <= 0) {
            for (int i = 0; i < photos.size(); i++) {
                if (mDetailsActivity.mSelectedPhotoIds.contains(photos.get(i).getFilePath())) {
                    int location = mDetailsActivity.mSelectedPhotoIds.indexOf(photos.get(i).getFilePath());
                    FileInfo newPhoto = mDetailsActivity.mSelectedPhotoFiles.get(location);
                    photos.remove(i);
                    photos.add(i, newPhoto);
                    mSelectedPhotoFiles.add(newPhoto);
                }
            }
            mPhotos = photos;
            int size = photos.size();
            mPhotosCount = size;
            // Rows are size divided by cells, plus one for a partial row or when there are fewer
            // items than cells. On a phone, 10 photos give 2 + 1 = 3 rows, 8 photos give 2 rows,
            // and 0 photos give 0 + 1 = 1 row, whose slots all bind as hidden. The header shows
            // the photo count, not the row count.
            int rowsSize = size / mPhotosRawChildrenCount;
            if (size % mPhotosRawChildrenCount != 0 || size < mPhotosRawChildrenCount)
                rowsSize += 1;
            addItems(rowsSize, TYPE_PHOTO, size);
        }
    }

    /**
     * Same id-based swap and row arithmetic as setPhotos, applied to the activity's selected video
     * ids and files.
     */
    public void setVideos(List<FileInfo> videos) {
        if (mVideos == null || mVideos != null && mVideos.size() <= 0) {
            for (int i = 0; i < videos.size(); i++) {
                if (mDetailsActivity.mSelectedVideoIds.contains(videos.get(i).getFilePath())) {
                    int location = mDetailsActivity.mSelectedVideoIds.indexOf(videos.get(i).getFilePath());
                    FileInfo newVideo = mDetailsActivity.mSelectedVideoFiles.get(location);
                    videos.remove(i);
                    videos.add(i, newVideo);
                    mSelectedVideoFiles.add(newVideo);
                }
            }
            mVideos = videos;
            int size = videos.size();
            mVideosCount = size;
            int rowsSize = size / mPhotosRawChildrenCount;
            if (size % mPhotosRawChildrenCount != 0 || size < mPhotosRawChildrenCount)
                rowsSize += 1;
            addItems(rowsSize, TYPE_VIDEO, size);
        }
    }

    /**
     * sizeTotal feeds the header counter, while the list size sets the number of rows.
     */
    public void setContacts(List<ContactInfo> contacts, int sizeTotal) {
        if (mContacts == null || mContacts != null && mContacts.size() <= 0) {
            mContactsCount = sizeTotal;
            mContacts = contacts;
            int size = contacts.size();
            addItems(size, TYPE_CONTACT, size);
        }
    }

    /**
     * One row per file, under the same one-time guard as the other setters.
     */
    public void setOtherFiles(List<G9File> otherFiles) {
        if (mOtherFiles == null || mOtherFiles != null && mOtherFiles.size() <= 0) {
            mOtherFiles = otherFiles;
            int size = otherFiles.size();
            addItems(size, TYPE_FILE, size);
        }
    }

    /**
     * Same swap of activity-selected FileInfo objects as setPhotos, matched on the activity's
     * selected music ids. Music gets one row per file.
     */
    public void setMusicFiles(List<FileInfo> music) {
        if (mMusic == null || mMusic != null && mMusic.size() <= 0) {
            for (int i = 0; i < music.size(); i++) {
                if (mDetailsActivity.mSelectedMusicIds.contains(music.get(i).getFilePath())) {
                    int location = mDetailsActivity.mSelectedMusicIds.indexOf(music.get(i).getFilePath());
                    FileInfo newVideo = mDetailsActivity.mSelectedMusicFiles.get(location);
                    music.remove(i);
                    music.add(i, newVideo);
                    mSelectedMusicFiles.add(newVideo);
                }
            }
            mMusic = music;
            int size = music.size();
            addItems(size, TYPE_MUSIC, size);
        }
    }

    /**
     * Appends a header item whose position is the current item count, then rowsCount content items
     * with local indexes 0 to rowsCount - 1, flagging the last one as lastItem. ArrayAdapter.add
     * notifies observers on each call unless notifyOnChange has been turned off.
     */
    private void addItems(int rowsCount, int type, int totalCount) {
        final int scrollPosition;
        synchronized (oLockObject) {
            // Read inside the lock, so the header position matches where add places it. With 4
            // items already present, the header becomes item 4 and its rows start at 5.
            final int headerPosition = getCount();
            TimelineDetailsItem header = new TimelineDetailsItem(headerPosition, TYPE_HEADER);
            header.isHeader = true;
            add(header);
            for (int i = 0; i < rowsCount; i++) {
                if (i == rowsCount - 1) {
                    add(new TimelineDetailsItem(i, type, true));
                } else {
                    add(new TimelineDetailsItem(i, type));
                }
            }
            // These lists are changed only here, and detailsTypesCount equals their current size,
            // so each insert appends and section i belongs to the i-th addItems call.
            headersDataTypes.add(detailsTypesCount, type);
            headersCounters.add(detailsTypesCount, totalCount);
            headersPositions.add(detailsTypesCount, headerPosition);
            // Scrolls to the new section when it is the selected category and not the first
            // section. A new thread waits 300 ms and then posts setSelection through mHandler, so
            // the grid is changed on the handler's thread rather than on the new one.
            if (type == mSelectedType && detailsTypesCount > 0) {
                int position = headerPosition;
                scrollPosition = position;
                if (scrollPosition > 0) {
                    Thread thread = new Thread() {

                        @Override
                        public void run() {
                            try {
                                Thread.sleep(300);

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mDetailsFragment.mGridview.setSelection(scrollPosition);
                                }
                            });
                        }

                    };
                    thread.start();
                }
            }

            detailsTypesCount++;
        }
        // The first addItems call for an activity shows the tutorial showcase. The flag lives on
        // the activity, so later sections, and later adapters for the same activity, skip it.
        if (!mDetailsActivity.tutorialIsSown) {
            mDetailsActivity.tutorialIsSown = true;
            mDetailsFragment.showCaseView();
        }
    }

    /**
     * Inflates the layout for one category with no parent and builds its holder. It stores the
     * category under typeTag and the holder under viewTag, and getView, selectAllData and the
     * share-select methods read both tags back. An unknown type returns null.
     */
    private View getViewForType(int type) {
        View view = null;
        switch (type) {
            case TYPE_PHOTO:
                view = LayoutInflater.from(mDetailsActivity).inflate(R.layout.list_item_photo_grid,
                        null);
                ViewHolderPhoto holderPhoto = new ViewHolderPhoto();
                // Holder arrays have one entry per grid cell. Cells 1 to 4 exist in every layout,
                // and cells 5 to 8 are looked up only on tablets, matching the row size of 8 set
                // in the constructor.
                holderPhoto.photos = new ImageView[mPhotosRawChildrenCount];
                holderPhoto.imagesOverlays = new ImageView[mPhotosRawChildrenCount];
                holderPhoto.pendingOverlays = new ImageView[mPhotosRawChildrenCount];
                holderPhoto.checkboxes = new CheckBox[mPhotosRawChildrenCount];
                holderPhoto.photos[0] = (ImageView) view.findViewById(R.id.photo1);
                holderPhoto.photos[1] = (ImageView) view.findViewById(R.id.photo2);
                holderPhoto.photos[2] = (ImageView) view.findViewById(R.id.photo3);
                holderPhoto.photos[3] = (ImageView) view.findViewById(R.id.photo4);
                holderPhoto.imagesOverlays[0] = (ImageView) view.findViewById(R.id.imageOverlay1);
                holderPhoto.imagesOverlays[1] = (ImageView) view.findViewById(R.id.imageOverlay2);
                holderPhoto.imagesOverlays[2] = (ImageView) view.findViewById(R.id.imageOverlay3);
                holderPhoto.imagesOverlays[3] = (ImageView) view.findViewById(R.id.imageOverlay4);
                holderPhoto.pendingOverlays[0] = (ImageView) view.findViewById(R.id.pendingOverlay1);
                holderPhoto.pendingOverlays[1] = (ImageView) view.findViewById(R.id.pendingOverlay2);
                holderPhoto.pendingOverlays[2] = (ImageView) view.findViewById(R.id.pendingOverlay3);
                holderPhoto.pendingOverlays[3] = (ImageView) view.findViewById(R.id.pendingOverlay4);
                holderPhoto.checkboxes[0] = (CheckBox) view.findViewById(R.id.highlightPhoto1);
                holderPhoto.checkboxes[1] = (CheckBox) view.findViewById(R.id.highlightPhoto2);
                holderPhoto.checkboxes[2] = (CheckBox) view.findViewById(R.id.highlightPhoto3);
                holderPhoto.checkboxes[3] = (CheckBox) view.findViewById(R.id.highlightPhoto4);
                if (mDetailsActivity.bIsTablet) {
                    holderPhoto.photos[4] = (ImageView) view.findViewById(R.id.photo5);
                    holderPhoto.photos[5] = (ImageView) view.findViewById(R.id.photo6);
                    holderPhoto.photos[6] = (ImageView) view.findViewById(R.id.photo7);
                    holderPhoto.photos[7] = (ImageView) view.findViewById(R.id.photo8);
                    holderPhoto.imagesOverlays[4] = (ImageView) view.findViewById(R.id.imageOverlay5);
                    holderPhoto.imagesOverlays[5] = (ImageView) view.findViewById(R.id.imageOverlay6);
                    holderPhoto.imagesOverlays[6] = (ImageView) view.findViewById(R.id.imageOverlay7);
                    holderPhoto.imagesOverlays[7] = (ImageView) view.findViewById(R.id.imageOverlay8);
                    holderPhoto.pendingOverlays[4] = (ImageView) view.findViewById(R.id.pendingOverlay5);
                    holderPhoto.pendingOverlays[5] = (ImageView) view.findViewById(R.id.pendingOverlay6);
                    holderPhoto.pendingOverlays[6] = (ImageView) view.findViewById(R.id.pendingOverlay7);
                    holderPhoto.pendingOverlays[7] = (ImageView) view.findViewById(R.id.pendingOverlay8);
                    holderPhoto.checkboxes[4] = (CheckBox) view.findViewById(R.id.highlightPhoto5);
                    holderPhoto.checkboxes[5] = (CheckBox) view.findViewById(R.id.highlightPhoto6);
                    holderPhoto.checkboxes[6] = (CheckBox) view.findViewById(R.id.highlightPhoto7);
                    holderPhoto.checkboxes[7] = (CheckBox) view.findViewById(R.id.highlightPhoto8);
                }
                // A long press on a photo cell goes to this adapter's onLongClick, which calls
                // selectImage. A tap goes to imageClickListener, and highlight changes go to
                // onCheckedChanged.
                for (int i = 0; i < holderPhoto.photos.length; i++) {
                    holderPhoto.photos[i].setOnLongClickListener(this);
                    holderPhoto.photos[i].setOnClickListener(imageClickListener);
                    holderPhoto.checkboxes[i].setOnCheckedChangeListener(this);
                }
                view.setTag(R.string.typeTag, TYPE_PHOTO);
                view.setTag(R.string.viewTag, holderPhoto);
                break;
            case TYPE_VIDEO:
                view = LayoutInflater.from(mDetailsActivity).inflate(R.layout.list_item_video_grid,
                        null);
                ViewHolderVideo holderVideo = new ViewHolderVideo();
                holderVideo.videos = new GifView[mPhotosRawChildrenCount];
                holderVideo.videosOverlays = new ImageView[mPhotosRawChildrenCount];
                holderVideo.videosProgress = new HoloCircularProgressBar[mPhotosRawChildrenCount];
                holderVideo.videoDuration = new TextView[mPhotosRawChildrenCount];
                holderVideo.videoHolder = new LinearLayout[mPhotosRawChildrenCount];
                holderVideo.checkboxes = new CheckBox[mPhotosRawChildrenCount];
                holderVideo.videos[0] = (GifView) view.findViewById(R.id.video1);
                holderVideo.videos[1] = (GifView) view.findViewById(R.id.video2);
                holderVideo.videos[2] = (GifView) view.findViewById(R.id.video3);
                holderVideo.videos[3] = (GifView) view.findViewById(R.id.video4);
                holderVideo.videosOverlays[0] = (ImageView) view.findViewById(R.id.videoOverlay1);
                holderVideo.videosOverlays[1] = (ImageView) view.findViewById(R.id.videoOverlay2);
                holderVideo.videosOverlays[2] = (ImageView) view.findViewById(R.id.videoOverlay3);
                holderVideo.videosOverlays[3] = (ImageView) view.findViewById(R.id.videoOverlay4);
                holderVideo.videosProgress[0] = (HoloCircularProgressBar) view
                        .findViewById(R.id.videoProgress1);
                holderVideo.videosProgress[1] = (HoloCircularProgressBar) view
                        .findViewById(R.id.videoProgress2);
                holderVideo.videosProgress[2] = (HoloCircularProgressBar) view
                        .findViewById(R.id.videoProgress3);
                holderVideo.videosProgress[3] = (HoloCircularProgressBar) view
                        .findViewById(R.id.videoProgress4);
                holderVideo.videoDuration[0] = (TextView) view.findViewById(R.id.videoDuration1);
                holderVideo.videoDuration[1] = (TextView) view.findViewById(R.id.videoDuration2);
                holderVideo.videoDuration[2] = (TextView) view.findViewById(R.id.videoDuration3);
                holderVideo.videoDuration[3] = (TextView) view.findViewById(R.id.videoDuration4);
                holderVideo.videoHolder[0] = (LinearLayout) view.findViewById(R.id.videoHolder1);
                holderVideo.videoHolder[1] = (LinearLayout) view.findViewById(R.id.videoHolder2);
                holderVideo.videoHolder[2] = (LinearLayout) view.findViewById(R.id.videoHolder3);
                holderVideo.videoHolder[3] = (LinearLayout) view.findViewById(R.id.videoHolder4);
                holderVideo.checkboxes[0] = (CheckBox) view.findViewById(R.id.highlightVideo1);
                holderVideo.checkboxes[1] = (CheckBox) view.findViewById(R.id.highlightVideo2);
                holderVideo.checkboxes[2] = (CheckBox) view.findViewById(R.id.highlightVideo3);
                holderVideo.checkboxes[3] = (CheckBox) view.findViewById(R.id.highlightVideo4);
                if (mDetailsActivity.bIsTablet) {
                    holderVideo.videos[4] = (GifView) view.findViewById(R.id.video5);
                    holderVideo.videos[5] = (GifView) view.findViewById(R.id.video6);
                    holderVideo.videos[6] = (GifView) view.findViewById(R.id.video7);
                    holderVideo.videos[7] = (GifView) view.findViewById(R.id.video8);
                    holderVideo.videosOverlays[4] = (ImageView) view.findViewById(R.id.videoOverlay5);
                    holderVideo.videosOverlays[5] = (ImageView) view.findViewById(R.id.videoOverlay6);
                    holderVideo.videosOverlays[6] = (ImageView) view.findViewById(R.id.videoOverlay7);
                    holderVideo.videosOverlays[7] = (ImageView) view.findViewById(R.id.videoOverlay8);
                    holderVideo.videosProgress[4] = (HoloCircularProgressBar) view
                            .findViewById(R.id.videoProgress5);
                    holderVideo.videosProgress[5] = (HoloCircularProgressBar) view
                            .findViewById(R.id.videoProgress6);
                    holderVideo.videosProgress[6] = (HoloCircularProgressBar) view
                            .findViewById(R.id.videoProgress7);
                    holderVideo.videosProgress[7] = (HoloCircularProgressBar) view
                            .findViewById(R.id.videoProgress8);
                    holderVideo.videoDuration[4] = (TextView) view.findViewById(R.id.videoDuration5);
                    holderVideo.videoDuration[5] = (TextView) view.findViewById(R.id.videoDuration6);
                    holderVideo.videoDuration[6] = (TextView) view.findViewById(R.id.videoDuration7);
                    holderVideo.videoDuration[7] = (TextView) view.findViewById(R.id.videoDuration8);
                    holderVideo.videoHolder[4] = (LinearLayout) view.findViewById(R.id.videoHolder5);
                    holderVideo.videoHolder[5] = (LinearLayout) view.findViewById(R.id.videoHolder6);
                    holderVideo.videoHolder[6] = (LinearLayout) view.findViewById(R.id.videoHolder7);
                    holderVideo.videoHolder[7] = (LinearLayout) view.findViewById(R.id.videoHolder8);
                    holderVideo.checkboxes[4] = (CheckBox) view.findViewById(R.id.highlightVideo5);
                    holderVideo.checkboxes[5] = (CheckBox) view.findViewById(R.id.highlightVideo6);
                    holderVideo.checkboxes[6] = (CheckBox) view.findViewById(R.id.highlightVideo7);
                    holderVideo.checkboxes[7] = (CheckBox) view.findViewById(R.id.highlightVideo8);
                }
                // Video cells use videoClickListener and mOnLongClickListener, both of which call
                // selectVideo, so video selections go to the video lists rather than the photo
                // ones.
                for (int i = 0; i < holderVideo.videos.length; i++) {
                    holderVideo.videos[i].setOnClickListener(videoClickListener);
                    holderVideo.videos[i].setOnLongClickListener(mOnLongClickListener);
                    holderVideo.checkboxes[i].setOnCheckedChangeListener(this);
                }
                view.setTag(R.string.typeTag, TYPE_VIDEO);
                view.setTag(R.string.viewTag, holderVideo);
                break;
            case TYPE_MUSIC:
                view = LayoutInflater.from(mDetailsActivity).inflate(R.layout.list_item_music_list,
                        null);
                ViewHolderMusic holderMusic = new ViewHolderMusic();
                holderMusic.fileName = (TextView) view.findViewById(R.id.musicFileName);
                holderMusic.fileSize = (TextView) view.findViewById(R.id.musicFileSize);
                holderMusic.fileDuration = (TextView) view.findViewById(R.id.musicFileDuration);
                holderMusic.circularProgressBar = (HoloCircularProgressBar) view
                        .findViewById(R.id.musicProgress);
                holderMusic.icon = (ImageView) view.findViewById(R.id.musicIcon);
                holderMusic.pendingIcon = (ImageView) view.findViewById(R.id.pendingMusic);
                holderMusic.overlayIcon = (ImageView) view.findViewById(R.id.musicOverlay);
                holderMusic.highlight = (CheckBox) view.findViewById(R.id.highlight);
                view.setTag(R.string.typeTag, TYPE_MUSIC);
                view.setTag(R.string.viewTag, holderMusic);
                // Music rows wire only the highlight box here. Row taps and long presses arrive
                // through onItemClick and onItemLongClick.
                holderMusic.highlight.setOnCheckedChangeListener(this);
                break;
            case TYPE_MESSAGE:
                view = LayoutInflater.from(mDetailsActivity).inflate(R.layout.list_item_sms_list,
                        null);
                ViewHolderSms holderSms = new ViewHolderSms();
                holderSms.name = (TextView) view.findViewById(R.id.contactName);
                holderSms.sms = (TextView) view.findViewById(R.id.sms);
                view.setTag(R.string.typeTag, TYPE_MESSAGE);
                view.setTag(R.string.viewTag, holderSms);
                break;
            case TYPE_CALL_LOG:
                view = LayoutInflater.from(mDetailsActivity).inflate(
                        R.layout.list_item_call_logs_list, null);
                ViewHolderCallLog holderCallLog = new ViewHolderCallLog();
                holderCallLog.name = (TextView) view.findViewById(R.id.contactName);
                holderCallLog.number = (TextView) view.findViewById(R.id.contactNumber);
                holderCallLog.duration = (TextView) view.findViewById(R.id.callDuration);
                holderCallLog.time = (TextView) view.findViewById(R.id.callTime);
                holderCallLog.callType = (ImageView) view.findViewById(R.id.callType);
                view.setTag(R.string.typeTag, TYPE_CALL_LOG);
                view.setTag(R.string.viewTag, holderCallLog);
                break;
            case TYPE_CONTACT:
                view = LayoutInflater.from(mDetailsActivity).inflate(R.layout.list_item_contact_list, null);
                ViewHolderContact holderContact = new ViewHolderContact();
                holderContact.name = (TextView) view.findViewById(R.id.contactName);
                holderContact.homeNumber = (TextView) view.findViewById(R.id.homeNumber);
                holderContact.mobileNumber = (TextView) view.findViewById(R.id.mobileNumber);
                holderContact.email = (TextView) view.findViewById(R.id.email);
                holderContact.contactImage = (ImageView) view.findViewById(R.id.contactImage);
                view.setTag(R.string.typeTag, TYPE_CONTACT);
                view.setTag(R.string.viewTag, holderContact);
                break;
            case TYPE_FILE:
                view = LayoutInflater.from(mDetailsActivity).inflate(R.layout.list_item_other_files,
                        null);
                ViewHolderFile holderFile = new ViewHolderFile();
                holderFile.fileName = (TextView) view.findViewById(R.id.fileName);
                view.setTag(R.string.typeTag, TYPE_FILE);
                view.setTag(R.string.viewTag, holderFile);
                break;
        }
        return view;
    }

    /**
     * Only music rows react to list item clicks, because photo and video cells have their own
     * click listeners. In selection mode the tap toggles the file's selection and nothing is
     * opened or downloaded.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final TimelineDetailsItem item = getItem(position);
        int type = item.type;
        int localPosition = item.position;
        File downloadedFile = null;
        switch (type) {
            case TYPE_MUSIC:
                // The FileInfo comes from the row tag set in getView, so it matches the row's
                // current binding.
                final FileInfo file = (FileInfo) view.getTag(R.string.fileInfo);
                final String path = file.getPhysicalFilePath();
                if (mSelectionMode) {
                    selectMusic(file, view);
                    break;
                }
                downloadedFile = TimelineUtility.getMusicFile(file);
                if (file != null) {
                    // When a download job is registered for the path, the tap cancels that job and
                    // removes it from the map, acting as a stop button. Access to the shared job
                    // map is done under the map's own monitor, just as when a job is added below.
                    synchronized (mApplicationImages.mDownloadingMusicJobs) {
                        if (mApplicationImages.mDownloadingMusicJobs.containsKey(path)) {
                            DownloadMusicJob job = mApplicationImages.mDownloadingMusicJobs
                                    .get(path);
                            if (job != null)
                                job.cancel();
                            mApplicationImages.mDownloadingMusicJobs.remove(path);
                            break;
                        }
                    }
                    // Playback order: the physical file is opened with an audio ACTION_VIEW
                    // intent, and a toast appears when no app resolves it. Otherwise the
                    // downloaded copy from getMusicFile is opened through the fragment. Otherwise
                    // a DownloadMusicJob is queued, and its registration under the path makes the
                    // next bind show the stop icon.
                    if (doesFileExist(file.getPhysicalFilePath())) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        File ff = new File(file.getPhysicalFilePath());
                        intent.setDataAndType(Uri.fromFile(ff), "audio/*");
                        if (intent.resolveActivity(mDetailsActivity.getPackageManager()) != null) {
                            mDetailsActivity.startActivity(intent);
                        } else {
                            IcsToast.makeText(mDetailsActivity, R.string.extension_not_supported, IcsToast.LENGTH_LONG).show();
                        }

                    } else if (downloadedFile != null && downloadedFile.exists()) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(downloadedFile), "audio/*");
                        mDetailsFragment.startActivity(intent);
                    } else {
                        synchronized (mApplicationImages.mDownloadingMusicJobs) {
                            DownloadMusicJob oJob = new DownloadMusicJob(mDetailsActivity, file);
                            mDetailsFragment.mMusicJobManager.addJob(oJob);
                            mApplicationImages.mDownloadingMusicJobs.put(path, oJob);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns true for every row type, which consumes the long press. Messages, call logs and
     * contacts open detail dialogs that receive the timeline time. Music enters selection and
     * toggles the pressed file.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final TimelineDetailsItem item = getItem(position);
        int type = item.type;
        int localPosition = item.position;
        switch (type) {
            case TYPE_MUSIC:
                FileInfo file = (FileInfo) view.getTag(R.string.fileInfo);
                // Outside selection mode the adapter's music list is replaced with a new empty
                // one, so the long-pressed file starts a fresh selection.
                if (!mSelectionMode) {
                    mSelectedMusicFiles = new ArrayList<>();

                }
                selectMusic(file, view);
                break;
            case TYPE_MESSAGE:
                UserMessage sms = mMessages.get(localPosition);
                mDetailsFragment.showMessageDialog(sms.getDISPLAYNAME(),
                        sms.getBODY(), sms.getADDRESS(), sms.getID(), mMillis);
                break;
            case TYPE_CALL_LOG:
                UserMessage call = mCallLogs.get(localPosition);
                mDetailsFragment.showDialog(call.getDISPLAYNAME(), "", call.getADDRESS(), "",
                        call.getID(), mMillis, "4", call.getTYPE());
                break;
            case TYPE_CONTACT:
                ContactInfo contactInfo = mContacts.get(localPosition);
                // The phone passed to the dialog is the first non-empty value among mobile, home
                // and work phone.
                String phone = contactInfo.mobilePhone;
                if (TextUtils.isEmpty(phone)) {
                    phone = contactInfo.homePhone;
                }
                if (TextUtils.isEmpty(phone)) {
                    phone = contactInfo.workPhone;
                }

                mDetailsFragment.showDialog(contactInfo.firstName, contactInfo.lastname, phone,
                        contactInfo.email, contactInfo.syncId, mMillis, "3", "");
                break;
        }
        return true;
    }

    /**
     * Toggles one music file in both the adapter's and the activity's selection, entering
     * selection mode if needed. It then reports the combined total and whether the file is now
     * selected. For example, with two photos selected, adding one music file reports 3 and true.
     */
    private void selectMusic(FileInfo file, View view) {
        mSelectionMode = true;
        boolean selected = true;
        if (mSelectedMusicFiles.contains(file)) {
            mSelectedMusicFiles.remove(file);
            mDetailsActivity.removeSelectedMusic(file);
            selected = false;
        } else {
            mDetailsActivity.addSelectedMusic(file);
            mSelectedMusicFiles.add(file);
        }
        mTotalSelectedViewsCounter = mSelectedPhotoFiles.size() + mSelectedVideoFiles.size() + mSelectedMusicFiles.size();
        mOnImageSelectedListener.onMusicSelected(mTotalSelectedViewsCounter, selected, view);
    }

    /**
     * Toggles the tapped cell's FileInfo in the adapter's and activity's photo lists, then reports
     * the combined total. The video flag is true only when the view is a GifView.
     */
    private void selectImage(View view) {
        if (!mSelectionMode) {
        }
        mSelectionMode = true;
        final FileInfo fileInfo = (FileInfo) view.getTag(R.string.fileInfo);
        boolean selected = true;
        if (mSelectedPhotoFiles.contains(fileInfo)) {
            mSelectedPhotoFiles.remove(fileInfo);
            mDetailsActivity.removeSelectedPhoto(fileInfo);
            selected = false;
        } else {
            mSelectedPhotoFiles.add(fileInfo);
            mDetailsActivity.addSelectedPhoto(fileInfo);
        }
        boolean video = false;
        if (view instanceof GifView) {
            video = true;
        }

        mTotalSelectedViewsCounter = mSelectedPhotoFiles.size() + mSelectedVideoFiles.size() + mSelectedMusicFiles.size();
        mOnImageSelectedListener.onImageSelected(mTotalSelectedViewsCounter, view, selected, video);
    }

    /**
     * Toggles the cell's FileInfo in both video selection lists and reports the combined photo,
     * video and music total along with the new selected state.
     */
    private void selectVideo(View view) {
        if (!mSelectionMode) {
            mSelectionMode = true;
        }
        boolean selected = true;
        final FileInfo fileInfo = (FileInfo) view.getTag(R.string.fileInfo);
        if (mSelectedVideoFiles.contains(fileInfo)) {
            mSelectedVideoFiles.remove(fileInfo);
            mDetailsActivity.removeSelectedVideo(fileInfo);
            selected = false;
        } else {
            mSelectedVideoFiles.add(fileInfo);
            mDetailsActivity.addSelectedVideo(fileInfo);

        }

        boolean video = false;
        if (view instanceof GifView) {
            video = true;
        }
        mTotalSelectedViewsCounter = mSelectedPhotoFiles.size() + mSelectedVideoFiles.size() + mSelectedMusicFiles.size();
        mOnImageSelectedListener.onImageSelected(mTotalSelectedViewsCounter, view, selected, video);
    }

    /**
     * The position is an index into mPhotos, taken from the cell's imageGeneralPosition tag.
     */
    private void openImage(int position) {
        // Copies the current photo list into the static GSUtilities.TempList before the viewer is
        // opened.
        GSUtilities.TempList = new ArrayList<>(mPhotos);
        G9SharedPreferences oSharedPreferences = G9SharedPreferences.getInstance(mDetailsActivity);
        Date date = new Date();
        date.setTime(mMillis);
        java.text.DateFormat df = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, Locale.getDefault());
        String formatedDate = df.format(date);
        // The device id comes from preferences and defaults to the empty string. It is passed,
        // with the date formatted in the default locale, to the large-image viewer.
        String sDeviceID = oSharedPreferences.GetStringPreferences("CurrentDeviceID", "");
        mUtility.vShowLargeThumbImg(sDeviceID, position, formatedDate, true);
    }

    /**
     * In selection mode a tap toggles the video. Otherwise, a registered download job for the path
     * is cancelled and the tap ends there. If the local file exists, it is played. If the file is
     * missing, a DownloadVideoJob is queued and registered under the path, which makes the next
     * bind show the stop frame.
     */
    View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String path = (String) view.getTag(R.string.videoPath);
            FileInfo fileInfo = (FileInfo) view.getTag(R.string.fileInfo);
            if (mSelectionMode) {
                selectVideo(view);
            } else {
                synchronized (mApplicationImages.mDownloadingVideosJobs) {
                    if (mApplicationImages.mDownloadingVideosJobs.containsKey(path)) {
                        DownloadVideoJob job = mApplicationImages.mDownloadingVideosJobs
                                .get(path);
                        if (job != null)
                            job.cancel();
                        return;
                    }
                }
                String videoPath = TimelineUtility.getVideoFilePath(mDetailsActivity, path);
                if (doesFileExist(videoPath)) {
                    IntentUtils.playVideo(getContext(), videoPath);
                } else {
                    synchronized (mApplicationImages.mDownloadingVideosJobs) {
                        DownloadVideoJob oJob = new DownloadVideoJob(fileInfo, path,
                                mDetailsActivity, false);
                        mDetailsFragment.mVideoJobManager.addJob(oJob);
                        mApplicationImages.mDownloadingVideosJobs.put(path, oJob);

                    }
                }
            }
        }
    };
    /**
     * In selection mode a tap toggles the photo. Otherwise the large-image viewer opens at the
     * cell's index in mPhotos.
     */
    View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mSelectionMode) {
                selectImage(view);
            } else {
                Integer positionInteger = (Integer) view
                        .getTag(R.string.imageGeneralPosition);
                openImage(positionInteger);
            }
        }
    };
    /**
     * A long press on a video cell always selects it, entering selection mode when needed.
     */
    View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            selectVideo(view);
            return true;
        }
    };

    /**
     * Binds a header row. The section is found by matching the position against headersPositions,
     * and falls back to section 0 when nothing matches. The counter comes from the adapter's own
     * counts, with contacts using mContactsCount. Only the photo, video and music headers show the
     * share icon and carry a type tag for mShareIconClickListener.
     */
    public View getHeaderView(int position, View v, ViewGroup parent) {
        ViewHolderHeader holderHeader;
        // Positions past the end are clamped to the last row, so a lookup from the pinned header
        // cannot read beyond the item list.
        if (position >= getCount()) {
            position = getCount() - 1;
        }
        if (v == null) {
            v = LayoutInflater.from(mDetailsActivity).inflate(R.layout.list_header_details, parent, false);
            holderHeader = new ViewHolderHeader();
            holderHeader.detailsCounter = (TextView) v.findViewById(R.id.detailsCounter);
            holderHeader.detailsCounterLabel = (TextView) v.findViewById(R.id.detailsCounterLabel);
            holderHeader.headerIcon = (ImageView) v.findViewById(R.id.headerIcon);
            holderHeader.shareIcon = (ImageView) v.findViewById(R.id.headerShareIcon);
            holderHeader.headerContainer = (LinearLayout) v.findViewById(R.id.headerContainer);
            holderHeader.shareIcon.setOnClickListener(mShareIconClickListener);
            holderHeader.shareIcon.invalidate();
            // The holder is kept in the view's plain tag rather than under viewTag. selectAllData
            // reads it from there for header children and for the pinned view.
            v.setTag(holderHeader);
        } else {
            holderHeader = (ViewHolderHeader) v.getTag();
        }
        // The share icon shows the selected checkbox while in selection mode and the share image
        // otherwise.
        if (mSelectionMode) {
            holderHeader.shareIcon.setImageResource(R.drawable.checkbox_selected);
        } else {
            holderHeader.shareIcon.setImageResource(R.drawable.card_share_icon);
        }
        int detailCounter = 0;
        int headerBgColor = 0;
        Drawable icon = mDetailsActivity.getResources().getDrawable(R.drawable.details_photo_icon);
        int label = R.string.setting_Photo;
        int headerPostion = 0;
        // Walking backwards leaves headerPostion at the lowest matching section index.
        for (int i = headersPositions.size() - 1; i >= 0; i--) {
            if (position == headersPositions.get(i)) {
                headerPostion = i;
            }
        }
        int type = headersDataTypes.get(headerPostion);
        switch (type) {
            case TYPE_VIDEO:
                label = R.string.setting_Movie;
                detailCounter = mVideosCount;
                headerBgColor = mDetailsActivity.getResources().getColor(R.color.detailsVideos);
                icon = mDetailsActivity.getResources().getDrawable(R.drawable.details_video_icon);
                holderHeader.shareIcon.setTag(R.string.typeTag, TYPE_VIDEO);
                v.setTag(R.string.typeTag, TYPE_VIDEO);
                holderHeader.shareIcon.setVisibility(View.VISIBLE);
                break;
            case TYPE_MESSAGE:
                label = R.string.setting_SMS;
                detailCounter = mMessages.size();
                headerBgColor = mDetailsActivity.getResources().getColor(R.color.detailsMessages);
                icon = mDetailsActivity.getResources().getDrawable(
                        R.drawable.details_message_icon);
                holderHeader.shareIcon.setVisibility(View.INVISIBLE);
                break;
            case TYPE_PHOTO:
                label = R.string.setting_Photo;
                detailCounter = mPhotosCount;
                headerBgColor = mDetailsActivity.getResources().getColor(R.color.detailsPhotos);
                icon = mDetailsActivity.getResources().getDrawable(R.drawable.details_photo_icon);
                holderHeader.shareIcon.setTag(R.string.typeTag, TYPE_PHOTO);
                v.setTag(R.string.typeTag, TYPE_PHOTO);
                holderHeader.shareIcon.setVisibility(View.VISIBLE);
                break;
            case TYPE_MUSIC:
                label = R.string.setting_Music;
                detailCounter = mMusic.size();
                headerBgColor = mDetailsActivity.getResources().getColor(R.color.detailsMusic);
                icon = mDetailsActivity.getResources().getDrawable(R.drawable.details_music_icon);
                holderHeader.shareIcon.setTag(R.string.typeTag, TYPE_MUSIC);
                v.setTag(R.string.typeTag, TYPE_MUSIC);
                holderHeader.shareIcon.setVisibility(View.VISIBLE);
                break;
            case TYPE_CALL_LOG:
                label = R.string.setting_CallLog;
                detailCounter = mCallLogs.size();
                headerBgColor = mDetailsActivity.getResources().getColor(R.color.detailsCalllogs);
                icon = mDetailsActivity.getResources().getDrawable(R.drawable.details_calls_icon);
                holderHeader.shareIcon.setVisibility(View.INVISIBLE);
                break;
            case TYPE_CONTACT:
                label = R.string.setting_AddressBook;
                // Contacts show the total given to setContacts, not the list size.
                detailCounter = mContactsCount;
                headerBgColor = mDetailsActivity.getResources().getColor(R.color.detailsContacts);
                icon = mDetailsActivity.getResources().getDrawable(
                        R.drawable.details_contacts_icon);
                holderHeader.shareIcon.setVisibility(View.INVISIBLE);
                break;
            case TYPE_FILE:
                label = R.string.selection_Files;
                detailCounter = mOtherFiles.size();
                headerBgColor = mDetailsActivity.getResources().getColor(R.color.detailsOthers);
                icon = mDetailsActivity.getResources().getDrawable(
                        R.drawable.details_others_icon);
                holderHeader.shareIcon.setVisibility(View.INVISIBLE);
                break;
        }
        holderHeader.detailsCounter.setText(detailCounter + "");
        holderHeader.detailsCounterLabel.setText(" " + mDetailsActivity.getString(label));
        holderHeader.headerIcon.setImageDrawable(icon);
        holderHeader.headerContainer.setBackgroundColor(headerBgColor);
        // The final typeTag is always TYPE_HEADER, replacing any category set in the switch, so
        // selectAllData treats every header child as a header.
        v.setTag(R.string.typeTag, TYPE_HEADER);
        return v;
    }

    /**
     * Views of one header row, created once per inflated header and reused on recycling.
     */
    private class ViewHolderHeader {
        TextView detailsCounter;
        TextView detailsCounterLabel;
        ImageView headerIcon;
        ImageView shareIcon;
        LinearLayout headerContainer;
    }

    /**
     * Long press handler for photo cells. It returns true so the press is consumed and the cell's
     * tap is not also delivered.
     */
    @Override
    public boolean onLongClick(View view) {
        selectImage(view);
        return true;
    }

    /**
     * Empty base type shared by every category holder.
     */
    static class ViewHolder {
    }

    /**
     * Each array holds one entry per grid cell, indexed by slot within the row.
     */
    static class ViewHolderVideo extends ViewHolder {
        GifView[] videos;
        ImageView[] videosOverlays;
        HoloCircularProgressBar[] videosProgress;
        TextView[] videoDuration;
        LinearLayout[] videoHolder;
        CheckBox[] checkboxes;
    }

    static class ViewHolderPhoto extends ViewHolder {
        ImageView[] photos;
        ImageView[] imagesOverlays;
        ImageView[] pendingOverlays;
        CheckBox[] checkboxes;
    }

    static class ViewHolderMusic extends ViewHolder {
        TextView fileName;
        TextView fileDuration;
        TextView fileSize;
        CheckBox highlight;
        ImageView pendingIcon;
        HoloCircularProgressBar circularProgressBar;
        ImageView icon;
        ImageView overlayIcon;
    }

    static class ViewHolderFile extends ViewHolder {
        TextView fileName;
    }

    static class ViewHolderSms extends ViewHolder {
        TextView name;
        TextView sms;
    }

    static class ViewHolderContact extends ViewHolder {
        TextView name;
        TextView homeNumber;
        TextView mobileNumber;
        TextView email;
        ImageView contactImage;
    }

    static class ViewHolderCallLog extends ViewHolder {
        TextView name;
        TextView number;
        TextView duration;
        TextView time;
        ImageView callType;
    }

    /**
     * Clears the flag and replaces the three adapter lists with new empty ones. The activity's
     * lists and the views already on screen are not changed here.
     */
    public void exitSelectionMode() {
        mSelectionMode = false;
        mSelectedMusicFiles = new ArrayList<>();
        mSelectedVideoFiles = new ArrayList<>();
        mSelectedPhotoFiles = new ArrayList<>();
        mTotalSelectedViewsCounter = 0;
    }

    /**
     * Builds a File from the path, so a null path throws NullPointerException.
     */
    private boolean doesFileExist(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Headers without a share type tag (messages, call logs, contacts and files) are ignored.
     * Otherwise the tapped icon switches to the selected checkbox before the category-wide select
     * runs.
     */
    View.OnClickListener mShareIconClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Integer tag = (Integer) v.getTag(R.string.typeTag);
            if (tag == null) {
                return;
            }
            int viewType = tag.intValue();
            ((ImageView) v).setImageResource(R.drawable.checkbox_selected);
            switch (viewType) {
                case TYPE_PHOTO:
                    selectImagesFromShare();
                    break;
                case TYPE_VIDEO:
                    selectVideosFromShare();
                    break;
                case TYPE_MUSIC:
                    selectMusicFromShare();
                    break;
            }
        }
    };

    /**
     * Prepares visible rows for selection mode without selecting anything. Headers, including the
     * pinned copy, show the selected checkbox. Unselected visible photo, video and music items get
     * an unselected overlay. Highlight boxes are hidden and pending marks are cleared. Rows bound
     * later follow mSelectionMode in getView instead.
     */
    private void selectAllData() {
        // The pinned header view is updated on its own, apart from the loop over grid children
        // below.
        View pinnedHeader = mDetailsFragment.mGridview.getPinnedView();
        if (pinnedHeader != null) {
            ViewHolderHeader header = (ViewHolderHeader) pinnedHeader.getTag();
            header.shareIcon.setImageResource(R.drawable.checkbox_selected);
        }
        for (int i = 0; i < mDetailsFragment.mGridview.getChildCount(); i++) {
            View view = mDetailsFragment.mGridview.getChildAt(i);
            Integer viewType = (Integer) view.getTag(R.string.typeTag);
            if (viewType == null) {
                continue;
            }
            switch (viewType) {
                case TYPE_HEADER:
                    ViewHolderHeader header = (ViewHolderHeader) view.getTag();
                    header.shareIcon.setImageResource(R.drawable.checkbox_selected);
                    break;
                case TYPE_PHOTO:
                    ViewHolderPhoto holderPhoto = (ViewHolderPhoto) view.getTag(R.string.viewTag);
                    for (int j = 0; j < mPhotosRawChildrenCount; j++) {
                        FileInfo fileInfo = (FileInfo) holderPhoto.photos[j].getTag(R.string.fileInfo);
                        holderPhoto.checkboxes[j].setVisibility(View.GONE);
                        // Already-selected items and hidden slots keep their current overlay. Only
                        // the remaining cells get the unselected mark.
                        if (mSelectedPhotoFiles.contains(fileInfo) || holderPhoto.photos[j].getVisibility() != View.VISIBLE) {
                            continue;
                        } else {
                            holderPhoto.imagesOverlays[j].setVisibility(View.VISIBLE);
                            holderPhoto.pendingOverlays[j].setVisibility(View.INVISIBLE);
                            holderPhoto.imagesOverlays[j].setImageResource(R.drawable.check_unselected);
                        }
                    }
                    break;
                case TYPE_VIDEO:
                    ViewHolderVideo holderVideo = (ViewHolderVideo) view.getTag(R.string.viewTag);
                    for (int j = 0; j < mPhotosRawChildrenCount; j++) {
                        FileInfo fileInfo = (FileInfo) holderVideo.videos[j].getTag(R.string.fileInfo);
                        holderVideo.checkboxes[j].setVisibility(View.GONE);
                        if (mSelectedVideoFiles.contains(fileInfo) || holderVideo.videos[j].getVisibility() != View.VISIBLE) {
                            continue;
                        } else {
                            holderVideo.videosOverlays[j].setVisibility(View.VISIBLE);
                            holderVideo.videosOverlays[j].setImageResource(R.drawable.check_unselected);
                        }
                    }
                    break;
                case TYPE_MUSIC:
                    // Music rows have a single highlight box and overlay, so every pass of the
                    // loop acts on the same holder.
                    ViewHolderMusic holderMusic = (ViewHolderMusic) view.getTag(R.string.viewTag);
                    for (int j = 0; j < 4; j++) {
                        FileInfo fileInfo = (FileInfo) holderMusic.highlight.getTag(R.string.fileInfo);
                        holderMusic.highlight.setVisibility(View.GONE);
                        if (mSelectedMusicFiles.contains(fileInfo)) {
                            continue;
                        } else {
                            holderMusic.overlayIcon.setVisibility(View.VISIBLE);
                            holderMusic.pendingIcon.setVisibility(View.INVISIBLE);
                            holderMusic.overlayIcon.setImageResource(R.drawable.check_music_unselected);
                        }
                    }
                    break;
            }
        }

    }


    /**
     * Handles a share-icon tap on the photo header. Outside selection mode it only enters the mode
     * and shows empty overlays. Inside the mode it clears any existing photo selection, or selects
     * every photo when none is selected, so repeated taps alternate between all and none. Visible
     * photo cells are then redrawn and the listener gets the new total.
     */
    private void selectImagesFromShare() {
        boolean selectAll = false;
        if (mSelectionMode) {
            if (mSelectedPhotoFiles.size() > 0) {
                selectAll = false;
                // The activity is told first, while the list still holds the files to remove.
                // removeAll on the list itself then empties it.
                mDetailsActivity.removeSelectedPhotos(mSelectedPhotoFiles);
                mSelectedPhotoFiles.removeAll(mSelectedPhotoFiles);
            } else {
                selectAll = true;
                // Copying mPhotos keeps the selection list separate from the adapter's data list.
                List<FileInfo> newList = new ArrayList<>(mPhotos);
                mSelectedPhotoFiles.addAll(newList);
                mDetailsActivity.addSelectedPhotos(mSelectedPhotoFiles);

            }
        } else {
            // Entering the mode here changes no selection, so selectAll stays false and visible
            // cells get unselected overlays.
            mSelectionMode = true;
            int totalCount = mSelectedVideoFiles.size() + mSelectedPhotoFiles.size() + mSelectedMusicFiles.size();
            mOnImageSelectedListener.updateCounter(totalCount);
        }
        for (int i = 0; i < mDetailsFragment.mGridview.getChildCount(); i++) {
            View view = mDetailsFragment.mGridview.getChildAt(i);
            Integer viewType = (Integer) view.getTag(R.string.typeTag);
            if (viewType == null || viewType != TYPE_PHOTO) {
                continue;
            }
            ViewHolderPhoto holderPhoto = (ViewHolderPhoto) view.getTag(R.string.viewTag);
            for (int j = 0; j < mPhotosRawChildrenCount; j++) {
                // Only visible cells are touched, so empty slots in a partial last row stay blank.
                if (holderPhoto.photos[j].getVisibility() == View.VISIBLE) {
                    holderPhoto.imagesOverlays[j].setVisibility(View.VISIBLE);
                    if (selectAll)
                    {
                        holderPhoto.imagesOverlays[j].setVisibility(View.VISIBLE);
                        holderPhoto.imagesOverlays[j].setImageDrawable(mDetailsActivity.getResources().getDrawable(R.drawable.check_selected));
                        holderPhoto.imagesOverlays[j].invalidate();
                        holderPhoto.checkboxes[j].setVisibility(View.GONE);
                    }
                    else
                    {
                        holderPhoto.imagesOverlays[j].setImageResource(R.drawable.check_unselected);
                    }
                    holderPhoto.pendingOverlays[j].setVisibility(View.INVISIBLE);

                }
            }

        }
        int totalCount = mSelectedVideoFiles.size() + mSelectedPhotoFiles.size() + mSelectedMusicFiles.size();
        mOnImageSelectedListener.updateCounter(totalCount);

    }

    /**
     * Same alternating all-or-none behaviour as selectImagesFromShare, applied to the video lists
     * and to the visible video rows.
     */
    private void selectVideosFromShare() {
        boolean selectAll = false;
        if (mSelectionMode) {
            if (mSelectedVideoFiles.size() > 0) {
                selectAll = false;
                mDetailsActivity.removeSelectedVideos(mSelectedVideoFiles);
                mSelectedVideoFiles.removeAll(mSelectedVideoFiles);
            } else {
                selectAll = true;
                List<FileInfo> newList = new ArrayList<>(mVideos);
                mSelectedVideoFiles.addAll(newList);
                mDetailsActivity.addSelectedVideos(mSelectedVideoFiles);
            }
        } else {
            mSelectionMode = true;
            int totalCount = mSelectedVideoFiles.size() + mSelectedPhotoFiles.size() + mSelectedMusicFiles.size();
            mOnImageSelectedListener.updateCounter(totalCount);
        }
        for (int i = 0; i < mDetailsFragment.mGridview.getChildCount(); i++) {
            View view = mDetailsFragment.mGridview.getChildAt(i);
            Integer viewType = (Integer) view.getTag(R.string.typeTag);
            if (viewType == null || viewType != TYPE_VIDEO) {
                continue;
            }
            ViewHolderVideo holderVideo = (ViewHolderVideo) view.getTag(R.string.viewTag);
            for (int j = 0; j < mPhotosRawChildrenCount; j++) {
                if (holderVideo.videos[j].getVisibility() == View.VISIBLE) {
                    holderVideo.checkboxes[j].setVisibility(View.GONE);
                    holderVideo.videosOverlays[j].setVisibility(View.VISIBLE);
                    if (selectAll)
                    {
                        holderVideo.videosOverlays[j].setImageResource(R.drawable.check_selected);
                    }
                    else
                    {
                        holderVideo.videosOverlays[j].setImageResource(R.drawable.check_unselected);
                    }
                }
            }

        }
        int totalCount = mSelectedVideoFiles.size() + mSelectedPhotoFiles.size() + mSelectedMusicFiles.size();
        mOnImageSelectedListener.updateCounter(totalCount);
    }

    /**
     * Same alternating all-or-none behaviour as selectImagesFromShare, applied to the music lists
     * and to the visible music rows.
     */
    private void selectMusicFromShare() {
        boolean selectAll = false;
        if (mSelectionMode) {
            if (mSelectedMusicFiles.size() > 0) {
                selectAll = false;
                mDetailsActivity.removeSelectedMusicFiles(mSelectedMusicFiles);
                mSelectedMusicFiles.removeAll(mSelectedMusicFiles);
            } else {
                selectAll = true;
                List<FileInfo> newList = new ArrayList<>(mMusic);
                mSelectedMusicFiles.addAll(newList);
                mDetailsActivity.addSelectedMusicFiles(mSelectedMusicFiles);
            }
        } else {
            mSelectionMode = true;
            int totalCount = mSelectedVideoFiles.size() + mSelectedPhotoFiles.size() + mSelectedMusicFiles.size();
            mOnImageSelectedListener.updateCounter(totalCount);
        }
        for (int i = 0; i < mDetailsFragment.mGridview.getChildCount(); i++) {
            View view = mDetailsFragment.mGridview.getChildAt(i);
            Integer viewType = (Integer) view.getTag(R.string.typeTag);
            if (viewType == null || viewType != TYPE_MUSIC) {
                continue;
            }
            ViewHolderMusic holderMusic = (ViewHolderMusic) view.getTag(R.string.viewTag);
            for (int j = 0; j < 4; j++) {
                holderMusic.highlight.setVisibility(View.GONE);
                holderMusic.overlayIcon.setVisibility(View.VISIBLE);
                holderMusic.pendingIcon.setVisibility(View.INVISIBLE);
                if (selectAll)
                {
                    holderMusic.overlayIcon.setImageResource(R.drawable.check_selected);
                }
                else
                {
                    holderMusic.overlayIcon.setImageResource(R.drawable.check_music_unselected);
                }
            }
        }
        int totalCount = mSelectedVideoFiles.size() + mSelectedPhotoFiles.size() + mSelectedMusicFiles.size();
        mOnImageSelectedListener.updateCounter(totalCount);
    }

    /**
     * Marks visible rows for selection first, then sets the flag. The listener is told that
     * selection has started only when startActionMode is true.
     */
    public void showSelectionOverlays(boolean startActionMode) {
        selectAllData();
        mSelectionMode = true;
        if (startActionMode) {
            mOnImageSelectedListener.onSelectionStarted();
        }
    }

    /**
     * Persists a highlight change from the music box or any of the eight photo or video boxes. The
     * database receives 1 or 0, and the FileInfo is updated to match. A null fileInfo tag, as set
     * during binding, skips both steps.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        FileInfo fileInfo = (FileInfo) buttonView.getTag(R.string.fileInfo);
        int id = buttonView.getId();
        switch (id) {
            case R.id.highlight:
                if (fileInfo != null) {
                    oDBHandler.vUpdateHighlitedFile(fileInfo, isChecked ? 1 : 0);
                    fileInfo.setIsHighlited(isChecked);
                }
                break;
            case R.id.highlightPhoto1:
            case R.id.highlightPhoto2:
            case R.id.highlightPhoto3:
            case R.id.highlightPhoto4:
            case R.id.highlightPhoto5:
            case R.id.highlightPhoto6:
            case R.id.highlightPhoto7:
            case R.id.highlightPhoto8:
                if (fileInfo != null) {
                    oDBHandler.vUpdateHighlitedFile(fileInfo, isChecked ? 1 : 0);
                    fileInfo.setIsHighlited(isChecked);
                }
                break;
            case R.id.highlightVideo1:
            case R.id.highlightVideo2:
            case R.id.highlightVideo3:
            case R.id.highlightVideo4:
            case R.id.highlightVideo5:
            case R.id.highlightVideo6:
            case R.id.highlightVideo7:
            case R.id.highlightVideo8:
                if (fileInfo != null) {
                    oDBHandler.vUpdateHighlitedFile(fileInfo, isChecked ? 1 : 0);
                    fileInfo.setIsHighlited(isChecked);
                }
                break;
        }

    }

    /**
     * Returns a section's header row, clamping an out-of-range section to the last one, and
     * returns 0 when there are no sections. With headers at [0, 4], section 5 returns 4.
     */
    @Override
    public int getPositionForSection(int section) {
        if (headersPositions.size() == 0) {
            return 0;
        }
        if (section >= headersPositions.size()) {
            section = headersPositions.size() - 1;
        }
        return headersPositions.get(section);
    }

    /**
     * The strict greater-than comparison gives a header row to the preceding section. With headers
     * at [0, 4], position 4 returns 0, position 5 returns 1, and position 0 returns 0. Positions
     * past the end are first clamped to the last row.
     */
    @Override
    public int getSectionForPosition(int position) {
        if (position >= getCount()) {
            position = getCount() - 1;
        }
        if (headersPositions.size() == 0) {
            return 0;
        }
        for (int i = headersPositions.size() - 1; i >= 0; i--) {
            if (position > headersPositions.get(i)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Section objects are the category codes in section order, for example [7, 6] for photos
     * followed by music.
     */
    @Override
    public Object[] getSections() {
        return headersDataTypes.toArray(new Integer[headersDataTypes.size()]);
    }

    /**
     * Only header rows are pinned by the list.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == TYPE_HEADER;
    }

    /**
     * There are only two recycling types: headers and everything else. That is why getView checks
     * typeTag before reusing a content view.
     */
    @Override
    public int getItemViewType(int position) {
        TimelineDetailsItem item = getItem(position);
        return (item.isHeader) ? TYPE_HEADER : 1;
    }

    /**
     * Must equal the number of distinct values returned by getItemViewType: 0 for headers and 1
     * for content.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
