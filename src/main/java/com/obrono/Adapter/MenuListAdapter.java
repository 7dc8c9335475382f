/*
 * Draws the dashboard's side menu, where each row shows a string-resource title and an image
 * resource taken from two parallel lists at the same position. The image list therefore needs at
 * least as many entries as the title list. Two special titles, reseller and business, get a bold
 * first line, a smaller remainder and their own background color. On tablets, the row whose
 * position equals the shared clicked-item counter gets a colored strip. Layout rules are mirrored
 * for Arabic and Hebrew.
 */
package com.obrono.Adapter;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrono.Entity.ApplicationImages;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.DashboardContainerActivity;
import com.obrono.gcloudbackup.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class MenuListAdapter extends BaseAdapter {

    private DashboardContainerActivity mContext;
    private LayoutInflater inflater;

    private ArrayList<Integer> listTitles;
    /**
     * Parallel to listTitles, so entry n is the image for title n.
     */
    private ArrayList<Integer> listResId;
    /**
     * Read on every bind, so after changing it the caller must refresh the list for the highlight
     * to move.
     */
    private AtomicInteger clickedItem;

    public MenuListAdapter(DashboardContainerActivity context, ArrayList<Integer> listTitles, ArrayList<Integer> listResId, AtomicInteger clickedItem) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);

        this.listTitles = listTitles;
        this.listResId = listResId;
        this.clickedItem = clickedItem;
    }

    @Override
    public int getCount() {
        return listTitles.size();
    }

    @Override
    public Integer getItem(int position) {
        return listTitles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.menu_list_row, parent, false); // get you row
            holder = new ViewHolder();

            holder.vSeperatorLine = (View) view.findViewById(R.id.vSeperatorLine);
            holder.txtItemName = (TextView) view.findViewById(R.id.txtItemName);
            holder.ivImage = (ImageView) view.findViewById(R.id.ivImage);
            holder.vColorPadding = (View) view.findViewById(R.id.vColorPadding);

            // Text size is applied once when the row is inflated, not again on reuse.
            mContext.oUtility.handleTextSize(mContext, 16, holder.txtItemName); // Handle Text Size
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        // Titles are compared as resolved strings rather than resource IDs. Both special titles
        // must contain a newline: the text before the first newline is made bold and the rest,
        // newline included, is scaled to 0.75, since indexOf would otherwise give -1 as a span
        // bound.
        if(mContext.getString(listTitles.get(position)).equals(mContext.getString(R.string.ZoolzResellerSlider_Title))){
            String title =  mContext.getString(listTitles.get(position));

            SpannableString spanTitle = new SpannableString(title);
            spanTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, title.indexOf("\n"), 0);
            spanTitle.setSpan(new RelativeSizeSpan(0.75f), title.indexOf("\n"), title.length(), 0);
            holder.txtItemName.setText(spanTitle);
            holder.txtItemName.setTextColor(mContext.getResources().getColor(R.color.textview_color_secondary));

            // Every branch sets both the text color and the background, so a recycled row does not
            // keep another branch's colors.
            view.setBackgroundColor(mContext.getResources().getColor(R.color.slider_reseller_color));
        }else if(mContext.getString(listTitles.get(position)).equals(mContext.getString(R.string.ZoolzBuisinessSlider_Title))){
            String title =  mContext.getString(listTitles.get(position));
            SpannableString spanTitle = new SpannableString(title);
            spanTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, title.indexOf("\n"), 0);
            spanTitle.setSpan(new RelativeSizeSpan(0.75f), title.indexOf("\n"), title.length(), 0);
            holder.txtItemName.setText(spanTitle);
            holder.txtItemName.setTextColor(mContext.getResources().getColor(R.color.textview_color_secondary));

            view.setBackgroundColor(mContext.getResources().getColor(R.color.slider_Business_color));
        }else {
            holder.txtItemName.setText(mContext.getString(listTitles.get(position)));
            holder.txtItemName.setTextColor(mContext.getResources().getColor(R.color.textview_color_primary));

            view.setBackgroundColor(mContext.getResources().getColor(R.color.background_primary_color));
        }

        ApplicationImages.setImageBitmap(holder.ivImage, listResId.get(position), mContext);

        // Highlight the clicked item on tablets
		if (mContext.bIsTablet && clickedItem.get() == position)
			holder.vColorPadding.setBackgroundResource(R.color.tablet_tabs_colored_padding);
		else
			holder.vColorPadding.setBackgroundResource(R.color.Transparent);
			
        // Only the first row shows its separator line.
        if (position == 0)
            holder.vSeperatorLine.setVisibility(View.VISIBLE);
        else
            holder.vSeperatorLine.setVisibility(View.GONE);

        RelativeLayout.LayoutParams txtparams = (RelativeLayout.LayoutParams) holder.txtItemName.getLayoutParams();
        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) holder.ivImage.getLayoutParams();

        // addRule changes the row's existing params. For left-to-right languages, the text sits
        // right of the image and the image right of the color strip. For Arabic and Hebrew, the
        // text sits left of the image and the image is aligned to the parent's right edge.
        if (!GSUtilities.isArabicOrHebrewLanguage()) {
            txtparams.addRule(RelativeLayout.RIGHT_OF, R.id.ivImage);
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imgParams.addRule(RelativeLayout.RIGHT_OF, R.id.vColorPadding);
        } else {
            txtparams.addRule(RelativeLayout.LEFT_OF, R.id.ivImage);
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        holder.txtItemName.setLayoutParams(txtparams);
        holder.ivImage.setLayoutParams(imgParams);

        // The title resource ID is stored on the row under extra_text, so code holding only the
        // row view can tell which item it is.
        view.setTag(R.id.extra_text, getItem(position));

        return view;
    }

    /**
     * True only for the final position; for example, with 5 titles isLast(4) is true.
     */
    public boolean isLast(int pos) {
        return pos + 1 == getCount();
    }

    private class ViewHolder {
        TextView txtItemName;
        ImageView ivImage;
        View vSeperatorLine, vColorPadding;
    }
}
