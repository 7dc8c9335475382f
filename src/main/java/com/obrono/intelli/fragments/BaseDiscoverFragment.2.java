package com.obrono.intelli.fragments;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alexvasilkov.android.commons.utils.Views;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.RestoreActivity;
import com.obrono.intelli.adapters.DiscoverGalleryPagerAdapter;
import com.obrono.intelli.adapters.DiscoverGalleryRecyclerAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.BottomMenu.MyFilterFactory;
import com.obrono.intelli.customviews.DiscoverHeaderItemDecoration;
import com.obrono.intelli.customviews.ExpandableBottomTabBar;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.DiscoverPagerAdapterListener;
import com.obrono.intelli.entities.FadeInAnimator;
import com.obrono.intelli.entities.ShareItemListener;
import com.obrono.intelli.entities.SortClickListener;
import com.obrono.intelli.entities.UIBroadcastReceiverStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.listeners.PlayVedioLocallyInterfcae;
import com.obrono.intelli.managers.CalenderDiscoverManager;
import com.obrono.intelli.managers.DiscoverActionManager;
import com.obrono.intelli.managers.DiscoverDataManager;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.ChangeSmsApp;
import com.obrono.intelligentgallery.listeners.BaseGalleryViewListener;
import com.obrono.intelligentgallery.listeners.GalleryViewAnimationListener;
import com.obrono.intelligentgallery.views.GalleryView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.rey.material.widget.Button;
import com.thair.customviews.bottommenufilters.BottomFiltersMenu;

import java.util.ArrayList;

/**
 * Shared discover screen: a gallery that switches between a grid or list and a full-screen pager,
 * with pull-to-refresh, bottom filters and a scroll-to-top button. The host activity must be a
 * BaseFragmentActivity, and viewsListener must be set before onCreateView, because the pager, app
 * bar and filter menu come from the host rather than this fragment's layout.
 */
