/*
 * Shows the user's referral code and lets them copy it or share it with an invite link. onCreate
 * takes the code from shared preferences, or, when none is stored yet, authenticates on a worker
 * thread. That thread posts numbered messages to mHandler so dialog and text updates happen on the
 * UI thread. A long press on the code posts message 1 to copy it. The share button builds Twitter,
 * mail and default texts that embed the code and a store link with a referrer parameter, shows a
 * share dialog and logs the press to the tracker.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Dialog.ShareMaterialDialog;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.gaTracker;
import com.obrono.timeline.IntentUtils;

import java.util.Arrays;

public class ShareRefferalActivity extends BaseActivity implements View.OnLongClickListener, View.OnClickListener {

    TextView txtReferralCodeDescription, txtRefferals;
    UserManager oUserManager;
    private MaterialDialog mProgressMaterialDialog;
    private String sRefferalCode;
    private Button btnShareRefferal;
    private gaTracker tracker;
    private String Category = "";
    /**
     * Runs on the thread that created the activity: 0 loads the stored code into the view, 1
     * copies it, 2 shows and 3 dismisses the progress dialog. Case 3 relies on case 2 having set
     * mProgressMaterialDialog. The worker always sends 2 first from the same thread, so the
     * message queue keeps that order.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("deprecation")
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    sRefferalCode = mSharedPreferences.getPreferences("ReferralCode", "");
                    txtRefferals.setText(sRefferalCode);
                    break;
                case 1:
                    IntentUtils.copyText(mContext, sRefferalCode);
                    break;
                case 2:
                    mProgressMaterialDialog = MaterialDialog.getProgressDialog(mContext);
                    mProgressMaterialDialog.show();

                    break;
                case 3:
                    mProgressMaterialDialog.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_refferal);
        if (!bIsTablet) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        txtReferralCodeDescription = (TextView) findViewById(R.id.txtReferralCodeDescription);
        txtReferralCodeDescription.setText(Html.fromHtml(String.format(getString(R.string.IniteFriends_ReferralCodeDescription), "<b>200 MB </b>")));
        txtRefferals = (TextView) findViewById(R.id.txtRefferals);
        txtRefferals.setOnLongClickListener(this);

        btnShareRefferal = (Button) findViewById(R.id.btnShareRefferal);
        btnShareRefferal.setOnClickListener(this);

        oUserManager = new UserManager(this);

        // An empty stored code means it has to be fetched. authenticateUser blocks, so it runs off
        // the UI thread. After the progress dialog is dismissed, a non-zero nErrorCode or a
        // CustomExceptions error code is passed on to hBaseActivity.
        if (mSharedPreferences.getPreferences("ReferralCode", "").equals("")) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        mHandler.sendEmptyMessage(2);
                        oUserManager.authenticateUser(true);
                        mHandler.sendEmptyMessage(3);
                        if (oUserManager.nErrorCode == 0) {
                            mHandler.sendEmptyMessage(0);
                        } else {
                            hBaseActivity.sendEmptyMessage(oUserManager.nErrorCode);
                        }
                    } catch (CustomExceptions cExp) {
                        mHandler.sendEmptyMessage(3);
                        hBaseActivity.sendEmptyMessage(cExp.getErrorCode());
                    }
                }
            }).start();
        } else {
            sRefferalCode = mSharedPreferences.getPreferences("ReferralCode", "");
            txtRefferals.setText(sRefferalCode);
        }
        tracker = new gaTracker(mContext);
        this.Category = getString(R.string.EarnMoreSpace);

    }

    @Override
    public boolean onLongClick(View v) {
        // Copying goes through the handler rather than happening here, and returning true consumes
        // the long press.
        mHandler.sendEmptyMessage(1);
        return true;
    }

    @Override
    public void onClick(View v) {
        String btnName = "";
        switch (v.getId()) {
            case R.id.btnShareRefferal:
                String marketUrl = "http://play.google.com/store/apps/details?id=com.obrono.gcloudbackup";
                String twitterText = String.format(getString(R.string.refferals_TwitterMessage), sRefferalCode, marketUrl);
                // The default text strips newlines from the template while the mail text keeps
                // them. Both append a referrer holding G9Ref=<code> and G9RefSource=Share, joined
                // by the escaped %26 so both pairs stay inside the single referrer parameter. For
                // example, code ABC gives &referrer=G9Ref=ABC%26G9RefSource=Share.
                String defaultText = String.format(getString(R.string.refferals_ShareMessage).replace("\n", ""), sRefferalCode,
                        marketUrl + String.format("&referrer=%s=%s%s%s=%s", "G9Ref", sRefferalCode, "%26",
                                "G9RefSource", "Share"));
                String mailText = String.format(getString(R.string.refferals_ShareMessage), sRefferalCode,
                        marketUrl + String.format("&referrer=%s=%s%s%s=%s", "G9Ref", sRefferalCode, "%26",
                                "G9RefSource", "Share"));
                Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, "Content to share");

                ShareMaterialDialog shareMaterialDialog = ShareMaterialDialog.newInstance(mContext)
                        .setShareIntent(shareIntent);
                shareMaterialDialog.setResMailSubject(R.string.refferals_ShareTitle).setResMailText(mailText);
                shareMaterialDialog.setResDefaultText(defaultText);
                shareMaterialDialog.setResTwitterText(twitterText);
                shareMaterialDialog.setExcludeList(Arrays.asList("com.whatsapp"));
                shareMaterialDialog.build().show();
                btnName = btnShareRefferal.getText().toString();
                break;
        }
        // btnName is only set by the share case, so clicks on any other view are not logged.
        if (!GSUtilities.isNullOrEmpty(btnName))
            tracker.ButtonPressed(Category, btnName);
    }
}
