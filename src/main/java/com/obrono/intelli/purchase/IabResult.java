package com.obrono.intelli.purchase;

/**
 * The result of an in-app billing operation: its response code (0 is success) and message.
 */
public class IabResult {

    private final int mResponse;
    private final String mMessage;

    /** A result known only by its code, as the purchase broadcast carries it. */
    public IabResult(int response) {
        this(response, null);
    }

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message == null || message.trim().isEmpty() ? "Response code " + response : message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
