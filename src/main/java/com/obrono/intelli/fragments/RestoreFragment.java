/*
 * Runs the restore browser screen. It lists the user's backed-up machines, then the folders, files
 * and versions inside a chosen machine, or the completed cold files of one job, in a RecyclerView,
 * and lets the user select entries and restore them. Navigation is a stack of restore objects.
 * Each refresh asks RestoreListingManager for a listing, and the answer comes back through
 * onListingSuccess or onListingFailed, which rebuild the adapter, the headers and the select-all
 * item. The footer button starts a chain of checks (network, mobile data, confirmation, target
 * location, existing files, permissions, storage access, default SMS app) that ends in
 * RestoreUtility.startRestore.
 */
package com.obrono.intelli.fragments;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.InterstitialAds;
import com.obrono.intelli.activities.RestoreActivity;
import com.obrono.intelli.adapters.RestoreAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.entities.ActionModeCallBack;
import com.obrono.intelli.entities.RecyclerViewClickListener;
import com.obrono.intelli.entities.RestoreListingListener;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.entities.RestoreObjects.MachineRB;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.enumerations.Enumeration.FileType;
import com.obrono.intelli.managers.RestoreListingManager;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.BaseActionMode;
import com.obrono.intelli.utility.ChangeSmsApp;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.RestoreUtility;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.myapp.base.server_requests.ServerResponse;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.Button;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import org.apache.commons.io.FilenameUtils;

/**
 * Serves as its own row click listener, footer click listener, listing listener and SMS-app-change
 * callback, so every result of an asynchronous step comes back into this class.
 */
