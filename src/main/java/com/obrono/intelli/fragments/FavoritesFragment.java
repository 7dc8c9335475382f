/*
 * Shows the user's favorite items in the shared discover gallery, reusing the listing, pager and
 * action handling of BaseDiscoverFragment with favorites mode switched on and sorting hidden. When
 * the download-favorites preference is on, two things decide how each favorite is shown and acted
 * on: the download status kept through dbManager, and whether a file exists at DataStorage's
 * favorite path. Together they choose each row's not-downloaded marker, the pager's download
 * button label, and whether a download request saves a single file or fetches the favorite copy
 * through copyOrDownloadTranscodedeMedia. Download callbacks either reload the whole listing on
 * the UI thread or patch only the affected item. Showing an item in the pager stamps its
 * last-opened time by hash ID.
 */
package com.obrono.intelli.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.FavoritesActivity;
import com.obrono.intelli.adapters.DiscoverGalleryRecyclerAdapter;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.DownloadItemListener;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.myapp.base.server_requests.ServerResponse;
import com.thair.customviews.bottommenufilters.Filter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends BaseDiscoverFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Favorites start ordered by most recently modified first.
        mCurrentSortType = Enumeration.SortType.DateModifiedDescending;
        // Flags the shared listing manager as serving favorites; it is set on each fragment
        // creation.
        mDiscoverListingManager.setIsFavorites(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Search is wired only once the view hierarchy exists, since it configures the search view
        // and its listeners.
        initSearch();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calling OnUpdateView on every resume re-registers the analytics screen each time the
        // fragment returns to the foreground.
        OnUpdateView();

    }

    //region override Updateview for analytics
    @Override
    public void OnUpdateView() {
        super.OnUpdateView();
        // Registers the fixed name from getAnalyticsCurrentPageName after the base update has run.
        mTracker.registerScreen(getAnalyticsCurrentPageName());
    }
    //endregion

    //region Search
    private void initSearch() {
        searchView.setAnimationDuration(1000);
        searchView.setVoiceSearch(true);
        searchView.setVoiceIcon(getResources().getDrawable(R.drawable.ic_microphone));
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only a submitted query sets this flag; picking a suggestion below submits
                // without setting it.
                shouldClearSearchOnBack = true;
                submitSearchQuery(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Typing is consumed without live filtering, so a search runs only on submit or on
                // a suggestion pick.
                return true;
            }
        });

        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // The text of the suggestion at the clicked position becomes the query.
                String query = adapterView.getItemAtPosition(i).toString();
                submitSearchQuery(query);
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                // Expands the app bar so the search field is visible, then switches the activity's
                // app bar on; the cast requires the host to be a FavoritesActivity.
                mAppBar.setExpanded(true);
                ((FavoritesActivity) getActivity()).switchAppBarOnOff(true);

            }

            // On close the activity's app bar switch is turned back off, with the same
            // FavoritesActivity cast.
            @Override
            public void onSearchViewClosed() {
                ((FavoritesActivity) getActivity()).switchAppBarOnOff(false);

            }
        });
    }
