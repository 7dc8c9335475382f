/*
 * Builds the settings screen from the settings_options XML resource, titles its six categories in
 * upper case, and attaches a click or change listener to each item in onActivityCreated. Toggles
 * for notifications and auto upload are written to the shared preferences store in
 * onPreferenceChange, which also shows or removes the notification or reschedules alarms. Item
 * clicks in onPreferenceClick open sub-screens through the hosting SettingsActivity, show dialogs,
 * or run the newsletter task. The auto upload switch is re-read on every resume and on updateView,
 * and the about dialog fills the summary and titleResId arrays that MyAdapter and onItemClick read
 * by position.
 */
package com.obrono.gcloudbackup;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Fragment.ColorPickerDialogDash;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.Utility.BackupSettingUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ScheduleTimeUtil;
import com.obrono.Utility.ThemeUtil;
import com.obrono.Utility.UserUtil;
import com.obrono.Utility.WebViewUtil;
import com.obrono.Utility.gaTracker;
import com.obrono.customview.CustomSwitchPreference;
import com.obrono.timeline.IntentUtils;
import com.rey.material.app.Dialog;

/**
 * Acts as its own listener for item clicks, preference changes and about-dialog row clicks, so
 * every handler tells items apart by key or by resource id rather than by listener instance.
 */
public class SettingsFrag extends BasePreferenceFragment implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener, AdapterView.OnItemClickListener {
    int mSelectedColorDash1;
    /**
     * Log tag used when handling the newsletter result fails.
     */
    private final String TAG = SettingsFrag.class.getSimpleName();
    /**
     * Created in onCreate and replaced by a new instance in the newsletter task's doInBackground,
     * so onPostExecute reads the error code of that call.
     */
    private UserManager oUserManager;

    /**
     * Category keys must match the keys in settings_options, because findPreference returns null
     * for an unknown key and the setTitle calls in onCreate would then throw.
     */
    private final String CATEGORY_GENERAL_KEY = "CATEGORY_GENERAL_KEY";
    private final String CATEGORY_SECURITY_KEY = "CATEGORY_SECURITY_KEY";
    private final String CATEGORY_ADVANCED_KEY = "CATEGORY_ADVANCED_KEY";
    private final String CATEGORY_ACCOUNT_KEY = "CATEGORY_ACCOUNT_KEY";
    private final String CATEGORY_HELP_KEY = "CATEGORY_HELP_KEY";
    private final String CATEGORY_ABOUT_KEY = "CATEGORY_ABOUT_KEY";
    // keys
    private final String AUTO_UPLOAD_SETTINGS_KEY = "AUTO_UPLOAD_SETTINGS_KEY";
    /**
     * Item keys are compared with equals in onPreferenceClick and onPreferenceChange, so each must
     * be unique and match its XML key.
     */
    private final String ENABLE_NOTIFICATION_KEY = "ENABLE_NOTIFICATION_KEY";
    private final String THEME_UTIL_KEY = "THEME_UTIL_KEY";
    private final String ENABLE_PASSCODE_KEY = "ENABLE_PASSCODE_KEY";
    private final String CLEANUP_KEY = "CLEANUP_KEY";
    private final String ADVANCED_SETTINGS_KEY = "ADVANCED_SETTINGS_KEY";
    // account
    private final String ACCOUNT_INFO_KEY = "ACCOUNT_INFO_KEY";
    private final String INVITATION_STATUS_KEY = "INVITATION_STATUS_KEY";
    // help
    private final String HELP_CENTER_KEY = "HELP_CENTER_KEY";
    private final String HOW_IT_WORKS_KEY = "HOW_IT_WORKS_KEY";
    private final String RATE_US_KEY = "RATE_US_KEY";
    private final String NEWSLETTER_KEY = "NEWSLETTER_KEY";
    // about
    private final String ABOUT_KEY = "ABOUT_KEY";
    // categories
    private PreferenceCategory category_general;
    private PreferenceCategory category_security;
    private PreferenceCategory category_advanced;
    private PreferenceCategory category_account;
    private PreferenceCategory category_help;
    private PreferenceCategory category_about;
    // Analytics
    private String AnayticsCategory = "";
    private gaTracker tracker;
    private G9Log oG9Log;
    /**
     * Filled by showAboutDialog and read by onItemClick, which only receives clicks from that
     * dialog's list, so it is set before any read.
     */
    private String sSupportEmail;

