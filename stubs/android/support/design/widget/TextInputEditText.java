package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** Stand-in for the support library's TextInputEditText: a plain android.widget.EditText. */
public class TextInputEditText extends EditText {

    /**
     * Only this constructor is declared, while the library's TextInputEditText also has (Context)
     * and (Context, AttributeSet, int) constructors.
     */
    public TextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
