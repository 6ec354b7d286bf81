package com.android.billingclient.api;

/**
 * Stand-in for the billing library's Purchase: the purchase JSON and its signature, the two
 * members BillingHelper reads by reflection.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;

    /**
     * The JSON is stored unparsed, whereas the library constructor parses it and throws
     * JSONException on bad input.
     */
    public Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
