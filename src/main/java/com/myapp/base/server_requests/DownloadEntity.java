package com.myapp.base.server_requests;

import java.io.File;

/**
 * A file to download: where it comes from and the local file it is written to.
 */
public class DownloadEntity {

    private final String destinationURL;
    private final File file;

    public DownloadEntity(String destinationURL, File file) {
        this.destinationURL = destinationURL;
        this.file = file;
    }

    public String getDestinationURL() {
        return destinationURL;
    }

    public File getFile() {
        return file;
    }
}
