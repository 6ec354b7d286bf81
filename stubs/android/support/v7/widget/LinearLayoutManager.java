package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

/** Stand-in for the support library's LinearLayoutManager. The RecyclerView stand-in always lays
 * its rows out one under another, so this only carries the name and the orientation constant. */
public class LinearLayoutManager {

    public static final int VERTICAL = LinearLayout.VERTICAL;

    /**
     * Neither context nor orientation is kept, unlike the library manager, which itself lays out
     * and recycles the rows.
     */
    public LinearLayoutManager(Context context) {
    }
}
