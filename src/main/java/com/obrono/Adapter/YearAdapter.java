/*
 * Feeds an array of integer years to a spinner wheel, one item per entry, showing each year as its
 * decimal text in the layout's text view.
 */
package com.obrono.Adapter;

import android.content.Context;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.obrono.gcloudbackup.R;

public class YearAdapter extends AbstractWheelTextAdapter {
	
	int[] mYears;

	public YearAdapter(Context context, int[] years) {
		super(context, R.layout.wheel_text_centered_dark_back_month, -1);
		setItemTextResource(R.id.text);
		mYears = years;
	}

	@Override
	public int getItemsCount() {
		return mYears.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// The array is read directly, so an index outside 0 to length − 1 throws.
		return mYears[index] + "";
	}
}
