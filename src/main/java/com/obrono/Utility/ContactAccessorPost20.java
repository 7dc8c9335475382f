/*
 * Implements ContactAccessor on top of ContactsContract and AccountManager. It returns the owner
 * email from the first Google account, the contact and raw contact IDs that are members of a
 * group, and every group with its member count.
 */
package com.obrono.Utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContactAccessorPost20  implements ContactAccessor
{
	@Override
    public String getOwnerEmail(Context context)
	{
        String email = null;
        // The first account of type "com.google" in AccountManager's order is used; null is
        // returned when there are none.
        Account[] accs = AccountManager.get(context).getAccountsByType("com.google");

        if (0 < accs.length) 
        {
            Account acc = accs[0];
            email = acc.name;
        } 
        return email;
    }
    
    @Override
    public GroupContactIds getGroupContactIds(Context context, ContactGroup group) 
    {
        GroupContactIds contactIds = new GroupContactIds();
        Cursor c = null;
        // Only the GROUP type runs a query. Any other type leaves the cursor null, so an empty
        // GroupContactIds is returned.
        switch (group.type) 
        {
            case GROUP:
                // Filtering on both the group row ID and the GroupMembership MIME type keeps only
                // membership rows. Column 0 is the contact ID and column 1 is the raw contact ID.
                c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {
                        ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID,
                        ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID,
                        ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID },
                        ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?", 
                        new String[] {String.valueOf(group._id), ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE}, null);
                break;
            default:
                break;
        }
        while (c != null && c.moveToNext()) 
        {
            contactIds.ids.add(c.getLong(0));
            contactIds.rawIds.add(c.getLong(1));
        }
        GSUtilities.closeRes(c);
        return contactIds;
    }
    
    @Override
    public Map<Integer, Group> getGroups(Context context) 
    {
        Map<Integer, Group> map = new LinkedHashMap<Integer, Group>();
        // The made-up "everybody" entry has key -1 and count 0. It is inserted first, so the
        // LinkedHashMap keeps it ahead of the real groups, which follow in title order.
        map.put(-1, new Group(-1, "everybody", 0));

        Cursor c = context.getContentResolver().query(ContactsContract.Groups.CONTENT_SUMMARY_URI, new String[] { ContactsContract.Groups._ID, ContactsContract.Groups.TITLE, ContactsContract.Groups.SUMMARY_COUNT },
                null, null, ContactsContract.Groups.TITLE + " ASC");
        while (c != null && c.moveToNext()) 
        {
            map.put(c.getInt(0), new Group(c.getInt(0), c.getString(1), c.getInt(2)));
        }
        GSUtilities.closeRes(c);
        return map;
    }
    
}
