package com.obrono.intelli.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obrono.intelli.utility.DataStorage;

/**
 * Resets the cached storage paths when a storage broadcast is received.
 */
public class StorageMountedReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ajkhasjkghajkhg","hhhhhh");
        DataStorage.resetStoragePathes();
    }
}
