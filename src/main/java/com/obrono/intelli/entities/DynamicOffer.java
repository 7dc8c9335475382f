/*
 * Serializable holder for an offer's display text, plan, validity, action and expiry. The setters
 * store values exactly as given. The getters for description, footer note and title pass the
 * stored value through AppUtil.sDecodeBase64 on every call, while every other getter returns its
 * field unchanged.
 */
package com.obrono.intelli.entities;

import com.obrono.intelli.utility.AppUtil;

import java.io.Serializable;

public class DynamicOffer implements Serializable {
    private String PlanProductID;
    private String OfferImage;
    private String OfferDescription;
    private String OfferFooterNote;
    private String ButtonText;
    private String OfferTitle;
    private int ValidityPeriod;
    private boolean ShowCountDownTimer;
    /**
     * Kept as a plain int code with no range check.
     */
    private int action;
    private String actionUrl;
    /**
     * A boxed Long, so unlike the int and boolean fields it is null until set, and getExpiryDate
     * returns that null as is.
     */
    private Long expiryDate;

    public boolean isShowCountDownTimer() {
        return ShowCountDownTimer;
    }

    public void setShowCountDownTimer(boolean showCountDownTimer) {
        ShowCountDownTimer = showCountDownTimer;
    }

    public String getOfferImage() {
        return OfferImage;
    }

    public void setOfferImage(String offerImage) {
        OfferImage = offerImage;
    }

    public String getOfferDescription() {

        // Decoded on each call, so reading the value back after setOfferDescription gives the
        // decoded text, not the string that was passed in.
        return AppUtil.sDecodeBase64(OfferDescription);
    }

    public void setOfferDescription(String offerDescription) {
        OfferDescription = offerDescription;
    }

    public String getOfferFooterNote() {
        return AppUtil.sDecodeBase64(OfferFooterNote);
    }

    public void setOfferFooterNote(String offerFooterNote) {
        OfferFooterNote = offerFooterNote;
    }

    public String getButtonText() {
        return ButtonText;
    }

    public void setButtonText(String buttonText) {
        ButtonText = buttonText;
    }

    public String getOfferTitle() {
        return AppUtil.sDecodeBase64(OfferTitle);
    }

    /**
     * Stored as given. getOfferTitle decodes it, just as the description and footer note getters
     * do.
     */
    public void setOfferTitle(String offerTitle) {
        OfferTitle = offerTitle;
    }

    public int getValidityPeriod() {
        return ValidityPeriod;
    }

    public void setValidityPeriod(int validityPeriod) {
        ValidityPeriod = validityPeriod;
    }

    public String getPlanProductID() {
        return PlanProductID;
    }

    public void setPlanProductID(String planProductID) {
        PlanProductID = planProductID;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public Long getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Long expiryDate) {
        this.expiryDate = expiryDate;
    }
}
