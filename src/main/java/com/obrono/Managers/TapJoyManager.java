/*
 * Turns points read through the TapjoyConnect library into bonus storage capacity.
 * ManageTapjoyPoints asks for the point total, spends whole multiples of ten, stores the remaining
 * balance in shared preferences, and adds the granted capacity to a pending transaction kept in
 * the pending-requests hash. A positive adjusted capacity is then sent to the user account on a
 * background thread by UpdateTapjoyBonusSpace, which adds it to a preference value when the update
 * throws. Each result path ends with exactly one onFinished call when a listener was given.
 */
package com.obrono.Managers;

import android.content.Context;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import java.util.HashMap;

public class TapJoyManager {

    private Context mContext;

    private DataStorage oDataStorage;

    private G9SharedPreferences oG9SharedPreferences;


    /**
     * Status codes passed as the first argument of OnFinishedListener.onFinished.
     */
    public static final int STATUS_FAILED = 100;
    public static final int STATUS_SUCCESS = 0;

    public TapJoyManager(final Context mcontext) {
        mContext = mcontext;
        oG9SharedPreferences = G9SharedPreferences.getInstance(mContext);
        oDataStorage = new DataStorage(this.mContext);
    }

    /**
     * The listener may be null; each result path checks it before calling.
     */
    public void ManageTapjoyPoints(final OnFinishedListener listener) {

        TapjoyConnect.getTapjoyConnectInstance().getTapPoints(
                new TapjoyNotifier() {

                    @Override
                    public void getUpdatePointsFailed(String error) {
                        if (listener != null)
                            listener.onFinished(STATUS_FAILED, 0);
                    }

                    @Override
                    public void getUpdatePoints(String currencyName, final int pointTotal) {
                        // Integer division: e.g. a total of 37 gives 3 earned units, 30 points are
                        // spent and the remaining 7 stay on the account.
                        final int EarnedPoints = (int) (pointTotal / 10);

                        if (EarnedPoints > 0) {
                            // Spends exactly EarnedPoints * 10, the largest multiple of ten not
                            // above the total.
                            TapjoyConnect.getTapjoyConnectInstance().spendTapPoints((int) (EarnedPoints * 10),
                                    new TapjoySpendPointsNotifier() {

                                        @Override
                                        public void getSpendPointsResponseFailed(
                                                String error) {
                                            // On spend failure the stored balance is the pre-spend
                                            // total from the outer callback.
                                            oG9SharedPreferences.setPreferences("TapjoyRemainingBalance", pointTotal);
                                            if (listener != null)
                                                listener.onFinished(STATUS_FAILED, 0);
                                        }

                                        @Override
                                        public void getSpendPointsResponse(
                                                String currencyName, int pointTotal) {
                                            // This pointTotal is the spend response's own total,
                                            // which shadows the outer one, so the stored balance
                                            // is the one after spending.
                                            oG9SharedPreferences.setPreferences("TapjoyRemainingBalance", pointTotal);
                                            // An int times a long literal is computed as long, so
                                            // large point counts do not overflow int; e.g. 3 units
                                            // give 322122546.
                                            Long AddedCapacity = EarnedPoints * 107374182L;
                                            HashMap<String, Object> PendingRequests = oDataStorage.sReadPendingRequestsHash();
                                            // Capacity left from an earlier pending transaction is
                                            // added in so it is carried forward.
                                            if (PendingRequests.containsKey("TapJoyPendingTransaction")) {
                                                Long OldCapacity = (Long) PendingRequests.get("TapJoyPendingTransaction");
                                                AddedCapacity += OldCapacity;
                                            }
                                            // The summed capacity is adjusted by
                                            // GSUtilities.lGetaddedCapacity, and this adjusted
                                            // value is what is saved and sent to the account.
                                            AddedCapacity = GSUtilities.lGetaddedCapacity(mContext, AddedCapacity, 16384);
                                            PendingRequests.put("TapJoyPendingTransaction", AddedCapacity);
                                            // Saved before the thread starts, so the pending
                                            // amount is stored whether or not the account update
                                            // succeeds.
                                            oDataStorage.vWritePendingRequestsHash(PendingRequests);

                                            if (AddedCapacity > 0) {
                                                final UpdateTapjoyBonusSpace oBonusSpace = new UpdateTapjoyBonusSpace(AddedCapacity, mContext);
                                                Thread thread = new Thread(oBonusSpace);
                                                thread.start();
                                            }

                                            // Reports the capacity from this spend alone, not the
                                            // pending total or the adjusted value.
                                            if (listener != null)
                                                listener.onFinished(STATUS_SUCCESS, EarnedPoints * 107374182L);
                                        }
                                    });
                        } else {
                            // Fewer than ten points: nothing is spent and success is reported with
                            // zero capacity.
                            oG9SharedPreferences.setPreferences("TapjoyRemainingBalance", pointTotal);
                            if (listener != null)
                                listener.onFinished(STATUS_SUCCESS, 0);
                        }
                    }
                });
    }

    /**
     * Runs the account update off the calling thread with the capacity and context captured at
     * construction.
     */
    private class UpdateTapjoyBonusSpace implements Runnable {

        UserManager oUserManager;
        G9SharedPreferences oSharedPreferences;
        long AddedCapacity;

        public UpdateTapjoyBonusSpace(long AddedCapcity, Context mContext) {
            AddedCapacity = AddedCapcity;
            oUserManager = new UserManager(mContext);
            oSharedPreferences = G9SharedPreferences.getInstance(mContext);
        }

        @Override
        public void run() {
            try {
                oUserManager.UpdateTapjoyBonusSpace(AddedCapacity);
            } catch (CustomExceptions e) {
                // keep the capacity locally when the update fails
                Long TapjoyCapacity = oSharedPreferences.getPreferences("TapjoyBonusCapacity", (long) 0);
                // The stored value starts at 0 when unset, so e.g. 100 already stored plus 50
                // gives 150.
                oSharedPreferences.setPreferences("TapjoyBonusCapacity", TapjoyCapacity + AddedCapacity);
            }
        }
    }

    /**
     * Called once per ManageTapjoyPoints call; obj carries the granted capacity, or 0 on failure
     * or when nothing was earned.
     */
    public interface OnFinishedListener {
        /**
         * Function to call when finished
         */
        void onFinished(int status, long obj);
    }
}
