package com.google.firebase;

/** Stand-in for the app object of the analytics SDK (FirebaseApp): its two flags as given. */
public class FirebaseApp {
    private final boolean defaultApp;
    private final boolean dataCollectionDefaultEnabled;

    /**
     * This constructor is public here; the SDK hands out FirebaseApp instances only through
     * initializeApp.
     */
    public FirebaseApp(boolean defaultApp, boolean dataCollectionDefaultEnabled) {
        this.defaultApp = defaultApp;
        this.dataCollectionDefaultEnabled = dataCollectionDefaultEnabled;
    }

    public boolean isDefaultApp() {
        return defaultApp;
    }

    public boolean isDataCollectionDefaultEnabled() {
        return dataCollectionDefaultEnabled;
    }
}
