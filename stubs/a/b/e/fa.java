package a.b.e;

import android.transition.Transition;
import android.transition.TransitionSet;

/** Stand-in for the support library's TransitionSet: android.transition.TransitionSet, with the
 * listener's calls handed on to a Z.d_2. */
public class fa extends Z {

    public fa() {
        super(new TransitionSet());
    }

    /** addTransition */
    public fa a(Z transition) {
        ((TransitionSet) t).addTransition(transition.t);
        return this;
    }

    /** addListener */
    public fa a(final d_2 listener) {
        t.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                listener.a(fa.this);
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                listener.d(fa.this);
            }

            @Override
            public void onTransitionCancel(Transition transition) {
                listener.b(fa.this);
            }

            @Override
            public void onTransitionPause(Transition transition) {
                listener.c(fa.this);
            }

            @Override
            public void onTransitionResume(Transition transition) {
            }
        });
        return this;
    }

    /** setDuration */
    public fa a_6(long duration) {
        t.setDuration(duration);
        return this;
    }
}
