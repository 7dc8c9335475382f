/*
 * Downloads one music file as a background job keyed by its physical path, and reports each stage
 * as a DownloadMusicEvent on the bus. onRun first checks that the path is still in the shared
 * mApplicationImages.mDownloadingMusicJobs map. It then asks RestoreFilesManager for a link and
 * either reports the file as deleted or streams it to disk in downloadMusicFile. cancel and the
 * download loop coordinate only through that map: removing the key makes the loop stop at its next
 * chunk. Every event goes through a Handler made in the constructor, so bus listeners run on the
 * thread that built the job.
 */
package com.obrono.timeline;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.obrono.Entity.ApplicationImages;
import com.obrono.Entity.FileInfo;
import com.obrono.Managers.RestoreFilesManager;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadMusicJob extends Job {

    public class Priority {
        public static final int LOW = 0;
        public static final int MID = 500;
        public static final int HIGH = 1000;
    }

    private static final long serialVersionUID = 1L;

    Context mContext;
    Handler mHandler;
    ApplicationImages mApplicationImages;
    private String mPath = "";
    FileInfo mFileInfo;
    /**
     * Target file chosen in onRun; it stays null until a link is found, which is why the
     * no-argument deleteFile checks for null.
     */
    private File mRestoredFile;
    /**
     * Set by any failure, or by the loop noticing that its key was removed; the finally block of
     * downloadMusicFile then deletes the partial file and posts status 300.
     */
    boolean mDownloadError = false;

    public DownloadMusicJob(Context context, FileInfo mFileInfo) {
        // The job needs network and uses the "download_music" group; the path is the key for the
        // registry and for every event.
        super(new Params(Priority.MID).requireNetwork().groupBy("download_music"));
        this.mContext = context;
        // The no-argument Handler binds to the calling thread's Looper, so the constructor must
        // run on a thread that has one.
        this.mHandler = new Handler();
        this.mFileInfo = mFileInfo;
        this.mPath = mFileInfo.getPhysicalFilePath();
    }

    /**
     * Removing the key first makes a running download loop stop at its next read; the file is then
     * deleted and status 200 posted.
     */
    public void cancel() {
        removeJob();
        deleteFile();
        //add an event for music canceled download
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new DownloadMusicEvent(mPath, 200));
            }
        });
    }

    @Override
    public void onAdded() {
        //add an event for music job added
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new DownloadMusicEvent(DownloadMusicJob.this.mPath, 0));
            }
        });
    }

    @Override
    protected void onCancel() {
        //add an event for music canceled download
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new DownloadMusicEvent(mPath, 200));
            }
        });
    }

    @Override
    public void onRun() throws Throwable {
        // Returns early when the path is no longer in the registry, for example after cancel ran
        // before the job started.
        synchronized (mApplicationImages.mDownloadingMusicJobs) {
            if (!mApplicationImages.mDownloadingMusicJobs.containsKey(mPath))
                return; //if the job is already removed from mDownloadingMusicJobs
        }

        //add an event for music download started
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new DownloadMusicEvent(mPath, 1));
            }
        });

        // Saved because the next line overwrites the path with the decoded remote path minus its
        // first character; it is restored only in the "deleted" branch.
        final String filePathOriginal = mFileInfo.getFilePath();
        mFileInfo.setFilePath(GSUtilities.sDecodeBase64(mFileInfo.getRemotePath()).substring(1));
        G9SharedPreferences myPreferences = G9SharedPreferences.getInstance(mContext);
        final String sDeviceID = myPreferences.GetStringPreferences("CurrentDeviceID", "");
        final RestoreFilesManager restoreFilesManager = new RestoreFilesManager(mContext, sDeviceID);
        final FileInfo fileInfo = restoreFilesManager.oGetExpiryDownloadLinks(mFileInfo);

        // A PendingDeleted file still goes on to the link check below; this only adds a
        // LoadMusicEvent.
        if (fileInfo.getFileFlags() == Enumeration.FileFlags.PendingDeleted.ordinal()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BusProvider.getInstance().post(new LoadMusicEvent(fileInfo));
                }
            });
        }
        final String sExpiryLink = fileInfo.getExpiryLink();

        // With an empty link nothing more happens: no download, no further event, and the registry
        // key stays in place.
        if (!TextUtils.isEmpty(sExpiryLink)) {
            mRestoredFile = TimelineUtility.getMusicFile(mFileInfo);
            // The literal "deleted" means there is nothing to fetch; status 500 carries mFileInfo
            // with its original path put back.
            if (sExpiryLink.equals("deleted")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFileInfo.setFilePath(filePathOriginal);
                        BusProvider.getInstance().post(new DownloadMusicEvent(mPath, 500, mFileInfo));
                    }
                });
            } else
                downloadMusicFile(sExpiryLink, mRestoredFile);

        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Returning false tells the queue not to retry; downloadMusicFile rethrows every failure
        // after its cleanup.
        return false;
    }

    private void deleteFile() {
        if (mRestoredFile != null && mRestoredFile.exists()) {
            mRestoredFile.delete();
        }
    }

    private void downloadMusicFile(final String sExpiryLink, final File fRestoredFile) throws Exception {
        HttpURLConnection oConnection = null;
        FileOutputStream fosFile = null;
        InputStream isFile = null;

        byte[] buffer = new byte[16384];

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new DownloadMusicEvent(mPath, 1));
            }
        });

        try {
            URL oUrl = new URL(sExpiryLink);
            long millis = System.currentTimeMillis();
            oConnection = (HttpURLConnection) oUrl.openConnection();
            oConnection.setRequestProperty("Keep-Alive", "true");
            oConnection.connect();
            // This is -1 when the server sends no length; progress then stays 0, and no progress
            // events are posted.
            int lenghtOfFile = oConnection.getContentLength();
            fosFile = new FileOutputStream(fRestoredFile, false);
            isFile = oConnection.getInputStream();
            long total = 0;
            int nBytesRead;
            while (true) {
                nBytesRead = isFile.read(buffer);

                // The file is flushed and closed before status 100 is posted, so listeners see a
                // complete file.
                if (nBytesRead == -1) //EOF
                {
                    fosFile.flush();
                    fosFile.close();
                    isFile.close();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            BusProvider.getInstance().post(new DownloadMusicEvent(mPath, 100));
                        }
                    });
                    break;
                }
                // The lock is held for each chunk, so cancel's removeJob waits until the current
                // chunk is written; a missing key flags an error and ends the loop.
                synchronized (mApplicationImages.mDownloadingMusicJobs) {
                    if (!mApplicationImages.mDownloadingMusicJobs.containsKey(mPath)) {
                        fosFile.flush();
                        fosFile.close();
                        isFile.close();
                        mDownloadError = true;
                        break;

                    }
                    total += nBytesRead;
                    // For example, 50,000 of 200,000 bytes gives 25; total is a long, so total *
                    // 100 does not overflow on large files.
                    final int progress = lenghtOfFile > 0 ? (int) ((total * 100) / lenghtOfFile) : 0;
                    final long newMillis = System.currentTimeMillis();
                    // Progress events go out at most once per second, and none while below 1
                    // percent.
                    if (newMillis - millis > 1000 && progress >= 1) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                BusProvider.getInstance().post(new DownloadMusicEvent(mPath, progress));
                                Log.e("DownloadMusic", "progress = " + progress);
                            }
                        });
                        millis = newMillis;
                    }
                    fosFile.write(buffer, 0, nBytesRead);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mDownloadError = true;
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            mDownloadError = true;
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            mDownloadError = true;
            throw e;
        } finally {
            GSUtilities.closeRes(fosFile);
            GSUtilities.closeRes(isFile);
            if (oConnection != null)
                oConnection.disconnect();
            if (mDownloadError) {
                deleteFile(fRestoredFile);
                if (mDownloadError) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            BusProvider.getInstance().post(new DownloadMusicEvent(mPath, 300));
                        }
                    });
                }
            }
            // The key is removed whether the download finished, failed or was stopped.
            removeJob();
        }
    }

    private void removeJob() {
        synchronized (mApplicationImages.mDownloadingMusicJobs) {
            mApplicationImages.mDownloadingMusicJobs.remove(mPath);
        }
    }

    private void deleteFile(File fRestoredFile) {
        if (fRestoredFile.exists())
            fRestoredFile.delete();
    }
}
