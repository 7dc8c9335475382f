package com.obrono.gcloudbackup;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelClickedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import androidx.appcompat.view.ActionMode;
import com.obrono.Adapter.DayAdapter;
import com.obrono.Adapter.MonthAdapter;
import com.obrono.Adapter.SpinnerDevicesAdapter;
import com.obrono.Adapter.SwingDepthInAnimationAdapter;
import com.obrono.Adapter.TimeLineCursorAdapter;
import com.obrono.Adapter.YearAdapter;
import com.obrono.Entity.ApplicationImages;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.CustomDialog;
import com.obrono.Entity.CustomProgressDialog;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import com.obrono.Entity.History;
import com.obrono.Managers.FileListingManager;
import com.obrono.Managers.RestoreFilesManager;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.FileCacheUtility;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SliderUtils;
import com.obrono.Utility.SpecialOffer;
import com.obrono.Utility.gaTracker;
import com.obrono.customview.GifView;
import com.obrono.timeline.AdHasBeenLoaded;
import com.obrono.timeline.BusProvider;
import com.obrono.timeline.DeleteFilesTimeLine;
import com.obrono.timeline.DeviceSelectedEvent;
import com.obrono.timeline.DownloadMusicEvent;
import com.obrono.timeline.DownloadVideoEvent;
import com.obrono.timeline.DurationVideoEvent;
import com.obrono.timeline.ExitModeEvent;
import com.obrono.timeline.G9MediaDetails;
import com.obrono.timeline.LoadMusicEvent;
import com.obrono.timeline.LoadThumbEvent;
import com.obrono.timeline.MigrationEvent;
import com.obrono.timeline.OnImageSelectedListener;
import com.obrono.timeline.RestoreExportedData;
import com.obrono.timeline.ScannerEvent;
import com.obrono.timeline.TimeLineActionMode;
import com.obrono.timeline.TimelineListHeaderHolder;
import com.obrono.timeline.TimelineUtility;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.melnykov.fab.FloatingActionButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lantemex.UserInfo;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.path.android.jobqueue.JobManager;
import com.squareup.otto.Subscribe;

import de.passsy.holocircularprogressbar.HoloCircularProgressBar;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * The host activity sends the item-click, image-selection and showcase callbacks here, and
 * BaseFragment sends lifecycle hooks such as doOnStop, updateView and onBackPressed.
 */
