package com.obrono.UI.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import com.obrono.Entity.FileInfo;
import com.obrono.UI.CustomView.MyCloudActionMode;
import com.obrono.UI.CustomView.PathsFolderScrollView;
import com.obrono.UI.Fragment.MyCloudFrag;
import com.obrono.Utility.ListUtil;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.R;

/**
 * My Cloud: browses the backed-up devices, folders and files (MyCloudFrag) with a breadcrumb of
 * the opened folders, and restores or deletes the selected files from its two buttons.
 */
public class MyCloudActivity extends BaseActivity implements PathsFolderScrollView.OnPathClicked {

    private static final String TAG = "MY_CLOUD_TAG";

    /**
     * What MyCloudFrag reports while browsing: the counts of the shown level and the folder path.
     */
    public interface RestoreOrdinaryCallBack {
        void updateDevicesCount(int devicesCount);

        void updateFolderFilesCount(int foldersCount, int filesCount);

        void addPath(String path);

        void removeLatestPath();
    }

    public boolean isGrid;

    private MyCloudFrag mFragment;
    private PathsFolderScrollView mPathsView;
    private View mProgressLoading;
    private TextView mCountText;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyCloudActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cloud);
        setUpToolbar();
        setBackForToolbar();
        setToolbarTitle(R.string.my_cloud_title);

        mProgressLoading = findViewById(R.id.mcloud_progress_loading);
        mCountText = (TextView) findViewById(R.id.mcloud_tv_count);
        mPathsView = PathsFolderScrollView.newInstance(this).setOnPathClicked(this).build();

        mFragment = new MyCloudFrag();
        mFragment.mRestoreOrdinaryCallBack = new RestoreOrdinaryCallBack() {
            @Override
            public void updateDevicesCount(int devicesCount) {
                mCountText.setText(getResources().getQuantityString(R.plurals.my_cloud_devices_count, devicesCount, devicesCount));
            }

            @Override
            public void updateFolderFilesCount(int foldersCount, int filesCount) {
                mCountText.setText(getString(R.string.my_cloud_folders_files_count, foldersCount, filesCount));
            }

            @Override
            public void addPath(String path) {
                mPathsView.add(path);
            }

            @Override
            public void removeLatestPath() {
                mPathsView.removeLatestPath();
            }
        };
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout_id, mFragment, TAG).commitAllowingStateLoss();
    }

    /**
     * The breadcrumb's first entry is the device, the level above the device list (level 0).
     */
    @Override
    public void onPathClicked(int position) {
        mFragment.moveToLevel(position + 1);
    }

    /**
     * The restore and delete buttons act on the files selected in the action mode, as its
     * CUSTOM_TO_RESTORE and CUSTOM_TO_DELETE items.
     */
    public void OnClick(View view) {
        MyCloudActionMode actionMode = mFragment.mMyCloudActionMode;
        ArrayList<FileInfo> files = ListUtil.getList(actionMode.getmFiles());
        if (ListUtil.isEmpty(files)) {
            mFragment.onNoItemSelected();
            return;
        }
        switch (view.getId()) {
            case R.id.mcloud_btn_restore:
                // Taps are ignored until the restore is confirmed or cancelled.
                view.setEnabled(false);
                actionMode.onActionItemClicked(MyCloudActionMode.CUSTOM_TO_RESTORE, files, files.get(0).isAppFile(), null);
                break;
            case R.id.mcloud_btn_delete:
                actionMode.onActionItemClicked(MyCloudActionMode.CUSTOM_TO_DELETE, files, files.get(0).isAppFile(), null);
                break;
        }
    }

    public void showProgressLoading() {
        mProgressLoading.setVisibility(View.VISIBLE);
    }

    public void hideProgressLoading() {
        mProgressLoading.setVisibility(View.GONE);
    }

    /**
     * The restore and delete buttons are in MyCloudFrag's view.
     */
    public boolean getRestorDeleteVisibility() {
        return findViewById(R.id.mcloud_ly_restore_delete).getVisibility() == View.VISIBLE;
    }

    public void setRestorDeleteVisibility(boolean visible) {
        findViewById(R.id.mcloud_ly_restore_delete).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Called once a restore is confirmed, cancelled or has nothing selected: the restore button
     * takes taps again.
     */
    public void enableRestoreBtn() {
        findViewById(R.id.mcloud_btn_restore).setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        mFragment.onBackPressed();
    }
}
