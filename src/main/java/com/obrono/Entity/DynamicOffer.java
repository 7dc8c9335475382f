/*
 * Holds one promotional offer for display: title, description, footer note, button label, image,
 * validity period, a plan product id, a countdown-timer flag and an action code. The title,
 * description and footer note are stored in Base64 form and decoded through AppsUtil.sDecodeBase64
 * on every get. Their setters must therefore be given the encoded text.
 */
package com.obrono.Entity;

import com.obrono.Utility.AppsUtil;

import java.io.Serializable;

public class DynamicOffer implements Serializable {

    private String OfferImage;
    private String OfferFooterNote;
    private String OfferDescription;
    private String ButtonText;
    private String OfferTitle;
    private int ValidityPeriod;
    private String PlanProductID;
    /**
     * Stays -1 until setAction is called, so -1 marks an offer with no action assigned.
     */
    private int action  = -1;
    private boolean ShowCountDownTimer;

    public boolean isShowCountDownTimer() {
        return ShowCountDownTimer;
    }

    public void setShowCountDownTimer(boolean showCountDownTimer) {
        this.ShowCountDownTimer = showCountDownTimer;
    }

    public String getOfferImage() {
        return OfferImage;
    }

    public void setOfferImage(String offerImage) {
        OfferImage = offerImage;
    }

    public String getOfferDescription() {
        return AppsUtil.sDecodeBase64(OfferDescription);
    }

    public void setOfferDescription(String offerDescription) {
        OfferDescription = offerDescription;
    }

    public String getOfferFooterNote() {
        return AppsUtil.sDecodeBase64(OfferFooterNote);
    }

    public void setOfferFooterNote(String offerFooterNote) {
        OfferFooterNote = offerFooterNote;
    }

    /**
     * Returned as stored, unlike the title, description and footer note, which are decoded.
     */
    public String getButtonText() {
        return ButtonText;
    }

    public void setButtonText(String buttonText) {
        ButtonText = buttonText;
    }

    public String getOfferTitle() {
        return AppsUtil.sDecodeBase64(OfferTitle);
    }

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

    /**
     * Declares one action, EarnFreeSpaceAction; nothing in this class converts between it and the
     * int action field.
     */
    public enum Actions {
        EarnFreeSpaceAction;
    }
}