//endregion

    //REGION Override implemented methods

    @Override
    protected View getAdditionalHeaderContentView() {
        // Favorites show no extra header content above the list.
        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The cast route button is added only when the enable_ChromeCast resource flag is true.
        if (getResources().getBoolean(R.bool.enable_ChromeCast)) {
            casty.addMediaRouteMenuItem(menu);
        }

        //hide sorting
        if (mMenuSortItem != null) {
            // Sorting is hidden here and again in onListingSuccess, so the sort entry stays hidden
            // after every listing load.
            mMenuSortItem.setVisible(false);
        }
    }

    @Override
    public void onItemInPagerSelected(int position) {
        super.onItemInPagerSelected(position);
        // A null or empty pager data set skips the update; otherwise position is used directly as
        // an index.
        if (mGalleryView.getPagerAdapter().getDataSet() != null && mGalleryView.getPagerAdapter().getDataSet().size() > 0) {
            G9DiscoverObject discoverObject = (G9DiscoverObject) mGalleryView.getPagerAdapter().getDataSet().get(position);
            // Relabels the download button for the newly shown item, then records its last-opened
            // time under its hash ID.
            handleDownloadButtonView(discoverObject);
            //update Last Opened Time
            dbManager.updateLastTimeFavItemOpened(String.valueOf(discoverObject.getHashID()));
        }
    }

    @Override
    public void onListingSuccess(ArrayList<? extends G9DiscoverObject> filteredObjects, ArrayList<G9DiscoverObject> allObjects, boolean userHasContent, String message, boolean cachedData, boolean isPhotoList, boolean partialRefresh) {
        // isPhotoList is always passed on as false, whatever the caller gave, so the base class
        // never treats favorites as a photo-only list.
        super.onListingSuccess(filteredObjects, allObjects, userHasContent, message, cachedData, false, partialRefresh);
        if (mMenuSortItem != null) {
            mMenuSortItem.setVisible(false);
        }

    }

    @Override
    protected void showActionMode(boolean enabled) {
        super.showActionMode(enabled);
    }

    @Override
    public void afterOnBindView(RecyclerView.ViewHolder holder, int position, G9DiscoverObject item) {
        // The cast requires a DefaultViewHolder; grid and list holders get the same icon handling,
        // and any other holder type is left untouched.
        DiscoverGalleryRecyclerAdapter.DefaultViewHolder defaultHolder = (DiscoverGalleryRecyclerAdapter.DefaultViewHolder) holder;
        if (defaultHolder instanceof DiscoverGalleryRecyclerAdapter.GridViewHolder) {
            handleFavoritesIcons(defaultHolder, item);
        } else if (defaultHolder instanceof DiscoverGalleryRecyclerAdapter.ListViewHolder) {
            handleFavoritesIcons(defaultHolder,item);
        }
    }

    private void handleFavoritesIcons(DiscoverGalleryRecyclerAdapter.DefaultViewHolder defaultHolder, G9DiscoverObject item) {
        // The favorite icon is always hidden in this list; the not-downloaded marker is changed
        // only while favorites downloading is enabled.
        defaultHolder.favoriteIcon.setVisibility(View.GONE);
        if(SharedPrefUtil.isDownloadFavoritesEnabled(mContext)) {
            // The marker is hidden for the Downloaded or Downloading status and shown for any
            // other, such as NotDownloadedYet.
            if (dbManager.getFavoriteFileDownloadStatus(String.valueOf(item.getHashID())) == Enumeration.DownloadStatus.Downloaded || dbManager.getFavoriteFileDownloadStatus(String.valueOf(item.getHashID())) == Enumeration.DownloadStatus.Downloading) {
                defaultHolder.favoriteMediaNotDownloadedIcon.setVisibility(View.GONE);
            } else {
                defaultHolder.favoriteMediaNotDownloadedIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    //--------------------------------------------------------------------------------------------------

    @Override
    public void fullRefresh() {
        // A full refresh here goes through the same onRefresh path as pull-to-refresh.
        onRefresh();
    }

    @Override
    protected void addFiltersToRequest() {

    }

    @Override
    protected void handleBackPressed() {

    }


    @Override
    public void onNavigationUpdate(String path, boolean back) {
        try {
            // Leaves the toolbar alone while the dashboard is the current fragment.
            if (viewsListener.getCurrentFragment() instanceof DashboardFragment)
                return;
            viewsListener.setToolbarHomeAsBack(back);
            // A null or empty path shows the generic Favorites title; otherwise the path itself
            // becomes the title.
            getActivity().setTitle(AppUtil.isNullOrEmpty(path) ? getString(R.string.general_favorites) : path);
        } catch (Exception e) {
            // Any failure here, such as the fragment having no activity, is printed and otherwise
            // ignored.
            e.printStackTrace();
        }

    }

    /**
     * Callbacks for favoriting and unfavoriting an item, and for a download that succeeds with a
     * restore object or fails with a server response.
     */
    public interface OnFavoriteItemSelectedListener {
        void OnFavoriteItem();

        void OnUnFavoriteItem();

        void OnDownloadSuccess(G9RestoreObject restoreObject, boolean groupFavoritesRefreshNeeded);

        void OnDownloadFailed(ServerResponse restoreObject);
    }

    @Override
    public void onViewPagerOpened() {
        super.onViewPagerOpened();
        // Applies the same button relabel and last-opened stamp as onItemInPagerSelected, for the
        // page the pager opens on.
        int position = mGalleryView.getPagerAdapter().getCurrentPage();
        G9DiscoverObject discoverObject = (G9DiscoverObject) mGalleryView.getPagerAdapter().getDataSet().get(position);
        handleDownloadButtonView(discoverObject);
        //update Last Opened Time
        dbManager.updateLastTimeFavItemOpened(String.valueOf(discoverObject.getHashID()));
    }

    @Override
    public void downloadButtonAction(G9DiscoverObject item) {
        // The passed item is not used; the download targets whatever page the pager currently
        // shows.
        downloadFileIfNotExist(mGalleryView.getPagerAdapter().getCurrentPage());
    }

    @Override
    protected List<Filter> initFilters() {
        return null;
    }

    private boolean isFavFileExist(G9DiscoverObject item) {
        // Looks for the favorite copy at the path DataStorage builds for this item, with the false
        // flag as passed.
        String filePath = DataStorage.generateFavoriteFilePath(mContext, item, false);
        return new File(filePath).exists();
    }

    /**
     * Routes a download request for the pager item at position. If a local favorite file exists,
     * or the stored status is anything but NotDownloadedYet, or favorites downloading is off, a
     * single-file download runs. Otherwise the status is read again to pick the action. For
     * example, with no local file, status NotDownloadedYet and the setting on, the request goes to
     * copyOrDownloadTranscodedeMedia.
     */
    private void downloadFileIfNotExist(final int position) {

        final G9DiscoverObject mItem = (G9DiscoverObject) mGalleryView.getPagerAdapter().getItem(position);

        if(isFavFileExist(mItem) || dbManager.getFavoriteFileDownloadStatus(String.valueOf(mItem.getHashID())) != Enumeration.DownloadStatus.NotDownloadedYet || !SharedPrefUtil.isDownloadFavoritesEnabled(mContext))
        {
            try {
                //clear download url on a copy before downloading the single file
                G9DiscoverObject copyOfDiscoverObject = (G9DiscoverObject) mItem.clone();
                copyOfDiscoverObject.setDownloadURL("");

                // A snackbar on the pager root reports the start; a dialog reports a failure.
                mDiscoverActionManager.downloadSingleFile((BaseFragmentActivity) getActivity(), copyOfDiscoverObject, new DownloadItemListener() {
                    @Override
                    public void onDownloadStarted(Enumeration.ColdJobDialogType coldJobDialogType) {
                        showSnackBar(viewPagerRootView, getString(R.string.download_started), "");
                    }

                    @Override
                    public void onDownloadFailed() {
                        ShowDialog(mContext.getString(R.string.download_finished_failed_title), mContext.getString(R.string.download_finished_failed_msg), mContext.getString(R.string.general_OK));
                    }
                }, false, true);
            } catch (CloneNotSupportedException e) {
                // If cloning fails the error is only printed; nothing is downloaded and the user
                // sees no message.
                e.printStackTrace();
            }
        }
        else {
            // The status is read fresh from the database rather than reused from the check above.
            Enumeration.DownloadStatus downloadStatus = dbManager.getFavoriteFileDownloadStatus(String.valueOf(mItem.getHashID()));
            if (downloadStatus == Enumeration.DownloadStatus.Downloaded) {
                showToast(getString(R.string.already_downloaded));
            }
            else if(downloadStatus == Enumeration.DownloadStatus.NotDownloadedYet) {
                //download file with Media copy Manager
                mDiscoverActionManager.copyOrDownloadTranscodedeMedia((BaseFragmentActivity) getActivity(),mItem, new OnFavoriteFileDownloadListener(){
                    @Override
                    public void OnDownloadSuccess(G9RestoreObject restoreObject, boolean groupFavoritesRefreshNeeded) {
                        // When the download affects a group of favorites the whole listing is
                        // reloaded; otherwise only this item is updated with the restored object.
                        if(groupFavoritesRefreshNeeded)
                        {
                            // The callback can arrive after the fragment has left its activity;
                            // the reload is then dropped.
                            if (getActivity() == null) return;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onRefresh();
                                }
                            });
                        }
                        else {
                            updateDiscoverItem(mItem, restoreObject, true);
                        }
                    }

                    @Override
                    public void OnDownloadFailed(ServerResponse restoreObject) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShowDialog(mContext.getString(R.string.download_finished_failed_title), mContext.getString(R.string.download_finished_failed_msg), mContext.getString(R.string.general_OK));
                                // After the failure dialog, the download button label is
                                // recomputed for the same item.
                                handleDownloadButtonView(mItem);
                            }
                        });
                    }
                });
            }
        }

    }

    @Override
    protected void handleDownloadButtonView(G9DiscoverObject item) {
        // If the layout has no download button, there is nothing to update.
        if(mDownloadOption!=null)
        {
            // Photo items never show the download button.
            if (item.getFileTypeEnum().equals(Enumeration.FileType.Photos)) {
                hideView(mDownloadOption);
            } else {
            int position = mGalleryView.getPagerAdapter().getCurrentPage();
            if (mGalleryView.getPagerAdapter().getDataSet().size() > 0) {
                if (position < mGalleryView.getPagerAdapter().getDataSet().size()) {
                    G9DiscoverObject currentItem = (G9DiscoverObject) mGalleryView.getPagerAdapter().getDataSet().get(position);
                    // The label changes only when the item is the one on screen, compared by hash
                    // ID, so a callback for another page leaves it alone.
                    if (item.getHashID() == (currentItem.getHashID())) {
                        // The download-favorites label appears only when there is no local file,
                        // the status is NotDownloadedYet and the setting is on; for example, a
                        // Downloaded status or a disabled setting gives the plain Download label.
                        if (!isFavFileExist(item) && dbManager.getFavoriteFileDownloadStatus(String.valueOf(item.getHashID())) == Enumeration.DownloadStatus.NotDownloadedYet && (dbManager.getFavoriteFileDownloadStatus(String.valueOf(item.getHashID())) != Enumeration.DownloadStatus.Downloading) && SharedPrefUtil.isDownloadFavoritesEnabled(mContext)) {
                            ((TextView) mDownloadOption).setText(R.string.download_favorites);
                        } else {
                            ((TextView) mDownloadOption).setText(R.string.general_download);
                        }
                    }
                }
            }
        }
        }
    }

    @Override
    protected  void deleteFavFromRecycler(G9DiscoverObject item){

        // A one-item list, because both the deferred removal and notifyFilesDeleted work on lists.
        List<G9DiscoverObject> itemToRemove = new ArrayList<>();
        itemToRemove.add(item);

        // If this is the last item in the pager and its exit animation is not already running, the
        // pager animates out and the removal waits in pendingDeleteItems; otherwise the item is
        // removed at once.
        if( mGalleryView.getAnimator() != null &&
                !mGalleryView.getAnimator().isLeaving() &&
                mGalleryView.getPagerAdapter().getDataSet().size() == 1 ) {
            mGalleryView.animationExit();
            pendingDeleteItems = itemToRemove;
        } else {
            notifyFilesDeleted( itemToRemove);

        }
        // Then refreshes the button and the last-opened stamp for whichever page is now current;
        // with an empty data set this does nothing.
        onItemInPagerSelected(mGalleryView.getPagerAdapter().getCurrentPage());
    }

    @Override
    protected void handleOpenDocument(final G9DiscoverObject mCurrentItem) {
        // With favorites downloading off, opening falls back to the base behaviour.
        if(!SharedPrefUtil.isDownloadFavoritesEnabled(mContext))
        {
            super.handleOpenDocument(mCurrentItem);
            return;
        }

        //if file is not exists download it

        String strFilePath = AppUtil.removeFilePrefix(mCurrentItem.getDownloadURL());
        // The download URL, with its file prefix removed, is treated as a local path; a missing or
        // zero-length file starts a fetch instead of opening.
        File file = new File(strFilePath);
        if (!file.exists() || file.length() <= 0) {
            //download file with Media copy Manager
            mDiscoverActionManager.copyOrDownloadTranscodedeMedia((BaseFragmentActivity) getActivity(),mCurrentItem, new OnFavoriteFileDownloadListener(){
                @Override
                public void OnDownloadSuccess(G9RestoreObject restoreObject, boolean groupFavoritesRefreshNeeded) {
                    if(groupFavoritesRefreshNeeded)
                    {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onRefresh();
                            }
                        });
                    }
                    else {
                        updateDiscoverItem(mCurrentItem, restoreObject, true);
                    }
                }

                @Override
                public void OnDownloadFailed(ServerResponse restoreObject) {

                }
            });
            // Returns without opening anything; this call only starts the fetch.
            return;
        }

        String mimeType;
        Intent intent;

        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // The dot makes the extension look like a file name, so "pdf" becomes ".pdf" and
        // getFileExtensionFromUrl gives back "pdf".
        String ext = MimeTypeMap.getFileExtensionFromUrl("." + mCurrentItem.getExtension());
        mimeType = mime.getMimeTypeFromExtension(ext);
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mimeType);
        // NO_HISTORY keeps the viewer activity out of the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        // The viewer starts only if some app can handle the intent; otherwise a toast names the
        // extension.
        if (AppUtil.checkIfAppAvailable(mContext, intent)) {
            mContext.startActivity(intent);
        } else
            showToast(mContext.getString(R.string.no_app_to_handle_file) + mCurrentItem.getExtension());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The sort action goes to handleSortClick with true; every other item falls through to the
        // base class.
        if (item.getItemId() == R.id.acton_sort) {
            handleSortClick(true);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public String getVideoCastUrl(G9DiscoverObject mCurrentItem) {
        // Casting uses the stored favorite URL under the TranscodedVideoSdURL key.
        return dbManager.getFavFileUrl(mCurrentItem, "TranscodedVideoSdURL");
    }

    @Override
    protected void updateItem(G9DiscoverObject item) {

    }

    @Override
    public void onPlayVedioLocally(String url, G9DiscoverObject G9DiscoverObject) {

    }

    @Override
    public void onPlayVedioStreaming(G9DiscoverObject G9DiscoverObject) {

    }

    /**
     * Results of copyOrDownloadTranscodedeMedia: success brings the restore object and whether the
     * whole group of favorites needs reloading, failure brings the server response.
     */
    public interface OnFavoriteFileDownloadListener{
        void OnDownloadSuccess(G9RestoreObject restoreObject, boolean groupFavoritesRefreshNeeded);

        void OnDownloadFailed(ServerResponse response);
    }

    @Override
    public String getAnalyticsCurrentPageName() {
        // Fixed screen name used when registering with the analytics tracker.
        return "Favorites Screen";
    }

    //ENDREGION Override
}
