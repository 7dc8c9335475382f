package com.obrono.intelli.utility;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.obrono.intelli.entities.ActionModeCallBack;

/**
 * A contextual action mode with a menu, started on the host activity's action bar; its item
 * clicks and its end go to the callback that the screen sets.
 */
public class BaseActionMode implements ActionMode.Callback {

    private final AppCompatActivity mActivity;
    private final int mMenuRes;
    private ActionMode mActionMode;
    private ActionModeCallBack mCallBack;
    private String mTitle = "";

    public BaseActionMode(AppCompatActivity activity, int menuRes) {
        mActivity = activity;
        mMenuRes = menuRes;
    }

    public void setCallBack(ActionModeCallBack callBack) {
        mCallBack = callBack;
    }

    public void start() {
        if (mActionMode == null) {
            mActionMode = mActivity.startSupportActionMode(this);
        }
    }

    public void finish() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    public boolean isActionModeEnable() {
        return mActionMode != null;
    }

    public void setTitle(String title) {
        mTitle = title;
        if (mActionMode != null) {
            mActionMode.setTitle(title);
        }
    }

    public MenuItem findMenuItemById(int id) {
        return mActionMode == null ? null : mActionMode.getMenu().findItem(id);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(mMenuRes, menu);
        mode.setTitle(mTitle);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (mCallBack != null) {
            mCallBack.onActionItemClicked(mode, item);
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mActionMode = null;
        if (mCallBack != null) {
            mCallBack.onDestroyActionMode(mode);
        }
    }
}
