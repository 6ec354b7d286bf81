package a.b.g.b.a;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Stand-in for the support library's drawable look-up (AppCompatResources): hands on to
 * Context.getDrawable, which inflates vector drawables itself. */
public final class a_2 {

    private a_2() {
    }

    /** getDrawable */
    public static Drawable b(Context context, int id) {
        return context.getDrawable(id);
    }
}
