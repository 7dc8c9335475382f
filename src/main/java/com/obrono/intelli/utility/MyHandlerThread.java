package com.obrono.intelli.utility;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A background thread that runs the jobs posted to it one after the other.
 */
public class MyHandlerThread extends HandlerThread {

    private Handler mHandler;

    public MyHandlerThread(String name) {
        super(name);
    }

    public synchronized void postTask(Runnable task) {
        if (mHandler == null) {
            if (!isAlive()) {
                start();
            }
            mHandler = new Handler(getLooper());
        }
        mHandler.post(task);
    }
}
