/*
 * Feeds a grid of discovered media thumbnails, loading each item's medium thumbnail URL with
 * Glide. Items arrive one at a time through addData, which accepts only photos and appends each
 * one after a 500 ms delay before announcing the insertion. getItemViewType maps photos to 1 and
 * videos to 2, but onCreateViewHolder builds the same photo holder and layout for every type.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.customviews.AspectImageView;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.enumerations.Enumeration;

import java.util.ArrayList;

public class DiscoverCalenderGridAdapter extends RecyclerView.Adapter {

    private static final int PHOTO_TYPE = 1;
    private static final int VIDEO_TYPE = 2;
    private Context mContext;
    private ArrayList<G9DiscoverObject> mFileContentList = new ArrayList<>();


    public DiscoverCalenderGridAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == PHOTO_TYPE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_photo_item, parent, false);
            return new PhotoViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_photo_item, parent, false);
            return new PhotoViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder built by onCreateViewHolder is a PhotoViewHolder, so this check passes for
        // all rows.
        if (holder instanceof PhotoViewHolder) {
            Glide.with(mContext).load(mFileContentList.get(position).getMeduimThumbURL()).into(((PhotoViewHolder) holder).thumbImageView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any file type other than photos or video yields 0, which onCreateViewHolder also handles
        // with the photo layout.
        if (mFileContentList.get(position).getFileTypeEnum() == Enumeration.FileType.Photos) {
            return PHOTO_TYPE;
        } else if (mFileContentList.get(position).getFileTypeEnum() == Enumeration.FileType.Video) {
            return VIDEO_TYPE;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return mFileContentList.size();
    }


    /**
     * Items of any type other than photos are dropped without being added. The Handler is created
     * on the calling thread, so addData must run on a thread with a Looper, normally the main
     * thread, and the delayed runnable then runs on that thread.
     */
    public void addData(G9DiscoverObject item) {
        if (item.getFileTypeEnum() == Enumeration.FileType.Photos) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The item joins the list 500 ms later and its insertion is reported at once,
                    // so each add of a burst is reported at its own index.
                    mFileContentList.add(item);
                    notifyItemInserted(mFileContentList.size() - 1);
                }
            }, 500);

        }
    }


    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        AspectImageView thumbImageView;

        PhotoViewHolder(View view) {
            super(view);
            thumbImageView = (AspectImageView) view.findViewById(R.id.thumbImageView);
        }

    }

}
