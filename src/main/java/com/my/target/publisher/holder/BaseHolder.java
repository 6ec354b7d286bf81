/*
 * Supplies the shared look of the list rows. Pixel sizes are converted once from dp, text colors
 * and strings are read from the app's resources, and the layout parameter objects are built once
 * for both row holders to reuse. A row is a fixed-height frame: the title sits at the top and the
 * subtitle at the bottom of a left column, and eight statistic cells follow to the right in
 * fixed-width columns. All of these statics are built when the class first loads, so the
 * application instance must already exist by then.
 */
package com.my.target.publisher.holder;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.my.target.publisher.App;
import com.my.target.publisher.R;
import com.my.target.publisher.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

abstract class BaseHolder extends RecyclerView.ViewHolder {

    static final int itemHeight = CommonUtils.dpToPx(64.0F);
    static final int iconSize = CommonUtils.dpToPx(40.0F);
    static final int titleWidth = CommonUtils.dpToPx(200.0F);
    static final int statWidth = CommonUtils.dpToPx(100.0F);
    static final int padding = CommonUtils.dpToPx(8.0F);
    static final int margin = CommonUtils.dpToPx(12.0F);

    @NonNull
    static final ColorStateList primaryTextColor = App.instance.getColorStateList(R.color.item_primary_color);
    @NonNull
    static final ColorStateList secondaryTextColor = App.instance.getColorStateList(R.color.item_secondary_color);
    @NonNull
    static final String pausedSuffix = App.instance.getString(R.string.status_paused);
    @NonNull
    static final ArgbEvaluator colorEvaluator = new ArgbEvaluator();
    @ColorInt
    static final int defaultBackgroundColor = App.instance.getColor(R.color.rgb_240_240_240);
    @ColorInt
    static final int highlightBackgroundColor = App.instance.getColor(R.color.rgb_255_233_227);

    /**
     * Each of these LayoutParams is a single object shared by every row, so changing one of its
     * fields changes the layout of every row that uses it.
     */
    @NonNull
    static final ViewGroup.MarginLayoutParams containerParams =
            new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, itemHeight);
    @NonNull
    static final FrameLayout.LayoutParams titleParams =
            new FrameLayout.LayoutParams(titleWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
    @NonNull
    static final FrameLayout.LayoutParams subtitleParams;
    @NonNull
    static final FrameLayout.LayoutParams backgroundParams;
    @NonNull
    static final List<FrameLayout.LayoutParams> statParams;

    static {
        titleParams.topMargin = margin;
        titleParams.gravity = Gravity.TOP;
        subtitleParams = new FrameLayout.LayoutParams(titleWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        subtitleParams.bottomMargin = margin;
        subtitleParams.gravity = Gravity.BOTTOM;
        backgroundParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Negative side margins cancel the container's horizontal padding. Because the container
        // does not clip to its padding, the background view then spans the full row width.
        backgroundParams.leftMargin = -padding;
        backgroundParams.rightMargin = -padding;

        statParams = new ArrayList<>();
        // Builds eight columns, each statWidth wide, side by side after the title column. Column i
        // starts at titleWidth + statWidth * i, so column 2 starts 200 dp + 200 dp = 400 dp from
        // the left.
        for (int i = 0; i < 8; i++) {
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(statWidth, FrameLayout.LayoutParams.MATCH_PARENT);
            params.leftMargin = titleWidth + statWidth * i;
            statParams.add(params);
        }
    }

    BaseHolder(final View itemView) {
        super(itemView);
    }

    @NonNull
    static TextView createStatView(@NonNull final Context context) {
        // One-line, right-aligned 12 dp text with horizontal padding, as used by each statistic
        // cell; callers give it its layout params.
        final TextView view = new AppCompatTextView(context);
        view.setPadding(padding, 0, padding, 0);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        view.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        view.setTextColor(primaryTextColor);
        view.setLines(1);
        return view;
    }

}
