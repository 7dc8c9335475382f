/*
 * Caches the child views of one list-row view: each getter looks its view up by id on first call
 * and returns the stored reference after that, so binding a row many times searches the view tree
 * only once per child.
 */
package com.obrono.Adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.gcloudbackup.R;

public class ViewWrapper {
	TextView lblFileName = null;
	TextView lblDateModified = null;
	ImageView ivFileImage = null;
	ImageView ivRestoreArrow = null;
	CheckBox cbRow = null;
	View vMainView;

	public ViewWrapper(View base) {
		vMainView = base;		
	}
	/**
	 * The file-name lookup also switches the label to single-line mode once, on first call.
	 */
	public TextView getFileNameLabel() {
		if (lblFileName == null) {
			lblFileName = (TextView) vMainView.findViewById(R.id.tvFileName);
			lblFileName.setSingleLine(true);
		}
		return (lblFileName);
	}
	/**
	 * Uses the same cached field and view id as the file-name getter, so either getter returns the
	 * same TextView, whichever is called first.
	 */
	public TextView getFavoriteLabel() {
		if (lblFileName == null) {
			lblFileName = (TextView) vMainView.findViewById(R.id.tvFileName);
			lblFileName.setSingleLine(true);
		}
		return (lblFileName);
	}
	public TextView getDateModifiedLabel() {
		if (lblDateModified == null) {
			lblDateModified = (TextView) vMainView.findViewById(R.id.tvDateModified);
			lblDateModified.setSingleLine(true);	
		}
		return (lblDateModified);
	}
	public CheckBox getFileCheck() {
		if (cbRow == null) {
			cbRow = (CheckBox) vMainView.findViewById(R.id.chRestore);
		}
		return (cbRow);
	}
	public ImageView getFileImage() {
		if (ivFileImage == null) {
			ivFileImage = (ImageView) vMainView.findViewById(R.id.ivFileIcon);
		}
		return (ivFileImage);
	}
	public ImageView getRestoreArrow() {
		if (ivRestoreArrow == null) {
			ivRestoreArrow = (ImageView) vMainView.findViewById(R.id.ivRestoreArrow);						
		}
		return (ivRestoreArrow);
	}
}
