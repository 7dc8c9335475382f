/*
 * Stand-in for Casty (pl.droidsonroids:casty), a Chromecast helper that is not served. There are
 * no cast devices here: no device is ever found or connected, so the app plays media on the phone.
 */
package pl.droidsonroids.casty;

import android.app.Activity;
import android.view.Menu;

public class Casty {

    public interface OnStreamChangeListener {
        void onConnectToStream();

        void onStartStreaming();

        void onSessionSuspended(int reason);
    }

    private final CastyPlayer player = new CastyPlayer();
    private OnStreamChangeListener streamChangeListener;

    private Casty() {
    }

    public static Casty create(Activity activity, String receiverId) {
        return new Casty();
    }

    public Casty withMiniController() {
        return this;
    }

    /** No cast device was found. */
    public static boolean isHasCastDevices() {
        return false;
    }

    public boolean isConnected() {
        return false;
    }

    public CastyPlayer getPlayer() {
        return player;
    }

    public void setOnStreamChangeListener(OnStreamChangeListener listener) {
        streamChangeListener = listener;
    }

    /** With no cast device there is no cast button to add. */
    public void addMediaRouteMenuItem(Menu menu) {
    }
}
