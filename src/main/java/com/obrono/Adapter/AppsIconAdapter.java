/*
 * Fills rows for a set of apps whose order comes from the keys array of package names, showing
 * each app's name, size, icon, checkbox and an install or check button. The icon comes through the
 * shared ImageLoader when packageExp has an address for the package, and otherwise from a local
 * drawable map. Installed apps are drawn normally. Other apps are dimmed and show the button, and
 * drawing one records an "install" state for it in the caller's hmUnInstalledApp map.
 */
package com.obrono.Adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.Entity.FileInfo;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

public class AppsIconAdapter extends BaseAdapter {

	Activity mContext;

	HashMap<String, ArrayList<String>> hmMyApps;

	HashMap<String, Drawable> hmMyAppsImg;
	HashMap<String, String> packageExp;

	Object[] keys;

	HashMap<String, FileInfo> hmCheckedApps;

	HashMap<String, Boolean> hmInstalledApp;

	HashMap<String, String> hmUnInstalledApp;

	LayoutInflater inflater;

	ArrayList<String> packLoaded;

	private DisplayImageOptions options;

	protected ImageLoader imageLoader;

	protected G9SharedPreferences oSharedPreferences;

	private class ViewHolder {
		private TextView AppName;

		private TextView AppSize;

		private ImageView AppIcon;

		private CheckBox RestoreBox;

		private Button btnCheckApp;

	}

	public AppsIconAdapter() {
	}

