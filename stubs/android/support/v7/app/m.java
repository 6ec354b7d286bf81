package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.p;

/** Stand-in for the support library's activity base (AppCompatActivity): a framework Activity
 * whose f() hands out its framework fragment manager. */
public class m extends Activity {

    /** getSupportFragmentManager */
    public p f() {
        return new p(getFragmentManager());
    }
}
