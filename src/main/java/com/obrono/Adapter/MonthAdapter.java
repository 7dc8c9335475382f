package com.obrono.Adapter;

import android.content.Context;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.obrono.gcloudbackup.R;

import java.text.DateFormatSymbols;

/**
 * Wheel adapter showing each month in the array (0 = January) by its short name.
 */
public class MonthAdapter extends AbstractWheelTextAdapter {

	int[] mMonths;

	public MonthAdapter(Context context, int[] months) {
		super(context, R.layout.month_spinner, -1);
		setItemTextResource(R.id.text);
		mMonths = months;
	}

	@Override
	public int getItemsCount() {
		return mMonths.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return DateFormatSymbols.getInstance().getShortMonths()[mMonths[index]];
	}
}
