/*
 * Lists contacts the user has invited before and lets them tick the ones who have not joined so
 * the invitations can be sent again. Network calls run on plain threads: GetJoinedFriends loads
 * the list in onCreate, and vResendInvitation sends the chosen addresses. Each thread reports by
 * sending a numeric code to mHandler, which updates the screen on the UI thread. Codes: 0 list
 * loaded, 1 nothing selected, 2 resend finished, 3 network error, 4 other error, 5 authentication
 * failure. InvitedContacts, SelectedEmails and joinedEmails are shared by the threads, the
 * handler, the adapter and the click handlers. SelectedEmails maps each picked email to its
 * contact name and is what the resend sends.
 */
package com.obrono.gcloudbackup;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrono.Adapter.InviteFriendsAdapter;
import com.obrono.Entity.ErrorCode;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.ErrorDialog;
import com.obrono.UI.Dialog.InvitationStatusDialog;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import vcard.io.ContactInviteInfo;

public class InvitationStatus extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{

	EditText SearchFriends;
	RelativeLayout rlClearSearch;
	ImageButton btnClearSearch;
	private UserManager oUserManager;
	/**
	 * Written by the fetch thread, then read on the UI thread only after message 0 or 1 arrives.
	 */
	private ArrayList<ContactInviteInfo> InvitedContacts;
	private ListView lvResendFriends;
	private String sDeviceID;
	private String sEmailAddress;
	private String sPassword;
	private String UName;
	Button btnResendInvitation;
	
	/**
	 * The same map is passed to the adapter and to the resend thread, so ticks made in any of them
	 * are visible to all.
	 */
	public  HashMap<String, String> SelectedEmails;
	/**
	 * Number of loaded contacts who have already joined; such contacts cannot be selected. Used to
	 * tell when every selectable row is ticked.
	 */
	public int joinedEmails=0;

	private InviteFriendsAdapter adapter;
	private CheckBox chkAll;
    private TextView tvNoMatch;
    private MaterialDialog mProgressMaterialDialog;

	/**
	 * Built with no Looper argument, so it runs on the thread that creates the activity, the UI
	 * thread.
	 */
	private Handler mHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
            // Every code ends the current progress dialog first. When code 1 and then 0 both
            // arrive, the second dismiss hits a dialog that is already closed.
            mProgressMaterialDialog.dismiss();
			if (msg.what == 0) 
			{
				
				for(int x=0;x<InvitedContacts.size();x++)
				{ if(InvitedContacts.get(x).bGetIsJoined())
					{
					joinedEmails++;
					}
				}
				
				// Built only now, once the list exists. Until then the search box's filter calls
				// are skipped.
				adapter=new InviteFriendsAdapter(InvitationStatus.this,InvitedContacts,SelectedEmails,true, chkAll, tvNoMatch);
				lvResendFriends.setAdapter(adapter);

				// An empty list gets an explanation dialog. Otherwise the select-all box and the
				// search controls, hidden until now, are shown.
				if(lvResendFriends.getCount()==0)
				{
                    InvitationStatusDialog invitationStatusDialog = InvitationStatusDialog.newInstance(mContext).build();
                    invitationStatusDialog.show();
				}
				else
				{
					chkAll.setVisibility(View.VISIBLE);
					SearchFriends.setVisibility(View.VISIBLE);
					btnClearSearch.setVisibility(View.VISIBLE);
					rlClearSearch.setVisibility(View.VISIBLE);
				}
				
				

			} 
			else if (msg.what == 1) 
			{
				btnResendInvitation.setEnabled(false);
			}
			else if(msg.what == 2)
			{
		           int title = R.string.InvitationDialogeFailed_Title;
		           int message = R.string.InvitationDialogeFailed_Detail;
		           // The thread returns a plain string, so success is found by matching the
		           // Success enum's name. Any other text shows the failure dialog.
		           if(msg.obj.toString().equals(Enumeration.AuthenticateMessage.Success.toString()))
		           {
		               title = R.string.InvitationDialogeSuccess_Title;
		               message = R.string.InvitationDialogeSuccess_Detail;
		           }
                    MaterialDialog.newInstance(mContext).setTitle(title).setMessage(message)
                            .setCancelable(false)
                            .setPositiveAction(R.string.general_OK)
                            .setCallBack(new MaterialDialog.MaterialDialogCallBack() {
                                @Override
                                public void onPositiveActionClicked() {
                                    // Either result closes the screen once OK is pressed, and the
                                    // dialog cannot be cancelled.
                                    InvitationStatus.this.finish();
                                }

                                @Override
                                public void onNegativeActionClicked() {

                                }
                            }).build().show();
		           
		           
		           
		       
	       }
			
