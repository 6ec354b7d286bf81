/*
 * Unlike the support library's, this strip never scrolls and shows no indicator or icons: each tab
 * is a TextView with an equal share of the width.
 */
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
 * LinearLayout of TextViews. A tap (or Tab.select()) selects a tab; listeners hear onTabSelected
 * for the newly selected tab, onTabUnselected for the one it replaces and onTabReselected when
 * the selected one is selected again.
 * As in the real one, the first tab added is selected.
 */
public class TabLayout extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabReselected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabSelected(Tab tab);
    }

    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private Tab selected;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    public Tab newTab() {
        return new Tab(this);
    }

    /**
     * Accepts a tab from any TabLayout, whereas the support library's throws
     * IllegalArgumentException for a tab another layout created.
     */
    public void addTab(Tab tab) {
        tabs.add(tab);
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        if (tabs.size() == 1) {
            tab.select();
        }
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public void removeAllTabs() {
        tabs.clear();
        removeAllViews();
        selected = null;
    }

    void select(Tab tab) {
        if (tab == selected) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onTabReselected(tab);
            }
            return;
        }
        final Tab previous = selected;
        selected = tab;
        if (previous != null) {
            previous.view.setSelected(false);
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onTabUnselected(previous);
            }
        }
        tab.view.setSelected(true);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onTabSelected(tab);
        }
    }

    /** Tab: a TextView in the strip. */
    public static class Tab implements View.OnClickListener {

        final TabLayout parent;
        final TextView view;

        Tab(TabLayout parent) {
            this.parent = parent;
            view = new TextView(parent.getContext());
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(this);
        }

        public Tab setText(CharSequence text) {
            view.setText(text);
            return this;
        }

        public void select() {
            parent.select(this);
        }

        public int getPosition() {
            return parent.tabs.indexOf(this);
        }

        @Override
        public void onClick(View v) {
            select();
        }
    }
}
