/*
 * Lists contacts for invitation with a checkbox per row, ticked when the contact's email is in the
 * shared selection map, and filters them by name through ItemFilter. ContactsList holds the rows
 * shown, while ContactsListOriginal keeps the list given to the constructor so each filter starts
 * from it. After each filter the adapter updates the select-all checkbox and no-match label it was
 * handed, then redraws. Contacts marked as joined show an icon instead of a checkbox.
 */
package com.obrono.Adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.gcloudbackup.R;

import java.util.ArrayList;
import java.util.HashMap;

import vcard.io.ContactInviteInfo;

public class InviteFriendsAdapter extends BaseAdapter implements Filterable {

	/**
	 * Rows currently shown; publishResults replaces it with each filter result.
	 */
	ArrayList<ContactInviteInfo> ContactsList;
	ArrayList<ContactInviteInfo> ContactsListOriginal;
	public ArrayList<ContactInviteInfo> ContactsListFilter;
	LayoutInflater inflater;
	Context mContext;
	int NameSize, EmailSize, NameColor, EmailColor;
	ContactInviteInfo ContactInfo;
	HashMap<String, String> SelectedEmails, OriginalEmails;
	CheckBox chkALL;
	TextView tvNoMatch;
	private ItemFilter mFilter = new ItemFilter();

