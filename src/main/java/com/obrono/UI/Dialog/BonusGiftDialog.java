/*
 * Shows the bonus-storage gift after a payment succeeds: the formatted gift size, invitation
 * counts, and a button that opens SendBonusGiftActivity. showInstance clears the
 * "BonusGiftFromSignUp" preference, attaches a BonusGiftInfo, then builds and shows. The gift info
 * must be set before build, because onMaterialDialogBuildDone reads it to fill the custom layout.
 */
package com.obrono.UI.Dialog;

import android.content.Intent;
import androidx.fragment.app.FragmentActivity;
import android.view.View;

import com.obrono.Utility.BonusGiftInfo;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.R;
import com.obrono.gcloudbackup.SendBonusGiftActivity;
import com.rey.material.app.Dialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.TextView;

public class BonusGiftDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone, View.OnClickListener {

	private BonusGiftInfo mGiftInfo;

	public static BonusGiftDialog showInstance(FragmentActivity activity, BonusGiftInfo giftInfo) {
		// The flag is written false first, before the dialog is built or shown.
		G9SharedPreferences.getInstance(activity).setPreferences("BonusGiftFromSignUp", false);
		BonusGiftDialog dialog = BonusGiftDialog.newInstance(activity).setGiftInfo(giftInfo).build();
		dialog.show();
		return dialog;
	}

	public static BonusGiftDialog newInstance(FragmentActivity activity) {
		return new BonusGiftDialog(activity);
	}

	public BonusGiftDialog(FragmentActivity context) {
		super(context);
	}

	public BonusGiftDialog setGiftInfo(BonusGiftInfo giftInfo) {
		mGiftInfo = giftInfo;
		return this;
	}

	@Override
	public BonusGiftDialog build() {
		setTitle(R.string.General_Payment_Success);
		setCustomView(R.layout.bonusgift_dialog, this);
		// Only a Cancel action is set, and the layout's invite button, handled in onClick, is the
		// only way forward.
		setNegativeAction(R.string.general_Cancel);
		super.build();
		return this;
	}


	@Override
	public void onMaterialDialogBuildDone(Dialog dialog) {
		// The gift size is formatted once and reused in the body text, the second invite line and
		// the button label.
		String capacity = GSUtilities.formatSize(mGiftInfo.getGiftCapacity());

		TextView tvBonusGiftBody = (TextView) findViewById(R.id.tvBonusGiftBody_dialog);
		tvBonusGiftBody.setText(String.format(mContext.getString(R.string.BonusGift_Body2), capacity));

		TextView tvInviteFriends2 = (TextView) findViewById(R.id.tvBonusGift_InviteFriends_text2_dialog);
		tvInviteFriends2.setText(String.format(mContext.getString(R.string.BonusGift_InviteFriends_text2), String.valueOf(mGiftInfo.GetTotalInvitationCount()), capacity));

		TextView tvInviteFriends3 = (TextView) findViewById(R.id.tvBonusGift_InviteFriends_text3_dialog);
		// Remaining invitations are the total minus those already used. For example, total 5 and
		// used 3 gives 2, which picks the plural string, while 1 or less, including 0 or a
		// negative result, picks the singular one.
		int totalInvitations = mGiftInfo.GetTotalInvitationCount() - mGiftInfo.GetInvitations();
		int resId = totalInvitations <= 1 ? R.string.BonusGift_InviteFriends_text3 : R.string.BonusGift_InviteFriends_WithS_text3;
		tvInviteFriends3.setText(String.format(mContext.getString(resId),
				String.valueOf(totalInvitations)));

		Button btnSendInvitation = (Button) findViewById(R.id.btnBonusGift_SendInvitation_dialog);
		btnSendInvitation.setText(String.format(mContext.getString(R.string.BonusGift_ButtonInviteFriends), capacity));
		btnSendInvitation.setOnClickListener(this);

		// The whole invite section is hidden when isCanInvite is false.
		findViewById(R.id.llBonusGiftInviteLayout_dialog).setVisibility(!mGiftInfo.isCanInvite() ? View.GONE : View.VISIBLE);

	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the invite screen starts, so it is gone when the user
		// comes back.
		dismiss();
		Intent oIntent = new Intent(mContext, SendBonusGiftActivity.class);
		mContext.startActivity(oIntent);
	}

}
