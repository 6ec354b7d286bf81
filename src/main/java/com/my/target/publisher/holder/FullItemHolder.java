/*
 * A full-size list row for a pad group that shows the group's title, platform text and eight
 * statistics, fades its background between states, and opens the group when tapped. setItem binds
 * a group presenter, hands it the current period from the shared period presenter, and registers
 * this holder as its view. It also tags the title and platform views with transition names built
 * from the group id. The presenter drives the row through the view methods. A click asks the list
 * view's presenter to open the bound group, and setEnabled stores a flag that setDescription reads
 * for the paused suffix.
 */
package com.my.target.publisher.holder;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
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

import com.my.target.publisher.App;
import com.my.target.publisher.R;
import com.my.target.publisher.contract.PadGroupListPresenter;
import com.my.target.publisher.contract.PadGroupListView;
import com.my.target.publisher.contract.PadGroupPresenter;
import com.my.target.publisher.contract.PadGroupView;
import com.my.target.publisher.model.Stats;
import com.my.target.publisher.period.PeriodPresenter;

public final class FullItemHolder extends BaseHolder implements View.OnClickListener, PadGroupView, ValueAnimator.AnimatorUpdateListener {

    @NonNull
    private final View backgroundView;
    /**
     * List-level view that is asked on each click for its current presenter, which may be null.
     */
    @NonNull
    private final PadGroupListView callbacks;
    @NonNull
    private final ValueAnimator colorAnimator;
    @NonNull
    private final TextView platformView;
    @NonNull
    private final TextView statView1, statView2, statView3, statView4,
            statView5, statView6, statView7, statView8;
    @NonNull
    private final TextView titleView;

    @Nullable
    private PadGroupPresenter currentItem;
    /**
     * Read only by setDescription. It starts false, so a description set before any setEnabled
     * call gets the paused suffix.
     */
    private boolean enabled;
    /**
     * Last target color of the state animation; the next animation starts from this value.
     */
    private int backgroundColor = defaultBackgroundColor;

    public FullItemHolder(@NonNull final PadGroupListView callbacks, @NonNull ViewGroup parent) {
        super(new FrameLayout(parent.getContext()));
        this.callbacks = callbacks;
        final Context context = parent.getContext();
        final ViewGroup container = (ViewGroup) itemView;

        final TypedValue outValue = new TypedValue();
        final Resources.Theme theme = context.getTheme();
        if (theme.resolveAttribute(R.attr.selectableItemBackground, outValue, true)) {
            container.setBackgroundResource(outValue.resourceId);
        }
        container.setLayoutParams(containerParams);
        container.setPadding(padding, 0, padding, 0);
        container.setClipToPadding(false);
        container.setClickable(true);
        // The whole row is the click target; onClick handles it.
        container.setOnClickListener(this);

        backgroundView = new View(context);
        backgroundView.setLayoutParams(backgroundParams);
        titleView = new AppCompatTextView(context);
        titleView.setPadding(padding, 0, padding, 0);
        titleView.setLayoutParams(titleParams);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleView.setTextColor(primaryTextColor);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setLines(1);
        titleView.setGravity(Gravity.BOTTOM);
        platformView = new AppCompatTextView(context);
        platformView.setLayoutParams(subtitleParams);
        platformView.setPadding(padding, 0, padding, 0);
        platformView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        platformView.setTextColor(secondaryTextColor);
        platformView.setEllipsize(TextUtils.TruncateAt.END);
        platformView.setLines(1);
        platformView.setGravity(Gravity.TOP);
        statView1 = createStatView(context);
        statView2 = createStatView(context);
        statView3 = createStatView(context);
        statView4 = createStatView(context);
        statView5 = createStatView(context);
        statView6 = createStatView(context);
        statView7 = createStatView(context);
        statView8 = createStatView(context);

        final TextView[] statViews = {
                statView1, statView2, statView3, statView4, statView5, statView6, statView7, statView8
        };

        // The background is added first so it is drawn beneath the text views.
        container.addView(backgroundView);
        container.addView(titleView);
        container.addView(platformView);

        // Stat views take the shared column params by index, so statView1 lands in the first
        // column right of the title.
        for (int i = 0; i < statViews.length; i++) {
            View child = statViews[i];
            child.setLayoutParams(statParams.get(i));
            container.addView(child);
        }

        colorAnimator = new ValueAnimator();
        // This is only a starting value. The background shows no color until the first setState
        // starts the animator.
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

        // Cancelling first stops a running fade, and the new fade starts from the previous target
        // color, not from the color shown mid-fade. Repeating the same state animates between two
        // equal colors, so nothing visibly changes.
        colorAnimator.cancel();
        colorAnimator.setIntValues(oldBackgroundColor, backgroundColor);
        colorAnimator.start();
    }

