package org.repackage.ksoap2.transport;

import java.net.HttpURLConnection;

/**
 * Stand-in for ksoap2-android's ServiceConnection (repackaged under org.repackage.ksoap2): the
 * HTTP connection of the call in progress.
 */
public class ServiceConnection {

    private final HttpURLConnection connection;

    ServiceConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
