/*
 * Presents one pad row. It loads the pad's banner entry itself and uses its name as the
 * description, while the stats and their load state are pushed in by GroupPresenter through
 * setStats. Both states are combined for the view with CommonUtils.highestPriority.
 */
package com.my.target.publisher.period;

import com.my.target.publisher.common.Result;
import com.my.target.publisher.contract.PadPresenter;
import com.my.target.publisher.contract.PadView;
import com.my.target.publisher.model.Stats;
import com.my.target.publisher.model.stats.Pad;
import com.my.target.publisher.model.stats.StatsEntry;
import com.my.target.publisher.storage.CancellationTokenHolder;
import com.my.target.publisher.storage.DataRepository;
import com.my.target.publisher.util.CommonUtils;

@SuppressWarnings("WeakerAccess")
final class ItemPresenter extends BasePresenter<PadView> implements PadPresenter, DataRepository.BannerCallback {

    private final DataRepository repository;
    private final CancellationTokenHolder bannerToken = new CancellationTokenHolder();
    private final Pad pad;

    private Stats stats;
    private String description;
    // Load states: 0 = loaded, 1 = not requested, 2 = in progress, 3 = error
    private int bannerState = 1;
    /**
     * Starts at 0 until setStats supplies GroupPresenter's slot state.
     */
    private int statsState;

    ItemPresenter(final DataRepository repository, final Pad pad) {
        this.repository = repository;
        this.pad = pad;
    }

    @Override
    public final void setView(final PadView view) {
        super.setView(view);
        if (view != null) {
            view.setEnabled(pad.status == 1L);
            view.setTitle(pad.title);
            view.setDescription(description);
            view.setItem(stats);
            // Requested only from state 1 and marked 2 first, so a repeated setView during the
            // load does not duplicate it.
            if (bannerState == 1) {
                bannerState = 2;
                repository.loadBanner(pad.bannerId, this, bannerToken.newToken());
            }
            //noinspection WrongConstant
            view.setState(CommonUtils.highestPriority(bannerState, statsState));
        } else {
            // Cancelling an in-progress load resets it to 1 so the next attach retries; a finished
            // result is kept.
            bannerToken.cancelCurrent();
            if (bannerState == 2) bannerState = 1;
        }
    }

    @Override
    public final void fetch(final Result<StatsEntry> result) {
        if (!result.done) {
            bannerState = 2;
        } else {
            bannerState = result.error == null ? 0 : 3;
        }

        final StatsEntry model = result.value;
        this.description = model == null ? null : model.name;

        final PadView view = getView();
        if (view != null) {
            view.setDescription(description);
            //noinspection WrongConstant
            view.setState(CommonUtils.highestPriority(bannerState, statsState));
        }
    }

    /**
     * Works without a view: the values are stored and shown by the next setView.
     */
    final void setStats(final Stats stats, final int state) {
        this.stats = stats;
        this.statsState = state;

        final PadView view = getView();
        if (view != null) {
            view.setItem(stats);
            //noinspection WrongConstant
            view.setState(CommonUtils.highestPriority(bannerState, statsState));
        }
    }
}
