/*
 * Builds one process-wide analytics connector, backed by an AppMeasurement created from the
 * application context. getInstance is the only way in: it null-checks its arguments, then creates
 * the instance under the class lock. For the default app it also subscribes to data-collection
 * default changes, so later toggles switch measurement on or off, and it seeds the measurement
 * bundle with the current default. The entries map starts empty and is a ConcurrentHashMap.
 */
package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.AppMeasurement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsConnectorImpl implements AnalyticsConnector {

    private static volatile AnalyticsConnector instance;

    private final AppMeasurement appMeasurement;

    final Map<String, Object> entries;

    /**
     * Private, so getInstance controls creation; a null AppMeasurement is rejected before it is
     * stored.
     */
    private AnalyticsConnectorImpl(AppMeasurement measurement) {
        Preconditions.checkNotNull(measurement);
        this.appMeasurement = measurement;
        this.entries = new ConcurrentHashMap<>();
    }

    public static AnalyticsConnector getInstance(FirebaseApp firebaseApp, Context context, Subscriber subscriber) {
        Preconditions.checkNotNull(firebaseApp);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());
        // Double-checked creation. The volatile field makes the first instance visible to every
        // thread, and the class lock ensures only one instance is ever built.
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.isDefaultApp()) {
                        // Runnable::run handles the event on whichever thread publishes it. The
                        // cast of instance to AnalyticsConnectorImpl holds because this method only ever
                        // stores an AnalyticsConnectorImpl there.
                        subscriber.subscribe(DataCollectionDefaultChange.class, Runnable::run,
                                event -> {
                                    // The payload is read outside the lock, so only the
                                    // setMeasurementEnabled call is serialized with creation.
                                    boolean enabled = ((DataCollectionDefaultChange) event.getPayload()).enabled;
                                    synchronized (AnalyticsConnectorImpl.class) {
                                        ((AnalyticsConnectorImpl) instance).appMeasurement.setMeasurementEnabled(enabled);
                                    }
                                });
                        // Hands AppMeasurement the default in effect at creation; later changes
                        // arrive through the subscription above.
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
                    }
                    // Unless isDefaultApp() returned true, the bundle passed here stays empty.
                    instance = new AnalyticsConnectorImpl(AppMeasurement.getInstance(context, bundle));
                }
            }
        }
        // Returns the same object on every call, even if a later call passes a different app,
        // context or subscriber; those arguments are then only null-checked.
        return instance;
    }

}
