package com.obrono.subscribtion;

/**
 * Thrown by an in-app billing operation that failed, with its result.
 */
public class IabException extends Exception {

    private final IabResult mResult;

    public IabException(IabResult result) {
        super(result.getMessage());
        mResult = result;
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabResult getResult() {
        return mResult;
    }
}
