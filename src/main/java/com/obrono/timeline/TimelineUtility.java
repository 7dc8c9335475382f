package com.obrono.timeline;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.obrono.Entity.FileInfo;
import com.obrono.Utility.CacheUtil;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.FileCacheUtility;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.StorageUtil;
import com.obrono.Utility.UserUtil;
import com.obrono.gcloudbackup.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class TimelineUtility {

    /**
     * used to check whether a file contains a video track
     */
    private static MediaMetadataRetriever mediaRetriever;

    /**
     * Gets Image download support
     *
     * @param context The context (to be used inside an Activity or Service only)
     * @return The ImageLoader instantiated
     */
    public static ImageLoader getImageLoader(Context context) {
        G9Utility g9Util = new G9Utility(context);
        return g9Util.getImageLoader(UserUtil.getUserInfoCurrentDevice(context), DeviceInfoUtil.isMainDevice(context));
    }

    /**
     * Copy a string to the clipboard
     *
     * @param stringToCopy The string to copy to the clipboard
     * @param context The context (preferably an Activity)
     */
    @SuppressLint("NewApi")
    public static void copyToClipboard(String stringToCopy, Context context) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(context.getString(R.string.app_name), stringToCopy);
            clipboard.setPrimaryClip(clip);
        }
        else {
            @SuppressWarnings("deprecation")
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(stringToCopy);
        }
        Toast.makeText(context, R.string.clipboard_message, Toast.LENGTH_LONG).show();
    }

    /**
     * Get the music file in the G9C music folder for the given FileInfo
     *
     * @param timeFile The FileInfo object
     * @return The music file
     */
    public static File getMusicFile(FileInfo timeFile) {
        return StorageUtil.getGCloudFolder(Enumeration.FolderType.Music, timeFile.getPhysicalFilePath());
    }

    /**
     * get file path for the file name for G9C music files
     * @param filename The file path to extract the filename from
     * @return The file path of the music file
     */
    public static String getMusicFileName(String filename) {
        return StorageUtil.getGCloudFolder(Enumeration.FolderType.Music, filename).getPath();
    }



    /**
     * get video path on timeline
     * @param context Context used to look up the transcoded file
     * @param utubeFile The video file path to base the filename on
     * @return The path of a valid video file, or an empty string if none is found
     */
    public static String getVideoFilePath(Context context, String utubeFile) {
        return getVideoFilePath(context, utubeFile, false);
    }

    /**
     * get video path on timeline
     * @param context               Context used to look up the transcoded file
     * @param utubeFile             The video file path to base the filename on
     * @param needRemoveCorruptRecord             whether to delete candidate files that are not valid videos
     * @return The path of a valid video file, or an empty string if none is found
     */
    public static String getVideoFilePath(Context context, String utubeFile, boolean needRemoveCorruptRecord) {
        String pathToReturn = "";

        FileCacheUtility fileCacheUtility = FileCacheUtility.getInstance(context);
        File folderVideo = StorageUtil.getGCloudFolder(Enumeration.FolderType.Video);

        String fileName = new File(utubeFile).getName().toLowerCase(Locale.ENGLISH);

        File videoOrginalFile = new File(utubeFile);
        File videoTranscodeFile = fileCacheUtility.getUriVideoTranscode(utubeFile);
        File videoTranscodeGcloudFile = new File(folderVideo, videoTranscodeFile.getName());
        File videoGcloudFile = new File(folderVideo, fileName);
        File videoDownloadFile = new File(StorageUtil.getDownloadFolder(), fileName);

        if(isVideoValid(videoOrginalFile, needRemoveCorruptRecord)) {
            pathToReturn = videoOrginalFile.getPath();
        }
        else if(isVideoValid(videoGcloudFile, needRemoveCorruptRecord)) {
            pathToReturn = videoGcloudFile.getPath();
        }
        else if(isVideoValid(videoTranscodeFile, needRemoveCorruptRecord)) {
            pathToReturn = videoTranscodeFile.getPath();
        }
        else if(isVideoValid(videoTranscodeGcloudFile, needRemoveCorruptRecord)) {
            pathToReturn = videoTranscodeGcloudFile.getPath();
        }
        else if(isVideoValid(videoDownloadFile, needRemoveCorruptRecord)) {
            pathToReturn = videoDownloadFile.getPath();
        }
        return pathToReturn;
    }

    /**
     *
     * @param file video path file object to validate
     * @param needRemoveCorruptRecord whether to delete the file if it is not a valid video
     * @return true if the file exists and contains a video track
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static boolean isVideoValid(File file, boolean needRemoveCorruptRecord) {
        boolean isValid = false;
        if (file.exists()) {
            if (mediaRetriever == null) {
                mediaRetriever = new MediaMetadataRetriever();
            }
            try {
                mediaRetriever.setDataSource(file.getPath());
                String hasVideo = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
                if(hasVideo != null && hasVideo.equals("yes")){
                    isValid = true;
                }else if(needRemoveCorruptRecord){
                    file.delete();
                }
            }
            catch (Exception ex) {
                if(needRemoveCorruptRecord) {
                    file.delete();
                }
            }
        }
        return isValid;
    }

    /**
     * get video thumbnail name on timeline
     *
     * @param utubeFile            the video path to base the filename on
     * @return the thumbnail filename
     */
    public static String getVideoThumbnailName(String utubeFile) {
        return utubeFile.substring(utubeFile.lastIndexOf('/'), utubeFile.lastIndexOf('.')) + "now.png";
    }

    /**
     * get video thumbnail path file on timeline
     *
     * @param utubeFile            the video path to base the thumbnail on
     * @return the thumbnail File Path
     */
    public static File getVideoThumbnailFile(Context context, String utubeFile) {
        String thumbnailName = getVideoThumbnailName(utubeFile);
        File cacheDir = CacheUtil.getMainImageCacheDir(context);
        return new File(cacheDir, thumbnailName);
    }

    /**
     * Determine if the video path passed in already has a cached thumbnail
     * @param context
     * @param utubeFile the video path to look for a thumbnail of
     * @return true if a thumbnail exists for the video, otherwise false
     */
    public static boolean doesThumbnailExist(Context context, String utubeFile) {
        File thumbnailFile = getVideoThumbnailFile(context, utubeFile);
        return thumbnailFile.exists();
    }

    /**
     * generate a PNG thumbnail in the image cache for the given video
     * @param context Context in which to execute
     * @param utubeFile The video path to base the thumbnail on
     */
    public static void generateNowVideoThumbnail(Context context, String utubeFile) {

        File thumbnailFile = getVideoThumbnailFile(context, utubeFile);

        //Create the thumbnail from the video
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(utubeFile, MediaStore.Video.Thumbnails.MINI_KIND);
        if (thumbnail == null) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(thumbnailFile);
            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * update music lib to include locally added music
     * @param context Context in which to take action
     */
    public static void updateMusicLibrary(final Context context) {
        Thread refreshLibThread = new Thread(new Runnable() {
            public void run() {
                try {
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    }
                }
                catch (Exception e) {
                }
            }
        });
        refreshLibThread.start();
    }

    /**
     * check if the device has sim card
     * @param context
     * @return boolean. True if has sim card. Else return false
     */
    public static boolean hasSimCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        return (tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT);
    }
}
