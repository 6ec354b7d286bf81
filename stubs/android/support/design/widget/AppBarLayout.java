/*
 * Scroll flags and margins play no part in the range here, unlike the support library's, which
 * counts only leading scrollable children with their margins.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's AppBarLayout, which the framework lacks: a vertical
 * LinearLayout. Nothing here collapses it, so after each layout its listeners hear offset 0, as
 * the real one reports its current offset after layout. The scroll range is the height of every
 * child but the last, which stays pinned.
 */
public class AppBarLayout extends LinearLayout {

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    private final List<OnOffsetChangedListener> listeners = new ArrayList<>();

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
        listeners.add(listener);
    }

    public final int getTotalScrollRange() {
        int range = 0;
        for (int i = 0; i < getChildCount() - 1; i++) {
            range += getChildAt(i).getHeight();
        }
        return range;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getTotalScrollRange() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onOffsetChanged(this, 0);
            }
        }
    }
}
