/*
 * Shows a list of header rows and content rows built from G9DiscoverObject items. Header rows show
 * their text, while each content row hosts a nested three-column grid backed by one shared
 * DiscoverCalenderGridAdapter, so binding a content row feeds its item into that grid instead of
 * drawing it. refreshData swaps in a new list and rebinds everything.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverHeaderObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class CalenderDiscoverAdapter extends RecyclerView.Adapter {


    private Context mContext;
    private ArrayList<? extends G9DiscoverObject> mFileList = new ArrayList<G9DiscoverObject>();

    private final int HEADER_TYPE = 1;
    private final int CONTENT_TYPE = 2;

    private DiscoverCalenderGridAdapter discoverCalenderGridAdapter ;

    /**
     * Tracks by reference which items were already passed to the grid adapter, so two distinct but
     * equal objects are both added. refreshData leaves this set and the grid adapter as they are.
     */
    private final Set<G9DiscoverObject> addedToGrid =
            Collections.newSetFromMap(new IdentityHashMap<G9DiscoverObject, Boolean>());


    public CalenderDiscoverAdapter(Context mContext) {

        this.mContext = mContext;

        discoverCalenderGridAdapter = new DiscoverCalenderGridAdapter(mContext);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == HEADER_TYPE) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.discover_item_header, parent, false);
            return new HeaderViewHolder(v);
        } else {

            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.discover_content_list, parent, false);
            return new ContentViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof  HeaderViewHolder){
            ((HeaderViewHolder) holder).discover_item_header.setText(((G9DiscoverHeaderObject)mFileList.get(position)).getHeaderText());
        } else {
          // Content is not shown in this holder. The item is fed to the shared grid adapter, and
          // each item is added only once, however often its row is bound.
          G9DiscoverObject item = mFileList.get(position);
          if (addedToGrid.add(item))
              discoverCalenderGridAdapter.addData(item);
        }
    }


    @Override
    public int getItemViewType(int position) {

        // Any G9DiscoverHeaderObject is a header and everything else is content, which is why
        // onBindViewHolder can cast header positions.
        if (mFileList.get(position) instanceof G9DiscoverHeaderObject)
            return HEADER_TYPE;
        return CONTENT_TYPE;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView discover_item_header;


        HeaderViewHolder(View holder) {
            super(holder);
            discover_item_header = (TextView) holder.findViewById(R.id.discover_item_header);

        }
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {
        RecyclerView dicoverContentList ;
        ContentViewHolder(View holder) {
            super(holder);
            dicoverContentList = (RecyclerView) holder.findViewById(R.id.discoverContentRV) ;
            // Every content holder attaches the same adapter instance, so each content row's grid
            // shows all items added so far.
            dicoverContentList.setLayoutManager(new GridLayoutManager(mContext, 3));
            dicoverContentList.setAdapter(discoverCalenderGridAdapter);
        }
    }



    @Override
    public int getItemCount() {
        return mFileList.size();
    }


    public void refreshData(ArrayList<? extends G9DiscoverObject> fileObjectList){
        // The caller's list is kept by reference.
        mFileList = fileObjectList;
        notifyDataSetChanged();

    }


}
