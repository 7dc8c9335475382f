/*
 * Shows the discover listing for one search tag or free-text query. onCreate takes the query
 * either from a serialized SmartTag under "TagSearched" or from a string under "SearchQuery".
 * addFiltersToRequest then hands that query and its source flag to the listing manager for each
 * request. Requests stop with a toast when there is no connection. A reload happens when the
 * shared views listener asks for the tab to update. Deletions are reported back to that listener
 * with their file paths.
 */
package com.obrono.intelli.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.entities.BackupStatus;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.ai.SmartTag;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.thair.customviews.bottommenufilters.Filter;

import java.util.ArrayList;
import java.util.List;

public class AIBrowseFragment extends BaseDiscoverFragment {

    private String tag;
    private SmartTag smartTag;
    /**
     * True only when the query came from the plain "SearchQuery" argument; it goes to the listing
     * manager together with tag.
     */
    private boolean isFromTagSuggested = false;


    /**
     * Set to true when the tab reloads or a deletion empties the gallery, and to false when items
     * remain after a deletion.
     */
    public boolean shouldRefreshTags = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // "TagSearched" wins when both keys are present, and only the first text of the
            // SmartTag is used as the query.
            if (bundle.containsKey("TagSearched")) {
                smartTag = (SmartTag) bundle.getSerializable("TagSearched");
                tag = smartTag.getTagText()[0];
            }else if (bundle.containsKey("SearchQuery")) {
                tag = bundle.getString("SearchQuery");
                isFromTagSuggested = true;
            }
        }
    }

    /**
     * Swaps the query and reloads at once with the current filter; isFromTagSuggested keeps its
     * earlier value.
     */
    public void updateArguments(String searchQuery){
        tag = searchQuery;
        requestDiscoverData(true, false, this.mDiscoverListingManager.getCurrentFilter());
    }

    @Override
    protected List<Filter> initFilters() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running OnUpdateView on every resume lets a pending tab update, flagged while the
        // fragment was away, take effect on return.
        OnUpdateView();
    }

    @Override
    protected void handleBackPressed() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void OnUpdateView() {
        super.OnUpdateView();

        // After the reload, false goes back to the listener, pairing with the true sent from
        // notifyFilesDeleted.
        if (viewsListener.shouldUpdateTab()) {
            shouldRefreshTags = true;
            requestDiscoverData(true, false, this.mDiscoverListingManager.getCurrentFilter());
            viewsListener.updateFilesAfterDelete(false);

        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void OnViewRemoved() {
        super.OnViewRemoved();
    }

    @Override
    protected void addFiltersToRequest() {

        mDiscoverListingManager.setSearchTags(tag,isFromTagSuggested);
    }

    @Override
    protected void requestDiscoverData(boolean showLoadingView, boolean isLoadingMoreItems, Enumeration.FileTypeFlags fileTypeFlags) {

        // Offline check comes before the base request, so no loading view appears and nothing is
        // sent.
        if (!AppUtil.isInternetConnectionsAvailble(mContext
        )) {
            showToast(getString(R.string.connection_NoInternetConnection));
            return;
        }
        super.requestDiscoverData(showLoadingView, isLoadingMoreItems, fileTypeFlags
        );
    }

    @Override
    protected View getAdditionalHeaderContentView() {
        return null;
    }

    @Override
    public void onPlayVedioLocally(String path, G9DiscoverObject discoverObject) {

    }

    @Override
    public void onPlayVedioStreaming(G9DiscoverObject discoverObject) {

    }

    ///////////////////////////////////////////////////////////////////////////
    // Menu
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onBackPressed() {

        // The listing manager gets the first chance to consume back.
        if (mDiscoverListingManager.handleBackPress())
            return true;

        return super.onBackPressed();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        menuInflater.inflate(R.menu.ai_browse_action_menu, menu);
        menu.findItem(R.id.action_daily_gift);
        menu.findItem(R.id.action_dynamic_gift);

        // The Cast route button is added only when the enable_ChromeCast resource is true.
        if (getResources().getBoolean(R.bool.enable_ChromeCast))
            casty.addMediaRouteMenuItem(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh_data) {
            // Refresh reloads through the base class and still falls through to the base menu
            // handling.
            super.onRefresh();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void OnBackupStatusUpdate(BackupStatus state, Enumeration.FileType type, String folderKey, long bckPrgrss, String message) {

    }

    @Override
    protected void notifyFilesDeleted(List<G9DiscoverObject> files) {
        super.notifyFilesDeleted(files);
        ArrayList<String> deletedFilePath = new ArrayList<>();
        List<String> tmp = new ArrayList<>();
        for (G9DiscoverObject item : files) {
            tmp.add(item.getFilePath());
        }
        deletedFilePath.addAll(tmp);
        // Both branches report the deletion and its paths; only shouldRefreshTags differs, e.g.
        // deleting the last two items leaves a count of 0, so it becomes true.
        if (mGalleryView.getRecyclerAdapter().getItemCount() == 0) {
            shouldRefreshTags = true;
            viewsListener.updateFilesAfterDelete(true);
            viewsListener.fillDeletedFilesList(deletedFilePath);
        } else {
            shouldRefreshTags = false;
            viewsListener.updateFilesAfterDelete(true);
            viewsListener.fillDeletedFilesList(deletedFilePath);
        }
    }

    @Override
    public String getAnalyticsCurrentPageCategory() {
        return "Things Browse";
    }

    @Override
    public String getAnalyticsCurrentPageName() {
        return "AI Things Browse Screen";
    }

}
