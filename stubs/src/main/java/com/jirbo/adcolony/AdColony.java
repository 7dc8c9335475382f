/*
 * Stand-in for AdColony 2.x (com.jirbo.adcolony, not served). Ads can't be had here: no zone ever
 * becomes available, and a video ad attempt finishes without being shown.
 */
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class AdColony {
    static final List<AdColonyV4VCListener> V4VC_LISTENERS = new ArrayList<>();

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        V4VC_LISTENERS.add(listener);
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
    }

    public static void resume(Activity activity) {
    }

    public static void pause() {
    }
}
