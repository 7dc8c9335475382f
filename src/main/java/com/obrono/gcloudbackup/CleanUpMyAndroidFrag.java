/*
 * Settings screen for automatic clean-up, where a checkbox turns the feature on or off and a
 * spinner picks a period of 14, 30, 90 or 180 days. onCreateView finds the views, and
 * handleOnCreate then fills the spinner, reads the stored state and applies it through
 * enableCleanUp. The checkbox listener also uses enableCleanUp. Spinner positions map to
 * nDaysValues by index, and isOnCreate stops the initial selection from being saved as if the user
 * chose it.
 */
package com.obrono.gcloudbackup;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrono.Adapter.CustomSpinnerAdapter;
import com.obrono.Utility.gaTracker;

public class CleanUpMyAndroidFrag extends BaseFragment implements AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener {

    public static final String isFirstCleanupDoneKey = "isFirstCleanupDone";
    public static final String isFromCmaNotificationKey = "isFromCmaNotification";
    private TextView txtText1, txtText2;
    private Spinner spinner;
    private CheckBox cbEnableCleanUp;
    private CustomSpinnerAdapter adapter;
    /**
     * True from view creation until enableCleanUp first finishes; while it is set, spinner
     * selections are not saved.
     */
    private boolean isOnCreate;
    private gaTracker tracker;


    /**
     * Period in days for each spinner position; it must match the DeletePeroids labels in order
     * and count.
     */
    private int[] nDaysValues = {14, 30, 90, 180};
    private String AnayticsCategory = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isOnCreate = true;
        final View view = inflater.inflate(R.layout.cleanup_my_andorid_layout, container, false);
        txtText1 = (TextView) view.findViewById(R.id.txtText1);
        txtText2 = (TextView) view.findViewById(R.id.txtText2);
        cbEnableCleanUp = (CheckBox) view.findViewById(R.id.cbEnableCleanUp);
        spinner = (Spinner) view.findViewById(R.id.spinner);

        spinner.setOnItemSelectedListener(this);
        cbEnableCleanUp.setOnCheckedChangeListener(this);
        mContext.mUtility.handleTextSize(mContext, 15, txtText1, cbEnableCleanUp);
        mContext.mUtility.handleTextSize(mContext, 14, txtText2);
        txtText1.setGravity(Gravity.START);
        txtText2.setGravity(Gravity.START);
        cbEnableCleanUp.setGravity(Gravity.START);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handleOnCreate();
    }

    private void handleOnCreate() {
        AnayticsCategory = getString(R.string.Settings);
        tracker = new gaTracker(mContext);
        String[] arrayOfDelete = getResources().getStringArray(R.array.DeletePeroids);
        // Labels get unit words by index, so the array needs at least four entries: entry 0 gets
        // the weeks word, entry 1 the singular month word and entries 2 and 3 the plural.
        arrayOfDelete[0] = arrayOfDelete[0] + " " + getString(R.string.weeks_time);
        arrayOfDelete[1] = arrayOfDelete[1] + " " + getString(R.string.month_time);
        arrayOfDelete[2] = arrayOfDelete[2] + " " + getString(R.string.months_time);
        arrayOfDelete[3] = arrayOfDelete[3] + " " + getString(R.string.months_time);

        adapter = new CustomSpinnerAdapter(mContext, arrayOfDelete);

        adapter.setDropDownViewResource(R.layout.custom_spinner_item);
        spinner.setAdapter(adapter);
        boolean isEnabled = mContext.mUtility.isCleanUpMyAndroidEnabled();
        // Records the stored enabled state as 1 or 0 each time the screen is set up.
        tracker.SettingsChecked(AnayticsCategory, getString(R.string.Settings_CleanUpMyAndroid_Enabled), isEnabled ? 1L : 0L);
        enableCleanUp(isEnabled);
        // Setting the checkbox after its listener is wired fires onCheckedChanged when the state
        // differs, which runs enableCleanUp again and records another analytics event.
        cbEnableCleanUp.setChecked(isEnabled);
    }

    private void enableCleanUp(boolean enable) {
        // Writes the flag on every call, including at startup with the value just read.
        mContext.mSharedPreferences.setPreferences("enable_cleanup_my_android", enable);
        // Maps the stored period to a spinner position: 30 gives 1, 90 gives 2 and 180 gives 3,
        // while 14 or any other value falls back to 0.
        int nPosition = 0;
        int period = mContext.mUtility.getCleanUpMyAndroidPeriod();
        if (period == nDaysValues[1]) {
            nPosition = 1;
        } else if (period == nDaysValues[2]) {
            nPosition = 2;
        } else if (period == nDaysValues[3]) {
            nPosition = 3;
        }
        spinner.setEnabled(enable);
        spinner.setAdapter(adapter);
        spinner.setSelection(nPosition);
        if (enable) {
            txtText2.setTextColor(mContext.getResources().getColor(R.color.textview_color_primary));
        } else {
            txtText2.setTextColor(mContext.getResources().getColor(R.color.textview_dimmed));
        }
        isOnCreate = false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cbEnableCleanUp:
                enableCleanUp(isChecked);
                // Records each user toggle as 1 or 0.
                tracker.SettingsChecked(AnayticsCategory, getString(R.string.settings_cleanup_my_android_summary), isChecked ? 1L : 0L);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Saves only selections made after startup, storing the day count at that position; for
        // example, position 2 stores 90.
        if (!isOnCreate) {
            mContext.mSharedPreferences.setPreferences("enable_cleanup_my_android_period", nDaysValues[position]);
        }
    }
}
