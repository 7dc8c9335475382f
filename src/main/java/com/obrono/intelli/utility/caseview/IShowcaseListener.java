package com.obrono.intelli.utility.caseview;

/**
 * Told when a showcase view is shown and dismissed.
 */
public interface IShowcaseListener {

    void onShowcaseDisplayed(MaterialShowcaseView showcaseView);

    void onShowcaseDismissed(MaterialShowcaseView showcaseView);
}
