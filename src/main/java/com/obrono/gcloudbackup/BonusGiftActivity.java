/*
 * Shows the user's bonus gift screen, claiming the gift from the server first if the stored gift
 * info says it is not yet claimed. onCreate reads the stored info and either builds the screen at
 * once or runs ClaimBonusGift. That task shows a progress dialog and claims the gift in the
 * background. On success it rereads the stored info and passes it to InitComponents. On failure it
 * posts the error code to the base activity's handler. InitComponents fills the layout from the
 * gift info, switching texts and sections for unlimited users and for users who can still invite,
 * and onClick handles the two buttons.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.Utility.BonusGiftInfo;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.GSUtilities;

public class BonusGiftActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivbonusGiftImage;
    private Button btnBonusGift_OK;
    private Button btnBonusGift_SendInvitation;
    private TextView tvBonusGiftHeader;
    private TextView tvBonusGiftBody;
    private TextView tvBonusGift_InviteFriends_text1;
    private TextView tvBonusGift_InviteFriends_text2;
    private TextView tvBonusGift_InviteFriends_text3;
    private LinearLayout llBonusGiftHeader;
    private LinearLayout llBonusGiftHeader_Unlimited;
    /**
     * Set once in onCreate from the stored gift info and read only there, to choose between
     * claiming and showing.
     */
    private Boolean Claimed; //flag to check if this user's gift was claimed

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //read database for bonus gift info
        BonusGiftInfo oGiftInfo = mDataStorage.ReadBonusGiftInfo();

        //check if gift is claimed
        Claimed = oGiftInfo.GetClaimed();
        // On the claim path no layout is set here; the content view appears only after the task
        // succeeds, so a failed claim leaves the activity without a layout.
        if (!Claimed) {
            //claim gift
            new ClaimBonusGift().execute();
        } else {
            //show gift
            InitComponents(oGiftInfo);
        }
    }

    //asynctask to claim the bonus gift from server
    private class ClaimBonusGift extends AsyncTask<Void, Void, BonusGiftInfo> {

        /**
         * Shown in onPreExecute and dismissed in onPostExecute, so it stays up for the whole claim
         * whatever the outcome.
         */
        private MaterialDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Retrieve the ProgressDialog material component
            progressDialog = MaterialDialog.getProgressDialog(mContext);
            progressDialog.show();
        }

        @Override
        protected BonusGiftInfo doInBackground(Void... params) {
            // Stays null when the claim fails, which tells onPostExecute not to build the screen.
            BonusGiftInfo oGiftInfo = null;
            UserManager oUserManager = new UserManager(mContext);
            oUserManager.vClaimBonusGift();

            // An error code of 0 counts as success, and the gift info is then read again from
            // storage through a new DataStorage on this background thread.
            if (oUserManager.nErrorCode == 0) {
                DataStorage oDataStorage = new DataStorage(mContext);
                oGiftInfo = oDataStorage.ReadBonusGiftInfo();
            } else {
                Boolean CloseActivity = true;
                // The message carries the error code in what and the Boolean true in obj, and it
                // is sent from the background thread to the activity's handler.
                Message msg = new Message();
                msg.what = oUserManager.nErrorCode;
                msg.obj = CloseActivity;
                hBaseActivity.sendMessage(msg);
            }
            return oGiftInfo;
        }

        @Override
        protected void onPostExecute(BonusGiftInfo oGiftInfo) {
            super.onPostExecute(oGiftInfo);
            // Dismiss the ProgressDialog material component
            progressDialog.dismiss();
            // A null result means the claim failed and the error has already been posted, so only
            // the dialog is dismissed.
            if (oGiftInfo != null) {
                InitComponents(oGiftInfo);
            }
        }
    }

    //initialize all bonus gift activity components
    private void InitComponents(BonusGiftInfo oGiftInfo) {
        // The layout is set here, not in onCreate, so every findViewById below depends on this
        // call; both the already-claimed and the just-claimed paths come through it.
        setContentView(R.layout.bonusgift_activity);

        //init component values
        String Capacity = GSUtilities.formatSize(oGiftInfo.getGiftCapacity());
        Boolean UnlimitedUser = mUtility.IsUnlimitedUser();

        llBonusGiftHeader = (LinearLayout) findViewById(R.id.llBonusGiftHeader);
        llBonusGiftHeader_Unlimited = (LinearLayout) findViewById(R.id.llBonusGiftHeader_Unlimited);

        // Exactly one of the two header layouts is visible, chosen by whether the user is
        // unlimited.
        if (UnlimitedUser) {
            llBonusGiftHeader_Unlimited.setVisibility(View.VISIBLE);
            llBonusGiftHeader.setVisibility(View.GONE);
        } else {
            llBonusGiftHeader_Unlimited.setVisibility(View.GONE);
            llBonusGiftHeader.setVisibility(View.VISIBLE);
        }

        tvBonusGiftHeader = (TextView) findViewById(R.id.tvBonusGiftHeader);
        tvBonusGiftHeader.setText(getResources().getString(R.string.general_Free).toUpperCase());

        ivbonusGiftImage = (ImageView) findViewById(R.id.ivbonusGiftImage);
        Drawable GiftDrawable = mUtility.getImageDrawable(R.raw.bonusgift_icon_blue);
        ivbonusGiftImage.setImageDrawable(GiftDrawable);

        tvBonusGiftBody = (TextView) findViewById(R.id.tvBonusGiftBody);
        // The unlimited body string takes the total invitation count and the capacity, while the
        // regular one takes only the capacity.
        if (UnlimitedUser) {
            tvBonusGiftBody.setText(String.format(getResources().getString(R.string.BonusGift_Body2_Unlimited), String.valueOf(oGiftInfo.GetTotalInvitationCount()), Capacity));
        } else {
            tvBonusGiftBody.setText(String.format(getResources().getString(R.string.BonusGift_Body2), Capacity));
        }

        tvBonusGift_InviteFriends_text1 = (TextView) findViewById(R.id.tvBonusGift_InviteFriends_text1);

        tvBonusGift_InviteFriends_text2 = (TextView) findViewById(R.id.tvBonusGift_InviteFriends_text2);
        tvBonusGift_InviteFriends_text2.setText(String.format(getResources().getString(R.string.BonusGift_InviteFriends_text2), String.valueOf(oGiftInfo.GetTotalInvitationCount()), Capacity));

        tvBonusGift_InviteFriends_text3 = (TextView) findViewById(R.id.tvBonusGift_InviteFriends_text3);
        // Invites still left, e.g. total 3 and invitations 1 give 2, which selects the plural
        // "WithS" string; 1 or less, including 0 or a negative value, uses the singular string.
        int RemainingInvites = oGiftInfo.GetTotalInvitationCount() - oGiftInfo.GetInvitations();

        if (RemainingInvites <= 1) {
            tvBonusGift_InviteFriends_text3.setText(String.format(getResources().getString(R.string.BonusGift_InviteFriends_text3), String.valueOf(RemainingInvites)));
        } else {
            tvBonusGift_InviteFriends_text3.setText(String.format(getResources().getString(R.string.BonusGift_InviteFriends_WithS_text3), String.valueOf(RemainingInvites)));
        }

        // Unlimited users lose the first two invite texts, but the remaining-invites text stays
        // visible.
        if (UnlimitedUser) {
            tvBonusGift_InviteFriends_text1.setVisibility(View.GONE);
            tvBonusGift_InviteFriends_text2.setVisibility(View.GONE);
        }

        btnBonusGift_SendInvitation = (Button) findViewById(R.id.btnBonusGift_SendInvitation);
        btnBonusGift_SendInvitation.setText(String.format(getResources().getString(R.string.BonusGift_ButtonInviteFriends), Capacity));
        btnBonusGift_SendInvitation.setOnClickListener(this);

        btnBonusGift_OK = (Button) findViewById(R.id.btnBonusGift_OK);
        btnBonusGift_OK.setOnClickListener(this);

        LinearLayout llBonusGiftInviteLayout = (LinearLayout) findViewById(R.id.llBonusGiftInviteLayout);
        LinearLayout llBonusGiftOKLayout = (LinearLayout) findViewById(R.id.llBonusGiftOKLayout);

        // isCanInvite decides which button row shows: the invite row, or the row with only OK.
        if (oGiftInfo.isCanInvite()) {
            llBonusGiftInviteLayout.setVisibility(View.VISIBLE);
            llBonusGiftOKLayout.setVisibility(View.GONE);
        } else {
            llBonusGiftInviteLayout.setVisibility(View.GONE);
            llBonusGiftOKLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        // Both buttons share this listener, so the view id picks the action; other ids do nothing.
        switch (v.getId()) {

            case R.id.btnBonusGift_SendInvitation:
                //launch send invitations activity
                Intent oIntent = new Intent(mContext, SendBonusGiftActivity.class);
                // The invitation screen opens on top, and this activity is not finished.
                startActivity(oIntent);
                break;
            case R.id.btnBonusGift_OK:
                //finish activity
                finish();
                break;
        }
    }

}
