/*
 * Drives the user actions on discovered cloud files: opening, playing, sharing, printing,
 * downloading, rotating, deleting and toggling favourites. Most actions first resolve a download
 * link through getDownloadLinks, which keeps links already on the item and asks the server only
 * for the rest, optionally starting a cold-storage job before reporting success. Work that touches
 * the network or disk runs on new threads. Results come back to the caller through listeners,
 * posted through the shared handler or runOnUiThread. Share state lives in a few fields (sizes,
 * the cancel flag, the completion flags) that a UI thread reads while a worker thread writes them.
 */
package com.obrono.intelli.managers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintManager;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.print.PrintHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.DownloadItemListener;
import com.obrono.intelli.entities.DownloadJob;
import com.obrono.intelli.entities.GetDownloadListener;
import com.obrono.intelli.entities.OpenFileListener;
import com.obrono.intelli.entities.RestoreHandlerListener;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.entities.ShareItemListener;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.fragments.FavoritesFragment;
import com.obrono.intelli.managers.PrintManager.CustomPrintDocumentAdapter;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;
import com.obrono.intelli.utility.RestoreUtility;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.GetDiscoverDownloadLinks_API;
import com.obrono.intelli.zoolz_inteli_apis.InitiateColdJob_API;
import com.obrono.intelli.zoolz_inteli_apis.UpdateFavorite_API;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rey.material.app.DialogFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance is bound to a single activity, and the constructor builds its helper managers from
 * that activity. The no-argument Handler is created in the constructor, so the instance must be
 * constructed on a thread that has a Looper, normally the main thread. Every handler.post later in
 * this class runs on that thread.
 */
public class DiscoverActionManager {

    /**
     * Used for toasts, dialogs, starting activities and as the Context for every API, database and
     * storage helper below. A few methods take an activity parameter with the same name, which
     * shadows this field inside those methods.
     */
    BaseFragmentActivity mContext;
    private DeleteFilesManager deleteFilesManager;
    private G9NotificationManager mNotificationManager;
    private PrintManager mPrintManager = null;

    /**
     * Bound to the constructing thread's Looper. The worker threads use it to send progress and
     * download results back to that thread, and openDocument uses it to delay starting the viewer.
     */
    final Handler handler;
    CustomPrintDocumentAdapter mPrintAdapter;
    private String shareVideoURL = "";
    /**
     * These are written by the share worker thread and read through the getters, typically from
     * the UI while a progress indicator is shown. Both are in bytes, summed from getFileSize.
     */
    private volatile long totalShareSize = 0;
    private volatile long shareFinishedSize = 0;
    private long filesReadyToShareCount;
    private DBManager dbManager;
    private FavoritesDownloadManager favoritesDownloadManager;

    /**
     * The DBManager singleton and the favourites downloader are obtained once here and reused by
     * the rotation and favourites methods.
     */
    public DiscoverActionManager(BaseFragmentActivity context) {
        this.mContext = context;
        this.deleteFilesManager = new DeleteFilesManager(context);
        this.mNotificationManager = new G9NotificationManager(mContext);
        this.handler = new Handler();
        this.dbManager = DBManager.getInstance(mContext);
        this.favoritesDownloadManager = new FavoritesDownloadManager(mContext);
    }

