/*
 * Extends the material library's SimpleDialog so that its Builder can be written to and rebuilt
 * from a Parcel. writeToParcel stores the style id, the content view id and the title and three
 * button texts, then calls onWriteToParcel. The Parcel constructor reads the same fields in the
 * same order, then calls onReadFromParcel for the mode-specific tail. CREATOR makes unparcelling
 * produce this Builder subclass.
 */
package com.obrono.UI.CustomView;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.rey.material.app.SimpleDialog;

public class CustomSimpleDialog extends SimpleDialog {

    public CustomSimpleDialog(Context context) {
        super(context);
    }

    public static class Builder extends SimpleDialog.Builder {

        public Builder() {

        }

        public Builder(int styleId) {
            super(styleId);
        }

        /**
         * The read order must match writeToParcel exactly, because a Parcel is read by position;
         * reordering either side misreads every later value.
         */
        public Builder(Parcel in) {
            mStyleId = in.readInt();
            mContentViewId = in.readInt();
            mTitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            mPositive = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            mNegative = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            mNeutral = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            onReadFromParcel(in);
        }

        /**
         * Parcelable requires this static field; newArray only allocates an empty array.
         */
        public static final Creator<Builder> CREATOR = new Creator<Builder>() {
            @Override
            public Builder createFromParcel(Parcel in) {
                return new Builder(in);
            }

            @Override
            public Builder[] newArray(int size) {
                return new Builder[size];
            }
        };

        @Override
        protected void onReadFromParcel(Parcel in) {
            // The mode int comes first and decides what follows. Mode 1 reads one message text,
            // while 2 and 3 read an item array and then selection data; any other value reads
            // nothing more.
            mMode = in.readInt();
            switch (mMode) {
                case 1:
                    mMessage = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
                    break;
                case 2: {
                    // A null or empty array leaves mItems null, so a dialog saved with no items is
                    // restored with none.
                    Parcelable[] values = (Parcelable[]) in.readParcelableArray(null);
                    if (values != null && values.length > 0) {
                        mItems = new CharSequence[values.length];
                        for (int i = 0; i < mItems.length; i++) {
                            mItems[i] = (CharSequence) values[i];
                        }
                    } else {
                        mItems = null;
                    }
                    // Mode 2 stores a single int as a one-element selection array.
                    mSelectedIndexes = new int[]{in.readInt()};
                }
                break;
                case 3: {
                    Parcelable[] values = (Parcelable[]) in.readParcelableArray(null);
                    if (values != null && values.length > 0) {
                        mItems = new CharSequence[values.length];
                        for (int i = 0; i < mItems.length; i++) {
                            mItems[i] = (CharSequence) values[i];
                        }
                    } else {
                        mItems = null;
                    }
                    // Mode 3 reads a count and then that many ints; a count of 2 fills a two-slot
                    // array, while 0 leaves mSelectedIndexes unchanged.
                    int count = in.readInt();
                    if (count > 0) {
                        mSelectedIndexes = new int[count];
                        in.readIntArray(mSelectedIndexes);
                    }
                }
                break;
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mStyleId);
            dest.writeInt(mContentViewId);
            TextUtils.writeToParcel(mTitle, dest, flags);
            TextUtils.writeToParcel(mPositive, dest, flags);
            TextUtils.writeToParcel(mNegative, dest, flags);
            TextUtils.writeToParcel(mNeutral, dest, flags);
            onWriteToParcel(dest, flags);
        }
    }
}
