package com.obrono.intelli.activities;

/**
 * Host of the first-run wizard's steps: told when the wizard is done.
 */
public interface InitialWizardListener {

    void onFinishInitialWizard(boolean needsSync, Runnable endAction);
}
