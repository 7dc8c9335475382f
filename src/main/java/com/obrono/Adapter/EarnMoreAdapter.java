/*
 * Fills the earn-more-storage list, pairing by position a caption from Data and an icon from
 * Images with a fixed item id from Names and a reward text from Sizes. The shared
 * EarnMoreSpaceFrag.hmMoreSpaceItems map, keyed by item id, decides whether a row is already
 * earned. Earned rows are dimmed and show the last image in Images. The row with id 512 shows a
 * PlusOneButton, prepared through CustomHandler, until it is earned.
 */
package com.obrono.Adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.EarnMoreSpaceFrag;
import com.obrono.gcloudbackup.R;
import com.google.android.gms.plus.PlusOneButton;

import java.util.ArrayList;

public class EarnMoreAdapter extends BaseAdapter {

	/**
	 * Lets the host set up the +1 button each time the id-512 row is bound while not yet earned.
	 */
	public interface CustomHandler {
		public void initializePlusOneButton(PlusOneButton mPlusOneButton);
	}

	private CustomHandler oCustomHandler;
	private BaseActivity mContext;
	private ArrayList<String> Data;
	private ArrayList<Drawable> Images;
	private int[] Names;
	private String[] Sizes;

	public EarnMoreAdapter(BaseActivity activity, CustomHandler oCustomHandler,
			ArrayList<String> data, ArrayList<Drawable> images,
			int nClickedItem) {
		mContext = activity;
		this.oCustomHandler = oCustomHandler;
		Data = data;
		Images = images;

		/**
		 * intialise the item ids and sizes of the Earn More Storage Space list
		 **/

		boolean isGallerySyncInstaled = GSUtilities.isPackageInstalled(
				mContext, mContext.getString(R.string.CloudGalleryPkgName));
		// The gallery row's id is 33554432 by default and becomes 16777216 when the gallery
		// package is missing or that id was the clicked item; both choices get the same capacity
		// text.
		int CloudGalleryName = 33554432;
		String CloudGalleryCapacity = GSUtilities
				.formatSize(1.04857599609375E08);

		if (!isGallerySyncInstaled || nClickedItem == 16777216) {
			CloudGalleryName = 16777216;
			CloudGalleryCapacity = GSUtilities
					.formatSize(1.04857599609375E08);
		}
		// Names and Sizes are parallel, so Sizes[i] is the reward text for Names[i]. Names has 13
		// entries and Sizes 14, so getCount, which is Data's size, must stay at or below 13 for
		// getItem to stay in range.
		Names = new int[] { 1073741824, 16, 32, 1, 2, 0, 16384, 536870912,
				CloudGalleryName, 4, 4096, 512, 8 };
		Sizes = new String[] {
				"1 GB",
				GSUtilities.formatSize(1.04857599609375E08),
				GSUtilities.formatSize(1.04857599609375E08),
				GSUtilities.formatSize(1.04857599609375E08),
				GSUtilities.formatSize(3.145727998046875E08),
				"8 GB",
				GSUtilities.sFormatTapjoyString(mContext),
				GSUtilities.formatSize(3.145727998046875E08),
				CloudGalleryCapacity,
				GSUtilities.formatSize(1.04857599609375E08),
				GSUtilities.formatSize(1.04857599609375E08),
				GSUtilities.formatSize(1.04857599609375E08),
				GSUtilities.formatSize(1.04857599609375E08),
				GSUtilities.formatSize(1.04857599609375E08) };
	}

	/**
	 * Refreshes the size text of the Tapjoy item
	 * */
	public void UpdateTapjoyData() {
		// Finds the Tapjoy row by its id 16384 rather than by a fixed index, so the lookup
		// survives any reordering of Names; the list must redraw for the new text to show.
		for (int i = 0; i < Names.length; i++) {
			if (Names[i] == 16384) {
				Sizes[i] = GSUtilities.sFormatTapjoyString(mContext);
			}
		}
	}

	@Override
	public int getCount() {
		return Data.size();
	}

	@Override
	public Integer getItem(int position) {
		return Names[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		ViewHolder holder;
		if (rowView == null) { // this is not a re-used view

			rowView = mContext.inflater.inflate(R.layout.earn_more_row, parent,
					false);

			holder = new ViewHolder();

			holder.plus_one_button = (PlusOneButton) rowView
					.findViewById(R.id.plus_one_button);
			holder.text = (TextView) rowView.findViewById(R.id.textView1);
			holder.image = (ImageView) rowView.findViewById(R.id.imageView1);
			holder.SiztText = (TextView) rowView.findViewById(R.id.size);

			mContext.mUtility.handleTextSize(mContext, 15, holder.text,
					holder.SiztText);

			rowView.setTag(holder);
		} else { // re-used view
			holder = (ViewHolder) rowView.getTag();
		}

		// Background, line mode, text and visibility are reset on every bind because a recycled
		// row may still carry another row's state, such as the dimmed background or a hidden
		// image.
		rowView.setBackgroundResource(R.drawable.listview_selector_bg);
		holder.text.setSingleLine(false);
		holder.text.setText(Data.get(position));
		holder.SiztText.setText(Sizes[position]);

		// getItem returns an Integer, so == 512 unboxes it and compares values; the +1 button and
		// the icon swap places so only one of them shows.
		if (getItem(position) == 512 && !isClicked(position)) {
			oCustomHandler.initializePlusOneButton(holder.plus_one_button);
			holder.plus_one_button.setVisibility(View.VISIBLE);
			holder.image.setVisibility(View.INVISIBLE);
		} else {
			holder.plus_one_button.setVisibility(View.GONE);
			holder.image.setVisibility(View.VISIBLE);
		}

		if (isClicked(position)) {

			holder.image.setImageDrawable(Images.get(Images.size() - 1));
			holder.text.setTextColor(mContext.getResources().getColor(
					R.color.textview_dimmed));

			// Earned rows are made focusable and not clickable, and get the dimmed background
			// color in place of the selector set above.
			rowView.setFocusable(true);
			rowView.setClickable(false);
			rowView.setBackgroundColor(mContext.getResources().getColor(
					R.color.Items_background_Dimmed));

		} else {
			holder.image.setImageDrawable(Images.get(position));
			holder.text.setTextColor(mContext.getResources().getColor(
					R.color.textview_color_primary));

			rowView.setFocusable(false);
			rowView.setBackgroundColor(Color.TRANSPARENT);
		}
		// The row's view id is set to its item id, so the reward can be read back from the view
		// alone.
		rowView.setId(getItem(position));

		return rowView;
	}

	private boolean isClicked(int pos) {
		// Id 0 is never treated as earned, whatever the map holds.
		if (getItem(pos) == 0) {
			return false;
		}

		try {
			// For an id the map lacks, get returns null and unboxing it throws; the catch turns
			// that, like any other exception here, into false.
			if (EarnMoreSpaceFrag.hmMoreSpaceItems != null
					&& EarnMoreSpaceFrag.hmMoreSpaceItems.get(getItem(pos)) > 0)
				return true;
		} catch (Exception e) {
		}
		return false;
	}

	private class ViewHolder {
		PlusOneButton plus_one_button;
		TextView text;
		TextView SiztText;
		ImageView image;
	}

}
