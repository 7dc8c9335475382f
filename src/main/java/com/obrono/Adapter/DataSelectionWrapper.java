/*
 * Holds one row view and looks up its name, count, size, checkbox and icon children on first
 * request. Each result is cached so later calls skip findViewById.
 */
package com.obrono.Adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.gcloudbackup.R;

public class DataSelectionWrapper {
	View vMainView;
	TextView lblSelectionName = null;
	ImageView ivSelectionImage = null;
	TextView tvSelectionCount = null;
	TextView tvSelectionSize = null;
	CheckBox cbRowGeneric = null;

	public DataSelectionWrapper(View view) {
		vMainView = view;
	}

	public TextView getSelectionNameLabel() {
		// The three text views are also set to a single line on first lookup. If the id is
		// missing, findViewById returns null and the setSingleLine call throws, and since null is
		// cached, the next call tries the lookup again.
		if (lblSelectionName == null) {
			lblSelectionName = (TextView) vMainView
					.findViewById(R.id.tvSelectionName);
			lblSelectionName.setSingleLine(true);
		}
		return lblSelectionName;
	}

	public TextView getSelectionCount() {
		if (tvSelectionCount == null) {
			tvSelectionCount = (TextView) vMainView
					.findViewById(R.id.tvSelectionCount);
			tvSelectionCount.setSingleLine(true);
		}
		return tvSelectionCount;
	}

	public TextView getSelectionSize() {
		if (tvSelectionSize == null) {
			tvSelectionSize = (TextView) vMainView
					.findViewById(R.id.tvSelectionSize);
			tvSelectionSize.setSingleLine(true);
		}
		return tvSelectionSize;
	}

	public CheckBox getSelectionCheck() {
		if (cbRowGeneric == null) {
			cbRowGeneric = (CheckBox) vMainView
					.findViewById(R.id.cbSelectionGeneric);
		}
		return cbRowGeneric;
	}

	public ImageView getSelectionImage() {
		if (ivSelectionImage == null) {
			ivSelectionImage = (ImageView) vMainView
					.findViewById(R.id.ivFileIcon);
		}
		return ivSelectionImage;
	}
}
