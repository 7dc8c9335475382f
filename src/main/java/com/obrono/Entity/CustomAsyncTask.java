/*
 * Runs work on its own thread with AsyncTask-like callbacks: start() calls onPreExecute on the
 * calling thread, then doInBackground runs on the new thread and onPostExecute is posted to the
 * handler. The handler comes from setHandler or is created in start(), which must then run on the
 * main thread. cancel only raises a flag that doInBackground and publishProgress check;
 * onPostExecute is still posted after cancellation.
 */
package com.obrono.Entity;

import android.os.Handler;
import android.os.Looper;

public abstract class CustomAsyncTask extends Thread {

    private Handler handler;
    private volatile boolean isCanceled;
    private boolean isRunning;

    protected abstract void doInBackground();

    protected void onPreExecute() {

    }

    protected void onPostExecute() {

    }

    protected void onProgressUpdate(Object value) {

    }

    /**
     * Progress is dropped once canceled; otherwise onProgressUpdate runs on the handler's thread.
     */
    protected final void publishProgress(final Object value) {
        if (!isCanceled()) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    onProgressUpdate(value);
                }
            });
        }
    }

    public void cancel() {

        isCanceled = true;
    }

    public final boolean isCanceled() {

        return isCanceled;
    }

    public void setHandler(Handler handler) {

        this.handler = handler;
    }

    private void initHandler() {
        if (handler == null) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException(
                        "You must initialize this Task from UI thread or provide a handler by setHandler() befor start this Task");
            } else {
                handler = new Handler();
            }
        }
    }

    @Override
    public final void run() {
        doInBackground();
        handler.post(new Runnable() {
            @Override
            public void run() {
                onPostExecute();
                // isRunning turns false only after onPostExecute has run on the handler's thread.
                isRunning = false;
            }
        });
    }

    @Override
    public final synchronized void start() {
        isRunning = true;
        initHandler();
        onPreExecute();
        super.start();
    }

    public final boolean isRunning() {

        return isRunning;
    }

}
