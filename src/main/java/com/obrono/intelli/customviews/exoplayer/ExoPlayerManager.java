package com.obrono.intelli.customviews.exoplayer;

import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.github.rubensousa.previewseekbar.PreviewSeekBarLayout;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.obrono.intelli.fragments.ExoPlayerCustomListener;

/**
 * Plays a backed-up video or song from its URL (or local path) in the media player screen, and
 * follows the screen's life: it starts on onStart, pauses on onPause, resumes on onResume and
 * releases the media on onStop. The seek bar's preview seeks the player; the listener hears
 * when the media is ready, ends or fails.
 */
public class ExoPlayerManager {

    private final ExoPlayerCustomListener mListener;
    private final SimpleExoPlayerView mPlayerView;
    private final PreviewSeekBarLayout mSeekBarLayout;
    private final String mUrl;
    private VideoView mVideoView;
    private int mPosition;

    public ExoPlayerManager(ExoPlayerCustomListener listener, SimpleExoPlayerView playerView,
                            SimpleExoPlayerView previewPlayerView, PreviewSeekBarLayout seekBarLayout, String url) {
        mListener = listener;
        mPlayerView = playerView;
        mSeekBarLayout = seekBarLayout;
        mUrl = url;
    }

    public void onStart() {
        if (mVideoView != null) {
            return;
        }
        mVideoView = new VideoView(mPlayerView.getContext());
        mPlayerView.addView(mVideoView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mVideoView.setOnPreparedListener(mp -> {
            mListener.onShouldRemoveProgress();
            mVideoView.seekTo(mPosition);
            mVideoView.start();
        });
        mVideoView.setOnCompletionListener(mp -> mListener.onMediaFinished());
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            mListener.onPlaybackError(new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE,
                    "Media error " + what + " (" + extra + ")"));
            return true;
        });
        mVideoView.setVideoURI(Uri.parse(mUrl.startsWith("/") ? "file://" + mUrl : mUrl));
    }

    public void onResume() {
        if (mVideoView != null && !mVideoView.isPlaying()) {
            mVideoView.start();
        }
    }

    public void onPause() {
        if (mVideoView != null) {
            mPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }

    public void onStop() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mPlayerView.removeView(mVideoView);
            mVideoView = null;
        }
    }

    /** The user drags the seek bar: the player follows to that fraction of the media. */
    public void preview(float fraction) {
        if (mVideoView != null && mVideoView.getDuration() > 0) {
            mVideoView.pause();
            mVideoView.seekTo((int) (fraction * mVideoView.getDuration()));
        }
    }

    /** The drag ended: playing goes on from there. */
    public void stopPreview() {
        if (mVideoView != null) {
            mVideoView.start();
            mListener.onShouldRemoveProgress();
        }
    }
}