public abstract class BaseDiscoverFragment extends BaseFragment
        implements PlayVedioLocallyInterfcae, CalenderDiscoverManager.OnCalenderDiscoverDataListener,
        SwipeRefreshLayout.OnRefreshListener, SortClickListener, UIBroadcastReceiverStatus,
        ChangeSmsApp.ChangeSmsAppCallBack, BaseGalleryViewListener, DiscoverPagerAdapterListener,
        DiscoverDataManager.OnDiscoverDataListener, View.OnClickListener, GalleryViewAnimationListener,
        DiscoverGalleryRecyclerAdapter.AfterOnBindViewListener, DiscoverHeaderItemDecoration.StickyHeaderInterface,
        BottomFiltersMenu.SelectedFilterListener {
    @BindView(R.id.discover_main_pull_to_refresh)
    SwipeRefreshLayout mDiscoverPullToRefresh;
    @BindView(R.id.layout_additional_header_view)
    ViewGroup layoutAdditionalHeaderView;
    @BindView(R.id.tv_clear_filters)
    MaterialButton tvClearAllFilters;
    DiscoverDataManager mDiscoverListingManager;
    ExpandableBottomTabBar mBottomBar;
    @BindView(R.id.discover_gallery_view)
    public GalleryView mGalleryView;
    DiscoverGalleryRecyclerAdapter mGridAdapter;
    DiscoverGalleryPagerAdapter mPagerAdapter;
    @BindView(R.id.scrollToTop)
    FloatingActionButton scrollToTopFloatingActionButton;
    @BindView(R.id.rl_general_error_layout)
    View mErrorview;
    @BindView(R.id.btn_general_Err_retry)
    Button btn_general_Err_retry;
    @BindView(R.id.pull_down_TextView)
    TextView pull_down_TextView;
    @BindView(R.id.restore_menu_action_TextView)
    TextView restore_menu_action_TextView;
    AppBarLayout mAppBar;
    View mComponentsViewContainer;
    ShareItemListener mShareListener;
    View viewPagerRootView;
    View mPlayButton, mDocumentButton;
    Toolbar mPagerToolbar;
    FrameLayout frameLayout;
    protected RetrievingViewsListener viewsListener;
    private GridLayoutManager mGridManager;
    private LinearLayoutManager mListManager;
    private ViewPager viewPager;
    private ImageView accountIcon;
    protected DiscoverActionManager mDiscoverActionManager;
    GridLayoutManager.SpanSizeLookup spanLockup;
    protected Enumeration.SortType mCurrentSortType;
    protected MaterialSearchView searchView;
    private boolean shouldLoadData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_discover, container, false);

        // Binding must happen before any @BindView field is touched below.
        ButterKnife.bind(this, rootView);
        frameLayout = rootView.findViewById(R.id.Layout_ad);

        // The button and the clickable span in pull_down_TextView both open RestoreActivity.
        restore_menu_action_TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, RestoreActivity.class);
                startActivity(intent);
            }
        });
        mGridAdapter.setGalleryView(mGalleryView);
        mGridManager = new GridLayoutManager(mContext, getSpanCount());
        mListManager = new LinearLayoutManager(mContext);
        mDiscoverListingManager.setSortFilter(mCurrentSortType);
        mGalleryView.setListener(this);
        mGalleryView.setAnimationListener(this);
        // This cast fails unless the host activity is a BaseFragmentActivity.
        mGalleryView.setToolbar(((BaseFragmentActivity) getActivity()).getToolBar());

        FadeInAnimator animator = new FadeInAnimator();
        // With change animations off, an item-changed update rebinds the row in place instead of
        // cross-fading. Adds and removes still fade over 300 ms.
        animator.setSupportsChangeAnimations(false);
        animator.setAddDuration(300L);
        animator.setRemoveDuration(300L);
        mGalleryView.setItemAnimator(animator);
        String s = getString(R.string.contacts_and_call_logs_are_available_in_the_restore_menu);
        String clickableText = getString(R.string.restore_menu_click);
        SpannableString spannableString = new SpannableString(s + " " + clickableText);
        StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, RestoreActivity.class);
                startActivity(intent);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        };
        // the clickable part covers the separating space and the restore menu text
        spannableString.setSpan(clickableSpan, s.length(), s.length() + " ".length() + clickableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        pull_down_TextView.setText(spannableString);
        // make it clickable
        pull_down_TextView.setMovementMethod(LinkMovementMethod.getInstance());
        // A highlight colour of 0 is fully transparent, so tapping the restore link shows no
        // background flash.
        pull_down_TextView.setHighlightColor(0);
        viewPagerRootView = viewsListener.getViewPagerContainer();
        // The full-view components start hidden. This same view is later handed to
        // setComponentsView and kept as mComponentsViewContainer.
        viewPagerRootView.findViewById(R.id.discover_full_view_components).setVisibility(View.GONE);
        mDocumentButton = viewPagerRootView.findViewById(R.id.openDocumentBtn);
        mPlayButton = viewPagerRootView.findViewById(R.id.view_pager_play_btn);
        initDetailsView(viewPagerRootView);
        mPagerToolbar = viewPagerRootView.findViewById(R.id.discover_pager_toolbar);
        mBottomBar = viewPagerRootView.findViewById(R.id.discover_bottom_bar);
        mAppBar = viewsListener.getAppBarLayout();
        getActivity().setTitle(R.string.app_name);
        // The span lookup must be attached to mGridManager before the layout manager is handed to
        // the gallery view below, or grid rows are measured without it.
        mGridManager.setSpanSizeLookup(spanLockup);
        viewPager = viewPagerRootView.findViewById(R.id.discover_view_pager);
        mGalleryView.setCustomViewPager(viewPager, viewPagerRootView.findViewById(R.id.discover_pager_background));
        mGalleryView.setComponentsView(viewPagerRootView.findViewById(R.id.discover_full_view_components));
        // Every setter in this chain has to run before init(), and so do the custom pager and
        // components view set just above; init() works with whatever is configured at that moment.
        mGalleryView
                .setRecyclerAdapter(mGridAdapter)
                .setPagerAdapter(mPagerAdapter)
                .setLoadMoreOffset(mDiscoverListingManager.getLoadMoreOffset())
                .setLayoutManager(getNewLayoutMNanager(mDiscoverListingManager.getLayoutManagerType()))
                .init();



        mComponentsViewContainer = viewPagerRootView.findViewById(R.id.discover_full_view_components);
        mGalleryView.getViewPager().setClickable(true);
        mPagerToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        accountIcon = rootView.findViewById(R.id.account_icon_info);
        // MenuBuilder is the appcompat menu implementation. Forcing optional icons on shows icons
        // beside overflow entries, and the instanceof check skips any other menu type.
        if (mPagerToolbar.getMenu() instanceof MenuBuilder) {
            MenuBuilder menuBuilder = (MenuBuilder) mPagerToolbar.getMenu();
            menuBuilder.setOptionalIconsVisible(true);
        }

        mPagerToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Keeps the index inside the pager data. With 3 items and a current item of 3, the
                // get() below would throw, so the click is dropped instead.
                if (mGalleryView.getViewPager().getCurrentItem() >= mGalleryView.getPagerAdapter().getDataSet().size())
                    return false;
                G9DiscoverObject mCurrentItem = (G9DiscoverObject) mGalleryView.getPagerAdapter().getDataSet().get(mGalleryView.getViewPager().getCurrentItem());
                if (item.getItemId() == R.id.bst_download) {
                    downloadButtonAction(mCurrentItem);
                } else if (item.getItemId() == R.id.bst_share) {
                    mDiscoverActionManager.shareSingle(mCurrentItem, mShareListener);
                } else if (item.getItemId() == R.id.bst_details) {
                    showDetailsView(mCurrentItem);
                } else if (item.getItemId() == R.id.bst_rotate) {
                    int currentItem = mGalleryView.getViewPager().getCurrentItem();
                    // Each tap rotates by 90 degrees and uses the pager position, not the item
                    // object.
                    rotateItem(currentItem, 90);
                } else if (item.getItemId() == R.id.bst_print) {
                    mDiscoverActionManager.print(mCurrentItem);
                } else if (item.getItemId() == R.id.bst_delete) {
                    deleteSingleItem(mCurrentItem);
                }

                // Every branch ends here, so the menu click is always reported as not consumed.
                return false;
            }
        });

        setHasOptionsMenu(true);
        BottomFiltersMenu view = viewsListener.getBottomFiltersMenu();
        if (view != null) {
            view.createViews(new MyFilterFactory(), AppResUtil.getPrimaryColor(mContext));
            view.setMainFiltersList(initFilters());
            view.setDataRecyclerView(mGalleryView.getRecyclerView());
            view.setSelectedFilterListener(this);
        }
        viewsListener.getBottomFiltersMenu().setVisibility(View.GONE);
        searchView = Views.find(getActivity(), R.id.search_view);

        if (shouldLoadData) {
            shouldLoadData = false;
            getCachedData();
            requestDiscoverData(true, false, mDiscoverListingManager.getCurrentFilter());
        }


        // A subclass may supply an extra header view. Null leaves the container empty.
        if (getAdditionalHeaderContentView() != null) {
            layoutAdditionalHeaderView.addView(getAdditionalHeaderContentView());
        }

        mGalleryView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int firstVisibleItemPosition = 0;
                // Both branches call the same method because GridLayoutManager is a
                // LinearLayoutManager. The recycler's layout manager must be one of these, or the
                // cast in the else branch throws.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    GridLayoutManager layoutManager = ((GridLayoutManager) recyclerView.getLayoutManager());
                    firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                } else {
                    LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                    firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                }
                // The button appears only while scrolling upward (dy < 0) with the first visible
                // position at 5 or more. Any downward scroll, or being within the first five
                // items, hides it.
                if (firstVisibleItemPosition > 4 && (dy < 0)) {
                    scrollToTopFloatingActionButton.show();
                } else {
                    scrollToTopFloatingActionButton.hide();
                }
            }
        });

        scrollToTopFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This jumps straight to the top without a smooth-scroll animation.
                mGalleryView.getRecyclerView().scrollToPosition(0);
            }
        });

        return rootView;
    }

    private void getCachedData() {
        ArrayList<G9DiscoverObject> cachedFinalList = new ArrayList<>();
        ArrayList<G9DiscoverObject> finalListSms = new ArrayList<>();
        ArrayList<String> maxDates = new ArrayList<>();
        mDiscoverListingManager.getCachedData(cachedFinalList, finalListSms, maxDates);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This runs after onCreateView, so the pager toolbar and the document and play buttons
        // taken from viewPagerRootView are already assigned when their listeners are set below.
        initBottomBar();
        initListeners();

        mDiscoverPullToRefresh.setOnRefreshListener(this);
        // This value is in pixels, not dp, so the pull length needed to refresh differs between
        // screen densities.
        mDiscoverPullToRefresh.setDistanceToTriggerSync(350);
        mErrorview.findViewById(R.id.btn_general_Err_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An expired account is sent to the upgrade flow and its status is re-checked
                // instead of reloading data. Every other status retries the load with
                // refreshData(false).
                if (mAccountInfoUtil.getAccountStatus() == AccountStatus.ACCOUNT_EXPIRED) {
                    AppUtil.handleAccountExpiredUpgradeCases(((BaseFragmentActivity) getActivity()), mG9Log);
                    accountStatus();
                } else {
                    mDiscoverListingManager.refreshData(false);
                }
            }
        });

        mPagerToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager's back arrow goes through the activity's back handling, the same path
                // as the system back key.
                getActivity().onBackPressed();
            }
        });
        mDocumentButton.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);

        tvClearAllFilters.setOnClickListener(this);

        setFilterPopupMenu();


        initBackupButton();
    }
}
