/*
 * Presents one pad group card. It loads the group's stats for a date range and its banner entry,
 * whose name becomes the description, and folds both load states into one view state with
 * CommonUtils.highestPriority. Loads start when a view attaches. When the view detaches they are
 * cancelled and rolled back to "not requested", so the next attach requests them again.
 * ListPresenter pushes period changes through setPeriod and a forced refresh through updateView.
 */
package com.my.target.publisher.period;

import com.my.target.publisher.common.Result;
import com.my.target.publisher.contract.PadGroupPresenter;
import com.my.target.publisher.contract.PadGroupView;
import com.my.target.publisher.model.DateRange;
import com.my.target.publisher.model.Stats;
import com.my.target.publisher.model.stats.PadGroup;
import com.my.target.publisher.model.stats.StatsEntry;
import com.my.target.publisher.storage.CancellationTokenHolder;
import com.my.target.publisher.storage.DataRepository;
import com.my.target.publisher.util.CommonUtils;

@SuppressWarnings("WeakerAccess")
final class CardPresenter extends BasePresenter<PadGroupView> implements PadGroupPresenter, DataRepository.RequestCallback, DataRepository.BannerCallback {

    private final DataRepository repository;
    private final CancellationTokenHolder requestToken = new CancellationTokenHolder();
    private final CancellationTokenHolder bannerToken = new CancellationTokenHolder();
    private final PadGroup group;
    private DateRange dateRange;

    private Stats stats;
    private String description;
    // Load states: 0 = loaded, 1 = not requested, 2 = in progress, 3 = error
    private int statsState = 1;
    private int bannerState = 1;

    CardPresenter(final DataRepository repository, final PadGroup group, final DateRange dateRange) {
        this.repository = repository;
        this.group = group;
        this.dateRange = dateRange;
    }

    /**
     * Does nothing without a view, so a period change while detached only clears stats, and the
     * request waits for the next setView. Unforced calls also skip when stats are already held.
     */
    private void requestStats(boolean forced) {
        final PadGroupView view = getView();
        if (view == null) return;

        if (!forced && stats != null) return;

        statsState = 2;

        view.setState(CommonUtils.highestPriority(statsState, bannerState));
        // On a forced reload the old stats stay on screen while the new request runs.
        view.setItem(stats);

        repository.loadModelsRequest(group.id, dateRange, this, requestToken.newToken());
    }

    @Override
    public final void deliver(final Result<Stats> result) {
        if (!result.done) {
            statsState = 2;
        } else {
            statsState = result.error != null ? 3 : 0;
        }

        // The value is stored whatever the outcome, so an error result can clear previously shown
        // stats.
        stats = result.value;

        final PadGroupView view = getView();
        if (view == null) return;

        view.setItem(stats);
        view.setState(CommonUtils.highestPriority(statsState, bannerState));
    }

    @Override
    public final void setView(final PadGroupView view) {
        super.setView(view);

        if (view != null) {
            view.setEnabled(group.status == 1);
            view.setTitle(group.title);
            view.setDescription(description);
            view.setItem(stats);
            // The banner is requested only from state 1, and it is marked 2 first so that a second
            // setView during the load does not request again.
            if (bannerState == 1) {
                bannerState = 2;

                repository.loadBanner(group.bannerId, this, bannerToken.newToken());
            }
            requestStats(false);
            view.setState(CommonUtils.highestPriority(statsState, bannerState));

        } else {
            // Detaching drops the stats and resets them to 1, so the next attach reloads them. An
            // in-progress banner load is rolled back to 1 for the same reason, while a loaded or
            // failed banner is kept.
            stats = null;
            statsState = 1;
            requestToken.cancelCurrent();
            bannerToken.cancelCurrent();
            if (bannerState == 2) bannerState = 1;

        }
    }

    @Override
    public final void setPeriod(final DateRange dateRange) {
        // An equal range is ignored, so pushing the same period to every card reloads nothing.
        if (this.dateRange.isSameAs(dateRange)) return;

        this.dateRange = dateRange;
        this.stats = null;
        requestStats(false);
    }

    @Override
    public final void updateView() {
        requestStats(true);
    }

    @Override
    public final void fetch(final Result<StatsEntry> result) {
        if (!result.done) {
            bannerState = 2;
        } else {
            bannerState = result.error != null ? 3 : 0;
        }

        final StatsEntry model = result.value;
        this.description = model != null ? model.name : null;

        final PadGroupView view = getView();
        if (view != null) {
            view.setDescription(description);
            view.setState(CommonUtils.highestPriority(statsState, bannerState));
        }
    }

    @Override
    public final long getId() {
        return group.id;
    }

    @Override
    public final long getPlatformId() {
        return group.bannerId;
    }
}
