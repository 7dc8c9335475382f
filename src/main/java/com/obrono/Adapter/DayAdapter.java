/*
 * Supplies a spinner wheel with one centered text row for each entry in a day array, showing each
 * stored zero-based value plus one.
 */
package com.obrono.Adapter;

import android.content.Context;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.obrono.gcloudbackup.R;

public class DayAdapter extends AbstractWheelTextAdapter {

    int[] mDays;
    AbstractWheel mWheel;

    public DayAdapter(Context context, int[] days) {
        super(context, R.layout.wheel_text_centered_dark_back_month, -1);
        setItemTextResource(R.id.text);
        mDays = days;
    }

    @Override
    public int getItemsCount() {
        return mDays.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // A stored 0 is shown as "1" and a stored 30 as "31".
        int i = mDays[index]+1;
        return ""+ i; // day number

    }
}
