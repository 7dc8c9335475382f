package com.obrono.intelli.fragments;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.activities.DynamicOfferActivity;
import com.obrono.intelli.adapters.DiscoverGalleryPagerAdapter;
import com.obrono.intelli.adapters.DiscoverGalleryRecyclerAdapter;
import com.obrono.intelli.adapters.SortDialogAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.DiscoverHeaderItemDecoration;
import com.obrono.intelli.customviews.ExpandableBottomTabBar;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.entities.DailyGiftManagerListener;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverMachineObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.DiscoverPagerAdapterListener;
import com.obrono.intelli.entities.ShareItemListener;
import com.obrono.intelli.entities.SortClickListener;
import com.obrono.intelli.entities.UIBroadcastReceiverStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.listeners.PlayVedioLocallyInterfcae;
import com.obrono.intelli.managers.CalenderDiscoverManager;
import com.obrono.intelli.managers.DailyGiftManager;
import com.obrono.intelli.managers.DiscoverActionManager;
import com.obrono.intelli.managers.DiscoverDataManager;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.ChangeSmsApp;
import com.obrono.intelli.utility.DiscoverActionMode;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelligentgallery.listeners.BaseGalleryViewListener;
import com.obrono.intelligentgallery.listeners.GalleryViewAnimationListener;
import com.obrono.intelligentgallery.views.GalleryView;
import com.google.android.material.button.MaterialButton;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.thair.customviews.bottommenufilters.BottomFiltersMenu;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Abstract base for the discover screens. It ties the gallery view, the data manager, the sort
 * dialog and the menu together by implementing their listener interfaces.
 */