    /**
     * Parallel arrays filled in showAboutDialog: entry i of summary is shown under title
     * titleResId[i], so both need the same length and order.
     */
    private String[] summary;
    private int[] titleResId;


    /**
     * This is called only the first time the preference fragment is created.
     * Create the preferences from the XML file, instantiate the Managers and create
     * the needed log sessions.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be inflated before any findPreference call below, or every lookup
        // returns null.
        addPreferencesFromResource(R.xml.settings_options);
        oUserManager = new UserManager(mContext);
        // Create the log session
        oG9Log = new G9Log().prepareLogSession(SettingsFrag.this.getClass());
        AnayticsCategory = getString(R.string.Settings);
        tracker = new gaTracker(mContext);

        // The casts assume these keys are category elements in the XML, and each is assumed
        // non-null by the title calls that follow.
        category_general = (PreferenceCategory) findPreference(CATEGORY_GENERAL_KEY);
        category_security = (PreferenceCategory) findPreference(CATEGORY_SECURITY_KEY);
        category_advanced = (PreferenceCategory) findPreference(CATEGORY_ADVANCED_KEY);
        category_account = (PreferenceCategory) findPreference(CATEGORY_ACCOUNT_KEY);
        category_help = (PreferenceCategory) findPreference(CATEGORY_HELP_KEY);
        category_about = (PreferenceCategory) findPreference(CATEGORY_ABOUT_KEY);

        // toUpperCase with no argument uses the device's default locale.
        category_general.setTitle(getString(R.string.settings_category_general_title).toUpperCase());
        category_security.setTitle(getString(R.string.settings_category_security_title).toUpperCase());
        category_advanced.setTitle(getString(R.string.settings_category_advanced_title)
                .toUpperCase());
        category_account.setTitle(getString(R.string.category_title2).toUpperCase());
        category_help.setTitle(getString(R.string.help_title).toUpperCase());
        category_about.setTitle(getString(R.string.category_title4).toUpperCase());

    }

    /**
     * Sets up the listeners and the initial state of each preference.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Each init method looks up its item and does nothing when the key is absent, so removing
        // an item from the XML does not break this sequence.
        super.onActivityCreated(savedInstanceState);
        // AUTO_UPLOAD_SETTINGS_KEY
        initAutoUploadSettingsPref();
        // ENABLE_NOTIFICATION_KEY
        initEnableNotificationPref();
        // THEME_UTIL_KEY
        initThemeUtil();
        // ENABLE_PASSCODE_KEY
        initEnablePasscodePref();
        // CLEAN UP
        initCleanUpPref();
        //ADVANCED_SETTINGS_KEY
        initAdvanceSettingsPref();
        // ACCOUNT_INFO_KEY
        initAccountInfoPref();
        // INVITATION_STATUS_KEY
        initInvitationStatusPref();
        // HELP_CENTER_KEY
        initHelpCenterPref();
        // HOW_IT_WORKS_KEY
        initHowItsWorkPref();
        // RATE_US_KEY
        initRateUsPref();
        // NEWSLETTER_KEY
        if (GSUtilities.isAOSFlavor() == false) initSubscribeNewsletterPref();
        // ABOUT_KEY
        initAboutProductPref();
    }

    /**
     * This method is called when the activity is resumed.
     * Starts the new screen tracking for Google Analytics service
     * and calls the method handleOnResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        startTrack(getResources().getString(R.string.Analytics_Settings));
        // Re-reads the stored auto upload value so the switch matches it after returning from
        // another screen, such as the auto upload screen opened from this item.
        handleOnResume();

    }

    /**
     * Calls initAutoUploadSettingsPref() method
     */
    private void handleOnResume() {
        // Shared by onResume and updateView; both only need the auto upload switch refreshed.
        initAutoUploadSettingsPref();
    }

