/*
 * Lists backed-up apps for restore, one row per FileInfo, each keyed by package name. Name and
 * size come from the uploaded smart-apps map read from DataStorage, and the checkbox reflects
 * whether the package is in the shared selection map. Installed apps are drawn normally with their
 * local icon. Apps that are not installed are dimmed, get an install button, and have their icon
 * fetched in the background: a task asks RestoreFilesManager for an expiring download link, and
 * ImageLoader then shows it. The row's package-name tag lets a finished task detect that its row
 * was recycled.
 */
package com.obrono.Adapter;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.UploadedSmartApp;
import com.obrono.Managers.RestoreFilesManager;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.BaseFragment;
import com.obrono.gcloudbackup.BaseFragmentActivity;
import com.obrono.gcloudbackup.R;
import com.obrono.gcloudbackup.RestoreAppsFrag;
import com.obrono.gcloudbackup.RestoreOrdinaryFrag;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

public class SmartAppsDataRestoreAdapter extends BaseAdapter {

    private BaseActivity mContext;
    private ArrayList<FileInfo> alFileInfo;
    private HashMap<String, UploadedSmartApp> alSmartApps;
    private HashMap<String, FileInfo> alSelected;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private DataStorage oDataStorage;
    private String DeviceID;

    public SmartAppsDataRestoreAdapter(BaseActivity context, ArrayList<FileInfo> FileInfo,
                                       HashMap<String, FileInfo> SelectedList, String deviceID) {
        this.mContext = context;
        this.alFileInfo = FileInfo;
        this.alSelected = SelectedList;
        this.DeviceID = deviceID;

        oDataStorage = new DataStorage(mContext);
        // The uploaded-apps map is read once here, so apps uploaded later are not seen until a new
        // adapter is built.
        alSmartApps = oDataStorage.mapReadSmartAppsUploadedList();
        imageLoader = mContext.oUtility.getImageLoader(null);
        options = getDefaultOptions();
    }