public abstract class BaseDiscoverFragment extends BaseFragment implements PlayVedioLocallyInterfcae, CalenderDiscoverManager.OnCalenderDiscoverDataListener,

        SwipeRefreshLayout.OnRefreshListener, SortClickListener, UIBroadcastReceiverStatus,
		ChangeSmsApp.ChangeSmsAppCallBack, BaseGalleryViewListener, DiscoverPagerAdapterListener, DiscoverDataManager.OnDiscoverDataListener, View.OnClickListener,
		GalleryViewAnimationListener, DiscoverGalleryRecyclerAdapter.AfterOnBindViewListener, DiscoverHeaderItemDecoration.StickyHeaderInterface,BottomFiltersMenu.SelectedFilterListener {
	
	DiscoverDataManager mDiscoverListingManager;
	protected RetrievingViewsListener viewsListener;
	DiscoverGalleryPagerAdapter mPagerAdapter;
	DiscoverGalleryRecyclerAdapter mGridAdapter;
	private DiscoverActionMode.ActionModeControlsListener actionModeControlsListener;
	protected DiscoverActionManager mDiscoverActionManager;
	@BindView(R.id.discover_gallery_view)
	public GalleryView mGalleryView;
	@BindView(R.id.discover_stats_bar_indeterminate)
	ProgressBar discover_stats_bar_indeterminate;
	@BindView(R.id.backupBtn)
	MaterialButton backupBtn;
	@BindView(R.id.backupBtn2)
	MaterialButton backupBtn2;
	ExpandableBottomTabBar mBottomBar;
	public MenuItem Searchitem;
	protected MenuItem menuItemLayout;
	@BindView(R.id.pull_down_TextView)
	TextView pull_down_TextView;
	Dialog mSortDialog;
	protected SortDialogAdapter mSortAdapter;
	private boolean wasAppBarExpanded;
	@BindView(R.id.replacedevice_empty_layout)
	View mEmptyView;
	private DiscoverDataManager.ClearFilterStatus filterStatus;
	@BindView(R.id.tv_clear_filters)
	MaterialButton tvClearAllFilters;
	private boolean isRefreshEnabled;
	private int lastUploadedFilesCount;
	protected DBManager dbManager;
	ShareItemListener mShareListener;
	protected MaterialSearchView searchView;
	public boolean isFromDetails;
	FullScreenDialogFragment fullScreenDialogFragment;
	RecyclerView mSortRecycler;

	/**
	 * Remembered separately from the view so OnUpdateView can reapply it when the view is
	 * recreated. The empty view starts out visible.
	 */
	private int isEmptyViewVisible = View.VISIBLE;
	private View view;


	public void showEmptyView(boolean isFromSearch, boolean isTags) {

		if (!isAdded()) return;
		mDiscoverListingManager.getCurrentFilterIcon();
		mDiscoverListingManager.getCurrentFilter();
		Enumeration.FileTypeFlags filter = Enumeration.FileTypeFlags.All;
		// ClearAll is the default. It becomes ClearFilters when a file type filter is active, or
		// GoBack when browsing outside the search API with no filter.
		filterStatus = DiscoverDataManager.ClearFilterStatus.ClearAll;

		// The backup button replaces the clear-filters button when the emptiness comes from a
		// search, or from the search API with an empty query and no filter. In every other case
		// the user is offered a way to clear or go back.
		if(isFromSearch ||  (mDiscoverListingManager.isSearchAPI() &&
				mDiscoverListingManager.getSearchQuery().equals("") && mDiscoverListingManager.getCurrentFilter() == Enumeration.FileTypeFlags.All)) {

			tvClearAllFilters.setVisibility(View.GONE);
			backupBtn.setVisibility(View.VISIBLE);

			backupBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					discover_stats_bar_indeterminate.setVisibility(View.VISIBLE);
					backupBtn.setBackgroundColor(getResources().getColor(R.color.backup_stop_color));
					backupBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_backup_icon, 0, 0, 0);
					MachineInfoUtil machineInfoUtil = new MachineInfoUtil(getActivity());
					final DBManager dbManager = DBManager.getInstance(getActivity());
					dbManager.flushWalInDB();

					// The same button toggles the service: a click while backup runs stops it, and
					// any other click tries to start or activate it.
					if (BackupService.isServiceRunning()) {
						BackupControlUtil.stopBackupService(mContext, getClass());
					} else {
						// Backup can start only for search-only users or a device with backup
						// activated, and never for a deleted machine or an archived one.
						if ((mUserInfoUtil.getIsSearchOnly() || SharedPrefUtil.isCurrentDeviceBackupActivated(mContext))
								&& mAccountInfoUtil.getAccountStatus() != AccountStatus.MACHINE_DELETED
								&& machineInfoUtil.getMchStatus() != Enumeration.MachineStatus.Archive) {
							//That check is for ACCOUNT_EXPIRE notice
							if ((mAccountInfoUtil.getAccountStatus() == AccountStatus.ACCOUNT_EXPIRED) ||
									(mAccountInfoUtil.getAccountStatus() == AccountStatus.INSTANT_STORAGE_UPDATE)) {
								// An expired account or a pending storage update is sent to the
								// upgrade flow instead of starting a backup.
								AppUtil.handleAccountExpiredUpgradeCases((BaseFragmentActivity) getActivity(), mG9Log);
								((DashboardActivity) mContext).refreshFragmentsOnResume();
							} else {
								((DashboardActivity) mContext).refreshFragmentsOnResume();
								backupBtn2.setText(mContext.getString(R.string.general_stopNow));
								// The service is marked as initializing and the labels are
								// switched before handleBackupBtnClick, so the UI shows progress
								// right away.
								BackupService.setServiceInitializing(true);
								backupBtn.setText(getString(R.string.initializing));
								handleBackupBtnClick();
							}
						} else if (mPlanInfoUtil.getPlanAllowedMobiles() != 0 && (mPlanInfoUtil.getPlanAllowedMobiles() == -1
								|| mPlanInfoUtil.getPlanAllowedMobiles() > mAccountInfoUtil.getUsedMobilesCount())) {
							handleActivateButtonClick();
						} else {
							AppUtil.handleAccountExpiredUpgradeCases((BaseFragmentActivity) getActivity(), mG9Log);
							((DashboardActivity) mContext).refreshFragmentsOnResume();
						}
					}
				}
			});

		} else {
			backupBtn.setVisibility(View.GONE);
			tvClearAllFilters.setVisibility(View.VISIBLE);
		}

		if (mDiscoverListingManager.getCurrentFilter() != Enumeration.FileTypeFlags.All) {
			filterStatus = DiscoverDataManager.ClearFilterStatus.ClearFilters;
		}
		else if (!mDiscoverListingManager.isSearchAPI() &&  mDiscoverListingManager.getCurrentFilter() == Enumeration.FileTypeFlags.All) {
			filterStatus = DiscoverDataManager.ClearFilterStatus.GoBack;
			tvClearAllFilters.setText(getString(R.string.boxsdk_Go_back));

			// connected within the last 20 minutes
			boolean isDeviceConnected = (System.currentTimeMillis() - SharedPrefUtil.getLastServiceConnectedDate(mContext, ((G9DiscoverObject) mDiscoverListingManager.getNavigationStack().peek())
					.getDisplayName())) < 1200000L;

			// The pull-down hint is hidden only for a device seen within that window; otherwise it
			// keeps its current visibility.
			if (isDeviceConnected) {
				pull_down_TextView.setVisibility(View.GONE);
			}
		}

		// Runs after the GoBack text is set, so for an AI tags search this label wins over the "go
		// back" text.
		if( mDiscoverListingManager.isSearchAITags())
			tvClearAllFilters.setText(R.string.view_all_tags);

		// Recorded together with the view change so a later OnUpdateView restores the same state.
		isEmptyViewVisible = View.VISIBLE;
		mEmptyView.setVisibility(View.VISIBLE);
		// check for account expire case
		accountStatus();
	}

