/*
 * Progress dialog with a determinate bar, a percentage label and a value/max label, used by
 * subclasses that report progress against a maximum. build() sets the custom layout and registers
 * itself, so onMaterialDialogBuildDone can look up the views and show any preset message. The
 * progress and message setters dereference those views, so they work only after the build-done
 * hook has run.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.TextView;

public class MaterialDetermineDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone {
    public static final int DEFAULT_MAX_VALUE = 100;
    private TextView mTvMessage;
    private ProgressView mProgressView;
    private TextView mTvPercentageValue;
    private TextView mTvPercentageTotalCount;
    private int mMaxValue = DEFAULT_MAX_VALUE;

    public MaterialDetermineDialog(FragmentActivity activity) {
        super(activity);
    }

    public MaterialDetermineDialog build() {
        setCustomView(R.layout.custom_progress_dialog_hor_layout,
                this);
        super.build();
        return this;
    }


    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {
        mTvMessage = (TextView) findViewById(android.R.id.message);
        if (!GSUtilities.isNullOrEmpty(mMessage)) {
            mTvMessage.setText(mMessage);
        }
        mProgressView = (ProgressView) findViewById(R.id.progressBar);
        mTvPercentageValue = (TextView) findViewById(R.id.tv_percentage_value);
        mTvPercentageTotalCount = (TextView) findViewById(R.id.tv_percentage_total_count);
        resetPercentageText();
    }

    protected void setProgress(int value) {
        // Example: value 37 with max 200 gives 37 * 100. / 200 = 18.5, truncated to 18, so the bar
        // shows 0.18 and the label "18%". With max 0 the quotient is infinite or NaN, and the int
        // cast turns that into Integer.MAX_VALUE or 0.
        int percent = (int) (value * 100. / mMaxValue);
        mProgressView.setProgress((float) (percent / 100.));
        mTvPercentageValue.setText(String.valueOf(percent) + "%");
        // %1d and %2d are field widths of 1 and 2, not argument indexes, so 37 of 200 prints as
        // "37/200" and 5 of 9 as "5/ 9".
        String totalCount = String.format("%1d/%2d", value, mMaxValue);
        mTvPercentageTotalCount.setText(totalCount);
    }

    protected void setProgressMessage(int msgRes) {
        setProgressMessage(getString(msgRes));
    }

    protected void setProgressMessage(String message) {
        mTvMessage.setText(message);
    }

    /**
     * Clears both labels and restarts the bar at zero; it runs once the views are found and
     * whenever a migration step has no known total.
     */
    protected void resetPercentageText() {
        mTvPercentageValue.setText("");
        mTvPercentageTotalCount.setText("");
        mProgressView.setProgress(0f);
        mProgressView.start();
    }

    /**
     * Affects only later setProgress calls; values already displayed are not redrawn.
     */
    public void setMax(int max) {
        mMaxValue = max;
    }

}
