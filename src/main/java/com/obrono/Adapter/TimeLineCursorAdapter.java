/*
 * Backs the timeline's day list with a CursorAdapter: bindView reads each row's DateCreated
 * millis, stores it on the row view as a tag, shows it as a formatted date and shows a count of
 * backed-up files for that local day. countFilesOfDay runs a COUNT query over the span from that
 * day's midnight to midnight plus DAY_MILLIS. Selection state lives in public lists of files and
 * millis plus a counter, and exitSelectionMode empties them, reports zero to the
 * OnImageSelectedListener and rebinds the rows.
 */
package com.obrono.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.obrono.Entity.FileInfo;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.R;
import com.obrono.gcloudbackup.TimelineFrag;
import com.obrono.timeline.DownloadMusicEvent;
import com.obrono.timeline.OnImageSelectedListener;
import com.obrono.timeline.RestoreCacheFiles;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The timeline's list: one row per backup day of the cursor (columns _id, DateCreated), showing
 * the day and how many files of it are backed up. A tap on a row opens the day's details
 * (TimelineFrag). The selection lists hold what the selection mode has picked.
 */
public class TimeLineCursorAdapter extends CursorAdapter {

    public enum ViewType {
        IMAGE,
        VIDEO,
        MUSIC,
        SMS,
        CALLLOG,
        CONTACT
    }


    /**
     * View.setTag with a key needs an id from the app's resources, so these string resource ids
     * serve as distinct tag keys.
     */
    public interface TagId {
        int POSITION = R.string.imagePosition;
        int TEXT = R.string.text;
        int ITEM = R.string.item;
        int OPERATION_MILLIS = R.string.imageOperationMillis;
        int VIEWS_TYPE = R.string.views_type;
        int FILE_INFO = R.string.fileInfo;
        int ITEM_ID = R.string.item_id;
        int TITLE = R.string.title;
    }

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    public boolean isMainDevice;
    public ImageLoader imageLoader;
    public DataBaseHandler oDBHandler;
    public RestoreCacheFiles mRestoreCacheFiles;

    public int mTotalSelectedViewsCounter;
    public ArrayList<FileInfo> mSelectedImageFiles = new ArrayList<FileInfo>();
    public ArrayList<FileInfo> mSelectedVideoFiles = new ArrayList<FileInfo>();
    public ArrayList<FileInfo> mSelectedMusicFiles = new ArrayList<FileInfo>();
    public ArrayList<Long> mSelectedContactMillis = new ArrayList<Long>();
    public ArrayList<Long> mSelectedMessageMillis = new ArrayList<Long>();
    public ArrayList<Long> mSelectedCallLogMillis = new ArrayList<Long>();

    private final OnImageSelectedListener mSelectionListener;

    public TimeLineCursorAdapter(BaseActivity context, TimelineFrag timelineFrag, Cursor cursor, DataBaseHandler dbHandler,
                                 OnImageSelectedListener selectionListener, ImageLoader imageLoader) {
        // With flags 0 the adapter neither requeries nor watches the cursor, so new data appears
        // only when the caller swaps the cursor or notifies a change.
        super(context, cursor, 0);
        this.oDBHandler = dbHandler;
        this.imageLoader = imageLoader;
        this.mSelectionListener = selectionListener;
        this.mRestoreCacheFiles = new RestoreCacheFiles(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.timeline_day_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cursor must have a DateCreated column; a missing one gives index -1 and getLong
        // throws.
        long day = cursor.getLong(cursor.getColumnIndex("DateCreated"));
        // The row view keeps its day millis under OPERATION_MILLIS so code holding only the view
        // can read which day it shows.
        view.setTag(TagId.OPERATION_MILLIS, day);
        ((TextView) view.findViewById(R.id.tvTimelineDay)).setText(DateUtils.formatDateTime(context, day,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR));
        ((TextView) view.findViewById(R.id.tvTimelineDayCount)).setText(
                context.getString(R.string.timeline_day_files_count, countFilesOfDay(day)));
    }

    /**
     * The backed-up files created on the day that starts at dayMillis (local time).
     */
    private int countFilesOfDay(long dayMillis) {
        // Without a handler every row shows a count of 0.
        if (oDBHandler == null) {
            return 0;
        }
        // Zeroing hour, minute, second and millisecond in the default time zone turns e.g. 15:30
        // on a day into that day's 00:00, so every time on one day gives the same window.
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.setTimeInMillis(dayMillis);
        start.set(java.util.Calendar.HOUR_OF_DAY, 0);
        start.set(java.util.Calendar.MINUTE, 0);
        start.set(java.util.Calendar.SECOND, 0);
        start.set(java.util.Calendar.MILLISECOND, 0);
        long from = start.getTimeInMillis();
        // The bounds go in as string parameters, the window includes from and excludes from +
        // DAY_MILLIS, and only rows with FileFlags 0 are counted.
        Cursor count = oDBHandler.runSelectQueryWithParams(
                "SELECT COUNT(*) FROM uploadedfile WHERE FileFlags = 0 AND DateCreated >= ? AND DateCreated < ?",
                new String[]{String.valueOf(from), String.valueOf(from + DAY_MILLIS)});
        try {
            // A null or empty result gives 0, and the finally block closes the cursor even if
            // reading the count throws.
            return count != null && count.moveToFirst() ? count.getInt(0) : 0;
        } finally {
            if (count != null) count.close();
        }
    }

    /**
     * The rows show no players, so a music download changes nothing but the list's content.
     */
    public void musicDownloadUpdate(DownloadMusicEvent event) {
        notifyDataSetChanged();
    }

    /**
     * Empties all six selection lists and the counter, reports 0 to the listener and rebinds every
     * row, so no row still shows a selection.
     */
    public void exitSelectionMode() {
        mSelectedImageFiles.clear();
        mSelectedVideoFiles.clear();
        mSelectedMusicFiles.clear();
        mSelectedContactMillis.clear();
        mSelectedMessageMillis.clear();
        mSelectedCallLogMillis.clear();
        mTotalSelectedViewsCounter = 0;
        mSelectionListener.updateCounter(0);
        notifyDataSetChanged();
    }
}
