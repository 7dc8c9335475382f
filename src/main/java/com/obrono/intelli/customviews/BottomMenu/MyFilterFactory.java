package com.obrono.intelli.customviews.BottomMenu;

import android.content.Context;
import android.view.ViewGroup;

import com.thair.customviews.bottommenufilters.FilterFactory;
import com.thair.customviews.bottommenufilters.FilterViewHolder;

/**
 * Makes the row of each kind of filter of the discover bottom menu, by the kind's view type:
 * main 0, faces 1, emojis 2, media types 3, machine groups 4, machines 5.
 */
public class MyFilterFactory implements FilterFactory {

    @Override
    public FilterViewHolder onCreateFilterViewHolder(Context context, ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return FacesFilter.onCreateFilterViewHolder(context, parent);
            case 2:
                return EmojiFilter.onCreateFilterViewHolder(context, parent);
            case 3:
                return MediaTypeFilter.onCreateFilterViewHolder(context, parent);
            case 4:
                return MachineGroupFilter.onCreateFilterViewHolder(context, parent);
            case 5:
                return MachineFilter.onCreateFilterViewHolder(context, parent);
            default:
                return MainFilter.onCreateFilterViewHolder(context, parent);
        }
    }
}
