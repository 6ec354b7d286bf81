package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Stand-in for the support library's DividerItemDecoration: the drawable the RecyclerView
 * stand-in's LinearLayout draws between rows (LinearLayout.setDividerDrawable). */
public class ba {

    Drawable divider;

    public ba(Context context, int orientation) {
    }

    /** setDrawable */
    public void a(Drawable drawable) {
        divider = drawable;
    }
}
