/*
 * Supplies square thumbnails for a grid of files, loading each from its local path through the
 * image loader, with a placeholder shown while it loads. The list is held by reference, and unless
 * bLoadAll is set only its first 16 entries are shown. Each thumbnail carries its file path as a
 * keyed tag, which click handlers read to learn which file was tapped.
 */
package com.obrono.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obrono.Entity.G9File;
import com.obrono.Utility.G9Utility;
import com.obrono.gcloudbackup.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

public class UploadedFilesGridAdapter extends BaseAdapter {
    private boolean bLoadAll;
    private int gridSize;
    private Context mContext;
    private ArrayList<G9File> data;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private LayoutInflater inflater;
    private G9Utility oUtility;

    public UploadedFilesGridAdapter(Context context, ArrayList<G9File> data, boolean bLoadAll, int gridSize) {

        this.mContext = context;
        this.oUtility = new G9Utility(mContext);
        this.inflater = LayoutInflater.from(mContext);
        this.imageLoader = oUtility.getImageLoader(null);
        this.options = getOptions();
        this.bLoadAll = bLoadAll;
        this.gridSize = gridSize;
        this.data = data;
    }

    /**
     * Shows a placeholder while loading, keeps nothing in the memory or disk cache so every
     * display reloads from the file, and stretches the decoded image to the target size.
     */
    private DisplayImageOptions getOptions() {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_img_thumbnail)
                .cacheOnDisc(false)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.ALPHA_8)
                .build();

        return options;
    }

    @Override
    public int getCount() {

        // Example: 40 files give 16 without bLoadAll and 40 with it, while 10 files give 10 either
        // way.
        synchronized (this) {

            int size = data.size();

            // Unless all items are requested, only the first 16 are shown
            if (!bLoadAll) {
                size = Math.min(size, 16);
            }

            return size;
        }
    }

    @Override
    public String getItem(int position) {
        // Returns the file's path, not the file object.
        return data.get(position).getAbsolutePath();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageView iv;

        // Only newly inflated thumbnails are sized to the square gridSize. Recycled ones keep the
        // size set when they were first inflated.
        if (convertView == null) {

            iv = (ImageView) inflater.inflate(R.layout.imageview_thumbnail, parent, false);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

            ViewGroup.LayoutParams params = iv.getLayoutParams();
            params.height = params.width = gridSize;

        } else {
            iv = (ImageView) convertView;
        }

        String path = data.get(position).getAbsolutePath();

        // The path is wrapped as a file-scheme URI for the loader, and the same path is then
        // stored as the keyed tag that click handlers read.
        imageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(path), iv, options);
        iv.setTag(R.id.extra_text,path);

        return iv;
    }

}
