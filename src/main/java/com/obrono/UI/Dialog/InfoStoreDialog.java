/*
 * Shows a plain full-width message dialog with a caller-supplied title and text and a single OK
 * button. The three-argument newInstance sets both strings and builds, but leaves showing to the
 * caller.
 */
package com.obrono.UI.Dialog;

import android.content.Context;

import com.obrono.gcloudbackup.R;

public class InfoStoreDialog extends MaterialDialog {

    private String mSummaryTitle;
    private String mSummaryText;

    /**
     * Both strings are set before build() reads them; with the one-argument factory the caller
     * must set them before build().
     */
    public static InfoStoreDialog newInstance(Context mContext, String summaryTitle, String summaryText){
        return newInstance(mContext).setSummaryTitle(summaryTitle).setSummaryText(summaryText).build();
    }

    public static InfoStoreDialog newInstance(Context mContext) {
        return new InfoStoreDialog(mContext);
    }

    public InfoStoreDialog(Context mContext) {
        super(mContext);
    }

    public InfoStoreDialog setSummaryTitle(String title) {
        this.mSummaryTitle = title;
        return this;
    }

    public InfoStoreDialog setSummaryText(String summaryText) {
        this.mSummaryText = summaryText;
        return this;
    }

    @Override
    public InfoStoreDialog build() {
        fillWidth();
        // The title and text are read only here, so setting them after build() does not change the
        // built dialog.
        setTitle(this.mSummaryTitle);
        setMessage(this.mSummaryText);
        setPositiveAction(R.string.general_OK);

        super.build();

        return this;
    }
}
