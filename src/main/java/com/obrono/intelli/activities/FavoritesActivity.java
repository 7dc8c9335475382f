/*
 * Hosts FavoritesFragment and acts as its host through the listener interfaces, handing it the app
 * bar, coordinator, containers, action mode and cast object. While open it collects two lists of
 * file paths: files unfavorited and files marked for deletion. The final back press returns both
 * under "unfavoritesFilesList" and "deleteFilesList" with RESULT_OK. Back presses are handled in
 * order: first the overlay, then the fragment, and only then the activity closes.
 */
package com.obrono.intelli.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.fragments.BaseDiscoverFragment;
import com.obrono.intelli.fragments.FavoritesFragment;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DiscoverActionMode;
import com.google.android.material.appbar.AppBarLayout;
import com.thair.customviews.bottommenufilters.BottomFiltersMenu;

import java.util.ArrayList;

import pl.droidsonroids.casty.Casty;

public class FavoritesActivity extends BaseFragmentActivity implements DiscoverActionMode.ActionModeControlsListener,
        BaseDiscoverFragment.RetrievingViewsListener, BaseDiscoverFragment.OnUpdateFavoriteStatusInActivityListener,
        BaseDiscoverFragment.OnAddOrDeleteItemsToDeleteListInActivityListener {


    /**
     * Written by updateFilesAfterDelete and read back by shouldUpdateTab.
     */
    public boolean shouldRefreshTabs = false;

    private AppBarLayout mAppBar;
    private CoordinatorLayout mRootCoordinatorLayout;
    private View viewPagerCotnainer;
    private View detailsView;
    private View blurOverlayView;

    private DiscoverActionMode discoverActionMode;

    private Casty casty;
    private ArrayList<String> unFavoritesFiles;
    private ArrayList<String> deletedFiles;

    private FavoritesFragment favoritesFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        unFavoritesFiles = new ArrayList<>();
        deletedFiles = new ArrayList<>();

        // The lists are allocated and the listeners set before the fragment is committed, so its
        // callbacks always find non-null lists.
        favoritesFragment = new FavoritesFragment();
        favoritesFragment.setOnUpdateFavoriteStatusInActivityListener(this);
        favoritesFragment.setOnAddOrDeleteItemsToDeleteListInActivityListener(this);

        discoverActionMode = new DiscoverActionMode(this);

        initViews();

        // Casty is created only when the resource flag is on; otherwise getCasty returns null and
        // callers must handle that.
        if (getResources().getBoolean(R.bool.enable_ChromeCast)) {
            casty = Casty.create(this, getString(R.string.Cast_Receiver_Id))
                    .withMiniController();
        }

        setToolbarHomeAsBack(true);

        //if appbar was expanded before, leave it expanded
        mAppBar.setExpanded(favoritesFragment.getWasAppbarExpanded(), true);
        //Make sure that the appbar can be collapsed
        switchAppBarOnOff(true);

        // A new fragment replaces the container's content on every onCreate, including recreation.
        oFragmentManager.beginTransaction().replace(R.id.fav_fragemnt_container, favoritesFragment).commit();

        mTracker.registerScreen("Favorites Screen");
    }

    /**
     * Launches this screen so its result reaches the caller's onActivityResult with the given
     * request code.
     */
    public static void startActivityForResult(Activity activityFrom, int requestCode) {
        Intent intent = new Intent(activityFrom, FavoritesActivity.class);
        activityFrom.startActivityForResult(intent, requestCode);
    }

    /**
     * Installs a fresh Behavior whose drag callback returns switchOn, so true lets the user drag
     * the app bar and false blocks dragging.
     */
    public void switchAppBarOnOff(final boolean switchOn) {

        // Do not change AppBarLayout behavior on Tablet Landscape
        if (AppUtil.bIsTablet(mContext) && !AppUtil.isTabletProttait(mContext)) {
            return;
        }

        if (mAppBar.getLayoutParams() != null) {

            CoordinatorLayout.LayoutParams appBarLayoutParams = null;

            // On Tablet Landscape use the LayoutParams of the AppBarLayout's parent
            if (AppUtil.bIsTablet(mContext) && !AppUtil.isTabletProttait(mContext)) {
                LinearLayout linearLayout = (LinearLayout) mAppBar.getParent();
                appBarLayoutParams = (CoordinatorLayout.LayoutParams) linearLayout.getLayoutParams();
            } else {
                appBarLayoutParams = (CoordinatorLayout.LayoutParams) mAppBar.getLayoutParams();
            }

            // Without CoordinatorLayout params there is nowhere to attach a behavior, so nothing
            // changes.
            if (appBarLayoutParams == null) {
                return;
            }
            AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(AppBarLayout appBarLayout) {
                    return switchOn;
                }
            });
            appBarLayoutParams.setBehavior(behavior);
        }
    }

    public void initViews() {
        addToolbar(R.id.toolbar, getString(R.string.general_favorites), true);
        viewPagerCotnainer = findViewById(R.id.discover_view_pager_container);
        detailsView = findViewById(R.id.discover_details_view);
        mAppBar = (AppBarLayout) findViewById(R.id.appbar);
        mRootCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.Favorites_root_coordinator);
        blurOverlayView = findViewById(R.id.blured_view);
    }


    private void showBluredView() {
        blurOverlayView.animate().alpha(0).start();
        blurOverlayView.setVisibility(View.VISIBLE);
        blurOverlayView.animate().alpha(0.7f).setDuration(500).start();
    }

    /**
     * Visibility becomes GONE only when the 500 ms fade ends, so a back press during the fade
     * still sees VISIBLE and starts another fade.
     */
    public void hideBluredView() {
        blurOverlayView.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                blurOverlayView.setVisibility(View.GONE);
            }
        }).start();
    }

    @Override
    public void startActionMode() {
        // Both start and finish are guarded by isActionsModStarted, so repeated calls neither
        // restart nor finish the action mode twice.
        if (!discoverActionMode.isActionsModStarted) {
            discoverActionMode.start();
        }
    }

    @Override
    public void updateActionModeText(String textToShow) {
        discoverActionMode.setTitle(textToShow);
    }

    @Override
    public void finishActionMode() {
        if (discoverActionMode.isActionsModStarted) {
            discoverActionMode.finish();
        }
    }

    @Override
    public View getViewPagerContainer() {
        return viewPagerCotnainer;
    }

    @Override
    public AppBarLayout getAppBarLayout() {
        return mAppBar;
    }

    @Override
    public CoordinatorLayout getRootCoordinatorLayout() {
        return mRootCoordinatorLayout;
    }

    @Override
    public View getDetailsView() {
        return detailsView;
    }

    @Override
    public BaseFragment getCurrentFragment() {
        return favoritesFragment;
    }

    @Override
    public DiscoverActionMode getDiscoverActionMode() {
        return discoverActionMode;
    }

    @Override
    public void setSearchSuggestions(String[] suggestionList) {

    }

    @Override
    public void switchDiscoverAVIndicator(boolean setOn) {

    }

    @Override
    public BottomFiltersMenu getBottomFiltersMenu() {
        return null;
    }

    /**
     * Passes the object as an intent extra, so it must be storable in an Intent.
     */
    @Override
    public void openMediaPlayer(G9DiscoverObject discoverObject) {
        Intent intent = new Intent(mContext, MediaPlayerActivity.class);
        intent.putExtra("mediaObject", discoverObject);
        startActivity(intent);
    }

    @Override
    public void searchClicked() {
        if (favoritesFragment.getSearchView() != null) {
            favoritesFragment.getSearchView().showSearch(true);
        }
    }

    @Override
    public void setToolbarHomeAsBack(boolean homeAsBack) {

    }

    @Override
    public void showHideTabNoConnectionIcon() {
    }

    @Override
    public void updateFilesAfterDelete(boolean boolean_) {
        // The flag stays set until set again; nothing here clears it after it is read.
        this.shouldRefreshTabs = boolean_;
    }

    @Override
    public boolean shouldUpdateTab() {
        return this.shouldRefreshTabs;
    }

    @Override
    public void fillDeletedFilesList(ArrayList<String> deletedFilesList) {
    }

    @Override
    public void closeSearchIfOpened() {
        if (favoritesFragment.getSearchView() != null) {
            favoritesFragment.getSearchView().closeSearch();
            favoritesFragment.getSearchView().clearFocus();
        }
    }

    @Override
    public Casty getCasty() {
        return casty;
    }

    @Override
    public ArrayList<String> getDeletedFilesList() {
        return null;
    }

    @Override
    public void onBackPressed() {
        //We use the overlay to detect if it is actually open
        if (blurOverlayView.getVisibility() == View.VISIBLE) {
            hideBluredView();
        } else if (!favoritesFragment.onBackPressed()) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("unfavoritesFilesList", unFavoritesFiles);
            resultIntent.putExtra("deleteFilesList", deletedFiles);
            setResult(Activity.RESULT_OK, resultIntent);

            super.onBackPressed();
        }
    }

    @Override
    public void OnFavoriteItems(ArrayList<String> favoritesFiles) {
        // Not implemented
    }

    @Override
    public void OnUnFavoriteItems(ArrayList<String> favoritesFiles) {
        // addAll keeps duplicates, so a path unfavorited twice appears twice in the result.
        unFavoritesFiles.addAll(favoritesFiles);
    }

    @Override
    public void OnAddOrDeleteItemsToDeleteListInActivity(ArrayList<G9DiscoverObject> objectArrayList, boolean isAdd) {
        ArrayList<String> deleteFilesList = new ArrayList<>();

        // Objects are reduced to file paths, so the list compares and removes entries by path.
        for (G9DiscoverObject discoverObject : objectArrayList) {
            deleteFilesList.add(discoverObject.getFilePath());
        }

        if (isAdd) {
            deletedFiles.addAll(deleteFilesList);
        } else {
            // removeAll drops every equal entry. Example: [a, b, a] minus [a] gives [b].
            deletedFiles.removeAll(deleteFilesList);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The fragment refreshes its view 300 ms after the change; the null check covers a
        // fragment reference that was never set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (favoritesFragment != null) {
                    favoritesFragment.OnUpdateView();
                }
            }
        }, 300);
    }
}
