/*
 * Asks the system to re-index media files. When VersionUtil.isKitkat() is false, scan() broadcasts
 * ACTION_MEDIA_MOUNTED for the internal and external SD card roots on a background thread and
 * ignores the given paths. Otherwise it keeps the path list and connects mScanner; the connection
 * callback scans the stored paths and disconnects.
 */
package com.obrono.Utility;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private Context mContext;

    private MediaScannerConnection mScanner;

    private List<String> mListPaths;

    public MediaScanner(Context mContext) {
        this.mContext = mContext;

        mScanner = new MediaScannerConnection(mContext, this);

        mListPaths = new ArrayList<String>();
    }

    public void scan(String path) {
        List<String> paths = new ArrayList<String>();

        paths.add(path);

        scan(paths);
    }

    public void scan(List<String> list) {
		boolean isKitKat = VersionUtil.isKitkat();
		if(!isKitKat){
			sendBroadcast();
		}else{
			// Keeps the caller's list for onMediaScannerConnected; an empty list never connects,
			// so the callback never runs.
			mListPaths = list;
			if (!mListPaths.isEmpty()) {
				mScanner.connect();
			}
		}
    }
    
    private void sendBroadcast(){
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String internalPath = StorageUtil.getInternalSdcardPath();
					String externalPath = StorageUtil.getExternalSdcardPath();
					// Null or empty roots are skipped, so each broadcast is sent only for a known
					// path.
					if(!GSUtilities.isNullOrEmpty(internalPath))
						mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + internalPath)));
					if(!GSUtilities.isNullOrEmpty(externalPath))
						mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + externalPath)));
		
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
    }

    @Override
	public void onMediaScannerConnected() {
		try {
            String[] toBeScannedStr = new String[mListPaths.size()];
            toBeScannedStr = mListPaths.toArray(toBeScannedStr);

            // The static scanFile opens its own connection, so mScanner can be disconnected right
            // after it.
            MediaScannerConnection.scanFile(mContext, toBeScannedStr, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    System.out.println("SCAN COMPLETED: " + path);
                }
            });
		} catch(Exception e) {
			e.printStackTrace();
		}
		mScanner.disconnect();
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		mScanner.disconnect();
	}
}