    /**
     * The requested angle is snapped to a right angle before comparing. The database extra and the
     * item are updated only when the snapped value differs from the stored one. The result tells
     * the caller whether anything changed. For example, a stored 90 with a request of 100 snaps to
     * 90 and returns false without writing.
     */
    public boolean applyRotationToPhoto(final G9DiscoverObject item, int newRotationValue) {
        // The sign is kept, so -90 and 270 are stored as different values even though they
        // describe the same orientation.
        int normalizedValue = handleRotationAngle(newRotationValue);
        if (normalizedValue != item.getRotation()) {
            DBManager.getInstance(mContext).updateFileExtras(item.getMachineGUID(), item.getFileHashPath(),
                    Enumeration.ExtrasTypes.Rotation, String.valueOf(normalizedValue));
            item.setRotation(normalizedValue);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets a download link for the single item using the asynchronous HTTP client (useSync is
     * false), downloads it to localFilePath on a new thread, and then opens it with an external
     * viewer. Link or download failures go to onRetrieveFailure. onOpenFailure means the file was
     * downloaded but no installed app can view it.
     */
    public void openDocument(final G9DiscoverObject mItem, final String localFilePath, final String serverFilePath, final OpenFileListener mListener) {
        getSingleDownloadLink(mItem,
                new GetDownloadListener() {
                    @Override
                    public void onGetLinksStarted() {

                    }

                    @Override
                    public void onGetLinksSuccess(ServerResponse response, ArrayList<G9DiscoverObject> itemsWithDownloadLink) {
                        // Only one item was requested, so the success list holds at most that
                        // item, possibly carrying a link filled in locally instead of by the
                        // server.
                        G9DiscoverObject item = itemsWithDownloadLink.get(0);
                        // Version numbers go through toString and Integer.parseInt, so a value
                        // that is not a plain integer throws a NumberFormatException here, on the
                        // listener's thread.
                        final G9RestoreObject mRestoreObject = AppUtil.generateRestoreObject(mContext, item.getFileTypeEnum(),
                                item.getFileName(),
                                item.getFileSize(),
                                localFilePath,
                                serverFilePath,
                                item.getDownloadURL(),
                                item.getModificationDate(),
                                String.valueOf(item.getHashID()),
                                item.getLargeThumbURL(),
                                item.getMeduimThumbURL(),
                                Integer.parseInt(item.getVersionNumber().toString()),
                                0,
                                item.getIsFavoriteFile(),
                                "");
                        // The flags are set after construction because the generator call above is
                        // passed 0 for them.
                        mRestoreObject.setFileFlags(item.getFileFlag().getFlags());
                        RestoreHandlerListener mHandler = new RestoreHandlerListener() {
                            @Override
                            public void onUpdateProgress(G9RestoreObject mObject, long done, long total, boolean success, Enumeration.FileType mCompleteStatus, int leftJobs, int totalJobs) {
                                mListener.onOpenProgress(done, total);
                            }

                            @Override
                            public void onFinish(final G9RestoreObject finishObject) {
                                // The viewer gets a content Uri from FileProvider under the
                                // authority "<package>.provider", so the app's manifest must
                                // declare a provider with that authority covering this path.
                                // FLAG_GRANT_READ_URI_PERMISSION gives the receiving app read
                                // access to it.
                                File file = new File(finishObject.getLocalPath());
                                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                                // The extension is prefixed with a dot so getFileExtensionFromUrl
                                // can parse it. An unknown extension gives a null MIME type, and
                                // the intent then carries only the Uri.
                                String extension = MimeTypeMap.getFileExtensionFromUrl("." + mItem.getExtension());
                                final String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
                                final Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(FileProvider.getUriForFile(
                                        mContext,
                                        mContext.getApplicationContext().getPackageName() + ".provider",
                                        file), mimeType);
                                // FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack
                                // once the user leaves it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                if (AppUtil.checkIfAppAvailable(mContext, intent)) {
                                    mListener.onOpenSuccess();
                                    // The listener is told about success first, and the viewer
                                    // activity is started 200 ms later on the handler's thread,
                                    // not on the download thread that calls onFinish.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mContext.startActivity(intent);
                                        }
                                    }, 200);
                                } else {
                                    mListener.onOpenFailure();
                                }
                            }

                            @Override
                            public void onFailed(ServerResponse mResponse) {
                                mListener.onRetrieveFailure();
                            }
                        };
                        // DownloadJob.startForFile is run on its own thread so the download does
                        // not block the thread that delivered the link response. Progress and
                        // completion reach the listener through mHandler.
                        final Thread mThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DownloadJob mDownloadJob = new DownloadJob(mContext, -1, false, false, null);
                                mDownloadJob.startForFile(mRestoreObject, mHandler);
                            }
                        });
                        mThread.start();
                    }

                    @Override
                    public void onGetLinksFailed(ServerResponse serverResponse) {
                        mListener.onRetrieveFailure();
                    }
                },
                false
        );
    }


    /**
     * Streams the transcoded SD version from its URL instead of downloading the original.
     * Availability is checked on a chooser wrapper, but the plain intent is started, so a default
     * player can open it directly. Returns false when nothing can handle it, and in that case no
     * activity is started.
     */
    public boolean playVideo(BaseFragmentActivity activity, G9DiscoverObject video) {

        // The progress dialog is shown and removed within this same call, before any activity is
        // launched.
        activity.vShowProgressDialog(activity.getString(R.string.general_preparing), false);
        String onlineURL = video.getTranscodedVideoSdURL();

        Intent intent = new Intent();
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String extension = MimeTypeMap.getFileExtensionFromUrl("." + video.getExtension());
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);

        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(onlineURL), mimeType);
        activity.vRemoveProgressDialog();
        // The MIME type comes from the original file's extension while the data Uri points to the
        // transcoded stream.
        boolean isAppAvailable = AppUtil.checkIfAppAvailable(activity, Intent.createChooser(intent, mContext.getString(R.string.open_video_using)));
        if (isAppAvailable) mContext.startActivity(intent);
        return isAppAvailable;
    }

    /**
     * Same flow as playVideo, but using the transcoded audio URL and a different chooser title.
     */
    public boolean playAudio(BaseFragmentActivity activity, G9DiscoverObject audio) {

        activity.vShowProgressDialog(activity.getString(R.string.general_preparing), false);
        String onlineURL = audio.getTranscodedAudioURL();

        Intent intent = new Intent();
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String extension = MimeTypeMap.getFileExtensionFromUrl("." + audio.getExtension());
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);

        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(onlineURL), mimeType);
        activity.vRemoveProgressDialog();
        // Availability is checked against the field context here, and the dialog calls use the
        // activity argument.
        boolean isAppAvailable = AppUtil.checkIfAppAvailable(mContext, Intent.createChooser(intent, mContext.getString(R.string.play_file_using)));
        if (isAppAvailable) mContext.startActivity(intent);

        return isAppAvailable;
    }

    /**
     * Loads the item's large thumbnail with Glide, writes a rotated JPEG copy into the sharedFiles
     * folder and sends it with ACTION_SEND. The share uses the thumbnail image, not the original
     * file. The MIME type still comes from the item's extension.
     */
    public void shareSingle(final G9DiscoverObject mObjectToShare, final ShareItemListener mShareListener) {
        final ArrayList<G9DiscoverObject> mTmpList = new ArrayList<>();
        mTmpList.add(mObjectToShare);
        if (mTmpList.size() == 1) {
            // Glide delivers onResourceReady on the main thread, so the disk write in
            // getImageShareUri runs there too.
            Glide.with(mContext).asBitmap().load(mObjectToShare.getLargeThumbURL()).into(new CustomTarget<Bitmap>() {

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // getImageShareUri returns null when the bitmap cannot be written, and the
                    // chooser is then started with a null stream.
                    Uri mImageUri = getImageShareUri(resource, ImageLoadingUtility.getLoaderInstance(mContext).getDiskCache().get(mObjectToShare.getLargeThumbURL()), mObjectToShare, mShareListener);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    String extension = MimeTypeMap.getFileExtensionFromUrl("." + mObjectToShare.getExtension());
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    shareIntent.setType(mimeType);
                    shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, mImageUri);
                    mContext.startActivity(Intent.createChooser(shareIntent, "Share image using"));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    //Need to be ignored
                }
            });
        } else {
            shareMultiple(mTmpList, mShareListener);
        }
    }

    /**
     * Validates on a worker thread that every item can be shared, records the list so the share
     * can be resumed later, and then builds the share intent in shareMultipleUris on that same
     * thread. When there is no connection it only shows a toast and returns without calling any
     * listener method, not even onShareStarted.
     */
    public void shareMultiple(final ArrayList<G9DiscoverObject> mObjectsToShare, final ShareItemListener mShareListener) {
        // Clearing these fields and the cancel flag at the start means progress and cancellation
        // from an earlier share never carry over into this one.
        shareVideoURL = "";
        totalShareSize = 0;
        shareFinishedSize = 0;
        filesReadyToShareCount = 0;
        shareHasBeenCancelled = false;
        if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
            mContext.showToast(mContext.getString(R.string.connection_NoInternetConnection));
            return;
        }
        mShareListener.onShareStarted();
        // The worker prepares a Looper but never runs Looper.loop, so it can create Looper-bound
        // objects without ever processing a message queue. It ends once shareMultipleUris returns.
        Thread prepareSharedThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                for (G9DiscoverObject mObject : mObjectsToShare) {

                    // Each item's size is added before it is checked, so after an early failure
                    // the total holds only the items checked up to that point.
                    totalShareSize += mObject.getFileSize();

                    /*
                     * IF PHOTO
                     * THEN
                     *      SET SHARED FILES PATH
                     * ELSE
                     *    IF FILE EXISTS
                     *    THEN
                     *      SUCCESS
                     *    ELSE
                     *      FAIL JOB
                     */
                    if (mObject.getFileTypeEnum() == Enumeration.FileType.Photos) {
                        mObject.setFilePath("1/40" +
                                DataStorage.getZoolzIntelliFolder(mContext) + "/sharedFiles/" + mObject.getFileName());
                    } else {
                        // A non-photo item must already exist as a file, first looked up in the
                        // app's sharedFiles folder and then in the public Downloads folder, under
                        // the item's file name. Photos skip this check because shareMultipleUris
                        // regenerates them from thumbnails.
                        File f = new File(DataStorage.getZoolzIntelliFolder(mContext) + "/sharedFiles/" + mObject.getFileName());
                        if (f.exists()) {
                            mObject.setFilePath(DataStorage.getZoolzIntelliFolder(mContext) + "/sharedFiles/" + mObject.getFileName());
                        } else {
                            File f1 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + mObject.getFileName());
                            if (f1.exists()) {
                                mObject.setFilePath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + mObject.getFileName());
                            } else {
                                // The failure toast and listener call are posted to the UI thread.
                                // The worker then sets the cancel flag and returns, so the share
                                // stops at the first missing file.
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mContext.showToast(mContext.getString(R.string.share_file_not_exists_message));
                                        mShareListener.onShareFailed();
                                    }
                                });
                                // Setting the flag also makes any later progress or chooser step
                                // of this share skip itself.
                                shareHasBeenCancelled = true;
                                return;
                            }
                        }
                    }
                }

                // The list is persisted and the pending flag is set before the chooser is built.
                // If the process is interrupted, pendingShareFilesAreReady can then offer to
                // finish the share from the saved list. The flag is cleared once the chooser is
                // shown.
                if (!shareHasBeenCancelled) {
                    DataStorage.saveSharePathsList(mContext, mObjectsToShare);
                    SharedPrefUtil.setIsThereFilesPendingShare(mContext, true);
                    shareMultipleUris(false, mObjectsToShare, mShareListener);
                }
            }
        });
        prepareSharedThread.start();
    }

    /**
     * Read together with getTotalShareSize to show progress. For example, 1000 of 4000 bytes
     * finished is a quarter done.
     */
    public long getShareFinishedSize() {
        return shareFinishedSize;
    }

    public long getTotalShareSize() {
        return totalShareSize;
    }

    /**
     * Asks the user whether to finish a share saved by shareMultiple. Share rebuilds the intent
     * from DataStorage's saved list on a new worker thread. Cancel clears the pending flag so the
     * saved list is no longer offered.
     */
    public void pendingShareFilesAreReady(final ShareItemListener mShareListener) {
        onDialogListener o = new onDialogListener() {
            @Override
            public void onPositiveClickListener(DialogFragment dialog) {
                super.onPositiveClickListener(dialog);
                dialog.dismiss();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        // The rebuild runs with videoAlreadyShared false, so photos are
                        // regenerated from their thumbnails again.
                        shareMultipleUris(false, DataStorage.readSharePathsList(mContext), mShareListener);
                    }
                }).start();
            }

            @Override
            public void onNegativeClickListener(DialogFragment dialog) {
                super.onNegativeClickListener(dialog);
                SharedPrefUtil.setIsThereFilesPendingShare(mContext, false);
                dialog.dismiss();
            }
        };
        mContext.ShowDialog(mContext.getString(R.string.share_ready_title),
                mContext.getString(R.string.share_ready_message),
                mContext.getString(R.string.general_share),
                mContext.getString(R.string.general_Cancel),
                o);
    }

    /**
     * Builds one share intent for all items. Photos are rebuilt as rotated JPEGs in sharedFiles
     * and shared through FileProvider, and other files are shared by file Uri from sharedFiles or
     * Downloads. Finished bytes are added per item and a progress callback is posted after each.
     * Items whose file or image cannot be produced are silently left out. It blocks on image
     * loading, so it must run off the main thread, as both of its callers do.
     */
    public void shareMultipleUris(boolean videoAlreadyShared, final ArrayList<G9DiscoverObject> mObjectsToShare, final ShareItemListener mShareListener) {
        ArrayList<Uri> mPhotosPaths = new ArrayList<>();
        String mTxtTypes = "";
        String videoShareURL = "";
        for (G9DiscoverObject mObject : mObjectsToShare) {
            // Every item's path is overwritten with its sharedFiles location, whatever path
            // shareMultiple assigned before.
            mObject.setFilePath(DataStorage.getZoolzIntelliFolder(mContext) + "/sharedFiles/" + mObject.getFileName());
            // Passing videoAlreadyShared as true sends photos down the file branch below, so they
            // are shared from existing files instead of being regenerated.
            if (!videoAlreadyShared && mObject.getFileTypeEnum() == Enumeration.FileType.Photos) {
                // The flag stays false while photos are being processed, so isSharingFiles reports
                // true. It is set back to true only after the whole loop.
                photoShareComplete = false;
                // This is a blocking load of the large thumbnail. A failed load gives a null
                // bitmap, so getImageShareUri returns null and the photo is left out.
                Bitmap bitmap = getImageBitmapSync(mObject);
                Uri imageUri = getImageShareUri(bitmap, ImageLoadingUtility.getLoaderInstance(mContext).getDiskCache().get(mObject.getLargeThumbURL()), mObject, mShareListener);
                if (imageUri != null) {
                    mPhotosPaths.add(imageUri);
                    if (!shareHasBeenCancelled) {
                        if (mObject.getFileTypeEnum() == Enumeration.FileType.Photos) {
                            shareFinishedSize += mObject.getFileSize();
                        }
                        // Progress callbacks go through the handler to its thread. The byte count
                        // is updated on this worker, so a reader on that thread sees the value at
                        // least as far as this item.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mShareListener.onShareProgress();
                            }
                        });
                    }
                }
            } else {
                // Non-photo items get a plain file Uri, not a FileProvider one, looked up in the
                // same two folders shareMultiple checked.
                final File file = new File(DataStorage.getZoolzIntelliFolder(mContext) + "/sharedFiles/" + mObject.getFileName());
                Uri fileUri = null;
                if (file.exists()) fileUri = Uri.fromFile(file);
                else {
                    File f1 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + mObject.getFileName());
                    if (f1.exists()) {
                        fileUri = Uri.fromFile(f1);
                    }
                }
                if (fileUri != null) {
                    mPhotosPaths.add(fileUri);
                    if (!shareHasBeenCancelled) {
                        shareFinishedSize += mObject.getFileSize();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mShareListener.onShareProgress();
                            }
                        });
                    }
                }
            }

            // A non-empty video URL in the field is moved into the local and the field is reset,
            // so the URL is used in only one intent.
            if (!AppUtil.isNullOrEmpty(shareVideoURL)) {
                videoShareURL = shareVideoURL;
                shareVideoURL = "";
            }

            String mType = "";
            if ((mObject.getFileTypeEnum() == Enumeration.FileType.Photos
                    || mObject.getFileTypeEnum() == Enumeration.FileType.Video) && !videoAlreadyShared) {
                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                String extension = MimeTypeMap.getFileExtensionFromUrl("." + mObject.getExtension());
                mType = mimeTypeMap.getMimeTypeFromExtension(extension);
            } else mType = "text/plain";

            // unknown extensions have no mime type
            if (mType != null && !mType.equals("") && !mTxtTypes.contains(mType)) mTxtTypes += mType + ",";
        }

        // Reset after the loop regardless of how many photos succeeded.
        photoShareComplete = true;

        Intent shareIntent;
        // ACTION_SEND is used only when there is a video URL and no stream Uris. Every other case,
        // including no Uris and no URL, uses ACTION_SEND_MULTIPLE.
        if (AppUtil.isNullOrEmpty(videoShareURL) || mPhotosPaths.size() > 0) {
            shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        } else {
            shareIntent = new Intent(Intent.ACTION_SEND);
        }

        // Removes the trailing comma left by the collection loop. If no type was collected the
        // type stays an empty string.
        if (!mTxtTypes.equals("")) mTxtTypes = mTxtTypes.substring(0, mTxtTypes.length() - 1);
        // Two or more distinct types collapse into the wildcard.
        if (mTxtTypes.contains(",")) mTxtTypes = "*/*";
        if (videoShareURL.length() > 0) shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, videoShareURL);
        if (mPhotosPaths.size() > 0) {
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mPhotosPaths);
        }
        shareIntent.setType(mTxtTypes);

        // A cancel that arrives while the items are still being prepared stops the chooser from
        // being shown. In that case no listener method is called here.
        if(!shareHasBeenCancelled) {
            // The chooser start, listener call and pending-flag clear all run on the UI thread
            // because this method runs on a worker.
            if (AppUtil.checkIfAppAvailable(mContext, Intent.createChooser(shareIntent, mContext.getString(R.string.share_files_title)))) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mShareListener.onShareIntentShown();
                        SharedPrefUtil.setIsThereFilesPendingShare(mContext, false);
                        mContext.startActivity(shareIntent);
                    }
                });

            } else {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mShareListener.onShareNoHandlingIntent();
                    }
                });
            }
        }
    }

    /**
     * Blocks the calling thread until the large thumbnail is loaded or fails. It is called only
     * from shareMultipleUris on a worker thread.
     */
    private Bitmap getImageBitmapSync(G9DiscoverObject mObject) {
        return ImageLoadingUtility.getLoaderInstance(mContext).loadImageSync(mObject.getLargeThumbURL());
    }

    /**
     * Writes the bitmap, rotated by the item's stored rotation, as a JPEG to
     * sharedFiles/<fileName> and returns a FileProvider content Uri for it. Returns null when the
     * bitmap is null or the write fails.
     */
    private Uri getImageShareUri(Bitmap bitmap, File diskCacheFile, G9DiscoverObject mObject, ShareItemListener mShareListener) {
        File resultFile = new File(DataStorage.getZoolzIntelliFolder(mContext) + "/sharedFiles/" + mObject.getFileName());
        if (bitmap != null && saveImageWithExtrasRotationToDisk(mObject.getRotation(), bitmap, resultFile.getPath())) {
            return FileProvider.getUriForFile(
                    mContext,
                    mContext.getApplicationContext().getPackageName() + ".provider",
                    resultFile
            );
        }
        return null;
    }

    /**
     * Same file write as getImageShareUri, but it returns a plain file Uri instead of a
     * FileProvider one.
     */
    private Uri getVideoShareUri(Bitmap bitmap, File diskCacheFile, G9DiscoverObject mObject, ShareItemListener mShareListener) {
        File resultFile = new File(DataStorage.getZoolzIntelliFolder(mContext) + "/sharedFiles/" + mObject.getFileName());
        if (bitmap != null && saveImageWithExtrasRotationToDisk(mObject.getRotation(), bitmap, resultFile.getPath())) {
            return Uri.fromFile(resultFile);
        }
        return null;
    }

    private void shareSingleImage(Uri mImageUri, ShareItemListener mShareListener) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, mImageUri);

        if (AppUtil.checkIfAppAvailable(mContext, Intent.createChooser(shareIntent, mContext.getString(R.string.share_image_with)))) {
            mShareListener.onShareIntentShown();
            mContext.startActivity(shareIntent);
        } else mShareListener.onShareNoHandlingIntent();
    }

    /**
     * Only photos can be printed, and every other file type returns without feedback.
     */
    public void print(G9DiscoverObject item) {
        switch (item.getFileTypeEnum()) {
            case Photos:
                printImage(item);
                break;
            default:
                return;
        }
    }

    /**
     * Loads the large thumbnail asynchronously with the image loader and prints it once loading
     * completes. Load failures and cancellations are ignored with no message to the user. Only a
     * completed load with a null bitmap shows a toast.
     */
    private void printImage(final G9DiscoverObject mImageObject) {
        ImageLoadingUtility.getLoaderInstance(mContext).loadImage(mImageObject.getLargeThumbURL(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The loader's disk-cache file for the URL decides where the rotated copy is
                // written.
                if (loadedImage != null) {
                    printImage(loadedImage, mImageObject, ImageLoadingUtility.getLoaderInstance(mContext).getDiskCache().get(imageUri));
                } else {
                    mContext.showToast(mContext.getString(R.string.failed_to_load_image));
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Writes a rotated JPEG into a sharedFiles folder next to the disk-cache file and prints that
     * copy scaled to fit the page, titled with the file name. If the copy cannot be written it
     * returns without printing or telling the user.
     */
    private void printImage(Bitmap mImageBitmap, G9DiscoverObject mObject, File diskCacheFile) {
        try {
            Uri mCacheImageUri = Uri.fromFile(diskCacheFile);
            // This folder sits under the image cache's directory, not under the app folder used
            // for sharing.
            File resultFile = new File(diskCacheFile.getParent() + "/sharedFiles/" + mObject.getFileName());
            if (!saveImageWithExtrasRotationToDisk(mObject.getRotation(), mImageBitmap, resultFile.getPath())) {
                return;
            }

            PrintHelper printHelper = new PrintHelper(mContext);
            printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            // printBitmap with a Uri decodes the file itself and declares FileNotFoundException,
            // which is only logged.
            printHelper.printBitmap(mObject.getFileName(), Uri.fromFile(resultFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rotates the bitmap by imageRotation degrees and saves it as a JPEG at filePath, creating
     * missing parent folders, then returns whether the file exists afterwards. An IOException is
     * logged and returns false. An existing file is overwritten.
     */
    private boolean saveImageWithExtrasRotationToDisk(int imageRotation, Bitmap imageBitmap, String filePath) {
        Matrix rotationMatrix = new Matrix();
        // Positive angles turn clockwise on screen. Quarter turns swap the sides, so a 400x300
        // bitmap rotated 90 degrees becomes 300x400.
        rotationMatrix.postRotate(imageRotation);
        // The last argument turns on filtering. It has no effect for 0 or multiples of 90, but
        // smooths any other angle.
        Bitmap rotatedBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), rotationMatrix, true);

        File rotationFile = new File(filePath);

        try {
            if (!rotationFile.exists()) {
                // mkdirs builds the whole sharedFiles path on first use, and createNewFile creates
                // an empty file that the stream below then fills.
                rotationFile.getParentFile().mkdirs();
                rotationFile.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(filePath);
            try {
                // Quality 100 keeps the JPEG at maximum quality, and the finally block closes the
                // stream even when compress or flush throws.
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // The existence check is the method's result, so an empty file left behind by a failed
        // compress still counts as saved.
        return new File(filePath).exists();
    }

    /**
     * Snaps any angle to 0, 90, 180 or 270 while keeping its sign. First the loop brings it into
     * the open range -360 to 360 by adding or subtracting 360. Then the magnitude is bucketed by
     * integer division by 45. For example, 400 becomes 40, then bucket 0, giving 0. -100 has
     * magnitude 100 in bucket 2, giving -90. 320 is in bucket 7 and wraps to 0.
     */
    private int handleRotationAngle(int angle) {
        // For a negative angle the second branch always applies, because any value at or below
        // -360 is also below 360.
        while (angle >= 360 || angle <= -360) {
            if (angle >= 360) {
                angle -= 360;
            } else if (angle <= 360) {
                angle += 360;
            }
        }

        // The sign is set aside so the bucketing below works only on magnitudes from 0 to 359.
        boolean plus = angle >= 0;
        angle = Math.abs(angle);

        // angle/45 is already an integer division, so the value is truncated before Math.round.
        // Each bucket covers 45 degrees, e.g. 45 to 89 is bucket 1 and 90 to 134 is bucket 2, and
        // both map to 90.
        switch (Math.round(angle/45)) {
            case 0:
                angle = 0;
                break;
            case 1:
                angle = 90;
                break;
            case 2:
                angle = 90;
                break;
            case 3:
                angle = 180;
                break;
            case 4:
                angle = 180;
                break;
            case 5:
                angle = 270;
                break;
            case 6:
                angle = 270;
                break;
            case 7:
                angle = 0;
                break;
        }
        // For an angle that snapped to 0 the sign has no effect, because -0 is the same int as 0.
        return plus ? angle : -angle;
    }

    /**
     * Delegates straight to DeleteFilesManager, which owns the confirmation and the server calls.
     * The activity argument is not passed on.
     */
    public void deleteFilesList(BaseFragmentActivity mActivity, ArrayList<G9DiscoverObject> mObjectsToDelete, boolean ignoreTwoStepValidation, DeleteFilesManager.OnDeleteFilesListener listener) {
        deleteFilesManager.requestDeleteFilesList(mObjectsToDelete, ignoreTwoStepValidation, listener);
    }

    /* ================================================
                        DOWNLOAD
    ================================================ */

    public void downloadSingleFile(final BaseFragmentActivity mContext, G9DiscoverObject mItem, final DownloadItemListener mListener, boolean useSync, boolean toDownloadsFolder) {
        // Wraps the single item in a list so it goes through the same connection checks, link
        // lookup and notification as a multi-file download.
        ArrayList<G9DiscoverObject> mSingleObjectList = new ArrayList<>();
        mSingleObjectList.add(mItem);
        downloadMultipleFiles(mContext, mSingleObjectList, mListener, useSync, toDownloadsFolder);
    }

    /**
     * The activity parameter shadows the field here, so the offline toast and the mobile-data
     * dialog appear on the passed activity. downloadFiles itself still uses the field context.
     */
    public void downloadMultipleFiles(final BaseFragmentActivity mContext, final ArrayList<G9DiscoverObject> mItemToDownload,final DownloadItemListener mListener, boolean useSync, boolean toDownloadsFolder) {
        // With no connection it only shows a toast, and the listener is never called.
        if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
            mContext.showToast(mContext.getString(R.string.connection_NoInternetConnection));
            return;
        }

        // On mobile data with the Wi-Fi-only setting on, the download waits for the user. Continue
        // runs it, while the negative and neutral buttons only close the dialog without notifying
        // the listener.
        if (AppUtil.getInternetConnectionType(mContext) == Enumeration.Connection.Mobile && BackupControlUtil.uploadOnWifiOnly(mContext)) {
            onDialogListener o = new onDialogListener() {
                @Override
                public void onPositiveClickListener(DialogFragment dialog) {
                    super.onPositiveClickListener(dialog);
                    dialog.dismiss();
                    downloadFiles(mItemToDownload, mListener, useSync, toDownloadsFolder);
                }

                @Override
                public void onNegativeClickListener(DialogFragment dialog) {
                    super.onNegativeClickListener(dialog);
                    dialog.dismiss();
                }

                @Override
                public void onNeutralClickListener(DialogFragment dialog) {
                    super.onNeutralClickListener(dialog);
                    dialog.dismiss();
                }
            };
            mContext.ShowDialog(mContext.getString(R.string.warning_3g_detected_title),
                    mContext.getString(R.string.warning_downloading_on_mobile),
                    mContext.getString(R.string.continue_anyway),
                    mContext.getString(R.string.general_Cancel),
                    o);
        } else {
            downloadFiles(mItemToDownload, mListener, useSync, toDownloadsFolder);
        }
    }

    /**
     * Shows a "preparing" notification, gets download links, chooses which cold-storage dialog the
     * caller should show, filters out videos that cannot be downloaded yet, and hands the rest to
     * RestoreUtility. The preparing notification is cleared on every path.
     */
    private void downloadFiles(ArrayList<G9DiscoverObject> mItemToDownload, final DownloadItemListener mListener, boolean useSync, final boolean toDownloadsFolder) {

        // The millisecond timestamp serves as the notification ID. When clearing, it is reduced
        // modulo 1000000000, which keeps it within int range, so 12345678901 becomes 345678901.
        final long mNotificationID = System.currentTimeMillis();
        final ArrayList<Object> mNotificationInfo = new ArrayList<>();
        // G9NotificationManager reads these values by position, so the five entries must stay in
        // this order.
        mNotificationInfo.add(0, "Preparing"); // NotificationTitle
        mNotificationInfo.add(1, String.valueOf(R.drawable.ic_cloud_download_white_24dp)); // SmallIcon
        mNotificationInfo.add(2, mContext.getString(R.string.general_preparing)); // NotificationContentText
        mNotificationInfo.add(3, mContext.getString(R.string.preparing_your_files_for_download)); // NotificationLongContentText
        mNotificationInfo.add(4, String.valueOf(mNotificationID));
        mNotificationManager.vShowNotification(Enumeration.NotificationType.Download, mNotificationInfo);
        // The connection is checked again after the notification is shown, because the dialog path
        // may have waited for the user.
        if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
            mContext.showToast(mContext.getString(R.string.download_finished_failed_title));
            mNotificationManager.clearNotification((int) (mNotificationID % 1000000000));
            return;
        }

        // useSync picks the synchronous HTTP client, and in that case the callbacks below run on
        // the calling thread.
        getDownloadLinks(mItemToDownload,
                new GetDownloadListener() {
                    @Override
                    public void onGetLinksStarted() {

                    }

                    @Override
                    public void onGetLinksSuccess(ServerResponse response, ArrayList<G9DiscoverObject> itemsWithDownloadLinks) {
                        // The preparing notification is replaced by whatever RestoreUtility shows
                        // once downloads start.
                        mNotificationManager.clearNotification((int) (mNotificationID % 1000000000));
                        ArrayList<G9DiscoverObject> itemsToShow = new ArrayList<>();

                        // Headers are present only when the server was asked. If every link was
                        // resolved locally, the response was built empty and the else branch
                        // reports no cold job.
                        if (response.getHeaders() != null) {
                            String jobID = (String) response.getHeaders().get("JobID");

                            // Any JobID other than the hot-restore ordinal means a cold job was
                            // started. Cold videos are then dropped from this download, and the
                            // caller is told to show the new-job dialog.
                            if (!jobID.equals(String.valueOf(Enumeration.RestoreType.HOT_RESTORE.ordinal()))) {
                                mListener.onDownloadStarted(Enumeration.ColdJobDialogType.NEW);
                                for (G9DiscoverObject i : itemsWithDownloadLinks) {
                                    if (!isVideoAndColdFile(i)) {
                                        itemsToShow.add(i);
                                    }
                                }
                            } else {
                                // For a hot restore, videos still marked in progress are held back
                                // and counted. Any such video makes the caller show the
                                // existing-job dialog, and otherwise no dialog is needed.
                                int coldInProgress = 0;
                                for (G9DiscoverObject i : itemsWithDownloadLinks) {
                                    if (!isVideoAndColdInProgressFile(i)) {
                                        itemsToShow.add(i);
                                    } else {
                                        coldInProgress++;
                                    }
                                }
                                if (coldInProgress > 0) {
                                    mListener.onDownloadStarted(Enumeration.ColdJobDialogType.EXIST);
                                } else {
                                    mListener.onDownloadStarted(Enumeration.ColdJobDialogType.NONE);
                                }
                            }
                            // The filtered list replaces the server list, so skipped videos are
                            // neither converted nor downloaded.
                            itemsWithDownloadLinks = itemsToShow;
                        } else {
                            mListener.onDownloadStarted(Enumeration.ColdJobDialogType.NONE);
                        }
                        convertDiscoverToRestoreAndDownload(itemsWithDownloadLinks, toDownloadsFolder);
                    }

                    @Override
                    public void onGetLinksFailed(ServerResponse serverResponse) {
                        mNotificationManager.clearNotification((int) (mNotificationID % 1000000000));
                        mListener.onDownloadFailed();
                    }
                },
                useSync
        );
    }

    /**
     * Fetches links with the synchronous client and discards the callbacks. It is still useful for
     * its side effects: it fills each item's download URL from the server or from local fallbacks,
     * and it removes from the passed list every item that already had a usable link.
     */
    public void getDownloadLinks(ArrayList<G9DiscoverObject> mItemToDownload) {
        getDownloadLinks(mItemToDownload,
                new GetDownloadListener() {
                    @Override
                    public void onGetLinksStarted() {

                    }

                    @Override
                    public void onGetLinksSuccess(ServerResponse response, ArrayList<G9DiscoverObject> itemsWithDownloadLinks) {

                    }

                    @Override
                    public void onGetLinksFailed(ServerResponse serverResponse) {

                    }
                },
                true
        );
    }

    /**
     * Wraps one item in a fresh list, so the caller's own collections are not changed by the
     * removals in getDownloadLinks.
     */
    private void getSingleDownloadLink(G9DiscoverObject mItemToDownload, GetDownloadListener mListener, boolean useSync) {
        ArrayList<G9DiscoverObject> mDownloadList = new ArrayList<>();
        mDownloadList.add(mItemToDownload);
        getDownloadLinks(mDownloadList, mListener, useSync);
    }

    /**
     * Splits the items into those that already have a usable link and those that need the server.
     * Resolved items move into mExistingLinks and are removed from mItemToDownload, so the
     * caller's list is changed. The server answer is appended to the existing links, and one
     * combined list goes to onGetLinksSuccess. For example, with a document that has a URL, a cold
     * song without one and a cold video, only the video is sent to the server.
     */
    private void getDownloadLinks(ArrayList<G9DiscoverObject> mItemToDownload, final GetDownloadListener mListener, boolean useSync) {
        mListener.onGetLinksStarted();
        final ArrayList<G9DiscoverObject> mExistingLinks = new ArrayList<>();
        // Iterating over a clone lets the loop remove items from the original list without a
        // ConcurrentModificationException.
        ArrayList<G9DiscoverObject> mItemsWithoutDownloadsLink2 = (ArrayList<G9DiscoverObject>) mItemToDownload.clone();

        // Cold-storage videos always go to the server even when they have a URL, so the server can
        // decide about a cold job.
        for (G9DiscoverObject i : mItemsWithoutDownloadsLink2) {
            if (AppUtil.isNullOrEmpty(i.getDownloadURL()) || isVideoAndColdFile(i)) {
                // cold audio and photos use their transcoded / large thumb links instead
                if (i.getFileFlag().isColdStorage() && i.getFileTypeEnum() == Enumeration.FileType.Music) {
                    // Items that match neither cold case, such as a document without a URL or a
                    // cold video, stay in the list and are requested from the server.
                    mItemToDownload.remove(i);
                    i.setDownloadURL(i.getTranscodedAudioURL());
                    mExistingLinks.add(i);
                } else if (i.getFileFlag().isColdStorage() && i.getFileTypeEnum() == Enumeration.FileType.Photos) {
                    mItemToDownload.remove(i);
                    i.setDownloadURL(i.getLargeThumbURL());
                    mExistingLinks.add(i);
                }
            } else {
                // Any item with a non-empty URL that is not a cold video reuses its current link.
                mExistingLinks.add(i);
                mItemToDownload.remove(i);
            }
        }

        // When nothing is left to request, the call succeeds from local links alone. An empty
        // input list instead reports failure with code 2017 and GeneralError.
        if (mItemToDownload.size() == 0) {
            if (mExistingLinks.size() > 0) {
                mListener.onGetLinksSuccess(new ServerResponse(), mExistingLinks);
                return;
            } else {
                // This branch only fires when the input had no items at all, because every item
                // either stays in the request list or moves to mExistingLinks.
                ServerResponse errorResponse = new ServerResponse();
                errorResponse.setServerErrorCode(2017);
                errorResponse.setState(ServerResponse.ResponseState.GeneralError);
                mListener.onGetLinksFailed(errorResponse);
            }
        }

        // The remaining items are passed to the API in the request headers.
        final GetDiscoverDownloadLinks_API mAPI = new GetDiscoverDownloadLinks_API(mContext);
        mAPI.setHeaderParameters(mItemToDownload);
        // The synchronous client makes sendRequest block, so the listener runs before this method
        // returns.
        if (useSync) mAPI.useSyncHTTPClient();

        mAPI.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                // The server's items are appended after the locally resolved ones, so the order is
                // local links first, then server links.
                ArrayList<G9DiscoverObject> mDownloadedItems = (ArrayList<G9DiscoverObject>) response.getData();
                for (G9DiscoverObject i : mDownloadedItems) {
                    mExistingLinks.add(i);
                }
                // A JobID of "0" means no cold job, and the links are delivered at once. Any other
                // ID must first be confirmed through initiateColdJob, whose result decides between
                // success and failure.
                String jobID = (String) response.getHeaders().get("JobID");
                if (!jobID.equals("0")) {
                    initiateColdJob(response, mListener, mExistingLinks);
                } else {
                    mListener.onGetLinksSuccess(response, mExistingLinks);
                }

            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                mListener.onGetLinksFailed(response);
                super.onFailedResponse(response);
            }
        });
        mAPI.sendRequest();
    }

    /**
     * Confirms the cold-storage job by sending its JobID. Success forwards the original link
     * response, not the confirmation, so downloadFiles can still read the JobID header from it.
     * Failure forwards the confirmation's error response.
     */
    private void initiateColdJob(final ServerResponse downloadedFilesResponse, final GetDownloadListener mListener, final ArrayList<G9DiscoverObject> mExistingLinks) {

        String jobID = (String) downloadedFilesResponse.getHeaders().get("JobID");

        InitiateColdJob_API mAPI = new InitiateColdJob_API(mContext);
        mAPI.setHeader(jobID);
        mAPI.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                // The links gathered before confirmation are delivered unchanged.
                mListener.onGetLinksSuccess(downloadedFilesResponse, mExistingLinks);
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                super.onFailedResponse(response);
                mListener.onGetLinksFailed(response);
            }
        });
        mAPI.sendRequest();
    }

    /**
     * Turns each linked item into a restore object and hands all of them to RestoreUtility as one
     * batch. The server-based local path is the destination, and the item's file path is recorded
     * as the server path.
     */
    private void convertDiscoverToRestoreAndDownload(ArrayList<G9DiscoverObject> itemsWithDownloadLinks, boolean toDownloadsFolder) {
        ArrayList<G9RestoreObject> mItemsToDownload = new ArrayList<>();
            for (final G9DiscoverObject i : itemsWithDownloadLinks) {
                final G9RestoreObject mRestoreObject = AppUtil.generateRestoreObject(mContext, i.getFileTypeEnum(),
                        i.getFileName(),
                        i.getFileSize(),
                        i.getServerBasedLocalPath(mContext),
                        i.getFilePath(),
                        i.getDownloadURL(),
                        i.getModificationDate(),
                        String.valueOf(i.getHashID()),
                        i.getLargeThumbURL(),
                        i.getMeduimThumbURL(),
                        Integer.parseInt(i.getVersionNumber().toString()),
                        i.getFileFlag().getFlags(),
                        i.getIsFavoriteFile(),
                        ""
                );
                // Cold videos and songs are downloaded from their transcoded versions, so the
                // HasTranscode flag value is added when the restore object does not already report
                // being transcoded.
                long fileflags = mRestoreObject.getFileFlags();
                if (i.getFileFlag().isColdStorage() &&
                        (i.getFileTypeEnum() == Enumeration.FileType.Video || i.getFileTypeEnum() == Enumeration.FileType.Music)
                        && !mRestoreObject.isTranscoded()){
                    fileflags += Enumeration.FileFlags.HasTranscode.getFlagValue();
                }
                mRestoreObject.setFileFlags(fileflags);

                mItemsToDownload.add(mRestoreObject);
            }
        RestoreUtility.startDownload(mContext, mItemsToDownload, false, toDownloadsFolder);
    }

    /**
     * Exposes the same DeleteFilesManager that deleteFilesList uses, so callers share one
     * instance.
     */
    public DeleteFilesManager getDeleteFilesManager() {
        return deleteFilesManager;
    }

    /**
     * photoShareComplete is false only while shareMultipleUris is processing items.
     */
    private boolean videoShareComplete = true, photoShareComplete = true;

    /**
     * Reports whether a share is still being prepared. The UI can use it to avoid starting a
     * second share.
     */
    public boolean isSharingFiles() {
        return !videoShareComplete || !photoShareComplete;
    }

    /**
     * volatile because the UI thread sets it while a share worker thread reads it. shareMultiple
     * resets it to false when a new share starts.
     */
    private volatile boolean shareHasBeenCancelled = false;

    /**
     * Marks the running share as cancelled. The worker then stops counting progress and does not
     * show the chooser.
     */
    public void shareHasBeenCancelled() {
        shareHasBeenCancelled = true;
    }

    /**
     * Lets the caller tell a user cancellation apart from a completed share.
     */
    public boolean wasShareCancelled() {
        return shareHasBeenCancelled;
    }

    /* ====================================================================================
                                        Favorites Impl
    ==================================================================================== */
    private void updateFavoriteRequest(final G9DiscoverObject item, final ResponseListener responseListener) {
        // Sends the item's current favourite state to the server for a one-item list and forwards
        // both outcomes to the given listener.
        List<G9DiscoverObject> itemsList = new ArrayList<>();
        itemsList.add(item);
        UpdateFavorite_API mAPI = new UpdateFavorite_API(mContext);
        mAPI.setHeaderParameters();
        mAPI.setFavoriteFilesInfo(itemsList, item.getIsFavoriteFile());
        mAPI.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                responseListener.onSuccessResponse(response);
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                responseListener.onFailedResponse(response);
            }
        });
        mAPI.sendRequest();
    }


    /**
     * Flips the favourite state locally first and updates the favourites table and disk right
     * away, then tells the server. Marking a favourite saves the medium thumbnail and a content
     * copy chosen by file type, each on its own thread. Unmarking deletes the files and the table
     * row. The listener hears OnFavoriteItem or OnUnFavoriteItem immediately, without waiting for
     * downloads or the server.
     */
    public void updateFavorite(BaseFragmentActivity activity, final G9DiscoverObject mCurrentItem, final FavoritesFragment.OnFavoriteItemSelectedListener onFavoriteItemSelectedListener) {
        // Everything below reads the new value, so this toggle must come first.
        mCurrentItem.setIsFavoriteFile(!mCurrentItem.getIsFavoriteFile());
        if (mCurrentItem.getIsFavoriteFile()) {
            // The two DB paths are the ones stored in the table, and the other two are the on-disk
            // targets for the downloads.
            final String thumbDBPath = DataStorage.generateFavoriteThumbFileDBPath(mContext, mCurrentItem, true);
            final String contentDBPath = DataStorage.generateFavoriteFileDBPath(mContext, mCurrentItem, true);
            final String mediumThumbPath = DataStorage.generateFavoriteThumbFilePath(mContext, mCurrentItem);
            final String contentPath = DataStorage.generateFavoriteFilePath(mContext, mCurrentItem);
            // The row is added before any download starts, so the item shows as a favourite even
            // if the downloads fail later.
            dbManager.addToFavoritesTable(mCurrentItem, thumbDBPath, contentDBPath);
            final FavoritesFragment.OnFavoriteFileDownloadListener onFavoriteFileDownloadListener = new FavoritesFragment.OnFavoriteFileDownloadListener() {
                @Override
                public void OnDownloadSuccess(G9RestoreObject restoreObject, boolean status) {
                    onFavoriteItemSelectedListener.OnDownloadSuccess(restoreObject, status);
                }

                @Override
                public void OnDownloadFailed(ServerResponse response) {
                    onFavoriteItemSelectedListener.OnDownloadFailed(response);
                }
            };
            //Start operations of download thumbs and content depending on file type
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The medium thumbnail is fetched for every file type and reports no result.
                    favoritesDownloadManager.copyOrDownloadThumb(String.valueOf(mCurrentItem.getHashID()), mCurrentItem.getMeduimThumbURL(), mediumThumbPath, true, null);
                }
            }).start();
            // Photos keep their large thumbnail as the content. Songs and videos switch their
            // download URL to the transcoded stream before downloading. Documents and OCR files
            // use the link they already have, and other types get only the thumbnail.
            switch (mCurrentItem.getFileTypeEnum()) {
                case Photos:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The false argument differs from the thumbnail call above. Results
                            // are posted back through the handler, so the listener runs on the
                            // handler's thread.
                            favoritesDownloadManager.copyOrDownloadThumb(String.valueOf(mCurrentItem.getHashID()), mCurrentItem.getLargeThumbURL(), contentPath, false, new FavoritesFragment.OnFavoriteFileDownloadListener() {
                                @Override
                                public void OnDownloadSuccess(final G9RestoreObject restoreObject, final boolean status) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onFavoriteFileDownloadListener.OnDownloadSuccess(restoreObject, status);
                                        }
                                    });
                                }

                                @Override
                                public void OnDownloadFailed(final ServerResponse response) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onFavoriteFileDownloadListener.OnDownloadFailed(response);
                                        }
                                    });
                                }
                            });
                        }
                    }).start();
                    break;
                case Music:
                    // This permanently replaces the item's download URL with the transcoded audio
                    // link, and the item object is shared with the caller.
                    mCurrentItem.setDownloadURL(mCurrentItem.getTranscodedAudioURL());
                    copyOrDownloadTranscodedeMedia(activity, mCurrentItem, onFavoriteFileDownloadListener);
                    break;
                case Video:
                    mCurrentItem.setDownloadURL(mCurrentItem.getTranscodedVideoSdURL());
                    copyOrDownloadTranscodedeMedia(activity, mCurrentItem, onFavoriteFileDownloadListener);
                    break;
                // Documents and OCR items keep their existing download URL.
                case Documents:
                case OCR:
                    copyOrDownloadTranscodedeMedia(activity, mCurrentItem, onFavoriteFileDownloadListener);
                    break;
                default:
                    break;
            }
            // Called before the content downloads finish, which report later through
            // OnDownloadSuccess or OnDownloadFailed.
            onFavoriteItemSelectedListener.OnFavoriteItem();
        } else {
            // Files are removed before the table row, using the same hash ID as the key.
            AppUtil.deleteFavFromDisk(mContext, mCurrentItem.getHashID());
            dbManager.deleteFromFavoritesTable(String.valueOf(mCurrentItem.getHashID()));
            onFavoriteItemSelectedListener.OnUnFavoriteItem();
        }

        // Server results are only logged. A failed request leaves the local state already changed
        // above.
        updateFavoriteRequest(mCurrentItem, new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                Log.e("updateFavoriteRequest", "============ onSuccessResponse ============");
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                Log.e("updateFavoriteRequest", "============ onFailedResponse ============");
            }
        });
    }

    /**
     * Downloads a favourite's content straight away on Wi-Fi, or whenever the favourites-download
     * setting is off. On mobile data with the setting on it asks first. On any other connection
     * type, such as none, it does nothing and the listener is never called.
     */
    public void copyOrDownloadTranscodedeMedia(BaseFragmentActivity activity, G9DiscoverObject mObject, FavoritesFragment.OnFavoriteFileDownloadListener listener) {
        if (AppUtil.getInternetConnectionType(mContext) == Enumeration.Connection.WiFi ||
                !SharedPrefUtil.isDownloadFavoritesEnabled(mContext)) {
            prepareBeforeDownload(mObject, listener);
        } else if (AppUtil.getInternetConnectionType(mContext) == Enumeration.Connection.Mobile) {
            showConfirmationDialog(activity, mObject, listener);
        }
    }

    /**
     * Asks before downloading over mobile data. Continue starts the download, and Cancel only
     * closes the dialog, so the listener hears nothing in that case.
     */
    private void showConfirmationDialog(BaseFragmentActivity activity, final G9DiscoverObject mCurrentItem, final FavoritesFragment.OnFavoriteFileDownloadListener onFavoriteFileDownloadListener) {
        activity.ShowDialog(mContext.getString(R.string.warning_3g_detected_title),
                mContext.getString(R.string.warning_downloading_on_mobile2),
                mContext.getString(R.string.continue_anyway),
                mContext.getString(R.string.general_Cancel),
                new onDialogListener() {
                    @Override
                    public void onPositiveClickListener(DialogFragment dialog) {
                        super.onPositiveClickListener(dialog);
                        dialog.dismiss();
                        // The download runs on a worker thread started by prepareBeforeDownload,
                        // not on the dialog's thread.
                        prepareBeforeDownload(mCurrentItem, onFavoriteFileDownloadListener);
                    }

                    @Override
                    public void onNegativeClickListener(DialogFragment dialog) {
                        super.onNegativeClickListener(dialog);
                        dialog.dismiss();
                    }
                }, true);
    }

    /**
     * Runs FavoritesDownloadManager.manageFavoriteDownload on a new thread. Both outcomes are
     * posted through the handler, so the listener is always called on the handler's thread.
     */
    private void prepareBeforeDownload(final G9DiscoverObject mObject, final FavoritesFragment.OnFavoriteFileDownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The true flag is passed through unchanged to the favourites downloader.
                favoritesDownloadManager.manageFavoriteDownload(mObject, true, new FavoritesFragment.OnFavoriteFileDownloadListener() {
                    @Override
                    public void OnDownloadSuccess(final G9RestoreObject restoreTaskObject, final boolean status) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.OnDownloadSuccess(restoreTaskObject, status);
                            }
                        });
                    }

                    @Override
                    public void OnDownloadFailed(final ServerResponse response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.OnDownloadFailed(response);
                            }
                        });
                    }
                });
            }
        }).start();
    }


    /**
     * Used by getDownloadLinks to always send cold videos to the server, and by downloadFiles to
     * drop them when a new cold job starts.
     */
    private boolean isVideoAndColdFile(G9DiscoverObject i) {
        return i.getFileTypeEnum() == Enumeration.FileType.Video && i.getFileFlag().isColdStorage();
    }

    /**
     * Checks the in-progress marker instead of the cold-storage flag. downloadFiles uses it to
     * hold back videos while an existing cold job is still running.
     */
    private boolean isVideoAndColdInProgressFile(G9DiscoverObject i) {
        return i.getFileTypeEnum() == Enumeration.FileType.Video && i.isFileInProgress();
    }

}
