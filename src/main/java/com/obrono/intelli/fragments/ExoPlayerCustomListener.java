/*
 * Callbacks through which playback reports errors, pauses for buffering, progress removal and the
 * end of the media.
 */
package com.obrono.intelli.fragments;

import com.google.android.exoplayer2.ExoPlaybackException;

public interface ExoPlayerCustomListener {
    void onPlaybackError(ExoPlaybackException error);
    void onPausedForBuffer();
    void onShouldRemoveProgress();
    void onMediaFinished();
}
