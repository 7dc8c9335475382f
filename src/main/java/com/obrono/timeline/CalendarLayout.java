/*
 * Drives a slide-up calendar panel whose month and year wheels move a timeline grid to a chosen
 * date, and which move back in step as the grid scrolls. setUpSpinners reads the first and last
 * operation dates from the database and builds a History of month and year ranges. It then fills
 * both wheels, each starting at its last index. Turning the month wheel maps the month to a date,
 * finds that date's grid position in the millis-to-position map, and selects it; turning the year
 * wheel moves the month wheel. changeSpinnerValues does the reverse mapping on a worker thread and
 * posts the wheel update through a Handler. setupView must run before show or hide, and scrolling
 * has no effect until setGridView and setHeadersPosition are called.
 */
package com.obrono.timeline;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelClickedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;

import com.obrono.Adapter.MonthAdapter;
import com.obrono.Adapter.YearAdapter;
import com.obrono.Entity.History;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SliderUtils;
import com.obrono.gcloudbackup.BaseFragmentActivity;
import com.obrono.gcloudbackup.R;
import com.obrono.gcloudbackup.TimelineFrag;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class CalendarLayout {


    /**
     * Month-wheel index. It is written by setUpYearMonthPosition on the worker thread and read on
     * the main thread by the posted runnable and by getPosition.
     */
    private int mCurrentMonthPosition;
    private int mCurrentYearPosition;

    private View mMainView;
    private LinearLayout mLySlidersHolder;

    private Handler mHandler;

    /**
     * Shared by the worker and the main thread. It is true when a new worker starts while the
     * previous one is still alive. While it is true, the scan loops stop early, and the next
     * posted runnable clears it instead of moving the wheels.
     */
    private volatile boolean mIsThreadScrollRunning;
    private Thread mThread;
    private GridView mGridView;
    /**
     * Maps a header's time in millis to its grid position. It stays null until setHeadersPosition
     * is called, and every reader checks for that.
     */
    private Map<Long, Integer> mHeadersPosition;
    private BaseFragmentActivity mContext;
    private History mHistory;
    private AbstractWheel mMonthSpinner;
    private AbstractWheel mYearSpinner;
    private DataBaseHandler mDbHandler;

    View.OnClickListener mListenerCloseCalendar = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hide();
        }
    };
    /**
     * Jumps the grid to position 0, which getNearestPosition also uses for a header dated today,
     * then resyncs the wheels from that position.
     */
    View.OnClickListener mListenerToday = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mGridView != null) {
                mGridView.setSelection(0);
                changeSpinnerValues(0);
            }
        }
    };
    private OnWheelScrollListener mMonthWheelScrollListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(AbstractWheel wheel) {

        }

        @Override
        public void onScrollingFinished(AbstractWheel wheel) {
            // Does nothing until both the grid and the header map have been supplied.
            if (mGridView != null && mHeadersPosition != null) {
                int newMonthPosition = wheel.getCurrentItem();
                int position = getPosition(newMonthPosition);
                mGridView.setSelection(position);
            }
        }

        // Turns a month-wheel index into a grid position and moves the year wheel to the matching
        // year on the way. An exact header match wins; otherwise the nearest header is used. Any
        // exception leaves the result at 0.
        private int getPosition(int newMonthPosition) {
            int position = 0;
            try {
                History.DateItem dateItem = mHistory.monthToDate(newMonthPosition, 0, mCurrentMonthPosition);
                mYearSpinner.setCurrentItem(dateItem.yearPosition, true);
                java.util.Calendar calendar = java.util.Calendar.getInstance();
                // Uses day 0 of the month after dateItem.month, which lenient Calendar rolls back
                // to the last day of dateItem.month at local midnight. For example, month 2
                // becomes day 0 of month 3, which is the last day of month 2.
                calendar.set(dateItem.year, dateItem.month + 1, 0, 0, 0, 0);
                // Calendar.set leaves MILLISECOND at the current time, so it is cleared to let the
                // computed millis equal a stored key exactly.
                calendar.set(Calendar.MILLISECOND, 0);
                long millisSelected = calendar.getTimeInMillis();

                boolean isKeyContain = mHeadersPosition.containsKey(millisSelected);
                if (isKeyContain) {
                    position = mHeadersPosition.get(millisSelected);
                } else {
                    position = getNearestPosition(millisSelected);
                }
            } catch (Exception ignore) {
            }
            return position;
        }

        // Builds a map from each header's absolute distance to its millis, then takes the smallest
        // distance. Two headers at equal distance share a key, and the later one replaces the
        // earlier. Example: headers at 100 and 300 with 180 selected give distances 80 and 120, so
        // 100 is chosen. An empty map leaves minDiffTime at -1, and the null lookup then throws.
        private int getNearestPosition(long millisSelected) {

            HashMap<Long, Long> diffTimes = new HashMap<Long, Long>();
            for (Map.Entry<Long, Integer> item : mHeadersPosition.entrySet()) {
                long millis = item.getKey();
                long diffTime = Math.abs(millis - millisSelected);
                diffTimes.put(diffTime, millis);
            }
            long minDiffTime = -1;
            for (Map.Entry<Long, Long> item : diffTimes.entrySet()) {
                long diffTime = item.getKey();
                if (minDiffTime == -1 || diffTime < minDiffTime) {
                    minDiffTime = diffTime;
                }
            }
            long millisNearest = diffTimes.get(minDiffTime);
            int position;
            // A nearest header that falls on today always maps to position 0 rather than to its
            // stored position.
            if (GSUtilities.isToday(millisNearest)) {
                position = 0;
            } else {
                position = mHeadersPosition.get(millisNearest);
            }
            return position;
        }


    };

    /**
     * Keeps the month wheel aligned with the year: yearToDate turns the new year index plus the
     * current month index into a month index, and the month wheel animates there.
     */
    private OnWheelScrollListener mYearWheelScrollListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(AbstractWheel wheel) {

        }

        @Override
        public void onScrollingFinished(AbstractWheel wheel) {

            int yearPosition = wheel.getCurrentItem();
            int monthPosition = mMonthSpinner.getCurrentItem();

            History.DateItem dateItem = mHistory.yearToDate(yearPosition, monthPosition, 0);
            mMonthSpinner.setCurrentItem(dateItem.monthPosition, true);
        }
    };


    /**
     * new Handler() binds to the Looper of the constructing thread, so this object must be built
     * on the main thread for the posted wheel updates to touch views there.
     */
    public CalendarLayout(BaseFragmentActivity context, View view) {
        mMainView = view;
        mContext = context;
        mHandler = new Handler();
        mIsThreadScrollRunning = false;
    }


    public void setupView() {
        mLySlidersHolder = (LinearLayout) mMainView.findViewById(R.id.ly_sliders_holder);
        mMainView.findViewById(R.id.calendarHeader).setOnClickListener(mListenerCloseCalendar);
        mMainView.findViewById(R.id.todayButton).setOnClickListener(mListenerToday);
    }

    /**
     * Acts only while the panel is hidden. It records the calendar as the last open state, sets
     * the calendar flag, then slides the panel up.
     */
    public void show() {
        if (!isShow()) {
            mContext.oSharedPreferences.SetObjectPreferences("LAST_OPEN_STATE", TimelineFrag.LastFragmentUsed.GALLERY_CALENDAR);
            mContext.oSharedPreferences.SetBooleanPreferences("CLOUD_GALLERY_CALENDAR", true);
            showSlidersPanel(true);
        }
    }

    /**
     * Always records GALLERY as the last state, even when the panel is already hidden; in that
     * case showSlidersPanel skips the animation.
     */
    public void hide() {
        Log.d("State", "Set:hide calendar" + TimelineFrag.LastFragmentUsed.GALLERY.name());
        mContext.oSharedPreferences.SetObjectPreferences("LAST_OPEN_STATE", TimelineFrag.LastFragmentUsed.GALLERY);
        showSlidersPanel(false);
    }

    /**
     * Returns false before setupView, when the holder is still null.
     */
    public boolean isShow() {
        boolean isShow = false;
        if (mLySlidersHolder != null) {
            isShow = mLySlidersHolder.getVisibility() == View.VISIBLE;
        }
        return isShow;
    }


    /**
     * Opens a new database connection on each call.
     */
    public void setUpSpinners(int mSelectedFilesType) {
        mDbHandler = new DataBaseHandler(mContext.getApplicationContext(), mContext.oUtility.GetDeviceDBName());
        mDbHandler.vOpenDBConnection();

        Calendar recent = mDbHandler.getLastOperationDateCloudGallery(mSelectedFilesType);
        Calendar past = mDbHandler.getFirstOperationDateCloudGallery(mSelectedFilesType);
        // If either stored date is not positive, both ends become the same current-time Calendar.
        if (recent.getTimeInMillis() <= 0 || past.getTimeInMillis() <= 0) {
            recent = Calendar.getInstance();
            past = recent;
        }

        // Must come before the wheel setup, because both adapters read mHistory.months and
        // mHistory.years.
        mHistory = SliderUtils.getRanges(past, recent);
        setUpSpinnerMonth();
        setupSpinnerYear();
    }

    private void setUpSpinnerMonth() {

        // A non-null wheel marks a repeat call. A repeat call swaps the adapter and resets the
        // index without adding the listeners a second time.
        boolean isListenerSet = (mMonthSpinner != null) ? true : false;

        MonthAdapter monthAdapter = new MonthAdapter(mContext, mHistory.months);
        monthAdapter.setItemResource(R.layout.month_spinner);
        monthAdapter.setItemTextResource(R.id.text);

        mMonthSpinner = (AbstractWheel) mMainView.findViewById(R.id.monthSpinner);
        mMonthSpinner.setViewAdapter(monthAdapter);
        mCurrentMonthPosition = mHistory.months.length - 1;
        mMonthSpinner.setCurrentItem(mCurrentMonthPosition);

        if (isListenerSet == false) {
            mMonthSpinner.addScrollingListener(mMonthWheelScrollListener);
            mMonthSpinner.addClickingListener(new OnWheelClickedListener() {

                @Override
                public void onItemClicked(AbstractWheel wheel, int itemIndex) {
                    // A tap animates to the item and then runs the same handling as a finished
                    // scroll, so tapping also moves the grid.
                    mMonthSpinner.setCurrentItem(itemIndex, true, true);
                    mMonthWheelScrollListener.onScrollingFinished(wheel);
                }
            });
        }
    }


    private void setupSpinnerYear() {

        // Same first-call check as the month wheel, so repeat calls do not stack listeners.
        boolean isListenerSet = (mYearSpinner != null) ? true : false;

        YearAdapter yearAdapter = new YearAdapter(mContext, mHistory.years);
        yearAdapter.setItemResource(R.layout.year_spinner);
        yearAdapter.setItemTextResource(R.id.text);

        mYearSpinner = (AbstractWheel) mMainView.findViewById(R.id.yearSpinner);
        mYearSpinner.setViewAdapter(yearAdapter);
        mCurrentYearPosition = mHistory.years.length - 1;
        mYearSpinner.setCurrentItem(mCurrentYearPosition);

        if (isListenerSet == false) {
            mYearSpinner.addScrollingListener(mYearWheelScrollListener);
            mYearSpinner.addClickingListener(new OnWheelClickedListener() {

                @Override
                public void onItemClicked(AbstractWheel wheel, int itemIndex) {
                    mYearSpinner.setCurrentItem(itemIndex, true, true);
                    mYearWheelScrollListener.onScrollingFinished(wheel);
                }
            });
        }
    }


    /**
     * Visibility changes inside the animation callbacks. It becomes VISIBLE at the start of the
     * slide up, so the slide is seen, and GONE only at the end of the slide down. Hiding an
     * already hidden panel returns at once.
     */
    private void showSlidersPanel(final boolean show) {


        Animation slide = null;
        if (show) {
            slide = AnimationUtils.loadAnimation(mContext, R.anim.slide_up);
        } else {
            if (mLySlidersHolder.getVisibility() != View.VISIBLE) {
                return;
            }
            slide = AnimationUtils.loadAnimation(mContext, R.anim.slide_down);
        }
        slide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                if (show) {
                    mLySlidersHolder.setVisibility(View.VISIBLE);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (!show) {
                    mLySlidersHolder.setVisibility(View.GONE);
                }
            }
        });
        mLySlidersHolder.startAnimation(slide);
    }


    /**
     * Takes the grid's first visible position. It does nothing before setUpSpinners has built
     * mHistory.
     */
    public void changeSpinnerValues(final int firstVisiblePosition) {
        if (mHistory != null) {
            if (mThread != null) {
                // If the previous worker is still alive, the flag becomes true, which makes that
                // worker's loops stop.
                mIsThreadScrollRunning = mThread.isAlive();
            }
            mThread = new Thread() {
                public void run() {
                    long millis = getMatchedTime(firstVisiblePosition);
                    // A result of 0 means the map is null or empty, or the key lookup was cut
                    // short; nothing is posted then.
                    if (millis > 0) {
                        setUpYearMonthPosition(millis);

                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // A pending flag is consumed here without moving the wheels.
                                // Otherwise each wheel is moved only when its index differs from
                                // the computed one.
                                if (mIsThreadScrollRunning) {
                                    mIsThreadScrollRunning = false;
                                } else {
                                    final int currentItemYear = mYearSpinner.getCurrentItem();
                                    final int currentItemMonth = mMonthSpinner.getCurrentItem();
                                    if (currentItemMonth != mCurrentMonthPosition) {
                                        mMonthSpinner.setCurrentItem(mCurrentMonthPosition, false, false);
                                    }
                                    if (currentItemYear != mCurrentYearPosition) {
                                        mYearSpinner.setCurrentItem(mCurrentYearPosition, false, false);
                                    }
                                }
                            }
                        };
                        mHandler.post(runnable);
                    }
                }
            };
            mThread.start();
        }
    }


    /**
     * Reads millis as a UTC date. If the year's index is 0, or the year is not found, the month
     * index is found by linear search for the zero-based month. Otherwise it is
     * monthsRange[yearPosition - 1] plus the month of year; for example, monthsRange[0] = 5 with
     * March gives 5 + 3 = 8. The fields are written only when neither loop aborted, and an
     * exception leaves them unchanged.
     */
    private void setUpYearMonthPosition(long millis) {
        try {
            DateTime dateTime = new DateTime(millis, DateTimeZone.UTC);
            int monthPosition = 0;
            int yearPosition = 0;
            boolean aborted = false;
            for (int i = 0; i < mHistory.years.length; i++) {
                if (mIsThreadScrollRunning) {
                    aborted = true;
                    break;
                }
                if (mHistory.years[i] == dateTime.getYear()) {
                    yearPosition = i;
                    break;
                }
            }
            if (yearPosition == 0) {
                for (int i = 0; i < mHistory.months.length; i++) {
                    if (mIsThreadScrollRunning) {
                        aborted = true;
                        break;
                    }
                    if (mHistory.months[i] == dateTime.getMonthOfYear() - 1) {
                        monthPosition = i;
                        break;
                    }
                }
            } else if (yearPosition > 0) {
                monthPosition = mHistory.monthsRange[yearPosition - 1] + dateTime.getMonthOfYear();
            }

            if (aborted) {
                return;
            }
            mCurrentYearPosition = yearPosition;
            mCurrentMonthPosition = monthPosition;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Scans the map's values from the last in iteration order to the first and takes the first
     * value not greater than firstVisiblePosition. It then returns the first key holding that
     * value. Example: values in iteration order [0, 12, 30] with position 20 skip 30 and return
     * the key for 12.
     */
    private long getMatchedTime(int firstVisiblePosition) {
        long millisSelected = 0;
        if (mHeadersPosition == null) {
            return 0;
        }
        Object[] arrValues = mHeadersPosition.values().toArray();
        for (int i = arrValues.length - 1; i >= 0; i--) {
            if (mIsThreadScrollRunning) break;
            int positionMatched = (Integer) arrValues[i];
            if (positionMatched <= firstVisiblePosition) {
                // get key by value
                for (Long millis : mHeadersPosition.keySet()) {
                    // Aborting during the key lookup returns 0 at once, so the fallback below is
                    // skipped.
                    if (mIsThreadScrollRunning) return 0;
                    if (mHeadersPosition.get(millis).equals(positionMatched)) {
                        return millis;
                    }
                }
            }
        }
        // If nothing matched, or the scan was cut short, this falls back to the first key. An
        // empty map gives 0.
        if (millisSelected == 0 && !mHeadersPosition.isEmpty()) {
            millisSelected = (long) mHeadersPosition.keySet().toArray()[0];
        }
        return millisSelected;
    }

    /**
     * Stores the caller's map reference, which the worker thread and the wheel listeners then
     * read.
     */
    public void setHeadersPosition(
            Map<Long, Integer> headersPosition) {
        this.mHeadersPosition = headersPosition;

    }


    public void setGridView(GridView gridView) {
        mGridView = gridView;
    }

}
