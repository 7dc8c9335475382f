/*
 * Lists uploaded smart apps from a list of FileInfo, showing each app's name, size, icon and a
 * restore checkbox ticked when its package name is a key in the selected map. Names and sizes come
 * from a map of uploaded apps read once from DataStorage in the constructor. Installed packages
 * show their icon from PackageManager; others show an install button and fetch their icon in a
 * GetAppsIconTask, which asks RestoreFilesManager for an expiring download link and hands it to
 * the Universal Image Loader. Two tags on the icon view decide whether a finished task may still
 * draw into a recycled row. Install button clicks go to the RestoreAppsFrag at fragment index 4 of
 * a BaseFragmentActivity host.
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
import com.obrono.UI.Fragment.MyCloudFrag;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.BaseFragment;
import com.obrono.gcloudbackup.BaseFragmentActivity;
import com.obrono.gcloudbackup.R;
import com.obrono.gcloudbackup.RestoreAppsFrag;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

public class SmartAppsDataDeleteAdapter extends BaseAdapter {

    private BaseActivity mContext;
    private ArrayList<FileInfo> alFileInfo;
    private HashMap<String, UploadedSmartApp> alSmartApps;
    private HashMap<String, FileInfo> alSelected;
    private String DeviceID;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private DataStorage oDataStorage;

    /**
     * alSelected is kept by reference and only read here, so callers change that map and then call
     * notifyDataSetChanged to refresh the checkboxes.
     */
    public SmartAppsDataDeleteAdapter(BaseActivity context, ArrayList<FileInfo> alFileInfo, HashMap<String,
                                       FileInfo> alSelected, String DeviceID) {
        mContext = context;
        this.alFileInfo = alFileInfo;
        this.alSelected = alSelected;
        this.DeviceID = DeviceID;
        oDataStorage = new DataStorage(mContext);
        // Read once per adapter, so apps added to storage later are not found by this instance.
        alSmartApps = oDataStorage.mapReadSmartAppsUploadedList();
        imageLoader = mContext.mUtility.getImageLoader(null);
        options = getDefaultOptions();
    }

    /**
     * Builds the options on first call only: a placeholder while loading, memory cache on, disk
     * cache off, stretched scaling and the ALPHA_8 bitmap config.
     */
    public DisplayImageOptions getDefaultOptions() {
        if (options == null)
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_img_thumbnail).cacheOnDisc(false).cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.ALPHA_8).build();

        return options;
    }

    public int getCount() {
        return alFileInfo.size();
    }

    public FileInfo getItem(int position) {
        return alFileInfo.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int pos, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Only a newly inflated row gets a holder and a click listener; the listener finds its
        // package from the button's tag, so it stays right when the row is rebound.
        if (convertView == null) {
            convertView = mContext.inflater.inflate(R.layout.data_selection_smartapps_row, parent, false);

            holder = new ViewHolder();

            holder.AppName = (TextView) convertView.findViewById(R.id.tvAppName);
            holder.AppSize = (TextView) convertView.findViewById(R.id.tvSelectionSize);
            holder.AppIcon = (ImageView) convertView.findViewById(R.id.ivFileIcon);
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

        final String pkgName = alFileInfo.get(pos).getPackageName();
        // Background, text color and button visibility are reset on every bind because a recycled
        // row keeps what its last binding set.
        convertView.setBackgroundColor(mContext.getResources().getColor(R.color.background_primary_color));

        holder.AppSize.setTextColor(mContext.getResources().getColor(R.color.textview_hint));

        holder.btnCheckApp.setVisibility(View.GONE);
        if (GSUtilities.isPackageInstalled(mContext, pkgName)) {
            // The non-null value under the icon's own id key tells any pending GetAppsIconTask for
            // this view not to draw, and cancelDisplayTask stops a loader request already running
            // on it.
            holder.AppIcon.setTag(holder.AppIcon.getId(), "Don't load from UIL");
            imageLoader.cancelDisplayTask(holder.AppIcon);
            Drawable icon = null;
            try {
                // If the package disappears between the install check and this lookup, the
                // exception leaves icon null and the default thumbnail is shown.
                icon = mContext.getPackageManager().getApplicationIcon(pkgName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (icon != null)
                holder.AppIcon.setImageDrawable(icon);
            else
                holder.AppIcon.setImageResource(R.drawable.default_img_thumbnail);

        } else {
            // The click listener reads the package name from this key.
            holder.btnCheckApp.setTag(R.id.btnCheckApp, pkgName);
            holder.btnCheckApp.setText(mContext.getString(R.string.install_app));
            holder.btnCheckApp.setVisibility(View.VISIBLE);

            // Clearing the marker and tagging the view with this package means only the newest
            // binding's task passes the checks: if the view is bound to package A, then rebound to
            // package B, task A finishes and "A".equals("B") is false, so it draws nothing.
            holder.AppIcon.setTag(holder.AppIcon.getId(), null);
            holder.AppIcon.setTag(pkgName);
            GetAppsIconTask oGetAppsIconTask = new GetAppsIconTask(holder.AppIcon, pkgName, DeviceID);
            oGetAppsIconTask.start();
        }


        // Every listed package needs an entry in alSmartApps, since getName is called on the
        // result without a null check.
        UploadedSmartApp info = alSmartApps.get(pkgName);
        holder.AppName.setText(info.getName());

        // The stored size is parsed as a double; a null or unparseable value throws and shows
        // "N/A" instead.
        try {
            holder.AppSize.setText(GSUtilities.formatSize(Double.valueOf(info.getPackageSize())));
        } catch (Exception e) {
            holder.AppSize.setText("N/A");
        }

        // The checkbox is set on each bind to match the map, so a recycled row never keeps the
        // previous app's tick.
        if (alSelected.get(pkgName) != null)
            holder.RestoreBox.setChecked(true);
        else
            holder.RestoreBox.setChecked(false);


        // On tablets an anchor of 0 drops the BELOW rule so the button is not placed under the
        // name; on phones it is placed below tvAppName.
        if (mContext.bIsTabletGeneral) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.btnCheckApp
                    .getLayoutParams();
            params.addRule(RelativeLayout.BELOW, 0);
            holder.btnCheckApp.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.btnCheckApp
                    .getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.tvAppName);
            holder.btnCheckApp.setLayoutParams(params);
        }
        return convertView;
    }

    /**
     * Any other host or fragment, MyCloudFrag included, makes the click do nothing.
     */
    private void vInstallOrCheckApp(View v) {
        if (mContext instanceof BaseFragmentActivity) {
            BaseFragment frgSmartApps = ((BaseFragmentActivity) mContext).getFrag(4);

            if (frgSmartApps != null && frgSmartApps instanceof RestoreAppsFrag)
                ((RestoreAppsFrag) frgSmartApps).vInstallOrCheckApp(v);
            else if (frgSmartApps != null && frgSmartApps instanceof MyCloudFrag) {
            }

        }
    }

    private class ViewHolder {
        private TextView AppName;
        private TextView AppSize;
        private ImageView AppIcon;
        private CheckBox RestoreBox;
        private Button btnCheckApp;
    }

    /**
     * Runs doInBackground and then onPostExecute, and reads the adapter's mContext, imageLoader
     * and options.
     */
    private class GetAppsIconTask extends CustomAsyncTask {

        private String PackageName = "", DeviceID = "";
        private ImageView imageView = null;
        private FileInfo fileInfo = null;

        public GetAppsIconTask(ImageView imgView, String packageName, String deviceID) {
            PackageName = packageName;
            DeviceID = deviceID;
            imageView = imgView;
        }

        @Override
        protected void doInBackground() {

            try {
                // The entry asks for an icon rather than app data: the package name goes into the
                // file name and path, the package field holds "icon", and the path is also stored
                // Base64-encoded.
                fileInfo = new FileInfo();
                String path = "5/" + PackageName;
                fileInfo.setFilePath(path);
                fileInfo.setFilePathBase64(GSUtilities.sEncBase64(path));
                fileInfo.setFileName(PackageName);
                fileInfo.setPackageName("icon");
                fileInfo.setDeviceId(DeviceID);

                RestoreFilesManager oRestoreFilesManager = new RestoreFilesManager(mContext.getApplicationContext(), DeviceID);
                oRestoreFilesManager.alFileInfo.add(fileInfo);
                // The entry is added to the manager's list and then replaced by the result
                // carrying the expiring link.
                fileInfo = oRestoreFilesManager.oGetExpiryDownloadLinks(fileInfo);

            } catch (Exception e) {
                // Any failure cancels the task, so onPostExecute draws nothing and the row keeps
                // its placeholder.
                cancel();
            }
        }

        @Override
        protected void onPostExecute() {
            // Draws only if the task was not cancelled, the view holds no installed-app marker and
            // its package tag still equals this task's package.
            if (!isCanceled() && imageView.getTag(imageView.getId()) == null
                    && PackageName.equals(imageView.getTag())) {
                imageLoader.displayImage(fileInfo.getExpiryLink(), imageView, options);
            }
        }

    }

}
