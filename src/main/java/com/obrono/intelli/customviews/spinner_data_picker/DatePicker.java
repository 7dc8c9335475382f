package com.obrono.intelli.customviews.spinner_data_picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * A date picker of three spinners (day, month, year) kept between a min and a max date.
 */
public class DatePicker extends FrameLayout {

    private NumberPicker mDaySpinner;
    private NumberPicker mMonthSpinner;
    private NumberPicker mYearSpinner;
    private final Calendar mMinDate = Calendar.getInstance();
    private final Calendar mMaxDate = Calendar.getInstance();
    private final Calendar mCurrentDate = Calendar.getInstance();
    private OnDateChangedListener mOnDateChangedListener;

    public DatePicker(Context context) {
        super(context);
        init(context);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        mDaySpinner = new NumberPicker(context);
        mMonthSpinner = new NumberPicker(context);
        mYearSpinner = new NumberPicker(context);
        mMonthSpinner.setDisplayedValues(null);
        row.addView(mDaySpinner);
        row.addView(mMonthSpinner);
        row.addView(mYearSpinner);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        mMinDate.set(1900, Calendar.JANUARY, 1);
        mMaxDate.set(2100, Calendar.DECEMBER, 31);
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int year = mYearSpinner.getValue();
                int month = mMonthSpinner.getValue() - 1;
                Calendar c = Calendar.getInstance();
                c.set(year, month, 1);
                int day = Math.min(mDaySpinner.getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH));
                setDate(year, month, day);
                if (mOnDateChangedListener != null) mOnDateChangedListener.onDateChanged(DatePicker.this, getYear(), getMonth(), getDayOfMonth());
            }
        };
        mDaySpinner.setOnValueChangedListener(listener);
        mMonthSpinner.setOnValueChangedListener(listener);
        mYearSpinner.setOnValueChangedListener(listener);
    }

    public void init(int year, int monthOfYear, int dayOfMonth, boolean showDay) {
        mDaySpinner.setVisibility(showDay ? VISIBLE : GONE);
        setDate(year, monthOfYear, dayOfMonth);
    }

    public void setOnDateChangedListener(OnDateChangedListener onDateChangedListener) {
        mOnDateChangedListener = onDateChangedListener;
    }

    public void setMinDate(long minDate) {
        mMinDate.setTimeInMillis(minDate);
        setDate(getYear(), getMonth(), getDayOfMonth());
    }

    public void setMaxDate(long maxDate) {
        mMaxDate.setTimeInMillis(maxDate);
        setDate(getYear(), getMonth(), getDayOfMonth());
    }

    private void setDate(int year, int month, int dayOfMonth) {
        mCurrentDate.set(year, month, dayOfMonth);
        if (mCurrentDate.before(mMinDate)) mCurrentDate.setTimeInMillis(mMinDate.getTimeInMillis());
        if (mCurrentDate.after(mMaxDate)) mCurrentDate.setTimeInMillis(mMaxDate.getTimeInMillis());
        updateSpinners();
    }

    private void updateSpinners() {
        int year = mCurrentDate.get(Calendar.YEAR);
        int month = mCurrentDate.get(Calendar.MONTH);
        mYearSpinner.setMinValue(mMinDate.get(Calendar.YEAR));
        mYearSpinner.setMaxValue(mMaxDate.get(Calendar.YEAR));
        mMonthSpinner.setMinValue(year == mMinDate.get(Calendar.YEAR) ? mMinDate.get(Calendar.MONTH) + 1 : 1);
        mMonthSpinner.setMaxValue(year == mMaxDate.get(Calendar.YEAR) ? mMaxDate.get(Calendar.MONTH) + 1 : 12);
        boolean minMonth = year == mMinDate.get(Calendar.YEAR) && month == mMinDate.get(Calendar.MONTH);
        boolean maxMonth = year == mMaxDate.get(Calendar.YEAR) && month == mMaxDate.get(Calendar.MONTH);
        mDaySpinner.setMinValue(minMonth ? mMinDate.get(Calendar.DAY_OF_MONTH) : 1);
        mDaySpinner.setMaxValue(maxMonth ? mMaxDate.get(Calendar.DAY_OF_MONTH) : mCurrentDate.getActualMaximum(Calendar.DAY_OF_MONTH));
        mYearSpinner.setValue(year);
        mMonthSpinner.setValue(month + 1);
        mDaySpinner.setValue(mCurrentDate.get(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return mCurrentDate.get(Calendar.YEAR);
    }

    /** Zero-based, like Calendar.MONTH. */
    public int getMonth() {
        return mCurrentDate.get(Calendar.MONTH);
    }

    public int getDayOfMonth() {
        return mCurrentDate.get(Calendar.DAY_OF_MONTH);
    }

    public interface OnDateChangedListener {
        void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }
}
