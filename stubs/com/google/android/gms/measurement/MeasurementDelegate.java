package com.google.android.gms.measurement;

/** Stand-in for the measurement SDK's internal delegate type that MeasurementWrapper wraps: type only. */
public class MeasurementDelegate {
}