	public AppsIconAdapter(Activity mContext,
			HashMap<String, ArrayList<String>> hmMyApps,
			HashMap<String, Drawable> hmMyAppsImg, Object[] keys,
			HashMap<String, FileInfo> hmCheckedApps,
			HashMap<String, Boolean> hmInstalledApp,
			HashMap<String, String> hmUnInstalledApp,
			HashMap<String, String> packExp) {

		this.mContext = mContext;
		this.hmMyApps = hmMyApps;
		this.hmMyAppsImg = hmMyAppsImg;
		this.keys = keys;
		this.hmCheckedApps = hmCheckedApps;
		this.hmInstalledApp = hmInstalledApp;
		this.hmUnInstalledApp = hmUnInstalledApp;
		inflater = mContext.getLayoutInflater();
		packLoaded = new ArrayList<String>();
		packageExp = packExp;
		oSharedPreferences = new G9SharedPreferences(mContext);

		// One timestamp is used both to derive the password and in the image options, so both
		// carry the same value.
		String timestamp = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
		String sPassword = GSUtilities.sGetUserPassword(
				oSharedPreferences.GetStringPreferences(
						G9Constant.USER_NAME, ""),
				oSharedPreferences.GetStringPreferences(
						G9Constant.PASSWORD, ""), timestamp);

		// Images show a stub drawable while loading and are cached on disk. The stored user name,
		// the derived password, the device id and the timestamp go into the options.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.thumbnail_default).cacheOnDisc()
				.initializeGenie9(
						oSharedPreferences.GetStringPreferences(
								G9Constant.USER_NAME, ""), sPassword,
						oSharedPreferences.GetStringPreferences(
								G9Constant.DEVICE_ID, ""), timestamp).build();

		// The ImageLoader singleton gets five threads, priority 3, a memory cache size of 1500000
		// and MD5-named disk cache files, and every adapter instance uses that one loader.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				mContext).threadPoolSize(5).threadPriority(3)
				.memoryCacheSize(1500000)
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).build();
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
	}

	public int getCount() {
		// The row count is the number of keys; getItem and getItemId simply return the position.
		return keys.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int pos, View convertView, ViewGroup parent) {
		View view = convertView;

		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.data_selection_row2, null);
			holder = new ViewHolder();

			(holder.AppName = (TextView) view.findViewById(R.id.tvAppName))
					.setSingleLine(true);
			holder.AppSize = (TextView) view
					.findViewById(R.id.tvSelectionSize);
			holder.AppIcon = (ImageView) view.findViewById(R.id.ivFileIcon);
			holder.RestoreBox = (CheckBox) view
					.findViewById(R.id.cbSelectionGeneric);
			holder.btnCheckApp = (Button) view.findViewById(R.id.btnCheckApp);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		String pkgName = (String) keys[pos];
		// A recycled row may still hold the previous app's icon, so its background and image are
		// cleared before the new icon is set.
		holder.AppIcon.setBackgroundDrawable(null);
		holder.AppIcon.setImageDrawable(null);
		holder.AppIcon.setBackgroundResource(R.color.Transparent);
		// An address in packageExp wins over a local drawable; it is stored as the view tag and
		// passed to displayImage. With neither, the restore_image placeholder is used.
		if (packageExp != null && packageExp.get(pkgName) != null) {
			ImageView ivIcon = holder.AppIcon;
			ivIcon.setTag(packageExp.get(pkgName));
			imageLoader.displayImage(packageExp.get(pkgName), ivIcon, options);
		} else {
			if (hmMyAppsImg.get(pkgName) != null) {
				holder.AppIcon.setBackgroundDrawable(hmMyAppsImg.get(pkgName));
			} else {
				holder.AppIcon.setBackgroundResource(R.drawable.restore_image);
			}
		}

		// A missing entry or the value "install" gives the install label; any other stored value
		// gives the check label.
		if (hmUnInstalledApp.get(pkgName) != null) {
			if (hmUnInstalledApp.get(pkgName).equals("install")) {
				holder.btnCheckApp
						.setText(mContext.getString(R.string.install_app));
			} else {
				holder.btnCheckApp
						.setText(mContext.getString(R.string.check_app));
			}
		} else {
			holder.btnCheckApp
					.setText(mContext.getString(R.string.install_app));
		}
		// The package name is stored on the button under the R.id.btnCheckApp key, so it can be
		// read back from the button.
		holder.btnCheckApp.setTag(R.id.btnCheckApp, pkgName);

		// Index 0 of the info list is the display name and index 1 a numeric size string parsed
		// with Double.valueOf. A package missing from hmMyApps, or a non-numeric size, throws
		// here.
		ArrayList<String> info = hmMyApps.get(pkgName);
		holder.AppName.setText(info.get(0));
		holder.AppSize.setText(GSUtilities.sFormatSize(Double.valueOf(info
				.get(1)).doubleValue()));

		// Only the presence of a key in hmCheckedApps marks the box checked.
		if (hmCheckedApps.get(pkgName) != null) {
			holder.RestoreBox.setChecked(true);
		} else {
			holder.RestoreBox.setChecked(false);
		}

		if (hmInstalledApp.get(pkgName) != null) {
			view.setBackgroundColor(mContext.getResources().getColor(
					R.color.LayoutBackground));
			holder.AppName.setTextColor(mContext.getResources().getColor(
					R.color.text_color));
			holder.AppSize.setTextColor(mContext.getResources().getColor(
					R.color.text_hint));
			holder.btnCheckApp.setVisibility(View.GONE);
		} else {
			// An existing state is kept, and otherwise "install" is stored. For example, an
			// uninstalled package with no entry gets "install", matching the install label chosen
			// above, while one already holding another value keeps it.
			hmUnInstalledApp.put(
					pkgName,
					(hmUnInstalledApp.get(pkgName) != null) ? hmUnInstalledApp
							.get(pkgName) : "install");
			view.setBackgroundColor(mContext.getResources().getColor(
					R.color.LayoutBackgroundDimmed));
			holder.AppName.setTextColor(mContext.getResources().getColor(
					R.color.text_color_dimmed));
			holder.AppSize.setTextColor(mContext.getResources().getColor(
					R.color.text_hint_dimmed));
			holder.btnCheckApp.setVisibility(View.VISIBLE);
		}
		return view;
	}
}
