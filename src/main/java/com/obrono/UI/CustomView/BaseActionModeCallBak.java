package com.obrono.UI.CustomView;

import android.view.MenuItem;

import com.obrono.Entity.FileInfo;

import java.util.HashMap;

/**
 * What a selection action mode (BaseActionMode) reports to its screen: the selection changing,
 * clearing or being empty, and the mode ending.
 */
public interface BaseActionModeCallBak {

    void onActionModeClear(MenuItem item);

    void onNoItemSelected();

    void onItemAddedActionMode(HashMap<String, FileInfo> files);

    void onItemAddedActionMode(FileInfo file, HashMap<String, FileInfo> filesMap);

    void onActionModeFinished();
}
