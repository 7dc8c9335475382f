/*
 * Builds a bottom-sheet grid of apps that can handle a share intent and, when one is tapped,
 * launches that app with text chosen for it. Callers set the texts, the exclude list and the share
 * intent, then call build, which fetches the sorted app list through ShareUtil and keeps it. Only
 * after build can show be called. onClick uses the tapped item's id to find the app in the stored
 * list, copies the intent, points it at that app's activity and picks the mail, private, Twitter
 * or default text by matching the activity name.
 */
package com.obrono.UI.Dialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import androidx.fragment.app.FragmentActivity;

import com.cocosw.bottomsheet.BottomSheet;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ShareUtil;
import com.obrono.gcloudbackup.R;

import java.util.ArrayList;
import java.util.List;

public class ShareMaterialDialog implements DialogInterface.OnClickListener {

    public static final String SHARE_SEND_TEXT = "text/plain";

    private FragmentActivity mActivity;
    private Context mContext;

    private BottomSheet.Builder mBuilder;

    private Intent mShareIntent;
    private List<ResolveInfo> mResolveInfoList;

    private String mResDefaultText;
    private String mResMailSubject;
    private String mResMailText;
    private String mResTwitterText;
    private String mResTextPrivate;
    /**
     * Starts as an empty list so build works when no exclusions are set; setExcludeList replaces
     * it.
     */
    private List<String> mExcludeList;

    public ShareMaterialDialog(FragmentActivity activity) {
        this.mExcludeList = new ArrayList<>();
        this.mActivity = activity;
        this.mContext = activity;
    }

    public static ShareMaterialDialog newInstance(FragmentActivity activity) {
        return new ShareMaterialDialog(activity);
    }

    /**
     * Each int overload resolves a string resource and passes the text to the matching String
     * setter.
     */
    public ShareMaterialDialog setResDefaultText(int resDefaultText) {
        return setResDefaultText(mContext.getString(resDefaultText));
    }

    public ShareMaterialDialog setResDefaultText(String defaultText) {
        this.mResDefaultText = defaultText;
        return this;
    }

    public ShareMaterialDialog setResMailSubject(int resMailSubject) {
        return setResMailSubject(mContext.getString(resMailSubject));
    }

    public ShareMaterialDialog setResMailSubject(String mailSubject) {
        this.mResMailSubject = mailSubject;
        return this;
    }

    public ShareMaterialDialog setResMailText(int resMailText) {
        return setResMailText(mContext.getString(resMailText));
    }

    public ShareMaterialDialog setResMailText(String mailText) {
        this.mResMailText = mailText;
        return this;
    }

    public ShareMaterialDialog setResTwitterText(int resTwitterText) {
        return setResTwitterText(mContext.getString(resTwitterText));
    }

    public ShareMaterialDialog setResTwitterText(String twitterText) {
        this.mResTwitterText = twitterText;
        return this;
    }

    public ShareMaterialDialog setResTextPrivate(int resTextPrivate) {
        return setResTextPrivate(mContext.getString(resTextPrivate));
    }

    public ShareMaterialDialog setResTextPrivate(String textPrivate) {
        this.mResTextPrivate = textPrivate;
        return this;
    }

    public ShareMaterialDialog setExcludeList(List<String> excludeList) {
        this.mExcludeList = excludeList;
        return this;
    }

    public ShareMaterialDialog setShareIntent(String shareIntentString) {
        Intent shareIntent = null;
        // Only text/plain is recognised; any other string leaves the share intent null.
        switch (shareIntentString) {
            case SHARE_SEND_TEXT:
                shareIntent = new Intent(Intent.ACTION_SEND)
                        .setType(SHARE_SEND_TEXT);

                break;
        }

        this.mShareIntent = shareIntent;
        return this;
    }

    public ShareMaterialDialog setShareIntent(Intent shareIntent) {
        this.mShareIntent = shareIntent;
        return this;
    }

    public ShareMaterialDialog build() {
        mBuilder = new BottomSheet.Builder(mActivity).grid().title(mContext.getString(R.string.dialog_share_title_share_to)).limit(R.integer.bs_initial_grid_row);

        PackageManager pm = mContext.getPackageManager();

        // The list is kept in a field because onClick needs the same order to map a tap back to
        // its app.
        mResolveInfoList = ShareUtil.getResolveInfoItemsSorted(mActivity, mShareIntent, mExcludeList);
        for (int i = 0; i < mResolveInfoList.size(); i++) {
            ResolveInfo resolveInfo = mResolveInfoList.get(i);
            // The item id is the list index i, which is what onClick later receives as which.
            mBuilder.sheet(i,
                    resolveInfo.loadIcon(pm),
                    resolveInfo.loadLabel(pm));
        }

        mBuilder.listener(this);

        return this;
    }

    /**
     * build must run first, because mBuilder is only created there.
     */
    public void show() {
        mBuilder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityInfo activity = mResolveInfoList.get(which).activityInfo;
        ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);

        // A clone is sent so the extras and component set here never stay on the base intent for
        // the next tap.
        Intent newIntent = (Intent) mShareIntent.clone();
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Setting the component sends the intent straight to the tapped activity, skipping the
        // system chooser.
        newIntent.setComponent(name);

        // Branches are tried in order, so a name that matches more than one rule gets the first.
        // For example, a name holding both mail and twitter gets the mail subject and text. The
        // private and Twitter texts are used only when non-empty; otherwise the default text is
        // sent.
        if (activity.name.contains("mail")) {
            newIntent.putExtra(Intent.EXTRA_SUBJECT, mResMailSubject);
            newIntent.putExtra(Intent.EXTRA_TEXT, mResMailText);
        } else if (!GSUtilities.isNullOrEmpty(mResTextPrivate) && (activity.name.contains("ConversationComposer") || activity.name.contains("whatsapp"))) {
            newIntent.putExtra(Intent.EXTRA_TEXT, mResTextPrivate);
        } else if (!GSUtilities.isNullOrEmpty(mResTwitterText) && activity.name.contains("twitter")) {
            newIntent.putExtra(Intent.EXTRA_TEXT, mResTwitterText);
        } else {
            newIntent.putExtra(Intent.EXTRA_TEXT, mResDefaultText);
        }

        mActivity.startActivity(newIntent);
    }
}
