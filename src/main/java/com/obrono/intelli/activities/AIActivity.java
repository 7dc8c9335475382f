/*
 * Hosts the AI faces and AI tags tabs in a pager with swiping turned off. It also serves as the
 * listener that discover fragments call for shared views, action mode, search, casting, and delete
 * or favourite bookkeeping. Tabs are added only when the plan allows them, so the pager can hold
 * zero, one or two tabs. Deleted, favourited and unfavourited file paths build up in lists and are
 * handed back to the caller as the activity result on back press. Any touch, page change or back
 * press dismisses the translucent blur overlay.
 */
package com.obrono.intelli.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.base.BaseViewPagerAdapter;
import com.obrono.intelli.customviews.CustomViewPager;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.fragments.AIFacesTabFragment;
import com.obrono.intelli.fragments.AITabFragment;
import com.obrono.intelli.fragments.BaseDiscoverFragment;
import com.obrono.intelli.receivers.UIBroadcastReceiver;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DiscoverActionMode;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.thair.customviews.bottommenufilters.BottomFiltersMenu;

import java.util.ArrayList;

import pl.droidsonroids.casty.Casty;

public class AIActivity extends BaseFragmentActivity implements DiscoverActionMode.ActionModeControlsListener, BaseDiscoverFragment.RetrievingViewsListener, BaseDiscoverFragment.OnUpdateFavoriteStatusInActivityListener {
    public static final int REQUEST_SEARCH_THINGS = 1220;
    /**
     * When a result arrives with this request code and RESULT_OK, onActivityResult forwards it to
     * the faces tab, if that tab exists.
     */
    public static final int POSSIBLE_MATCHES_REQUEST = 1000;
    /**
     * Extra key for the deleted-file list that onBackPressed puts in the result intent.
     */
    public String DELETE_FILES_LIST = "deleteFilesList";
    /**
     * Set through updateFilesAfterDelete and reported back through shouldUpdateTab.
     */
    public boolean shouldRefreshTabs = false;
    /**
     * Grows only through addAll and is never cleared in this class. Paths from several delete
     * operations therefore all reach the caller, and duplicates are kept.
     */
    public ArrayList<String> deletedFilesList = new ArrayList<String>();

    private BaseViewPagerAdapter mPagerAdapter;
    @BindView(R.id.pager)
    protected CustomViewPager mViewPager;

    @BindView(R.id.tab_layout)
    protected TabLayout tabLayout;

    @BindView(R.id.blured_view)
    protected View blurOverlayView;

    @BindView(R.id.discover_details_view)
    protected View detailsView;

    @BindView(R.id.root_coordinator)
    protected CoordinatorLayout mRootCoordinatorLayout;

    @BindView(R.id.appbar)
    protected AppBarLayout mAppBar;

    @BindView(R.id.discover_view_pager_container)
    protected View viewPagerCotnainer;

    private DiscoverActionMode discoverActionMode;

    private Casty casty;

    /**
     * Passes the tab as the enum ordinal under "type". onCreate reads it back with a default of 0
     * and hands it to setupAdapter as the default index.
     */
    public static void startActivity(Context context, Enumeration.AItypes type) {
        Intent aiIntent = new Intent(context, AIActivity.class);
        aiIntent.putExtra("type", type.ordinal());
        context.startActivity(aiIntent);
    }

