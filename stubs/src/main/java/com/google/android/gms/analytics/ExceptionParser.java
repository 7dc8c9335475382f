package com.google.android.gms.analytics;

/**
 * Stand-in for Google Analytics v4's ExceptionParser: turns an uncaught exception into the text
 * of its report.
 */
public interface ExceptionParser {

    String getDescription(String threadName, Throwable throwable);
}