public boolean getWasAppbarExpanded() {
	return wasAppBarExpanded;
}
//==============================================================================================//

//=============================================Menu=============================================//
@Override
public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	super.onCreateOptionsMenu(menu, inflater);
	// Clearing first keeps repeated menu creation from stacking duplicate items.
	menu.clear();

	// Solve problem with PopupMenu icons didn't show
	if (menu instanceof MenuBuilder) {
		MenuBuilder menuBuilder = (MenuBuilder) menu;
		menuBuilder.setOptionalIconsVisible(true);
	}

	// Backup-only users end up with an empty menu, because it was cleared above.
	if(mUserInfoUtil.getIsBackupOnly()) return;

	if (mGalleryView.getLayoutType() == com.obrono.intelligentgallery.entities.Enumeration.LayoutType.GRID){
		inflater.inflate(R.menu.discover_action_menu2, menu);
	}
	else
		inflater.inflate(R.menu.discover_action_menu2, menu);
	Searchitem = menu.findItem(R.id.action_search);

	// A custom action view takes the click itself, so the click is routed back through
	// onOptionsItemSelected to share the search handling.
	ImageButton imageButton = (ImageButton) Searchitem.getActionView();

	if(imageButton != null){

		imageButton.setBackground(getResources().getDrawable(R.drawable.ic_action_action_search));
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOptionsItemSelected(Searchitem);
			}
		});
	}

	searchView.setMenuItem(Searchitem);
	menuItemLayout = menu.findItem(R.id.action_view_switch);
	// The notification item is shown only in the gcloud flavor.
	if (AppUtil.gcloudFlavor()) {
		MenuItem menuItemNotification = menu.findItem(R.id.action_notification);
		menuItemNotification.setVisible(true);
	} else {
		MenuItem menuItemNotification = menu.findItem(R.id.action_notification);
		menuItemNotification.setVisible(false);
	}
}

public MaterialSearchView getSearchView() {
	return searchView;
}

//==================================Menu Callbacks==============================================//

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	// Only the daily gift case sets an action, so only that case is sent to analytics.
	String action = null;
	switch (item.getItemId()) {
	case R.id.action_daily_gift:
		DailyGiftManager dailyGiftManager = new DailyGiftManager((BaseFragmentActivity) getActivity(), new DailyGiftManagerListener() {
			@Override
			public void onGiftGiven() {
				// When the account status needs a sync, a forced info sync is requested and the
				// dashboard refresh flag is not set.
				if (mAccountInfoUtil.accountStatusRequireSync()) {
					SharedPrefUtil.setShouldForceSyncInfo(mContext, true);
					return;
				}
				SharedPrefUtil.setshouldRefreshDashboard(mContext, true);
			}
		});
		ActionItemBadge.hide(item);
		item.setVisible(true);
		dailyGiftManager.showDialog();
		action = getString(R.string.dgd_subtitle_amount_text);
		break;
	case R.id.action_dynamic_gift:
		// Started from the activity, so the result with request code 55 goes to the activity's
		// onActivityResult, not this fragment's.
		getActivity().startActivityForResult(new Intent(mContext, DynamicOfferActivity.class), 55);
		break;
	case R.id.action_refresh:
		// Refresh taps are ignored while refreshing is disabled.
		if (isRefreshEnabled) {
			handleRefresh(true);
		}
		break;
	case R.id.action_search:
		searchView.showSearch();
		// The search reopens with the current query; false only fills the field and does not
		// submit it.
		searchView.setQuery(mDiscoverListingManager.getSearchQuery(), false);
		break;
	case R.id.action_view_switch:
		if (mGalleryView.getLayoutType() == com.obrono.intelligentgallery.entities.Enumeration.LayoutType.GRID)
			mDiscoverListingManager.setLayoutManagerType(com.obrono.intelligentgallery.entities.Enumeration.LayoutType.LIST);
		else
			mDiscoverListingManager.setLayoutManagerType(com.obrono.intelligentgallery.entities.Enumeration.LayoutType.GRID);
		mGalleryView.swapLayoutManager(getNewLayoutMNanager(mDiscoverListingManager.getLayoutManagerType()));
		setHasOptionsMenu(true);
		break;
	default:
		break;
	}
	if (action != null) {
		mTracker.registerActionPerformed(getAnalyticsCurrentPageCategory(), action);
	}
	return super.onOptionsItemSelected(item);
}

