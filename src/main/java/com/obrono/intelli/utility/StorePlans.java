/*
 * Maps in-app subscription SKU strings to user-facing plan names and prices, and defines the
 * catalogue of plans. The SKU constants are the keys: getSkuName and getSkuPrice switch on them.
 * Each Plans entry carries the SKU pair it sells under, along with its name and feature resources,
 * its capacity in bytes and its price strings. Prices can be changed through setters, and since
 * each enum constant is a single shared object, a price set anywhere is what every later reader
 * sees.
 */
package com.obrono.intelli.utility;

import android.content.Context;

import com.obrono.gcloudbackup.R;

public class StorePlans {
    /*
        500GB
     */
    public final static String PURCHASE_500GB_MONTHLY = "s.2.m.500gb.4";
    public final static String PURCHASE_500GB_YEARLY = "s.2.y.500gb.4";
    /*
        100GB
     */
    public final static String PURCHASE_100GB_MONTHLY = "s.1.m.100gb.4";
    public final static String PURCHASE_100GB_YEARLY = "s.1.y.100gb.4";
    /*
        Special offer 100GB
     */
    public final static String PURCHASE_SPECIAL_OFFER_100GB_YEARLY = "s.1.m.100gb.5";

    public final static String PURCHASE_1TB_MONTHLY = "s.3.m.1000gb.4";
    public final static String PURCHASE_1TB_YEARLY = "s.3.y.1000gb.4";
    public final static String PURCHASE_16GB_MONTHLY = "s.5.m.16gb.4";
    public final static String PURCHASE_16GB_YEARLY = "s.5.y.16gb.4";

    /**
     * Builds "<plan name> <frequency>" from string resources for the six 500GB, 1TB and 100GB
     * SKUs. Any other SKU, including the special-offer and 16GB ones, leaves both parts empty, so
     * the result is a single space. A null skuString throws, because a switch on a String calls
     * hashCode.
     */
    public static String getSkuName(Context mContext,String skuString){
        String mPlanName = "" ;
        String frequency = "" ;

        switch (skuString){
            case PURCHASE_500GB_MONTHLY:
                mPlanName = mContext.getString(R.string.plan_500GB_name);
                frequency = mContext.getString(R.string.plan_frequency_monthly);
                break;
            case PURCHASE_500GB_YEARLY:
                mPlanName = mContext.getString(R.string.plan_500GB_name);
                frequency = mContext.getString(R.string.plan_frequency_yearly);
                break;
            case PURCHASE_1TB_MONTHLY:
                mPlanName = mContext.getString(R.string.plan_1TB_name);
                frequency = mContext.getString(R.string.plan_frequency_monthly);
                break;
            case PURCHASE_1TB_YEARLY:
                mPlanName = mContext.getString(R.string.plan_1TB_name);
                frequency = mContext.getString(R.string.plan_frequency_yearly);
                break;
            case PURCHASE_100GB_MONTHLY:
                mPlanName = mContext.getString(R.string.plan_100GB_name);
                frequency = mContext.getString(R.string.plan_frequency_monthly);
                break;
            case PURCHASE_100GB_YEARLY:
                mPlanName = mContext.getString(R.string.plan_100GB_name);
                frequency = mContext.getString(R.string.plan_frequency_yearly);
                break;
        }

        return mPlanName + " " + frequency;
    }


    /**
     * Returns the price stored on PLAN_100GB for the two 100GB SKUs, so any setter call made
     * earlier shows here. For example, PURCHASE_100GB_YEARLY gives "$11.99" and
     * PURCHASE_100GB_MONTHLY gives "" unless these were changed. Every other SKU gives "0.0".
     */
    public static String getSkuPrice(String skuString){
        switch (skuString) {
            //100GB
            case PURCHASE_100GB_MONTHLY:
                return Plans.PLAN_100GB.getPlanMonthlyPrice();
            case StorePlans.PURCHASE_100GB_YEARLY:
                return Plans.PLAN_100GB.getPlanYearlyPrice();
        }
        return "0.0";
    }

