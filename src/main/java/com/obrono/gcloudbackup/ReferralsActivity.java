/*
 * Screen offering referral invites through several channels, each carrying a store link built from
 * the user's referral code. onResume fills sRefferalCode straight from shared preferences when a
 * code is stored. Otherwise it authenticates on a worker thread and reads preferences once
 * mHandler receives message 0. The worker posts its UI steps to mHandler as messages 2 (show
 * progress), 3 (dismiss) and 0 (load code), in that order. onClick builds a per-channel link,
 * launches the matching intent and reports the pressed button to tracker.
 */
package com.obrono.gcloudbackup;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.Utility.gaTracker;

@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ReferralsActivity extends BaseActivity implements OnClickListener {
	
	private TextView btnSendViaWhatsApp, btnShare, btnInviteFriend, btnInviteSMS, btnSendViaLine;
	private MaterialDialog mMaterialDialog;
	private String sRefferalCode;
	private UserManager oUserManager;
	private Handler mHandler;
	
	private gaTracker tracker;
    private String Category = "";
	
	public ReferralsActivity() {
		// Created without a Looper argument, so it binds to the looper of the thread constructing
		// the activity; the worker in onResume relies on this so its dialog work runs on that
		// thread instead of its own.
		mHandler = new Handler() {

				@Override
				public void handleMessage(Message msg2) {
					switch (msg2.what) {
					case 2:
						mMaterialDialog = MaterialDialog.getProgressDialog(mContext, R.string.Loading_ConnectingToServer);
						mMaterialDialog.show();
						break;
					case 3:
						// Relies on message 2 having been handled first: the worker always sends 2
						// before 3, and one handler processes messages in send order, so
						// mMaterialDialog is set by then.
						mMaterialDialog.dismiss();
						break;
                    case 0:
                    	// Re-reads preferences after a successful authentication; if the stored
                    	// value is still empty, the code stays empty.
                    	sRefferalCode = mSharedPreferences.getPreferences("ReferralCode", "");
                        break;
					}
				}
			};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_referral);

		// Phones are locked to portrait, while tablets keep free rotation.
		if (!bIsTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		oUserManager = new UserManager(this);
		permissionsUtil = new PermissionsUtil(mContext);

		btnSendViaWhatsApp = (TextView) findViewById(R.id.btnSendViaWhatsApp);
		btnSendViaWhatsApp.setOnClickListener(this);
		
		btnShare = (TextView) findViewById(R.id.btnShare);
		btnShare.setOnClickListener(this);
		
		btnInviteFriend = (TextView) findViewById(R.id.btnInviteFriend);
		btnInviteFriend.setOnClickListener(this);
		
		btnInviteSMS = (TextView) findViewById(R.id.btnInviteSMS);
		btnInviteSMS.setOnClickListener(this);
		
		// SMS invites are disabled whenever GSUtilities.bDeviceHasIMEICode returns false.
		if (!GSUtilities.bDeviceHasIMEICode(this)) {
		    btnInviteSMS.setEnabled(false);
        }
		
		btnSendViaLine = (TextView) findViewById(R.id.btnSendViaLine);
		btnSendViaLine.setOnClickListener(this);
		
		tracker = new gaTracker(mContext);
        Category = getString(R.string.EarnMoreSpace);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty stored code starts a fetch, so every resume refetches until a non-empty code
		// has been saved.
		if (mSharedPreferences.getPreferences("ReferralCode", "").equals("")) {
			new Thread(new Runnable() {
				public void run() {
					try {
						mHandler.sendEmptyMessage(2);
						// A nonzero nErrorCode, or the code of a thrown CustomExceptions, is
						// forwarded to hBaseActivity after the dialog is dismissed, and message 0
						// is then not sent.
						oUserManager.authenticateUser(true);
						mHandler.sendEmptyMessage(3);
						if (oUserManager.nErrorCode == 0) {
							mHandler.sendEmptyMessage(0);
						} else {
							hBaseActivity.sendEmptyMessage(oUserManager.nErrorCode);
						}
					} catch (CustomExceptions e) {
						mHandler.sendEmptyMessage(3);
						hBaseActivity.sendEmptyMessage(e.getErrorCode());
					}
				}
			}).start();
		} else {
			sRefferalCode =  mSharedPreferences.getPreferences("ReferralCode", "");
		}
	}

	@Override
	public void onClick(View v) {
		// Filled with five values per channel. For example, with code ABC and source SMS the tail
		// becomes referrer=G9Ref=ABC%26G9RefSource=SMS. The %26 is an encoded ampersand, which
		// keeps both pairs inside the single referrer value.
		String strRefFormat = "http://play.google.com/store/apps/details?id=com.obrono.gcloudbackup&referrer=%s=%s%s%s=%s";
		
		// Stays empty for the Share button and when the contacts permission is not granted, so
		// those clicks send no tracking event.
		String btnName = "";
		
		switch (v.getId()) {

		case R.id.btnInviteFriend:
            String perName = PermissionsUtil.GPermissions.CONTACTS_PERMISSION.getPerName();
            // status 2: permission was permanently refused, only the settings page can grant it
            if (permissionsUtil.getPermissionStatus(ReferralsActivity.this, perName) == 2) {
                permissionsUtil.openPermissionSettingPage();
            } else {
                // The invite screen opens, and the click is tracked, only when checkPermission
                // returns true.
                if (permissionsUtil.checkPermission(perName)) {
                    Intent oFriendIntent = new Intent(this, InviteFriendsActivity.class);
                    startActivity(oFriendIntent);
                    btnName = getString(R.string.InviteByEmail);
                }
            }
			break;

		case R.id.btnSendViaWhatsApp:
			try {
				// Targets the app's contact picker directly by component; if the app is missing,
				// startActivity throws and the catch shows the not-found dialog.
				ComponentName name = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
				Intent oShareIntent = new Intent();
				oShareIntent.setComponent(name);
				oShareIntent.setType("text/plain");
				oShareIntent.putExtra(
						Intent.EXTRA_TEXT,
						String.format(getString(R.string.WhatsApp_ShareMessage), String.format(strRefFormat, 
										"G9Ref", sRefferalCode, "%26", "G9RefSource", "whatsapp")));
				startActivity(oShareIntent);
			} catch (Exception e) {
				vShowDialog(getString(R.string.error_AppNotFound_Title),
						String.format(getString(R.string.error_AppNotFound_Msg), "WhatsApp"));
			}
			// Set even when the launch failed, so failed attempts are still tracked.
			btnName = getString(R.string.WhatsApp);
			break;
			
		case R.id.btnInviteSMS:
			try {
				String RefferalLink = String.format(strRefFormat, 
										"G9Ref", sRefferalCode, "%26", "G9RefSource", "SMS");
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.putExtra(
						"sms_body",
						String.format(getString(R.string.WhatsApp_ShareMessage),RefferalLink));
				// Uses the legacy SMS MIME type with ACTION_VIEW, so the text travels in the
				// sms_body extra rather than EXTRA_TEXT.
				sendIntent.setType("vnd.android-dir/mms-sms");
				startActivity(sendIntent);
			} catch (Exception e) {
				vShowDialog(getString(R.string.error_AppNotFound_Title),
						String.format(getString(R.string.error_AppNotFound_Msg), getString(R.string.error_SMSAppError)));
			}
			btnName = getString(R.string.SMS);
			break;
		case R.id.btnSendViaLine:
			try {
				ComponentName name = new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity");
				Intent oShareIntent = new Intent(Intent.ACTION_SEND);
				oShareIntent.setComponent(name);
				oShareIntent.setType("text/plain");
				oShareIntent.putExtra(
						Intent.EXTRA_TEXT,
						String.format(getString(R.string.WhatsApp_ShareMessage), String.format(strRefFormat,
										"G9Ref", sRefferalCode, "%26", "G9RefSource", "Line")));
				startActivity(oShareIntent);
			} catch (Exception e) {
				vShowDialog(getString(R.string.error_AppNotFound_Title),
						String.format(getString(R.string.error_AppNotFound_Msg), "Line"));
			}
			btnName = getString(R.string.Line);
			break;
		case R.id.btnShare:
			// Hands sharing to a separate screen; no link is built here and nothing is tracked.
			Intent shareIntent = new Intent(this, ShareRefferalActivity.class);
			startActivity(shareIntent);
			break;
		}
		if (!GSUtilities.isNullOrEmpty(btnName)) {
			tracker.ButtonPressed(Category, btnName);
		}
	}
	
	private void vShowDialog(String Title, String Msg) {
		MaterialDialog.showInfoDialog(mContext, Title, Msg);
	}

}