/**
 * Flips the item title between grid and list; any title other than the grid text becomes the grid
 * text.
 */
private void updateSwitchViewTitle(MenuItem item) {
	if (item.getTitle().equals(getString(R.string.general_grid)))
		item.setTitle(getString(R.string.general_list));
	else
		item.setTitle(getString(R.string.general_grid));
}

//============================================================================================//

/**
 * <p>
 * Shows available Sort options
 * </p>
 * 
 * @param showFoldersOption
 */
private void showSortDialog(boolean showFoldersOption) {

	mSortAdapter.setSelectedState(mDiscoverListingManager.getSortType());
	// A mutable holder the anonymous listeners can write to. The checkbox only updates it, and the
	// data manager sees the new value only when the dialog is cancelled.
	final AtomicBoolean showHiddenFolders = new AtomicBoolean(mDiscoverListingManager.dontShowFolders());
	ShowDialog(new onDialogListener() {

		@Override
		public void onCancelListener(DialogInterface dialog) {
			super.onCancelListener(dialog);
			// A reload is requested only if the value actually changed, so closing the dialog
			// untouched costs nothing.
			if (mDiscoverListingManager.dontShowFolders() != showHiddenFolders.get()) {
				mDiscoverListingManager.setDontShowFolders(showHiddenFolders.get());
				requestDiscoverData(true, false, mDiscoverListingManager.getCurrentFilter());
			}
		}

		@Override
		public void onBuildDoneListener(Dialog fragment) {
			super.onBuildDoneListener(fragment);
			try {
				fragment.contentMargin(0);
				fragment.setTitle(R.string.sort_title);
				mSortRecycler = (RecyclerView) fragment.findViewById(R.id.sort_recycler_view);

				mSortRecycler.setAdapter(mSortAdapter);

				// Sort options are laid out in three columns.
				mSortRecycler.setLayoutManager(new GridLayoutManager(mContext, 3));

				CheckBox cb_showHiddenFolders = (CheckBox) fragment.findViewById(R.id.sort_dialog_show_folders_cb);
				View dividerView = fragment.findViewById(R.id.sort_divider);
				/*
				 * Show cb if is Alpha API or under a MachineNode
				 */
				if ((showFoldersOption && mDiscoverListingManager.getNavigationStack().isEmpty()) || (mDiscoverListingManager.isSearchAPI()
						&& !mDiscoverListingManager.getNavigationStack().isEmpty() && !(mDiscoverListingManager.getNavigationStack().peek() instanceof G9DiscoverMachineObject))) {
					cb_showHiddenFolders.setChecked(showHiddenFolders.get());
					cb_showHiddenFolders.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							showHiddenFolders.set(isChecked);
						}
					});
				} else {
					// Without the checkbox its divider is hidden too, so no empty separator
					// remains.
					dividerView.setVisibility(View.GONE);
					cb_showHiddenFolders.setVisibility(View.GONE);
				}
				// Assigned only when every build step succeeded; an exception above leaves the
				// previous value in place.
				mSortDialog = fragment;

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}, true, R.layout.sort_grid_view);

}

public void hideSortDialog() {
	fullScreenDialogFragment.dismiss();
}


// ============================================UI Methods====================================//

