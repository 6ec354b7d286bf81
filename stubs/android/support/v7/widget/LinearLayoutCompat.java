package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Stand-in for the support library's LinearLayoutCompat: a plain android.widget.LinearLayout. */
public class LinearLayoutCompat extends LinearLayout {

    public LinearLayoutCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** LinearLayoutCompat.LayoutParams: LinearLayout.LayoutParams. */
    public static class a_2 extends LinearLayout.LayoutParams {

        public a_2(int width, int height) {
            super(width, height);
        }
    }
}
