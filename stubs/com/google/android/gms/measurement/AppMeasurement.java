package com.google.android.gms.measurement;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the measurement SDK's AppMeasurement (not rebuilt): keeps whether measurement is
 * enabled, starting from the bundle's dataCollectionDefaultEnabled (true when absent).
 */
public class AppMeasurement {
    private volatile boolean enabled;

    private AppMeasurement(boolean enabled) {
        this.enabled = enabled;
    }

    /** getInstance with the init parameters. */
    public static AppMeasurement getInstance(Context context, Bundle bundle) {
        return new AppMeasurement(bundle.getBoolean("dataCollectionDefaultEnabled", true));
    }

    public void setMeasurementEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isMeasurementEnabled() {
        return enabled;
    }
}
