/*
 * Presents the list of pad groups with the account balance. It loads the group list and the config
 * (currency symbol and formatted balance) with separate load states, combined through
 * CommonUtils.highestPriority. It builds one CardPresenter per group with the current period and
 * buckets them under filter keys 2 (all), 1 (status 1) and 0 (any other status). Period changes
 * from PeriodPresenter are forwarded to every card. While the list is hidden this listener is
 * removed, and the current range is pushed on return. refresh resets everything on the repository,
 * and onReset restarts both loads.
 */
package com.my.target.publisher.period;

import android.util.SparseArray;

import com.my.target.publisher.auth.AuthManager;
import com.my.target.publisher.common.Result;
import com.my.target.publisher.contract.PadGroupListPresenter;
import com.my.target.publisher.contract.PadGroupListView;
import com.my.target.publisher.contract.PadGroupObserver;
import com.my.target.publisher.contract.PadGroupPresenter;
import com.my.target.publisher.model.DateRange;
import com.my.target.publisher.model.stats.Money;
import com.my.target.publisher.model.stats.PadGroup;
import com.my.target.publisher.storage.CancellationTokenHolder;
import com.my.target.publisher.storage.DataRepository;
import com.my.target.publisher.util.CommonUtils;
import com.my.target.publisher.util.TrackerEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class ListPresenter extends BasePresenter<PadGroupListView> implements PadGroupListPresenter,
        DataRepository.ModelsCallback, DataRepository.ConfigCallback, DataRepository.ActionCallback, PadGroupObserver {

    private final PeriodPresenter periodPresenter = PeriodPresenter.INSTANCE;
    private final DataRepository repository = AuthManager.instance.getSession();
    private final int[] statusFilters = new int[]{2, 1, 0};

    private final CancellationTokenHolder configToken = new CancellationTokenHolder();
    private final CancellationTokenHolder actionToken = new CancellationTokenHolder();
    private final CancellationTokenHolder listToken = new CancellationTokenHolder();

    private final SparseArray<List<PadGroupPresenter>> padGroupsByStatus = new SparseArray<List<PadGroupPresenter>>();

    // The card last opened through openPadGroup; setHidden(false) force-reloads it and then clears
    // it.
    private PadGroupPresenter selectedPadGroup = null;

    // Load states: 0 = loaded, 1 = not requested, 2 = in progress, 3 = error
    private int modelsState = 1;
    private int configState = 1;
    private int selectedIndex = 2;

    // Shown as it stands by setView, and stays empty until a config result carries Money.
    private String balance = "";
    private String currencySymbol = "";
    private List<PadGroupPresenter> padGroups = new ArrayList<PadGroupPresenter>();

    private ListPresenter() {
        super();

        // Listens to period changes from construction until onDetach, except while hidden.
        periodPresenter.addListener(this);
    }

    public static PadGroupListPresenter create(final UUID id) {
        return (PadGroupListPresenter) getOrCreate(id, ListPresenter::new);
    }

    // Both loads start only from state 1 and are marked 2 first, so repeated setView calls do not
    // duplicate them.
    private void loadDependencies() {
        if (modelsState == 1) {
            modelsState = 2;
            repository.loadModelList(this, listToken.newToken());
        }

        if (configState == 1) {
            configState = 2;
            repository.loadConfig(this, configToken.newToken());
        }
    }

    @Override
    public final void setStatusFilter(final int position) {
        if (selectedIndex == position) return;

        TrackerEvents.trackStatusFilter(position);

        selectedIndex = position;

        // Swaps in the bucket for position. Before the list loads the bucket is absent, padGroups
        // becomes null, and getItemCount reports 0.
        this.padGroups = padGroupsByStatus.get(position);

        final PadGroupListView view = getView();
        if (view != null) {
            view.notifyItemsChanged();
            view.setState(CommonUtils.highestPriority(configState, modelsState));
        }
    }

    @Override
    public final void openPadGroup(final PadGroupPresenter presenter) {
        final PadGroupListView view = getView();
        if (view == null) return;
        selectedPadGroup = presenter;
        // Passes the card's own view along with its ids.
        view.openPadGroup(presenter.getId(), presenter.getPlatformId(), presenter.getView());
    }

    @Override
    public final void setView(final PadGroupListView view) {
        super.setView(view);

        if (view == null) return;

        view.setBalance(this.balance);
        view.setStatusFilters(statusFilters);
        view.setCurrencySymbol(currencySymbol);
        view.selectStatusFilter(selectedIndex);

        loadDependencies();
        view.setState(CommonUtils.highestPriority(modelsState, configState));
    }

    @Override
    public final void setHidden(final boolean hidden) {
        if (hidden) {
            // Period changes are ignored while hidden. Afterwards the current range is pushed to
            // every card, because changes may have been missed in the meantime.
            periodPresenter.removeListener(this);
            return;
        }

        periodPresenter.addListener(this);

        // Walks only the bucket with every group, so cards hidden by the filter also get the
        // range. Before the list loads there is nothing to update.
        final List<PadGroupPresenter> whole = padGroupsByStatus.get(2);
        if (whole == null) return;

        final DateRange range = periodPresenter.getPeriod();
        for (PadGroupPresenter current : whole) {
            current.setPeriod(range);
        }

        // The card opened through openPadGroup gets a forced stats reload, then the selection is
        // cleared.
        final PadGroupPresenter selected = selectedPadGroup;
        if (selected != null) selected.updateView();

        selectedPadGroup = null;
    }

    // No-op while any load is in progress. Otherwise both states go to 2 until resetAll's result
    // reaches onReset, which reloads both.
    @Override
    public void refresh() {
        //noinspection WrongConstant
        if (CommonUtils.highestPriority(modelsState, configState) == 2) return;
        TrackerEvents.trackUpdateRequested();
        modelsState = 2;
        configState = 2;
        // The reset goes out on listToken, the same holder used for loading the list.
        repository.resetAll(this, listToken.newToken());
        final PadGroupListView view = getView();
        if (view != null) {
            view.setState(CommonUtils.highestPriority(modelsState, configState));
        }
    }

    @Override
    public final void fetchModels(final Result<List<PadGroup>> result) {
        final PadGroupListView view = getView();
        if (!result.done) {
            modelsState = 2;
        } else {
            modelsState = result.error != null ? 3 : 0;
        }

        // Old buckets are dropped before the new value is read, so a result without a value leaves
        // the list empty.
        padGroupsByStatus.clear();
        padGroups = null;

        final List<PadGroup> models = result.value;
        if (models != null) {
            final List<PadGroupPresenter> allPresenters = new ArrayList<>();
            final List<PadGroupPresenter> salePresenters = new ArrayList<>();
            final List<PadGroupPresenter> soldPresenters = new ArrayList<>();
            for (PadGroup model : models) {
                // Each card starts with the period current at build time; later changes reach it
                // through setPeriod.
                final PadGroupPresenter presenter = new CardPresenter(
                        repository,
                        model,
                        periodPresenter.getPeriod()
                );
                allPresenters.add(presenter);
                if (model.status == 1) {
                    salePresenters.add(presenter);
                } else {
                    soldPresenters.add(presenter);
                }
            }
            padGroupsByStatus.put(2, allPresenters);
            padGroupsByStatus.put(1, salePresenters);
            padGroupsByStatus.put(0, soldPresenters);
            padGroups = padGroupsByStatus.get(selectedIndex);
        }
        if (view != null) {
            view.notifyItemsChanged();
            view.setState(CommonUtils.highestPriority(modelsState, configState));
        }
    }

    @Override
    public final void fetchConfig(final Result<Money> result) {
        final PadGroupListView view = getView();

        if (!result.done) {
            configState = 2;
        } else {
            configState = result.error != null ? 3 : 0;
        }

        final Money model = result.value;
        if (model != null) {
            final String symbol = model.symbol;
            this.currencySymbol = symbol;
            // For example, formattedAmount "12.50" and symbol "$" give the balance "12.50 $". A
            // result without Money keeps the previous symbol and balance.
            this.balance = String.format("%s %s", model.formattedAmount, symbol);
        }
        if (view != null) {
            view.setCurrencySymbol(this.currencySymbol);
            view.setBalance(this.balance);
            view.setState(CommonUtils.highestPriority(modelsState, configState));
        }
    }

    @Override
    public final int getItemCount() {
        return padGroups != null ? padGroups.size() : 0;
    }

    @Override
    public final void openSettings() {
        TrackerEvents.trackOpenSettingRequested();
        final PadGroupListView view = getView();
        if (view != null) {
            view.openSettings();
        }
    }

    @Override
    public final void signOut() {
        // Evicts before detaching, so a later create with the same id builds a new presenter.
        // Logout runs before the view is finished.
        evict();
        TrackerEvents.trackLogout();
        AuthManager.instance.logout();
        onDetach();
        final PadGroupListView view = getView();
        if (view != null) view.finish();
    }

    @Override
    public final PadGroupPresenter getItem(final int position) {
        return (padGroups == null || padGroups.size() <= position) ? null : padGroups.get(position);
    }

    @Override
    public final void onReset(final Result result) {

        if (result.error != null) {
            // Failure marks both loads as errors. Success sets them to 1 so that loadDependencies
            // restarts both.
            modelsState = configState = 3;
        } else {
            modelsState = configState = 1;
            loadDependencies();
        }

        final PadGroupListView view = getView();
        if (view != null) {
            //noinspection WrongConstant
            view.setState(CommonUtils.highestPriority(modelsState, configState));
        }
    }

    @Override
    void onDetach() {
        super.onDetach();
        // Undoes the listener registration and cancels the three request tokens.
        periodPresenter.removeListener(this);
        configToken.cancelCurrent();
        actionToken.cancelCurrent();
        listToken.cancelCurrent();
    }

    @Override
    public final void onPeriodSelected(final DateRange selection) {
        final List<PadGroupPresenter> whole = padGroupsByStatus.get(2);
        // Cards ignore a range equal to their own, so only cards whose period actually changes
        // reload stats.
        if (whole == null) return;

        for (PadGroupPresenter current : whole) {
            current.setPeriod(selection);
        }
    }
}
