/*
 * Converts status strings to numeric ids, and filter ids to localized titles read through
 * App.instance.
 */
package com.my.target.publisher.status;

import com.my.target.publisher.App;
import com.my.target.publisher.R;

public final class StatusFilter {
    /**
     * Gives 1 for "active", 0 for "deleted" and -1 for any other string; a null argument throws,
     * because a String switch hashes its value.
     */
    public static long toStatusId(String _status) {
        switch (_status) {
            case "active":
                return 1;
            case "deleted":
                return 0;
            default:
                return -1;
        }
    }

    /**
     * Ids outside 0 to 2 return null.
     */
    public static String getStatusTitle(int _title) {
        switch (_title) {
            case 0:
                return App.instance.getString(R.string.status_filter_disabled);
            case 1:
                return App.instance.getString(R.string.status_filter_active);
            case 2:
                return App.instance.getString(R.string.status_filter_all);
            default:
                return null;
        }
    }
}
