/*
 * Shows discover items as pages of a gallery pager. Each page is a zoomable, rotatable gesture
 * image with a thumbnail chosen by the item's file type, plus layouts that offer to play or
 * download videos and music. Photos load in a chain: the universal image loader fetches the medium
 * thumb and it is rotated in memory, then Glide fetches the large thumb with the same rotation and
 * uses the medium bitmap as its placeholder. Other types load only the small thumb and turn off
 * zoom and rotation, which onRecycleViewHolder turns back on before the view is reused. Taps and
 * settled rotations go to the listener given at construction, and video playback goes to the
 * separately set play interface.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.alexvasilkov.android.commons.utils.Views;
import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.State;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.DiscoverPagerAdapterListener;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.listeners.PlayVedioLocallyInterfcae;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;
import com.obrono.intelli.utility.MyHandlerThread;
import com.obrono.intelli.utility.RotateTransformation;
import com.obrono.intelligentgallery.adapters.GalleryViewPagerAdapter;
import com.obrono.intelligentgallery.adapters.RecyclePagerAdapter;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DiscoverGalleryPagerAdapter extends GalleryViewPagerAdapter implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Static, so every adapter instance shares this one monitor. refreshData and getDataSet hold
     * it while they touch the item list.
     */
    private static Object mLockObject = new Object();
    /**
     * Background thread that writes favorite large thumbs to disk. It is null until
     * startHandlerThread and null again after stopHandlerThread, and saveFavLargeThumbIfNeeded
     * queues no write while it is null.
     */
    private MyHandlerThread myHandlerThread;
    private static final long PROGRESS_DELAY = 300;
    /**
     * Overscroll distance for both axes, passed to the setOverscrollDistance overload that takes a
     * context and converts dp to pixels.
     */
    float OVERSCROLL = 32f;
    private DiscoverPagerAdapterListener mListener;
    Context mContext;
    /**
     * Set true when the gesture controller's state source becomes NONE and cleared by the next
     * state change. This lets onPageRotated fire once after a gesture or animation settles, not on
     * every frame. It is one adapter field shared by all holders.
     */
    private boolean animationfinished = false;
    private PlayVedioLocallyInterfcae playVedioLocallyInterfcae;
    /**
     * Cached at construction and used for favorite download status updates. The video checks at
     * bind time get DBManager.getInstance again instead.
     */
    private DBManager mDbManager;

    public DiscoverGalleryPagerAdapter(Context context, DiscoverPagerAdapterListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
        mDbManager = DBManager.getInstance(context);
    }

    public void setPlayVedioLocallyInterfcae(PlayVedioLocallyInterfcae playVedioLocallyInterfcae) {
        this.playVedioLocallyInterfcae = playVedioLocallyInterfcae;
    }

    /**
     * Must run before saveFavLargeThumbIfNeeded can queue any disk write.
     */
    public void startHandlerThread() {
        myHandlerThread = new MyHandlerThread("LargeThumbsHandlerThread");
        myHandlerThread.start();

    }

    /**
     * Precondition: startHandlerThread must have run since the last stop, because the field is
     * dereferenced before it is set to null.
     */
    public void stopHandlerThread() {
        myHandlerThread.quitSafely();
        myHandlerThread = null;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // These are the defaults for full-size photos: fill the viewport, zoom up to 3x, pan,
        // double tap and rotation that snaps to 90-degree steps on release. loadItemThumb narrows
        // them for small thumbs, and onRecycleViewHolder restores zoom, double tap, overzoom,
        // rotation and fill.
        final DefaultViewHolder holder = new DefaultViewHolder(parent);
        holder.image.getController().getSettings()
                .setFillViewport(true)
                .setMaxZoom(3f);
        holder.itemView.setOnClickListener(this);
        // An overzoom factor of 300 lets a pinch go far past the maximum zoom before the image
        // springs back.
        holder.image.getController().getSettings()
                .setPanEnabled(true)
                .setZoomEnabled(true)
                .setDoubleTapEnabled(true)
                .setOverscrollDistance(mContext, OVERSCROLL, OVERSCROLL)
                .setOverzoomFactor(300f)
                .setRotationEnabled(true)
                .setRestrictRotation(true)
                .setFillViewport(true)
                .setFitMethod(Settings.Fit.INSIDE).setGravity(Gravity.CENTER);

        // The rotation is reported for currentPage, not for this holder's bound position, and is
        // cut to an int. For example, a state rotation of 90.0 reports 90, and 89.7 reports 89.
        holder.image.getController().addOnStateChangeListener(new GestureController.OnStateChangeListener() {
            @Override
            public void onStateChanged(State state) {
                // Only the first state change after the source became NONE is reported. Later
                // changes wait until the source returns to NONE.
                if (animationfinished) {
                    animationfinished = false;
                    if (mListener != null)
                        mListener.onPageRotated(currentPage, (int) state.getRotation());
                }
            }

            @Override
            public void onStateReset(State oldState, State newState) {
            }
        });
        // NONE means neither a user gesture nor an animation is driving the state. Any other
        // source clears the flag, so changes in progress are not reported.
        holder.image.getController().setOnStateSourceChangeListener(new GestureController.OnStateSourceChangeListener() {
            @Override
            public void onStateSourceChanged(GestureController.StateSource source) {
                if (source == GestureController.StateSource.NONE) {
                    animationfinished = true;
                } else {
                    animationfinished = false;
                }
            }
        });
        // Of these callbacks, only the confirmed single tap does anything; the rest return false
        // or do nothing.
        holder.image.getController().setOnGesturesListener(new GestureController.OnGestureListener() {
            @Override
            public void onDown(MotionEvent event) {

            }

            @Override
            public void onUpOrCancel(MotionEvent event) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {

                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {

                // onSingleTapConfirmed fires only when no second tap follows. A double-tap zoom
                // therefore never also triggers onPageClicked, and this path passes the gesture
                // image as the clicked view.
                onClick(holder.image);


                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent event) {

            }
        });
        // The plain click listeners on both itemView and the image also route to onClick, so the
        // listener may receive either view.
        holder.image.setClickable(true);
        holder.image.setOnClickListener(this);


        return holder;
    }


    @Override
    public void refreshData(List newItems, boolean cancelLoading, boolean addToTop) {
        // Holds the shared lock while it changes mItems, then passes the same arguments to super.
        // cancelLoading clears the list first, so with both flags set the list becomes just
        // newItems. addToTop keeps the order of the new items: [A,B] plus [C,D] gives [C,D,A,B],
        // and without addToTop it gives [A,B,C,D].
        synchronized (mLockObject) {

            if (cancelLoading) {
                mItems.clear();
            }
            if (addToTop) {
                mItems.addAll(0, newItems);

            } else {
                mItems.addAll(mItems.size(), newItems);

            }

            super.refreshData(newItems, cancelLoading, addToTop);
        }
    }

    /**
     * Re-enables gestures turned off for the previous item, restores the zoom, double tap and
     * rotation settings that a small thumb turns off, cancels a pending large-thumb load and
     * clears the drawable, so a rebound page does not flash or get the old image.
     */
    @Override
    public void onRecycleViewHolder(ViewHolder holder) {
        super.onRecycleViewHolder(holder);
        // The cast expects every holder to come from onCreateViewHolder.
        final DefaultViewHolder h = (DefaultViewHolder) holder;

        // Gestures are turned on again only when the flag is set. The flag is then cleared, so
        // later recycles skip this step.
        if (h.gesturesDisabled) {
            h.image.getController().getSettings().enableGestures();
            h.gesturesDisabled = false;
        }
        h.image.getController().getSettings()
                .setZoomEnabled(true)
                .setDoubleTapEnabled(true)
                .setOverzoomFactor(300f)
                .setRotationEnabled(true)
                .setFillViewport(true);
        Glide.with(mContext).clear(h.image);
        h.image.setImageDrawable(null);


    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Clears the pending toast flag and hides the progress view. It then chooses how to load
        // the thumbnail and which annotations to show by file type. A second pass after the switch
        // handles video and music, overriding what the switch set, and super runs last.
        DefaultViewHolder mHolder = (DefaultViewHolder) holder;
        mHolder.setShowToastError(false);
        final G9DiscoverObject mItem = (G9DiscoverObject) mItems.get(position);
        mHolder.progress.setVisibility(View.GONE);


        // Music and Video have no break. After wiring the download button they fall through into
        // the Documents and OCR branch, so they also load the small thumb and set the annotation
        // layouts.
        switch (mItem.getFileTypeEnum()) {

            // Photos hide both annotation layouts and start the medium-then-large thumb chain.
            case Photos: {

                // Cached thumbs are looked up but not used
                List<Bitmap> mediumThumbs = MemoryCacheUtils.findCachedBitmapsForImageUri(mItem.getMeduimThumbURL()
                        , ImageLoadingUtility.getLoaderInstance(mContext).getMemoryCache());

                if (mediumThumbs.size() > 0) {
                    Bitmap mediumThumb = mediumThumbs.get(0);
                }

                List<Bitmap> smallThumbs = MemoryCacheUtils.findCachedBitmapsForImageUri(mItem.getSmallThumbURL()
                        , ImageLoadingUtility.getLoaderInstance(mContext).getMemoryCache());
                if (smallThumbs.size() > 0) {
                    Bitmap smallThumb = smallThumbs.get(0);
                }

                Log.d("ThumbDebug", "onBindViewHolder: small");
                loadMediumPhotoThumb(mHolder, mItem, position);
                Log.d("PagerImages", "Small: (" + position + ") " + mItem.getSmallThumbURL());
                Log.d("PagerImages", "Medium: (" + position + ") " + mItem.getMeduimThumbURL());
                Log.d("PagerImages", "Large: (" + position + ") " + mItem.getLargeThumbURL());
                Log.d("PagerImages", "-----------------------------------");
                hideView(mHolder.downloadVideoAnnotationLayout);
                hideView(mHolder.playVideoAnnotationLayout);

                break;

            }
            case Music:
            case Video:

                // The button stays hidden here, but its click listener is set anyway and sends the
                // item to downloadButton.
                mHolder.mDownloadImageView.setVisibility(View.GONE);
                mHolder.mDownloadImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.downloadButton(mItem);
                    }
                });


            case Documents:
            case OCR:

                loadItemThumb(mHolder, mItem, position);

                // A non-empty transcoded audio URL hides both annotations; otherwise the download
                // annotation shows. For Video the block after the switch then overrides this.
                if (mItem.getTranscodedAudioURL() != null && !mItem.getTranscodedAudioURL().isEmpty()) {
                    hideView(mHolder.downloadVideoAnnotationLayout);
                    hideView(mHolder.playVideoAnnotationLayout);
                } else {
                    showView(mHolder.downloadVideoAnnotationLayout);

                }
                break;
            // NotSet hides the annotations and starts no image load.
            case NotSet:
                hideView(mHolder.downloadVideoAnnotationLayout);
                hideView(mHolder.playVideoAnnotationLayout);
                break;
        }

        // Runs after the switch, so for videos it decides the final state of both annotation
        // layouts.
        if (mItem.getFileTypeEnum() == Enumeration.FileType.Video) {

            // For videos outside cold storage the local-copy check waits until the tap, so a copy
            // restored or uploaded after binding is still found. The play annotation is always
            // shown here.
            if (!mItem.getFileFlag().isColdStorage()) {
                /********************* File is not in cold storage*********************/

                mHolder.downloadVideoAnnotationLayout.setVisibility(View.GONE);
                mHolder.downloadHintToPlayTextView.setText(mContext.getString(R.string.download_the_video_to_play));
                mHolder.playVideoAnnotationLayout.setVisibility(View.VISIBLE);

                final DBManager oDbManager = DBManager.getInstance(mContext);
                mHolder.playVideoAnnotationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A restored copy is checked before an uploaded one. Each needs both a
                        // database row and a file that exists at the stored path. If neither is
                        // found, the item is streamed.
                        if (oDbManager.checkIfFileExistsInRestoredFilesTableByFileName(mItem.getFileName()) && new File(oDbManager.getFilePathInRestoredFilesTableByFileName(mItem.getFileName())).exists()) {
                            mHolder.downloadVideoAnnotationLayout.setVisibility(View.GONE);
                            mHolder.playVideoAnnotationLayout.setVisibility(View.VISIBLE);
                            playVedioLocallyInterfcae.onPlayVedioLocally(oDbManager.getFilePathInRestoredFilesTableByFileName(mItem.getFileName()), mItem);

                        }else if (oDbManager.checkIfFileExistsInUploadedFilesTableByFileName(mItem.getFileName()) && new File(oDbManager.getFilePathInUploadedFilesTableByFileName(mItem.getFileName())).exists()) {
                            mHolder.downloadVideoAnnotationLayout.setVisibility(View.GONE);
                            mHolder.playVideoAnnotationLayout.setVisibility(View.VISIBLE);
                            playVedioLocallyInterfcae.onPlayVedioLocally(oDbManager.getFilePathInUploadedFilesTableByFileName(mItem.getFileName()), mItem);
                        } else {
                            //streaming

                            playVedioLocallyInterfcae.onPlayVedioStreaming(mItem);
                        }
                    }
                });

            } else {

                /********************* The File is in cold Storage*********************/
                final DBManager oDbManager = DBManager.getInstance(mContext);

                // For cold-storage videos the local-copy check runs at bind time. Such a video with
                // a local copy shows the play annotation, and a tap on it calls onPlayVedioLocally.
                if (oDbManager.checkIfFileExistsInRestoredFilesTableByFileName(mItem.getFileName()) && new File(oDbManager.getFilePathInRestoredFilesTableByFileName(mItem.getFileName())).exists()) {
                    mHolder.downloadVideoAnnotationLayout.setVisibility(View.GONE);
                    mHolder.playVideoAnnotationLayout.setVisibility(View.VISIBLE);
                    mHolder.playVideoAnnotationLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            playVedioLocallyInterfcae.onPlayVedioLocally(oDbManager.getFilePathInRestoredFilesTableByFileName(mItem.getFileName()), mItem);
                        }
                    });

                } else if (oDbManager.checkIfFileExistsInUploadedFilesTableByFileName(mItem.getFileName()) && new File(oDbManager.getFilePathInUploadedFilesTableByFileName(mItem.getFileName())).exists()) {
                    mHolder.downloadVideoAnnotationLayout.setVisibility(View.GONE);
                    mHolder.playVideoAnnotationLayout.setVisibility(View.VISIBLE);
                    mHolder.playVideoAnnotationLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            playVedioLocallyInterfcae.onPlayVedioLocally(oDbManager.getFilePathInUploadedFilesTableByFileName(mItem.getFileName()), mItem);
                        }
                    });
                } else {

                    // Without a local copy, a cold-storage video shows only the download
                    // annotation. This branch sets no play click listener.
                    mHolder.downloadVideoAnnotationLayout.setVisibility(View.VISIBLE);
                    mHolder.playVideoAnnotationLayout.setVisibility(View.GONE);
                    mHolder.downloadHintToPlayTextView.setText(mContext.getString(R.string.download_the_video_to_play));
                }

            }

        } else if (mItem.getFileTypeEnum() == Enumeration.FileType.Music) {

            // Music changes only the hint text. Its visibility comes from the transcoded audio
            // check in the switch.
            mHolder.downloadHintToPlayTextView.setText(mContext.getString(R.string.download_the_music_to_play));
        } else if (mItem.getFileTypeEnum() == Enumeration.FileType.Documents) {
            hideView(mHolder.downloadVideoAnnotationLayout);
            hideView(mHolder.playVideoAnnotationLayout);
        }
        super.onBindViewHolder(holder, position);
    }

    /**
     * A null view is ignored.
     */
    public void hideView(View v) {
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    private void showView(View v) {
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads only the small thumb, and only when the item is processed and has a generated thumb,
     * or is a content URI. Otherwise it does nothing and the view stays as recycling left it. If a
     * callback arrives with a URI other than the item's current small thumb URL, it is treated as
     * a failure and the default icon is shown.
     */
    private void loadItemThumb(final DefaultViewHolder holder, final G9DiscoverObject mItem, final int pos) {

        if ((mItem.getIsFileProcessed() && mItem.isThumbGenerated()) || mItem.isContentUri()) {
            String url = mItem.getSmallThumbURL();

            ImageLoadingUtility.getLoaderInstance(mContext).displayImage(url, holder.image,
                    ImageLoadingUtility.getDiscoverOptions(mContext), new ImageLoadingListener() {
                        // Small thumbs are shown with zoom, double tap and rotation off, and only
                        // panning left on. These reconfigure the shared settings, and
                        // onRecycleViewHolder restores them.
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            holder.setLargeThumbLoaded(false);
                            final GestureImageView image = (GestureImageView) view;

                            image.getController().getSettings().setPanEnabled(true).setZoomEnabled(false).setDoubleTapEnabled(false).setOverscrollDistance(mContext, OVERSCROLL, OVERSCROLL)
                                    .setOverzoomFactor(2f).setRotationEnabled(false).setRestrictRotation(true).setFitMethod(Settings.Fit.INSIDE);
                            image.getController().getSettings().setGravity(Gravity.CENTER);
                            // Documents and OCR turn off fill viewport, so under Fit.INSIDE their
                            // thumb is not scaled up to fill the page.
                            if (mItem.getFileTypeEnum() == Enumeration.FileType.Documents || mItem.getFileTypeEnum() == Enumeration.FileType.OCR) {
                                image.getController().getSettings().setFillViewport(false);
                            } else {
                                image.getController().getSettings().setFillViewport(true);

                            }
                            ((ImageView) view).setScaleType(ImageView.ScaleType.MATRIX);

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            ((ImageView) view).setImageDrawable(VectorDrawableCompat.create(mContext.getResources(), mItem.getDefaultThumbResID(), mContext.getTheme()));
                            holder.progress.setVisibility(View.GONE);
                            holder.setLargeThumbLoaded(false);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            // A URI that no longer matches the item is sent to onLoadingFailed
                            // with a fixed reason, even when the bitmap arrived.
                            if (imageUri.equals(mItem.getSmallThumbURL())) {
                                switch (mItem.getFileTypeEnum()) {
                                    case Music:
                                    case Video: {
                                        // With no medium thumb URL, the small bitmap that just
                                        // loaded is replaced by the default icon. Otherwise the
                                        // small thumb stays on screen.
                                        if (AppUtil.isNullOrEmpty(mItem.getMeduimThumbURL()))
                                            ((ImageView) view).setImageDrawable(VectorDrawableCompat.create(mContext.getResources(), mItem.getDefaultThumbResID(), mContext.getTheme()));

                                        holder.progress.setVisibility(View.GONE);
                                        break;
                                    }
                                    case Documents:
                                    case OCR: {
                                        if (AppUtil.isNullOrEmpty(mItem.getMeduimThumbURL()))
                                            ((ImageView) view).setImageDrawable(VectorDrawableCompat.create(mContext.getResources(), mItem.getDefaultThumbResID(), mContext.getTheme()));

                                        holder.progress.setVisibility(View.GONE);
                                        break;
                                    }

                                }

                                holder.setLargeThumbLoaded(false);
                                // pos is the position captured at bind time, so only the page that
                                // is currently shown reports completion.
                                if (pos == getCurrentPage()) {

                                    mListener.onLargeThumbCompleted();

                                }

                            } else {

                                onLoadingFailed(imageUri, view, new FailReason(FailReason.FailType.UNKNOWN, new Throwable("Null Bitmap Returned")));

                            }


                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                            holder.progress.setVisibility(View.GONE);

                            holder.setLargeThumbLoaded(false);
                        }
                    });
        }

    }

    /**
     * Loads the medium thumb at MediumThumbWidth by MediumThumbHeight. On success it rotates the
     * bitmap, shows it, and chains to the large thumb with that bitmap as the placeholder. On
     * failure or a mismatched URI it chains with a null placeholder. The last null argument is the
     * progress listener. Items without a usable thumb show the default icon and decide on the
     * no-preview toast later.
     */
    private void loadMediumPhotoThumb(final DefaultViewHolder holder, final G9DiscoverObject mItem, final int pos) {
        if ((mItem.getIsFileProcessed() && mItem.isThumbGenerated()) || mItem.isContentUri()) {
            String url;

            url = mItem.getMeduimThumbURL();

            ImageLoadingUtility.getLoaderInstance(mContext).displayImage(url, new ImageViewAware(holder.image),
                    ImageLoadingUtility.getDiscoverOptions(mContext), new ImageSize(ImageLoadingUtility.MediumThumbWidth,
                            ImageLoadingUtility.MediumThumbHeight), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            holder.setLargeThumbLoaded(false);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            loadLargePhotoThumb(null, holder, mItem, pos);
                        }

                        @Override
                        public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {

                            // Rejects a null bitmap, an empty URI and a URI that is no longer the
                            // item's medium URL.
                            if (loadedImage != null && !imageUri.equals("") && imageUri.equals(mItem.getMeduimThumbURL())) {
                                // For example, a rotation of 90 turns a 400x300 medium bitmap into
                                // a 300x400 one before it is shown and reused as the Glide
                                // placeholder.
                                Bitmap mediumrotatedBitmap = applyItemExtras(loadedImage, mItem.getRotation());
                                ((ImageView) view).setImageBitmap(mediumrotatedBitmap);
                                loadLargePhotoThumb(mediumrotatedBitmap, holder, mItem, pos);
                                holder.setLargeThumbLoaded(false);
                            } else {

                                loadLargePhotoThumb(null, holder, mItem, pos);

                            }

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            holder.setLargeThumbLoaded(false);
                        }
                    }, null);
        } else {
            holder.image.setImageDrawable(VectorDrawableCompat.create(mContext.getResources(), mItem.getDefaultThumbResID(), mContext.getTheme()));

            holder.progress.setVisibility(View.GONE);
            holder.setLargeThumbLoaded(false);
            // new Handler() uses the calling thread's looper, which is the main thread during
            // binding. The current page is checked 2 * 100 = 200 ms after binding, not at bind
            // time. If the page is not current by then, showToastError is set instead of showing
            // the toast.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pos == getCurrentPage()) {
                        Toast.makeText(mContext, R.string.No_Preview_Available, Toast.LENGTH_LONG).show();
                        holder.setShowToastError(false);

                    } else {
                        holder.setShowToastError(true);


                    }
                }
            }, 2 * 100);


        }


    }

    /**
     * When offline and the large URL has no entry in the universal image loader's disk cache, it
     * returns and the medium thumb stays on screen. Otherwise Glide loads the large thumb, caches
     * its source data on disk (DATA strategy) and rotates it with RotateTransformation. A null
     * medium bitmap gives a BitmapDrawable with no bitmap, so the placeholder is empty. Both
     * listener callbacks return false, so Glide still delivers the result or error to the image
     * view.
     */
    private void loadLargePhotoThumb(Bitmap mediumrotatedBitmap, final DefaultViewHolder holder, final G9DiscoverObject mItem, final int pos) {

        holder.progress.setVisibility(View.GONE);
        if ((mItem.getIsFileProcessed() && mItem.isThumbGenerated()) || mItem.isContentUri()) {

            String url;
            // The disk cache checked here belongs to the universal image loader, not to Glide, and
            // is keyed by the large thumb URL.
            if (!AppUtil.isInternetConnectionsAvailble(mContext) && ImageLoadingUtility.getLoaderInstance(mContext).getDiskCache().get(mItem.getLargeThumbURL()) == null) {
                // Network is not available
                holder.progress.setVisibility(View.GONE);
                return;
            }
            url = mItem.getLargeThumbURL();

            Drawable drawable = new BitmapDrawable(mContext.getResources(), mediumrotatedBitmap);

            Glide.with(mContext).load(url).diskCacheStrategy(DiskCacheStrategy.DATA)
                    .transform(new RotateTransformation(mContext, mItem.getRotation()))
                    .placeholder(drawable)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.progress.setVisibility(View.GONE);


                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.progress.setVisibility(View.GONE);


                            return false;
                        }


                    })
                    .into(holder.image);
        }

    }

    /**
     * Acts only on favorites. A write is queued when the status is not Downloading and either no
     * download has happened or the file is missing. For example, a Downloaded status with a
     * deleted file writes again. The status is set to Downloading before the task is queued, so a
     * repeat call during the write skips it.
     */
    private void saveFavLargeThumbIfNeeded(G9DiscoverObject mItem, Bitmap loadedImage) {
        if (mItem.getIsFavoriteFile()) {

            Enumeration.DownloadStatus downloadStatus = DBManager.getInstance(mContext).getFavoriteFileDownloadStatus(String.valueOf(mItem.getHashID()));

            String favFilePath = DataStorage.generateFavoriteFilePath(mContext, mItem, false);

            File favFile = new File(favFilePath);
            if (downloadStatus != Enumeration.DownloadStatus.Downloading
                    && (downloadStatus == Enumeration.DownloadStatus.NotDownloadedYet || !favFile.exists())) {


                mDbManager.updateFavItemDownloadStatus(String.valueOf(mItem.getHashID()), Enumeration.DownloadStatus.Downloading);


                if (myHandlerThread != null) {
                    myHandlerThread.postTask(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the handler thread. The status changes to Downloaded after
                            // writeBitmapToDisk returns.
                            AppUtil.writeBitmapToDisk(mContext, favFilePath, loadedImage);
                            mDbManager.updateFavItemDownloadStatus(String.valueOf(mItem.getHashID()), Enumeration.DownloadStatus.Downloaded);

                        }
                    });
                }



            }

        }
    }


    @Override
    public void onClick(View v) {

        // Receives clicks from itemView, from the image, and from confirmed single taps; each
        // passes its own view.
        mListener.onPageClicked(v);

    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false, so the long click is reported as not consumed.
        mListener.onPageLongClicked(v);

        return false;
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public GestureImageView getImage(ViewHolder holder) {
        return ((DefaultViewHolder) holder).image;
    }

    /**
     * A second image view from the same layout, separate from the gesture image.
     */
    public ImageView getTempTransitionImage(ViewHolder holder) {
        return ((DefaultViewHolder) holder).imgTransitionTemp;
    }

    /**
     * A zero rotation or a null bitmap returns the input unchanged. Otherwise the bitmap is
     * rotated with filtering and copied into a mutable ARGB_8888 bitmap, so a 90 or 270 degree
     * turn swaps its width and height.
     */
    private Bitmap applyItemExtras(Bitmap bitmap, int rotation) {

        if (rotation != 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // recreate the new Bitmap and set it back
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true).copy(Bitmap.Config.ARGB_8888, true);
        }
        return bitmap;
    }

    /**
     * Inflates item_photo_full and keeps its views, plus per-page flags for disabled gestures, a
     * deferred error toast and the large thumb state.
     */
    public static class DefaultViewHolder extends ViewHolder {

        final GestureImageView image;
        final ImageView mDownloadImageView;
        public final View progress;
        public ImageView imgTransitionTemp;
        /**
         * When true, onRecycleViewHolder turns gestures back on and clears it.
         */
        boolean gesturesDisabled;
        View downloadVideoAnnotationLayout;
        View playVideoAnnotationLayout;
        private TextView downloadHintToPlayTextView;
        /**
         * True when the no-preview toast was skipped because the page was not current. It is
         * cleared on each bind and whenever the toast is shown.
         */
        private boolean showToastError;
        private boolean isLargeThumbLoaded = false;


        DefaultViewHolder(ViewGroup parent) {
            super(Views.inflate(parent, R.layout.item_photo_full));
            image = Views.find(itemView, R.id.photo_full_image);
            progress = Views.find(itemView, R.id.photo_full_progress);

            imgTransitionTemp = Views.find(itemView, R.id.img_transition_temp);
            mDownloadImageView = Views.find(itemView, R.id.download);

            this.downloadVideoAnnotationLayout = Views.find(itemView, R.id.download_video_annotation_layout);
            this.downloadHintToPlayTextView = Views.find(itemView, R.id.downloadHintToPlayTextView);

            this.playVideoAnnotationLayout = Views.find(itemView, R.id.play_video_annotation_layout);
        }

        public boolean isLargeThumbLoaded() {
            return isLargeThumbLoaded;
        }

        public void setLargeThumbLoaded(boolean largeThumbLoaded) {
            isLargeThumbLoaded = largeThumbLoaded;
        }

        public boolean getShowToastError() {
            return showToastError;
        }

        public void setShowToastError(boolean showToastError) {
            this.showToastError = showToastError;
        }
    }

    @Override
    public ArrayList getDataSet() {
        // The lock covers only the call to super, not later use of the returned list.
        synchronized (mLockObject) {
            return super.getDataSet();

        }
    }

    /**
     * Replaces the context used for loaders, strings, drawables and toasts. mDbManager keeps the
     * instance obtained with the context given at construction.
     */
    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

}
