/*
 * Shows the app's settings screen as a preference list loaded from an XML resource and routes most
 * entries to this fragment's own click and change handlers, which branch on the preference key.
 * Setup runs in onActivityCreated, and the auto-upload entry is rebuilt on every resume or view
 * update so that its switch follows the stored flag and the backup activation state. A click opens
 * a sub-screen through the hosting SettingsActivity, shows a confirmation or info dialog, or
 * launches an outside activity. A switch change writes straight to shared preferences. The
 * lock-screen toggle goes through system credential or new-password screens, and onActivityResult
 * then settles the stored flag and the checkbox, using the shared pref field and static
 * G9Application flags.
 */
package com.obrono.intelli.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.EasterEggActivity;
import com.obrono.intelli.activities.NewStoreActivity;
import com.obrono.intelli.activities.SettingsActivity;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BasePreferenceFragment;
import com.obrono.intelli.customviews.CustomSwitchPreference;
import com.obrono.intelli.customviews.materialabout.builder.AboutBuilder;
import com.obrono.intelli.customviews.materialabout.views.AboutView;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.entities.G9Application;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.services.RestoreService;
import com.obrono.intelli.utility.AppDateAndTimeUtil;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.Utility.G9Log;
import com.obrono.intelli.utility.ScheduleTimeUtil;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.ResellerInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.Utility.WebViewUtil;
import com.rey.material.app.DialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One instance serves as the click and change listener for most entries, so each callback picks
 * its action by comparing the preference key against the constants below.
 */
public class SettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener, AdapterView.OnItemClickListener {
    private final String TAG = "SettingsFrag";
    /**
     * These keys must match the keys in R.xml.settings_options, because findPreference returns
     * null for a key that the loaded XML does not contain.
     */
    private final String CATEGORY_GENERAL_KEY = "CATEGORY_GENERAL_KEY";
    private final String AUTO_UPLOAD_SETTINGS_KEY = "AUTO_UPLOAD_SETTINGS_KEY";
    private final String ENABLE_LOCK_KEY = "ENABLE_LOCK_KEY";
    private final String NOTIFICATION_KEY = "NOTIFICATION_KEY";
    private final String ENABLE_DEBUG_LOGS = "ENABLE_DEBUG_LOGS";
    private final String SIGNOUT_OPTION = "SIGNOUT_OPTION_KEY";
    private final String CLEAR_CACHE_KEY = "CLEAR_CACHE_KEY";
    private final String Send_Debug_Logs_KEY = "Send_Debug_Logs_KEY";
    private final String WHATS_NEW_KEY = "WHATS_NEW_KEY";
    private final String AUTO_DELETE_OPTION = "AUTO_DELETE_OPTION";
    private final String ABOUT_OPTION = "ABOUT_OPTION_KEY";
    private final String ACCOUNT_INFO_OPTION = "ACCOUNT_INFO_OPTION_KEY";

    /**
     * Holds the auto-upload entry; initAutoUploadSettingsPref may empty it with removeAll and
     * refill it with a single switch.
     */
    private PreferenceCategory category_general;
    /**
     * The lock-screen checkbox, shared by lockScreenToConfirm, its dialog callbacks and
     * onActivityResult; it is assigned in initLockScreenSettingsPref and stays null if that key is
     * absent.
     */
    private CheckBoxPreference pref;

    /**
     * These two values are passed to the host activity as result codes just before it finishes, so
     * the screen that opened settings can open the store or sync the account.
     */
    public static final int REQUEST_OPEN_SOTRE = 200;
    public static final int REQUEST_SYNC_ACC = 201;
    /**
     * Request code for EasterEggActivity; a successful result is forwarded to the host activity's
     * caller.
     */
    private static final int REQUEST_CLAIM_EASTER_EGG = 155;
    /**
     * Request code for the system new-password screen; its result is handled whatever the result
     * code is.
     */
    private final static int NEW_PASSWORD_KEY = 1009;
    /**
     * Guards the sign-out entry against opening a second confirmation dialog; it is cleared on
     * click and set back only by the dialog's negative or cancel callbacks.
     */
    boolean allowClick = true;

    /**
     * Rows for MyAdapter by position: getCount uses titleResId.length, so summary needs at least
     * that many entries.
     */
    private String[] summary;
    private int[] titleResId;

