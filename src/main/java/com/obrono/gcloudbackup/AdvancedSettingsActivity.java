/*
 * A settings fragment listing three advanced options: editing file types, setting the cache size
 * and toggling debug logging. On every resume handleOnResume rebuilds two index-aligned lists of
 * title resource ids and summaries, then creates the adapter or notifies it of the change.
 * onItemClick dispatches on the title id at the clicked position. The debug row flips the shared
 * G9Constant.ENABLE_DEBUG_Value, saves it under "backup_EnableDebug", updates the row's checkbox,
 * logs the change and reports it to the tracker.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrono.UI.Dialog.CacheSizeDialog;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.gaTracker;

import java.util.ArrayList;

public class AdvancedSettingsActivity extends BaseFragment implements AdapterView.OnItemClickListener {

	private final String TAG = "AdvancedSettingsActivity";
	private G9Log oG9Log;

	private ListView listView;
	private TextView txtTitle;

	/**
	 * Index i here and index i in summary_list describe the same row; getView reads both with one
	 * position, so they must be filled in the same order.
	 */
	private ArrayList<Integer> titleResId_list;
	private ArrayList<String> summary_list;

	private gaTracker tracker;
	private String AnayticsCategory = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tracker = new gaTracker(mContext);

		oG9Log = new G9Log();
		oG9Log.prepareLogSession(getClass());

		AnayticsCategory = getString(R.string.settings_advanced_settings_title);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ly_preference_sub_layout, container, false);
		listView = (ListView) view.findViewById(R.id.listView);
		txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.settings_advanced_settings_title);
		listView.setOnItemClickListener(this);
		// The adapter is a fragment field that can outlive the view, so a recreated ListView gets
		// it here; on first creation it is null and handleOnResume attaches it.
		if (adapter != null) {
			listView.setAdapter(adapter);
		}
		return view;
	}

	private MyAdapter adapter;

	@Override
	public void onResume() {
		super.onResume();
		handleOnResume();
	}

	private void handleOnResume() {

		// Clearing and refilling on each resume keeps the lists at exactly three entries and
		// reloads the summary strings.
		if (titleResId_list == null) {
			titleResId_list = new ArrayList<Integer>();
		} else {
			titleResId_list.clear();
		}
		titleResId_list.add(R.string.setting_edit_files_title);
		titleResId_list.add(R.string.settings_set_cache_size_title);
		titleResId_list.add(R.string.setting_EnableDebug);

		if (summary_list == null) {
			summary_list = new ArrayList<String>();
		} else {
			summary_list.clear();
		}
		summary_list.add(getString(R.string.setting_edit_files_summary));
		summary_list.add(getString(R.string.settings_set_cache_size_summary));
		summary_list.add(getString(R.string.setting_EnableDebugSummary));

		if (adapter == null) {
			adapter = new MyAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String btnName = "";
		// Switching on the title id rather than the position keeps each action tied to its row
		// even if the list order changes.
		switch (titleResId_list.get(position)) {
		case R.string.settings_set_cache_size_title:
			showSetCacheSizeDialog();
			break;
		case R.string.setting_edit_files_title:
			startActivity(EditFileTypesActivity.class);
			btnName = getString(R.string.Settings_EditFileTypes);
			break;
		case R.string.setting_EnableDebug:
			// Flips the current value: false gives true and true gives false.
			boolean value = G9Constant.ENABLE_DEBUG_Value == false ? true : false;
			mContext.mSharedPreferences.setPreferences("backup_EnableDebug", value);
			G9Constant.ENABLE_DEBUG_Value = value;
			// The clicked row's holder; its checkbox is attached to the row only for the debug
			// option, which is the only case that reaches this line.
			MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) view.getTag();
			holder.checkbox.setChecked(value);
			oG9Log.Log(TAG + " : onPreferenceChange : Enable Log :: " + value);
			tracker.SettingsChecked(AnayticsCategory, getString(R.string.Settings_EnableLogs), value ? 1L : 0L);
			break;
		}

		// AnalyticsTracker
		if (!GSUtilities.isNullOrEmpty(btnName)) {
			tracker.ButtonPressed(AnayticsCategory, btnName);
		}
	}

	private void startActivity(Class<?> cls) {
		startActivity(cls, null);
	}

	private void startActivity(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(mContext, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

	private void showSetCacheSizeDialog() {
		CacheSizeDialog.newInstance(mContext).build().show();
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return titleResId_list.size();
		}

		@Override
		public Integer getItem(int position) {
			return titleResId_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				// Each new row view inflates its own checkbox and keeps it in the holder whether
				// or not the row shows it.
				view = mContext.inflater.inflate(R.layout.preference_simple_item_view, parent, false);
				holder = new ViewHolder();
				holder.txtTilte = (TextView) view.findViewById(android.R.id.title);
				holder.txtSummay = (TextView) view.findViewById(android.R.id.summary);
				holder.widget_frame = (LinearLayout) view.findViewById(android.R.id.widget_frame);
				holder.checkbox = (CheckBox) mContext.inflater.inflate(R.layout.preference_widget_checkbox, parent,
						false);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			int titleResId = getItem(position);
			holder.txtTilte.setText(titleResId);
			holder.txtSummay.setText(summary_list.get(position));
			// A row with an empty summary hides the summary view so the title is not followed by a
			// blank line.
			if (summary_list.get(position).length() != 0) {
				holder.txtSummay.setVisibility(View.VISIBLE);
			} else {
				holder.txtSummay.setVisibility(View.GONE);
			}
			// A recycled view may still hold another row's checkbox, so the frame is emptied
			// before only the debug row adds its checkbox back.
			holder.widget_frame.removeAllViews();

			switch (titleResId) {
			case R.string.setting_EnableDebug:
				holder.widget_frame.addView(holder.checkbox);
				holder.checkbox.setChecked(G9Constant.ENABLE_DEBUG_Value);
				break;
			}

			return view;
		}

		private class ViewHolder {
			private TextView txtTilte, txtSummay;
			private LinearLayout widget_frame;
			private CheckBox checkbox;
		}
	}

}
