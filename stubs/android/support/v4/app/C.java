package android.support.v4.app;

import android.app.FragmentTransaction;
import android.view.View;

/** Stand-in for the support library's fragment transaction: hands on to
 * android.app.FragmentTransaction. */
public class C {

    private final FragmentTransaction transaction;

    C(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** add(containerId, fragment, tag) */
    public C a(int containerId, j fragment, String tag) {
        transaction.add(containerId, fragment, tag);
        return this;
    }

    /** add(containerId, fragment) */
    public C a(int containerId, j fragment) {
        transaction.add(containerId, fragment);
        return this;
    }

    /** hide */
    public C a(j fragment) {
        transaction.hide(fragment);
        return this;
    }

    /** addSharedElement */
    public C a(View view, String name) {
        transaction.addSharedElement(view, name);
        return this;
    }

    /** addToBackStack */
    public C a(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    /** setReorderingAllowed */
    public C a(boolean allowed) {
        transaction.setReorderingAllowed(allowed);
        return this;
    }

    /** commit */
    public int a() {
        return transaction.commit();
    }
}
