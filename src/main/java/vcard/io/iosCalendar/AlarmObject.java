package vcard.io.iosCalendar;

import com.google.gson.annotations.SerializedName;

/**
 * An event alarm of an iOS calendar backup (its offset, in seconds there), turned into a row of
 * the Android reminders table (minutes).
 */
public class AlarmObject {

    @SerializedName("Calender_Table")
    private String calenderTable = "reminders";
    private String event_id;
    private int minutes;
    private String method = "1";

    public String getEvent_id() { return event_id; }
    public void setEvent_id(String eventId) { this.event_id = eventId; }
    public int getMinutes() { return minutes; }
    public void setMinutes(int minutes) { this.minutes = minutes; }
}
