/*
 * Lists account settings rows for email, phone, password, subscription plan and account sync, and
 * opens the matching screen or action on tap. onCreateView binds views and computes the plan and
 * sync summaries. onResume rebuilds the parallel title and summary lists from shared preferences
 * each time the fragment returns, and the adapter reads those lists by position. Tapping sync runs
 * a background task that re-authenticates, refreshes upload counts and purchases, then logs out,
 * reports an error code or restarts the dashboard.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.UserUtil;
import com.obrono.Utility.gaTracker;
import com.obrono.subscribtion.PurchaseCheck;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountSettingActivity extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private TextView txtTitle;
    /**
     * Same length and order as summary_list: row i takes its title from here and its summary from
     * there, and click handling switches on these ids.
     */
    private ArrayList<Integer> titleResId_list;
    private ArrayList<String> summary_list;
    private String sSyncSummary;
    private String sUserName;
    private String sPhoneNumber;
    private String sSubscriptionType;
    private MaterialDialog pdLoadingView;
    private G9Log oG9Log;
    private UserManager oUserManager;
    private gaTracker tracker;
    private String AnayticsCategory = "";
    private MyAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.ly_preference_sub_layout, container, false);

        listView = (ListView) findViewById(R.id.listView);
        txtTitle = (TextView)findViewById(R.id.txtTitle);

        oUserManager = new UserManager(mContext);
        tracker = new gaTracker(mContext);
        oG9Log = new G9Log();
        oG9Log.prepareLogSession(getClass());
        AnayticsCategory = getString(R.string.setting_AccountSettings);
        txtTitle.setText(R.string.setting_AccountSettings);

        // Computed once per view creation, so a plan change shows only after the view is rebuilt.
        sSubscriptionType = setSubscriptionType();
        sSyncSummary = getString(R.string.setting_SyncAcountDescription);

        listView.setOnItemClickListener(this);
        // The adapter field outlives a recreated view, so an existing adapter is reattached to the
        // new ListView. The first time it is null, and handleOnResume creates it.
        if (adapter != null) {
            listView.setAdapter(adapter);
        }

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        handleOnResume();
    }

    private void handleOnResume() {
        sUserName = mContext.mSharedPreferences.getPreferences("userName" , "");
        sPhoneNumber = mContext.mSharedPreferences.getPreferences("phone_number", "");

        // With no stored method the default is the ordinal of Email, which the checks below
        // compare as the string "0". Only that method gets the email, phone and password rows.
        String LoginMethod = mContext.mSharedPreferences.getPreferences("LoginMethod", String.valueOf(Enumeration.LogInUsing.Email.ordinal()));
        titleResId_list = new ArrayList<Integer>();
        if (LoginMethod.equals("0")){
            if (GSUtilities.isNullOrEmpty(sUserName)) {
                titleResId_list.add(R.string.add_email);
            } else {
                titleResId_list.add(R.string.change_email);
            }

            if (!GSUtilities.isNullOrEmpty(sPhoneNumber)) {
                titleResId_list.add(R.string.change_phone_number);

                String sCountryCode = mContext.mSharedPreferences.getPreferences("country_code", "");
                // Reformatted only after the emptiness check, so country code "44" and number
                // "7700" become "+44 7700" for display.
                sPhoneNumber = "+" + sCountryCode + " " + sPhoneNumber;
            }
            titleResId_list.add(R.string.change_password);
        }

        titleResId_list.add(R.string.setting_SubscriptionTypeTitle);
        titleResId_list.add(R.string.setting_SyncAcountTitle);


        // Appends in the same order as the titles above: user name, the phone when present, an
        // empty summary for the password row, then plan and sync. Both lists therefore always get
        // the same count.
        summary_list = new ArrayList<String>();
        if (LoginMethod.equals("0")){
            summary_list.add(sUserName);
            if (!GSUtilities.isNullOrEmpty(sPhoneNumber))
                summary_list.add(sPhoneNumber);

            summary_list.add("");
        }

        summary_list.add(sSubscriptionType);
        summary_list.add(sSyncSummary);

        // handleOnResume runs on every resume, so the adapter is created once and later rebuilds
        // only notify it. This works because getCount and getView read the replaced lists
        // directly.
        if (adapter == null){
            adapter = new MyAdapter();
            listView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }

    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return titleResId_list.size();
        }

        @Override
        public Integer getItem(int position) {
            return titleResId_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;

            // Reuses recycled row views and their cached TextViews through the tag, and inflates
            // only when the list has no view to recycle.
            if (view == null) {
                view = mContext.inflater.inflate(R.layout.preference_simple_item_view, parent, false);

                holder = new ViewHolder();
                holder.txtTilte = (TextView) view.findViewById(android.R.id.title);
                holder.txtSummay = (TextView) view.findViewById(android.R.id.summary);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.txtTilte.setText(titleResId_list.get(position));
            holder.txtSummay.setText(summary_list.get(position));
            // Empty summaries, such as the password row's "", hide the summary line instead of
            // leaving a blank gap.
            if (summary_list.get(position).length() != 0) {
                holder.txtSummay.setVisibility(View.VISIBLE);
            } else {
                holder.txtSummay.setVisibility(View.GONE);
            }
            return view;
        }

        private class ViewHolder {
            TextView txtTilte;
            TextView txtSummay;
        }
    }

    /**
     * Builds the plan label, stores it in sSubscriptionType and returns it. Both branches need
     * PlanCapacity to hold a decimal long, since Long.parseLong throws otherwise; the default "0"
     * gives a zero size.
     */
    private String setSubscriptionType() {
        if (!mContext.mSharedPreferences.getPreferences("isTrail", true)) {
            String planCapacity = GSUtilities.formatSize(Long.parseLong(mContext.mSharedPreferences.getPreferences("PlanCapacity", "0")));
            // When no plan name is stored, falls back to the trial label formatted with the
            // capacity.
            String PlanType = mContext.mSharedPreferences.getPreferences("PlanType", String.format(getString(R.string.setting_TrailAccountName), planCapacity));
            // Both groups are greedy, so the split happens at the last space: "1 TB unlimited"
            // gives capacity "1 TB" and frequency "unlimited", which becomes "1 TB Lifetime". A
            // name without a space does not match and is kept as is.
            Pattern PlanPattern = Pattern.compile("(.*) (.*)");
            Matcher pm = PlanPattern.matcher(PlanType);
            if (pm.matches()) {
                String capacity = pm.group(1);
                String Freq = pm.group(2);
                if (Freq.equals("unlimited")) {
                    Freq = "Lifetime";
                }
                PlanType = capacity + " " + Freq;
            }
            sSubscriptionType = PlanType;
        } else {
            // Trial accounts always show the trial label with the formatted capacity and ignore
            // PlanType.
            String planCapacity = GSUtilities.formatSize(Long.parseLong(mContext.mSharedPreferences.getPreferences("PlanCapacity", "0")));
            sSubscriptionType = String.format(getString(R.string.setting_TrailAccountName), planCapacity);
        }
        return sSubscriptionType;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows without a case, such as the subscription row, leave this empty, and the tracker
        // call below still runs with it.
        String btnName = "";
        switch (titleResId_list.get(position))
        {
            case R.string.add_email:
            case R.string.change_email:
            {
                // Every account edit goes through AccountUpdateActivity, and the extra selects
                // which fragment it shows.
                Intent intent = new Intent(mContext, AccountUpdateActivity.class);

                intent.putExtra(AccountUpdateActivity.UPDATE_OPTION_KEY, AccountUpdateActivity.CHANGE_EMAIL_KEY);
                startActivity(intent);
                btnName = getString(R.string.Settings_AddEmail);
                break;
            }

            case R.string.add_number:
            case R.string.change_phone_number:
            {
               if (!"gcloudbackup".equals("aoscloud")) {
                    Intent intent = new Intent(mContext, AccountUpdateActivity.class);

                    intent.putExtra(AccountUpdateActivity.UPDATE_OPTION_KEY, AccountUpdateActivity.CHANGE_PHONE_NUMBER_KEY);
                    startActivity(intent);
                   btnName = getString(R.string.Settings_ChangePhone);
                }
                break;
            }

            case R.string.change_password:
            {
                Intent intent = new Intent(mContext, AccountUpdateActivity.class);

                intent.putExtra(AccountUpdateActivity.UPDATE_OPTION_KEY, AccountUpdateActivity.CHANGE_PASSWORD_KEY);
                startActivity(intent);
                btnName = getString(R.string.Settings_ChangePassword);
                break;
            }
            case R.string.setting_SyncAcountTitle: {
                vShowSyncAccountDialog();
                btnName = getString(R.string.setting_SyncAcountTitle);
                break;
            }
            default:break;
        }
        tracker.ButtonPressed(AnayticsCategory, btnName);
    }


    /**
     * Runs the sync on a CustomAsyncTask. onPreExecute shows the progress dialog, doInBackground
     * authenticates and sets the flags below, and onPostExecute dismisses the dialog and acts on
     * those flags.
     */
    private void vShowSyncAccountDialog()
    {
        new CustomAsyncTask() {
            // Set when authentication returns one of the logout codes. onPostExecute then does
            // nothing more, since UserUtil.logout has already run.
            boolean forceLogout = false;
            // Set when authentication throws, so onPostExecute reports it instead of opening the dashboard.
            boolean syncFailed = false;
            // Meaningful only when syncFailed is set, and then passed as the message code to the
            // base activity's handler.
            int syncErrorCode;
            @Override
            protected void onPreExecute()
            {
                oG9Log.Log("AccountSettingActivity :: vShowSyncAccountDialog : START_SCANNER");
                pdLoadingView = MaterialDialog.getProgressDialog(mContext, R.string.setting_SyncingAcount);
                pdLoadingView.show();
            }

            @Override
            protected void doInBackground() {

                try {
                    oUserManager.authenticateUser(true);
                    // Error codes other than 0 and the logout ones leave every flag unset, so
                    // onPostExecute still opens the dashboard.
                    switch (oUserManager.nErrorCode) {
                        case 0: {
                            String numOfUploadedFile = mContext.mSharedPreferences.getPreferences("UploadedFile", "0");
                            // The total is the stored uploaded-file count plus the uploaded apps,
                            // so "12" and 3 give "15". UploadedFile must hold a decimal int, or
                            // Integer.valueOf throws.
                            mContext.mSharedPreferences.setPreferences("TotalUploaded", "" + (Integer.valueOf(numOfUploadedFile) + mContext.mUtility.numOfUploadedApps()));

                            String ExternalID = mContext.mSharedPreferences.getPreferences("ExternalID", "");

                            oG9Log.Log("AccountSettingActivity : vShowSyncAccountDialog : ExternalID = " + ExternalID);

                            oG9Log.Log("AccountSettingActivity : vShowSyncAccountDialog : Checking Purchase");

                            // Refreshes purchase state only after a successful authentication.
                            new PurchaseCheck(mContext).QueryPurchases(false);
                            break;
                        }

                        // These error codes force the user to log out
                        case 1002:
                        case 1003:
                        case 1008:
                        case 1012:
                        case 1025: {

                            forceLogout = true;

                            UserUtil.logout(mContext);
                            break;
                        }

                    }

                } catch (CustomExceptions e) {
                    syncFailed = true;
                    syncErrorCode = e.getErrorCode();
                }
            }

            protected void onPostExecute() {
                oG9Log.Log("AccountSettingActivity :: vShowSyncAccountDialog : END");

                if (pdLoadingView != null) {
                    pdLoadingView.dismiss();
                }

                // A cancelled task only dismisses the dialog, with no navigation or error message
                // after it.
                if (!isCanceled()) {

                    if (forceLogout)
                        return;

                    if (syncFailed) {
                        mContext.hBaseActivity.sendEmptyMessage(syncErrorCode);
                        return;
                    }

                    // Clears device info and starts the dashboard with NEW_TASK and CLEAR_TOP. If
                    // a dashboard is already in the task, the activities above it are closed.
                    DeviceInfoUtil.resetALL();
                    Intent oIntent = new Intent(mContext, DashboardContainerActivity.class);
                    oIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(oIntent);
                }
            }

        }.start();
    }
}
