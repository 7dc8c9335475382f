/*
 * Shows two checkbox settings from an XML preference resource, one for all notifications and one
 * for daily gift notifications, and keeps them in line with the values stored through
 * SharedPrefUtil. onActivityCreated checks each box according to the stored value and registers
 * this fragment as its change listener, then hides the daily gift entry when that feature is
 * disabled in resources. Each change is logged, saved, and, when a box is unchecked, clears all
 * current notifications.
 */
package com.obrono.intelli.fragments;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.base.BasePreferenceFragment;
import com.obrono.intelli.entities.AnalyticsTracker;
import com.obrono.intelli.utility.SharedPrefUtil;

public class NotificationsSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * These keys must match the entry keys in R.xml.notifications_settings; otherwise
     * findPreference returns null and the init methods skip that entry.
     */
    private final static String ENABLE_NOTIFICATION_KEY = "ENABLE_NOTIFICATION_KEY";
    private final static String ENABLE_DAILY_GIFT_NOTIFICATION_KEY = "ENABLE_DAILY_GIFT_NOTIFICATION_KEY";

    protected AnalyticsTracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.notifications_settings);

        // The host activity must be a BaseFragmentActivity, and its tracker is reused here.
        mTracker = ((BaseFragmentActivity) mContext).mTracker;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initEnableNotificationPref();
        initEnableDailyGiftNotificationPref();

        // The daily gift entry is set up first and then removed when the enable_DailyGift resource
        // is false, so the setting is hidden while its stored value stays as it was.
        if (!getResources().getBoolean(R.bool.enable_DailyGift)) {
            Preference dailyGiftNotificationPref = (Preference) getPreferenceManager().findPreference(ENABLE_DAILY_GIFT_NOTIFICATION_KEY);
            getPreferenceScreen().removePreference(dailyGiftNotificationPref);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        // Both checkbox entries deliver a Boolean, which the tracker records as 1 for checked and
        // 0 for unchecked.
        boolean isChecked = ((Boolean) newValue).booleanValue();
        if (key.equals(ENABLE_NOTIFICATION_KEY)) {
            mTracker.registerSettingChanged("Notifications Setting", isChecked ? 1l : 0l);
            SharedPrefUtil.setNotificationsEnabled(mContext, isChecked);

            if (!isChecked) mNotificationManager.clearAllNotification();
        } else if (key.equals(ENABLE_DAILY_GIFT_NOTIFICATION_KEY)) {
            mTracker.registerSettingChanged("Daily Gift Notifications Setting", isChecked ? 1l : 0l);
            SharedPrefUtil.setDialyGiftNotificationsEnabled(mContext, isChecked);

            // As with the general switch, turning off daily gift notifications clears every shown
            // notification, not only gift ones.
            if (!isChecked) mNotificationManager.clearAllNotification();
        }
        // Returning true lets the checkbox keep and show the new state.
        return true;
    }

    private void initEnableNotificationPref() {
        CheckBoxPreference enableNotificationPref = (CheckBoxPreference) this.findPreference(ENABLE_NOTIFICATION_KEY);
        if (enableNotificationPref == null) {
            return;
        }
        enableNotificationPref.setOnPreferenceChangeListener(this);
        enableNotificationPref.setChecked(SharedPrefUtil.isNotificaitonsEnabled(mContext));
    }

    private void initEnableDailyGiftNotificationPref() {
        CheckBoxPreference enableDailyGiftNotificationPref = (CheckBoxPreference) this.findPreference(ENABLE_DAILY_GIFT_NOTIFICATION_KEY);
        if (enableDailyGiftNotificationPref == null) {
            return;
        }
        enableDailyGiftNotificationPref.setOnPreferenceChangeListener(this);
        enableDailyGiftNotificationPref.setChecked(SharedPrefUtil.isDailyGiftNotificaitonsEnabled(mContext));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }

}
