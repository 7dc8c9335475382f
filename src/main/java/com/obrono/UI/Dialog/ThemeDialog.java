package com.obrono.UI.Dialog;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrono.UI.Adapter.ThemeAdapter;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.R;
import com.rey.material.app.DialogFragment;

/**
 * Shows the theme choices as a vertical list.
 */
public class ThemeDialog extends DialogFragment {

    private RecyclerView mRecyclerView;
    private BaseActivity mContext;

    public ThemeDialog() {
    }

    public ThemeDialog(BaseActivity oContext) {
        mContext = oContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_theme, container, false);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_theme);
        // The layout manager and the adapter use the activity passed to the constructor, or the
        // hosting activity when the fragment was recreated, not the fragment's own context.
        if (mContext == null) {
            mContext = (BaseActivity) getActivity();
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        ThemeAdapter themeListAdapter = new ThemeAdapter(mContext);
        mRecyclerView.setAdapter(themeListAdapter);
        return v;
    }
}
