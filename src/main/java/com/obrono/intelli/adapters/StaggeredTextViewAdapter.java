/*
 * Builds one TextView per tag key of an AiTags object, with text sized by the tag's weight
 * relative to the highest tag weight and a random color. The keys are copied into tagsList once,
 * in the constructor, and positions index that list. Each text's click passes the key's SmartTag
 * and position to the TagClickListener set through setOnTagClickListner.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.entities.ai.AiTags;
import com.obrono.intelli.entities.ai.SmartTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StaggeredTextViewAdapter extends BaseAdapter {
    private Context mContext;
    private AiTags mData;
    private List<String> tagsList;
    private int minTextSize = 18;
    /**
     * halfTagsWeight uses integer division, so a max weight of 101 gives 50.
     */
    private int maxTextSize = 45, maxTagWeight = 0, halfTagsWeight = 0;
    // Consider individual tag weights to adjust
    private int minTagWeightToAdjust = 30;
    /**
     * Stays null until setOnTagClickListner is called; a tag click before then throws.
     */
    private TagClickListener tagClickListener;
    public StaggeredTextViewAdapter(Context context, AiTags data) {
        mContext = context;
        mData = data;
        maxTagWeight = data.getAiTagsMaxWeight();
        halfTagsWeight = maxTagWeight / 2;
        // A null tag map leaves the list empty, so getCount returns 0.
        if (data.getTags() != null) {
            tagsList = new ArrayList<>(data.getTags().keySet());
        } else {
            tagsList = new ArrayList<>();
        }

    }

    @Override
    public int getCount() {

        return tagsList.size();
    }

    @Override
    public String getItem(int position) {

        return tagsList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // convertView is ignored and a new row is inflated on every call, so each redraw also
        // picks a new random color.
        convertView = inflater.inflate(R.layout.row_ai_grid_item, null);
        TextView tagText = (TextView) convertView.findViewById(R.id.txtWord);
        tagText.setSingleLine();
        tagText.setHorizontallyScrolling(false);
        tagText.setPadding(5, 10, 5, 10);
        try {
            tagText.setText(getItem(position));
            // The weight is looked up by key. A missing entry makes getTagWeight throw, and the
            // catch below then returns the row with its text but default size and color.
            int effView = mData.getTags().get(tagsList.get(position)).getTagWeight();
            // Weights from minTagWeightToAdjust up to half the max are raised to that half, so
            // mid-weight tags are not drawn near the minimum size.
            if (effView >= minTagWeightToAdjust && effView <= halfTagsWeight) {
                effView = halfTagsWeight;
            }
            // Example with max weight 100: weight 40 is raised to 50, giving 18 + 50*27/100 = 31;
            // weight 20 gives 18 + 540/100 = 23. With a max weight of 0 the row keeps its text at
            // the default size.
            if (maxTagWeight != 0)
                tagText.setTextSize(minTextSize + (effView * (maxTextSize - minTextSize) / maxTagWeight));
            // Create random color every time 
            Random rnd = new Random();
            // Each channel falls in 0 to 249 with full alpha.
            tagText.setTextColor(Color.argb(255, rnd.nextInt(250), rnd.nextInt(250),
                    rnd.nextInt(250)));

            tagText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking without a registered listener fails loudly instead of being
                    // ignored.
                    if (tagClickListener == null) throw
                            new NullPointerException("Tag click listener null , Don't forget to set the listener in your activity/ftagment");
                    // The SmartTag is looked up again at click time, so it reflects the map's
                    // current value for that key.
                    tagClickListener.onTagClick(tagText,
                            mData.getTags().get(getItem(position)), position);
                }
            });
        }catch (Exception e){
            // Any failure while filling the row is only printed; the partly set up view is still
            // returned.
            e.printStackTrace();
        }
        return convertView;
    }

    public void setOnTagClickListner(TagClickListener clickListener) {
        tagClickListener = clickListener;
    }

    public interface TagClickListener{
        void onTagClick(View view, SmartTag smartTag, int position);
    }
}
