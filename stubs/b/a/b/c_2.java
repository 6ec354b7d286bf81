package b.a.b;

/** Stand-in for the app object of the analytics SDK (FirebaseApp): its two flags as given. */
public class c_2 {
    private final boolean defaultApp;
    private final boolean dataCollectionDefaultEnabled;

    public c_2(boolean defaultApp, boolean dataCollectionDefaultEnabled) {
        this.defaultApp = defaultApp;
        this.dataCollectionDefaultEnabled = dataCollectionDefaultEnabled;
    }

    /** isDefaultApp. */
    public boolean g() {
        return defaultApp;
    }

    /** isDataCollectionDefaultEnabled. */
    public boolean f() {
        return dataCollectionDefaultEnabled;
    }
}
