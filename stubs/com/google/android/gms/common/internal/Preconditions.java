package com.google.android.gms.common.internal;

/** Stand-in for the services library's Preconditions: checkNotNull. */
public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
