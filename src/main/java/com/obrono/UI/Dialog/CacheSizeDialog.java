/*
 * Sets the cache size limit, stored as text under "general_cache_size" with a default of "50". On
 * OK the entry is checked against a minimum of 50 and against the available free space. A valid
 * value is saved and applied through CacheManager.setupConfiguration, and the data and video
 * folders are then rescanned.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;
import android.widget.EditText;

import com.obrono.Managers.CacheManager;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.StorageUtil;
import com.obrono.gcloudbackup.R;
import com.rey.material.app.Dialog;

public class CacheSizeDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone,
		MaterialDialog.MaterialDialogCallBack {

	private EditText tbSize;
	private CacheManager mCacheManager = CacheManager.getInstatance(mContext);
	private G9SharedPreferences mSharedPreferences = G9SharedPreferences.getInstance(mContext);

	public static CacheSizeDialog newInstance(FragmentActivity activity) {
		return new CacheSizeDialog(activity);
	}

	public CacheSizeDialog(FragmentActivity activity) {
		super(activity);
	}

	@Override
	public CacheSizeDialog build() {
		setTitle(R.string.settings_set_cache_size_title);
		setCustomView(R.layout.set_cache_size_layout, this);
		setPositiveAction(R.string.general_OK);
		setCallBack(this);
		super.build();
		return this;
	}

	@Override
	public void onMaterialDialogBuildDone(Dialog dialog) {
		// The stored value is prefilled, with the cursor placed at its end.
		String size = getCacheSize();
		tbSize = (EditText) dialog.findViewById(R.id.tbSize);
		tbSize.setText(size);
		tbSize.setSelection(size.length());
	}

	private String getCacheSize() {
		return mSharedPreferences.getPreferences("general_cache_size", "50");
	}

	@Override
	public void onPositiveActionClicked() {
		long freeSpace = StorageUtil.getFreeSpaceAvailable();
		String Value = tbSize.getText().toString();

		// Checks run in order and stop at the first failure: empty, below 50, then above
		// freeSpace. For example, "30" shows the minimum message, and "100" is saved when
		// freeSpace is at least 100. The same text is parsed with Long.valueOf up to three times.
		if (tbSize.length() == 0) {
			ToastUtil.show(mContext, R.string.empty_size_cache);
		} else if (Long.valueOf(Value) < 50) {
			ToastUtil.show(mContext, R.string.min_size_cache_50);
		} else if (Long.valueOf(Value) > freeSpace) {
			ToastUtil.show(mContext, R.string.max_size_cache);
		} else {
			// The raw text is saved first, then parsed again for CacheManager, and both rescans
			// run after the new configuration is applied.
			mSharedPreferences.setPreferences("general_cache_size", Value);
			mCacheManager.setupConfiguration(Long.valueOf(Value));
			mCacheManager.reScanFolderData();
			mCacheManager.reScanFolderVideo();
		}
	}

	@Override
	public void onNegativeActionClicked() {
	}
}
