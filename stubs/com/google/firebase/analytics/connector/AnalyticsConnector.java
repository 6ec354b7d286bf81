package com.google.firebase.analytics.connector;

/** Stand-in for the AnalyticsConnector interface that AnalyticsConnectorImpl implements: no members are called. */
public interface AnalyticsConnector {
}
