/*
 * Shows a swipeable pager of timeline days, with one details fragment for each backup date passed
 * in the launching intent. It also collects a multi-item selection of photos, videos and music
 * across those fragments. Fragments report changes through the add/remove methods and the
 * selection callbacks. The activity keeps parallel lists of selected FileInfo objects and their
 * file paths, plus a counter shown as the contextual action mode title. Selection changes reach
 * the fragments over the event bus, and the action mode offers share, delete, highlight and
 * download. Ads are prepared once in onCreate: a banner footer, or an interstitial shown on page
 * change, Done or destroy when ShowInterstitialAds is true. Sharing may first download missing
 * photos in an AsyncTask, which then calls sendShareIntent again without another download.
 */
package com.obrono.gcloudbackup;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import androidx.appcompat.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import com.obrono.Entity.ApplicationImages;
import com.obrono.Entity.FileInfo;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DownloadImage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.FileCacheUtility;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.gaTracker;
import com.obrono.timeline.BusProvider;
import com.obrono.timeline.CancelUploadFilesEvent;
import com.obrono.timeline.ConfirmDeleteDialog;
import com.obrono.timeline.DeleteFilesTimeLine;
import com.obrono.timeline.ExitSelectionModeEvent;
import com.obrono.timeline.IntentUtils;
import com.obrono.timeline.InvalidShareDialog;
import com.obrono.timeline.OnImageSelectedListener;
import com.obrono.timeline.RequeryCursorEvent;
import com.obrono.timeline.SelectionModeEnabled;
import com.obrono.timeline.ShareDetailsEvent;
import com.obrono.timeline.TimelineUtility;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import android.view.MotionEvent;
/**
 * Hosts the timeline details pager and is the shared selection hub that its fragments call into;
 * the showcase listener callbacks below are left empty.
 */
