/*
 * Shows one circular swatch per ThemeItem constant, filled with that theme's primary color, and
 * puts a check image on the swatch whose theme equals ThemeUtil.sThemeId. Each bound swatch
 * carries its ThemeItem as a view tag. A click reads the item back from the view, not from the
 * adapter position, and passes it to the registered listener only when it differs from the current
 * theme.
 */
package com.obrono.UI.Adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrono.UI.Dialog.ThemeItem;
import com.obrono.Utility.ThemeUtil;
import de.hdodenhof.circleimageview.CircleImageView;
import com.obrono.gcloudbackup.R;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ViewHolder> {

    /**
     * Items come straight from the enum, so list order and count follow the constants' declaration
     * order.
     */
    private ThemeItem[] mItems = ThemeItem.values();
    /**
     * The tag key reuses the image view's id resource, because keys passed to setTag(int, Object)
     * must be resource ids.
     */
    private int TAGS_ITEM = R.id.img_theme;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public ThemeAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_theme, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        ThemeItem mItem = mItems[position];
        // Stores the item on the view so that onClick can find it without knowing the position.
        viewHolder.imgTheme.setTag(TAGS_ITEM, mItem);
        int newColor = mContext.getResources().getColor(mItem.getPrimaryColor());
        viewHolder.imgTheme.setCircleBackgroundColor(newColor);
        // Only the current theme's swatch shows the check; setting GONE for the others also clears
        // a check left on a recycled holder.
        if (mItem.getTheme() == ThemeUtil.sThemeId) {
            viewHolder.mImgChecked.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mImgChecked.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.length;
    }


    public interface OnItemClickListener {
        void OnItemClickListener(ThemeItem mThemeItem);

        void onItemClick(ThemeItem mItem);
    }

    public class ViewHolder extends
            RecyclerView.ViewHolder implements View.OnClickListener {

        CircleImageView imgTheme;
        ImageView mImgChecked;

        ViewHolder(View itemView) {
            super(itemView);
            imgTheme = (CircleImageView) itemView.findViewById(R.id.img_theme);
            mImgChecked = (ImageView) itemView.findViewById(R.id.img_theme_checked);
            imgTheme.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_theme:
                    ThemeItem mItem = (ThemeItem) view.getTag(TAGS_ITEM);
                    // Tapping the active theme does nothing. setOnItemClickListener must be called
                    // before a different swatch is tapped, because the listener is called
                    // directly.
                    if (mItem.getTheme() != ThemeUtil.sThemeId) {
                        mOnItemClickListener.onItemClick(mItem);
                    }
                    break;
            }
        }
    }
}
