package com.my.tracker;

import android.app.Application;
import android.content.Intent;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the tracker SDK's static entry point (not rebuilt): createTracker makes the
 * DefaultTracker, which records each event (name and parameters) in memory, readable back through
 * getTrackedEvents, and logs it through TrackerLog. Billing results are handed on to BillingHelper.
 */
public final class MyTracker {
    private static volatile DefaultTracker tracker;

    private MyTracker() {
    }

    /** One tracked event. */
    public static final class Event {
        public final String name;
        public final Map<String, String> params;

        Event(String name, Map<String, String> params) {
            this.name = name;
            this.params = params == null ? Collections.<String, String>emptyMap() : params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    public static void createTracker(String key, Application application) {
        tracker = new DefaultTracker(key, application);
    }

    public static void initTracker() {
        DefaultTracker current = tracker;
        if (current == null) {
            TrackerLog.error("createTracker must be called before initTracker");
            return;
        }
        current.started = true;
        TrackerLog.info("Tracker initialized with key " + current.key);
    }

    public static void trackEvent(String name) {
        trackEvent(name, null);
    }

    public static void trackEvent(String name, Map<String, String> params) {
        DefaultTracker current = tracker;
        if (current == null) {
            TrackerLog.error("Tracker isn't created, event " + name + " is dropped");
            return;
        }
        current.track(name, params);
    }

    public static void trackLoginEvent(Map<String, String> params) {
        trackEvent("login", params);
    }

    /** The events the current tracker has recorded, oldest first; empty when there is none. */
    public static List<Event> getTrackedEvents() {
        DefaultTracker current = tracker;
        return current == null ? Collections.<Event>emptyList() : Collections.unmodifiableList(current.events);
    }

    /** Hands a billing activity result (INAPP_PURCHASE_DATA / INAPP_DATA_SIGNATURE extras) on to BillingHelper. */
    public static boolean onActivityResult(int resultCode, Intent data) {
        DefaultTracker current = tracker;
        return current != null && current.billingHelper.onActivityResult(resultCode, data);
    }

    /** Hands the billing library's purchases update on to BillingHelper. */
    public static boolean onPurchasesUpdated(int responseCode, List<Object> purchases) {
        DefaultTracker current = tracker;
        return current != null && current.billingHelper.onPurchasesUpdated(responseCode, purchases);
    }
}