public class RestoreFragment extends BaseFragment implements
	RecyclerViewClickListener,
	View.OnClickListener,
	ChangeSmsApp.ChangeSmsAppCallBack,
	RestoreListingListener {

	@BindView(R.id.longTabLayout)
	LinearLayout longTabLayout;
	@BindView(R.id.rl_general_error_layout)
	View mErrorView;
	@BindView(R.id.restore_header_count)
	TextView restore_header_count;
	@BindView(R.id.tvRestore_click_hint)
	TextView tvLongClickHint;
	@BindView(R.id.restore_header_Path)
	TextView restore_header_Path;
	@BindView(R.id.ll_restore_footer_buttons)
	View ll_restore_footer_buttons;
	@BindView(R.id.restore_empty_layout)
	TextView mEmptyView;
	@BindView(R.id.btn_general_Err_retry)
	Button btn_general_Err_retry;
	@BindView(R.id.rv_restore_list)
	public RecyclerView mRestoreRecyclerView;
	@BindView(R.id.restore_fragment_loading_view)
	View restore_fragment_loading_view;
	/**
	 * Ad placeholder found by id in onCreateView; onViewCreated shows it, then hides it 500 ms
	 * later.
	 */
	FrameLayout frameLayout;

	/**
	 * Set in onCreateOptionsMenu. refreshMachineList checks it for null because a listing can
	 * start before the menu exists.
	 */
	private MenuItem menuSelectAll;
	
	/**
	 * Argument keys read in onCreate; JOB_ID is only used when the cold-job flag is true.
	 */
	public static final String IS_FROM_COLD_jOB_SCREEN = "isFromColdScreen";
	public static final String JOB_ID = "job_id";
	/**
	 * Replaced by switchAdapterLayoutView on each listing. updateAdapterPosition casts it to
	 * LinearLayoutManager, which works for both cases because GridLayoutManager extends
	 * LinearLayoutManager.
	 */
	private RecyclerView.LayoutManager mLayoutManager;

	private RestoreAdapter mRestoreAdapter;
	private RestoreListingManager mListingManager;

	private BaseActionMode mActionMode;
	/**
	 * The top entry is the folder or machine being shown, and the bottom entry is the machine that
	 * was opened. An empty stack means the machine list is showing. The stack is saved and
	 * restored across state saves.
	 */
	private Stack<G9RestoreObject> mNavigationStack = new Stack<>();

	/**
	 * Given to a machine as its server path when it is opened. handleFileListingSuccess compares a
	 * listed directory against it to detect the machine's root level.
	 */
	private String Root_Path = "";
	/**
	 * False on the machine list and inside Contacts, call log and Messages folders. There, taps
	 * skip action mode and go to the single-item path in onItemClicked.
	 */
	private boolean shouldAllowSelection = true;

	/**
	 * Request code shared by the SMS role request and the change-default-SMS intent;
	 * onActivityResult acts only on this code.
	 */
	private int SMS_APP_CHANGED_TO_ZOOLZ = 552;

	InterstitialAds ads = new InterstitialAds();
	String mAdUnitId;

	private long jobID = 0;
	private boolean isFromColdJobScreen = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before the saved state is read, because the restore step below sets the machine
		// id on it.
		mListingManager = new RestoreListingManager(mContext, RestoreFragment.this);

		isFromColdJobScreen = getArguments().getBoolean(IS_FROM_COLD_jOB_SCREEN, false);
		jobID = getArguments().getLong(JOB_ID, 0);

		// The cold job screen never restores the stack; it always lists by job id.
		if (savedInstanceState != null && !isFromColdJobScreen) {

			ArrayList<G9RestoreObject> mNavigationStackList = (ArrayList<G9RestoreObject>) savedInstanceState.getSerializable("previousNavigationStack");
			// Entries are appended in saved order, so the last saved entry is again the top of the
			// stack.
			mNavigationStack.addAll(mNavigationStackList);
			String currentlySelectedMachineGUID = savedInstanceState.getString("machineGUID");
			mListingManager.setCurrentMachineGUID(currentlySelectedMachineGUID);
		}
		// The retained instance keeps the stack, manager and flags across configuration changes.
		// onCreate does not run again then, while onCreateView does.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// These keys must match the ones read in onCreate.
		outState.putSerializable("previousNavigationStack", mNavigationStack);
		outState.putString("machineGUID", mListingManager.getSelectedMachineGUID());
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_restore, container, false);
		ButterKnife.bind(this, root);

		// The adapter and a linear layout manager are rebuilt with every view. The listing that
		// follows decides whether a grid replaces the linear layout.
		mRestoreAdapter = new RestoreAdapter(mContext, RestoreFragment.this);
		mLayoutManager = new LinearLayoutManager(mContext);

		mRestoreRecyclerView.setLayoutManager(mLayoutManager);
		mRestoreRecyclerView.setAdapter(mRestoreAdapter);

		btn_general_Err_retry.setOnClickListener(this);
		// The footer acts as the restore button; onClick routes it by id.
		ll_restore_footer_buttons.setOnClickListener(this);

		// The action mode is bound to the host activity, so mContext must be a
		// BaseFragmentActivity.
		mActionMode = new BaseActionMode((BaseFragmentActivity) mContext, R.menu.restore_action_mode_menu);
		mActionMode.setCallBack(actionModeCallBack);

		frameLayout = (FrameLayout) root.findViewById(R.id.Layout_ad);

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mRestoreRecyclerView.setItemAnimator(new DefaultItemAnimator());
		// No chosen machine outside the cold job screen means the machine list. Otherwise
		// refreshPath lists the current folder or the job's files. With an empty stack,
		// refreshPath restarts RestoreActivity.
		if (AppUtil.isNullOrEmpty(mListingManager.getSelectedMachineGUID()) && !isFromColdJobScreen)
			refreshMachineList();
		else
			refreshPath();


		frameLayout.setVisibility(View.VISIBLE);
		// Any exception from hiding the placeholder or showing the ad is only logged.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					frameLayout.setVisibility(View.GONE);
					showAd();
				} catch (Exception e) {
					Log.d("e.get", e.getMessage());
				}
			}
		}, 500);


	}

	public void showAd(){
		Log.d("in show","show ad restore");

		ads.showAd(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		mTracker.registerScreen("Restore BROWSE Screen");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clears any items already in the menu, so the restore menu is the only content.
		menu.clear();
		inflater.inflate(R.menu.restore_menu, menu);

		menuSelectAll = menu.findItem(R.id.menu_restore_selectAll);
		// Refresh is offered while browsing and hidden for the cold job list.
		if (isFromColdJobScreen)
			menu.findItem(R.id.menu_restore_refresh).setVisible(false);
		else
			menu.findItem(R.id.menu_restore_refresh).setVisible(true);

		// Reads colorPrimary from the styled attributes, falling back to 0 if it does not resolve,
		// and paints the action bar with it.
		TypedValue typedValue = new TypedValue();
		TypedArray a = mContext.obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorPrimary});
		int color = a.getColor(0, 0);
		a.recycle();

		((BaseFragmentActivity) mContext).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case R.id.menu_restore_refresh:
				// When offline, refresh shows the error view and sends no request.
				if (!AppUtil.isInternetConnectionsAvailble(mContext))
					handleErrorView();
				else {
					// An empty stack means the machine list level; any other depth re-lists the
					// top entry.
					if (mNavigationStack.isEmpty())
						refreshMachineList();
					else
						refreshPath();
				}
				return true;

			case R.id.menu_restore_selectAll:
				// Acts only when action mode is not running yet. Inside action mode, select-all is
				// handled by actionModeCallBack through the action mode's own menu item.
				if (getFilesList().size() > 0) {

					if (!mActionMode.isActionModeEnable()) {
						mActionMode.start();

						//On select all
						ll_restore_footer_buttons.setVisibility(View.VISIBLE);
						mRestoreAdapter.toggleSelectAllItems();
						mRestoreAdapter.setSelectionStatus(true);
						mActionMode.setTitle(String.valueOf(mRestoreAdapter.getSelectedItemsCount()));
					}

				} else {
					// With an empty list, the toast says whether the device is offline or nothing
					// was listed.
					if (!AppUtil.isInternetConnectionsAvailble(mContext))
						showToast(getString(R.string.connection_NoInternetConnection));
					else
						showToast(getString(R.string.no_files_listed));
				}

				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Scrolls to the row and hands its icon view to RestoreActivity as mThumb. If the row is not
	 * laid out, or its holder is not a grid holder, the cast or the null holder throws; the stack
	 * trace is printed and mThumb keeps its old value.
	 */
	public void updateAdapterPosition(int nPosition) {

		((LinearLayoutManager) mLayoutManager).scrollToPosition(nPosition);

		try {
			RestoreAdapter.MediaGridItemViewHolder _MediaGridItemViewHoolder = (RestoreAdapter.MediaGridItemViewHolder) mRestoreRecyclerView.findViewHolderForAdapterPosition(nPosition);
			((RestoreActivity) getActivity()).mThumb = _MediaGridItemViewHoolder.iv_restore_itemIcon;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the adapter's own data set, the same list that restore and the existence check work
	 * on.
	 */
	public ArrayList<G9RestoreObject> getFilesList() {
		return mRestoreAdapter.getDataSet();
	}

	//Region Utility methods
	private void switchAdapterLayoutView(String servePath, int listedFilesCount) {

		// A grid is used only for the two path groups and only when files were listed. For
		// example, a photo path with 4 files gives a 3-column grid, while the same path with 0
		// files stays linear.
		if ((isPhotosPath(servePath) || isVedioPath(servePath)) && listedFilesCount > 0) {
			mRestoreAdapter.setCurrentViewType(RestoreAdapter.ViewType.GridView);
			mLayoutManager = new GridLayoutManager(
				mContext,
				3);
			GridLayoutManager mGridLayoutManager = (GridLayoutManager) mLayoutManager;
			// Each item spans one of the 3 columns, so every cell has the same width.
			mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					return 1;
				}
			});
		} else {
			mRestoreAdapter.setCurrentViewType(RestoreAdapter.ViewType.LinearView);
			mLayoutManager = new LinearLayoutManager(mContext);
		}

		// Applied on every listing, so each level gets the layout chosen above.
		mRestoreRecyclerView.setLayoutManager(mLayoutManager);
	}

	private boolean isPhotosPath(String path) {
		// Plain prefix checks on the server path; either prefix matches.
		return path.startsWith("1/50") || path.startsWith("2/50");
	}

	private boolean isVedioPath(String path) {
		return path.startsWith("1/70") || path.startsWith("2/70");
	}

	/**
	 * A cold restore first needs the user to confirm a dialog. Every other type goes straight to
	 * the permission checks with the same target flag.
	 */
	private void checkAndRestore(Enumeration.RestoreType restoreType, final boolean toDownloadFolder) {
		if (restoreType == Enumeration.RestoreType.COLD_RESTORE) {
			ShowDialog(getString(R.string.restore_cold_file_title), getString(R.string.restore_cold_file_msg), getString(R.string.confirm), null, new onDialogListener() {
				@Override
				public void onPositiveClickListener(DialogFragment _DialogFragment) {
					super.onPositiveClickListener(_DialogFragment);
					checkAndRestore(toDownloadFolder);
					_DialogFragment.dismiss();
				}
			});
		} else
			checkAndRestore(toDownloadFolder);
	}

	private void checkAndRestore(final boolean toDownloadsFolder) {
		// Storage permission is added to the adapter's required list when it is missing, so it is
		// always requested.
		ArrayList<PermissionUtil.GPermissions> requiredPermissions = mRestoreAdapter.getRequiredPermissions();


		if (!requiredPermissions.contains(PermissionUtil.GPermissions.STORAGE_PERMISSION)) {
			requiredPermissions.add(PermissionUtil.GPermissions.STORAGE_PERMISSION);
		}
		// A denial still moves on to the storage check after a toast. Only the storage check below
		// can stop the chain.
		if (mPermissionUtil.checkIfAllPermissionsGranted(requiredPermissions)) {
			checkStoragePermission(toDownloadsFolder);
		} else {
			mPermissionUtil.grantPermission((BaseFragmentActivity) getActivity(), false, new PermissionUtil.onPermissionResultListener() {
				@Override
				public void onPermissionGranted() {
					checkStoragePermission(toDownloadsFolder);
				}

				@Override
				public void onPermissionDenied() {
					showToast(getString(R.string.files_with_denied_permissions_restore), true);
					checkStoragePermission(toDownloadsFolder);
				}
			}, requiredPermissions);
		}
	}

	private void checkStoragePermission(final boolean toDowloadsFolder) {
		// Without storage permission the chain ends here and no restore starts.
		if (mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.STORAGE_PERMISSION)) {

			// The Storage Access Framework prompt is shown only when all four conditions hold: an
			// external SD path exists, the target is the original location, external access is not
			// yet granted, and the selection holds external files. Either answer continues to
			// restore.
			if (!AppUtil.isNullOrEmpty(DataStorage.getExternalSdcardPath(mContext))
				&& !toDowloadsFolder
				&& !AppUtil.hasExternalPermission(mContext)
				&& (mRestoreAdapter.getExternalFilesCount() > 0)) {
				documentPikerUtil.triggerStorageAccessFramework(new PermissionUtil.onPermissionResultListener() {
					@Override
					public void onPermissionGranted() {
						restoreSelectedFiles(toDowloadsFolder);
					}

					@Override
					public void onPermissionDenied() {
						restoreSelectedFiles(toDowloadsFolder);
					}
				});

			} else {
				restoreSelectedFiles(toDowloadsFolder);
			}
		}
	}

	private void restoreSelectedFiles(boolean toDownloadFolder) {
		// The default-SMS prompt is shown only on a device with an IMEI, when the adapter asks for
		// it and this app is not the current default SMS app. The prompt answers through
		// onChangeSmsApp or onCancelChangeSmsApp.
		if (AppUtil.bDeviceHasIMEICode(mContext) && (mRestoreAdapter.shouldRequestSmsDefaultAppDialog
			&& !AppUtil.getCurrentAppPackageName().equals(Telephony.Sms.getDefaultSmsPackage(mContext))))
			setZoolzAsDefaultSMSApp();
		else
			restore(toDownloadFolder);
	}

	private void restore(boolean toDownloadFolder) {
		if (AppUtil.isInternetConnectionsAvailble(mContext)) {
			// Passes the whole data set, not just the selected items, together with the current
			// machine id and the target flag.
			RestoreUtility.startRestore(getContext(), mRestoreAdapter.getDataSet(), true, mListingManager.getSelectedMachineGUID(), toDownloadFolder, true);
			try {
				// The ad is shown after the restore has been started; a failure is only logged.
				showAd();
			} catch (Exception e) {
				Log.e("TAG",e.getMessage());

			}
		}
		else
			showToast(getString(R.string.connection_NoInternetConnection));
	}

	private void setZoolzAsDefaultSMSApp() {
		ChangeSmsApp.showInstance(getActivity(), this);
	}

	/**
	 * Removes SMS items from the selection and restores the rest to the original location. If
	 * nothing is left, only a toast is shown. The title is updated after either outcome.
	 */
	public void cancelSMSRestoreAndResumeTheRest() {
		mRestoreAdapter.removeSMSSelection();
		if (mRestoreAdapter.getSelectedItemsCount() == 0)
			showToast(getString(R.string.toast_no_items_selected));
		else
			restore(false);
		mActionMode.setTitle(String.valueOf(mRestoreAdapter.getSelectedItemsCount()));
	}

	/**
	 * Shows the error view with a message chosen by connectivity at call time. Its retry button
	 * re-lists the current level.
	 */
	private void handleErrorView() {
		mErrorView.setVisibility(View.VISIBLE);

		TextView mMessageTextView = (TextView) mErrorView.findViewById(R.id.tv_general_ErrMessage);
		Button mTryAgainButton = (Button) mErrorView.findViewById(R.id.btn_general_Err_retry);

		if (!AppUtil.isInternetConnectionsAvailble(mContext))
			mMessageTextView.setText(mContext.getString(R.string.connection_NoInternetConnection));
		else
			mMessageTextView.setText(mContext.getString(R.string.general_GeneralError_msg));

		mTryAgainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When offline, the error view is refreshed, but the listing request below is
				// still sent.
				if (!AppUtil.isInternetConnectionsAvailble(mContext))
					handleErrorView();
				if (mNavigationStack.isEmpty())
					refreshMachineList();
				else
					refreshPath();
			}
		});
	}

	/**
	 * Clears the empty and error views and shows loading. The versions come back through
	 * onListingSuccess as VERSIONS.
	 */
	private void getVersions(G9RestoreObject selectedFile) {
		mEmptyView.setVisibility(View.GONE);
		mErrorView.setVisibility(View.GONE);
		restore_fragment_loading_view.setVisibility(View.VISIBLE);

		mListingManager.listVersions(selectedFile);
	}

	/**
	 * With stack [machine, folderA, folderB], it lists folderB with folderA as parent. With
	 * [machine] alone, the parent is null. An empty stack outside the cold job screen relaunches
	 * RestoreActivity and finishes this activity.
	 */
	public void refreshPath() {

		if(mNavigationStack != null && (mNavigationStack.size() > 0 || isFromColdJobScreen)) {

			mEmptyView.setVisibility(View.GONE);
			mErrorView.setVisibility(View.GONE);
			restore_fragment_loading_view.setVisibility(View.VISIBLE);
			longTabLayout.setVisibility(View.VISIBLE);

			if (isFromColdJobScreen)
				mListingManager.listCompletedColdFilesByJobID(jobID);
			else
				mListingManager.listFilesForObject(mNavigationStack.size() > 1 ? mNavigationStack.get(mNavigationStack.size() - 2) : null, mNavigationStack.peek());

		}
		else {
			startActivity(new Intent(mContext, RestoreActivity.class));
			getActivity().finish();
		}

	}

	/**
	 * Hides select-all and the tab row, then shows loading; the result arrives as MACHINES.
	 */
	private void refreshMachineList() {

		mEmptyView.setVisibility(View.GONE);
		mErrorView.setVisibility(View.GONE);
		if (menuSelectAll != null) {
			menuSelectAll.setVisible(false);
		}
		restore_fragment_loading_view.setVisibility(View.VISIBLE);
		longTabLayout.setVisibility(View.GONE);

		mListingManager.listMachines();
	}

	public boolean handleBackPressed() {
		// While action mode is active the back press is consumed here
		boolean handle = true;
		// Each back press pops one level. Popping the last entry returns to the machine list, and
		// false is returned only when the stack was already empty, leaving the press to the host.
		if (!mActionMode.isActionModeEnable()) {
			if (mNavigationStack.size() > 0) {
				mNavigationStack.pop();
				if (mNavigationStack.isEmpty())
					refreshMachineList();
				else
					refreshPath();
			} else {
				handle = false;
			}
		}
		return handle;
	}
	//End- Utility Methods

	//region RestoreAdapter Callback methods
	@Override
	public void onClick(View v) {
		//Restore confirmation button
		switch (v.getId()) {
			// Only the footer is handled; the retry button has its own listener set in
			// handleErrorView.
			case R.id.ll_restore_footer_buttons:
				handleRestoreConfirmation();
				break;
		}
	}

	@Override
	public void onItemClicked(View v) {
		// On the cold job screen, taps do nothing until the footer is visible, that is, until
		// selection has started.
		if(isFromColdJobScreen && ll_restore_footer_buttons.getVisibility() != View.VISIBLE)
		    return;
		// Taps are ignored while a listing is loading.
		if (restore_fragment_loading_view.getVisibility() == View.VISIBLE)
			return;
		int nIndex = mRestoreRecyclerView.getChildAdapterPosition(v);
		// -1 is RecyclerView.NO_POSITION, returned when the view has no adapter position.
		if (nIndex == -1)
			return;

		final G9RestoreObject mClickedItem = mRestoreAdapter.getItemAtPosition(nIndex);
		// Once action mode is active, every tap toggles selection, whatever the item type.
		if (mActionMode.isActionModeEnable()) {
			//Select/Deselect Items
			mRestoreAdapter.toggleItemSelection(mClickedItem, (RestoreAdapter.ViewHolder) mRestoreRecyclerView.findViewHolderForAdapterPosition(nIndex), nIndex);
			updateCheckAllIcon();
			mActionMode.setTitle(String.valueOf(mRestoreAdapter.getSelectedItemsCount()));
		} else {
			switch (mClickedItem.getFileType()) {
				case MACHINE:
					// The machine id is set, and the machine's server path is reset to the root
					// value, before it is pushed and listed.
					MachineRB mSelectedMachine = (MachineRB) mClickedItem;
					mListingManager.setCurrentMachineGUID(mSelectedMachine.getMachineGUID());
					mClickedItem.setServerPath(Root_Path);
					mNavigationStack.push(mClickedItem);
					refreshPath();
					mRestoreAdapter.setCurrentMachine(mSelectedMachine);
					break;
				case FOLDER:
					mNavigationStack.push(mClickedItem);
					refreshPath();
					break;
				// Photos open the full-screen viewer from the tapped row's view.
				case Photos:
					((RestoreActivity) getActivity()).displayFullViewImage(mRestoreRecyclerView.findViewHolderForAdapterPosition(nIndex).itemView, nIndex);
					break;
				case Video:
					ShowDialog(getString(R.string.restore_video_clicked_dialog_title), getString(R.string.restore_video_clicked_dialog_message), getString(R.string.general_OK));
					break;
				default:
					// Reached by file types not handled above. When selection is allowed, action
					// mode starts, the footer shows and the tapped item is toggled 200 ms later.
					if (shouldAllowSelection) {
						if (!mActionMode.isActionModeEnable()) {
							mActionMode.start();
							mRestoreAdapter.setSelectionStatus(true);
							updateCheckAllIcon();
							mActionMode.setTitle(String.valueOf(mRestoreAdapter.getSelectedItemsCount()));
							ll_restore_footer_buttons.setVisibility(View.VISIBLE);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									mRestoreAdapter.toggleItemSelection(mClickedItem, (RestoreAdapter.ViewHolder) mRestoreRecyclerView.findViewHolderForAdapterPosition(nIndex), nIndex);
								}
							}, 200);
						}
					} else {
						//No action mode will be started, in case of contacts, calllog, sms, as they can only be single selected.
						//This will emulate a single tap/select, and directly proceed to restore option.
						if(mClickedItem.getFileType() == FileType.CallLog
							|| mClickedItem.getFileType() == FileType.Messages
							|| mClickedItem.getFileType() == FileType.Contacts) {
							//Wrap the intended single item to be selected.
							mRestoreAdapter.clearSelectedItems();
							// The old selection is cleared and redrawn before the single tapped
							// item is selected and the footer click starts the restore chain.
							mRestoreAdapter.notifyDataSetChanged();
							mRestoreAdapter.toggleItemSelection(
									mClickedItem,
									(RestoreAdapter.ViewHolder) mRestoreRecyclerView.findViewHolderForAdapterPosition(nIndex),
									nIndex
							);
							//Mimic a restore click...
							ll_restore_footer_buttons.callOnClick();
						} else {
							// Any other type in a selection-disabled list is opened like a folder.
							mNavigationStack.push(mClickedItem);
							refreshPath();
						}

					}
					break;
			}
		}
	}

	@Override
	public boolean onItemLongClicked(View v) {
		// Always returns true, so a long click never also fires a tap.
		int nIndex = mRestoreRecyclerView.getChildAdapterPosition(v);
		if (nIndex == -1)
			return true;

		final G9RestoreObject mClickedItem = mRestoreAdapter.getItemAtPosition(nIndex);
		// When selection is allowed, the long click starts action mode if needed, shows the footer
		// and toggles the item after 200 ms; the title is set after the toggle, so it counts the
		// new item. Otherwise the long click acts as a tap.
		if (shouldAllowSelection) {

			if (!mActionMode.isActionModeEnable()) {
				mActionMode.start();
				mRestoreAdapter.setSelectionStatus(true);
				updateCheckAllIcon();
			}
			ll_restore_footer_buttons.setVisibility(View.VISIBLE);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mRestoreAdapter.toggleItemSelection(mClickedItem, (RestoreAdapter.ViewHolder) mRestoreRecyclerView.findViewHolderForAdapterPosition(nIndex), nIndex);
					mActionMode.setTitle(String.valueOf(mRestoreAdapter.getSelectedItemsCount()));
				}
			}, 200);

		} else {
			onItemClicked(v);
		}
		return true;
	}
	//endregion

	//region Action Mode
	ActionModeCallBack actionModeCallBack = new ActionModeCallBack() {

		@Override
		public void onActionItemClicked(ActionMode mode, MenuItem item) {
			// Toggles all items and refreshes this menu item's icon with the new count.
			if (item.getItemId() == R.id.action_selectAll) {
				mRestoreAdapter.toggleSelectAllItems();
				updateCheckAllIcon(item);
				mActionMode.setTitle(String.valueOf(mRestoreAdapter.getSelectedItemsCount()));
			}
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			super.onDestroyActionMode(mode);
			mRestoreAdapter.setSelectionStatus(false);
			mRestoreAdapter.clearSelectedItems();
			ll_restore_footer_buttons.setVisibility(View.GONE);
		}
	};

	private void updateCheckAllIcon() {
		updateCheckAllIcon(mActionMode.findMenuItemById(R.id.action_selectAll));
	}

	/**
	 * Contacts, Messages and call log items, typed by server path, are left out of the selectable
	 * count. With 5 items, 2 of them Contacts, 3 are selectable: 2 selected shows the outline icon
	 * and 3 selected shows the filled one.
	 */
	private void updateCheckAllIcon(MenuItem menuItem) {
		if (menuItem != null) {
			ArrayList<G9RestoreObject> selectableItems = new ArrayList<>();
			for (int i = 0; i < mRestoreAdapter.getDataSet().size(); ++i) {
				FileType fileType = AppUtil.getFileTypeByServerPath(mRestoreAdapter.getDataSet().get(i).getServerPath());
				if (fileType == FileType.Contacts || fileType == FileType.Messages || fileType == FileType.CallLog)
					continue;
				selectableItems.add(mRestoreAdapter.getDataSet().get(i));
			}

			if (mRestoreAdapter.getSelectedItemsCount() < selectableItems.size())
				menuItem.setIcon(R.drawable.checkbox_marked_outline);
			else
				menuItem.setIcon(R.drawable.checkbox_marked);
		}
	}
	//endregion

	//region Restore options/dialogs
	private void handleRestoreConfirmation() {

		// Checks run in order: offline, nothing selected, then mobile data while the wifi-only
		// setting is on. Only the last opens a dialog, whose continue button leads to the
		// confirmation dialog.
		if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
			showToast(getString(R.string.connection_NoInternetConnection));
			return;
		} else if (mRestoreAdapter.getSelectedItemsCount() == 0) {
			showToast(getString(R.string.toast_no_items_selected));
			return;
		} else if (AppUtil.getInternetConnectionType(mContext) == Enumeration.Connection.Mobile && BackupControlUtil.uploadOnWifiOnly(mContext)) {
			onDialogListener mWiFiDialogListener = new onDialogListener() {
				@Override
				public void onPositiveClickListener(DialogFragment dialog) {
					super.onPositiveClickListener(dialog);
					dialog.dismiss();
					showRestoreConfirmationDialog();
				}

				@Override
				public void onNegativeClickListener(DialogFragment dialog) {
					super.onNegativeClickListener(dialog);
					dialog.dismiss();
				}
			};
			((BaseFragmentActivity) mContext).ShowDialog(
				mContext.getString(R.string.warning_3g_detected_title),
				mContext.getString(R.string.warning_downloading_on_mobile),
				mContext.getString(R.string.continue_anyway),
				mContext.getString(R.string.general_Cancel),
				mWiFiDialogListener);

		} else
			showRestoreConfirmationDialog();

	}

	private void showRestoreConfirmationDialog() {
		// A- check if user restoring service, restore them directly without asking about download location
		if (mRestoreAdapter.getCurrentMachine() != null && mRestoreAdapter.getCurrentMachine().isService()) {
			handleDownloadServices();

		} else {
			// B- if user restoring any files, ask for confirmation before picking the download location
			ShowDialog(
				getString(R.string.restore_confirmation_title),
				getString(R.string.restore_confirmation_message),
				getString(R.string.general_yes),
				getString(R.string.general_no), new onDialogListener() {
					@Override
					public void onPositiveClickListener(DialogFragment dialog) {
						super.onPositiveClickListener(dialog);
						dialog.dismiss();
						handleTargetDownloadLocationPick();
					}

					@Override
					public void onNegativeClickListener(DialogFragment dialog) {
						super.onNegativeClickListener(dialog);
						dialog.dismiss();
					}
				});
		}
	}

	private void handleTargetDownloadLocationPick() {

		// True when any folder is selected, or when every selected item is an exported type; then
		// the restore goes to the original location without asking. For example, 3 selected with 3
		// exported gives true, while 3 selected with 1 exported and no folders shows the dialog.
		final boolean containExportedAndMetaFiles =
			mRestoreAdapter.getSelectedFoldersCount() > 0 ||
				mRestoreAdapter.getSelectedItemsCount() == mRestoreAdapter.getSelectedExportedTypesCount();

		if (!containExportedAndMetaFiles) {
			String msg = getString(R.string.pick_download_location_message);
			ShowDialog(
				getString(R.string.pick_download_location_title),
				Html.fromHtml(msg).toString(),
				getString(R.string.general_downloads_folder),
				getString(R.string.general_original_location),
				new onDialogListener() {
					@Override
					public void onPositiveClickListener(DialogFragment dialog) {
						super.onPositiveClickListener(dialog);
						dialog.dismiss();

						// Handle Files already exist for downloads folder
						if(mRestoreAdapter.getRestoreTypeBasedOnSelectedItems() == Enumeration.RestoreType.COLD_RESTORE || isFromColdJobScreen)
							new FileExistsAsyncTask(true, mRestoreAdapter.getDataSet()).execute();
						else
							checkAndRestore(mRestoreAdapter.getRestoreTypeBasedOnSelectedItems(), true);

					}

					@Override
					public void onNegativeClickListener(DialogFragment dialog) {
						super.onNegativeClickListener(dialog);
						dialog.dismiss();
						// Handle Files already exist for original folder
						if(mRestoreAdapter.getRestoreTypeBasedOnSelectedItems() == Enumeration.RestoreType.COLD_RESTORE || isFromColdJobScreen)
							new FileExistsAsyncTask(false, mRestoreAdapter.getDataSet()).execute();
						else
							checkAndRestore(mRestoreAdapter.getRestoreTypeBasedOnSelectedItems(), false);
					}
				});
		} else
			checkAndRestore(mRestoreAdapter.getRestoreTypeBasedOnSelectedItems(), false);
	}

	/**
	 * Sets the object's local path as a side effect, then reports a match only when the file
	 * exists and its length equals the object size. For the downloads folder, "a.jpg*3" becomes
	 * downloads/a.jpg. For the original location, only non-system files without a local path get
	 * one: "a/b/DCIM/x.jpg" keeps "/DCIM/x.jpg" after the second slash and is prefixed with the
	 * internal or external root. Any exception gives false.
	 */
	public boolean checkIfFileIsAlreadyExist(boolean isOnDownLoadFolder, G9RestoreObject restoreFile) {
		boolean isExist = false;
		if (isOnDownLoadFolder) {//Check Exist FILES Download Folder
			// Check if this file is already exist on Downloads folder
			restoreFile.setLocalPath(DataStorage.getDownloadFolder() +
				"/" +
				restoreFile.getObjectName().split("\\*")[0]);
		} else { //Check Exist FILES on Original folder
			if (!restoreFile.isSystemFile() && AppUtil.isNullOrEmpty(restoreFile.getLocalPath())) {
				int rootPositionOfRemoteFileToBeRemoved = restoreFile.getServerPath().indexOf("/", restoreFile.getServerPath().indexOf("/") + 1);
				// Check if this file is already exist on Local Path
				restoreFile.setLocalPath(
					restoreFile.isInternal() ?
						DataStorage.getInternalSdcardPath(mContext) + (restoreFile.getServerPath().substring(rootPositionOfRemoteFileToBeRemoved)) :
						DataStorage.getExternalSdcardPath(mContext) + (restoreFile.getServerPath().substring(rootPositionOfRemoteFileToBeRemoved)));
			}
		}

		try {
			File file = new File(restoreFile.getLocalPath());
			if (file.exists() && file.length() == restoreFile.getObjectSize())
				isExist = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExist;
	}

	/**
	 * Yes restores to the downloads folder; No does nothing.
	 */
	private void handleDownloadServices() {
		ShowDialog(
			getString(R.string.restore_confirmation_title),
			getString(R.string.download_to_downloads_folder),
			getString(R.string.general_yes),
			getString(R.string.general_no), new onDialogListener() {
				@Override
				public void onPositiveClickListener(DialogFragment dialog) {
					super.onPositiveClickListener(dialog);
					dialog.dismiss();
					checkAndRestore(true);
				}

				@Override
				public void onNegativeClickListener(DialogFragment dialog) {
					super.onNegativeClickListener(dialog);
					dialog.dismiss();
				}
			});

	}
	//endregion

	//region RestoreListingListener
	@Override
	public void onListingSuccess(
			G9RestoreObject parentFolder,
			ArrayList<G9RestoreObject> colFiles,
			RestoreListingManager.RestoreListType listType,
			int nFileCount,
			int nFolderCount) {
		// listForObject was called successfully
		switch (listType) {
			case MACHINES:
				mRestoreAdapter.setMachineDisplay(true);
				handleMachineListingSuccess(RestoreListingManager.getLastRequestedFileList());
				break;
			case FILES:
				mRestoreAdapter.setMachineDisplay(false);
				handleFileListingSuccess(parentFolder, RestoreListingManager.getLastRequestedFileList(), nFileCount, nFolderCount);
				break;
			case VERSIONS:
				mRestoreAdapter.setMachineDisplay(false);
				handleVersionsListingSuccess(parentFolder, RestoreListingManager.getLastRequestedFileList(), nFileCount, nFolderCount);
				break;
			case COLD_FILES:
				mRestoreAdapter.setMachineDisplay(false);
				handleColdFileListingSuccess(colFiles, nFileCount, nFolderCount);
				break;
			default:
				break;
		}
	}

	@Override
	public void onListingFailed(ServerResponse response, RestoreListingManager.RestoreListType listType) {
		// listForObject was Failed
		switch (listType) {
			case MACHINES:
				handleMachineListingFailed(response);
				break;
			case FILES:
				handleFileListingFailed(response);
				break;
			case VERSIONS:
				handleVersionsListingFailed();
				break;
			case COLD_FILES:
				handleFileListingFailed(response);
				break;
			default:
				break;
		}
	}

	private void handleMachineListingSuccess(ArrayList<G9RestoreObject> lstMachines) {
		// An empty machine list shows the empty view.
		restore_fragment_loading_view.setVisibility(View.GONE);
		// An empty list leaves the previous adapter content in place.
		if (lstMachines.size() == 0) {
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			switchAdapterLayoutView("", 0);
			mRestoreAdapter.setSingleSelectionOnly(true);
			mRestoreAdapter.refreshDataSet(lstMachines);

			StringBuilder msg = new StringBuilder();
			msg.append(getString(R.string.general_used)).append(AppUtil.formatSize(mUserInfoUtil.getUsedCapacity()));
			// Free space is shown only with a positive allowance; 10 GB allowed and 4 GB used
			// shows 6 GB free.
			if (mUserInfoUtil.getUsrAllowedCapacity() > 0) {
				long remainingSpace = mUserInfoUtil.getUsrAllowedCapacity() - mUserInfoUtil.getUsedCapacity();
				msg.append(" ").append(getString(R.string.general_Free)).append(AppUtil.formatSize(remainingSpace));
			}
			restore_header_Path.setText(msg.toString());

			msg = new StringBuilder();
			msg.append(lstMachines.size()).append(" ").append(getString(lstMachines.size() == 1 ? R.string.general_Device : R.string.general_Devices));
			restore_header_count.setText(msg.toString());

			// Machines can only be opened, never selected.
			shouldAllowSelection = false;
			menuSelectAll.setVisible(false);
		}
	}

	private void handleFileListingSuccess(G9RestoreObject dir, ArrayList<G9RestoreObject> lstFiles, int nFileCount, int nFolderCount) {
		mG9Log.Log("ListedFilesCount = ", String.valueOf(lstFiles != null ? lstFiles.size() : 0));
		// An empty listing still falls through to the common steps below, which clear the adapter.
		if (lstFiles.size() == 0)
			mEmptyView.setVisibility(View.VISIBLE);
		else {
			// At the machine root with one entry, that entry replaces the machine on the stack and
			// is listed at once; the return skips this pass's display.
			if (dir.getServerPath().equals(Root_Path) &&
				lstFiles.size() == 1) {
				// A single entry at the root is opened directly in place of its parent.
				mNavigationStack.pop();
				mNavigationStack.push(lstFiles.get(0));
				refreshPath();
				return;
			} else if (AppUtil.isExportedServerPath(dir.getServerPath())
				&& lstFiles.size() >= 1) {
				boolean foundMatchingMetaFolder = false;
				G9RestoreObject file = lstFiles.get(0);
				for (G9RestoreObject item : lstFiles) {
					switch (item.getFileType()) {
						case Calendars:
							if (FilenameUtils.getExtension(item.getObjectName()).toLowerCase(Locale.getDefault()).equals("calendar")) {
								foundMatchingMetaFolder = true;
							}
							break;
						case CallLog:
							if (FilenameUtils.getExtension(item.getObjectName()).toLowerCase(Locale.getDefault()).equals("calllogs")) {
								foundMatchingMetaFolder = true;
							}
							break;
						case Contacts:
							if (FilenameUtils.getExtension(item.getObjectName()).toLowerCase(Locale.getDefault()).equals("contacts")) {
								foundMatchingMetaFolder = true;
							}
							break;
						case Messages:
							if (FilenameUtils.getExtension(item.getObjectName()).toLowerCase(Locale.getDefault()).equals("messages")) {
								foundMatchingMetaFolder = true;
							}
							break;
						default:
							break;
					}// end switch

					// Stop searching on success.
					if (foundMatchingMetaFolder)
						break;
				}
			} // end else if
		} // end main else
		// The common display steps: layout by path and file count, multi-selection, header name
		// (nickname for a machine), and counts as "N folders , M files".
		mErrorView.setVisibility(View.GONE);
		switchAdapterLayoutView(dir.getServerPath(), nFileCount);
		mRestoreAdapter.setSingleSelectionOnly(false);
		mRestoreAdapter.refreshDataSet(lstFiles);
		restore_fragment_loading_view.setVisibility(View.GONE);

		if (dir instanceof MachineRB)
			restore_header_Path.setText(((MachineRB) dir).getMachineNickName());
		else
			restore_header_Path.setText(dir.getDisplayName());

		StringBuilder msg = new StringBuilder();
		msg.append(nFolderCount).append(" ").append(getString(R.string.general_folders))
			.append(" , ").append(nFileCount).append(" ").append(getString(R.string.general_files));
		restore_header_count.setText(msg.toString());

		// Contacts and Messages folders are matched by enum name, and call logs by the localized
		// string; these folders disable selection and hide select-all.
		if (dir.getFileType() == FileType.FOLDER &&
			(dir.getDisplayName().equals(FileType.Contacts.name())
				|| dir.getDisplayName().equals(mContext.getString(R.string.dataType_CallLogs))
				|| dir.getDisplayName().equals(FileType.Messages.name()))) {
			shouldAllowSelection = false;
			menuSelectAll.setVisible(false);
		} else {
			shouldAllowSelection = true;
			menuSelectAll.setVisible(true);
		}
	}

	private void handleVersionsListingSuccess(G9RestoreObject file, ArrayList<G9RestoreObject> lstVersions, int nFileCount, int nFolderCount) {
		mG9Log.Log("ListedVersionsCount = ", String.valueOf(lstVersions.size()));
		// A result whose server file id does not match the top of the stack is stale and is
		// dropped.
		if (!mNavigationStack.isEmpty()
			&& !mNavigationStack.peek().getFileIDOnServer().equals(file.getFileIDOnServer()))
			return;
		// The file's entry is popped, so its versions are shown in place of the parent level.
		mNavigationStack.pop();
		if (lstVersions.size() == 0)
			mEmptyView.setVisibility(View.VISIBLE);
		mErrorView.setVisibility(View.GONE);
		switchAdapterLayoutView(file.getServerPath(), nFileCount);
		mRestoreAdapter.setSingleSelectionOnly(true);
		mRestoreAdapter.refreshDataSet(lstVersions);
		restore_fragment_loading_view.setVisibility(View.GONE);
		restore_header_Path.setText(file.getDisplayName());
		StringBuilder msg = new StringBuilder();
		msg.append(nFolderCount).append(" ").append(getString(R.string.general_folders))
			.append(" , ").append(nFileCount).append(" ").append(getString(R.string.general_files));
		restore_header_count.setText(msg.toString());

		shouldAllowSelection = true;
		menuSelectAll.setVisible(true);
	}

	/**
	 * Unlike the file listing, there is no layout switch and no path header.
	 */
	private void handleColdFileListingSuccess(ArrayList<G9RestoreObject> lstFiles, int nFileCount, int nFolderCount) {
		mG9Log.Log("ListedColdFilesCount = ", String.valueOf(lstFiles != null ? lstFiles.size() : 0));
		if (lstFiles.size() == 0)
			mEmptyView.setVisibility(View.VISIBLE);
		mErrorView.setVisibility(View.GONE);
		mRestoreAdapter.setSingleSelectionOnly(false);
		mRestoreAdapter.refreshDataSet(lstFiles);
		restore_fragment_loading_view.setVisibility(View.GONE);
		StringBuilder msg = new StringBuilder();
		msg.append(nFolderCount).append(" ").append(getString(R.string.general_folders))
			.append(" , ").append(nFileCount).append(" ").append(getString(R.string.general_files));
		restore_header_count.setText(msg.toString());

		shouldAllowSelection = true;
		menuSelectAll.setVisible(true);

	}

	private void handleMachineListingFailed(ServerResponse response) {
		restore_fragment_loading_view.setVisibility(View.GONE);
		handleErrorView();
	}

	private void handleFileListingFailed(ServerResponse response) {
		restore_fragment_loading_view.setVisibility(View.GONE);
		handleErrorView();
	}

	private void handleVersionsListingFailed() {
		restore_fragment_loading_view.setVisibility(View.GONE);
		handleErrorView();
	}

	@Override
	public void onChangeSmsApp() {
		// From Android Q, the SMS role is requested through RoleManager, and when the role is
		// already held this only logs. On older versions, the current default package is stored
		// before the change-default intent is sent. Both use the same request code.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			RoleManager roleManager = mContext.getSystemService(RoleManager.class);

			if(roleManager.isRoleAvailable(RoleManager.ROLE_SMS)) {
				if(roleManager.isRoleHeld(RoleManager.ROLE_SMS)) {
					Log.d("role","role");
				} else {
					Intent roleRequestIntent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
					startActivityForResult(roleRequestIntent, SMS_APP_CHANGED_TO_ZOOLZ);
				}
			}

		} else {
			String myPackageName = mContext.getPackageName();
			SharedPrefUtil.setCurrentDefaultSMSApp(mContext,Telephony.Sms.getDefaultSmsPackage(mContext));
			Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
			intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
			startActivityForResult(intent, SMS_APP_CHANGED_TO_ZOOLZ);
		}
	}

	@Override
	public void onCancelChangeSmsApp() {
		cancelSMSRestoreAndResumeTheRest();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The restore runs only on an OK result and only after re-checking that, on an IMEI
		// device, this app is now the default SMS app; it targets the original location.
		if (resultCode == Activity.RESULT_OK && requestCode == SMS_APP_CHANGED_TO_ZOOLZ) {
			boolean isDefaultApp = false;
			// Android 4.4 and up, has default SMS app
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if (AppUtil.bDeviceHasIMEICode(mContext)) {
					String defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(mContext);
					isDefaultApp = defaultSmsApp != null && defaultSmsApp.equals(AppUtil.getCurrentAppPackageName());
				}
			}
			// Run the process if there is IMEI and the app is the default one
			if (isDefaultApp)
				restore(false);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// Finishing action mode here drops any selection when the view is destroyed.
		mActionMode.finish();
		super.onDestroyView();
	}

	/**
	 * Background pass that deselects selected items already present at the target. It checks items
	 * whose file flags equal 1, or every selected item on the cold job screen. It then either
	 * continues the restore chain or reports the existing files.
	 */
	private class FileExistsAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private boolean isDownloadFolder;
		private List<G9RestoreObject> restoreObjectList;

		/***
		 * @param isDownloadFolder true-> check existence of file in download folder,
		 *                         false->check existence of file in original folder
		 */
		public FileExistsAsyncTask(boolean isDownloadFolder, List<G9RestoreObject> restoreObjectList) {
			this.isDownloadFolder = isDownloadFolder;
			this.restoreObjectList = restoreObjectList;
		}

		@Override
		protected Boolean doInBackground(Void... files) {

			boolean isExist = false;
			//Deselect files that already exist at the target location
			for (int k = 0; k < restoreObjectList.size(); k++) {
				G9RestoreObject restoreFile = restoreObjectList.get(k);

				if ((restoreFile.getFileFlags() == 1 || isFromColdJobScreen) && restoreFile.getIsSelected() && checkIfFileIsAlreadyExist(isDownloadFolder, restoreFile)) {
					// Deselects through the adapter's list by the same index, which matches
					// restoreObjectList when that list came from getDataSet.
					mRestoreAdapter.getDataSet().get(k).setIsSelected(false);
					isExist = true;
				}
			}
			return isExist;
		}

		@Override
		protected void onPostExecute(Boolean exist) {
			if (exist) {
				// If something is still selected, confirming restores the rest. If nothing is
				// left, confirming only ends action mode.
				boolean hasExtraFileTypes = (mRestoreAdapter.getSelectedItem() != null);
				if (hasExtraFileTypes) {
					ShowDialog(
						getString(R.string.file_already_exist_title),
						getString(R.string.some_files_already_exist),
						getString(R.string.confirm), new onDialogListener() {
							@Override
							public void onPositiveClickListener(DialogFragment _DialogFragment) {
								_DialogFragment.dismiss();
								checkAndRestore(mRestoreAdapter.getRestoreTypeBasedOnSelectedItems(), isDownloadFolder);
								super.onPositiveClickListener(_DialogFragment);
							}
						});
				} else {
					ShowDialog(
						getString(R.string.file_already_exist_title),
						getString(R.string.file_already_exist),
						getString(R.string.confirm), new onDialogListener() {
							@Override
							public void onPositiveClickListener(DialogFragment _DialogFragment) {
								_DialogFragment.dismiss();
								super.onPositiveClickListener(_DialogFragment);
								mActionMode.finish();
							}
						});
				}
			} else
				checkAndRestore(mRestoreAdapter.getRestoreTypeBasedOnSelectedItems(), isDownloadFolder);
			super.onPostExecute(exist);
		}
	}

	//endregion
}
