/*
 * Drives an expandable list of backup data categories: one group row per entry of
 * G9Constant.DATA_SELECTION_TITLE, plus a blank trailing row. Under each group sits one child row
 * with a pair of radio buttons. The caller's arrays of checked flags, counts, sizes and expand
 * states are held by reference and read on every view call, so updating them and refreshing the
 * list shows the new values. Both view methods inflate a new row each time instead of reusing the
 * view passed in. The group checkbox state comes from itemChecked, which is copied from the
 * checked flags at construction.
 */
package com.obrono.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.R;

import java.util.ArrayList;

public class DataSelectionIconAdapter extends BaseExpandableListAdapter {

	/**
	 * The field is static, so every instance shares it, and each constructor overwrites it with
	 * the current device check.
	 */
	public static Boolean bDeviceHasIMEICode;

	Context context;

	/**
	 * Copied from the Checked array at construction, so later changes to that array are not seen
	 * here; getGroupView can set entries to false.
	 */
	public ArrayList<Boolean> itemChecked = new ArrayList<Boolean>();

	LayoutInflater inflater;

	boolean[] arChecked;
	boolean[] bGroupExpands;
	int[] arFilesCount;
	long[] arFilesSize;

	public boolean[][] arSubChecked;
	int[][] arSubFilesCount;
	long[][] arSubFilesSize;