    /**
     * Builds the image options only on the first call and caches them in the field. Images show a
     * placeholder while loading, are cached in memory but not on disc, and are stretched exactly
     * to the view.
     */
    public DisplayImageOptions getDefaultOptions() {
        if (options == null) {
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_img_thumbnail)
                    .cacheOnDisc(false).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.ALPHA_8).build();
        }
        return options;
    }

    @Override
    public int getCount() {
        return alFileInfo.size();
    }

    @Override
    public FileInfo getItem(int position) {
        return alFileInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mContext.inflater.inflate(R.layout.data_selection_smartapps_row,
                    parent, false);
            holder = new ViewHolder();

            holder.AppName = ((TextView) convertView.findViewById(R.id.tvAppName));
            holder.AppSize = ((TextView) convertView.findViewById(R.id.tvSelectionSize));
            holder.AppIcon = ((ImageView) convertView.findViewById(R.id.ivFileIcon));
            holder.RestoreBox = (CheckBox) convertView.findViewById(R.id.chRestore);
            holder.btnCheckApp = (Button) convertView.findViewById(R.id.btnCheckApp);

            holder.AppName.setSingleLine(true);
            holder.AppIcon.setScaleType(ImageView.ScaleType.FIT_XY);

            holder.btnCheckApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vInstallOrCheckApp(v);
                }
            });

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The package name in the icon's plain tag is what GetAppsIconTask compares against before
        // drawing, so it must be set on every bind, including for installed apps.
        String sPackageName = alFileInfo.get(pos).getPackageName();
        holder.AppIcon.setTag(sPackageName);
        if (GSUtilities.isPackageInstalled(mContext, sPackageName)) {
            // Colours and button visibility are set in both branches because a recycled row may
            // still carry the other state.
            convertView.setBackgroundColor(mContext.getResources().getColor(
                    R.color.background_primary_color));
            holder.AppSize.setTextColor(mContext.getResources().getColor(
                    R.color.textview_hint));
            holder.AppName.setTextColor(mContext.getResources().getColor(
                    R.color.textview_color_primary));
            holder.btnCheckApp.setVisibility(View.GONE);

            holder.AppIcon.setTag(holder.AppIcon.getId(), "Don't load from UIL");
            // Stops any ImageLoader load started when this recycled view showed an uninstalled
            // app, so a late download cannot replace the local icon.
            imageLoader.cancelDisplayTask(holder.AppIcon);
            Drawable icon = null;
            try {
                icon = mContext.getPackageManager().getApplicationIcon(sPackageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (icon != null) {
                holder.AppIcon.setImageDrawable(icon);
            } else {
                holder.AppIcon.setImageResource(R.drawable.default_img_thumbnail);
            }
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(
                    R.color.Items_background_Dimmed));
            holder.AppName.setTextColor(mContext.getResources().getColor(
                    R.color.textview_dimmed));
            holder.btnCheckApp.setVisibility(View.VISIBLE);
            // The package name is stored under a key so the install/check handler can tell which
            // app the tapped button belongs to.
            holder.btnCheckApp.setTag(R.id.btnCheckApp, sPackageName);
            holder.btnCheckApp.setText(mContext.getString(R.string.install_app));

            holder.AppIcon.setTag(holder.AppIcon.getId(), null); 
            // icon of an app that is not installed is fetched from the backup
            GetAppsIconTask oGetAppsIconTask = new GetAppsIconTask(holder.AppIcon, sPackageName, DeviceID);
            // A new task starts on every bind of an uninstalled row, including rebinds during
            // scrolling.
            oGetAppsIconTask.start();
        }

        UploadedSmartApp curApp = alSmartApps.get(sPackageName);
        holder.AppName.setText(curApp.getName());

        // Any failure while parsing or formatting the stored package size shows "N/A" instead of a
        // size.
        try {
            holder.AppSize.setText(GSUtilities.sFormatSize(Double.valueOf(curApp.getPackageSize())));
        } catch (Exception sizeEx) {
            holder.AppSize.setText("N/A");
        }

        // The checkbox is set explicitly each time because a recycled row keeps its previous
        // checked state.
        if (alSelected.get(sPackageName) != null) {
            holder.RestoreBox.setChecked(true);
        } else {
            holder.RestoreBox.setChecked(false);
        }
        if (mContext.bIsTabletGeneral) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.btnCheckApp.getLayoutParams();
            // An anchor id of 0 clears the BELOW rule, so on tablets the button is no longer
            // placed under the app name; on phones it is placed below the name.
            params.addRule(RelativeLayout.BELOW, 0);
            holder.btnCheckApp.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.btnCheckApp.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.tvAppName);
            holder.btnCheckApp.setLayoutParams(params);
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView AppName;
        private TextView AppSize;
        private ImageView AppIcon;
        private CheckBox RestoreBox;
        private Button btnCheckApp;

    }

    /**
     * Passes the click to the fragment that getFrag(4) returns, and only when that fragment is a
     * RestoreAppsFrag or RestoreOrdinaryFrag. Any other host or fragment type, or a null fragment,
     * leaves the click unhandled.
     */
    private void vInstallOrCheckApp(View v) {
        if (mContext instanceof BaseFragmentActivity) {
            BaseFragment fragment = ((BaseFragmentActivity) mContext).getFrag(4);
            if (fragment == null) {
                return;
            }

            if (fragment instanceof RestoreAppsFrag) {
                ((RestoreAppsFrag) fragment).vInstallOrCheckApp(v);
            } else if (fragment instanceof RestoreOrdinaryFrag) {
                ((RestoreOrdinaryFrag) fragment).vInstallOrCheckApp(v);
            }
        }
    }

    /**
     * Finds the download link for an uninstalled app's icon off the UI thread and then displays
     * that link through ImageLoader.
     */
    private class GetAppsIconTask extends CustomAsyncTask {

        private String PackageName, DeviceID;
        private FileInfo fileInfo;
        private ImageView imageView;

        public GetAppsIconTask(ImageView imgView, String packageName, String deviceID) {
            this.PackageName = packageName;
            this.DeviceID = deviceID;
            this.imageView = imgView;
        }

        @Override
        protected void doInBackground() {
            try {
                fileInfo = new FileInfo();
                // The icon is addressed as a FileInfo whose path is built from "5/" and the
                // package name, with a Base64 copy of that path. Its package name is set to "icon"
                // and its file name to the package name.
                String curAppSmartFolderPath = "5/" + PackageName;
                fileInfo.setFilePath(curAppSmartFolderPath);
                fileInfo.setFilePathBase64(GSUtilities.sEncBase64(curAppSmartFolderPath));
                fileInfo.setFileName(PackageName);
                fileInfo.setPackageName("icon");
                fileInfo.setDeviceId(DeviceID);
                RestoreFilesManager oRestoreFilesManager = new RestoreFilesManager(mContext.getApplicationContext(),
                        DeviceID);
                oRestoreFilesManager.alFileInfo.add(fileInfo);
                fileInfo = oRestoreFilesManager.oGetExpiryDownloadLinks(fileInfo);
            } catch (Exception ex) {
                // Any failure cancels the task, so onPostExecute draws nothing and the placeholder
                // stays.
                cancel();
            }
        }

        @Override
        protected void onPostExecute() {
            // The view may have been recycled for another package while the link was being
            // fetched, so the image is shown only if its tag still holds this task's package.
            if (!isCanceled() && PackageName.equals(imageView.getTag())) {
                imageLoader.displayImage(fileInfo.getExpiryLink(), imageView, options);
            }
        }

    }

}
