package a.b.f.a;

import android.content.Context;
import android.content.res.ColorStateList;

/** Stand-in for the support library's ContextCompat colour look-ups: hands on to Context. */
public final class a_2 {

    private a_2() {
    }

    /** getColor */
    public static int a(Context context, int id) {
        return context.getColor(id);
    }

    /** getColorStateList */
    public static ColorStateList b(Context context, int id) {
        return context.getColorStateList(id);
    }
}
