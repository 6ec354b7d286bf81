/*
 * Presents one pad group's list of pads. It runs three loads with their own states, combined for
 * the view through CommonUtils.highestPriority: the pad list, the slot models for the selected
 * period, and the group's banner entry. A separate config load supplies the currency symbol. The
 * pad list becomes one ItemPresenter per pad, indexed by pad id and bucketed by status under
 * filter keys 2 (all), 1 (status 1) and 0 (any other status), and slot models are then pushed to
 * those items. It listens to PeriodPresenter for range changes, and refresh resets the group on
 * the repository, after which onReset reloads all three.
 */
package com.my.target.publisher.period;

import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.my.target.publisher.auth.AuthManager;
import com.my.target.publisher.common.Result;
import com.my.target.publisher.contract.PadGroupObserver;
import com.my.target.publisher.contract.PadListPresenter;
import com.my.target.publisher.contract.PadListView;
import com.my.target.publisher.contract.PadPresenter;
import com.my.target.publisher.model.CampaignStats;
import com.my.target.publisher.model.DateRange;
import com.my.target.publisher.model.stats.Money;
import com.my.target.publisher.model.stats.Pad;
import com.my.target.publisher.model.stats.StatsEntry;
import com.my.target.publisher.model.stats.StatsWithItems;
import com.my.target.publisher.storage.CancellationTokenHolder;
import com.my.target.publisher.storage.DataRepository;
import com.my.target.publisher.util.CommonUtils;
import com.my.target.publisher.util.TrackerEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class GroupPresenter extends BasePresenter<PadListView> implements PadListPresenter,
        DataRepository.AdsCallback, DataRepository.BannerCallback, DataRepository.SlotModelCallback,
        DataRepository.ActionCallback, DataRepository.ConfigCallback, PadGroupObserver {

    private final PeriodPresenter periodPresenter = PeriodPresenter.INSTANCE;
    private final DataRepository repository = AuthManager.instance.getSession();
    private final long padGroupId;
    private final long bannerId;

    // Filter keys offered to the view. They match the keys padsByStatus is filled with, and
    // selectedIndex starts at 2, the bucket holding every pad.
    private final int[] statusFilters = new int[]{2, 1, 0};
    // Keyed by pad id so that updateItems can match each item to its entry in the campaign stats.
    private final LongSparseArray<ItemPresenter> items = new LongSparseArray<>();
    private final SparseArray<List<PadPresenter>> padsByStatus = new SparseArray<List<PadPresenter>>();
    private final CancellationTokenHolder adsToken = new CancellationTokenHolder();
    private final CancellationTokenHolder modelsToken = new CancellationTokenHolder();
    private final CancellationTokenHolder bannerToken = new CancellationTokenHolder();
    private final CancellationTokenHolder actionToken = new CancellationTokenHolder();
    private final CancellationTokenHolder configToken = new CancellationTokenHolder();

    // The bucket for the selected filter. It is null before the pad list arrives or after a result
    // without a value, and getItemCount treats null as empty.
    private List<PadPresenter> pads = new ArrayList<PadPresenter>();

    private String currencySymbol = "";
    private StatsWithItems statsWithItems;
    private CampaignStats campaignStats;

    // Load states: 0 = loaded, 1 = not requested, 2 = in progress, 3 = error
    private int slotState = 1;
    private int bannerState = 1;
    private int adsState = 1;

    private String statsName;

    private int selectedIndex = 2;

    // Registers with PeriodPresenter immediately; onDetach performs the matching removal.
    private GroupPresenter(long padGroupId, long bannerId) {
        super();
        this.padGroupId = padGroupId;
        this.bannerId = bannerId;

        periodPresenter.addListener(this);
        TrackerEvents.trackPadgroupOpened(padGroupId);
    }

    public static PadListPresenter create(final UUID id, final long groupId, final long bannerId) {
        // The lambda runs only when nothing is cached for id, so a cached presenter keeps the
        // group and banner ids it was first built with.
        return (PadListPresenter) getOrCreate(id, () -> new GroupPresenter(groupId, bannerId));
    }

    private static void updateItems(final LongSparseArray<ItemPresenter> items, final CampaignStats stats, final int state) {
        // Each item gets its own entry from stats.pads under its pad id, or null when there are no
        // stats, together with the shared slot state.
        for (int i = 0, size = items.size(); i < size; i += 1) {
            final ItemPresenter presenter = items.valueAt(i);
            final long index = items.keyAt(i);
            presenter.setStats(stats == null ? null : stats.pads.get(index), state);
        }
    }

    private void loadIfNeeded() {
        // Each load starts only from state 1 and is marked 2 before the request, so repeated
        // setView calls do not issue duplicates. Loaded or failed loads stay as they are until
        // onReset sets them back to 1.
        if (adsState == 1) {
            adsState = 2;
            repository.loadAds(padGroupId, this, adsToken.newToken());
        }

        if (slotState == 1) {
            slotState = 2;
            // Items learn about the pending slot load before the request goes out.
            updateItems(items, campaignStats, slotState);
            repository.loadModels(padGroupId, periodPresenter.getPeriod(), this, modelsToken.newToken());
        }

        if (bannerState == 1) {
            bannerState = 2;
            repository.loadBanner(bannerId, this, bannerToken.newToken());
        }
    }

    @Override
    public final void setStatusFilter(final int position) {
        if (this.selectedIndex == position) return;

        TrackerEvents.trackStatusFilterChanged(position, padGroupId);

        this.selectedIndex = position;

        // The list is swapped, not filtered. For example, position 1 shows only pads with status
        // 1, and before the pad list loads every bucket is absent, so the list becomes null.
        this.pads = padsByStatus.get(position);

        final PadListView view = getView();
        if (view != null) {
            view.notifyItemsChanged();
            //noinspection WrongConstant
            view.setState(CommonUtils.highestPriority(slotState, bannerState, adsState));
        }
    }

    @Override
    public final void fetchAds(final Result<StatsWithItems> result) {
        final PadListView view = getView();

        if (!result.done) {
            adsState = 2;
        } else {
            adsState = result.error == null ? 0 : 3;
        }

        // Each result rebuilds items and buckets from scratch, replacing the previous
        // ItemPresenters; a result without a value leaves no items.
        this.statsWithItems = result.value;
        items.clear();
        padsByStatus.clear();

        if (statsWithItems != null) {
            final List<PadPresenter> allPresenters = new ArrayList<PadPresenter>();
            final List<PadPresenter> salePresenters = new ArrayList<PadPresenter>();
            final List<PadPresenter> soldPresenters = new ArrayList<PadPresenter>();
            for (Pad model : statsWithItems.items) {
                final ItemPresenter presenter = new ItemPresenter(repository, model);
                items.put(model.id, presenter);
                allPresenters.add(presenter);
                if (model.status == 1L) {
                    salePresenters.add(presenter);
                } else {
                    soldPresenters.add(presenter);
                }
            }
            padsByStatus.put(2, allPresenters);
            padsByStatus.put(1, salePresenters);
            padsByStatus.put(0, soldPresenters);
            pads = padsByStatus.get(selectedIndex);
        } else {
            pads = null;
        }

        // New items receive the slot stats already held, so pads and models may arrive in either
        // order.
        updateItems(items, campaignStats, slotState);

        if (view != null) {
            view.setTitle(statsWithItems != null ? statsWithItems.title : null);
            //noinspection WrongConstant
            view.setState(CommonUtils.highestPriority(adsState, bannerState, slotState));
            view.notifyItemsChanged();
        }
    }

    @Override
    public final void fetch(final Result<StatsEntry> result) {

        if (!result.done) {
            bannerState = 2;
        } else {
            bannerState = result.error == null ? 0 : 3;
        }

        final StatsEntry statsEntry = result.value;
        this.statsName = statsEntry != null ? statsEntry.name : null;

        final PadListView view = getView();

        if (view != null) {
            view.setDescription(statsName);
            //noinspection WrongConstant
            view.setState(CommonUtils.highestPriority(adsState, bannerState, slotState));
        }
    }

    @Override
    public final void onReset(final Result result) {

        if (result.error != null) {
            // An error marks all three loads failed. Success resets them to 1 so that loadIfNeeded
            // restarts each one.
            adsState = slotState = bannerState = 3;
        } else {
            adsState = slotState = bannerState = 1;
            loadIfNeeded();
        }

        final PadListView view = getView();
        if (view != null) {
            //noinspection WrongConstant
            view.setState(CommonUtils.highestPriority(adsState, bannerState, slotState));
        }
    }

    @Override
    public final void fetchConfig(final Result<Money> result) {

        final Money money = result.value;

        // A result without Money keeps the previous symbol.
        if (money != null) this.currencySymbol = money.symbol;

        final PadListView view = getView();
        if (view != null) {
            view.setCurrencySymbol(currencySymbol);
        }
    }

    @Override
    public final void deliver(final Result<CampaignStats> result) {
        if (!result.done) {
            slotState = 2;
        } else {
            slotState = result.error == null ? 0 : 3;
        }

        this.campaignStats = result.value;
        updateItems(items, campaignStats, slotState);

        final PadListView view = getView();
        if (view != null) {
            view.setItem(this.campaignStats);
            //noinspection WrongConstant
            view.setState(CommonUtils.highestPriority(adsState, bannerState, slotState));
        }
    }

    @Override
    public final void setView(final PadListView view) {
        super.setView(view);

        if (view == null) return;

        view.setTitle(statsWithItems != null ? statsWithItems.title : null);
        view.setStatusFilters(statusFilters);
        view.selectStatusFilter(selectedIndex);
        view.setDescription(statsName);
        view.setCurrencySymbol(currencySymbol);

        // Config is requested only while no symbol is known. It has no load state of its own.
        if (TextUtils.isEmpty(currencySymbol)) {
            repository.loadConfig(this, configToken.newToken());
        }

        loadIfNeeded();
        //noinspection WrongConstant
        view.setState(CommonUtils.highestPriority(adsState, bannerState, slotState));
    }

    // No-op while any load is in progress. Otherwise the action result reaches onReset,
    // which reloads everything.
    @Override
    public final void refresh() {
        //noinspection WrongConstant
        if (CommonUtils.highestPriority(slotState, bannerState, adsState) == 2)
            return;

        TrackerEvents.trackPadgroupUpdateRequested(padGroupId);
        repository.resetPadGroup(padGroupId, this, actionToken.newToken());
    }

    @Override
    public final int getItemCount() {
        if (pads == null) return 0;
        return pads.size();
    }

    @Override
    public final void openSettings() {
        final PadListView view = getView();
        if (view == null) return;
        view.openSettings();
        TrackerEvents.trackPadgroupSettingRequested(padGroupId);
    }

    @Override
    public final void close() {
        // Evicting first means a later create builds a new presenter. getView still works
        // afterwards, because evict only clears the cache entry and the id.
        evict();
        TrackerEvents.trackPadgroupClosed(padGroupId);
        onDetach();
        final PadListView view = getView();
        if (view != null) view.finish();
    }

    @Override
    public final PadPresenter getItem(final int position) {
        // Positions at or past the end of the current bucket give null.
        return (pads == null || pads.size() <= position) ? null : pads.get(position);
    }

    @Override
    void onDetach() {
        super.onDetach();
        // Undoes the constructor's registration and cancels all five pending requests.
        periodPresenter.removeListener(this);
        modelsToken.cancelCurrent();
        bannerToken.cancelCurrent();
        adsToken.cancelCurrent();
        actionToken.cancelCurrent();
        configToken.cancelCurrent();
    }

    @Override
    public final void onPeriodSelected(final DateRange selection) {
        // A period change reloads only slot models. Items show state 2 with null stats until
        // deliver delivers.
        slotState = 2;
        campaignStats = null;
        updateItems(items, campaignStats, slotState);
        // Uses the selection passed in rather than asking periodPresenter again.
        repository.loadModels(padGroupId, selection, this, modelsToken.newToken());
    }
}
