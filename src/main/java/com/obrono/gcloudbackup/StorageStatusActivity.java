/*
 * Shows a warning screen when cloud storage is full or almost full, listing up to four data
 * categories with their item counts. onCreate reads the "isFull" intent extra, styles the header
 * in red or blue, and starts one of two background tasks. The almost-full task reads per-category
 * counts of uploaded files from the database, while the full task tallies the files held in the
 * upload store. Each task's onPostExecute passes every nonzero count to setText, which fills the
 * four display slots in order, and then calls onPostExcute to paint those slots and hide the
 * progress layout. The upgrade button leads on to AddStorageActivity.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrono.Entity.ApplicationImages;
import com.obrono.Entity.G9File;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.UserExtensionsUtil;

import java.util.HashMap;
import java.util.Locale;

public class StorageStatusActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Set in onCreate from the "isFull" extra. When true it selects red styling, the upload-store
     * task and the pending-data check in onPostExcute; when false it selects blue styling and the
     * uploaded-count task.
     */
    private boolean bIsFull;
    /**
     * txt1 to txt4 show counts and txt1_1 to txt4_4 show the matching category names. Together
     * they form four slots that start hidden and become visible only as setText fills them.
     */
    private TextView txt_storage_status, txtStart, txt1, txt2, txt3, txt4,
            txt1_1, txt2_2, txt3_3, txt4_4, txtFooter, txtFooter2, txt5;
    /**
     * Holds the text waiting to be written into the four slots. setText treats a null or empty
     * stxtN as a free slot, and onPostExcute copies all eight into the views in one pass.
     */
    private String stxt1, stxt2, stxt3, stxt4, stxt1_1, stxt2_2, stxt3_3,
            stxt4_4;
    private Button btn_Upgrade;
    /**
     * Written by the full-storage task's doInBackground and read in onPostExcute on the UI thread;
     * it stays false on the almost-full path.
     */
    private boolean noPendingData;
    private LinearLayout llProgress;
    /**
     * Icon resources for the four slots, stored by setText and drawn to the left of txt1 to txt4
     * by onPostExcute; a slot that is never filled keeps 0.
     */
    private int resId1, resId2, resId3, resId4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storage_status);

        txt_storage_status = (TextView) findViewById(R.id.txt_storage_status);
        txtStart = (TextView) findViewById(R.id.txtStart);
        txt1 = (TextView) findViewById(R.id.txt1);
        txt2 = (TextView) findViewById(R.id.txt2);
        txt3 = (TextView) findViewById(R.id.txt3);
        txt4 = (TextView) findViewById(R.id.txt4);

        txt1_1 = (TextView) findViewById(R.id.txt1_1);
        txt2_2 = (TextView) findViewById(R.id.txt2_2);
        txt3_3 = (TextView) findViewById(R.id.txt3_3);
        txt4_4 = (TextView) findViewById(R.id.txt4_4);
        txtFooter = (TextView) findViewById(R.id.txtFooter);
        txtFooter2 = (TextView) findViewById(R.id.txtFooter2);
        txt5 = (TextView) findViewById(R.id.txt5);
        btn_Upgrade = (Button) findViewById(R.id.btn_Upgrade);
        llProgress = (LinearLayout) findViewById(R.id.llProgress);
        // Lets the intro and both footers wrap across several lines instead of being cut to one.
        txtStart.setSingleLine(false);
        txtFooter.setSingleLine(false);
        txtFooter2.setSingleLine(false);
        // Click Listeners
        btn_Upgrade.setOnClickListener(this);

        // Phones are held in portrait, while tablets keep whatever orientation the system gives
        // them.
        if (!bIsTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Every count and category view starts hidden, and so does the large txt5. Only the slots
        // that setText fills later become visible, and txt5 appears only on the full path.
        txt1.setVisibility(View.GONE);
        txt2.setVisibility(View.GONE);
        txt3.setVisibility(View.GONE);
        txt4.setVisibility(View.GONE);

        txt1_1.setVisibility(View.GONE);
        txt2_2.setVisibility(View.GONE);
        txt3_3.setVisibility(View.GONE);
        txt4_4.setVisibility(View.GONE);
        txt5.setVisibility(View.GONE);

        // Stores the current time in milliseconds as the moment this screen was last shown, and
        // sets the ShowQuotaWillExceeded preference to 1 each time the screen opens.
        mSharedPreferences.setPreferences("StorageAlmostFullCheck",
                System.currentTimeMillis());
        mSharedPreferences.setPreferences("ShowQuotaWillExceeded", 1);
        handleDirection();
        Bundle extra = getIntent().getExtras();
        // A missing extras bundle or a missing flag is treated as almost full.
        if (extra != null && extra.getBoolean("isFull", false)) {
            bIsFull = true;
            // When the stored "isExpired" preference is true, the header shows the account-expired
            // title instead of the storage-full title. The rest of the full-storage styling still
            // applies.
            if (mSharedPreferences.getPreferences("isExpired", false)) {
                txt_storage_status.setText(getString(
                        R.string.delete_AccountExpiredTitle).toUpperCase(
                        java.util.Locale.getDefault()));
            } else {
                txt_storage_status.setText(getString(R.string.Storage_Full_txt)
                        .toUpperCase(java.util.Locale.getDefault()));
            }

            txt_storage_status
                    .setBackgroundResource(R.color.background_red_color);
            txtStart.setText(R.string.storage_status_txt7);
            txtStart.setTextColor(getResources().getColor(
                    R.color.textview_hint));
            txtStart.setGravity(Gravity.LEFT);
            // Padding values pass through convertValue: 20 on the left, 10 on top and bottom, and
            // none on the right.
            txtStart.setPadding(mUtility.convertValue(20),
                    mUtility.convertValue(10), 0, mUtility.convertValue(10));
            txt5.setVisibility(View.VISIBLE);
            btn_Upgrade.setBackgroundResource(R.drawable.button_red);
            // On the full path, counts come from the upload store rather than from the database of
            // uploaded files.
            new StorageFullRetreiveData().execute();
        } else {
            bIsFull = false;
            txt_storage_status.setText(getString(
                    R.string.Storage_Almost_Full_txt).toUpperCase(
                    java.util.Locale.getDefault()));
            txt_storage_status
                    .setBackgroundResource(R.color.background_blue_color);
            txtStart.setText(R.string.storage_status_txt_start1);
            btn_Upgrade.setBackgroundResource(R.drawable.button_default);
            new StorageAlmostFullRetreiveData().execute();
        }
        // Button padding is set after both branches, so it holds whichever background drawable was
        // chosen; setBackgroundResource can replace padding with that of the new drawable.
        int iHPadding = mUtility.convertValue(20);
        int iVPadding = mUtility.convertValue(10);
        btn_Upgrade.setPadding(iHPadding, iVPadding, iHPadding, iVPadding);
        btn_Upgrade.setText(R.string.CloseAds_ButtonText);
    }

    /**
     * Only forwards to handleTextSize.
     */
    private void handleDirection() {
        handleTextSize();
    }

    /**
     * Applies text sizes through the shared utility: 16 for counts, category names, the first
     * footer and the button; 14 for the second footer; 18 for the intro; 22 for the header; and 24
     * for txt5.
     */
    private void handleTextSize() {
        mContext.mUtility.handleTextSize(mContext, 16, txt1, txt2, txt3, txt4,
                txt1_1, txt2_2, txt3_3, txt4_4, txtFooter, btn_Upgrade);
        mContext.mUtility.handleTextSize(mContext, 14, txtFooter2);
        mContext.mUtility.handleTextSize(mContext, 18, txtStart);
        mContext.mUtility.handleTextSize(mContext, 22, txt_storage_status);
        mContext.mUtility.handleTextSize(mContext, 24, txt5);
    }

    @Override
    public void onClick(View v) {
        Intent oIntent;
        switch (v.getId()) {
            // Opens AddStorageActivity with StorageOption 0, then finishes this activity so that
            // Back does not return to the warning.
            case R.id.btn_Upgrade:
                oIntent = new Intent(this, AddStorageActivity.class);
                oIntent.putExtra("StorageOption", 0);
                startActivity(oIntent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Almost-full path: reads per-category totals of uploaded files from the database and shows
     * them with the plain icons.
     */
    private class StorageAlmostFullRetreiveData extends
            AsyncTask<Void, Void, Void> {
        // AlmostFull
        int photoCount = 0, musicCount = 0, videoCount = 0, documentCount = 0,
                contactCount = 0, messageCount = 0, callLogCount = 0,
                browserCount = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress layout stays visible until onPostExcute hides it after the slots are
            // filled.
            llProgress.setVisibility(View.VISIBLE);

        }

        @Override
        protected Void doInBackground(Void... params) {
            DataBaseHandler oDBHandler = new DataBaseHandler(mContext);
            oDBHandler.openDBConnection();
            // The map is keyed by FolderType ordinal and holds a count for each key; a null map
            // leaves every count at 0.
            HashMap<Integer, Integer> mapTypesCounts = oDBHandler
                    .getUploadedFilesCount();
            if (mapTypesCounts != null) {
                // Each lookup yields 0 when the category key is absent, which avoids unboxing a
                // null Integer. For example, a map of {Photos→12} gives photoCount 12 and
                // musicCount 0.
                photoCount = mapTypesCounts.get(Enumeration.FolderType.Photos
                        .ordinal()) == null ? 0 : mapTypesCounts
                        .get(Enumeration.FolderType.Photos.ordinal());
                musicCount = mapTypesCounts.get(Enumeration.FolderType.Music
                        .ordinal()) == null ? 0 : mapTypesCounts
                        .get(Enumeration.FolderType.Music.ordinal());
                videoCount = mapTypesCounts.get(Enumeration.FolderType.Video
                        .ordinal()) == null ? 0 : mapTypesCounts
                        .get(Enumeration.FolderType.Video.ordinal());
                documentCount = mapTypesCounts
                        .get(Enumeration.FolderType.Documents.ordinal()) == null ? 0
                        : mapTypesCounts
                        .get(Enumeration.FolderType.Documents
                                .ordinal());
                contactCount = mapTypesCounts
                        .get(Enumeration.FolderType.Contacts.ordinal()) == null ? 0
                        : mapTypesCounts
                                .get(Enumeration.FolderType.Contacts
                                        .ordinal());
                messageCount = mapTypesCounts.get(Enumeration.FolderType.SMS
                        .ordinal()) == null ? 0 : mapTypesCounts
                        .get(Enumeration.FolderType.SMS.ordinal());
                callLogCount = mapTypesCounts
                        .get(Enumeration.FolderType.CallLog.ordinal()) == null ? 0
                        : mapTypesCounts
                                .get(Enumeration.FolderType.CallLog
                                        .ordinal());

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Categories are offered to setText in a fixed order, photos first and bookmarks last,
            // and only the first four nonzero ones get a slot. With photos 3, music 0, video 5,
            // documents 1, contacts 40 and SMS 9, the slots show photos, video, documents and
            // contacts, and SMS is dropped.
            if (photoCount != 0) {
                setText(String.valueOf(photoCount),
                        getString(R.string.setting_Photo),
                        R.raw.data_selection_photos);
            }
            if (musicCount != 0) {
                setText(String.valueOf(musicCount),
                        getString(R.string.setting_Music),
                        R.raw.data_selection_music);
            }
            if (videoCount != 0) {
                setText(String.valueOf(videoCount),
                        getString(R.string.setting_Movie),
                        R.raw.data_selection_video);
            }
            if (documentCount != 0) {
                setText(String.valueOf(documentCount),
                        getString(R.string.setting_Doc),
                        R.raw.data_selection_documents);
            }
            if (contactCount != 0) {
                setText(String.valueOf(contactCount),
                        getString(R.string.setting_AddressBook),
                        R.raw.data_selection_contacts);
            }
            if (messageCount != 0) {
                setText(String.valueOf(messageCount),
                        getString(R.string.setting_SMS),
                        R.raw.data_selection_messages);
            }
            if (callLogCount != 0) {
                setText(String.valueOf(callLogCount),
                        getString(R.string.setting_CallLog),
                        R.raw.data_selection_call_log);
            }
            if (browserCount != 0) {
                setText(String.valueOf(browserCount),
                        getString(R.string.setting_Bookmarks),
                        R.raw.data_selection_browser);
            }
            // Runs after every setText call, so the slot texts and icons are complete before they
            // are drawn.
            onPostExcute();
        }

    }

    /**
     * Full path: walks the files in the upload store and shows counts with the red icons.
     */
    private class StorageFullRetreiveData extends
            AsyncTask<Void, Void, Void> {
        // Full
        int photoCount = 0, musicCount = 0, videoCount = 0, documentCount = 0,
                contactCount = 0, messageCount = 0, callLogCount = 0,
                browserCount = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            llProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            DataStorage oDataStorage = new DataStorage(mContext);
            oDataStorage.openDBConnection();
            // The values are files keyed by a string. noPendingData records whether the store held
            // none.
            HashMap<String, G9File> mapUploadStore = oDataStorage
                    .readUploadStore();
            noPendingData = mapUploadStore.isEmpty();
            for (G9File g9File : mapUploadStore.values()) {
                // Contacts, SMS, call logs and bookmarks take totals saved in shared preferences.
                // These are assigned, not summed, so several files of one kind still give that
                // stored total once.
                if (UserExtensionsUtil.isContact(mContext, g9File.getName())) {
                    contactCount = SharedPrefUtil.getContactsCount(mContext);
                } else if (UserExtensionsUtil.isSMS(mContext, g9File.getName())) {
                    messageCount = SharedPrefUtil.getMessagesCount(mContext);
                } else if (UserExtensionsUtil.isCalls(mContext,
                        g9File.getName())) {
                    callLogCount = SharedPrefUtil.getCallLogsCount(mContext);
                } else if (UserExtensionsUtil.isBookmarks(mContext,
                        g9File.getName())) {
                    browserCount = SharedPrefUtil.getBrowserCount(mContext);
                } else if (g9File.getPackageName() == null
                        || g9File.getPackageName().equals("-1")) {
                    // Only files with no package name, or with package "-1", are counted as media
                    // by extension. Files with any other package name add nothing, and a file that
                    // matches no media type is skipped.
                    if (UserExtensionsUtil.isPhoto(mContext, g9File.getName())) {
                        photoCount++;
                    } else if (UserExtensionsUtil.isMusic(mContext,
                            g9File.getName())) {
                        musicCount++;
                    } else if (UserExtensionsUtil.isVideo(mContext,
                            g9File.getName())) {
                        videoCount++;
                    } else if (UserExtensionsUtil.isDocument(mContext,
                            g9File.getName())) {
                        documentCount++;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Uses the same fixed order and four-slot limit as the almost-full task, but with red
            // icons.
            if (photoCount != 0) {
                setText(String.valueOf(photoCount),
                        getString(R.string.setting_Photo),
                        R.raw.data_selection_photos_red);
            }
            if (musicCount != 0) {
                setText(String.valueOf(musicCount),
                        getString(R.string.setting_Music),
                        R.raw.data_selection_music_red);
            }
            if (videoCount != 0) {
                setText(String.valueOf(videoCount),
                        getString(R.string.setting_Movie),
                        R.raw.data_selection_video_red);
            }
            if (documentCount != 0) {
                setText(String.valueOf(documentCount),
                        getString(R.string.setting_Doc),
                        R.raw.data_selection_documents_red);
            }
            if (contactCount != 0) {
                setText(String.valueOf(contactCount),
                        getString(R.string.setting_AddressBook),
                        R.raw.data_selection_contacts_red);
            }
            if (messageCount != 0) {
                setText(String.valueOf(messageCount),
                        getString(R.string.setting_SMS),
                        R.raw.data_selection_messages_red);
            }
            if (callLogCount != 0) {
                setText(String.valueOf(callLogCount),
                        getString(R.string.setting_CallLog),
                        R.raw.data_selection_call_log_red);
            }
            if (browserCount != 0) {
                setText(String.valueOf(browserCount),
                        getString(R.string.setting_Bookmarks),
                        R.raw.data_selection_browser_red);
            }
            onPostExcute();
        }

    }

    /**
     * Puts one count and category name into the first free slot and makes both of its views
     * visible; a slot is free while its stxtN is null or empty. Once all four slots are taken,
     * further calls change nothing. For example, calls for photos and then video put photos in
     * slot 1 and video in slot 2.
     */
    private synchronized void setText(String ptxt1, String ptxt1_1, int pResId) {
        if (GSUtilities.isNullOrEmpty(stxt1)) {
            stxt1 = ptxt1;
            stxt1_1 = ptxt1_1;
            setVisibility(txt1, View.VISIBLE);
            setVisibility(txt1_1, View.VISIBLE);
            resId1 = pResId;
        } else if (GSUtilities.isNullOrEmpty(stxt2)) {
            stxt2 = ptxt1;
            stxt2_2 = ptxt1_1;
            setVisibility(txt2, View.VISIBLE);
            setVisibility(txt2_2, View.VISIBLE);
            resId2 = pResId;
        } else if (GSUtilities.isNullOrEmpty(stxt3)) {
            stxt3 = ptxt1;
            stxt3_3 = ptxt1_1;
            setVisibility(txt3, View.VISIBLE);
            setVisibility(txt3_3, View.VISIBLE);
            resId3 = pResId;
        } else if (GSUtilities.isNullOrEmpty(stxt4)) {
            stxt4 = ptxt1;
            stxt4_4 = ptxt1_1;
            setVisibility(txt4, View.VISIBLE);
            setVisibility(txt4_4, View.VISIBLE);
            resId4 = pResId;
        }
    }

    private void onPostExcute() {
        // The count text matches the header colour: red when full, blue when almost full.
        if (bIsFull) {
            txt1.setTextColor(getResources().getColor(
                    R.color.background_red_color));
            txt2.setTextColor(getResources().getColor(
                    R.color.background_red_color));
            txt3.setTextColor(getResources().getColor(
                    R.color.background_red_color));
            txt4.setTextColor(getResources().getColor(
                    R.color.background_red_color));
        } else {
            txt1.setTextColor(getResources().getColor(
                    R.color.background_blue_color));
            txt2.setTextColor(getResources().getColor(
                    R.color.background_blue_color));
            txt3.setTextColor(getResources().getColor(
                    R.color.background_blue_color));
            txt4.setTextColor(getResources().getColor(
                    R.color.background_blue_color));
        }
        // Attaches each slot's icon on the left side at its natural size, using the resource
        // stored by setText.
        txt1.setCompoundDrawablesWithIntrinsicBounds(ApplicationImages
                .getDrawable(resId1, mContext), null, null, null);
        txt2.setCompoundDrawablesWithIntrinsicBounds(ApplicationImages
                .getDrawable(resId2, mContext), null, null, null);
        txt3.setCompoundDrawablesWithIntrinsicBounds(ApplicationImages
                .getDrawable(resId3, mContext), null, null, null);
        txt4.setCompoundDrawablesWithIntrinsicBounds(ApplicationImages
                .getDrawable(resId4, mContext), null, null, null);
        // Hidden slots also receive their null text, but they stay hidden because only setText
        // makes them visible.
        txt1.setText(stxt1);
        txt2.setText(stxt2);
        txt3.setText(stxt3);
        txt4.setText(stxt4);

        txt1_1.setText(stxt1_1);
        txt2_2.setText(stxt2_2);
        txt3_3.setText(stxt3_3);
        txt4_4.setText(stxt4_4);
        // No Pending data to upload
        if (bIsFull && noPendingData) {
            // When storage is full but the upload store was empty, the intro text and txt5 are
            // hidden as well.
            txtStart.setVisibility(View.GONE);
            txt5.setVisibility(View.GONE);
        }
        // Hidden last, after every slot view has been written.
        llProgress.setVisibility(View.GONE);
    }

    /**
     * Thin wrapper over View.setVisibility, used by setText to reveal slot views.
     */
    private void setVisibility(View pView, int pVisibility) {
        pView.setVisibility(pVisibility);
    }
}
