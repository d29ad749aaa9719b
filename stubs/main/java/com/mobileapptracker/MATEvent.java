/*
 * Stand-in for the MobileAppTracking (MAT) SDK's event (the SDK is not served): holds what the
 * event was given.
 */
package com.mobileapptracker;

public class MATEvent {

    public final String name;
    public double revenue;
    public String currencyCode;
    public String receiptData;
    public String receiptSignature;

    public MATEvent(String name) {
        this.name = name;
    }

    public MATEvent withRevenue(double revenue) {
        this.revenue = revenue;
        return this;
    }

    public MATEvent withCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    public MATEvent withReceipt(String receiptData, String receiptSignature) {
        this.receiptData = receiptData;
        this.receiptSignature = receiptSignature;
        return this;
    }
}
