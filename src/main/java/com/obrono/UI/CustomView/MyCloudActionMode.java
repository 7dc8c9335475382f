/*
 * Runs a contextual action mode over a list of cloud files, picking one of three menu layouts and
 * turning item clicks into calls on a RestoreActionModeCallBack. Callers create it with
 * newInstance, register the callback with setCallBack, then call start. The same callback object
 * is kept here and also handed to BaseActionMode, so both share one listener.
 */
package com.obrono.UI.CustomView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import android.view.MenuItem;

import com.obrono.Entity.FileInfo;
import com.obrono.gcloudbackup.R;

import java.util.ArrayList;

public class MyCloudActionMode extends BaseActionMode implements ActionMode.Callback {

    /**
     * Neither CUSTOM_ value is a menu resource id. onActionItemClicked handles them exactly like
     * action_delete and action_restore, so either can be passed in without a menu click.
     */
    public static final int CUSTOM_TO_DELETE = 2891;
    public static final int CUSTOM_TO_RESTORE = 562169;
    private boolean isAppData = false;
    private RestoreActionModeCallBack mCallBack;

    private MyCloudActionMode(AppCompatActivity activity) {
        super(activity);
    }

    public interface RestoreActionModeCallBack extends BaseActionModeCallBak {
        void onRefreshActionMode();

        void onActionModeRestore(ArrayList<FileInfo> mFilesToDisplay, boolean isAppData);

        void onActionModeDelete(ArrayList<FileInfo> sFileInfoList);

        void onActionModeFinish(MenuItem mLiSelectAllMenu);
    }

    public static MyCloudActionMode newInstance(AppCompatActivity activity) {
        return new MyCloudActionMode(activity);
    }

    /**
     * resMenu is chosen before super.start() runs. isAppData takes priority over
     * isExportedFilesPath, so start(true, true) still gets the menu with refresh.
     */
    public void start(boolean isAppData, boolean isExportedFilesPath) {
        if (isAppData) resMenu = R.menu.my_cloud_action_mode_with_refresh;
        else if (isExportedFilesPath) resMenu = R.menu.my_cloud_action_mode_exported;
        else resMenu = R.menu.my_cloud_action_mode;
        super.start();
    }

    /**
     * The typed callback is kept in this class for onActionItemClicked and is also passed to the
     * base class. It has to be set before any item click, because every branch calls mCallBack
     * without a null check.
     */
    public MyCloudActionMode setCallBack(RestoreActionModeCallBack callBack) {
        mCallBack = callBack;
        super.setCallBack(mCallBack);
        return this;
    }

    @Override
    public void onActionItemClicked(int id, ArrayList<FileInfo> list, boolean isSelectedAll, MenuItem mLiSelectAllMenu) {
        // Ids that match no case do nothing. Both restore branches pass isSelectedAll as the
        // second argument.
        switch (id) {
            case R.id.action_delete:
                mCallBack.onActionModeDelete(list);
                break;
            case R.id.action_restore:
                mCallBack.onActionModeRestore(list, isSelectedAll);
                break;
            case R.id.action_selectAll:
                mCallBack.onActionModeFinish(mLiSelectAllMenu);
                break;
            case R.id.action_refresh:
                mCallBack.onRefreshActionMode();
                break;
            case CUSTOM_TO_RESTORE:
                mCallBack.onActionModeRestore(list, isSelectedAll);
                break;
            case CUSTOM_TO_DELETE:
                mCallBack.onActionModeDelete(list);
                break;
        }
    }

    @Override
    public void updateValues() {
        super.updateValues();
    }


}
