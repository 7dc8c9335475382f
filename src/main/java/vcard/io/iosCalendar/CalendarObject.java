package vcard.io.iosCalendar;

import com.google.gson.annotations.SerializedName;

/**
 * A calendar of an iOS calendar backup, turned into a row of the Android calendars table.
 */
public class CalendarObject {

    @SerializedName("Calender_Table")
    private String calenderTable = "calendars";
    private String _id;
    private String name;
    private String calendar_displayName;
    private String calendar_color;
    private String account_name;
    private String account_type;
    private String ownerAccount;

    public String get_id() { return _id; }
    public void set_id(String id) { this._id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCalendar_displayName() { return calendar_displayName; }
    public void setCalendar_displayName(String displayName) { this.calendar_displayName = displayName; }
    public String getCalendar_color() { return calendar_color; }
    public void setCalendar_color(String color) { this.calendar_color = color; }
    public String getAccount_name() { return account_name; }
    public void setAccount_name(String accountName) { this.account_name = accountName; }
    public String getAccount_type() { return account_type; }
    public void setAccount_type(String accountType) { this.account_type = accountType; }
    public String getOwnerAccount() { return ownerAccount; }
    public void setOwnerAccount(String ownerAccount) { this.ownerAccount = ownerAccount; }
}