	public DataSelectionIconAdapter(Context context, boolean[] Checked,
			boolean[][] SubChecked, int[] arFilesCount,
			int[][] SubFilesCount, long[] arFilesSize,
			long[][] SubFilesSize, boolean[] GroupExpands) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		bDeviceHasIMEICode = GSUtilities.bDeviceHasIMEICode(context);
		this.arFilesCount = arFilesCount;
		this.arFilesSize = arFilesSize;
		this.arChecked = Checked;
		this.bGroupExpands = GroupExpands;
		this.arSubChecked = SubChecked;
		this.arSubFilesCount = SubFilesCount;
		this.arSubFilesSize = SubFilesSize;
		// arChecked must cover every group index except the trailing one, since getGroupView reads
		// itemChecked at those positions.
		for (int nCount = 0; nCount < arChecked.length; nCount++) {
			itemChecked.add(nCount, arChecked[nCount]);
		}
	}

	public Object getChild(int parent, int child) {
		return null;
	}

	public long getChildId(int parent, int child) {
		return 0;
	}

	public android.view.View getChildView(int parent, int child,
			boolean islast, View view, ViewGroup viewgroup) {
		view = inflater.inflate(R.layout.data_selection_child_row, viewgroup,
				false);
		// Each radio button carries two tags: the group index as a string under R.id.rbAll, and
		// its option index (0 for all, 1 for camera) under R.id.rbCamera.
		RadioButton rbAll = (RadioButton) view.findViewById(R.id.rbAll);
		rbAll.setTag(R.id.rbAll, String.valueOf(parent));
		rbAll.setTag(R.id.rbCamera, 0);

		RadioButton rbCamera = (RadioButton) view.findViewById(R.id.rbCamera);
		rbCamera.setTag(R.id.rbAll, String.valueOf(parent));
		rbCamera.setTag(R.id.rbCamera, 1);

		rbAll.setChecked(arSubChecked[parent][0]);
		rbCamera.setChecked(arSubChecked[parent][1]);

		// The radio pair is enabled only while its group is checked, and is drawn in the hint
		// color when the group is not.
		rbAll.setEnabled(arChecked[parent]);
		rbCamera.setEnabled(arChecked[parent]);
		if (arChecked[parent]) {
			rbAll.setTextColor(context.getResources().getColor(
					R.color.text_color));
			rbCamera.setTextColor(context.getResources().getColor(
					R.color.text_color));
		} else {
			rbAll.setTextColor(context.getResources().getColor(
					R.color.text_hint));
			rbCamera.setTextColor(context.getResources().getColor(
					R.color.text_hint));
		}
		// Group 3 gets the photo labels, and any other group gets the movie labels.
		if (parent == 3) {
			rbAll.setText(R.string.setting_AllPhoto);
			rbCamera.setText(R.string.setting_CameraPhoto);
		} else {
			rbAll.setText(R.string.setting_AllMovie);
			rbCamera.setText(R.string.setting_CameraMovie);
		}
		return view;
	}

	public int getChildrenCount(int parent) {
		// Every group, the trailing one included, reports exactly one child.
		return 1;
	}

	public Object getGroup(int parent) {
		// Returns the selected option's size as a string: option 0's when it is checked, otherwise
		// option 1's. For example, flags {false,true} with sizes {500,120} give "120".
		return (arSubChecked[parent][0]) ? String
				.valueOf(arSubFilesSize[parent][0]) : String
				.valueOf(arSubFilesSize[parent][1]);
	}

	public int getGroupCount() {
		// The count is one more than the number of titles, to make room for the blank trailing
		// row.
		return G9Constant.DATA_SELECTION_TITLE.length + 1;
	}

	public long getGroupId(int parent) {
		return 0;
	}

	public android.view.View getGroupView(int parent, boolean isExpand,
			View view, ViewGroup viewgroup) {
		view = inflater.inflate(R.layout.data_selection_row, viewgroup, false);
		CheckBox chkSelection = (CheckBox) view
				.findViewById(R.id.cbSelectionGeneric);
		ImageView ivSelectionImage = (ImageView) view
				.findViewById(R.id.ivFileIcon);
		TextView tvSelectionName = (TextView) view
				.findViewById(R.id.tvSelectionName);
		TextView tvSelectionCount = (TextView) view
				.findViewById(R.id.tvSelectionCount);
		TextView tvSelectionSize = (TextView) view
				.findViewById(R.id.tvSelectionSize);
		ImageView ivExpand = (ImageView) view.findViewById(R.id.ivRestoreArrow);
		// The trailing row at index DATA_SELECTION_TITLE.length has no entries in the arrays, so
		// it only hides its contents and reads none of them.
		if (parent == G9Constant.DATA_SELECTION_TITLE.length) {
			/** Empty trailing row */
			chkSelection.setVisibility(View.INVISIBLE);
			ivSelectionImage.setVisibility(View.INVISIBLE);
			tvSelectionName.setVisibility(View.INVISIBLE);
			tvSelectionCount.setVisibility(View.INVISIBLE);
			tvSelectionSize.setVisibility(View.INVISIBLE);
			ivExpand.setVisibility(View.INVISIBLE);
			view.setFocusable(true);
		} else {

			// This checked state is replaced at the end of the branch by the value in itemChecked.
			chkSelection.setChecked(arChecked[parent]);
			chkSelection.setTag(parent);
			tvSelectionName
					.setText(G9Constant.DATA_SELECTION_TITLE[parent]);
			ivSelectionImage
					.setImageResource(G9Constant.DATA_SELECTION_ICON[parent]);
			tvSelectionSize.setTag(arFilesSize[parent]);

			ivExpand.setTag(String.valueOf(parent));
			ivExpand.setVisibility(View.GONE);
			// The arrow shows only for groups whose EXPANDABLE_DATA_SELECTION_DEAFULT entry is
			// non-empty, drawn open or closed according to bGroupExpands.
			if (G9Constant.EXPANDABLE_DATA_SELECTION_DEAFULT[parent].length > 0) {
				ivExpand.setVisibility(View.VISIBLE);
				if (bGroupExpands[parent])
					ivExpand.setImageResource(R.drawable.arrow_open);
				else
					ivExpand.setImageResource(R.drawable.arrow_close);
			}
			if (parent == G9Constant.CONTACT_ORDER_DATA_SELECTION) {
				// Count rows join the number with a label string; for example, 12 and the contact
				// label give "12" followed by that label. The size line is hidden.
				tvSelectionCount.setText(String.valueOf(arFilesCount[parent]
						+ context.getString(R.string.dataSelection_Contact)));
				tvSelectionSize.setVisibility(View.GONE);
			} else if (parent == G9Constant.SMS_ORDER_DATA_SELECTION
					&& bDeviceHasIMEICode) {
				// The SMS and call-log branches apply only when the device has an IMEI code;
				// without one, those rows go on to the later branches and are then greyed out by
				// the block below.
				tvSelectionCount.setText(String.valueOf(arFilesCount[parent]
						+ context.getString(R.string.dataSelection_Message)));
				tvSelectionSize.setVisibility(View.GONE);
			} else if (parent == G9Constant.CALLLOG_ORDER_DATA_SELECTION
					&& bDeviceHasIMEICode) {// Call Log
				tvSelectionCount.setText(String.valueOf(arFilesCount[parent]
						+ context.getString(R.string.dataSelection_CallLog)));
				tvSelectionSize.setVisibility(View.GONE);
			} else if (parent == G9Constant.BOOKMARK_ORDER_DATA_SELECTION) {
				tvSelectionCount.setText(String.valueOf(context
						.getString(R.string.dataSelection_Browser)
						+ "  -  "
						+ arFilesCount[parent]
						+ context.getString(R.string.dataSelection_CallLog)));
				tvSelectionSize.setVisibility(View.GONE);
			} else if (parent == G9Constant.SETTINGS_ORDER_DATA_SELECTION) {
				tvSelectionCount.setText(context
						.getString(R.string.dataSelection_Settings));
				tvSelectionSize.setVisibility(View.GONE);

			} else if (parent == G9Constant.VIDEO_ORDER_DATA_SELECTION
					|| parent == G9Constant.PHOTO_ORDER_DATA_SELECTION) {
				// For video and photo, a checked option 0 shows the group's total size and count
				// while the size tag holds option 0's sub size. Otherwise the size text, the tag
				// and the count all come from option 1's sub arrays.
				tvSelectionSize.setVisibility(View.VISIBLE);
				tvSelectionCount.setTag(arFilesSize[parent]);
				if (arSubChecked[parent][0]) {
					tvSelectionSize.setText(String.valueOf(context
							.getString(R.string.dataSelection_Size)
							+ GSUtilities
									.sFormatSize(arFilesSize[parent])));
					tvSelectionSize.setTag(arSubFilesSize[parent][0]);
					tvSelectionCount
							.setText(String.valueOf(arFilesCount[parent]
									+ context
											.getString(R.string.dataSelection_File)));
				} else {
					tvSelectionSize
							.setText(String
									.valueOf(context
											.getString(R.string.dataSelection_Size)
											+ GSUtilities
													.sFormatSize(arSubFilesSize[parent][1])));
					tvSelectionSize.setTag(arSubFilesSize[parent][1]);
					tvSelectionCount
							.setText(String.valueOf(arSubFilesCount[parent][1]
									+ context
											.getString(R.string.dataSelection_File)));
				}

			} else {
				tvSelectionSize.setVisibility(View.VISIBLE);
				tvSelectionSize
						.setText(String
								.valueOf(context
										.getString(R.string.dataSelection_Size)
										+ GSUtilities
												.sFormatSize(arFilesSize[parent])));
				tvSelectionCount.setText(String.valueOf(arFilesCount[parent]
						+ context.getString(R.string.dataSelection_File)));
				tvSelectionCount.setTag(arFilesSize[parent]);
			}

			// Without an IMEI code, the SMS and call-log rows are unchecked in itemChecked, greyed
			// with a no-SIM note, disabled and stripped of count and size. Both backup preferences
			// are set to false each time either row is drawn.
			if ((parent == G9Constant.CALLLOG_ORDER_DATA_SELECTION || parent == G9Constant.SMS_ORDER_DATA_SELECTION)
					&& !bDeviceHasIMEICode) {
				itemChecked.set(parent, false);
				tvSelectionName.setTextColor(context.getResources().getColor(
						R.color.grey));
				tvSelectionName
						.setText(context
								.getString(G9Constant.DATA_SELECTION_TITLE[parent])
								+ " ( "
								+ context.getString(R.string.setting_NoSIMCardDescription)
								+ " )");
				chkSelection.setEnabled(false);
				chkSelection.setChecked(false);
				tvSelectionSize.setVisibility(View.GONE);
				tvSelectionCount.setVisibility(View.GONE);
				G9SharedPreferences oSharedPreferences = new G9SharedPreferences(
						context);
				oSharedPreferences.SetBooleanPreferences(
						G9Constant.BACKUP_SMS, false);
				oSharedPreferences.SetBooleanPreferences(
						G9Constant.BACKUP_CALLLOG, false);
			}

			// Applied last, so itemChecked, including any false set above, decides what the box
			// shows.
			chkSelection.setChecked(itemChecked.get(parent));
		}
		return view;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
