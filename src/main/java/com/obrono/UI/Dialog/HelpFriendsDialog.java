/*
 * Shows a friend-invitation dialog with an invite button and a close icon, recording each press
 * under the invitation dialog's title string. The dialog can be left only through these two
 * controls, because back-press cancelling and outside touches are turned off. Invite finishes the
 * host activity and opens the referrals screen. Close brings MainActivity back to the top of the
 * task. Both handlers dismiss the dialog after starting the next activity.
 */
package com.obrono.UI.Dialog;

import android.content.Intent;
import androidx.fragment.app.FragmentActivity;
import android.view.View;

import com.obrono.Utility.gaTracker;
import com.obrono.gcloudbackup.MainActivity;
import com.obrono.gcloudbackup.R;
import com.obrono.gcloudbackup.ReferralsActivity;
import com.rey.material.app.Dialog;

public class HelpFriendsDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone {

    private final gaTracker mTracker = new gaTracker(mContext);

    public static HelpFriendsDialog newInstance(FragmentActivity mActivity) {
        return new HelpFriendsDialog(mActivity);
    }

    public HelpFriendsDialog(FragmentActivity mActivity) {
        super(mActivity);
    }

    @Override
    public MaterialDialog build() {
        setCustomView(R.layout.dialog_invitefriends, this);
        // Both flags together leave the two buttons wired below as the only ways out of the
        // dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        return super.build();
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {
        dialog.contentMargin(0);

        findViewById(R.id.btnInviteDialog_Invite).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTracker.ButtonPressed(getString(R.string.InviteFirends_Dialog), getString(R.string.InviteFirends_Dialog_Done));
                // The host activity is finished before the referrals screen starts, so going back
                // from referrals does not return to it.
                mActivity.finish();
                Intent oIntent = new Intent(mContext, ReferralsActivity.class);
                mContext.startActivity(oIntent);
                dismiss();
            }
        });

        findViewById(R.id.imgInviteDialog_Close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTracker.ButtonPressed(getString(R.string.InviteFirends_Dialog), getString(R.string.InviteFirends_Dialog_Close));
                Intent intent = new Intent(mContext, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivity in
                // the task instead of stacking a new copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
                dismiss();
            }
        });
    }

    /**
     * Prints a marker and then always throws an unchecked RuntimeException.
     */
    public static void throwit() {
        System.out.print("throwit ");
        throw new RuntimeException();
    }
}