    /**
     * Find the AUTO_UPLOAD_SETTINGS_KEY preference and set his operations.
     */
    @TargetApi(14)
    private void initAutoUploadSettingsPref() {
        Preference oPref = (Preference) findPreference(AUTO_UPLOAD_SETTINGS_KEY);
        if (oPref != null) {
            oPref.setOnPreferenceClickListener(this);
            // Below API 14 the item keeps only its click listener and gets no change listener, so
            // onPreferenceChange never sees this key there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                if (!(oPref instanceof CustomSwitchPreference)) {
                    // On API 14 and up, an XML item that is not yet a CustomSwitchPreference is
                    // swapped for one built here. Only this item is removed from the general
                    // category, so the other items stay in place for their init methods.
                    // After the first swap, findPreference
                    // returns the switch, so this branch runs only once per screen.
                    category_general.removePreference(oPref);
                    oPref = new CustomSwitchPreference(mContext);
                    // Not persistent, so the switch never writes its own state; the value lives in
                    // the "enable_auto_upload" key written by onPreferenceChange and is pushed
                    // back in through setChecked.
                    oPref.setPersistent(false);
                    oPref.setKey(AUTO_UPLOAD_SETTINGS_KEY);
                    oPref.setTitle(R.string.settings_auto_upload_title);
                    oPref.setSummary(R.string.settings_auto_upload_summary);
                    oPref.setWidgetLayoutResource(R.layout.ustom_switch_auto_upload);
                    category_general.addPreference(oPref);
                }
                // Attached on every call, so both a freshly built switch and one found again by
                // findPreference report toggles.
                oPref.setOnPreferenceChangeListener(this);
                boolean isChecked = BackupSettingUtil.isAutoUploadEnabled(mContext);
                ((CustomSwitchPreference) oPref).setChecked(isChecked);
            }
        }
    }

    /**
     * Find the ENABLE_NOTIFICATION_KEY preference and set his operations.
     */
    private void initEnableNotificationPref() {
        // The cast assumes the XML declares this item as a checkbox.
        CheckBoxPreference oPref = (CheckBoxPreference) findPreference(ENABLE_NOTIFICATION_KEY);
        if (oPref != null) {
            oPref.setOnPreferenceChangeListener(this);
            // Defaults to true, so notifications count as enabled until the user turns them off.
            Boolean isChecked = mContext.mSharedPreferences.getPreferences(
                    "ShowNotification", true);
            // setChecked does not call the change listener, so restoring the stored value here
            // does not re-run the show or remove logic.
            oPref.setChecked(isChecked);
        }
    }

    /**
     * Find the THEME_UTIL_KEY preference and set his operations.
     */
    private void initThemeUtil() {
        Preference oPref = (Preference) findPreference(THEME_UTIL_KEY);
        if (oPref != null) {
            oPref.setOnPreferenceClickListener(this);
        }
    }

    /**
     * Find the ENABLE_PASSCODE_KEY preference and set his operations.
     */
    private void initEnablePasscodePref() {
        Preference oPref = (Preference) findPreference(ENABLE_PASSCODE_KEY);
        if (oPref != null) {
            oPref.setOnPreferenceClickListener(this);
        }
    }

    /**
     * Find the CLEANUP_KEY preference and set its click listener.
     */
    private void initCleanUpPref() {
        Preference oPref = (Preference) findPreference(CLEANUP_KEY);
        if (oPref != null) {
            oPref.setOnPreferenceClickListener(this);
        }
    }

    /**
     * Find the ADVANCED_SETTINGS_KEY preference and set his operations.
     */
    private void initAdvanceSettingsPref() {
        Preference oPref = (Preference) findPreference(ADVANCED_SETTINGS_KEY);
        if (oPref != null) {
            oPref.setOnPreferenceClickListener(this);
        }
    }

    /**
     * Find the ACCOUNT_INFO_KEY preference and set his operations.
     */
    private void initAccountInfoPref() {
        Preference oPref = (Preference) findPreference(ACCOUNT_INFO_KEY);
        if (oPref != null) {
            oPref.setOnPreferenceClickListener(this);
        }
    }

    /**
     * Find the INVITATION_STATUS_KEY preference and set his operations.
     */
    private void initInvitationStatusPref() {
        Preference oPref = (Preference) findPreference(INVITATION_STATUS_KEY);
        if (oPref != null) {
            oPref.setOnPreferenceClickListener(this);
        }
    }

    /**
     * Find the HELP_CENTER_KEY preference and set his operations.
     */
    private void initHelpCenterPref() {
        Preference oPref = (Preference) findPreference(HELP_CENTER_KEY);
        if (oPref != null) {
            oPref.setOnPreferenceClickListener(this);
        }
    }

    /**
     * Find the HOW_IT_WORKS_KEY preference and set his operations.
     */
    private void initHowItsWorkPref() {
        Preference oPref = (Preference) findPreference(HOW_IT_WORKS_KEY);
        if (oPref != null) {
            oPref.setOnPreferenceClickListener(this);
        }
    }

    /**
     * Find the RATE_US_KEY preference and set his operations.
     */
    private void initRateUsPref() {
        Preference oPref = (Preference) findPreference(RATE_US_KEY);
        if (oPref != null) {
            oPref.setOnPreferenceClickListener(this);
        }
    }

    /**
     * Find the NEWSLETTER_KEY preference and set his operations.
     */
    private void initSubscribeNewsletterPref() {
        Preference oPref = (Preference) findPreference(NEWSLETTER_KEY);
        if (oPref != null) {
            // Defaults to false, so the item stays visible until the flag is stored as true.
            boolean isSubscribe = mContext.mSharedPreferences.getPreferences(
                    "IsSubscribe", false);
            if (isSubscribe) {
                // Once subscribed the item is removed from the about category, so it must be
                // declared in that category; a later call then finds null and skips.
                category_about.removePreference(oPref);
            } else {
                oPref.setOnPreferenceClickListener(this);
            }
        }
    }

    /**
     * Find the ABOUT_KEY preference and set his operations.
     */
    private void initAboutProductPref() {
        Preference oPref = (Preference) findPreference(ABOUT_KEY);
        if (oPref != null) {
            oPref.setOnPreferenceClickListener(this);
        }
    }

    /**
     * This method is called every time the settings preferences
     * change their state.
     * Shows or removes a notification depending on whether this preference change.
     */
    @Override
    public boolean onPreferenceChange(Preference oPref, Object newValue) {

        // Only the notification checkbox and, on API 14 and up, the auto upload switch register
        // this listener, so newValue is a Boolean here.
        String sKey = oPref.getKey();
        boolean status = (Boolean) newValue;
        if (sKey.equals(ENABLE_NOTIFICATION_KEY)) {
            mContext.mSharedPreferences.setPreferences(
                    "ShowNotification", status);
            if (status) {
                // The notification is shown again only while the timeline service is running;
                // otherwise turning the option on just stores the flag.
                if (GSUtilities.bIsServiceRunning(mContext,
                        "com.obrono.GService.TimelineService")) {
                    mContext.oNotificationManager.vShowNotification(
                            Enumeration.NotificationType.Upload, "",
                            mContext.getString(R.string.notification_TitleUpload), false);
                }
            } else {
                mContext.oNotificationManager.vRemoveNotification();
            }
            // Analytics gets 1 for on and 0 for off.
            tracker.SettingsChecked(AnayticsCategory,
                    getString(R.string.Settings_Notifications),
                    status ? 1L : 0L);
        } else if (sKey.equals(AUTO_UPLOAD_SETTINGS_KEY)) {
            mContext.mSharedPreferences.setPreferences(
                    "enable_auto_upload", status);
            // Rescheduled after the flag is stored so the alarms are set up from the new value.
            ScheduleTimeUtil.setScheduleAlarmsAfterItCancelled(mContext);
            tracker.SettingsChecked(AnayticsCategory, getString(R.string.Settings_AutoUpload),
                    status ? 1L : 0L);
        }
        // Returning true lets the widget take the new checked state.
        return true;
    }

    /**
     * If a preference is clicked, it's shown a new screen depending on the key of this preference.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String sKey = preference.getKey();
        // Stays empty for items that open another screen, so only help, how it works, rate us,
        // newsletter and about send a button event.
        String btnName = "";
        if (sKey.equals(AUTO_UPLOAD_SETTINGS_KEY)) {
            startFrag(new AutoUploadSettingsFrag());
        } else if (sKey.equals(THEME_UTIL_KEY)) {
            showThemeDialog();
        } else if (sKey.equals(ENABLE_PASSCODE_KEY)) {
            startFrag(new PasscodeSettingsActivity());
        } else if (sKey.equals(CLEANUP_KEY)) {
            startFrag(new CleanUpMyAndroidFrag());
        } else if (sKey.equals(ADVANCED_SETTINGS_KEY)) {
            startFrag(new AdvancedSettingsActivity());
        } else if (sKey.equals(ACCOUNT_INFO_KEY)) {
            startFrag(new AccountSettingActivity());
        } else if (sKey.equals(INVITATION_STATUS_KEY)) {
            startActivity(InvitationStatus.class);
        } else if (sKey.equals(HELP_CENTER_KEY)) {
            showHelp();
            btnName = getString(R.string.Settings_Help);
        } else if (sKey.equals(HOW_IT_WORKS_KEY)) {
            // This item only records the analytics event; no screen is opened for it.
            btnName = getString(R.string.Settings_howItWorks);
        } else if (sKey.equals(RATE_US_KEY)) {
            // Rate us
            WebViewUtil.rate(mContext);
            btnName = getString(R.string.Settings_RateUs);
        } else if (sKey.equals(NEWSLETTER_KEY)) {
            // Always called with true here: the screen only offers subscribing, and the item
            // disappears once subscribed.
            subscribeToNewsletter(true);
            btnName = getString(R.string.Settings_Newsletter);
        } else if (sKey.equals(ABOUT_KEY)) {
            showAboutDialog();
            btnName = getString(R.string.Settings_AboutGcloud);
        }
        if (!GSUtilities.isNullOrEmpty(btnName)) {
            //sending the event to google analytics
            tracker.ButtonPressed(AnayticsCategory, btnName);
        }
        // Returning true marks the click as handled.
        return true;
    }

    private void showThemeDialog() {
        // On a color choice the theme is updated, then the main activity is started again with
        // NEW_TASK and CLEAR_TOP, which drops activities above it, and this screen is finished so
        // the new theme is applied to freshly created views.
        ColorPickerDialogDash.OnColorSelectedListener colordashListner = new ColorPickerDialogDash.OnColorSelectedListener() {

            @Override
            public void onColorSelected(int color) {
                ThemeUtil.handleThemeChangedByColor(mContext,
                        color);

                Intent intent = new Intent(mContext, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        };
        // The dialog is opened with the palette from ThemeUtil and the current theme color
        // preselected.
        ColorPickerDialogDash colordashfragment = ColorPickerDialogDash
                .newInstance(R.string.dialog_choose_theme_title,
                        ThemeUtil.themesColors,
                        ThemeUtil.getSelectedThemeColor(), 4);
        colordashfragment.setOnColorSelectedListener(colordashListner);

        // Shown through the activity's fragment manager under the tag "dash".
        colordashfragment.show(mContext.getFragmentManager(), "dash");
    }

    private void showHelp() {
        WebViewUtil.showHelpPage(mContext);
    }


    /**
     * Convenience overload for opening an activity with no extras.
     */
    private void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    /**
     * The cast assumes the host is SettingsActivity; any other host throws ClassCastException.
     */
    private void startFrag(BaseFragment oFrag) {
        ((SettingsActivity) mContext).startFrag(oFrag);
    }

    private void startActivity(Class<?> cls, Bundle extra) {
        Intent i = new Intent(mContext, cls);
        if (extra != null)
            i.putExtras(extra);
        startActivity(i);
    }

    /**
     * This method is called when it is required to unsubscribe or subscribe
     * the user to the newsletter service.
     *
     * @param bIsSubscribe
     */
    private void subscribeToNewsletter(final boolean bIsSubscribe) {
        // The task shows a progress dialog, sends the subscription update through a new
        // UserManager, then dismisses the dialog and acts on the manager's error code.
        CustomAsyncTask oAsyncTask = new CustomAsyncTask() {
            MaterialDialog progress;


            @Override
            protected void onPreExecute() {
                progress = MaterialDialog.showProgressDialog(mContext);
            }

            @Override
            protected void doInBackground() {
                oUserManager = new UserManager(mContext);
                oUserManager.vUpdateUserSubscribe(bIsSubscribe);
            }

            @Override
            protected void onPostExecute() {
                if (progress != null)
                    progress.dismiss();
                try {
                    // Code 0 counts as success: the newsletter item is re-checked against the
                    // IsSubscribe flag and removed when it is now set, then a thank-you toast is
                    // shown.
                    if (oUserManager.nErrorCode == 0) {
                        initSubscribeNewsletterPref();
                        ToastUtil.show(mContext, R.string.general_thanks);
                    } else if ((oUserManager.nErrorCode == 1012)
                            || (oUserManager.nErrorCode == 1008)) {
                        // These two codes log the user out instead of showing an error.
                        UserUtil.logout(mContext);
                    } else {
                        // Any other code is sent to the activity's handler as the message what
                        // value.
                        mContext.hBaseActivity.sendEmptyMessage(oUserManager.nErrorCode);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Handling the newsletter subscribe result failed", e);
                }
            }
        };
        oAsyncTask.start();
    }

    private void showAboutDialog() {
        // The dialog body is inflated from the about layout, and its list shows one row per entry
        // of the arrays built below.
        final Dialog oDialog = new Dialog(mContext);
        View view = mContext.inflater.inflate(R.layout.about_gcloud, null);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);

        txtTitle.setText(mContext.getString(R.string.setting_DistributorInformation));
        sSupportEmail = "support@mail.example";
        String sBuildNum = "6.3.3.800";
        String sCopyRight = String.format(mContext.getString(R.string.setting_CopyRightsSummery), "2018");
        summary = new String[]{sSupportEmail, sBuildNum, sCopyRight};

        titleResId = new int[]{R.string.setting_SupportEmailTitle, R.string.setting_BuildNumberTitle,
                R.string.setting_CopyRightsTitle};

        // The adapter reads the arrays set just above, so they must be assigned before it is
        // attached.
        listView.setAdapter(new MyAdapter());
        // Row clicks come back to this fragment's onItemClick.
        listView.setOnItemClickListener(this);
        oDialog.setContentView(view);
        oDialog.show();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Switching on the title resource at the clicked position keeps the action tied to the
        // row's meaning if the order changes; only the support email row copies its text, and the
        // other rows do nothing.
        switch (titleResId[position]) {
            case R.string.setting_SupportEmailTitle:
                IntentUtils.copyText(mContext, sSupportEmail);
                break;
        }
    }

    @Override
    public void updateView(Bundle data) {
        // Refreshes only the auto upload switch, the same work as onResume.
        super.updateView(data);
        handleOnResume();
    }

    /**
     * List adapter for the about dialog that reads the fragment's summary and titleResId arrays by
     * position.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count comes from titleResId, so summary needs at least as many entries or
            // getView will throw.
            return titleResId.length;
        }

        @Override
        public Integer getItem(int position) {
            // The item is just its position; rows are built from the arrays, not from this value.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each row is inflated from the simple item layout and filled through the platform's
            // title and summary view ids.
            View view = LayoutInflater.from(mContext).inflate(R.layout.preference_simple_item_view, parent, false);
            TextView txtTilte = (TextView) view.findViewById(android.R.id.title);
            TextView txtSummay = (TextView) view.findViewById(android.R.id.summary);
            // Set from a string resource id, while the summary below is set from a plain string.
            txtTilte.setText(titleResId[position]);
            txtSummay.setText(summary[position]);

            return view;
        }
    }
}
