package vcard.io.iosCalendar;

import com.google.gson.annotations.SerializedName;

/**
 * An event of an iOS calendar backup, turned into a row of the Android events table. The iOS
 * fields (times in seconds, flags as booleans, its calendar by title) are read from the backup;
 * the Android ones are written.
 */
public class EventObject {

    @SerializedName("Calender_Table")
    private String calenderTable = "events";
    private String _id;
    private String calendar_id;
    private String calendarTitle;
    private String title;
    private String description;
    private String eventLocation;
    private long dtstart;
    private long dtend;
    private String eventTimezone;
    private String availability;
    private String hasAlarm;
    private String hasAttendeeData;
    @SerializedName("allDay")
    private String allDayAndroid;
    private boolean allDayIos;
    private boolean hasAlarmIos;
    private boolean hasAttendeesIos;
    private AlarmObject alarms;

    public String get_id() { return _id; }
    public void set_id(String id) { this._id = id; }
    public String getCalendar_id() { return calendar_id; }
    public void setCalendar_id(String calendarId) { this.calendar_id = calendarId; }
    public String getCalendarTitle() { return calendarTitle; }
    public long getDtstart() { return dtstart; }
    public void setDtstart(long dtstart) { this.dtstart = dtstart; }
    public long getDtend() { return dtend; }
    public void setDtend(long dtend) { this.dtend = dtend; }
    public void setEventTimezone(String eventTimezone) { this.eventTimezone = eventTimezone; }
    public void setAvailability(String availability) { this.availability = availability; }
    public void setHasAlarm(String hasAlarm) { this.hasAlarm = hasAlarm; }
    public void setHasAttendeeData(String hasAttendeeData) { this.hasAttendeeData = hasAttendeeData; }
    public void setAllDayAndroid(String allDay) { this.allDayAndroid = allDay; }
    public boolean getAllDayIos() { return allDayIos; }
    public boolean isHasAlarmIos() { return hasAlarmIos; }
    public boolean isHasAttendeesIos() { return hasAttendeesIos; }
    public AlarmObject getAlarms() { return alarms; }
}
