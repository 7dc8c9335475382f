/*
 * Shows selected face matches in a RecyclerView as circular thumbnails, each with a close icon.
 * Rows are added in two steps: addEmptyHolder appends an EmptyFace placeholder, then
 * addAdapterData replaces the last entry with the real AiFace and rebinds it. Each row forwards
 * its clicks through the adapter to RecyclerViewClickListener, passing the row view, which also
 * serves as its own tag. When the last row's thumbnail loads, relatedFacesLoadListener is told
 * after a short delay.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.entities.EmptyFace;
import com.obrono.intelli.entities.RecyclerViewClickListener;
import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SelectedPossibleMatchesAdapter extends RecyclerView.Adapter<SelectedPossibleMatchesAdapter.AIFacesViewHolder> implements View.OnClickListener {

    private Context mContext;
    private List<AiFace> aiFaceList;
    private RecyclerViewClickListener mClickListener;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the adapter must be
     * created on such a thread; it is used to delay the last-row callback.
     */
    private final Handler handler = new Handler();

    public SelectedPossibleMatchesAdapter(Context context, RecyclerViewClickListener itemClickListener, relatedFacesLoadListener loadListener) {
        mContext = context;
        mClickListener = itemClickListener;
        relatedFacesLoadListener = loadListener;
        aiFaceList = new ArrayList<>();
    }

    @Override
    public AIFacesViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.selected_match_row, parent, false);
        return new AIFacesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AIFacesViewHolder holder, int position) {
        // Placeholders go to loadEmptyFaceThumb, while real faces make both image views visible
        // again, since a recycled holder may have had its close icon hidden by an earlier load.
        if (aiFaceList.get(position) instanceof EmptyFace) {
            loadEmptyFaceThumb(holder);
        } else {
            holder.imgAiFace.setVisibility(View.VISIBLE);
            holder.close.setVisibility(View.VISIBLE);
            loadFaceThumb(holder, aiFaceList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        if (aiFaceList == null)
            return 0;
        else
            return aiFaceList.size();
    }

    @Override
    public void onClick(View v) {
        if (mClickListener != null)
            mClickListener.onItemClicked(v);
    }

    class AIFacesViewHolder extends RecyclerView.ViewHolder {

        CircleImageView imgAiFace;
        CircleImageView close;

        public AIFacesViewHolder(View itemView) {
            super(itemView);
            imgAiFace = (CircleImageView) itemView.findViewById(R.id.img_ai_selected_match);
            close = (CircleImageView) itemView.findViewById(R.id.closeIcon);
            // The row's tag is the row itself, so the click receiver can recover the row from the
            // tag as well as from the clicked view.
            itemView.setTag(itemView);
            itemView.setOnClickListener(SelectedPossibleMatchesAdapter.this);
        }
    }

    public void addAdapterData(AiFace aiFace) {
        // This overwrites the last element, so a placeholder from addEmptyHolder is expected to be
        // there; on an empty list the index is -1 and set throws IndexOutOfBoundsException.
        aiFaceList.set(aiFaceList.size() - 1, aiFace);
        notifyItemChanged(aiFaceList.size() - 1);
    }

    public void addEmptyHolder(EmptyFace item) {
        aiFaceList.add(item);
        notifyItemInserted(aiFaceList.size() - 1);
    }

    public Object getItem(int position) {
        return aiFaceList.get(position);
    }

    public void removeItem(int position) {
        aiFaceList.remove(position);
        notifyItemRemoved(position);
    }

    public void removeItem(AiFace aiFace) {
        // The index is read before removal, because once the face is gone it can no longer be
        // found to report which row changed.
        int index = aiFaceList.indexOf(aiFace);
        aiFaceList.remove(aiFace);
        notifyItemRemoved(index);
    }

    private void loadFaceThumb(final AIFacesViewHolder holder, final AiFace aiFace) {
        // The close icon is hidden while the image loads. It comes back on cancel or on success
        // (delayed for the last row); a failed load leaves it hidden.
        ImageLoadingUtility.getLoaderInstance(mContext).displayImage(aiFace.getFaceThumbPath(), new ImageViewAware(holder.imgAiFace), ImageLoadingUtility.getFacesDisplayOptions(mContext), new ImageSize(ImageLoadingUtility.MediumThumbWidth, ImageLoadingUtility.MediumThumbHeight), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                holder.close.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, final View view, Bitmap bitmap) {
                if (bitmap != null) {
                    holder.imgAiFace.setImageBitmap(bitmap);
                    // Only the row at the last position waits 250 ms before showing its views and
                    // calling onLoadSuccess with the loaded view; other rows show the close icon
                    // at once.
                    if (holder.getPosition() == aiFaceList.size() - 1) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                relatedFacesLoadListener.onLoadSuccess(view);
                                holder.close.setVisibility(View.VISIBLE);
                                holder.imgAiFace.setVisibility(View.VISIBLE);
                            }
                        }, 250);
                    } else {
                        holder.close.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                holder.close.setVisibility(View.VISIBLE);
            }
        }, null);
    }

    /**
     * The field has the same name as the interface type; Java reads it as the field in expressions
     * and as the type in declarations.
     */
    private relatedFacesLoadListener relatedFacesLoadListener;

    private void loadEmptyFaceThumb(final AIFacesViewHolder holder) {
    }

    /**
     * Callback for a finished thumbnail load on the last row, receiving the image view that was
     * loaded.
     */
    public interface relatedFacesLoadListener {
        public void onLoadSuccess(View view);
    }
}
