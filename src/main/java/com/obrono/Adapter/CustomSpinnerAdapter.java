/*
 * Shows a list of strings in a Spinner with spinner_defualt_layout and restyles the rows that
 * ArrayAdapter builds. The closed spinner uses a color the caller chooses, or a dimmed color while
 * the spinner is disabled. Drop-down rows always use the primary color and a selector background.
 */
package com.obrono.Adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obrono.gcloudbackup.R;

import java.util.ArrayList;
import java.util.Arrays;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {
	private Activity mContext;
	private Resources res;
	private static final int DEFAULT_COLOR = R.color.textview_color_primary;
	private int colorResId;

	public CustomSpinnerAdapter(Activity context, String[] objects) {
		// The array is copied into a new ArrayList because Arrays.asList gives a fixed-size list,
		// which ArrayAdapter's add and remove could not change.
		this(context, new ArrayList<String>(Arrays.asList(objects)));
	}

	public CustomSpinnerAdapter(Activity context, ArrayList<String> objects) {
		// Without a color argument the closed spinner text uses the primary text color.
		this(context, objects, DEFAULT_COLOR);
	}

	public CustomSpinnerAdapter(Activity context, ArrayList<String> objects,
			int colorResId) {
		super(context, R.layout.spinner_defualt_layout, objects);
		this.mContext = context;
		this.res = mContext.getResources();
		this.colorResId = colorResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextView view = (TextView) super.getView(position, convertView, parent);

		view.setTextSize(15);
		view.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		view.setSingleLine();

		// Color is set on every call rather than only on inflation, so a recycled row follows the
		// spinner's current enabled state.
		if (parent.isEnabled()) {
			view.setTextColor(res.getColor(colorResId));
		} else {
			view.setTextColor(res.getColor(R.color.textview_dimmed));
		}

		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		TextView view = (TextView) super.getDropDownView(position, convertView,
				parent);

		view.setTextSize(15);
		view.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		view.setBackgroundResource(R.drawable.custom_spinner_selector);
		view.setTextColor(res.getColor(R.color.textview_color_primary));

		return view;
	}
}
