package com.google.firebase.analytics.a;

/** Stand-in for the analytics connector interface that b_2 implements: no members are called. */
public interface a_2 {
}