    private MachineInfoUtil mMachineInfo;
    private ResellerInfoUtil mResellerUtil;
    /**
     * Keeps the builder-based about and account screens from stacking; only their close button or
     * the easter-egg tap resets it.
     */
    private boolean isAboutDialogVisible = false;
    /**
     * One-shot flag read from the fragment arguments; the first onResume consumes it.
     */
    private Boolean openAutoUpload= false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // When this argument is true, the first onResume of this fragment opens the auto-upload
        // screen.
        if (args != null && args.containsKey("openAutoUpload")) {
            openAutoUpload = args.getBoolean("openAutoUpload", false);
        }
        // Must run before any findPreference call, since the preference hierarchy comes from this
        // XML.
        addPreferencesFromResource(R.xml.settings_options);
        category_general = (PreferenceCategory) findPreference(CATEGORY_GENERAL_KEY);
        category_general.setTitle(getString(R.string.settings_category_general_title).toUpperCase());
        // Both helpers take mContext, which the base fragment has to supply by this point.
        mResellerUtil = new ResellerInfoUtil(mContext);
        mMachineInfo = new MachineInfoUtil(mContext);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Auto-upload runs first. If it rebuilds the general category with removeAll, every other
        // entry in that category is gone before its own init looks it up.
        initAutoUploadSettingsPref();
        initLockScreenSettingsPref();
        initDebugLogsPref();
        initSignoutOption();
        initSendDebugLogOption();
        initClearCacheOption();
        initWhatsNewOption();
        initAccountInfoPref();
        initAboutOption();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the auto-upload switch each time the screen returns, for example after
        // AutoUploadSettingsFrag, so the switch shows the current stored state.
        handleOnResume();
        if(openAutoUpload) {
            openAutoUpload = false;
            // The key is also removed from the arguments, because arguments outlive the fragment's
            // recreation and would otherwise open the sub-screen again.
            getArguments().remove("openAutoUpload");
            startFrag(new AutoUploadSettingsFrag());
        }
    }

    /**
     * Shared by onResume and OnUpdateView; only the auto-upload entry needs refreshing on these
     * events.
     */
    private void handleOnResume() {
        initAutoUploadSettingsPref();
    }

    private void initNotificationsOption() {
        Preference pref = findPreference(NOTIFICATION_KEY);
        if (pref == null)
            return;
        pref.setOnPreferenceClickListener(this);
    }

    /**
     * The first call swaps the XML entry for a CustomSwitchPreference with the same key. Later
     * calls find that switch, skip the rebuild, and only reattach listeners and resync its state.
     */
    private void initAutoUploadSettingsPref() {
        Preference pref = findPreference(AUTO_UPLOAD_SETTINGS_KEY);
        if (pref == null)
            return;
        pref.setOnPreferenceClickListener(this);

        if (!(pref instanceof CustomSwitchPreference)) {
            // Empties the whole general category, so the new switch becomes its only entry.
            category_general.removeAll();
            CustomSwitchPreference preference = new CustomSwitchPreference(mContext);
            // Not persistent: the preference framework does not store the switch value itself. The
            // real state is read from BackupControlUtil and written in onPreferenceChange.
            preference.setPersistent(false);
            preference.setKey(AUTO_UPLOAD_SETTINGS_KEY);
            preference.setTitle(R.string.settings_auto_upload_title);
            preference.setSummary(R.string.settings_auto_upload_summary);
            preference.setSwitchTextOff(R.string.general_off);
            preference.setSwitchTextOn(R.string.general_on);
            preference.setWidgetLayoutResource(R.layout.custom_switch_auto_upload);
            pref = preference;

            category_general.addPreference(pref);
        }

        pref.setOnPreferenceChangeListener(this);

        // The checked state is reread from the stored flag on every call, not taken from the
        // widget.
        boolean autoUpload = BackupControlUtil.isAutoUploadEnabled(mContext);
        ((CustomSwitchPreference) pref).setChecked(autoUpload);

        // A search-only user, or a device whose backup is not activated, gets the switch disabled
        // and shown as off. The whole general category is marked to disable its views as well.
        if (mUserInfoUtil.getIsSearchOnly() || !SharedPrefUtil.isCurrentDeviceBackupActivated(mContext)) {
            pref.setShouldDisableView(true);
            pref.setEnabled(false);
            ((CustomSwitchPreference) pref).setDisableDependentsState(true);
            category_general.setShouldDisableView(true);
            ((CustomSwitchPreference) pref).setChecked(false);
        } else {
            // Only this entry and its dependents' state are re-enabled on this branch.
            pref.setEnabled(true);
            ((CustomSwitchPreference) pref).setDisableDependentsState(false);
        }
    }

    /**
     * If a secure keyguard is set, asks the user to confirm the device credential.
     * Otherwise offers to set up a device password.
     */
    private void lockScreenToConfirm() {
        KeyguardManager km = (KeyguardManager) mContext.getSystemService(mContext.KEYGUARD_SERVICE);
        if (km.isKeyguardSecure()) {
            // Request code 10010 is matched in onActivityResult, which flips the stored lock flag
            // only when the user confirms the credential.
            Intent i = km.createConfirmDeviceCredentialIntent(getString(R.string.app_name), "");
            startActivityForResult(i, 10010);
        } else {
            // The click has already toggled the checkbox, so it is put back to the stored value
            // while the user decides whether to set up a password.
            boolean enabled = SharedPrefUtil.isLockScreenEnabled(mContext);
            pref.setChecked(enabled);
            ShowDialog(getString(R.string.set_up_app_lock), getString(R.string.set_up_description),
                    getString(R.string.set_up), getString(R.string.cancel_label), new onDialogListener() {
                        @Override
                        public void onPositiveClickListener(DialogFragment dialogFragment) {
                            // The system password screen returns under NEW_PASSWORD_KEY, and
                            // onActivityResult then decides the lock state from whether a secure
                            // keyguard exists.
                            Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                            startActivityForResult(intent, NEW_PASSWORD_KEY);
                            dialogFragment.dismiss();
                            super.onPositiveClickListener(dialogFragment);
                        }

                        @Override
                        public void onNegativeClickListener(DialogFragment dialogFragment) {
                            // Declining to set a password stores the lock as off and unchecks the
                            // box, so the two stay in agreement.
                            SharedPrefUtil.setEnableLockScreen(mContext, false);
                            pref.setChecked(false);
                            dialogFragment.dismiss();
                            super.onNegativeClickListener(dialogFragment);
                        }
                    });
        }
    }

    private void initLockScreenSettingsPref() {
        pref = (CheckBoxPreference) findPreference(ENABLE_LOCK_KEY);
        if (pref == null)
            return;

        // This listener replaces the fragment-wide click listener for this entry, so the lock
        // toggle always goes through lockScreenToConfirm.
        pref.setOnPreferenceClickListener(new CheckBoxPreference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Set before the system screen opens; onActivityResult clears it for request 10010
                // on both the confirmed and the cancelled path.
                G9Application.isSettingOpenLock=true;
                lockScreenToConfirm();
                return true;
            }
        });

        // Change events still reach onPreferenceChange, which matches neither branch for this key
        // and only returns true.
        pref.setOnPreferenceChangeListener(this);

        pref.setSummary(String.format(mContext.getString(R.string.settings_enable_lock_summary),
                AppResUtil.getAppName(mContext)));

        KeyguardManager manager = (KeyguardManager) mContext.getSystemService(mContext.KEYGUARD_SERVICE);
        // Without a secure keyguard the stored flag is forced off, so the checkbox never shows the
        // lock as on when no device credential exists.
        if (!manager.isKeyguardSecure()) {
            SharedPrefUtil.setEnableLockScreen(mContext, false);
        }
        pref.setChecked(SharedPrefUtil.isLockScreenEnabled(mContext));
    }


    private void initSignoutOption() {
        Preference pref = findPreference(SIGNOUT_OPTION);
        // The summary string is a format pattern filled with the app name.
        pref.setSummary(String.format(mContext.getString(R.string.signout_description)
                , AppResUtil.getAppName(mContext)));
        if (pref == null)
            return;
        pref.setOnPreferenceClickListener(this);
    }

    private void initAboutOption() {
        Preference pref = findPreference(ABOUT_OPTION);
        if (pref == null)
            return;
        pref.setOnPreferenceClickListener(this);
    }

    private void initClearCacheOption() {
        Preference pref = findPreference(CLEAR_CACHE_KEY);
        // Same pattern as the sign-out summary: the app name is inserted into the resource string.
        pref.setSummary(String.format(mContext.getString(R.string.Clear_Cache_Summary),
                AppResUtil.getAppName(mContext)));
        if (pref == null)
            return;
        pref.setOnPreferenceClickListener(this);
    }

    private void initSendDebugLogOption() {
        Preference pref = findPreference(Send_Debug_Logs_KEY);
        pref.setSummary(mContext.getString(R.string.Send_Log_Summary));
        if (pref == null)
            return;
        pref.setOnPreferenceClickListener(this);
    }

    private void initWhatsNewOption() {
        Preference pref = findPreference(WHATS_NEW_KEY);
        pref.setSummary(mContext.getString(R.string.Whats_New_Summary));
        if (pref == null)
            return;
        pref.setOnPreferenceClickListener(this);
        // A bool resource can remove the entry from the screen after its listener has been
        // attached; with it gone, no click can reach the WHATS_NEW_KEY branch.
        if (!getResources().getBoolean(R.bool.enable_whats_new)) {
            getPreferenceScreen().removePreference(pref);
        }
    }

    private void initFavoritesOption() {

    }

    private void initDebugLogsPref() {
        CheckBoxPreference pref = (CheckBoxPreference) findPreference(ENABLE_DEBUG_LOGS);
        if (pref == null)
            return;
        pref.setOnPreferenceChangeListener(this);
        // The summary is formatted with the app name; the checked state comes from the stored logs
        // flag, not from the preference's own saved value.
        pref.setSummary(String.format(mContext.getString(R.string.setting_EnableDebugSummary)
                , AppResUtil.getAppName(mContext)));
        boolean enabled = SharedPrefUtil.areLogsEnabled(mContext);
        pref.setChecked(enabled);
    }

    private void initAccountInfoPref() {
        Preference pref = findPreference(ACCOUNT_INFO_OPTION);
        if (pref == null)
            return;
        pref.setOnPreferenceClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        String key = pref.getKey();
        int value = (Boolean) newValue ? 1 : 0;
        boolean boolValue = (Boolean) newValue;
        if (key.equals(AUTO_UPLOAD_SETTINGS_KEY)) {
            mTracker.registerSettingChanged("AutoUpload Toggle", (long) value);
            SharedPrefUtil.setAutoUploadenabled(mContext, value != 0);
            // Runs after the flag is stored, so the alarm schedule is rebuilt from the new value.
            ScheduleTimeUtil.resetScheduleAlarmsIfNeeded(mContext);
        } else if (key.equals(ENABLE_DEBUG_LOGS)) {
            mTracker.registerSettingChanged("Debug Logs Setting", (long) value);
            SharedPrefUtil.setLogsEnabled(mContext, boolValue);
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (key.equals(AUTO_UPLOAD_SETTINGS_KEY)) {
            // Clicking the auto-upload switch's row opens its detail screen; toggling the switch
            // widget goes through onPreferenceChange instead.
            startFrag(new AutoUploadSettingsFrag());
        }else if (key.equals(ENABLE_LOCK_KEY)) {
            boolean enabled = SharedPrefUtil.isLockScreenEnabled(mContext);
            SharedPrefUtil.setEnableLockScreen(mContext, enabled);
        } else if (key.equals(ACCOUNT_INFO_OPTION)) {
            showAccountInfoDialog();
        } else if (key.equals(ABOUT_OPTION)) {
            showAboutDialog();
        } else if (key.equals(NOTIFICATION_KEY)) {
            startFrag(new NotificationsSettingsFragment());
        } else if (key.equals(SIGNOUT_OPTION)) {
            if (allowClick) {
                // Cleared before the dialog opens, so repeated taps while it is showing are
                // ignored.
                allowClick = false;
                showSignOutConfirmationDialog();
            }
        } else if (key.equals(CLEAR_CACHE_KEY)) {
            showClearCacheConfirmationDialog();
        } else if (key.equals(Send_Debug_Logs_KEY)) {
            // The log directory comes from G9Log; if it does not exist, the click does nothing.
            File logdir = new File(G9Log.getInstance(getActivity(), SettingsFragment.class).getLogDirPath());
            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            if (logdir.exists()) {
                File[] FilesInFolder = logdir.listFiles();
                Log.d("Files", "Size: " + FilesInFolder.length);
                ArrayList<Uri> uris = new ArrayList<Uri>();

                for (int i = 0; i < FilesInFolder.length; i++) {
                    // Each log file gets a content URI under the authority package name +
                    // ".provider". This must match a FileProvider declared for the app, and
                    // getUriForFile throws IllegalArgumentException for a file outside that
                    // provider's configured paths.
                    uris.add(FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", FilesInFolder[i]));
                }

                // The message/rfc822 type limits the chooser to apps that handle email-style
                // messages.
                emailIntent.setType("message/rfc822");
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                // The recipient comes from the support_link string resource.
                emailIntent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{getString(R.string.support_link)});
                // The subject is the app label from getApplicationName, a space, then the subject
                // string.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getApplicationName(getActivity())
                                + " "
                                + getString(R.string.Send_Debug_Logs_Email_Subject));
                startActivity(Intent.createChooser(emailIntent, getString(R.string.Send_Debug_Logs)));
            }
        } else if (key.equals(WHATS_NEW_KEY)) {
            // Opens a fixed web page through WebViewUtil rather than an outside browser.
            WebViewUtil.show(mContext, "https://wiki.vendor.example/index.php/release-notes/");
        }
        return true;
    }

    /**
     * A confirmed sign-out leaves allowClick false, because handleSignout ends by restarting the
     * app.
     */
    private void showSignOutConfirmationDialog() {
        ShowDialog(mContext.getString(R.string.signout),
                String.format(mContext.getString(R.string.are_you_sure_signout),
                        AppResUtil.getAppName(mContext)), getString(R.string.signout),
                getString(R.string.general_Cancel), new onDialogListener() {
                    @Override
                    public void onPositiveClickListener(DialogFragment dialogFragment) {
                        super.onPositiveClickListener(dialogFragment);
                        dialogFragment.dismiss();
                        handleSignout();
                    }

                    @Override
                    public void onNegativeClickListener(DialogFragment dialogFragment) {
                        super.onNegativeClickListener(dialogFragment);
                        // Declining restores allowClick so the sign-out entry can be used again.
                        allowClick = true;
                        dialogFragment.dismiss();
                    }

                    @Override
                    public void onCancelListener(DialogInterface dialogInterface) {
                        // Cancelling with back or an outside tap must also restore allowClick, or
                        // the entry would stay dead.
                        allowClick = true;
                    }
                });
    }

    private void showClearCacheConfirmationDialog() {
        ShowDialog(mContext.getString(R.string.Clear_Cache_Settings),
                String.format(mContext.getString(R.string.Clear_cache_confirmation_msg),
                        AppResUtil.getAppName(mContext)),
                getString(R.string.Clear_Cache_Settings),
                getString(R.string.general_Cancel), new onDialogListener() {
                    @Override
                    public void onPositiveClickListener(DialogFragment dialogFragment) {
                        super.onPositiveClickListener(dialogFragment);
                        dialogFragment.dismiss();
                        // Runs only after the dialog is dismissed, so the toast is not shown over
                        // it.
                        handleClearCache();
                    }

                    @Override
                    public void onNegativeClickListener(DialogFragment dialogFragment) {
                        super.onNegativeClickListener(dialogFragment);
                        dialogFragment.dismiss();
                    }
                });
    }

    private void handleSignout() {
        try {
            mG9Log.Log("Signout Requested");
            // The false argument is passed to the base class's progress helper, which keeps the
            // dialog up during the steps below.
            vShowProgressDialog(getString(R.string.signing_out_title),
                    getString(R.string.signing_out_message), false);

            // Running backup and restore services are stopped before app data is cleared, so
            // neither keeps working against data that is about to be removed.
            if (BackupService.isServiceRunning())
                BackupControlUtil.stopBackupService(mContext, this.getClass());

            if (RestoreService.isServiceRunning())
                RestoreService.StopService(mContext);

            // Clears the app's stored data and tags the logout with the manual reason.
            AppUtil.clearAppData(mContext, mG9Log, Enumeration.ForceLogoutReason.MANUAL_LOGUT);

            vRemoveProgressDialog();

            mG9Log.Log("Signout Completed, Restarting App");
            // Restarts the app so it comes back up from the cleared state; an exception at any
            // earlier step is only logged and the restart does not happen.
            AppUtil.restartApp(mContext);

        } catch (Exception e) {
            mG9Log.Log("Signout Error: " + e.getMessage());
        }
    }

    private void handleClearCache() {
        try {
            mG9Log.Log("Clear Cache  Requested");
            // Only the image loader cache is cleared here. The toast appears only if that call
            // returns without throwing; otherwise the error is logged.
            AppUtil.clearImageLoaderCache(mContext);
            Toast.makeText(mContext, R.string.Cache_Cleared_massage, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            mG9Log.Log("Clear cache Error: " + e.getMessage());
        }
    }

    @Override
    public void OnUpdateView() {
        super.OnUpdateView();
        handleOnResume();
    }

    private void startFrag(BaseFragment fragment) {
        // mContext must be the hosting SettingsActivity; any other host makes this cast throw
        // ClassCastException.
        SettingsActivity mSettingsActivity = (SettingsActivity) mContext;
        mSettingsActivity.replaceFragment(fragment, true);
    }

    /**
     * Builds each row from titleResId and summary at the same position, inflating a new view every
     * time rather than reusing convertView.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return titleResId.length;
        }

        @Override
        public Integer getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // inflater comes from the base fragment; the row layout must contain the platform
            // title and summary ids.
            View view = inflater.inflate(R.layout.preference_simple_item_view, parent, false);
            TextView title = (TextView) view.findViewById(android.R.id.title);
            TextView summ = (TextView) view.findViewById(android.R.id.summary);

            title.setText(titleResId[position]);
            summ.setText(summary[position]);

            return view;
        }
    }

    private void openUrl(String url) {
        // ACTION_VIEW hands the URL to whichever app handles it; startActivity throws
        // ActivityNotFoundException if none does.
        Intent openPageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(openPageIntent);
    }

    private void showAboutDialog() {
        // A local AtomicInteger serves as a mutable tap counter that the anonymous click listener
        // can capture.
        AtomicInteger logoClickTimes = new AtomicInteger();
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        final View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.about_dialog, null);

        alertDialog.setCancelable(true);
        alertDialog.setView(view);

        TextView buildNumberTextView= view.findViewById(R.id.buildNumberTextView);
        // The build text is a fixed string, not read from the package info.
        buildNumberTextView.setText("10.4.8");
        alertDialog.show();
       // Only the gcloud flavor wires the social and store buttons; every other flavor hides all
       // three.
       if (AppUtil.gcloudFlavor()) {
           view.findViewById(R.id.facebook).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   String fbPageId =
                           getActivity().getResources().
                                   getString(R.string.facebook_zoolzinteli_Page_id);
                   // The page URL is a string resource format filled with the page id resource.
                   String fbPage = getActivity().getResources().
                           getString(R.string.url_facebook_website, fbPageId);
                   openUrl(fbPage);
               }
           });
           view.findViewById(R.id.twitter).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   String twitterUrl = getActivity().getResources().
                           getString(R.string.url_twitter_website,
                                   getActivity().getResources().
                                           getString(R.string.twitter_account));
                   openUrl(twitterUrl);
               }
           });
           view.findViewById(R.id.playStore).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // The store URI is a format resource filled with this app's package name.
                   String uri = getActivity().getResources().
                           getString(R.string.uri_play_store_app,
                                   getActivity().getPackageName());
                   openUrl(uri);
               }
           });
       }else{
           view.findViewById(R.id.facebook).setVisibility(View.GONE);
           view.findViewById(R.id.twitter).setVisibility(View.GONE);
           view.findViewById(R.id.playStore).setVisibility(View.GONE);
       }
        view.findViewById(R.id.logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: taps one to four do nothing, and the fifth dismisses the dialog and
                // starts EasterEggActivity. If the prize is already claimed, the counter keeps
                // climbing past 5, never equals 5 again, and later taps do nothing.
                if (logoClickTimes.incrementAndGet() == 5
                        && !SharedPrefUtil.isEasterEggClaimed(mContext)) {
                    isAboutDialogVisible = false;
                    alertDialog.dismiss();
                    claimPrize();
                    logoClickTimes.set(0);
                }
            }
        });
    }

    private void showAccountInfoDialog() {
        AtomicInteger logoClickTimes = new AtomicInteger();
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        final View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.acount_info, null);

        alertDialog.setCancelable(true);
        alertDialog.setView(view);

        TextView renewalDate = view.findViewById(R.id.renewallDateTextView);
        long ll = mAccountInfoUtil.getaccRegEndDate();
        // Example: 116444736000000000 ticks / 10000 gives 11644473600000, and subtracting the
        // epoch offset gives 0 ms, which is 1970-01-01. Integer division drops any sub-millisecond
        // remainder.
        ll /= 10000;// convert from 100-nanosecond intervals to milliseconds
        ll -= 11644473600000l;// difference between 1-1-1970 and
        // 1-1-1601
        String DateTime = getString(R.string.next_reneawall)+" "+AppDateAndTimeUtil.formatDateOnly(ll);
        renewalDate.setText(DateTime);
        alertDialog.show();

        // The name falls back to the device model when it is the literal text "null" or empty.
        // getUsrUserFullName must not return null here, or equals would throw.
        String name =mUserInfoUtil.getUsrUserFullName();
        if (name.equals("null") || name.equals("")) {
            name = AppUtil.getDeviceModelName();
        }
        String mail = mUserInfoUtil.getUsrEmail();
        // Social-media logins show the social email instead, or "-" when that is null or empty.
        if (this.mUserInfoUtil.isUsrLoggedWithSocialMedia()) {
            if (!AppUtil.isNullOrEmpty(mUserInfoUtil.getUsrSocialEmail()))
                mail = this.mUserInfoUtil.getUsrSocialEmail();
            else
                mail = "-";
        }

        float hotCapacity= mUserInfoUtil.getUsrAllowedCapacity();
        float coldCapacity= mUserInfoUtil.getUsrAllowedColdCapacity();
        float usedHotCapacity= mUserInfoUtil.getUsedCapacity();
        float usedColdCapacity= mUserInfoUtil.getUsedColdCapacity();
        long allowedMobiles = mPlanInfoUtil.getPlanAllowedMobiles();
        long usedMobiles = mUserInfoUtil.getUserUsedMobiles();
        String storage = "";
        String hotStorage="";
        String hotCapacityFormatted = "";
        String coldStorage="";
        String coldCapacityFormatted = "";
        // An allowed capacity of 0 is shown as unlimited rather than as a size; the cold capacity
        // follows the same rule below.
        if (hotCapacity==0)
        {
            hotCapacityFormatted = getString(R.string.unlimited);
        }else {
            hotCapacityFormatted = AppUtil.formatSize(hotCapacity);
        }
        if (coldCapacity==0)
        {
            coldCapacityFormatted = getString(R.string.unlimited);
        }else
        {
            coldCapacityFormatted= AppUtil.formatSize(coldCapacity);
        }
        // Each line reads "<used> <outOF> <allowed>", with sizes formatted by AppUtil.formatSize.
        hotStorage = AppUtil.formatSize(usedHotCapacity)+" "+mContext.getString(R.string.outOF)+" "+hotCapacityFormatted;
        coldStorage =  AppUtil.formatSize(usedColdCapacity)+" "+mContext.getString(R.string.outOF)+" "+coldCapacityFormatted;
        // With no cold allowance the hot line gets the general storage label, otherwise the hot
        // storage label.
        String hotPostText = mUserInfoUtil.getUsrAllowedColdCapacity() <= 0 ? mContext.getString(R.string.general_text_storage) : mContext.getString(R.string.hot_storage);
        storage=hotStorage+" "+hotPostText;
        // The cold line is added only for a positive cold capacity, so a 0 (unlimited) cold
        // capacity adds no line.
        if(coldCapacity>0)
            storage+="\n"+coldStorage+" "+mContext.getString(R.string.cold_storage);
        // Example: usedMobiles 2 and allowedMobiles 5 append a line "2 <outOF> 5
        // <general_mobiles>"; a plan with 0 allowed mobiles adds no line.
        if(allowedMobiles>0)
        {
            String MobileStorage= usedMobiles+" "+mContext.getString(R.string.outOF)+" "+allowedMobiles +" "+mContext.getString(R.string.general_mobiles);
            storage+="\n"+MobileStorage;
        }
        ((TextView) view.findViewById(R.id.name)).setText(name);
        ((TextView) view.findViewById(R.id.email)).setText(mail);
        ((TextView) view.findViewById(R.id.storage)).setText(storage);


        view.findViewById(R.id.feedBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the IsResellerHasData resource is true, the reseller's support contact is
                // used; otherwise the default feedback URL is used.
                String url = getResources().getBoolean(R.bool.IsResellerHasData) ? mResellerUtil.getContactSupport() : getString(R.string.feedback_url);
                openUrl(url);
            }
        });

        view.findViewById(R.id.syncAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // REQUEST_SYNC_ACC is passed to the caller as the result code, and the settings
                // activity closes so the caller can run the sync.
                getActivity().setResult(REQUEST_SYNC_ACC);
                getActivity().finish();
            }
        });
        view.findViewById(R.id.upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store activity is started first and the dialog dismissed after it.
                NewStoreActivity.activityStart(getActivity());
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Builds the about card with AboutBuilder and shows it in a dialog that cannot be cancelled,
     * guarded by isAboutDialogVisible.
     */
    private void showAboutScreen() {
        if (isAboutDialogVisible)
            return;
        isAboutDialogVisible = true;
        AtomicInteger logoClickTimes = new AtomicInteger();

        AboutBuilder builder = AboutBuilder.with(getActivity())
                .setCover(R.drawable.header)
                .setName(AppResUtil.getAppName(mContext))
                .setSubTitle("10.4.8")
                .setBrief(AppResUtil.getAppDesc(mContext))
                .setAppName(R.string.app_name)
                .setAppCopyright(AppResUtil.getAppCopyrights(mContext))
                .setLinksAnimated(true)
                .setProfilePhoto(AppResUtil.getAppLogo(mContext));


        // Social links are added only when their resource strings are non-empty.
        if (!AppUtil.isNullOrEmpty(getString(R.string.facebook_zoolzinteli_Page_id)))
            builder.addFacebookLink(getString(R.string.facebook_zoolzinteli_Page_id));

        if (!AppUtil.isNullOrEmpty(getString(R.string.twitter_account)))
            builder.addTwitterLink(getString(R.string.twitter_account));

        // The store link is added for every flavor except aosCloud.
        if (!AppUtil.aosCloudFlavor())
            builder.addGooglePlayStoreLink();

        View view = builder.build();
        // Hides the app icon, title and name rows that the built about view contains.
        view.findViewById(R.id.app_icon).setVisibility(View.GONE);
        view.findViewById(R.id.app_title).setVisibility(View.GONE);
        view.findViewById(R.id.app_name).setVisibility(View.GONE);
        ImageView img = view.findViewById(R.id.about_holder_close_btn);
        img.setImageDrawable(getActivity().getDrawable(R.drawable.ic_close_black_24dp));
        AlertDialog.Builder alertadd = new AlertDialog.Builder(mContext);
        alertadd.setView(view);
        // Back cannot dismiss the dialog, so isAboutDialogVisible is reset only by the close
        // button or the easter-egg tap.
        alertadd.setCancelable(false);
        AlertDialog dialog = alertadd.show();

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isAboutDialogVisible = false;
                dialog.dismiss();
            }
        });

        if (getResources().getBoolean(R.bool.enable_EasterEgg)) {
            // The cast assumes builder.build() returns an AboutView, which exposes the profile
            // photo used as the tap target.
            AboutView aboutView = (AboutView) view;
            aboutView.getIvProfilePhoto().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same five-tap rule as showAboutDialog, here on the profile photo.
                    if (logoClickTimes.incrementAndGet() == 5
                            && !SharedPrefUtil.isEasterEggClaimed(mContext)) {
                        isAboutDialogVisible = false;
                        dialog.dismiss();
                        claimPrize();
                        logoClickTimes.set(0);
                    }
                }
            });
        }
    }

    /**
     * Shows the same account data as showAccountInfoDialog as an about card. Here a 0 capacity is
     * formatted as a size rather than shown as unlimited.
     */
    private void showAccountInfoScreen() {
        if (isAboutDialogVisible)
            return;
        isAboutDialogVisible = true;

        float hotCapacity= mUserInfoUtil.getUsrAllowedCapacity();
        float coldCapacity= mUserInfoUtil.getUsrAllowedColdCapacity();
        float usedHotCapacity= mUserInfoUtil.getUsedCapacity();
        float usedColdCapacity= mUserInfoUtil.getUsedColdCapacity();
        long allowedMobiles = mPlanInfoUtil.getPlanAllowedMobiles();
        long usedMobiles = mUserInfoUtil.getUserUsedMobiles();
        String storage = "";
        String hotStorage="";
        String hotCapacityFormatted= "";
        String coldStorage="";
        String coldCapacityFormatted = "";
        hotCapacityFormatted= AppUtil.formatSize(hotCapacity);
        coldCapacityFormatted= AppUtil.formatSize(coldCapacity);
        hotStorage = AppUtil.formatSize(usedHotCapacity)+" "+mContext.getString(R.string.outOF)+" "+hotCapacityFormatted;
        coldStorage =  AppUtil.formatSize(usedColdCapacity)+" "+mContext.getString(R.string.outOF)+" "+coldCapacityFormatted;
        String hotPostText = mUserInfoUtil.getUsrAllowedColdCapacity() <= 0 ? mContext.getString(R.string.general_text_storage) : mContext.getString(R.string.hot_storage);
        storage=hotStorage+" "+hotPostText;
        if(coldCapacity>0)
            storage+="\n"+coldStorage+" "+mContext.getString(R.string.cold_storage);
        if(allowedMobiles>0)
        {
            String MobileStorage= usedMobiles+" "+mContext.getString(R.string.outOF)+" "+allowedMobiles +" "+mContext.getString(R.string.general_mobiles);
            storage+="\n"+MobileStorage;
        }
        String mail = mUserInfoUtil.getUsrEmail();
        if (this.mUserInfoUtil.isUsrLoggedWithSocialMedia()) {
            if (!AppUtil.isNullOrEmpty(mUserInfoUtil.getUsrSocialEmail()))
                mail = this.mUserInfoUtil.getUsrSocialEmail();
            else
                mail = "-";
        }
        String name =mUserInfoUtil.getUsrUserFullName();
        if (name.equals("null") || name.equals("")) {
            name = AppUtil.getDeviceModelName();
        }

        AboutBuilder builder = AboutBuilder.with(getActivity())
                .setProfilePhoto(R.drawable.ic_user_profile)
                .setCover(R.drawable.header)
                .setName(name)
                .setBrief(storage)
                .setSubTitle(mail)
                .setAppIcon(R.drawable.ic_icon)
                .setAppName(R.string.app_name)
                .setWrapScrollView(true)
                .setLinksAnimated(true)
                .addAction(R.mipmap.feedback, R.string.about_feedback_app, getResources().getBoolean(R.bool.IsResellerHasData) ? mResellerUtil.getContactSupport() : getString(R.string.feedback_url));


        // The upgrade action is added only when AppUtil.canPurchase allows it.
        if (AppUtil.canPurchase(mContext))
            builder.addAction(R.drawable.ic_shopping_cart_black_24dp, R.string.general_upgrade_now, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Home plans send REQUEST_OPEN_SOTRE to the caller and close settings. Other
                    // plans open the reseller upgrade URL, or the server domain followed by
                    // "/signin", in WebViewUtil.
                    if (mPlanInfoUtil.getPlanType() == Enumeration.AccountType.Home) {
                        getActivity().setResult(REQUEST_OPEN_SOTRE);
                        getActivity().finish();
                    } else {
                        String url = getResources().getBoolean(R.bool.IsResellerHasData) ? mResellerUtil.getUpgrade() : AppUtil.getServerDomainforWebURLs(mContext) + "/signin";
                        WebViewUtil.show(mContext, url);
                    }
                }
            });

        // Same sync hand-off as the sync button in showAccountInfoDialog: the result code goes to
        // the caller and the activity finishes.
        builder.addAction(R.drawable.ic_sync_black_24dp, R.string.setting_SyncAcountTitle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setResult(REQUEST_SYNC_ACC);
                getActivity().finish();
            }
        });


        View view = builder.build();
        view.findViewById(R.id.app_icon).setVisibility(View.GONE);
        view.findViewById(R.id.app_title).setVisibility(View.GONE);
        view.findViewById(R.id.app_name).setVisibility(View.GONE);
        ImageView img = view.findViewById(R.id.about_holder_close_btn);
        img.setImageDrawable(getActivity().getDrawable(R.drawable.ic_close_white_24dp));
        AlertDialog.Builder alertadd = new AlertDialog.Builder(mContext);
        alertadd.setView(view);
        alertadd.setCancelable(false);
        // The close button below is the only way to dismiss this dialog and clear
        // isAboutDialogVisible.
        AlertDialog dialog = alertadd.show();
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isAboutDialogVisible = false;
                dialog.dismiss();
            }
        });
    }

    private void claimPrize() {
        Intent intent = new Intent(getActivity(), EasterEggActivity.class);
        // Started for a result so that a successful claim can be passed up in onActivityResult.
        startActivityForResult(intent, REQUEST_CLAIM_EASTER_EGG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // A confirmed credential flips the stored lock flag: if the lock was off it becomes
            // on, and the reverse.
            if (requestCode == 10010) {
                G9Application.isAppForeground = true;
                boolean enabled = SharedPrefUtil.isLockScreenEnabled(mContext);
                SharedPrefUtil.setEnableLockScreen(mContext, !enabled);
                G9Application.isSettingOpenLock=false;
            }
            if (requestCode == REQUEST_CLAIM_EASTER_EGG) {
                // A successful claim is passed up as this request code, and settings closes.
                getActivity().setResult(REQUEST_CLAIM_EASTER_EGG);
                getActivity().finish();
            }
        } else if (resultCode != Activity.RESULT_OK && requestCode == 10010) {
            G9Application.isAppForeground = true;
            // After a cancelled or failed confirmation, the checkbox goes back to the unchanged
            // stored value.
            pref.setChecked(SharedPrefUtil.isLockScreenEnabled(mContext));
            G9Application.isSettingOpenLock = false;
        }
        if (requestCode == NEW_PASSWORD_KEY){
            // Rechecks the keyguard 500 ms later on the current thread's looper. The lock is
            // stored and shown as on only if a secure keyguard now exists, otherwise as off.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyguardManager manager = (KeyguardManager) mContext.getSystemService(mContext.KEYGUARD_SERVICE);
                    if (!manager.isKeyguardSecure()) {
                        SharedPrefUtil.setEnableLockScreen(mContext, false);
                        pref.setChecked(false);
                    } else {
                        SharedPrefUtil.setEnableLockScreen(mContext, true);
                        pref.setChecked(true);
                    }
                }
            }, 500);

        }
    }

    /**
     * A labelRes of 0 means the label was given as literal text, so nonLocalizedLabel is used;
     * otherwise the label resource is resolved for the current locale.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }


}
