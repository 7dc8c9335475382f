/*
 * Stand-in for Casty (pl.droidsonroids:casty), a Chromecast helper that is not served: the player
 * of the cast session. With no session, nothing is loaded.
 */
package pl.droidsonroids.casty;

public class CastyPlayer {

    /** False: there is no cast session to play on. */
    public boolean loadMediaAndPlay(MediaData mediaData, android.app.Activity activity) {
        return false;
    }
}
