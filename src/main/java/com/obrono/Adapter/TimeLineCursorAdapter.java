package com.obrono.Adapter;

import com.obrono.gcloudbackup.R;

public class TimeLineCursorAdapter {

    public enum ViewType {
        IMAGE,
        VIDEO,
        MUSIC,
        SMS,
        CALLLOG,
        CONTACT
    }


    /**
     * These resource IDs serve as keys for View.setTag(int, Object). Android only accepts app
     * resource IDs as tag keys.
     */
    public interface TagId {
        int POSITION = R.string.imagePosition;
        int TEXT = R.string.text;
        int ITEM = R.string.item;
        int OPERATION_MILLIS = R.string.imageOperationMillis;
        int VIEWS_TYPE = R.string.views_type;
        int FILE_INFO = R.string.fileInfo;
        int ITEM_ID = R.string.item_id;
        int TITLE = R.string.title;
    }
}
