/*
 * Lists the account conditions the app can report, each tied to a string resource id for its
 * message. Constants declared without an argument carry 0, meaning they have no message resource.
 */
package com.obrono.intelli.entities;

import com.obrono.gcloudbackup.R;

public enum AccountStatus {

    NOT_SET,
    INSTANT_STORAGE_ALMOST_FULL(R.string.instant_storage_almost_full),
    COLD_STORAGE_ALMOST_FULL(R.string.cold_storage_almost_full),
    STORAGE_ALMOST_FULL(R.string.storage_almost_full),
    STORAGE_FULL(R.string.nowNoStorage),
    ACCOUNT_EXPIRED(R.string.nowAccountExpired),
    FORCED_SIGN_OUT,
    MACHINE_DELETED(R.string.deleted_machine_status),
    Account_Suspended(R.string.account_suspended),
    MACHINE_SUSPENDED(R.string.machine_suspneded),
    INSTANT_STORAGE_UPDATE(R.string.machine_instant_storage_Update);

    private int resText;

    /**
     * Delegates with 0, so NOT_SET and FORCED_SIGN_OUT return 0 from getResText.
     */
    AccountStatus() {
	this(0);
    }

    AccountStatus(int resText) {

	this.resText = resText;
    }

    public int getResText() {

	return resText;
    }
}
