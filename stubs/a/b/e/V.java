package a.b.e;

import android.transition.Slide;

/** Stand-in for the support library's Slide transition: android.transition.Slide. */
public class V extends Z {

    public V(int slideEdge) {
        super(new Slide(slideEdge));
    }
}
