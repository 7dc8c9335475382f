/*
 * Shows one fixed row per constant of Enumeration.AItypes, each row inflated from its own layout,
 * and reports taps on a row's overlay view to a RecyclerViewClickListener. The row list is set
 * once in the constructor, and a row's view type is its constant's ordinal, so onCreateViewHolder
 * maps the type back through the same values() array to pick the holder. Binding does nothing, so
 * rows show only what their layouts hold.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.entities.RecyclerViewClickListener;
import com.obrono.intelli.enumerations.Enumeration;

public class AIAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context mContext;

    private Enumeration.AItypes[] data;
    private final RecyclerViewClickListener mListener;

    public AIAdapter(Context mContext, final RecyclerViewClickListener itemListener) {
        this.mContext = mContext;
        mListener = itemListener;
        data = Enumeration.AItypes.values();

    }

    @Override
    public int getItemCount() {
        return data.length;
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal lets onCreateViewHolder recover the constant with values()[viewType].
        return data[position].ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (Enumeration.AItypes.values()[viewType]) {
            case Tags:
                return new AITagsViewHolder((ViewGroup) inflater.inflate(R.layout.item_ai_tags, parent, false));
            case Faces:
                return new AIFacesViewHolder((ViewGroup) inflater.inflate(R.layout.item_ai_faces, parent, false));
            default:
                // Constants other than Tags and Faces get no holder here.
                return null;
        }
    }

    public Enumeration.AItypes getItem(int position) {
        return data[position];
    }


    @Override
    public void onClick(View v) {
        // The overlay's tag is the holder's root view, so the listener gets the whole row rather
        // than the tapped overlay.
        mListener.onItemClicked((View) v.getTag());
    }

    class AITagsViewHolder extends RecyclerView.ViewHolder {

        public View ai_tags_overlay;

        AITagsViewHolder(View holder) {
            super(holder);
            ai_tags_overlay = holder.findViewById(R.id.ai_tags_overlay);
            ai_tags_overlay.setTag(holder);
            ai_tags_overlay.setOnClickListener(AIAdapter.this);
        }
    }

    public class AIFacesViewHolder extends RecyclerView.ViewHolder {

        public View ai_faces_overlay;

        AIFacesViewHolder(View holder) {
            super(holder);
            ai_faces_overlay = holder.findViewById(R.id.ai_faces_overlay);
            ai_faces_overlay.setTag(holder);
            ai_faces_overlay.setOnClickListener(AIAdapter.this);
        }
    }
}
