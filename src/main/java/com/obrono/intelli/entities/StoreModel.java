/*
 * Defines the store's subscription plans and a model that groups plans under a header title.
 * generateStoreList builds three SubscribtionModel entries from string and array resources plus
 * fixed prices, SKUs, capacities and icons, and returns them in order.
 * G9Application.getItemsDetails reads each entry's monthly and yearly SKU from that list.
 * parseFeaturesArray turns a resource string array into the multi-line feature text stored on each
 * plan.
 */
package com.obrono.intelli.entities;

import android.content.Context;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.purchase.IabHelper;
import com.obrono.intelli.utility.SubscribtionModel;

import java.util.ArrayList;

public class StoreModel {

    private String headerTitle;

    private boolean isFreeSpaceSubscribtion;

    /**
     * The setter keeps the reference it is given, so later changes to that list show through this
     * model.
     */
    private ArrayList<SubscribtionModel> subscribtionsArrayList;

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public boolean isFreeSpaceSubscribtion() {
        return isFreeSpaceSubscribtion;
    }

    public void setFreeSpaceSubscribtion(boolean freeSpaceSubscribtion) {
        this.isFreeSpaceSubscribtion = freeSpaceSubscribtion;
    }

    public ArrayList<SubscribtionModel> getSubscribtionsArrayList() {
        return subscribtionsArrayList;
    }

    public void setSubscribtionsArrayList(ArrayList<SubscribtionModel> subscribtionsArrayList) {
        this.subscribtionsArrayList = subscribtionsArrayList;
    }

    /**
     * The context only supplies plan titles and feature arrays from resources; prices, SKUs,
     * capacities and icons are fixed in this method.
     */
    public static ArrayList<SubscribtionModel> generateStoreList(Context mContext) {
        ArrayList<StoreModel> storeModelsArrayList = new ArrayList<>();

        StoreModel storeModel = new StoreModel();
        SubscribtionModel subscribtionModel;
        ArrayList<SubscribtionModel> subscibtionList = new ArrayList<>();

        //**** Unlimited Model

        subscribtionModel = new SubscribtionModel();
        subscribtionModel.setSubscribtionTitle(mContext.getString(R.string.plan_unlimited_name));
        // 1024 * 1024 * 1024 = 1,073,741,824, which still fits in an int without a long suffix.
        subscribtionModel.setPlanSubscribtionCapacity(1024 * 1024 * 1024); //1GB
        subscribtionModel.setOnePrice(false);
        subscribtionModel.setMounthlyPrice("$5.99");
        subscribtionModel.setYearlyPrice("$59.99");
        subscribtionModel.setDetailsOfSubscibtion(parseFeaturesArray(mContext.getResources().getStringArray(R.array.plan_unlimited_features)));
        subscribtionModel.setMonthlySKU("com.obrono.gcloudbackup.unlimited.monthly.x10");
        subscribtionModel.setYearlySKY("com.obrono.gcloudbackup.unlimited.yearly.x10");
        subscribtionModel.setIconResId(R.drawable.ic_unlimited_plan_icon);
        subscribtionModel.setmPurchaseType(IabHelper.itemType.Subscription);
        // Entries are appended in build order, so callers see this plan first and the other two
        // after it.
        subscibtionList.add(subscribtionModel);

        //**** 1TB Model

        subscribtionModel = new SubscribtionModel();
        subscribtionModel.setSubscribtionTitle(mContext.getString(R.string.plan_1TB_name));
        // The L suffix makes the product long: 100L * 1024^3 = 107,374,182,400, while the same
        // product in int arithmetic would overflow past 2,147,483,647.
        subscribtionModel.setPlanSubscribtionCapacity(100L * 1024 * 1024 * 1024); //100GB
        subscribtionModel.setOnePrice(false);
        subscribtionModel.setMounthlyPrice("$3.99");
        subscribtionModel.setYearlyPrice("$39.99");
        subscribtionModel.setDetailsOfSubscibtion(parseFeaturesArray(mContext.getResources().getStringArray(R.array.plan_100GB_features)));
        subscribtionModel.setMonthlySKU("");
        subscribtionModel.setMonthlySKU("com.obrono.gcloudbackup.1024gb.monthly.x10");
        subscribtionModel.setYearlySKY("com.obrono.gcloudbackup.1024gb.yearly.x10");
        subscribtionModel.setIconResId(R.drawable.ic_100_gb_plan_icon);
        subscribtionModel.setmPurchaseType(IabHelper.itemType.Subscription);
        subscibtionList.add(subscribtionModel);

        //****  100GB Model

        subscribtionModel = new SubscribtionModel();
        subscribtionModel.setSubscribtionTitle(mContext.getString(R.string.plan_100GB_name));
        subscribtionModel.setPlanSubscribtionCapacity(100L * 1024 * 1024 * 1024); //100GB
        subscribtionModel.setOnePrice(false);
        subscribtionModel.setMounthlyPrice("$1.99");
        subscribtionModel.setYearlyPrice("$19.99");
        subscribtionModel.setDetailsOfSubscibtion(parseFeaturesArray(mContext.getResources().getStringArray(R.array.plan_100GB_features)));
        subscribtionModel.setMonthlySKU("");
        subscribtionModel.setMonthlySKU("com.obrono.gcloudbackup.100gb.monthly.x10");
        subscribtionModel.setYearlySKY("com.obrono.gcloudbackup.100gb.yearly.x10");
        subscribtionModel.setIconResId(R.drawable.ic_100_gb_plan_icon);
        subscribtionModel.setmPurchaseType(IabHelper.itemType.Subscription);
        subscibtionList.add(subscribtionModel);

        //**** Store Model
        storeModel.setSubscribtionsArrayList(subscibtionList);
        storeModelsArrayList.add(storeModel);

        return subscibtionList;
    }

    /**
     * Each feature gets a " -" prefix, with a newline between entries but none after the last;
     * e.g. {"A","B"} gives " -A\n -B", and an empty array gives an empty string.
     */
    private static String parseFeaturesArray(String[] arr) {

        StringBuilder features = new StringBuilder();

        for (int i = 0; i < arr.length; i++) {

            features.append(" -").append(arr[i]);
            if (i != arr.length - 1)
                features.append("\n");
        }
        return features.toString();
    }
}
