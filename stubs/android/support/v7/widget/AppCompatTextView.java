package android.support.v7.widget;

import android.content.Context;
import android.widget.TextView;

/** Stand-in for the support library's AppCompatTextView: a plain android.widget.TextView. */
public class AppCompatTextView extends TextView {

    /**
     * Only this constructor is declared, while the library's AppCompatTextView also takes an
     * AttributeSet and a style attribute.
     */
    public AppCompatTextView(Context context) {
        super(context);
    }
}
