/*
 * Serializable value object describing a promotional offer. It holds a title, an int duration,
 * notification text, an Integer-keyed map of SpecialOfferItem entries, and two string-to-string
 * URL maps. After the no-argument constructor every field is null or zero. The getters hand back
 * the stored maps themselves, so changes made through a returned map alter the offer.
 */
package com.obrono.Utility;

import java.io.Serializable;
import java.util.HashMap;

public class SpecialOffer implements Serializable {


    private static final long serialVersionUID = 1L;
    private String Title;
    private int Duration;
    private String Notification_Title;
    private String Notification_Msg;
    /**
     * Serializing an offer also writes every SpecialOfferItem held in this map.
     */
    private HashMap<Integer, SpecialOfferItem> Products;
    private HashMap<String, String>  StoreBannerUrls;
    private HashMap<String, String>  StoreProductsUrls;

    public SpecialOffer() {
    }

    public String getTitle() {
        return Title;
    }

    public int getDuration() {
        return Duration;
    }

    public String getNotification_Title() {
        return Notification_Title;
    }

    public String getNotification_Msg() {
        return Notification_Msg;
    }

    public HashMap<Integer, SpecialOfferItem> getProducts() {
        return Products;
    }

    public HashMap<String, String> getStoreProductsUrls() {
        return StoreProductsUrls;
    }

    public HashMap<String, String> getStoreBannerUrls() {
        return StoreBannerUrls;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }

    public void setNotification_Title(String notification_Title) {
        Notification_Title = notification_Title;
    }

    public void setNotification_Msg(String notification_Msg) {
        Notification_Msg = notification_Msg;
    }

    public void setProducts(HashMap<Integer, SpecialOfferItem> products) {
        Products = products;
    }

    public void setStoreProductsUrls(HashMap<String, String> storeProductsUrls) {
        StoreProductsUrls = storeProductsUrls;
    }

    public void setStoreBannerUrls(HashMap<String, String> storeBannerUrls) {
        StoreBannerUrls = storeBannerUrls;
    }

    /**
     * A non-static inner class: each item holds a hidden reference to its enclosing SpecialOffer
     * and must be created as offer.new SpecialOfferItem(...). Serializing an item therefore also
     * serializes that outer offer.
     */
    public class SpecialOfferItem implements Serializable {

        private static final long serialVersionUID = 1L;
        private String mSku;
        private String mSku_Monthly;
        private String offerDescription;

        /**
         * Leaves mSku_Monthly null, so getmSku_Monthly returns null for items made with this
         * constructor.
         */
        public SpecialOfferItem(String msku, String offerdescription) {
            this.mSku = msku;
            this.offerDescription = offerdescription;
        }
        public SpecialOfferItem(String msku,String msku_monthly, String offerdescription) {
            this.mSku = msku;
            this.mSku_Monthly = msku_monthly;
            this.offerDescription = offerdescription;
        }



        public String getmSku() {
            return mSku;
        }

        public String getmSku_Monthly() {
            return mSku_Monthly;
        }

        public String getOfferDescription() {
            return offerDescription;
        }
    }


}
