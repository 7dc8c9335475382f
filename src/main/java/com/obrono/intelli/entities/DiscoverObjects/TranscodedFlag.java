package com.obrono.intelli.entities.DiscoverObjects;

import com.obrono.intelli.enumerations.Enumeration;

/**
 * The transcoded copies a video has on the server (Enumeration.TranscodedFlags bits).
 */
public class TranscodedFlag {

    private final int flags;

    public TranscodedFlag(int flags) {
        this.flags = flags;
    }

    public boolean isSD() {
        return (flags & Enumeration.TranscodedFlags.SD.getValue()) != 0;
    }

    public boolean isHD() {
        return (flags & Enumeration.TranscodedFlags.HD.getValue()) != 0;
    }
}