    public void setItem(@Nullable final PadGroupPresenter item) {
        // A null item always passes this check. A non-null item equal to the bound group is
        // ignored, so rebinding it skips the period update and the re-registration.
        if ((item == null) || !item.equals(currentItem)) {
            if (currentItem != null) {
                // Detaches the old presenter first so it stops updating this holder once the row
                // is reused for another group.
                currentItem.setView(null);
            }
            currentItem = item;
            if (item != null) {
                // The period is handed over before setView, so it is already in place when the
                // presenter starts working with this view.
                item.setPeriod(PeriodPresenter.INSTANCE.getPeriod());
            }
            if (currentItem != null) {
                currentItem.setView(this);
                // Transition names exist only from Lollipop on, so older devices skip this step.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Names are formatted from string resources with the group id, so rows bound
                    // to different ids get different names. The same two views are exposed through
                    // getTitleView and getPlatformView.
                    titleView.setTransitionName(App.instance.getString(R.string.title_prefix, item.getId()));
                    platformView.setTransitionName(App.instance.getString(R.string.platform_prefix, item.getId()));
                }
            } else {
                // clear the names set for the bound item
                titleView.setTransitionName(null);
                platformView.setTransitionName(null);
            }
        }
    }

    @Override
    public void setItem(@Nullable final Stats stats) {
        // Null clears all eight cells, so a recycled row does not keep the previous group's
        // numbers.
        if (stats == null) {
            statView1.setText(null);
            statView2.setText(null);
            statView3.setText(null);
            statView4.setText(null);
            statView5.setText(null);
            statView6.setText(null);
            statView7.setText(null);
            statView8.setText(null);
        } else {
            // Cell order from left to right is requests, responses, shows, clicks, spent, click
            // rate, CPM and response rate.
            statView1.setText(stats.requests);
            statView2.setText(stats.responses);
            statView3.setText(stats.shows);
            statView4.setText(stats.clicks);
            statView5.setText(stats.spent);
            statView6.setText(stats.clickRate);
            statView7.setText(stats.cpm);
            statView8.setText(stats.responseRate);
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
        platformView.setEnabled(enabled);
        statView1.setEnabled(enabled);
        statView2.setEnabled(enabled);
        statView3.setEnabled(enabled);
        statView4.setEnabled(enabled);
        statView5.setEnabled(enabled);
        statView6.setEnabled(enabled);
        statView7.setEnabled(enabled);
        statView8.setEnabled(enabled);
    }

    @Override
    public View getTitleView() {
        return titleView;
    }

    @Override
    public View getPlatformView() {
        return platformView;
    }

    @Override
    public void setDescription(@Nullable final String description) {
        // Null becomes an empty string, so a disabled row with no description shows only the
        // paused suffix. For example, "Android" while disabled becomes "Android" followed by
        // pausedSuffix.
        String description_ = description != null ? description : "";
        if (!enabled) {
            description_ += pausedSuffix;
        }
        platformView.setText(description_);
    }

    @Override
    public void onAnimationUpdate(@NonNull final ValueAnimator valueAnimator) {
        // The ARGB evaluator produces interpolated color ints, so the animated value unboxes
        // directly to a color.
        final int color = (int) valueAnimator.getAnimatedValue();
        backgroundView.setBackgroundColor(color);
    }

    @Override
    public void onClick(@NonNull final View v) {
        final PadGroupListPresenter presenter = callbacks.getPresenter();
        // A click does nothing when the list view has no presenter or no group is bound, as after
        // setItem(null).
        if ((presenter == null) || (currentItem == null)) {
            return;
        }
        presenter.openPadGroup(currentItem);
    }

}
