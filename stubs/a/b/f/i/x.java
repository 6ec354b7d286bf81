package a.b.f.i;

import android.view.View;

/** Stand-in for the support library's ViewCompat transition names: hands on to View. */
public final class x {

    private x() {
    }

    /** setTransitionName */
    public static void a(View view, String name) {
        view.setTransitionName(name);
    }

    /** getTransitionName */
    public static String p(View view) {
        return view.getTransitionName();
    }
}
