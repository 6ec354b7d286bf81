package com.google.firebase;

/** Stand-in for the analytics SDK's data-collection default change event: the new setting. */
public class DataCollectionDefaultChange {
    public final boolean enabled;

    public DataCollectionDefaultChange(boolean enabled) {
        this.enabled = enabled;
    }
}
