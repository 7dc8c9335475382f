/*
 * Holds what is known about one file download: a link, a transcoding flag, a file identifier, a
 * hash path and an in-progress marker. Four of the setters return the same instance so they can be
 * chained in one expression, while setFileInProgress returns void and ends any chain.
 */
package com.obrono.intelli.entities.DiscoverObjects;

import com.obrono.intelli.enumerations.Enumeration;

public class G9DiscoverDownloadObject {

    String DownloadLink;
    /**
     * Starts as Original, so an object whose flag is never set reports Original rather than null.
     */
    Enumeration.TranscodedFlagsKeys TranscodedFlag = Enumeration.TranscodedFlagsKeys.Original;
    String GUID;
    String FileHashPath;
    boolean IsFileInProgress;

    /**
     * Only the link and the progress marker get starting values here; GUID and FileHashPath stay
     * null until their setters run.
     */
    public G9DiscoverDownloadObject() {
        super();
        DownloadLink = "";
        IsFileInProgress = false;
    }

    public String getDownloadLink() {
        return this.DownloadLink;
    }

    public G9DiscoverDownloadObject setDownloadLink(String downloadLink) {
        this.DownloadLink = downloadLink;
        return this;
    }

    public Enumeration.TranscodedFlagsKeys getTranscodedFlag() {
        return this.TranscodedFlag;
    }

    public G9DiscoverDownloadObject setTranscodedFlag(Enumeration.TranscodedFlagsKeys transcodedFlag) {
        this.TranscodedFlag = transcodedFlag;
        return this;
    }

    /**
     * The accessor pair is named for the file GUID but reads and writes the GUID field.
     */
    public String getFileGuid() {
        return this.GUID;
    }

    public G9DiscoverDownloadObject setFileGuid(String fileGuid) {
        this.GUID = fileGuid;
        return this;
    }

    public String getFileHashPath() {
        return this.FileHashPath;
    }

    public G9DiscoverDownloadObject setFileHashPath(String fileHashPath) {
        this.FileHashPath = fileHashPath;
        return this;
    }

    public boolean isFileInProgress() {
        return IsFileInProgress;
    }

    public void setFileInProgress(boolean fileInProgress) {
        IsFileInProgress = fileInProgress;
    }
}
