/*
 * Lists search filters in a RecyclerView. Emoji filters are drawn as an icon loaded from a URL
 * plus a check mark, and all other filters as a text tag. Filters arrive through updateItems,
 * which replaces the whole list. A tap on either kind of row hands the tapped Filter to the
 * OnTagSelectedListener given at construction. setSelectedEmojiId stores which emoji shows its
 * check mark, and that value is read at bind time.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.customviews.BottomMenu.EmojiFilter;
import com.obrono.intelli.customviews.BottomMenu.TagFilter;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.thair.customviews.bottommenufilters.Filter;

import java.util.ArrayList;

public class SearchFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Id of the emoji whose row shows a check mark, with null or empty meaning none. It is read
     * only during bind, so a change appears after rows are rebound.
     */
    private String selectedEmojiId;

    private Context context;
    private final int TYPE_EMOJI = 1;
    private final int TYPE_TAG = 2;

    private ArrayList<Filter> filtersList;
    private OnTagSelectedListener onTagSelectedListener;

    public SearchFilterAdapter(Context context, OnTagSelectedListener onTagSelectedListener) {
        this.context = context;
        this.onTagSelectedListener = onTagSelectedListener;
        filtersList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // getItemViewType only ever returns these two constants, so one branch always matches.
        if (viewType == TYPE_EMOJI) {
            View view = LayoutInflater.from(context).inflate(R.layout.filter_adapter_tag_item, parent, false);
            viewHolder = new EmojiViewHolder(view);
        } else if (viewType == TYPE_TAG) {
            View view = LayoutInflater.from(context).inflate(R.layout.tag_filter_item, parent, false);
            viewHolder = new TagViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Filter filter = filtersList.get(position);
        if (filter instanceof EmojiFilter) {
            EmojiViewHolder viewHolder = (EmojiViewHolder) holder;
            EmojiFilter emojiFilter = (EmojiFilter) filter;
            // Clearing the drawable before the asynchronous load keeps a recycled holder from
            // showing the previous emoji while the new one arrives.
            viewHolder.tagIcon.setImageDrawable(null);
            loadThumb(context, viewHolder.tagIcon, emojiFilter.getLifeEmojiObject().getIconUrl());
            // The check mark shows only when a non-empty selected id equals this filter's id; for
            // example, selected "a" and filter id "a" shows it, while a null selection hides it on
            // every row.
            if (!AppUtil.isNullOrEmpty(selectedEmojiId) && selectedEmojiId.equals(emojiFilter.getId()))
                viewHolder.checkIcon.setVisibility(View.VISIBLE);
            else
                viewHolder.checkIcon.setVisibility(View.GONE);
        } else if (filter instanceof TagFilter) {
            TagFilter tagFilter = (TagFilter) filter;
            ((TagViewHolder) holder).textView.setText(tagFilter.getTag());
        }
    }

    @Override
    public int getItemCount() {
        return filtersList.size();
    }

    /**
     * Old items are reported removed before the list is cleared, then the new ones are appended
     * and reported inserted from position 0. For example, replacing 3 filters with 5 sends a
     * removal of 3 items at 0 and then an insertion of 5 at 0. Elements are copied into the
     * adapter's own list, so later changes to the argument don't show.
     */
    public void updateItems(ArrayList<Filter> list) {
        removeItems();
        filtersList.addAll(list);
        notifyItemRangeInserted(0, list.size());
    }

    public void removeItems() {
        // The removal is announced while the old size is still known; clearing first would report
        // zero items removed.
        notifyItemRangeRemoved(0, filtersList.size());
        filtersList.clear();
    }

    public void setSelectedEmojiId(String id) {
        selectedEmojiId = id;
    }

    public interface OnTagSelectedListener {
        void onTagSelected(Filter filter);
    }

    public class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textView;

        public TagViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tag_item_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position, so the reported filter stays
            // right after inserts or removals.
            onTagSelectedListener.onTagSelected(filtersList.get(getAdapterPosition()));
        }
    }

    public class EmojiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView tagIcon;
        ImageView checkIcon;


        public EmojiViewHolder(View itemView) {
            super(itemView);
            tagIcon = (ImageView) itemView.findViewById(R.id.img_ai_thing);
            checkIcon = (ImageView) itemView.findViewById(R.id.item_checked_icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onTagSelectedListener.onTagSelected(filtersList.get(getAdapterPosition()));
        }
    }

    /**
     * Loads through the shared loader with emoji options; the listener sets the bitmap only when
     * it is non-null, and a failure only logs the URI.
     */
    private void loadThumb(Context context, final ImageView tagIcon, String uri) {
        ImageLoadingUtility.getLoaderInstance(context).displayImage(uri, tagIcon, ImageLoadingUtility.getEmojiOptions(context), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                Log.e("Load image failed", "uri:" + s);
            }

            @Override
            public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    tagIcon.setImageBitmap(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        Filter filter = filtersList.get(position);
        // Anything that is not an EmojiFilter is treated as a tag.
        if (filter instanceof EmojiFilter)
            return TYPE_EMOJI;
        else
            return TYPE_TAG;
    }
}
