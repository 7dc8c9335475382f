/*
 * Holds one store purchase as PurchaseManager saves it: order, product, purchase time, account
 * email, token, developer payload, store origin and item type, plus a State. It is Serializable,
 * and its state is the only value that can change after construction.
 */
package com.obrono.intelli.purchase;

import java.io.Serializable;

@SuppressWarnings("serial")
public class PurchasedItem implements Serializable {
    @SuppressWarnings("FieldCanBeLocal")
    private String OrderID;
    @SuppressWarnings("FieldCanBeLocal")
    private String ProductID;
    @SuppressWarnings("FieldCanBeLocal")
    private long PurchaseDateTime;
    @SuppressWarnings("FieldCanBeLocal")
    private State state;
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private String AccountEmail;
    private String PurchaseToken;
    @SuppressWarnings("FieldCanBeLocal")
    private boolean Encrypted = false;
    @SuppressWarnings("FieldCanBeLocal")
    private final IabHelper.itemType itemType;
    private boolean isAmazon = false;
    private String devPayload = "";

    /**
     * Changing this value makes Java serialization reject instances written with the old one.
     */
    private static final long serialVersionUID = 1;

    /**
     * Every instance built here reports Encrypted as true, overriding the field's false default.
     */
    public PurchasedItem(IabHelper.itemType itemType, String orderID, String productID, long purchaseDateTime, State state, String AccountEmail, String PurchaseToken, String devPayload, boolean isAmazon) {
        this.itemType = itemType;
        OrderID = orderID;
        ProductID = productID;
        PurchaseDateTime = purchaseDateTime;
        this.state = state;
        this.AccountEmail = AccountEmail;
        this.PurchaseToken = PurchaseToken;
        this.Encrypted = true;
        this.isAmazon = isAmazon;
        this.devPayload = devPayload;
    }

    public String sGetOrderID() {
        return OrderID;
    }

    public String sGetProductID() {
        return ProductID;
    }

    public long lGetPurchaseTime() {
        return PurchaseDateTime;
    }

    public State GetPurchaseState() {
        return state;
    }

    @SuppressWarnings("unused")
    public String sGetAccountEmail() {
        return AccountEmail;
    }

    public String sGetPurchaseToken() {
        return PurchaseToken;
    }

    public boolean GetEncrypted() {
        return Encrypted;
    }

    public boolean GetIsAmazon() {
        return isAmazon;
    }

    public IabHelper.itemType getItemType() {
        return itemType;
    }

    public void SetPurchaseState(State state) {
        this.state = state;
    }

    public String getDevPayload() {
        return devPayload;
    }

    /**
     * PurchaseManager stores Pending before sending, then sets Purchased on server success or
     * DuplicatePurchase on server error 2054.
     */
    public enum State {
        Purchased,
        Pending,
        DuplicatePurchase,
    }
}
