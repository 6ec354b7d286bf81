package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Stand-in for the support library's LinearLayoutCompat: a plain android.widget.LinearLayout. */
public class LinearLayoutCompat extends LinearLayout {

    /**
     * Only this constructor is declared; the library's LinearLayoutCompat extends ViewGroup
     * directly and also has (Context) and style constructors.
     */
    public LinearLayoutCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** LinearLayout.LayoutParams. */
    public static class LayoutParams extends LinearLayout.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
