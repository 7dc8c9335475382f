package com.obrono.timeline;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * The actions list of the contact and message dialogs. Without a SIM card the first two actions
 * (call and send a message) are shown disabled and cannot be picked.
 */
public class ActionsAdapter extends ArrayAdapter<String> {

    private static final int PHONE_ACTIONS = 2;
    private final boolean mNoSimCard;

    public ActionsAdapter(Context context, int resource, int textViewResourceId, String[] objects, boolean noSimCard) {
        super(context, resource, textViewResourceId, objects);
        mNoSimCard = noSimCard;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return !mNoSimCard;
    }

    @Override
    public boolean isEnabled(int position) {
        return !mNoSimCard || position >= PHONE_ACTIONS;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setEnabled(isEnabled(position));
        view.setAlpha(isEnabled(position) ? 1f : 0.4f);
        return view;
    }
}
