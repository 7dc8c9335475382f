/*
 * Runs a contextual action bar for choosing files. Callers toggle FileInfo entries into a map
 * keyed by base64 path. Each change retitles the bar with the selection count and notifies the
 * BaseActionModeCallBak. Menu taps, startRestore and startDelete hand the selected list to the
 * subclass's abstract onActionItemClicked. Adding a file also sets flags in mPermissionMap for the
 * permissions its kind of data needs. setResMenu and setCallBack must be called first, and start
 * must run before files are toggled, because the update methods use the mode and the callback
 * directly.
 */
package com.obrono.UI.CustomView;

import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.obrono.Entity.FileInfo;
import com.obrono.UI.Util.UiUtil;
import com.obrono.Utility.ListUtil;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.Utility.UserExtensionsUtil;
import com.rey.material.R;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseActionMode implements ActionMode.Callback {

    protected AppCompatActivity mActivity;
    /**
     * Selected files keyed by getFilePathBase64, so a path can be selected only once. The
     * constructor creates the map empty through reset and clearFiles.
     */
    protected HashMap<String, FileInfo> mFiles;
    protected int resMenu;
    /**
     * Permissions needed by the selection. Storage starts true and the rest start false.
     * checkfileTypeForPermission only ever sets entries to true, so removing files or clearing the
     * selection never lowers a flag.
     */
    public HashMap<PermissionsUtil.GPermissions, Boolean> mPermissionMap;

    private ActionMode mActionMode;
    private BaseActionModeCallBak mCallBack;
    /**
     * Guards start and finish so that each runs its work once per session; reset clears it.
     */
    private boolean mIsStart;
    private boolean mIsSelectionModeEnabled;

    public BaseActionMode(AppCompatActivity mActivity) {
        this.mActivity = mActivity;
        reset();

        mPermissionMap = new HashMap<>();
        mPermissionMap.put(PermissionsUtil.GPermissions.STORAGE_PERMISSION, true);
        mPermissionMap.put(PermissionsUtil.GPermissions.CONTACTS_PERMISSION, false);
        mPermissionMap.put(PermissionsUtil.GPermissions.CALL_LOG_PERMISSION, false);
        mPermissionMap.put(PermissionsUtil.GPermissions.CALENDAR_PERMISSION, false);
        mPermissionMap.put(PermissionsUtil.GPermissions.GET_ACCOUNTS, false);
        mPermissionMap.put(PermissionsUtil.GPermissions.SMS_PERMISSION, false);
    }

    public BaseActionMode setResMenu(int resMenu) {
        this.resMenu = resMenu;
        return this;
    }

    public abstract void onActionItemClicked(int resInt, ArrayList<FileInfo> fileInfos, boolean isApp, MenuItem item);

    public HashMap<String, FileInfo> getmFiles() {
        return mFiles;
    }

    /**
     * Returns true at the first selected file whose path begins with the character "2", and false
     * for an empty selection.
     */
    public boolean hasExternalfiles() {
        for (FileInfo fileInfo : mFiles.values()) {
            if (fileInfo.getFilePath().startsWith("2")) {
                return true;
            }
        }
        return false;
    }

    public BaseActionMode setCallBack(BaseActionModeCallBak mCallBack) {
        this.mCallBack = mCallBack;
        return this;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mActivity.getMenuInflater().inflate(resMenu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        int resInt = item.getItemId();
        // The clear item ends the mode. Any other item copies the selection into a list. An empty
        // list goes to onActionModeClear; otherwise isApp is taken from the first entry only, so a
        // mixed selection is handled as the first file's kind. Returning true marks the tap as
        // handled.
        if (resInt == com.obrono.gcloudbackup.R.id.menu_item_clear) {
            finish();
        } else {
            ArrayList<FileInfo> fileInfos = ListUtil.getList(mFiles);
            if (ListUtil.isEmpty(fileInfos)) {
                mCallBack.onActionModeClear(item);
            } else if (fileInfos.get(0).isAppFile()) {
                onActionItemClicked(resInt, fileInfos, true, item);
            } else {
                onActionItemClicked(resInt, fileInfos, false, item);
            }
        }
        return true;
    }

    /**
     * Dispatches like a menu tap but with the restore id and a null MenuItem, so subclasses must
     * accept a null item. An empty selection reports onNoItemSelected instead.
     */
    public void startRestore() {
        ArrayList<FileInfo> fileInfos = ListUtil.getList(mFiles);
        if (ListUtil.isEmpty(fileInfos)) {
            mCallBack.onNoItemSelected();
        } else if (fileInfos.get(0).isAppFile()) {
            onActionItemClicked(com.obrono.gcloudbackup.R.id.menu_item_restore, fileInfos, true, null);
        } else {
            onActionItemClicked(com.obrono.gcloudbackup.R.id.menu_item_restore, fileInfos, false, null);
        }
    }

    /**
     * Same dispatch as startRestore, using the delete menu id.
     */
    public void startDelete() {
        ArrayList<FileInfo> fileInfos = ListUtil.getList(mFiles);
        if (ListUtil.isEmpty(fileInfos)) {
            mCallBack.onNoItemSelected();
        } else if (fileInfos.get(0).isAppFile()) {
            onActionItemClicked(com.obrono.gcloudbackup.R.id.menu_item_delete, fileInfos, true, null);
        } else {
            onActionItemClicked(com.obrono.gcloudbackup.R.id.menu_item_delete, fileInfos, false, null);
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The reference is cleared first so that finish does not call finish on a mode the
        // framework is already destroying. If finish already ran, mIsStart is false and nothing
        // more happens.
        mActionMode = null;
        finish();
    }

    public boolean isSelectionModeEnable() {
        return mIsSelectionModeEnabled;
    }

    protected void start() {
        // A new mode is started only when none is active. A repeat call while started only reruns
        // the title recolor below.
        if (mActionMode == null || !mIsStart) {
            mIsStart = true;
            mIsSelectionModeEnabled = true;
            mActionMode = mActivity.startSupportActionMode(this);
        }

        // After 100 ms on the current thread's looper, looks up the action bar title and colors it
        // white; if the view is not found, nothing changes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TextView textViewTitle = ((TextView) mActivity.findViewById(R.id.action_bar_title));
                if (textViewTitle != null)
                    textViewTitle.setTextColor(UiUtil.getColor(mActivity, com.obrono.gcloudbackup.R.color.white));
            }
        }, 100);

    }

    /**
     * Called from the constructor and from finish; it leaves mPermissionMap untouched.
     */
    protected void reset() {
        mIsStart = false;
        mIsSelectionModeEnabled = false;
        clearFiles();
    }

    /**
     * Toggles one file: calling twice with the same path removes it again, leaving for example an
     * empty map and the title "0". Unlike addRemoveFile, the callback receives the changed file as
     * well as the map, even on removal.
     */
    public BaseActionMode addRemoveFileSAL(FileInfo fileInfo) {
        String base64 = fileInfo.getFilePathBase64();
        if (mFiles.containsKey(base64)) {
            mFiles.remove(base64);
        } else {
            mFiles.put(base64, fileInfo);
            checkfileTypeForPermission(fileInfo);
        }
        updateValues(fileInfo);
        return this;
    }

    /**
     * Method add and remove files
     */
    public BaseActionMode addRemoveFile(FileInfo fileInfo) {
        String base64 = fileInfo.getFilePathBase64();
        if (mFiles.containsKey(base64)) {
            mFiles.remove(base64);
        } else {
            mFiles.put(base64, fileInfo);
            checkfileTypeForPermission(fileInfo);
        }
        updateValues();
        return this;
    }

    /**
     * Bulk add. Skips app files that are not installed, entries with id 700, and entries whose
     * base64 path throws. Paths already selected are kept rather than toggled, so this only grows
     * the selection. The callback fires once per processed file; an empty list notifies once with
     * the whole map.
     */
    public BaseActionMode addRemoveFileSAL(ArrayList<FileInfo> fileInfo) {
        for (FileInfo mFileInfo : fileInfo) {
            if (mFileInfo.isAppFile() && !mFileInfo.isAppInstalled() ||
                    mFileInfo.getId() == 700) continue;
            String base64 = null;
            try {
                base64 = mFileInfo.getFilePathBase64();
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            if (!mFiles.containsKey(base64)) {
                mFiles.put(base64, mFileInfo);
            }
            checkfileTypeForPermission(mFileInfo);
            updateValues(mFileInfo);
        }
        try {
            if (fileInfo.isEmpty()) {
                updateValues();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Checks the file name against each kind of data in turn, either through UserExtensionsUtil or
     * by a case-insensitive match with that kind's settings label. The first match wins and sets
     * its flags to true; calendars also set GET_ACCOUNTS. A name matching no kind changes nothing.
     */
    private void checkfileTypeForPermission(FileInfo mFileInfo) {
        String value = mFileInfo.getFileName();
        if (UserExtensionsUtil.isBookmarks(mActivity, value) || value.equalsIgnoreCase(mActivity.getString(com.obrono.gcloudbackup.R.string.setting_Bookmarks))) {
            mPermissionMap.put(PermissionsUtil.GPermissions.STORAGE_PERMISSION, true);
        } else if (UserExtensionsUtil.isCalendars(mActivity, value) || value.equalsIgnoreCase(mActivity.getString(com.obrono.gcloudbackup.R.string.setting_Calendars))) {
            mPermissionMap.put(PermissionsUtil.GPermissions.CALENDAR_PERMISSION, true);
            mPermissionMap.put(PermissionsUtil.GPermissions.GET_ACCOUNTS, true);
        } else if (UserExtensionsUtil.isCalls(mActivity, value) || value.equalsIgnoreCase(mActivity.getString(com.obrono.gcloudbackup.R.string.setting_CallLog))) {
            mPermissionMap.put(PermissionsUtil.GPermissions.CALL_LOG_PERMISSION, true);
        } else if (UserExtensionsUtil.isContact(mActivity, value) || value.equalsIgnoreCase(mActivity.getString(com.obrono.gcloudbackup.R.string.setting_AddressBook))) {
            mPermissionMap.put(PermissionsUtil.GPermissions.CONTACTS_PERMISSION, true);
        } else if (UserExtensionsUtil.isDocument(mActivity, value) || value.equalsIgnoreCase(mActivity.getString(com.obrono.gcloudbackup.R.string.setting_Doc))) {
            mPermissionMap.put(PermissionsUtil.GPermissions.STORAGE_PERMISSION, true);
        } else if (UserExtensionsUtil.isSettings(mActivity, value) || value.equalsIgnoreCase(mActivity.getString(com.obrono.gcloudbackup.R.string.setting_Settings))) {
            mPermissionMap.put(PermissionsUtil.GPermissions.STORAGE_PERMISSION, true);
        } else if (UserExtensionsUtil.isSMS(mActivity, value) || value.equalsIgnoreCase(mActivity.getString(com.obrono.gcloudbackup.R.string.setting_SMS))) {
            mPermissionMap.put(PermissionsUtil.GPermissions.SMS_PERMISSION, true);
        } else if (UserExtensionsUtil.isMusic(mActivity, value) || value.equalsIgnoreCase(mActivity.getString(com.obrono.gcloudbackup.R.string.setting_Music))) {
            mPermissionMap.put(PermissionsUtil.GPermissions.STORAGE_PERMISSION, true);
        } else if (UserExtensionsUtil.isPhoto(mActivity, value) || value.equalsIgnoreCase(mActivity.getString(com.obrono.gcloudbackup.R.string.setting_Photo))) {
            mPermissionMap.put(PermissionsUtil.GPermissions.STORAGE_PERMISSION, true);
        } else if (UserExtensionsUtil.isVideo(mActivity, value) || value.equalsIgnoreCase(mActivity.getString(com.obrono.gcloudbackup.R.string.setting_Movie))) {
            mPermissionMap.put(PermissionsUtil.GPermissions.STORAGE_PERMISSION, true);
        }
    }

    /**
     * Sets the title to the count, for example "3" for three files, then passes the whole map to
     * the callback. It needs a started mode because mActionMode is used directly.
     */
    protected void updateValues() {
        int size = mFiles.size();

        if (size < 0) {
            mActivity.finish();
        } else {
            mActionMode.setTitle(String.valueOf(size));
            mCallBack.onItemAddedActionMode(mFiles);
        }
    }

    protected void updateValues(FileInfo fileInfo) {
        int size = mFiles.size();

        if (size < 0) {
            mActivity.finish();
        } else {
            mActionMode.setTitle(String.valueOf(size));
            mCallBack.onItemAddedActionMode(fileInfo, mFiles);
        }
    }

    /**
     * Creates the map on the first call and clears it in place afterwards, so a map returned
     * earlier by getmFiles stays the live selection.
     */
    public void clearFiles() {
        if (mFiles == null) {
            mFiles = new HashMap<>();
        } else {
            mFiles.clear();
        }
    }

    public void onFinish() {
        mCallBack.onActionModeFinished();
    }

    /**
     * reset runs before mActionMode.finish. The nested onDestroyActionMode therefore sees mIsStart
     * false and does nothing, which keeps onFinish to one call.
     */
    public void finish() {
        if (mIsStart) {
            reset();
            if (mActionMode != null) {
                mActionMode.finish();
                mActionMode = null;
            }
            onFinish();
        }
    }

    public boolean isStarted() {
        return mIsStart;
    }
}
