package com.myapp.base.utils;

/**
 * The log that RequestManager writes its requests and responses to; the app hands in its own.
 */
public interface MyLog {

    void advancedLog(String message);
}
