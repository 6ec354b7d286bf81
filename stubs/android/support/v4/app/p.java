package android.support.v4.app;

import android.app.FragmentManager;

/** Stand-in for the support library's fragment manager: hands on to android.app.FragmentManager. */
public class p {

    public final FragmentManager manager;

    public p(FragmentManager manager) {
        this.manager = manager;
    }

    /** beginTransaction */
    public C a() {
        return new C(manager.beginTransaction());
    }

    /** findFragmentById */
    public j a(int id) {
        return (j) manager.findFragmentById(id);
    }

    /** popBackStack */
    public void d() {
        manager.popBackStack();
    }
}
