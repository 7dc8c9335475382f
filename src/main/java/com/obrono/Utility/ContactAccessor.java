package com.obrono.Utility;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's account e-mail and contact groups.
 */
public interface ContactAccessor {

    String getOwnerEmail(Context context);

    GroupContactIds getGroupContactIds(Context context, ContactGroup group);

    Map<Integer, Group> getGroups(Context context);

    /**
     * A contact group to read: all contacts, or the members of one group.
     */
    class ContactGroup {
        public enum Type {
            EVERYBODY,
            GROUP
        }

        public final Type type;
        public final long _id;

        public ContactGroup(long id, Type type) {
            this._id = id;
            this.type = type;
        }
    }

    /**
     * The contact ids and raw contact ids of a group's members.
     */
    class GroupContactIds {
        public final List<Long> ids = new ArrayList<Long>();
        public final List<Long> rawIds = new ArrayList<Long>();
    }

    /**
     * A group of the phone's contacts, with its member count.
     */
    class Group {
        public final int _id;
        public final String title;
        public final int count;

        public Group(int id, String title, int count) {
            this._id = id;
            this.title = title;
            this.count = count;
        }
    }
}
