/*
 * Maps numeric error codes to the string resource ids shown as an error title and message. Each
 * constant fixes its number, title and message when it is declared. getError turns an incoming
 * number back into a constant and falls back to GENERAL_ERROR for any number not listed. Constants
 * given only a number display the general error title and description.
 */
package com.obrono.Entity;

import com.obrono.gcloudbackup.R;

public enum ErrorCode {

    NETWORK_ERROR(100, R.string.error_NetworkErorrTitle, R.string.error_NetworkErorrDescription),
    GENERAL_ERROR(101),
    SOAP_ERROR(102),


    SSL_ERROR(1000),
    MISSING_PARAMETER_ERROR(1001),
    INVALID_EMAIL_ERROR(1002,R.string.error_InvalidEmailTitle, R.string.error_InvalidEmailDescription),
    INVALID_PHONE_NUMBER_ERROR(1025,R.string.error_InvalidPhoneTitle, R.string.error_InvalidPhoneDescription),
    INVALID_PASSWORD_ERROR(1003,R.string.error_InvalidPasswordTitle, R.string.error_InvalidPasswordDescription),
    USED_EMAIL_ERROR(1004,R.string.error_UsedEmailTitle, R.string.error_UsedEmailDescription),
    PLAN_ERROR(1005, R.string.error_PlanErrorTitle, R.string.error_PlanErrorDescription),
    LICENCE_ERROR(1006, R.string.error_LicenceErorrTitle, R.string.error_LicenceErorrDescription),
    INSERT_USER_ERROR(1007, R.string.error_InsertUserErrorTitle, R.string.error_InsertUserErrorDescription),
    NOT_LATEST_DEVICE_ERROR(1008),



    //other exception errors
    SOAP_FAULT_ERROR(1009),
    TIME_OUT_ERROR(1010),
    XMLPULL_PARSER_ERROR(1011),

    AUTHENTICATION_ERROR(1012, R.string.error_AuthnticationFiledTitle, R.string.error_AuthnticationFiled),
    INTERNAL_ERROR(1013, R.string.error_GeneralErorrTitle, R.string.error_GeneralErorrDescription),
    CONNECTION_ERROR(1014,R.string.error_GeneralErorrTitle, R.string.error_GeneralErorrDescription),
    QUOTA_EXCEEDED_ERROR(1015,R.string.error_GeneralErorrTitle, R.string.error_GeneralErorrTitle),
    SERVICE_ERROR(1016,R.string.error_GeneralErorrTitle, R.string.error_GeneralErorrDescription),
    ACCOUNT_PROBLEM_ERROR(1017,R.string.error_GeneralErorrTitle, R.string.error_GeneralErorrTitle),
    IO_ERROR(1018, R.string.error_GeneralErorrTitle, R.string.error_GeneralErorrDescription),

    //update error
    FORCE_UPDATE(1020, R.string.Notification_ForceUpdate_Title, R.string.Notification_ForceUpdate_msg),
    // in app billing error
    DIALOG_BILLING_NOT_SUPPORTED_ID(-1002, R.string.subscriptions_not_supported_title, R.string.subscriptions_not_supported_message),
    DIALOG_CANNOT_CONNECT_TO_MARKET(-1001, R.string.cannot_connect_title, R.string.cannot_connect_message),
    EXCEEDED_TRIALS(1029,R.string.error_InvalidPhoneTitle, R.string.error_Login_blocked_description),

    //Referral Code Error
    REFERRAL_CODE_ERROR(1019,R.string.InvalidReferralGiftCodeTitle,R.string.InvalidReferralGiftCodeMessage),
    // Gift Claim errors
    GIFT_HAS_CLAIMED(1050,R.string.GiftClaimedOrFailedTitle,R.string.GiftClaimedMsg),
    FAILED_TO_CLAIM_GIFT(1051,R.string.GiftClaimedOrFailedTitle,R.string.GiftClaimedOrFailedTitle),
    INVALID_GIFT_TOKEN(1052,R.string.GiftClaimedOrFailedTitle,R.string.GiftFailedMsg),
    //BonusSpace Offer Errors
    BONUSGIFTREACHEDMAX(1061, R.string.BonusGiftReachedMaxTitle, R.string.BonusGiftReachedMaxMsg),

    //Total Paid devices exceeeded
    DevicesLimitExceeded(1059,R.string.device_limit_exceeded_notification_title, R.string.device_limit_exceeded_notification_msg);



    /**
     * Numeric code matched by getError. Every constant here has a distinct number, so a lookup can
     * resolve to only one constant.
     */
    private int number;
    /**
     * String resource id for the message, or 0 when the two-argument constructor is used.
     */
    private int message;
    private int title;

    /**
     * Number-only constants reuse the general error title and description, so they still display
     * text.
     */
    ErrorCode(int number) {
        this(number,R.string.error_GeneralErorrTitle,R.string.error_GeneralErorrDescription);
    }

    /**
     * No constant here uses this form; it leaves the message id as 0.
     */
    ErrorCode(int number, int title) {
        this(number,title,0);
    }

    ErrorCode(int number, int title, int message) {
        this.number = number;
        this.title = title;
        this.message = message;
    }


    public int getNumber() {
        return number;
    }

    public int getMessage() {
        return message;
    }

    public int getTitle() {
        return title;
    }

    /**
     * Scans values() in declaration order and returns the first match. getError(1025) gives
     * INVALID_PHONE_NUMBER_ERROR, while an unknown number such as 9999 gives GENERAL_ERROR, so
     * callers never receive null.
     */
    public static ErrorCode getError(int errorNumber) {
        for (ErrorCode errorCode : ErrorCode.values()) {
            if (errorCode.getNumber() == errorNumber) {
                return errorCode;
            }
        }
        return GENERAL_ERROR;
    }
}
