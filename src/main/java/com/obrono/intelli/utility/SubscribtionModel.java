package com.obrono.intelli.utility;

import com.obrono.intelli.purchase.IabHelper;

import java.io.Serializable;

/**
 * A store plan as the store lists it: its title, features, capacity, icon, store SKUs and the
 * prices to show (monthly and yearly, or one price).
 */
public class SubscribtionModel implements Serializable {

    private String subscribtionTitle;
    private String detailsOfSubscibtion;
    private long planSubscribtionCapacity;
    private boolean onePrice;
    private String mounthlyPrice;
    private String yearlyPrice;
    private String subscribtionCostOnePrice;
    private String monthlySKU = "";
    private String yearlySKY = "";
    private int iconResId;
    private IabHelper.itemType mPurchaseType = IabHelper.itemType.Subscription;

    public String getSubscribtionTitle() { return subscribtionTitle; }
    public void setSubscribtionTitle(String title) { subscribtionTitle = title; }
    public String getDetailsOfSubscibtion() { return detailsOfSubscibtion; }
    public void setDetailsOfSubscibtion(String details) { detailsOfSubscibtion = details; }
    public long getPlanSubscribtionCapacity() { return planSubscribtionCapacity; }
    public void setPlanSubscribtionCapacity(long capacity) { planSubscribtionCapacity = capacity; }
    public boolean getOnePrice() { return onePrice; }
    public void setOnePrice(boolean onePrice) { this.onePrice = onePrice; }
    public String getMounthlyPrice() { return mounthlyPrice; }
    public void setMounthlyPrice(String price) { mounthlyPrice = price; }
    public String getYearlyPrice() { return yearlyPrice; }
    public void setYearlyPrice(String price) { yearlyPrice = price; }
    public String getSubscribtionCostOnePrice() { return subscribtionCostOnePrice; }
    public void setSubscribtionCostOnePrice(String price) { subscribtionCostOnePrice = price; }
    public String getMonthlySKU() { return monthlySKU; }
    public void setMonthlySKU(String sku) { monthlySKU = sku; }
    public String getYearlySKY() { return yearlySKY; }
    public void setYearlySKY(String sku) { yearlySKY = sku; }
    public int getIconResId() { return iconResId; }
    public void setIconResId(int resId) { iconResId = resId; }
    public IabHelper.itemType getmPurchaseType() { return mPurchaseType; }
    public void setmPurchaseType(IabHelper.itemType type) { mPurchaseType = type; }
}
