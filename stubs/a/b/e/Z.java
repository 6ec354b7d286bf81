package a.b.e;

import android.transition.Transition;

/** Stand-in for the support library's transition base: wraps an android.transition.Transition,
 * which the fragment base (android.support.v4.app.j) hands to the framework fragment. */
public class Z {

    public final Transition t;

    Z(Transition t) {
        this.t = t;
    }

    /** excludeTarget(id, exclude) */
    public Z a(int targetId, boolean exclude) {
        t.excludeTarget(targetId, exclude);
        return this;
    }

    /** setDuration */
    public Z a(long duration) {
        t.setDuration(duration);
        return this;
    }

    /** TransitionListener: a start, b cancel, c pause, d end. */
    public interface d_2 {
        void a(Z transition);

        void b(Z transition);

        void c(Z transition);

        void d(Z transition);
    }
}
