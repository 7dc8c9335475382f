package com.obrono.intelli.utility;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.Size;

import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.G9NotificationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Makes thumbnails of the photos and videos a backup run uploaded, for the upload notification:
 * the camera's (DCIM) and the others', a few of each.
 */
public class UploadedMediaFilesThumbnailsGenerator {

    private static final int THUMB_SIZE = 256;
    private final Context mContext;

    public UploadedMediaFilesThumbnailsGenerator(Context context) {
        mContext = context;
    }

    /** Up to count thumbnails of each kind uploaded by the run that started at backupRunDate. */
    public HashMap<G9NotificationManager.NotificationMediaTypes, ArrayList<Bitmap>> getUploadNotificationThumbs(Long backupRunDate, int count) {
        HashMap<G9NotificationManager.NotificationMediaTypes, ArrayList<Bitmap>> thumbs = new HashMap<>();
        collect(thumbs, Enumeration.FileType.Photos, backupRunDate, count);
        collect(thumbs, Enumeration.FileType.Video, backupRunDate, count);
        return thumbs;
    }

    private void collect(HashMap<G9NotificationManager.NotificationMediaTypes, ArrayList<Bitmap>> thumbs,
                         Enumeration.FileType type, Long backupRunDate, int count) {
        Cursor cursor = DBManager.getInstance(mContext).getUploadedFiles(type, backupRunDate == null ? 0 : backupRunDate);
        try {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(DBManager.UploadedFiles.Columns.filePath));
                boolean dcim = path != null && path.contains("/DCIM/");
                G9NotificationManager.NotificationMediaTypes key = type == Enumeration.FileType.Photos
                        ? (dcim ? G9NotificationManager.NotificationMediaTypes.PhotosDcim : G9NotificationManager.NotificationMediaTypes.PhotosOthers)
                        : (dcim ? G9NotificationManager.NotificationMediaTypes.VideoDcim : G9NotificationManager.NotificationMediaTypes.VideoOthers);
                ArrayList<Bitmap> list = thumbs.get(key);
                if (list != null && list.size() >= count) {
                    continue;
                }
                Bitmap bitmap = thumbnail(path, type);
                if (bitmap == null) {
                    continue;
                }
                if (list == null) {
                    list = new ArrayList<>();
                    thumbs.put(key, list);
                }
                list.add(bitmap);
            }
        } finally {
            AppUtil.closeRes(cursor);
        }
    }

    private static Bitmap thumbnail(String path, Enumeration.FileType type) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            if (type == Enumeration.FileType.Video) {
                return ThumbnailUtils.createVideoThumbnail(new File(path), new Size(THUMB_SIZE, THUMB_SIZE), null);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            return null;
        }
    }
}
