package com.my.tracker;

import android.app.Application;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stand-in for the tracker SDK's tracker (not rebuilt): keeps the events it is given in memory
 * instead of sending them, and owns the BillingHelper that reports purchases to it.
 */
public final class DefaultTracker {
    final String key;
    final BillingHelper billingHelper;
    final List<MyTracker.Event> events = new CopyOnWriteArrayList<>();
    volatile boolean started;

    DefaultTracker(String key, Application application) {
        this.key = key;
        this.billingHelper = new BillingHelper(application, this);
    }

    void track(String name, Map<String, String> params) {
        if (!started) {
            TrackerLog.error("Tracker isn't initialized, event " + name + " is dropped");
            return;
        }
        MyTracker.Event event = new MyTracker.Event(name, params);
        events.add(event);
        TrackerLog.info("Tracked event: " + event);
    }

    /** Records a purchase event carrying the sku details, the purchase data and its signature. */
    public void trackPurchase(JSONObject skuDetails, JSONObject purchaseData, String signature, Map<String, String> params) {
        Map<String, String> data = params == null ? new HashMap<>() : new HashMap<>(params);
        data.put("sku_details", skuDetails.toString());
        data.put("purchase_data", purchaseData.toString());
        data.put("signature", signature);
        track("purchase", data);
    }
}