			else if (msg.what == 3) 
			{
				btnResendInvitation.setEnabled(false);
                ErrorDialog.newInstance(mContext).setErrorCode(ErrorCode.NETWORK_ERROR).show();
			}
			else if (msg.what == 4) 
			{
				btnResendInvitation.setEnabled(false);
                ErrorDialog.newInstance(mContext).setErrorCode(ErrorCode.GENERAL_ERROR).show();
			}
			else if (msg.what == 5) 
			{
                // Code 5 is sent for authentication errors and for a device that is no longer the
                // latest, and logs the user out.
                UserUtil.logout(mContext);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.invitationstatus);
		// Only tablets may rotate.
		if(!bIsTablet)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Credentials and name come from stored preferences, with empty strings when they are
		// missing.
		sEmailAddress = mSharedPreferences.getPreferences("userName", "");
		sPassword = mSharedPreferences.getPreferences("password", "");
		sDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);
		UName=mSharedPreferences.getPreferences("name", "");
		lvResendFriends=(ListView)findViewById(R.id.lvResendFriendsList);
		
		lvResendFriends.setOnItemClickListener(this);
		SelectedEmails=new HashMap<String, String>();
		
		chkAll=(CheckBox)findViewById(R.id.chkAll_invitation);
		chkAll.setOnClickListener(this);
		tvNoMatch=(TextView)findViewById(R.id.tvNoMatch);
		btnClearSearch=(ImageButton)findViewById(R.id.btnClearSearch);
		btnClearSearch.setOnClickListener(this);
		
		rlClearSearch=(RelativeLayout)findViewById(R.id.rlClearSearch);
		rlClearSearch.setOnClickListener(this);

		
		SearchFriends = (EditText)findViewById(R.id.searchFriends);
		SearchFriends.addTextChangedListener(new TextWatcher()  {

	            public void afterTextChanged(Editable s) {
	            }

	            public void beforeTextChanged(CharSequence s, int start, int count,
	                                          int after) {
	            }

	            public void onTextChanged(CharSequence s, int start, int before,
	                                      int count) {
	            	
	            	// Text typed before the list loads is not applied, because the adapter is
	            	// still null.
	            	if(adapter != null)
	            	adapter.getFilter().filter(s);          

	            }
	        });
		
		
		

		// Opening this screen resets the pending-friends and added-capacity notification counters.
		mSharedPreferences.setPreferences("Notification_Pending_FriendsCount",0);
		mSharedPreferences.setPreferences("Notification_AddedCapacity","0");
		btnResendInvitation=(Button)findViewById(R.id.btnResend);
        // Shown before the thread starts, so the handler's dismiss always has a dialog to close.
        mProgressMaterialDialog = MaterialDialog.getProgressDialog(mContext);
        mProgressMaterialDialog.show();
		GetJoinedFriends ovGetJoinedFriends = new GetJoinedFriends(this,sEmailAddress, sPassword, sDeviceID);
		Thread oThreadToGetJoinedFriends = new Thread(ovGetJoinedFriends);
		oThreadToGetJoinedFriends.start();
		
	}
		
	public void vResendInvitation(View v)
	{
        mProgressMaterialDialog = MaterialDialog.getProgressDialog(mContext);
        mProgressMaterialDialog.show();
		// Sends the live selection map with an empty message and the stored user name. Each call
		// opens a new progress dialog and starts a new thread.
		vResendInvitation ovResendInvitation = new vResendInvitation(this,sEmailAddress, sPassword, sDeviceID,SelectedEmails,"",UName);
		Thread oThreadToResendInvitation = new Thread(ovResendInvitation);
		oThreadToResendInvitation.start();
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
							long arg3) {

		
		// The row's own views supply the key: the displayed email text is the map key and the
		// displayed name is the value.
		CheckBox chkRow=(CheckBox)arg1.findViewById(R.id.chkInviteFriend);
		TextView tvName=(TextView)arg1.findViewById(R.id.tvContactName);
		TextView tvEmail=(TextView)arg1.findViewById(R.id.tvContactEmail);		
		
		// Unticking any row also unticks select-all, since not everything is selected any more.
		if(chkRow.isChecked())
		{
			
			chkAll.setChecked(false);
			chkRow.setChecked(false);
			SelectedEmails.remove((tvEmail.getText().toString()));
			
		}
		else
		{
			
			SelectedEmails.put(tvEmail.getText().toString(),tvName.getText().toString());
			chkRow.setChecked(true);			
			// The list shows every contact only when no search filter is active. With 10 contacts
			// of whom 3 have joined, select-all turns on once 7 emails are selected.
			if(lvResendFriends.getCount() ==InvitedContacts.size())
			{

				int count= InvitedContacts.size()-joinedEmails;
				

				if(count==SelectedEmails.size())
				{
					chkAll.setChecked(true);
				}
			}
			else
			{
				// Filtered view: count down from the number of matches, once for each match that
				// is selected or already joined. With 4 matches, 1 joined and 2 selected, ticking
				// the last one gives 4 − 4 = 0 and ticks select-all.
				if(adapter.ContactsListFilter.size() != 0) {

					int allChecked = adapter.ContactsListFilter.size();
					for (int x = 0; x < adapter.ContactsListFilter.size(); x++) {
						if (SelectedEmails.containsKey(adapter.ContactsListFilter.get(x).sGetContactEmail()) || adapter.ContactsListFilter.get(x).bGetIsJoined())
							allChecked--;

					}

					if (allChecked == 0)
						chkAll.setChecked(true);
				}
			}
			

		}
		// The resend button is enabled only while at least one email is selected.
		if(SelectedEmails.size()>0)
		{
			btnResendInvitation.setEnabled(true);
		}
		else
		{
			btnResendInvitation.setEnabled(false);
		}
		
						
	}	
	
	@Override
	public void onClick(View v) 
	{
	
		switch (v.getId()) 
		{
			case R.id.chkAll_invitation:
				// Sets the visible row checkboxes at once; rows drawn later get their state from
				// the adapter through the shared map.
				for (int i = 0; i <=lvResendFriends.getLastVisiblePosition(); i++) {
					View view = lvResendFriends.getChildAt(i);
					if (view != null) {					
						CheckBox chkRow = (CheckBox)view.findViewById(R.id.chkInviteFriend);
						chkRow.setChecked(chkAll.isChecked());
					}
				}

				// With no filter, ticking adds every contact who has not joined and has a
				// non-empty email, and unticking empties the whole map.
				if(lvResendFriends.getCount()==InvitedContacts.size())
				{
					if(chkAll.isChecked())
					{				
						for(int j=0;j<InvitedContacts.size();j++)
						{
							if(!InvitedContacts.get(j).sGetContactEmail().equalsIgnoreCase("")) {
								if (!InvitedContacts.get(j).bGetIsJoined())
									SelectedEmails.put(InvitedContacts.get(j).sGetContactEmail(), InvitedContacts.get(j).sGetContactName());
							}
						}				
					}
					else
					{
						SelectedEmails.clear();
					}
				}
				else
				{
					// With a filter, only the matching rows are added or removed, so selections
					// outside the current search are kept.
					if(chkAll.isChecked()) {
						for (int z = 0; z < adapter.ContactsListFilter.size(); z++) {
							if (!adapter.ContactsListFilter.get(z).bGetIsJoined())
								SelectedEmails.put(adapter.ContactsListFilter.get(z).sGetContactEmail(), adapter.ContactsListFilter.get(z).sGetContactName());
						}
					}

					else {
						for (int k = 0; k < adapter.ContactsListFilter.size(); k++)
							SelectedEmails.remove(adapter.ContactsListFilter.get(k).sGetContactEmail());

					}

				}

					if(SelectedEmails.size()>0)
					{
						btnResendInvitation.setEnabled(true);
					}
					else
					{
						btnResendInvitation.setEnabled(false);
					}
				break;
			case R.id.rlClearSearch:
				SearchFriends.setText("");
				break;
			case R.id.btnClearSearch:
				SearchFriends.setText("");
				break;
		}
		
	}
	
	class GetJoinedFriends implements Runnable {

		  HashMap<String, String> Emails;
	      String Msg;

	      /**
	       * Credentials are not used here. The activity's own oUserManager field is replaced, and
	       * run reads its status afterwards.
	       */
	      GetJoinedFriends(Context mContext, String emailAddress, String password,
		    					String deviceID) {			
				oUserManager = new UserManager(mContext);	
		  }

	      public void run() 
	      {
	    	// Blocking call on this worker thread. eAuthenticateMessage is then read to decide
	    	// which code to send.
	    	InvitedContacts = oUserManager.aGetJoinedFriends();
			
	        if (oUserManager.eAuthenticateMessage == Enumeration.AuthenticateMessage.Success) 
			{													
						for(ContactInviteInfo sContact:InvitedContacts)
						{
							// By default every contact who has not joined is selected, so the list
							// opens with all selectable rows ticked.
							if(!sContact.bGetIsJoined() && !SelectedEmails.containsKey(sContact.sGetContactEmail()))
							{
								SelectedEmails.put(sContact.sGetContactEmail(),sContact.sGetContactName());
							}
						}
						
						// When nothing is selected, code 1 disables the resend button and code 0
						// still follows to show the list.
						if(SelectedEmails.size()==0)
						{
							mHandler.sendEmptyMessage(1);
						}

				            	mHandler.sendEmptyMessage(0);

			} 
			else if (oUserManager.eAuthenticateMessage == Enumeration.AuthenticateMessage.NetworkErorr) 
			{
				mHandler.sendEmptyMessage(3);				
			} 
			else if (oUserManager.eAuthenticateMessage == Enumeration.AuthenticateMessage.AuthenticationError || oUserManager.eAuthenticateMessage == Enumeration.AuthenticateMessage.NotLatestDevice)
			{
				mHandler.sendEmptyMessage(5);				
			}
			else
			{ 
				mHandler.sendEmptyMessage(4);				
			}
	      }
	}
	
	class vResendInvitation implements Runnable {

		UserManager oUserManager;
		HashMap<String, String> Emails;
		String Msg;
		String Name;
		
		  /**
		   * Holds its own UserManager, separate from the activity's field, and sets the device
		   * language from the default locale for this request.
		   */
		  vResendInvitation(Context mContext, String emailAddress, String password,
			    					String deviceID,HashMap<String, String> Emails2, String msg,String name) {			
			oUserManager = new UserManager(mContext);
			oUserManager.sDeviceLanguage = Locale.getDefault().getLanguage();
			Emails=Emails2;
			Msg=msg;
			Name=name;
		  }

		  public void run() 
		  {
					// Blocking call; its status string goes to the handler as code 2, where the
					// Success name decides which dialog is shown.
					String Status=oUserManager.vInviteFriends(Emails,Msg,Name);	
					Message Msg = new Message();
					Msg.what = 2;
					Msg.obj=Status;
					mHandler.sendMessage(Msg);

			 
		  }
	}

	
}
