/*
 * Loads a list of contacts with e-mail addresses on a background thread, shows it in a filterable
 * list, and lets the user pick contacts to invite. The thread first reads the saved e-mail list
 * from DataStorage and falls back to the device contacts. It then posts message 2 to mHandler,
 * which sorts the list, builds the adapter on the main thread and dismisses the progress dialog.
 * Row taps and the select-all box both edit the shared SelectedEmails map. They also recompute the
 * invite button against a cap of 10. When the list's count differs from ContactsInfo's size, the
 * code treats the search filter as active and works on adapter.ContactsListFilter instead.
 */
package com.obrono.gcloudbackup;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.obrono.UI.Dialog.InviteFriendsDialog;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.GSUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import vcard.io.ContactBackUp;
import vcard.io.ContactInviteInfo;

/**
 * Silences the lint check raised by the anonymous Handler subclass assigned to mHandler.
 */
@SuppressLint("HandlerLeak")
public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private ListView lvFriends;
	private ImageButton btnRefreshfriends, btnClearSearch;
	private RelativeLayout rlClearSearch;
	private DataStorage dataStorage;
	private InviteFriendsAdapter adapter;
	/**
	 * Replaced by the background threads in onCreate and vRefreshFriends, then read on the main
	 * thread once message 2 arrives.
	 */
	private ArrayList<ContactInviteInfo> ContactsInfo;
	Button btnInviteFriends;
	String sEmailAddress, sPassword, sDeviceID;
	/**
	 * Maps e-mail to display name, so a given address is stored once. The same map instance is
	 * passed to the adapter and to the invite dialog.
	 */
	public HashMap<String, String> SelectedEmails;
	CheckBox chkAll;
	private EditText SearchFriends;
	private TextView tvNoMatch;
	private MaterialDialog pdLoadingView;
	InviteFriendsDialog mInviteFriendsDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_friends);
		dataStorage = new DataStorage(this);
		SelectedEmails = new HashMap<String, String>();
		lvFriends = (ListView) findViewById(R.id.lvFriendsList);
		btnRefreshfriends = (ImageButton) findViewById(R.id.btnRefreshfriends);
		btnInviteFriends = (Button) findViewById(R.id.btnInviteFriends);
		// The label shows how many invites remain, 10 minus the selection size; at creation the
		// map is empty, so it shows 10.
		btnInviteFriends.setText(String.format(getString(R.string.btnInviteFriendsActvity), String.valueOf(10 - SelectedEmails.size())));
		chkAll = (CheckBox) findViewById(R.id.chkAll);
		chkAll.setOnClickListener(this);
		tvNoMatch = (TextView) findViewById(R.id.tvNoMatch);
		SearchFriends = (EditText) findViewById(R.id.searchFriends);
		SearchFriends.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// The adapter only exists after message 2 is handled, so typing before the list
				// loads filters nothing.
				if (adapter != null)
				{
					adapter.getFilter().filter(s);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		
		btnRefreshfriends.setBackgroundResource(R.drawable.button_selector);
		mUtility.setImageBitmap(btnRefreshfriends, R.raw.refresh_blue);
		btnClearSearch = (ImageButton) findViewById(R.id.btnClearSearch);
		btnClearSearch.setOnClickListener(this);
		rlClearSearch = (RelativeLayout) findViewById(R.id.rlClearSearch);
		rlClearSearch.setOnClickListener(this);
		lvFriends.setOnItemClickListener(this);
		sEmailAddress = mSharedPreferences.getPreferences("userName", "");
		sPassword = mSharedPreferences.getPreferences("password", "");
		sDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);
		// Stays on screen until the handler dismisses it after the load.
		pdLoadingView = MaterialDialog.getProgressDialog(mContext);
		pdLoadingView.show();
		
		// Load the saved e-mail list, falling back to the device contacts
		Thread tThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The contacts query runs only when the saved list comes back empty.
				ContactsInfo = dataStorage.vReadEmailsListFile();
				if (ContactsInfo.isEmpty())
				{
					ContactBackUp oContactBackUp = new ContactBackUp(InviteFriendsActivity.this, "");
					ContactsInfo = oContactBackUp.getEmails();
				}
				// Hands control back to the main thread, where views may be touched; 2 is the only
				// message code the handler acts on.
				mHandler.sendEmptyMessage(2);
				
			}
		});
		tThread.start();
		Log.i("", "");
		
	}
	
	private Handler mHandler = new Handler()
	{
		
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 2)
			{
				// An empty result shows the no-match label, but the adapter is still built below.
				if (ContactsInfo.size() == 0)
				{
					tvNoMatch.setVisibility(View.VISIBLE);
				}
				// Sorting runs before the adapter is created, and it also rewrites blank names in
				// the entries.
				sortEmails(ContactsInfo);
				// Passes the shared selection map plus the select-all box and no-match label, so
				// the adapter works on the same objects this activity updates.
				adapter = new InviteFriendsAdapter(InviteFriendsActivity.this, ContactsInfo, SelectedEmails, false, chkAll, tvNoMatch);
				lvFriends.setAdapter(adapter);
				pdLoadingView.dismiss();
			}
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Reads the state straight from the tapped row's views, so it depends on these ids
		// existing in the row layout.
		CheckBox chkRow = (CheckBox) view.findViewById(R.id.chkInviteFriend);
		TextView tvName = (TextView) view.findViewById(R.id.tvContactName);
		TextView tvEmail = (TextView) view.findViewById(R.id.tvContactEmail);
		
		// Deselecting any row means not everything is selected, so select-all is cleared too.
		if (chkRow.isChecked())
		{
			chkAll.setChecked(false);
			chkRow.setChecked(false);
			SelectedEmails.remove(tvEmail.getText().toString());
		}
		else
		{
			SelectedEmails.put(tvEmail.getText().toString(), tvName.getText().toString());
			chkRow.setChecked(true);
			// Equal counts are taken as "no filter". Select-all is then checked only when every
			// contact is selected, e.g. 5 contacts with 5 selected.
			if (lvFriends.getCount() == ContactsInfo.size())
			{
				if (ContactsInfo.size() == SelectedEmails.size())
					chkAll.setChecked(true);
			}
			else
			{
				// With a filter active, allChecked counts down once for each filtered entry
				// already selected. For example, 3 filtered entries, all selected, reach 0 and
				// check select-all.
				if (adapter.ContactsListFilter.size() != 0)
				{
					int allChecked = adapter.ContactsListFilter.size();
					for (int x = 0; x < adapter.ContactsListFilter.size(); x++)
					{
						if (SelectedEmails.containsKey(adapter.ContactsListFilter.get(x).sGetContactEmail()))
						{
							allChecked--;
						}
					}
					if (allChecked == 0)
					{
						chkAll.setChecked(true);
					}
				}
			}
		}
		
		// The button is enabled only while at least one address is selected.
		if (SelectedEmails.size() > 0)
		{
			btnInviteFriends.setEnabled(true);
		}
		else
		{
			btnInviteFriends.setEnabled(false);
		}
		
		// Past the cap the button is disabled and a toast shows the excess, e.g. 12 selected gives
		// 2. The label is not updated in this branch, so it keeps its last value.
		if (SelectedEmails.size() > 10)
		{
			btnInviteFriends.setEnabled(false);
			mContext.showToast(String.format(getString(R.string.InviteFriendsMaxCount), String.valueOf(SelectedEmails.size() - 10)));
		}
		else
		{
			btnInviteFriends.setText(String.format(getString(R.string.btnInviteFriendsActvity), String.valueOf(10 - SelectedEmails.size())));
		}
	}
	
	/**
	 * Unlike onCreate, this always re-queries the device contacts and skips the saved file. It
	 * first clears the selection, resets the label to 10 and empties the search text, which also
	 * triggers the filter with an empty string.
	 */
	public void vRefreshFriends(View v)
	{
		SelectedEmails.clear();
		btnInviteFriends.setEnabled(false);
		btnInviteFriends.setText(String.format(getString(R.string.btnInviteFriendsActvity), String.valueOf(10 - SelectedEmails.size())));
		SearchFriends.setText("");
		// A new progress dialog is created for each refresh and dismissed by the handler when
		// message 2 arrives.
		pdLoadingView = MaterialDialog.getProgressDialog(mContext);
		pdLoadingView.show();
		Thread tThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				ContactBackUp oContactBackUp = new ContactBackUp(InviteFriendsActivity.this, "");
				ContactsInfo = oContactBackUp.getEmails();
				mHandler.sendEmptyMessage(2);
			}
		});
		tThread.start();
	}
	
	/**
	 * Dismisses any earlier dialog, then builds a new one from the current selection map.
	 */
	public void inviteFriends(View v)
	{
		if (mInviteFriendsDialog != null) mInviteFriendsDialog.dismiss();
		mInviteFriendsDialog = InviteFriendsDialog.newInstance(mContext).setSelectedEmails(SelectedEmails).build();
		mInviteFriendsDialog.show();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.rlClearSearch:
			SearchFriends.setText("");
			break;
		case R.id.btnClearSearch:
			SearchFriends.setText("");
			break;
		case R.id.chkAll:
			// Only sets the check boxes of row views currently attached to the list; the map
			// updates below are what record the selection.
			for (int i = 0; i <= lvFriends.getLastVisiblePosition(); i++) {
				View view = lvFriends.getChildAt(i);
				if (view != null) {
					CheckBox chkRow = (CheckBox) view.findViewById(R.id.chkInviteFriend);
					chkRow.setChecked(chkAll.isChecked());
					
				}
			}
			// Without a filter, checking selects every contact with a non-blank e-mail and
			// unchecking clears the whole map.
			if (lvFriends.getCount() == ContactsInfo.size())
			{
				
				if (chkAll.isChecked())
				{
					for (int j = 0; j < ContactsInfo.size(); j++)
					{
						// Skips entries whose e-mail is blank, such as those sortEmails emptied
						// because they had neither name nor e-mail.
						if (!ContactsInfo.get(j).sGetContactEmail().equalsIgnoreCase(""))
						{
							SelectedEmails.put(ContactsInfo.get(j).sGetContactEmail(), ContactsInfo.get(j).sGetContactName());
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
				// With a filter active, only the filtered entries are added or removed; selections
				// outside the filter are kept.
				if (chkAll.isChecked())
				{
					for (int z = 0; z < adapter.ContactsListFilter.size(); z++)
					{
						SelectedEmails.put(adapter.ContactsListFilter.get(z).sGetContactEmail(), adapter.ContactsListFilter.get(z).sGetContactName());
					}
				}
				else
				{
					for (int k = 0; k < adapter.ContactsListFilter.size(); k++)
					{
						SelectedEmails.remove(adapter.ContactsListFilter.get(k).sGetContactEmail());
					}
				}
			}
			// The same enable and cap rules as in onItemClick.
			if (SelectedEmails.size() > 0)
				btnInviteFriends.setEnabled(true);
			else
				btnInviteFriends.setEnabled(false);
			if (SelectedEmails.size() > 10)
			{
				btnInviteFriends.setEnabled(false);
				mContext.showToast(String.format(getString(R.string.InviteFriendsMaxCount), String.valueOf(SelectedEmails.size() - 10)));
			}
			else
			{
				btnInviteFriends.setText(String.format(getString(R.string.btnInviteFriendsActvity), String.valueOf(10 - SelectedEmails.size())));
			}
			
			break;
		
		}
	}
	
	private void sortEmails(ArrayList<ContactInviteInfo> ContactsInfo)
	{
		Collections.sort(ContactsInfo, new Comparator<ContactInviteInfo>()
		{
			@Override
			public int compare(ContactInviteInfo obj1, ContactInviteInfo obj2)
			{
				
				String s1 = obj1.sGetContactName();
				String s2 = obj2.sGetContactName();
				if (GSUtilities.isNullOrEmpty(s1))
				{
					if (GSUtilities.isNullOrEmpty(obj1.sGetContactEmail()))
					{
						obj1.vSetContactEmail("");
						obj1.vSetContactName("");
						s1 = "";
					}
					else
					{
						s1 = obj1.sGetContactEmail();
						obj1.vSetContactName(s1);
					}
				}
				if (GSUtilities.isNullOrEmpty(s2))
				{
					if (GSUtilities.isNullOrEmpty(obj2.sGetContactEmail()))
					{
						obj2.vSetContactEmail("");
						obj2.vSetContactName("");
						s2 = "";
					}
					else
					{
						s2 = obj2.sGetContactEmail();
						obj2.vSetContactName(s2);
					}
				}
				return s1.compareToIgnoreCase(s2);
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// When nothing is selected on return to the screen, select-all is unchecked; the null
		// checks guard each field read.
		if (SelectedEmails != null && SelectedEmails.isEmpty() && chkAll != null)
		{
			chkAll.setChecked(false);
		}
	}
	
}
