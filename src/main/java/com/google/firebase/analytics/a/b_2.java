package com.google.firebase.analytics.a;

import android.content.Context;
import android.os.Bundle;

import b.a.b.a.d_2;
import b.a.b.c_2;

import com.google.android.gms.common.internal.q;
import com.google.android.gms.measurement.AppMeasurement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class b_2 implements a_2 {

    private static volatile a_2 a;

    private final AppMeasurement b;

    final Map<String, Object> c;

    private b_2(AppMeasurement measurement) {
        q.a(measurement);
        this.b = measurement;
        this.c = new ConcurrentHashMap<>();
    }

    public static a_2 a(c_2 firebaseApp, Context context, d_2 subscriber) {
        q.a(firebaseApp);
        q.a(context);
        q.a(subscriber);
        q.a(context.getApplicationContext());
        // Double-checked creation. The volatile field makes the first instance visible to every
        // thread, and the class lock ensures only one instance is ever built.
        if (a == null) {
            synchronized (b_2.class) {
                if (a == null) {
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.g()) {
                        // Runnable::run handles the event on whichever thread publishes it. The
                        // cast of a to b_2 holds because this method only ever stores a b_2 there.
                        subscriber.a(b.a.b.a_2.class, Runnable::run,
                                event -> {
                                    boolean enabled = ((b.a.b.a_2) event.a()).a;
                                    synchronized (b_2.class) {
                                        ((b_2) a).b.a(enabled);
                                    }
                                });
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.f());
                    }
                    // Unless g() returned true, the bundle passed here stays empty.
                    a = new b_2(AppMeasurement.a(context, bundle));
                }
            }
        }
        return a;
    }

}
