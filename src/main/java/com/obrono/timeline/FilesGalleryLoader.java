/*
 * Loads gallery files from the device database on a background thread and groups them under date
 * headers for a grid. doInBackground fetches and sorts the files. determineHeaders counts files
 * per header and maps each item index to its group's size, and setPositionsHeader turns the
 * headers into keyed start positions. The public header maps are filled before onPostExecute posts
 * EventPhotoTaskExecuted, and they stay unset when no files were found.
 */
package com.obrono.timeline;

import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.FileInfo;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.G9Log;
import com.obrono.gcloudbackup.BaseFragmentActivity;
import com.obrono.gcloudbackup.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class FilesGalleryLoader extends CustomAsyncTask {

    public enum FileGalleryLoaderType {ALL, SUB}

    private G9Log mLog;

    private DataBaseHandler mDBHandler;
    private BaseFragmentActivity mContext;
    private FileGalleryLoaderType mPhotoTaskType;

    private ArrayList<FileInfo> mGalleryFiles;
    /**
     * Short month names in the default locale, indexed 0 to 11; getMillisForMatchedTime matches
     * header text against them.
     */
    private String[] mMonthsNames;
    private String mTodayString, mYestudrdayString, mThisweekString;
    public Map<String, Integer> mHeaders;
    public ArrayList<String> mHeaderTitles;
    /**
     * Maps each file index to the size of the header group that holds it.
     */
    public Map<Integer, Integer> mHeadersItemsPosition = new LinkedHashMap<Integer, Integer>();
    /**
     * Maps a per-header time key to that header's start position in the grid.
     */
    public Map<Long, Integer> mHeadersPosition;
    private int mSelectedFilesType;

    /**
     * Must be set before the task runs; both query types read it.
     */
    public AtomicReference<String> atomicDeviceId;

    /**
     * Loads gallery files from the device database and groups them under date headers.
     */
    public FilesGalleryLoader(BaseFragmentActivity context, FileGalleryLoaderType photoTaskType, int mSelectedFilesType) {

        mContext = context;
        mPhotoTaskType = photoTaskType;
        this.mLog = new G9Log();
        mLog.PrepareLogSession(getClass());
        mMonthsNames = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        this.mSelectedFilesType = mSelectedFilesType;
        Calendar calendar = Calendar.getInstance();
        // Day 1 is set first so that a date like the 31st does not roll into the next month when a
        // shorter month is set.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        for (int k = 0; k < 12; k++) {
            calendar.set(Calendar.MONTH, k);
            String monthName = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT,
                    Locale.getDefault());
            mMonthsNames[k] = monthName;
        }
    }

    @Override
    protected void doInBackground() {
        try {
            mDBHandler = new DataBaseHandler(mContext.getApplicationContext(), mContext.oUtility.GetDeviceDBName());
            mDBHandler.vOpenDBConnection();

            switch (mPhotoTaskType) {
                case ALL:
                    mGalleryFiles = mDBHandler.getGalleryFiles(mSelectedFilesType, atomicDeviceId.get());
                    break;
                case SUB:
                    // SUB ignores mSelectedFilesType and queries with the fixed arguments 100 and
                    // -99.
                    mGalleryFiles = mDBHandler.getGalleryFiles(100, -99, atomicDeviceId.get());
            }
            // The index mapping in determineHeaders relies on the files being in the same order as
            // the headers they are counted under.
            if (!mGalleryFiles.isEmpty()) {
                FileInfo.sortImages(mGalleryFiles);
                determineHeaders();
                mHeaderTitles = new ArrayList<String>(mHeaders.keySet());
                setPositionsHeader();
            }
        } catch (Exception ex) {
            mLog.Log(getClass().getSimpleName() + " : getPhotos : Exception = " + mContext.oUtility.getErrorMessage(getClass(), ex));
        }
    }

    @Override
    protected void onPostExecute() {
        try {
            if (!isCanceled()) {
                BusProvider.getInstance().post(new EventPhotoTaskExecuted(mGalleryFiles));
            }
        } catch (Exception ex) {
            mLog.Log(getClass().getSimpleName() + " : onPostExecute : Exception = " + mContext.oUtility.getErrorMessage(getClass(), ex));
        }
    }

    public class EventPhotoTaskExecuted {
        public ArrayList<FileInfo> mGalleryFiles;

        public EventPhotoTaskExecuted(ArrayList<FileInfo> mGalleryFiles) {
            this.mGalleryFiles = mGalleryFiles;
        }
    }

    private void determineHeaders() {
        this.mTodayString = mContext.getString(R.string.header_today);
        this.mYestudrdayString = mContext.getString(R.string.header_yesturday);
        this.mThisweekString = mContext.getString(R.string.header_this_week);
        // Maps keep insertion order, so headers come out as Today, Yesterday, This week, then
        // months in the order first met.
        mHeaders = new LinkedHashMap<String, Integer>(0, 0.75f, false);
        Map<Long, Integer> otherDates = new LinkedHashMap<Long, Integer>(0, 0.75f, false);

        mHeaders.put(mTodayString, 0);
        mHeaders.put(mYestudrdayString, 0);
        mHeaders.put(mThisweekString, 0);


        final long oneDayMillis = 24 * 60 * 60 * 1000;
        final long oneWeekMillis = oneDayMillis * 7;
        Date curDate = new Date();
        int curYear = curDate.getYear();
        int curMonth = curDate.getMonth();
        int curDay = curDate.getDate();
        // Midnight today; the deprecated Date constructors use the default time zone.
        Date startCurDate = new Date(curYear, curMonth, curDay);
        long start = startCurDate.getTime() + oneDayMillis;
        final Date tomorrow = new Date(start);
        long start2 = startCurDate.getTime() - oneDayMillis;
        final Date yesturday = new Date(start2);
        // This week covers the five days before yesterday, so the three named headers together
        // span seven days.
        long start3 = startCurDate.getTime() - oneWeekMillis + oneDayMillis;
        final Date thisWeek = new Date(start3);
        long dateLong = 0;
        for (FileInfo mFile : mGalleryFiles) {
            dateLong = mFile.getLastDateModified();
            Date date = new Date(dateLong);
            // Files at or after tomorrow's midnight go to their month bucket like old ones. With
            // today starting at midnight T, a file at T minus 10 hours is before T but not before
            // T minus one day, so it counts under Yesterday; one at T minus 3 days counts under
            // This week.
            if (!date.before(tomorrow)) {
                int year = date.getYear();
                int month = date.getMonth();
                // Keyed by the first of the month at midnight, so all files of one month share a
                // bucket.
                Date newDate = new Date(year, month, 1);
                dateLong = newDate.getTime();
                Integer value = 1;
                if (otherDates.get(dateLong) != null)
                    value = otherDates.get(dateLong) + 1;
                otherDates.put(dateLong, value);
            } else if (!date.before(startCurDate)) {
                int value = mHeaders.get(mTodayString);
                mHeaders.put(mTodayString, ++value);
            } else if (!date.before(yesturday)) {
                int value = mHeaders.get(mYestudrdayString);
                mHeaders.put(mYestudrdayString, ++value);
            } else if (!date.before(thisWeek)) {
                int value = mHeaders.get(mThisweekString);
                mHeaders.put(mThisweekString, ++value);
            } else {
                int year = date.getYear();
                int month = date.getMonth();
                Date newDate = new Date(year, month, 1);
                dateLong = newDate.getTime();
                Integer value = 1;
                if (otherDates.get(dateLong) != null)
                    value = otherDates.get(dateLong) + 1;
                otherDates.put(dateLong, value);
            }
        }

        // Named headers that got no files are dropped, so only non-empty groups remain.
        if (mHeaders.get(mTodayString) == 0) {
            mHeaders.remove(mTodayString);
        }
        if (mHeaders.get(mYestudrdayString) == 0) {
            mHeaders.remove(mYestudrdayString);
        }
        if (mHeaders.get(mThisweekString) == 0) {
            mHeaders.remove(mThisweekString);
        }
        Set<Long> set = otherDates.keySet();
        ArrayList<Long> dates = new ArrayList<Long>(set);
        String newDate;
        // Uses the default locale, like mMonthsNames, so getMillisForMatchedTime can read the
        // month back.
        SimpleDateFormat formatter = new SimpleDateFormat("MMM, yyyy");
        for (long longValue : dates) {
            newDate = formatter.format(new Date(longValue));
            mHeaders.put(newDate, otherDates.get(longValue));
        }

        Collection<Integer> collection = mHeaders.values();
        ArrayList<Integer> arrHeadres = new ArrayList<Integer>(collection);
        int jIndex = 0;
        // Walks the counts in header order. With counts 3 and 2, indexes 0 to 2 map to 3; at j = 3
        // the first group ends and jIndex moves there; indexes 3 and 4 map to 2.
        for (int i = 0; i < arrHeadres.size(); i++) {
            int headerCount = arrHeadres.get(i);
            for (int j = jIndex; j < mGalleryFiles.size(); j++) {
                if (j >= jIndex + headerCount) {
                    jIndex = j;
                    break;
                }
                mHeadersItemsPosition.put(j, headerCount);
            }
        }
    }

    private void setPositionsHeader() {
        // Each header reserves its item count plus four plus one positions: with counts 3 and 2
        // the headers start at 0 and 8, and a third would start at 15.
        final int numberOfItemsInRow = 4;
        this.mHeadersPosition = new LinkedHashMap<Long, Integer>();
        int totalPosition = 0;
        for (Map.Entry<String, Integer> entry : mHeaders.entrySet()) {
            String date = entry.getKey();
            long key = getMillisForMatchedTime(date);
            // The named headers all take the current time as key, so a clash is pushed one
            // millisecond lower until it is unique.
            while (this.mHeadersPosition.containsKey(key)) {
                key--;
            }
            this.mHeadersPosition.put(key, totalPosition);
            int numberOfPhotos = entry.getValue();
            totalPosition += numberOfPhotos + numberOfItemsInRow + 1;
        }
    }

    private long getMillisForMatchedTime(String time) {
        Calendar calendar = Calendar.getInstance();
        if (time.equals(mTodayString) || time.equals(mYestudrdayString) || time.equals(mThisweekString)) {
            return calendar.getTimeInMillis();
        }
        // Month headers read as month, comma, year; a month not found in mMonthsNames falls back
        // to index 0.
        String[] arrayTime = time.split(",");
        String strMonth = arrayTime[0].trim();
        String strYear = arrayTime[1].trim();
        int year = Integer.valueOf(strYear);
        int month = 0;
        for (int i = 0; i < mMonthsNames.length; i++) {
            if (mMonthsNames[i].equals(strMonth)) {
                month = i;
                break;
            }
        }
        // Day 0 of the next month is the last day of this one on a lenient calendar: "Mar" (index
        // 2) sets month 3, day 0, giving the last day of March at 00:00:00.000.
        calendar.set(year, month + 1, 0, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();

    }
}
