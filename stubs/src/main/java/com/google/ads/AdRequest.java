/*
 * Stand-in for the old standalone AdMob SDK 6.x's AdRequest (com.google.ads, not served).
 */
package com.google.ads;

public class AdRequest {
    public enum ErrorCode {
        INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
    }
}
