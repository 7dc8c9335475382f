package com.obrono.intelli.managers;

import android.content.Context;

import com.myapp.base.server_requests.DownloadEntity;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.obrono.Utility.G9Log;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.fragments.FavoritesFragment;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;
import com.obrono.intelli.zoolz_inteli_apis.DownloadFile_API;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Keeps the favorites on the phone: a thumbnail is copied from the image loader's disk cache when
 * it is there, else downloaded; a favorite's content is downloaded from its download URL. Both run
 * on the caller's thread, record what they did in the favorites table and tell the listener (which
 * may be null) how it went.
 */
public class FavoritesDownloadManager {

    private final Context mContext;
    private final G9Log mG9Log;

    public FavoritesDownloadManager(Context context) {
        mContext = context;
        mG9Log = G9Log.getInstance(context, getClass());
    }

    /**
     * Puts a thumbnail (isThumb, the medium thumbnail) or a photo's large thumbnail (its stored
     * content) at destPath.
     */
    public void copyOrDownloadThumb(String hashId, String url, String destPath,
                                    boolean isThumb, FavoritesFragment.OnFavoriteFileDownloadListener listener) {
        File dest = new File(destPath);
        File cached = AppUtil.isNullOrEmpty(url) ? null : ImageLoadingUtility.getLoaderInstance(mContext).getDiskCache().get(url);
        ServerResponse response;
        if (cached != null && cached.exists() && copy(cached, dest)) {
            response = new ServerResponse().setState(ServerResponse.ResponseState.Success);
        } else {
            response = download(url, dest);
        }
        DBManager db = DBManager.getInstance(mContext);
        if (response.getState() == ServerResponse.ResponseState.Success) {
            if (isThumb) {
                db.updateFavItemMediumThumbSize(hashId, dest.length());
            } else {
                db.updateFavItemTranscodedSize(hashId, dest.length());
                db.updateFavItemDownloadStatus(hashId, Enumeration.DownloadStatus.Downloaded);
            }
            if (listener != null) {
                G9RestoreObject object = new G9RestoreObject();
                object.setLocalPath(destPath);
                object.setObjectSize(dest.length());
                listener.OnDownloadSuccess(object, false);
            }
        } else if (listener != null) {
            listener.OnDownloadFailed(response);
        }
    }

    /** Downloads a favorite's content (its download URL) to its place among the favorites. */
    public void manageFavoriteDownload(G9DiscoverObject object, boolean groupFavoritesRefreshNeeded,
                                       FavoritesFragment.OnFavoriteFileDownloadListener listener) {
        String hashId = String.valueOf(object.getHashID());
        String destPath = DataStorage.generateFavoriteFilePath(mContext, object);
        DBManager db = DBManager.getInstance(mContext);
        db.updateFavItemDownloadStatus(hashId, Enumeration.DownloadStatus.Downloading);
        File dest = new File(destPath);
        ServerResponse response = download(object.getDownloadURL(), dest);
        if (response.getState() == ServerResponse.ResponseState.Success) {
            db.updateFavItemTranscodedSize(hashId, dest.length());
            db.updateFavItemDownloadStatus(hashId, Enumeration.DownloadStatus.Downloaded);
            if (listener != null) {
                G9RestoreObject restoreObject = AppUtil.generateRestoreObject(mContext, object.getFileTypeEnum(),
                        object.getFileName(), dest.length(), destPath, object.getFilePath(), object.getDownloadURL(),
                        object.getModificationDate() == null ? 0 : object.getModificationDate(), hashId,
                        object.getLargeThumbURL(), object.getMeduimThumbURL(), 0,
                        object.getFileFlag() == null ? 0 : object.getFileFlag().getFlags(), true, null);
                listener.OnDownloadSuccess(restoreObject, groupFavoritesRefreshNeeded);
            }
        } else {
            dest.delete();
            db.updateFavItemDownloadStatus(hashId, Enumeration.DownloadStatus.NotDownloadedYet);
            if (listener != null) {
                listener.OnDownloadFailed(response);
            }
        }
    }

    private ServerResponse download(String url, File dest) {
        final AtomicReference<ServerResponse> result = new AtomicReference<>(
                new ServerResponse().setState(ServerResponse.ResponseState.GeneralError));
        if (AppUtil.isNullOrEmpty(url)) {
            return result.get();
        }
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        DownloadFile_API api = new DownloadFile_API(mContext, RequestManager.SendResponseBroadcast.FALSE);
        api.setDownloadFileEntity(new DownloadEntity(url, dest));
        api.useSyncHTTPClient();
        api.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                result.set(response);
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                result.set(response);
            }
        }).sendRequest();
        return result.get();
    }

    private boolean copy(File src, File dest) {
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            mG9Log.Log("copyOrDownloadThumb :: copy failed :: " + e);
            return false;
        } finally {
            AppUtil.closeRes(in);
            AppUtil.closeRes(out);
        }
    }
}
