/*
 * Binds a list of photo and video files to a grid with sticky month headers, one square cell per
 * item. Callers must inject the file list, selection map, grid size, image loader and
 * item-to-header map through the setters before the grid asks for views, because getView, getCount
 * and getHeaderId read them directly. Photo cells load their thumb straight into the cell image.
 * Video cells choose a play, download or stop frame on a worker thread, post it back through the
 * Handler, and load the thumb separately as the image background. Both async paths compare the
 * FileInfo tag on the image view by identity, so a result that arrives after the cell was recycled
 * for another item is dropped.
 */
package com.obrono.Adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrono.Entity.ApplicationImages;
import com.obrono.Entity.FileInfo;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.R;
import com.obrono.timeline.BusProvider;
import com.obrono.timeline.LoadThumbEvent;
import com.obrono.timeline.TimelineUtility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class FileIconGridAdapterNew extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    Animation anim;
    /**
     * Backs every position: getCount, getItem, getView and getHeaderView all index this list, so
     * it must be set before the grid first asks for a count.
     */
    private ArrayList<FileInfo> mGalleryFiles;
    /**
     * Keyed by mUtility.getFileTag(file); getView only tests key membership to decide whether a
     * cell shows its selected border.
     */
    private HashMap<String, FileInfo> mFilesSelected;
    private Context mContext;
    private LayoutInflater mInflater;
    private ApplicationImages mApplicationImages;
    /**
     * Holds the item of the current getView call; setPhotoView and setVideoView read this field
     * instead of a parameter, so they are only valid inside getView after it is assigned.
     */
    private FileInfo mFileInfo;
    private FrameLayout.LayoutParams mFrameLayoutParams;
    private RelativeLayout.LayoutParams mRelativeLayoutParams;
    /**
     * Observers are kept here and notified by the overridden notifyDataSetChanged, not through
     * BaseAdapter's own observable.
     */
    private ArrayList<DataSetObserver> mbservers = new ArrayList<DataSetObserver>();
    private ImageLoader mImageLoader;
    /**
     * Shared counter; cell layout params are built from its value when setGridSize is called,
     * while progress bars read the current value when they are created.
     */
    private AtomicInteger mGridSize;
    private DisplayImageOptions mOptions;
    private G9Utility mUtility;
    /**
     * Created with no Looper argument, so it posts to the thread that built the adapter; the
     * posted view updates depend on that being the UI thread.
     */
    private Handler mHandler;
    public boolean mIsSelectionEnable;
    private Map<String, Integer> mHeaders;
    private int mSelectedPosition;

    private ArrayList<String> mHeaderTitles;
    public Map<Long, Integer> mHeadersPosition;
    /**
     * Maps an item position to its header id; getHeaderId unboxes the value, so every position
     * needs an entry.
     */
    public Map<Integer, Integer> mHeadersItemsPositions;

    private View.OnClickListener mClickListenerShare;


    /**
     * Loading listener for photo thumbs; on an unknown failure it requests the thumb to be loaded again
     */
    SimpleImageLoadingListener mPhotoLoadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Only UNKNOWN failures are retried; the FileInfo comes from the tag that getView put
            // on the image, and a missing tag means no event is posted.
            if (failReason.getType() == FailReason.FailType.UNKNOWN && view != null) {
                FileInfo fileInfo = (FileInfo) view.getTag(R.string.fileInfo);
                if (fileInfo != null) {
                    BusProvider.getInstance().post(new LoadThumbEvent(fileInfo));
                }
            }
        }
    };


    /**
     * The application context is cast to ApplicationImages, so the app must use that Application
     * class or construction throws ClassCastException.
     */
    public FileIconGridAdapterNew(Context paramContext) {
        this.mContext = paramContext;
        this.mHandler = new Handler();
        this.mUtility = new G9Utility(mContext);
        this.mInflater = LayoutInflater.from(mContext);
        this.mOptions = mUtility.getDefaultOptions();
        this.mApplicationImages = (ApplicationImages) mContext.getApplicationContext();
    }

    /**
     * Initiate layout params values from the grid size
     */
    private void setLayoutsParams() {
        // Both params are square, so a grid size of 120 gives 120 x 120 cells; the same two
        // instances are shared by every cell.
        mFrameLayoutParams = new FrameLayout.LayoutParams(mGridSize.get(), mGridSize.get());
        mRelativeLayoutParams = new RelativeLayout.LayoutParams(mGridSize.get(), mGridSize.get());
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }


    public boolean areAllItemsEnabled() {
        return false;
    }

    public boolean isEnabled(int position) {
        return true;
    }


    @Override
    public int getCount() {
        return mGalleryFiles.size();
    }

    @Override
    public FileInfo getItem(int position) {
        return mGalleryFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, which is why hasStableIds reports false.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return -1;
    }


    private class ViewHolderMain {
        ImageView ivFileIcon;
        ImageView ivPendingOverlay;
        View flBorder;
    }

    private class ViewHolderHeader {
        TextView tvHeaderTitle;
        ImageView imgHeaderShare;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception while binding is shown as a toast, and whatever convertView holds at that
        // point is returned.
        try {
            ViewHolderMain holder;
            Log.e("getView", " position :" + position + " " + (convertView == null ? " NULL" : " VIEW"));
            // Inflates and caches child views once per recycled cell; later binds reuse the holder
            // from the view tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.restore_file_gridnew, parent, false);
                holder = new ViewHolderMain();
                holder.ivFileIcon = (ImageView) convertView.findViewById(R.id.img_gallery);
                holder.ivFileIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.ivPendingOverlay = (ImageView) convertView.findViewById(R.id.pendingOverlay);
                holder.flBorder = convertView.findViewById(R.id.flBorder);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderMain) convertView.getTag();
            }


            // Reapplied on every bind so that params rebuilt by a later setGridSize also reach
            // cells that were already inflated.
            holder.ivFileIcon.setLayoutParams(mFrameLayoutParams);
            holder.flBorder.setLayoutParams(mRelativeLayoutParams);
            mFileInfo = mGalleryFiles.get(position);
            // The border depends on both selection mode and membership of this file's tag in the
            // selected map.
            mUtility.vhandleCellBorder(holder.flBorder, mIsSelectionEnable, mFilesSelected.containsKey(mUtility.getFileTag(mFileInfo)));
            // This identity tag is what the async video and thumb callbacks compare against before
            // touching the cell.
            holder.ivFileIcon.setTag(R.string.fileInfo, mFileInfo);
            // The pending overlay is shown only for files flagged NotUploaded and hidden for every
            // other flag.
            if (mFileInfo.getFileFlags() == Enumeration.FileFlags.NotUploaded.ordinal())
                holder.ivPendingOverlay.setVisibility(View.VISIBLE);
            else
                holder.ivPendingOverlay.setVisibility(View.GONE);


            if (mFileInfo.getFileType() == Enumeration.FolderType.Video.ordinal()) {
                convertView.setTag(R.string.views_type, TimeLineCursorAdapter.ViewType.VIDEO);
                // Cancels any photo display still pending on this recycled image view, so a late
                // photo cannot land over the video frame.
                mImageLoader.cancelDisplayTask(holder.ivFileIcon);
                setVideoView(convertView, holder);
            } else if (mFileInfo.getFileType() == Enumeration.FolderType.Photos.ordinal()) {
                convertView.setTag(R.string.views_type, TimeLineCursorAdapter.ViewType.IMAGE);
                setPhotoView(convertView, holder);
            }


        } catch (Exception e) {
            ToastUtil.show(mContext, e.toString());
        }
        return convertView;
    }

    /**
     * Load the photo thumb into the cell image view
     *
     * @param vview  root layout view
     * @param holder Init views
     */
    private void setPhotoView(View vview, ViewHolderMain holder) {
        holder.ivFileIcon.setTag(holder.ivFileIcon.getId(), null);
        // A cell recycled from a downloading video may still hold a spinner, which is removed
        // before the photo loads.
        removeProgressBars(vview);
        String thumbUrl = GSUtilities.getThumbFullUrl(mFileInfo.getThumbURL(), mFileInfo);
        mImageLoader.displayImage(thumbUrl, holder.ivFileIcon, mOptions, mPhotoLoadingListener);
    }


    /**
     * Show the video frame matching the video state and load the video thumb as background
     *
     * @param v      root layout view
     * @param holder Init views
     */
    private void setVideoView(final View v, final ViewHolderMain holder) {

        // The clone gives the worker thread its own copy, while boundFileInfo keeps the original
        // reference for the identity check against the cell tag.
        final FileInfo oFileInfo = mFileInfo.clone();
        final FileInfo boundFileInfo = mFileInfo;

        new Thread() {
            @Override
            public void run() {
                // The file system and download job lookups run off the UI thread; only the chosen
                // drawable crosses back.
                String videoPath = TimelineUtility.getVideoFilePath(mContext, oFileInfo.getFilePath(), false);
                final boolean isExist = doesFileExist(videoPath);
                final boolean isDownloading = mApplicationImages.mDownloadingVideosJobs.containsKey(oFileInfo.getFilePath());
                Drawable drawable;
                // Order sets precedence: an active download shows STOP even when the file already
                // exists; otherwise a missing file shows DOWNLOAD and a present one shows PLAY.
                if (isDownloading) {
                    drawable = mUtility.getVideoFrameDrawable(VideoResourceFrame.STOP);
                } else if (!isExist) {
                    drawable = mUtility.getVideoFrameDrawable(VideoResourceFrame.DOWNLOAD);
                } else {
                    drawable = mUtility.getVideoFrameDrawable(VideoResourceFrame.PLAY);
                }

                final Drawable drawableToDisplay = drawable;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the update if the cell was rebound to another item while the
                        // worker ran.
                        if (holder.ivFileIcon.getTag(R.string.fileInfo) == boundFileInfo) {
                            setVideoFrame(v, holder, drawableToDisplay, isDownloading);
                        }
                    }
                });

            }
        }.start();

        // The thumb goes into the background layer, so the frame drawable set later as the image
        // sits on top of it.
        String thumbUrl = GSUtilities.getThumbFullUrl(mFileInfo.getThumbURL(), mFileInfo);
        vLoadOneThumbBackground(holder.ivFileIcon, thumbUrl, mFileInfo);

    }

    private void setVideoFrame(View v, ViewHolderMain holder, Drawable drawableToDisplay, boolean isDownloading) {
        // Existing spinners are removed before a new one is added, so repeated binds of the same
        // cell never stack progress bars.
        holder.ivFileIcon.setImageDrawable(drawableToDisplay);
        removeProgressBars(v);

        if (isDownloading) {
            ProgressBar bar = new ProgressBar(mContext, null, android.R.attr.progressBarStyle);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mGridSize.get(), mGridSize.get());
            bar.setLayoutParams(layoutParams);
            FrameLayout flGifViewContainer = (FrameLayout) v.findViewById(R.id.flGifViewContainer);
            flGifViewContainer.addView(bar);
        }

    }

    private void removeProgressBars(View v) {
        FrameLayout container = (FrameLayout) v.findViewById(R.id.flGifViewContainer);
        // Walks children from the last index down so that each removal does not shift children
        // still to be checked.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (container.getChildAt(i) instanceof ProgressBar) {
                container.removeViewAt(i);
            }
        }
    }


    /**
     * Load thumbs async of photos and videos and set them as the image view background
     */
    private void vLoadOneThumbBackground(final ImageView imageView, String imageUri, final FileInfo fileInfo) {

        // loadImage is not tied to the view, so the loader cannot cancel it on recycle; the tag
        // check in onLoadingComplete does that instead.
        mImageLoader.loadImage(imageUri, mOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(final String imageUri, View view, FailReason failReason) {
                if (failReason.getType() == FailReason.FailType.UNKNOWN) {

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // A copy carrying the failed URI is posted with the flag set to true,
                            // leaving the caller's FileInfo unchanged.
                            FileInfo oFileInfo = fileInfo.clone();
                            oFileInfo.setThumbURL(imageUri);
                            BusProvider.getInstance().post(new LoadThumbEvent(oFileInfo, true));
                        }
                    });
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          final Bitmap loadedImage) {

                // The thread only posts to the Handler; the background is set on the Handler
                // thread and only if the view still carries the same FileInfo.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (imageView.getTag(R.string.fileInfo) == fileInfo) {
                                    imageView.setBackgroundDrawable(new BitmapDrawable(loadedImage));
                                }
                            }
                        });

                    }
                };
                thread.start();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    @Override
    public int getViewTypeCount() {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return mGalleryFiles.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Duplicates are not filtered, so an observer registered twice is sent onChanged twice.
        mbservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        try {
            mbservers.remove(observer);
        } catch (Exception e) {
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Only onChanged is sent to each registered observer; null entries are skipped.
        for (DataSetObserver observer : mbservers) {
            if (observer != null)
                observer.onChanged();
        }
    }

    /**
     * The header for a position is built from that item's own modification date, shown as an
     * abbreviated month, a comma and a four-digit year in the default locale.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ViewHolderHeader holder = null;
        Log.e("getView", " header position :" + position + " " + (convertView == null ? " NULL" : " VIEW"));
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.grid_item_header_new, parent, false);
            holder = new ViewHolderHeader();
            holder.tvHeaderTitle = (TextView) convertView.findViewById(R.id.tv_header_title);
            holder.imgHeaderShare = (ImageView) convertView.findViewById(R.id.img_header_details);
            // The share listener is attached only when the header is inflated, so a listener set
            // later reaches only headers inflated afterwards.
            holder.imgHeaderShare.setVisibility(View.VISIBLE);
            holder.imgHeaderShare.setOnClickListener(mClickListenerShare);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderHeader) convertView.getTag();
        }

        SimpleDateFormat formatter = new SimpleDateFormat("MMM, yyyy");
        String newDate = formatter.format(new Date(mGalleryFiles.get(position).getLastDateModified()));
        holder.tvHeaderTitle.setText(newDate);

        // The same image view shows a select icon in selection mode and a share icon otherwise.
        if (mIsSelectionEnable) {
            holder.imgHeaderShare.setImageResource(R.drawable.card_select_blue_icon);
        } else {
            holder.imgHeaderShare.setImageResource(R.drawable.card_share_icon);
        }


        return convertView;
    }

    public void setClickListenerShare(View.OnClickListener onClickListener) {
        this.mClickListenerShare = onClickListener;
    }

    /**
     * Check if the file exists in device
     *
     * @param filePath file path
     * @return true or false
     */
    private boolean doesFileExist(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }


    public void setGalleryFiles(ArrayList<FileInfo> mGalleryFiles) {
        this.mGalleryFiles = mGalleryFiles;
    }

    public void setFilesSelected(HashMap<String, FileInfo> mFilesSelected) {
        this.mFilesSelected = mFilesSelected;
    }

    public void setGridSize(AtomicInteger gridSize) {
        this.mGridSize = gridSize;
        // Layout params are rebuilt immediately, so this must be called before the first getView
        // or the cells get null params.
        setLayoutsParams();
    }

    public void setImageLoader(ImageLoader mImageLoader) {
        this.mImageLoader = mImageLoader;
    }

    public void setIsSelectionEnable(boolean isSelectionEnable) {
        mIsSelectionEnable = isSelectionEnable;
    }

    public void setHeaders(Map<String, Integer> headers) {
        this.mHeaders = headers;
    }

    public void setHeadersPosition(Map<Long, Integer> HeadersPosition) {
        this.mHeadersPosition = HeadersPosition;
    }

    public void setHeaderTitles(ArrayList<String> headerTitles) {
        this.mHeaderTitles = headerTitles;
    }

    public void setHeadersItemsPositions(Map<Integer, Integer> HeadersItemsPositions) {
        this.mHeadersItemsPositions = HeadersItemsPositions;
    }

    @Override
    public long getHeaderId(int position) {
        // Items mapped to the same value share one header; a position with no entry fails on
        // unboxing with a NullPointerException.
        return mHeadersItemsPositions.get(position);
    }

    /**
     * Raw resource ids passed to mUtility.getVideoFrameDrawable to pick the overlay frame drawn on
     * video cells.
     */
    public interface VideoResourceFrame {
        int STOP = R.raw.video_frame_stop;
        int DOWNLOAD = R.raw.video_frame_download;
        int PLAY = R.raw.video_frame_play;
        int PENDING = R.raw.video_frame_pending;
    }

}
