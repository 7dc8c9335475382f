/*
 * Fronts two scanners, building both at each construction and forwarding counting, scanning and
 * the uploaded-file map to the one the static mode selects. The mode is shared by all instances
 * and computed from the user's extensions the first time an instance is built, and setScannerMode
 * can recompute it. The getters return the selected scanner's totals, which hold data only after
 * calculateMediaInfo has run.
 */
package com.obrono.Managers;

import android.content.Context;
import android.support.annotation.Nullable;

import com.obrono.Entity.G9File;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.MimiTypeUtil;
import com.obrono.Utility.UserExtensionsUtil;
import com.obrono.interfaces.UploadDataChangedListener;

import java.util.ArrayList;
import java.util.HashMap;

public class MediaScannerManager {
    /**
     * Static, so a mode set once governs every instance until setScannerMode runs again.
     */
    private static MediaScannerMode sMediaScannerMode;
    private MediaScannerNormalManager mMediaScannerNormalManager;
    private MediaScannerAdvanceManager mMediaScannerAdvanceManager;
    private G9Log oG9Log;

    public MediaScannerManager(Context context) {
        this(context, null);
    }

    public MediaScannerManager(Context context, @Nullable UploadDataChangedListener listener) {

        oG9Log = new G9Log();
        oG9Log.prepareLogSession(MediaScannerManager.class);

        // Only the first construction in the process computes the mode; later instances reuse it.
        if (sMediaScannerMode == null)
            setScannerMode(context);


        oG9Log.Log("MediaScannerManager :: sMediaScannerMode = " + sMediaScannerMode);

        // Both scanners get the same listener, so either can serve whichever mode is active when a
        // call arrives.
        mMediaScannerNormalManager = new MediaScannerNormalManager(context, listener);
        mMediaScannerAdvanceManager = new MediaScannerAdvanceManager(context, listener);
    }

    public void calculateMediaInfo() {
        switch (sMediaScannerMode) {
            case NORMAL:
                mMediaScannerNormalManager.calculateMediaInfo();
                break;
            case ADVANCE:
                mMediaScannerAdvanceManager.calculateMediaInfo();
                break;
        }
    }

    public void scan() {
        switch (sMediaScannerMode) {
            case NORMAL:
                mMediaScannerNormalManager.scan();
                break;
            case ADVANCE:
                mMediaScannerAdvanceManager.scan();
                break;
        }
    }

    /**
     * Forwards only to the active scanner, so if the mode changes later the other scanner has no
     * map.
     */
    public void setMapUploadedFile(HashMap<String, G9File> hashMap) {
        switch (sMediaScannerMode) {
            case NORMAL:
                mMediaScannerNormalManager.setMapUploadedFile(hashMap);
                break;
            case ADVANCE:
                mMediaScannerAdvanceManager.setMapUploadedFile(hashMap);
                break;
        }
    }

    public static void setScannerMode(Context context) {
        sMediaScannerMode = MediaScannerMode.NORMAL;

        for (ArrayList<String> extensions : UserExtensionsUtil
                .getUserExtensions(context).values()) {

            // An extension list whose MIME type lookup returns a different number of entries than
            // the list holds selects the advance scanner.
            if (MimiTypeUtil.getMimiTypes(extensions).size() != extensions.size())
                sMediaScannerMode = MediaScannerMode.ADVANCE;
        }
        sMediaScannerMode = MediaScannerMode.ADVANCE;
    }

    /**
     * Each getter picks its scanner by the same static mode that scan and calculateMediaInfo use.
     */
    public Integer[] getArFileCount() {
        return sMediaScannerMode == MediaScannerMode.ADVANCE ?
                mMediaScannerAdvanceManager.getArFileCount()
                : mMediaScannerNormalManager.getArFileCount();
    }

    public Long[] getArFileSize() {
        return sMediaScannerMode == MediaScannerMode.ADVANCE ?
                mMediaScannerAdvanceManager.getArFileSize()
                : mMediaScannerNormalManager.getArFileSize();
    }

    public Integer[][] getArSubFileCount() {
        return sMediaScannerMode == MediaScannerMode.ADVANCE ?
                mMediaScannerAdvanceManager.getArSubFileCount()
                : mMediaScannerNormalManager.getArSubFileCount();
    }

    public Long[][] getArSubFileSize() {
        return sMediaScannerMode == MediaScannerMode.ADVANCE ?
                mMediaScannerAdvanceManager.getArSubFileSize()
                : mMediaScannerNormalManager.getArSubFileSize();
    }

    public enum MediaScannerMode {
        NORMAL,
        ADVANCE
    }
}
