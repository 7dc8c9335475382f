/*
 * Fills a RecyclerView with images read from local file paths. Each row inflates
 * instal_cloud_item, and onBindViewHolder hands the row's ImageView to ImageLoaderUtil with
 * resized display options built around the accent-colour drawable. If starting the load throws,
 * the row instead shows a centred random background colour.
 */
package com.obrono.gcloudbackup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrono.UI.Util.UiUtil;
import com.obrono.Utility.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Random;

public class InstallCloudGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<String> myPaths;
    private DisplayImageOptions displayOption;
    private Drawable mDrawableAccentColor;


    public InstallCloudGalleryAdapter(Context context, ArrayList<String> myPaths) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.myPaths = myPaths;
        // The accent drawable is resolved once and built into the shared display options used for
        // every row.
        mDrawableAccentColor = UiUtil.getDrawableColor(context, R.color.myAccentColor);
        displayOption = ImageLoaderUtil.getDisplayImageOptionsForResized(mDrawableAccentColor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileHolder(mInflater.inflate(R.layout.instal_cloud_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileHolder fileHolder = (FileHolder) holder;
        ImageView img = fileHolder.getImage();
        try {
            // Each local path is prefixed with "file:/" to form the URI passed to the loader.
            String path = "file:/" + myPaths.get(position);
            ImageLoaderUtil.setImage(mContext, img, path, displayOption, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }
            });
        } catch (Exception e) {
            // If setting the image throws, one of seven colours is picked at random, so a failed
            // row's colour can change each time it is bound.
            int[] colors = {R.color.list_selector_color, R.color.myPrimaryDarkColor, R.color.Button_Red_Unpressed, R.color.category_Videos, R.color.category_Photos,R.color.otherDevicesColor,R.color.Button_Green_Unpressed};
            Random rand = new Random();
            int rand_int1 = rand.nextInt(colors.length);
            img.setScaleType(ImageView.ScaleType.CENTER);
            img.setBackgroundColor(mContext.getResources().getColor(colors[rand_int1]));
        }

    }

    @Override
    public int getItemCount() {
        // The row count is the size of the path list, so the list must not be null.
        return myPaths.size();
    }

    /**
     * Looks up the row's ImageView once when the holder is created, so binding does not search the
     * view again.
     */
    public class FileHolder extends RecyclerView.ViewHolder {
        private final ImageView mImage;

        public FileHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.img_gallery_install);
        }

        public ImageView getImage() {
            return mImage;
        }
    }


}
