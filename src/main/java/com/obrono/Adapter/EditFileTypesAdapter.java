/*
 * Shows file type names as list rows in one of two modes fixed at construction. When types is
 * null, there is one row per string resource id in arfilesCategory, with the edit label showing.
 * Otherwise there is one row per string in types, with the edit label hidden. Each row also stores
 * its shown name as a keyed tag, so it can be read back from the view without the holder.
 */
package com.obrono.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrono.gcloudbackup.R;

import java.util.ArrayList;

public class EditFileTypesAdapter extends BaseAdapter {
	Activity mContext;
	LayoutInflater inflater;
	int[] arfilesCategory;

	// File type names; when null, arfilesCategory is shown instead
	ArrayList<String> types;

	public EditFileTypesAdapter(Activity mContext, int[] arfilesCategory,
			ArrayList<String> types) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		this.arfilesCategory = arfilesCategory;
		this.types = types;
	}

	@Override
	public int getCount() {
		// The count follows the same null check as getView, so every position indexes the list
		// that is actually shown.
		return types == null ? arfilesCategory.length : types.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.edit_files_type_row,
					parent, false);

			holder = new ViewHolder();

			holder.txtFileTitle = (TextView) convertView
					.findViewById(R.id.txtFileTitle);
			holder.txtEdit = (TextView) convertView.findViewById(R.id.txtEdit);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Without a types list, show the category names with the edit label
		// visible; otherwise show the given types without it
		if (types == null) {
			holder.txtEdit.setVisibility(View.VISIBLE);

			// arfilesCategory holds string resource ids, resolved to text on each bind.
			final String name = mContext.getString(arfilesCategory[position]);

			holder.txtFileTitle.setText(name);
			// A keyed tag sits beside the holder stored with setTag(Object), so neither overwrites
			// the other.
			convertView.setTag(R.id.txtFileTitle, name);
		} else {
			// Update view using types Array
			holder.txtEdit.setVisibility(View.GONE);

			final String name = types.get(position);

			holder.txtFileTitle.setText(name);
			convertView.setTag(R.id.txtFileTitle, name);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView txtFileTitle;
		TextView txtEdit;
	}
}
