/*
 * Describes one emoji entry of the bottom menu and draws it into a row. The static
 * onCreateFilterViewHolder inflates the tags layout and wraps it in a TagsFilterViewHolder, and
 * onBindFilterViewHolder later fills that holder. A row shows either the fixed search icon or the
 * emoji's icon fetched by URL through the shared image loader, plus a check mark that follows the
 * selected state kept in Filter. The filter's fields are read only at bind time, so
 * setLifeEmojiObject must be called before binding any row that is not the search entry.
 */
package com.obrono.intelli.customviews.BottomMenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.entities.LifeEmojiObject;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.thair.customviews.bottommenufilters.Filter;
import com.thair.customviews.bottommenufilters.FilterViewHolder;

import java.io.Serializable;

public class EmojiFilter extends Filter implements Serializable {

    /**
     * Source of the icon URL; it may stay null only when isSearchFilter is true, because binding
     * otherwise dereferences it.
     */
    private LifeEmojiObject lifeEmojiObject;
    private boolean isSearchFilter;

    public static FilterViewHolder onCreateFilterViewHolder(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.bottom_menu_tags_layout, parent, false);
        return new TagsFilterViewHolder(view);
    }

    @Override
    public void onBindFilterViewHolder(final Context context, FilterViewHolder holder, int position) {

        // The cast holds only for a holder made by this class's onCreateFilterViewHolder; a holder
        // from another filter type throws ClassCastException.
        TagsFilterViewHolder tagsFilterViewHolder = (TagsFilterViewHolder) holder;

        //Load image
        if (getIsSearchFilter()) {
            // Rows are recycled, so a thumb load started for an earlier emoji in this view is
            // cancelled first; otherwise its completion callback could overwrite the search icon
            // set next.
            ImageLoadingUtility.getLoaderInstance(context).cancelDisplayTask(tagsFilterViewHolder.img_ai_thing);
            tagsFilterViewHolder.img_ai_thing.setImageResource(R.drawable.ic_bottom_menu_search);
        } else {
            loadThumb(context, tagsFilterViewHolder, getLifeEmojiObject().getIconUrl());
        }


        // Both branches set visibility because a recycled view keeps whatever visibility its last
        // bind left.
        if (isSelectedFilter())
            tagsFilterViewHolder.item_checked_icon.setVisibility(View.VISIBLE);
        else
            tagsFilterViewHolder.item_checked_icon.setVisibility(View.GONE);

    }

    @Override
    public View addHeaderView(Context context) {
        return null;
    }

    @Override
    public View addErrorView(Context context) {
        // Inflated with a null parent, so layout attributes on the XML root are not applied; the
        // text comes from Filter's error text.
        View errorView = LayoutInflater.from(context).inflate(R.layout.filter_error_view, null);
        TextView tv_filter_error_view = (TextView) errorView.findViewById(R.id.tv_filter_error_view);
        tv_filter_error_view.setText(getErrorViewText());
        return errorView;
    }

    @Override
    public View addEmptyView(Context context) {
        // Same pattern as the error view, filled with Filter's empty text.
        View emptyView = LayoutInflater.from(context).inflate(R.layout.filter_empty_view, null);
        TextView tv_filter_empty_view = (TextView) emptyView.findViewById(R.id.tv_filter_empty_view);
        tv_filter_empty_view.setText(getEmptyViewText());
        return emptyView;
    }

    @Override
    public int getViewType() {
        // Emoji rows report 2, distinct from the other filters in this package, which return 0, 1,
        // 4 and 5.
        return 2;
    }

    private static class TagsFilterViewHolder extends FilterViewHolder {

        ImageView img_ai_thing;
        ImageView item_checked_icon;

        public TagsFilterViewHolder(View itemView) {
            super(itemView);
            // viewFilter belongs to FilterViewHolder and is pointed at the whole row here.
            viewFilter = itemView;
            img_ai_thing = (ImageView) itemView.findViewById(R.id.img_ai_thing);
            item_checked_icon = (ImageView) itemView.findViewById(R.id.item_checked_icon);
        }
    }

    /**
     * Requests the image scaled to the medium thumb size with the emoji display options; the last
     * null argument is the loader's progress listener, left unset.
     */
    private void loadThumb(final Context context, final TagsFilterViewHolder tagsFilterViewHolder, String imageUrl) {
        ImageLoadingUtility.getLoaderInstance(context).displayImage(imageUrl,
                new ImageViewAware(tagsFilterViewHolder.img_ai_thing), ImageLoadingUtility.getEmojiOptions(context), new ImageSize(ImageLoadingUtility.MediumThumbWidth, ImageLoadingUtility.MediumThumbHeight), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {

                        // Failures are only logged with the URI; nothing is set on the view here.
                        Log.e("Load image failed", "uri:" + imageUri);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        // A null bitmap leaves the view unchanged.
                        if (loadedImage != null) {
                            tagsFilterViewHolder.img_ai_thing.setImageBitmap(loadedImage);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                }, null);
    }


    public LifeEmojiObject getLifeEmojiObject() {
        return lifeEmojiObject;
    }

    public void setLifeEmojiObject(LifeEmojiObject lifeEmojiObject) {
        this.lifeEmojiObject = lifeEmojiObject;
    }

    /** The menu's search entry (shown with the search icon) rather than an emoji of the user's. */
    public boolean getIsSearchFilter() {
        return isSearchFilter;
    }

    public void setIsSearchFilter(boolean isSearchFilter) {
        this.isSearchFilter = isSearchFilter;
    }
}
