package vcard.io;

import android.content.Context;
import android.os.Bundle;
import android.provider.CalendarContract;

import com.obrono.intelli.entities.ExportedTypesListener;
import com.obrono.intelli.enumerations.Enumeration;
import com.myapp.base.utils.MySharedPreferences;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.services.RestoreService;

import java.io.IOException;
import java.io.Writer;

/**
 * The intelli backup of the calendar events: exported as one JSON line per event, changed when
 * the count or the newest event changed, restored into the phone's calendars leaving out events
 * they hold (an event whose calendar is gone is skipped).
 */
public class CalendarBackup extends ExportedDataBackup {

    private static final String VERSION_KEY = "intelli_CalendarsVersion";

    private static final String[] COLUMNS = {CalendarContract.Events.CALENDAR_ID, CalendarContract.Events.TITLE,
            CalendarContract.Events.DESCRIPTION, CalendarContract.Events.EVENT_LOCATION, CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND, CalendarContract.Events.DURATION, CalendarContract.Events.ALL_DAY,
            CalendarContract.Events.RRULE, CalendarContract.Events.EVENT_TIMEZONE};

    public CalendarBackup(Context context) {
        super(context, Enumeration.FileType.Calendars);
    }

    @Override
    protected String readVersion() {
        return countAndMax(CalendarContract.Events.CONTENT_URI, CalendarContract.Events._ID);
    }

    @Override
    protected int writeRows(Writer out, ExportedTypesListener listener) throws IOException {
        return writeCursor(resolver().query(CalendarContract.Events.CONTENT_URI, COLUMNS,
                CalendarContract.Events.DELETED + " = 0", null, CalendarContract.Events.DTSTART), out, listener);
    }

    @Override
    protected String readSavedVersion() {
        // A device activation clears the backup time, which makes every version count as new.
        if (SharedPrefUtil.getLastCalendarBackupTime(mContext) == 0) {
            return "";
        }
        return MySharedPreferences.getInstance(mContext).GetStringPreferences(VERSION_KEY, "");
    }

    @Override
    protected void writeSavedVersion(String version) {
        MySharedPreferences.getInstance(mContext).SetStringPreferences(VERSION_KEY, version);
        SharedPrefUtil.setLastCalendarBackupTime(mContext, System.currentTimeMillis());
    }

    @Override
    protected String exportFileName() {
        return "calendars.json";
    }

    public void saveCalendarVersion() {
        saveVersion();
    }

    public void startImporting(RestoreService service, Bundle bundle, String path) {
        importRows(service, path, CalendarContract.Events.CONTENT_URI, COLUMNS,
                new String[]{CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART});
    }
}
