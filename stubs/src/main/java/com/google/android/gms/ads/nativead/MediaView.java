// Stand-in for the Google Mobile Ads SDK's MediaView (20.x API, not served): the frame an ad's
// image or video would be drawn in.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
