/*
 * Shows one RecyclerView row per backup category, built from a list of DataUploading entries: the
 * category name, icon, a tinted progress bar and a status text. The owner supplies the list, and
 * optionally the selected folder type, through the setters. Each bind passes one entry through the
 * ViewHolder, which sets the name and colors, then the bar, then the status text. The bar and the
 * text both measure progress as successfully uploaded bytes plus the size of the file now
 * uploading, against the category total. Category colors come from getCategoryColor, which all
 * holders share.
 */
package com.obrono.Adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.obrono.Entity.BackupStatus;
import com.obrono.Entity.DataUploading;
import com.obrono.Utility.Enumeration;
import com.obrono.gcloudbackup.R;
import com.rey.material.widget.TextView;

import java.util.List;

public class AdapterStatusDataUploading extends RecyclerView.Adapter<AdapterStatusDataUploading.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Must be set through setDataUploadingList before the RecyclerView asks for items, because
     * getItemCount and onBindViewHolder read it without a null check. The reference is stored as
     * given, so callers change that list and then notify the adapter.
     */
    private List<DataUploading> mDataUploadingList;
    /**
     * May stay null, in which case no row is shown as selected.
     */
    private Enumeration.FolderType mFolderTypeSelected;
    /**
     * Each ViewHolder constructor writes its own item view here, so it holds the view of the most
     * recently created holder.
     */
    private View currentItemView;

    public AdapterStatusDataUploading(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setFolderTypeSelected(Enumeration.FolderType folderTypeSelected) {
        this.mFolderTypeSelected = folderTypeSelected;
    }

    public void setDataUploadingList(List<DataUploading> dataUploading) {
        this.mDataUploadingList = dataUploading;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.adapter_status_data_uploading, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DataUploading data = mDataUploadingList.get(position);
        holder.setTextDataName(data.getResName(), data.getResDrawableName(), data.getFolderType());
        holder.start();
        // The bar is set before the status text because setTextDataPercentage can override it:
        // during BACKUP_STARTED and SCANNER_STARTED it fills the bar to 100.
        holder.setProgress(data);
        holder.setTextDataPercentage(data);
        // A row is highlighted when its drawable id equals the selected folder type's image id.
        // The null check leaves every row unhighlighted when nothing is selected.
        holder.setViewSelected(mFolderTypeSelected != null && data.getResDrawableName() == mFolderTypeSelected.getResImageId());
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final Context mContext;
        private final TextView mTvDataPercentage;
        private final TextView mTvDataName;
        private final RoundCornerProgressBar mProgressView;
        private final ImageView mCatImage;

        ViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            mTvDataPercentage = (TextView) itemView.findViewById(R.id.tv_data_percentage);
            mTvDataName = (TextView) itemView.findViewById(R.id.tv_data_name);
            mProgressView = (RoundCornerProgressBar) itemView.findViewById(R.id.progress_data_uploading);
            mCatImage = (ImageView) itemView.findViewById(R.id.asdu_catPhoto);
            currentItemView = itemView;
        }

        @Override
        public void onClick(View view) {

        }

        /**
         * Resolves a string resource id to text and passes it to the String overload.
         */
        public void setTextDataName(int text, int resId, Enumeration.FolderType folderType) {
            setTextDataName(mContext.getString(text), resId, folderType);
        }

        public void setTextDataName(String text, int resId, Enumeration.FolderType folderType) {
            mTvDataName.setText(text);

            // getCategoryColor returns a color resource id, which is resolved here to the actual
            // color. The bar and the icon are both tinted with it.
            int catColor = mContext.getResources().getColor(getCategoryColor(folderType));
            mProgressView.setRadius(5);
            mProgressView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            mProgressView.setProgressColor(catColor);
            mProgressView.setSecondaryProgressColor(catColor);
            // The alpha applies to the whole bar view, so both its white background and its
            // colored progress are drawn at 20% opacity.
            mProgressView.setAlpha(0.2f);
            mCatImage.setImageResource(resId);
            mCatImage.setColorFilter(catColor);

        }

        public void setViewSelected(boolean isSelected) {
            // Unselected rows are set back to black explicitly, because a reused holder may still
            // show the accent color from an earlier row.
            int resId = isSelected ? R.color.myAccentColor : android.R.color.black;
            mTvDataName.setTextColor(mContext.getResources().getColor(resId));
        }

        public void setTextDataPercentage(DataUploading data) {
            BackupStatus status = data.getStatus();
            int ScannerCount = data.getNumberOfScannedFiles();
            int UploadedCount = data.getNumberOfUploadedFiles();
            long totalUploadSize = data.getTotalCategorySize();
            long UploadedSize = data.getSuccessUploadedSize() + data.getCurrentUploadingFileSize();
            // Clears any check icon that setCategoryDone left on a reused holder before the new
            // status is drawn.
            mTvDataPercentage.setBackgroundDrawable(null);
            // There is no default branch, so any status not listed keeps the previous text; only
            // the background was cleared.
            switch (status) {
                case NO_BACKUP_CHANGE:
                    setCategoryDone();
                    break;
                case BACKUP_STARTED:
                case SCANNER_STARTED:
                    mTvDataPercentage.setText(R.string.status_backup_scanning);
                    mProgressView.setProgress(100.0f);
                    break;
                case SCANNING:
                    // Once at least one file has been scanned, shows the running count of scanned
                    // files instead of the scanning label.
                    mTvDataPercentage.setText(ScannerCount == 0 ? mContext.getString(R.string.status_backup_scanning) : String.valueOf(ScannerCount));
                    break;
                case SCANNER_FINISHED:
                    mTvDataPercentage.setText(R.string.status_backup_Upload_pending);
                    break;
                case UPLOADING:
                    // Integer percent of bytes, with the multiplication done in long. Example: 150
                    // of 600 bytes gives 15000 / 600 = 25. A zero total gives 0.
                    int percent = totalUploadSize == 0 ? 0 : (int) ((UploadedSize * 100L) / totalUploadSize);
                    // While nothing has been uploaded, the row still reads as pending even though
                    // the status is UPLOADING.
                    if (UploadedSize == 0) {
                        mTvDataPercentage.setText(mContext.getString(R.string.status_backup_Upload_pending));
                    } else if (percent == 100) {
                        setCategoryDone();
                    } else if (isExportedType(data.getFolderType())) {
                        mTvDataPercentage.setText(percent + "%");
                    } else {
                        mTvDataPercentage.setText(percent + "% (" + UploadedCount + "/" + ScannerCount + ")");
                    }
                    break;
            }
        }

        private void start() {

        }

        /**
         * Returns true for the seven types listed. Every other folder type returns false and gets
         * the file counts in its status text.
         */
        private boolean isExportedType(Enumeration.FolderType folderType) {
            switch (folderType) {
                case SMS:
                case Contacts:
                case CallLog:
                case Calendars:
                case BookMark:
                case Settings:
                case SmartApps:
                    return true;
            }
            return false;
        }

        /**
         * Uses the same byte sum as the status text, so the bar and the percent agree while
         * uploading.
         */
        private void setProgress(DataUploading data) {
            long totalUploadSize = data.getTotalCategorySize();
            long UploadedSize = data.getSuccessUploadedSize() + data.getCurrentUploadingFileSize();
            // This is float division. Example: 50 of 200 gives 0.25, shown as 25.0. A total of 0
            // gives 0.
            float progress = totalUploadSize == 0 ? 0f : (1.0f * UploadedSize) / (1.0f * totalUploadSize);
            mProgressView.setProgress(100.0f * progress);
        }

        /**
         * Marks a category as finished by blanking the text and using a check drawable as its
         * background. It is used for NO_BACKUP_CHANGE and for uploads that reach 100 percent.
         */
        private void setCategoryDone() {
            mTvDataPercentage.setText("");
            mTvDataPercentage.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_check_circle_black_24dp));
        }
    }

    /**
     * Maps a folder type to a color resource id, not to a resolved color. Any type not listed
     * falls back to category_Other.
     */
    public int getCategoryColor(Enumeration.FolderType mCategory) {
        int colorID;
        switch (mCategory) {
            case Photos:
                colorID = R.color.category_Photos;
                break;
            case Video:
                colorID = R.color.category_Videos;
                break;
            case Music:
                colorID = R.color.category_Music;
                break;
            case Documents:
                colorID = R.color.category_Documents;
                break;
            case Apps:
                colorID = R.color.category_AppData;
                break;
            case SmartApps:
                colorID = R.color.category_SmartApps;
                break;
            case Settings:
                colorID = R.color.category_Settings;
                break;
            case BookMark:
                colorID = R.color.category_Bookmarks;
                break;
            case Calendars:
                colorID = R.color.category_Calenders;
                break;
            case CallLog:
                colorID = R.color.category_Callogs;
                break;
            case Contacts:
                colorID = R.color.category_Contacts;
                break;
            default:
                colorID = R.color.category_Other;
                break;
        }
        return colorID;
    }

    @Override
    public int getItemCount() {
        return mDataUploadingList.size();

    }

}
