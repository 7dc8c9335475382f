/*
 * Stand-in for ExoPlayer r2's ExoPlaybackException (com.google.android.exoplayer2): the app's
 * player code is written against ExoPlayer 2.0-2.6, which is not served (2.14 changed its
 * interfaces). Here it carries the error of the platform player that plays the media instead.
 */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;

    public ExoPlaybackException(int type, String message) {
        super(message);
        this.type = type;
    }
}
