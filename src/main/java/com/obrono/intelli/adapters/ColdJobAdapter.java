/*
 * Lists a user's cold jobs, each row showing a file name or file count followed by a status text
 * and the job's create date. Completed jobs get a download icon that reports taps to
 * RecyclerViewItemListner and a row that opens RestoreActivity for that job; other jobs are greyed
 * out with click handlers that do nothing. The list stays null until setUserColdJobList supplies
 * one.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.RestoreActivity;
import com.obrono.intelli.entities.RecyclerViewItemListner;
import com.obrono.intelli.entities.UserColdJob;
import com.obrono.intelli.enumerations.Enumeration;

import java.util.List;

/**
 * Adapter for populating a RecyclerView with the user's cold jobs
 */
public class ColdJobAdapter extends RecyclerView.Adapter<ColdJobAdapter.ViewHolder> {

    private List<UserColdJob> userColdJobList; //Cold job information
    private Context context;
    private RecyclerViewItemListner recyclerViewItemListner;

    public ColdJobAdapter(Context context, RecyclerViewItemListner recyclerViewItemListner) {
        this.context = context;
        this.recyclerViewItemListner = recyclerViewItemListner;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View row = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cold_job_cell, viewGroup, false);

        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final UserColdJob tmpJob = userColdJobList.get(position);

        // The title is set before the status text is appended, so setText also clears a recycled
        // row's old text.
        holder.titleTxt.setText(extractTextFromResponse(tmpJob));

        // Both branches set icon, clickability, colour and both click listeners, so a recycled row
        // never keeps a previous job's state.
        if (isReadyToDownload(tmpJob.getJobStatus())) {
            holder.statusImg.setImageResource(R.drawable.noun_download);
            holder.statusImg.setClickable(true);
            holder.statusImg.setEnabled(true);
            holder.titleTxt.setTextColor(Color.parseColor("#000000"));
            holder.titleTxt.append(" " + context.getString(R.string.ready_to_download_txt) + " " + tmpJob.getCreateDate());

            // RestoreActivity receives isFromColdScreen true and the job's id under job_id.
            holder.itemView.setOnClickListener((v) -> {
                Intent startRestoreIntent = new Intent(context, RestoreActivity.class);
                startRestoreIntent.putExtra("isFromColdScreen", true);
                startRestoreIntent.putExtra("job_id", tmpJob.getId());
                context.startActivity(startRestoreIntent);
            });

            holder.statusImg.setOnClickListener(v -> {
                // position is the one captured at bind time.
                recyclerViewItemListner.onItemClicked(v, position);
            });

        } else {
            holder.statusImg.setImageResource(R.drawable.ic_cloud_opacity);
            holder.statusImg.setClickable(false);
            holder.statusImg.setEnabled(false);
            holder.titleTxt.setTextColor(Color.parseColor("#c4c4c4"));
            holder.titleTxt.append(" " + context.getString(R.string.prepared_request_txt) + " " + tmpJob.getCreateDate());

            holder.statusImg.setOnClickListener(v -> {
                //Do nothing
            });

            holder.itemView.setOnClickListener((v) -> {
                //prevents from starting RestoreActivity
            });
        }
    }

    @Override
    public int getItemCount() {
        return (userColdJobList == null) ? 0 : userColdJobList.size();
    }

    public void setUserColdJobList(List<UserColdJob> userColdJobList) {
        this.userColdJobList = userColdJobList;
        notifyDataSetChanged();
    }

    public boolean isReadyToDownload(int jobStatus) {
        // Compares against the enum ordinal, so the stored status number must match Completed's
        // place in ColdJobStatus.
        return jobStatus == Enumeration.ColdJobStatus.Completed.ordinal();
    }

    /**
     * Returns the files count for jobs with more than one file, otherwise the file name
     */
    public String extractTextFromResponse(UserColdJob tmpResponse) {

        // For example a count of 3 gives "3 Files"; a count of 1 or 0 gives the file name.
        if (tmpResponse.getFilesCount() > 1) {
            return tmpResponse.getFilesCount() + " Files";
        } else {
            return tmpResponse.getFileName();
        }
    }

    public boolean isSingleFile(UserColdJob tmpColdJob) {
        // True only for exactly one file; a count of 0 is not single here, though
        // extractTextFromResponse still shows the name.
        if (tmpColdJob.getFilesCount() == 1) {
            return true;
        } else {
            return false;
        }
    }

    public long getJobID(int currentItem) {
        // Requires a list set through setUserColdJobList that holds currentItem.
        return userColdJobList.get(currentItem).getId();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView statusImg;
        TextView titleTxt;

        public ViewHolder(View row) {
            super(row);
            titleTxt = (TextView) row.findViewById(R.id.job_title);
            statusImg = (ImageView) row.findViewById(R.id.job_status_img);
        }
    }
}
