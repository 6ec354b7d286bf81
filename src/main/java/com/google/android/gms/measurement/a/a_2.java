package com.google.android.gms.measurement.a;

import b.a.a.b.d.e.Ff;

public class a_2 {
    private final Ff a;

    /**
     * The delegate is stored as given; no null check happens here.
     */
    public a_2(Ff delegate) {
        this.a = delegate;
    }
}
