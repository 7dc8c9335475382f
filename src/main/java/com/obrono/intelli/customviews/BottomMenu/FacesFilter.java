/*
 * Describes one face entry of the bottom menu and draws it into a circular row.
 * onCreateFilterViewHolder inflates the faces layout, and onBindFilterViewHolder fills it either
 * with a fixed add icon or with the face's thumbnail loaded from its path. The entry whose id is
 * "Face_see_more" is the one case that needs no AiFace; every other entry must have setFaceObject
 * called before it is bound. A check mark mirrors the selected state held by Filter.
 */
package com.obrono.intelli.customviews.BottomMenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.thair.customviews.bottommenufilters.Filter;
import com.thair.customviews.bottommenufilters.FilterViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

public class FacesFilter extends Filter {


    /**
     * Supplies the thumbnail path; it may stay null only for the see-more entry.
     */
    private AiFace faceObject;

    public FacesFilter() {
    }


    public static FilterViewHolder onCreateFilterViewHolder(Context context, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(R.layout.bottom_menu_faces_layout, parent, false);
        return new FacesFilterViewHolder(view);
    }

    @Override
    public void onBindFilterViewHolder(Context context, FilterViewHolder holder, int position) {

        // Only holders made by this class's onCreateFilterViewHolder can be cast here.
        FacesFilterViewHolder facesFilterViewHolder = (FacesFilterViewHolder) holder;

        //Load image
        if (getId().equals("Face_see_more")) {
            // The literal id picks the add icon, so getId() must be non-null for that test;
            // cancelling first stops a late thumbnail for a recycled row from replacing the icon.
            ImageLoadingUtility.getLoaderInstance(context).cancelDisplayTask(facesFilterViewHolder.img_ai_face);
            facesFilterViewHolder.img_ai_face.setImageResource(R.drawable.ic_add_circle_grey_400_36dp);
        } else {
            // A missing AiFace on any other entry throws NullPointerException here.
            loadFaceThumb(context, facesFilterViewHolder, getFaceObject().getFaceThumbPath());
        }

        // Both branches set visibility because a recycled view keeps the state of its last bind.
        if (isSelectedFilter())
            facesFilterViewHolder.item_checked_icon.setVisibility(View.VISIBLE);
        else
            facesFilterViewHolder.item_checked_icon.setVisibility(View.GONE);
    }

    @Override
    public View addHeaderView(Context context) {
        return null;
    }

    @Override
    public View addErrorView(Context context) {
        View errorView = LayoutInflater.from(context).inflate(R.layout.filter_error_view, null);
        TextView tv_filter_error_view = (TextView) errorView.findViewById(R.id.tv_filter_error_view);
        tv_filter_error_view.setText(getErrorViewText());
        return errorView;
    }

    @Override
    public View addEmptyView(Context context) {
        View emptyView = LayoutInflater.from(context).inflate(R.layout.filter_empty_view, null);
        TextView tv_filter_empty_view = (TextView) emptyView.findViewById(R.id.tv_filter_empty_view);
        tv_filter_empty_view.setText(getEmptyViewText());
        return emptyView;
    }

    @Override
    public int getViewType() {
        // Face rows report view type 1.
        return 1;
    }

    public void setFaceObject(AiFace faceObject) {
        this.faceObject = faceObject;
    }

    public AiFace getFaceObject() {
        return faceObject;
    }

    private static class FacesFilterViewHolder extends FilterViewHolder {

        CircleImageView img_ai_face;
        ImageView item_checked_icon;

        public FacesFilterViewHolder(View itemView) {
            super(itemView);
            // viewFilter is the FilterViewHolder field for the whole row.
            viewFilter = itemView;
            img_ai_face = (CircleImageView) itemView.findViewById(R.id.img_ai_face);
            item_checked_icon = (ImageView) itemView.findViewById(R.id.item_checked_icon);
        }

    }

    private void loadFaceThumb(final Context context, final FacesFilterViewHolder facesFilterViewHolder, String imagePath) {
        // Uses the faces display options at medium thumb size; failures are ignored and no
        // progress listener is passed.
        ImageLoadingUtility.getLoaderInstance(context).displayImage(imagePath,
                new ImageViewAware(facesFilterViewHolder.img_ai_face),
                ImageLoadingUtility.getFacesDisplayOptions(context),
                new ImageSize(ImageLoadingUtility.MediumThumbWidth, ImageLoadingUtility.MediumThumbHeight),
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        // A null bitmap leaves the view unchanged.
                        if (loadedImage != null) {
                            facesFilterViewHolder.img_ai_face.setImageBitmap(loadedImage);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                }, null);
    }
}
