package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Stand-in for the support library's AppCompatImageView: a plain android.widget.ImageView. */
public class AppCompatImageView extends ImageView {

    /**
     * Only this constructor is declared, while the library's AppCompatImageView also has (Context)
     * and (Context, AttributeSet, int) constructors.
     */
    public AppCompatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
