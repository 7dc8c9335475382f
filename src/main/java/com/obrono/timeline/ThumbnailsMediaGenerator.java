package com.obrono.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.obrono.Entity.G9File;
import com.obrono.Managers.G9NotificationManager.NotificationMediaTypes;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.FileCacheUtility;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.UserExtensionsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Makes the timeline's thumbnails of the phone's photos and videos in the image cache (a small one
 * and a large one), and queues videos for their upload copy. Also gives the thumbnails of the
 * media backed up since a time, for the upload notification.
 */
public class ThumbnailsMediaGenerator {

    private static final int THUMB_SIZE = 256;
    private static final int LARGE_SIZE = 1024;
    private static final int NOTIFICATION_THUMBS = 4;

    private final Context mContext;
    private final FileCacheUtility mFileCacheUtility;
    private final G9Log mLog;

    public ThumbnailsMediaGenerator(Context context) {
        mContext = context;
        mFileCacheUtility = FileCacheUtility.getInstance(context);
        mLog = new G9Log().prepareLogSession(ThumbnailsMediaGenerator.class);
    }

    /**
     * Makes the file's thumbnails when they are missing; a video is also queued (when
     * addToPending) so that its upload copy is made later.
     */
    public void generate(G9File file, boolean addToPending) {
        boolean photo = UserExtensionsUtil.isPhoto(mContext, file.getName());
        boolean video = UserExtensionsUtil.isVideo(mContext, file.getName());
        if (!photo && !video) {
            return;
        }
        File thumb = mFileCacheUtility.getUriThumb(file, Enumeration.PhotoType.THUMB);
        File large = mFileCacheUtility.getUriThumb(file, Enumeration.PhotoType.LARGE);
        Bitmap source = null;
        try {
            if (photo) {
                source = decodeSampled(file.getAbsolutePath(), LARGE_SIZE);
            } else {
                source = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
            }
            if (source == null) {
                return;
            }
            if (large != null && !large.exists()) {
                save(scale(source, LARGE_SIZE), large);
            }
            if (thumb != null && !thumb.exists()) {
                save(scale(source, THUMB_SIZE), thumb);
            }
        } catch (IOException | RuntimeException e) {
            mLog.Log("generate :: " + file.getPath() + " :: " + e);
        } finally {
            if (source != null) {
                source.recycle();
            }
        }
        if (video && addToPending) {
            PendingItem item = new PendingItem();
            item.setAbsolutePath(file.getAbsolutePath());
            item.setFileUri(file.getAbsolutePath());
            item.setModificationDate(file.getLastDateModified());
            item.setFileSize(String.valueOf(file.length()));
            item.setPendingType(PendingItem.PendingType.VIDEO_ORIGINAL);
            new DataStorage(mContext).openDBConnection().AddPendingItem(item);
        }
    }

    private static Bitmap decodeSampled(String path, int size) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= size && bounds.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private static Bitmap scale(Bitmap source, int size) {
        int longest = Math.max(source.getWidth(), source.getHeight());
        if (longest <= size) {
            return source;
        }
        float factor = (float) size / longest;
        return Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * factor)),
                Math.max(1, Math.round(source.getHeight() * factor)), true);
    }

    private static void save(Bitmap bitmap, File file) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } finally {
            out.close();
        }
    }

    /**
     * The thumbnails of the photos and videos backed up since the given time, by kind (camera or
     * other folders), a few of each.
     */
    public HashMap<NotificationMediaTypes, ArrayList<Bitmap>> getMediaThumbs(long since) {
        HashMap<NotificationMediaTypes, ArrayList<Bitmap>> thumbs = new HashMap<NotificationMediaTypes, ArrayList<Bitmap>>();
        DataStorage storage = new DataStorage(mContext).openDBConnection();
        for (G9File file : storage.lstGetAllFiles(DataBaseHandler.TableType.UPLOADEDFILES).values()) {
            long date;
            try {
                date = Long.parseLong(file.getLastDateModified());
            } catch (NumberFormatException e) {
                continue;
            }
            boolean photo = UserExtensionsUtil.isPhoto(mContext, file.getName());
            boolean video = UserExtensionsUtil.isVideo(mContext, file.getName());
            if (date < since || (!photo && !video)) {
                continue;
            }
            NotificationMediaTypes type = photo
                    ? (file.isCamera() ? NotificationMediaTypes.PhotosDcim : NotificationMediaTypes.PhotosOthers)
                    : (file.isCamera() ? NotificationMediaTypes.VideoDcim : NotificationMediaTypes.VideoOthers);
            ArrayList<Bitmap> list = thumbs.get(type);
            if (list == null) {
                list = new ArrayList<Bitmap>();
            }
            if (list.size() >= NOTIFICATION_THUMBS) {
                continue;
            }
            File thumb = mFileCacheUtility.getUriThumb(file, Enumeration.PhotoType.THUMB);
            Bitmap bitmap = thumb == null || !thumb.exists() ? null : BitmapFactory.decodeFile(thumb.getPath());
            if (bitmap != null) {
                list.add(bitmap);
                thumbs.put(type, list);
            }
        }
        return thumbs;
    }
}
