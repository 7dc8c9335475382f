package com.obrono.Utility;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.myapp.base.utils.MyLog;

import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

import java.io.File;
import java.io.IOException;

/**
 * The older code's log. Every line goes to the Android log under the name of the class that
 * prepared the session; while debugging is switched on (G9Constant.ENABLE_DEBUG_Value) it is also
 * written to the log file that InitilizeLogFile set up.
 */
public class G9Log implements MyLog {

    private static final String LOG_FOLDER = "GCloudBackup";
    private static final String LOG_FILE = "GCloudLog.txt";
    private static final long MAX_FILE_SIZE = 2 * 1024 * 1024;
    private static boolean sFileConfigured;

    private String mTag = "G9Log";
    private Logger mLogger = Logger.getLogger(mTag);

    public static G9Log getInstance(Context context, Class<?> cls) {
        return new G9Log().prepareLogSession(cls);
    }

    public G9Log prepareLogSession(Class<?> cls) {
        mTag = cls.getSimpleName();
        mLogger = Logger.getLogger(cls);
        return this;
    }

    public G9Log PrepareLogSession(Class<?> cls) {
        return prepareLogSession(cls);
    }

    /**
     * Sets up the log file (in the phone's shared storage), once per process.
     */
    public G9Log initilizeLogFile() {
        synchronized (G9Log.class) {
            if (!sFileConfigured) {
                File folder = new File(Environment.getExternalStorageDirectory(), LOG_FOLDER);
                try {
                    if (folder.isDirectory() || folder.mkdirs()) {
                        Layout layout = new PatternLayout("%d{yyyy-MM-dd HH:mm:ss} [%c{1}] %m%n");
                        RollingFileAppender appender = new RollingFileAppender(layout, new File(folder, LOG_FILE).getPath(), true);
                        appender.setMaximumFileSize(MAX_FILE_SIZE);
                        appender.setMaxBackupIndex(1);
                        Logger.getRootLogger().addAppender(appender);
                        Logger.getRootLogger().setLevel(Level.DEBUG);
                        sFileConfigured = true;
                    }
                } catch (IOException e) {
                    Log.w(mTag, "log file not available: " + e.getMessage());
                }
            }
        }
        return this;
    }

    public G9Log InitilizeLogFile() {
        return initilizeLogFile();
    }

    /** The folder the log files are written to. */
    public String getLogDirPath() {
        return new File(Environment.getExternalStorageDirectory(), LOG_FOLDER).getPath();
    }

    public void Log(String message) {
        Log.d(mTag, String.valueOf(message));
        if (G9Constant.ENABLE_DEBUG_Value && sFileConfigured) {
            mLogger.debug(message);
        }
    }

    public void Log(String tag, String message) {
        Log(tag + " : " + message);
    }

    public void Log(String tag, String message, Throwable throwable) {
        Log(tag + " : " + message + " : " + getErrorMessage(throwable));
    }

    /** RequestManager's log of requests and responses (the intelli generation hands this log in). */
    @Override
    public void advancedLog(String message) {
        Log(message);
    }

    public void info(String message) {
        Log.i(mTag, String.valueOf(message));
        if (G9Constant.ENABLE_DEBUG_Value && sFileConfigured) {
            mLogger.info(message);
        }
    }

    public void e(String message, Throwable throwable) {
        Log.e(mTag, message, throwable);
        if (sFileConfigured) {
            mLogger.error(message, throwable);
        }
    }

    public static String getErrorMessage(Throwable throwable) {
        StringBuilder message = new StringBuilder("@@ErrorMsg= ").append(throwable).append(" : ErrorStack=\n");
        for (StackTraceElement element : throwable.getStackTrace()) {
            message.append(element).append('\n');
        }
        return message.toString();
    }
}
