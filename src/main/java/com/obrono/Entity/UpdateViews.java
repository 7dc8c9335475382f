package com.obrono.Entity;

import java.util.HashMap;

/**
 * Bus event: the files whose delete is pending, by path, for the screens listing them to update.
 */
public class UpdateViews {

    private final HashMap<String, FileInfo> mListFiles;

    public UpdateViews(HashMap<String, FileInfo> listFiles) {
        mListFiles = listFiles;
    }

    public HashMap<String, FileInfo> getListFiles() {
        return mListFiles;
    }
}