@Override
public void OnUpdateView() {
	super.OnUpdateView();

	//keep the current empty view visibility state
	//in case view is recreated by ui, set its visibility
	mEmptyView.setVisibility(isEmptyViewVisible);

	// A hidden empty view means items are showing, so the recreated list is rebound from the
	// adapter.
	if(isEmptyViewVisible == View.GONE){

		if(mGridAdapter != null) {
			mGridAdapter.notifyDataSetChanged();
		}
	}

	mTracker.registerScreen(getAnalyticsCurrentPageName());
	mGalleryView.getRecyclerView().setNestedScrollingEnabled(true);
	viewsListener.showHideTabNoConnectionIcon();

	// set view pager adapter when view recreated
	if (mGalleryView.getViewPager().getAdapter() != mPagerAdapter) {
		mGalleryView.setPagerAdapter(mPagerAdapter);
		mGalleryView.init();
	}

	// set action mode callbacks
	setActionModeCallBack();

	//check if any selected item
	if (mGridAdapter.getSelectedItemsCount() > 0) {
		actionModeControlsListener.startActionMode();
		actionModeControlsListener.updateActionModeText(String.valueOf(mGridAdapter.getSelectedItemsCount()));
		mGridAdapter.notifyDataSetChanged();
	}
	else {
		actionModeControlsListener.finishActionMode();
		onNavigationUpdate(mDiscoverListingManager.getToolbarTitle(),
				mDiscoverListingManager.isNavigationBackEnabled());

		// reload data when the uploaded media count has changed
		int freshUploadedFilesCount = this.dbManager.getUploadedMediaCount();
		// On the first pass lastUploadedFilesCount is 0, so any non-zero uploaded count triggers a
		// reload. After that, only a change triggers one, for example 40 then 41.
		if (this.lastUploadedFilesCount != freshUploadedFilesCount) {
			requestDiscoverData(true, true, mDiscoverListingManager.getCurrentFilter());
		}

		this.lastUploadedFilesCount = freshUploadedFilesCount;
	}

}

@Override
public void OnViewRemoved() {
	super.OnViewRemoved();
	// Nested scrolling is turned back on in OnUpdateView.
	mGalleryView.getRecyclerView().setNestedScrollingEnabled(false);
	if (searchView != null && searchView.isSearchOpen()) {
		searchView.closeSearch();
	}
}

//============================================================================================//

public void downloadButtonAction(final G9DiscoverObject mCurrentItem) {
	// The single item is wrapped in a list so the same cold file check as for multi-selection
	// applies.
	ArrayList<G9DiscoverObject> arrayList = new ArrayList<G9DiscoverObject>();
	arrayList.add(mCurrentItem);
	// Cold video files need confirmation first. Selection is cleared only when the download
	// proceeds; cancelling keeps it.
	if (containVideoColdFile(arrayList)) {
		ShowDialog(getString(R.string.request_cold_files_label),
				getString(R.string.request_cold_files),
				getString(R.string.confirm),
				getString(R.string.cancel_label),
				new onDialogListener() {
					@Override
					public void onPositiveClickListener(
							DialogFragment fragment) {
						super.onPositiveClickListener(fragment);
						downloadSingleFileImpl(mCurrentItem);
						mGridAdapter.clearSelectedItems();
						fragment.dismiss();
					}

					@Override
					public void onNegativeClickListener(
							DialogFragment fragment) {
						super.onNegativeClickListener(fragment);
						fragment.dismiss();
					}
				});
	} else {
		downloadSingleFileImpl(mCurrentItem);
		mGridAdapter.clearSelectedItems();
	}
}

private void initBottomBar() {
	// Tab Selection
	mBottomBar.setOnTabClickedListener(new ExpandableBottomTabBar.OnTabClickedListener() {

		@Override
		public void onTabClicked(View tab, int position) {
			// The pager index can be past the end of the data set, for example after items are
			// removed, so the tap is ignored rather than reading out of range.
			if(mGalleryView.getViewPager().getCurrentItem()>= mGalleryView.getPagerAdapter().getDataSet().size()) return;
			final G9DiscoverObject mCurrentItem = (G9DiscoverObject)mGalleryView.getPagerAdapter().getDataSet().get(mGalleryView.getViewPager().getCurrentItem());
			switch (tab.getId()) {

			case R.id.bst_delete:
				deleteSingleItem(mCurrentItem);

				break;
			case R.id.bst_details:

				// Set before the details view opens so later handling knows where it came from.
				isFromDetails = true;
				showDetailsView(mCurrentItem);
				break;
			case R.id.bst_download:
                downloadButtonAction(mCurrentItem);
				break;
			case R.id.bst_rotate:
				int position1 = mGalleryView.getViewPager().getCurrentItem();
				// Rotation works on the pager position, one quarter turn per tap.
				rotateItem(position1, 90);
				break;
			case R.id.bst_share:
				mDiscoverActionManager.shareSingle(mCurrentItem,mShareListener);
				break;
			case R.id.bst_print:
				mDiscoverActionManager.print(mCurrentItem);
				break;
			default:
				break;
			}
		}
	});


}
}