    /**
     * Each entry holds, in order: name resource, server plan ID, capacity in bytes, monthly and
     * yearly price, features array resource, hidden-features resource, monthly and yearly SKU, and
     * for two entries a single one-off price.
     */
    public enum Plans {
        /**
         * The two placeholder entries have no resources, zero capacity and "0" prices.
         */
        EARN_FREE_SPACE(0,"",0,"0","0",0,0,"",""),
        NOT_SET(0,"",0,"0","0",0,0,"",""),
        /**
         * 1024 * 1024 * 1024 is 1073741824 (2^30), still inside int range, and is widened to long
         * for the constructor.
         */
        PLAN_UnLimited(R.string.plan_protect_more_devices,"",1024 * 1024 * 1024,"","",R.array.plan_protect_devices_features,0,PURCHASE_500GB_MONTHLY,PURCHASE_500GB_YEARLY,"$4.99"),
        PLAN_REMOVE_ADS(R.string.plan_remove_ads,"",1024 * 1024 * 1024,"","",R.array.plan_remove_ads_features,0,PURCHASE_500GB_MONTHLY,PURCHASE_500GB_YEARLY,"$0.99"),
        PLAN_PROTECT_MORE_DEVICES(R.string.plan_unlimited_name,"",1024 * 1024 * 1024,"$3.99","$47.88",R.array.plan_unlimited_features,0,PURCHASE_500GB_MONTHLY,PURCHASE_500GB_YEARLY),
        /**
         * The first three factors multiply as ints to 2^30, and only then does times 100L give
         * 107374182400 as a long. The monthly price and monthly SKU are empty.
         */
        PLAN_100GB(R.string.plan_100GB_name,"",1024 * 1024 * 1024 * 100L,"","$11.99",R.array.plan_100GB_features,0,"",PURCHASE_100GB_YEARLY);

        /**
         * These defaults stay in effect where a constructor does not assign them; the
         * nine-argument constructor leaves onePrice empty.
         */
        private String monthlySKU = "";
        private String yearlySKY = "";
        private String onePrice = "";
        private int resIDPlanName;
        private String planIDOnServer;
        private long planCapacity;
        private String planMonthlyPrice;
        private String planYearlyPrice;
        private int resIDPlanFeatures;
        private int resIDPlanHiddenFeatures;

        /**
         * Used by entries that have no one-off price.
         */
        Plans(int resIDPlanName, String planIDOnServer, long planCapacity, String planMonthlyPrice, String planYearlyPrice, int resIDPlanFeatures, int resIDPlanHiddenFeatures, String monthlySKU, String yearlySKY) {
            this.resIDPlanName = resIDPlanName;
            this.planIDOnServer = planIDOnServer;
            this.planCapacity = planCapacity;
            this.planMonthlyPrice = planMonthlyPrice;
            this.planYearlyPrice = planYearlyPrice;
            this.resIDPlanFeatures = resIDPlanFeatures;
            this.monthlySKU = monthlySKU;
            this.yearlySKY = yearlySKY;
            this.resIDPlanHiddenFeatures = resIDPlanHiddenFeatures;
        }

        /**
         * Same as the constructor above, plus a one-off price; the two entries using it have
         * prices such as "$0.99".
         */
        Plans(int resIDPlanName, String planIDOnServer, long planCapacity, String planMonthlyPrice, String planYearlyPrice, int resIDPlanFeatures, int resIDPlanHiddenFeatures, String monthlySKU, String yearlySKY, String onePrice) {
            this.resIDPlanName = resIDPlanName;
            this.planIDOnServer = planIDOnServer;
            this.planCapacity = planCapacity;
            this.planMonthlyPrice = planMonthlyPrice;
            this.planYearlyPrice = planYearlyPrice;
            this.resIDPlanFeatures = resIDPlanFeatures;
            this.monthlySKU = monthlySKU;
            this.yearlySKY = yearlySKY;
            this.resIDPlanHiddenFeatures = resIDPlanHiddenFeatures;
            this.onePrice = onePrice;
        }

        public int getResIDPlanHiddenFeatures() {
            return resIDPlanHiddenFeatures;
        }

        public void setResIDPlanHiddenFeatures(int resIDPlanHiddenFeatures) {
            this.resIDPlanHiddenFeatures = resIDPlanHiddenFeatures;
        }

        public int getPlanNameResID(){
            return this.resIDPlanName ;
        }
        public String getPlanIDOnServer(){
            return this.planIDOnServer ;
        }
        public long getPlanCapacity(){
            return this.planCapacity ;
        }
        public String getPlanMonthlyPrice(){
            return this.planMonthlyPrice ;
        }
        public String getPlanYearlyPrice(){
            return this.planYearlyPrice ;
        }
        public int getPlanFeaturesArrayID(){
            return this.resIDPlanFeatures ;
        }
        public String getMonthlySKU(){
            return this.monthlySKU ;
        }
        public String getYearlySKU(){return this.yearlySKY ;}

        /**
         * These setters replace the price on the shared constant, so getSkuPrice and every other
         * reader see the new value from then on.
         */
        public void setPlanMonthlyPrice(String planMonthlyPrice) {
            this.planMonthlyPrice = planMonthlyPrice;
        }

        public void setPlanYearlyPrice(String planYearlyPrice) {
            this.planYearlyPrice = planYearlyPrice;
        }

        public String getOnePrice() {
            return onePrice;
        }

        public void setOnePrice(String onePrice) {
            this.onePrice = onePrice;
        }
    }


}
