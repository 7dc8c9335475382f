package com.obrono.intelli.customviews;

import android.app.Activity;

import com.obrono.intelli.utility.caseview.IShowcaseListener;
import com.obrono.intelli.utility.caseview.MaterialShowcaseView;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Shows a row of showcase views one after the other: each is shown when the one before it is
 * dismissed.
 */
public class IntelliShowCaseSequense implements IShowcaseListener {

    private final Activity mActivity;
    private final Queue<MaterialShowcaseView> mShowcaseQueue = new LinkedList<>();
    private MaterialShowcaseView mCurrent;

    public IntelliShowCaseSequense(Activity activity) {
        mActivity = activity;
    }

    public IntelliShowCaseSequense addSequenceItem(MaterialShowcaseView sequenceItem) {
        mShowcaseQueue.add(sequenceItem);
        return this;
    }

    public void startSequence() {
        if (mCurrent == null || !mCurrent.isShowing()) {
            showNextItem();
        }
    }

    private void showNextItem() {
        mCurrent = mShowcaseQueue.poll();
        if (mCurrent != null && !mActivity.isFinishing()) {
            mCurrent.setSequenceListener(this);
            mCurrent.show(mActivity);
        }
    }

    public boolean isShowCaseVisibile() {
        return mCurrent != null && mCurrent.isShowing();
    }

    public void dismissAllShowCases() {
        mShowcaseQueue.clear();
        if (mCurrent != null) {
            mCurrent.hide();
            mCurrent = null;
        }
    }

    @Override
    public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
    }

    @Override
    public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
        if (showcaseView == mCurrent) {
            showNextItem();
        }
    }
}
