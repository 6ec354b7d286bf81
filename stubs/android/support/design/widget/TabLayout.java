package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's TabLayout, which the framework lacks: a horizontal
 * LinearLayout of TextViews. A tap (or f.g()) selects a tab; listeners hear c(f) for the newly
 * selected tab, b(f) for the one it replaces and a(f) when the selected one is selected again.
 * As in the real one, the first tab added is selected.
 */
public class TabLayout extends LinearLayout {

    /** OnTabSelectedListener: a reselected, b unselected, c selected. */
    public interface b_2 {
        void a(f tab);

        void b(f tab);

        void c(f tab);
    }

    private final List<f> tabs = new ArrayList<>();
    private final List<b_2> listeners = new ArrayList<>();
    private f selected;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** addOnTabSelectedListener */
    public void a(b_2 listener) {
        listeners.add(listener);
    }

    /** newTab */
    public f b() {
        return new f(this);
    }

    /** addTab */
    public void a(f tab) {
        tabs.add(tab);
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        if (tabs.size() == 1) {
            tab.g();
        }
    }

    /** getTabAt */
    public f b(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    /** removeAllTabs */
    public void d() {
        tabs.clear();
        removeAllViews();
        selected = null;
    }

    void select(f tab) {
        if (tab == selected) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).a(tab);
            }
            return;
        }
        final f previous = selected;
        selected = tab;
        if (previous != null) {
            previous.view.setSelected(false);
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).b(previous);
            }
        }
        tab.view.setSelected(true);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).c(tab);
        }
    }

    /** Tab: a TextView in the strip. */
    public static class f implements View.OnClickListener {

        final TabLayout parent;
        final TextView view;

        f(TabLayout parent) {
            this.parent = parent;
            view = new TextView(parent.getContext());
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(this);
        }

        /** setText */
        public f b(CharSequence text) {
            view.setText(text);
            return this;
        }

        /** select */
        public void g() {
            parent.select(this);
        }

        /** getPosition */
        public int c() {
            return parent.tabs.indexOf(this);
        }

        @Override
        public void onClick(View v) {
            g();
        }
    }
}
