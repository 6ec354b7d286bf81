/*
 * Wraps a MeasurementDelegate given at construction and keeps that same reference for the object's
 * whole life.
 */
package com.google.android.gms.measurement;

public class MeasurementWrapper {
    private final MeasurementDelegate delegate;

    /**
     * The delegate is stored as given; no null check happens here.
     */
    public MeasurementWrapper(MeasurementDelegate delegate) {
        this.delegate = delegate;
    }
}