    /**
     * Casts context to Activity, so the caller must be an Activity. The result arrives in that
     * activity's onActivityResult under resultRequset.
     */
    public static void startActivityWithResult(Context context, int resultRequset, Enumeration.AItypes type) {
        Intent aiIntent = new Intent(context, AIActivity.class);
        aiIntent.putExtra("type", type.ordinal());
        ((Activity) context).startActivityForResult(aiIntent, resultRequset);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aitags);
        // Binding must come before initViewPager and the overlay listener, because both
        // dereference the @BindView fields.
        ButterKnife.bind(this);
        addToolbar(R.id.toolbar, "", true);
        discoverActionMode = new DiscoverActionMode(this);
        initViewPager(getIntent().getIntExtra("type", 0));
        blurOverlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBluredView();
            }
        });
        if (getResources().getBoolean(R.bool.enable_ChromeCast)) {
            // casty stays null when casting is disabled in resources, and getCasty then returns
            // null.
            casty = Casty.create(AIActivity.this, getString(R.string.Cast_Receiver_Id)).withMiniController();

        }
        // These lists are created here and not at their declaration, so OnFavoriteItems and
        // OnUnFavoriteItems work only after onCreate.
        unFavoritesFiles = new ArrayList<String>();
        favoritesFiles = new ArrayList<String>();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here and unregistration in onPause use the same API 24+ condition.
        // unregisterReceiver throws for a receiver that was never registered, so the two
        // conditions must stay matched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mNetworkStateReciever, filter);
        }
        // Refreshes whichever tab is current 300 ms after every resume. If no fragment is current
        // yet, the refresh is skipped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseFragment fragment = mPagerAdapter.getCurrentFragment();
                if (fragment != null) {
                    fragment.OnUpdateView();
                }
            }
        }, 300);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            unregisterReceiver(mNetworkStateReciever);
        }
    }

    BroadcastReceiver mNetworkStateReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any connectivity broadcast triggers a dashboard status update; the intent's contents
            // are not inspected.
            UIBroadcastReceiver.getInstance(mContext).sendDashboardStatus();
        }
    };

    private void initViewPager(int defaultIndex) {
        mViewPager.setPagingEnabled(false);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mPagerAdapter = new BaseViewPagerAdapter(mContext, getSupportFragmentManager());
        tabLayout.setMinimumHeight(getToolBar().getHeight());
        // The order of addFrag calls sets the tab order: faces first, then tags, each only when
        // its plan flag is not disabled.
        if (!mPlanInfoUtil.IsAIFacesDisabled(mContext)) {
            AIFacesTabFragment aiFacesTabFragment = new AIFacesTabFragment();
            aiFacesTabFragment.setOnUpdateFavoriteStatusInActivityListener(this);
            mPagerAdapter.addFrag(aiFacesTabFragment, getString(R.string.faces_activity_title));
        }
        if (!mPlanInfoUtil.IsAILabelsDisabled(mContext)) {
            AITabFragment aiTagsTabFragment = new AITabFragment();
            aiTagsTabFragment.setOnUpdateFavoriteStatusInActivityListener(this);
            mPagerAdapter.addFrag(aiTagsTabFragment, getString(R.string.tags_activity_title));
        }
        // Only page selection matters here; switching tabs fades the overlay out.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                hideBluredView();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mPagerAdapter.setupAdapter(mViewPager, tabLayout, defaultIndex, 3);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before any child view sees the touch, so every touch while the overlay is visible
        // starts its fade-out. The event is still dispatched normally afterwards.
        if (blurOverlayView.getVisibility() == View.VISIBLE)
            hideBluredView();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        boolean isBluredHidden = false;
        if (blurOverlayView.getVisibility() == View.VISIBLE) {
            hideBluredView();
            isBluredHidden = true;
        }

        // A tab's answer is combined with the overlay flag; true means the tab handled back itself.
        if (mPagerAdapter.getCurrentFragment() instanceof AIFacesTabFragment) {
            isBluredHidden |= ((AIFacesTabFragment) mPagerAdapter.getCurrentFragment()).onBackPressed();
        }
        else if (mPagerAdapter.getCurrentFragment() instanceof AITabFragment) {
            isBluredHidden |= ((AITabFragment) mPagerAdapter.getCurrentFragment()).onBackPressed();
        }

        // setResult is also called after user has pressed back btn, in order to keep latest deleted files
        Intent resultIntent = new Intent();
        resultIntent.putExtra(DELETE_FILES_LIST, deletedFilesList);
        resultIntent.putExtra("unfavoritesFilesList", unFavoritesFiles);
        resultIntent.putExtra("favoritesFilesList", favoritesFiles);
        // RESULT_OK is set on every back press, even one that is consumed below. The lists may be
        // empty.
        setResult(Activity.RESULT_OK, resultIntent);

        // A consumed press, where the overlay was visible or a tab returned true, stops here so
        // the activity does not finish.
        if (isBluredHidden)
            return;

        super.onBackPressed();
    }

    @Override
    public void switchDiscoverAVIndicator(boolean showIndicator) {
        /**
         * this method has no effect in AIActivity
         */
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
        // Delegates two levels down: first the pager's current tab, then that tab's own current
        // fragment. A tab of any other type yields null.
        BaseFragment currentFragment = mPagerAdapter.getCurrentFragment();
        if (currentFragment instanceof AIFacesTabFragment) {
            return ((AIFacesTabFragment) currentFragment).getCurrentFragment();
        } else if (currentFragment instanceof AITabFragment) {
            return ((AITabFragment) currentFragment).getCurrentFragment();
        } else {
            return null;
        }
    }

    @Override
    public DiscoverActionMode getDiscoverActionMode() {
        return discoverActionMode;
    }

    @Override
    public void openMediaPlayer(G9DiscoverObject mediaObject) {

        Intent mediaPlayerIntent = new Intent(mContext, MediaPlayerActivity.class);
        mediaPlayerIntent.putExtra("mediaObject", mediaObject);
        startActivity(mediaPlayerIntent);
    }

    /**
     * Requires the tags tab to be present in the adapter, since the tab is looked up by class.
     */
    @Override
    public void searchClicked() {
        ((AITabFragment) mPagerAdapter.getFragment(AITabFragment.class)).getSearchView();

        ((AITabFragment) mPagerAdapter.getFragment(AITabFragment.class)).getSearchView().showSearch(true);
    }

    @Override
    public BottomFiltersMenu getBottomFiltersMenu() {
        return null;
    }

    @Override
    public void updateFilesAfterDelete(boolean shouldRefreshTabs) {
        this.shouldRefreshTabs = shouldRefreshTabs;
    }

    @Override
    public ArrayList<String> getDeletedFilesList() {
        return deletedFilesList;
    }

    @Override
    public void fillDeletedFilesList(ArrayList<String> deletedFiles) {
        deletedFilesList.addAll(deletedFiles);
    }

    @Override
    public boolean shouldUpdateTab() {
        return shouldRefreshTabs;
    }

    /**
     * Closes the tags tab's search view and drops its focus; like searchClicked, it requires the
     * tags tab to be present.
     */
    @Override
    public void closeSearchIfOpened() {
        ((AITabFragment) mPagerAdapter.getFragment(AITabFragment.class)).getSearchView();
        ((AITabFragment) mPagerAdapter.getFragment(AITabFragment.class)).getSearchView().closeSearch();
        ((AITabFragment) mPagerAdapter.getFragment(AITabFragment.class)).getSearchView().clearFocus();
    }

    @Override
    public void setSearchSuggestions(String[] suggestions) {
        /**
         * not needed for AI
         * */
    }

    @Override
    public void showHideTabNoConnectionIcon() {
        /**
         * this method has no effect in AIActivity
         */
    }

    @Override
    public Casty getCasty() {
        return casty;
    }

    @Override
    public void startActionMode() {
        // The isActionsModStarted guard means repeated start calls do not restart action mode, and
        // the matching guard in finishActionMode prevents finishing twice.
        if (!discoverActionMode.isActionsModStarted) {
            discoverActionMode.start();
        }
    }

    @Override
    public void updateActionModeText(String updatedText) {
        discoverActionMode.setTitle(updatedText);
    }

    @Override

    public void finishActionMode() {
        if (discoverActionMode.isActionsModStarted) {
            discoverActionMode.finish();
        }
    }

    @Override
    public void setToolbarHomeAsBack(boolean swipeRefreshRefreshingEnabled) {
        /* do nothing in this activity */
    }


    /**
     * Fade in the blur overlay
     */
    private void showBluredView() {
        //Animation for blur overlay appearing
        blurOverlayView.animate().alpha(0).start();
        blurOverlayView.setVisibility(View.VISIBLE);
        blurOverlayView.animate().alpha((float) 0.7).setDuration(500).start();
    }

    public void hideBluredView() {
        // Fades over 500 ms and sets GONE only at the end, so visibility checks still see VISIBLE
        // until the fade completes.
        blurOverlayView.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                // after animation is complete, hide the whole view from screen
                blurOverlayView.setVisibility(View.GONE);
            }
        }).start();
    }

    /**
     * Installs a fresh AppBarLayout.Behavior whose drag callback returns switchOn, which allows or
     * blocks dragging the app bar. Landscape tablets return early and keep their current
     * behaviour.
     */
    public void switchAppBarOnOff(final boolean switchOn) {
        if (AppUtil.bIsTablet(mContext) && !AppUtil.isTabletProttait(mContext)) {
            return;
        }
        // Without layout params there is no behaviour to replace, so the call does nothing.
        if (mAppBar.getLayoutParams() == null) {
            return;
        }

        CoordinatorLayout.LayoutParams layoutParameters;
        if (AppUtil.bIsTablet(mContext) && !AppUtil.isTabletProttait(mContext)) {
            layoutParameters = (CoordinatorLayout.LayoutParams) ((LinearLayout) mAppBar.getParent()).getLayoutParams();
        } else {
            layoutParameters = (CoordinatorLayout.LayoutParams) mAppBar.getLayoutParams();
        }

        if (layoutParameters == null) {
            return;
        }

        AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
        final AppBarLayout.Behavior.DragCallback dragCallback = new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                return switchOn;
            }
        };
        behavior.setDragCallback(dragCallback);
        layoutParameters.setBehavior(behavior);
    }

    private ArrayList<String> unFavoritesFiles;
    private ArrayList<String> favoritesFiles;
    @Override
    public void OnUnFavoriteItems(ArrayList<String> itemsToFavorite) {
        // Appends without removing the same paths from favoritesFiles, so a path can appear in
        // both lists.
        unFavoritesFiles.addAll(itemsToFavorite);
    }

    @Override
    public void OnFavoriteItems(ArrayList<String> itemsToFavorite) {
        favoritesFiles.addAll(itemsToFavorite);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are forwarded: request code 9999 goes to the tags tab, and
        // POSSIBLE_MATCHES_REQUEST goes to the faces tab when it exists. All other results are
        // dropped here.
        if (requestCode == 9999 && resultCode == RESULT_OK) {
            mPagerAdapter.getFragment(AITabFragment.class).onActivityResult(requestCode, resultCode, data);
        }else if (requestCode == POSSIBLE_MATCHES_REQUEST && resultCode == RESULT_OK){
            Fragment fr = mPagerAdapter.getFragment(AIFacesTabFragment.class);
            if (fr != null){
                fr.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
