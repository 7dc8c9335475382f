/*
 * Backs a grid of face thumbnails that loads more pages through InfiniteLoadMoreRecyclerAdapter,
 * with a trailing loading or error item marked by LoadingViewObject or ErrorViewObject. Each face
 * row shows its thumbnail, name, an edit marker, a selection checkbox, a hidden overlay and a
 * combined marker, driven by the adapter's edit and select flags and the face's own state. Taps
 * and long presses on a row's overlay, and taps on the error row, go to the
 * RecyclerViewClickListener, while selection is kept in selectedFaces. After each data update the
 * captured loader is dropped and DataUpdatedListener is told.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.entities.RecyclerViewClickListener;
import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;
import com.obrono.intelligentgallery.entities.ErrorViewObject;
import com.obrono.intelligentgallery.entities.LoadingViewObject;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rey.material.widget.LinearLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AIFacesRecyclerAdapter extends InfiniteLoadMoreRecyclerAdapter implements View.OnClickListener, View.OnLongClickListener {


    /**
     * Both mode flags are read only in onBindView, so their setters call notifyDataSetChanged to
     * rebind every row.
     */
    private boolean editModeEnabled = false;
    private boolean enableSelectMode = false;
    private DataUpdatedListener dataUpdatedListener;

    private Context mContext;
    private RecyclerViewClickListener mClickListener;
    /**
     * toggleItem and setFaceSelected add to this list; clearSelectedFace swaps in a new one, so a
     * list obtained earlier from getSelectedFaces keeps its old contents.
     */
    private List<AiFace> selectedFaces;

    public AIFacesRecyclerAdapter(Context mContext, final RecyclerViewClickListener itemListener, LoaderCallbacks loaderCallbacks, DataUpdatedListener dataUpdatedListener) {
        this.mContext = mContext;
        mClickListener = itemListener;
        setCallbacks(loaderCallbacks);
        selectedFaces = new ArrayList<>();
        this.dataUpdatedListener = dataUpdatedListener;
    }

    @Override
    public synchronized void updateData(List newList, boolean replaceFiles, boolean isContinuous) {
        // Index and object are captured before the update because getLoaderPosition only finds a
        // loader in the last slot, and the update changes the list.
        int loaderPosition = getLoaderPosition();
        final Object loaderItem = loaderPosition >= 0 ? getDataSet().get(loaderPosition) : null;

        super.updateData(newList, replaceFiles, isContinuous);


        // The captured loader is removed only if it was found, its index is still inside the
        // updated data set and it is still present. The listener is called in both branches. When there is a removal, the
        // call comes after it.
        if (loaderPosition >= 0 && loaderPosition < getDataSet().size()) {
            // Example: 20 faces plus the loader give loaderPosition 20; if the update leaves 45
            // items, 20 < 45, so after 100 ms the loader is removed. If a replacing update leaves
            // 15 items, the else branch runs and no removal is scheduled. new Handler() binds to
            // the calling thread's Looper, so this method must run on a thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Searched again by indexOf because the loader may have moved or gone during
                    // the delay.
                    int position = getDataSet().indexOf(loaderItem);
                    if (position >= 0) {
                        removeItem(position);
                    }
                    dataUpdatedListener.onAdaptersDataUpdated();
                }
            }, 100);


        } else {
            dataUpdatedListener.onAdaptersDataUpdated();
        }


    }

    @Override
    public void onClick(View v) {
        if (mClickListener != null) {
            mClickListener.onItemClicked(v);
        }
    }

    @Override
    public ImageView getImage(RecyclerView.ViewHolder holder) {
        // The cast only holds for holders made by onCreateView.
        return ((AIFacesViewHolder) holder).imgAiFace;
    }


    @Override
    protected RecyclerView.ViewHolder onCreateView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.grid_row_ai_faces, parent, false);
        return new AIFacesViewHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateLoadingView(LayoutInflater inflater, ViewGroup parent) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.item_extra_loading, parent, false);
        return new LoadingViewHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateErrorView(LayoutInflater inflater, ViewGroup parent) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.item_extra_error, parent, false);
        return new ErrorViewHolder(view);
    }

    @Override
    protected void onBindView(final RecyclerView.ViewHolder viewHolder, int position) {
        // Every view below is set in both branches because holders are recycled; a holder last
        // bound to a hidden or selected face would otherwise keep that state.
        AIFacesViewHolder holder = (AIFacesViewHolder)viewHolder;
        AiFace face = (AiFace) getDataSet().get(position);

        // Checked state comes from selectedFaces, not from the checkbox, so it survives rebinding.
        if(isSelectedFace(face)) {
            holder.aiFaceCheck.setChecked(true);
        } else {
            holder.aiFaceCheck.setChecked(false);
        }

        loadFaceThumb(holder, face);
        holder.tvAiFaceName.setText(face.getFaceName());
        if (editModeEnabled) {
            holder.ai_faces_edit.setVisibility(View.VISIBLE);
        } else {
            holder.ai_faces_edit.setVisibility(View.GONE);
        }

        if (enableSelectMode) {
            holder.aiFaceCheck.setVisibility(View.VISIBLE);
        } else {
            holder.aiFaceCheck.setVisibility(View.GONE);

        }

        if (face.isHidden()) {
            holder.viewHiddenFaceOverlay.setVisibility(View.VISIBLE);
        } else {
            holder.viewHiddenFaceOverlay.setVisibility(View.GONE);
        }

        if(face.isFaceCombined()) {
            holder.aiCombinedFace.setVisibility(View.VISIBLE);
        } else {
            holder.aiCombinedFace.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onBindErrorView(RecyclerView.ViewHolder errorView) {

    }

    @Override
    protected void onBindLoadingView(RecyclerView.ViewHolder loadingView) {

    }

    @Override
    protected int getItemType(int position) {
        // Every data position reports type 0.
        return 0;
    }


    /**
     * Replaces the entry in place and rebinds only that row; position must be a valid index.
     */
    public void updateFace(int position, AiFace aiFace) {
        getDataSet().set(position, aiFace);
        notifyItemChanged(position);
    }

    @Override
    public void addLoader() {
        addItem(new LoadingViewObject());
    }

    @Override
    public void addErrorView() {
        addItem(new ErrorViewObject());
    }

    /**
     * Returns the last index only when that item is a LoadingViewObject, else -1, including for an
     * empty data set.
     */
    private int getLoaderPosition() {
        if (getDataSet().size() > 0) {
            int position = getDataSet().size() - 1;
            Object item = getDataSet().get(position);
            if (item instanceof LoadingViewObject) {
                return position;
            }
        }
        return -1;
    }

    @Override
    public void removeErrorView() {
        // Only a trailing ErrorViewObject is removed; any other last item, or an empty set, leaves
        // the data unchanged.
        if (getDataSet().size() > 0) {
            int position = getDataSet().size() - 1;
            Object item = getDataSet().get(position);
            if (item instanceof ErrorViewObject) {
                removeItem(position);
            }
        }
    }

    public void removeHiddenFace(Object aiFace) {
        int i = getDataSet().indexOf(aiFace);
        removeItem(i);
    }

    public void setFaceHidden(AiFace face) {
        // Finds the face in data by equals, marks the stored object hidden and rebinds its row so
        // the overlay shows.
        int position = data.indexOf(face);
        ((AiFace) data.get(position)).setHidden(true);
        notifyItemChanged(position);
    }

    /**
     * Same as the single-face version, with one notifyItemChanged per face.
     */
    public void setFaceHidden(List<AiFace> aiFaces) {
        for (AiFace aiface: aiFaces) {
            int position = data.indexOf(aiface);
            ((AiFace) data.get(position)).setHidden(true);
            notifyItemChanged(position);
        }
    }

    class AIFacesViewHolder extends RecyclerView.ViewHolder {
        CircleImageView imgAiFace;
        TextView tvAiFaceName;
        View ai_faces_edit;
        CheckBox aiFaceCheck;
        LinearLayout overlayView;

        View viewHiddenFaceOverlay;

        View aiCombinedFace;

        public AIFacesViewHolder(View view) {
            super(view);

            imgAiFace = view.findViewById(R.id.img_ai_face);
            tvAiFaceName = view.findViewById(R.id.tv_ai_face_name);
            ai_faces_edit = view.findViewById(R.id.ai_faces_edit);
            aiFaceCheck = view.findViewById(R.id.ai_face_check);
            overlayView = view.findViewById(R.id.overlayView);
            viewHiddenFaceOverlay = view.findViewById(R.id.hidden_face_overlay);
            aiCombinedFace = view.findViewById(R.id.ai_combined_face);

            // The tag lets listeners reach the row's root view from the tapped overlay.
            overlayView.setTag(view);
            overlayView.setOnClickListener(AIFacesRecyclerAdapter.this);
            overlayView.setOnLongClickListener(AIFacesRecyclerAdapter.this);

        }



    }

    @Override
    public boolean onLongClick(View v) {
        if (mClickListener != null) {
            // The listener's result tells Android whether the long press was consumed; with no
            // listener it is not.
            return mClickListener.onItemLongClicked(v);

        }
        return false;
    }


    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        LoadingViewHolder(ViewGroup holder) {
            super(holder);
        }


    }

    public class ErrorViewHolder extends RecyclerView.ViewHolder {

        ErrorViewHolder(ViewGroup holder) {
            super(holder);
            // Taps on the error row reach the same listener as face rows, through onClick.
            holder.setOnClickListener(AIFacesRecyclerAdapter.this);
        }
    }

    private void loadFaceThumb(final AIFacesViewHolder holder, final AiFace face) {

        // The listener only sets a non-null loaded bitmap on the face image; start, failure and
        // cancel do nothing.
        ImageLoadingUtility.getLoaderInstance(mContext).displayImage(face.getFaceThumbPath(), holder.imgAiFace, ImageLoadingUtility.getFacesDisplayOptions(mContext), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    holder.imgAiFace.setImageBitmap(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });


    }

    /**
     * Returns this so the mode setters can be chained.
     */
    public AIFacesRecyclerAdapter setEditModeEnabled(boolean isEnabled) {
        editModeEnabled = isEnabled;
        notifyDataSetChanged();
        return this;
    }

    public AIFacesRecyclerAdapter setSelectModeEnabeled(boolean enabled) {
        enableSelectMode = enabled;
        notifyDataSetChanged();
        return this;

    }

    /**
     * Flips the checkbox in the given row view, then adds or removes the face at position in
     * selectedFaces to match, keeping view and list in step.
     */
    public void toggleItem(int position, View view) {
        CheckBox aiCheckFace = (CheckBox)view.findViewById(R.id.ai_face_check);
        aiCheckFace.setChecked(!aiCheckFace.isChecked());
        AiFace face = (AiFace)data.get(position);
        if(aiCheckFace.isChecked()) {
            selectedFaces.add(face);
        } else {
            selectedFaces.remove(face);
        }

    }

    public List<AiFace> getSelectedFaces() {
        return selectedFaces;
    }

    public void clearSelectedFace() {
        selectedFaces = new ArrayList<>();
    }

    private boolean isSelectedFace(AiFace face) {
        for (AiFace sel : selectedFaces) {
            // Matched by getFaceID with equals, so a different AiFace object for the same face
            // still counts as selected.
            if(sel.getFaceID().equals(face.getFaceID())) {
                return true;
            }
        }
        return false;
    }

    public void setFaceSelected(AiFace aiFace) {
        selectedFaces.add(aiFace);
    }

    /**
     * Clears the flag on the passed object itself and rebinds the row at its index in data.
     */
    public void unHideFace(AiFace aiFace) {
        int position = data.indexOf(aiFace);
        aiFace.setHidden(false);
        notifyItemChanged(position);

    }


    public interface DataUpdatedListener {
        void onAdaptersDataUpdated();
    }

}
