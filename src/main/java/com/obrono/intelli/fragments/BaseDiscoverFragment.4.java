package com.obrono.intelli.fragments;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.InterstitialAds;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.activities.NewStoreActivity;
import com.obrono.intelli.adapters.DiscoverGalleryRecyclerAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.CustomClickableSpan;
import com.obrono.intelli.customviews.DiscoverHeaderItemDecoration;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.DiscoverPagerAdapterListener;
import com.obrono.intelli.entities.DownloadJob;
import com.obrono.intelli.entities.ShareItemListener;
import com.obrono.intelli.entities.SortClickListener;
import com.obrono.intelli.entities.UIBroadcastReceiverStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.listeners.PlayVedioLocallyInterfcae;
import com.obrono.intelli.managers.CalenderDiscoverManager;
import com.obrono.intelli.managers.DiscoverDataManager;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.ChangeSmsApp;
import com.obrono.intelli.utility.DiscoverActionMode;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.utility.WebViewUtil;
import com.obrono.intelli.zoolz_inteli_apis.GetUserFlags_API;
import com.obrono.intelligentgallery.adapters.RecyclePagerAdapter;
import com.obrono.intelligentgallery.listeners.BaseGalleryViewListener;
import com.obrono.intelligentgallery.listeners.GalleryViewAnimationListener;
import com.obrono.intelligentgallery.views.GalleryView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.button.MaterialButton;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.thair.customviews.bottommenufilters.BottomFiltersMenu;

/**
 * Abstract base for the discover screens. It draws the account and backup banner, runs
 * pull-to-refresh, keeps the grid's column count in step with orientation, and owns the share and
 * open-file progress dialogs.
 */
