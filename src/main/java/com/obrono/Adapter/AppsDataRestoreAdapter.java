/*
 * Lists backed-up apps for restore in a RecyclerView, one row per FileInfo, plus a go-back row
 * marked by an id equal to TYPE_ITEM_BACK. The owner supplies the list, the current selection map
 * and the callback through chainable setters before binding. Each bind stores the FileInfo on the
 * row view under the R.string.item tag. The holder's onClick reads that tag back to decide whether
 * to go back, open the app's store page or report a selection. Rows for installed apps show the
 * app icon and a checkbox, while apps that are not installed show an install button and a tinted
 * bag icon instead.
 */
package com.obrono.Adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrono.Entity.AppsIconsLoader;
import com.obrono.Entity.FileInfo;
import com.obrono.UI.Adapter.MyCloudRecyclerAdapter;
import com.obrono.UI.Util.UiUtil;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ImageLoaderUtil;
import com.obrono.Utility.WebViewUtil;
import com.obrono.gcloudbackup.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.rey.material.widget.Button;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class AppsDataRestoreAdapter extends RecyclerView.Adapter<AppsDataRestoreAdapter.ViewHolder> {

    /**
     * An id value that marks a FileInfo as the go-back row rather than an app.
     */
    public static final int TYPE_ITEM_BACK = 300;
    private ArrayList<FileInfo> mAppsFilesList = new ArrayList<FileInfo>();
    /**
     * Keyed by each file's Base64 path, and a key's presence means the app is selected. This class
     * reads the map but never changes it, and it must be set before any app row is bound.
     */
    private HashMap<String, FileInfo> mSelectionList;
    /**
     * Receives go-back and selection events, so it must be set before rows are clicked.
     */
    private MyCloudRecyclerAdapter.OnRestoreItemSelected mOnRestoreItemSelected;

    private Context mContext;
    private LayoutInflater mInflater;
    private DisplayImageOptions mDisplayImageOptions;

    private int mResSelectionColor, mResWhiteColor;

    public AppsDataRestoreAdapter(final Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mResWhiteColor = UiUtil.getColor(context, R.color.white);
        this.mResSelectionColor = UiUtil.getColor(context, R.color.grey_light_transparent);
        this.mDisplayImageOptions = ImageLoaderUtil.getDisplayImageOptions(R.drawable.ic_play_shopping_bag_white_24dp);
        PM = mContext.getPackageManager();
    }


    public AppsDataRestoreAdapter setOnRestoreItemSelected(MyCloudRecyclerAdapter.OnRestoreItemSelected onRestoreItemSelected) {
        this.mOnRestoreItemSelected = onRestoreItemSelected;
        return this;
    }

    public AppsDataRestoreAdapter setAppsFilesList(ArrayList<FileInfo> filesList) {
        this.mAppsFilesList = filesList;
        return this;
    }

    public AppsDataRestoreAdapter setSelectionList(HashMap<String, FileInfo> selectionList) {
        this.mSelectionList = selectionList;
        return this;
    }

    @Override
    public AppsDataRestoreAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = mInflater.inflate(R.layout.adapter_my_cloud_apps, parent, false);
        return new ViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(AppsDataRestoreAdapter.ViewHolder holder, int position) {
        FileInfo fileInfo = mAppsFilesList.get(position);
        // The go-back row hides the checkbox, icon and install button and resets its background.
        // This is needed because a reused holder may still carry an app row's selection color and
        // views.
        if (fileInfo.getId() == TYPE_ITEM_BACK) {
            holder.setTagFileInfo(fileInfo)
                    .setFileName("...")
                    .setInfo(mContext.getString(R.string.general_go_back));
            holder.mCbSelection.setVisibility(View.GONE);
            holder.itemView.setBackgroundColor(mResWhiteColor);
            holder.mImgCircle.setImageDrawable(UiUtil.getDrawableColor(mContext, R.color.myPrimaryColor));
            holder.mImgCircle.setVisibility(View.VISIBLE);
            holder.mImgFileIcon.setVisibility(View.GONE);
            holder.mBtnInstallApp.setVisibility(View.GONE);
        } else {
            holder.itemView.setTag(R.string.item, fileInfo);
            holder.mBtnInstallApp.setVisibility(fileInfo.isAppInstalled() ? View.GONE : View.VISIBLE);
            boolean isAppSelected = mSelectionList.containsKey(fileInfo.getFilePathBase64());
            String size = GSUtilities.formatSize(fileInfo.getFileSize());
            holder.setFileImage(fileInfo)
                    .setFileName(fileInfo.getAppName())
                    .setInfo(size)
                    .setSelection(isAppSelected);
            // Runs after setSelection, which always shows the checkbox, so apps that are not
            // installed end up with it hidden.
            holder.mCbSelection.setVisibility(fileInfo.isAppInstalled() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mAppsFilesList.size();
    }

    /**
     * Tints the icon with the theme's colorPrimary using MULTIPLY. If resolving the attribute
     * throws, the exception is printed and the icon keeps its own colors.
     */
    private void setIconTint(ImageView mImgFileIcon) {
        try {
            TypedValue typedValue = new TypedValue();
            mContext.getTheme().resolveAttribute(android.support.design.R.attr.colorPrimary, typedValue, true);
            int color = typedValue.data;
            mImgFileIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Package manager passed to AppsIconsLoader to draw the icons of installed apps.
     */
    private PackageManager PM;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView mTvFileName, mTvFileInfo;
        private final RoundedImageView mImgCircle;
        private final ImageView mImgFileIcon;
        private final CheckBox mCbSelection;
        private final Button mBtnInstallApp;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvFileName = (TextView) itemView.findViewById(R.id.tv_title_file);
            mTvFileInfo = (TextView) itemView.findViewById(R.id.tv_file_info);
            mImgCircle = (RoundedImageView) itemView.findViewById(R.id.img_file);
            mImgFileIcon = (ImageView) itemView.findViewById(R.id.img_file_name_icon);
            mCbSelection = (CheckBox) itemView.findViewById(R.id.cb_selection_view);
            mBtnInstallApp = (Button) itemView.findViewById(R.id.btn_install_app);
            mCbSelection.setOnClickListener(null);
            mCbSelection.setOnClickListener(this);
            mBtnInstallApp.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }


        /**
         * Clears the previous icon and hides the circle first, because a holder reused from the
         * go-back row still has them set.
         */
        public ViewHolder setFileImage(FileInfo fileInfo) {
            mImgFileIcon.setImageResource(R.drawable.transparent);
            mImgCircle.setVisibility(View.GONE);
            mImgFileIcon.setVisibility(View.VISIBLE);
            if (fileInfo.isAppInstalled()) {
                // Installed apps get their icon from the package name through the shared loader.
                AppsIconsLoader.getInastance(PM)
                        .displayImage(mImgFileIcon, fileInfo.getPackageName());
            } else {
                mImgFileIcon.setImageResource(R.drawable.ic_play_shopping_bag_white_24dp);
                setIconTint(mImgFileIcon);
            }
            return this;
        }

        private String wrap(String path) {
            return "app://" + path;
        }

        public ViewHolder setFileName(String folderName) {
            // Names are shown as given in the AOS flavor and with the first letter capitalized
            // otherwise.
            mTvFileName.setText(GSUtilities.isAOSFlavor() ? folderName : GSUtilities.capitalizeFirstLetter(folderName));
            return this;
        }

        public ViewHolder setInfo(String folderDate) {
            mTvFileInfo.setText(folderDate);
            return this;
        }

        public ViewHolder setTagFileInfo(FileInfo fileInfo) {
            itemView.setTag(R.string.item, fileInfo);
            return this;
        }

        /**
         * Both the checkbox and the row background follow the selection: grey for selected rows,
         * white otherwise.
         */
        public ViewHolder setSelection(boolean isFileSelected) {
            mCbSelection.setChecked(isFileSelected);
            mCbSelection.setVisibility(View.VISIBLE);
            itemView.setBackgroundColor(isFileSelected ? mResSelectionColor : mResWhiteColor);
            return this;
        }

        @Override
        public void onClick(View v) {
            // The tag set during bind tells which entry this holder shows now.
            final FileInfo fileInfo = (FileInfo) itemView.getTag(R.string.item);
            // Checked first, so a tap anywhere on the go-back row goes back, whatever view was
            // clicked.
            if (fileInfo.getId() == TYPE_ITEM_BACK) {
                mOnRestoreItemSelected.onGoBackFolder();
            } else if (v.getId() == R.id.btn_install_app) {
                WebViewUtil.showGooglePlayPage(mContext, fileInfo.getPackageName());
            } else {
                // Row and checkbox taps both end here. Selection isn't stored in this class, so
                // the checkbox shows the new state only after the owner updates the map and
                // rebinds.
                mOnRestoreItemSelected.onFileSelected(fileInfo);
            }
        }
    }
}