public class TimelineFrag extends BaseFragment
        implements AdapterView.OnItemClickListener,
        OnImageSelectedListener, OnShowcaseEventListener {

    public static final String SAVED_STATE_ACTION_BAR_HIDDEN = "saved_state_action_bar_hidden";
    /**
     * Type code for the active filter, set in handleClickedFilter: -99 means all, -100 highlights,
     * 4 photos, 5 music and 7 video. Because it is static, every instance of this fragment shares
     * one value, and it is passed to every database query and date-range lookup.
     */
    public static int mSelectedFilesType = -99;
    /**
     * requeryCursorSync writes this as either sDeviceID or an empty string when the selected
     * device is this phone. The same value feeds the operations query and the details screen, so
     * readers on other threads see the device currently shown.
     */
    public AtomicReference<String> atomicDeviceId;
    /**
     * setUpDaysPositions fills this with the distinct DateCreated millis of days that have rows,
     * newest first. onItemClick passes it to the details activity.
     */
    public ArrayList<Long> mBackupDates;
    public boolean mShowOnlyCamera = false;
    public boolean mSelectionMode = false;
    public JobManager mVideoJobManager;
    public JobManager mMusicJobManager;
    public ListView mTimeLineListView;
    public View mEmptyView;
    public TimeLineCursorAdapter mTimeLineCursorAdapter;
    boolean bDoRestoreExportedData;
    boolean bDoMigration;
    RestoreExportedData oResotre;
    DashboardContainerActivity mActivity;
    Button mFilters;
    LinearLayout mFiltersHolder1;
    ImageView mCategoryImage;
    Button mAddData;
    Button mShowMemories;
    IcsListPopupWindow mPopupMenu;
    TextView mCategoryNotProtected;
    View mListHeader;
    ProgressBar mProgressBar;
    TextView mTodayButton;
    LinearLayout mCloseSliders;
    LinearLayout mCloseFilters;
    FloatingActionButton mFiltersFloatingButton;
    FloatingActionButton mCalendarFloatingButton;
    int mSlidersHeight = 0;
    int mFiltersHeight = 0;
    Spinner spDevices;
    RelativeLayout rlSpinnerDevices;
    /**
     * Cleared when a device switch starts and set again once it finishes or fails. The migration
     * branch of requeryCursorSync also sets it.
     */
    boolean doneSwitchingDevice = false;
    boolean bFirstTimeLoaded = true;
    int mSelectedFilterPosition = 0;
    ProgressDialog mShareProgressDialog;
    FileCacheUtility mFileCacheUtility;
    private History mHistory;
    private TimelineListHeaderHolder mHeader;
    /**
     * The cursor currently shown, replaced on each requery. The scroll listener and
     * checkDataIfEmpty read positions and counts from it.
     */
    private Cursor mOperationsCursor;
    private LinearLayout mSlidersHolder;
    private ActionMode mActionMode;
    private DataBaseHandler oDBHandler;
    private AbstractWheel mDaySpinner;
    private AbstractWheel mMonthSpinner;
    private AbstractWheel mYearSpinner;
    private OnWheelScrollListener mDaySpinnerScrollListener;
    private OnWheelScrollListener mMonthSpinnerScrollListener;
    private OnWheelScrollListener mYearSpinnerScrollListener;
    private OnWheelClickedListener mDaySpinnerClickListener;
    private OnWheelClickedListener mMonthSpinnerClickListener;
    private OnWheelClickedListener mYearSpinnerClickListener;
    /**
     * Indices into the mHistory day, month and year arrays for the wheel positions last taken from
     * a scroll or a wheel change.
     */
    private int mCurrentDayPosition;
    private int mCurrentMonthPosition;
    private int mCurrentYearPosition;
    private View vParentView;
    int mOrientatioon;
    private ImageLoader imageLoader;
    private ApplicationImages mApplicationImages;
    private G9Log oG9Log;
    private String AnayticsCategory = "";
    private ShowcaseView mShowcaseView;
    private ProgressDialog mProgressMigration;
    private SpecialOffer mSpecialOffer;
    private Thread postDelayedUiRefreshThread;
    private CustomAsyncTask switchDeviceThread;
    private String sDeviceID;
    /**
     * The device shown before the current switch. HandleSwitchingThreadFailure reverts to it, or
     * to the main device when it is empty.
     */
    private String sLastSelectedDeviceID;
    private gaTracker tracker;
    private SpinnerDevicesAdapter deviceAdapter;
    private ArrayList<DeviceInfo> alDeviceList = new ArrayList<DeviceInfo>();
    /**
     * Set true just before the spinner listener is attached, so the first onItemSelected the
     * spinner fires is swallowed and does not count as a user choice.
     */
    private boolean bIgnorespinnerSelected = false;
    CustomProgressDialog progress;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // For these four codes the UserSignedIn flag is cleared and
            // GSUtilities.ReturnDefaultSMSApp is called; other codes fall through to the checks
            // below.
            if (msg.what == 4 ||
                    msg.what == 20 ||
                    msg.what == 24 ||
                    msg.what == 3) {
                ((BaseFragmentActivity) mContext).oSharedPreferences.SetBooleanPreferences("UserSignedIn", false);
                GSUtilities.ReturnDefaultSMSApp(mContext);
            } else if (msg.what == 0) {
                UpdateUiUponDelete();
            } else if (msg.what == 1) {
                requeryCursor();
            } else if (msg.what == 2000) {
                CustomDialog changeDialog = new CustomDialog(mContext);
                changeDialog.setTitle(R.string.ChangeSMSApp_Title);
                changeDialog.setMessage(R.string.ChangeSMSApp_msg);
                changeDialog.setCancelable(false);
                changeDialog.setPositiveButton(R.string.general_OK, new View.OnClickListener() {
                    @Override
                    @SuppressLint({"InlinedApi", "NewApi"})
                    public void onClick(View v) {
                        // Saves the package of the current default SMS app as Default_SMSApp
                        // before requesting the change. The result comes back under request code
                        // 2000 through onActivityResult to oResotre.
                        String packageName = Telephony.Sms.getDefaultSmsPackage(mContext);
                        ((BaseFragmentActivity) mContext).oSharedPreferences.SetStringPreferences("Default_SMSApp", packageName);
                        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, mContext.getPackageName());
                        startActivityForResult(intent, 2000);
                    }
                });

                changeDialog.setNegativeButton(R.string.general_Cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling reports result code 0 with no data to the restore, the same
                        // route a declined system prompt takes.
                        oResotre.onActivityResult(0, null);
                    }
                });
                changeDialog.show();
            }
        }
    };

    protected boolean pauseOnScroll = false;
    protected boolean pauseOnFling = true;
    private int mCurrentPosition = 0;
    /**
     * Handles the empty-state buttons: addData opens fragment index 2, and showMemories resets the
     * filter to all and requeries without going through handleClickedFilter, so the panel's tick
     * highlight is not updated.
     */
    View.OnClickListener mEmptyDataClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.addData:
                    mActivity.showFragment(2);
                    break;

                case R.id.showMemories:
                    mSelectedFilesType = -99;
                    requeryCursor();
                    break;

                default:
                    break;
            }
        }
    };

    View.OnClickListener mSliderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.filtersHeader:
                    // Ignored while the filter panel is animating so a second tap cannot start a
                    // second slide on top of the first.
                    if (!mIsAnimated) {
                        showFiltersPanel(false);
                    }
                    break;

                case R.id.todayButton:
                    // setUpDaysPositions maps the last day to cursor row 0, so the list is newest
                    // first and position 0, the header, is the most recent point.
                    mTimeLineListView.setSelection(0);
                    showSlidersPanel(false);
                    break;

                case R.id.calendarHeader:
                    showSlidersPanel(false);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Counts back presses at the all-files level. It goes above 0 after the first press and is
     * reset to 0 by a worker thread four seconds later.
     */
    int mBackButtonCounter = 0;
    /**
     * Lock that eventScanner holds so scanner events arriving on different threads requery one at
     * a time.
     */
    Object SyncObject = new Object();
    View.OnClickListener mFiltersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleClickedFilter(v, true);
        }
    };
    /**
     * Handler bound to the creating thread. The tutorial's sleeping worker threads post
     * showInitialCaseView and showCaseView back through it.
     */
    Handler mCaseViewHandler = new Handler();
    public boolean mShowCaseViewIsShown = false;
    View.OnClickListener mOnCaseViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideSliders();
            nextShowCaseViewStep();
        }
    };
    /**
     * Sleeps two seconds off the UI thread and then sends message 1, so a burst of deletions leads
     * to a single requery once UpdateUiUponDelete has started it.
     */
    Runnable postDelayedUiRefreshRunnable = new Runnable() {

        @Override
        public void run() {
            SystemClock.sleep(2000);
            mHandler.sendEmptyMessage(1);
        }
    };
    /**
     * Tutorial step counter. nextShowCaseViewStep runs the case for the current value and then
     * always increments it.
     */
    int mShowCaseStep = 0;
    /**
     * For each index of mHistory.days, the cursor row to scroll to. It is built by
     * setUpDaysPositions and read by the day wheel listener.
     */
    private int[] daysPositions;
    boolean mLockListView = false;
    boolean bShowAllfiles = false;
    private boolean mIsAnimated = false;

    /**
     * Clears show_tutorial first, so each caller that checks that flag triggers the tutorial once.
     * mShowCaseViewIsShown keeps a second call from building another tutorial while one is up.
     */
    public void showCaseView() {
        ((BaseFragmentActivity) mContext).oSharedPreferences.SetBooleanPreferences("show_tutorial", false);
        if (!mShowCaseViewIsShown) {
            mTimeLineListView.setSelection(0);
            mShowCaseViewIsShown = true;

            // Hide any showcase view that is still visible
            if (mShowcaseView != null) {
                if (mShowCaseViewIsShown) {
                    if (mShowcaseView.isShown())
                        mShowcaseView.hide();
                }
            }


            // With a non-all filter that produced no rows, the filter is switched back to all so
            // the tutorial has list rows and buttons to point at.
            if (mOperationsCursor != null &&
                    mOperationsCursor.getCount() <= 0 &&
                    mSelectedFilesType != -99) {
                showAllFiles();
                mSelectedFilesType = -99;
            }

            // When the floating buttons are hidden, they are shown and a worker waits one second
            // before posting showInitialCaseView, so the buttons have time to appear before they
            // are targeted. Otherwise the tutorial starts at once.
            if (!mFiltersFloatingButton.isVisible()) {
                mFiltersFloatingButton.show();
                mCalendarFloatingButton.show();
                Thread t = new Thread() {

                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        mCaseViewHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showInitialCaseView();
                            }
                        });

                    }
                };

                t.start();
            } else {
                showInitialCaseView();
            }
        }
    }

    /**
     * Starts the tutorial at step 0 on the filters button with the close panels hidden. Any
     * earlier showcase is hidden and dropped first, so only one is attached at a time.
     */
    private void showInitialCaseView() {
        mShowCaseStep = 0;
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Margin of 12 dp in pixels, truncated. For example, a density of 2.0 gives 24 px and a
        // density of 1.5 gives 18 px.
        int margin = Float.valueOf(getResources().getDisplayMetrics().density * 12).intValue();
        lps.setMargins(margin, margin, margin, margin);
        hideSliders();

        if (mShowcaseView != null) {
            mShowcaseView.hide();
            mShowcaseView = null;
        }

        mShowcaseView = new ShowcaseView.Builder(getActivity())
                .setTarget(new ViewTarget(mFiltersFloatingButton))
                .setOnClickListener(mOnCaseViewClickListener)
                .setContentTitle(getString(R.string.tutorial_filters))
                .setContentText("")
                .setShowcaseEventListener(this)
                .setStyle(R.style.CustomShowcaseTheme2)
                .hideOnTouchOutside()
                .build();
        int padding = 20;
        final float scale = getResources().getDisplayMetrics().density;
        // Converts 20 dp to pixels and rounds to the nearest pixel. For example, a density of 1.5
        // gives 20 × 1.5 + 0.5 = 30.5, which becomes 30.
        final int dpAsPixels = (int) (padding * scale + 0.5f);

        // Posted to the button's queue so the showcase's own button exists before its padding,
        // text size, position and the "1/3" label are applied and the view is shown.
        mFiltersFloatingButton.post(new Runnable() {
            @Override
            public void run() {
                mShowcaseView.findViewById(R.id.showcase_button).setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);
                ((Button) mShowcaseView.findViewById(R.id.showcase_button)).setTextSize(22);
                mShowcaseView.setButtonPosition(lps);
                mShowcaseView.setButtonText(getString(R.string.next) + " 1/3");
                mShowcaseView.show();
            }
        });
    }

    /**
     * An ad load changes the layout under the tutorial. Stepping back one and calling
     * nextShowCaseViewStep re-runs the current step against the new positions. For example, with
     * mShowCaseStep at 1, it drops to 0, case 0 retargets the calendar button, and the counter
     * returns to 1.
     */
    @Subscribe
    public void adHasBeenLoaded(AdHasBeenLoaded adHasBeenLoaded) {
        if (mShowCaseViewIsShown) {
            mShowCaseStep--;
            nextShowCaseViewStep();
            if (mActivity.adView != null) {
                mActivity.adView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Advances the tutorial on each showcase click. Case 0 moves to the calendar button with the
     * label 2/3, case 1 moves to the share icon of a visible row with the label close, and case 2
     * hides the showcase. Values above 2 only increment.
     */
    private void nextShowCaseViewStep() {
        switch (mShowCaseStep) {
            case 0:
                // The calendar step moves the showcase button to the bottom-right corner with the
                // same 12 dp margins as step 0.
                RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                int margin = Float.valueOf(getResources().getDisplayMetrics().density * 12).intValue();
                lps.setMargins(margin, margin, margin, margin);
                mShowcaseView.setButtonPosition(lps);
                if (!mCalendarFloatingButton.isVisible()) {
                    mCalendarFloatingButton.show();
                }
                mCalendarFloatingButton.post(new Runnable() {
                    @Override
                    public void run() {
                        mShowcaseView.setContentTitle(getString(R.string.tutorial_calendar));
                        mShowcaseView.setButtonText(getString(R.string.next) + " 2/3");
                        mShowcaseView.setShowcase(new ViewTarget(mCalendarFloatingButton), true);
                    }
                });
                break;

            case 1:

                // Scans the visible rows for the first actionDetails icon whose top edge is on
                // screen (y ≥ 0) and retargets the showcase there. If no row qualifies, the
                // showcase stays on the calendar while the step still advances.
                for (int i = 0; i < mTimeLineListView.getChildCount(); i++) {
                    ViewGroup child = (ViewGroup) mTimeLineListView.getChildAt(i);
                    final ImageView info = (ImageView) child.findViewById(R.id.actionDetails);
                    if (info != null) {
                        int[] coordinates = new int[2];
                        info.getLocationOnScreen(coordinates);
                        // on narrow screens scroll a bit so the share button is reachable
                        if (mContext.getWindowManager().getDefaultDisplay().getWidth() <= 480) {
                            mTimeLineListView.scrollBy(0, 150);
                        }
                        if (coordinates[1] >= 0) {
                            info.post(new Runnable() {
                                @Override
                                public void run() {

                                    mShowcaseView.setContentTitle(getString(R.string.tutorial_share));
                                    mShowcaseView.setButtonText(getString(R.string.close));
                                    mShowcaseView.setShowcase(new ViewTarget(info), true);
                                }
                            });
                            break;
                        }
                    }
                }

                break;
            case 2:
                mShowcaseView.hide();
                break;

            default:
                break;
        }

        mShowCaseStep++;
    }

    /**
     * Takes the application-level video and music job managers. The special offer is read only
     * when GSUtilities says one is valid. Any exception is ignored and leaves mSpecialOffer null,
     * which handleOnResume treats as no offer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplicationImages = (ApplicationImages) mContext.getApplicationContext();
        mVideoJobManager = mApplicationImages.getVideoJobManager();
        mMusicJobManager = mApplicationImages.getMusicJobManager();

        // The cast requires the host activity to be a DashboardContainerActivity; showFragment,
        // adView and the sliding menu calls all rely on it.
        mActivity = ((DashboardContainerActivity) getActivity());

        mBackupDates = new ArrayList<Long>();

        AnayticsCategory = getString(R.string.TimeLineCategory);
        tracker = new gaTracker(mContext);

        mFileCacheUtility = FileCacheUtility.getInstance(mActivity);
        try {
            if (GSUtilities.IsSpecialOfferValid(mContext)) {
                mSpecialOffer = mContext.oDataStorage.ReadSpecialOffer();
            }
        } catch (Exception e) {

        }


    }

    /**
     * Order matters: sDeviceID must be set before setUpImageLoader, which compares it in
     * IsMainDevice, and before setUpActivity, which opens that device's database.
     * setupDevicesSpinner comes last because spDevices is looked up in setUpActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mOrientatioon = getActivity().getResources().getConfiguration().orientation;
        vParentView = inflater.inflate(R.layout.activity_timeline, container, false);

        sDeviceID = ((BaseFragmentActivity) mContext).oUtility.getDeviceID();
        ((BaseFragmentActivity) mContext).oSharedPreferences.SetStringPreferences("CurrentDeviceID", sDeviceID);

        // Starts out holding this device's ID; requeryCursorSync later replaces it with an empty
        // string when the shown device is this phone.
        atomicDeviceId = new AtomicReference<String>(sDeviceID);

        setUpImageLoader();
        setUpActivity(vParentView);
        setupDevicesSpinner(true);

        return vParentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Makes the first fillData go through showAllFiles, so the filter panel is reset to all
        // along with the first query.
        bShowAllfiles = true;
        /*
         * Restore exported data then fill Timeline's data;
         * migration is handled in another service but started from here
         */
        oResotre = new RestoreExportedData(mContext, ((BaseFragmentActivity) mContext).oUtility.getDeviceID(), mHandler);
        oG9Log = new G9Log();
        oG9Log.PrepareLogSession(this.getClass());
        // Chooses one of three start paths: restore exported data when signed in and the restore
        // service is not running, report progress when the service is already running, or
        // otherwise start migration when IsAllMigrated is false. Both the restore and the
        // migration path turn the tutorial off.
        bDoRestoreExportedData = ((BaseFragmentActivity) mContext).oSharedPreferences.GetBooleanPreferences("UserSignedIn", false);

        bDoMigration = !((BaseFragmentActivity) mContext).oSharedPreferences.GetBooleanPreferences("IsAllMigrated", true);

        if (bDoRestoreExportedData &&
                !GSUtilities.bIsServiceRunning(mContext, "com.obrono.gcloudbackup.RestoreFilesService")) {
            ((BaseFragmentActivity) mContext).oSharedPreferences.SetBooleanPreferences("show_tutorial", false);
            vDoResotreExportedData(bDoMigration);
            if (!bDoMigration) {
            }
        } else if (GSUtilities.bIsServiceRunning(mContext, "com.obrono.gcloudbackup.RestoreFilesService")) {
            // Passes the nowReviving text to GSUtilities.vFillIntentData together with the literal
            // "0".
            GSUtilities.vFillIntentData(mContext, mContext.getString(R.string.nowReviving), "", "0");
        } else {
            if (bDoMigration) {
                ((BaseFragmentActivity) mContext).oSharedPreferences.SetBooleanPreferences("show_tutorial", false);
                vDoMigration(true);
            }
        }
    }

    /**
     * Reloads every stored device record. The sort's comparator returns -1 when its left-hand
     * entry has this phone's device ID and 0 otherwise.
     */
    private void loadDevicesList() {
        alDeviceList = mContext.oDataStorage.arReadAllDevicesInfoList();
        final String deviceId = ((BaseFragmentActivity) mContext).oUtility.getDeviceID();

        //moving current device to the top of the list
        Collections.sort(alDeviceList, new Comparator<DeviceInfo>() {
            @Override
            public int compare(DeviceInfo lhs, DeviceInfo rhs) {
                return lhs.getDeviceID().equals(deviceId) ? -1 : 0;
            }
        });
    }

    /**
     * The adapter is built on the main thread through mHandler, while StartRestore runs on this
     * worker. The restore was given mHandler, so its results come back as the handler's message
     * codes.
     */
    private void vDoResotreExportedData(final boolean isMigration) {
        Thread TRestore = new Thread() {
            public void run() {

                mHandler.post(new Runnable() {
                    public void run() {
                        createAdapter();
                    }
                });

                oResotre.isStartMigration = isMigration;
                oResotre.StartRestore();
            }
        };
        TRestore.start();
    }

    /**
     * The flag tells the migration service whether it is migrating the main device's data (true
     * from onActivityCreated) or a switched-to device (false from requeryCursorSync).
     */
    private void vDoMigration(boolean isMainDevice) {
        ((BaseFragmentActivity) mContext).oUtility.startMigrationService(isMainDevice);
    }

    /**
     * Builds a horizontal determinate dialog, style 1 being ProgressDialog.STYLE_HORIZONTAL.
     * Cancelling it does not stop migration; it sends the user to the home screen through an
     * ACTION_MAIN/CATEGORY_HOME intent.
     */
    @TargetApi(11)
    private void initilizeProgressMigration() {
        mProgressMigration = new ProgressDialog(mContext);
        mProgressMigration.setTitle(getString(R.string.migration_dialog_title) + " ...");
        mProgressMigration.setMessage(getString(R.string.migration_dialog_message));
        mProgressMigration.setProgressStyle(1);
        mProgressMigration.setCancelable(true);
        mProgressMigration.setCanceledOnTouchOutside(false);
        mProgressMigration.setIndeterminate(false);
        mProgressMigration.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        mProgressMigration.show();
    }

    /**
     * Can be called from any thread because the work is posted to mHandler. The first run after
     * onActivityCreated goes through showAllFiles and later runs requery with the current filter.
     * Either way the loading bar is hidden afterwards.
     */
    private void fillData() {
        Log.e("fillData", "fillData");
        oG9Log.Log("TimeLineFrag ... fillData");

        mHandler.post(new Runnable() {
            public void run() {

                oG9Log.Log("TimeLineFrag ... fillData Thread ");

                if (bShowAllfiles) {
                    showAllFiles();
                    bShowAllfiles = false;
                } else {
                    requeryCursor();
                }


                mProgressBar.setVisibility(View.GONE);
                bFirstTimeLoaded = false;
            }
        });


    }

    /**
     * Wraps the cursor adapter in a swing-in animation adapter with a 300 ms initial delay.
     * mOperationsCursor may still be null here, as in the restore path; requeryCursorSync later
     * fills the adapter with changeCursor.
     */
    private void createAdapter() {
        mTimeLineCursorAdapter = new TimeLineCursorAdapter(mContext, this, mOperationsCursor, oDBHandler, this, imageLoader);
        SwingDepthInAnimationAdapter swingBottomInAnimationAdapter = new SwingDepthInAnimationAdapter(mTimeLineCursorAdapter);
        swingBottomInAnimationAdapter.setInitialDelayMillis(300);
        swingBottomInAnimationAdapter.setAbsListView(mTimeLineListView);
        mTimeLineListView.setAdapter(swingBottomInAnimationAdapter);
    }

    /**
     * Decides between the list header and the empty-state panel. A null cursor shows the header
     * with the empty view invisible. A non-empty cursor shows the header. An empty cursor shows a
     * panel worded for the filter; for example, filter 5 shows the music image, the music title
     * and an add-music button.
     */
    private void checkDataIfEmpty() {
        if (mOperationsCursor != null) {
            if (mOperationsCursor.getCount() > 0) {
                mEmptyView.setVisibility(View.GONE);
                mListHeader.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                mListHeader.setVisibility(View.INVISIBLE);
                String category;
                String title = "";
                String buttonTitle = "";
                // Types not listed below keep the photo image with an empty title and button text.
                int categoryResource = R.drawable.not_protected_images;
                switch (mSelectedFilesType) {
                    case -100:
                        title = getString(R.string.noHighlights);
                        categoryResource = R.drawable.not_protected_highlight;
                        break;

                    case 4:
                        category = getString(R.string.setting_Photo);
                        title = String.format(getString(R.string.categoryNotProtected), category);
                        buttonTitle = String.format(getString(R.string.addCategory), category);
                        categoryResource = R.drawable.not_protected_images;
                        break;

                    case 5:
                        category = getString(R.string.musicFiles);
                        title = String.format(getString(R.string.categoryNotProtected), category);
                        buttonTitle = String.format(getString(R.string.addCategory), category);
                        categoryResource = R.drawable.not_protected_music;
                        break;

                    case 7:
                        category = getString(R.string.setting_Movie);
                        title = String.format(getString(R.string.categoryNotProtected), category);
                        buttonTitle = String.format(getString(R.string.addCategory), category);
                        categoryResource = R.drawable.not_protected_video;
                        break;


                    // With the all filter, an empty cursor still shows the header instead of the
                    // empty panel, although the button visibilities below are still applied.
                    case -99:
                        mEmptyView.setVisibility(View.GONE);
                        mListHeader.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }

                // Highlights cannot be added from here, so the add button is hidden only for -100.
                // Show-memories is hidden only when already on all (-99), since it resets to all.
                if (mSelectedFilesType == -100) {
                    mAddData.setVisibility(View.GONE);
                } else {
                    mAddData.setVisibility(View.VISIBLE);
                }

                if (mSelectedFilesType == -99) {
                    mShowMemories.setVisibility(View.GONE);
                } else {
                    mShowMemories.setVisibility(View.VISIBLE);
                }

                mCategoryImage.setImageResource(categoryResource);
                mCategoryImage.setVisibility(View.VISIBLE);
                mAddData.setText(buttonTitle);
                mCategoryNotProtected.setText(title);

            }
        } else {
            mEmptyView.setVisibility(View.INVISIBLE);
            mListHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the selected device's database and wires the views. The header is added before any
     * adapter is set, which older ListView versions require. Because of it, list positions are one
     * more than cursor positions, which onItemClick and the day wheel allow for.
     */
    private void setUpActivity(View _viewRoot) {
        oDBHandler = new DataBaseHandler(mContext.getApplicationContext(), ((BaseFragmentActivity) mContext).oUtility.GetDeviceDBName(sDeviceID));
        oDBHandler.vOpenDBConnection();
        mHeader = new TimelineListHeaderHolder(mContext, this);

        mTimeLineListView = (ListView) _viewRoot.findViewById(R.id.main);
        mEmptyView = _viewRoot.findViewById(R.id.emptyLayout);
        mFiltersFloatingButton = (FloatingActionButton) vParentView.findViewById(R.id.filtersFloatingButton);
        mCalendarFloatingButton = (FloatingActionButton) vParentView.findViewById(R.id.calendarFloatingButton);

        // Ties both floating buttons' show and hide to scrolling of the timeline list.
        mFiltersFloatingButton.attachToListView(mTimeLineListView);
        mCalendarFloatingButton.attachToListView(mTimeLineListView);
        mTimeLineListView.setOnItemClickListener(this);
        // With pauseOnScroll false and pauseOnFling true, image loading pauses only during flings.
        // The subclass also closes the panels and syncs the day wheel.
        mTimeLineListView.setOnScrollListener(new TimelineScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
        mProgressBar = (ProgressBar) _viewRoot.findViewById(R.id.progressBar);

        // Inflated without a parent because addHeaderView attaches it to the list below.
        mListHeader = mContext.inflater.inflate(R.layout.timeline_list_header_new, null);

        mAddData = (Button) mEmptyView.findViewById(R.id.addData);
        mCategoryNotProtected = (TextView) mEmptyView.findViewById(R.id.categoryNotSelected);
        mAddData.setOnClickListener(mEmptyDataClickListener);

        mShowMemories = (Button) mEmptyView.findViewById(R.id.showMemories);
        mShowMemories.setOnClickListener(mEmptyDataClickListener);



        mHeader.init(mListHeader);
        mTimeLineListView.addHeaderView(mListHeader);

        mCategoryImage = (ImageView) mEmptyView.findViewById(R.id.categoryImage);

        mSlidersHolder = (LinearLayout) _viewRoot.findViewById(R.id.slidersholder);
        mFiltersHolder1 = (LinearLayout) _viewRoot.findViewById(R.id.filters_holder1);

        spDevices = (Spinner) _viewRoot.findViewById(R.id.spDevices);
        rlSpinnerDevices = (RelativeLayout) _viewRoot.findViewById(R.id.rlSpinnerDevices);


        _viewRoot.findViewById(R.id.calendarHeader)
                .setOnClickListener(mSliderClickListener);
        _viewRoot.findViewById(R.id.filtersHeader).setOnClickListener(mSliderClickListener);
        _viewRoot.findViewById(R.id.todayButton).setOnClickListener(mSliderClickListener);

        mCalendarFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSlidersPanel(true);
                tracker.ButtonPressed(AnayticsCategory, getString(R.string.TimeLine_Calendar));
            }
        });

        mFiltersFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFiltersPanel(true);
                tracker.ButtonPressed(AnayticsCategory, getString(R.string.TimeLine_Filter));
            }
        });

        // Any touch on the container closes both panels and consumes the event.
        vParentView.findViewById(R.id.container).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSliders();
                return true;
            }
        });

        // Returning false leaves every touch to the list's own handling.
        mTimeLineListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });

    }

    protected void hideSliders() {

        showFiltersPanel(false);
        showSlidersPanel(false);

    }

    /**
     * Acts as a tap on the all entry: the highlight and floating button icon are updated, the list
     * is requeried and the filter panel closes.
     */
    public void showAllFiles() {
        ViewGroup v = (ViewGroup) mFiltersHolder1.findViewById(R.id.filterAll);
        handleClickedFilter(v, true);
    }

    /**
     * Same selection as showAllFiles without a requery, for callers that have already requeried or
     * are about to.
     */
    private void resetFilter() {
        ViewGroup v = (ViewGroup) mFiltersHolder1.findViewById(R.id.filterAll);
        handleClickedFilter(v, false);
    }

    private void hideFloatingButtons() {
        mFiltersFloatingButton.setVisibility(View.GONE);
        mCalendarFloatingButton.setVisibility(View.GONE);
    }

    /**
     * Runs on every requery. It rebuilds History from the first and last operation dates for the
     * current filter; if either is not positive, as with an empty database, both become now and
     * the wheels hold one day. Each wheel starts on its last, newest entry, and old listeners are
     * removed before new ones are added so they do not pile up.
     */
    private void setUpSpinners(View _viewRoot) {

        Calendar last = oDBHandler.getLastOperationDate(mSelectedFilesType);
        Calendar first = oDBHandler.getFirstOperationDate(mSelectedFilesType);

        if (first.getTimeInMillis() <= 0 || last.getTimeInMillis() <= 0) {
            last = Calendar.getInstance();
            first = last;
        }


        mHistory = SliderUtils.getRanges(first, last);


        // Gives every non-Spinner child of the filter panel the filter click handler;
        // setOnClickListener replaces any handler set on earlier passes.
        for (int i = 0; i < mFiltersHolder1.getChildCount(); i++) {
            if (!(mFiltersHolder1.getChildAt(i) instanceof Spinner)) {
                mFiltersHolder1.getChildAt(i).setOnClickListener(mFiltersClickListener);
            }
        }

        /*
         * DAY SPINNER
         */
        mDaySpinner = (AbstractWheel) _viewRoot.findViewById(R.id.daySpinner);
        DayAdapter dAdapter = new DayAdapter(mContext, mHistory.days);
        dAdapter.setItemResource(R.layout.day_spinner);
        dAdapter.setItemTextResource(R.id.text);
        mDaySpinner.setViewAdapter(dAdapter);
        mCurrentDayPosition = mHistory.days.length - 1;
        mDaySpinner.setCurrentItem(mCurrentDayPosition);

        mDaySpinner.removeScrollingListener(mDaySpinnerScrollListener);
        mDaySpinnerScrollListener = new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // When the day wheel stops, dayToDate finds the month and year that contain the
                // chosen day and those wheels animate to them. The list only jumps when the day
                // has changed and the calendar panel is open.
                int dPosition = wheel.getCurrentItem();

                History.DateItem dItem = mHistory.dayToDate(dPosition);

                mMonthSpinner.setCurrentItem(dItem.monthPosition, true);
                mYearSpinner.setCurrentItem(dItem.yearPosition, true);

                int newYearPosition = dItem.yearPosition;
                int newMonthPosition = dItem.monthPosition;
                int newDayPosition = dItem.dayPosition;

                if (newMonthPosition != mCurrentMonthPosition) {
                    mCurrentMonthPosition = newMonthPosition;
                }

                if (newYearPosition != mCurrentYearPosition) {
                    mCurrentYearPosition = newYearPosition;
                }

                if (newDayPosition != mCurrentDayPosition) {
                    mCurrentDayPosition = newDayPosition;

                    if (mSlidersHolder.getVisibility() == View.VISIBLE) {

                        // Adds 1 for the header row except at 0, where the header itself is kept
                        // in view. For example, daysPositions[k] = 5 selects list row 6, while 0
                        // stays 0.
                        int position = daysPositions[mCurrentDayPosition];
                        if (position > 0) {
                            position += 1;
                        }
                        mTimeLineListView.setSelection(position);
                    }
                }
            }
        };

        mDaySpinner.removeClickingListener(mDaySpinnerClickListener);
        mDaySpinnerClickListener = new OnWheelClickedListener() {

            @Override
            public void onItemClicked(AbstractWheel wheel, int itemIndex) {

                // A tap sets the item and calls the scroll-finished handler directly, so tapping
                // and scrolling follow the same path.
                mDaySpinner.setCurrentItem(itemIndex);
                mDaySpinnerScrollListener.onScrollingFinished(wheel);
            }
        };
        mDaySpinner.addClickingListener(mDaySpinnerClickListener);

        mDaySpinner.addScrollingListener(mDaySpinnerScrollListener);
		
		/*
		 * MONTH SPINNER
		 */
        mMonthSpinner = (AbstractWheel) _viewRoot.findViewById(R.id.monthSpinner);
        MonthAdapter mAdapter = new MonthAdapter(mContext, mHistory.months);
        mAdapter.setItemResource(R.layout.month_spinner);
        mAdapter.setItemTextResource(R.id.text);
        mMonthSpinner.setViewAdapter(mAdapter);
        mCurrentMonthPosition = mHistory.months.length - 1;
        mMonthSpinner.setCurrentItem(mCurrentMonthPosition);

        mMonthSpinner.removeScrollingListener(mMonthSpinnerScrollListener);
        mMonthSpinnerScrollListener = new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {

                int mPosition = wheel.getCurrentItem();

                int dPosition = mDaySpinner.getCurrentItem();

                // monthToDate receives the new month, the current day index and the previous month
                // position mCurrentMonthPosition, and the day and year wheels are animated to the
                // returned positions.
                History.DateItem dItem = mHistory.monthToDate(mPosition, dPosition, mCurrentMonthPosition);

                mDaySpinner.setCurrentItem(dItem.dayPosition, true);
                mYearSpinner.setCurrentItem(dItem.yearPosition, true);
            }
        };
        mMonthSpinner.removeClickingListener(mMonthSpinnerClickListener);
        mMonthSpinnerClickListener = new OnWheelClickedListener() {

            @Override
            public void onItemClicked(AbstractWheel wheel, int itemIndex) {

                mMonthSpinner.setCurrentItem(itemIndex);
                mMonthSpinnerScrollListener.onScrollingFinished(wheel);

            }
        };
        mMonthSpinner.addClickingListener(mMonthSpinnerClickListener);
        mMonthSpinner.addScrollingListener(mMonthSpinnerScrollListener);

		/*
		 * YEAR SPINNER
		 */
        mYearSpinner = (AbstractWheel) _viewRoot.findViewById(R.id.yearSpinner);
        YearAdapter yAdapter = new YearAdapter(mContext, mHistory.years);
        yAdapter.setItemResource(R.layout.year_spinner);
        yAdapter.setItemTextResource(R.id.text);
        mYearSpinner.setViewAdapter(yAdapter);
        mCurrentYearPosition = mHistory.years.length - 1;
        mYearSpinner.setCurrentItem(mCurrentYearPosition);

        mYearSpinner.removeScrollingListener(mYearSpinnerScrollListener);
        mYearSpinnerScrollListener = new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {

                int yPosition = wheel.getCurrentItem();
                int mPosition = mMonthSpinner.getCurrentItem();
                int dPosition = mDaySpinner.getCurrentItem();

                // The year wheel recomputes from all three current wheel positions and moves the
                // day and month wheels to match.
                History.DateItem dItem = mHistory.yearToDate(yPosition, mPosition, dPosition);

                mDaySpinner.setCurrentItem(dItem.dayPosition, true);
                mMonthSpinner.setCurrentItem(dItem.monthPosition, true);

            }
        };

        mYearSpinner.removeClickingListener(mYearSpinnerClickListener);
        mYearSpinnerClickListener = new OnWheelClickedListener() {

            @Override
            public void onItemClicked(AbstractWheel wheel, int itemIndex) {

                mYearSpinner.setCurrentItem(itemIndex);
                mYearSpinnerScrollListener.onScrollingFinished(wheel);
            }
        };
        mYearSpinner.addClickingListener(mYearSpinnerClickListener);
        mYearSpinner.addScrollingListener(mYearSpinnerScrollListener);

    }

    /**
     * Picks the loader flavour by whether sDeviceID is this phone, using the user info stored for
     * that device.
     */
    private void setUpImageLoader() {

        UserInfo oUserInfo = ((BaseFragmentActivity) mContext).oUtility.getUserInfo(sDeviceID);

        if (IsMainDevice())
            imageLoader = ((BaseFragmentActivity) mContext).oUtility.getImageLoader(oUserInfo, true);
        else
            imageLoader = ((BaseFragmentActivity) mContext).oUtility.getImageLoader(oUserInfo, false);

    }

    /**
     * Switches sDeviceID before requerying. Like the overload below, any exception is swallowed,
     * so a failed query leaves the previous cursor on screen.
     */
    public void requeryCursor(String DeviceID) {
        Log.e("fillData", "requeryCursor");
        try {
            sDeviceID = DeviceID;
            requeryCursorSync();
        } catch (Exception e) {

        }
    }

    public void requeryCursor() {
        Log.e("fillData", "requeryCursor");
        try {
            requeryCursorSync();
        } catch (Exception e) {

        }
    }

    /**
     * Must run on the UI thread, since it touches views and the adapter. Each call opens a fresh
     * DataBaseHandler for sDeviceID, queries for the current filter and camera setting, and
     * rebuilds the wheels and day table. It then reuses or creates the adapter and updates the
     * empty state.
     */
    private void requeryCursorSync() {
        //here we notify the image loader about the current device selected, if empty then it's referring to main device
        atomicDeviceId.set(sDeviceID);
        //if this conditions is true then it means it's refreshing the main device so we make it ""
        for (DeviceInfo deviceInfo : alDeviceList) {
            if (deviceInfo.getDeviceID().equals(sDeviceID) && deviceInfo.getThisDevice()) {
                atomicDeviceId.set("");
                break;
            }
        }

        oDBHandler = new DataBaseHandler(mContext.getApplicationContext(), ((BaseFragmentActivity) mContext).oUtility.GetDeviceDBName(sDeviceID));
        oDBHandler.vOpenDBConnection();
        Cursor mCursor = oDBHandler.getDateOperations(mSelectedFilesType, mShowOnlyCamera, atomicDeviceId.get());
        // moveToFirst on an empty cursor just returns false; setUpDaysPositions repeats the call
        // and skips its loop in that case.
        mCursor.moveToFirst();

        // setUpSpinners must come first because setUpDaysPositions sizes its table from the
        // mHistory it builds.
        setUpSpinners(vParentView);
        setUpDaysPositions(mCursor);

        mOperationsCursor = mCursor;

        if (mTimeLineCursorAdapter != null) {
            // The adapter is pointed at the new device's loader, database handler and cache paths
            // before the cursor is swapped, so rows bound after changeCursor use the new device.
            setUpImageLoader();
            mTimeLineCursorAdapter.isMainDevice = GSUtilities.IsPrimaryDevice(mContext);
            mTimeLineCursorAdapter.imageLoader = imageLoader;
            mTimeLineCursorAdapter.oDBHandler = oDBHandler;
            mTimeLineCursorAdapter.mRestoreCacheFiles.updateCachePaths();
            mTimeLineCursorAdapter.changeCursor(mCursor);
            mTimeLineListView.invalidate();
            mTimeLineCursorAdapter.notifyDataSetChanged();
            mProgressBar.setVisibility(View.GONE);
        } else {
            createAdapter();
        }

        checkDataIfEmpty();

        // Dismisses the switching-device dialog opened in HandleDeviceSelected once the new cursor
        // is shown.
        if (progress != null)
            if (progress.isShowing()) {
                progress.dismiss();
            }

        // A device database not yet migrated starts migration with the flag false, which is the
        // non-main path. The flag is then set on this handler so its later checks do not start it
        // again.
        if (oDBHandler.isMigratedDevice == false) {
            doneSwitchingDevice = true;
            vDoMigration(false);
            oDBHandler.isMigratedDevice = true;
        }
    }

    /**
     * Ignored while the tutorial is up. The position is lowered by one for the header, so a tap on
     * the header gives -1 and is skipped. For example, list row 3 opens details at cursor position
     * 2 with the backup dates and device ID.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {

        if (!mShowCaseViewIsShown) {
            position--;
            if (position != -1) {
                final Intent intent = new Intent(mContext, TimelineDetailsContainerActivity.class);
                Bundle extras = new Bundle();
                extras.putSerializable("BackupDetailsBackupDates", mBackupDates);
                extras.putInt("BackupDetailsPosition", position);
                extras.putString("selected_deviceid", atomicDeviceId.get());

                intent.putExtra("BackupDetailsContainerData", extras);

                startActivity(intent);
            }
        }
    }

    /**
     * Handles back in order: close the filter panel unless it is animating, close the calendar
     * panel, hide the tutorial, reset a non-all filter to all, and finally exit with a double
     * press. The first press warns and opens the sliding menu; a second press within four seconds
     * shows an interstitial and leaves.
     */
    @Override
    public void onBackPressed() {
        if (mFiltersHolder1.getVisibility() == View.VISIBLE && !mIsAnimated) {
            showFiltersPanel(false);
        } else if (mSlidersHolder.getVisibility() == View.VISIBLE) {
            showSlidersPanel(false);
        } else if (mShowCaseViewIsShown) {
            mShowcaseView.hide();
        } else {
            if (mSelectedFilesType != -99) {
                showAllFiles();
            } else {
                //second press within the timeout leaves, first press only warns
                if (mBackButtonCounter > 0) {
                    if (mContext instanceof DashboardContainerActivity) {
                        ((DashboardContainerActivity) mContext).ShowInterstitialAds(getString(R.string.InterstitialAdsDashboard));
                    }
                    super.onBackPressed();
                } else {
                    mBackButtonCounter++;
                    Toast.makeText(mContext.getApplicationContext(),
                            getText(R.string.press_to_exit), Toast.LENGTH_LONG).show();

                    if (!mActivity.IsSliderMenuShown()) {
                        mActivity.toggleSlidingMenu();
                    }

                    new Thread() {
                        @Override
                        public void run() {
                            SystemClock.sleep(4000);
                            mBackButtonCounter = 0;
                        }
                    }.start();
                }

            }
        }
    }

    /**
     * The check overlay is child 2 of the tapped view's FrameLayout for both images and videos.
     * Unchecking swaps the drawable but leaves its visibility, and the action mode is then synced
     * to the adapter's counter.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onImageSelected(int counter, View v, boolean check, boolean isVideo) {
        ViewParent parent = v.getParent();
        if (parent instanceof FrameLayout) {
            ImageView selectedImage;
            if (isVideo) {
                selectedImage = (ImageView) ((FrameLayout) parent).getChildAt(2);
                GifView videoPlay = (GifView) ((FrameLayout) parent).getChildAt(0);
            } else {
                selectedImage = (ImageView) ((FrameLayout) parent).getChildAt(2);
            }

            if (check) {
                selectedImage.setVisibility(View.VISIBLE);
                selectedImage.setImageResource(R.drawable.check_selected);
            } else {
                selectedImage.setImageResource(R.drawable.check_unselected);

            }
        }
        setActionMode(ActionModeType.SET_VALUE, counter);
    }

    /**
     * Leaving the screen unregisters from the bus and ends selection without a requery (bFromStop
     * true), finishing any action mode.
     */
    @Override
    public void onPause() {
        super.onPause();
        handleOnStop();
        exitSelectionMode(true, false);

    }

    @Override
    public void onResume() {
        super.onResume();
        handleOnResume();
    }

    /**
     * The adapter records the progress for rows bound later, and updateMusicView patches the rows
     * already on screen.
     */
    @Subscribe
    public void musicDownloadUpdate(DownloadMusicEvent event) {
        if (mTimeLineCursorAdapter != null)
            mTimeLineCursorAdapter.musicDownloadUpdate(event);
        updateMusicView(event);
    }

    /**
     * Progress code 500 marks the file deleted through DeleteFilesTimeLine and requeries first.
     * The loop then updates only rows that have a second music slot. Below 99 the ring shows
     * progress / 100; for example, 45 becomes 0.45. 200 or 300 resets to the download icon. Any
     * other value, such as 100, shows the play icon and refreshes the music library.
     */
    private void updateMusicView(DownloadMusicEvent event) {
        if (event.progress == 500) {
            //delete if it was a pending deleted item
            DeleteFilesTimeLine deleteFilesTimeLine = new DeleteFilesTimeLine(mContext);
            FileInfo oFileInfo = event.mFileInfo;
            HashMap<String, FileInfo> alDeleteSelectedtemp = new HashMap<String, FileInfo>();
            String sFilePath = oFileInfo.getFilePath();
            alDeleteSelectedtemp.put(sFilePath, oFileInfo);
            deleteFilesTimeLine.setFilesDeleted(alDeleteSelectedtemp);
            deleteFilesTimeLine.setFilesIsDeleted();
            requeryCursor();
        }
        int size = mTimeLineListView.getChildCount();

        for (int i = 0; i < size; i++) {
            View wantedView = mTimeLineListView.getChildAt(i);

            // Rows without musicIcon2 are skipped entirely, even when they contain musicIcon1.
            ImageView musicIcon1 = (ImageView) wantedView.findViewById(R.id.musicIcon1);
            ImageView musicIcon2 = (ImageView) wantedView.findViewById(R.id.musicIcon2);
            if (musicIcon2 != null) {
                String music1Path1 = (String) musicIcon1.getTag(R.string.musicFilePath);
                if (!TextUtils.isEmpty(music1Path1)) {
                    // The stop icon is set before checking progress; every branch below except the
                    // progress one then replaces it.
                    if (music1Path1.equals(event.filePath)) {
                        musicIcon1.setImageResource(R.drawable.music_stop);
                        HoloCircularProgressBar musicProgress1 = (HoloCircularProgressBar) wantedView.findViewById(R.id.musicProgress1);
                        if (event.progress < 99) {
                            musicProgress1.setVisibility(View.VISIBLE);
                            float progress = event.progress / 100f;
                            musicProgress1.setProgress(progress);
                            musicProgress1.setMarkerEnabled(false);
                        } else if (event.progress == 200
                                || event.progress == 300) {
                            musicProgress1.setVisibility(View.GONE);
                            musicProgress1.setProgress(0);
                            if (musicIcon1 != null) {
                                musicIcon1.setImageResource(R.drawable.music_download);
                                musicIcon1.invalidate();
                            }
                        } else {

                            musicProgress1.setVisibility(View.GONE);
                            musicProgress1.setProgress(0);
                            musicIcon1.setImageResource(R.drawable.music_play);
                            TimelineUtility.updateMusicLibrary(mContext);
                        }

                    }

                }
                // Same matching and progress handling for the second music slot of the row.
                String music1Path2 = (String) musicIcon2.getTag(R.string.musicFilePath);
                if (!TextUtils.isEmpty(music1Path2)) {
                    if (music1Path2.equals(event.filePath)) {
                        musicIcon2.setImageResource(R.drawable.music_stop);
                        HoloCircularProgressBar musicProgress2 = (HoloCircularProgressBar) wantedView.findViewById(R.id.musicProgress2);

                        if (event.progress < 99) {
                            musicProgress2.setVisibility(View.VISIBLE);
                            float progress = event.progress / 100f;
                            musicProgress2.setProgress(progress);
                            musicProgress2.setMarkerEnabled(false);
                        } else if (event.progress == 200
                                || event.progress == 300) {
                            musicProgress2.setVisibility(View.GONE);
                            musicProgress2.setProgress(0);
                            if (musicIcon2 != null) {
                                musicIcon2.setImageResource(R.drawable.music_download);
                                musicIcon2.invalidate();
                            }
                        } else {

                            musicProgress2.setVisibility(View.GONE);
                            musicProgress2.setProgress(0);
                            musicIcon2.setImageResource(R.drawable.music_play);
                            TimelineUtility.updateMusicLibrary(mContext);
                        }
                    }

                }
            }
        }
    }

    @Subscribe
    public void videoDownloadUpdate(DownloadVideoEvent event) {
        updateVideoView(event);
    }

    /**
     * Same 500 handling as for music. For each visible video cover, child 0 of its frame is both
     * the GifView icon and the holder of the FileInfo tag, and child 1 is the progress ring. The
     * last child of videosHolder is left out, and frames with fewer than three children are
     * ignored.
     */
    private void updateVideoView(DownloadVideoEvent event) {
        if (event.progress == 500) {
            //delete if it was a pending deleted item
            DeleteFilesTimeLine deleteFilesTimeLine = new DeleteFilesTimeLine(mContext);
            FileInfo oFileInfo = event.mFileInfo;
            HashMap<String, FileInfo> alDeleteSelectedtemp = new HashMap<String, FileInfo>();
            String sFilePath = oFileInfo.getFilePath();
            alDeleteSelectedtemp.put(sFilePath, oFileInfo);
            deleteFilesTimeLine.setFilesDeleted(alDeleteSelectedtemp);
            deleteFilesTimeLine.setFilesIsDeleted();
            requeryCursor();
        }
        int size = mTimeLineListView.getChildCount();

        for (int i = 0; i < size; i++) {
            View c = mTimeLineListView.getChildAt(i);
            LinearLayout videosHolder = (LinearLayout) c.findViewById(R.id.videosHolder);
            if (videosHolder != null) {
                if (videosHolder.getVisibility() == View.VISIBLE) {
                    for (int ch = 0; ch < (videosHolder.getChildCount() - 1); ch++) {
                        LinearLayout videoCover = (LinearLayout) videosHolder.getChildAt(ch);
                        FrameLayout frameCover = (FrameLayout) videoCover.getChildAt(0);

                        if (frameCover.getVisibility() == View.VISIBLE) {
                            if (frameCover.getChildCount() >= 3) {
                                View opeartion = frameCover.getChildAt(0);
                                FileInfo fi = (FileInfo) opeartion.getTag(R.string.fileInfo);
                                if (fi != null) {
                                    String path = fi.getFilePath();
                                    // Only the cover whose FileInfo path equals the event's path
                                    // is updated, and the break stops scanning that row after the
                                    // first match.
                                    if (!GSUtilities.isNullOrEmpty(path) && event.sVideoPath.equals(path)) {
                                        HoloCircularProgressBar videoProgress = (HoloCircularProgressBar) frameCover.getChildAt(1);
                                        GifView videoIcon = (GifView) frameCover.getChildAt(0);

                                        if (videoProgress != null) {
                                            if (event.progress < 99) {
                                                float progress = event.progress / 100f;
                                                videoProgress.setVisibility(View.VISIBLE);

                                                videoProgress.setProgress(progress);
                                                videoProgress.invalidate();

                                                videoProgress.setMarkerEnabled(false);
                                                // Icons come from raw resources through
                                                // loadThumbFromResource with mHandler, following the
                                                // same three progress bands as music: stop below 99,
                                                // download for 200 or 300, and play otherwise.
                                                if (videoIcon != null) {
                                                    ((BaseFragmentActivity) mContext).oUtility.loadThumbFromResource(mHandler, videoIcon, R.raw.video_frame_stop);
                                                }
                                            } else if (event.progress == 200
                                                    || event.progress == 300) {
                                                videoProgress.setVisibility(View.GONE);
                                                videoProgress.setProgress(0);
                                                if (videoIcon != null) {
                                                    ((BaseFragmentActivity) mContext).oUtility.loadThumbFromResource(mHandler, videoIcon, R.raw.video_frame_download);
                                                }
                                            } else {

                                                videoProgress.setVisibility(View.GONE);
                                                videoProgress.setProgress(0);
                                                if (videoIcon != null) {
                                                    ((BaseFragmentActivity) mContext).oUtility.loadThumbFromResource(mHandler, videoIcon, R.raw.video_frame_play);
                                                }
                                            }
                                            frameCover.invalidate();
                                            break;
                                        }
                                    }

                                }
                            }

                        } else {

                            frameCover.invalidate();
                        }
                    }
                    c.invalidate();
                }
            }
        }
    }

    /**
     * The duration is stored in the database before the visible text is updated, so rows bound
     * later read it from the cursor.
     */
    @Subscribe
    public void videoDurationUpdate(DurationVideoEvent event) {
        oDBHandler.nUpdateVideoDuration(event.fileInfo, event.duration);
        updateVideoDuration(event);
    }

    /**
     * The duration TextView is child 0 of child 1 of each video holder, and rows are matched by
     * base64 path. Long.parseLong throws on a duration string that is not a whole number, and
     * nothing here catches it.
     */
    private void updateVideoDuration(DurationVideoEvent event) {
        int size = mTimeLineListView.getChildCount();
        for (int i = 0; i < size; i++) {
            View c = mTimeLineListView.getChildAt(i);
            LinearLayout videosHolder = (LinearLayout) c.findViewById(R.id.videosHolder);
            if (videosHolder != null) {
                if (videosHolder.getVisibility() == View.VISIBLE) {
                    for (int ch = 0; ch < videosHolder.getChildCount() - 1; ch++) {
                        LinearLayout videoHolder = (LinearLayout) videosHolder.getChildAt(ch);
                        LinearLayout durationHolder = (LinearLayout) videoHolder.getChildAt(1);
                        TextView duration = (TextView) durationHolder.getChildAt(0);
                        FileInfo fi = (FileInfo) duration.getTag(R.string.fileInfo);
                        if (fi != null) {
                            if (fi.getFilePathBase64().equals(event.fileInfo.getFilePathBase64())) {
                                event.fileInfo.SetMediaDuration(Long.parseLong(event.duration));
                                duration.setText(event.fileInfo.getMediaDuration());
                                duration.setVisibility(View.VISIBLE);

                            }
                        }
                    }
                    c.invalidate();
                }
            }
        }
    }

    @Override
    public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
    }

    /**
     * The adapter's total selection count drives the action mode title, or finishes the mode when
     * the count is zero.
     */
    @Override
    public void onHeaderRefreshed() {
        int counter = mTimeLineCursorAdapter.mTotalSelectedViewsCounter;
        setActionMode(ActionModeType.SET_VALUE, counter);
    }

    /**
     * The dialog is created lazily and shown on every event. Three types switch it to
     * indeterminate with no number or percent text. FINISH and ERROR dismiss it, reload the data
     * and may start the tutorial. All other types show determinate progress; for example, max 200
     * with value 50 shows "50/200" and 25%.
     */
    @Subscribe
    @TargetApi(11)
    public void onMigrationUpdate(MigrationEvent event) {
        MigrationEvent.MigrationType type = event.mMigrationType;
        if (mProgressMigration == null) {
            initilizeProgressMigration();
        }

        if (!mProgressMigration.isShowing()) {
            mProgressMigration.show();
        }

        if (type != MigrationEvent.MigrationType.MEDIA_FILE_INDETERMINATE
                && type != MigrationEvent.MigrationType.NO_INTERNET
                && type != MigrationEvent.MigrationType.CONTACTS_INDETERMINATE) {
            if (type != MigrationEvent.MigrationType.FINISH && type != MigrationEvent.MigrationType.ERROR) {
                // Formats are restored only when coming back from indeterminate, because the
                // indeterminate branch sets both formats to null.
                if (mProgressMigration.isIndeterminate()) {
                    final String mProgressNumberFormat = "%1d/%2d";
                    NumberFormat mProgressPercentFormat = NumberFormat.getPercentInstance();
                    mProgressPercentFormat.setMaximumFractionDigits(0);
                    mProgressMigration.setProgressNumberFormat(mProgressNumberFormat);
                    mProgressMigration.setProgressPercentFormat(mProgressPercentFormat);
                    mProgressMigration.setIndeterminate(false);
                }
                mProgressMigration.setMessage(getString(event.mMigrationType.title));
                mProgressMigration.setMax(event.mMax);
                mProgressMigration.setProgress(event.mValue);
            } else {

                mProgressMigration.setMessage(getString(event.mMigrationType.title));
                mProgressMigration.dismiss();
                fillData();

                boolean isShowCase = ((BaseFragmentActivity) mContext).oSharedPreferences.GetBooleanPreferences("show_tutorial", false);
                if (isShowCase) {
                    showCaseView();

                }
            }
        } else {
            mProgressMigration.setMessage(getString(event.mMigrationType.title));
            mProgressMigration.setIndeterminate(true);
            mProgressMigration.setProgressNumberFormat(null);
            mProgressMigration.setProgressPercentFormat(null);
        }
    }

    @Override
    public void doOnStop() {
        handleOnStop();
    }

    /**
     * Undoes handleOnResume: leaves the bus so no events arrive while hidden, clears the image
     * memory cache, finishes any action mode and unregisters the header's receiver.
     */
    private void handleOnStop() {
        unRegisterEventBus();
        ((BaseFragmentActivity) mContext).oUtility.clearMemoryCache();
        setActionMode(ActionModeType.FINISH, 0);
        if (mHeader != null) {
            mHeader.registerReceiver(false);
        }
    }

    /**
     * Null extras mean this page is becoming visible; anything else means it is leaving, which
     * also ends selection mode without a requery.
     */
    @Override
    public void updateView(Bundle extras) {
        if (extras == null) {
            handleOnResume();
        } else {
            handleOnStop();
            exitSelectionMode(true, false);
        }
    }

    /**
     * Does nothing unless this is the active timeline page. It records MEMORIES as the last open
     * state, joins the bus and reloads. A changed data selection resets the filter to all;
     * otherwise fillData keeps the filter. A migration dialog still showing after migration has
     * stopped is dismissed and the data reloaded.
     */
    private void handleOnResume() {
        oG9Log.Log("TimeLineFrag ... handleOnResume");

        if (isTimeLineFragment()) {
            Log.d("State", "Set: OnResumeTimeline " + LastFragmentUsed.MEMORIES.name());
            ((BaseFragmentActivity) mContext).oSharedPreferences.SetObjectPreferences("LAST_OPEN_STATE", LastFragmentUsed.MEMORIES);
            registerEventBus();

            startTrack(getString(R.string.Analytics_TimelineFrag));
            mHeader.registerReceiver(true);

            if (GSUtilities.bIsServiceRunning(mContext, "com.obrono.gcloudbackup.RestoreFilesService")) {
                GSUtilities.vFillIntentData(mContext, mContext.getString(R.string.nowReviving), "", "0");
            }
            // The camera-only flag is the inverse of memories_settings_is_all, so with no stored
            // value (default true) all sources are shown.
            mShowOnlyCamera = !((BaseFragmentActivity) mContext).oSharedPreferences.GetBooleanPreferences("memories_settings_is_all", true);

            if (mSpecialOffer != null) {
                mHeader.UpdateForOffer(true);
            } else {
                mHeader.UpdateForOffer(false);
            }
            if (mApplicationImages.isDataSelectionHasChanged()) {
                mApplicationImages.setDataSelectionHasChanged(false);
                showAllFiles();
            } else {
                fillData();
            }
            if (!((BaseFragmentActivity) mContext).oUtility.isMigrationRunning()) {
                if (mProgressMigration != null && mProgressMigration.isShowing()) {
                    mProgressMigration.dismiss();
                    if (((BaseFragmentActivity) mContext).oSharedPreferences.GetBooleanPreferences("show_tutorial", false)) {
                        showCaseView();
                    }
                    fillData();
                }

            }

        }

    }

    /**
     * Serialized on SyncObject. FilesMediaAdded also refreshes the header's pending count, and
     * every scanner event requeries. Events other than Start and Finish may start the tutorial,
     * which runs once because showCaseView clears show_tutorial.
     */
    @Subscribe
    public void eventScanner(ScannerEvent e) {
        Log.d("Bus Registration", " BUS RECIEVED ... ");
        synchronized (SyncObject) {
            if (e.getmScannerType().ordinal() == ScannerEvent.ScannerType.FilesMediaAdded.ordinal()) {
                if (mHeader != null) {
                    mHeader.vRefreshPendingCount();
                }
            }
            requeryCursor();
            if (e.getmScannerType() != ScannerEvent.ScannerType.Start
                    && e.getmScannerType() != ScannerEvent.ScannerType.Finish) {
                if (((BaseFragmentActivity) mContext).oSharedPreferences.GetBooleanPreferences("show_tutorial", false)) {
                    showCaseView();
                }
            }
        }

    }

    @Override
    public void onMusicSelected(int counter, boolean check, View view) {
        setActionMode(ActionModeType.SET_VALUE, counter);

    }

    @Override
    public void onSelectionStarted() {
        setActionMode(ActionModeType.START, 0);
    }

    /**
     * Highlights the tapped filter and ticks it, clearing the other entries; children before index
     * 2 of the panel are not touched, and each entry from index 2 must contain R.id.tick. The view
     * ID is then mapped to a type code and floating button icon. An unknown ID returns early with
     * no requery and the panel left open.
     */
    private void handleClickedFilter(View v, boolean doRequery) {
        int id = v.getId();

        ViewGroup parent = (ViewGroup) v.getParent();

        for (int i = 2; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            ImageView tick = (ImageView) child.findViewById(R.id.tick);
            if (id == child.getId()) {
                child.setBackgroundResource(R.color.selectedFilter);
                tick.setVisibility(View.VISIBLE);
            } else {
                child.setBackgroundResource(R.color.white);
                tick.setVisibility(View.GONE);
            }
        }

        switch (id) {
            case R.id.filterAll:
                mSelectedFilesType = -99;
                mFiltersFloatingButton.setImageResource(R.drawable.filter_icon_no_overlay);
                break;

            case R.id.filterPhoto:
                mSelectedFilesType = 4;
                mFiltersFloatingButton.setImageResource(R.drawable.filter_icon_pictures);
                break;

            case R.id.filterVideo:
                mSelectedFilesType = 7;
                mFiltersFloatingButton.setImageResource(R.drawable.filter_icon_video);
                break;

            case R.id.filterMusic:
                mSelectedFilesType = 5;
                mFiltersFloatingButton.setImageResource(R.drawable.filter_icon_music);
                break;

            case R.id.filterHighlight:
                mSelectedFilesType = -100;
                mFiltersFloatingButton.setImageResource(R.drawable.filter_icon_fav);
                break;

            default:
                return;
        }

        if (doRequery) {
            requeryCursor();
        }

        showFiltersPanel(false);
    }

    /**
     * Lists the device's remote files and queues upload_version5.db and upload.db for download,
     * plus dataexported.db when the local exported copy does not exist. An empty queue returns
     * true without downloading. A null listing, an exception or a cancel seen right after listing
     * returns false.
     */
    private boolean vGetDeviceDatabaseLink(String sDeviceID, AtomicBoolean isCanceled) {
        boolean bGotDBLink = false;
        // Path of this device's exported-data database in the app's databases directory, named by
        // GetDeviceExportedDBName.
        File currExportedDB = new File(mContext.getApplicationInfo().dataDir + "/databases/" + GetDeviceExportedDBName(sDeviceID));
        ArrayList<FileInfo> alFileObject;
        ArrayList<FileInfo> alFileObj = new ArrayList<>();
        try {
            RestoreFilesManager oRestoreFilesManager = new RestoreFilesManager(mContext, sDeviceID);
            oRestoreFilesManager.bSingleFileRequested = true;
            FileListingManager oFileListingManager = new FileListingManager(mContext, sDeviceID);
            oFileListingManager.enumListingFileType = Enumeration.ListingFileType.BulkListing;
            oFileListingManager.sFilePath = "100";
            oFileListingManager.bGetLatestVersion = false;
            alFileObject = oFileListingManager.arListFiles(false);
            if (isCanceled.get()) {
                return false;
            }
            if (alFileObject != null) {
                for (FileInfo fInfo : alFileObject) {
                    if (fInfo.getFileName().equals("upload_version5.db") ||
                            fInfo.getFileName().equals("upload.db") ||
                            (fInfo.getFileName().equals("dataexported.db") && !currExportedDB.exists())) {
                        alFileObj.add(fInfo);
                    }
                }

                if (alFileObj.isEmpty()) {
                    return true;
                }
                oRestoreFilesManager.alFileInfo.addAll(alFileObj);
                // Once the download starts, the method returns true even if it was cancelled
                // midway. The caller rechecks isCanceled itself.
                oRestoreFilesManager.vRestoreDBToSDCard(false, isCanceled);
            } else {
                return false;
            }
        } catch (Exception e) {
            StackTraceElement[] ele = e.getStackTrace();
            oG9Log.Log("TimelineFrag::vGetDeviceDatabaseLink:: Exception error:" + ele[0].toString());
            oG9Log.Log("TimelineFrag::vGetDeviceDatabaseLink:: Exception error:" + e);
            return false;
        }

        bGotDBLink = true;
        return bGotDBLink;
    }

    /**
     * The main-device test reads sDeviceID, not the parameter. For a non-main device with ID X the
     * name is X_GCloudDB_ExportedData.
     */
    private String GetDeviceExportedDBName(String deviceid) {
        if (IsMainDevice()) {
            return "GCloudDB_ExportedData";
        } else {
            return deviceid + "_" + "GCloudDB_ExportedData";
        }
    }

    /**
     * Called from the background fetch and from the dialog's cancel listener. A timeout or a
     * cancel deletes the local database file for the device being switched to. sDeviceID and the
     * CurrentDeviceID and CurrentDB preferences then revert, and the UI part is posted to the main
     * thread.
     */
    private void HandleSwitchingThreadFailure(FailureHandlingErrors errorCode) {
        //first clear last database file
        if (errorCode == FailureHandlingErrors.GetDatabaseTimeout || errorCode == FailureHandlingErrors.UserCancelRequested) {
            File oGCloudDB = new File(mContext.getApplicationInfo().dataDir + "/databases/" + ((BaseFragmentActivity) mContext).oUtility.GetDeviceDBName(sDeviceID));
            if (oGCloudDB.exists())
                oGCloudDB.delete();
        }

        //fall back to the last selected device; if there is none use the main device id
        if (((BaseFragmentActivity) mContext).oUtility.isNullOrEmpty(sLastSelectedDeviceID)) {
            sDeviceID = ((BaseFragmentActivity) mContext).oUtility.getDeviceID();
        } else {
            sDeviceID = sLastSelectedDeviceID;
        }

        ((BaseFragmentActivity) mContext).oSharedPreferences.SetStringPreferences("CurrentDeviceID", sDeviceID);
        ((BaseFragmentActivity) mContext).oSharedPreferences.SetStringPreferences("CurrentDB",
                ((BaseFragmentActivity) mContext).oUtility.GetDeviceDBName(sDeviceID));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //dismiss progress just in case it's still shown
                if (progress != null)
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }

                //UPDATE THE DEVICES LIST
                TimelineContainerFragment timelineContainerFrag = (TimelineContainerFragment) ((BaseFragmentActivity) mContext).getFrag(0);
                timelineContainerFrag.updateDevicesSpinners(sLastSelectedDeviceID);

                // A user cancel gets no toast; the other three codes each get their own message
                // before the requery of the restored device.
                if (errorCode == FailureHandlingErrors.FailedGettingDatabase) {
                    Toast.makeText(mContext, R.string.failed_switch_device_unexpected_error, Toast.LENGTH_LONG).show();
                } else if (errorCode == FailureHandlingErrors.DatabaseDoesNotExist) {
                    Toast.makeText(mContext, R.string.failed_switch_device_no_backup, Toast.LENGTH_LONG).show();
                } else if (errorCode == FailureHandlingErrors.GetDatabaseTimeout) {
                    Toast.makeText(mContext, R.string.failed_switch_device_timeout, Toast.LENGTH_LONG).show();
                }
                requeryCursor();
            }
        });
    }

    /**
     * Compares sDeviceID with this phone's device ID; for example, after switching to another
     * device it returns false until a switch back.
     */
    private boolean IsMainDevice() {
        boolean isMain =
                sDeviceID.equals(((BaseFragmentActivity) mContext).oUtility.getDeviceID());
        return isMain;
    }

    /**
     * Remembers the current device as the fallback and switches to the new one. This phone's own
     * device refreshes at once. Any other device goes through a background task that fetches its
     * database, with a cancelable progress dialog, and only then posts DeviceSelectedEvent and
     * requeries through showAllFiles.
     */
    public void HandleDeviceSelected(String deviceid) {
        sLastSelectedDeviceID = sDeviceID;
        sDeviceID = deviceid;
        ((BaseFragmentActivity) mContext).oSharedPreferences.SetStringPreferences("CurrentDeviceID", sDeviceID);

        doneSwitchingDevice = false;

        if (IsMainDevice()) {
            BusProvider.getInstance().post(new DeviceSelectedEvent());
            ((BaseFragmentActivity) mContext).oSharedPreferences.SetStringPreferences(
                    "CurrentDB",
                    ((BaseFragmentActivity) mContext).oUtility.GetDeviceDBName(sDeviceID));
            showAllFiles();
            doneSwitchingDevice = true;
            return;
        }

		/* Fetch the selected device's database in the background */
        switchDeviceThread = new CustomAsyncTask() {
            // Shared between the cancel listener and the fetch, which checks it after listing
            // files and again after vGetDeviceDatabaseLink returns.
            AtomicBoolean isCanceled;

            @Override
            protected void onPreExecute() {
                isCanceled = new AtomicBoolean(false);

                // The adapter's cursor is cleared so rows from the previous device are not shown
                // while the new database is fetched.
                if (mTimeLineCursorAdapter != null) {
                    mTimeLineCursorAdapter.changeCursor(null);
                    mTimeLineCursorAdapter.notifyDataSetChanged();
                }
                progress = new CustomProgressDialog(mContext);
                progress.setMessage(R.string.switching_device_toast);
                progress.setCancelable(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        isCanceled.set(true);
                        HandleSwitchingThreadFailure(FailureHandlingErrors.UserCancelRequested);
                    }
                });
                progress.show();
            }

            @Override
            protected void doInBackground() {

                boolean success = vGetDeviceDatabaseLink(sDeviceID, isCanceled);
                if (isCanceled.get()) {
                    return;
                }
                String currDBNameString = ((BaseFragmentActivity) mContext).oUtility.GetDeviceDBName(sDeviceID);
                File currDB = new File(mContext.getApplicationInfo().dataDir + "/databases/" + currDBNameString);
                // The switch counts as successful only if the fetch succeeded and the device's
                // database file now exists locally. A fetch that had nothing to download can still
                // succeed if an earlier copy is on disk.
                if (success && currDB.exists()) {
                    ((BaseFragmentActivity) mContext).oSharedPreferences.SetStringPreferences("CurrentDB", currDBNameString);
                } else {
                    //switching device has failed
                    doneSwitchingDevice = true;
                    if (!success) {
                        HandleSwitchingThreadFailure(FailureHandlingErrors.FailedGettingDatabase);
                    } else {
                        HandleSwitchingThreadFailure(FailureHandlingErrors.DatabaseDoesNotExist);
                    }
                }
            }

            @Override
            protected void onPostExecute() {
                // Nothing happens after a cancel. After a failure isCanceled is still false, so
                // this still posts the event and requeries, now with the device that
                // HandleSwitchingThreadFailure restored.
                if (isCanceled.get()) {
                    return;
                }
                BusProvider.getInstance().post(new DeviceSelectedEvent());

                showAllFiles();
                doneSwitchingDevice = true;
            }
        };

        switchDeviceThread.start();
    }

    /**
     * Showing slides the panel up and makes it visible as the animation starts. Hiding returns at
     * once when the panel is not visible, otherwise slides it down and sets it GONE at the end.
     * mIsAnimated is true between start and end, and both directions hide the floating buttons
     * when done.
     */
    private void showFiltersPanel(boolean show) {
        Animation slide;
        if (show) {
            slide = AnimationUtils.loadAnimation(mContext, R.anim.slide_up);
        } else {
            if (mFiltersHolder1.getVisibility() != View.VISIBLE) {
                return;
            }
            slide = AnimationUtils.loadAnimation(mContext, R.anim.slide_down);
        }

        Animation.AnimationListener animationListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mIsAnimated = true;
                if (show) {
                    mFiltersHolder1.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsAnimated = false;
                hideFloatingButtons();
                if (!show) {
                    mFiltersHolder1.setVisibility(View.GONE);
                }
            }
        };
        slide.setAnimationListener(animationListener);

        mFiltersHolder1.startAnimation(slide);
    }

    /**
     * Works like showFiltersPanel for the calendar panel but without setting mIsAnimated, so back
     * presses and taps can act on it mid-animation.
     */
    private void showSlidersPanel(boolean show) {
        Animation slide;
        if (show) {
            slide = AnimationUtils.loadAnimation(mContext, R.anim.slide_up);
        } else {
            if (mSlidersHolder.getVisibility() != View.VISIBLE) {
                return;
            }
            slide = AnimationUtils.loadAnimation(mContext, R.anim.slide_down);
        }

        Animation.AnimationListener animationListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                if (show) {
                    mSlidersHolder.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideFloatingButtons();
                if (!show) {
                    mSlidersHolder.setVisibility(View.GONE);
                }
            }
        };
        slide.setAnimationListener(animationListener);
        mSlidersHolder.startAnimation(slide);
    }

    /**
     * Reverses every lock that onShowcaseViewShow applies; mShowCaseViewIsShown is cleared
     * separately in onShowcaseViewDidHide.
     */
    @Override
    public void onShowcaseViewHide(ShowcaseView showcaseView) {
        lockDrawer(false);
        mLockListView = false;
        mTimeLineListView.setScrollContainer(true);
        mFiltersFloatingButton.setEnabled(true);
        mCalendarFloatingButton.setEnabled(true);
        if (mActivity.adView != null) {
            mActivity.adView.setVisibility(View.VISIBLE);
        }
        setViewPagerScrolablle(true);
    }

    @Override
    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
        mShowCaseViewIsShown = false;
    }

    /**
     * While the tutorial shows, the drawer, floating buttons and pager swipes are disabled and the
     * ad is hidden, so only the showcase button advances the steps.
     */
    @Override
    public void onShowcaseViewShow(ShowcaseView showcaseView) {
        mTimeLineListView.setScrollContainer(false);
        lockDrawer(true);
        mFiltersFloatingButton.setEnabled(false);
        mCalendarFloatingButton.setEnabled(false);
        mShowCaseViewIsShown = true;
        if (mActivity.adView != null) {
            mActivity.adView.setVisibility(View.INVISIBLE);
        }
        setViewPagerScrolablle(false);
        mLockListView = true;
    }

    /**
     * The difference is not used; the adapter's total count is always what is shown.
     */
    @Override
    public void updateCounter(int difference) {
        int counter = mTimeLineCursorAdapter.mTotalSelectedViewsCounter;
        setActionMode(ActionModeType.SET_VALUE, counter);
    }

    /**
     * Applies only when the content frame currently holds a DashboardSwipeFrag; any other fragment
     * there is left alone.
     */
    private void setViewPagerScrolablle(boolean b) {
        BaseFragment f = (BaseFragment) ((BaseFragmentActivity) mContext).FM.findFragmentById(R.id.contentFrame);
        if (f != null) {
            if (f instanceof DashboardSwipeFrag) {
                ((DashboardSwipeFrag) f).setViewPagerScrollable(b);
            }
        }
    }

    private void lockDrawer(boolean b) {
        if (mContext instanceof DashboardContainerActivity) {
            ((DashboardContainerActivity) mContext).lockDrawer(b);
        }
    }

    /**
     * When the orientation changes while the tutorial is up, the showcase is hidden and
     * showCaseView runs again 550 ms later from step 0. It only rebuilds if onShowcaseViewDidHide
     * has cleared mShowCaseViewIsShown by then.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if (mOrientatioon != newConfig.orientation) {
            mOrientatioon = newConfig.orientation;

            // re-show the tutorial after an orientation change
            if (mShowcaseView != null && mShowCaseViewIsShown) {
                if (mShowcaseView.isShown())
                    mShowcaseView.hide();
                Thread t = new Thread() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(550);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        mCaseViewHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showCaseView();
                            }
                        });

                    }
                };

                t.start();
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    public void moveToTop() {
        mTimeLineListView.setSelection(0);
    }

    /**
     * A thread cannot be restarted, so a finished one is replaced and a running one is left alone.
     * For example, three delete messages within two seconds start one thread and produce one
     * requery about two seconds after the first.
     */
    private void UpdateUiUponDelete() {

        if (postDelayedUiRefreshThread == null) {
            postDelayedUiRefreshThread = new Thread(postDelayedUiRefreshRunnable);
        }

        if (!postDelayedUiRefreshThread.isAlive()) {
            if (postDelayedUiRefreshThread.getState() == Thread.State.NEW) {
                postDelayedUiRefreshThread.start();
            } else {

                postDelayedUiRefreshThread = new Thread(postDelayedUiRefreshRunnable);
                postDelayedUiRefreshThread.start();
            }
        }

    }

    /**
     * A cloned FileInfo is checked on a worker thread. A video first has its server record fetched
     * through expiring download links, using the decoded remote path minus its first character; a
     * PendingDeleted flag there lets it continue. Photos always continue. A row is marked deleted
     * in UPLOADEDFILES and a refresh is queued with message 0 only when it is not still waiting to
     * upload.
     */
    @Subscribe
    public void LoadThumbEventReceiver(LoadThumbEvent event) {
        final boolean isVideoFile = event.isVideo;
        final boolean isPhotoFile = !isVideoFile;
        final FileInfo fileInfo = ((FileInfo) event.fileInfo).clone();

        new Thread(new Runnable() {

            @Override
            public void run() {
                FileInfo oFileInfo = null;
                if (isVideoFile) {
                    FileInfo oTmpFileInfo = fileInfo.clone();
                    RestoreFilesManager oRestoreFilesManager = new RestoreFilesManager(mContext, sDeviceID);
                    oTmpFileInfo.setFilePath(GSUtilities.sDecodeBase64(
                            oTmpFileInfo.getRemotePath()).substring(1));
                    oFileInfo = oRestoreFilesManager.oGetExpiryDownloadLinks(oTmpFileInfo);
                }
                boolean deleteExist = false;
                if (oFileInfo != null) {
                    if (oFileInfo.getFileFlags() == Enumeration.FileFlags.PendingDeleted.ordinal()) {
                        deleteExist = true;
                    }
                }

                /*
                 * a video pending deletion on the server, or a photo whose thumb failed,
                 * is marked as deleted unless it is still pending upload
                 */
                if (deleteExist || isPhotoFile) {
                    // Builds the thumb name from the thumb URL's path query parameter after base64
                    // decoding, cut at the first '*'. For example, a decoded "a/b.jpg*9" gives
                    // "/sgsthumb/a/b.jpg.sgsthumb". Only the video branch uses this name.
                    String encodedBase64FilePath = Uri.parse(fileInfo.getThumbURL()).getQueryParameter("path");
                    String decodedBase64FilePath = GSUtilities.sDecodeBase64(encodedBase64FilePath);
                    String sthumbname;
                    if (decodedBase64FilePath.indexOf("*") != -1) {
                        sthumbname = "/sgsthumb/" + decodedBase64FilePath.substring(0, decodedBase64FilePath.indexOf("*")) + ".sgsthumb";
                    } else {
                        sthumbname = "/sgsthumb/" + decodedBase64FilePath + ".sgsthumb";
                    }

                    // Opens a handler for the current device on this worker if none exists yet.
                    if (oDBHandler == null) {
                        oDBHandler = new DataBaseHandler(mContext.getApplicationContext(), ((BaseFragmentActivity) mContext).oUtility.GetDeviceDBName(sDeviceID));
                        oDBHandler.vOpenDBConnection();
                    }

                    if (isVideoFile) {

                        if (!oDBHandler.isFilePending(sthumbname)) {
                            oDBHandler.nUpdateDeletedFile(fileInfo, Enumeration.FileFlags.Deleted, DataBaseHandler.TableType.UPLOADEDFILES, true);

                            mHandler.sendEmptyMessage(0);
                        }
                    } else if (isPhotoFile) {
                        // A photo still present in STOREDB is kept. Otherwise it is marked deleted
                        // only when G9MediaDetails does not report the local file as corrupt.
                        G9File oPendingFile = oDBHandler.oGetFileInfoFromDB(fileInfo.getRemotePath(),
                                DataBaseHandler.TableType.STOREDB);

                        if (oPendingFile == null) {

                            G9MediaDetails mediaDetails = G9MediaDetails.getInstance(mContext);
                            mediaDetails.setFile(fileInfo.getFilePath());

                            boolean isPhotoCorrupt = mediaDetails.IsPhotoCorrupt();
                            if (!isPhotoCorrupt) {
                                oDBHandler.nUpdateDeletedFile(fileInfo, Enumeration.FileFlags.Deleted, DataBaseHandler.TableType.UPLOADEDFILES, true);
                                mHandler.sendEmptyMessage(0);
                            }
                        }
                    }
                }

            }
        }).start();

    }

    /**
     * When the music file has no STOREDB entry, its path is replaced with the physical path, the
     * row is marked deleted in UPLOADEDFILES, and the two-second delayed refresh starts. It does
     * nothing until a database handler exists.
     */
    @Subscribe
    public void LoadMusicEventReceiver(LoadMusicEvent event) {
        if (oDBHandler != null) {
            FileInfo fileInfo = event.fileInfo;
            G9File oFile = oDBHandler.oGetFileInfoFromDB(fileInfo.getFilePathBase64WithFirstSlash(), DataBaseHandler.TableType.STOREDB);
            if (oFile == null) {
                fileInfo.setFilePath(fileInfo.getPhysicalFilePath());
                oDBHandler.nUpdateDeletedFile(fileInfo, Enumeration.FileFlags.Deleted, DataBaseHandler.TableType.UPLOADEDFILES, true);
                UpdateUiUponDelete();
            }
        }
    }

    /**
     * Walks the days from newest to oldest while the cursor moves from row 0. A day that matches
     * the current row's UTC date records that row, then moves past it and past one more row of the
     * same day. A day without rows points at the next older row. The month and day of the date are
     * lowered by one to match History's values.
     */
    private void setUpDaysPositions(Cursor cursor) {
        daysPositions = new int[mHistory.days.length];

        int cursorPosition = 0;
        int j = 0;

        mBackupDates.clear();

        if (cursor.moveToFirst()) {
            for (int i = (daysPositions.length - 1); i >= 0; i--) {
                History.DateItem _dItem = mHistory.dayToDate(i);
                long millis;
                try {
                    millis = cursor.getLong(cursor.getColumnIndex("DateCreated"));
                } catch (Exception e) {
                    // Reading past the last row throws, and every remaining older day then points
                    // at the current position. For example, three rows and five days leave the two
                    // oldest days at row 3.
                    for (j = i; j >= 0; j--) {
                        daysPositions[j] = cursorPosition;
                    }
                    return;
                }

                DateTime dateTime = new DateTime(millis, DateTimeZone.UTC);

                if (dateTime.getYear() == _dItem.year && (dateTime.getMonthOfYear() - 1) == _dItem.month
                        && (dateTime.getDayOfMonth() - 1) == _dItem.day) {
                    if (!mBackupDates.contains(millis)) {
                        mBackupDates.add(millis);
                    }
                    daysPositions[i] = cursorPosition;

                    // -- Check to remove the header --//
                    cursorPosition++;
                    cursor.moveToPosition(cursorPosition);
                    try {
                        millis = cursor.getLong(cursor.getColumnIndex("DateCreated"));
                    } catch (Exception e) {
                        // If the row after a matched day cannot be read, the method stops and
                        // leaves the older days at 0, as Java initialises the array.
                        return;
                    }
                    DateTime moveDateTime = new DateTime(millis, DateTimeZone.UTC);
                    if (moveDateTime.getYear() == _dItem.year && (moveDateTime.getMonthOfYear() - 1) == _dItem.month
                            && (moveDateTime.getDayOfMonth() - 1) == _dItem.day) {
                        cursorPosition++;
                        cursor.moveToPosition(cursorPosition);
                    }
                } else {
                    daysPositions[i] = cursorPosition;
                }

            }

        }

    }

    /**
     * Does nothing without an adapter. START always opens a new mode titled with the count.
     * SET_VALUE opens one when needed, sets the title for a positive count and finishes the mode
     * at zero. FINISH ends any open mode. The callback built here with the current selections is
     * only used when a new mode is opened.
     */
    private void setActionMode(ActionModeType start, int counter) {
        if (mTimeLineCursorAdapter != null) {
            final ArrayList<FileInfo> images = mTimeLineCursorAdapter.mSelectedImageFiles;
            final ArrayList<FileInfo> videos = mTimeLineCursorAdapter.mSelectedVideoFiles;
            final ArrayList<FileInfo> musics = mTimeLineCursorAdapter.mSelectedMusicFiles;
            final ArrayList<Long> contacts = mTimeLineCursorAdapter.mSelectedContactMillis;
            final ArrayList<Long> messages = mTimeLineCursorAdapter.mSelectedMessageMillis;
            final ArrayList<Long> calls = mTimeLineCursorAdapter.mSelectedCallLogMillis;

            final TimeLineActionMode callback = new TimeLineActionMode(mActivity);

            callback.setListMediaFiles(images, videos, musics);
            callback.setListExportedFiles(contacts, messages, calls);
            callback.mDBHandler = oDBHandler;

            switch (start) {

                case START:
                    mActionMode = mContext.startSupportActionMode(callback);
                    mActionMode.setTitle(String.valueOf(counter));
                    break;

                case SET_VALUE:
                    // With nothing selected and no action mode, there is none to open or finish.
                    if (mActionMode == null && counter == 0) break;
                    if (mActionMode == null) {
                        mActionMode = mContext.startSupportActionMode(callback);
                    }
                    if (counter > 0) {
                        mActionMode.setTitle(String.valueOf(counter));
                        mSelectionMode = true;
                    } else {
                        mActionMode.finish();
                        mSelectionMode = false;
                    }
                    break;

                case FINISH:
                    if (mActionMode != null) {
                        mActionMode.finish();
                        mSelectionMode = false;
                    }
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * With bFromStop false the pending count is refreshed and the list requeried. The second flag,
     * fed from ExitModeEvent.withRefreshData, skips finishing the action mode. The reference is
     * cleared and the adapter leaves selection either way.
     */
    public void exitSelectionMode(boolean bFromStop, boolean isFromDestroy) {
        this.mSelectionMode = false;
        if (!bFromStop) {
            mHeader.vRefreshPendingCount();
            requeryCursor();
        }
        if (mActionMode != null && !isFromDestroy) {
            mActionMode.finish();
        }
        mActionMode = null;
        if (mTimeLineCursorAdapter != null) {
            mTimeLineCursorAdapter.exitSelectionMode();
        }
        if (mTimeLineListView != null) {
            mTimeLineListView.invalidate();
        }
    }

    @Subscribe
    public void exitModeEvent(ExitModeEvent event) {
        exitSelectionMode(false, event.withRefreshData);
    }

    /**
     * The device list is reloaded when it is empty or a full refresh is asked for. The spinner is
     * shown only with more than one device and starts on the entry for sDeviceID, or index 0 if
     * none matches.
     */
    private void setupDevicesSpinner(boolean bFullRefresh) {

        if (alDeviceList == null || alDeviceList.isEmpty() || bFullRefresh) {
            loadDevicesList();
        }

        if (spDevices == null)
            return;

        if (alDeviceList.size() > 1) {
            rlSpinnerDevices.setVisibility(View.VISIBLE);
        } else {
            rlSpinnerDevices.setVisibility(View.GONE);
        }

        int DevicePos = 0, pos = 0;
        for (DeviceInfo deviceInfo : alDeviceList) {
            if (deviceInfo.getDeviceID().equals(sDeviceID)) {
                DevicePos = pos;
                break;
            }
            pos++;
        }

        deviceAdapter = new SpinnerDevicesAdapter(mContext, alDeviceList, sDeviceID);
        spDevices.setAdapter(deviceAdapter);
        spDevices.setSelection(DevicePos);
        //make this true to ignore the first firing of spinner
        bIgnorespinnerSelected = true;
        spDevices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //ignore the first call
                if (bIgnorespinnerSelected) {
                    //remove block
                    bIgnorespinnerSelected = false;
                } else {
                    // The chosen entry becomes current and the filter resets to all. When its
                    // database path differs from getCurrentDeviceId, sDeviceID is put back and
                    // HandleDeviceSelected runs with the database path as the ID, so its fallback
                    // is the previous device. Otherwise the list is simply requeried.
                    DeviceInfo deviceInfo = alDeviceList.get(position);
                    String deviceId = deviceInfo.getDeviceID();
                    String deviceDatabasePath = deviceInfo.getDeviceDatabasePath();

                    String sPreviousDeviceID = sDeviceID;
                    sDeviceID = deviceId;
                    atomicDeviceId.set(sDeviceID);
                    deviceAdapter.notifyDataSetChanged();
                    mSelectedFilesType = -99;
                    if (!deviceDatabasePath.equals(((BaseFragmentActivity) mContext).oUtility.getCurrentDeviceId())) {
                        sDeviceID = sPreviousDeviceID;
                        HandleDeviceSelected(deviceDatabasePath);
                    } else {
                        requeryCursor();
                    }
                    // Resets the panel highlight without a second query, since one of the branches
                    // above has already requeried or started one.
                    resetFilter();

                    //UPDATE THE DEVICES LIST
                    TimelineContainerFragment timelineContainerFrag = (TimelineContainerFragment) ((BaseFragmentActivity) mContext).getFrag(0);
                    timelineContainerFrag.updateDevicesSpinners(deviceId);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Changes the shown device in the spinner without reloading the device list, unless that list
     * is empty.
     */
    public void updateDevicesSpinner(String DeviceID) {
        sDeviceID = DeviceID;
        setupDevicesSpinner(false);
    }

    public void resetDevicesSpinner() {
        setupDevicesSpinner(true);
    }

    /**
     * Request code 2000 is the SMS-default change started from mHandler's dialog. Its result goes
     * to the restore, and other codes only reach the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2000 && oResotre != null) {
            oResotre.onActivityResult(resultCode, data);
        }

    }

    /**
     * Only MEMORIES is written in this class, as LAST_OPEN_STATE in handleOnResume.
     */
    public enum LastFragmentUsed {
        GALLERY,
        GALLERY_CALENDAR,
        MEMORIES
    }

    // constants defining order for action mode
    private enum ActionModeType {
        START,
        SET_VALUE,
        FINISH
    }

    /**
     * Only GetDatabaseTimeout and UserCancelRequested delete the partially fetched database, and
     * every value except UserCancelRequested shows a toast.
     */
    private enum FailureHandlingErrors{
        FailedGettingDatabase,
        DatabaseDoesNotExist,
        GetDatabaseTimeout,
        UserCancelRequested;
    }

    /**
     * Besides pausing image loading on flings, a finger-driven scroll closes both panels and an
     * idle list moves the day wheel to the date of the first visible row.
     */
    private class TimelineScrollListener extends PauseOnScrollListener {

        public TimelineScrollListener(ImageLoader theImageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
            super(theImageLoader, pauseOnScroll, pauseOnFling);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                showFiltersPanel(false);
                showSlidersPanel(false);
            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                mCurrentPosition = mTimeLineListView.getFirstVisiblePosition();
                if (mOperationsCursor != null) {
                    if (mOperationsCursor.getCount() > mCurrentPosition)
                    {
                        if (mHistory != null) {
                            try {
                                // The first visible list position minus one for the header, never
                                // below 0, gives the cursor row. For example, position 0 (the
                                // header) reads row 0 and position 4 reads row 3.
                                mOperationsCursor.moveToPosition(Math.max(mCurrentPosition - 1, 0));
                                long date = mOperationsCursor.getLong(mOperationsCursor.getColumnIndex("DateCreated"));
                                if (date > 0) {

                                    DateTime c = new DateTime(date, DateTimeZone.UTC);

                                    int yPosition = 0;
                                    for (int i = 0; i < mHistory.years.length; i++) {
                                        if (mHistory.years[i] == (c.getYear())) {
                                            yPosition = i;
                                            break;
                                        }
                                    }

                                    int mPosition = 0;
                                    int dPosition = 0;

                                    // With a single year, the month index is the first entry whose
                                    // value equals the row's month. With several years, a year
                                    // index above 0 gives monthsRange[y - 1] + month, and a month
                                    // index above 0 gives daysRange[m - 1] + day. For example, y =
                                    // 1, monthsRange[0] = 3 and month 5 give a month index of 8.
                                    if (mHistory.years.length == 1 && yPosition == 0) {
                                        for (int i = 0; i < mHistory.months.length; i++) {
                                            if (mHistory.months[i] == (c.getMonthOfYear())) {
                                                mPosition = i;
                                                break;
                                            }
                                        }

                                        if (yPosition > 0) {
                                            mPosition = mHistory.monthsRange[yPosition - 1] + c.getMonthOfYear();
                                        }

                                        if (mPosition > 0) {
                                            dPosition = mHistory.daysRange[mPosition - 1] + c.getDayOfMonth();
                                        }
                                    } else {
                                        if (yPosition > 0) {
                                            mPosition = mHistory.monthsRange[yPosition - 1] + c.getMonthOfYear();
                                        }

                                        if (mPosition > 0) {
                                            dPosition = mHistory.daysRange[mPosition - 1] + c.getDayOfMonth();
                                        }
                                    }

                                    // Stores all three indices, but only the day wheel is moved,
                                    // with animation.
                                    mCurrentYearPosition = yPosition;
                                    mCurrentMonthPosition = mPosition;
                                    mCurrentDayPosition = dPosition;
                                    mDaySpinner.setCurrentItem(mCurrentDayPosition, true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Every scroll callback brings both floating buttons back, undoing hideFloatingButtons
         * from the panel animations.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            mFiltersFloatingButton.setVisibility(View.VISIBLE);
            mCalendarFloatingButton.setVisibility(View.VISIBLE);
        }
    }
}
