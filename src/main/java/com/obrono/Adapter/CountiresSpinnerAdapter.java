/*
 * Feeds a Spinner with every country from CountryUtils and shows its dialling code. The fromSignUp
 * flag, fixed at construction, picks the style of the closed spinner. On the sign-up form it shows
 * a hint-colored, size-15 row with the long name and code. Elsewhere it shows a primary-colored,
 * size-14 row with only the code. Drop-down rows use row_countries_view and show the long name
 * with the code in brackets.
 */
package com.obrono.Adapter;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrono.Entity.Country;
import com.obrono.Utility.CountryUtils;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.R;

import java.util.ArrayList;

public class CountiresSpinnerAdapter extends BaseAdapter {
	private ArrayList<Country> list;
	private BaseActivity mContext;
	private Resources res;
	private boolean fromSignUp;

	public CountiresSpinnerAdapter(BaseActivity mContext) {
		this(mContext, false);
	}

	public CountiresSpinnerAdapter(BaseActivity mContext, boolean fromSignUp) {
		this.mContext = mContext;
		this.res = mContext.getResources();
		// The country list is loaded once here and not replaced later, so getCount and getItem
		// always describe the same list, and positions are plain indices into it.
		this.list = CountryUtils.getAllCountries(this.mContext);
		this.fromSignUp = fromSignUp;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Country getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view;

		if (convertView == null) {
			// Color and text size are set only when a row is first inflated; a recycled
			// convertView keeps them, which stays correct because fromSignUp never changes for
			// this adapter.
			view = (TextView) mContext.inflater.inflate(
					android.R.layout.simple_list_item_1, parent, false);
			view.setGravity(Gravity.CENTER_VERTICAL);
			if (fromSignUp) {
				view.setTextColor(res.getColor(R.color.textview_hint));
				mContext.mUtility.handleTextSize(mContext, 15, view);
			} else {
				view.setTextColor(res.getColor(R.color.textview_color_primary));
				mContext.mUtility.handleTextSize(mContext, 14, view);
			}
		} else {
			view = (TextView) convertView;
		}

		final Country country = getItem(position);

		if (fromSignUp) {
			// Example: a country with long name Examplia and code 44 shows as "Examplia (+44)" on
			// sign-up and as "+44" otherwise.
			view.setText(country.getLongName() + " (+" + country.getCode() + ")");
		} else {
			view.setText("+" + country.getCode());
		}

		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView,
								ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mContext.inflater.inflate(
					R.layout.row_countries_view, parent, false);

			holder = new ViewHolder();

			holder.txtCountryCodeHidden = (TextView) convertView
					.findViewById(R.id.txtCountryCodeHidden);
			holder.txtCountryCode = (TextView) convertView
					.findViewById(R.id.txtCountryCode);
			holder.txtCountryName = (TextView) convertView
					.findViewById(R.id.txtCountryName);

			mContext.mUtility.handleTextSize(mContext, 14,
					holder.txtCountryCodeHidden, holder.txtCountryCode,
					holder.txtCountryName);

			convertView.setTag(holder);
		} else {
			// The holder stored at inflation spares repeated findViewById lookups when a drop-down
			// row is recycled.
			holder = (ViewHolder) convertView.getTag();
		}

		final Country country = getItem(position);

		final String sCountryCode = "+" + country.getCode();

		// The drop-down text matches the sign-up style of getView, whatever fromSignUp is.
		holder.txtCountryName.setText(country.getLongName() + " ("
				+ sCountryCode + ")");

		return convertView;
	}

	private class ViewHolder {

		TextView txtCountryCodeHidden;
		TextView txtCountryCode;
		TextView txtCountryName;
	}
}
