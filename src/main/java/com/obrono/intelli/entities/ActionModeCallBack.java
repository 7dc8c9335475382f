package com.obrono.intelli.entities;

import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

/**
 * Receives the clicks of an action mode's items and its end.
 */
public abstract class ActionModeCallBack {

    public abstract void onActionItemClicked(ActionMode mode, MenuItem item);

    public void onDestroyActionMode(ActionMode mode) {
    }
}
