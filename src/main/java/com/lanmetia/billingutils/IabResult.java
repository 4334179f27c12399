package com.lanmetia.billingutils;

/**
 * The outcome of a billing call: the store's response code and a readable message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() { return mMessage; }
}