	public InviteFriendsAdapter(Context context,
			ArrayList<ContactInviteInfo> contactslist,
			HashMap<String, String> selectedEmails, Boolean Resend, CheckBox CheckALL, TextView NoMatch) {

		mContext = context;
		ContactsList = contactslist;
		ContactsListOriginal = contactslist;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SelectedEmails = selectedEmails;
		OriginalEmails = selectedEmails;
		chkALL = CheckALL;
		tvNoMatch = NoMatch;

		Resources r = mContext.getResources();
		// COMPLEX_UNIT_PX returns the value unchanged, so NameSize is 16 and EmailSize 12;
		// setTextSize later reads them as sp.
		NameSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_PX, 16, r.getDisplayMetrics());
		EmailSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_PX, 12, r.getDisplayMetrics());
		NameColor = mContext.getResources().getColor(R.color.textview_color_primary);
		EmailColor = mContext.getResources().getColor(R.color.textview_color_blue);
	}

	@Override
	public int getCount() {
		return ContactsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the contact.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		ContactInfo = ContactsList.get(position);

		if (convertView == null) {
			vi = inflater.inflate(R.layout.invitefriends_row, null);

			holder = new ViewHolder();
			holder.ContactName = (TextView) vi.findViewById(R.id.tvContactName);
			holder.ContactName.setSingleLine(true);
			holder.ContactEmail = (TextView) vi
					.findViewById(R.id.tvContactEmail);
			holder.chkInViteFriend = (CheckBox) vi
					.findViewById(R.id.chkInviteFriend);
			holder.ivJoinedFriend = (ImageView) vi
					.findViewById(R.id.ivJoinedFriend);

			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
			// A reused row is cleared first so text and check state from its previous contact are
			// not left behind.
			holder.ContactEmail.setText("");
			holder.ContactName.setText("");
			holder.chkInViteFriend.setChecked(false);
		}

		holder.ContactName.setText(ContactInfo.sGetContactName());
		// Name and email are shown apart only when the name is non-empty and differs from the
		// email, ignoring case; otherwise only the email line shows, styled like a name.
		if (!ContactInfo.sGetContactEmail().equalsIgnoreCase(ContactInfo.sGetContactName()) && !ContactInfo.sGetContactName().equalsIgnoreCase("")) {

			holder.ContactName.setText(ContactInfo.sGetContactName());
			holder.ContactName.setVisibility(View.VISIBLE);
			holder.ContactEmail.setText(ContactInfo.sGetContactEmail());
			holder.ContactEmail.setTextColor(EmailColor);
			holder.ContactEmail.setTextSize(EmailSize);
			// The checkbox tag holds the row position as a string.
			holder.chkInViteFriend.setTag(String.valueOf(position));
		} 
		
		else {
			holder.ContactEmail.setText(ContactInfo.sGetContactEmail());
			holder.ContactEmail.setTextColor(NameColor);
			holder.ContactEmail.setTextSize(NameSize);
			holder.chkInViteFriend.setTag(String.valueOf(position));
			holder.ContactName.setVisibility(View.GONE);
		}

		// Check state is taken from the selection map on every bind, keyed by email.
		if(SelectedEmails.containsKey(String.valueOf(ContactInfo.sGetContactEmail())))
			holder.chkInViteFriend.setChecked(true);
		else
			holder.chkInViteFriend.setChecked(false);
		
		
		//Change the Backgorund to Dark color 
		if (ContactInfo.bGetIsJoined()) {
			// Joined contacts get the joined icon in place of the checkbox and a dimmed
			// background.
			holder.ivJoinedFriend.setVisibility(View.VISIBLE);
			holder.chkInViteFriend.setVisibility(View.GONE);
			vi.setBackgroundColor(mContext.getResources().getColor(R.color.Items_background_Dimmed));
			vi.setFocusable(true);
			vi.setClickable(false);
		} else {
			holder.ivJoinedFriend.setVisibility(View.GONE);
			holder.chkInViteFriend.setVisibility(View.VISIBLE);
			vi.setBackgroundResource(R.drawable.listview_selector_bg);
			vi.setFocusable(false);
			vi.setClickable(false);
		}

		return vi;
	}

	private class ViewHolder {
		public TextView ContactName;
		public TextView ContactEmail;
		public CheckBox chkInViteFriend;
		public ImageView ivJoinedFriend;
	}

	@Override
	public Filter getFilter() {
		return mFilter;
	}

	private class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();

			// An empty query restores the full original list.
			if (constraint.length() == 0) {
				results.values = ContactsListOriginal;
				results.count = ContactsListOriginal.size();

			} else {

				// Matching is a case-insensitive substring search on the contact name only; e.g.
				// query "ma" keeps names containing "Ma" or "MA" and drops a contact whose email
				// holds "ma" but whose name does not.
				String filterString = constraint.toString().toLowerCase();
				String filterableString;
				ContactsListFilter = new ArrayList<ContactInviteInfo>(ContactsList.size());
				
				for (int i = 0; i < ContactsListOriginal.size(); i++) {					
					filterableString = ContactsListOriginal.get(i).sGetContactName();

					if (filterableString.toLowerCase().contains(filterString)) {
						ContactsListFilter.add(ContactsListOriginal.get(i));
					}
				}

				results.values = ContactsListFilter;
				results.count = ContactsListFilter.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {			
			ContactsList = (ArrayList<ContactInviteInfo>) results.values;
			// Counts shown rows that are neither selected nor joined; e.g. 3 rows with 2 selected
			// and 1 joined leave 0.
			int allChecked = ContactsList.size();
			
			for(int x=0;x < ContactsList.size(); x++){
				if(SelectedEmails.containsKey(ContactsList.get(x).sGetContactEmail()) || ContactsList.get(x).bGetIsJoined())
					allChecked--;
			}
						
			// An empty result shows the no-match label and disables and clears select-all.
			if(ContactsList.size() == 0){
				tvNoMatch.setVisibility(View.VISIBLE);
				chkALL.setEnabled(false);
				chkALL.setChecked(false);
			}
			else{
				tvNoMatch.setVisibility(View.GONE);
				chkALL.setEnabled(true);
				
				// Select-all is ticked only when every shown row is selected or joined and a
				// non-empty query is active; with no query it is cleared here.
				if(allChecked == 0 && constraint != null && constraint.length() != 0){
					chkALL.setChecked(true);
				}
				else{
					chkALL.setChecked(false);
				}
			}
				
			notifyDataSetChanged();
		}
	}
}
