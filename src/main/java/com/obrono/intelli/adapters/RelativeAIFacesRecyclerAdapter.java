/*
 * Shows a row of circular face thumbnails, each labelled with how many photos it shares, taken
 * from a separate list of related-face counts. setAdapterData supplies both lists. Binding looks
 * up the face's first DB index in the related list and loads the thumbnail through the
 * image-loading utility. When the thumbnail for the row at position 0 finishes loading, the load
 * listener is told, and row taps go through this adapter to the click listener.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.entities.RecyclerViewClickListener;
import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.entities.ai.FaceEntitiy;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class RelativeAIFacesRecyclerAdapter extends RecyclerView.Adapter<RelativeAIFacesRecyclerAdapter.AIFacesViewHolder> implements View.OnClickListener {
    private Context mContext;
    private List<AiFace> aiFaceList;
    private RecyclerViewClickListener mClickListener;
    /**
     * This starts empty, so count lookups find nothing until setAdapterData supplies the related
     * faces.
     */
    private List<FaceEntitiy> relatedFaces;
    private relatedFacesLoadListener relatedFacesLoadListener;

    public interface relatedFacesLoadListener {
        void onLoadSuccess(View v);
    }

    public RelativeAIFacesRecyclerAdapter(Context context, RecyclerViewClickListener pClickListener, relatedFacesLoadListener pListener) {

        mContext = context;
        mClickListener = pClickListener;
        relatedFaces = new ArrayList<>();
        relatedFacesLoadListener = pListener;
    }


    @Override
    public AIFacesViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.relative_row_ai_faces, parent, false);
        return new AIFacesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AIFacesViewHolder holder, int position) {
        loadFaceThumb(holder, aiFaceList.get(position));
        // Only the first entry of the face's DB index list is used for the lookup, so that list
        // must not be empty.
        String relativeFacesCount = getRelativeFaceCount(aiFaceList.get(position).getFaceDBIndex().get(0));
        // An empty result means no related entry matched, and the label is cleared.
        if (relativeFacesCount.equals("")) {
            holder.tvSharedPhotosCount.setText("");
        } else {
            String photosString = mContext.getString(R.string.dataType_Photos);
            // A count of exactly "1" takes the singular photo word; a count of 3 gives "3"
            // followed by the plural word.
            if (relativeFacesCount.equals("1")) {
                photosString = mContext.getString(R.string.general_title_photo);
            }
            holder.tvSharedPhotosCount.setText(relativeFacesCount + " " + photosString);
        }
    }


    @Override
    public int getItemCount() {
        // aiFaceList is null until setAdapterData runs, so the count is 0 before then.
        return aiFaceList == null ? 0 : aiFaceList.size();
    }

    @Override
    public void onClick(View v) {
        if (mClickListener != null) {
            mClickListener.onItemClicked(v);
        }
    }

    public void setAdapterData(List<AiFace> pAiFaceList, List<FaceEntitiy> pRelatedFaceList) {
        relatedFaces = pRelatedFaceList;
        // The face list is copied into a new ArrayList, so removeItem changes only the adapter's
        // copy, while the related list is kept by reference.
        aiFaceList = new ArrayList<>();
        aiFaceList.addAll(pAiFaceList);
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return aiFaceList.get(position);
    }

    /**
     * Removal matches by equals on the stored faces and removes the first match, then redraws
     * every row. If no face matches, only the redraw happens.
     */
    public void removeItem(Object folder) {
        aiFaceList.remove(folder);
        notifyDataSetChanged();
    }

    class AIFacesViewHolder extends RecyclerView.ViewHolder {

        CircleImageView imgAiFace;
        TextView tvSharedPhotosCount;

        public AIFacesViewHolder(View itemView) {
            super(itemView);
            imgAiFace = itemView.findViewById(R.id.img_ai_face);
            tvSharedPhotosCount = itemView.findViewById(R.id.tv_shared_photos_count);
            itemView.setOnClickListener(RelativeAIFacesRecyclerAdapter.this);
        }
    }

    /**
     * A linear scan that returns the count of the first related entry whose DB indices string
     * equals the given index, or an empty string when none matches.
     */
    private String getRelativeFaceCount(String sDbIndex) {
        for (FaceEntitiy faceEntitiy : relatedFaces) {
            if (faceEntitiy.getDBIndices().equals(sDbIndex)) {
                return String.valueOf(faceEntitiy.getCount());
            }
        }
        return "";
    }

    private void loadFaceThumb(final AIFacesViewHolder holder, AiFace aiFace) {
        ImageLoadingUtility.getLoaderInstance(mContext).displayImage(aiFace.getFaceThumbPath(), holder.imgAiFace, ImageLoadingUtility.getFacesDisplayOptions(mContext), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A null bitmap is ignored, leaving whatever the loader already displayed.
                if (loadedImage != null) {
                    holder.imgAiFace.setImageBitmap(loadedImage);
                    // Only the row at position 0 triggers onLoadSuccess, which gets the loaded
                    // view. getPosition is read when the load completes, not when it started.
                    if (holder.getPosition() == 0) {
                        relatedFacesLoadListener.onLoadSuccess(view);

                    }
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }
}
