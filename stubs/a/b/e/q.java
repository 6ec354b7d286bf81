package a.b.e;

import android.transition.Fade;

/** Stand-in for the support library's Fade transition: android.transition.Fade. */
public class q extends Z {

    public q() {
        super(new Fade());
    }
}
