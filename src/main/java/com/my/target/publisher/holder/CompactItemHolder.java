/*
 * A compact list row that shows a presenter's title, description and eight statistics and fades
 * its background color between states. setItem binds a presenter and registers this holder as its
 * view. The presenter then pushes text, enabled state, statistics and a numeric state back through
 * the view methods. setState feeds the old and new colors to one reused animator, whose updates
 * paint the background view. setEnabled stores a flag that setDescription reads, so the paused
 * suffix follows whichever state was set before the description.
 */
package com.my.target.publisher.holder;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.my.target.publisher.R;
import com.my.target.publisher.contract.PadPresenter;
import com.my.target.publisher.contract.PadView;
import com.my.target.publisher.model.Stats;

public final class CompactItemHolder extends BaseHolder implements PadView, ValueAnimator.AnimatorUpdateListener {

    @NonNull
    private final View backgroundView;
    @NonNull
    private final TextView statView0, statView1, statView2, statView3,
            statView4, statView5, statView6, statView7;
    @NonNull
    private final TextView subtitleView, titleView;
    @NonNull
    private final ValueAnimator colorAnimator;

    @Nullable
    private PadPresenter item;
    /**
     * Read only by setDescription. It starts false, so a description set before any setEnabled
     * call gets the paused suffix.
     */
    private boolean enabled;
    /**
     * Last target color of the state animation; the next animation starts from this value.
     */
    private int backgroundColor = defaultBackgroundColor;

    public CompactItemHolder(@NonNull final ViewGroup parent) {
        super(new FrameLayout(parent.getContext()));

        final Context context = parent.getContext();
        final ViewGroup container = (ViewGroup) itemView;

        final TypedValue outValue = new TypedValue();
        final Resources.Theme theme = context.getTheme();
        // Uses the theme's selectable background for touch feedback when the attribute resolves;
        // otherwise no background resource is set.
        if (theme.resolveAttribute(R.attr.selectableItemBackground, outValue, true)) {
            container.setBackgroundResource(outValue.resourceId);
        }
        container.setLayoutParams(containerParams);
        container.setPadding(padding, 0, padding, 0);
        container.setClipToPadding(false);
        container.setClickable(true);

        backgroundView = new View(context);
        backgroundView.setLayoutParams(backgroundParams);
        titleView = new AppCompatTextView(context);
        titleView.setLayoutParams(titleParams);
        titleView.setPadding(padding, 0, padding, 0);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleView.setTextColor(primaryTextColor);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setLines(1);
        titleView.setGravity(Gravity.BOTTOM);
        subtitleView = new AppCompatTextView(context);
        subtitleView.setLayoutParams(subtitleParams);
        subtitleView.setPadding(padding, 0, padding, 0);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        subtitleView.setTextColor(secondaryTextColor);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setLines(1);
        subtitleView.setGravity(Gravity.TOP);
        statView0 = createStatView(context);
        statView1 = createStatView(context);
        statView2 = createStatView(context);
        statView3 = createStatView(context);
        statView4 = createStatView(context);
        statView5 = createStatView(context);
        statView6 = createStatView(context);
        statView7 = createStatView(context);

        final TextView[] statViews = {
                statView0, statView1, statView2, statView3, statView4, statView5, statView6, statView7
        };

        // The background is added first so it is drawn beneath the text views.
        container.addView(backgroundView);
        container.addView(titleView);
        container.addView(subtitleView);

        // Stat views take the shared column params by index, so statView0 lands in the first
        // column right of the title.
        for (int i = 0; i < statViews.length; i++) {
            View child = statViews[i];
            child.setLayoutParams(statParams.get(i));
            container.addView(child);
        }

        colorAnimator = new ValueAnimator();
        // Placeholder value only. No color is drawn until setState runs.
        colorAnimator.setIntValues(backgroundColor);
        colorAnimator.setEvaluator(colorEvaluator);
        colorAnimator.addUpdateListener(this);
    }

    @Override
    public void setState(final int state) {
        final int oldBackgroundColor = backgroundColor;
        // other states keep the current color
        switch (state) {
            case 0:
                // Fully transparent, since the alpha byte is zero.
                backgroundColor = 0x00FFFFFF;
                break;
            case 1:
            case 2:
                backgroundColor = defaultBackgroundColor;
                break;
            case 3:
                backgroundColor = highlightBackgroundColor;
                break;
            default:
                break;
        }

        // Cancelling first stops a running fade. The new fade starts from the previous target
        // color, not from the color shown mid-fade. For example, state 3 after state 1 fades from
        // defaultBackgroundColor to highlightBackgroundColor, while repeating a state animates
        // between two equal colors.
        colorAnimator.cancel();
        colorAnimator.setIntValues(oldBackgroundColor, backgroundColor);
        colorAnimator.start();
    }

    public void setItem(@Nullable final PadPresenter item) {
        // A null item always passes this check. A non-null item equal to the bound one is ignored,
        // so rebinding the same presenter does not detach and reattach it.
        if ((item == null) || !item.equals(this.item)) {
            // Detaches the old presenter first so it stops updating this holder once the row is
            // reused for another item.
            if (this.item != null) {
                this.item.setView(null);
            }
            this.item = item;
            if (this.item != null) {
                this.item.setView(this);
            }
        }
    }

    @Override
    public void setItem(@Nullable final Stats stats) {
        // Null clears all eight cells, so a recycled row does not keep the previous item's
        // numbers.
        if (stats == null) {
            statView0.setText(null);
            statView1.setText(null);
            statView2.setText(null);
            statView3.setText(null);
            statView4.setText(null);
            statView5.setText(null);
            statView6.setText(null);
            statView7.setText(null);
        } else {
            // Cell order from left to right is requests, responses, shows, clicks, spent, click
            // rate, CPM and response rate.
            statView0.setText(stats.requests);
            statView1.setText(stats.responses);
            statView2.setText(stats.shows);
            statView3.setText(stats.clicks);
            statView4.setText(stats.spent);
            statView5.setText(stats.clickRate);
            statView6.setText(stats.cpm);
            statView7.setText(stats.responseRate);
        }
    }

    @Override
    public void setTitle(@Nullable final String platformTitle) {
        titleView.setText(platformTitle);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        // Only the text views change enabled state; the background view is left as it is.
        titleView.setEnabled(enabled);
        subtitleView.setEnabled(enabled);
        statView0.setEnabled(enabled);
        statView1.setEnabled(enabled);
        statView2.setEnabled(enabled);
        statView3.setEnabled(enabled);
        statView4.setEnabled(enabled);
        statView5.setEnabled(enabled);
        statView6.setEnabled(enabled);
        statView7.setEnabled(enabled);
    }

    @Override
    public void setDescription(@Nullable final String description) {
        // Null becomes an empty string, so a disabled row with no description shows only the
        // paused suffix. For example, "Banner" while disabled becomes "Banner" followed by
        // pausedSuffix.
        String description_ = description != null ? description : "";
        if (!enabled) {
            description_ += pausedSuffix;
        }
        subtitleView.setText(description_);
    }

    @Override
    public void onAnimationUpdate(@NonNull final ValueAnimator valueAnimator) {
        // The ARGB evaluator produces interpolated color ints, so the animated value unboxes
        // directly to a color.
        final int color = (int) valueAnimator.getAnimatedValue();
        backgroundView.setBackgroundColor(color);
    }

}