public abstract class BaseDiscoverFragment extends BaseFragment implements PlayVedioLocallyInterfcae
        , CalenderDiscoverManager.OnCalenderDiscoverDataListener, SwipeRefreshLayout.OnRefreshListener, SortClickListener,
        UIBroadcastReceiverStatus, ChangeSmsApp.ChangeSmsAppCallBack, BaseGalleryViewListener,
        DiscoverPagerAdapterListener, DiscoverDataManager.OnDiscoverDataListener, View.OnClickListener, GalleryViewAnimationListener,
        DiscoverGalleryRecyclerAdapter.AfterOnBindViewListener,
        DiscoverHeaderItemDecoration.StickyHeaderInterface,
        BottomFiltersMenu.SelectedFilterListener {
    final Handler mHandler;
    FrameLayout frameLayout;
    @BindView(R.id.backupBtn)
    MaterialButton backupBtn;
    @BindView(R.id.backupBtn2)
    MaterialButton backupBtn2;
    @BindView (R.id.backupBtn3)
    MaterialButton stopBackup;
    @BindView(R.id.account_info)
    TextView account_info;
    @BindView(R.id.backup_state)
    LinearLayout backup_state;
    @BindView(R.id.backup_info)
    LinearLayout backup_info;
    @BindView(R.id.discover_stats_bar)
    ProgressBar discover_stats_bar;
    @BindView(R.id.discover_stats_bar_indeterminate)
    ProgressBar discover_stats_bar_indeterminate;
    @BindView(R.id.replacedevice_empty_layout)
    View mEmptyView;
    @BindView(R.id.discover_gallery_view)
    public GalleryView mGalleryView;
    DiscoverGalleryRecyclerAdapter mGridAdapter;
    DiscoverDataManager mDiscoverListingManager;
    ShareItemListener mShareListener;
    ProgressDialog mShareProgressDialog;
    @BindView(R.id.discover_main_pull_to_refresh)
    SwipeRefreshLayout mDiscoverPullToRefresh;
    /**
     * Cleared by handleRefresh while a delete is running, so the delete loop stops before new data
     * is requested.
     */
    private boolean stayInDeleteLoop;
    private boolean isDeleting;
    private DiscoverActionMode.ActionModeControlsListener actionModeControlsListener;
    private GridLayoutManager mGridManager;
    private View view;
    private CalenderDiscoverManager mCalenderDiscoverDateManeger;
    private boolean isRefreshMode;
    private ImageView accountIcon;
    /**
     * Zero means no calendar date is chosen. Any other value makes handleRefresh request calendar
     * data from this point, in ascending date order.
     */
    public long selectedDateFrom;
    InterstitialAds ads;


    /**
     * Rebuilds the banner from the current account status. Every branch also calls the activity's
     * accountStatus, so the banner and the dashboard stay in step.
     */
    public void accountStatus() {

        // getActivity is null once the fragment is detached. Each branch below casts it to
        // DashboardActivity, so the method stops here instead.
        if (((DashboardActivity) getActivity()) == null)
            return;

        switch (mAccountInfoUtil.getAccountStatus()) {
            case ACCOUNT_EXPIRED:
                account_info.setText(R.string.your_account_has_expired);
                account_info.setTextColor(getResources().getColor(R.color.red));
                backup_info.setVisibility(View.VISIBLE);
                backupBtn2.setVisibility(View.VISIBLE);
                backupBtn2.setBackgroundColor(getResources().getColor(R.color.green));
                backupBtn2.setText(R.string.renew);
                accountIcon.setVisibility(View.VISIBLE);
                backup_state.setVisibility(View.GONE);
                accountIcon.setImageResource(R.drawable.ic_alert);
                backupBtn2.setOnClickListener(view -> {
                    if (isAdded())
                        NewStoreActivity.activityStart(getActivity());
                });
                ((DashboardActivity) getActivity()).accountStatus();
                break;

            case STORAGE_FULL:
                account_info.setText(mContext.getString(R.string.nowNoStorage));
                backup_info.setVisibility(View.VISIBLE);

                backupBtn2.setVisibility(View.GONE);

                break;
            case INSTANT_STORAGE_ALMOST_FULL:
                // While a backup runs, the progress state is shown instead of the low-storage
                // warning.
                if (BackupService.IsRunning) {
                    backup_state.setVisibility(View.VISIBLE);
                    backup_info.setVisibility(View.GONE);

                } else {
                    account_info.setText(R.string.your_account_is_running_out_of_storage);
                    account_info.setTextColor(getResources().getColor(R.color.color_text_space));
                    backup_info.setVisibility(View.VISIBLE);
                    backupBtn2.setVisibility(View.VISIBLE);
                    backupBtn2.setBackgroundColor(getResources().getColor(R.color.fayrozy));
                    backupBtn2.setText(R.string.general_upgrade_now);
                    accountIcon.setVisibility(View.VISIBLE);
                    accountIcon.setImageResource(R.drawable.ic_info_gray);
                }

                // This listener is set whether or not a backup is running. If the button is not
                // visible, it simply has no effect.
                backupBtn2.setOnClickListener(view -> NewStoreActivity.activityStart(getActivity()));

                ((DashboardActivity) getActivity()).accountStatus();


                break;
            default:

                ((DashboardActivity) getActivity()).accountStatus();


                // The button is set up as backup-now only when no backup is running. During a
                // backup it is left as it is.
                if (!BackupService.IsRunning) {
                    backupBtn2.setVisibility(View.VISIBLE);
                    backupBtn2.setBackgroundColor(getResources().getColor(R.color.accent));
                    backupBtn2.setText(getResources().getString(R.string.general_backupNow));

                    backup_info.setVisibility(mEmptyView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);

                    DBManager mDBManager = DBManager.getInstance(mContext);

                    long nLastBackupDate = mDBManager.getLastBackupDate();

                    backup_info.setVisibility(View.VISIBLE);

                    accountIcon.setVisibility(View.INVISIBLE);

                    account_info.setTextColor(getResources().getColor(R.color.color_text_space));
                    discover_stats_bar_indeterminate.setVisibility(View.GONE);

                    account_info.setText(getString(R.string.last_backup) +" "+AppUtil.sGetLastBackupTime(mContext, nLastBackupDate) );

                    backupBtn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            discover_stats_bar_indeterminate.setVisibility(View.VISIBLE);
                            frameLayout.setVisibility(View.VISIBLE);
                            // After 500 ms the overlay is hidden and an interstitial ad is tried.
                            // Any failure only logs, so the backup logic below still runs.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    frameLayout.setVisibility(View.GONE);
                                    try {
                                        InterstitialAd ad1 = ads.getAd();
                                        showAd_BACKUP(ad1);
                                    } catch (Exception e) {
                                        Log.d("e.get", e.getMessage());
                                    }
                                }
                            }, 500);



                            final MachineInfoUtil mMahineInfoUtil = new MachineInfoUtil(getActivity());
                            DBManager.getInstance(getActivity()).flushWalInDB();
                            // The same button works as stop while the service is running.
                            if (BackupService.isServiceRunning()) {
                                BackupControlUtil.stopBackupService(mContext, this.getClass());

                            } else if (((!mUserInfoUtil.getIsSearchOnly() && SharedPrefUtil.isCurrentDeviceBackupActivated(mContext) == false) || mAccountInfoUtil.getAccountStatus() == AccountStatus.MACHINE_DELETED) ||
                                    mMahineInfoUtil.getMchStatus() == Enumeration.MachineStatus.Archive) {

                                // An allowance of 0 always sends the user to upgrade, and -1 skips
                                // the device-count check. For example, an allowance of 2 with 2
                                // devices used leads to upgrade, while an allowance of 2 with 1
                                // device used leads to activation.
                                if (mPlanInfoUtil.getPlanAllowedMobiles() == 0 ||
                                        (mPlanInfoUtil.getPlanAllowedMobiles() != -1  &&
                                                mPlanInfoUtil.getPlanAllowedMobiles()  <= mAccountInfoUtil.getUsedMobilesCount())) {
                                    //call upgrade screen
                                    AppUtil.handleAccountExpiredUpgradeCases( (BaseFragmentActivity) getActivity(), mG9Log);
                                    ((DashboardActivity) mContext).refreshFragmentsOnResume();

                                } else {
                                    handleActivateButtonClick();
                                }
                            } else if ((mAccountInfoUtil.getAccountStatus() == AccountStatus.ACCOUNT_EXPIRED) || (mAccountInfoUtil.getAccountStatus() == AccountStatus.INSTANT_STORAGE_UPDATE)) {

                                AppUtil.handleAccountExpiredUpgradeCases((BaseFragmentActivity) getActivity(), mG9Log);
                                ((DashboardActivity) mContext).refreshFragmentsOnResume();


                            } else {
                                ((DashboardActivity) mContext).refreshFragmentsOnResume();
                                account_info.setText(getString(R.string.initializing));
                                backupBtn2.setText(mContext.getString(R.string.general_stopNow));
                                ((DashboardActivity) mContext).showStopBackupInitialization();
                                // The initializing flag is set before handleBackupBtnClick,
                                // matching the "initializing" text and the stop control shown
                                // above.
                                BackupService.setServiceInitializing(true);
                                handleBackupBtnClick();

                            }

                        }
                    });

                }

                // The stop listener is set again on every pass through the default branch, whether
                // or not the backup button was changed.
                stopBackup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        backup_state.setVisibility(View.GONE);
                        backup_info.setVisibility(View.VISIBLE);
                        account_info.setText(getString(R.string.finalizing));
                        disableBackupButton();
                        backupBtn.setBackgroundColor(getResources().getColor(R.color.backup_stop_color));
                        backupBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_backup_icon, 0, 0, 0);
                        // Clears the initializing flag set when the backup was started, before the
                        // service is stopped.
                        BackupService.setServiceInitializing(false);
                        discover_stats_bar.setProgress(0); // reset the progress bar
                        stopBackup.setVisibility(View.GONE);
                        BackupControlUtil.stopBackupService(mContext, this.getClass());

                    }
                });
                break;
        }
    }

    /**
     * The 500 ms delay can outlast the view. The null check skips the update once the bound views
     * are gone.
     */
    public void hideIndeterminateProgressBar() {

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                if (discover_stats_bar_indeterminate != null) {
                    discover_stats_bar_indeterminate.setVisibility(View.GONE);
                    enableBackupButton();
                }
            }
        }, 500);

    }

    public void showIndeterminateProgressBar() {


        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                if (discover_stats_bar_indeterminate != null) {
                    discover_stats_bar_indeterminate.setVisibility(View.VISIBLE);
                    disableBackupButton();
                }
            }
        }, 500);

    }


    /**
     * This can be called when no view is bound, so a missing TextView is skipped.
     */
    public void setCurrentStatus(String status) {


        if (account_info != null)
            account_info.setText(status);


    }

    /**
     * The null check skips the update when no view is bound.
     */
    public void setBackupBtnText(String text) {
        if (backupBtn2 != null) {
            backupBtn2.setText(text);
        }
    }

    /**
     * Shows the dialog that explains image descriptions. Confirming it dismisses the dialog and
     * opens the descriptions activity for the given item and holder.
     */
    private void showDescriptionsDialog(final G9DiscoverObject mItem, final RecyclePagerAdapter.ViewHolder mHolder) {

        onDialogListener dialogListener = new onDialogListener() {
            @Override
            public void onBuildDoneListener(Dialog dialog) {
                super.onBuildDoneListener(dialog);
                // The dialog can still be closed by touching outside it.
                dialog.cancelable(false);
                dialog.canceledOnTouchOutside(true);

                TextView text = (TextView) dialog.findViewById(R.id.tv_descriptions_dialog_text);
                // Without LinkMovementMethod, the clickable span below never receives taps.
                text.setMovementMethod(LinkMovementMethod.getInstance());
                final String fullText = getString(R.string.ai_descriptions_dialog, getString(R.string.wiki_page));
                SpannableString spannableString = new SpannableString(fullText);
                CustomClickableSpan clickableSpan = new CustomClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        WebViewUtil.show(mContext, mContext.getString(R.string.description_wiki_page_url));

                    }
                };
                // This assumes the formatted dialog text contains the wiki_page string. For
                // example, with "See Wiki page" and "Wiki page", the span runs from 4 to 13. If
                // the string is absent, indexOf returns -1 and setSpan rejects the range.
                int startIndex = fullText.indexOf(getString(R.string.wiki_page));
                int endIndex = startIndex + (getString(R.string.wiki_page).length());
                spannableString.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.light_blue)),
                        startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setText(spannableString);
            }

            @Override
            public void onPositiveClickListener(DialogFragment dialog) {
                super.onPositiveClickListener(dialog);
                dialog.dismiss();
                startDescriptionsActivity(mHolder, mItem);
            }

        };

        ShowDialog(getString(R.string.ai_descriptions_dialog_title),
                getString(R.string.showcase_ok),
                dialogListener,
                R.layout.image_descriptions_dialog);
    }

    @Override
    public int getSpanCount() {
        // Phones use 3 columns. Tablets use 4 in portrait and 5 in landscape.
        int nResult = AppUtil.bIsTablet(mContext) ? (AppUtil.isTabletProttait(mContext) ? 4 : 5) : 3;

        return nResult;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The grid and both listing managers must use the same span count, or layouts and headers
        // drift apart after rotation.
        mGridManager.setSpanCount(getSpanCount());
        //setSpanCount for all listing manager
        mDiscoverListingManager.setSpanCount(getSpanCount());
        mCalenderDiscoverDateManeger.setSpanCount(getSpanCount());
    }


    /**
     * Selection and action mode are cleared first so that stale selections do not carry into new
     * data.
     */
    public void handleRefresh(boolean cleaningUpDirs) {
        mDiscoverPullToRefresh.setRefreshing(false);
        mGridAdapter.clearSelectedItems();
        destroyActionMode();
        // When offline and items are already listed, the current list is kept and only a network
        // error is sent. An empty list still goes on to request.
        if (!AppUtil.isInternetConnectionsAvailble(mContext) && mGalleryView.getRecyclerAdapter().getItemCount() > 0) {
            sendNetworkErrorBroadcast();
            return;
        }
        actionModeControlsListener.finishActionMode();
        // During a delete no request is made. The delete loop is told to stop, and isRefreshMode
        // marks that a refresh was asked for.
        if (isDeleting) {
            stayInDeleteLoop = false;
            isRefreshMode = true;
        } else {
            if (selectedDateFrom != 0) {
                mGridAdapter.setCalenderApplied(true);
                mCalenderDiscoverDateManeger.requestAscCalenderDiscoverData(true, selectedDateFrom, mCalenderDiscoverDateManeger.getCurrentFilter(), Enumeration.SortType.DateModifiedAscending);
            } else {
                requestData(true, true, cleaningUpDirs, mDiscoverListingManager.getCurrentFilter());
            }
        }
    }

    /**
     * User flags are fetched in the background, and the banner is redrawn on success and on
     * failure alike. The list refresh starts right away without waiting for that response.
     */
    @Override
    public void onRefresh() {
        GetUserFlags_API getUserFlags_api = new GetUserFlags_API(getActivity());
        getUserFlags_api.setListener(new ResponseListener() {


            @Override
            public void onSuccessResponse(ServerResponse response) {

                accountStatus();
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                accountStatus();


                super.onFailedResponse(response);
            }
        });
        getUserFlags_api.sendRequest();
        handleRefresh(true);


    }

    /**
     * The dialog cannot be dismissed by back or by touch. Its only exit is the cancel button,
     * which also tells the share listener that sharing was cancelled.
     */
    private ProgressDialog createShareDialog() {

        // Create dialog
        ProgressDialog localDialog = new ProgressDialog(getActivity());
        localDialog.setTitle(mContext.getString(R.string.preparing_for_share_title));
        localDialog.setMessage(mContext.getString(R.string.preparing_for_share_msg));
        localDialog.setCancelable(false);
        localDialog.setProgress(0);
        localDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // Set cancel button.
        localDialog.setButton(ProgressDialog.BUTTON_POSITIVE,
                mContext.getString(R.string.general_Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mShareListener.onShareCancelled();
                    }
                });

        return localDialog;
    }

    private ProgressDialog createOpenFileDialog() {

        // Create dialog
        ProgressDialog localDialog = new ProgressDialog(getActivity());
        localDialog.setTitle(mContext.getString(R.string.retrieving_media_url_message));
        localDialog.setCancelable(false);
        localDialog.setProgress(0);
        localDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // Set cancel button.
        localDialog.setButton(ProgressDialog.BUTTON_POSITIVE,
                mContext.getString(R.string.general_Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancellation goes out as a local broadcast on the job-cancel filter with
                        // "-1" appended, so this dialog holds no reference to the download job.
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(DownloadJob.jobCancelReceiverFilter + "-1"));
                    }
                });

        return localDialog;

    }

    /**
     * Runs on the UI thread because it may be called from elsewhere. The bar is filled to 100 and
     * left visible for 200 ms before it is dismissed.
     */
    private void destroyShareDialog() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (mShareProgressDialog != null) {
                    mShareProgressDialog.setProgress(100);
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            // Checked again because another call may already have dismissed the
                            // dialog and cleared the field during the delay.
                            if (mShareProgressDialog != null) {
                                mShareProgressDialog.dismiss();
                                mShareProgressDialog = null;
                            }
                        }
                    }, 200);
                }
            }
        });
    }

    /**
     * Same fill-then-dismiss sequence as destroyShareDialog, but the caller's reference is not
     * cleared here.
     */
    private void destroyOpenDocDialog(final ProgressDialog mOpenDialog) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (mOpenDialog != null) {
                    mOpenDialog.setProgress(100);
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (mOpenDialog != null) {
                                mOpenDialog.dismiss();
                            }
                        }
                    }, 200);
                }
            }
        });
    }
}
