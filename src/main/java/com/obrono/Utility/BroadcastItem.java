package com.obrono.Utility;

/**
 * A broadcast message pushed to the app (JSON): a title and a text to show.
 */
public class BroadcastItem {

    private String Title;
    private String Message;

    public String getTitle() {
        return Title;
    }

    public String getMessage() {
        return Message;
    }
}
