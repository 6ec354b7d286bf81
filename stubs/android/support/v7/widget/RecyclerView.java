package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's RecyclerView, which the framework lacks: a ScrollView
 * holding a LinearLayout of the rows. On setAdapter and on the adapter's notifyDataSetChanged() the rows are filled
 * in from the adapter: holders it has made are bound again, missing ones are made, extra removed.
 */
public class RecyclerView extends ScrollView {

    private final LinearLayout rows;
    private final List<ViewHolder> holders = new ArrayList<>();
    private Adapter adapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The rows are laid out one under another, as a vertical LinearLayoutManager does. */
    public void setLayoutManager(LinearLayoutManager layout) {
    }

    public void addItemDecoration(DividerItemDecoration decoration) {
        // Each call replaces the single divider, whereas the library keeps a list and applies
        // every added decoration.
        rows.setDividerDrawable(decoration.divider);
        rows.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    /** A hint for the real list's layout; every row here is laid out anyway. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /**
     * A null adapter throws here, while the library's RecyclerView accepts null to clear the list.
     */
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.view = null;
        }
        holders.clear();
        rows.removeAllViews();
        this.adapter = adapter;
        adapter.view = this;
        fill();
    }

    @SuppressWarnings("unchecked")
    void fill() {
        final int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            if (i == holders.size()) {
                // The view type is always 0, where the library asks getItemViewType, which also
                // gives 0 unless overridden.
                final ViewHolder holder = adapter.onCreateViewHolder(this, 0);
                holders.add(holder);
                rows.addView(holder.itemView);
            }
            adapter.onBindViewHolder(holders.get(i), i);
        }
        while (holders.size() > count) {
            rows.removeView(holders.remove(holders.size() - 1).itemView);
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        RecyclerView view;

        public abstract int getItemCount();

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public final void notifyDataSetChanged() {
            if (view != null) {
                view.fill();
            }
        }
    }
}
