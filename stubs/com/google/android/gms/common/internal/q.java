package com.google.android.gms.common.internal;

/** Stand-in for the services library's Preconditions: checkNotNull. */
public final class q {
    private q() {
    }

    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
