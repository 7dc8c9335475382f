/*
 * Carries a String-keyed map of FileInfo entries for an event. The getter returns the map last
 * set, or null before any set.
 */
package com.obrono.timeline;

import com.obrono.Entity.FileInfo;

import java.util.HashMap;

public class CancelUploadFilesEvent {
    private HashMap<String, FileInfo> listFiles;

    public HashMap<String, FileInfo> getListFiles() {
        return listFiles;
    }

    public void setListFiles(HashMap<String, FileInfo> listFiles) {
        this.listFiles = listFiles;
    }

}
