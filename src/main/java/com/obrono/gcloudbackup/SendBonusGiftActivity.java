/*
 * Shows the user's bonus gift code and how many invitations remain, and lets the user share the
 * code or copy it. onCreate loads the gift info from DataStorage, and InitComponents fills the
 * texts and wires the listeners. The code is kept in GiftCode for the share and copy handlers.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obrono.UI.Dialog.ShareMaterialDialog;
import com.obrono.Utility.BonusGiftInfo;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.timeline.IntentUtils;

public class SendBonusGiftActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
	Button btnSendBonusGift;
	TextView txtBonusGiftCode, tvSendBonusGift_text2, tvSendBonusGift_text3;
	BonusGiftInfo oGiftInfo;
	G9Utility oUtility;
	String GiftCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendbonusgift_activity);

		oUtility = new G9Utility(mContext);
		// Phones are locked to portrait; tablets keep any orientation.
		Boolean bIsTablet = oUtility.bIsTablet();
		if (!bIsTablet)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		DataStorage oDataStorage = new DataStorage(mContext);
		oGiftInfo = oDataStorage.ReadBonusGiftInfo();
		InitComponents(oGiftInfo);
	}

	private void InitComponents(BonusGiftInfo oGiftInfo) {
		String Capacity = GSUtilities.formatSize(oGiftInfo.getGiftCapacity());
		GiftCode = oGiftInfo.GetCode();

		tvSendBonusGift_text2 = (TextView) findViewById(R.id.tvSendBonusGift_text2);
		tvSendBonusGift_text2.setText(String.format(getResources().getString(R.string.BonusGift_InviteFriends_text2), String.valueOf(oGiftInfo.GetTotalInvitationCount()), Capacity));
		tvSendBonusGift_text3 = (TextView) findViewById(R.id.tvSendBonusGift_text3);
		// For example, 5 invitations in total with 4 used leaves 1 and takes the singular text,
		// while 5 with 2 used leaves 3 and takes the plural "WithS" text; zero or a negative count
		// also gets the singular text.
		int RemainingInvites = oGiftInfo.GetTotalInvitationCount() - oGiftInfo.GetInvitations();
		if (RemainingInvites <= 1)
			tvSendBonusGift_text3.setText(String.format(getResources().getString(R.string.BonusGift_InviteFriends_text3), String.valueOf(RemainingInvites)));
		else
			tvSendBonusGift_text3.setText(String.format(getResources().getString(R.string.BonusGift_InviteFriends_WithS_text3), String.valueOf(RemainingInvites)));

		// Init Code
		txtBonusGiftCode = (TextView) findViewById(R.id.txtBonusGiftCode);
		txtBonusGiftCode.setText(GiftCode);
		txtBonusGiftCode.setOnLongClickListener(this);

		// Init Button
		btnSendBonusGift = (Button) findViewById(R.id.btnSendBonusGift);
		btnSendBonusGift.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String strRefFormat = "http://play.google.com/store/apps/details?id=com.obrono.gcloudbackup&referrer=%s=%s%s%s=%s";

		String giftURL;
		// The referrer value becomes "G9Ref=<code>%26G9RefSource=SnowBallGift". "%26" is passed as
		// an argument so the format does not read it as a specifier, and as an encoded ampersand
		// it keeps both pairs inside the single referrer parameter.
		giftURL = String.format(strRefFormat, "G9Ref", GiftCode, "%26", "G9RefSource", "SnowBallGift");
		// Both texts take the invitation count, formatted capacity, code and link in that order;
		// the private variant goes to the mail body and the private text, and the other becomes
		// the default text.
		String shareText = String.format(getString(R.string.SendBonusGift_ShareMsg), oGiftInfo.GetTotalInvitationCount(), GSUtilities.formatSize(oGiftInfo.getGiftCapacity()), GiftCode, giftURL);
		String shareTextPrivate = String.format(getString(R.string.SendBonusGift_ShareMsgPrivate), oGiftInfo.GetTotalInvitationCount(), GSUtilities.formatSize(oGiftInfo.getGiftCapacity()), GiftCode, giftURL);

		Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Content to share");
		
		ShareMaterialDialog shareMaterialDialog = ShareMaterialDialog.newInstance(mContext).setShareIntent(shareIntent);
		shareMaterialDialog.setResMailSubject(R.string.SendBonusGift_ShareTitle).setResMailText(shareTextPrivate);
		shareMaterialDialog.setResTextPrivate(shareTextPrivate);
		shareMaterialDialog.setResDefaultText(shareText);
		shareMaterialDialog.build().show();
	}

	@Override
	public boolean onLongClick(View v) {
		// Copies the code; returning true consumes the long press so no click follows.
		IntentUtils.copyText(mContext, GiftCode);
		return true;
	}

}
