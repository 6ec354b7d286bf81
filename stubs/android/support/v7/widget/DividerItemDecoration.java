package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Stand-in for the support library's DividerItemDecoration: the drawable the RecyclerView
 * stand-in's LinearLayout draws between rows (LinearLayout.setDividerDrawable). */
public class DividerItemDecoration {

    Drawable divider;

    /**
     * Both arguments are ignored and no default divider is read, unlike the library, which takes
     * the theme's listDivider drawable.
     */
    public DividerItemDecoration(Context context, int orientation) {
    }

    public void setDrawable(Drawable drawable) {
        divider = drawable;
    }
}
