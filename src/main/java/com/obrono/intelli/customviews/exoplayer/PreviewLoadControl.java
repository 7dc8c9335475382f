/*
 * Controls ExoPlayer loading for short previews. It uses one allocator sized from the selected
 * tracks, lets playback start after only 50 ms of buffer and never stops loading. The lifecycle
 * callbacks do nothing, so the allocator is never reset on stop or release.
 */
package com.obrono.intelli.customviews.exoplayer;

import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.Util;

public class PreviewLoadControl implements LoadControl {

    private DefaultAllocator allocator;

    public PreviewLoadControl() {
        // Allocations are 65536 bytes each, and the true flag tells the allocator to trim its free
        // memory when reset.
        allocator = new DefaultAllocator(true, 65536);
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onTracksSelected(Renderer[] renderers, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        int targetBufferSize = 0;
        // Adds the default buffer size for the track type of each renderer that has a selection.
        // With only a video and an audio selection, the target is the sum of those two defaults.
        for (int i = 0; i < renderers.length; i++) {
            if (trackSelections.get(i) != null) {
                targetBufferSize += Util.getDefaultBufferSize(renderers[i].getTrackType());
            }
        }
        allocator.setTargetBufferSize(targetBufferSize);
    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onReleased() {

    }

    @Override
    public Allocator getAllocator() {
        return allocator;
    }

    @Override
    public boolean shouldStartPlayback(long bufferedDurationUs, boolean rebuffering) {
        // 50000 µs is 50 ms, and the rebuffering flag is ignored.
        return bufferedDurationUs >= 50000L;
    }

    @Override
    public boolean shouldContinueLoading(long bufferedDurationUs) {
        //always continue loading
        return true;
    }
}
