package com.obrono.intelli.customviews.exoplayer;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.BaseTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;

/**
 * A {@link TrackSelection} which always chooses the last of the selected tracks.
 */
public class WorstVideoTrackSelection extends BaseTrackSelection {

    /**
     * Factory for {@link WorstVideoTrackSelection} instances.
     */
    public static final class Factory implements TrackSelection.Factory {

        @Override
        public WorstVideoTrackSelection createTrackSelection(TrackGroup group, int... tracks) {
            // The requested tracks are passed through unchanged.
            return new WorstVideoTrackSelection(group, tracks);
        }
    }

    /**
     * @param group  See {@link #getTrackGroup()}.
     * @param tracks See {@link #getSelectedIndex()}.
     */
    public WorstVideoTrackSelection(TrackGroup group, int... tracks) {
        super(group, tracks);
    }

    /**
     * Never adapts, so the choice stays fixed as playback advances.
     */
    @Override
    public void updateSelectedTrack(long playbackPositionUs) {
        // Do nothing.
    }

    @Override
    public int getSelectedIndex() {
        // Last index of the selected tracks.
        return length() - 1;
    }

    @Override
    public int getSelectionReason() {
        return 2;
    }

    @Override
    public Object getSelectionData() {
        // No extra data goes with this selection.
        return null;
    }

}