public class TimelineDetailsContainerActivity extends BaseSherlockFragmentActivity implements
        ViewPager.OnPageChangeListener, OnImageSelectedListener, OnShowcaseEventListener
{

    /**
     * Keys read from the bundle stored under BackupDetailsContainerDataKey: the dates must be a
     * serializable ArrayList<Long>, the position picks the first page shown, and the data type is
     * optional.
     */
    public static final String BackupDetailsContainerDataKey = "BackupDetailsContainerData";
    public static final String BackupDetailsBackupDatesKey = "BackupDetailsBackupDates";
    public static final String BackupDetailsPositionKey = "BackupDetailsPosition";
    public static final String BackupDetailsDataTypeKey = "BackupDetailsDataType";

    /**
     * Argument keys written into each TimelineDetailsFrag bundle by the pager adapter's getItem.
     */
    public static final String BackupDetailsFragDataKey = "TimelineDetailsFragData";
    public static final String BackupDetailsFragDataTypeKey = "BackupDetailsFragDataType";

    private ViewPager vpTimelineDetailsPager;
    private PagerAdapter mPagerAdapter;
    ProgressDialog mShareProgressDialog;
    /**
     * Epoch milliseconds, one per page in page order; a value of zero or below is titled "older".
     * Its size is copied into mCount once, so the page count stays fixed for the activity's life.
     */
    private ArrayList<Long> mBackupDates;
    private int mCount;
    /**
     * Index of the page in view; starts at the intent position and is updated in onPageSelected.
     */
    public int mSelectedPos;
    /**
     * -1 means the intent gave no data type; getItem then leaves BackupDetailsFragDataTypeKey out
     * of the fragment arguments.
     */
    private int mDataType;
    private gaTracker tracker;

    private InterstitialAd interstitial;
    private AdView mAdView = null;
    /**
     * Footer that holds the banner; onCreate hides it in interstitial mode and shows it in banner
     * mode.
     */
    private ViewGroup vAdsFrame;
    /**
     * checkAdView may point this at ivCloseAdsInner; the banner listener then shows or hides
     * whichever image it refers to.
     */
    private ImageView ivCloseAds;
    private ImageView ivCloseAdsInner;
    private int mOrientatioon;
    /**
     * Milliseconds the invite banner thread sleeps before revealing the banner.
     */
    private final int SHOW_BANNER_DEALY = 2000;

    private int InterstitialAmazonAdsTryCount = 0;
    private G9Log oG9Log;
    private ConfirmDeleteDialog confirmDeleteDialog;
    private InvalidShareDialog invalidShareDialog;
    public ActionMode mActionMode;
    /**
     * True while a TimeLineActionMode is alive; getItem copies it into new fragments, so pages
     * built during a selection start in selection mode.
     */
    boolean mSelectionMode = false;
    /**
     * Set when the share chooser is launched; onResume clears it and leaves selection mode once
     * the user comes back.
     */
    boolean mShareSent = false;
    private String AnayticsCategory = "";
    private Button btnDetailsDone;
    /**
     * Chooses between the banner and interstitial setups in checkAdView and onCreate.
     * ShowInterstitialAds() clears it after one interstitial is shown, so later calls return
     * early.
     */
    private boolean ShowInterstitialAds = false;

    public boolean tutorialIsSown = false;

    /**
     * Each FileInfo list has a matching list of file paths that the add/remove methods keep in
     * step. onDestroyActionMode assigns six new empty lists rather than clearing these, so code
     * that kept the old references still sees the old contents.
     */
    public ArrayList<FileInfo> mSelectedVideoFiles = new ArrayList<FileInfo>();
    public ArrayList<FileInfo> mSelectedPhotoFiles = new ArrayList<FileInfo>();
    public ArrayList<FileInfo> mSelectedMusicFiles = new ArrayList<FileInfo>();
    public ArrayList<String> mSelectedVideoIds = new ArrayList<String>();
    public ArrayList<String> mSelectedPhotoIds = new ArrayList<String>();
    public ArrayList<String> mSelectedMusicIds = new ArrayList<String>();

    ApplicationImages mApplicationImages;
    DownloadPhotosTask mDownloadPhotosTask;

    FileCacheUtility mFileCacheUtility;
    /**
     * Adjusted by the add/remove methods; the selection callbacks and updateCounter recompute it
     * from the three list sizes before using it as the title.
     */
    int mSelectedItemsCounter = 0;

    PageIndicator mIndicator;

    public static final String SELECTED_DEVICEID = "selected_deviceid";
    public static final String SELECTION_MODE_ON = "selection_mode_on";
    String DeviceID;

    /**
     * Live page fragments: filled from the fragment manager after recreation and by getItem,
     * pruned by destroyItem, and walked in onPageSelected.
     */
    private ArrayList<BaseFragment> fragmentsList = new ArrayList<BaseFragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // requestWindowFeature has to run before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.timeline_details_frags_container);

        // Phones are held in portrait; tablets keep the normal rotation behaviour.
        if (!bIsTablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //For Phone set Portrait mode only

        mOrientatioon = getResources().getConfiguration().orientation;
        mFileCacheUtility = FileCacheUtility.getInstance(TimelineDetailsContainerActivity.this);

        oG9Log = new G9Log();
        oG9Log.PrepareLogSession(this.getClass());
        tracker = new gaTracker(mContext);

        AnayticsCategory = getString(R.string.InterstitialAds);

        // The launching intent must carry the container bundle: mBackupDates otherwise stays null
        // and mBackupDates.size() below cannot be computed.
        mBackupDates = null;
        mSelectedPos = 0;
        mDataType = -1;
        mApplicationImages = (ApplicationImages) getApplication();
        showActionbar();

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        if (intent.hasExtra(BackupDetailsContainerDataKey))
        {
            Bundle extraDataBundle = intent.getBundleExtra(BackupDetailsContainerDataKey);
            mBackupDates = (ArrayList<Long>) extraDataBundle.getSerializable(BackupDetailsBackupDatesKey);
            mSelectedPos = extraDataBundle.getInt(BackupDetailsPositionKey);
            if (extraDataBundle.containsKey(BackupDetailsDataTypeKey))
                mDataType = extraDataBundle.getInt(BackupDetailsDataTypeKey);
            // Device id passed on to every page fragment through its arguments.
            DeviceID = extraDataBundle.getString(SELECTED_DEVICEID);
            oG9Log.Log("TimelineDetailsContainerActivity ... OnCreate  ...");

        }

        btnDetailsDone = (Button) findViewById(R.id.btnDetailsDone);
        btnDetailsDone.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // finish() only asks for the activity to close, so the interstitial can still be
                // shown right after it.
                finish();
                ShowInterstitialAds();
            }
        });

        // getCount returns this fixed value for the adapter's whole life.
        mCount = mBackupDates.size();
        mPagerAdapter = new TimelineDetailsContainerAdapter(getSupportFragmentManager());

        vpTimelineDetailsPager = (ViewPager) findViewById(R.id.vpTimelineDetailsPager);
        vpTimelineDetailsPager.setOnPageChangeListener(this);
        vpTimelineDetailsPager.setAdapter(mPagerAdapter);
        // Keeps one neighbour page on each side alive; pages further away go through destroyItem,
        // which also drops them from fragmentsList.
        vpTimelineDetailsPager.setOffscreenPageLimit(1);
        vpTimelineDetailsPager.setCurrentItem(mSelectedPos); //Select Pos parameter in this Activity

        // Bind the title indicator to the pager
        TitlePageIndicator tpiIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
        // The indicator registers itself as the pager's page change listener, so the activity also
        // registers on the indicator to keep getting onPageSelected.
        tpiIndicator.setViewPager(vpTimelineDetailsPager);
        tpiIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Triangle);
        tpiIndicator.setFooterIndicatorHeight(25);
        tpiIndicator.setBackgroundColor(getResources().getColor(R.color.timelineBackground));
        tpiIndicator.setSelectedColor(getResources().getColor(R.color.timelineBlue));
        tpiIndicator.setTextColor(getResources().getColor(R.color.greyTextColor));
        tpiIndicator.setOnPageChangeListener(this);
        tpiIndicator.setSelectedBold(true);
        tpiIndicator.setFooterColor(getResources().getColor(R.color.timelineBlue));

        // Must run before the visibility switch below, because it is what finds vAdsFrame.
        checkAdView();

        // After a configuration change the fragment manager restores pager fragments without
        // calling getItem, so they are gathered here to keep fragmentsList complete. Each fragment
        // is cast to BaseFragment, and null entries are skipped.
        List<Fragment> frags = getSupportFragmentManager().getFragments();
        if (frags != null && !frags.isEmpty())
        {
            for(Fragment f : frags)
            {
                BaseFragment bf = (BaseFragment) f;
                if(bf != null)
                    fragmentsList.add(bf);
            }
        }

        // Interstitial mode shows a Done button and hides the banner footer; banner mode does the
        // reverse.
        if (ShowInterstitialAds)
        {
            btnDetailsDone.setVisibility(View.VISIBLE);
            vAdsFrame.setVisibility(View.GONE);
        }
        else
        {
            btnDetailsDone.setVisibility(View.GONE);
            vAdsFrame.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Each mode publishes only its own ad: the interstitial when that mode is on, otherwise
        // the banner if checkAdView kept one.
        if (interstitial != null && ShowInterstitialAds)
            GSUtilities.vPublishingInterstitialAds(interstitial, oG9Log, mContext);

        if (!ShowInterstitialAds && mAdView != null)
        {
            G9Log oG9Log = new G9Log();
            oG9Log.PrepareLogSession(this.getClass());
            GSUtilities.vPublishingAds(mAdView, oG9Log, this, ivCloseAds);
        }

        // Coming back from the share chooser ends selection mode, once for each share that was
        // sent.
        if (mShareSent)
        {
            mShareSent = false;
            exitSelectionMode();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Releases the banner and makes a last interstitial attempt; any exception is ignored so
        // super.onDestroy always runs.
        try
        {
            if (mAdView != null)
            {
                mAdView.removeAllViews();
                mAdView.destroy();
            }

            ShowInterstitialAds();

        }
        catch (Exception ignore)
        {
        }

        super.onDestroy();
    }

    /**
     * Looks up the ad views. In banner mode it picks a close button and hides the banner when ads
     * were removed, otherwise it attaches show/hide handling. In interstitial mode it creates the
     * interstitial with its unit id.
     */
    private void checkAdView()
    {
        mAdView = (AdView) findViewById(R.id.adView);
        vAdsFrame = (ViewGroup) findViewById(R.id.llFooterAds);
        ivCloseAds = (ImageView) findViewById(R.id.btnCloseImg);
        ivCloseAdsInner = (ImageView) findViewById(R.id.ivCloseAds);
        G9Utility oUtility = new G9Utility(this);

        if (!ShowInterstitialAds)
        {
            //Choose the close button according to screen size
            int screenWidth = ((BaseActivity) mContext).oUtility.getScreenSize(true);
            int adsViewWidth = ((BaseActivity) mContext).oUtility.convertValue(320); // Default AdsBanner width 320dp
            int AdsimageWidth = ivCloseAdsInner.getLayoutParams().width;

            // When the banner plus the close image fit across the screen, the inner close button
            // is used and the outer one hidden. For example, 960 + 60 = 1020 fits in a 1080 wide
            // screen.
            if (adsViewWidth + AdsimageWidth <= screenWidth)
            {
                ivCloseAds.setVisibility(View.GONE);
                ivCloseAds = ivCloseAdsInner; // Use the small close button inside the AdsView
            }
            // With ads removed the banner is hidden and mAdView set to null, so onResume and
            // onDestroy skip it.
            if (oUtility.bIsRemovingAds())
            {
                mAdView.setVisibility(View.GONE);
                mAdView = null;
            }
            else
            {
                mAdView.setAdListener(new AdListener()
                {
                    // A failed load hides both the banner and its close button; a successful load
                    // shows them again.
                    @Override public void onAdFailedToLoad(int errorCode)
                    {
                        super.onAdFailedToLoad(errorCode);
                        mAdView.setVisibility(View.GONE);
                        if (ivCloseAds != null) ivCloseAds.setVisibility(View.GONE);
                    }

                    @Override public void onAdLoaded()
                    {
                        super.onAdLoaded();
                        if (vAdsFrame.getHeight() == 0) ;
                        mAdView.setVisibility(View.VISIBLE);
                        if (ivCloseAds != null) ivCloseAds.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        else
        {
            // Only created here; loading and display happen through onResume and
            // ShowInterstitialAds().
            interstitial = new InterstitialAd(TimelineDetailsContainerActivity.this);
            interstitial.setAdUnitId(getResources().getString(R.string.Ads_InterstitialID));

            interstitial.setAdListener(new AdListener()
            {
                @Override public void onAdOpened()
                {
                    super.onAdLeftApplication();
                    // Records an analytics event in the interstitial category when the ad opens.
                    tracker.ButtonPressed(AnayticsCategory, getString(R.string.InterstitialAds_Clicked));
                }
            });
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home/up closes the screen; the item is still passed on to super.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);

    }

    @Override public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        // Every live fragment, including the page just shown, gets doOnStop and updateView(null).
        // After that an interstitial may be shown.
        mSelectedPos = position;

        if(fragmentsList == null)
        {
            android.os.Debug.waitForDebugger();
        }

        for(BaseFragment bf : fragmentsList)
        {
            bf.doOnStop();
            bf.updateView(null);
        }

        ShowInterstitialAds();
    }

    /**
     * Creates a new TimelineDetailsFrag for each position and titles each page by its date; the
     * state adapter may destroy and rebuild pages as the user swipes.
     */
    private class TimelineDetailsContainerAdapter extends FragmentStatePagerAdapter
    {
        public TimelineDetailsContainerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            BaseFragment detailsFragment = new TimelineDetailsFrag();
            // Arguments carry the page index, that page's date, the current selection mode and the
            // device id, and also the data type when one was supplied.
            Bundle bundle = new Bundle();
            bundle.putInt("PositionKey", position);
            bundle.putLong(BackupDetailsFragDataKey,mBackupDates.get(position));
            bundle.putBoolean(SELECTION_MODE_ON, mSelectionMode);
            bundle.putString(SELECTED_DEVICEID, DeviceID);
            if (mDataType != -1)
            {
                bundle.putInt(BackupDetailsFragDataTypeKey, mDataType);
            }
            detailsFragment.setArguments(bundle);
            // Registered here so onPageSelected reaches pages built during normal paging;
            // destroyItem removes them again.
            fragmentsList.add(detailsFragment);
            return detailsFragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Dropped before the superclass saves and removes the fragment, so onPageSelected
            // never calls destroyed pages.
            fragmentsList.remove(object);
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            String Title = "";
            // Rules in order: millis of zero or below gives "older"; today in the device zone
            // gives "today"; the same UTC year and day-of-year as now minus one day gives
            // "yesterday"; anything else is a medium date in the default locale formatted in UTC.
            long millis = mBackupDates.get(position);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(millis);
            // setTimeZone after setTimeInMillis keeps the instant and recomputes the calendar
            // fields for UTC, so the yesterday check compares UTC calendar days.
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            yesterday.setTimeZone(TimeZone.getTimeZone("UTC"));

            if (millis <= 0)
                Title = mContext.getString(R.string.older);
            else if (DateUtils.isToday(millis))
                Title = mContext.getString(R.string.today);
            else if (yesterday.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR))
            {
                Title = mContext.getString(R.string.yesterday);
            }
            else
            {
                int style = DateFormat.MEDIUM;
                Date lDate = new Date();
                lDate.setTime(millis);
                DateFormat DateFormatexpire;
                DateFormatexpire=DateFormat.getDateInstance(style, Locale.getDefault());
                // Formatting in UTC keeps the title on the same calendar day as the yesterday
                // check above.
                DateFormatexpire.setTimeZone(TimeZone.getTimeZone("UTC"));
                Title = DateFormatexpire.format(lDate);
            }

            return Title;

        }

        @Override
        public int getCount()
        {
            return mCount;
        }
    }

    /**
     * Takes a View so it can serve as a click handler; the ad closing itself is done by
     * GSUtilities.
     */
    public void vCloseAds(View v)
    {
        GSUtilities.vCloseAds(this);
    }

    @Override
    public void onMusicSelected(int positin, boolean isCheck, View view)
    {

        // Fragments update the selection lists before calling in, so the total is rebuilt from
        // their sizes. A positive total retitles the action mode and zero finishes it; with no
        // action mode one is started.
        mSelectedItemsCounter = mSelectedVideoFiles.size() + mSelectedPhotoFiles.size() + mSelectedMusicFiles.size();
        if (mActionMode != null)
        {
            if (mSelectedItemsCounter > 0)
                mActionMode.setTitle(mSelectedItemsCounter + "");
            else
                mActionMode.finish();
        }
        else
        {
            mActionMode = startSupportActionMode(new TimeLineActionMode());
            mActionMode.setTitle(mSelectedItemsCounter + "");
        }

        // The row must contain musicOverlay inside a FrameLayout; in selection mode that frame's
        // first child is hidden.
        ImageView mCheckOverlay = (ImageView) view.findViewById(R.id.musicOverlay);
        FrameLayout parent = (FrameLayout) mCheckOverlay.getParent();
        if (mSelectionMode)
        {
            parent.getChildAt(0).setVisibility(View.INVISIBLE);
        }
        // The overlay is made visible only when checking. Unchecking swaps in the music unselected
        // image, so the overlay stays on screen.
        if (isCheck)
        {
            mCheckOverlay.setVisibility(View.VISIBLE);
            mCheckOverlay.setImageResource(R.drawable.check_selected);
        }
        else
        {
            mCheckOverlay.setImageResource(R.drawable.check_music_unselected);
        }
    }


    @Override
    public void onImageSelected(int positin, View view, boolean isCheck, boolean isVideo)
    {

        // Same counter and action mode handling as onMusicSelected, for photo and video items.
        mSelectedItemsCounter = mSelectedVideoFiles.size() + mSelectedPhotoFiles.size() + mSelectedMusicFiles.size();
        if (mActionMode != null)
        {
            if (mSelectedItemsCounter > 0)
                mActionMode.setTitle(mSelectedItemsCounter + "");
            else
                mActionMode.finish();
        }
        else
        {
            mActionMode = startSupportActionMode(new TimeLineActionMode());
            mActionMode.setTitle(mSelectedItemsCounter + "");
        }

        // The clicked view's parent frame holds the check overlay as child 2 for both photos and
        // videos; for photos child 1 is an upload indicator that is hidden once the item is
        // checked.
        ViewParent parentView = view.getParent();
        if (parentView instanceof FrameLayout)
        {
            ImageView mCheckOverlay;
            if (isVideo)
            {
                mCheckOverlay = (ImageView) ((FrameLayout) parentView).getChildAt(2);
                ImageView playIcon = (ImageView) ((FrameLayout) parentView).getChildAt(0);
            }
            else
            {
                mCheckOverlay = (ImageView) ((FrameLayout) parentView).getChildAt(2);
                ImageView uploadIndicator = (ImageView) ((FrameLayout) parentView).getChildAt(1);
                if (isCheck && uploadIndicator != null)
                    uploadIndicator.setVisibility(View.INVISIBLE);
            }

            if (isCheck)
            {
                mCheckOverlay.setVisibility(View.VISIBLE);
                mCheckOverlay.setImageResource(R.drawable.check_selected);
            }
            else
            {
                mCheckOverlay.setImageResource(R.drawable.check_unselected);
            }
        }

    }

    @Override
    public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
    }

    @Override
    public void onHeaderRefreshed()
    {
    }

    @Override
    public void onSelectionStarted()
    {
        // Unlike the item callbacks this never finishes the action mode, even at zero; it only
        // retitles it or starts one.
        mSelectedItemsCounter = mSelectedVideoFiles.size() + mSelectedPhotoFiles.size() + mSelectedMusicFiles.size();
        if (mActionMode != null)
        {
            mActionMode.setTitle(mSelectedItemsCounter + "");
        }
        else
        {
            mActionMode = startSupportActionMode(new TimeLineActionMode());
            mActionMode.setTitle(mSelectedItemsCounter + "");
        }
    }

    /**
     * Creating this action mode turns on selection mode and posts SelectionModeEnabled. Destroying
     * it clears all selection state and posts ExitSelectionModeEvent, so fragments follow the
     * contextual bar's lifetime.
     */
    private final class TimeLineActionMode implements ActionMode.Callback
    {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            getMenuInflater().inflate(R.menu.timeline_action_mode, menu);
            // The settings item has a custom action view, so its taps open the Highlight/Download
            // popup directly and never reach onActionItemClicked.
            menu.findItem(R.id.menu_settings).getActionView().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showMenuSettingPopup(v);
                }
            });
            BusProvider.getInstance().post(new SelectionModeEnabled());
            mSelectionMode = true;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            // Returning false tells the action mode that nothing in the menu changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            // Share starts a share with isShare true, so missing photos may be downloaded first;
            // delete only opens a confirmation dialog.
            switch (item.getItemId())
            {
                case 1:
                    exitSelectionMode();
                    break;
                case R.id.share:
                    sendShareIntent(true);
                    break;
                case R.id.delete:
                    showDeleteDialog();
                    break;

                default:
                    break;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // Fresh lists are assigned instead of being cleared, and the counter returns to zero,
            // leaving the next selection empty.
            mSelectionMode = false;
            BusProvider.getInstance().post(new ExitSelectionModeEvent());
            mActionMode = null;
            mSelectedVideoFiles = new ArrayList<FileInfo>();
            mSelectedPhotoFiles = new ArrayList<FileInfo>();
            mSelectedPhotoIds = new ArrayList<String>();
            mSelectedVideoIds = new ArrayList<String>();
            mSelectedMusicIds = new ArrayList<String>();
            mSelectedMusicFiles = new ArrayList<FileInfo>();
            mSelectedItemsCounter = 0;

        }

        /**
         * show two items "Highlight/Download"
         */
        private void showMenuSettingPopup(View view)
        {
            try
            {
                ArrayList<String> list = new ArrayList<String>();
                list.add(getString(R.string.highlight));
                list.add(getString(R.string.download));

                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.simple_spinner_dropdown_item, list);
                // The popup is as wide as its widest entry, capped at the converted value of 300.
                final int contentWidth = Math.min(((BaseActivity) mContext).oUtility.measureContentWidth(adapter), ((BaseActivity) mContext).oUtility.convertValue(300));
                final IcsListPopupWindow mPopupMenu = new IcsListPopupWindow(mContext);
                mPopupMenu.setAnchorView(view);
                mPopupMenu.setModal(true);
                mPopupMenu.setAdapter(adapter);
                mPopupMenu.setContentWidth(contentWidth);

                mPopupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
                    {
                        try
                        {
                            mPopupMenu.dismiss();
                            // Positions follow the order the list was built in: 0 is highlight, 1
                            // is download.
                            switch (position)
                            {
                                case 0:
                                    Highlight();
                                    break;

                                case 1:
                                    restore();
                                    break;

                                default:
                                    break;
                            }
                        }
                        catch (Exception e)
                        {

                        }

                    }
                });
                mPopupMenu.show();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Collects selected files that are missing from the download folder or differ in size there.
     * It saves them as the restore list and opens DownloadActivity. If none qualify a toast says
     * the files exist, and selection mode ends either way.
     */
    private void restore()
    {
        // Device id is read from shared preferences under "CurrentDeviceID" and passed to
        // DownloadActivity, defaulting to an empty string.
        String sDeviceID = oSharedPreferences.GetStringPreferences("CurrentDeviceID", "");
        ArrayList<FileInfo> filesToRestore = new ArrayList<FileInfo>();
        if (!mSelectedPhotoFiles.isEmpty())
        {
            for (FileInfo ofile : mSelectedPhotoFiles)
            {
                if (isFileNotExistInDownloadFolder(ofile) == true)
                {
                    // The remote path is Base64-decoded and its first character dropped (a decoded
                    // "/Photos/x.jpg" becomes "Photos/x.jpg"). The selected FileInfo object itself
                    // is changed.
                    ofile.setFilePath(GSUtilities.sDecodeBase64(ofile.getRemotePath()).substring(1));
                    filesToRestore.add(ofile);
                }
            }
        }
        if (!mSelectedVideoFiles.isEmpty())
        {
            for (FileInfo ofile : mSelectedVideoFiles)
            {
                if (isFileNotExistInDownloadFolder(ofile) == true)
                {
                    ofile.setFilePath(GSUtilities.sDecodeBase64(ofile.getRemotePath()).substring(1));
                    filesToRestore.add(ofile);
                }
            }
        }
        if (!mSelectedMusicFiles.isEmpty())
        {
            for (FileInfo ofile : mSelectedMusicFiles)
            {
                if (isFileNotExistInDownloadFolder(ofile) == true)
                {
                    ofile.setFilePath(GSUtilities.sDecodeBase64(ofile.getRemotePath()).substring(1));
                    filesToRestore.add(ofile);
                }
            }
        }
        if (filesToRestore.size() > 0)
        {
            oDataStorage.vWriteRestoreList(filesToRestore);
            Intent intent = new Intent(this, DownloadActivity.class);
            intent.putExtra("extra_download_to_orginal", false);
            intent.putExtra("DeviceID", sDeviceID);
            startActivity(intent);
        }
        else
            mContext.showToast(R.string.files_exist);
        exitSelectionMode();

    }

    /**
     * Returns true when the file named by the FileInfo is absent from the download folder or its
     * length differs from getFileSize. For example, a 500 byte local copy of an 800 byte file
     * returns true and the copy is deleted.
     */
    private boolean isFileNotExistInDownloadFolder(FileInfo ofile)
    {
        boolean result = false;
        boolean missing = false;
        boolean sizeMatches = false;
        
        String fileName = ofile.getFileName();
        File file = new File(GSUtilities.getDowloadFolder(), fileName);
        if (file.exists() == false)
        {
            missing = true;
        }
        // For a file that does not exist length() is 0, so a zero-size entry still counts as
        // needing a download because missing is true.
        if (file.length() == ofile.getFileSize())
        {
            sizeMatches = true;
        }
        else
        {
            file.delete();
        }
        
        result = (missing || !sizeMatches);
        return result;
    }

    /**
     * Runs only on the primary device. It marks every selected file as highlighted (flag 1) in the
     * local database, asks fragments to requery and leaves selection mode. On other devices
     * nothing happens and the selection stays.
     */
    private void Highlight()
    {
        if (IsMainDevice())
        {
            ArrayList<FileInfo> filesToHighLight = new ArrayList<FileInfo>();

            if (!mSelectedPhotoFiles.isEmpty())
                filesToHighLight.addAll(mSelectedPhotoFiles);

            if (!mSelectedVideoFiles.isEmpty())
                filesToHighLight.addAll(mSelectedVideoFiles);

            if (!mSelectedMusicFiles.isEmpty())
                filesToHighLight.addAll(mSelectedMusicFiles);

            DataBaseHandler oDBHandler = new DataBaseHandler(mContext);
            oDBHandler.vOpenDBConnection();
            for (FileInfo ofile : filesToHighLight)
            {
                oDBHandler.vUpdateHighlitedFile(ofile, 1);
            }
            BusProvider.getInstance().post(new RequeryCursorEvent());
            exitSelectionMode();
        }
    }

    public void vDeleteSelctedItems(boolean isDeleteSource)
    {
        DeleteFilesTimeLine deleteFilesTimeLine = new DeleteFilesTimeLine(mContext);
        FileInfo oFileInfo;
        String sFilePath;
        // Keyed by file path, so a path selected more than once, or under two media types, is
        // handed to the delete only once.
        HashMap<String, FileInfo> alDeleteSelectedtemp = new HashMap<String, FileInfo>();
        synchronized (alDeleteSelectedtemp)
        {
            Iterator iter = mSelectedPhotoFiles.iterator();
            while (iter.hasNext())
            {
                oFileInfo = (FileInfo) iter.next();
                sFilePath = oFileInfo.getFilePath();
                alDeleteSelectedtemp.put(sFilePath, oFileInfo);
            }
            iter = mSelectedVideoFiles.iterator();
            while (iter.hasNext())
            {
                oFileInfo = (FileInfo) iter.next();
                sFilePath = oFileInfo.getFilePath();
                alDeleteSelectedtemp.put(sFilePath, oFileInfo);
            }

            iter = mSelectedMusicFiles.iterator();
            while (iter.hasNext())
            {
                oFileInfo = (FileInfo) iter.next();
                sFilePath = oFileInfo.getFilePath();
                alDeleteSelectedtemp.put(sFilePath, oFileInfo);
            }
        }

        // The lists are cleared in place before the delete starts; exitSelectionMode at the end
        // resets the counter and flag.
        mSelectedPhotoFiles.clear();
        mSelectedPhotoIds.clear();
        mSelectedVideoFiles.clear();
        mSelectedVideoIds.clear();
        mSelectedMusicFiles.clear();
        mSelectedMusicIds.clear();
        // The same path map goes on the bus so pending uploads of these files are cancelled, and
        // then to the delete job.
        CancelUploadFilesEvent event = new CancelUploadFilesEvent();
        event.setListFiles(alDeleteSelectedtemp);
        BusProvider.getInstance().post(event);

        deleteFilesTimeLine.setFilesDeleted(alDeleteSelectedtemp);
        deleteFilesTimeLine.setIsDeleteFromSource(isDeleteSource);
        deleteFilesTimeLine.start();

        // Tells the fragments to requery their data once the delete job has been started.
        BusProvider.getInstance().post(new RequeryCursorEvent());

        exitSelectionMode();
    }

    /**
     * Finds a readable local file for each selected item and launches one share intent with file
     * URIs. Music uses its own path, else the copy from TimelineUtility. Photos use the original,
     * else the cached LARGE image. Videos use the path from TimelineUtility.getVideoFilePath. An
     * item with no file sets shareDeletedFiles, and the invalid-share dialog appears after
     * whatever was found is shared.
     */
    private void sendShareIntent(boolean isShare)
    {
        List<String> files = new ArrayList<String>();
        boolean isImages = false;
        boolean isVideos = false;
        boolean isMusic = false;
        boolean shareDeletedFiles = false;

        if (mSelectedMusicFiles.size() > 0)
        {
            isMusic = true;
            for (int i = 0; i < mSelectedMusicFiles.size(); i++)
            {
                FileInfo fileInfo = mSelectedMusicFiles.get(i);
                File file = new File(fileInfo.getFilePath());
                if (file.exists())
                {
                    files.add((fileInfo.getFilePath()));
                }
                else
                {
                    File downloadedFile = TimelineUtility.getMusicFile(fileInfo);
                    if (downloadedFile.exists())
                        files.add((downloadedFile.getAbsolutePath()));
                    else
                        shareDeletedFiles = true;
                }
            }
        }
        if (mSelectedPhotoFiles.size() > 0)
        {
            List<FileInfo> unavailableImages = new ArrayList<FileInfo>();
            for (int i = 0; i < mSelectedPhotoFiles.size(); i++)
            {
                String path = mSelectedPhotoFiles.get(i).getFilePath();
                File imageFile = new File(path);
                if (imageFile.exists())
                    files.add((mSelectedPhotoFiles.get(i).getFilePath()));
                else
                {
                    File thumbFile = mFileCacheUtility.getUriThumb(mSelectedPhotoFiles.get(i), Enumeration.PhotoType.LARGE);
                    if (thumbFile.exists())
                        files.add((thumbFile.getPath()));
                    else
                        unavailableImages.add(mSelectedPhotoFiles.get(i));
                }
            }
            // On the first pass, photos with neither source are fetched by DownloadPhotosTask and
            // this call returns without sharing; the task calls back with isShare false. On that
            // pass photos still missing are left out without showing the dialog.
            if (unavailableImages.size() > 0 && isShare)
            {
                Log.e("unavailableImages", "show download dialog");
                mDownloadPhotosTask = new DownloadPhotosTask(unavailableImages);
                mDownloadPhotosTask.execute();
                return;
            }
            // Only reached when no download was started; the three flags tell IntentUtils which
            // media kinds are in the share.
            isImages = true;
        }
        if (mSelectedVideoFiles.size() > 0)
        {
            for (int i = 0; i < mSelectedVideoFiles.size(); i++)
            {
                String path = mSelectedVideoFiles.get(i).getFilePath();
                String pathVideoExisted = TimelineUtility.getVideoFilePath(mContext, path);
                if (doesFileExist(pathVideoExisted))
                    files.add((pathVideoExisted));
                else
                    shareDeletedFiles = true;
            }
            isVideos = true;
        }
        // Each path is checked again while building URIs, and any that vanished in between counts
        // as deleted.
        if (files.size() > 0)
        {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (int i = 0; i < files.size(); i++)
            {
                File file = new File(files.get(i));
                if (file.exists())
                {
                    Uri uri = Uri.fromFile(file);
                    uris.add(uri);
                }
                else
                    shareDeletedFiles = true;
            }
            Intent shareIntent;
                shareIntent = IntentUtils.shareFiles(uris, isImages, isVideos, isMusic);

                // mShareSent lets onResume end selection mode when the user returns from the
                // chooser.
                startActivityForResult(shareIntent, 500);
                mShareSent = true;
                BusProvider.getInstance().post(new ShareDetailsEvent());
        }
        if (shareDeletedFiles)
            showInvalidShareDialog();
    }

    /**
     * finish triggers onDestroyActionMode, which resets the selection lists. With no active action
     * mode the lists are left as they are and only the counter and flag are reset.
     */
    public void exitSelectionMode()
    {
        if (mActionMode != null)
        {
            mActionMode.finish();
            mActionMode = null;
        }
        mSelectedItemsCounter = 0;
        mSelectionMode = false;
    }


    /**
     * Each single add appends to both the FileInfo list and the path list and adds one to the
     * counter. Duplicates are not checked, so adding one file twice counts it twice.
     */
    public void addSelectedMusic(FileInfo file)
    {
        mSelectedMusicFiles.add(file);
        mSelectedMusicIds.add(file.getFilePath());
        mSelectedItemsCounter++;
    }

    public void addSelectedVideo(FileInfo file)
    {
        mSelectedVideoFiles.add(file);
        mSelectedVideoIds.add(file.getFilePath());
        mSelectedItemsCounter++;
    }

    public void addSelectedPhoto(FileInfo file)
    {
        mSelectedPhotoFiles.add(file);
        mSelectedPhotoIds.add(file.getFilePath());
        mSelectedItemsCounter++;
    }

    /**
     * Removes the first equal FileInfo and the first equal path. The counter drops by one whether
     * or not the file was selected; the selection callbacks later recompute it from the list
     * sizes.
     */
    public void removeSelectedMusic(FileInfo file)
    {
        mSelectedMusicFiles.remove(file);
        mSelectedMusicIds.remove(file.getFilePath());
        mSelectedItemsCounter--;
    }

    public void removeSelectedPhoto(FileInfo file)
    {
        mSelectedPhotoFiles.remove(file);
        mSelectedPhotoIds.remove(file.getFilePath());
        mSelectedItemsCounter--;
    }

    public void removeSelectedVideo(FileInfo file)
    {
        mSelectedVideoFiles.remove(file);
        mSelectedVideoIds.remove(file.getFilePath());
        mSelectedItemsCounter--;
    }

    private boolean doesFileExist(String path) {
        File file = new File(path);
        return file.exists();
    }
    /**
     * Any earlier delete dialog is dismissed first, so only one is tracked at a time.
     */
    public void showDeleteDialog()
    {
        if(confirmDeleteDialog!=null)
            confirmDeleteDialog.dismiss();
        confirmDeleteDialog = new ConfirmDeleteDialog(mContext);
        confirmDeleteDialog.show();
    }

    public void addSelectedPhotos(List<FileInfo> selectedPhotoFiles)
    {
        // The caller's list is copied first, so later changes to it do not alter what is added.
        // For example, adding 3 photos to 2 selected ones raises the counter from 2 to 5.
        List<FileInfo> newList = new ArrayList<FileInfo>(selectedPhotoFiles);
        mSelectedPhotoFiles.addAll(newList);
        for (int i = 0; i < newList.size(); i++)
        {
            mSelectedPhotoIds.add(newList.get(i).getFilePath());
        }
        mSelectedItemsCounter += newList.size();
    }

    // add selected custom selected videos to the global array of selected videos
    public void addSelectedVideos(List<FileInfo> selectedVideosFiles)
    {
        List<FileInfo> newList = new ArrayList<FileInfo>(selectedVideosFiles);
        mSelectedVideoFiles.addAll(newList);
        for (int i = 0; i < newList.size(); i++)
        {
            mSelectedVideoIds.add(newList.get(i).getFilePath());
        }
        mSelectedItemsCounter += newList.size();
    }

    public void addSelectedMusicFiles(List<FileInfo> selectedMusicFiles) {
        List<FileInfo> newList = new ArrayList<FileInfo>(selectedMusicFiles);
        mSelectedMusicFiles.addAll(newList);
        for (int i = 0; i < newList.size(); i++)
        {
            mSelectedMusicIds.add(newList.get(i).getFilePath());
        }
        mSelectedItemsCounter += newList.size();
    }

    /**
     * remove  unselected photos from the global array
     */
    public void removeSelectedPhotos(List<FileInfo> selectedPhotoFiles)
    {
        // The counter drops by the whole argument size up front, even for files that were not in
        // the selection.
        mSelectedItemsCounter -= selectedPhotoFiles.size();
        for (int i = 0; i < selectedPhotoFiles.size(); i++)
        {
            mSelectedPhotoFiles.remove(selectedPhotoFiles.get(i));
            mSelectedPhotoIds.remove(selectedPhotoFiles.get(i).getFilePath());
        }
    }

    /**
     * remove  unselected videos from the global array
     */
    public void removeSelectedVideos(List<FileInfo> selectedVideosFiles)
    {
        mSelectedItemsCounter -= selectedVideosFiles.size();
        for (int i = 0; i < selectedVideosFiles.size(); i++)
        {
            mSelectedVideoFiles.remove(selectedVideosFiles.get(i));
            mSelectedVideoIds.remove(selectedVideosFiles.get(i).getFilePath());
        }
    }

    public void removeSelectedMusicFiles(List<FileInfo> selectedMusicFiles) {
        mSelectedItemsCounter -= selectedMusicFiles.size();
        for (int i = 0; i < selectedMusicFiles.size(); i++)
        {
            mSelectedMusicFiles.remove(selectedMusicFiles.get(i));
            mSelectedMusicIds.remove(selectedMusicFiles.get(i).getFilePath());
        }
    }

    @Override
    public void updateCounter(int counter)
    {

        // The counter argument is not read; the total is rebuilt from the three lists, and an
        // action mode is started if none is active.
        mSelectedItemsCounter = mSelectedVideoFiles.size() + mSelectedPhotoFiles.size() + mSelectedMusicFiles.size();
        if (mActionMode != null)
        {
            mActionMode.setTitle(mSelectedItemsCounter + "");
        }
        else
        {
            mActionMode = startSupportActionMode(new TimeLineActionMode());
            mActionMode.setTitle(mSelectedItemsCounter + "");
        }

    }

    /**
     * Fetches large images for photos that had no local copy, behind a cancellable spinner, and
     * then retries the share with isShare false.
     */
    class DownloadPhotosTask extends AsyncTask<String, String, String>
    {
        List<FileInfo> mPhotos = new ArrayList<FileInfo>();
        private DownloadImage mDownloadFile;
        private boolean downloadSuccess = false;

        public DownloadPhotosTask(List<FileInfo> photos)
        {
            super();
            mPhotos = photos;
        }

        private boolean mIsCancel = false;

        @Override
        protected String doInBackground(String... params)
        {
            // Without a connection no download is tried and downloadSuccess stays false, so
            // onPostExecute only shows a toast.
            boolean isConnected = GSUtilities.bAnyConnectioAvialble(mContext);
            if (isConnected)
            {
                for (FileInfo photo : mPhotos)
                {
                    // Cancellation is checked before each photo, and the loop returns early once
                    // it is set.
                    if (!mIsCancel)
                    {
                        // Each download writes to the same cache file that sendShareIntent checks
                        // for LARGE images, so on the retry that photo can be found.
                        File photoFile = mFileCacheUtility.getUriThumb(photo, Enumeration.PhotoType.LARGE);
                        mDownloadFile = new DownloadImage(mContext, photo, photoFile, Enumeration.PhotoType.LARGE);
                        mDownloadFile.start();
                    }
                    else
                        return null;
                }
                // Set only when the loop finished without returning early.
                downloadSuccess = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            hideShareProgressDialog();
            // Connectivity is checked again here; only when connected after a full loop is the
            // share tried again.
            boolean isConnected = GSUtilities.bAnyConnectioAvialble(mContext);
            if (!isConnected)
                mContext.showToast(R.string.restore_NoInternetConnection);
            else if (downloadSuccess)
                sendShareIntent(false);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            showShareProgressDialog();
        }

        @Override
        protected void onCancelled()
        {
            // Runs instead of onPostExecute after cancel(true); it hides the spinner and stops the
            // last DownloadImage that was started.
            super.onCancelled();
            hideShareProgressDialog();
            if (mDownloadFile != null)
                mDownloadFile.stopDownloads();
        }
    }

    /**
     * Any earlier invalid-share dialog is dismissed first, so only one is tracked at a time.
     */
    public void showInvalidShareDialog()
    {
        if(invalidShareDialog!=null)
            invalidShareDialog.dismiss();
        invalidShareDialog = new InvalidShareDialog(mContext);
        invalidShareDialog.show();
    }

    /**
     * Cancelling the spinner (touching outside is disabled) cancels the running
     * DownloadPhotosTask.
     */
    private void showShareProgressDialog()
    {
        hideShareProgressDialog();
        mShareProgressDialog = new ProgressDialog(mContext);
        mShareProgressDialog.setMessage(mContext.getString(R.string.fetching));
        mShareProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mShareProgressDialog.setCancelable(true);
        mShareProgressDialog.setCanceledOnTouchOutside(false);
        mShareProgressDialog.setIndeterminate(true);
        mShareProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                if (mDownloadPhotosTask != null)
                    mDownloadPhotosTask.cancel(true);
            }
        });
        mShareProgressDialog.show();
    }

    private void hideShareProgressDialog()
    {
        // The field is cleared only when the dialog was showing; a dialog that was already
        // dismissed keeps its reference until the next show replaces it.
        if (mShareProgressDialog != null && mShareProgressDialog.isShowing())
        {
            mShareProgressDialog.dismiss();
            mShareProgressDialog = null;
        }
    }

    /**
     * Sleeps SHOW_BANNER_DEALY ms on a background thread, then on the UI thread sizes the text by
     * screen density and reveals the banner. For example, 240 dpi (high density) or lower gets
     * 15/13, and 320 dpi gets 18/16.
     */
    private void ShowInviteFriendsBanner()
    {
        Thread background = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                SystemClock.sleep(SHOW_BANNER_DEALY);

                runOnUiThread(new Runnable()
                {
                    @Override public void run()
                    {
                        LinearLayout llBanner = (LinearLayout) findViewById(R.id.llBanner);
                        TextView tvBannerText = (TextView) findViewById(R.id.tvBannerText);
                        Button bBannerButton = (Button) findViewById(R.id.bBannerButton);

                        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
                        if (displayMetrics.densityDpi <= DisplayMetrics.DENSITY_HIGH)
                        {
                            tvBannerText.setTextSize(15);
                            bBannerButton.setTextSize(13);
                        }
                        else
                        {
                            tvBannerText.setTextSize(18);
                            bBannerButton.setTextSize(16);
                        }

                        llBanner.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        background.start();
    }

    @Override
    public void onShowcaseViewHide(ShowcaseView showcaseView)
    {
    }

    @Override
    public void onShowcaseViewDidHide(ShowcaseView showcaseView)
    {
    }

    @Override
    public void onShowcaseViewShow(ShowcaseView showcaseView)
    {
    }

    private void ShowInterstitialAds()
    {
        try{
            // Shows only in interstitial mode with an ad already loaded. Clearing the flag
            // afterwards means at most one interstitial per activity, and any exception from the
            // ad is ignored.
            if (!ShowInterstitialAds || interstitial == null || !interstitial.isLoaded())
            {
                return;
            }

            interstitial.show();
            tracker.ButtonPressed(AnayticsCategory, getString(R.string.InterstitialAds_Viewed));
            ShowInterstitialAds = false;
        }catch(Exception ee){}
    }

    /**
     * Asked before highlighting, so Highlight only works on the device GSUtilities reports as
     * primary.
     */
    private boolean IsMainDevice()
    {
        return  GSUtilities.IsPrimaryDevice(mContext);
    }

    // Open Invite Friends
    public void OpenInviteFriends(View v)
    {
        Intent oIntent;
        // Opens ReferralsActivity on top of this screen without finishing it.
        oIntent = new Intent(mContext, ReferralsActivity.class);
        startActivity(oIntent);
    }
}
